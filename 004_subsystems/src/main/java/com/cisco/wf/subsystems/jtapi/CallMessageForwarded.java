package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 20 must stay unique.
 */
public class CallMessageForwarded extends CallMessage {

    public CallMessageForwarded(CallContact call) {
        super(call, 20);
    }

    public String getDescription() {
        return "Call Forwarded";
    }
}
