/*
 * Outbound event of type OB_AGENT_PHONE_RINGING carrying the Resource, the Contact and the CSQ id,
 * stamped at creation and delivered through outboundAgentRingingEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Date;

public class OutboundAgentRingingEvent extends OutboundEvent {

	private static final long serialVersionUID = 1L;

	private Resource rsrc = null;
	
	private Contact contact = null;
	
	private int csqID = 0;
	
	public OutboundAgentRingingEvent(Resource resource, Contact contact, int csqID){
		super(OutboundEvent.OB_AGENT_PHONE_RINGING, new Date());
		this.rsrc = resource;
		this.contact = contact;
		this.csqID = csqID;
	}
	
    public Resource getRsrc(){
    	return this.rsrc;
    }
	public Contact getContact() {
		return contact;
	}
	
	public int getCSQID(){
		return this.csqID;
	}
}
