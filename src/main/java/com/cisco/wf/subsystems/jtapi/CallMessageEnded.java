package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_ENDED must stay unique.
 */
public class CallMessageEnded extends CallMessage {

    public CallMessageEnded(CallContact call) {
        super(call, MessageConstants.MSG_CALL_ENDED);
    }

    public String getDescription() {
        return "Call Ended";
    }
}
