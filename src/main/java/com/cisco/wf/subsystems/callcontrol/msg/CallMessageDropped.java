package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that Call is dropped
 */
public class CallMessageDropped extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageDropped(CallContact call)
    {
        // Id MSG_CALL_DROPPED equals MSG_FIRST, so this is message id 1, the lowest in use.
        super(call, MessageConstants.MSG_CALL_DROPPED);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call Dropped";
    }

}
