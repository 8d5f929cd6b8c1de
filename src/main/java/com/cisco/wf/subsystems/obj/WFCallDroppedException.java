/*
 * Signals that a call was dropped, as a completed-execution workflow exception with an optional
 * message.
 */
package com.cisco.wf.subsystems.obj;

import com.cisco.wfapi.WFWorkflowCompletedExecutionException;

public class WFCallDroppedException extends WFWorkflowCompletedExecutionException
{
    public WFCallDroppedException()
    {
        super();
    }

    public WFCallDroppedException(String message)
    {
        super(message);
    }
}
