package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Message ID MSG_CONN_FAIL. The reason code is stored as given, with no range check.
 */
public class CallMessageFailed extends CallMessage {

    private int reason;

    public CallMessageFailed(CallContact call, int reason) {
        super(call, MessageConstants.MSG_CONN_FAIL);
        this.reason = reason;
    }

    public String getDescription() {
        return "Call Failed";
    }

    public int getReason() {
        return reason;
    }
}
