package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_TALKING must stay unique.
 */
public class CallMessageTalking extends CallMessage {

    public CallMessageTalking(CallContact call) {
        super(call, MessageConstants.MSG_CALL_TALKING);
    }

    public String getDescription() {
        return "Call TALKING";
    }

}
