package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_ACTIVE must stay unique.
 */
public class CallMessageActive extends CallMessage {

    public CallMessageActive(CallContact call) {
        super(call, MessageConstants.MSG_CALL_ACTIVE);
    }

    public String getDescription() {
        return "Call ACTIVE";
    }
}
