package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

public class OutboundAbandonASMGwCallReqMsg extends OutboundGWMsg {

	/**
	 * Constructs the abandon ASM gateway call request
	 * @param gwCall GWCall
	 */
	public OutboundAbandonASMGwCallReqMsg(GWCall gwCall) {
		// Hands the call to OutboundGWMsg; getGWCall reads it back for the description.
		super(40, gwCall);
	}

	@Override
	public String getDescription() {
		
		return "OutboundAbandonASMGwCallReqMsg.gwCall:" + getGWCall();
		
	} //getDescription
}
