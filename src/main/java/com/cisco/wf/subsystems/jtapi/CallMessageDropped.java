package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_DROPPED must stay unique.
 */
public class CallMessageDropped extends CallMessage {

    public CallMessageDropped(CallContact call) {
        super(call, MessageConstants.MSG_CALL_DROPPED);
    }

    public String getDescription() {
        return "Call Dropped";
    }
}
