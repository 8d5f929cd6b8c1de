/*
 * Outbound event of type OB_AGENT_PHONE_ANSWERED naming the Resource and CSQ id involved, stamped
 * at creation and dispatched to outboundAgentAnsweredEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Date;

public class OutboundAgentAnsweredEvent extends OutboundEvent {

	private static final long serialVersionUID = 1L;
	
	private Resource rsrc = null;
	
	private int csqID = 0;
	
	public OutboundAgentAnsweredEvent(Resource resource, int csqID){
		super(OutboundEvent.OB_AGENT_PHONE_ANSWERED, new Date());
		this.rsrc = resource;
		this.csqID = csqID;
	}
	
	public int getCSQID(){
		return this.csqID;
	}
	
    public Resource getRsrc(){
    	return this.rsrc;
    }
}
