package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_CONN_CREATED must stay unique.
 */
public class CallMessageConnCreated extends CallMessage {

    public CallMessageConnCreated(CallContact call) {
        super(call, MessageConstants.MSG_CALL_CONN_CREATED);
    }

    public String getDescription() {
        return "Call Conn Created";
    }
}
