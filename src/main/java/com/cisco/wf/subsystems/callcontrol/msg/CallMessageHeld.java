package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that a call is on hold
 */
public class CallMessageHeld extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageHeld(CallContact call)
    {
        // Id MSG_CALL_HELD, value 9 (MSG_FIRST plus 8); only the id and description set this class
        // apart.
        super(call, MessageConstants.MSG_CALL_HELD);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call Held";
    }

}
