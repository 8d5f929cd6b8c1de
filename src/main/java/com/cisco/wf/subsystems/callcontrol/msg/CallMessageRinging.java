package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that Call is ringing
 */
public class CallMessageRinging extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageRinging(CallContact call)
    {
        // Id MSG_CALL_RINGING, value 11 (MSG_FIRST plus 10); only the id and description set this
        // class apart.
        super(call, MessageConstants.MSG_CALL_RINGING);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call RINGING";
    }

}
