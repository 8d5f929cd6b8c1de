/*
 * Asks for one gateway call to be placed by wrapping the GWCall under the MSG_PLACE_GWCALL_REQ id.
 * OutboundPlaceGWCallRespMsg carries the outcome.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

public class OutboundPlaceGWCallReqMsg extends OutboundGWMsg {
    public OutboundPlaceGWCallReqMsg(GWCall gwCall) {
        super(OutboundMsgConsts.MSG_PLACE_GWCALL_REQ, gwCall);
    }

    public String getDescription() {
        return (new StringBuffer("OutboundPlaceGWCallReqMsg")
            .append(".gwCall: ").append(getGWCall())
            .toString());
    }
}
