package com.cisco.wf.subsystems.callcontrol.msg;

import com.cisco.util.msgq.Message;
import com.cisco.wfapi.WFExecutionException;

/**
 * Message informing the worker of the workflow encontered an exception during
 * execution. This can be sent by the WF task at an event
 */
public class WFExecutionExceptionMessage extends Message
{

    /** exception */
    private WFExecutionException exception;

    /**
     * Constructor
     * 
     * @param exception
     */
    public WFExecutionExceptionMessage(WFExecutionException exception)
    {
        // Id MSG_WF_EXECUTION_EXC, value 13. The exception is held exactly as passed; no null
        // check is made here, so receivers get whatever the sender supplied.
        super(MessageConstants.MSG_WF_EXECUTION_EXC);
        this.exception = exception;
    }

    /**
     * @return Returns the exception.
     */
    public WFExecutionException getException()
    {
        return exception;
    }

    /**
     * @see com.cisco.util.msgq.Message#getDescription()
     */
    public String getDescription()
    {
        return "WF Execution Exception";
    }

}
