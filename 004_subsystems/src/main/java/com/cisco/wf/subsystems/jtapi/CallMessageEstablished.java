package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 5 must stay unique.
 */
public class CallMessageEstablished extends CallMessage {

    public CallMessageEstablished(CallContact call) {
        super(call, 5);
    }

    public String getDescription() {
        return "Call Established";
    }
}
