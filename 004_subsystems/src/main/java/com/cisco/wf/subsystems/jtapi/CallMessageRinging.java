package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 11 must stay unique.
 */
public class CallMessageRinging extends CallMessage {

    public CallMessageRinging(CallContact call) {
        super(call, 11);
    }

    public String getDescription() {
        return "Call RINGING";
    }
}
