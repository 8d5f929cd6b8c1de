package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Message ID 6. The reason code is stored as given, with no range check.
 */
public class CallMessageFailed extends CallMessage {

    private int reason;

    public CallMessageFailed(CallContact call, int reason) {
        super(call, 6);
        this.reason = reason;
    }

    public String getDescription() {
        return "Call Failed";
    }

    public int getReason() {
        return reason;
    }
}
