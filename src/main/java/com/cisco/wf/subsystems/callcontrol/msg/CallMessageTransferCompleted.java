package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Extension to the base CallMessage class, it indicates that a transfer event has completed
 */
public class CallMessageTransferCompleted extends CallMessage
{
	/**
	 * The false initializer is always overwritten by the constructor argument.
	 */
	private boolean success = false;
	
	public CallMessageTransferCompleted(CallContact call, boolean success)
    {
        // Id MSG_CALL_TRANSFER_COMPLETED, value 20.
        super(call, MessageConstants.MSG_CALL_TRANSFER_COMPLETED);
        this.success = success;
    }

	/**
	 * @see com.cisco.util.msgq.Message#getDescription()
	 */
	public String getDescription()
	{
		// The outcome is included so logged descriptions tell a successful transfer from a failed
		// one.
		return "Transfer Completed, sucess="+success;
	}
	
	public boolean isSuccess() 
	{
		return success;
	}

}
