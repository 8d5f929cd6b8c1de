package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;

/**
 * A call connection cannot be established and the wf thread that was held until
 * now has to be avoided
 */
public class CallMessageFailed extends CallMessage
{

    /**
     * Reason code stored as given; no range is checked here, so its meaning rests with sender and
     * receiver.
     */
    private int reason;


    /**
     * @param call
     * @param reason
     */
    public CallMessageFailed(CallContact call, int reason)
    {
        // Id MSG_CONN_FAIL, value 6 (MSG_FIRST plus 5).
        super(call, MessageConstants.MSG_CONN_FAIL);
        this.reason = reason;
    }

    /** @see com.cisco.util.msgq.Message#getDescription() 
     * @return
     */
    public String getDescription()
    {
        return "Call Failed" ;
    }

    /**
     * @return Returns the reason.
     */
    public int getReason()
    {
        return reason;
    }

}
