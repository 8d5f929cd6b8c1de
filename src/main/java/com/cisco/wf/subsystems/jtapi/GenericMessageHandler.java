package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;

/**
 * Reads or peeks a message queue for a chosen set of IDs. An exception message (MSG_WF_EXECUTION_EXC) is turned
 * into a thrown WFExecutionException.
 */
public class GenericMessageHandler
implements LogLevels {

	protected int [] msgIDArray = null;
	protected int [] exceptionArray = null;
	
	protected Log jtapiLog = null;

	protected InCallObserver observer = null;
	
	public GenericMessageHandler(InCallObserver observerIn,
								 Log jtapiLogIn) {
		
		observer = observerIn;
		jtapiLog = jtapiLogIn;

		// MSG_WF_EXECUTION_EXC is appended to every filter, so an exception wakes any waiter.
		exceptionArray = new int[1];
		exceptionArray[0] =	MessageConstants.MSG_WF_EXECUTION_EXC;
	}
	
	/**
	 * For example, msgID {2, 5} gives msgIDArray {2, 5, 13}. One of the setMessages methods must
	 * run before handleMessages.
	 */
	public void setMessages(int msgID[]) {
		int exceptionLength = exceptionArray.length;
		msgIDArray = new int[msgID.length + exceptionLength];
		for(int i=0; i<msgID.length; i++)
			msgIDArray[i] = msgID[i];
		// The Exception Event may occur at any time, so set the list of events appropriately
		for(int j = msgID.length; j < msgID.length + exceptionLength;j++)
			msgIDArray[j] = exceptionArray[j - msgID.length];
	}

	// Set a single message
	public void setMessages(int msgID) {
		int exceptionLength = exceptionArray.length;
		msgIDArray = new int[exceptionLength + 1];
		msgIDArray[0] = msgID;
		// The Exception Event may occur at any time, so set the list of events appropriately
		for(int j = 1; j < exceptionLength + 1;j++)
			msgIDArray[j] = exceptionArray[j - 1];
	}

	public Message handleMessages(long timeout, IMsgQ queue, boolean remove)
	throws MsgQTimeoutException, WFExecutionException {
		Message ev = null;
		try {
			// With remove true the message is taken off the queue. With false it stays there for a
			// later read.
			if (remove)
				ev = queue.read(msgIDArray,timeout);       // Will block until events arrive
			else
				ev = queue.peek(msgIDArray,timeout);
			
			if( ev != null ) {
				switch(ev.getID()) {
				case MessageConstants.MSG_WF_EXECUTION_EXC :
					// Rethrows the exception carried in the message. The message is consumed only
					// if remove was true.
					WFExecutionException ee =
						((WFExecutionExceptionMessage)ev).getException();
					if(jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs() +
								", GenericMsgHandler: " +
								"exception while read/peek MsgQ.",
								ee);
					throw ee;
				default: break;
				}
			}
		} catch (MsgQTimeoutException te) {
			throw te;
		}
		return ev;
	}

	/**
	 * Call id and task id are joined with no separator: call 7, task 3 gives "CallID:73".
	 */
	protected String getIDs() {
		String id = "CallID:"
			+ observer.getCall().getId(); 
		id += observer.getTaskID(); 

		return id;
	}
}
