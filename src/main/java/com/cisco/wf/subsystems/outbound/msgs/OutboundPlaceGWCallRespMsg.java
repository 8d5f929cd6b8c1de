/*
 * Reports the outcome of placing a gateway call, holding the GWCall, its Call and a status code
 * under the MSG_GW_PLACE_CALL_RESP id. A null call or a null status throws NullPointerException
 * during construction, so both getters return non-null values.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;

/** response to OutboundPlaceGWCallReqMsg */
public class OutboundPlaceGWCallRespMsg extends OutboundGWNotificationMsg 
{
    private final CallControlStatusCode status;

    public OutboundPlaceGWCallRespMsg(GWCall gwCall, Call call, CallControlStatusCode status) {
        super(OutboundMsgConsts.MSG_GW_PLACE_CALL_RESP, gwCall, call);
        if (status == null) { throw new NullPointerException("illegal null status"); }
        this.status = status;
    }

    /** returns the call control status of the place call operation */
    public CallControlStatusCode getStatus() { return status; }

    /**
     * As in the disconnect status message, only toString is overridden and getDescription is
     * inherited.
     */
    public String toString() {
        return ("OutboundPlaceGWCallRespMsg"
            + ": " + getGWCall()
            + ", " + getCall()
            + ", status=" + status);
    }
}
