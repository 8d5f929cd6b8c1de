package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;

/**
 * Queue readers select by message ID, so MSG_CALL_TRANSFER_ENDED must stay unique.
 */
public class CallMessageTransferEnded extends CallMessage {

    public CallMessageTransferEnded(CallContact call) {
        super(call, MessageConstants.MSG_CALL_TRANSFER_ENDED);
    }

    public String getDescription() {
        return "Call TRANSFER ENDED";
    }

}
