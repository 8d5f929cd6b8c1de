package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that Call is talking
 */
public class CallMessageTalking extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageTalking(CallContact call)
    {
        // Id MSG_CALL_TALKING, value 12 (MSG_FIRST plus 11); only the id and description set this
        // class apart.
        super(call, MessageConstants.MSG_CALL_TALKING);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call TALKING";
    }

}
