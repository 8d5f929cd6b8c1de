package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 1 must stay unique.
 */
public class CallMessageDropped extends CallMessage {

    public CallMessageDropped(CallContact call) {
        super(call, 1);
    }

    public String getDescription() {
        return "Call Dropped";
    }
}
