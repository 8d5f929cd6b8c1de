package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 12 must stay unique.
 */
public class CallMessageTalking extends CallMessage {

    public CallMessageTalking(CallContact call) {
        super(call, 12);
    }

    public String getDescription() {
        return "Call TALKING";
    }

}
