package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_TERMCONN_CREATED must stay unique.
 */
public class CallMessageTermConnCreated extends CallMessage {

    public CallMessageTermConnCreated(CallContact call) {
        super(call, MessageConstants.MSG_CALL_TERMCONN_CREATED);
    }

    public String getDescription() {
        return "Call TermConn Created";
    }
}
