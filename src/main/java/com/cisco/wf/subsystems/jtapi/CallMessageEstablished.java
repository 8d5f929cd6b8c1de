package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CONN_ESTABLISHED must stay unique.
 */
public class CallMessageEstablished extends CallMessage {

    public CallMessageEstablished(CallContact call) {
        super(call, MessageConstants.MSG_CONN_ESTABLISHED);
    }

    public String getDescription() {
        return "Call Established";
    }
}
