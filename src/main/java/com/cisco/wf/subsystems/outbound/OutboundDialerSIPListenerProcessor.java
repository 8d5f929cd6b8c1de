package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAbandonASMGwCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallStatusMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateGWCallStatusMsg;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundRNAMsg;

public class OutboundDialerSIPListenerProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics
{
	private MsgQ dialerListenerMsgQ	= null;
	private Log outboundLog			= null;

	/**
	 * Constructor to initialize the outboundLog and dialerListenerMsgQ objects.
	 */
	public OutboundDialerSIPListenerProcessor()
	{
		this.outboundLog = SubsystemOutbound.getLogObject();
		this.dialerListenerMsgQ = SubsystemOutbound.instance().getDialerListenerMsgQ();

		if (outboundLog.isEnabled(DEBUG))
		{
			outboundLog.debug("OutboundDialerSIPListenerProcessor:OutboundDialerSIPListenerProcessor()  ");
		}
	}

	/**
	 * The invoked message processing method that reads the messages from dialer listener queue and
	 * calls processMessage() method with message as a parameter.
	 */
	public synchronized void run ()
	{
		Object	obj			= null;
		Message	baseMsg	= null;

		// Same loop rules as the dialer processor: interrupt or a null read ends it, fatal errors
		// are rethrown, and any other Throwable is logged so the next message is still read.
		while(!Thread.interrupted())
		{
			try
			{
				obj = this.dialerListenerMsgQ.read();
				if (obj != null)
				{
					baseMsg = (Message) obj;

					// log the msg into the log file.
					logMsg(baseMsg);
					// process the msg. This method will switch and based on the type
					// of the msg will call the appropriate method.
					processMessage(baseMsg);
				}
				else
				{
					this.outboundLog.log("INTERRUPTED", new Object[] {"Outbound Subsystem Component","OutboundDialerSIPListenerProcessor"});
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
				this.outboundLog.log("ENCOUNTERS_THROWABLE", new Object[] {"Outbound Subsystem Component","OutboundDialerSIPListenerProcessor", t});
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
		if(baseMsg instanceof OutboundPlaceGWCallRespMsg)
		{
			OutboundPlaceGWCallRespMsg msg = (OutboundPlaceGWCallRespMsg)baseMsg;
			DialerType dialerType = msg.getGWCall().getDialerType();
			getSIPDialer(dialerType).processOutboundPlaceGWCallRespMsg(msg);
		}
		else if(baseMsg instanceof OutboundUpdateGWCallStatusMsg)
		{
			OutboundUpdateGWCallStatusMsg msg = (OutboundUpdateGWCallStatusMsg)baseMsg;
			DialerType dialerType = msg.getGWCall().getDialerType();
			getSIPDialer(dialerType).processOutboundUpdateGWCallStatusMsg(msg);
		}
		else if(baseMsg instanceof OutboundTransferGWCallRespMsg)
		{
			OutboundTransferGWCallRespMsg msg = (OutboundTransferGWCallRespMsg)baseMsg;
			DialerType dialerType = msg.getGWCall().getDialerType();
			getSIPDialer(dialerType).processOutboundTransferGWCallRespMsg(msg);
		}
		else if(baseMsg instanceof OutboundDisconnectGWCallStatusMsg)
		{
			OutboundDisconnectGWCallStatusMsg msg = (OutboundDisconnectGWCallStatusMsg)baseMsg;
			DialerType dialerType = msg.getGWCall().getDialerType();
			getSIPDialer(dialerType).processOutboundDisconnectGWCallRespMsg(msg);
		}
		else if(baseMsg instanceof OutboundAbandonASMGwCallReqMsg)
		{
			OutboundAbandonASMGwCallReqMsg msg = (OutboundAbandonASMGwCallReqMsg)baseMsg;
			DialerType dialerType = msg.getGWCall().getDialerType();
			getSIPDialer(dialerType).processOutboundAbandonASMGwCallReqMsg(msg);
		}
		else if((Object)baseMsg instanceof AgentOutboundRNAMsg)
		{
			AgentDialer.instance().processAgentOutboundRNAMsg((AgentOutboundRNAMsg)(Object)baseMsg);
			return;
		}
		else
		{
			if (outboundLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer(100);
				traceStr.append("OutboundDialerSIPListenerProcessor:IGNORE unknown msg: ");
				traceStr.append(baseMsg);
				outboundLog.debug(traceStr.toString());
			}
		}
	}

        private void logMsg(Message baseMsg)
        {
                if (outboundLog.isEnabled(DEBUG))
                {
                        StringBuffer traceStr = new StringBuffer(100);
                        traceStr.append("OutboundDialerSIPListenerProcessor:Processing msg: ");
                        traceStr.append(baseMsg);
			// Adds the message ID and description, which the dialer processor's log line leaves
			// out.
			traceStr.append("  ID: ");
			traceStr.append(baseMsg.getID());
			traceStr.append("  Description: ");
			traceStr.append(baseMsg.getDescription());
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
