package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 15 must stay unique.
 */
public class CallMessageConferenceEnded extends CallMessage {

    public CallMessageConferenceEnded(CallContact call) {
        super(call, 15);
    }

    public String getDescription() {
        return "Call CONFERENCE ENDED";
    }
}
