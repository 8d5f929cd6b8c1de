package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    private static Log rtdmLog = null;

    /**
     * The 5-minute window (window 1) is 300000 ms and the 30-minute window (window 2) is 1800000
     * ms.
     */
    private static long shortTermDurationInMilliSecond = 300000L;
    private static long longTermDurationInMilliSecond = 1800000L;
    /**
     * Resource statistics are keyed by resource ID, and contact statistics by ICD contact ID.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

    @Override
    public synchronized void contactHeld(ContactEvent event) {
        
        // Outbound contacts take their own path and never reach the inbound checks below.
        if (isOBContactEvent(event)) {
            // outbound contact held event has to be handled differently.
            outboundContactHeld(event);
            return;
        }
        
        try {

            long currentTime = event.getTime().getTime();
            ContactHeldEvent chEv = getProperContactEventCastClass(event, ContactHeldEvent.class);
            Contact c = chEv.getContact();
            int contactId = c.getICDContactID();
            boolean isRsrcCTIPort = isResourceCTIPort(event);
            // A CTI port arrives as a String, while any other resource arrives as a Resource and
            // is keyed by its ID.
            String rsrcStr = isRsrcCTIPort ? (String)chEv.getResource() : ((Resource) chEv.getResource()).getID();
            rtdmLog.debug("contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            if (isRsrcCTIPort) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(chEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            // This cast is only reached when the resource is not a CTI port.
            Resource r = (Resource)chEv.getResource();

            // Only contact type 0 is processed.
            if (chEv.getContactType() != 0) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            // Contacts that were never entered in the table are ignored.
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // If a consult to the route point is in progress for this resource,
            // the held event is posted again for the consult contact.
            Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
            // Re-entering the synchronized method on the same thread does not block, because Java
            // monitors are reentrant.
            if (consultCt != null)
                {
                    rtdmLog.debug("Manually posting contactheld - Orig. contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID() );
                    ContactHeldEvent newEv = new ContactHeldEvent(consultCt,r,chEv.getContactType());
                    contactHeld(newEv); // recurse
                    return;
                }

            // Once no resource is talking to the contact any more, its talk time is accumulated.
            if(cIAQStats.removeTalkingResource(rsrcStr) && cIAQStats.isTalkingResourcesEmpty()) {
                cIAQStats.increaseTalkDuration(currentTime - cIAQStats.getLastTalkTime());
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            if (cc != null) { 
                // This check must run before the talking flag is cleared below, or the interval
                // since the last talk would be lost from both the contact and the sliding window.
                if (cc.getIsTalking()) {
                    // Time spent talking needs to be updated.
                    cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());    
                    
                    // Sliding window update needs to be done.
                    updateSWMapOnHeldEvent(cc.getLastTimeTalked(), currentTime, rIAQStats.getResourceSlidingWindowMap(), rIAQStats.getNumHandledContacts(), false);                 
                }
                cc.setLastTimeHeld(currentTime);
                cc.setIsTalking(false);
                cc.setIsHeld(true);                  
            }
        } catch (Exception e) { 
            rtdmLog.debug("contactHeld - exception while processing event", e);
        }
    }
    
    public int getSWMapSize() {
        // This is 30 minutes of 3-second buckets plus 100 extra: 1800000 / 3000 + 100 = 700.
        return Long.valueOf(longTermDurationInMilliSecond/3000L + 100L).intValue(); 
    }
    
    
    /**
     * Resourse sliding window average calculation is done in this method
     * @param rIAQStats
     * @param currentTime
     * @param isOutboundContact
     */
    private void setSWAverages(ResourceIAQStats rIAQStats, long currentTime, boolean isOutboundContact) {
        Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
        long endTimeStamp = getKeyForSWMap(currentTime);                
        // When the map is empty, the stored averages are left unchanged.
        if(null != swRsrcMap && swRsrcMap.size() != 0) {
            if(isOutboundContact) {
                setOutboundSWAverages(rIAQStats, swRsrcMap, endTimeStamp);
            } else {
                // inbound
                setInboundSWAverages(rIAQStats, swRsrcMap, endTimeStamp);
            }
        } 
    }

    private void setOutboundSWAverages(ResourceIAQStats rIAQStats,
            Map<Long, ResourceSlidingWindowNode> swRsrcOBMap, long endTimeStamp) {
        /**
         * Window 1 Calculation -  5 min 
         */ 
        ResourceSlidingWindowNode endOBNode = getEndtNode(swRsrcOBMap, endTimeStamp);
        ResourceSlidingWindowNode startOBNodeW1 = getStartNode(swRsrcOBMap, shortTermDurationInMilliSecond, endTimeStamp);
        long avgOBTalkTimeW1 = getOutboundSWAvgTalkTime(endOBNode, startOBNodeW1);
        long avgOBHoldTimeW1 = getOutboundSWAvgHoldTime(endOBNode, startOBNodeW1);
        rIAQStats.setAvgOutboundTalkWindow1(avgOBTalkTimeW1);
        rIAQStats.setAvgOutboundHoldWindow1(avgOBHoldTimeW1);

        /**
         * Window 2 Calculation -  30 min 
         */ 
        ResourceSlidingWindowNode startOBNodeW2 = getStartNode(swRsrcOBMap, longTermDurationInMilliSecond, endTimeStamp);
        long avgOBTalkTimeW2 = getOutboundSWAvgTalkTime(endOBNode, startOBNodeW2);
        long avgOBHoldTimeW2 = getOutboundSWAvgHoldTime(endOBNode, startOBNodeW2);
        rIAQStats.setAvgOutboundTalkWindow2(avgOBTalkTimeW2);
        rIAQStats.setAvgOutboundHoldWindow2(avgOBHoldTimeW2);
    }
    
    private void setInboundSWAverages(ResourceIAQStats rIAQStats,
            Map<Long, ResourceSlidingWindowNode> swRsrcMap, long endTimeStamp) {
        /**
         * Window 1 Calculation -  5 min 
         */ 
        ResourceSlidingWindowNode endNode = getEndtNode(swRsrcMap, endTimeStamp);
        ResourceSlidingWindowNode startNodeW1 = getStartNode(swRsrcMap, shortTermDurationInMilliSecond, endTimeStamp);
        long avgTalkTimeW1 = getInboundSWAvgTalkTime(endNode, startNodeW1);
        long avgHoldTimeW1 = getInboundSWAvgHoldTime(endNode, startNodeW1);
        rIAQStats.setAvgTalkingWindow1(avgTalkTimeW1);
        rIAQStats.setAvgHoldWindow1(avgHoldTimeW1);

        /**
         * Window 2 Calculation -  30 min 
         */ 
        ResourceSlidingWindowNode startNodeW2 = getStartNode(swRsrcMap, longTermDurationInMilliSecond, endTimeStamp);
        long avgTalkTimeW2 = getInboundSWAvgTalkTime(endNode, startNodeW2);
        long avgHoldTimeW2 = getInboundSWAvgHoldTime(endNode, startNodeW2);
        rIAQStats.setAvgTalkingWindow2(avgTalkTimeW2);
        rIAQStats.setAvgHoldWindow2(avgHoldTimeW2);
    }
    
        
    private void logSWAverages(ResourceIAQStats rIAQStats) {
        if (rtdmLog.isEnabled(XDEBUG5) ) {
            // Milliseconds are shown as minutes and seconds; for example, 125000 prints as 2 m : 5
            // s.
            rtdmLog.debug(XDEBUG5, "LiveData: Sliding Window Average - AgentId: " + rIAQStats.getResourceId() + 
                "    5 min average Talk time: " + rIAQStats.getAvgTalkingWindow1()/60000 + " m : " + (rIAQStats.getAvgTalkingWindow1()%60000)/1000 + " s" + 
                "    30 min average Talk time: " + rIAQStats.getAvgTalkingWindow2()/60000 + " m : " + (rIAQStats.getAvgTalkingWindow2()%60000)/1000 + " s" + 
                "    5 min average Hold time: " + rIAQStats.getAvgHoldWindow1()/60000 + " m : " + (rIAQStats.getAvgHoldWindow1()%60000)/1000 + " s" + 
                "    30 min average Hold time: " + rIAQStats.getAvgHoldWindow2()/60000 + " m : " + (rIAQStats.getAvgHoldWindow2()%60000)/1000 + " s");
            
            rtdmLog.debug(XDEBUG5, "LiveData: Sliding Window Average Outbound - AgentId: " + rIAQStats.getResourceId() + 
                    "    5 min average Talk time: " + rIAQStats.getAvgOutboundTalkWindow1()/60000 + " m : " + (rIAQStats.getAvgOutboundTalkWindow1()%60000)/1000 + " s" + 
                    "    30 min average Talk time: " + rIAQStats.getAvgOutboundTalkWindow2()/60000 + " m : " + (rIAQStats.getAvgOutboundTalkWindow2()%60000)/1000 + " s" + 
                    "    5 min average Hold time: " + rIAQStats.getAvgOutboundHoldWindow1()/60000 + " m : " + (rIAQStats.getAvgOutboundHoldWindow1()%60000)/1000 + " s" + 
                    "    30 min average Hold time: " + rIAQStats.getAvgOutboundHoldWindow2()/60000 + " m : " + (rIAQStats.getAvgOutboundHoldWindow2()%60000)/1000 + " s");
        }
    }
    
    private void printMap(Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
        int i = 0;
        // The map is only walked when XDEBUG5 logging is enabled.
        if (rtdmLog.isEnabled(XDEBUG5) ) {
            rtdmLog.debug(XDEBUG5, "Map Printing Started");
            for (Map.Entry<Long, ResourceSlidingWindowNode> entry : swRsrcMap.entrySet()) {
                i++;
                rtdmLog.debug(XDEBUG5, "LiveData: Index: " + i + "Key: " + entry.getKey() + " Inbound Talk: " +  entry.getValue().getTotalTalkTime() + " Inbound Hold: " + entry.getValue().getTotalHoldTime()+ " Inbound nHandled: " + entry.getValue().getnHandledContacts());
                rtdmLog.debug(XDEBUG5, "LiveData: Index: " + i + "Key: " + entry.getKey() + " Outbound Talk: " +  entry.getValue().getTotalOBTalkTime() + " Outbound Hold: " + entry.getValue().getTotalOBHoldTime() + " Outbound nHandled: " + entry.getValue().getnHandledOBContacts());
            }
            rtdmLog.debug(XDEBUG5, "Map Printing Over");
        }
    }

    private long getInboundSWAvgTalkTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long handledContacts = endNode.getnHandledContacts() - startNode.getnHandledContacts();
        // Node values are running totals, so the difference between the end node and the start
        // node is the activity inside the window. A count of 0 is replaced by 1 to avoid dividing
        // by zero, which returns the raw total. For example, talk totals of 90000 and 30000 with
        // counts of 5 and 2 give 60000 / 3 = 20000 ms.
        handledContacts = handledContacts == 0 ? 1 : handledContacts; 
        return (endNode.getTotalTalkTime() - startNode.getTotalTalkTime())/ handledContacts;
    }

    private long getInboundSWAvgHoldTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long totalHandledContacts = endNode.getnHandledContacts() - startNode.getnHandledContacts();
        totalHandledContacts = totalHandledContacts == 0 ? 1 : totalHandledContacts;
        return (endNode.getTotalHoldTime() - startNode.getTotalHoldTime())/totalHandledContacts;
    }
    
    private long getOutboundSWAvgTalkTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long handledContacts = endNode.getnHandledOBContacts() - startNode.getnHandledOBContacts();
        handledContacts = handledContacts == 0 ? 1 : handledContacts; 
        return (endNode.getTotalOBTalkTime() - startNode.getTotalOBTalkTime())/ handledContacts;
    }

    private long getOutboundSWAvgHoldTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long totalHandledContacts = endNode.getnHandledOBContacts() - startNode.getnHandledOBContacts();
        totalHandledContacts = totalHandledContacts == 0 ? 1 : totalHandledContacts;
        return (endNode.getTotalOBHoldTime() - startNode.getTotalOBHoldTime())/totalHandledContacts;
    }
    
    private ResourceSlidingWindowNode getEndtNode(Map<Long, ResourceSlidingWindowNode> swRsrcMap, long endTimeStamp) {
        ResourceSlidingWindowNode node = swRsrcMap.get(endTimeStamp);
        if(node == null) {
            // getLast Element as per the current time.
            long mapLastKey = ((Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1]).longValue();
            node = swRsrcMap.get(mapLastKey);
        }
        return node;
    }
    
    
   private ResourceSlidingWindowNode getStartNode(Map<Long, ResourceSlidingWindowNode> swRsrcMap, long windowSize, long endTimeStamp) {       
        // Both window lengths are multiples of 3000 ms, so subtracting them from a bucket key
        // lands on another bucket key. A missing start bucket becomes an all-zero node, and the
        // average then runs from the start of the map.
        ResourceSlidingWindowNode startNode  = swRsrcMap.get(endTimeStamp - windowSize);
        if(startNode == null) {
        	startNode = new ResourceSlidingWindowNode();
        }
        return startNode;
   }   

    
    /**
     * Fills the sliding window nodes after the current key up to the last key of the map.
     * @param currentEventTime
     * @param currentKey for this particular event time.
     * @param swRsrcMap  resource sliding map
     * @param isTalking 
     */
    private void updateSWResourceMap(long currentEventTime, long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap, boolean isTalking, boolean isResourceDisconnected, boolean isOutboundAgent) {
        if(null != swRsrcMap && swRsrcMap.size() != 0 ) {
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(currentKey);           
            ResourceSlidingWindowNode nodeToPut = new ResourceSlidingWindowNode(mostRecentNode);
            long mapLastKey = ((Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1]).longValue();            
            
            // Later buckets already in the map are rewritten on the assumption that the new state
            // lasts through each of them. The running total grows by one full 3000 ms bucket per
            // key, or stays frozen when the resource has disconnected.
            for (long key = currentKey + 3000L; key <= mapLastKey; key += 3000L) {
                if(isResourceDisconnected) {
                    swRsrcMap.put(key, nodeToPut);
                } else {
                    if(isOutboundAgent) {
                        if(!isTalking) {
                            nodeToPut.setTotalOBHoldTime(nodeToPut.getTotalOBHoldTime() + 3000L);
                        } else {
                            nodeToPut.setTotalOBTalkTime(nodeToPut.getTotalOBTalkTime() + 3000L);
                        }
                    } else {
                        if(!isTalking) {
                            nodeToPut.setTotalHoldTime(nodeToPut.getTotalHoldTime() + 3000L);
                        } else {
                            nodeToPut.setTotalTalkTime(nodeToPut.getTotalTalkTime() + 3000L);
                        }
                    }

                    swRsrcMap.put(key, nodeToPut);
                }
                // A fresh copy is needed for each key so that no two buckets share one node.
                // Otherwise the next 3000 ms added would also change every bucket already written.
                nodeToPut = new ResourceSlidingWindowNode(nodeToPut);
            }
        }
    }
    

    private void updateSWMapOnRsrcDisconnectEvent(long lastStateChangeTime,
            long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, boolean isTalking, long totalHandled, boolean isOutboundContact) {
        // Locking the map keeps the read-modify-write of the current bucket and the refill of
        // later buckets from interleaving with other updates to the same map.
        synchronized (swRsrcMap) {
        long currentKey = getKeyForSWMap(currentEventTime);
        ResourceSlidingWindowNode previousNode = getPreviousNode(
                currentKey, swRsrcMap);
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);

        if(isOutboundContact) {
            updateOutboundSWMapOnRsrcDisconnectEvent(lastStateChangeTime,
                    currentEventTime, isTalking, totalHandled, currentKey,
                    previousNode, nodeToUpdate);
        } else {
            updateInboundSWMapOnRsrcDisconnectEvent(lastStateChangeTime,
                currentEventTime, isTalking, totalHandled, currentKey,
                previousNode, nodeToUpdate);
        }
        
        // The `true` argument freezes the running totals in all later buckets at this bucket's
        // values.
        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, isTalking, true, isOutboundContact);   
        printMap(swRsrcMap);
        }
    }

	private void updateInboundSWMapOnRsrcDisconnectEvent(
			long lastStateChangeTime, long currentEventTime, boolean isTalking,
			long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            // The state covered the whole bucket up to the event, so the total is the previous
            // bucket's running total plus the elapsed part. For example, key 9000 and an event at
            // 10200 adds 1200 ms.
            long time = currentEventTime - currentKey;
            if (isTalking) {
                nodeToUpdate.setTotalTalkTime(previousNode.getTotalTalkTime() + time);
            } else {
                nodeToUpdate.setTotalHoldTime(previousNode.getTotalHoldTime() + time);
            }
        } else {
		    // The state started inside this bucket and was credited through to its end, so the
		    // unused tail is taken back. For example, key 9000 and an event at 10200 removes 1800
		    // ms.
		    long remainingTimeInNode = currentKey + 3000L
                    - currentEventTime;
            if (isTalking) {
		        nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() - remainingTimeInNode);
            } else {
		        nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() - remainingTimeInNode);
            }
        }
	    // This is an absolute count, not an increment, and averages are taken as differences of
	    // this value between buckets.
	    nodeToUpdate.setnHandledContacts(totalHandled);
	}
    
	private void updateOutboundSWMapOnRsrcDisconnectEvent(
			long lastStateChangeTime, long currentEventTime, boolean isTalking,
			long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            long time = currentEventTime - currentKey;
            if (isTalking) {
                nodeToUpdate.setTotalOBTalkTime(previousNode.getTotalOBTalkTime() + time);
            } else {
                nodeToUpdate.setTotalOBHoldTime(previousNode.getTotalOBHoldTime() + time);
            }
        } else {
		    long remainingTimeInNode = currentKey + 3000L
                    - currentEventTime;
            if (isTalking) {
		        nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() - remainingTimeInNode);
            } else {
		        nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() - remainingTimeInNode);
            }
        }
	    nodeToUpdate.setnHandledOBContacts(totalHandled);
	}
    
    private void updateSWMapOnFirstTimeTallkingEvent(long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundAgent) {
        synchronized (swRsrcMap) {
        long currentKey = getKeyForSWMap(currentEventTime);
        // The first talking event on an empty map seeds a zero node at the current key.
        if (swRsrcMap.size() == 0) {
            swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
        }
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);
        // From the event to the end of its bucket is counted as talk. For example, key 9000 and an
        // event at 10200 credits 1800 ms.
        long remainingTimeInNode = currentKey + 3000L - currentEventTime; 
        
        if(isOutboundAgent) {
            nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + remainingTimeInNode);
            nodeToUpdate.setnHandledOBContacts(totalHandled);
        } else {
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + remainingTimeInNode);
            nodeToUpdate.setnHandledContacts(totalHandled);
        }

        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, true, false, isOutboundAgent);
        }
    }

    /**
     * Updates the sliding window map, kept in 3 second intervals, when the resource starts talking.
     * @param lastStateChangeTime
     * @param currentEventTime
     * @param swRsrcMap
     */
    private void updateSWMapOnTalkingEvent(long lastStateChangeTime,
    		long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundContact) {
        synchronized (swRsrcMap) {         
	    long currentKey = getKeyForSWMap(currentEventTime);
	    ResourceSlidingWindowNode previousNode = getPreviousNode(currentKey, swRsrcMap);
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);
        if(isOutboundContact) { 
            updateOutboundSWMapOnTalkingEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey, previousNode,
                nodeToUpdate);
        } else {
            updateInboundSWMapOnTalkingEvent(lastStateChangeTime,
            		currentEventTime, totalHandled, currentKey, previousNode,
                    nodeToUpdate);
        }
        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, true, false, isOutboundContact);              
        }
    }

    /**
     * For a time range of 3 sec using previous node value and actual entry beginning from previous state change interval.
     * @param lastStateChangeTime
     * @param currentEventTime
     * @param totalHandled
     * @param currentKey
     * @param previousNode
     * @param nodeToUpdate
     */
	private void updateInboundSWMapOnTalkingEvent(long lastStateChangeTime,
			long currentEventTime, long totalHandled,
			long currentKey, ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            long time = currentEventTime - currentKey;
            // The state began before this bucket, so the hold total is rebuilt from the previous
            // bucket's running total rather than from whatever was projected into this node. For
            // example, with key 9000 and an event at 10200, 1200 ms goes to hold and the remaining
            // 1800 ms to talk.
            nodeToUpdate.setTotalHoldTime(previousNode.getTotalHoldTime() + time);
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + (3000L - time));            
        } else {
            // Previous state was holding within this interval.
            long remainingTimeInNode = currentKey + 3000L - currentEventTime;
            nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() - remainingTimeInNode);
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + remainingTimeInNode);
        }
	    nodeToUpdate.setnHandledContacts(totalHandled);
	}

}
