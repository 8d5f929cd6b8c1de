/*
 * Holds one Resource, with both constructors passing 37 to OutboundMsg. The no-arg form leaves the
 * resource null, which getDescription prints as the text null.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundAgentRNAMsg extends OutboundMsg {
	
	private Resource rsrc = null;
	
	/**
	 * Constructor
	 */
	public OutboundAgentRNAMsg() {
		super(37);		
	}

	/**
	 * Constructor
	 */
	public OutboundAgentRNAMsg(Resource resource) {
		super(37);
		rsrc = resource;		
	}

	public Resource getRsrc() {
		return rsrc;
	}

	/**
	 * Get the message description.
	 */
	@Override
	public String getDescription()
	{
		return " OutboundAgentRNAMsg - "+rsrc;
	}
}
