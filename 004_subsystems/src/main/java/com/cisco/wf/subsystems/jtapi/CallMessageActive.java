package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 10 must stay unique.
 */
public class CallMessageActive extends CallMessage {

    public CallMessageActive(CallContact call) {
        super(call, 10);
    }

    public String getDescription() {
        return "Call ACTIVE";
    }
}
