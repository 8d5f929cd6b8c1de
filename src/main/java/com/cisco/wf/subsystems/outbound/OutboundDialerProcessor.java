package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallReqMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;

public class OutboundDialerProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics
{
	private static MsgQ dialerMsgQ				= null;
	private Log outboundLog = null;

	/**
	 * Constructor to initialize the outboundLog and dialerMsgQ objects.
	 */
	public OutboundDialerProcessor()
	{
		this.outboundLog = SubsystemOutbound.getLogObject();
		// dialerMsgQ is static, so every new instance replaces the queue for all instances.
		dialerMsgQ = SubsystemOutbound.instance().getDialerMsgQ();

		if (outboundLog.isEnabled(DEBUG))
		{
			outboundLog.debug("OutboundDialerProcessor:OutboundDialerProcessor()  ");
		}
	}

	/**
	 * The invoked message processing method that reads the messages from dialer queue and
	 * calls processMessage() method with message as a parameter.
	 */
	public synchronized void run ()
	{
		Object	obj			= null;
		Message	baseMsg	= null;

		// The loop ends on interrupt or when read returns null, logged as INTERRUPTED.
		// ThreadDeath, OutOfMemoryError and StackOverflowError are rethrown and end the thread.
		// Any other Throwable is logged and the next message is read, so one bad message does not
		// stop the queue.
		while(!Thread.interrupted())
		{
			try
			{
				obj = dialerMsgQ.read();
				if (obj != null)
				{
					baseMsg = (Message) obj;
					// process the msg. This method will switch and based on the type
					// of the msg will call the appropriate method.
					processMessage(baseMsg);
				}
				else
				{
					this.outboundLog.log("INTERRUPTED", new Object[] {"Outbound Subsystem Component","OutboundDialerProcessor"});
					break;
				}
			}
			catch(ThreadDeath e)
			{
				throw e;
			}
			catch (OutOfMemoryError e)
			{
				throw e;
			}
			catch (StackOverflowError e)
			{
				throw e;
			}
			catch (Throwable t)
			{
				this.outboundLog.log("ENCOUNTERS_THROWABLE", new Object[] {"Outbound Subsystem Component","OutboundDialerProcessor", t});
			}
		}
	}

	/**
	 * Method that checks for the message type and the dialer to call appropriate
	 * processor methods.
	 * @param   baseMsg   input msg object.
	 */
	private void processMessage(Message baseMsg)
	{
		// get the appropriate type of dialer
		// depending upon the message
		if(baseMsg instanceof OutboundPlaceGWCallReqMsg)
		{
			logMsg(baseMsg);
			SIPAdapter.instance().placeCall((OutboundPlaceGWCallReqMsg) baseMsg);	
			return;
		}		
		if(baseMsg instanceof OutboundPlaceGWCallsReqMsg)
		{
			logMsg(baseMsg);
			SIPAdapter.instance().placeCalls((OutboundPlaceGWCallsReqMsg) baseMsg);	
			return;
		}		
		if(baseMsg instanceof OutboundTransferGWCallReqMsg)
		{
			logMsg(baseMsg);
			SIPAdapter.instance().transfer((OutboundTransferGWCallReqMsg) baseMsg);			
			return;
		}
		if(baseMsg instanceof OutboundDisconnectGWCallReqMsg)
		{
			logMsg(baseMsg);
			SIPAdapter.instance().disconnect((OutboundDisconnectGWCallReqMsg) baseMsg);			
			return;
		} 

		if (outboundLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer(100);
			traceStr.append("OutboundDialerProcessor:IGNORE unknown msg: ");
			traceStr.append(baseMsg);
			outboundLog.debug(traceStr.toString());
		}
	}


        private void logMsg(Message baseMsg)
        {
                if (outboundLog.isEnabled(DEBUG))
                {
                        StringBuffer traceStr = new StringBuffer(100);
                        traceStr.append("OutboundDialerProcessor:Processing msg: ");
                        traceStr.append(baseMsg);
                        outboundLog.debug(traceStr.toString());
                }
        }


	/**
	 * This method calls the dialerFactory class to get the instance of the dialer
	 * based on the dialerType.
	 * @param   dialerType   dialer type.
	 */
	public SIPDialer getSIPDialer(DialerType dialerType)
	{
		return DialerFactory.getSIPDialerInstance(dialerType);
	}


}
