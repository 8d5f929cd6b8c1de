package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_FORWARDED must stay unique.
 */
public class CallMessageForwarded extends CallMessage {

    public CallMessageForwarded(CallContact call) {
        super(call, MessageConstants.MSG_CALL_FORWARDED);
    }

    public String getDescription() {
        return "Call Forwarded";
    }
}
