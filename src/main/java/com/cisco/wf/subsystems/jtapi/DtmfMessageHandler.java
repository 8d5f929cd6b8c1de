package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.Log;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;

public class DtmfMessageHandler
extends GenericMessageHandler
{
	
	public DtmfMessageHandler(InCallObserver observer,
							  Log jtapiLogIn) {
		super(observer,jtapiLogIn);
	}
	
	/**
	 * Ignored, because handleMessages resets the filter on every call.
	 */
	public void setMessages(int msgID_ignored[]) {
		
	}
	
	public Message handleMessages(long timeout, IMsgQ queue, boolean remove)
	throws MsgQTimeoutException, WFExecutionException
	{
		Message return_message = null;
		// Waits only for MSG_CALL_DTMF. The parent appends MSG_WF_EXECUTION_EXC, which it throws rather than returns.
		int dtmfEvents[] = new int[1];
		dtmfEvents[0] = MessageConstants.MSG_CALL_DTMF;
		super.setMessages(dtmfEvents);
		Message ev = super.handleMessages(timeout, queue, remove);
		switch(ev.getID()){
		case MessageConstants.MSG_CALL_DTMF:
			return_message = ev ;
			break ;

		default: break ;
		}
		// Null for any ID other than MSG_CALL_DTMF.
		return return_message;
		
	}
	
}
