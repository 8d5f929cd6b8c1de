package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 24 must stay unique.
 */
public class CallMessageConnCreated extends CallMessage {

    public CallMessageConnCreated(CallContact call) {
        super(call, 24);
    }

    public String getDescription() {
        return "Call Conn Created";
    }
}
