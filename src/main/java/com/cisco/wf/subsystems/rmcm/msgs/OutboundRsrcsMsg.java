/*
 * Base for outbound resource messages not tied to one resource; it passes a null resource ID to
 * RsrcMgrMsg.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class OutboundRsrcsMsg extends RsrcMgrMsg
{
	public OutboundRsrcsMsg(int type)
	{
		super(type, null);
	}

}
