package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_RINGING must stay unique.
 */
public class CallMessageRinging extends CallMessage {

    public CallMessageRinging(CallContact call) {
        super(call, MessageConstants.MSG_CALL_RINGING);
    }

    public String getDescription() {
        return "Call RINGING";
    }
}
