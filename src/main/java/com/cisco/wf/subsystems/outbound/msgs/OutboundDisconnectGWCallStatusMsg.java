/*
 * Reports the outcome of a gateway-call disconnect as a notification holding the GWCall, its Call
 * and a required status code. The superclass rejects a null call and this constructor rejects a
 * null status, so both are non-null once the message exists.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;

public class OutboundDisconnectGWCallStatusMsg extends OutboundGWNotificationMsg {
    private final CallControlStatusCode status;

    public OutboundDisconnectGWCallStatusMsg(GWCall gwCall, Call call, CallControlStatusCode status) {
        super(OutboundMsgConsts.MSG_GW_DISCONNECT_CALL_STATUS, gwCall, call);
        if (status == null) {
            throw new NullPointerException("illegal null status");
        }
        this.status = status;
    }

    /** returns the call control status of the disconnect call operation */
    public CallControlStatusCode getStatus() {
        return status;
    }

    /**
     * Only toString is overridden here, so getDescription still prints the inherited OutboundGWMsg
     * text.
     */
    public String toString() {
        return ("OutboundDisconnectGWCallStatusMsg"
            + ": " + getGWCall()
            + ", " + getCall()
            + ", status=" + status);
    }
}
