package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 23 must stay unique.
 */
public class CallMessageTermConnCreated extends CallMessage {

    public CallMessageTermConnCreated(CallContact call) {
        super(call, 23);
    }

    public String getDescription() {
        return "Call TermConn Created";
    }
}
