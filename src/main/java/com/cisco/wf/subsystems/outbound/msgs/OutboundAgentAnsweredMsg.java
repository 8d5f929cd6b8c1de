/*
 * Holds a Resource and a CSQ ID and passes 36 to OutboundMsg. The single constructor sets both
 * values and there are no setters, so they stay fixed.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundAgentAnsweredMsg extends OutboundMsg {
	
	private Resource rsrc = null;
	private int csqID = 0;

	public OutboundAgentAnsweredMsg(Resource resource, int csqID) {
		super(36);
		rsrc = resource;
		this.csqID = csqID;
	}

	public Resource getRsrc() {
		return rsrc;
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
		return " OutboundAgentAnsweredMsg - Resource:"+rsrc+"CSQ ID:"+csqID;
	}
}
