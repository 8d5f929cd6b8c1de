/*
 * Asks for a gateway call to be disconnected by wrapping the single GWCall in a message with the
 * MSG_DISCONNECT_GWCALL_REQ id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

public class OutboundDisconnectGWCallReqMsg extends OutboundGWMsg {
    public OutboundDisconnectGWCallReqMsg(GWCall gwCall) {
        super(OutboundMsgConsts.MSG_DISCONNECT_GWCALL_REQ, gwCall);
    }

    public String getDescription() {
        return (new StringBuffer("OutboundDisconnectGWCallReqMsg")
            .append(".gwCall:").append(getGWCall()).toString());
    }
}
