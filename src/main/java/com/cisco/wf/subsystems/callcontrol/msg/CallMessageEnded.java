package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that Call has ended
 */
public class CallMessageEnded extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageEnded(CallContact call)
    {
        // Id MSG_CALL_ENDED, value 19, distinct from MSG_CALL_DROPPED (1), so receivers can handle
        // the two apart.
        super(call, MessageConstants.MSG_CALL_ENDED);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call Ended";
    }

}
