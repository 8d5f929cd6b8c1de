/*
 * Drains the resource manager's message queue and routes each message to the code that owns it.
 * TPCC requests go to TPCCMsgProcessor, RmCmMsg types go to processRmCmMsg, and every other object
 * is treated as a RsrcMgrMsg for processRsrcMgrMsg. Statistics queries are answered here by
 * posting confirmation or failure messages to the CTI server queue, while configuration,
 * monitoring and agent messages are forwarded to RsrcMgr, ContactMgr, ESD and Resource objects.
 * Outbound dialer requests reserve or allocate agents, place calls and tear down real or
 * reservation calls. Their replies go out as events on the subsystem event queue and as disconnect
 * requests on the contact manager queue. Within one run() loop, messages are handled one at a time
 * in the order they are read.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.EsdIAQStatsClient;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.OverallIAQStatsClient;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIBeginCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallClearedEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIEndCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryCSDStatisticsConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryQueueStatisticsConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQuerySummaryStatisticsConfMsg;
import com.cisco.wf.subsystems.events.OutboundAddContactRespMsgEvent;
import com.cisco.wf.subsystems.events.OutboundAllocateRsrcRespEvent;
import com.cisco.wf.subsystems.events.OutboundAllocateRsrcsRespEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.OutboundReserveRsrcsRespEvent;
import com.cisco.wf.subsystems.rmcm.msgs.ABRSUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ADOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AddOutboundContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentUnavailableRNAUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryCSDStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryDeviceInfoReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryQueueStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQuerySummaryStatisticsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.EsdMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundClearRealCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundDropRsrcFromRealAndReservationCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundDropRsrcFromRealCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundRemoveContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.RmonUserMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SeparatorUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFeatureCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StartMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StopMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.TCPPortUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerDownMsg;
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerUpMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIQueryAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCMsgProcessor;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
	Runnable that reads the resource manager message queue and dispatches
	each message to the resource manager handlers.
*/
public class RsrcMgrMsgProcessor implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Static, so every instance shares one queue reference; each constructor reassigns it from
	 * RsrcMgr, and run() reads from it.
	 */
	private static MsgQ rmMsgQ = null;
	private WFInvoker invoker = null;
	private WFWorkflow wf  = null;
	private WFTracingLog trace = null;
	private Log rmLog = null;
	/**
	 * Formats a time zone offset as a signed five-digit integer without grouping, e.g. -300
	 * becomes -00300 and 60 becomes +00060; a value with more than five integer digits loses its
	 * leading digits, so 123456 becomes +23456. Used only for the BATimeZone variable in
	 * sendBeginCallEvent2Client.
	 */
	DecimalFormat timezoneFormat;
	private ConcurrentHashMap<String, String> phoneNumberToRsrcID;
	
	/**
	 * Takes the log, tracing object, message queue, invoker and workflow from the RsrcMgr
	 * singleton, so RsrcMgr.instance() has to be able to hand them out before this processor is
	 * built.
	 */
	public RsrcMgrMsgProcessor()
    {
		trace = RsrcMgr.instance().getTraceObject();
		rmLog = RsrcMgr.instance().getLogObject();
		rmMsgQ = RsrcMgr.instance().getRmMsgQ();
		rmMsgQ = RsrcMgr.instance().getRmMsgQ();
		invoker = RsrcMgr.instance().getInvoker();
		wf = RsrcMgr.instance().getRmWf();
		
		// Setting minimum and maximum integer digits to the same value pads short offsets with
		// zeros and trims long ones, and the explicit prefixes make positive offsets carry a plus
		// sign too.
		timezoneFormat = new DecimalFormat();
		timezoneFormat.setMaximumIntegerDigits(5);
		timezoneFormat.setMinimumIntegerDigits(5);
		timezoneFormat.setGroupingUsed(false);
		timezoneFormat.setPositivePrefix("+");
		timezoneFormat.setNegativePrefix("-");
		
		phoneNumberToRsrcID = new ConcurrentHashMap<String, String>(5);
    }
	
	/**
		Handle the RsrcMgr tasks
	*/
	public synchronized void run()
	{
		WFWorkflowTask task = null;
		Object obj = null;
		Message baseMsg=null;
		StringBuffer traceStr = null;

		// The executor Thread class's interrupted() is checked before every read, so an interrupt
		// that arrives while a message is being handled stops the loop only after that message
		// finishes.
		while (!com.cisco.executor.Thread.interrupted())
		{
			try
			{
				// Each queued object is cast to Message; an object of any other type raises
				// ClassCastException, which the Throwable handler below logs before the loop moves
				// on to the next read.
				obj = rmMsgQ.read();
				if (obj != null)
				{
    				baseMsg = (Message)obj;

					// The TPCC test comes first, so a message that were also an RmCmMsg would
					// still go to TPCCMsgProcessor; an object that is neither falls to the
					// RsrcMgrMsg branch, and if it is not a RsrcMgrMsg its cast fails and the
					// catch-all logs it.
					if (baseMsg instanceof CTIMgrTPCCReqMsg){
						if (rmLog.isEnabled(DEBUG)) {
							traceStr = new StringBuffer("Processing msg: ");
							traceStr.append(((CTIMgrTPCCReqMsg)obj).getDescription());
							rmLog.debug(traceStr.toString());
						}

        				TPCCMsgProcessor.getInstance().processMsg((CTIMgrTPCCReqMsg)obj);
					}
					else if(obj instanceof RmCmMsg) {
						if (rmLog.isEnabled(DEBUG)) {
							traceStr = new StringBuffer("Processing msg: ");
							traceStr.append(((RmCmMsg)obj).getDescription());
							rmLog.debug(traceStr.toString());
						}

						processRmCmMsg((RmCmMsg)obj);
					}
					else
					{
						if (rmLog.isEnabled(DEBUG)) {
							traceStr = new StringBuffer("Processing msg: ");
							traceStr.append(((RsrcMgrMsg)obj).getDescription());
							rmLog.debug(traceStr.toString());
						}

						processRsrcMgrMsg((RsrcMgrMsg)obj);
					}
				}
    			else
				{
					// a null read means the queue was interrupted, so stop processing
					rmLog.log("INTERRUPTED", new Object[]{RsrcMgr.getModuleInfo(), "RsrcMgrMsgProcessor"});
					break;
				}
			}
			catch (ThreadDeath e)
			{
				// Errors that leave the JVM unreliable are rethrown and end run(); every other
				// Throwable is logged and the loop continues with the next message, so one failing
				// message does not stop processing.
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
           		rmLog.log("ENCOUNTERS_THROWABLE", new Object[]{RsrcMgr.getModuleInfo(), "RsrcMgrMsgProcessor", t});
			}
		}
	}
	
	/**
	 * Answers a summary statistics query for the interval from the data manager's start time to
	 * now. If the overall stats client is missing, a CTIFailureConfMsg with code 88022 is posted
	 * instead; otherwise contact counts come from RsrcMgr and every other figure from the stats
	 * client.
	 */
	private void processCTIQuerySummaryStatisticsReqMsg(CTIQuerySummaryStatisticsReqMsg msg) {
		IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();
		Date startTime = iaqRTDM.getStartTime();
		Date endTime = new Date();
		OverallIAQStatsClient stats = iaqRTDM.getOverallIAQStatsClient();
		if (stats == null) {
			CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88022, "Overall ICD Stats is null", msg.getSocket());
			RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
		} else {
			// Slots 1 through 10 of this array go into the reply in order, so it needs at least 11
			// entries; slot 0 is not reported.
			int[] numContacts = RsrcMgr.instance().getTotalContactsAtAllPriorities();
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "Processing CTIQuerySummaryStatisticsReq");
			}
			// The long-valued statistics are narrowed with (int) casts, which keep only the low 32
			// bits, so a value above Integer.MAX_VALUE would arrive wrapped.
			CTIQuerySummaryStatisticsConfMsg conf = new CTIQuerySummaryStatisticsConfMsg(stats.getNumEsds(),
				stats.getNumLoggedInResources(), stats.getNumInSessionResources(), stats.getNumAvailResources(), 
				stats.getNumUnavailResources(), stats.getNumWorkResources(), 
				stats.getNumSelectedResources(),numContacts[1], numContacts[2], numContacts[3], numContacts[4], numContacts[5], 
				numContacts[6], numContacts[7], numContacts[8], numContacts[9], numContacts[10], startTime, endTime,  
				(int)stats.getNumTotalContacts(), (int)stats.getLongestCurrentlyWaitingDuration(), (int)stats.getNumHandledContacts(), 
				(int)stats.getNumAbandonedContacts(), (int)stats.getAvgTalkDuration(), (int)stats.getAvgWaitDuration(), 
				(int)stats.getLongestTalkDuration(), (int)stats.getLongestWaitDuration(), msg.getReqID(), msg.getSocket());
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "Done Processing CTIQuerySummaryStatisticsReq");
			}
			RsrcMgr.instance().getCTIMsgQ().post(conf);
		}
	}
	
	/**
	 * Answers a per-CSD statistics query. An unknown CSD ID gets a CTIFailureConfMsg with code 93,
	 * and a known one whose stats client is missing gets code 88021. Otherwise a confirmation
	 * built from the ESD's own queued-contact counts plus the stats client's figures is posted to
	 * the CTI server queue.
	 */
	private void processCTIQueryCSDStatisticsReqMsg(CTIQueryCSDStatisticsReqMsg msg) {
		int csdID = msg.getCSDid();
		// string buffer to hold debug messages
		StringBuffer traceStr = null;
		if (rmLog.isEnabled(XDEBUG)) {
			traceStr = new StringBuffer("Querying stats for CSDID: ");
			traceStr.append(csdID);
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		if (RsrcMgr.instance().isEsdInRsrcMgr(csdID)) {
			ESD esd = RsrcMgr.instance().getEsdObject(csdID);
			int[] numContacts = esd.getNumContactsAtAllPriorities();
			if (rmLog.isEnabled(XDEBUG)) {
				esd.dumpContactQueues();
			}
			IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();
			Date startTime = iaqRTDM.getStartTime();
			Date endTime = new Date();
			// The ESD's longest-currently-waiting entry is updated with the current time before
			// its stats client is fetched and read.
			iaqRTDM.setEsdLongestCurrentlyWaiting(esd.getID(), System.currentTimeMillis());
			EsdIAQStatsClient stats = iaqRTDM.getEsdIAQStatsClient(new Integer(esd.getID()));
			if (stats == null) {
				CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 88021, "ESD IAQ Stats is null", msg.getSocket());
				RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
				return;
			}
			CTIQueryCSDStatisticsConfMsg conf = new CTIQueryCSDStatisticsConfMsg(csdID,
				stats.getNumResources(), stats.getNumInSessionResources(), stats.getNumAvailResources(), 
				stats.getNumUnavailResources(), stats.getNumWorkResources(), stats.getNumSelectedResources(),
				numContacts[1], numContacts[2], numContacts[3], numContacts[4], numContacts[5], numContacts[6], 
				numContacts[7], numContacts[8], numContacts[9], numContacts[10], startTime, endTime, 
				(int)stats.getNumTotalContacts(), (int)stats.getLongestCurrentlyWaitingDuration(), (int)stats.getNumHandledContacts(), 
				(int)stats.getNumAbandonedContacts(), (int)stats.getNumDequeuedContacts(), (int)stats.getAvgTalkDuration(), 
				(int)stats.getAvgWaitDuration(), (int)stats.getLongestTalkDuration(), (int)stats.getLongestWaitDuration(), 
				msg.getReqID(), msg.getSocket());
			if (rmLog.isEnabled(XDEBUG)) {
				traceStr = new StringBuffer("Posting the statistics for CSDID ");
				traceStr.append(csdID);
				rmLog.debug(XDEBUG, traceStr.toString());
			}
			RsrcMgr.instance().getCTIMsgQ().post(conf);
		} else {
			if (rmLog.isEnabled(DEBUG)) {
				traceStr = new StringBuffer("The CSDID: ");
				traceStr.append(csdID).append(" does not exist in the RsrcMgr");
				rmLog.debug(traceStr.toString());
			}
			CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 93, msg.getSocket());
			RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
		}
	}
	
	/**
	 * Builds the same figures as the CSD query but as a CTIQueryQueueStatisticsConfMsg. It also
	 * guards against a null IAQRealTimeDataManager instance, which gets failure code 88020. An
	 * unknown CSD still gets 93 and a missing stats client 88021.
	 */
	private void processCTIQueryQueueStatisticsReqMsg(CTIQueryQueueStatisticsReqMsg msg) {
		int csdID = msg.getCSDid();
		// string buffer to hold debug messages
		StringBuffer traceStr = null;
		if (rmLog.isEnabled(XDEBUG)) {
			traceStr = new StringBuffer("Querying stats for CSDID: " + csdID);
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		if (RsrcMgr.instance().isEsdInRsrcMgr(csdID)) {
			ESD esd = RsrcMgr.instance().getEsdObject(csdID);
			int[] numContacts = esd.getNumContactsAtAllPriorities();
			if (rmLog.isEnabled(XDEBUG)) {
				esd.dumpContactQueues();
			}
			IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();
			if ( iaqRTDM == null )
			{
				CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 
										88020, 
										"Real time data manager is null", 
										msg.getSocket());
				RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
			}
			else
			{
				Date startTime = iaqRTDM.getStartTime();
				Date endTime = new Date();
				iaqRTDM.setEsdLongestCurrentlyWaiting(csdID, System.currentTimeMillis());
				EsdIAQStatsClient stats = iaqRTDM.getEsdIAQStatsClient(new Integer(csdID));
				
				if ( stats == null )
				{
					CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 
											88021, 
											"ESD IAQ Stats is null", 
											msg.getSocket());
					RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
				}
				else
				{
					CTIQueryQueueStatisticsConfMsg conf = new CTIQueryQueueStatisticsConfMsg(csdID,
						stats.getNumResources(), stats.getNumInSessionResources(), stats.getNumAvailResources(), 
						stats.getNumUnavailResources(), stats.getNumWorkResources(), stats.getNumSelectedResources(),
						numContacts[1], numContacts[2], numContacts[3], numContacts[4], numContacts[5], numContacts[6], 
						numContacts[7], numContacts[8], numContacts[9], numContacts[10], startTime, endTime, 
						(int)stats.getNumTotalContacts(), (int)stats.getLongestCurrentlyWaitingDuration(), (int)stats.getNumHandledContacts(), 
						(int)stats.getNumAbandonedContacts(), (int)stats.getNumDequeuedContacts(), (int)stats.getAvgTalkDuration(), 
						(int)stats.getAvgWaitDuration(), (int)stats.getLongestTalkDuration(), (int)stats.getLongestWaitDuration(), 
						msg.getReqID(), msg.getSocket());
					if (rmLog.isEnabled(XDEBUG)) {
						rmLog.debug(XDEBUG, "Posting the statistics for CSDID " + csdID);
					}
					RsrcMgr.instance().getCTIMsgQ().post(conf);
				}
			} 
		} else {
			if (rmLog.isEnabled(DEBUG)) {
				traceStr = new StringBuffer("The CSDID: ");
				traceStr.append(csdID).append(" does not exist in the RsrcMgr");
				rmLog.debug(traceStr.toString());
			}
			CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 93, msg.getSocket());
			RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
		}
	}
	
	// Print state and contacts
	private void printContactsList(Resource rsrc) {
		// The log line is built only when DEBUG is on, so callers may invoke this unconditionally.
		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Rsrc: ");
			traceStr.append(rsrc.getID()).append(" Contacts:").append(rsrc.getContactsStr());
			rmLog.debug(traceStr.toString());
		}
	}
	
	// Print Prev, State information
	private void printPrevStateInfo(Resource rsrc) {
		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Rsrc: ");
			traceStr.append(rsrc.getID()).append(" PrevState: ").append(Resource.convertStateToStr(rsrc.getPrevState())).
				append(" PrevStateSet:").append(rsrc.isPrevStateSet());
			rmLog.debug(traceStr.toString());
		}
	}
	
	// Print ABS order for all ESD's of which the resource is a part of.
	private void printArls(Resource rsrc) {
		// Looks up each ESD ID the resource belongs to and prints that ESD's resource order.
		// Unlike the two helpers above, it has no DEBUG check of its own; its callers here call it
		// only inside DEBUG blocks.
		Vector vect = rsrc.getESDIDs();
		ESD esd;
		for (int j = 0; j < vect.size(); j++) {
			esd = RsrcMgr.instance().getEsdObject((Integer) vect.elementAt(j));
			// Print ESD ABS order
			esd.printOrderOfResources();
		}
	}
	
	/**
	 * Routes a RsrcMgrMsg by type. AllocateRsrcMsg and ReserveOutboundRsrcsReqMsg finish in their
	 * own branches. The other outbound requests run their handlers and then enter the type chain
	 * below like any other message. That chain ends in a block that applies resource changes,
	 * monitoring start and stop, VoIP server state and finally per-resource processing. An
	 * InvalidStateTransitionException from any step silently ends the handling of that message.
	 */
	private void processRsrcMgrMsg(RsrcMgrMsg msg)
    {
		try
		{
			// If this is an allocate resource message, pick the resource to allocate.
			if (msg instanceof AllocateRsrcMsg)
			{					
				// typecast to get access to API with rsrcID
				AllocateRsrcMsg allocateMsg = (AllocateRsrcMsg) msg;

				// if flag set allocate from the esd csq.
				if (allocateMsg.allocateFromCSQ() == true)
				{
					// With the CSQ flag set, the ESD picks the resource to allocate; otherwise the
					// message names the agent directly. Either way the message ends here, and a
					// missing ESD or agent is only logged, with no reply.
					ESD esd = RsrcMgr.instance().getEsdObject(allocateMsg.getEsdID());

					if (esd == null)
					{
						rmLog.log("ESD_DOES_NOT_EXIST", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription()});
						return;
					}
					
					// printOrderOfResources is called here without a DEBUG check, after the ESD
					// has processed the allocation.
					esd.processAllocateRsrcMsg(allocateMsg);
					
					// Print ESD ABS order
					esd.printOrderOfResources();
				}
				else
				{
					// The resource found by ID is cast to Agent, so a non-agent resource with that
					// ID throws ClassCastException; the catch in this method does not cover it,
					// and run() logs it.
					Agent agent = (Agent)RsrcMgr.instance().getResource(allocateMsg.getRsrcID());

					if (agent == null)
					{
						rmLog.log("RESOURCE_DOES_NOT_EXIST", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription()});
						return;
					}

					agent.processAllocateRsrcMsg(allocateMsg);
				}
				return;
			}
			if (msg instanceof ReserveOutboundRsrcsReqMsg) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor: process ReserveOutboundRsrcsReqMsg. ");
				}

				// typecast to get access to API
				ReserveOutboundRsrcsReqMsg reserveMsg = (ReserveOutboundRsrcsReqMsg) msg;
				
				processReserveOutboundRsrcsReqMsg(reserveMsg);
				return;
			}
			// the outbound requests below also go on to the per-resource handling further down
			if(msg instanceof AllocateOutboundRsrcReqMsg) 
			{
				AllocateOutboundRsrcReqMsg alocateMsg = (AllocateOutboundRsrcReqMsg) msg;
				
				procssAllocateOutboundRsrcReqMsg(alocateMsg);
			}
			if(msg instanceof AllocateOutboundRsrcsReqMsg) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg. ");
				}

				// typecast to get access to API
				AllocateOutboundRsrcsReqMsg alocateMsg = (AllocateOutboundRsrcsReqMsg) msg;
				
				procssAllocateOutboundRsrcsReqMsg(alocateMsg);
			}
			if(msg instanceof OutboundPlaceCallReqMsg) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg. ");
				}
				
				OutboundPlaceCallReqMsg placeMsg = (OutboundPlaceCallReqMsg) msg;
				
				processOutboundPlaceCallMsg(placeMsg);
			}
			if(msg instanceof AddOutboundContactReqMsg) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor: process AddOutboundContactReqMsg. ");
				}
			
				AddOutboundContactReqMsg addContactMsg = (AddOutboundContactReqMsg)msg;
				processAddOutboundContactReqMsg(addContactMsg);
			}
			if(msg instanceof OutboundRemoveContactReqMsg) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor: process OutboundRemoveContactReqMsg. ");
				}
				
				OutboundRemoveContactReqMsg removeContactMsg = (OutboundRemoveContactReqMsg)msg;
				processOutboundRemoveContactReqMsg(removeContactMsg);
				
			}
			// From here on the branches are mutually exclusive, and only the first matching type
			// is handled.
			if(msg instanceof CTIQuerySummaryStatisticsReqMsg)
			{
				processCTIQuerySummaryStatisticsReqMsg((CTIQuerySummaryStatisticsReqMsg)msg);
			}
			else if(msg instanceof CTIQueryCSDStatisticsReqMsg)
			{
				processCTIQueryCSDStatisticsReqMsg((CTIQueryCSDStatisticsReqMsg)msg);
			}
			
			else if(msg instanceof CTIQueryQueueStatisticsReqMsg)
			{
				processCTIQueryQueueStatisticsReqMsg((CTIQueryQueueStatisticsReqMsg)msg);
			}
			
			else if(msg instanceof EsdMsg)
			{
				// called to update esds.
				RsrcMgr.instance().processEsdMsg((EsdMsg)msg);					
			}
			else if(msg instanceof AgentTeamMsg)
			{
				// called to update Agent Teams.
				RsrcMgr.instance().processAgentTeamMsg((AgentTeamMsg)msg);			
			}
			// Admin related messages
			else if (msg instanceof ABRSUpdatedMsg)
			{
				RsrcMgr.instance().updateABRSetting(((ABRSUpdatedMsg)msg).getABRSetting());			
			}
			else if (msg instanceof AgentUnavailableRNAUpdatedMsg)
			{
				RsrcMgr.instance().updateAgentUnavailableRNA(((AgentUnavailableRNAUpdatedMsg)msg).getAgentUnavailableRNA());			
			}
			else if (msg instanceof TCPPortUpdatedMsg)
			{
				RsrcMgr.instance().updateTCPPort(((TCPPortUpdatedMsg)msg).getTCPPort());			
			}
			else if (msg instanceof SeparatorUpdatedMsg)
			{
				RsrcMgr.instance().processSeparatorUpdatedMsg((SeparatorUpdatedMsg)msg);			
			}
			// For control user privilege
			else if (msg instanceof RmonUserMsg)
			{
				RsrcMgr.instance().processRmonUserMsg((RmonUserMsg)msg);
			}
			else if (msg instanceof ApplicationAddedMsg)
			{
				RsrcMgr.instance().processApplicationAddedMsg((ApplicationAddedMsg)msg);			
			}
			else if (msg instanceof ApplicationDeletedMsg)
			{
				RsrcMgr.instance().processApplicationDeletedMsg((ApplicationDeletedMsg)msg);			
			}
			else if (msg instanceof ApplicationUpdatedMsg)
			{
				RsrcMgr.instance().processApplicationUpdatedMsg((ApplicationUpdatedMsg)msg);			
			}
			else if (msg instanceof CTIPortGroupAddedMsg)
			{
				RsrcMgr.instance().processCTIPortGroupAddedMsg((CTIPortGroupAddedMsg)msg);			
			}
			else if (msg instanceof CTIPortGroupDeletedMsg)
			{
				RsrcMgr.instance().processCTIPortGroupDeletedMsg((CTIPortGroupDeletedMsg)msg);			
			}
			else if (msg instanceof CTIPortGroupUpdatedMsg)
			{
				RsrcMgr.instance().processCTIPortGroupUpdatedMsg((CTIPortGroupUpdatedMsg)msg);			
			}
			else if (msg instanceof RoutePointAddedMsg)
			{
				RsrcMgr.instance().processRoutePointAddedMsg((RoutePointAddedMsg)msg);			
			}
			else if (msg instanceof RoutePointDeletedMsg)
			{
				RsrcMgr.instance().processRoutePointDeletedMsg((RoutePointDeletedMsg)msg);			
			}
			else if (msg instanceof RoutePointUpdatedMsg)
			{
				RsrcMgr.instance().processRoutePointUpdatedMsg((RoutePointUpdatedMsg)msg);			
			}
			else if (msg instanceof CTIQueryDeviceInfoReqMsg)
			{
				RsrcMgr.instance().processQueryDeviceInfoReqMsg((CTIQueryDeviceInfoReqMsg)msg);			
			}			
			else
			{
			    // string buffer to hold debug messages
				StringBuffer traceStr = null;

				// resource configuration messages also go on to the per-resource handling below
				if ( msg  instanceof RsrcAddedMsg )
				{
					// The RsrcMgr change is applied before the per-resource step further down, so
					// the lookup there sees the registry as changed by this call.
					RsrcMgr.instance().processRsrcAddedMsg( (RsrcAddedMsg)msg );
				}
				else if ( msg  instanceof RsrcUpdatedMsg )
				{
					RsrcMgr.instance().processRsrcUpdatedMsg( (RsrcUpdatedMsg)msg );
				}
				else if ( msg  instanceof RsrcDeletedMsg )
				{
					RsrcMgr.instance().processRsrcDeletedMsg( (RsrcDeletedMsg)msg );
				}
				else if ( msg  instanceof RsrcsUpdatedMsg )
				{
					RsrcMgr.instance().processRsrcsUpdatedMsg( (RsrcsUpdatedMsg)msg );
				}
				else if ( msg  instanceof RsrcsAddedMsg )
				{
					RsrcMgr.instance().processRsrcsAddedMsg( (RsrcsAddedMsg)msg );
				}
				else if ( msg  instanceof RsrcsDeletedMsg )
				{
					RsrcMgr.instance().processRsrcsDeletedMsg( (RsrcsDeletedMsg)msg );
				}

				// Start Monitoring related msgs
				// boolean flag
				boolean processedStartStopReq = false;	
				
				// processedStartStopReq is shared by the stop and start branches. It stays false
				// when no party accepted the request, and that triggers the failure code written
				// into the waiting caller's response.
				if (msg instanceof StopMonitorReqMsg)
				{
					StopMonitorReqMsg stopMonMsg = (StopMonitorReqMsg)msg;
					CallContact cc = (CallContact)stopMonMsg.getContact();
					
					// A monitoring status of 1 routes the stop to the contact's monitored party,
					// cast to Agent. A status of 6 routes it to the initial monitored party, which
					// may be an ESD or an Agent. Any other status, or a status-6 party of another
					// type, leaves the request unprocessed.
					int monitoringState = cc.getMonitoringStatus();
					
					Resource mp = null;
					Object initialMonitoredParty = null;
					
					if(monitoringState == 1)
					{
					    // Get the monitored party. An Agent could have been the monitored party
				        mp = cc.getMonitoredParty();
				        ((Agent)mp).processMsg((StopMonitorReqMsg)msg);
				        
				        if (rmLog.isEnabled(DEBUG)) 
						{
							traceStr = new StringBuffer("Agent ");
							traceStr.append(((Agent)mp).getID());							
							traceStr.append(" monitoring contacts:");							
							traceStr.append(((Agent)mp).getMonitoringCts());
							rmLog.debug(traceStr.toString());
						}
						
						processedStartStopReq = true;	
					}
					else if(monitoringState == 6)
					{
					    initialMonitoredParty = cc.getInitialMonitoredParty();
					    if(initialMonitoredParty instanceof ESD)
					    {
					        ((ESD)initialMonitoredParty).processStopMonitorReq((StopMonitorReqMsg)msg);
      				        
      				        if (rmLog.isEnabled(DEBUG)) 
							{
								traceStr = new StringBuffer("CSQ ");
								traceStr.append(((ESD)initialMonitoredParty).getID());							
								traceStr.append(" monitoring contacts:");							
								traceStr.append(((ESD)initialMonitoredParty).getMonitoringCts());
								rmLog.debug(traceStr.toString());
							}
							
							processedStartStopReq = true;
					    }
					    else if(initialMonitoredParty instanceof Agent)
				 	    {
				 	        ((Agent)initialMonitoredParty).processMsg(msg);
      				        
      				        if (rmLog.isEnabled(DEBUG)) 
							{
								traceStr = new StringBuffer("Agent ");
								traceStr.append(((Agent)initialMonitoredParty).getID());							
								traceStr.append(" monitoring contacts:");							
								traceStr.append(((Agent)initialMonitoredParty).getMonitoringCts());
								rmLog.debug(traceStr.toString());
							}
							
							processedStartStopReq = true;
				 	    }
					    
					}
					else
					{
    		            rmLog.debug("RsrcMgrMsgProcessor no need to process the stopMonitoring MSg any more msg: "+msg.getDescription()+" state:"+monitoringState);
					}
			        
    				if (!processedStartStopReq)
    				{
    					// If it is an invalid monitored entity, then send a failure notification to 
    					// the application and do not perform the message processing
    					RmCmMsgResponse resp = ((StopMonitorReqMsg)msg).getResponse();
    					if(resp != null)
    					{
	    					// Slot 0 of the response's result objects is set to -9 before
	    					// notify(), so the caller finds the code once it wakes. notify() has
	    					// to run inside synchronized(resp) or Java throws
	    					// IllegalMonitorStateException, and it wakes only one thread waiting
	    					// on resp.
	    					resp.getResultObjects().setElementAt(new Integer(-9), 0);

	    					synchronized(resp)
	    					{
	    						resp.notify();
	    					}
    					}
    				}
				}
				else if (msg instanceof StartMonitorReqMsg)
				{
					StartMonitorReqMsg startMonMsg = (StartMonitorReqMsg)msg;
					CallContact cc = (CallContact)startMonMsg.getContact();
					
					// The start target is the party the request names, not one taken from the
					// contact. An ESD or Agent is accepted; anything else, including null, gets -1
					// in slot 0 of the response.
					Object mp = startMonMsg.getRequestedMonitoredParty();
				    if(mp instanceof ESD)
				   	{
				        ((ESD)mp).processStartMonitorReq((StartMonitorReqMsg)msg);
				        
				        if (rmLog.isEnabled(DEBUG)) 
						{
							traceStr = new StringBuffer("CSQ ");
							traceStr.append(((ESD)mp).getID());							
							traceStr.append(" monitoring contacts:");							
							traceStr.append(((ESD)mp).getMonitoringCts());
							rmLog.debug(traceStr.toString());
						}
						
						processedStartStopReq = true;
				    }
				    else if(mp instanceof Agent)
				    {
				        ((Agent)mp).processMsg(msg);
				        
				        if (rmLog.isEnabled(DEBUG)) 
						{
							traceStr = new StringBuffer("Agent ");
							traceStr.append(((Agent)mp).getID());							
							traceStr.append(" monitoring contacts:");							
							traceStr.append(((Agent)mp).getMonitoringCts());
							rmLog.debug(traceStr.toString());
						}
						
						processedStartStopReq = true;
				    }

					if (!processedStartStopReq)
					{
    					RmCmMsgResponse resp = ((StartMonitorReqMsg)msg).getResponse();
    					if(resp != null)
    					{
	    					resp.getResultObjects().setElementAt(new Integer(-1), 0);

						    synchronized(resp)
							{
								resp.notify();
							}
		    			}
					}
				}
				else if(msg instanceof VoipServerDownMsg)
				{
					// Monitoring is disabled only when the server reports out of service, but
					// interruptAllmonitoring runs for every VoipServerDownMsg either way.
					if(((VoipServerDownMsg)msg).isOutofService())
						ContactMgr.instance().setCanMonitoring(false);
					else
						ContactMgr.instance().setCanMonitoring(true);
						
					RsrcMgr.instance().interruptAllmonitoring((VoipServerDownMsg)msg);
				}
				else if(msg instanceof VoipServerUpMsg)
				{
					ContactMgr.instance().setCanMonitoring(true);
				}
				else {
					// Get the resource corresponding to the message. If this resource is valid then have 
					// the resource process the message. ADOutOfService msgs are looked up by agent DN.
					Resource rsrc = null;
					String resID = null;
					
					// A close request is resolved through RIMgr from its agent DN rather than from
					// getRsrcID(). It returns whether or not a resource is found, and an unknown
					// DN produces neither a log entry nor a reply.
					if (msg instanceof CTICloseReqMsg)
					{
						String agentDN = ((CTICloseReqMsg)msg).getAgentDN();
						resID = RIMgr.instance().getResID(agentDN);
						if (rmLog.isEnabled(DEBUG)) 
						{
							traceStr = new StringBuffer(" The Resource ID in the CTICloseReqMsg is ");
							traceStr.append(resID);
							rmLog.debug(traceStr.toString());
						}
						if( resID != null && resID.length() != 0 )
						{
							rsrc = RsrcMgr.instance().getResource(resID);
							if (rsrc != null)
							{
								rsrc.processMsg(msg);
								return;
							}
						}
						return;
					}

					else if (msg instanceof CTIQueryAgentStateReqMsg)
					{

						// An agent state query may name the agent by ID, extension or instrument,
						// tried in that order. With an ID, any extension or instrument given must
						// equal the agent's IAQ extension. With only an extension, a given
						// instrument must equal it: extension 1001 with instrument 1002 fails with
						// 1009, while 1001 with 1001 passes and the resolved ID is written back
						// into the message. With none of the three, a failure carrying 88010 in
						// the third argument is sent.
						String agentIDLong = ((CTIQueryAgentStateReqMsg)msg).getAgentID();
						String agentExt = ((CTIQueryAgentStateReqMsg)msg).getAgentExtension();
						String agentInstrument = ((CTIQueryAgentStateReqMsg)msg).getAgentInstrument();
						

						
						if(agentIDLong != null)
						{		
						
							rsrc = RsrcMgr.instance().getResource(agentIDLong);
							// An unknown agent ID gets error 256, the same code used further down
							// for a set agent state request whose resource is missing.
							if(rsrc == null)
							{
							
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								256, 0, "Agent ID is invalid: " + agentIDLong, ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}		
							// if instrument is not null then it must match the extension associated with the agent id
							if(agentInstrument != null &&
								!((Agent)rsrc).getIaqExtension().equals(agentInstrument))
							{
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								1009, 0, "The agent instrument is invalid: " + agentInstrument, ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}
							// if extension is not null then it must match the extension associated with the agent id
							if(agentExt != null && !((Agent)rsrc).getIaqExtension().equals(agentExt))
							{
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								1009, 0, "The agent extension is invalid: " + agentExt, ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}						
						}
						else if(agentExt != null)
						{						
							rsrc = RsrcMgr.instance().getResourceFromExtension(agentExt);
							if(rsrc == null)
							{
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								1009, 0, "The agent extension is invalid: " + agentExt, ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}
							// if instrument is not null then it must be the same as extension
							if(agentInstrument != null && !agentInstrument.equals(agentExt))
							{
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
									ctiMsg.getReqID(), 
									1009, 
									0, 
									"The agent instrument and agent extension are not the same", 
									ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}
							else
							{
								((CTIQueryAgentStateReqMsg)msg).setAgentID(rsrc.getID());		
							
							}
						}
						else if (agentInstrument != null)
						{
							rsrc = RsrcMgr.instance().getResourceFromExtension(agentInstrument);
							if(rsrc == null)
							{
								CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
								CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
									1009, 0, 
									"The agent instrument is invalid: " + agentInstrument, ctiMsg.getSocket());
								RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
								return;
							}
							else
							{
								((CTIQueryAgentStateReqMsg)msg).setAgentID(rsrc.getID());
							}
						}
						else
						{
							CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
							CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								0, 88010, 
								"Message must contain an agent or device identifier.", ctiMsg.getSocket());
							RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
							return;
						}
						// rsrc is non-null on every path that reaches this point, because each
						// failed lookup above has already posted a failure and returned.
						if(rsrc != null)
						{	
							rsrc.processMsg(msg);
						}
						return;
					}
					
					// All remaining messages are routed by the resource ID they carry.
					resID = msg.getRsrcID();
					
					// The DN lookup runs only when the message carries no usable resource ID; an
					// ADOutOfServiceMsg with an ID is looked up by that ID like any other message.
					if ((resID == null || resID.length() == 0 ) &&
						(msg instanceof ADOutOfServiceMsg))
					{
						resID = RIMgr.instance().getResID(((ADOutOfServiceMsg)msg).getAgentDN());
						if (rmLog.isEnabled(DEBUG)) 
						{
							traceStr = new StringBuffer("The AgentDN in the ADOutOfServiceMsg is ");
							traceStr.append(((ADOutOfServiceMsg)msg).getAgentDN()).
								append(" The Resource ID in the ADOutOfServiceMsg is ").append(resID);
							rmLog.debug(traceStr.toString());
						}
					}
					
					if( resID != null && resID.length() != 0 )										
						rsrc = RsrcMgr.instance().getResource(resID);

					// A missing resource is logged for every message type, but only
					// CTISetAgentStateReqMsg also gets a failure reply; other senders receive
					// nothing.
					if (rsrc == null)
					{
						rmLog.log("RESOURCE_DOES_NOT_EXIST", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription()});
						
						// send the CTI server a failure reply for set agent state requests
						if (msg instanceof CTISetAgentStateReqMsg)
						{
							CTISetAgentStateReqMsg ctiMsg = (CTISetAgentStateReqMsg)msg;
							CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
								256, 0, "Invalid Agent ID", ctiMsg.getSocket());
							RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
						}
					}
					else
					{
						rsrc.processMsg(msg);
						// The printing happens after processMsg, so the log shows the resource
						// after the message took effect. IDs 4, 5 and 22 print contacts, previous
						// state and ARLs; 6, 24, 52 and 92 print contacts and ARLs; 8 prints only
						// ARLs; all other IDs print nothing.
						if (rmLog.isEnabled(DEBUG)) 
			    		{
							// print contacts, previous state and ARLs depending on the message type
			    			switch (msg.getID()) {
								case 4:
									printContactsList(rsrc);
									printPrevStateInfo(rsrc);
									printArls(rsrc);
									break;
								case 5:
									printContactsList(rsrc);
									printPrevStateInfo(rsrc);
									printArls(rsrc);
									break;
								case 6:
									printContactsList(rsrc);
									printArls(rsrc);
									break;
								case 8:
									printArls(rsrc);
									break;
								case 22:
									printContactsList(rsrc);
									printPrevStateInfo(rsrc);
									printArls(rsrc);
									break;
								case 24:
									printContactsList(rsrc);
									printArls(rsrc);
									break;
								case 52:
									printContactsList(rsrc);
									printArls(rsrc);
									break;
								case 92:
									printContactsList(rsrc);
									printArls(rsrc);
									break;
								default:
									break;
			        			}
		    				}
		        		}
				   	}
		        }
		}catch (InvalidStateTransitionException e) {// invalid state transitions are ignored
		}
		
	}
	
	/**
	 * Handles RmCmMsg types. A SessionInvalidMsg is resolved here from the contact's type, the app
	 * contact's class and the cause. The three outbound drop and clear requests go to their own
	 * handlers. Any other message applies itself through handleMsg(), after which DEBUG logging
	 * prints the target resource.
	 */
	private void processRmCmMsg(RmCmMsg msg)
	{
		Vector connAgents = null;
		
		if (msg instanceof SessionInvalidMsg)
		{
			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
			SessionInvalidMsg theMsg = (SessionInvalidMsg)msg;
			String contactId = theMsg.getContactId();
			int cause = theMsg.getCause();
			Date datetime = theMsg.getDate();

			// The contact should already be in the contactMgr.contacts, but it may be null
			Contact contact = ContactMgr.getRmCmContact(contactId);
			if (contact == null)
			{
				if (rmLog.isEnabled(DEBUG)) 
				{
					StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: SessionInvalidMsg received for contactID:");
					traceStr.append(contactId).append("] being ignored because RmCm contact is null");
					rmLog.debug(traceStr.toString());
				}
				return;
			}
			if (contact.getAppContact() == null)
			{
				if (rmLog.isEnabled(DEBUG)) 
				{
					StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: SessionInvalidMsg received for contactID:");
					traceStr.append(contactId).append("] being ignored because App FW contact is null");
					rmLog.debug(traceStr.toString());
				}
				return;
			}	
			
			// callClass is the RmCm contact's type, and together with the cause it selects among
			// three branches tested in order. The first is an app contact that is not an
			// AgentCallContact with a cause other than 2 or 3. The second is type 0 with cause 2
			// and no parent contact. The third is type 0, 5, 1 or 4. Any other combination leaves
			// the contact untouched.
			int callClass = ((CallContact)contact).getContactType();
			
			// For example, an app contact that is a JTAPICallContact but not an AgentCallContact,
			// with cause 5, takes the first branch. An AgentCallContact of type 0 with cause 2 and
			// no parent takes the second. An AgentCallContact of type 1 with cause 3 takes the
			// third, because it fails the first test and is not type 0.
			if (!(contact.getAppContact() instanceof AgentCallContact) && cause != 2 && cause != 3)
			{
				// for non-agent calls only JTAPI contacts without connected resources are disconnected
				if ((Object) contact.getAppContact() instanceof JTAPICallContact)
				{
					if (rmLog.isEnabled(DEBUG)) 
					{
						StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: SessionInvalidMsg for contactID");
						traceStr.append(contactId).append("] received for a JtapiCallContact");
						rmLog.debug(traceStr.toString());
					}
					// The contact is torn down only when no resource is still connected. The
					// disconnected request, with HANDLED and the connected agents, is posted
					// first, and then dequeueAll(1, datetime) removes the contact's queue entries;
					// with any resource still connected nothing happens.
					if(((CallContact)contact).getConnectedResources().size() == 0)
					{
						if (rmLog.isEnabled(DEBUG)) 
						{
							StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: No more connected resources ");
							traceStr.append("in processing of SessionInvalidMsg, so post ContactDisconnectedEvent");
							rmLog.debug(traceStr.toString());
						}
						connAgents = ((CallContact)contact).getConnectedAgents();
						cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, HistoricalReportingDataManager.HANDLED, null, connAgents));
						((CallContact)contact).dequeueAll(1, datetime);
					}
				}
			}
			else if (callClass == 0 && 
					cause == 2 && 
					((CallContact) contact).getParentContact() == null)
			{
				// When resources are still connected, the message is only logged. Otherwise an
				// active AgentCallContact is told it disconnected before the disconnected request
				// is posted.
				if(((CallContact)contact).getConnectedResources().size() == 0)
				{
					com.cisco.contact.Contact appContact = contact.getAppContact();
					if (appContact instanceof AgentCallContact && appContact.isActive())
						((AgentCallContact)appContact).disconnected();
					
					connAgents = ((CallContact)contact).getConnectedAgents();
					cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, HistoricalReportingDataManager.HANDLED, null, connAgents));
				}
				else
				{
					// The contact still has connected resources.
					if (rmLog.isEnabled(DEBUG)) 
					{
						StringBuffer traceStr = new StringBuffer("Ignoring SessionInvalidMsg, contactID:");
						traceStr.append(contactId);
						rmLog.debug(traceStr.toString());
					}
				}
			}
			else if (callClass == 0 || 
					 callClass == 5 || 
			  		 callClass == 1 ||			  		 
					 callClass == 4)
			{
				// This branch ignores connected resources and always posts the disconnected
				// request. It then clears the session mapping for the app contact's impl ID, but
				// only when a session exists and has a parent; otherwise it only writes a DEBUG
				// line.
				com.cisco.contact.Contact appContact = contact.getAppContact();
				if (appContact instanceof AgentCallContact && appContact.isActive())
					((AgentCallContact)appContact).disconnected();
				
				connAgents = ((CallContact)contact).getConnectedAgents();
				cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, HistoricalReportingDataManager.HANDLED, null, connAgents));
				
				// appContact is non-null here because the method already returned when
				// getAppContact() was null.
				Object implId = appContact.getImplId();
				Session session=Session.getSession(implId, false);
				if(session!=null)
				{
					if(session.getParent()!=null) 
					{		
						if (rmLog.isEnabled(DEBUG)) 
						{
							StringBuffer traceStr = new StringBuffer("Calling Sesssion.clearMapping(");
							traceStr.append(implId.toString()).append(")");
							rmLog.debug(traceStr.toString());
						}

						Session.clearMapping(implId);
					}
					else if (rmLog.isEnabled(DEBUG)) 
					{
						StringBuffer traceStr = new StringBuffer("session ");
						traceStr.append(session.getId()).
							append(" .getParent() is null in SessionInvalidMsg for RmCm contact ").
							append(contact.getICDContactID()).append(" [").
							append(contact.getICDContactIDStr()).append("] (").
							append(contact.getId()).append(")");
						rmLog.debug(traceStr.toString());
					}
				}
				else if (rmLog.isEnabled(DEBUG)) 
				{
					StringBuffer traceStr = new StringBuffer("session is null in SessionInvalidMsg for RmCm contact ");
					traceStr.append(contact.getICDContactID()).append(" and App FW contact ").
						append(appContact.getId()).append(", so not removing mapping ID");
					rmLog.debug(traceStr.toString());
				}
			}
		}
		else if(msg instanceof OutboundDropRsrcFromRealCallReqMsg){
			// The three outbound teardown requests bypass handleMsg(), and each handler reports
			// its own failures as an OutboundFailureEvent.
			OutboundDropRsrcFromRealCallReqMsg dropRealCallMsg = (OutboundDropRsrcFromRealCallReqMsg)msg;
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg. msg : " + msg.getDescription());
			}
			processOutboundDropRsrcFromRealCallReq(dropRealCallMsg);
		}
		else if(msg instanceof OutboundClearRealCallReqMsg){
			OutboundClearRealCallReqMsg clearRealCallMsg = (OutboundClearRealCallReqMsg)msg;
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg. msg : " + msg.getDescription());
			}
			
			processOutboundClearRealCallReq(clearRealCallMsg);			
		}
		else if(msg instanceof OutboundDropRsrcFromRealAndReservationCallReqMsg) {
			OutboundDropRsrcFromRealAndReservationCallReqMsg dropRealAndReservationcallMsg = (OutboundDropRsrcFromRealAndReservationCallReqMsg)msg;
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealAndReservationCallReqMsg. msg : " + msg.getDescription());
			}
			
			processOutboundDropRsrcFromRealAndReservationCallReq(dropRealAndReservationcallMsg);			
		}
		else
		{
			// The message applies its own state changes through handleMsg(). An
			// InvalidStateTransitionException from it skips the DEBUG printing and is dropped
			// without logging.
			try
			{
				// Have the messages manipulate resource & contact state information
				msg.handleMsg();
				
				// Print state and contacts
				if (rmLog.isEnabled(DEBUG)) 
    			{
					String rsrcId = null;
					Resource rsrc = null;
					// by default print ARLs and prev state info
					boolean printArls = true;
					boolean printPrevStateInfo = true;

	    			// Each case casts by message ID, so the ID must match the class: case 12 casts
	    			// to SessionCancelledMsg, case 9 to SessionOfferedMsg, and so on.
	    			// SessionHeldMsg (19) prints only the contact list, and unlisted IDs set
	    			// rsrcId to null, so nothing is printed.
	    			switch (msg.getID()) {
						case 12:
							rsrcId = ((SessionCancelledMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 9:
							rsrcId = ((SessionOfferedMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 28:
							rsrcId = ((SessionInitiatedMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 11:
							rsrcId = ((SessionTerminatedMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 31:
							rsrcId = ((SessionTransferredMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 32:
							rsrcId = ((SessionConferencedMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						case 10:
							rsrcId = ((SessionActiveMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
						 	break;
						case 75:
							rsrcId = ((SessionFailedMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
						 	break;
						case 34:
							rsrcId = ((SessionTalkingMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
						 	break;
						case 19:
							rsrcId = ((SessionHeldMsg)msg).getContactTargetId();
						 	printPrevStateInfo = false;
						 	printArls = false;
							break;
						case 97:
							rsrcId = ((SessionFeatureCancelledMsg)msg).getContactTargetId();
						 	printPrevStateInfo = true;
						 	printArls = true;
							break;
						default:	
							rsrcId = null;
				 			printPrevStateInfo = false;
				 			printArls = false;
		        	}
		        	if (rsrcId != null)
	        		{
						// print resource contacts and ARLs
						rsrc = RsrcMgr.instance().getResource(rsrcId);
										
						if (rsrc != null)
						{
							// Print state and contacts
							printContactsList(rsrc);
							// Print prev state info
							if (printPrevStateInfo)
							{
								printPrevStateInfo(rsrc);
							}
							// Print Arls
							if (printArls)
							{
								printArls(rsrc);
							}
						}
					}
    			}
			}
			catch (InvalidStateTransitionException e)
			{
				// invalid state transitions are ignored
			}
		}
	}
	
	/**
	 * Reserves up to the requested number of agents from one CSQ and reports them in an
	 * OutboundReserveRsrcsRespEvent. Reservation stops at the first null from
	 * reserveOutboundRsrc(): with 3 requested and 2 available, the event carries the requested
	 * count 3 and a list of 2 agents. A count of 0 or less yields an empty list. An unknown CSQ
	 * returns with no event at all, and an exception posts an OutboundFailureEvent.
	 */
	private void processReserveOutboundRsrcsReqMsg(ReserveOutboundRsrcsReqMsg msg) {
		try {
			int csqId = msg.getCsqID();
			int reserveNum = msg.getNumToRequest();
			DialerType dialerType = msg.getDialerType();
			
			Agent selectRsrc = null;
			Agent[] agentArray = null;
			
		
			ArrayList agentList = new ArrayList(3);
			// get ESD
			ESD esd = RsrcMgr.instance().getEsdObject(csqId);
			if (esd == null) {
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsReqMsg : ESD object is null");
				}
				return;
			}
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsReqMsg : Printing List of resources in CSQ ID: " + esd.getID());
				esd.printOrderOfResources();
			}
			// reserve agents for outbound calls
			if (reserveNum > 0) {
				// agentArray mirrors agentList and is read only by the XDEBUG trace. It is created
				// only for a positive count, since the loop never indexes it otherwise.
				agentArray = new Agent[reserveNum];
			}
			for (int i = 0; i < reserveNum; i++)
			{
				
				selectRsrc = (Agent)(esd.reserveOutboundRsrc());
				// if there is no any proper agent or resources in the CSQ
				if (selectRsrc == null) {
					break;
				}
				agentArray[i] = selectRsrc;
				agentList.add(selectRsrc);
				
				if (rmLog.isEnabled(XDEBUG))
				{
					StringBuffer traceStr = new StringBuffer("agentArray[ ");
					traceStr.append(i).append("] : ").append(agentArray[i]).
						append("agentList size : ").append(agentList.size());
					rmLog.debug(traceStr.toString());
				}
			}
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "post RsrcsReserveEvent to IEF Q");
			}
			// generate the outbound event and post it to the subsystem event queue.
			OutboundReserveRsrcsRespEvent ev = new OutboundReserveRsrcsRespEvent(csqId, reserveNum, agentList, dialerType);
			SubsystemRmCm.getEventQueue().postEvent(ev);

		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process processReserveOutboundRsrcsReqMsg got Exception", e);
			}
		}
	}
	
	/**
	 * Places the customer call for an agent already chosen for an outbound contact. First, the
	 * RmCm contact for the call's ID is given type 0 and added to the resource. Next, the
	 * begin-call event is posted, the resource is recorded as connected and the ACMI call type is
	 * set to 17. Only then is makeCall issued from the agent's IAQ extension. Any exception
	 * becomes an OutboundFailureEvent; an ICDTelephonyException also passes its error code, while
	 * other exceptions use 0.
	 */
	private void processOutboundPlaceCallMsg(OutboundPlaceCallReqMsg msg) {
		
		StringBuffer traceStr = null;
		if (rmLog.isEnabled(XDEBUG))
		{
			traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg rsrcId : ");
			traceStr.append(msg.getRsrcID()).append(" diaNum : ").append(msg.getDialNum()).
				append(" ICDCall : ").append(msg.getICDCall());
			rmLog.debug(traceStr.toString());
		}
		try {
			ICDCall icdCall = msg.getICDCall();
			String rsrcId = msg.getRsrcID();
			// The resource is cast to Agent for its extension, so a missing resource throws here,
			// before any contact state is changed.
			String agentInstrument = ((Agent)RsrcMgr.instance().getResource(rsrcId)).getIaqExtension();
			String dialNum = msg.getDialNum();
			// The RmCm contact is keyed by the integer form of the call's CallContactID.
			CallContactID callContactId = new CallContactID(icdCall.getCallId());
			int icdCallId = callContactId.intValue();

			// Retrieve call record for updating call id.
			ContactMgr.instance();
			Contact rmcmCall = ContactMgr.getRmCmContact(icdCallId);
			
			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			
			if (rmLog.isEnabled(XDEBUG))
			{
				traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg before replace id.   callIDStr: ");
				traceStr.append(((CallContact)rmcmCall).getICDContactIDStr());
				rmLog.debug(traceStr.toString());
			}
			
			// Assign the call type
			((CallContact)rmcmCall).setContactType(0);
			
			if (rmLog.isEnabled(DEBUG))
			{
				traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg.rsrcId: ");
				traceStr.append(rsrcId).append(" icdcallid: ").
					append(icdCallId).append(" diaNum : ").append(dialNum).
					append(" agentInstrument: ").append(agentInstrument);
				rmLog.debug(traceStr.toString());
			}
			// Add the contact to the resource
			rsrc.addContact(rmcmCall, 0, true);
			
			// The begin-call event is posted before makeCall, and sendBeginCallEvent2Client also
			// sets the contact's outbound call type.
			sendBeginCallEvent2Client(rmcmCall, dialNum, rsrc, msg.getTimeZone());
			// add connected resources to contact
			((CallContact)rmcmCall).addConnectedResource(rsrc);
			
			((CallContact)rmcmCall).setACMICallType(17);
			
			// place call to customer
			ICDCallControlChannel.makeCall(dialNum, agentInstrument, icdCall);
			
			if (rmLog.isEnabled(XDEBUG))
    		{
    			traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg.icdcall: ");
    			traceStr.append(icdCall);
    			rmLog.debug(traceStr.toString());
    		}
			
			if (rmLog.isEnabled(XDEBUG))
    		{
    			traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg.rmcmCall: ");
    			traceStr.append(rmcmCall);
    			rmLog.debug(traceStr.toString());
    		}
			
			
		}
		catch (Exception e) {
			int errorCode = (e instanceof ICDTelephonyException) ? ((ICDTelephonyException)e).getErrorCode() : 0;
			OutboundFailureEvent ev = (e instanceof ICDTelephonyException) ? new OutboundFailureEvent(msg,e,errorCode) : new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg got Exception", e);
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg got Exception. errorCode : " + errorCode );
			}
		}
	}
	
	/**
	 * Allocates several agents in two passes over parallel arrays that share one index: resource
	 * IDs, dialing list configs, phone numbers, time zones and ICD calls. The first pass asks each
	 * known agent for the call to use and records it by resource ID, and the response event with
	 * that table is posted before any call is placed. The second pass places one reservation call
	 * per known agent. If an exception arises in the second pass, the OutboundFailureEvent follows
	 * an already posted response event.
	 */
	private void procssAllocateOutboundRsrcsReqMsg(AllocateOutboundRsrcsReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg. msg :" + msg.getDescription());
		}
		try {
			String[] rsrcIDs = null;
			DialingListConfig[] dialListConfigs = null;
			ICDCall[] icdCalls = null;
			Agent OBAgent = null;
		
			// return icdCall and agent
			Hashtable tbl = new Hashtable();
		
			rsrcIDs = msg.getRsrcsIDs();
			dialListConfigs = msg.getDialingListConfigs();
			String[] phoneNumbers = msg.getPhoneNumbers();
			int[] timeZones = msg.getTimeZones();
			// get the icdCalls
			icdCalls = msg.getICDCalls();
		
			// Keeps the first pass's call for each index so the second pass places the same one;
			// entries for unknown agents stay null.
			ICDCall[] returnIcdCall = new ICDCall[rsrcIDs.length];

			for (int i = 0; i < rsrcIDs.length; i++) {
				OBAgent = (Agent)RsrcMgr.instance().getResource(rsrcIDs[i]);

				if (OBAgent != null) {
					// get the call to use for this agent
					returnIcdCall[i] = OBAgent.getIcdCall4AllocateRsrcsReq(icdCalls[i]);
					// A repeated resource ID overwrites its earlier table entry, so the event
					// holds one call per ID, yet the second pass still places a call for every
					// index.
					tbl.put(rsrcIDs[i], returnIcdCall[i]);
				}
				else if (rmLog.isEnabled(DEBUG))
				{
					StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg. Agent is null. agentid: ");
					traceStr.append(rsrcIDs[i]);
					rmLog.debug(traceStr.toString());
				}
			}
		
			//Construct outbound event and post it to dialer customizer Event Q.
			OutboundAllocateRsrcsRespEvent ev = new OutboundAllocateRsrcsRespEvent(tbl);
			SubsystemRmCm.getEventQueue().postEvent(ev);

			//place calls
			for (int i = 0; i < rsrcIDs.length; i++) {
				// Tells placeOutboundReservationCall whether the request itself supplied a call
				// for this slot. The multi-agent path always passes null as the fake call ID.
				boolean icdCallExisted = false;
			
				if (icdCalls[i] != null) {
					icdCallExisted = true;
				}
				OBAgent = (Agent)RsrcMgr.instance().getResource(rsrcIDs[i]);

				if (OBAgent != null) {
					OBAgent.placeOutboundReservationCall(
										dialListConfigs[i], 
										returnIcdCall[i],
										null, 
										icdCallExisted,
										phoneNumbers[i], 
										timeZones[i]);
				}
				else if (rmLog.isEnabled(DEBUG))
				{
					StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg. Agent is null. agentid: ");
					traceStr.append(rsrcIDs[i]);
					rmLog.debug(traceStr.toString());
				}
			}
		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process AllocateOutboundRsrcsReqMsg got Exception", e);
			}
		}
	}
	
	/**
	 * Allocates one named agent. It gets the call to use from the agent, places the reservation
	 * call with the message's fake call ID, phone number and time zone, and only then posts the
	 * OutboundAllocateRsrcRespEvent, the reverse of the multi-agent order. An unknown agent
	 * returns with no event, and an exception posts an OutboundFailureEvent.
	 */
	private void procssAllocateOutboundRsrcReqMsg(AllocateOutboundRsrcReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcReqMsg. msg : " + msg.getDescription());
		}
		try {
			String rsrcId = msg.getRsrcID();
			DialingListConfig dialConfig = msg.getDialingListConfig();
			ICDCall icdCall = msg.getICDCall();
			CallContactID fakeCallId = msg.getFakeCall();
			ICDCall returnIcdCall = null;

			// Phone number and TimeZone specific to call
			String phoneNumber = msg.getPhoneNumber();
			int timezone = msg.getTimeZone();
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg Details - " + 
						"rsrcId: " + rsrcId + " dialingListId: " + dialConfig.getDialingListID() + 
						" icdCall: " + icdCall + " fakeCallId: " + fakeCallId + " phoneNum: " + 
						phoneNumber + " timeZone: " + timezone);
			}
			Agent OBAgent = (Agent)RsrcMgr.instance().getResource(rsrcId);
			
			if (OBAgent == null) {
				if (rmLog.isEnabled(DEBUG)) {
					rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcReqMsg. Agent is null. agentid: "+rsrcId);
				}
				return;
			}
			// Computed from the request's own call, before the agent is asked for the call to use.
			boolean icdCallExisted = icdCall != null;
			// get the call to use and place the reservation call
			returnIcdCall = OBAgent.getIcdCall4AllocateRsrcsReq(icdCall);

			OBAgent.placeOutboundReservationCall(
									dialConfig, 
									returnIcdCall,
									fakeCallId, 
									icdCallExisted,
									phoneNumber, 
									timezone);
			if (rmLog.isEnabled(DEBUG)) {
				rmLog.debug("RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg. return returnIcdCall: "+returnIcdCall);
			}

			if (rmLog.isEnabled(XDEBUG))  {
				rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg. post OutboundAllocateRsrcRespEvent."+
									" rsrcId: " + rsrcId + " returnIcdCall " + returnIcdCall);
			}
			//Construct outbound event and post it to dialer customizer Event Q.
			OutboundAllocateRsrcRespEvent ev = new OutboundAllocateRsrcRespEvent(rsrcId,returnIcdCall);
			SubsystemRmCm.getEventQueue().postEvent(ev);
		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process AllocateOutboundRsrcReqMsg got Exception", e);
			}
		}
	}
	
	/**
	 * Stores the call detail in RIMgr under its phone number and replies with an event flagged as
	 * successful that carries the dialer type. This handler has no failure path of its own.
	 */
	private void processAddOutboundContactReqMsg(AddOutboundContactReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process AddOutboundContactReqMsg. Description: " + msg.getDescription());
		}
		
		//Construct outbound event and post it to dialer customizer Event Q.
		// addContact is always reported as successful
		OutboundCallDetail obCallDetail = msg.getObCallDetail();
		
		RIMgr.instance().putPhoneNumberToOBCallDetail(obCallDetail.getPhoneNumber(), obCallDetail);
		
		OutboundAddContactRespMsgEvent ev = new OutboundAddContactRespMsgEvent(obCallDetail, true,msg.getDialerType());
		SubsystemRmCm.getEventQueue().postEvent(ev);
	}
	
	/**
	 * Removes the detail that processAddOutboundContactReqMsg stored under this phone number; no
	 * response event is posted.
	 */
	private void processOutboundRemoveContactReqMsg(OutboundRemoveContactReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process OutboundRemoveContactReqMsg. Description: " + msg.getDescription());
		}
		
		RIMgr.instance().removeOutboundCallDetailFromMap(msg.getPhoneNumber());
	}
	
	/**
	 * Detaches an agent from a real outbound call. A CMFireRsrcDisconnectedEventReqMsg with the
	 * values 0 and 18 and a CallEventData carrying the fake call ID is posted to the contact
	 * manager queue. After that, the contact is removed from the resource and the resource from
	 * the contact. The skip flag on the event data is set when the real call is not at CAD. Lookup
	 * failures surface as exceptions and become an OutboundFailureEvent.
	 */
	private void processOutboundDropRsrcFromRealCallReq(OutboundDropRsrcFromRealCallReqMsg msg) {
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg. Description: " + msg.getDescription());
		}
		try {
			String rsrcId = null;
			CallContactID realCallId = null;
			boolean realCallAtCad = false;
			CallContactID fakeCallId = null;
			
			rsrcId = msg.getRsrcid();
			realCallId = msg.getContactid();
			realCallAtCad = msg.getRealCallAtCad();
		
			fakeCallId = msg.getFakeCallId();
			
			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			ContactMgr.instance();
			// The contact is keyed by the integer form of the real call ID.
			Contact rmcmcontact = ContactMgr.getRmCmContact(realCallId.intValue());
			
			Vector connAgents = new Vector();
			connAgents.add(rsrc);
			
			CallEventData ced = new CallEventData();
			if (!realCallAtCad) {
				ced.setOBSkipFlag(true);
			}
			ced.setFakeCallID(fakeCallId);
			
			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
			cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(rmcmcontact,rsrc,0,18,new Date(), connAgents,ced));
			
			rsrc.removeContact(rmcmcontact.getICDContactIDStr());
			((CallContact)rmcmcontact).removeConnectedResource(rsrc);
		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg got Exception", e);
			}
			
		}
	}
	
	/**
	 * Posts two messages for the given call ID to the CTI server's outbound queue: a call-cleared
	 * event on the agent's IAQ extension, then an end-call event. rsrc has to be an Agent for the
	 * extension lookup.
	 */
	private void sendCallClearedAndEndCallEventToCAD(Resource rsrc, int connCallId) {
		MsgQ outboundCSMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
    	String connectionDeviceId = ((Agent)rsrc).getIaqExtension();
		if (rmLog.isEnabled(XDEBUG)) {
		 	rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:sendCallClearedAndEncCallEventToCAD. post CTICallClearedEventMsg.");
	    }
		CTICallClearedEventMsg ctiCallClearedMsg = 
			new CTICallClearedEventMsg(connCallId, 0, 
				65535,connectionDeviceId);
		outboundCSMsgQ.post(ctiCallClearedMsg);
		
		// end call to CAD
		if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:sendCallClearedAndEncCallEventToCAD. post CTIEndCallEventMsg.");
		}
		CTIEndCallEventMsg ctiCallEndedMsg = new CTIEndCallEventMsg(connCallId);
		outboundCSMsgQ.post(ctiCallEndedMsg);
	}
	
	/**
	 * Clears a real outbound call and records why. The agent's response maps case-insensitively:
	 * Reject or Reject-Close gives OUTBOUND_AGENT_REJECTED, Skip or Skip-Close gives
	 * OUTBOUND_AGENT_SKIPPED, and Cancel Reservation gives OUTBOUND_CANCEL_RESERVATION. No
	 * response gives OUTBOUND_AGENT_RNA, and any other text leaves 0; for example, skip-close
	 * gives OUTBOUND_AGENT_SKIPPED. A contact-disconnected request with that value is posted
	 * before CAD is notified and the contact and resource are unlinked.
	 */
	private void processOutboundClearRealCallReq(OutboundClearRealCallReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg. msg : " + msg.getDescription());
		}
		
		try {
			String rsrcId = null;
			CallContactID realCallId = null;
			ICDCall icdcall= null;
			boolean realCallAtCad = false;

			rsrcId = msg.getRsrcid();
			realCallId = msg.getContactid();
			icdcall = msg.getICDCall();
			realCallAtCad = msg.getRealCallAtCad();
			
			Vector connAgents = new Vector();
			Resource rsrc = null;
			
			// rsrcId is optional. Without it connAgents stays empty, the disconnected request
			// carries a null resource, and the CAD events and the unlinking below are skipped.
			if (rsrcId != null) {
				rsrc = RsrcMgr.instance().getResource(rsrcId);
				connAgents.add(rsrc);
			}
			ContactMgr.instance();
			Contact rmcmcontact = ContactMgr.getRmCmContact(realCallId.intValue());
		
			
			CallEventData ced = new CallEventData();
		
			int rejectReason = 0;
			String baResponse = msg.getBaResponse();
			
			if (baResponse != null) {
			
				if (baResponse.equalsIgnoreCase("Reject") || 
				   baResponse.equalsIgnoreCase("Reject-Close")) {
					rejectReason = HistoricalReportingDataManager.OUTBOUND_AGENT_REJECTED;
				} 
				else if (baResponse.equalsIgnoreCase("Skip") || 
				   baResponse.equalsIgnoreCase("Skip-Close")) {
					rejectReason = HistoricalReportingDataManager.OUTBOUND_AGENT_SKIPPED;
				}
				else if (baResponse.equalsIgnoreCase("Cancel Reservation")) {
					rejectReason = HistoricalReportingDataManager.OUTBOUND_CANCEL_RESERVATION;
				}
			}
			else {
				// no agent response is treated as ring no answer
				rejectReason = HistoricalReportingDataManager.OUTBOUND_AGENT_RNA;
			}

			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
			cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(rmcmcontact,rsrc,0,rejectReason,null,new Date(), connAgents,ced));
			
			// The CAD events are addressed to the agent's extension, so they need both a real call
			// at CAD and a resolved resource.
			if (realCallAtCad && rsrc != null) {
				sendCallClearedAndEndCallEventToCAD(rsrc,realCallId.intValue());
			}

			if (rsrc != null) {
				// remove realCallId from the resource
				rsrc.removeContact(realCallId.toString());
				((CallContact)rmcmcontact).removeConnectedResource(rsrc);
			}
		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg got Exception", e);
			}
			
		}	
	}
	
	/**
	 * Releases an agent from the reservation call identified by the fake call ID. If the real call
	 * is at CAD, the connection is cleared through clearRealCallAtCAD and the method returns,
	 * leaving the fake contact registered and posting no disconnect request. Otherwise it posts
	 * the resource-disconnected request, removes the fake contact from ContactMgr, and unlinks
	 * contact and resource.
	 */
	private void processOutboundDropRsrcFromRealAndReservationCallReq(OutboundDropRsrcFromRealAndReservationCallReqMsg msg) {
		if (rmLog.isEnabled(DEBUG))
		{
			rmLog.debug("RsrcMgrMsgProcessor: process processOutboundDropRsrcFromRealAndReservationCallReq. msg : " + msg.getDescription());
		}
		
		try {
			String rsrcId = null;
			CallContactID fakeCallId = null;
			boolean realCallAtCad = false;

			rsrcId = msg.getRsrcid();
			fakeCallId = msg.getContactid();
			realCallAtCad = msg.getRealCallAtCad();
			
			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			// find contact first
			ContactMgr.instance();
			// Here the message's contact ID is the fake call's ID, unlike in the two real-call
			// handlers above.
			Contact rmcmcontact = ContactMgr.getRmCmContact(fakeCallId.intValue());
			
			Vector connAgents = new Vector();
			connAgents.add(rsrc);
			
			if (realCallAtCad) {
				clearRealCallAtCAD(rsrc,rmcmcontact);
				return;
			}
			
			CallEventData ced = new CallEventData();
			
			ced.setFakeCallID(fakeCallId);
			
			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
			cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(rmcmcontact,rsrc,0,18,new Date(), connAgents,ced));
			
			// remove from contactMgr hash table
			ContactMgr.removeRmCmContact(fakeCallId.toString());
		
			rsrc.removeContact(rmcmcontact.getICDContactIDStr());
			((CallContact)rmcmcontact).removeConnectedResource(rsrc);
		}
		catch (Exception e) {
			OutboundFailureEvent ev = new OutboundFailureEvent(msg,e);
			SubsystemRmCm.getEventQueue().postEvent(ev);
			
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealAndReservationCallReqMsg got Exception", e);
			}
			
		}
	}

	/**
	 * Asks the contact's call control channel to clear the agent's connection, addressing it by
	 * the agent's IAQ extension and the decimal string of the contact's call ID. The contact and
	 * resource are unlinked only after clearConnection returns normally. On an exception or a null
	 * channel the link is kept and only a DEBUG line is written.
	 */
	private void clearRealCallAtCAD(Resource rsrc, Contact rmcmContact) {
		CallEventData ced = new CallEventData();
		
		MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
		
		Vector connAgents = new Vector();
		connAgents.add(rsrc);		
		
		CallContactID callId = ((CallContact)rmcmContact).getICDCallContactID();
		int callIdInt = callId.intValue();
		String callIdStr = Integer.toString(callIdInt);

		String deviceId = ((Agent)rsrc).getIaqExtension();

		ICDCallControlChannel _channel = ((CallContact)rmcmContact).getICDCallControlChannel();
		if (_channel != null ) {
			try {
				if (rmLog.isEnabled(DEBUG)) {
					rmLog.debug("RsrcMgrMsgProcessor.clearRealCallAtCAD clear Connection. deviceId = " + deviceId + " callid = " + callIdStr);
				}
				_channel.clearConnection(deviceId, callIdStr);
				
				// remove contact from the resource and the call
				rsrc.removeContact(callId.toString());
				((CallContact)rmcmContact).removeConnectedResource(rsrc);
			}
			catch (Exception e) {
				if (rmLog.isEnabled(DEBUG)) {
					rmLog.debug(DEBUG, "RsrcMgrMsgProcessor.clearRealCallAtCAD got exception e =  " + e.toString());
				}
				return;
			}
		}
		else {
			if (rmLog.isEnabled(DEBUG)) {
				rmLog.debug(DEBUG, "RsrcMgrMsgProcessor.clearRealCallAtCAD channel is null");
			}
		}
		return;
	}
	/**
	 * Sends information to channel listeners that this call is an outbound call, 
	 * the information that will be sent to these listeners include the dialed number
	 * varis etc.
	 */
	private void sendBeginCallEvent2Client(Contact rmcmContact,
										   String dialedNumber,
										   Resource rsrc,
										   int timeZone) {
										   
		 // The app contact is cast to the call package's CallContact, and its impl ID string
		 // selects the CallDataContext that the call variables are read from and written to.
		 com.cisco.call.CallContact contact = (com.cisco.call.CallContact)(rmcmContact.getAppContact());

		 CallDataContextMap contextMap = CallDataContextMap.instance();
		 CallDataContext context = contextMap.get(new ICDCallDataParameters(), contact.getImplId().toString());
		 CallDataInfo dataInfo = new CallDataInfo(rsrc, null, true);
		 // get all the conn data necessary to fill the below vars.

    	int connCallId = rmcmContact.getICDContactID();
		// Type 17 is used both for the event and as the contact's outbound call type;
		// processOutboundPlaceCallMsg sets the same value as the ACMI call type.
		int callType = 17;
		//set the original call type to "obcall"
		((CallContact)rmcmContact).setOutboundCallType(17);
		
		// Context variables 4 through 13 fill callVars[0] through callVars[9] in order, so
		// callVars[i] holds variable i + 4; variable 15 supplies the wrap-up data.
		String[] callVars = new String[10];	
		callVars[0] = context.getVariable(4); 
		callVars[1] = context.getVariable(5); 
		callVars[2] = context.getVariable(6); 
		callVars[3] = context.getVariable(7);
		callVars[4] = context.getVariable(8);
		callVars[5] = context.getVariable(9);
		callVars[6] = context.getVariable(10); 
		callVars[7] = context.getVariable(11); 
		callVars[8] = context.getVariable(12); 
		callVars[9] = context.getVariable(13); 
		String wrapupData = context.getVariable(15);
		// The three BA variables are set before getExpVariables() is read, so they are in place
		// when the expanded variables are collected for the event. BATimeZone goes through
		// timezoneFormat, so an offset of -300 is stored as -00300.
		context.setExpVariable("BAStatus", "CO",dataInfo);
		context.setExpVariable("BATimeZone", timezoneFormat.format(timeZone),dataInfo);
		context.setExpVariable("BACustomerNumber", dialedNumber,dataInfo);
		HashMap eccs = context.getExpVariables();
		Vector connAgents = new Vector();
		connAgents.add(rsrc);
	
		String connDevID = ((Agent)rsrc).getIaqExtension();
		 
		// Four arguments are null. The rest are the call ID, type 17, the agent's extension, the
		// dialed number, the call variables, the wrap-up data and the expanded variables.
		CTIBeginCallEventMsg ctiMsg = new CTIBeginCallEventMsg(
				connCallId, 
				callType, 
				connDevID, 
				null, 
				null, 
				dialedNumber, 
				null, 
				callVars, 
				wrapupData, 
				eccs);

		ctiMsg.setConnectedAgents(connAgents);
		if (rmLog.isEnabled(XDEBUG3)) {
			rmLog.debug(XDEBUG3, "RsrcMgrMsgProcessor.sendBeginCallEvent2Client: send CTIBeginCallEventMsg to CAD eventmsg : " + ctiMsg.getDescription());
		}
		MsgQ outboundCSMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
		outboundCSMsgQ.post(ctiMsg);
	}

	
}
