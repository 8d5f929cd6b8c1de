package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;
import com.cisco.wf.reporting.jms.AgentCallLogDetailStatsJMSWrapper;
import com.cisco.wf.reporting.jms.AgentStateDetailStatsJMSWraper;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.reporting.jms.RealTimeReportJMSTopicNotifier;
import com.cisco.wf.reporting.jms.ResourceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.jms.VoiceCSQDetailsStatsJMSWrapper;
import com.cisco.wf.reporting.util.JsonSerializer;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.ResourceState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public final class IAQRealTimeDataManager implements  Runnable, ContactListener, EsdListener, 
RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    private static Log rtdmLog = null;
    private static Log rmcmLog = null;

    private LDMsgPublishStrategy liveDataStrategy;
    
    private Map<String, ResourceIAQStats> resourceIAQMap= new ConcurrentHashMap<String, ResourceIAQStats>();
    /**
     * Only these state ids produce agent state log records. States 5, 6 and 7 still go through the
     * old-state switch in rsrcStateChanged but are never logged here.
     */
    private static final Set<Integer> resourceStates = new HashSet<>(Arrays.asList(3, 2, 9, 8, 1, 4)); 
    
    private Vector<String> workingOBAgents = new Vector<String>();

    private void publishUpdateAgentStateLog(int oldState, long currentTime, ResourceIAQStats rIAQStats, String resourceId) {
        long stateChangeTime = rIAQStats.getRsrcCurrentStateChangeTime();
        int lastStateReasonCode = rIAQStats.getRsrcCurrentStateReasonCode();
        long stateDuration = currentTime - stateChangeTime;
        AgentStateDetailStats stateDetails = null;
        AgentStateDetailStatsJMSWraper agentStateWraper = null;

        // A zero change time means no earlier state was recorded, so there is no interval to close
        // and nothing is published.
        if (stateChangeTime != 0) {
            // Only state 8 (the one routed to processForOldStateWork) carries wrap-up data into
            // its closing record. State 1 never gets a closing record.
            if (oldState == 8) {
                printDebugLog("LiveData: publishUpdateAgentStateLog - update object :: resource: " + resourceId
                        + ", old state: "
                        + Resource.convertStateToStr(oldState));

                stateDetails = new AgentStateDetailStats(resourceId, ResourceState.getById(oldState).getRsrcState(),
                        rIAQStats.getLastWrapupData(),
                        lastStateReasonCode,
                        stateDuration,
                        new AgentStateStartTime(stateChangeTime));

                // The wrap-up text is cleared after publishing so it cannot appear in the record
                // of a later state 8.
                agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
                publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));               
                
                //reset the value for the next iteration
                rIAQStats.setLastWrapupData("");
            } else if (oldState != 1){
                printDebugLog("LiveData: publishUpdateAgentStateLog - update object :: resource: " + resourceId
                        + ", old state: "
                        + Resource.convertStateToStr(oldState));
                stateDetails = new AgentStateDetailStats(resourceId, ResourceState.getById(oldState).getRsrcState(),
                        "",
                        lastStateReasonCode,
                        stateDuration,
                        new AgentStateStartTime(stateChangeTime));

                agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
                publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));                               
            }
        }
    }

    /**
     * Wraps a single record in a new list because the state log topic is always published as a
     * JSON array.
     */
    private List<AgentStateDetailStatsJMSWraper> getAgentStateDetailWraperList(AgentStateDetailStatsJMSWraper agentStateWraper) {
        List<AgentStateDetailStatsJMSWraper> agentStateWraperList = new ArrayList<AgentStateDetailStatsJMSWraper>();
        agentStateWraperList.add(agentStateWraper);
        return agentStateWraperList;
    }

    /**
     * Publishes the opening record for a state. A 1 to 2 transition first emits a record for state
     * 10 with zero duration. Entering state 1 emits a record for state 1.
     */
    private void publishNewAgentStateLog(int oldState, int newState, long currentTime, ResourceIAQStats rIAQStats, String resourceId, int reasonCode) {
        AgentStateDetailStats stateDetails = null;
        AgentStateDetailStatsJMSWraper agentStateWraper = null;
        if ((oldState ==  1) && (newState ==  2)) {
            printDebugLog("LiveData: publishAgentNewStateLog - add object for Login :: resource: " + resourceId
                    + ", new state: "
                    + Resource.convertStateToStr(newState) + " oldState: "
                    + Resource.convertStateToStr(oldState));

            // The state 10 record starts 5 time units (milliseconds, since currentTime comes from
            // getTime()) before currentTime. This keeps it strictly earlier than the state entered
            // at currentTime.
            stateDetails = new AgentStateDetailStats(resourceId,
                    ResourceState.getById(10).getRsrcState(),
                    "",
                    reasonCode,
                    0,
                    new AgentStateStartTime(currentTime-5));
            agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
            publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));              

        }
        if (newState ==  1) {
            printDebugLog("LiveData: publishAgentNewStateLog - add object new state :: resource: " + resourceId
                    + ", new state: "
                    + Resource.convertStateToStr(newState));
            stateDetails = new AgentStateDetailStats(resourceId,
                    ResourceState.getById(newState).getRsrcState(),
                    "",
                    reasonCode,
                    0,
                    new AgentStateStartTime(currentTime));
            agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
            publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));                
        }
    }
    private void publishAgentStateLogTopic(List<AgentStateDetailStatsJMSWraper> stateDetailWraperList) {
        String stateDetailJson = JsonSerializer.serialize(stateDetailWraperList);
        RealTimeReportJMSTopicNotifier.notifyAgentStateLogTopic(stateDetailJson);
    }
    
    /**
     * This method will construct {@code AgentCallLogDetailStats} from the fields passed,
     * wrap it in an {@code AgentCallLogDetailStatsJMSWrapper}
     * and then it publishes the result to the topic
     */
    public void publishAgentCallLog(
            AgentCallDetailSnapshotRecord agentCallDetailSnapshotRecord, boolean isCreate) {
        // Fails fast with IllegalArgumentException when the login id is null or empty. Nothing is
        // serialized or published in that case.
        String agentLoginId = agentCallDetailSnapshotRecord.getAgentLoginId();
        if(StringUtils.isEmpty(agentLoginId)) {
            rmcmLog.debug(ERROR,"agentLoginId is not available so throwing an exception back to the caller");
            throw new IllegalArgumentException("agentLoginId was expected in the record passed in,but it was not available");
        }
        printDebugLog("publishing Agent call log details for " + agentLoginId);
        int callType = agentCallDetailSnapshotRecord.getCallType();
        long startDateTime = agentCallDetailSnapshotRecord.getStartDateTime();
        // Duration is end minus start. For example, start 1000 and end 61000 give 60000. It is
        // negative if the record's end precedes its start.
        long callDuration = agentCallDetailSnapshotRecord.getEndDateTime() - startDateTime;
        String phoneNumber = agentCallDetailSnapshotRecord.getPhoneNumber();
        int disPosition = agentCallDetailSnapshotRecord.getDisposition();
        String wrapUpData = agentCallDetailSnapshotRecord.getWrapupData();
        String csqName = agentCallDetailSnapshotRecord.getCsqName();

        AgentCallLogDetailStats agentCallLog = new AgentCallLogDetailStats(agentLoginId, callType, callDuration, phoneNumber,
                disPosition, wrapUpData, csqName, new AgentCallLogStartTime(startDateTime));
        // A create publishes ADD and anything else publishes UPDATE, so the caller decides whether
        // the record is new.
        String operation = isCreate ? RTRJMSOperationType.ADD.getOperation()
                : RTRJMSOperationType.UPDATE.getOperation();
        
        AgentCallLogDetailStatsJMSWrapper agentCallLogJMSWrapper =
                new AgentCallLogDetailStatsJMSWrapper(agentLoginId, operation, agentCallLog);

        String agentCallDetailJson = JsonSerializer.serialize(agentCallLogJMSWrapper);
        printDebugLog("publishAgentCallLog with the data: " + agentCallDetailJson);
        RealTimeReportJMSTopicNotifier.notifyAgentCallLogDetailStatsTopic(agentCallDetailJson);
    }

    private void updateNotReadyStatistics(long currentStateTime, ResourceIAQStats rIAQStats) {
        // The not-ready interval runs from the last state change to now. The total and the count
        // grow on every call, and the maximum only rises.
        long timeInNotReady = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalNotReadyTime(rIAQStats.getTotalNotReadyTime() + timeInNotReady);
        rIAQStats.incrementNoOfTimesNotReady();
        long maxNotReadyTime = timeInNotReady > rIAQStats.getMaxNotReadyTime()
                ? timeInNotReady : rIAQStats.getMaxNotReadyTime();
        rIAQStats.setMaxNotReadyTime(maxNotReadyTime);
    }
    
    /**
     * Update the statistics to be shown on reporting interface.
     */
    private void updateReadyStatistics(long currentStateTime, ResourceIAQStats rIAQStats) {
        // Same bookkeeping as updateNotReadyStatistics, but for the ready totals, count and
        // maximum.
        long timeInReady = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalReadyTime(rIAQStats.getTotalReadyTime() + timeInReady);
        rIAQStats.incrementNoOfTimesReady();
        long maxReadyTime = timeInReady > rIAQStats.getMaxReadyTime()
                ? timeInReady : rIAQStats.getMaxReadyTime();      
        rIAQStats.setMaxReadyTime(maxReadyTime);
    }
    
    private void updateWorkStatistics(long currentStateTime, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {
        // Work time only counts when the resource handled an IAQ contact or still has connected contacts.
        if( !rIAQStats.wasRsrcAssiciatedWithIAQContact() &&
                rIAQStats.getConnectedContacts().size() == 0 ) {
            return;
        }
        
        // Outbound and inbound work are kept in separate totals, maxima and averages.
        if (isAgentOrPreviewOutbound) {
            updateWorkStatisticsForOutbound(currentStateTime, rIAQStats);
        } else {
            updateWorkStatisticsForInbound(currentStateTime, rIAQStats);
        }
    }
    
    /**
     * Update inbound work statistics to be shown on reporting interface.
     */
    private void updateWorkStatisticsForInbound(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInWork = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalWorkTime(rIAQStats.getTotalWorkTime() + timeInWork);
        long maxWorkTime = timeInWork > rIAQStats.getMaxWorkTime()
                ? timeInWork : rIAQStats.getMaxWorkTime();
        rIAQStats.setMaxWorkTime(maxWorkTime);
        // calcul avg work duration
        long x = rIAQStats.getAvgWorkDuration();
        long y = currentStateTime - rIAQStats.getLastStateChangeTime();
        long z = rIAQStats.getNumCompletedContacts();
        // This is a running average. With x the old average, y the new sample and z the count, it
        // yields x + (y - x) / z. For example, x=100, y=160, z=3 gives 120. Integer division
        // truncates toward zero. When z is 0 the sample becomes the average, which avoids dividing
        // by zero.
        rIAQStats.setAvgWorkDuration(z==0 ? y : (x - (x - y) / z));
    }

    /**
     * Update outbound work statistics to be shown on reporting interface.
     */
    private void updateWorkStatisticsForOutbound(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInOutboundWork = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalOutboundWorkTime(rIAQStats.getTotalOutboundWorkTime() + timeInOutboundWork);
        long maxOutboundWorkTime = timeInOutboundWork > rIAQStats.getMaxOutboundWorkTime()
                ? timeInOutboundWork : rIAQStats.getMaxOutboundWorkTime();      
        rIAQStats.setMaxOutboundWorkTime(maxOutboundWorkTime);
        // calcul avg outbound work time
        long x = rIAQStats.getAvgOutboundWorkTime();
        long y = currentStateTime - rIAQStats.getLastStateChangeTime();
        long z = rIAQStats.getOutboundNumHandledContacts();
        // Same running average as the inbound case, counted over outbound handled contacts. For
        // example, x=50, y=80, z=2 gives 65.
        rIAQStats.setAvgOutboundWorkTime(z==0 ? y : (x - (x - y) / z));   
    }
    
    private void updateTotalReservedTime(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInReserved = (currentStateTime - rIAQStats.getLastStateChangeTime());
        rIAQStats.setTotalReservedTime(timeInReserved + rIAQStats.getTotalReservedTime());
    }
    
    /**
     * Class.cast throws ClassCastException for an event of another type. rsrcStateChanged's catch
     * turns that into a debug log, so the event is dropped.
     */
    private <T> T getProperRsrcStateChangeEventCastClass(RsrcEvent evt, Class<T> typeClass) {
        return typeClass.cast(evt);
    }

    /**
     * The whole method is synchronized on the manager, and the per-resource stats are also locked
     * while they are mutated.
     */
    @Override
    public synchronized void rsrcStateChanged(RsrcEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            RsrcStateChangedEvent rEvent = getProperRsrcStateChangeEventCastClass(event, RsrcStateChangedEvent.class);
            int reasonCode = 0;
            String resourceId = rEvent.getRsrcID();
            
            // set default
            boolean isAgentOrPreviewOutbound = false;
            
            // An unknown resource id yields null here. The next call then throws
            // NullPointerException, which the catch below logs, and the event is ignored.
            ResourceIAQStats rStats = resourceIAQMap.get(resourceId);
            
            /**
             * Here we just reference to previous reasonCode.
             * If it is 32745 then we consider
             * that current contact is Agent or System Outbound call
             * or preview outbound call.
             */
            int previousReasonCode = rStats.getRsrcCurrentStateReasonCode();
            // The flag comes from the reason code of the state being left, not from the new event.
            // It selects outbound or inbound work statistics in processForOldStateWork.
            if (previousReasonCode == 32745) {
                isAgentOrPreviewOutbound = true;
            }
            
            int newState = rEvent.getState();
            int newESDID = rEvent.getESDID();
            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - resource: " + resourceId +
                    ", new state: " + Resource.convertStateToStr(newState));
            boolean invalidStateTransition = false;
    
                reasonCode =  rEvent.getEventReasonCode();
    
                ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
                int oldState;
    
                synchronized (rIAQStats) {
                    printRsrcStats(rIAQStats);
                    oldState = rIAQStats.getResourceState();
    
                    /**
                     * If new state is 2 and reason code is 32760
                     * then skip the state duration bookkeeping.
                     */
                    if (newState != 2 || reasonCode != 32760) {
                        // This value is read before setTimeChangedState runs, so the logon
                        // duration adds the time spent in the state being left.
                        long lastStateChangeTime = rIAQStats.getLastStateChangeTime();
    
                        /**
                         * Add the time spent in the last state to the logon duration,
                         * unless the resource stays in state 2.
                         */
                        if (!(newState == 2 && oldState == 2)) {
                            long durationInLastState = event.getTime().getTime() - lastStateChangeTime;
                            rIAQStats.setLogonDuration(rIAQStats.getLogonDuration() + durationInLastState);
                        }
    
                        rIAQStats.setTimeChangedState(event.getTime().getTime());
                        rIAQStats.setDurationInState(System.currentTimeMillis() - event.getTime().getTime());
                        rtdmLog.debug("Not a login state, Reason Code: 32760 new State: 2");
                    }

                    // when resource logs off, we need to publish their removal from the live data model.
                    if( newState == 1 ) {
                        // The removal is published before the rest of the handling, while the
                        // stats still describe the resource.
                        publishDeleteOfResource(rIAQStats);
                    }

                    if (newState ==  3
                            || newState ==  2
                            || newState ==  9
                            || newState ==  1) {
                        // outbound stats are only updated for resources working outbound
                        if( workingOBAgents.contains(resourceId)) {
                            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - calling updateOutboundStats for working resource: "+rIAQStats.getResourceId());
                            // The associated outbound contacts are cleared once counted, so the
                            // next qualifying transition does not count them again.
                            updateOutboundStats(rIAQStats, rIAQStats.getOutboundAssociatedContacts());
                            rIAQStats.clearOutboundAssociatedContacts();
                        } else {
                            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - not calling updateOutboundStats for resource: "+rIAQStats.getResourceId()+" because it's not a working outbound resource.");                            
                        }
                    }

                    // The ESD id is captured before the old-state handlers run, because the
                    // newState switch below decides from the value held before this event.
                    int oldESDID = rIAQStats.getESDID();   
                    ResourceStateParams resourceStateParams = new ResourceStateParams(currentTime, rEvent, rIAQStats);

                    if (resourceStates.contains(newState)) {
                        // Order matters here. The closing record for the current state and the
                        // opening record for the new one must be published before
                        // setResourceNewState overwrites the current state, its change time and
                        // its reason code.
                        publishUpdateAgentStateLog(rIAQStats.getRsrcCurrentState(), currentTime, rIAQStats, resourceId);
                        publishNewAgentStateLog(rIAQStats.getRsrcCurrentState(), newState, currentTime, rIAQStats, resourceId, reasonCode);
                        setResourceNewState(rIAQStats, newState, currentTime, reasonCode);
                    }
    
                    switch (oldState) {
                    case 3:
                        invalidStateTransition = processForOldStateAvailable(resourceStateParams, rIAQStats);
                        break;
    
                    case 2:
                        invalidStateTransition = processForOldStateUnavailable(resourceStateParams, rIAQStats);
                        break;
    
                    case 9:
                        invalidStateTransition = processForOldStateReserved(resourceStateParams, rIAQStats);
                        break;
    
                    case 4:
                        invalidStateTransition = processForOldStateInSession(resourceStateParams, rIAQStats);
                        break;
    
                    case 5:
                        invalidStateTransition = processForOldStateInSessionPendingUnavailable(resourceStateParams, rIAQStats);
                        break;
    
                    case 6:
                        invalidStateTransition = processForOldStateInSessionPendingLogOff(resourceStateParams, rIAQStats);
                        break;
    
                    case 7:
                        invalidStateTransition = processForOldStatePendingWork(resourceStateParams, rIAQStats);
                        break;
    
                    case 8:
                        invalidStateTransition = processForOldStateWork(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
                        break;
    
                    case 1:
                        invalidStateTransition = processForOldStateLogOff(resourceStateParams, rIAQStats);
                        break;
                        
                    default:
                        break;
                    }
                    
                    // This is read after the old-state handler and before the newState switch,
                    // which may restart the handling time for a new ESD.
                    long lastHandledTime = rIAQStats.getStartCallHandlingTime();
                    printRsrcStats(rIAQStats);
                    
                    switch (newState) {
                    case 9:                       
                        // Entering state 9 straight from state 8 with an ESD still set closes that
                        // handling period. Otherwise an ESD carried by the event starts a new one.
                        // -1 marks no ESD.
                        if (oldESDID != -1 && oldState == 8) {
                            rIAQStats.setESDID(-1);                           
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                        } else if (newESDID != -1) {
                            rIAQStats.setESDID(newESDID);
                            rIAQStats.setStartCallHandlingTime(currentTime);
                        }
                        break;
                        
                    case 1:
                    case 2:
                    case 3:
                        // Leaving for states 1, 2 or 3 always closes any open handling period.
                        if (oldESDID != -1) {                           
                            rIAQStats.setESDID(-1);                           
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                        }
                        break;
                        
                    default:
                        break;
                    }
                }
                
                // The invalid-transition log is written after the per-resource lock is released.
                if (invalidStateTransition) {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] { getModuleInfo(),
                                    "Invalid state transition from: " + Resource.convertStateToStr(oldState) + " to:" + Resource.convertStateToStr(newState),
                                    "resource" });
                }
        } catch (Exception e) {
        	// Every failure, including a bad cast or unknown resource, is logged at debug and not
        	// rethrown to the event source.
        	rtdmLog.debug("RsrcStateChangedEvent - exception while processing event", e);
        }
    }

    /**
     * The stats delete is published first, then the CSQ details delete. Both also remove the
     * matching live data client.
     */
    private void publishDeleteOfResource(ResourceIAQStats rIAQStats) {
        publishDeleteOfResourceIAQStats(rIAQStats);
        publishVoiceCSQDetails(rIAQStats, getVoiceCSQNames(rIAQStats.getEsdList()), RTRJMSOperationType.DELETE.getOperation(), true);
    }
    
    /**
     *  Publishes the delete operation for the agent's ResourceIAQStats.
     */
    private void publishDeleteOfResourceIAQStats(ResourceIAQStats rIAQStats) {        
        List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
        ResourceIAQStatsClientJMSWraper rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(rIAQStats.getResourceId(), 
                                                                                              RTRJMSOperationType.DELETE.getOperation(),
                                                                                              System.currentTimeMillis(),
                                                                                              getResourceIAQStatClientToPublish(rIAQStats));
        rIAQStatsWraperList.add(rIAQStatsWraper);
        String rIAQStatsClientJson = JsonSerializer.serializeExposedFields(rIAQStatsWraperList);
                
        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: rIAQStatsClient::  sending delete operation for Agent"
                    + rIAQStats.getResourceId());
        }
        // The delete goes out on the topic before the live data client is removed.
        RealTimeReportJMSTopicNotifier.notifyResourceIAQStatsTopic(rIAQStatsClientJson);
        liveDataStrategy.deleteClient(rIAQStats.getResourceId(),ResourceIAQStatsClient.class);
    }
        
    private void publishVoiceCSQDetails(ResourceIAQStats rIAQStats, List<AgentVoiceCSQNameStats> agentVoiceCSQNames, String operation,boolean resourceCheck) {
        // Nothing is published when resourceCheck is false or the resource has no ESD list
        // entries.
        if(!resourceCheck || rIAQStats.getEsdList()==null || rIAQStats.getEsdList().size()<=0) {
            return;
        }  
        List<VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = new ArrayList<VoiceCSQDetailsStatsJMSWrapper>();
        VoiceCSQDetailsStatsJMSWrapper voiceCSQDetailsStatsWraper = new VoiceCSQDetailsStatsJMSWrapper(rIAQStats.getResourceId(), 
                                                                                                       operation,
                                                                                                       createVoiceCSQDetailedStats(rIAQStats, agentVoiceCSQNames));
        
        voiceCSQDetailsStatsWraperList.add(voiceCSQDetailsStatsWraper);        
        String voiceCSQDetailsJson = JsonSerializer.serializeExposedFields(voiceCSQDetailsStatsWraperList);
               
        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: voiceCSQDetailsStats::  sending " + operation + " operation for Agent: "
                    + rIAQStats.getResourceId() + " json: " + voiceCSQDetailsJson);
        }
        RealTimeReportJMSTopicNotifier.notifyVoiceCSQDetailsStatsTopic(voiceCSQDetailsJson);
        // Only a DELETE operation also removes the live data client. ADD and UPDATE leave it in
        // place.
        if(RTRJMSOperationType.DELETE.getOperation().equals(operation)) {
            liveDataStrategy.deleteClient(rIAQStats.getResourceId(),VoiceCSQDetailsStatsClient.class);
        }
    }        
}
