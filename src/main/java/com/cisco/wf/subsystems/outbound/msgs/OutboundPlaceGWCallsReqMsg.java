/*
 * Asks for a batch of gateway calls to be placed. The list constructor leaves getGWCall null, so
 * readers must use getGWCalls.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

import java.util.ArrayList;

public class OutboundPlaceGWCallsReqMsg extends OutboundGWMsg {
    public OutboundPlaceGWCallsReqMsg(ArrayList <GWCall> gwCalls) {
        super(OutboundMsgConsts.MSG_PLACE_GWCALLS_REQ, gwCalls);
    }

}
