package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 19 must stay unique.
 */
public class CallMessageEnded extends CallMessage {

    public CallMessageEnded(CallContact call) {
        super(call, 19);
    }

    public String getDescription() {
        return "Call Ended";
    }
}
