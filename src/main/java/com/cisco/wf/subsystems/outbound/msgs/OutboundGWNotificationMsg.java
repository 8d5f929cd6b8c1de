/*
 * Abstract base for gateway notifications, adding a Call from the sip package to the GWCall held
 * by OutboundGWMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;
import com.cisco.wf.subsystems.outbound.sip.Call;

public abstract class OutboundGWNotificationMsg extends OutboundGWMsg {
    private final Call call;

    /**
     * Package-private. A null call throws NullPointerException, which is what lets getCall promise
     * a non-null result.
     */
    OutboundGWNotificationMsg(int id, GWCall gwCall, Call call) {
        super(id, gwCall);
        if (call == null) {
            throw new NullPointerException("illegal null call");
        }
        this.call = call;
    }

    /** returns the Call object this notification refers to; never null */
    public Call getCall() {
        return call;
    }
}
