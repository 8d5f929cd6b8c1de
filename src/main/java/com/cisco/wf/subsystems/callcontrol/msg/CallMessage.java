package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.call.CallContact;
import com.cisco.util.msgq.Message;

/**
 * Base class for call related messages
 */
public abstract class CallMessage extends Message
{
    /**
     * The call this message concerns; set once in the constructor and never changed here.
     */
    private CallContact call;

    public CallMessage(CallContact call, int id)
    {
        super(id);
        this.call = call;
    }

    /**
     * @return Returns the call.
     */
    public CallContact getCall()
    {
        return call;
    }

}
