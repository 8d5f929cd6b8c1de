/*
 * Holds a Resource, a Contact and a CSQ ID, with both constructors passing 35 to OutboundMsg. The
 * three-argument constructor sets all three, and getters read them back.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

/**
 * Wrapper on OutboundMsg. Used for agent ringing messages.
 */
public class OutboundAgentRingingMsg extends OutboundMsg {
	
	private Resource rsrc = null;
	private Contact contact = null;
	private int csqID = 0;
	
	/**
	 * Constructor
	 */
	public OutboundAgentRingingMsg() {
		// Leaves resource and contact null and csqID at 0, which getDescription prints as null,
		// null and 0.
		super(35);		
	}

	public OutboundAgentRingingMsg(Resource resource, Contact contact, int csqID) {
		super(35);
		rsrc = resource;	
		this.contact = contact;
		this.csqID = csqID;
	}

	public Resource getRsrc() {
		return rsrc;
	}

	public Contact getContact() {
		return contact;
	}
	
	public int getCSQID() {
		return csqID;
	}

	/**
	 * Get the message description.
	 */
	@Override
	public String getDescription()
	{
		return " OutboundAgentRingingMsg - Resource:"+rsrc+" Contact: "+contact+"CSQ ID: "+csqID ;
	}
}
