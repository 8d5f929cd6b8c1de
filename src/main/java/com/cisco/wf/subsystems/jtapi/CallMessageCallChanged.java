package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_CHANGED must stay unique.
 */
public class CallMessageCallChanged extends CallMessage {

    public CallMessageCallChanged(CallContact call) {
        super(call, MessageConstants.MSG_CALL_CHANGED);
    }

    public String getDescription() {
        return "CALL CHANGED";
    }
}
