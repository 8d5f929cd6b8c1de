/*
 * Notification message that carries a required CallControlStatusCode alongside the GWCall and Call
 * it hands to OutboundGWNotificationMsg, and prints all three in toString.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;

public class OutboundTransferGWCallRespMsg extends OutboundGWNotificationMsg {

    private final CallControlStatusCode status;

    public OutboundTransferGWCallRespMsg(GWCall gwCall, Call call, CallControlStatusCode status) {
        super(32, gwCall, call);

        // A null status is refused here, so getStatus and toString never see null; gwCall and call
        // are left to the superclass to check.
        if (status == null) {
            throw new NullPointerException("illegal null status");
        }
        this.status = status;
    }

    public CallControlStatusCode getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "OutboundTransferGWCallRespMsg: " +
                getGWCall() + ", " +
                getCall() + ", " +
                "status=" + status;
    }

}
