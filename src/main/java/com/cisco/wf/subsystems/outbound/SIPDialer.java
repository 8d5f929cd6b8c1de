package com.cisco.wf.subsystems.outbound;

import com.cisco.config.ConfigException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.CampaignDataDAO;
import com.cisco.persistence.entities.CampaignDataEntity;
import com.cisco.persistence.entities.CampaignDataEntityPK;
import com.cisco.persistence.util.Util;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignStoppedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPContact;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAbandonASMGwCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallStatusMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSIPUpdateContactMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateGWCallStatusMsg;
import com.cisco.wf.subsystems.outbound.predictive.base.AlgorithmParams;
import com.cisco.wf.subsystems.outbound.predictive.base.CorrectionOutput;
import com.cisco.wf.subsystems.outbound.predictive.base.Measurements;
import com.cisco.wf.subsystems.outbound.predictive.impl.BxbAlgorithm;
import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.SIPOutboundDialingListData;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This abstract class contains common functionality for handling outbound calls
 * so that it can be easily extended, for example for AgentLess Calls, Agent and IVR Scenarios.
 */
public abstract class SIPDialer extends Dialer {
    /**
     * Aggregate stats on a per-campaign basis
     */
    protected final Map<Integer, CampaignStatistics> campaignIDStatistics = 
        new ConcurrentHashMap<Integer, CampaignStatistics>(5);
    /**
     * Maps each live gateway leg to its contact. cleanupGWCallLeg and
     * postCallDisconnectEventAndCleanUp remove entries, and a missing entry is treated as an
     * already finished leg.
     */
    protected Map<GWCall, OutboundContactInfo> gwCallToOBContactInfo;
    /**
     * Guards each get-and-update on campaignIDStatistics together with
     * removeAndReinitializeCampaignIDStats, so increments and the swap of the statistics instance
     * never interleave.
     */
    protected final Object campaignIDStatisticsMutex = new Object();
    protected MsgQ updateContactsMsgQ;
    /**
     * An entry exists from initiateHalfHourReportData until the campaign stops. Without one,
     * half-hour updates do nothing.
     */
    protected final Map<Integer, HalfHourCampaignData> halfHourData = 
        new ConcurrentHashMap<Integer, HalfHourCampaignData>(5);
    /**
     * One timer thread per dialer, shared by the report tasks of all its campaigns.
     */
    private final Timer halfHourTimer = new Timer();

    /**
     * Static and shared by every dialer. Each new dialer rereads the property, so the last one
     * constructed decides the value. The default is 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static int CAMPAIGN_DATA_WRITE_INTERVAL = 30*60*1000;//every half hour
    private static final String CAMPAIGN_DATA_WRITE_INTERVAL_KEY =
        "CAMPAIGN_DATA_WRITE_INTERVAL_MINUTES";
    private static SIPDialerContactRequestor contactsRequestor;
    private static ReentrantLock crLock = new ReentrantLock();
    protected static final long DEFAULT_EXPIRY_TIME_IN_MILLI_SEC = 60000; //1 minute

    protected SIPDialer(){
        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialer:SIPDialer() ");
        dialerInit();
    }
    
    /**
     * Performs common initialization
     */
    private void dialerInit(){
        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialer: dialerInit()");
     // Load write interval
        initCampaignWriteInterval();
        gwCallToOBContactInfo = new ConcurrentHashMap<GWCall, OutboundContactInfo>(1);
        updateContactsMsgQ  = SubsystemOutbound.instance().getUpdateContactsMsgQ();
    }
    private void initCampaignWriteInterval() {
        String strInterval = SubsystemOutbound.getOutboundProperties()
            .getProperty(CAMPAIGN_DATA_WRITE_INTERVAL_KEY);
        int iInterval = 0;
        try {
            // A missing property makes parseInt throw NumberFormatException, which keeps the
            // current interval. The property value is in minutes, so 15 gives 900,000 ms.
            iInterval = Integer.parseInt(strInterval);
            CAMPAIGN_DATA_WRITE_INTERVAL = iInterval * 60 * 1000;
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("IVRDialer:initCampaignWriteInterval - " +
                    "Successfully fetched Campaign Data Write Interval from properties file : " +
                    CAMPAIGN_DATA_WRITE_INTERVAL);
            }
        }
        catch (NumberFormatException e) {
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("IVRDialer:initCampaignWriteInterval - " +
                    "Failed to load Campaign Data Write Interval from properties file. " +
                    "Using the default value of " +
                    CAMPAIGN_DATA_WRITE_INTERVAL, e);
            }
        }
    }
    /**
     * @param campaignID
     * @return the SIPCampaignRunningInfo instance for the given campaignID
     */
    protected SIPCampaignRunningInfo getSIPCampaignInfo(int campaignID) {
        // Returns null for a campaign that is not running.
        return (SIPCampaignRunningInfo) runningCampaigns.get(campaignID);
    }
    
    /**
     *@param gwCall 
     *@return The OutboundContactInfo associated with the given GWCall
     */
    public OutboundContactInfo getOBContactInfo(GWCall gwCall){
        OutboundContactInfo obInfo = null;
        if (gwCall!=null) 
            obInfo = gwCallToOBContactInfo.get(gwCall);
        return obInfo;
    }

    /**
     * Cleanup the GWCallLeg information kept by the Dialer
     * @param gwCall
     */
    protected void cleanupGWCallLeg(GWCall gwCall){
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:cleanupGWCallLeg() cleaning up GWCall:"+ gwCall);
        if(gwCall == null) return;
        //stop call state monitor thread if alive
        stopCallStateMonitorThread(gwCall);
        // Interrupt the ASM-term thread if it is still there
        interruptAsmTermToneThread(gwCall); 
        // The contact mapping is removed last, after the threads tied to the call have been
        // stopped.
        gwCallToOBContactInfo.remove(gwCall);
    }
    
    /**
     * Stops the GWCallStateMonitorThread
     * @param gwCall
     */
    private void stopCallStateMonitorThread(GWCall gwCall) {
        GWCallStateMonitorThread stateMonitorThread = gwCall.getCallStateMonitorThread();
        if(stateMonitorThread != null) {
            stateMonitorThread.stopMonitor();
            // The reference is cleared so a second cleanup does not stop the monitor again.
            gwCall.setCallStateMonitorThread(null);
        }
        
    }
    
    
    /**
     * Outputs common Dialer state to the outputStream 
     */
    @Override
    public void checkData(PrintWriter writer){
        writer.println("Size of Dialer.runningCampaigns: " + runningCampaigns.size());
        writer.println("Size of ProgressiveDialer.gwCallToOBContactInfo: " + gwCallToOBContactInfo.size());
        if (obMsgQ != null) {
            writer.println("Last size of obMsgQ: " + obMsgQ.getLastSize());
            writer.println("Max size of obMsgQ: " + obMsgQ.getMaxSize());
        } else {
            writer.println("Last size of obMsgQ: 0");
            writer.println("Max size of obMsgQ:  0");
        }
    }
    
    /**
     * Checks the Call status reported by the GW and appropriately handles the case.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DB_DUPLICATE_SWITCH_CLAUSES")
    public void processOutboundPlaceGWCallRespMsg(OutboundPlaceGWCallRespMsg msg) {
        try {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundPlaceGWCallRespMsg: "+msg);
         
            GWCall gwCall = msg.getGWCall();
            if (gwCall==null) {
                obLog.log("GWCALL_NOT_FOUND", new Object[] {msg});
                return;
            }

            CallControlStatusCode status = msg.getStatus();
            if (status == null) {
                obLog.log("CALLCONTROL_STATUS_NOT_FOUND", new Object[]{gwCall});
                return;
            }

            OutboundContactInfo obContactInfo = gwCallToOBContactInfo.get(gwCall);
           
            String phoneNumber = obContactInfo.getPhoneNumber();
            DialingListConfig dlc = obContactInfo.getDialingListConfig();
            int campaignID = dlc.getCampaignID();
            GWCallStateMonitorThread callStateMonitorThread = gwCall.getCallStateMonitorThread();
            String callID = msg.getCall().getCallId();
            boolean cpaStatus = msg.getCall().getCPAStatus();
            SIPCampaignRunningInfo sipCAmpInfo = obContactInfo.getRunningCampaignInfo();
            
            // RINGING returns before preProcessGWCallRespMsg, so ringing never counts as an
            // attempt or posts event 101. Every other status counts exactly one attempt before its
            // handler runs.
            if (status == CallControlStatusCode.RINGING) {
                processCallRingingEvent(gwCall, phoneNumber, dlc, 
                    campaignID, callID, cpaStatus, sipCAmpInfo);
                
                return;

            } else {
                preProcessGWCallRespMsg(status, 
                    phoneNumber, dlc, campaignID, sipCAmpInfo);
            }
            
            // Several statuses share processCallCancelledEvent, which is why the
            // duplicate-switch-clause warning is suppressed. The RINGING case below is never
            // reached.
            switch (status) {
                case OK: {
                    processCallAnsweredEvent(gwCall, obContactInfo, phoneNumber, 
                        campaignID, callStateMonitorThread);
                    break;
                }
                case RINGING: {
                    // handled in previous block
                    break;
                }
                case BUSY: {
                    processbusyEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case NOT_FOUND: {
                    processInvalidCallEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case CANCELLED: 
                case DECLINE: { 
                    processCallCancelledEvent(gwCall, phoneNumber, dlc, 
                        campaignID, callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case LOCAL_DISCONNECT: {
                    processLocalDisconnectEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case TIMEOUT: {
                    processCallCancelledEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case REMOTE_DISCONNECT : {
                    processRemoteDisconnectEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                case GENERIC_ERROR: {
                    processCallCancelledEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                    break;
                }
                
                default: {
                    processCallCancelledEvent(gwCall, phoneNumber, dlc, campaignID, 
                        callStateMonitorThread, callID, sipCAmpInfo);
                   
                    break;
                }

            }
        } catch (Exception e) {
            // No exception from the handlers leaves this method; it is only logged.
            obLog.log("CAUGHT_EXCEPTION", 
                new Object[] {"processOutboundPlaceGWCallRespMsg - throws exception ", e} );
        }
    }

    /**
     * Retrieves the CampaignStatistics instance for the campaignID.
     * @param campID
     * @return the CampaignStatistics for the campaign, or null
     */
    protected CampaignStatistics getCampaignIDStats(int campID) {
        synchronized(campaignIDStatisticsMutex) {
            return
                campaignIDStatistics.get(campID);
        }
    }

    private void incrementAttemptedCounterInCampaignStatistics(int campID, String phoneNumber) {
        synchronized (campaignIDStatisticsMutex) {
            CampaignStatistics campStats = 
                    campaignIDStatistics.get(campID);
            if (campStats != null) {
                campStats.incrementAttemptedCalls(phoneNumber);
            }
        }
    }
    
    /**
     * To update either Campaign Statistics for Predictive Campaign.
     * And also to update HalfHourData.
     * @param obContactInfo The OutboundContactInfo , from which we could get DialingListConfig
     * @param bSuccess True if it is a incrementing the voiceCounter.<br>
     * False if it is incrementing the abandondedcounter
     */
    protected void updateCampaignStatisticsAndHalfHourData(OutboundContactInfo obContactInfo, boolean bSuccess) {
        int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
        String phoneNumber = obContactInfo.getPhoneNumber();
        updateCampaignStatisticsForPredictiveCampaigns(bSuccess, campaignID, phoneNumber);
        updateHalfHourData(bSuccess, campaignID);
    }
    
    /**
     * Update the voiceCount and abandonedCount in HalfHourData
     * @param bSuccess
     * @param campaignID
     */
    private void updateHalfHourData(boolean bSuccess, int campaignID) {
        HalfHourCampaignData halfHourCampaignData = halfHourData.get(campaignID);
        if (halfHourCampaignData == null) {
            return;
        }
        if(bSuccess)
            halfHourCampaignData.incrementLiveVoiceCalls(1);
        else
            halfHourCampaignData.incrementAbandonedCalls(1);
    }

    /**
     * @param bSuccess		
     * @param campaignID
     * @param phoneNumber
     */
    private void updateCampaignStatisticsForPredictiveCampaigns(boolean bSuccess, int campaignID,
            String phoneNumber) {
        synchronized (campaignIDStatisticsMutex) {
            CampaignStatistics campaignStatistics = 
                campaignIDStatistics
                    .get(campaignID);
            if (campaignStatistics == null) {
                return;
            }
            if (bSuccess) {
                campaignStatistics.incrementLiveVoiceCalls(phoneNumber);
            } else {
                campaignStatistics.incrementAbandonedCalls(phoneNumber);
            }
        }
    }

    /**
     * Process a Successful Transfer of the Outbound Call to CUCM. Updates the voice counters
     * unless the call was answered by an answering machine.
     * @param gwCall The current GWCall instance
     * @param sipCall The corresponding SIP Call event
     * @param obContactInfo The OutboundContactInfo currently being dialed.
     */
    protected void processTransferSuccess(GWCall gwCall, Call sipCall, 
        OutboundContactInfo obContactInfo) {
        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialer:processTransferSuccess()- Not updating "
            + "the callStatus and callResult as it has already been updated");
        
        if (obContactInfo == null) {
            return;
        }
            
        // Answering-machine calls are not counted as live voice calls.
        if (canUpdateStatsForTransferResponse(gwCall))
            updateCampaignStatisticsAndHalfHourData(obContactInfo, true);
    }

    /**
     * Handles a failed transfer and disconnects the call.
     * @param gwCall The current GWCall instance
     * @param sipCall  The corresponding SIP Call event
     * @param obContactInfo The OutboundContactInfo currently being dialed.
  
     */
    protected void processTransferFailure(GWCall gwCall, Call sipCall, OutboundContactInfo obContactInfo) {
        processTransferCancelledOrFailure(gwCall, sipCall, obContactInfo);
        disconnectCall(gwCall);
        
    }
 
    /**
     * Handles the functionality when the transfer fails.
     * @param gwCall The current GWCall instance
     * @param sipCall  The corresponding SIP Call event
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     */
    protected void processTransferCancelledOrFailure(GWCall gwCall, 
        Call sipCall, OutboundContactInfo obContactInfo) {
        
        if (obContactInfo == null) {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processTransferCancelledOrFailure()"
                + " obContactInfo is null. Not handling transfer cancel or failure scenario");
            return;
        }
        
        // The entries added by sendTransferReqToGateway are removed first. Whether RIMgr still had
        // the detail decides the event posted below.
        OutboundContactKey key = createKeyForOutboundData(obContactInfo);
        SIPOutboundDialingListData sipCallDetail = RIMgr.instance()
            .removeFromOutboundSIPCallDetail(key);
        OutboundContactState.instance().removeFromOutboundCallData(key);
        DialingListConfig dlc = obContactInfo.getDialingListConfig();
        int dlcID = dlc.getDialingListID();
        int campaignID = dlc.getCampaignID();
        // sipCall must not be null here, because its call ID is read directly.
        String callID = sipCall.getCallId();
        String phoneNumber = obContactInfo.getPhoneNumber();    
        
        // Answering-machine calls skip the contact update, the statistics and the event.
        if (canUpdateStatsForTransferResponse(gwCall)) {
            SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialer:processTransferCancelledOrFailure()"
                + " - Posting  OutboundSIPUpdateContactMsg with callstatus = 8(RETRIES_WITH_DELAY)"
                + ", callresult = 16(Abandoned)"
                + " for dlcID = " + dlcID);

            // Update the contact with retry after delay   
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                obContactInfo.getDialingListConfig(), 
                null, null, null, null, null, null, null, 
                obContactInfo.getPhoneNumber(), 
                8, 
                16));
            
            // The journaling event is posted as a simple event, with ignoreCCDR set, when RIMgr no
            // longer held the call detail.
            updateCampaignStatisticsAndHalfHourData(obContactInfo, false);

            // Post the journaling event
            postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                (byte) 16, sipCallDetail == null);
        }
    }

    /**
     * @param gwCall The current GWCall instance
     * @return True if the CPA Status Code is neither AnsweringMachine nor AnsweringMachineTerminationTone
     */
    protected boolean canUpdateStatsForTransferResponse(
            GWCall gwCall) {
        boolean retVal = false;
        // A null CPA code counts as not an answering machine, so statistics are updated.
        CPAStatusCode cpaStatusCode = gwCall.getCPAStatusCode();
        retVal = (cpaStatusCode != CPAStatusCode.AnsweringMachine) && 
            (cpaStatusCode != CPAStatusCode.AnsweringMachineTerminationTone);
        
        return retVal;
     }
   
    /**
     * Handles the gateway's answer to a transfer to CUCM. OK counts as success, CANCELLED goes to
     * processTransferCancelled, and every other status is a failure.
     */
    public void processOutboundTransferGWCallRespMsg(OutboundTransferGWCallRespMsg msg) {
        SubsystemOutbound.instance().logMsg(DEBUG,"SIPDialer:processOutboundTransferGWCallRespMsg: "+msg);
        CallControlStatusCode status = msg.getStatus();
        GWCall gwCall = msg.getGWCall();
        Call sipCall = msg.getCall();
        OutboundContactInfo obContactInfo = gwCallToOBContactInfo.get(gwCall);
        SubsystemOutbound.instance().logMsg(DEBUG,"SIPDialer:processOutboundTransferGWCallRespMsg()-"
            + " call status " + status + " for contact number = " +gwCall.getContactNumToDial());
        switch (status) {
            case OK: {
                // Every final transfer response marks the transfer complete before the counters
                // hook and the outcome handler run. cleanupGWCallLeg comes last, after
                // processTransferFailure has already posted its disconnect.
                gwCall.setTransferToCUCMComplete(true);
                updateCallCountersForTransferResponse(gwCall, obContactInfo);
                processTransferSuccess(gwCall, sipCall, obContactInfo);
                cleanupGWCallLeg(gwCall);
                break;
            }
            case RINGING: {
                // RINGING only sets a flag. The leg stays mapped until a final response arrives.
                gwCall.setTransferToCUCMRinging(true);
                break;
            }
            case CANCELLED: {
                gwCall.setTransferToCUCMComplete(true);
                updateCallCountersForTransferResponse(gwCall, obContactInfo);
                processTransferCancelled(gwCall, sipCall, obContactInfo);
                cleanupGWCallLeg(gwCall);
                break;
            }
            default: {
                gwCall.setTransferToCUCMComplete(true);
                updateCallCountersForTransferResponse(gwCall, obContactInfo);
                processTransferFailure(gwCall, sipCall, obContactInfo);
                cleanupGWCallLeg(gwCall);
                break;
            }
            
        }
    }

    /**
     * @param campaignID
     * @param dlcID
     * @param callID
     * @param phoneNumber
     * @param callResult
     */

    protected void postIEFEvent(int campaignID, int dlcID, String callID, 
        String phoneNumber, byte callResult) {
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, callResult, false);
    }
    
    
    
    /**
     * Creates an OutboundSIPContact with the given details and posts an OutboundSIPResponseEvent.
     * When ignoreCCDR is true only a simple event is posted so that HRDM does not
     * process the record.
     *
     * @param campaignID 
     * @param dlcID
     * @param callID A unique call identifier
     * @param phoneNumber
     * @param callResult 
     * @param ignoreCCDR 
     */
    protected void postIEFEvent(int campaignID, int dlcID, String callID, 
        String phoneNumber, byte callResult, boolean ignoreCCDR) {
        OutboundSIPResponseEvent sipResponseEvent = null;
        // With ignoreCCDR set, only the campaign ID and the result are posted. The contact,
        // session and dialing list ID are left out.
        if(ignoreCCDR){
            SubsystemOutbound.instance().logMsg(
                DEBUG, "SIPDialer:postIEFEvent: Posting a simple OutboundSIPResponseEvent" +
                    " so that HRDM is not processing the same and only SIPRTDM processes the message.");
            sipResponseEvent = new OutboundSIPResponseEvent(
                campaignID, callResult);
            SubsystemOutbound.getEventQueue().postEvent(sipResponseEvent);
            return;
        }

        // Create the apppropriate Exposed Contact for IEF Event
        OutboundSIPContact ivrContact = createOutboundSIPContact(callID);
        ivrContact.setDialedNumber(phoneNumber);
        Session callSession = Session.getSession(
            callID, 180000L,
            ivrContact); 
        // Without a session, no event is posted at all.
        if (callSession != null) {
            long sessionID = callSession.getId();
            ivrContact.setAppSession(callSession);
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:postIEFEvent: SessionID generated by Dialer:" + sessionID 
                    + " for phoneNumber = " + phoneNumber);
            // The contact is marked disconnected before the event carrying it is posted.
            ivrContact.disconnected();
            sipResponseEvent = new OutboundSIPResponseEvent(
                campaignID, dlcID, callResult, ivrContact);
            SubsystemOutbound.getEventQueue().postEvent(sipResponseEvent);
        }
    }

    protected abstract OutboundSIPContact createOutboundSIPContact(String callID);

    /**
     * Handles the CPA result the gateway reports for a call. Exceptions are only logged.
     */
    public void processOutboundUpdateGWCallStatusMsg(OutboundUpdateGWCallStatusMsg msg){
        try {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundUpdateGWCallStatusMsg: "+msg);
            
            GWCall gwCall =  msg.getGWCall();
            if(gwCall == null) {
                obLog.log("GWCALL_NOT_FOUND", new Object[] {msg});
                return;
            }
            
            OutboundContactInfo obContactInfo = gwCallToOBContactInfo.get(gwCall);
    
            CPAStatus cpaStatus = msg.getCPAStatus();
            CPAStatusCode cpaCode = cpaStatus.getCpaStatusCode();
            int dlcID = obContactInfo.getDialingListConfig().getDialingListID();
            String callID = msg.getCall().getCallId();
            int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
            String phoneNumber = obContactInfo.getPhoneNumber();
            SIPCampaignRunningInfo sipCampInfo = obContactInfo.getRunningCampaignInfo();

            if (cpaCode == null) {
                obLog.log("CPA_STATUS_NOT_FOUND", new Object[] {gwCall});
                return;
            }
            // The CPA code is stored on the call before any handler runs.
            // canUpdateStatsForTransferResponse and isDisconnectAfterAsmBeforeAsmTerm read it
            // later.
            gwCall.setCPAStatusCode(cpaCode);
            
            Object gwCallStateMonitor = gwCall.getStateMonitor();
            // cpaComplete is set and the waiters woken under the call's state monitor. The monitor
            // thread is stopped afterwards, since a CPA result ends the wait.
            synchronized(gwCallStateMonitor) {
                gwCall.setCpaComplete(true);
                gwCallStateMonitor.notifyAll();
            }
            // CPA result received, the call state monitor is no longer needed
            stopCallStateMonitorThread(gwCall);
            
            switch (cpaCode) {
                case LowVolume: {
                    handleLowVolumeCPAResultEvent(gwCall, obContactInfo, dlcID, 
                        callID, campaignID, phoneNumber, sipCampInfo);
                    break;
                }
                case LiveHumanSpeech:{
                    handleLiveSpeachCPAResultEvent(gwCall, obContactInfo, dlcID, 
                        callID, campaignID, phoneNumber);
                    break;
                }
                case Disabled: {
                    handleDisabledCPAResultEvent(gwCall, obContactInfo, 
                        dlcID, callID, campaignID, phoneNumber, sipCampInfo);
                    break;
                }
                case AnsweringMachine: {
                    handleAnsweringMachineCPAResultEvent(gwCall, 
                        obContactInfo, dlcID, callID, campaignID, phoneNumber, sipCampInfo);
                    break;
                }
                case FaxModemTone: {
                    handleFaxModemCPAResultEvent(gwCall, obContactInfo, 
                        dlcID, callID, campaignID, phoneNumber, sipCampInfo);
                    break;
                }
                case SitIC:
                case SitNC:
                case SitVC:
                case SitRO:
                case SitMT: {
                    handleUnsupportedSitToneCPAResultEvent(gwCall, obContactInfo, 
                        cpaCode, dlcID, callID, campaignID, phoneNumber, sipCampInfo);
                    break;
                }
                // The tone is ignored once the termination-tone wait thread has timed out. With no
                // such thread, isAsmTermThreadTimedOut returns false and the tone is handled.
                case AnsweringMachineTerminationTone: {
                    // Check if the thread timed out
                    if(isAsmTermThreadTimedOut(gwCall)) {
                        SubsystemOutbound.instance().logMsg(DEBUG, 
                            "SIPDialer:SIPDialer:processOutboundUpdateGWCallStatusMsg: Answering Machine Termination"
                                + " Tone detected. But the Termination Tone Wait thread has already timed out." +
                                " So Not handling the termination tone.");
                        break;
                    }
                    handleAnsMachineTerminationToneCPAResultEvent(gwCall, 
                        obContactInfo, dlcID, callID, campaignID, sipCampInfo);
                    break;
                }
                
                // Any CPA code not listed above counts as non-voice, posts result 16 and closes
                // the contact with the default call status.
                default: {
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:processOutboundUpdateGWCallStatusMsg(): No CPA detected");
                    handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
                    postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                        (byte) 16);
                    updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
                        (byte) 16);
                    break;
                }
            }
        }
        catch (Exception e) {
            obLog.log("CAUGHT_EXCEPTION", 
                new Object[] {"processOutboundUpdateGWCallStatusMsg - throws exception ", e} );
        }
    }

    /**
     * Handles the Ans Machine Terminating Tone. Implemented by the concrete dialers.
     * @param gwCall The current GWCall instance
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     * @param dlcID DialingListConfig id
     * @param callID  The corresponding SIP Call identifier
     * @param campaignID The campaignID
     * @param sipCampInfo The SIPCampaignRunningInfo 
     */
    protected abstract void handleAnsMachineTerminationToneCPAResultEvent(
        GWCall gwCall, OutboundContactInfo obContactInfo, int dlcID, String callID,
        int campaignID, SIPCampaignRunningInfo sipCampInfo);
    
    
    /**
     * Handles the LiveSpeech CPA code. Implemented by the concrete dialers.
     * @param gwCall The current GWCall instance
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     * @param dlcID DialingListConfig id
     * @param callID  The corresponding SIP Call identifier
     * @param campaignID The campaignID
     *  @param phoneNumber
     */
    
    
    protected abstract void handleLiveSpeachCPAResultEvent(
        GWCall gwCall, OutboundContactInfo obContactInfo, 
        int dlcID, String callID, int campaignID, String phoneNumber);

    /**
     * Handles the LowVolume CPA code Event. Implemented by the concrete dialers.
     * @param gwCall The current GWCall instance
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     * @param dlcID DialingListConfig id
     * @param callID  The corresponding SIP Call identifier
     * @param campaignID The campaignID
     *  @param phoneNumber
     * @param sipCampInfo The SIPCampaignRunningInfo
     */
    protected abstract void handleLowVolumeCPAResultEvent(GWCall gwCall, 
        OutboundContactInfo obContactInfo, int dlcID, String callID, 
        int campaignID, String phoneNumber, SIPCampaignRunningInfo sipCampInfo);

    /**
     * Updates the dialing list contact with the given call status and result and disconnects the call.
     * @param gwCall The current GWCall instance
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     * @param callStatus The callstatus to be updated
     * @param callResult The callResult to be updated
     */
    protected void updateDialingListAndDisconnectCall(GWCall gwCall, 
            OutboundContactInfo obContactInfo,
            byte callStatus, byte callResult) {
        // A null contact skips the dialing-list update, but the call is still disconnected.
        if (obContactInfo != null) {
            int dlcID = obContactInfo.getDialingListConfig().getDialingListID();                

            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:updateDialingListAndDisconnectCall:"  
                    + " Posting  OutboundSIPUpdateContactMsg with callstatus = " + callStatus
                    + ", callresult = " + callResult + " for dlcID: "+dlcID);

            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                    obContactInfo.getDialingListConfig(), 
                    null, null, null, null, null, null, null, 
                    obContactInfo.getPhoneNumber(), callStatus, callResult));             

        }
        disconnectCall(gwCall);
    }

    /**
     * This only queues the disconnect request. The leg stays mapped until cleanupGWCallLeg runs,
     * for example from processOutboundDisconnectGWCallRespMsg.
     */
    protected void disconnectCall(GWCall gwCall) {
        if(gwCall != null) {
            dialerMsgQ.post(new OutboundDisconnectGWCallReqMsg(gwCall));
            
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:disconnectCall: posted OutboundDisconnectGWCallReqMsg "+
                "for gateway call: "+gwCall);
        }
        else
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer::disconnectCall: " 
                + "gwCAll is null");
    }

    /**
     * Updates the dialing list contact with the default call status and the given result
     * and disconnects the call.
     * @param gwCall The current GWCall instance
     * @param obContactInfo  The OutboundContactInfo currently being dialed.
     * @param callResult The callResult to be updated
     */
    protected void updateDialingListAndDisconnectCall(GWCall gwCall, 
            OutboundContactInfo obContactInfo, byte callResult) {
        updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
            getDefaultDialingListCallStatusForCallDC(), callResult);
    }
    
    /**
     * @return the DialingListCallStatus
     */
    protected byte getDefaultDialingListCallStatusForCallDC() {
        // Subclasses can override this status. It is used by the three-argument
        // updateDialingListAndDisconnectCall and by processInvalidCallEvent.
        return 6;
    }

    /**
     * @param cpaCode
     * @param gwCall
     * @return true if the call got disconnected after an answering machine was detected
     * but before the termination tone was received
     */
    private boolean isDisconnectAfterAsmBeforeAsmTerm(CPAStatusCode cpaCode, GWCall gwCall) {
        boolean retVal = false;
        if (cpaCode != null && cpaCode.equals(CPAStatusCode.AnsweringMachine)) {
            retVal = (gwCall.getASMTermThread() != null) 
                && (!gwCall.isTransferToCUCMInitiated());
        }
        return retVal;
    }

    /**
     * Interrupts the thread waiting for asm termination tone 
     * 
     * @param gwCall
     */
    protected void interruptAsmTermToneThread(GWCall gwCall) {
        ASMTerminatingToneDetectionThread asmTermThread =  gwCall.getASMTermThread();
        if(asmTermThread != null)
            asmTermThread.interrupt();
        // The reference is cleared even when no thread was running.
        gwCall.setASMTermThread(null);
    }

    /**
     * Returns true if the asmTermThread has already timed out
     * @param gwCall 
     * @return
     */
    protected boolean isAsmTermThreadTimedOut(GWCall gwCall) {
        boolean retVal = false;
        ASMTerminatingToneDetectionThread asmTermThread =  gwCall.getASMTermThread();
        if(asmTermThread != null)
            retVal = asmTermThread.isTimedOut();
        return retVal;
    }

    /**
     * Handles the gateway's report that a call leg is gone. If the leg has no contact info, it was
     * already cleaned up, so only cleanupGWCallLeg runs.
     */
    public void processOutboundDisconnectGWCallRespMsg(OutboundDisconnectGWCallStatusMsg msg) {
        GWCall gwCall = msg.getGWCall();
        if(gwCall == null) {
            obLog.log("GWCALL_NOT_FOUND", new Object[] {msg});
            return;
        }
        OutboundContactInfo obContactInfo = gwCallToOBContactInfo.get(gwCall);
        if (obContactInfo == null) {
            obLog.debug("SIPDialer:processOutboundDisconnectGWCallRespMsg: obContactInfo is null");
            cleanupGWCallLeg(gwCall);
            return;
        }
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:processOutboundDisconnectGWCallRespMsg: status: "+
            msg.getStatus() + " isTransferToCUCMInitiated: "+
            gwCall.isTransferToCUCMInitiated()+" CPAStatusCode: "+
            gwCall.getCPAStatusCode());
            int campaignID = -1;
            int dlcID = 0;
            CPAStatusCode cpaCode= gwCall.getCPAStatusCode();
            String callID = msg.getCall().getCallId();
            DialingListConfig dlc = null;
            dlc = obContactInfo.getDialingListConfig();
            campaignID = dlc.getCampaignID();
            dlcID = dlc.getDialingListID();
            String phoneNumber = obContactInfo.getPhoneNumber();
            SIPCampaignRunningInfo sipCampInfo = obContactInfo.getRunningCampaignInfo();

            // A null CPA code with CPA enabled means no UPDATE message arrived for this call
            // before it disconnected. The contact is updated and the leg cleaned up, and the
            // method returns before any transfer handling.
            if (cpaCode == null && gwCall.isCpaEnabled()) {
                SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundDisconnectGWCallRespMsg:"
                    + " CPAStatus is null. It means we have not got UPDATE message for this call.");
                handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
                //In this case we will mark the contact as callstatus=8 and callresult=17 [Retries with Delays, Caller Terminated]
                updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                    dlc, null, null, null, null, null, null, null, phoneNumber, 
                    8, 
                    17));
                postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                    (byte) 17);
                cleanupGWCallLeg(gwCall);
                return;
            }
            else if (isDisconnectAfterAsmBeforeAsmTerm(cpaCode, gwCall)) {
                if (!gwCall.getASMTermThread().isTimedOut()) {
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:processOutboundDisconnectGWCallRespMsg:"
                        + " Call got disconnected after receiving CPAStatus of Asm , but before the AsmT (Ans Machine Term Tone)  was received.");
                    // interruptAsmTermToneThread also clears the thread reference, so
                    // isAsmTermThreadTimedOut returns false for this call from here on.
                    interruptAsmTermToneThread(gwCall);
                    handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
                    updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(dlc, null, null, null, null, 
                        null, null, null, phoneNumber, 8, 
                        17));
                    postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                        (byte) 17);
                    cleanupGWCallLeg(gwCall);
                    return;
                }

            }
            try{
            // This hook runs for every disconnect status when no transfer was initiated. The
            // remote-disconnect block below runs in addition to it, not instead of it.
            if (!gwCall.isTransferToCUCMInitiated()) {
                SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundDisconnectGWCallRespMsg:"
                    + " call got disconnected before transfer to CUCM is initiated");
                handleGatewayCallDisconnectBeforeTransferInProgress(obContactInfo, sipCampInfo, dlcID,
                    cpaCode);
            }
            if (msg.getStatus() == CallControlStatusCode.REMOTE_DISCONNECT) {
                if (!gwCall.isTransferToCUCMInitiated()) {
                    SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundDisconnectGWCallRespMsg:"
                        + " call got remote disconnected before transfer to CUCM is initiated");

                    // The entries stored under this contact's key by sendTransferReqToGateway are
                    // dropped before the abandon check runs.
                    OutboundContactKey key = createKeyForOutboundData(obContactInfo);
                    
                    RIMgr.instance().removeFromOutboundSIPCallDetail(key);
                    OutboundContactState.instance().removeFromOutboundCallData(key);
                    
                    checkAndProcessCustomerAbandonedCall(obContactInfo, campaignID, dlcID, cpaCode, 
                        callID, phoneNumber, sipCampInfo);
                    handleGatewayCallRemoteDisconnectBeforeTransferComplete(sipCampInfo, 
                        cpaCode, dlc, callID, phoneNumber);
                } else if (!gwCall.isTransferToCUCMComplete()) {
                    SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundDisconnectGWCallRespMsg:"
                        + " call got remote disconnected before transfer to CUCM is complete , after call rang on CUCM extn/trigger");
                }
            }
            }
            catch(Exception e){
                // Exceptions from the handling above are only logged at DEBUG. They never skip the
                // cleanup in the finally block.
                SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processOutboundDisconnectGWCallRespMsg exception: " + e);
            }
            finally {
                // Cleanup is skipped only for a remote disconnect after the transfer to CUCM was
                // initiated. That leg stays in gwCallToOBContactInfo so
                // processOutboundTransferGWCallRespMsg can still find its contact info and clean
                // it up when the transfer response arrives. Every other outcome cleans the leg up
                // here, including an exception thrown in the try block above.
                if (msg.getStatus() != CallControlStatusCode.REMOTE_DISCONNECT
                        || !gwCall.isTransferToCUCMInitiated()) {
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                            "SIPDialer:processOutboundDisconnectGWCallRespMsg Cleaning up the GW call");
                    cleanupGWCallLeg(gwCall);
                }
            }
    }
        
        
   
    /**
     * Handles a remote disconnect of the gateway call before the transfer to CUCM was initiated.
     * @param sipCampInfo The current SIPCampaignRunningInfo
     * @param cpaCode The current Call progress status code
     * @param dlc The DialingListConfig of the contact
     * @param callID  The corresponding SIP Call identifier
     * @param phoneNumber The phone number
     */
    protected abstract void handleGatewayCallRemoteDisconnectBeforeTransferComplete(SIPCampaignRunningInfo sipCampInfo,
        CPAStatusCode cpaCode, DialingListConfig dlc, 
        String callID, String phoneNumber);

    /**
     * Checks whether the call is a customer abandoned call. If so , then the IEF Event is sent to IDB
     * @param obContactInfo The OutboundContactInfo currently being dialed.
     * @param campaignID current campaignID
     * @param dlcID The dialingListID 
     * @param cpaCode  The current Call progress status code
     * @param callID The call identifier
     * @param phoneNumber The phone number
     * @param sipCampInfo The current SIPCampaignRunningInfo
     */
    private void checkAndProcessCustomerAbandonedCall(OutboundContactInfo obContactInfo,
        int campaignID, int dlcID, CPAStatusCode cpaCode, 
        String callID, String phoneNumber, 
        SIPCampaignRunningInfo sipCampInfo) {
        long callstarttime = obContactInfo.getCallStartTime();
        long disconnectTime = System.currentTimeMillis();
        // Worked example: a start of 10,000 ms and a disconnect at 12,600 ms give 2.6 s, which
        // Math.round turns into 3.
        long calltimeinseconds = Math.round((disconnectTime - callstarttime)/1000.0);
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:checkAndProcessCustomerAbandonedCall: (callendtime-callstarttime) = " + 
                (disconnectTime - callstarttime) + " phoneNumber: " + phoneNumber);
        
        // The check is inclusive and in whole seconds. With a wait time of 3, a 3-second call
        // counts as customer abandoned and a 4-second call does not. Answering-machine calls never
        // count.
        if (calltimeinseconds <= sipCampInfo.getCustAbanwaitTime()) {
            if (!isAnsweringMachineCall(cpaCode)) {
                SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:checkAndProcessCustomerAbandonedCall:"
                    + "   setting this record to customer abandoned for "
                    + " phoneNumber: " + phoneNumber);
                updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                    obContactInfo.getDialingListConfig(), null, null, null, 
                    null, null, null, null, phoneNumber, 
                    8, 
                    18));

                postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                    (byte) 18);
            }
        }
    }
    
    /**
     * @param gwCall The {@link GWCall}
     * @return True, if either the call rang or was successfully transferred to CUCM
     */
    private boolean isTransferToCUCMInProgressOrComplete(GWCall gwCall) {
        return  gwCall.isTransferToCUCMRinging() 
            || gwCall.isTransferToCUCMComplete();
    }
    
    /**
     * Handles the GatewayCallDisconnectBeforeTransferInProgress
     * @param obContactInfo the current {@link OutboundContactInfo}
     * @param sipCampInfo the current {@link SIPCampaignRunningInfo}
     * @param dlcID the current dialingListID
     * @param cpaCode the CPAStatusCode as received in UpdateGWCallStatusResponse
     */
    protected abstract void handleGatewayCallDisconnectBeforeTransferInProgress(
        OutboundContactInfo obContactInfo, 
        SIPCampaignRunningInfo sipCampInfo, int dlcID, CPAStatusCode cpaCode);
    
    /**
     * Uses the dialing list ID and call ID stored on the call. The leg is not cleaned up here;
     * that waits for the disconnect response.
     */
    public void processOutboundAbandonASMGwCallReqMsg(OutboundAbandonASMGwCallReqMsg msg) {
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:OutboundAbandonASMGwCallReqMsg: "+msg);
        
        GWCall gwCall = msg.getGWCall();
        
        if(gwCall == null) {
            obLog.log("GWCALL_NOT_FOUND", new Object[] {msg});
            return;
        }
        
        OutboundContactInfo obContactInfo = gwCallToOBContactInfo.get(gwCall);
        int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
        SIPCampaignRunningInfo sipCampInfo = obContactInfo.getRunningCampaignInfo();
        handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, gwCall.getDlcID());
        String phoneNumber = obContactInfo.getPhoneNumber();
        postIEFEvent(campaignID, gwCall.getDlcID(), gwCall.getCallID(), 
            phoneNumber, (byte) 3);
        updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
            (byte) 3);
    }    

    /**
     * Clean the entry from OutboundContactState
     */
    protected void getKeyAndRemoveFromOutboundContactState(OutboundContactInfo obContactInfo) {
        OutboundContactKey key = createKeyForOutboundData(obContactInfo);
        OutboundContactState.instance().removeFromOutboundCallData(key);
    }

    /**
     * Associates the CampaignStatistics instance with the 
     *  campaignID.
     * @param campID
     * @param stats
     */
    void putCampaignIDStats(int campID, CampaignStatistics stats) {
        synchronized(campaignIDStatisticsMutex) {
            campaignIDStatistics.put(campID, stats);
        }
    }

    /**
     * Updates the attempted call counters before the call status is handled.
     * @param status
     * @param phoneNumber
     * @param dlc
     * @param campaignID
     * @param sipCampInfo
     */
    protected void preProcessGWCallRespMsg(CallControlStatusCode status, 
            String phoneNumber, DialingListConfig dlc, int campaignID, 
            SIPCampaignRunningInfo sipCampInfo){
        SubsystemOutbound.instance().logMsg(DEBUG,
                "SIPDialer:preProcessGWCallRespMsg()- call status = " + status
                        + " for outbound contact number =" + phoneNumber 
                        + "dlcID: " + dlc.getDialingListID());

        // update campaign data statistics 
        incrementAttemptedCounterInCampaignStatistics(campaignID, phoneNumber);
        // Half-hour counts are kept for every campaign that has an entry, while CampaignStatistics
        // exist only for predictive campaigns.
        HalfHourCampaignData halfHourCampaignData = halfHourData.get(campaignID);    
        if(halfHourCampaignData != null)
            halfHourCampaignData.incrementAttemptedCalls(1);
        // This event with code 101 is posted for every non-RINGING response, whether or not
        // statistics exist for the campaign.
        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(campaignID, (byte)101));        
    }

    /**
     * If the campaign is a predictive campaign , then initializes the campaign statistics 
     * latest.
     * @param sipCampInfo
     */
    private CampaignStatistics initializeCampaignStatisticsForPredictiveCampaign(
            SIPCampaignRunningInfo sipCampInfo) {
        CampaignStatistics campaignStatistics = null;
        // Only dialer type 1, which getCurrentLinesPerResource logs as predictive, gets a
        // statistics instance. For other campaigns every statistics update in this class finds no
        // entry and does nothing.
        int algorithmType = sipCampInfo.getDialer();
        // Statistics are kept for predictive campaigns only.
        if(algorithmType != 1)
           return campaignStatistics;
        campaignStatistics = new CampaignStatistics();
        int campaignID = sipCampInfo.getCampaignID();
        // This is called while removeAndReinitializeCampaignIDStats already holds
        // campaignIDStatisticsMutex. putCampaignIDStats takes the same monitor again, which Java
        // allows because monitors are reentrant.
        putCampaignIDStats(campaignID, campaignStatistics);
        if (obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG3, "SIPDialer:initializeCampaignStatisticsForPredictiveCampaign "
                + "- adding campaignStatistics for campaignID:" + campaignID);
        return campaignStatistics;
    }

    
    /**
     * Like the other place-call response handlers, this updates the contact only while CPA is
     * enabled. It always cleans up the leg.
     */
    protected void processRemoteDisconnectEvent(GWCall gwCall, 
            String phoneNumber, DialingListConfig dlc, 
            int campaignID, GWCallStateMonitorThread custRNAThread,
            String callID, SIPCampaignRunningInfo sipCampInfo) {
        
        if (gwCall.isCpaEnabled()) {
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                dlc, null, null, null, null, null, null, null, 
                phoneNumber, 8, 
                18));
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                dlc.getDialingListID());
            postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                phoneNumber, (byte) 18);
        }
        cleanupGWCallLeg(gwCall);
    }
    
    /**
     * Number of calls which are not voice calls, will be updated.
     * @param sipCampInfo
     */
    protected void handleNonVoiceCallsInCampaignRunningInfo(
            SIPCampaignRunningInfo sipCampInfo, int dlcId) {
        // Update the sipcampInfo about nonVoice calls.
        sipCampInfo.incrementNonLiveVoiceCalls(1, dlcId);
    }

    protected void processLocalDisconnectEvent(GWCall gwCall, 
            String phoneNumber, DialingListConfig dlc, 
            int campaignID, GWCallStateMonitorThread callStateMonitorThread,
            String callID, SIPCampaignRunningInfo sipCampInfo) {
        
        // With CPA disabled, the contact was already updated in processCallRingingEvent, so only
        // cleanup remains.
        if (gwCall.isCpaEnabled()) {
            // customer RNA scenario.
            boolean callStateMonitorTimedOut = false;
            // In case of invalid contact scenario, the gwCallWaitTimeoutThread
            // could be null. This is because , the thread is started only after
            // the gateway updates call as RINGING.
            if (callStateMonitorThread != null)     
                callStateMonitorTimedOut = callStateMonitorThread.isTimedOut();
            // A timed-out monitor thread gives result 15 when ringing was received but the call
            // was not answered, and result 17 otherwise.
            if (callStateMonitorTimedOut) {
                // Based on whether the RINGING response was received
                // RNA or CANCELLED
                int callResult = 17;
                // RNA here means ringing was received but the call was not answered.
                if (isGWCallRNA(gwCall)) 
                    callResult = 15;
                // this is a case if customer RNA
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:processLocalDisconnectEvent: this is a case if customer rna " +
                        "for phone number: " + phoneNumber);
                updateContactsMsgQ.post(
                    new OutboundSIPUpdateContactMsg(
                        dlc, null, null, null, null, null, null, null, 
                        phoneNumber, 8, 
                        callResult));
                handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                    dlc.getDialingListID());
                postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                    phoneNumber, (byte)callResult);
            } else if (!gwCall.isCpaComplete()) {
                // Without a monitor timeout and without a CPA result, the contact gets result 11.
                // When CPA has completed and no timeout occurred, nothing is posted here, because
                // the CPA handler already updated the contact.
                updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                    dlc, null, null, null, null, null, null, null,
                    phoneNumber, 8,
                    11));
                handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlc.getDialingListID());
                postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                    phoneNumber, (byte) 11);
            }
        }
        cleanupGWCallLeg(gwCall);
    }

    /**
     * @param gwCall
     * @return true if ringing was received but the call was not answered
     */
    private boolean isGWCallRNA(GWCall gwCall) {
        return gwCall.isRingingReceived() && !gwCall.isCallAnswered();
    }

    /**
     * @param gwCall
     * @param phoneNumber
     * @param dlc
     * @param campaignID
     * @param custRNAthread
     * @param callID
     * @param sipCampInfo
     */
    protected void processCallCancelledEvent(GWCall gwCall, 
            String phoneNumber, DialingListConfig dlc, 
            int campaignID, GWCallStateMonitorThread custRNAthread,
            String callID, SIPCampaignRunningInfo sipCampInfo) {
        if (gwCall.isCpaEnabled()) {
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                dlc, null, null, null, null, null, null, null, phoneNumber, 
                8,
                17));
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                dlc.getDialingListID());
            postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                phoneNumber, (byte) 17);
        }
        cleanupGWCallLeg(gwCall);
    }

    
    protected void processCallRingingEvent(GWCall gwCall,
            String phoneNumber, DialingListConfig dlc, int campaignID, String callID,
            boolean cpaStatus, SIPCampaignRunningInfo sipCampInfo) {
        // The ringing flag is set under the call's state monitor, and notifyAll wakes any thread
        // waiting on that monitor for a state change.
        Object gwCallStateMonitor = gwCall.getStateMonitor();
        synchronized (gwCallStateMonitor) {
            gwCall.setRingingReceived(true);
            // notify the thread waiting for RINGING event/or customerRNA/or CallWaitTimeout
            gwCallStateMonitor.notifyAll();
        }
        // If CPA is Disabled
        if (!cpaStatus) {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processCallRingingEvent() - "
                + "CPA is disabled on the gateway. Marking the contact as failed with retry after "
                + "delay and disconnecting the call");
            // Clearing the CPA flag makes the later place-call response handlers skip their own
            // contact update and only clean up. The contact has already been updated here with
            // result 17.
            gwCall.setCpaEnabled(false);
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                dlc.getDialingListID());
            postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
            		phoneNumber, (byte) 17);
            // The contact info is looked up again from gwCallToOBContactInfo. If the leg has no
            // entry, only the disconnect is posted.
            updateDialingListAndDisconnectCall(gwCall, gwCallToOBContactInfo.get(gwCall), 
            		(byte) 8, (byte) 17);
        }
    }
    
    
    /**
     * @param gwCall
     * @param phoneNumber
     * @param dlc
     * @param campaignID
     * @param custRNAthread
     * @param callID
     * @param sipCampInfo
     */
    protected void processInvalidCallEvent(GWCall gwCall, String phoneNumber, 
            DialingListConfig dlc, int campaignID, GWCallStateMonitorThread custRNAthread,
            String callID, SIPCampaignRunningInfo sipCampInfo) {
        
        if (gwCall.isCpaEnabled()) {
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                dlc, null, null, null, null, null, null, null, 
                phoneNumber, getDefaultDialingListCallStatusForCallDC(), 
                4));
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                dlc.getDialingListID());
            postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                phoneNumber, (byte) 4);
        }
        cleanupGWCallLeg(gwCall);
    }

    /**
     * @param gwCall
     * @param phoneNumber
     * @param dlc
     * @param campaignID
     * @param custRNAthread
     * @param callID
     * @param sipCampInfo
     */
    protected void processbusyEvent(GWCall gwCall, 
            String phoneNumber, 
            DialingListConfig dlc, int campaignID, GWCallStateMonitorThread custRNAthread,
            String callID, SIPCampaignRunningInfo sipCampInfo) {
        
        if (gwCall.isCpaEnabled()) {
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                dlc, null, null, null, null, null, null, null, phoneNumber, 
                8, 
                11));
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, 
                dlc.getDialingListID());
            postIEFEvent(campaignID, dlc.getDialingListID(), callID, 
                phoneNumber, (byte) 11);
        }
        cleanupGWCallLeg(gwCall);
    }

    /**
     * Starts the ContactRequestor Thread if it is not already running
     */
    protected static void checkAndStartContactRequestor() {
            
        //ensure thread-safe starting of the requestorThread
        crLock.lock();
        // The lock and the requestor are static, so all dialers share one requestor thread. The
        // unlock in finally releases the lock even if starting the thread throws.
        try{
            if(contactsRequestor != null && contactsRequestor.isAlive()){
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:checkAndStartContactRequestor()- OutboundIVRContactsRequestor thread already started");
            }
            else{
                contactsRequestor = SIPDialerContactRequestor.getInstance();
                contactsRequestor.start();
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:checkAndStartContactRequestor() - starting thread " 
                        + contactsRequestor);
            }
        }
        finally{
            crLock.unlock();
        }
    }
    
    /**
     * Updates the SIPCampaignRunningInfo with common values like ringNoAnswer time, 
     * Campaign Number, answeringMacTreatment value and Customer Abandon wait time
     * @param campaignConfig the current {@link CampaignConfig}
     * @param sipCampInfo  the current {@link SIPCampaignRunningInfo}
     */
    private void setCommonCampInfo(CampaignConfig campaignConfig,
            SIPCampaignRunningInfo sipCampInfo) {
        // Set the ringNoAnswerTime in sipCampaignInfo
        sipCampInfo.setRingNoAnswerTime(campaignConfig.getDialerRingNoAnswerTime());
        // Set Campaign Calling Number
        sipCampInfo.setCampaignCallingNum(campaignConfig.getCampaignCallingNum());
        sipCampInfo.setAnsweringMcTreatment(campaignConfig.getAnsweringMCTreatment());
        sipCampInfo.setLowVolumeHandledAsVoice(campaignConfig.isLowVolumeHandledAsVoice());
        sipCampInfo.setCustAbanwaitTime(campaignConfig.getAbandonedCallWaitTime());
    }

    /**
     * Processes the fields that are relevant only to that campaign.
     * @param campaignConfig the current {@link CampaignConfig}
     * @param campaignID The current campaignID for attaching the correct lines per port 
     * @param sipCampInfo  the current {@link SIPCampaignRunningInfo}
     */
    protected void populateCampaignRunningInfo(CampaignConfig campaignConfig, 
            int campaignID, SIPCampaignRunningInfo sipCampInfo) {
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:populateCampaignRunningInfo():campaignID:"+campaignID);
        
        sipCampInfo.setDialer(campaignConfig.getDialerType());
        sipCampInfo.setLinesPerPort(campaignConfig.getLinesPerPort());
        // Sets the common values to the sipCampInfo
        setCommonCampInfo(campaignConfig, sipCampInfo);
        
        
        int campaignType = sipCampInfo.getDialer();
        // Only predictive campaigns load an LPP from the database and build the algorithm.
        // getDialer is read after setDialer, so it reflects this configuration.
        if(campaignType == 1) {
            populatePredictiveCampainSpecificInfo(campaignConfig, campaignID, sipCampInfo);
        }
    }
    
    /**
     * Updates the configuration info of a running campaign when its campaign
     * configuration has changed.
     * 
     * @param campaignConfig
     * @param sipCampInfo
     */
    public void updateConfigInfoForRunningCampaign(CampaignConfig campaignConfig,
        SIPCampaignRunningInfo sipCampInfo) {
    
        // The dialer type is set first, so the predictive branch follows the new configuration
        // even if the campaign switched type.
        int dialerType = campaignConfig.getDialerType();
        float linesPerPort = campaignConfig.getLinesPerPort();
        
        sipCampInfo.setDialer(dialerType);
        setCommonCampInfo(campaignConfig, sipCampInfo);
        if(dialerType == 1) {
           updatePredictiveSpecificParameters(campaignConfig, sipCampInfo);
        }
        else {
            SubsystemOutbound.instance().logMsg(XDEBUG2, 
                "SIPDialer.updateConfigInfoForRunningCampaign() campaign is NOT PREDICTIVE");
            updateLPPInHalfHourData(campaignConfig, linesPerPort);
        }
        // This must stay after updatePredictiveSpecificParameters. That method detects an LPP
        // change by comparing the new config value with campInfo.getLinesPerPort(), which still
        // has to hold the old value at that point.
        sipCampInfo.setLinesPerPort(linesPerPort);
    }

    /**
     * Initializes the Algorithm, PredictiveCampaignParams and Measurements and attach that to the 
     *  SIPCampaignRunningInfo
     * @param campaignConfig the current {@link CampaignConfig}
     * @param campaignID the currentCampaignID 
     * @param campInfo the current {@link SIPCampaignRunningInfo}
     */
    protected void populatePredictiveCampainSpecificInfo(CampaignConfig campaignConfig, int campaignID, 
            SIPCampaignRunningInfo campInfo ) {
        float linesPerPort = -1;
        // Get the linesPerPort value from latest entry in Campaign Data table
        CampaignDataDAO campaignDataDAO =  (CampaignDataDAO) Provider.getDAO("CampaignDataDAO");
        // getLatestLPPValue returns -1 when no row exists, and only an exact -1 falls back to the
        // configured LPP. Otherwise a restarted predictive campaign resumes from the last LPP
        // written to the campaign data table.
        linesPerPort =  (float)campaignDataDAO.getLatestLPPValue(campaignID);
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:populatePredictiveCampainSpecificInfo() - "+
                    "linesPerPort value returned from database:" + linesPerPort);
        // if LPP was not found in database then, use config value. 
        if(Double.compare(linesPerPort, -1) == 0)
            linesPerPort = campaignConfig.getLinesPerPort();
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:populatePredictiveCampainSpecificInfo() - "+
                    "linesPerPort:"+linesPerPort);
        campInfo.setPredictiveLPP(linesPerPort);
        campInfo.setMaxLinesPerPort(campaignConfig.getMaxLinesPerPort());
        float callAbandonLimit = campaignConfig.getCallAbandonLimit();
        campInfo.setCallAbandonedLimit(callAbandonLimit);
        BxbAlgorithm algorithm = new BxbAlgorithm();
        int predictiveCorrectionPace = campaignConfig.getPredictiveCorrectionPace();
        double predictiveGain = campaignConfig.getPredictiveGain();
        campInfo.setPredictiveCorrectionPace(predictiveCorrectionPace);
        campInfo.setPredictiveGain(predictiveGain);
        initiatePredictiveAlgorithm(campaignConfig, campaignID, 
            campInfo, algorithm, linesPerPort);
    }
    /**
     * Populates the predictive params info into sipCampaignRunningInfo
     */
    protected void updatePredictiveSpecificParameters(CampaignConfig campConfig, SIPCampaignRunningInfo campInfo){
        // Runs for predictive campaigns when their configuration changes. The algorithm object
        // stays in place and only its parameters change.
        SubsystemOutbound.instance().logMsg(XDEBUG, "CampaignListener.setPredictiveSpecificParameters() "
            + "for PREDICTIVE campaign :" + campConfig);
        float callAbandonedLimit = campConfig.getCallAbandonLimit(); 
        float linesPerPortMax = campConfig.getMaxLinesPerPort();
        float linesPerResource = campConfig.getLinesPerPort();
        
        BxbAlgorithm algorithm = campInfo.getPredictiveAlgorithm();
        int predictiveCorrectionPace = campConfig.getPredictiveCorrectionPace(); 
        double predictiveGain = campConfig.getPredictiveGain();
        // Update the sipCampInfo's algorithm objects
        if(algorithm != null){
            float origLinesPerResource = campInfo.getLinesPerPort();
            // Float tolerance of 0.0001: a change from 1.5 to 1.50005 is ignored, while 1.5 to 1.6
            // resets the predictive LPP and the algorithm's LPP. An unchanged config LPP therefore
            // never overwrites an LPP the algorithm has corrected.
            if (Math.abs(linesPerResource - origLinesPerResource) > 0.0001F ) {
                algorithm.setLinesPerPort(linesPerResource);
                campInfo.setPredictiveLPP(linesPerResource);
                updateLPPInHalfHourData(campConfig, linesPerResource);
                SubsystemOutbound.instance().logMsg(XDEBUG2, "CampaignListener.setPredictiveSpecificParameters"+
                    "() setting Lines Per Port to :"+ linesPerResource);
            }
            
            AlgorithmParams algorithmParams = algorithm.getParams();
            if(algorithmParams != null){
                // Each parameter is pushed into the algorithm only when it differs from the value
                // stored in campInfo. The stores at the end of this method make the next config
                // update compare against these values.
                if(predictiveCorrectionPace != campInfo.getPredictiveCorrectionPace()) {    
                    algorithmParams.setPredictiveCorrectionPace(predictiveCorrectionPace);
                    SubsystemOutbound.instance().logMsg(XDEBUG2, 
                        "CampaignListener.setPredictiveSpecificParameters() setting"
                        +" PredictiveCorrectionPace to :"+predictiveCorrectionPace);
                }
                if(predictiveGain != campInfo.getPredictiveGain()) {        
                    algorithmParams.setPredictiveGain(predictiveGain);
                    SubsystemOutbound.instance().logMsg(XDEBUG2, 
                        "CampaignListener.setPredictiveSpecificParameters()"
                        +" setting PredictiveGain to :"+predictiveGain);
                }
                if(callAbandonedLimit != campInfo.getCallAbandonedLimit()) {        
                    algorithmParams.setAbandonRateMax(callAbandonedLimit/100f);
                    SubsystemOutbound.instance().logMsg(XDEBUG2, "CampaignListener.setPredictiveSpecificParameters()"
                        +" setting CallAbandonedLimit to :"+callAbandonedLimit);
                }
                if(linesPerPortMax != campInfo.getMaxLinesPerPort()) {              
                    algorithmParams.setLinesPerPortMax(linesPerPortMax);
                    SubsystemOutbound.instance().logMsg(XDEBUG2, "CampaignListener.setPredictiveSpecificParameters()"
                        +" setting LinesPerPortMax to :"+linesPerPortMax);
                }
            }
        }
        else{
            SubsystemOutbound.instance().logMsg(XDEBUG2, "CampaignListener.setPredictiveSpecificParameters() "
                + "algorithm object is null, therefore not setting algorithmParams values");
        }
        
        //assign the new values to sipCampInfo
        campInfo.setPredictiveCorrectionPace(predictiveCorrectionPace);
        // These values are stored even when the algorithm is null, so campInfo always reflects the
        // latest configuration.
        campInfo.setPredictiveGain(predictiveGain);
        campInfo.setMaxLinesPerPort(linesPerPortMax);
        campInfo.setCallAbandonedLimit(callAbandonedLimit);
        
    }

    /**
     * Update the lines per port value in half hour data
     * @param campConfig
     * @param linesPerResource
     */
    private void updateLPPInHalfHourData(CampaignConfig campConfig, float linesPerResource) {
        HalfHourCampaignData halfhourdataprog = 
            halfHourData.get(campConfig.getCampaignID());
        if(halfhourdataprog!=null){
            halfhourdataprog.setLppValue(linesPerResource);
        }
    }
 
    /**
     * Initializes the Predictive Algorithm and all the parameters required for it.  
     * @param campaignConfig the current {@link CampaignConfig}
     * @param campaignID The current campaignID
     * @param sipCampInfo the current {@link SIPCampaignRunningInfo}
     * @param algorithm the current {@link BxbAlgorithm}
     * @param linesPerPort the Number of Lines allowed per port
     */
    private void initiatePredictiveAlgorithm(CampaignConfig campaignConfig, 
        int campaignID, SIPCampaignRunningInfo sipCampInfo, BxbAlgorithm algorithm,
        double linesPerPort) {
        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:initiatePredictiveAlgorithm()");
        algorithm.initialize();
        AlgorithmParams params = new AlgorithmParams();
        // The configured abandon limit is divided by 100 before it reaches the algorithm. For
        // example, a limit of 3 is passed as 0.03.
        params.setAbandonRateMax(campaignConfig.getCallAbandonLimit()/100f);
        params.setPredictiveCorrectionPace(campaignConfig.getPredictiveCorrectionPace());
        params.setPredictiveGain(campaignConfig.getPredictiveGain());
        
        params.setCampaignID(campaignID);
        params.setLinesPerPortMax(campaignConfig.getMaxLinesPerPort());
        
        algorithm.setParams(params);
        Measurements measurements = new Measurements();
        // The measurements start from the same LPP the campaign runs with.
        // computePredictiveAlgorithm refreshes it from getPredictiveLPP on every iteration.
        measurements.setLinesPerPort((float)linesPerPort);
        sipCampInfo.setMeasurements(measurements);
        sipCampInfo.setPredictiveAlgorithm(algorithm);
    }
    
    /**
     * Create a HalfHourReport Data structure
     * @param campaignID
     * @return
     */
    private HalfHourCampaignData initHalfHourData(int campaignID, double linesPerPort){
        HalfHourCampaignData halfHourCampaignData = new HalfHourCampaignData();
        if(obLog.isEnabled(XDEBUG3))
            obLog.debug(XDEBUG3, "SIPDialer:initHalfHourData() for campaignID:"+campaignID);

        // Each call replaces any existing half-hour entry for the campaign, which also resets its
        // counts.
        halfHourCampaignData.setLppValue(linesPerPort);
        // The below datastructure is used for accumulating the Attempted Calls, Abandoned etc 
        halfHourData.put(campaignID, halfHourCampaignData);
        return halfHourCampaignData;
    }

    /**
     * Initiates the TimerTask which writes the half an hour data .
     * @param campaignConfig
     * @param campaignID
     * @param linesPerPort
     * @return
     */
    TimerTask initiateHalfHourReportData(CampaignConfig campaignConfig,final int campaignID, double linesPerPort){

        // The half-hour entry is created before the task is scheduled, so the first run always
        // finds it. The returned task is the same one stored via setReportTaskRef, which
        // processOutboundStopCampaignMsg cancels.
        HalfHourCampaignData halfHourCampaignData = initHalfHourData(campaignID, linesPerPort);
        // The first write is aligned to the write interval relative to the campaign start time
       
        int campStartTime = campaignConfig.getStartTime();
        int curTimeDayMins = DialerUtil.getCurDayMinsPast00GMT();
        
        // Worked example: the default 1,800,000 ms interval gives 30 minutes.
        int intervalInMins = CAMPAIGN_DATA_WRITE_INTERVAL/(60*1000);
        
        int delay = DialerUtil.getDelayForCampaignDataWriteStart(campStartTime, intervalInMins);
       
        // The first write runs after delay minutes, so the window it reports starts one interval
        // earlier. Example: current time 615 (10:15 GMT), interval 30 and delay 15 give 615 - 15 =
        // 600. The first run at 630 then reports 600 to 630.
        int initStartGMTMinsPast00 = curTimeDayMins - (intervalInMins - delay);
        
        SubsystemOutbound.instance().logMsg( DEBUG,
            "SIPDialer:initiateHalfHourReportData() - campaign start time (GMT mins past 00 ) - " + campStartTime +
            " , delay (mins) ="+delay+" , initStartGMTMinsPast00 (mins) ="+initStartGMTMinsPast00);
        
        halfHourCampaignData.setCurrentStartTimeForReport(initStartGMTMinsPast00);
       

        TimerTask reportTask = new TimerTask() {
            public void run(){
                // The TimerTask catches Throwable because an exception escaping run() ends the
                // java.util.Timer thread. That would cancel the report tasks of every campaign
                // scheduled on halfHourTimer.
                try{
                    writeHalfAnHourData( campaignID);
                }
                catch(Throwable  th){
                    SubsystemOutbound.instance().logMsg( LogLevels.DEBUG,
                        "SIPDialer:initiateHalfHourReportData:writeHalfAnHourData- Error while writing half hour data.",th);
                }
            }
        };
        halfHourCampaignData.setReportTaskRef( reportTask);
        // The first delay is in minutes and converted with long arithmetic. The period is the
        // interval value read at the moment of scheduling, so a later change to the static
        // interval does not affect an already scheduled task.
        halfHourTimer.schedule(  reportTask,
                delay*60L*1000L,
                CAMPAIGN_DATA_WRITE_INTERVAL );
   
        return reportTask;
    }

    /**
     * Write the attempted calls, abandoned call, live voice calls for the last half an hour
     * for the give campaign Id 
     * @param campaignID
     */
    private void writeHalfAnHourData(int campaignID) {
        // When the campaign's half-hour entry is gone, as after a stop, a timer run that still
        // fires only logs and writes nothing.
        int totalAttemptedCalls = 0;
        int totalAbandonedCalls = 0;
        int totalLiveVoiceCalls = 0;
        HalfHourCampaignData halfHourCampaignData = 
            halfHourData.get(campaignID);
        
        if(halfHourCampaignData != null){
            //The attempted calls, abandoned calls, voice calls are retrieved and
            //written to database
            totalAttemptedCalls = halfHourCampaignData.getAttemptedCalls();
            totalAbandonedCalls = halfHourCampaignData.getAbandonedCalls();
            totalLiveVoiceCalls = halfHourCampaignData.getLiveVoiceCalls();
            // The counters are reset before the database write. The checked exceptions below are
            // only logged, and the counts taken here are not added back.
            halfHourCampaignData.resetCounters();
            // Check whether it is avilable in Campaign Data table of database
            try {
                insertOrUpdateCampaignData(campaignID,
                    totalAttemptedCalls, totalAbandonedCalls, totalLiveVoiceCalls, halfHourCampaignData);
            } catch (ConfigException e) {
                if (obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "Error retreiving config object ", e);
            } catch (IOException e) {
                if (obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "Error for config object ", e);
            } catch (ClassNotFoundException e) {
                if (obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "Cannot load config object class ", e);
            }
        }
        else{
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:writeHalfAnHourData - halfHourCampaignData is null for campaignID="+campaignID);
        }
    }

    /**
     * Inserts a new row in CAMPAIGNDATA (or) updates the exiisting row for this campaignid.
     * When a new row is inserted, the previous interval's row is marked inactive.
     * @param campaignID
     * @param totalAttemptedCalls
     * @param totalAbandonedCalls
     * @param totalLiveVoiceCalls
     * @param halfHourCampaignData
     * @throws IOException 
     * @throws ConfigException 
     * @throws ClassNotFoundException 
     */
    private void insertOrUpdateCampaignData(int campaignID, int totalAttemptedCalls,
            int totalAbandonedCalls, int totalLiveVoiceCalls,
            HalfHourCampaignData halfHourCampaignData) throws ConfigException, IOException, ClassNotFoundException {
        Date sTime;
        Date eTime;
        CampaignDataEntity campDataEntity;
        //set the start time and end time based on existing values
        int startTime = halfHourCampaignData.getCurrentStartTimeForReport();
        int halfAnHourInterval = CAMPAIGN_DATA_WRITE_INTERVAL/60000;
        sTime = new Date();
        eTime = new Date();

        // sTime and eTime are passed in as fresh Date objects and used below as the bounds of the
        // window being written.
        int nextStartTime = 
            DialerUtil.setStartDateAndEndDateForCampaignData(
                startTime, CAMPAIGN_DATA_WRITE_INTERVAL, 
                sTime, eTime);
        
        // The report start time is advanced before any database access. A failed write therefore
        // does not make the next run report the same window again.
        halfHourCampaignData.setCurrentStartTimeForReport(nextStartTime);
        
        CampaignDataDAO campaignDataDAO = (CampaignDataDAO) Provider.getDAO("CampaignDataDAO");

        campDataEntity = (CampaignDataEntity) campaignDataDAO.readCampaignData(campaignID, sTime, eTime);

        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:insertOrUpdateCampaignData : startTime = " +
            sTime + " ,endTime = " + eTime +
            " readCampaignData " + campDataEntity + ", halfAnHourInterval="+halfAnHourInterval);
        // A row already exists for this window, for example when the stop handler and the timer
        // both write in the same interval. The new counts are added to the stored ones rather than
        // replacing them.
        if (campDataEntity != null) {
            campDataEntity.setAttemptedcalls(campDataEntity.getAttemptedcalls()
                + totalAttemptedCalls);
            campDataEntity.setAbandonedcalls(campDataEntity.getAbandonedcalls()
            	+ totalAbandonedCalls);
            campDataEntity.setVoicecalls(campDataEntity.getVoicecalls()
            	+ totalLiveVoiceCalls);
            // Set current linesPerPort value
            campDataEntity.setLinesperport(
                    new BigDecimal(halfHourCampaignData.getLppValue())
                    );
            campaignDataDAO.txUpdate(campDataEntity);

            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:insertOrUpdateCampaignData : updated the following entry " +
                campDataEntity.toString() + " with following values - attemptedCalls=" + 
                campDataEntity.getAttemptedcalls() + ", liveVoiceCalls=" + campDataEntity.getVoicecalls()
                + ", abandonedCalls=" + campDataEntity.getAbandonedcalls() );
        } else {
            // First create the row for current
            campDataEntity = new CampaignDataEntity();
            CampaignDataEntityPK campaignDataEntityPK = new CampaignDataEntityPK();
            campaignDataEntityPK.setCampaignid(campaignID);
            campDataEntity.setCampaignDataEntityPK(campaignDataEntityPK);
            campDataEntity.setStartdate(sTime);
            campDataEntity.setEnddate(eTime);
            campDataEntity.setAttemptedcalls(totalAttemptedCalls);
            campDataEntity.setAbandonedcalls(totalAbandonedCalls);
            campDataEntity.setVoicecalls(totalLiveVoiceCalls);
            // Set the current linesPerPort
            campDataEntity.setLinesperport(
                    new BigDecimal(halfHourCampaignData.getLppValue())
                    );
            // Only the newest window's row is created active. The row for the window just before
            // it is marked inactive below.
            campDataEntity.setActive(true);

            campaignDataDAO.txCreate(campDataEntity);
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:insertOrUpdateCampaignData : created the following entry " +
                campDataEntity.toString() + " with following values - attemptedCalls=" + 
                campDataEntity.getAttemptedcalls() + ", liveVoiceCalls=" + campDataEntity.getVoicecalls()
                + ", abandonedCalls=" + campDataEntity.getAbandonedcalls() );

            //Now go back one halfAnHourInterval interval and mark that record as inactive
            eTime.setTime(sTime.getTime());
            // Worked example with a 30-minute interval: after creating the 10:00 to 10:30 row,
            // eTime becomes 10:00 and sTime becomes 09:30, so the 09:30 to 10:00 row is the one
            // deactivated. If that row is missing, this is only logged.
            sTime.setTime(sTime.getTime() - CAMPAIGN_DATA_WRITE_INTERVAL);
            campDataEntity = (CampaignDataEntity) campaignDataDAO.readCampaignData(campaignID, sTime, eTime);

            if (campDataEntity == null) {
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:insertOrUpdateCampaignData : could not read older campaigndata " +
                    "record with startTime = " + sTime + " ,endTime = " + eTime);
            } else {
                //Mark this as inactive and mark dateinactive too
                campDataEntity.setActive(false);
                // The inactive date is converted with Util.convertToGMTCalendar before it is
                // stored.
                Calendar dateinactive = 
                    Util
                        .convertToGMTCalendar(new Date());
                campDataEntity.setDateinactive(dateinactive.getTime());
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:insertOrUpdateCampaignData : marking record " +
                    "inactive for older campaigndata record with startTime = " + 
                    sTime + " ,endTime = " + eTime);
                campaignDataDAO.txUpdate(campDataEntity);
            }
        }
    }

    /**Since Classes like IVRDialer, AgentDialer and AgentLessDialer will differ
     * in the way the removeFromDataStructures is done, there is a need to allow them
     * have their own implementation of this method.
     * However, this means that there is a synchronized version of the method caused by the
     * processOutboundStopCampaignMsg() to ensure thread=safety for the removing of the
     * above mentioned data structures.<br>
     * So that the state of the remaining updates of data structures like stats etc etc can be
     * removed in the processOutboundStopCampaignMSg.*/
    protected void removeFromDataStructuresWhileCampaignStop(int campaignID) {
        // Runs inside the synchronized processOutboundStopCampaignMsg. Overrides get the same
        // exclusion with no locking of their own.
        CampaignConfig.removeCampaign(campaignID);
        runningCampaigns.remove(campaignID);
    }

    /**
     * Removes the campaign from the running campaigns, writes and stops the
     *  half hour data and removes the campaign data from the database.
     * @param msg
     */
    synchronized public void processOutboundStopCampaignMsg(
            OutboundStopCampaignMsg msg) {
        // The order matters. The campaign is first removed from runningCampaigns, so
        // getNumberOfContactsToDial returns 0 for it. Then the pending half-hour counts are
        // written. Then the half-hour entry is removed and its timer task cancelled. After that
        // the campaign data is deleted and the stopped event posted. The method is synchronized,
        // so stops on this dialer never run at the same time.
        try {
            int campaignID = msg.getCampaignID();
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:processOutboundStopCampaignMsg() campaignID:"+campaignID);
            
            // Remove campaign from runningCampaigns Map
            removeFromDataStructuresWhileCampaignStop(campaignID);
            
            // Write any remaining data which has not been written.
            writeHalfAnHourData(campaignID);
            
            // Removing from halfHourData, stops the periodic writing of halfhourData to
            // CampaignData table.
            HalfHourCampaignData campData = 
                halfHourData.remove(campaignID);
            // The entry has already left halfHourData at this point, so a timer run still in
            // progress finds no entry and writes nothing.
            if(campData != null){
              obLog.debug("SIPDialer:processOutboundStopCampaignMsg - campaignID:"+
                  campaignID+" - Stopping the campaign data write task.");
              TimerTask taskref = campData.getReportTaskRef();
              if(taskref != null){
                  (campData.getReportTaskRef()).cancel();
                  // Clearing the reference means the task is cancelled at most once through this
                  // entry.
                  campData.setReportTaskRef(null);
              }

            }
            
            // Remove campaign information from DB
            DialerUtil.deleteAllCampaignDataForCampaign(campaignID);

            //Post OutboundCampaignStoppedEvent to SessionManager.
            SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignStoppedEvent(campaignID));
        } catch (Exception e) {
            obLog.log("CAUGHT_EXCEPTION", 
                new Object[] {"SIPDialer:processOutboundStopCampaignMsg - throws exception ", e} );
        }
    }
    
    /**
     * Writes a message to obLog with level: XDEBUG.
     * @param msg
     */
    protected void obLogXDebug(String msg){
        if(obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG, msg);
    } 
    
    /**
     * @param campaignID
     * @param numAlreadyFetchedContacts
     * @return True if more contacts can be dialed than have already been fetched
     */
    public boolean canDialNextContact(int campaignID,
            int numAlreadyFetchedContacts) {
        // getNumberOfContactsToDial can start a new iteration as a side effect. Example: with 10
        // contacts left and 10 already fetched this returns false; with 0 left, a new iteration of
        // 25 makes 25 - 10 > 0 true.
        return (getNumberOfContactsToDial(campaignID) - numAlreadyFetchedContacts) > 0;
    }

    /**
     * Checks if sipCampaignRunningInfo is valid and retrieves the total number of contacts to
     * dial in the current campaign. 
     * If the current number of record set returned to dial is complete, then it updates 
     *  the LPP value and resets its counters  and initialize the measurements in the algorithm 
     *  and get a new set of records.
     * Return 0 if sipCampaignRunningInfo is not valid.  
     * Return 0 if getTotalNumContactsInCurrentIteration() is 0
     * @param  campaignID The campaignID of the active campaign
     * @return The numLocal setContacts to dial
     */
    public int getNumberOfContactsToDial(int campaignID){ 
        // Returns 0 for an unknown campaign and also when an exception is caught.
        int numContacts = 0;
        try {
            SIPCampaignRunningInfo sipCampInfo
            			= getSIPCampaignInfo(campaignID);
            if (sipCampInfo != null) {
                int totalCallsDialed = sipCampInfo.
                    getNumContactsDialedInCurrentIteration();
                // Example: 20 contacts in the iteration with 20 dialed gives 0. That triggers the
                // LPP recomputation and a new iteration.
                numContacts =  
                    sipCampInfo.getTotalNumContactsInCurrentIteration() -
                    totalCallsDialed;
                
                if (numContacts <= 0) {
                    // The LPP is recomputed from the statistics of the finished iteration before
                    // the next iteration's size is requested. The reset statistics then collect
                    // counts for the new iteration only.
                    computeModifiedLPPAndRefreshCampaignStatistics(sipCampInfo);
                    numContacts = beginNewDialOutIteration(campaignID);
                    // If the new iteration yields no contacts, the iteration counters are left
                    // unchanged. The next call then runs the LPP recomputation and asks for a new
                    // iteration again.
                    if (numContacts > 0) {
                        sipCampInfo.setTotalNumContactsInCurrentIteration(numContacts);
                        sipCampInfo.setNumContactsDialedInCurrentIteration(0);
                        SubsystemOutbound.instance().logMsg(DEBUG, 
                            "SIPDialer:getNumberOfContactsToDial() campaignID:" + 
                                campaignID + " numContacts = " + numContacts);
                    }
                }
            } else {
                SubsystemOutbound.instance().logMsg(DEBUG, 
                    "SIPDialer:getNumberOfContactsToDial() - sipCampInfo is null for campaignID:" + 
                        campaignID);
            }
        } catch (Exception e) {
            obLog.log("CAUGHT_EXCEPTION", 
                new Object[] {"SIPDialer:getNumberOfContactsToDial() - " +
                    "throws exception ", e} );
        }

        return numContacts;
    }

    /**
     * Start of new iteration of Dial out
     * Get the numberContacts
     * @return numberContacts
     */
    public abstract int beginNewDialOutIteration(int campaignID);

    /**
     * @param sipCampInfo
     * @return the lines per port of a progressive campaign or the predictive LPP of a
     * predictive campaign, 0 otherwise
     */
    public float getCurrentLinesPerResource(SIPCampaignRunningInfo sipCampInfo) {
        // Type 2 returns the configured LPP, type 1 the predictive LPP, and any other type returns
        // 0.
        int algorithmType = sipCampInfo.getDialer();
        float linesPerPort = 0;
        if(algorithmType == 2) {
           linesPerPort = sipCampInfo.getLinesPerPort();
           SubsystemOutbound.instance().logMsg(XDEBUG, 
                   "SIPDailer:getCurrentLinesPerResource - Progressive campaign is returning LPP = "
                   +linesPerPort);
        }
        else if(algorithmType == 1){
            linesPerPort = sipCampInfo.getPredictiveLPP();
            SubsystemOutbound.instance().logMsg(XDEBUG, 
            "SIPDialer:getCurrentLinesPerResource - Predictive campaign is returning LPP = " 
             + linesPerPort);
        }
        return linesPerPort;
    }

    /**
     * Checks whether the contact can be dialed now:
     * 1. A callback contact must be within the callback time limit.
     * 2. Other contacts must be within the valid local time range.
     * 3. If it returns false, the contact has been updated in the dialing list.
     * @param obContactInfo the current {@link OutboundContactInfo}
     * @return true if the deueued contacts are valid contacts
     */
    
    protected boolean findValidContact(OutboundContactInfo obContactInfo) {
        boolean retValue = false;
        if (obContactInfo != null) {
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:findValidContact() - processing contact in queue " + obContactInfo);
            if(obContactInfo.isCallback()) {
                Date callbackDateTime = obContactInfo.getDialingListConfig().
                        getCallbackDateTime();
                int limit = CampaignMgr.instance().getCallbackTimeLimit(obContactInfo.
                        getDialingListConfig().getCampaignID());
                // The callback limit is multiplied by 60 before the check. For example, 15 becomes
                // 900.
                if(cmUtil.isInCallbackTimeLimit(callbackDateTime , limit * 60)) {
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:findValidContact() - callback is within timelimit");
                    retValue = true;
                }
                else {
                    updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                        obContactInfo.getDialingListConfig(), null, null, null, 
                        null, null, null, null, 
                        obContactInfo.getPhoneNumber(),
                        1, 
                        13));
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:findValidContact() - callback is not within timelimit");
                    retValue = false;
                }
            }
            else {
                if (cmUtil.isValidLocalTime(
                    obContactInfo.getDialingListConfig(), 
                    obContactInfo.getUnformattedPhoneNumber())){
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:findValidContact() - "
                        +"contact's local time is within valid range");
                    retValue = true;
                }
                else {
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:findValidContact() - "
                        +"contact's local time is NOT within valid range");
                    DialingListConfig dlc = obContactInfo.getDialingListConfig();
                    // A contact outside its valid local time is requeued with status 6 if it is a
                    // retry and 1 otherwise. No call result is set.
                    int callstatus = (dlc.isRetry()? 6 : 1);
                    SubsystemOutbound.instance().logMsg(DEBUG, 
                        "SIPDialer:findValidContact() - The callstatus to be updated : " + callstatus);
                    updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
                            dlc, callstatus));
                    
                    retValue = false;
                }
            }
        }
        else {
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:findValidContact() - obContactInfo is null");
            // A null contact is reported as valid.
            retValue = true;
        }
        return retValue;
    }

    /**
     * Clears the CampaignStatistics for the campaign and reinitilizes it.
     * @param campInfo
     */
    protected CampaignStatistics removeAndReinitializeCampaignIDStats(SIPCampaignRunningInfo campInfo) {
        // If the current instance has no attempted calls, it is kept and null is returned.
        // computePredictiveAlgorithm then returns the current LPP unchanged, and the counts keep
        // building up until an attempt is made.
        CampaignStatistics retVal = null;
        int campaignID = campInfo.getCampaignID();
        synchronized (campaignIDStatisticsMutex) {
            // Statistics are swapped under the mutex that also guards every increment. Each count
            // therefore lands either in the snapshot returned here or in the new instance.
            CampaignStatistics curVal =
                campaignIDStatistics.get(campaignID);
            //  initialize only if the ConcurrentHashMap would yield non-zero values
            if(curVal == null || curVal.getAttemptedCalls() > 0) {
                retVal = campaignIDStatistics.remove(campaignID);
                // Initilaize each time for predictive campaigns only.
                initializeCampaignStatisticsForPredictiveCampaign(campInfo);
            }
        }
        return retVal;
        
    }
    
    /**
     * Computes and sets the Predictive algorithm lPP values.
     * @param campInfo
     * @param campaignStatistics
     */
    protected double computeAndSetPredictiveLPP(SIPCampaignRunningInfo campInfo, 
            CampaignStatistics campaignStatistics) {
        // Dialer types other than 1 and 2 get 1.0, and that value is also stored as the predictive
        // LPP.
        double linesPerPort = 1.0;// default value.
        int campaignID = campInfo.getCampaignID();
        
        int algorithmType = campInfo.getDialer();
        if(algorithmType == 2) {
           linesPerPort = campInfo.getLinesPerPort();
           SubsystemOutbound.instance().logMsg(DEBUG, 
               "SIPDialer:computeAndSetPredictiveLPP - Progressive campaign "
                   + campaignID + " is returning LPP = " +linesPerPort);
        }
        else if(algorithmType == 1){
            linesPerPort = computePredictiveAlgorithm(campInfo, campaignStatistics);
            SubsystemOutbound.instance().logMsg(DEBUG, 
                "SIPDialer:computeAndSetPredictiveLPP - Predictive campaign " 
                + campaignID + " is returning LPP = " + linesPerPort);
        }
        // For a progressive campaign the predictive LPP is set to the configured LPP, so both
        // getters agree.
        campInfo.setPredictiveLPP((float)linesPerPort);
        return  linesPerPort;
        
    }
    
    /**
     * Compute the corrected LPP using the Predictive Algorithm
     * @param campInfo
     * @param campaignStatistics
     * @return
     */
    private double computePredictiveAlgorithm(SIPCampaignRunningInfo campInfo, 
            CampaignStatistics campaignStatistics) {
        // Without a statistics snapshot, the current predictive LPP is returned unchanged.
        double lppValue = campInfo.getPredictiveLPP();
        int campaignID = campInfo.getCampaignID();
        
        if (campaignStatistics == null) {
            SubsystemOutbound.instance().logMsg(XDEBUG5, 
                "SIPDialer:computePredictiveAlgorithm - campaignStatistics is null for predictive campaign "
                    + "with campaignID:" + campaignID +
                ". Returning the current LPP value : " + lppValue);
            return lppValue;
        }
        BxbAlgorithm algorithm = campInfo.getPredictiveAlgorithm();
        
        // Cumulative corrections are switched on once the cumulative voice calls exceed six times
        // the correction pace. For example, a pace of 50 needs more than 300. The check uses the
        // totals from before this iteration's counts are added, and nothing here switches the flag
        // back off.
        Measurements measurements = campInfo.getMeasurements();
        // Once 6 times the PredictiveCorrectionPace value number of tries
        // have been made to do the predictive calculation
        // then only apply cum corrections else don't apply cum corrections
        if (measurements.getCumVoiceCalls() > 
            campInfo.getPredictiveCorrectionPace() * 6.0) {
            measurements.setApplyCumCorrections(true);
        } 
        populateMeasurementsValuesForAlgorithm(measurements, campaignStatistics);
        
        // This LPP would always be the "start" + any corrections.
        measurements.setLinesPerPort(campInfo.getPredictiveLPP());
        SubsystemOutbound.instance().logMsg(XDEBUG, 
            "Predictive: SIPDialer:computePredictiveAlgorithm - Dialer is passing following "
            + "measurement parameters to Predictive Algorithm : " + measurements);
        // Compute the corrected LPP
        CorrectionOutput correctionOutput = algorithm.getOutput(measurements);
        // Get the latest LPP set by the Predictive Algorithm
        if (correctionOutput.hasLPPCorrection()) {
            lppValue = correctionOutput.getCorrectedLPP();
            SubsystemOutbound.instance().logMsg(XDEBUG, 
                "Predictive: SIPDialer:computePredictiveAlgorithm -  algorithm "
                +" corrected the LPP value to : " + lppValue);
        } else {
            // Without a correction, the LPP stays at the campaign's current predictive LPP.
            lppValue = campInfo.getPredictiveLPP();
            SubsystemOutbound.instance().logMsg(XDEBUG, 
                "Predictive: SIPDialer:computePredictiveAlgorithm - "
                + "algorithm did not correct the LPP value, " 
                + "returning the previous LPP value : " + lppValue);
        }
        // For Logging and Reporting purposes
        HalfHourCampaignData halfhourDataPred = 
            halfHourData.get(campaignID);
        if (halfhourDataPred != null) {
            SubsystemOutbound.instance().logMsg(XDEBUG5, 
                "Predictive: SIPDialer:computePredictiveAlgorithm - " +
                "Setting the update LPP value to halfHourData. " +
                "LPP Value  = " + lppValue);
            // The half-hour LPP is updated so the next campaign data write records the LPP in
            // effect.
            halfhourDataPred.setLppValue(lppValue);
        }
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "Predictive: SIPDialer:computePredictiveAlgorithm - "
            + "Algorithm is returning LPP value = " + lppValue);
        return lppValue;
    }
    /**
     * Copies one iteration's counts into the measurements and adds them to the running totals. A
     * null snapshot contributes zeros.
     */
    private void populateMeasurementsValuesForAlgorithm(
            Measurements measurements, 
            CampaignStatistics campaignStatistics) {
        // Get Abandoned calls for the current campaignID.
        int numAbandonedCalls = 0;
        // Get Voice Calls for the current campaignID.
        int numLiveVoiceCalls = 0;
        int numAttemptedCalls = 0;
        if (campaignStatistics != null) {
            numAbandonedCalls = campaignStatistics.getAbandonedCalls();
            numLiveVoiceCalls = campaignStatistics.getLiveVoiceCalls();
            numAttemptedCalls = campaignStatistics.getAttemptedCalls();
        }
        // Any abandoned call in the iteration is reported to the algorithm as the
        // maximum-ports-reached case.
        boolean maxPortsExceeded = false;
        // Identify the MAX_PORTS reached scenario.
        if (numAbandonedCalls > 0) {
            maxPortsExceeded = true;
        }
        measurements.setAbandonedCalls(numAbandonedCalls);
        measurements.setAttemptedCalls(numAttemptedCalls);
        measurements.setVoiceCalls(numLiveVoiceCalls);
        measurements.setHasMaxPortsReached(maxPortsExceeded);
        // Maintain the cumulative values as well.
        measurements.setCumAbandonedCalls(measurements.getCumAbandonedCalls()
                + numAbandonedCalls);
        measurements
                .setCumVoiceCalls(measurements.getCumVoiceCalls()
                        + numLiveVoiceCalls);
    }
    
   /**
    * Processes a call answered situation 
    * @param gwCall The GWCall instance
    * @param obContactInfo The current OutboundContactInfo
    * @param phoneNumber
    * @param campaignID
    * @param callStateMonitorThread  The call state monitor thread of the call
    */
    protected void processCallAnsweredEvent(GWCall gwCall,
            OutboundContactInfo obContactInfo, String phoneNumber, int campaignID,
            GWCallStateMonitorThread callStateMonitorThread) {
        // Record the call start time and notify the threads waiting on the call state
        obContactInfo.setCallStartTime(System.currentTimeMillis());
        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:processCallAnasweredEvent() -"
            + " starttime for campaign id " + campaignID
            + " starttime: " + obContactInfo.getCallStartTime());

        // The start time is recorded above before the answered flag is set. Threads woken here,
        // and the abandon check in checkAndProcessCustomerAbandonedCall, therefore see it.
        Object gwCallStateMonitor = gwCall.getStateMonitor();
        synchronized(gwCallStateMonitor) {
            gwCall.setCallAnswered(true);
            gwCallStateMonitor.notifyAll();
        }
    }

    
    /**
     * Processes unsupported SIT tone cpa event
     * @param gwCall
     * @param obContactInfo
     * @param cpaCode
     * @param dlcID
     * @param callID
     * @param campaignID
     * @param phoneNumber
     * @param sipCampInfo The current SIPCampaignRunningInfo
     */

    protected void handleUnsupportedSitToneCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            CPAStatusCode cpaCode, int dlcID, String callID, int campaignID,
            String phoneNumber, SIPCampaignRunningInfo sipCampInfo) {
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:processOutboundUpdateGWCallStatusMsg(): SIT Tone detected - "+
                cpaCode);
        handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
            (byte) 4);
        updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
            (byte) 4);
    }

    /**
     * Processes FaxModem tone event 
     * @param gwCall
     * @param obContactInfo
     * @param dlcID
     * @param callID
     * @param campaignID
     * @param phoneNumber
     * @param sipCampInfo The current SIPCampaignRunningInfo
     */

    protected void handleFaxModemCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            int dlcID, String callID, int campaignID, String phoneNumber,
            SIPCampaignRunningInfo sipCampInfo) {
        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:handleFaxModemEvent(): Fax Modem Tone detected");
        handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte) 2);
        updateDialingListAndDisconnectCall(gwCall, obContactInfo, (byte) 2);
    }

    /**
     * Processes Asnwering Machine CPA event
     * @param gwCall
     * @param obContactInfo
     * @param dlcID
     * @param callID
     * @param campaignID
     * @param phoneNumber
     * @param sipCampInfo The current SIPCampaignRunningInfo
     */

    protected void handleAnsweringMachineCPAResultEvent(GWCall gwCall,
            OutboundContactInfo obContactInfo, int dlcID, String callID,
            int campaignID, String phoneNumber, SIPCampaignRunningInfo sipCampInfo) {
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:handleAnsweringMachineEvent(): Answering Machine detected");
        byte ansMachTreatment = sipCampInfo.getAnsweringMcTreatment();
        // Treatments other than 0 and 1 leave the contact and the call untouched here.
        if(ansMachTreatment == 0) {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:handleAnsweringMachineEvent():" +
                " Transfer to IVR is selected in campaign configuration");
            // Treatment 0 marks the contact as an answering machine and waits for the termination
            // tone. At most one wait thread is started per call. If starting it fails, this is
            // only logged and no thread is recorded.
            obContactInfo.setAnsweringMachine(true);
            // If there is already a thread started, then don't start a new one.
            if (gwCall.getASMTermThread() == null) {
            try {
                // Start listening for the AsmTermTone thread
                ASMTerminatingToneDetectionThread asmTermThread = 
                    new ASMTerminatingToneDetectionThread(gwCall);
                asmTermThread.start();
                gwCall.setASMTermThread(asmTermThread);
                // The call ID is stored on the call because processOutboundAbandonASMGwCallReqMsg
                // later reads it from the call and not from a message.
                gwCall.setCallID(callID);
                if(obLog.isEnabled(XDEBUG))
                    obLog.debug(XDEBUG, "SIPDialer:handleAnsweringMachineEvent() -" +
                        " started ASMTerminatingToneDetectionThread for dlcID: "+gwCall.getDlcID());
            } catch (Exception e) {
                obLog.log("CAUGHT_EXCEPTION", 
                    new Object[] {"SIPDialer:handleAnsweringMachineEvent() - "
                        +"throws exception while starting asmTermThread", e});
            }
            }
        } else if(ansMachTreatment == 1) {
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialer:handleAnsweringMachineEvent():" +
                " Abandoned call treatment is selected in campaign configuration");
            postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
                (byte) 3);
            updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
                (byte) 3, (byte) 3);
        }
    }

    /**
     * Processes Disabled CPA event
     * @param gwCall
     * @param obContactInfo
     * @param dlcID
     * @param callID
     * @param campaignID
     * @param phoneNumber
     * @param sipCampInfo The current SIPCampaignRunningInfo
     */

    protected void handleDisabledCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo,
            int dlcID, String callID, int campaignID,
            String phoneNumber, SIPCampaignRunningInfo sipCampInfo) {
        SubsystemOutbound.instance().logMsg(DEBUG, "handleDisabledEvent(): Call Progress Analysis is disabled "
            + "Therefore we will close this record in the database");
        // The contact is closed and the call disconnected before the call is counted as non-voice.
        updateDialingListAndDisconnectCall(gwCall, obContactInfo, 
            (byte) 3, (byte) 16);
        handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, 
            (byte) 16);
    }

    /**
     * Posts a Disconnect GWCall event and removes the gwCallToOBContactInfo entry from the GWCall Leg data structure
     * @param gwCall
     */
    protected void postCallDisconnectEventAndCleanUp(GWCall gwCall) {
        // Unlike cleanupGWCallLeg, this does not stop the monitor or termination-tone threads. It
        // also removes the contact's OutboundContactState entry.
        dialerMsgQ.post(new OutboundDisconnectGWCallReqMsg(gwCall));
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "SIPDialer:postDisconnectEventAndCleanUp(): posted OutboundDisconnectGWCallReqMsg"+
            " for gateway call: "+gwCall);
        OutboundContactInfo obContactInfo = gwCallToOBContactInfo.remove(gwCall);
        if(obContactInfo != null)
            getKeyAndRemoveFromOutboundContactState(obContactInfo);
    }
    
    /**
     * The key must be the same for a given contact each time, because entries are added and
     * removed under separately created keys.
     */
    protected abstract OutboundContactKey createKeyForOutboundData(OutboundContactInfo obContactInfo);

    
    /**
     * Unless the call was answered by an answering machine, updates the abandoned counters
     * and marks the contact for retry with delay.
     * @param obContactInfo The OutboundContactInfo of the call
     * @param callID The callID of the call
     * @param campaignID 
     * @param dlcID 
     * @param phoneNumber
     * @param gwCall
     */

    protected void updateDataStructuresAndMarkContactsForRetry(
        OutboundContactInfo obContactInfo, 
        String callID, int campaignID, int dlcID, String phoneNumber, GWCall gwCall) {

        // Answering-machine calls return here, with no statistics and no dialing-list update.
        if(!canUpdateStatsForTransferResponse(gwCall))
            return;
        
        updateCampaignStatisticsAndHalfHourData(obContactInfo, false);
        updateDialingListAndPostIEFEvent(obContactInfo, callID, campaignID, 
            dlcID, phoneNumber, 8, 
            16);
       
    }
    
    /**
     * Updates the dialing list & posts an IEF event
     * @param obContactInfo
     * @param callID
     * @param campaignID
     * @param dlcID
     * @param phoneNumber
     * @param callStatus
     * @param callResult
     */
    protected void updateDialingListAndPostIEFEvent(OutboundContactInfo obContactInfo, 
    		String callID, int campaignID, int dlcID, 
            String phoneNumber, int callStatus, int callResult) {
    	updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(
           obContactInfo.getDialingListConfig(), null, null, 
           null, null, null, null, null,
           obContactInfo.getPhoneNumber(), callStatus, callResult));
        SubsystemOutbound.instance().logMsg(DEBUG, 
            "updateDialingListAndPostIEFEvent(): posted OutboundSIPUpdateContactMsg and IEFEvent"+
            "for dlcID: "+dlcID+" with callStatus as " +callStatus + " and callResult as "+callResult);
        
        postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte)callResult);
       
    }    
    
    
    /**
     * Nothing to do here; individual dialers handle resource state changes.
     *
     * @return false
     */
    public boolean processOutboundRsrcStateChanged(String rsrcID, int state) {
        SubsystemOutbound.instance().logMsg(XDEBUG3, 
            "SIPDialer:processOutboundRsrcStateChangedMsg: Nothing to do. Individual dialers to handle this.");
        
        return false;
    }
    
    /**
     * Expiry in milliseconds for the transfer entries. DEFAULT_EXPIRY_TIME_IN_MILLI_SEC gives
     * subclasses a value of 60000.
     */
    protected abstract long getExpiryTime();
    
    /**
     * Posts the TransferGWCallReqMsg and OutboundContactData to OutboundContactState
     * 
     * @param gwCall
     * @param cucmDNToTransfer
     * @param obContactInfo
     * @param callResult
     * @param contactKey
     */
    protected void sendTransferReqToGateway(GWCall gwCall, 
            String cucmDNToTransfer, OutboundContactInfo obContactInfo, 
            byte callResult, OutboundContactKey contactKey) {
        
        // The contact is stored in OutboundContactState and RIMgr before the transfer request is
        // posted, so a quick response can still find it. Both entries carry the subclass expiry
        // time, and the transfer-failure and remote-disconnect paths remove them.
        long expiryTime = getExpiryTime();
        OutboundContactState.instance().addToOutboundCallData(
            contactKey, obContactInfo, expiryTime);
        
        SIPOutboundDialingListData value = DialerUtil.getDialingListDataFromOutboundContactInfo(
            obContactInfo, obContactInfo.getCsqID(), callResult);
        RIMgr.instance().addToOutboundSIPCallDetail(contactKey, value, expiryTime);
        
        dialerMsgQ.post(new OutboundTransferGWCallReqMsg(gwCall, cucmDNToTransfer));
        if (obLog.isEnabled(XDEBUG))
            obLog.debug(XDEBUG, 
                "AgentDialer:sendTransferReqToGateway(): after posting OutboundTransferGWCallReqMsg");
    }

    /**
     * Converts the CPAStatusCode to a call result to be used when the transfer to IVR has been chosen.
     * @param cpaStatusCode
     * @return 3 if it is either AnsweringMachine or AnsweringMachineTerminationTone, otherwise 1
     */
    protected byte getCallResultFromCPAStatusCodeForTransferToIVR(
            CPAStatusCode cpaStatusCode) {
        byte callResult;
        if (cpaStatusCode == CPAStatusCode.AnsweringMachine ||
            cpaStatusCode == CPAStatusCode.AnsweringMachineTerminationTone) {
            callResult = 3;
        }
        else
            callResult = 1;
        return callResult;
    }
    
    /**
     * Method simply composes methods removeAndReinitializeCampaignIDStats & 
     * computeAndSetPredictiveLPP.
     * @param ivrCampInfo
     */
    protected void computeModifiedLPPAndRefreshCampaignStatistics(SIPCampaignRunningInfo ivrCampInfo) {
        int campaignID = ivrCampInfo.getCampaignID();
        // The removed statistics instance is the snapshot the LPP is computed from. When it is
        // null, the LPP stays as it is.
        CampaignStatistics campaignStatistics = removeAndReinitializeCampaignIDStats(ivrCampInfo);
        SubsystemOutbound.instance().logMsg(XDEBUG, 
            "SIPDialer:computeModifiedLPPAndRefreshCampaignStatistics - " +
            "remove and reinitializ campaignStatistics for campaignID:" + 
                campaignID + ". Removed CampaignStatistics: " + campaignStatistics);
        computeAndSetPredictiveLPP(ivrCampInfo, campaignStatistics);
        
    }    
    
    
    /**
     * Hook run for every final transfer response, before success or failure handling and before
     * the leg is cleaned up. It does nothing by default.
     */
    protected void updateCallCountersForTransferResponse(GWCall gwCall, OutboundContactInfo obContactInfo) {
    }
    
    /**
     * Method to process transfer cancelled response received.
     *  Does nothing by default.
     * @param gwCall
     * @param sipCall
     * @param obContactInfo
     */
    protected void processTransferCancelled(GWCall gwCall, Call sipCall, 
        OutboundContactInfo obContactInfo) {
        
    } 
    
    /**
     * @param cpaStatusCode
     * @return true if the code is AnsweringMachine or AnsweringMachineTerminationTone
     */
    protected boolean isAnsweringMachineCall(CPAStatusCode cpaStatusCode) {
        return(cpaStatusCode == CPAStatusCode.AnsweringMachine
                    || cpaStatusCode == CPAStatusCode.AnsweringMachineTerminationTone);
    }    
}
