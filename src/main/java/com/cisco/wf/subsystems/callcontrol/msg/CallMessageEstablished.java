package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * A call connection has been established and the wf thread that was hold now
 * has to be re-started.
 */
public class CallMessageEstablished extends CallMessage
{

    /**
     * @param call
     */
    public CallMessageEstablished(CallContact call)
    {
        // Id MSG_CONN_ESTABLISHED, value 5; the failure counterpart is CallMessageFailed with
        // MSG_CONN_FAIL, value 6.
        super(call, MessageConstants.MSG_CONN_ESTABLISHED);
    }

    /** @see com.cisco.util.msgq.Message#getDescription() 
     * @return
     */
    public String getDescription()
    {
        return "Call Established" ;
    }

}
