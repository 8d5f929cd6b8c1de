/*
 * WFMessage of type MSG_WF_STOPPED with a fixed description and no data.
 */
package com.cisco.wf.subsystems.jtapi;

public class WFMessageStopped extends WFMessage
{

	public WFMessageStopped()
	{
		super(MessageConstants.MSG_WF_STOPPED);
	}


	public String getDescription()
	{
		return "WF stopped";
	}
}
