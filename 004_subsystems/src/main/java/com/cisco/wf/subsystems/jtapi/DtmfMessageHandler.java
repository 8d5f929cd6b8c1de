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
		// Waits only for ID 2. The parent appends ID 13, which it throws rather than returns.
		int dtmfEvents[] = new int[1];
		dtmfEvents[0] = 2;
		super.setMessages(dtmfEvents);
		Message ev = super.handleMessages(timeout, queue, remove);
		switch(ev.getID()){
		case 2:
			return_message = ev ;
			break ;

		default: break ;
		}
		// Null for any ID other than 2.
		return return_message;
		
	}
	
}
