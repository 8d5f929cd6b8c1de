/*
 * Outbound event of type OB_AGENT_PHONE_RNA carrying one Resource, stamped at creation; listeners
 * receive it through outboundAgentRNAEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Date;

public class OutboundAgentRNAEvent extends OutboundEvent {

	private static final long serialVersionUID = 1L;

	private Resource rsrc = null;
	
	public OutboundAgentRNAEvent(Resource resource){
		super(OutboundEvent.OB_AGENT_PHONE_RNA, new Date());
		this.rsrc = resource;
	}
	
    public Resource getRsrc(){
    	return this.rsrc;
    }
}
