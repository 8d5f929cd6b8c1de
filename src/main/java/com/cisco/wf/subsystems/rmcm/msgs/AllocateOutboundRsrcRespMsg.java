/*
 * Single-resource allocation reply under code 86: it stores the resource id in the inherited field
 * and the call object, and getDescription prints both, with a null call shown as "null".
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.ICDCall;

public class AllocateOutboundRsrcRespMsg extends OutboundRsrcsMsg {

	private ICDCall				realCall;

    public AllocateOutboundRsrcRespMsg(String rsrcID, ICDCall realCall)
	        {
		super(86);
		this.rsrcID                 = rsrcID;
		this.realCall               = realCall;
	}

    public ICDCall getRealCall() {
        return this.realCall;
    }

	/*
	 * Returns a human readable description of the message
	 */
	public String getDescription() {
        return "AllocateOutboundRsrcsRespMsg - rsrcID: " + rsrcID + " realCall: " + this.realCall;
	}
}
