/*
 * Drains the resource manager's message queue on one thread and routes each message by type.
 * CTIMgrTPCCReqMsg objects go to TPCCMsgProcessor, RmCmMsg objects go to processRmCmMsg, and
 * everything else is cast to RsrcMgrMsg for processRsrcMgrMsg. Statistics queries become
 * confirmation or failure messages posted to the CTI queue, configuration changes are forwarded to
 * RsrcMgr, and resource-targeted messages are resolved to a Resource and passed to its processMsg.
 * Outbound requests either reserve agents on this thread or are submitted as jobs to RsrcMgr's
 * preview outbound executor, and those jobs post response or failure events to the RmCm event
 * queue. The static stopProcessing flag ends the pump; it is set by stop() or by a null read from
 * the queue.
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
import com.cisco.wf.reporting.EsdIAQStatsClient;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.OverallIAQStatsClient;
import com.cisco.wf.reporting.entities.CsqStats;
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
import com.cisco.wf.subsystems.rmcm.msgs.AgentStateParamUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamMsg;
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
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsSyncMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsg;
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
import com.cisco.wf.subsystems.rmcm.msgs.TCPPortUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIQueryAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCMsgProcessor;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;
import com.google.common.base.Optional;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runnable whose run() is the consumer loop for RsrcMgr's queue. Every other method is a private
 * handler reached from that loop, except stop() and processReserveOutboundRsrcsSyncMsg, which are
 * public.
 */
public class RsrcMgrMsgProcessor implements Runnable,
	LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Static, so it is shared by every instance, and each constructor call reassigns it from
     * RsrcMgr; all processors therefore read the same queue.
     */
    private static MsgQ rmMsgQ = null;
    private WFInvoker invoker = null;
    private WFWorkflow wf = null;
    private WFTracingLog trace = null;
    private Log rmLog = null;
    /**
     * Shared by the executor jobs that call sendBeginCallEvent2Client at the same time, so each
     * format call is made inside a synchronized block on this object.
     */
    DecimalFormat timezoneFormat;
    
    /**
     * Maps phone numbers to resource IDs.
     */
    private ConcurrentHashMap<String, String> phoneNumberToRsrcID;

    /**
     * flag to indicate when this thread should stop
     */
    private static boolean stopProcessing = false;

    /**
     * Takes the log, trace object, queue, invoker and workflow from the RsrcMgr singleton, so
     * RsrcMgr must already be set up before a processor is built.
     */
    public RsrcMgrMsgProcessor()
    {
	trace = RsrcMgr.instance().getTraceObject();
	rmLog = RsrcMgr.instance().getLogObject();
	rmMsgQ = RsrcMgr.instance().getRmMsgQ();
	rmMsgQ = RsrcMgr.instance().getRmMsgQ();
	invoker = RsrcMgr.instance().getInvoker();
	wf = RsrcMgr.instance().getRmWf();
	// Formats time zone offsets as a sign followed by exactly five digits with no grouping, for
	// example 300 becomes "+00300" and -480 becomes "-00480". Values longer than five digits keep
	// only their low five digits.
	timezoneFormat = new DecimalFormat();
	timezoneFormat.setMaximumIntegerDigits(5);
	timezoneFormat.setMinimumIntegerDigits(5);
	timezoneFormat.setGroupingUsed(false);
	timezoneFormat.setPositivePrefix("+");
	timezoneFormat.setNegativePrefix("-");
	// Create the phone number to Rsrc ID mapping table with an initial capacity of 5
	phoneNumberToRsrcID = new ConcurrentHashMap<String, String>(5);
    }

    /**
     * The "message pump"
     */
    @Override
    public synchronized void run()
    {
	WFWorkflowTask task = null;
	Object obj = null;
	Message baseMsg = null;

	// The flag is checked only between messages, so a message already being handled always
	// finishes before the loop exits.
	while (!stopProcessing)
	{
	    try
	    {
		// A null from the queue is treated as the shutdown signal: the flag is set and the
		// continue re-tests the loop condition, which then ends the loop.
		obj = rmMsgQ.read();
		if (obj == null)
		{
		    stopProcessing = true;
		    continue;
		}

		baseMsg = (Message) obj;
		
		 // Order matters here. TPCC requests are tested first and RmCm messages second, and any
		 // other object is cast to RsrcMgrMsg. An object of another type therefore throws
		 // ClassCastException, which is logged below and the loop moves on.
		 if (baseMsg instanceof CTIMgrTPCCReqMsg)
		    {
			if (rmLog.isEnabled(DEBUG))
			{
			    StringBuffer traceStr = new StringBuffer("Processing msg: ");
			    traceStr.append(((CTIMgrTPCCReqMsg) obj).getDescription());
			    rmLog.debug(traceStr.toString());
			}
			TPCCMsgProcessor.getInstance().processMsg(
				(CTIMgrTPCCReqMsg) obj);
		    }
		    else if (obj instanceof RmCmMsg)
		    {
			if (rmLog.isEnabled(DEBUG))
			{
			    StringBuffer traceStr = new StringBuffer("Processing msg: ");
			    traceStr.append(((RmCmMsg) obj).getDescription());
			    rmLog.debug(traceStr.toString());
			}

			// process the message
			processRmCmMsg((RmCmMsg) obj);
		    }
		else
		{
		    if (rmLog.isEnabled(DEBUG))
		    {
			StringBuffer traceStr = new StringBuffer("Processing msg: ");
			traceStr.append(((RsrcMgrMsg) obj).getDescription());
			rmLog.debug(traceStr.toString());
		    }
		    processRsrcMgrMsg((RsrcMgrMsg) obj);
		}
	    } catch (ThreadDeath e)
	    {
		throw e;
	    } catch (OutOfMemoryError e)
	    {
		throw e;
	    } catch (StackOverflowError e)
	    {
		throw e;
	    } catch (Throwable t)
	    {
		// Any other failure in a handler is logged with the module info and the pump carries on
		// with the next message, so one bad message cannot stop processing.
		rmLog.log("ENCOUNTERS_THROWABLE", new Object[]
			    {
				RsrcMgr.getModuleInfo(), "RsrcMgrMsgProcessor", t
			    });
	    }
	}

	// Reached only after the loop ends, through stop() or a null read.
	rmLog.log("INTERRUPTED", new Object[]
		    { RsrcMgr.getModuleInfo(), "RsrcMgrMsgProcessor" });
    }// End run()

    /**
     * Stops this thread.
     * 
     * @param msgProcessingThread the thread running this processor
     */
    public static void stop(com.cisco.executor.Thread msgProcessingThread)
    {
	// The flag is set before the interrupt, so once the interrupted thread gets back to the loop
	// condition it exits instead of reading another message.
	stopProcessing = true;
	msgProcessingThread.interrupt();
    }

    /**
     * Answers a summary statistics query from the overall IAQ stats client and the queue counts
     * across all ESDs. It replies on the CTI queue either with a CTIQuerySummaryStatisticsConfMsg
     * or, when no stats client exists, with a failure message keyed by the request's invoke ID.
     * The start time is the data manager's start time and the end time is the moment the query is
     * handled.
     */
    private void processCTIQuerySummaryStatisticsReqMsg(
	    CTIQuerySummaryStatisticsReqMsg msg)
    {
      // Get the overall statistics from IAQRealTimeDataManager 
        IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();       
        Date startTime = iaqRTDM.getStartTime();
        Date endTime = new Date();
        OverallIAQStatsClient stats = iaqRTDM.getOverallIAQStatsClient();
        // With no overall stats client there is nothing to report, so only the failure message
        // (code 88022) goes back to the requesting socket.
        if (stats == null){
        	CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88022, 
        			"Overall ICD Stats is null", msg.getSocket());
        		 RsrcMgr.instance().getCTIMsgQ().post(failureMsg); 
        	
        }
        else
      {
	          // Walk the contact queues and get the contactperpriority counts
	        int[] numContacts = RsrcMgr.instance().getTotalContactsAtAllPriorities();
	       
	        // The per-priority array read below is indexed 1 through 10 only; index 0 is never
	        // sent. The long-valued counters and durations from the stats client are narrowed to
	        // int by plain casts.
	        if( rmLog.isEnabled( XDEBUG )) {
	        	rmLog.debug( XDEBUG, "Processing CTIQuerySummaryStatisticsReq" );
	        }
	        
		        // Create the response message

		        CTIQuerySummaryStatisticsConfMsg conf = new CTIQuerySummaryStatisticsConfMsg(
		    	    stats.getNumEsds(),
		    	    stats.getNumLoggedInResources(),
		    	    stats.getNumInSessionResources(),
		    	    stats.getNumAvailResources(),
		    	    stats.getNumUnavailResources(),
		    	    stats.getNumWorkResources(),
		    	    stats.getNumSelectedResources(),
		    	    numContacts[1], // numHighPriContacts
		    	    numContacts[2], // numPri2Contacts
		    	    numContacts[3], // numPri3Contacts
		    	    numContacts[4], // numPri4Contacts
		    	    numContacts[5], // numPri5Contacts
		    	    numContacts[6], // numPri6Contacts
		    	    numContacts[7], // numPri7Contacts
		    	    numContacts[8], // numPri8Contacts
		    	    numContacts[9], // numPri9Contacts
		    	    numContacts[10], // numPri10Contacts
		    	    startTime,
		    	    endTime,
		    	    (int)stats.getNumTotalContacts(),
		    	    (int)stats.getLongestCurrentlyWaitingDuration(),
		    	    (int)stats.getNumHandledContacts(),
		    	    (int)stats.getNumAbandonedContacts(), 
		    	    (int)stats.getAvgTalkDuration(),
		    	    (int)stats.getAvgWaitDuration(),
		    	    (int)stats.getLongestTalkDuration(),
		    	    (int)stats.getLongestWaitDuration(),
		    	    msg.getReqID(),
		    	    msg.getSocket() 
	    	    	);
		        
		        if( rmLog.isEnabled( XDEBUG )) {
		        	rmLog.debug( XDEBUG, "Done Processing CTIQuerySummaryStatisticsReq" );
		        }
		        
		     // Post the message to CTIServer
		        RsrcMgr.instance().getCTIMsgQ().post(conf);
        }
    }

    /**
     * Answers a statistics query for a single CSD ID. It checks that RsrcMgr knows the ESD, takes
     * that ESD's per-priority contact counts, and pairs them with its IAQ stats client to build a
     * CTIQueryCSDStatisticsConfMsg for the requesting socket. Unlike the summary reply, this one
     * also carries the dequeued-contacts count.
     */
    private void processCTIQueryCSDStatisticsReqMsg(
	    CTIQueryCSDStatisticsReqMsg msg)
    {
	// Get the values from the ESD object with the ID request
        int csdID = msg.getCSDid();
        if( rmLog.isEnabled( XDEBUG )) {
	    StringBuffer traceStr = new StringBuffer("Querying stats for CSDID: ");
	    traceStr.append(csdID);
	    rmLog.debug( XDEBUG, traceStr.toString() );
        }
        
        
        ESD esd = null;        
        // An unknown ID skips all statistics work and goes straight to the failure reply with code
        // 93 at the end of the method.
        if(RsrcMgr.instance().isEsdInRsrcMgr(csdID ) )          
        {                      
	        esd = RsrcMgr.instance().getEsdObject(csdID);
                // Only entries 1 through 10 of this array are copied into the reply, one per
                // priority level.
                int[] numContacts = esd.getNumContactsAtAllPriorities(); 
               
                if( rmLog.isEnabled( XDEBUG )) {
                        esd.dumpContactQueues();
                }
                
                // The window starts at the data manager's start time and ends now. The
                // longest-currently-waiting value is stamped with the current wall-clock time in
                // milliseconds for this ESD's ID.
                IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();                       
                Date startTime = iaqRTDM.getStartTime();
                Date endTime = new Date();
                 //set the EsdLongestCurrentlyWaiting value before fetching the EsdIAQStatsClient
                iaqRTDM.setEsdLongestCurrentlyWaiting(esd.getID(),
        				System.currentTimeMillis());
                // Without a stats client, a failure reply is posted in place of the statistics.
                EsdIAQStatsClient stats = iaqRTDM.getEsdIAQStatsClient(esd.getID());  
                if (stats == null) {
                    CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 88021,
                            "ESD IAQ Stats is null", msg.getSocket());
                    RsrcMgr.instance().getCTIMsgQ().post(failureMsg);
                    return;
                }
	      
		// Every field except the CSD ID, priorities and times comes from the stats client; long
		// counters are narrowed to int.
		CTIQueryCSDStatisticsConfMsg conf = new CTIQueryCSDStatisticsConfMsg(
		    csdID,
		    stats.getNumResources(),  
		    stats.getNumInSessionResources(),
		    stats.getNumAvailResources(),
		    stats.getNumUnavailResources(),
		    stats.getNumWorkResources(),
		    stats.getNumSelectedResources(),
		    numContacts[1], // numHighPriContacts
		    numContacts[2], // numPri2Contacts
		    numContacts[3], // numPri3Contacts
		    numContacts[4], // numPri4Contacts
		    numContacts[5], // numPri5Contacts
		    numContacts[6], // numPri6Contacts
		    numContacts[7], // numPri7Contacts
		    numContacts[8], // numPri8Contacts
		    numContacts[9], // numPri9Contacts
		    numContacts[10], // numPri10Contacts
		    startTime,
		    endTime,
		    (int)stats.getNumTotalContacts(),
        	    (int)stats.getLongestCurrentlyWaitingDuration(),
        	    (int)stats.getNumHandledContacts(),
        	    (int)stats.getNumAbandonedContacts(), 
        	    (int)stats.getNumDequeuedContacts(),
        	    (int)stats.getAvgTalkDuration(),
        	    (int)stats.getAvgWaitDuration(),
        	    (int)stats.getLongestTalkDuration(),
        	    (int)stats.getLongestWaitDuration(),
        	    msg.getReqID(),                            	    	    
		    msg.getSocket() 
		);
		if( rmLog.isEnabled( XDEBUG )) {
		    StringBuffer traceStr = new StringBuffer("Posting the statistics for CSDID ");
		    traceStr.append(csdID);
		    rmLog.debug( XDEBUG, traceStr.toString() );
		}
		RsrcMgr.instance().getCTIMsgQ().post( conf );
	}
	else
	{
		// Failure path for an ID unknown to RsrcMgr. The reply carries the request ID and code 93
		// but no text.
		if( rmLog.isEnabled( DEBUG )) {
			StringBuffer traceStr = new StringBuffer("The CSDID: ");
			traceStr.append(csdID).append(" does not exist in the RsrcMgr");
			rmLog.debug( traceStr.toString() );
	    }                                     	           	                    
	    // post a failure message
            CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 93, msg.getSocket());
            RsrcMgr.instance().getCTIMsgQ().post( failureMsg );	 
        }                                     
    } 
    /**
     * Same query flow as the CSD handler but produces a CTIQueryQueueStatisticsConfMsg. It also
     * checks that the real-time data manager exists, posting failure 88020 if not, and keys its
     * stats-related failure replies (88020, 88021) by invoke ID instead of request ID.
     */
    private void processCTIQueryQueueStatisticsReqMsg(
	    CTIQueryQueueStatisticsReqMsg msg)
         {
      	// Get the values from the ESD object with the ID request
        int csdID = msg.getCSDid();       
        if( rmLog.isEnabled( XDEBUG )) {
	    StringBuffer traceStr = new StringBuffer("Querying stats for CSDID: "+csdID);
	    rmLog.debug( XDEBUG, traceStr.toString() );
        }
        
        ESD esd = null;
        if(RsrcMgr.instance().isEsdInRsrcMgr(csdID ))
        {                    
                esd = RsrcMgr.instance().getEsdObject(csdID);             
	      
                int[] numContacts = esd.getNumContactsAtAllPriorities(); 
              
                if( rmLog.isEnabled( XDEBUG )) {
                        esd.dumpContactQueues();                        
                }
                
                IAQRealTimeDataManager iaqRTDM = IAQRealTimeDataManager.instance();
                // A missing data manager gets failure code 88020, and no statistics message is
                // built.
                if (iaqRTDM == null){
                	 CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88020,
                	    			"Real time data manager is null", msg.getSocket());
                	    		 RsrcMgr.instance().getCTIMsgQ().post(failureMsg); 
                }
                else
      {
	                Date startTime = iaqRTDM.getStartTime();
	                Date endTime = new Date();  
	               //set the EsdLongestCurrentlyWaiting value before fetching the EsdIAQStatsClient
	                iaqRTDM.setEsdLongestCurrentlyWaiting(csdID,
               				System.currentTimeMillis());
	                EsdIAQStatsClient stats = iaqRTDM.getEsdIAQStatsClient(csdID);  
	                // A missing per-ESD stats client gets failure code 88021 instead of a
	                // confirmation.
	                if (stats == null){
	                	CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getInvokeId(), 88021,
	                	    			"ESD IAQ Stats is null", msg.getSocket());
	                	    		 RsrcMgr.instance().getCTIMsgQ().post(failureMsg); 	                	
	                }                	                
              else                 
	              {		
			CTIQueryQueueStatisticsConfMsg conf = new CTIQueryQueueStatisticsConfMsg(
			    csdID,
			    stats.getNumResources(),  
			    stats.getNumInSessionResources(),
			    stats.getNumAvailResources(),
			    stats.getNumUnavailResources(),
			    stats.getNumWorkResources(),
			    stats.getNumSelectedResources(),
			    numContacts[1], // numHighPriContacts
			    numContacts[2], // numPri2Contacts
			    numContacts[3], // numPri3Contacts
			    numContacts[4], // numPri4Contacts
			    numContacts[5], // numPri5Contacts
			    numContacts[6], // numPri6Contacts
			    numContacts[7], // numPri7Contacts
			    numContacts[8], // numPri8Contacts
			    numContacts[9], // numPri9Contacts
			    numContacts[10], // numPri10Contacts
			    startTime,
			    endTime,
			    (int)stats.getNumTotalContacts(),
        	    	    (int)stats.getLongestCurrentlyWaitingDuration(),
        	    	    (int)stats.getNumHandledContacts(),
        	    	    (int)stats.getNumAbandonedContacts(), 
        	    	    (int)stats.getNumDequeuedContacts(),
        	    	    (int)stats.getAvgTalkDuration(),
        	    	    (int)stats.getAvgWaitDuration(),
        	    	    (int)stats.getLongestTalkDuration(),
        	    	    (int)stats.getLongestWaitDuration(),
        	    	    msg.getReqID(),                            	    	    
			    msg.getSocket()
			);
			if( rmLog.isEnabled( XDEBUG )) {
 			    rmLog.debug( XDEBUG, "Posting the statistics for CSDID " + csdID );
			}
			RsrcMgr.instance().getCTIMsgQ().post( conf );
	      }
        }
	}
	else
	{
		if( rmLog.isEnabled( DEBUG )) {
			StringBuffer traceStr = new StringBuffer("The CSDID: ");
			traceStr.append(csdID).append(" does not exist in the RsrcMgr");
			rmLog.debug( traceStr.toString() );
	    }                                     	           	                    
	    // post a failure message
            CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 93, msg.getSocket());
            RsrcMgr.instance().getCTIMsgQ().post( failureMsg );	 
        }         
        
        
    }
    /**
     * DEBUG-only dump of the contacts a resource currently holds, used after a message has changed
     * that resource.
     */
    private void printContactsList(Resource rsrc)
    {
	if ( rmLog.isEnabled(DEBUG) )
	{
	    StringBuffer traceStr = new StringBuffer("Rsrc: ");
	    traceStr.append(rsrc.getID()).append(" Contacts:")
			.append(rsrc.getContactsStr());
	    rmLog.debug( traceStr.toString() );
	}
    }

    /**
     * DEBUG-only dump of the resource's previous state and whether a previous state has been
     * recorded.
     */
    private void printPrevStateInfo(Resource rsrc)
    {
	if ( rmLog.isEnabled(DEBUG) )
	{
	    StringBuffer traceStr = new StringBuffer("Rsrc: ");
	    traceStr.append(rsrc.getID()).append(" PrevState: ")
			.append(Resource.convertStateToStr(rsrc.getPrevState()))
			.append(" PrevStateSet:").append(rsrc.isPrevStateSet());
	    rmLog.debug( traceStr.toString() );
	}
    }

    /**
     * Prints the resource order of every ESD the resource belongs to. It runs unguarded, but both
     * callers reach it only when DEBUG is enabled.
     */
    private void printArls(Resource rsrc)
    {
	ESD esd;
	// Elements of this vector are Integer ESD IDs, unboxed for the RsrcMgr lookup.
	Vector vect = rsrc.getESDIDs();
	// print arl for each esd
	for (int j = 0; j < vect.size(); ++j)
	{
	    esd = RsrcMgr.instance().getEsdObject(
			((Integer) vect.elementAt(j)).intValue());
	    esd.printOrderOfResources();
	}
    }

    /**
     * Routes a RsrcMgrMsg by testing its type in a fixed sequence. Statistics, configuration and
     * allocate messages return as soon as they are handled. Resource-targeted messages fall to the
     * lookup section at the end, where the target Resource is found and given the message. An
     * InvalidStateTransitionException from any handler is swallowed without logging.
     */
    private void processRsrcMgrMsg(RsrcMgrMsg msg)
    {
	try
	{
	    if (msg instanceof AllocateRsrcMsg)
	    {
		AllocateRsrcMsg allocateMsg = (AllocateRsrcMsg) msg;

		// allocateFromCSQ chooses the target. When true, the ESD picks the resource and then
		// prints its resource order. When false, the named resource is cast to Agent and allocates
		// itself. A missing ESD or resource is only logged.
		if (allocateMsg.allocateFromCSQ())
		{
		    ESD esd = RsrcMgr.instance().getEsdObject(allocateMsg.getEsdID());

		    if (esd == null)
		    {
			rmLog.log("ESD_DOES_NOT_EXIST", new Object[]
				    { RsrcMgr.getModuleInfo(), msg.getDescription() });
		    }
		    else
		    {			
			esd.processAllocateRsrcMsg(allocateMsg);
                        esd.printOrderOfResources();
		    }
		}
		else
		{
		    // The lookup result is cast to Agent, so a non-agent resource under this ID would
		    // throw ClassCastException.
		    Agent agent = (Agent) RsrcMgr.instance().getResource(allocateMsg.getRsrcID());

		    if (agent == null)
		    {
			rmLog.log("RESOURCE_DOES_NOT_EXIST", new Object[]
				    { RsrcMgr.getModuleInfo(), msg.getDescription() });
		    }
		    else
		    {
			agent.processAllocateRsrcMsg(allocateMsg);
		    }
		}
	    	return;
	    }
	    // The asynchronous reservation request: its handler posts an OutboundReserveRsrcsRespEvent
	    // instead of notifying a waiting thread.
	    if (msg instanceof ReserveOutboundRsrcsReqMsg)
	    {
        	if (rmLog.isEnabled(DEBUG))
        	{
        	    rmLog.debug("RsrcMgrMsgProcessor: process ReserveOutboundRsrcsReqMsg. ");
        	}
        	ReserveOutboundRsrcsReqMsg reserveMsg = (ReserveOutboundRsrcsReqMsg) msg;
        	processReserveOutboundRsrcsReqMsg(reserveMsg);
        	return;
	    }
	    // The synchronous reservation request: its handler fills in the response object carried by
	    // the message and wakes the thread waiting on it.
	    if (msg instanceof ReserveOutboundRsrcsSyncMsg)
	    {
		if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug("RsrcMgrMsgProcessor: process ReserveOutboundRsrcsSyncMsg. ");
		}
		ReserveOutboundRsrcsSyncMsg reserveMsg = (ReserveOutboundRsrcsSyncMsg) msg;
		processReserveOutboundRsrcsSyncMsg(reserveMsg);
		return;
	    }
	    // This branch and the allocate, place-call and contact branches after it have no return.
	    // After their handlers run, the message goes on through the type checks below and into the
	    // resource lookup section.
	    if (msg instanceof AllocateOutboundRsrcReqMsg)
	    {
		AllocateOutboundRsrcReqMsg alocateMsg = (AllocateOutboundRsrcReqMsg) msg;
		procssAllocateOutboundRsrcReqMsg(alocateMsg);
	    }
	    if (msg instanceof AllocateOutboundRsrcsReqMsg)
	    {
		if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg. ");
		}
		AllocateOutboundRsrcsReqMsg alocateMsg = (AllocateOutboundRsrcsReqMsg) msg;
		procssAllocateOutboundRsrcsReqMsg(alocateMsg);
	    }
	    if (msg instanceof OutboundPlaceCallReqMsg)
	    {
		if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg. ");
		}
		OutboundPlaceCallReqMsg placeMsg = (OutboundPlaceCallReqMsg) msg;
		processOutboundPlaceCallMsg(placeMsg);
	    }
	    if (msg instanceof AddOutboundContactReqMsg)
	    {
		if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug("RsrcMgrMsgProcessor: process AddOutboundContactReqMsg. ");
		}
		AddOutboundContactReqMsg addContactMsg = (AddOutboundContactReqMsg) msg;
		processAddOutboundContactReqMsg(addContactMsg);
	    }
	    if (msg instanceof OutboundRemoveContactReqMsg)
	    {
		if (rmLog.isEnabled(DEBUG))
		{
		    rmLog.debug("RsrcMgrMsgProcessor: process OutboundRemoveContactReqMsg. ");
		}
		OutboundRemoveContactReqMsg removeContactMsg = (OutboundRemoveContactReqMsg) msg;
		processOutboundRemoveContactReqMsg(removeContactMsg);
	    }
	    // The three statistics queries reply on the CTI queue and return, so they never reach the
	    // resource lookup.
	    if (msg instanceof CTIQuerySummaryStatisticsReqMsg)
	    {
		processCTIQuerySummaryStatisticsReqMsg( (CTIQuerySummaryStatisticsReqMsg) msg );
		return;
	    }
	    if (msg instanceof CTIQueryCSDStatisticsReqMsg)
	    {
		processCTIQueryCSDStatisticsReqMsg( (CTIQueryCSDStatisticsReqMsg) msg );
		return;
	    }
	    if (msg instanceof CTIQueryQueueStatisticsReqMsg)
	    {
		processCTIQueryQueueStatisticsReqMsg( (CTIQueryQueueStatisticsReqMsg) msg );
		return;
	    }
	    // ESD, team, ABR, agent-state parameter, TCP port, separator, application, port group,
	    // route point and device-info messages are all configuration or lookup requests handled by
	    // RsrcMgr or SubsystemRmCm, and each returns at once.
	    if (msg instanceof EsdMsg)
	    {
		RsrcMgr.instance().processEsdMsg((EsdMsg) msg);
		return;
	    }
	    if (msg instanceof AgentTeamMsg)
	    {
		RsrcMgr.instance().processAgentTeamMsg((AgentTeamMsg) msg);
		return;
	    }
	    if (msg instanceof ABRSUpdatedMsg)
	    {
		com.cisco.wf.admin.iaq.ABRSetting abrSetting = ((ABRSUpdatedMsg) msg).getABRSetting();
		RsrcMgr.instance().updateABRSetting(abrSetting);
		return;

	    }
	    // The notification type selects which toggle the value applies to: 71 goes to RsrcMgr and
	    // 105 to SubsystemRmCm. Any other type is dropped without logging.
	    if (msg instanceof AgentStateParamUpdatedMsg)
	    {
		int notificationType = ((AgentStateParamUpdatedMsg) msg).getnotificationType();
		switch (notificationType)
		{
		    case 71:
			RsrcMgr.instance().updateAgentUnavailableRNA(((AgentStateParamUpdatedMsg) msg).gettoggleValue());
			return;
		    case 105:
			SubsystemRmCm.setMoveAgentToNotReadyOnNonIcdCall(((AgentStateParamUpdatedMsg) msg).gettoggleValue());
			return;
		    default:
			return;
		}
	    }
	    if (msg instanceof TCPPortUpdatedMsg)
	    {
		int tcpPort = ((TCPPortUpdatedMsg) msg).getTCPPort();
		RsrcMgr.instance().updateTCPPort(tcpPort);
		return;

	    }
	    if (msg instanceof SeparatorUpdatedMsg)
	    {
		RsrcMgr.instance().processSeparatorUpdatedMsg((SeparatorUpdatedMsg) msg);
		return;

	    }
	    if (msg instanceof ApplicationAddedMsg)
	    {
		RsrcMgr.instance().processApplicationAddedMsg((ApplicationAddedMsg) msg);
		return;
	    }
	    if (msg instanceof ApplicationDeletedMsg)
	    {
		RsrcMgr.instance().processApplicationDeletedMsg((ApplicationDeletedMsg) msg);
		return;
	    }
	    if (msg instanceof ApplicationUpdatedMsg)
	    {
		RsrcMgr.instance().processApplicationUpdatedMsg((ApplicationUpdatedMsg) msg);
		return;
	    }
	    if (msg instanceof CTIPortGroupAddedMsg)
	    {
		RsrcMgr.instance().processCTIPortGroupAddedMsg((CTIPortGroupAddedMsg) msg);
		return;
	    }
	    if (msg instanceof CTIPortGroupDeletedMsg)
	    {
		RsrcMgr.instance().processCTIPortGroupDeletedMsg((CTIPortGroupDeletedMsg) msg);
		return;
	    }
	    if (msg instanceof CTIPortGroupUpdatedMsg)
	    {
		RsrcMgr.instance().processCTIPortGroupUpdatedMsg((CTIPortGroupUpdatedMsg) msg);
		return;
	    }
	    if (msg instanceof RoutePointAddedMsg)
	    {
		RsrcMgr.instance().processRoutePointAddedMsg((RoutePointAddedMsg) msg);
		return;
	    }
	    if (msg instanceof RoutePointDeletedMsg)
	    {
		RsrcMgr.instance().processRoutePointDeletedMsg((RoutePointDeletedMsg) msg);
		return;
	    }
	    if (msg instanceof RoutePointUpdatedMsg)
	    {
		RsrcMgr.instance().processRoutePointUpdatedMsg((RoutePointUpdatedMsg) msg);
		return;
	    }
	    if (msg instanceof CTIQueryDeviceInfoReqMsg)
	    {
		RsrcMgr.instance().processQueryDeviceInfoReqMsg((CTIQueryDeviceInfoReqMsg) msg);
		return;
	    }
	    // Single and bulk resource add, update and delete messages have no return, so after
	    // RsrcMgr handles them they also go through the lookup section below.
	    if (msg instanceof RsrcAddedMsg)
	    {
		RsrcMgr.instance().processRsrcAddedMsg((RsrcAddedMsg) msg);
	    }
	    else if (msg instanceof RsrcUpdatedMsg)
	    {
		RsrcMgr.instance().processRsrcUpdatedMsg((RsrcUpdatedMsg) msg);
	    }
	    else if (msg instanceof RsrcDeletedMsg)
	    {
		RsrcMgr.instance().processRsrcDeletedMsg((RsrcDeletedMsg) msg);
	    }
	    else if (msg instanceof RsrcsUpdatedMsg)
	    {
		RsrcMgr.instance().processRsrcsUpdatedMsg((RsrcsUpdatedMsg) msg);
	    }
	    else if (msg instanceof RsrcsAddedMsg)
	    {
		RsrcMgr.instance().processRsrcsAddedMsg((RsrcsAddedMsg) msg);
	    }
	    else if (msg instanceof RsrcsDeletedMsg)
	    {
		RsrcMgr.instance().processRsrcsDeletedMsg((RsrcsDeletedMsg) msg);
	    }
	    // Three routes follow. A CTICloseReqMsg is resolved through its agent DN. A
	    // CTIQueryAgentStateReqMsg is resolved from its agent ID, extension or instrument. Any
	    // other message uses its own resource ID.
	    Resource rsrc = null;
	    String resID = null;
	    if(msg instanceof CTICloseReqMsg)
	    {
	    	// RIMgr maps the agent DN to a resource ID. When that ID is null or empty, or no
	    	// resource has it, the close request is dropped without a reply.
	    	String agentDN =((CTICloseReqMsg)msg).getAgentDN();
	    	resID = RIMgr.instance().getResID(agentDN);
	    	if (rmLog.isEnabled(DEBUG))
        	{
        	    StringBuffer traceStr = new StringBuffer(" The Resource ID in the CTICloseReqMsg is ");
        	    traceStr.append(resID);	    
        	    rmLog.debug( traceStr.toString() );
        	}
	    	if((resID !=null)&&(resID.length() != 0))
	    	{
	    	    rsrc = RsrcMgr.instance().getResource(resID);
	    	    if (rsrc != null)
                        {                        	
	    	    	rsrc.processMsg(msg);
	    	    	return;
                        }
	    	    else
                        {	    
	    	    	return;
                        }
	    	}    										
	    }
	    else if(msg instanceof CTIQueryAgentStateReqMsg)
	    {            	    
        	    // Identifier precedence is agent ID first, then extension, then instrument, and
        	    // each path posts a CTIControlFailureMsg and returns when a check fails. Failures
        	    // use 256 for an unknown agent ID, 1009 for a bad extension or instrument, and 0
        	    // with 88010 when no identifier is given.
        	    String agentIDLong = ((CTIQueryAgentStateReqMsg)msg).getAgentID();
        	    String agentExt = ((CTIQueryAgentStateReqMsg)msg).getAgentExtension();
        	    String agentInstrument = ((CTIQueryAgentStateReqMsg)msg).getAgentInstrument();        	    
        	    if( agentIDLong != null )
        	    {            		
        		rsrc = RsrcMgr.instance().getResource(agentIDLong);
        		if ( rsrc == null )
                        {
        		    CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
					CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
					    				  256,
					    				  0,
					    				  "Agent ID is invalid: " + agentIDLong,
					    				  ctiMsg.getSocket() );
					RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
					return;
                        }                            		
        		// With an agent ID, any instrument or extension supplied must exactly equal that
        		// agent's IAQ extension. The cast assumes the resource found by ID is an Agent.
        		if(agentInstrument != null)
        		{
        		    if(!((Agent)rsrc).getIaqExtension().equals(agentInstrument))
                            {                            	
        		    	CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
        		    	CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
        		    					  1009,
        		    					  0,
        		    					  "The agent instrument is invalid: " + agentInstrument,
        		    					  ctiMsg.getSocket() );
        		    	RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
        		    	return;
                            }
        		}
        		if(agentExt != null)
        		{
        		    if(!((Agent)rsrc).getIaqExtension().equals(agentExt))
                            {                              	
        		    	CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
        		    	CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
        		    					  1009,
        		    					  0,
        		    					  "The agent extension is invalid: " + agentExt,
        		    					  ctiMsg.getSocket() );
        		    	RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
        		    	return;        		    		
                            }
        		}
        	    }
        	    	else if( agentExt != null )
	        	{
        		    // Without an agent ID, the extension finds the resource. The message's agent
        		    // ID is then filled in with that resource's ID, so the resource sees a request
        		    // keyed by ID.
        		    rsrc = RsrcMgr.instance().getResourceFromExtension(agentExt);
        		    if ( rsrc == null )
                            {
        		    	CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
        		    	CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
        		    					  1009,
        		    					  0,
        		    					  "The agent extension is invalid: " + agentExt,
        		    					  ctiMsg.getSocket() );
        		    	RsrcMgr.instance().getCTIMsgQ().post(cfMsg);        		    	
        		    	return;                        		    
                            }        		
        		    else if(agentInstrument != null)
        		    {
        			    // Instrument and extension must be the same string. For example, extension
        			    // "1001" finds the agent, but instrument "1002" then fails with 1009 even
        			    // if "1002" belongs to someone.
        			    if(!agentInstrument.equals(agentExt))
                                    {
        			    	CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
        			    	CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
        			    					  1009,
        			    					  0,
        			    					  "The agent instrument and agent extension are not the same",
        			    					  ctiMsg.getSocket() );
        			    	RsrcMgr.instance().getCTIMsgQ().post(cfMsg);        			    	
        			    	return;                            			    
                                    }
        		    }
        		    
        		    ((CTIQueryAgentStateReqMsg)msg).setAgentID(rsrc.getID());
        	    }                    
        	    else if( agentInstrument != null )
        	    {
		        	// With only an instrument, it is looked up as an extension, and the agent ID
		        	// is filled in as in the extension path.
		        	rsrc = RsrcMgr.instance().getResourceFromExtension(agentInstrument);
		        	if ( rsrc == null )
		        	{
		        		CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
		        		CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
		        						  1009,
		        						  0,
		        						   "The agent instrument is invalid: " + agentInstrument,
		        						  ctiMsg.getSocket() );
		        		RsrcMgr.instance().getCTIMsgQ().post(cfMsg);											
		        		return;
		        	}
		        	((CTIQueryAgentStateReqMsg)msg).setAgentID(rsrc.getID());
        	    }
        	    else         	
        	    {
        		// No agent ID, extension or instrument was given, so the request cannot be
        		// resolved.
        		CTIQueryAgentStateReqMsg ctiMsg = (CTIQueryAgentStateReqMsg)msg;
        		CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(),
        						  0,
        						  88010,
        						   "Message must contain an agent or device identifier.",
        						  ctiMsg.getSocket() );
			RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
			return;
        	    }
        	    // Every failing path above has already returned, so a resource is always found
        	    // when this line is reached.
        	    if ( rsrc != null )
        	    {
        		rsrc.processMsg(msg);
        	    }
	    	return;		    		    
       }
       else
	    {
		    	// General route: the message's own resource ID is used. Only an ADOutOfServiceMsg
		    	// without an ID falls back to its agent DN through RIMgr.
		    	resID = msg.getRsrcID();
		    	
			    // Without a resource ID, an ADOutOfServiceMsg is resolved through its agent DN
				if ((resID == null) || (resID.length() == 0)){        		
					if(msg instanceof ADOutOfServiceMsg)
					{					
						 resID = RIMgr.instance().getResID(((ADOutOfServiceMsg)msg).getAgentDN());
						 if (rmLog.isEnabled(DEBUG))
			        		{
			        		    StringBuffer traceStr = new StringBuffer("The AgentDN in the ADOutOfServiceMsg is ");
			        		    traceStr.append(((ADOutOfServiceMsg)msg).getAgentDN()).append(" The Resource ID in the ADOutOfServiceMsg is ").append(resID);
			        		    rmLog.debug( traceStr.toString() );
			        		}						 
					}						
				}
		        // get the resource
		        if((resID !=null)&&(resID.length() != 0))
		    	rsrc = RsrcMgr.instance().getResource(resID);
		
		        // Send the message to the resource being referenced
		        if (rsrc == null)
		        {
		            // An unknown resource is logged. Of the messages that reach this point, only a
		            // CTISetAgentStateReqMsg gets a failure reply (256, "Invalid Agent ID") on the
		            // CTI queue; all others are dropped.
		            rmLog.log("RESOURCE_DOES_NOT_EXIST", new Object[]{ RsrcMgr.getModuleInfo(), msg.getDescription() });
		            // post a failure message if needed
		            if(msg instanceof CTISetAgentStateReqMsg)
		            {
		            	CTISetAgentStateReqMsg ctiMsg = (CTISetAgentStateReqMsg)msg;
		            	CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(ctiMsg.getReqID(), 256, 0,
									       "Invalid Agent ID", ctiMsg.getSocket());
		            	RsrcMgr.instance().getCTIMsgQ().post(cfMsg);
		            }
		        }
		        else
		        {
		            // Once the resource has handled the message, a DEBUG-only dump follows. The
		            // message ID chooses which of the contact list, previous state and ESD orders
		            // are printed, and IDs not listed print nothing.
		            rsrc.processMsg(msg);
		            if ( rmLog.isEnabled(DEBUG) )
		            {
		            	switch ( msg.getID() )
		            	{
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
		            			// Do nothing
		            	}
		            }
		        }
        }
	}
	   
		    catch (InvalidStateTransitionException e)
		    {
		        // Log nothing.  We don't care if a device gets a message when it's
		        // not in the correct state.
		    }
    }

    /**
     * Handles messages on the resource and contact manager side. SessionInvalidMsg is worked out
     * here against the RmCm contact and its app contact. The three outbound drop and clear
     * requests go to their own handlers. Every other message runs its own handleMsg, followed by
     * DEBUG output about the resource it targeted.
     */
    private void processRmCmMsg(RmCmMsg msg)
    {
	Contact contact = null;
	MsgQ cmMsgQ;
	Vector connAgents = null;
	// The contact is looked up by the message's contact ID. The work is skipped when either the
	// RmCm contact or its app contact is missing, because every later branch needs both.
	if (msg instanceof SessionInvalidMsg)
	{
	    cmMsgQ = ContactMgr.instance().getCmMsgQ();
			
	    SessionInvalidMsg theMsg = (SessionInvalidMsg) msg;
	    String contactId = theMsg.getContactId();
	    int cause = theMsg.getCause();
	    Date datetime = theMsg.getDate();
	    contact = ContactMgr.getRmCmContact(contactId);

	    if(contact==null)
	    {
	    	if ( rmLog.isEnabled(DEBUG) )
    	    {
    	    	StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: ");
    	    	traceStr.append("SessionInvalidMsg received for contactID:");
    		    traceStr.append(contactId).append("] being ignored because RmCm contact is null");
    		    rmLog.debug( traceStr.toString() );
    	    }
	    	return;
	    }

	    if(contact.getAppContact()==null)
	    {
	    	if ( rmLog.isEnabled(DEBUG) )
    	    {
    	    	StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: ");
    	    	traceStr.append("SessionInvalidMsg received for contactID:");
    		    traceStr.append(contactId).append("] being ignored because App FW contact is null");
    		    rmLog.debug( traceStr.toString() );
    	    }
	    	return;
	    }
	    // The contact is assumed to be a CallContact. Its contact type (callClass) and the cause
	    // decide which of three branches runs, and a contact matching none of them is left
	    // unchanged.
	    int callClass = ((CallContact) contact).getContactType();
	    
	    // First branch: a non-AgentCallContact whose cause is neither 2 nor 3. Only JTAPI call
	    // contacts are acted on here; any other app contact type in this case is left alone.
	    if (!(contact.getAppContact() instanceof AgentCallContact) 
	    		&& (cause != 2) && (cause != 3) )
	    {
	    	if ((Object) contact.getAppContact() instanceof JTAPICallContact)
	    	{
	    	    if ( rmLog.isEnabled(DEBUG) )
	    	    {
	    	    	StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: SessionInvalidMsg for contactID");
	    	    	traceStr.append(contactId).append("] received for a JtapiCallContact");
	    	    	rmLog.debug( traceStr.toString() );
	    	    }
	    	    // The contact is wound up only when no resources remain connected. It fires a
	    	    // contact-disconnected request to the contact manager (skipped for cause 12) and
	    	    // then calls dequeueAll with the message's date. While resources remain, nothing
	    	    // is done.
	    	    if( ((CallContact) contact).getConnectedResources().size() == 0 )
	    	    {
	    	    	if ( rmLog.isEnabled(DEBUG) )
	    	    	{
	    	    	    StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: No more connected resources ");
	    	    	    traceStr.append("in processing of SessionInvalidMsg, so post ContactDisconnectedEvent if not a blind Transfer");
	    	    	    rmLog.debug( traceStr.toString() );
	    	    	}
	    	    	rmLog.debug("RsrcMgrMsgProcessor: SessionInvalidMsg JtapiCallContact isBlindTransferred: "
	    	    		+ ((CallContact) contact).isBlindTransferred());
	    	    	connAgents = ((CallContact) contact).getConnectedAgents();
	    	    	// cause 12 marks a blind transfer
	    	    	if (cause != 12)
	    	    	{
	    	    	    rmLog.debug("RsrcMgrMsgProcessor: SessionInvalidMsg firing : CMFireContactDisconnectedEventReqMsg");
	    	    	    cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, 2, null, connAgents));
	    	    	}
	    	    	else
	    	    	{
	    	    	    rmLog.debug("JtapiCallContact - The contact was  BlindTransferred.  contact id: "
	    	    		    + contact.getICDContactIDStr());
	    	    	}
	    	    	((CallContact) contact).dequeueAll(1, datetime);
	    	    }
	    	}
	    }
    		else if ( (callClass == 0) && (cause == 2) && (((CallContact) contact).getParentContact() == null) )
    		{
    		// Second branch: callClass 0, cause 2 and no parent contact. The disconnect is fired
    		// only when no resources remain connected. For example, with one agent still connected
    		// the message is only logged as ignored.
    		if( ((CallContact) contact).getConnectedResources().size() == 0 )
    		{
    		com.cisco.contact.Contact appContact = contact.getAppContact();
    		// An active AgentCallContact is marked disconnected before the disconnect request is
    		// posted.
    		if ((appContact instanceof AgentCallContact) && (appContact.isActive())){
	    		    ((AgentCallContact)appContact).disconnected(); // Set the contact to inactive.
	    		   
	    		}
    		
    		connAgents = ((CallContact) contact).getConnectedAgents();
    		cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, 2, null, connAgents));
    	    }
    		else
    		{
    			if ( rmLog.isEnabled(DEBUG) )
    		    {
    		    	StringBuffer traceStr = new StringBuffer("Ignoring SessionInvalidMsg, contactID:");
    		    	traceStr.append(contactId);
    			    rmLog.debug( traceStr.toString() );
    		    }
    		}
    		} 		
    	    else if ( (callClass == 0) || (callClass == 5) 
   	    	   || (callClass == 1) || (callClass == 4) )
	    	{
	    		// Third branch: any other contact of type 0, 1, 4 or 5. For example, type 0 with
	    		// cause 2 but with a parent contact lands here. The app contact is marked
	    		// disconnected, the disconnect is fired unless cause is 12, and the session
	    		// mapping may then be cleared.
	    		com.cisco.contact.Contact appContact = contact.getAppContact();
	    	    if ((appContact instanceof AgentCallContact) && (appContact.isActive())){
		    		    ((AgentCallContact)appContact).disconnected(); // Set the contact to inactive.
		    		   
		    	}
	    	    
	    	    rmLog.debug("RsrcMgrMsgProcessor: SessionInvalidMsg AgentCallContact - isBlindTransferred: "
	    	    	    + ((CallContact) contact).isBlindTransferred());
		    	connAgents = ((CallContact) contact).getConnectedAgents();
	    		// Fire the disconnect only if the contact was not blind transferred.
	    		if (cause != 12)
	    		{
	    		    rmLog.debug("Firing ContactDisconnectedEventReqMsg for contact: " + contact.getICDContactIDStr());
	    		    cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(contact, null, callClass, 2, null, connAgents));
	    		}
	    		else
	    		{
	    		    rmLog.debug("AgentCallContact - The contact was  BlindTransferred.  contact id: "
	    			    + contact.getICDContactIDStr());
	    		}
	    	
	    	
	        // The framework session is looked up by the app contact's implementation ID without
	        // creating one. Its ID mapping is cleared only when the session has a parent;
	        // otherwise, or when no session exists, the event is just logged at DEBUG.
	        Object implId = appContact.getImplId();
	        // Clear the mapping between Session and our contact id
        	Session session = Session.getSession( implId, false );
        	if( session != null )
        	{
        	    // The mapping is cleared only when the session has a parent.
        	    if( session.getParent() != null )
        	    {
	    		if ( rmLog.isEnabled(DEBUG) )
	    	    {
	    	    	StringBuffer traceStr = new StringBuffer("Calling Sesssion.clearMapping(");
	    	    	traceStr.append(implId.toString()).append(")");
	    		    rmLog.debug( traceStr.toString() );
	    	    }

        	    	Session.clearMapping( implId );
        	    }
        	    else
        	    {
	    		if ( rmLog.isEnabled(DEBUG) )
	    	    {
	    	    	StringBuffer traceStr = new StringBuffer("session ");
	    	    	traceStr.append(session.getId()).append(" .getParent() is null in SessionInvalidMsg for RmCm contact ").append(
                   			contact.getICDContactID()).append(" [").append(contact.getICDContactIDStr()).append(
                   			"] (").append(contact.getId()).append(")");
	    		    rmLog.debug( traceStr.toString() );
	    	    }
        	    }
	    	
        	}
        	else
        	{
	    	if ( rmLog.isEnabled(DEBUG) )
	        {
	        	StringBuffer traceStr = new StringBuffer("session is null in SessionInvalidMsg for RmCm contact ");
	        	traceStr.append(contact.getICDContactID()).append(" and App FW contact ").append(appContact.getId()).append(", so not removing mapping ID");
	    	    rmLog.debug( traceStr.toString() );
	        }
		}
	    }
   
    }
    
    else  if (msg instanceof OutboundDropRsrcFromRealCallReqMsg)
    { 
        // The three outbound call-ending requests are dispatched to their handlers. Each handler
        // catches its own exceptions and reports them as OutboundFailureEvent.
        OutboundDropRsrcFromRealCallReqMsg dropRealCallMsg = (OutboundDropRsrcFromRealCallReqMsg) msg;
        if(rmLog.isEnabled(DEBUG)){
        	rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg. msg : "+ msg.getDescription());	        	
        }
        processOutboundDropRsrcFromRealCallReq(dropRealCallMsg);
    }
    
    else  if (msg instanceof OutboundClearRealCallReqMsg)
    { 
    	OutboundClearRealCallReqMsg clearRealCallMsg = (OutboundClearRealCallReqMsg) msg;
        if(rmLog.isEnabled(DEBUG)){
        	rmLog.debug("RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg. msg : "+ msg.getDescription());	        	
        }        
        processOutboundClearRealCallReq(clearRealCallMsg);
    }
    
    else  if (msg instanceof OutboundDropRsrcFromRealAndReservationCallReqMsg)
    { 
    	OutboundDropRsrcFromRealAndReservationCallReqMsg dropRealAndReservationcallMsg= (OutboundDropRsrcFromRealAndReservationCallReqMsg) msg;
        if(rmLog.isEnabled(DEBUG)){
        	rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealAndReservationCallReqMsg. msg : "+ msg.getDescription());	        	
        }
        processOutboundDropRsrcFromRealAndReservationCallReq(dropRealAndReservationcallMsg);
    }
	else
	{
	    try
	    {
		// The message applies itself. Everything after it is DEBUG-only diagnostics about the
		// resource the message targeted.
		msg.handleMsg();
		if ( rmLog.isEnabled(DEBUG) )
        	{
        		String rsrcId = null;
        		Resource rsrc = null;
        		boolean printArls = true;
        		boolean printPrevStateInfo = true;
        		
        		// Each case casts to the session message class that goes with its ID to read the
        		// contact target ID. For held sessions (the SessionHeldMsg case), the
        		// previous-state and ESD-order output is turned off; any other ID leaves rsrcId
        		// null and prints nothing.
        		switch ( msg.getID() )
        		{
        			case 9:
        				rsrcId = ((SessionOfferedMsg)msg).getContactTargetId();
        				break;
        			case 10:
        				rsrcId = ((SessionActiveMsg)msg).getContactTargetId();
        				break;
        			case 11:
        				rsrcId = ((SessionTerminatedMsg)msg).getContactTargetId();
        				break;
        			case 12:
        				rsrcId = ((SessionCancelledMsg)msg).getContactTargetId();
        				break;
        			case 97:
	            			rsrcId = ((SessionFeatureCancelledMsg)msg).getContactTargetId();
	            			break;
        			case 32:
        				rsrcId = ((SessionConferencedMsg)msg).getContactTargetId();
        				break;
        			case 31:
        				rsrcId = ((SessionTransferredMsg)msg).getContactTargetId();
        				break;
        			case 19:
        				rsrcId = ((SessionHeldMsg)msg).getContactTargetId();
					printArls = false;
					printPrevStateInfo = false;
        				break;
				case 28:
        				rsrcId = ((SessionInitiatedMsg)msg).getContactTargetId();
        				break;
				case 34:
        				rsrcId = ((SessionTalkingMsg)msg).getContactTargetId();
        				break;
        			case 75:
        				rsrcId = ((SessionFailedMsg)msg).getContactTargetId();
        				break;
        			default:
        				// Do nothing
        		}
        		
        		// The target ID may name a resource that no longer exists, so the dump runs only
        		// when the lookup succeeds.
        		if ( rsrcId != null )
        		{
        			rsrc = RsrcMgr.instance().getResource(rsrcId);
        			
        			if ( rsrc != null )
        			{
        				printContactsList(rsrc);

        				// Skipped for held sessions
					if( printPrevStateInfo )
        				{ 
        				    printPrevStateInfo(rsrc); 	    
					}
					
					if( printArls )
        				{
        				   printArls(rsrc);
					}
        			}
        		}
        	}				
	    }
	    catch (InvalidStateTransitionException e)
	    {
	        // Log nothing.  We don't care if a device gets a message when it's
	        // not in the correct state.
	    }
	}
    }

    /**
     * To process the ReserveOutboundRsrcsSyncMsg message.
     */
    public void processReserveOutboundRsrcsSyncMsg(ReserveOutboundRsrcsSyncMsg msg)
    {
	// Fills a ReserveOutboundRsrcsSyncResponse for a thread waiting on it. It works out a cap per
	// CSQ, reserves agents CSQ by CSQ until the requested total is reached, records each reserved
	// agent against its CSQ in the response's map, and then marks the response complete and
	// notifies. A message without a response object is dropped.
	ReserveOutboundRsrcsSyncResponse response = msg.getReservationResponse();
	if(response == null)
	    return;

	// Everything runs while holding the response's monitor. That lets notifyAll be called legally,
	// and the waiter cannot see the map being filled until completion is flagged.
	synchronized (response) {
	    Map<Resource,Integer> reservedAgentsToCsqMap  = response.getReservedResources();
	    Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap = msg.getCsqIDAllocationAndWorkingAgentMap();
	    int reserveNum = msg.getNumToRequest();
	    // A non-positive count or no CSQ data means nothing to reserve, but the response is still
	    // completed and the waiter woken so it does not wait in vain.
	    if(reserveNum <= 0 || csqIDAllocationAndWorkingAgentMap == null || csqIDAllocationAndWorkingAgentMap.isEmpty())
	    {
		response.setResponseComplete(true);
		//Notify the waiting thread
		response.notifyAll();
		return;
	    }
	    // Maps each CSQ to the most agents it may give. Only CSQs with a positive cap appear, in
	    // the order of the message's map.
	    Map<Integer, Integer>  csqIDAndNumOfReadyAgentsMap = populatecsqIDAndMaxAgentsToReserveMap(csqIDAllocationAndWorkingAgentMap);
	    DialerType dialerType = msg.getDialerType();
	    try
	    {
		    Agent selectRsrc = null;
		    // CSQs are visited in that order, and the loop stops once the total reserved reaches
		    // the request. For example, with a request of 3, a first CSQ with cap 2 gives 2 and a
		    // second with cap 5 gives only 1.
		    for(int csqId : csqIDAndNumOfReadyAgentsMap.keySet())
		    {
                if(reservedAgentsToCsqMap.size() >= reserveNum){
                    break;
                }
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Checking Agents in CSQ: "+csqId+" # Agents already reserved : "+reservedAgentsToCsqMap.size() );
				}               
				ESD esd = RsrcMgr.instance().getEsdObject(csqId);
				if (esd == null)
				{
					if (rmLog.isEnabled(DEBUG))
					{
						rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : ESD object is null");
					}
					continue;
				}
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Printing List of resources in CSQ ID: "+esd.getID());
					esd.printOrderOfResources();
				}
				int numOfReadyAgentsForCSQ = csqIDAndNumOfReadyAgentsMap.get(csqId);
				 // This call adds reservations straight into the response's map, so the size test
				 // at the top of the loop sees them.
				 reserveAgents(reservedAgentsToCsqMap, reserveNum, dialerType, esd, numOfReadyAgentsForCSQ);
            }
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Reserved  "+reservedAgentsToCsqMap.size()+" agents.");
			}            
	     }catch(Exception e)
	     {
			// A failure part-way keeps whatever was already reserved in the map; the finally block
			// still completes the response.
			rmLog.debug("Error while reserving outbound agents: " , e);
	     }finally{
		    	
		    	// Runs on both the normal and the exception path, so the waiter is always released
		    	// once a response object exists.
		    	if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Invoking Notify on response ");
				}
		    	// notify waiting thread that the response is complete
				response.setResponseComplete(true);
				response.notifyAll();
	    	}
	    }
	}
	/**
	 * Reserves the agents which are available, based on Number for the given csq.
	 */
	private void reserveAgents(Map<Resource, Integer> reservedAgentsToCsqMap,
			int reserveNum, DialerType dialerType, ESD esd,
			int numOfReadyAgentsForCSQ) {
		// Reserves agents from one ESD until the overall total or this CSQ's cap is reached, or
		// until licenses or ready agents run out. Each reserved agent is added to RsrcMgr's
		// licensed working agents and to the shared map under this ESD's ID.
		int numOfAgentsReservedForCSQ = 0;
		for (int i = 0; i < reserveNum; ++i)
		{
			// A free license is checked before each reservation, so running out of licenses stops
			// this CSQ without undoing the agents already reserved.
			if (!RsrcMgr.instance().isFreeLicenseAvailableForAgentProgPred())
	            {
			    if(rmLog.isEnabled(DEBUG)){
				rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Licenses are not available ..., returning");
			    }
			    return;
	        	}
			// The ESD chooses the agent for the given dialer type. An empty result means no
			// suitable agent is ready, and this CSQ is done.
			Optional<Resource> mayBeResource = esd.reserveOutboundRsrc(dialerType);
			if(!mayBeResource.isPresent())
			{
			    rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Could not select Agent, so returning");
			    return;
			}
			Agent selectedAgent = (Agent) mayBeResource.get();
			
			StringBuilder builder = new StringBuilder("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : selected Agent: ").append(selectedAgent.getID());
			builder.append(", incrementing the Pred/Prog OB license count ");
			rmLog.debug(builder.toString());
			// The license count is increased for each agent as soon as it is chosen, before the
			// limit check.
			RsrcMgr.instance().addTolicensedWorkingAgentsList(selectedAgent.getID());
			// Update list of agents selected for this response
			reservedAgentsToCsqMap.put(selectedAgent, esd.getID());
			numOfAgentsReservedForCSQ++;
			
			// Dont reserve more than 'reserveNum' or if 'reserveNum' is greater than number of currently ready state resources in CSQ, 
				// then reserve all currently ready state resources in CSQ.
			
			if(isReserveLimitReachedForCSQ(reservedAgentsToCsqMap, reserveNum,
					numOfReadyAgentsForCSQ, numOfAgentsReservedForCSQ))
			{
				if(rmLog.isEnabled(DEBUG)){
					rmLog.debug("RsrcMgrMsgProcessor.processReserveOutboundRsrcsSyncMsg : Not reserving more agents for csq: "+esd.getID()+" as already reserved: " + numOfAgentsReservedForCSQ);
				}
				break;
			}
		}
		
	}
	/**
	 * Is the limit reached for CSQ, based on the number of agents requested and agents available for CSQ.
	 */
	private boolean isReserveLimitReachedForCSQ(
			Map<Resource, Integer> reservedAgentsToCsqMap, int reserveNum,
			int numOfReadyAgentsForCSQ, int numOfAgentsReservedForCSQ) {
		// True when the overall request is met or this CSQ's cap is used up. For example, a total
		// of 2 against a request of 3 with 1 of 1 reserved here returns true.
		return reservedAgentsToCsqMap.size() >= reserveNum || numOfAgentsReservedForCSQ >=numOfReadyAgentsForCSQ ;
	}
	
	
	/**
	 * The cap for each CSQ is its logged-in agents times its outbound allocation percentage,
	 * rounded, minus the outbound agents already working, and never below zero. For example, 7
	 * logged in at 50% gives 3.5, which rounds to 4; with 1 working the cap is 3. A cap of zero is
	 * left out of the map.
	 */
	private Map<Integer, Integer> populatecsqIDAndMaxAgentsToReserveMap(Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap) 
	{
	    int noOfLoggedInAgentsInCSQ = 0;
	    Map<Integer, Integer> csqIDAndMaxAgentsToReserveMap  = new LinkedHashMap <Integer, Integer>(csqIDAllocationAndWorkingAgentMap.size());
	    for( int csqID : csqIDAllocationAndWorkingAgentMap.keySet())
	    {
		noOfLoggedInAgentsInCSQ = getNumOfLoggedInAgents( csqID );

		List<Integer> csqAllocationAndWorkingOBAgent=csqIDAllocationAndWorkingAgentMap.get( csqID );
		// Each list holds the allocation percentage at index 0 and the count of working outbound
		// agents at index 1.
		int csqAllocation = csqAllocationAndWorkingOBAgent.get( 0 );
		int numWorkingOBAgent= csqAllocationAndWorkingOBAgent.get( 1 );
		rmLog.debug( XDEBUG3,
			"RsrcMgrMsgProcessor:populatecsqIDAndMaxAgentsToReserveMap  # CSQ Allocation (Percantage of OB agents ) : "
				+ csqAllocation + "numWorkingObAgent : " + numWorkingOBAgent );

		// Fractional agent counts are rounded.
		int numOfLoggedInOBAgentsForCSQ = Math.round( noOfLoggedInAgentsInCSQ * (csqAllocation / 100.0f) );
		rmLog.debug(XDEBUG3, "RsrcMgrMsgProcessor:populatecsqIDAndMaxAgentsToReserveMap  # Logged in OB Agents : " + numOfLoggedInOBAgentsForCSQ);
		
		// Max Agents to reserve for CSQ = (Logged In OB Agents For CSQ - working OB Agents)
		int numOfMaxAgentsToReserveForCSQ = Math.max(numOfLoggedInOBAgentsForCSQ - numWorkingOBAgent, 0);
		// Only positive caps are stored, so the reservation loop never visits a CSQ with no room.
		if (numOfMaxAgentsToReserveForCSQ !=0)
			csqIDAndMaxAgentsToReserveMap.put( csqID, numOfMaxAgentsToReserveForCSQ );		
		
	    }
	    return csqIDAndMaxAgentsToReserveMap;
	}
	/**
	 * Reads the logged-in resource count for a CSQ from the real-time data manager. A null or
	 * non-Integer stat counts as 0 agents.
	 */
	private int getNumOfLoggedInAgents(int csqID) {
		int noOfLoggedInAgentsInCSQ = 0;
		Object numOfLoggedInAgentsInCSQ	= IAQRealTimeDataManager.instance().getCSQStat(
		    CsqStats.NUM_LOGGED_IN_RESOURCES, csqID);
		rmLog.debug(XDEBUG3, "RsrcMgrMsgProcessor:getNumOfLoggedInAgents  # Logged in Agents : "
			+ numOfLoggedInAgentsInCSQ);
		
		if (numOfLoggedInAgentsInCSQ != null
			&& numOfLoggedInAgentsInCSQ instanceof Integer)
		{
		    noOfLoggedInAgentsInCSQ = (Integer) numOfLoggedInAgentsInCSQ;
		}
		
		return noOfLoggedInAgentsInCSQ;
	}
	
	
    /**
     * Reserve the outbound agent resource for executing an outbound dialing
     * list.
     */
    private void processReserveOutboundRsrcsReqMsg(ReserveOutboundRsrcsReqMsg msg)
    {
	// Asynchronous reservation from one CSQ. Up to the requested number of agents are reserved and
	// reported in one OutboundReserveRsrcsRespEvent; any exception is reported as an
	// OutboundFailureEvent instead.
	try
	{
	    int csqId = msg.getCsqID();
	    int reserveNum = msg.getNumToRequest();
	    DialerType dialerType = msg.getDialerType();
	    Agent selectRsrc = null;
	    Agent[] agentArray = null;
	    ArrayList<Agent> agentList = new ArrayList<Agent>(3);
	    // An unknown CSQ ID returns without posting any event.
	    ESD esd = RsrcMgr.instance().getEsdObject(csqId);
	    if (esd == null)
	    {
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
	    // The array is sized only for a positive count. With zero or less the loop below does not
	    // run, so the array is never touched.
	    if (reserveNum > 0)
	    {
		agentArray = new Agent[reserveNum];
	    }
	    for (int i = 0; i < reserveNum; ++i)
	    {
		// Reserves with no dialer type and no license check, unlike the synchronous path. An empty
		// result ends the loop early.
		Optional<Resource> mayBeResource = esd.reserveOutboundRsrc();
		if(!mayBeResource.isPresent())
		{
		    /*  not more agents in the csq queue is ready */
		    break;
		}
		selectRsrc = (Agent) mayBeResource.get();
		agentArray[i] = selectRsrc;
		agentList.add(selectRsrc);
		if (rmLog.isEnabled(XDEBUG))
		{
		    StringBuffer traceStr = new StringBuffer("agentArray[ ");
		    traceStr.append(i).append("] : ")
			    .append(agentArray[i])
			    .append("agentList size : " + agentList.size());
		    rmLog.debug( traceStr.toString() );
		}
	    }
	    if (rmLog.isEnabled(XDEBUG))
	    {
		rmLog.debug(XDEBUG, "post RsrcsReserveEvent to IEF Q");
	    }
	    // The event carries the requested count and the list of agents actually reserved. For
	    // example, a request for 3 with 2 agents ready reports 3 and a list of 2.
	    OutboundReserveRsrcsRespEvent ev = new OutboundReserveRsrcsRespEvent(csqId, reserveNum, agentList, dialerType);
	    SubsystemRmCm.getEventQueue().postEvent(ev);
	}
	catch (Exception e)
	{
	    // create a failed event to pass back to the app fw
	    OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
	    SubsystemRmCm.getEventQueue().postEvent(ev);
	    if (rmLog.isEnabled(DEBUG))
	    {
		rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process processReserveOutboundRsrcsReqMsg got Exception", e);
	    }
	}

    }

    /**
     * To process the Place Call message.
     * 
     * @param msg
     */
    private void processOutboundPlaceCallMsg(OutboundPlaceCallReqMsg msg)
    {
	// Places a preview outbound call for an agent. On this thread it resolves the agent's IAQ
	// extension and the RmCm call contact, sets the contact's type to 0 and adds the contact to
	// the resource. It then submits a job that notifies the client and dials.
	if(rmLog.isEnabled(XDEBUG))
    	{
			StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg rsrcId : ");
			traceStr.append(msg.getRsrcID()).append(" diaNum : ").append(msg.getDialNum()).append(" ICDCall : ").append(msg.getICDCall());
			rmLog.debug( traceStr.toString() );
    	}  
	ICDCall icdCall = msg.getICDCall();
	String rsrcId = msg.getRsrcID();
	// The resource under the message's ID is cast to Agent to read the IAQ extension that becomes
	// the calling instrument.
	String agentInstrument = ((Agent) RsrcMgr.instance().getResource(rsrcId)).getIaqExtension();
	String dialNum = msg.getDialNum();
	final CallContactID callContactId = new CallContactID(icdCall.getCallId());
	int icdCallId = callContactId.intValue();
        ContactMgr.instance();
	// The RmCm contact is found by the integer form of the ICDCall's ID, so the call must already
	// be registered with ContactMgr.
	final Contact rmcmCall = ContactMgr.getRmCmContact(icdCallId);
	final Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

	if(rmLog.isEnabled(XDEBUG))
	{
		StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg before replace id.   callIDStr: ");
		traceStr.append(((CallContact)rmcmCall).getICDContactIDStr());
		rmLog.debug( traceStr.toString() );
	}  

	((CallContact)rmcmCall).setContactType(0);
	
	if (rmLog.isEnabled(DEBUG))
	{
		StringBuffer traceStr = new StringBuffer("RsrcMgrMsgProcessor: process OutboundPlaceCallReqMsg.");
		traceStr.append("rsrcId: ").append(rsrcId).append(" icdcallid: ").append(icdCallId);
		traceStr.append(" diaNum : ").append(dialNum).append(" agentInstrument: ").append(agentInstrument);
	    rmLog.debug( traceStr.toString() );
	}

	// Update the ContactTable with this contact.
	rsrc.addContact( rmcmCall, 0, true);

	// The contact is already in the resource's table before the job is queued, so the resource
	// holds the contact before the call is placed. This trace text is built here and extended
	// inside the job with the worker thread's name.
	StringBuffer traceString = new StringBuffer( " " );
	traceString.append( "rsrcId: " ).append( rsrcId )
		.append( " icdcallid: " ).append( icdCallId )
		.append( " diaNum : " ).append( dialNum )
		.append( " agentInstrument: " ).append( agentInstrument );
	// Runs on the preview outbound executor, so the message pump is not held up by call setup.
	Runnable placeCallJob = new Runnable() {

	    @Override
	    public void run() {
		try {
		    traceString.append( " Thread Name: " + Thread.currentThread().getName() );
		    if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor IN. " + traceString);
		    }

		    // The begin-call event goes to the client before the resource is marked connected and
		    // before makeCall, so the client learns of the call before dialing starts.
		    sendBeginCallEvent2Client(rmcmCall, dialNum, rsrc, msg.getTimeZone());
		    ((CallContact) rmcmCall).addConnectedResource(rsrc);
		    ((CallContact) rmcmCall).setACMICallType(CallContact.CALLTYPE_PREVIEW);

		    if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor makecall begin. " + traceString);
		    }
		    // Dials the customer number from the agent's instrument using the ICDCall from the
		    // request.
		    ICDCallControlChannel.makeCall(dialNum, agentInstrument, icdCall);
		    if (rmLog.isEnabled(XDEBUG)) {
		    StringBuffer traceStr = new StringBuffer(
				    "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor makecall end. " + traceString);
			    traceStr.append(" RsrcMgrMsgProcessor:previewOBPlaceCallExecutor process OutboundPlaceCallReqMsg.icdcall: " + icdCall);
			    traceStr.append(" RsrcMgrMsgProcessor:previewOBPlaceCallExecutor process OutboundPlaceCallReqMsg.rmcmCall: " + rmcmCall);
			    rmLog.debug(XDEBUG, traceStr.toString());
		    }
		} catch (ICDTelephonyException e) {
		// Only ICDTelephonyException is caught in the job. Its error code goes into the
		// OutboundFailureEvent so the app framework can tell why the call failed.
		int errorCode = e.getErrorCode();
		// create a failed event to pass back to the app fw
		OutboundFailureEvent ev = new OutboundFailureEvent(msg, e, errorCode);
		SubsystemRmCm.getEventQueue().postEvent(ev);
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug(DEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor process OutboundPlaceCallReqMsg got Exception", e);
		    rmLog.debug(DEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor process OutboundPlaceCallReqMsg got Exception. errorCode : "+errorCode);
		}
	    }

		if (rmLog.isEnabled(XDEBUG)) {
		rmLog.debug(DEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor OUT. " + traceString);
		}
	    }

	};
	// Submission does not wait; the active count is logged only as a gauge of executor load.
	ThreadPoolExecutor previewOBPlaceCallExecutor = RsrcMgr.instance().getPreviewOBCallExecutor();
	previewOBPlaceCallExecutor.execute(placeCallJob);
	if (rmLog.isEnabled(XDEBUG)) {
	    rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:previewOBPlaceCallExecutor Active Thread Count:" + previewOBPlaceCallExecutor.getActiveCount());
	}
    }

    /**
     * To process the Allocate Outbound Resources message.
     */
    private void procssAllocateOutboundRsrcsReqMsg(
	    final AllocateOutboundRsrcsReqMsg msg)
    {
	// Allocates several outbound agents in one job on the preview executor. A first pass gets an
	// ICDCall for each agent and posts them all in one response event. A second pass places each
	// agent's reservation call. The message's arrays are read in parallel by index, so each must
	// be at least as long as the resource ID array.
	Runnable allocateRsrcsJob = new Runnable() {

	    @Override
	    public void run() {
		if (rmLog.isEnabled(Log.DEBUG))
		    rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg:run. "
			    + "msg :" + msg.getDescription());

		try {
		    String[] rsrcIDs = null;
		    DialingListConfig[] dialListConfigs = null;
		    ICDCall[] icdCalls = null;
		    Agent OBAgent = null;
		    Hashtable tbl = new Hashtable();

		    rsrcIDs = msg.getRsrcsIDs();
		    dialListConfigs = msg.getDialingListConfigs();
		    String[] phoneNumbers = msg.getPhoneNumbers();
		    int[] timeZones = msg.getTimeZones();
		    icdCalls = msg.getICDCalls();
		    // The results array lines up with rsrcIDs, so the second pass can reuse the call made
		    // for the same agent.
		    ICDCall[] returnIcdCall = new ICDCall[rsrcIDs.length];
		    for (int i = 0; i < rsrcIDs.length; i++) {
			OBAgent = (Agent) RsrcMgr.instance().getResource(rsrcIDs[i]);
			if (OBAgent != null) {
			    returnIcdCall[i] = OBAgent
				    .getIcdCall4AllocateRsrcsReq(icdCalls[i]);
			    // Hashtable accepts no null keys or values, so a null ID or returned call throws
			    // here and ends in the failure event.
			    tbl.put(rsrcIDs[i], returnIcdCall[i]);
			} else {
			    if (rmLog.isEnabled(Log.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(
					"RsrcMgrMsgProcessor: processAllocateOutboundrsrcsReqMsg:run. "
						+ "Agent is null. agentid: ");
				traceStr.append(rsrcIDs[i]);
				rmLog.debug(traceStr.toString());
			    }
			}
		    }

		    // The response event is posted before any reservation call is placed. A failure in the
		    // second pass therefore produces a failure event after the success event has already
		    // gone out.
		    OutboundAllocateRsrcsRespEvent ev = new OutboundAllocateRsrcsRespEvent(
			    tbl);
		    SubsystemRmCm.getEventQueue().postEvent(ev);

		    boolean icdCallExisted = false;
		    // Agents are looked up again here, and any that are missing are skipped with a DEBUG
		    // line, just as in the first pass.
		    for (int i = 0; i < rsrcIDs.length; i++) {
			icdCallExisted = false;
			if (icdCalls[i] != null) {
			    icdCallExisted = true;
			}
			OBAgent = (Agent) RsrcMgr.instance().getResource(rsrcIDs[i]);
			if (OBAgent != null) {
			    // icdCallExisted tells the agent whether the request supplied its own ICDCall. The
			    // call passed in is the one returned by the first pass.
			    OBAgent.placeOutboundReservationCall(dialListConfigs[i],
				    returnIcdCall[i], null, icdCallExisted, phoneNumbers[i], timeZones[i]);
			} else {
			    if (rmLog.isEnabled(Log.DEBUG)) {
				StringBuffer traceStr = new StringBuffer(
					"RsrcMgrMsgProcessor: process AllocateOutboundrsrcsReqMsg:run. "
						+ "Agent is null. agentid: ");
				traceStr.append(rsrcIDs[i]);
				rmLog.debug(traceStr.toString());
			    }
			}

		    }
		    return;
		} catch (Exception e) {
		    // create a failed event to pass back to the app fw
		    OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
		    // Any exception in either pass is reported with the original message so the app
		    // framework can match it to its request.
		    SubsystemRmCm.getEventQueue().postEvent(ev);
		    if (rmLog.isEnabled(Log.DEBUG))
			rmLog.debug(Log.DEBUG,
				"RsrcMgrMsgProcessor: process AllocateOutboundRsrcsReqMsg:run "
					+ "got Exception", e);
		}
	    }
	};

	// Uses the same executor as preview call placement, so these jobs share its threads and queue.
	ThreadPoolExecutor previewAllocateRsrcsExecutor = RsrcMgr.instance().getPreviewOBCallExecutor();

	previewAllocateRsrcsExecutor.execute(allocateRsrcsJob);
	if (rmLog.isEnabled(Log.XDEBUG)) {
	    rmLog.debug(Log.XDEBUG, "previewAllocateRsrcsExecutor Active Thread Count:"
		    + previewAllocateRsrcsExecutor.getActiveCount());
	}
    }

    /**
     * To process the Allocate Outbound Resource message.
     */
    private void procssAllocateOutboundRsrcReqMsg(final AllocateOutboundRsrcReqMsg msg)
    {
	// Single-agent version of the allocation. On the preview executor it gets the agent's ICDCall,
	// places the reservation call with the fake call ID, and only then posts an
	// OutboundAllocateRsrcRespEvent.
	Runnable allocateRsrcJob = new Runnable() {

	    @Override
	    public void run() {
		if (rmLog.isEnabled(Log.DEBUG))
		    rmLog.debug("RsrcMgrMsgProcessor: process AllocateOutboundrsrcReqMsg:run. "
			    + "msg : " + msg.getDescription());
		try {
		    String rsrcId = msg.getRsrcID();
		    DialingListConfig dialConfig = msg.getDialingListConfig();
		    ICDCall icdCall = msg.getICDCall();
		    final CallContactID fakeCallId = msg.getFakeCall();
		    ICDCall returnIcdCall = null;
		    String phoneNumber = msg.getPhoneNumber();
		    int timezone = msg.getTimeZone();
		    if (rmLog.isEnabled(Log.DEBUG))
			rmLog.debug("RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg:run Details - " + "rsrcId: " + rsrcId
				+ " dialingListId: " + dialConfig.getDialingListID() + " icdCall: " + icdCall + " fakeCallId: "
				+ fakeCallId + " phoneNum: " + phoneNumber + " timeZone: " + timezone);

		    Agent OBAgent = (Agent) RsrcMgr.instance().getResource(rsrcId);
		    // A missing agent ends the job with a DEBUG line and no event of either kind.
		    if (OBAgent == null) {
			if (rmLog.isEnabled(Log.DEBUG)) {
			    rmLog.debug("RsrcMgrMsgProcessor: " + "process AllocateOutboundrsrcReqMsg:run. "
				    + "Agent is null. agentid: " + rsrcId);
			}
			return;
		    }

		    // icdCallExisted is false when the msg carries no icdCall
		    boolean icdCallExisted = (icdCall != null);

		    // The returned call, not the one in the request, is used both for the reservation call
		    // and in the response event.
		    returnIcdCall = OBAgent.getIcdCall4AllocateRsrcsReq(icdCall);
		    OBAgent.placeOutboundReservationCall(dialConfig, returnIcdCall, fakeCallId, icdCallExisted, phoneNumber, timezone);

		    if (rmLog.isEnabled(Log.DEBUG))
			rmLog.debug("RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg:run. return returnIcdCall: " + returnIcdCall);
		    if (rmLog.isEnabled(Log.XDEBUG)) {
			rmLog.debug(Log.XDEBUG,
				"RsrcMgrMsgProcessor: AllocateOutboundrsrcReqMsg:run. "
					+ "post OutboundAllocateRsrcRespEvent. rsrcId: " + rsrcId + " returnIcdCall "
					+ returnIcdCall);
		    }

		    // Posted only after placeOutboundReservationCall returns; if it throws, the failure
		    // event is posted instead.
		    OutboundAllocateRsrcRespEvent ev = new OutboundAllocateRsrcRespEvent(rsrcId, returnIcdCall);
		    SubsystemRmCm.getEventQueue().postEvent(ev);
		    return;
		} catch (Exception e) {
		    // create a failed event to pass back to the app fw
		    OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
		    SubsystemRmCm.getEventQueue().postEvent(ev);
		    if (rmLog.isEnabled(Log.DEBUG))
			rmLog.debug(Log.DEBUG, "RsrcMgrMsgProcessor: process AllocateOutboundRsrcReqMsg:run "
				+ "got Exception", e);
		}
	    }
	};

	ThreadPoolExecutor previewAllocateRsrcExecutor = RsrcMgr.instance().getPreviewOBCallExecutor();

	previewAllocateRsrcExecutor.execute(allocateRsrcJob);
	if (rmLog.isEnabled(Log.XDEBUG)) {
	    rmLog.debug(Log.XDEBUG, "previewAllocateRsrcsExecutor Active Thread Count:" + previewAllocateRsrcExecutor.getActiveCount());
	}
    }

    /*
     * To process the AddOuboundCallReqMsg.
     * 
     * @param msg
     */
    private void processAddOutboundContactReqMsg(AddOutboundContactReqMsg msg)
    {
        if (rmLog.isEnabled(DEBUG))
        rmLog.debug("RsrcMgrMsgProcessor: process AddOutboundContactReqMsg. "
                + "Description: " + msg.getDescription());

        // Stores the outbound call detail in RIMgr under its phone number and always answers with
        // a success response event carrying the dialer type.
        OutboundCallDetail obCallDetail = msg.getObCallDetail();

        // put call detail into the map
        RIMgr.instance().putPhoneNumberToOBCallDetail(obCallDetail.getPhoneNumber(), obCallDetail);

        // The success flag is fixed at true; nothing here checks the result of the store.
        OutboundAddContactRespMsgEvent ev = new OutboundAddContactRespMsgEvent(
                obCallDetail, true, msg.getDialerType());
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }
    //private function to handle outbound RemoveContact request
    private void processOutboundRemoveContactReqMsg(OutboundRemoveContactReqMsg msg)
    {
        // Removes the outbound call detail stored under the phone number. No response event is
        // posted for this request.
        if (rmLog.isEnabled(DEBUG))
        rmLog.debug("RsrcMgrMsgProcessor: process OutboundRemoveContactReqMsg. "
                + "Description: " + msg.getDescription());

        //remove the outboundCallDetail Object from the map
        RIMgr.instance().removeOutboundCallDetailFromMap(msg.getPhoneNumber());
    }
    
    //private function to handle OutboundDropRsrcFromRealCallReq request
    private void processOutboundDropRsrcFromRealCallReq(OutboundDropRsrcFromRealCallReqMsg msg)    
    {
    	 // Drops an agent from a real outbound call. It asks the contact manager to fire a
    	 // resource-disconnected event (reason 18) carrying the fake call ID, then unlinks the
    	 // resource and the contact from each other. Any exception becomes an
    	 // OutboundFailureEvent.
    	 if (rmLog.isEnabled(DEBUG))
         rmLog.debug("RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg. "
                 + "Description: " + msg.getDescription());
    	 
    	 try{
    	 String rsrcId =null;
         CallContactID realCallId =null;
         boolean realCallAtCad = false;
         CallContactID fakeCallId =null;
         rsrcId = msg.getRsrcid();
         realCallId = msg.getContactid();
         realCallAtCad = msg.getRealCallAtCad();
         fakeCallId = msg.getFakeCallId();
         
         Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
         ContactMgr.instance();
         // The RmCm contact is found by the real call's integer ID; a missing resource or contact
         // throws below and is reported through the failure event.
         Contact rmcmcontact = ContactMgr.getRmCmContact(realCallId.intValue());         
         Vector connAgents = new Vector();
         connAgents.add(rsrc);
         CallEventData ced = new CallEventData();
         // The skip flag marks the event when the real call is not at the agent's desktop.
         if (!realCallAtCad)
         {
             ced.setOBSkipFlag(true);
         }
         ced.setFakeCallID(fakeCallId);         
         MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
         // The disconnect request is queued before the resource and contact are unlinked, so the
         // contact manager is sent the contact and resource before they are separated.
         cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(rmcmcontact, rsrc, 0, 18, new Date(), connAgents, ced));
            
         // The link is removed on both sides: the contact leaves the resource's table and the
         // resource leaves the contact's connected list.
         rsrc.removeContact(rmcmcontact.getICDContactIDStr());
         ((CallContact) rmcmcontact).removeConnectedResource(rsrc);                	 
    	 
    	 }catch (Exception e) {
    	        // create a failed event to pass back to the app fw
                OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
                SubsystemRmCm.getEventQueue().postEvent(ev);
                if (rmLog.isEnabled(DEBUG))
                rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealCallReqMsg got Exception", e);
    	    }
    	 
    }
    /**
     * Tells the agent's desktop that a call has ended by posting two CTI events in order on the
     * CTI server's outbound queue: call cleared for the agent's IAQ extension, then end call for
     * the same call ID.
     */
    private void sendCallClearedAndEndCallEventToCAD(Resource rsrc, int connCallId)
    {
    	MsgQ outboundCSMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
    	String connectionDeviceId =((Agent)rsrc).getIaqExtension();
    	if (rmLog.isEnabled(XDEBUG))
        {
            rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:sendCallClearedAndEncCallEventToCAD. post CTICallClearedEventMsg.");
        }
    	
        // The cleared event names the agent's IAQ extension as the connection device.
        CTICallClearedEventMsg ctiCallClearedMsg = new CTICallClearedEventMsg(connCallId, 0, 65535, connectionDeviceId);
        outboundCSMsgQ.post(ctiCallClearedMsg);
        
        if (rmLog.isEnabled(XDEBUG))
        {
            rmLog.debug(XDEBUG, "RsrcMgrMsgProcessor:sendCallClearedAndEncCallEventToCAD. post CTIEndCallEventMsg.");
        }
        
        CTIEndCallEventMsg ctiCallEndedMsg = new CTIEndCallEventMsg(connCallId);
        outboundCSMsgQ.post(ctiCallEndedMsg);
    }
    
  //private function to handle outboundClearRealCall request
    private void processOutboundClearRealCallReq(OutboundClearRealCallReqMsg msg)    
    {
         // Clears a real outbound call. It maps the response text to a reason code, fires a
         // contact-disconnected request, informs the desktop when needed, unlinks the resource and
         // deletes the ICDCall. The resource is optional: with no resource ID, the disconnect
         // carries an empty agent list and the desktop and unlink steps are skipped.
         if (rmLog.isEnabled(DEBUG))
         rmLog.debug("RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg. "
                 + "msg : " + msg.getDescription());
         
         try{  
         String rsrcId =null;
         CallContactID realCallId =null;
         ICDCall icdcall = null;
         boolean realCallAtCad = false;
         rsrcId = msg.getRsrcid();
         realCallId = msg.getContactid();
         icdcall = msg.getICDCall();
         realCallAtCad = msg.getRealCallAtCad();
                                           
         Vector connAgents = new Vector();
         Resource rsrc = null;
         
         // A null resource ID leaves both the resource and the connected-agents vector empty.
         if(rsrcId!=null)
         {
             rsrc = RsrcMgr.instance().getResource(rsrcId);         	 
          connAgents.add(rsrc);
         }
         
         ContactMgr.instance();
         Contact rmcmcontact = ContactMgr.getRmCmContact(realCallId.intValue());
         CallEventData ced = new CallEventData();
         
         // Case-insensitive mapping: "Reject" or "Reject-Close" gives 22, "Skip" or "Skip-Close"
         // gives 23, "Cancel Reservation" gives 24, and no response gives 25. For example,
         // "skip-close" gives 23, and any other non-null text leaves 0.
         String baResponse = msg.getBaResponse();
         int rejectReason = 0;
     	if (baResponse != null){    		
     		if (baResponse.equalsIgnoreCase("Reject")||baResponse.equalsIgnoreCase("Reject-Close")){
     			rejectReason = 22;
     		}
     		else if (baResponse.equalsIgnoreCase("Skip")||baResponse.equalsIgnoreCase("Skip-Close")){
     			rejectReason = 23;
     		}
     		else if (baResponse.equalsIgnoreCase("Cancel Reservation")){
     			rejectReason = 24;
     		}
     	}
     	else{
     		rejectReason = 25;
     	}
     	
        MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
        // The disconnect is queued before the desktop events and before unlinking, so the contact
        // manager still receives the contact and resource as they were.
        cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(rmcmcontact, rsrc, 0, rejectReason, null, new Date(), connAgents, ced));
                            
         // Cleared and end-call events are sent only when the real call reached the agent's
         // desktop and a resource is known.
         if(realCallAtCad && rsrc != null)
         {         	
         	sendCallClearedAndEndCallEventToCAD(rsrc,realCallId.intValue());         	         	
         }
         
         if (rsrc != null){
        	 rsrc.removeContact(realCallId.toString());
        	 ((CallContact) rmcmcontact).removeConnectedResource(rsrc);
         }
         
         // Deleting the ICDCall is the last step. Its failure is only logged at DEBUG, not
         // reported as a failure event, because the contact has already been cleared.
         try{
  	          ICDCallControlChannel.deleteICDCall(icdcall);
   	        }catch(ICDTelephonyException e){
   	        	if (rmLog.isEnabled(DEBUG))
   	        	{
   	        		rmLog.debug("RsrcMgrMsgProcessor.processOutboundClearRealCallReq():  fail to delete ICDCall");
   	        	}
   	        }
         
         }catch (Exception e) {
    	        // create a failed event to pass back to the app fw
                OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
                SubsystemRmCm.getEventQueue().postEvent(ev);
                if (rmLog.isEnabled(DEBUG))
                rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundClearRealCallReqMsg got Exception", e);
    	    }
    }
    //private function to handle OutboundDropRsrcFromRealAndReservationCallReq request
    private void processOutboundDropRsrcFromRealAndReservationCallReq(OutboundDropRsrcFromRealAndReservationCallReqMsg msg)
    {
         // Drops an agent from both the real call and the reservation call. Both are reached
         // through the RmCm contact registered under the fake call ID. The two cases are handled
         // differently depending on whether the real call reached the desktop.
         if (rmLog.isEnabled(DEBUG))
         rmLog.debug("RsrcMgrMsgProcessor: process processOutboundDropRsrcFromRealAndReservationCallReq. "
                 + "msg : " + msg.getDescription());
         
         try{  
        	 String rsrcId =null;
        	 CallContactID fakeCallId =null;  
        	 boolean realCallAtCad = false;
             rsrcId = msg.getRsrcid();             
             fakeCallId = msg.getContactid();
             realCallAtCad = msg.getRealCallAtCad();
             
             Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
             ContactMgr.instance();
             // The contact found here belongs to the reservation call; the real call's ID is read
             // from it when needed.
             Contact rmcmcontact = ContactMgr.getRmCmContact(fakeCallId.intValue());  
         	 Vector connAgents = new Vector();
             connAgents.add(rsrc);
         
         // When the real call reached the desktop, its connection is cleared and the desktop is
         // sent cleared and end-call events. The method then returns without firing a disconnect
         // or removing the contact.
         if(realCallAtCad){
        	 clearRealCallAtCAD(rsrc,rmcmcontact);       
             
             // The real call ID may be absent, in which case no desktop events are sent.
             CallContactID callId=((CallContact) rmcmcontact).getICDCallContactID();
             if(callId!=null){
                int realCallId = callId.intValue();
                if (rmLog.isEnabled(DEBUG))
                rmLog.debug("RsrcMgrMsgProcessor:processOutboundDropRsrcFromRealAndReservationCallReq. Fake Call ID : " + fakeCallId + " , Retrieved Real Call ID from RmCcContact  : " + realCallId);
                
                sendCallClearedAndEndCallEventToCAD(rsrc,realCallId);
                }
             
             return;
         }
         else
         {
            // Otherwise a resource-disconnected request is fired with reason 18 and the fake call
            // ID, the fake RmCm contact is removed from ContactMgr, and the resource and contact
            // are unlinked.
            CallEventData ced = new CallEventData();
            ced.setFakeCallID(fakeCallId);
            MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();            
            cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(rmcmcontact, rsrc, 0, 18, new Date(), connAgents, ced));             
            
            // The fake contact is removed from ContactMgr after the disconnect request has been
            // queued with it.
            ContactMgr.removeRmCmContact(fakeCallId.toString());            
            rsrc.removeContact(rmcmcontact.getICDContactIDStr());
            ((CallContact) rmcmcontact).removeConnectedResource(rsrc);   
         }
         
         }catch (Exception e) {
    	        // create a failed event to pass back to the app fw
                OutboundFailureEvent ev = new OutboundFailureEvent(msg, e);
                SubsystemRmCm.getEventQueue().postEvent(ev);
                if (rmLog.isEnabled(DEBUG))
                rmLog.debug(DEBUG, "RsrcMgrMsgProcessor: process OutboundDropRsrcFromRealAndReservationCallReqMsg got Exception", e);
    	    }
    }
    //private fuction to Clear Call from CAD
    private void clearRealCallAtCAD(Resource rsrc, Contact rmcmContact){
        // Clears the agent's connection on the real call through the contact's call control
        // channel. It does nothing when the contact has no real call ID, and it only logs when
        // there is no channel or the clear fails.
        if (((CallContact) rmcmContact).getICDCallContactID() == null) {
            return;
        }
    	CallEventData ced = new CallEventData();
        MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
        Vector connAgents = new Vector();
        connAgents.add(rsrc);
        CallContactID callId=((CallContact) rmcmContact).getICDCallContactID(); 
        int callIdInt = callId.intValue(); 
        String callIdStr = Integer.toString(callIdInt);
        String deviceId = ((Agent)rsrc).getIaqExtension();
        // The channel comes from the contact itself, so a contact without one cannot be cleared
        // here.
        ICDCallControlChannel _channel = ((CallContact) rmcmContact).getICDCallControlChannel();
        if ( _channel != null )
        {
            try
            {
                if ( rmLog.isEnabled(Log.DEBUG) )
                {
                    rmLog.debug("RsrcMgrMsgProcessor.clearRealCallAtCAD clear Connection. " + "deviceId = " + deviceId + " callid = " + callIdStr);
                }
                // The device is the agent's IAQ extension and the call is given as its decimal
                // string; a failure is logged at DEBUG and goes no further.
                _channel.clearConnection(deviceId, callIdStr);
            }
            catch (Exception e)
            {
                if ( rmLog.isEnabled(Log.DEBUG) )
                {
                    rmLog.debug(Log.DEBUG, "RsrcMgrMsgProcessor.clearRealCallAtCAD got exception e =  " + e.toString());
                }
            }

        }
        else
        {
                        if ( rmLog.isEnabled(Log.DEBUG) )
            rmLog.debug(Log.DEBUG, "RsrcMgrMsgProcessor.clearRealCallAtCAD channel is null");
        }
    
    }
    
    /**
     * Builds and posts the CTIBeginCallEventMsg that shows a preview outbound call on the agent's
     * desktop. It runs inside the placement job, so it can be called by several executor threads
     * at once. It copies call variables from the app contact's call data context, sets the BA
     * expanded variables and sends all expanded variables with the event.
     */
    private void sendBeginCallEvent2Client(Contact rmcmContact, String dialedNumber, Resource rsrc, int timeZone)
    {
	com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmcmContact.getAppContact();
	CallDataContextMap contextMap = CallDataContextMap.instance();
	// The context is found by the app contact's implementation ID, so the contact must already be
	// linked to a framework call.
	CallDataContext context = contextMap.get(new ICDCallDataParameters(), contact.getImplId().toString());
	CallDataInfo dataInfo = new CallDataInfo(rsrc, null, true);
	int connCallId = rmcmContact.getICDContactID();
	// Call type 17 is stored on the contact and sent in the event, so the contact and the desktop
	// use the same type.
	int callType = 17;
	((CallContact) rmcmContact).setOutboundCallType(callType);
	// Context variables 4 through 13 fill callVars slots 0 through 9.
	String callVars[] = new String[10];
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
				
	List<String> wrapupData = context.getMultiWrapUp();
	// The three BA variables are set before the expanded variables are read, so they are set by
	// the time the map is fetched.
	context.setExpVariable("BAStatus", "CO", dataInfo);
	String formattedTimeZone;
	// The format object is shared across job threads, so formatting is serialized on it. For
	// example, an offset of -300 is sent as "-00300".
	synchronized (timezoneFormat) {
	    formattedTimeZone = timezoneFormat.format(timeZone);
	}
	context.setExpVariable("BATimeZone", formattedTimeZone, dataInfo);
	context.setExpVariable("BACustomerNumber", dialedNumber, dataInfo);
	HashMap eccs = context.getExpVariables();

	Vector connAgents = new Vector();
	connAgents.add( rsrc );

	String connDevID = ((Agent) rsrc).getIaqExtension();

	// The connection device is the agent's IAQ extension; the dialed number is the customer number
	// set above.
	CTIBeginCallEventMsg ctiMsg = new CTIBeginCallEventMsg(connCallId, callType, connDevID, null, null, dialedNumber, null, callVars, wrapupData, eccs);
					
	ctiMsg.setConnectedAgents(connAgents);		
	if (rmLog.isEnabled(XDEBUG3))
	{
	    rmLog.debug(XDEBUG3, "RsrcMgrMsgProcessor.sendBeginCallEvent2Client: send CTIBeginCallEventMsg to CAD eventmsg : " + ctiMsg.getDescription());
	}
	// Posted to the CTI server's outbound queue, the same queue used for the cleared and end-call
	// events.
	MsgQ outboundCSMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
	outboundCSMsgQ.post(ctiMsg);
    }

}
