package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 22 must stay unique.
 */
public class CallMessageCallChanged extends CallMessage {

    public CallMessageCallChanged(CallContact call) {
        super(call, 22);
    }

    public String getDescription() {
        return "CALL CHANGED";
    }
}
