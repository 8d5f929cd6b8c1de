package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.reporting.jms.AgentCSQStatsJMSWrapper;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.reporting.jms.RealTimeReportJMSTopicNotifier;
import com.cisco.wf.reporting.jms.ResourceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.jms.VoiceCSQDetailsStatsJMSWrapper;
import com.cisco.wf.reporting.jms.VoiceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.util.JsonSerializer;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps live per-resource and per-ESD stats and advances each resource's sliding window in
 * 3-second nodes. It publishes these stats as JSON to JMS topics.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
    private static Log rtdmLog = null;

    //Publish strategy for the live data tables.
	private LDMsgPublishStrategy liveDataStrategy;

    /**
     * Concurrent maps let the publisher threads iterate while listeners add or remove entries. The
     * iteration sees a weakly consistent view.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
	private void updateOutboundSWMapOnTalkingEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			// This mirrors the held case in reverse: time before the event counts as outbound
			// hold, and the rest of the 3,000 ms window counts as outbound talk. Example: key
			// 9,000 and event 10,200 give hold = previous + 1,200 and talk gains 1,800.
			long time = currentEventTime - currentKey;
			nodeToUpdate.setTotalOBHoldTime(previousNode.getTotalOBHoldTime() + time);
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + (3000 - time));
        }
        else
        {
        	// The state changed inside this window, so the part of the window after the event
        	// moves from outbound hold to outbound talk.
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() - remainingTimeInNode);
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledOBContacts(totalHandled);
	}

	private void updateSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime,
			Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundContact) {
		// This path locks the window map itself, not the owning stats object.
		synchronized(swRsrcMap){
			long currentKey = getKeyForSWMap(currentEventTime);
			
			// Get the previous node, if it exists.
	        ResourceSlidingWindowNode previousNode = getPreviousNode(currentKey, swRsrcMap);
	        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);

	        if(isOutboundContact){
	        	updateOutboundSWMapOnHeldEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey,
						previousNode, nodeToUpdate);	        	
	        }else{
	        	updateInboundSWMapOnHeldEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey,
	        			previousNode, nodeToUpdate);
	        }
	        // Update the sliding window map
			updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, false, false, isOutboundContact);
	    }
	}

	private void updateInboundSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			long time = currentEventTime - currentKey;
			// The state changed before this window started, so talk is rebuilt from the previous
			// window's total plus the time since the window began, and the rest of the window goes
			// to hold. Example: key 9,000 and event 10,500 give time 1,500, so talk = previous +
			// 1,500 and hold gains 1,500.
			nodeToUpdate.setTotalTalkTime(previousNode.getTotalTalkTime() + time);
			nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() + (3000 - time));
        }
        else
        {
        	// The state changed inside this window, so the part of the window after the event
        	// moves from talk to hold. Example: key 9,000 and event 11,000 give 1,000 ms moved.
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() - remainingTimeInNode);
			nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledContacts(totalHandled);
	}

	private void updateOutboundSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			long time = currentEventTime - currentKey;
			nodeToUpdate.setTotalOBTalkTime(previousNode.getTotalOBTalkTime() + time);
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() + (3000 - time));
        }
        else
        {
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() - remainingTimeInNode);
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledOBContacts(totalHandled);
	}

	private ResourceSlidingWindowNode getNodeToUpdate(long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		ResourceSlidingWindowNode nodeToUpdate = swRsrcMap.get(currentKey);
        ResourceSlidingWindowNode previousNode = swRsrcMap.get(currentKey - 3000);
        // A missing node for this window is created as a copy of the previous window's node, so
        // totals continue from there.
        if (nodeToUpdate == null)
        {
            // Clone and add previous node
            nodeToUpdate = new ResourceSlidingWindowNode(previousNode);
            swRsrcMap.put(currentKey, nodeToUpdate);
        }
		return nodeToUpdate;
	}

	private ResourceSlidingWindowNode getPreviousNode(long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		ResourceSlidingWindowNode previousNode = swRsrcMap.get(currentKey - 3000);
        // When the map is empty, this seeds a fresh node at currentKey and returns it as the
        // previous node. getNodeToUpdate then finds that key, so both end up as the same object.
        // This only works if getPreviousNode runs first. If the map has entries but none at
        // currentKey - 3000, this returns null.
        if (swRsrcMap.size() == 0)
        {
            previousNode = new ResourceSlidingWindowNode();
            swRsrcMap.put(currentKey, previousNode);
        }
		return previousNode;
	}

    /**
     * Put Node to resource Map
     */
	private void putNodeToMapOnThread(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, long lastStateChangeTime, long currentTimeStamp, boolean isOutboundContact) {
		Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
		long currentKey = getKeyForSWMap(currentTimeStamp);
		if(!isOutboundContact)
		{
			putNodeToMapOnThreadForInbound(rIAQStats, istalking, isHeld, swRsrcMap, currentKey);	
		}
		else
		{
			putNodeToMapOnThreadForOutbound(rIAQStats, istalking, isHeld, swRsrcMap, currentKey);			
		}
		
		// Set the averages for the sliding window calcs
	    setSWAverages(rIAQStats, currentTimeStamp, isOutboundContact);	
	    
	    // Log the sliding window rsrcs
	     logSWAverages(rIAQStats);
	}

	private void putNodeToMapOnThreadForOutbound(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, Map<Long, ResourceSlidingWindowNode> swRsrcMap,
			long currentKey) {
		// This is the same rule as the inbound path, applied to the outbound talk, hold and
		// handled fields.
		if (!swRsrcMap.containsKey(currentKey))
		{
            if (swRsrcMap.size() == 0)
            {
                swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
            }
            long lastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(lastKey);
            ResourceSlidingWindowNode nodeToAdd = new ResourceSlidingWindowNode(mostRecentNode);

			if (istalking)
            {
                nodeToAdd.setTotalOBTalkTime(mostRecentNode.getTotalOBTalkTime() + 3000);
            }
            else if (isHeld)
            {
                nodeToAdd.setTotalOBHoldTime(mostRecentNode.getTotalOBHoldTime() + 3000);
            }
			
			// The handled count is copied from the resource's current outbound total, not added up
			// per window.
			nodeToAdd.setnHandledOBContacts(rIAQStats.getOutboundNumHandledContacts());
            swRsrcMap.put(currentKey,  nodeToAdd);
		}
	}

	private void putNodeToMapOnThreadForInbound(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, Map<Long, ResourceSlidingWindowNode> swRsrcMap,
			long currentKey) {
		// A node is added at most once per window, so when an agent has several connected
		// contacts, only the first one handled on a tick adds time. A later tick in the same
		// window changes nothing here.
		if (!swRsrcMap.containsKey(currentKey))
		{
            if (swRsrcMap.size() == 0)
            {
                swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
            }
            // The last key in the map's iteration order is taken as the most recent window. The
            // new node copies it, so totals carry forward even if windows were skipped.
            long lastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(lastKey);
            ResourceSlidingWindowNode nodeToAdd = new ResourceSlidingWindowNode(mostRecentNode);

			// A talking contact adds a full 3,000 ms of talk. Hold is counted only when the
			// contact is not talking. If neither flag is set, the node just carries the totals
			// forward.
			if (istalking)
            {
                nodeToAdd.setTotalTalkTime(mostRecentNode.getTotalTalkTime() + 3000);
            }
            else if (isHeld)
            {
                nodeToAdd.setTotalHoldTime(mostRecentNode.getTotalHoldTime() + 3000);
            }
			
			nodeToAdd.setnHandledContacts(rIAQStats.getNumHandledContacts());
            swRsrcMap.put(currentKey,  nodeToAdd);
		}
	}

    public List<ResourceIAQStatsClientJMSWraper> getResourceIAQStatsClientForSnapshot(){

		List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
		ResourceIAQStatsClientJMSWraper rIAQStatsWraper = null;
		for(Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()){
			ResourceIAQStats rIAQStats = entry.getValue();
			if (rIAQStats.getResourceState() != 1 )
			{	
				// Unlike the periodic publish, this includes every resource not in state 1,
				// without the publish strategy and without advancing sliding windows.
				rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(rIAQStats.getResourceId(), RTRJMSOperationType.UPDATE.getOperation(), System.currentTimeMillis(), getResourceIAQStatClientToPublish(rIAQStats));
				rIAQStatsWraperList.add(rIAQStatsWraper);				
			} 				
		}
		return rIAQStatsWraperList;
    }
	
	public void updateAndPublishResourceIAQStats(){
		
		// One timestamp is taken for the whole pass, so every resource advances to the same window
		// key.
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishResourceIAQStats Sliding Window - Current time Stamp from Thread: " + currentTimeStamp + " Resource Table Size :"+ resourceIAQMap.size());
		}
		List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
		ResourceIAQStatsClientJMSWraper rIAQStatsWraper = null;
		for(Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()){
			ResourceIAQStats rIAQStats = entry.getValue();

			// The same lock guards the stats and the sliding window, so listener updates on this
			// object do not interleave with the window advance.
			synchronized(rIAQStats)	//We lock here since we're using the resourceIAQStats object and the sw map, which is based on rIAQStats.
			{				
				// Update Sliding window table.
				Vector<?> connectedContacts = rIAQStats.getConnectedContacts();
				updateRsrcSWMap(rIAQStats, connectedContacts, currentTimeStamp);
				
				// Resources in state 1 still have their window advanced but are never published.
				if (rIAQStats.getResourceState() != 1 )
				{
					String resourceId = rIAQStats.getResourceId();
					ResourceIAQStatsClient resourceIAQStatsClient = getResourceIAQStatClientToPublish(rIAQStats);
					
					
					// The strategy keeps only the resources it approves by id. Those it rejects
					// are left out of this publish.
					if(liveDataStrategy.shouldPublish(resourceId, resourceIAQStatsClient))
					{
                        rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), System.currentTimeMillis(), resourceIAQStatsClient);
                        rIAQStatsWraperList.add(rIAQStatsWraper);
						rtdmLog.debug(XDEBUG5,"LiveData:ResourceIAQStats: Added: "+resourceIAQStatsClient);						
					}			        
				} 				
			}
		}
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData:ResourceIAQStats: Time taken to update Node: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String rIAQStatsClientJson = JsonSerializer.serializeExposedFields(rIAQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: rIAQStatsClient:: "+rIAQStatsClientJson);
		}
		// The topic is notified on every call, even when no resource passed the filter.
		RealTimeReportJMSTopicNotifier.notifyResourceIAQStatsTopic(rIAQStatsClientJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Update and Publish All Agents: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

	public void updateAndPublishVoiceIAQStats(){
			
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishVoiceIAQStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = getVoiceIAQStatsClientToPublish(true);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishVoiceIAQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String voiceIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: voiceIAQStatsClientJson:: "+voiceIAQStatsClientJson);
		}
		RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(voiceIAQStatsClientJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish All Voice Csqs: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

	public void updateAndPublishAgentCSQStats(){
		
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishAgentCSQStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = getAgentCSQStatsToPublish();
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishAgentCSQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		// This uses serialize, while the other topics use serializeExposedFields.
		String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: agentCSQStatsJson:: "+agentCSQStatsJson);
		}
		RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish in updateAndPublishAgentCSQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

    public void updateAndPublishVoiceCSQDetailsStats(){
		
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishVoiceCSQDetailsStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = getVoiceCSQDetailsStatsToPublish(true);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishVoiceCSQDetailsStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String voiceCSQDetailsStatsJson = JsonSerializer.serializeExposedFields(voiceCSQDetailsStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: voiceCSQDetailsStatsJson:: "+voiceCSQDetailsStatsJson);
		}
		RealTimeReportJMSTopicNotifier.notifyVoiceCSQDetailsStatsTopic(voiceCSQDetailsStatsJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish in updateAndPublishVoiceCSQDetailsStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

    /**
     * Update Resource Sliding window table.
     *
     * @param rIAQStats
     * @param connectedContacts
     */
    private void updateRsrcSWMap(ResourceIAQStats rIAQStats, Vector<?> connectedContacts, long currentTimestamp) {
        if (connectedContacts.size() == 0) {
            //Agent doesnt have any active calls.,
            //Put ResourceNode as same as the previous key.
            putDuplicateNodeToMapOnThread(rIAQStats, currentTimestamp);
        } else {
            for (Object obj : connectedContacts) {
                ContactConnected cc = (ContactConnected) obj;
                // The timestamp comes from last talked when talking and from last held otherwise.
                long lastStateChangeTimestamp = (cc.getIsTalking()) ? cc.getLastTimeTalked() : cc.getLastTimeHeld();
                putNodeToMapOnThread(rIAQStats, cc.getIsTalking(), cc.getIsHeld(), lastStateChangeTimestamp,
                        currentTimestamp, cc.isOutboundContact());
            }
        }
    }

    private void putDuplicateNodeToMapOnThread(ResourceIAQStats rIAQStats, long currentTimeStamp) {
        Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
       
        putDuplicateNodeToMap(currentTimeStamp, swRsrcMap);
        // Set the averages for the sliding window calcs
        setSWAverages(rIAQStats, currentTimeStamp, true);	
        // No contact says whether the window is inbound or outbound, so averages are recomputed
        // for both.
        setSWAverages(rIAQStats, currentTimeStamp, false);	
        
        // Log the sliding window rsrcs
         logSWAverages(rIAQStats);
    }

	private void putDuplicateNodeToMap(long currentTimeStamp, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		if (swRsrcMap.size() == 0){
            swRsrcMap.put(getKeyForSWMap(currentTimeStamp), new ResourceSlidingWindowNode());
        }
        else{
            // Whatever node is already at this window's key gets replaced by a copy of the last
            // node in iteration order. With no contacts, every total stays flat for this window.
            long mapLastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(mapLastKey);
            swRsrcMap.put(getKeyForSWMap(currentTimeStamp), new ResourceSlidingWindowNode(mostRecentNode));
        }
	}
	
    // Rounds the timestamp down to the start of its 3-second window.
    private long getKeyForSWMap(long timestamp) {
        // Example: 10,500 gives key 9,000, and 12,000 gives key 12,000. All events in one 3-second
        // window share a key.
        return timestamp - timestamp % 3000;
    }


    public List<VoiceIAQStatsClientJMSWraper> getVoiceIAQStatsClientToPublish(boolean usePublishStrategy) {
        List<VoiceIAQStatsClientJMSWraper> eIAQStatsWraperList = new ArrayList<VoiceIAQStatsClientJMSWraper>();
        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
        	EsdIAQStatsClient esdStatsClient = getESDIAQStatsClient(eIAQStats);
        	String csqName = eIAQStats.getEsdName();
        	String operation = RTRJMSOperationType.UPDATE.getOperation();
        	if(usePublishStrategy)
        	{
        		// Entries are keyed by ESD name for the strategy. An entry that is rejected is not
        		// added.
        		if(liveDataStrategy.shouldPublish(csqName, esdStatsClient))
        		{
                	eIAQStatsWraperList.add(new VoiceIAQStatsClientJMSWraper(csqName, operation, esdStatsClient));                
        		}
        		else
        		{
                	continue;
        		}                    		
        	}
        	else
        	{
                eIAQStatsWraperList.add(new VoiceIAQStatsClientJMSWraper(csqName, operation, esdStatsClient));        		
        	}
        }
        return eIAQStatsWraperList;
    }
    

    /**
     * Builds the list without applying the publish strategy.
     *
     * @return
     */
    public List<VoiceIAQStatsClientJMSWraper> getVoiceIAQStatsClientToPublish() {
    	// Every ESD entry is returned.
    	return getVoiceIAQStatsClientToPublish(false);
    }
    
	public List<VoiceCSQStatsClient> getVoiceCSQStatsClientToPublish() {
		List<VoiceCSQStatsClient> voiceCSQStatsList = new ArrayList<VoiceCSQStatsClient>();
        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
        	VoiceCSQStatsClient voiceCSQStat = getVoiceCSQStatsClient(eIAQStats);
        	voiceCSQStatsList.add(voiceCSQStat);
        }
		return voiceCSQStatsList;
	}
	
}
