package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Message to WF indicating the Call Transfer is done with.
 * 
 * 
 */
public class CallMessageTransferEnded extends CallMessage
{
    public CallMessageTransferEnded(CallContact call)
    {
        // Id MSG_CALL_TRANSFER_ENDED, value 14, separate from MSG_CALL_TRANSFER_COMPLETED (20),
        // which also carries an outcome.
        super(call, MessageConstants.MSG_CALL_TRANSFER_ENDED);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call TRANSFER ENDED";
    }
}
