package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_CONF_ENDED must stay unique.
 */
public class CallMessageConferenceEnded extends CallMessage {

    public CallMessageConferenceEnded(CallContact call) {
        super(call, MessageConstants.MSG_CALL_CONF_ENDED);
    }

    public String getDescription() {
        return "Call CONFERENCE ENDED";
    }
}
