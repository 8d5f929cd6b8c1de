package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;
import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.Call;

public class OutboundUpdateGWCallStatusMsg extends OutboundGWNotificationMsg {
    private final CPAStatus cpaStatus; // the call status code indicating the disposition of the call
    private final Call call;

    /**
     * Construct an OutboundUpdateGWCallStatusMsg
     * @param gwCall the GWCall object
     * @param call the call
     * @param cpaStatus the call status code indicating the disposition
     */
    public OutboundUpdateGWCallStatusMsg(GWCall gwCall, Call call, CPAStatus cpaStatus) {
        super(31, gwCall, call);

        // Only cpaStatus is checked. Since the field is final, getCPAStatus never returns null.
        if (cpaStatus == null)
            throw new NullPointerException("illegal null status");
        this.cpaStatus = cpaStatus;
        this.call = call;
    }

    public CPAStatus getCPAStatus() {
        return cpaStatus;
    }

    /**
     * Returns the field set in this constructor, not the value the base class keeps.
     */
    @Override
    public Call getCall() {
    	return call;
    }

    @Override
    public String toString() {
    	if (cpaStatus != null)
                    return "OutboundUpdateGWCallStatusMsg: " + getGWCall() + ", " +
                    getCall() + ", " +
					"status=" + cpaStatus.getCpaStatusCode();
    	return "OutboundUpdateGWCallStatusMsg: " + getGWCall() + ", " +
		getCall() + ", " +
		"status=" + cpaStatus;
    }

}
