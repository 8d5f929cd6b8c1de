package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so 14 must stay unique.
 */
public class CallMessageTransferEnded extends CallMessage {

    public CallMessageTransferEnded(CallContact call) {
        super(call, 14);
    }

    public String getDescription() {
        return "Call TRANSFER ENDED";
    }

}
