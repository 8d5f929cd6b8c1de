package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_HELD must stay unique.
 */
public class CallMessageHeld extends CallMessage {

    public CallMessageHeld(CallContact call) {
        super(call, MessageConstants.MSG_CALL_HELD);
    }

    public String getDescription() {
        return "Call Held";
    }
}
