/*
 * Message of type MSG_WF_EXECUTION_EXC that carries a WFExecutionException; whoever receives it
 * gets the exception through getException, and its description is a fixed label.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.util.msgq.Message;
import com.cisco.wfapi.WFExecutionException;

public class WFExecutionExceptionMessage extends Message
{

	public WFExecutionExceptionMessage(WFExecutionException ex)
	{
		super(MessageConstants.MSG_WF_EXECUTION_EXC);
		exception = ex;
	}


	public WFExecutionException getException()
	{
		return exception;
	}


	public String getDescription()
	{
		return "WF Execution Exception";
	}


	private WFExecutionException exception;
}
