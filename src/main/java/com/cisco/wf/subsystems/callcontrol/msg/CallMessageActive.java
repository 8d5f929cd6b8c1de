package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * Indicates to the WF that Call is active
 */
public class CallMessageActive extends CallMessage
{

    /**
     * Constructor
     * 
     * @param call
     */
    public CallMessageActive(CallContact call)
    {
        // Id MSG_CALL_ACTIVE, which is 10 (MSG_FIRST 1 plus 9); receivers tell message kinds apart
        // by it.
        super(call, MessageConstants.MSG_CALL_ACTIVE);
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "Call ACTIVE";
    }

}
