package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 9 must stay unique.
 */
public class CallMessageHeld extends CallMessage {

    public CallMessageHeld(CallContact call) {
        super(call, 9);
    }

    public String getDescription() {
        return "Call Held";
    }
}
