/*
 * Keeps live statistics for one service queue, identified by esdId: resource-state counters,
 * contact counters, the tables of waiting and associated contacts, and timed records from which
 * sliding-window averages, service-level percentages and call counts are computed. Several
 * mutators push the new value to remote clients through IAQRealTimeDataManager, and each decrement
 * method logs a failed condition when its counter is already at or below zero. Handle intervals
 * keyed by resource id and wait intervals keyed by contact id are opened by the set*StartTime
 * methods and closed by the set*EndTime methods. The average and count getters measure these
 * records, and the abandoned and dequeued timestamps, against two windows that end at the current
 * time, and they prune old records as a side effect of reading. resetStats rebuilds the contact
 * totals from the associated contacts found in the manager's shared contact table, hardResetStats
 * sets them to zero, and Java serialization is refused.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.google.common.base.Optional;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

/*
 * Class to manage contact center statistics 
 *
 */
public final class EsdIAQStats extends EsdIAQStatsClient {

    private static final long serialVersionUID = 3150575634967228773L;

    /**
     * Stored by reference. The constructor and setResourceIds keep the caller's Vector, and
     * getResourceIds hands back that same object.
     */
    private Vector resourceIds;      // list of icd loginids of resources in ESD

    /**
     * Set back to zero by both resets. The increment pushes the new value to remote clients, while
     * overwriteNumCompletedContacts sets it without a push.
     */
    private long nCompletedContacts;  // number of contacts that the agent completed

    /**
     * Raised only by incrementNumCompletedHandledContacts, which sends nothing to remote clients.
     * Both resets set it to zero.
     */
    private long nCompletedHandledContacts; // number of contacts that the agent completed

    /**
     * Keys and values are the same Integer contact id, put there by addAssociatedContact.
     * resetStats rebuilds its totals from this table, and clearStuckIntervals uses it to decide
     * which wait intervals to keep.
     */
    private Hashtable associatedContacts; // all contacts associated with this ESD

    /**
     * Maps a String contact id to a MismatchCounter, which holds a mismatch count and the int
     * contact id. The number of entries is the waiting-contact count, so no separate counter is
     * kept for it.
     */
    private Hashtable waitingContacts;

    /**
     * The service-level limit. An interval counts toward the SLA percentages when its duration is
     * at most this value. Durations use the same unit as the recorded times, and the default is
     * 5000.
     */
    private transient long serviceLevel = 5000;
    
    
    /**
     * Changed only through its setter and the two resets, and never pushed to remote clients.
     */
    private long avgCallHandlingDuration;
   
        
    /**
     * @param serviceLevel the serviceLevel to set
     */
    public void setServiceLevel(long serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    private long nTotalHandledContacts;

    /**
     * Handle intervals keyed by the id passed to setTalkingStartTime. getAverageHandleDurations
     * reads them and prunes them, and clearStuckIntervals removes intervals for resources that are
     * no longer handling a contact.
     */
    private final transient IntervalHolder agentIdToHandleIntervalHolder = new IntervalHolder();

    /**
     * Wait intervals keyed by contact id. getAverageWaitDurationsAndSLAs reads them and prunes
     * them, and replaceWaitingContactId can move an interval to another id.
     */
    private final transient IntervalHolder contactIdToWaitIntervalHolder = new IntervalHolder();

    /**
     * Abandon timestamps, ordered by TimeAttributeComparator. A concurrent skip-list set has
     * weakly consistent iterators, so calculateNumberOfCalls can walk it while
     * setCallAbandonedTime adds to it.
     */
    private final transient NavigableSet<TimeAttribute> abandonedTimeSet = new ConcurrentSkipListSet<TimeAttribute>(new TimeAttributeComparator());

    /**
     * Dequeue timestamps, kept and pruned the same way as abandonedTimeSet.
     */
    private final transient NavigableSet<TimeAttribute> dequeuedTimeSet = new ConcurrentSkipListSet<TimeAttribute>(new TimeAttributeComparator());

    /**
     * Fetched once in the constructor and used by the debug traces. Several decrement methods
     * fetch the log again into a local variable of the same name, which shadows this field.
     */
    private Log rtdmLog;

    public EsdIAQStats(final int esdId, final String esdName,
            final Vector resourceIds) {
        // The counters and the esdName and esdId fields used throughout this class are inherited.
        // Here only the id and the name are handed on.
        super(esdId, esdName);
        this.resourceIds = resourceIds;

        nCompletedContacts = 0;
        nCompletedHandledContacts = 0;
        associatedContacts = new Hashtable();
        waitingContacts = new Hashtable();
        avgCallHandlingDuration = 0;
        nTotalHandledContacts = 0;

        // Obtained from the manager's singleton, so the manager instance is reached as early as
        // construction.
        rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
    }

    public void setEsdName(final String esdName) {
        this.esdName = esdName;
    }

    public Vector getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(final Vector resourceIds) {
        this.resourceIds = resourceIds;
    }

    /**
     * Has no lock and no upper bound, unlike the synchronized state counters further down.
     */
    public void incrementNumResources() {        
        nResourcesLoggedIn++;
    }

    public void decrementNumResources() {
        
            // A decrement at or below zero is logged as STAT_CONDITION_FAILED. The counter is
            // still lowered only when getCheckRTDMCountersFlag() is false. With the flag on, a
            // counter at 0 stays at 0. With the flag off, it becomes -1.
            if (nResourcesLoggedIn <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: NumResources cannot be negative",
                    "CSQStats(NumResources)" });
                // This if guards only the single statement under it.
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nResourcesLoggedIn--;
            } else {
                nResourcesLoggedIn--;
            }
       
    }

    /**
     * Replaces the count outright and skips the zero check.
     */
    public void setNumResources(final int nResourcesLoggedIn) {
        this.nResourcesLoggedIn = nResourcesLoggedIn;
    }

    public void incrementNumAgentsAdded() {
        nAgentsAdded++;
    }

    public void setNumAgentsAdded(final int nAgentsAdded) {
        this.nAgentsAdded = nAgentsAdded;
    }

    public void incrementNumAgentsRemoved() {
        nAgentsRemoved++;
    }

    public void setNumAgentsRemoved(final int nAgentsRemoved) {
        this.nAgentsRemoved = nAgentsRemoved;
    }

    public void incrementNumTotalContacts() {
        nTotalContacts++;
    }

    /**
     * Uses the same zero guard and flag rule as decrementNumResources.
     */
    public void decrementNumTotalContacts() {
        
            if (nTotalContacts <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: totalContacts cannot be negative",
                    "CSQStats(totalContacts)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nTotalContacts--;
            } else {
                nTotalContacts--;
            }
       
    }

    @Override
    public long getNumWaitingContacts() {
        // Derived from the size of the waiting table, so it changes only through the increment,
        // decrement and replace methods below.
        return waitingContacts.size();
    }

    public String getWaitingContactsStr() {
        // Builds one "intId[stringKey] " token per waiting entry. For example, key "A" holding
        // contact 12 gives "12[A] ". Hashtable enumeration order is not defined, so the token
        // order is not defined either.
        final StringBuffer cts = new StringBuffer();

        final Enumeration e = waitingContacts.keys();
        while (e.hasMoreElements()) {
            final String ctIdStr = (String) e.nextElement();
            final MismatchCounter mc = (MismatchCounter) waitingContacts
                    .get(ctIdStr);
            cts.append(mc.getContactId()).append("[").append(ctIdStr).append(
                    "]").append(" ");
        }

        return cts.toString();
    }

    public void incrementNumWaitingContacts(final String ctIdStr, final int ctIdInt) {
        // Puts a fresh counter with mismatch count 0. Calling this again for a key that is already
        // present therefore resets that key's mismatch count.
        waitingContacts.put(ctIdStr, new MismatchCounter(0, ctIdInt));
    }

    public void decrementNumWaitingContacts(final String ctId) {
        // An unknown id is only logged. The remove below is then a no-op, so the call does not
        // fail.
        if (!waitingContacts.containsKey(ctId)) {
            IAQRealTimeDataManager.instance().getRtdmLog().log(
                    "STAT_CONDITION_FAILED",
                    new Object[] {
                        IAQRealTimeDataManager.getModuleInfo(),
                        "EsdIAQStats: Contact " + ctId
                        + " does not exist in list of waiting contacts of CSQ:"
                        + esdName, "EsdICDStats(decrementNumWaitingContacts)" });
        }

        waitingContacts.remove(ctId);
    }

    /**
     * Returns the live table rather than a copy, so changes made by a caller affect
     * getNumWaitingContacts.
     */
    public Hashtable getWaitingContacts() {
        return waitingContacts;
    }

    public void incrementNumHandledContacts() {
        // The counter is raised before the push, so remote clients receive the value after the
        // increment. Each pushing method here sends its value under its own numeric code.
        nHandledContacts++;
        // Update the remote clients that numHandledCalls has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                41, esdId,
                nHandledContacts);
    }

    public void incrementNumAbandonedContacts() {
        nAbandonedContacts++;
        // Update the remote clients that numAbandonedCalls has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                42, esdId,
                nAbandonedContacts);
    }

    @Override
    public long getNumDequeuedContacts() {
        return nDequeuedContacts;
    }

    public void incrementNumDequeuedContacts() {
        nDequeuedContacts++;
        // Update the remote clients that numDequeuedCalls has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                43, esdId,
                nDequeuedContacts);
    }

    public void decrementNumDequeuedContacts() {
        
            // Uses the same zero guard as decrementNumResources. The push below runs even when the
            // guard left the counter unchanged, so clients may be sent the same value again.
            if (nDequeuedContacts <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numDequeuedContacts cannot be negative",
                    "CSQStats(dequeuedContacts)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nDequeuedContacts--;
            } else {
                nDequeuedContacts--;
            }
        
        // Update the remote clients that numDequeuedCalls has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                43, esdId,
                nDequeuedContacts);
    }

    public long getNumCompletedContacts() {
        return nCompletedContacts;
    }

    public void incrementNumCompletedContacts() {
        nCompletedContacts++;
        // Update the remote clients that numCompletedCalls has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                48, esdId,
                nCompletedContacts);
    }

    public long getNumCompletedHandledContacts() {
        return nCompletedHandledContacts;
    }

    public void incrementNumCompletedHandledContacts() {
        // Unlike incrementNumCompletedContacts, this sends nothing to remote clients.
        nCompletedHandledContacts++;
    }

    public long getNumTotalHandledContacts() {
        return nTotalHandledContacts;
    }

    public void incrementNumTotalHandledContacts() {
        nTotalHandledContacts++;
    }

    public void setAvgTalkDuration(final long avgTalkDuration) {
        // overwriteAvgTalkDuration sets this same field without pushing it. This setter pushes the
        // new value as well.
        this.avgTalkDuration = avgTalkDuration;
        // Update the remote clients that avgTalkDuration has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                44, esdId,
                avgTalkDuration);
    }

    public void setLongestTalkDuration(final long longestTalkDuration) {
        this.longestTalkDuration = longestTalkDuration;
        // Update the remote clients that longestTalkDuration has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                45, esdId,
                longestTalkDuration);
    }

    public void setAvgWaitDuration(final long avgWaitDuration) {
        this.avgWaitDuration = avgWaitDuration;
        // Update the remote clients that avgWaitDuration has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                46, esdId,
                avgWaitDuration);
    }

    public void setLongestWaitDuration(final long longestWaitDuration) {
        this.longestWaitDuration = longestWaitDuration;
        // Update the remote clients that longestWaitDuration has changed
        IAQRealTimeDataManager.instance().updateRemoteClients(
                47, esdId,
                longestWaitDuration);
    }

    public void setLongestCurrentlyWaitingDuration(final long lcwd) {
        // Also derives the start time. For example, at a clock of 10000 with lcwd 3000, the start
        // time is 7000. A value of zero or less sets the start time to 0.
        longestCurrentlyWaitingDuration = lcwd;
        // when the longest currently waiting duration is set the start time
        // must also be set
        if (lcwd > 0) {
            setLongestCurrentlyWaitingCallStartTime(System.currentTimeMillis() - lcwd);
        } else {
            setLongestCurrentlyWaitingCallStartTime(0);
        }
    }

    private void setLongestCurrentlyWaitingCallStartTime(
            final long longestCurrentlyWaitingCallStartTime) {
        this.longestCurrentlyWaitingCallStartTime = longestCurrentlyWaitingCallStartTime;
    }

    public long getAvgCallHandlingDuration() {
        return avgCallHandlingDuration;
    }

    public void setAvgCallHandlingDuration(final long avgCallHandlingDuration) {
        this.avgCallHandlingDuration = avgCallHandlingDuration;
    }

    public Hashtable getAssociatedContacts() {
        return associatedContacts;
    }

    /**
     * Hashtable.put with the same key replaces the entry, so adding an existing contact again
     * leaves the size unchanged.
     */
    public void addAssociatedContact(final int contactId) {
        final Object holder = Integer.valueOf(contactId);
        associatedContacts.put(holder, holder);
        rtdmLog.debug("EsdIAQStats addAssociatedContact contactId=" + contactId + ",size=" + associatedContacts.size());
    }

    public void removeAssociatedContact(final int contactId) {
        // Removing a contact that is not present does nothing.
        associatedContacts.remove(Integer.valueOf(contactId));
        rtdmLog.debug("EsdIAQStats removeAssociatedContact contactId=" + contactId + ",size=" + associatedContacts.size());
    }

    /**
     * Counts associated contacts whose entry in the manager's contact table is marked handled. Ids
     * that have no entry in that table are skipped.
     */
    private long getNumAssociatedHandledContacts() {
        long result = 0;

        final Enumeration assocContacts = associatedContacts.keys();

        // The table is keyed by Integer, and the keys of associatedContacts are Integer, so the
        // lookups below match by value.
        Map<Integer, ContactIAQStats> contactIAQTable = IAQRealTimeDataManager.instance()
        .getContactIAQTable();
        while (assocContacts.hasMoreElements()) {

            final ContactIAQStats cIAQStats = contactIAQTable.get(assocContacts
                    .nextElement());
            rtdmLog.debug("EsdIAQStats getNumAssociatedHandledContacts contactId="
                    + (cIAQStats!=null ? cIAQStats.getContactId():"null")
                    + ",IsHandled=" + (cIAQStats!=null? cIAQStats.getIsHandled():"null"));
            if ((cIAQStats != null) && cIAQStats.getIsHandled()) {
                result++;
            }
        }

        return result;
    }

    /**
     * Counts associated contacts that are not handled and whose record for this queue, taken from
     * getContactedEsd(esdId), exists and is no longer queued. Contacts with no table entry or no
     * record for this queue are not counted.
     */
    private long getNumAssociatedDequeuedContacts() {
        long result = 0;

        final Enumeration assocContacts = associatedContacts.keys();

        Map<Integer, ContactIAQStats> contactIAQTable = IAQRealTimeDataManager.instance()
        .getContactIAQTable();
        while (assocContacts.hasMoreElements()) {

            final ContactIAQStats cIAQStats = contactIAQTable.get(assocContacts
                    .nextElement());
            rtdmLog.debug("EsdIAQStats getNumAssociatedDequeuedContacts contactId="
                    + (cIAQStats!=null ? cIAQStats.getContactId():"null")
                    + ",IsHandled=" + (cIAQStats!=null? cIAQStats.getIsHandled():"null"));
            if ((cIAQStats != null) && !cIAQStats.getIsHandled()) {
                final EsdContacted ec = cIAQStats.getContactedEsd(esdId);
                rtdmLog.debug("EsdIAQStats getNumAssociatedDequeuedContacts contactId="
                        + cIAQStats.getContactId()
                        + ",IsQueued=" + (ec!=null ? String.valueOf(ec.getIsQueued()):"<queue is null>"));
                if ((ec != null) && !ec.getIsQueued()) {
                    result++;
                }
            }
        }

        return result;
    }

    public boolean isContactAssociated(final int contactId) {
        // The int is autoboxed to an Integer, which matches the keys stored by
        // addAssociatedContact.
        return (associatedContacts.get(contactId) != null);
    }

    /**
     * The resource-state counters from here on are synchronized on this object, so their changes
     * and getNumWorkingResources see one another consistently.
     */
    public synchronized void incrementNumInSessionResources() {
        nInSessionResources++;
    }

    /**
     * Uses the same zero guard and flag rule as decrementNumResources, applied under the object's
     * lock.
     */
    public synchronized void decrementNumInSessionResources() {
        
            if (nInSessionResources <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numInSessionResources cannot be negative",
                    "CSQStats(numInSessionResources)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nInSessionResources--;
            } else {
                nInSessionResources--;
            }
        
    }

    public synchronized void incrementNumAvailResources() {
        nAvailResources++;
    }

    public synchronized void decrementNumAvailResources() {
        
            if (nAvailResources <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numAvailResources cannot be negative",
                    "CSQStats(numAvailResources)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nAvailResources--;
            } else {
                nAvailResources--;
            }
        
    }

    public synchronized void incrementNumUnavailResources(final int reasonCode) {
        // The per-reason map is updated under the same lock as the total, so the two move
        // together.
        nUnavailResources++;
        updateNumUnavailResReasonMap(reasonCode, true);
    }

    public synchronized void decrementNumUnavailResources(final int reasonCode) {
        
            // Uses the same zero guard as decrementNumResources.
            if (nUnavailResources <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numUnavailResources cannot be negative",
                    "CSQStats(numUnavailResources)" });
                // The reason map changes only when the total also changes. When the guard blocks
                // the decrement, both stay as they were.
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                    nUnavailResources--;
                    updateNumUnavailResReasonMap(reasonCode, false);
                }
                    
                
            } else {
                nUnavailResources--;
                updateNumUnavailResReasonMap(reasonCode, false);
            }
        
    }

    /**
     * Adds one to or subtracts one from the count for a reason and keeps only positive counts. For
     * example, if reason 7 maps to 2, a decrement stores 1, and a second decrement reaches 0 and
     * removes the key. A decrement for an absent reason gives -1, so the remove is a no-op. Only
     * synchronized methods call this.
     */
    private void updateNumUnavailResReasonMap(final int reasonCode, final boolean isIncrement) {
        Optional<Integer> nUnavailResCount = Optional.fromNullable(nUnavailResReasonsMap.get(reasonCode));
        int updatedCount = isIncrement ? 1 : -1;
        if (nUnavailResCount.isPresent()) {
            updatedCount = updatedCount + nUnavailResCount.get();
        }
        if (updatedCount > 0) {
            nUnavailResReasonsMap.put(reasonCode, updatedCount);
        } else {
            nUnavailResReasonsMap.remove(reasonCode);
        }
        final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        // The level check avoids building the map's string when that debug level is off.
        if(rtdmLog.isEnabled(LogLevels.XDEBUG2)) {
            rtdmLog.debug(LogLevels.XDEBUG2, "No of Unavailable Resources Reason Map = " + nUnavailResReasonsMap);    
        }
    }

    public synchronized void incrementNumWorkResources() {
        nWorkResources++;
    }

    public synchronized void decrementNumWorkResources() {
        
            if (nWorkResources <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numWorkResources cannot be negative",
                    "CSQStats(numWorkResources)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nWorkResources--;
            } else {
                nWorkResources--;
            }
        
    }

    public synchronized void incrementNumSelectedResources() {
        nSelectedResources++;
    }

    public synchronized void decrementNumSelectedResources() {
        
            if (nSelectedResources <= 0) {
                final Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {
                    IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numSelectedResources cannot be negative",
                    "CSQStats(numSelectedResources)" });
                if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                    nSelectedResources--;
            } else {
                nSelectedResources--;
            }
        
    }

    /**
     * Sums the three busy states. Because it holds the lock, it cannot read the fields while a
     * synchronized update is halfway done.
     */
    public synchronized int getNumWorkingResources() {
        return nInSessionResources + nWorkResources + nSelectedResources;
    }

    public void resetStats() {
        /*
         * This method will clear all statistics and only initialize total
         * contact counters to number of associated contacts, number of
         * dequeued contacts and number of handled contacts among them.
         */
        nTotalContacts = associatedContacts.size();
        // These two totals are read from the manager's contact table at the moment of the reset,
        // so they reflect the state of the contacts that are still associated.
        nHandledContacts = getNumAssociatedHandledContacts();
        nAbandonedContacts = 0;
        nDequeuedContacts = getNumAssociatedDequeuedContacts();
        rtdmLog.debug("EsdIAQStats resetStats nTotalContacts=" + nTotalContacts +
                      "nDequeuedContacts=" + nDequeuedContacts +
                      "nHandledContacts=" + nHandledContacts +
                      "associatedContacts=" + associatedContacts.toString());
        nCompletedContacts = 0;
        nCompletedHandledContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgWaitDuration = 0;
        longestWaitDuration = 0;
        avgCallHandlingDuration = 0;
        nTotalHandledContacts = 0;
        nAgentsAdded = 0;
        nAgentsRemoved = 0;
        // clearHistory runs first and clearStuckIntervals then removes the leftover intervals that
        // no longer belong to a busy resource or to an associated contact. The order of these
        // steps is kept as written.
        agentIdToHandleIntervalHolder.clearHistory();
        contactIdToWaitIntervalHolder.clearHistory();
        clearStuckIntervals();
        abandonedTimeSet.clear();
        dequeuedTimeSet.clear();
    }

    /**
     * Empties only the sliding-window records that the average and count getters read. The
     * counters are left as they are.
     */
    public void resetSlidingWindowMaps() {
        agentIdToHandleIntervalHolder.clearAll();
        contactIdToWaitIntervalHolder.clearAll();
        abandonedTimeSet.clear();
        dequeuedTimeSet.clear();
    }

    /**
     * Removes the handle intervals of agents that are no longer handling a contact and the wait
     * intervals of contacts that are no longer associated with this ESD.
     */
    private void clearStuckIntervals() {
        // Doomed handle intervals are collected here and removed from the ordered set after the
        // loop. The id map is trimmed during the loop, because that map is not the collection
        // being iterated.
        Set<IntervalAttribute> callHandledSet = new HashSet<IntervalAttribute>();

        for (IntervalAttribute interval : agentIdToHandleIntervalHolder.getIntervalSet()) {
            // Handle intervals are keyed by resource id, so the interval id is checked as a
            // resource.
            if (!IAQRealTimeDataManager.instance().isResourceHandlingContact(interval.getIntervalId())) {
                callHandledSet.add(interval);
                IAQRealTimeDataManager.instance().getRtdmLog().debug(String.format("clearStuckIntervals() agent {%s} from IntervalMap", interval.getIntervalId()));
                agentIdToHandleIntervalHolder.getIdToIntervalMap().remove(interval.getIntervalId());
            }

        }

        agentIdToHandleIntervalHolder.getIntervalSet().removeAll(callHandledSet);

        Set<IntervalAttribute> callWaitingSet = new HashSet<IntervalAttribute>();

        for (IntervalAttribute interval : contactIdToWaitIntervalHolder.getIntervalSet()) {

            int contactId = getContactId(interval);
            // Hashtable.contains tests values, not keys. It still works here because each value
            // equals its key. When getContactId returns -1, the interval is kept.
            if (contactId != -1 &&  !associatedContacts.contains(contactId)) {

                callWaitingSet.add(interval);
                contactIdToWaitIntervalHolder.getIdToIntervalMap().remove(interval.getIntervalId());
            }

        }

        contactIdToWaitIntervalHolder.getIntervalSet().removeAll(callWaitingSet);

    }

    /**
     * @param interval
     * @return int contactId, or -1 if no contact is found
     */
    private int getContactId(IntervalAttribute interval) {
        // Resolves the interval's string id to a contact through ContactMgr. A missing contact
        // gives -1.
        Contact contact = ContactMgr.getRmCmContact(interval.getIntervalId());
        int contactId = -1;

        if (contact != null)
            contactId = contact.getICDContactID();

        return contactId;

    }

    /**
     * Unlike resetStats, this sets the contact totals to zero instead of recomputing them, and it
     * uses clearAll on the interval holders. Neither reset changes the resource counters or the
     * waiting and associated tables.
     */
    public void hardResetStats() {
        nTotalContacts = 0;
        nHandledContacts = 0;
        nAbandonedContacts = 0;
        nDequeuedContacts = 0;
        nCompletedContacts = 0;
        nCompletedHandledContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgWaitDuration = 0;
        longestWaitDuration = 0;
        avgCallHandlingDuration = 0;
        nTotalHandledContacts = 0;
        nAgentsAdded = 0;
        nAgentsRemoved = 0;
        agentIdToHandleIntervalHolder.clearAll();
        contactIdToWaitIntervalHolder.clearAll();
        abandonedTimeSet.clear();
        dequeuedTimeSet.clear();
    }

    public void replaceWaitingContact(final String oldId, final String newId, final int newCtId) {
        // The wait interval is moved to the new id before the waiting table is checked. That move
        // therefore happens even when the method then logs and returns early.
        replaceWaitingContactId(oldId, newId);
        IAQRealTimeDataManager.instance().getRtdmLog().debug("ESDIAQStats replaceWaitingContact " +
                "oldId:" + oldId + " with :" + newId + "for csq:" + esdId);
        if (!waitingContacts.containsKey(oldId)) {
            IAQRealTimeDataManager.instance().getRtdmLog().log(
                    "STAT_CONDITION_FAILED",
                    new Object[] {
                        IAQRealTimeDataManager.getModuleInfo(),
                        "EsdIAQStats: Contact " + oldId
                        + " does not exist in list of waiting contacts of CSQ:"
                        + esdName, "EsdICDStats(replaceWaitingContact)" });
            return;
        }

        // the old id is in the waiting list.
        // remove old id & put new id with same mismatchcount counter
        final MismatchCounter mc = (MismatchCounter) waitingContacts.remove(oldId);
        // Keeps the old mismatch count under the new key and takes the new int contact id.
        waitingContacts.put(newId, new MismatchCounter(mc.getMismatchCount(),newCtId));

    }

    public void incrementMismatchCount(final String ctId) {
        // An unknown id is ignored. The counter is changed in place inside the table.
        if (waitingContacts.containsKey(ctId)) {
            final MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctId);
            mc.incrementMismatchCount();
        }
    }

    public int getMismatchCount(final String ctId) {
        // Returns 0 for an id that is not waiting, which cannot be told apart from a waiting
        // contact with no mismatches.
        if (waitingContacts.containsKey(ctId)) {
            final MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctId);
            return mc.getMismatchCount();
        }

        return 0;
    }

    public void overwriteNumHandledContacts(final long nHandledContacts) {
        // The overwrite* methods set their fields directly. Unlike the increment and set methods,
        // they send nothing to remote clients.
        this.nHandledContacts = nHandledContacts;
    }

    public void overwriteNumAbandonedContacts(final long nAbandonedContacts) {
        this.nAbandonedContacts = nAbandonedContacts;
    }

    public void overwriteNumDequeuedContacts(final long nDequeuedContacts) {
        this.nDequeuedContacts = nDequeuedContacts;
    }

    public void overwriteAvgTalkDuration(final long avgTalkDuration) {
        this.avgTalkDuration = avgTalkDuration;
    }

    public void overwriteLongestTalkDuration(final long longestTalkDuration) {
        this.longestTalkDuration = longestTalkDuration;
    }

    public void overwriteAvgWaitDuration(final long avgWaitDuration) {
        this.avgWaitDuration = avgWaitDuration;
    }

    public void overwriteLongestWaitDuration(final long longestWaitDuration) {
        this.longestWaitDuration = longestWaitDuration;
    }

    public void overwriteNumCompletedContacts(final long nCompletedContacts) {
        this.nCompletedContacts = nCompletedContacts;
    }

    public List<Double> getAverageHandleDurations() {
        long currentTime = System.currentTimeMillis();
        // Each window ends now and starts the configured threshold length ago. For example, at now
        // 100000 with a high length of 60000, the high window starts at 40000.
        long highThresholdTime = (currentTime - IAQRealTimeDataManager.getHighThresholdTime());
        long lowThresholdTime = (currentTime - IAQRealTimeDataManager.getLowThresholdTime());

        // Passes false, so the result holds only two values: the low-window average first and the
        // high-window average second. Reading also prunes old intervals.
        return calculateAverageDurations(agentIdToHandleIntervalHolder, currentTime, highThresholdTime, lowThresholdTime, false);
    }

    /**
     * The method is used to calculate average call durations and the service level percentages.
     * Intervals that ended before the high threshold time are removed from the set.
     * 
     * @param intervalHolder holder of the intervals to evaluate
     * @param currentTime current time in milliseconds
     * @param highThresholdTime
     * @param lowThresholdTime
     * @param calculateSLA whether the SLA percentages are calculated
     * @return List of averages including low threshold,high threshold and SLA
     */
    private List<Double> calculateAverageDurations(final IntervalHolder intervalHolder, final long currentTime, final long highThresholdTime,
            final long lowThresholdTime, final boolean calculateSLA) {

        // Collects the sums, counts and SLA hits for both windows during one pass over the set.
        final ThresholdCalculationParam thresholdCalculationParam = new  ThresholdCalculationParam();

        Set<IntervalAttribute> removableSet = null;

        final NavigableSet<IntervalAttribute> set = intervalHolder.getIntervalSet();

        for (IntervalAttribute interval : set) {
            // An end time of -1 marks an interval that is still open. Such an interval is measured
            // up to currentTime.
            if (interval.getEndTime() == -1) {
                updateThresholdCalculationParamForOngoingCalls(currentTime, highThresholdTime, lowThresholdTime, calculateSLA,
                        thresholdCalculationParam, interval);

            } else if (interval.getEndTime() < highThresholdTime) {
                // The first closed interval that ended before the high window starts is dropped,
                // along with every element after it in the set's order. The loop stops there, so
                // none of those elements are counted.
                removableSet = set.tailSet(interval, true);
                break;
            } else {

                updateThresholdCalculationParam(highThresholdTime, lowThresholdTime, calculateSLA, thresholdCalculationParam, interval);

            }

        }

        // tailSet returns a view, so clearing it removes those elements from the holder's set. A
        // null value means nothing was old enough to remove.
        clearIntervalSet(removableSet);

        return calculateAverages(calculateSLA, thresholdCalculationParam);

    }

    /**
     * @param highThresholdTime
     * @param lowThresholdTime
     * @param calculateSLA
     * @param thresholdCalculationParam
     * @param interval
     */
    private void updateThresholdCalculationParam(final long highThresholdTime, final long lowThresholdTime, final boolean calculateSLA,
            final ThresholdCalculationParam thresholdCalculationParam, IntervalAttribute interval) {

        // A closed interval reached here ended inside the high window, so it always counts toward
        // the high values. It counts toward the low values only when it also ended inside the low
        // window.
        thresholdCalculationParam.setHighThresholdSum(calculateThresholdSum(highThresholdTime, thresholdCalculationParam.getHighThresholdSum(),
                interval));
        thresholdCalculationParam.incrementHighThresholdCount();

        if (interval.getEndTime() >= lowThresholdTime) {
            thresholdCalculationParam.setLowThresholdSum(calculateThresholdSum(lowThresholdTime, thresholdCalculationParam.getLowThresholdSum(),
                    interval));
            thresholdCalculationParam.incrementLowThresholdCount();
            // The SLA test uses the full duration of the interval, not the part clipped to the
            // window.
            if (checkIfSLAIsRequiredAndMet(calculateSLA, interval)) {
                thresholdCalculationParam.incrementLowSLACount();
            }

        }

        if (checkIfSLAIsRequiredAndMet(calculateSLA, interval)) {
            thresholdCalculationParam.incrementHighSLACount();
        }
    }

    /**
     * @param currentTime
     * @param highThresholdTime
     * @param lowThresholdTime
     * @param calculateSLA
     * @param thresholdCalculationParam
     * @param interval
     */
    private void updateThresholdCalculationParamForOngoingCalls(final long currentTime, final long highThresholdTime, final long lowThresholdTime,
            final boolean calculateSLA, final ThresholdCalculationParam thresholdCalculationParam, IntervalAttribute interval) {
        // Measures an open interval from its start to now. It is added to both windows and both
        // counts without an end-time check.
        long intervalTime = currentTime - interval.getStartTime();

        thresholdCalculationParam.setLowThresholdSum(calculateThresholdSumForOngoingCalls(lowThresholdTime, thresholdCalculationParam
                .getLowThresholdSum(), interval, intervalTime, IAQRealTimeDataManager.getLowThresholdTime()));
        thresholdCalculationParam.setHighThresholdSum(calculateThresholdSumForOngoingCalls(highThresholdTime, thresholdCalculationParam
                .getHighThresholdSum(), interval, intervalTime, IAQRealTimeDataManager.getHighThresholdTime()));

        thresholdCalculationParam.incrementLowThresholdCount();
        thresholdCalculationParam.incrementHighThresholdCount();

        // An open interval whose elapsed time is still within the service level counts as an SLA
        // hit in both windows.
        if (checkIfSLAIsRequiredAndMet(calculateSLA, intervalTime)) {
            thresholdCalculationParam.incrementLowSLACount();
            thresholdCalculationParam.incrementHighSLACount();
        }
    }

    private long calculateThresholdSumForOngoingCalls(final long thresholdTime, final long thresholdSum, final IntervalAttribute interval,
            final long intervalTime, final long thresholdInterval) {

        // Caps the open interval at the window length. For example, with a window length of 60000
        // and a window start of 40000 at now 100000, a start of 30000 adds 60000, while a start of
        // 70000 adds its elapsed 30000.
        return thresholdSum + ((interval.getStartTime() < thresholdTime) ? thresholdInterval : intervalTime);
    }

    private boolean checkIfSLAIsRequiredAndMet(final boolean calculateSLA, final IntervalAttribute interval) {
        return checkIfSLAIsRequiredAndMet(calculateSLA, interval.getEndTime() - interval.getStartTime());
    }

    /**
     * The comparison is inclusive, and when calculateSLA is false this always returns false.
     */
    private boolean checkIfSLAIsRequiredAndMet(final boolean calculateSLA, final long interval) {
        return calculateSLA && interval <= serviceLevel;
    }

    private long calculateThresholdSum(final long thresholdTime, final long thresholdSum, final IntervalAttribute interval) {
        // Adds only the part of the interval inside the window. For example, with a window start
        // of 1000, an interval from 800 to 1500 adds 500, and one from 1200 to 1500 adds 300.
        return thresholdSum + (interval.getEndTime() - ((interval.getStartTime() < thresholdTime) ? thresholdTime : interval.getStartTime()));
    }

    private void clearIntervalSet(final Set<IntervalAttribute> removableSet) {
        if (removableSet != null) {
            removableSet.clear();

        }
    }

    /**
     * Calulates the averages from the collected threshold sums and counts. If the boolean is set to true then
     * the SLA percentages are also included in the returning List else skipped.
     * 
     * @param calculateSLA Boolean value used for adding SLAs to the return list
     * @param thresholdCalculationParam holds the sums and counts within the low and high threshold times
     * @return list of averages [0] low threshold [1] high threshold [2] low threshold SLA [3] high
     *         threshold SLA.
     */
    private List<Double> calculateAverages(final boolean calculateSLA, final ThresholdCalculationParam thresholdCalculationParam) {
        final List<Double> averages = new ArrayList<Double>();

        // A window with no intervals gives 0 instead of dividing by zero. For example, a sum of
        // 9000 over 3 intervals gives 3000.0.
        averages.add(thresholdCalculationParam.getLowThresholdCount() == 0 ? 0
                : (double) thresholdCalculationParam.getLowThresholdSum() / thresholdCalculationParam.getLowThresholdCount());
        averages.add(thresholdCalculationParam.getHighThresholdCount() == 0 ? 0
                : (double) thresholdCalculationParam.getHighThresholdSum() / thresholdCalculationParam.getHighThresholdCount());

        if (calculateSLA) {
           
            // With an empty window, the previously stored percentage is returned again. Otherwise
            // hits divided by count are scaled to a percentage, so 3 hits out of 4 give 75.0.
            nSLAPercentageLowThreshold = thresholdCalculationParam.getLowThresholdCount() == 0 ? nSLAPercentageLowThreshold
                    : ((double) thresholdCalculationParam.getLowSLACount() / thresholdCalculationParam.getLowThresholdCount()) * 100;
            averages.add(nSLAPercentageLowThreshold);

            nSLAPercentageHighThreshold = thresholdCalculationParam.getHighThresholdCount() == 0 ? nSLAPercentageHighThreshold
                    : ((double) thresholdCalculationParam.getHighSLACount() / thresholdCalculationParam.getHighThresholdCount()) * 100;
            averages.add(nSLAPercentageHighThreshold);

        }

        return averages;
    }

    public List<Double> getAverageWaitDurationsAndSLAs() {
        long currentTime = System.currentTimeMillis();
        long highThresholdTime = (currentTime - IAQRealTimeDataManager.getHighThresholdTime());
        long lowThresholdTime = (currentTime - IAQRealTimeDataManager.getLowThresholdTime());

        // Passes true, so the list also carries the low and high SLA percentages after the two
        // averages.
        return calculateAverageDurations(contactIdToWaitIntervalHolder, currentTime, highThresholdTime, lowThresholdTime, true);
    }

    public List<Integer> getAbandonedCallNos() {
        final long currentTime = System.currentTimeMillis();
        final long highThresholdTime = (currentTime - IAQRealTimeDataManager.getHighThresholdTime());
        final long lowThresholdTime = (currentTime - IAQRealTimeDataManager.getLowThresholdTime());

        // Returns the low-window count first and the high-window count second. Timestamps older
        // than the high window are pruned during the read.
        return calculateNumberOfCalls(abandonedTimeSet, highThresholdTime, lowThresholdTime);

    }

    /**
     * Walks the timestamps in comparator order. It counts those inside each window and stops at
     * the first one older than the high window start.
     */
    private List<Integer> calculateNumberOfCalls(final NavigableSet<TimeAttribute> set, final long highThresholdTime, final long lowThresholdTime) {

        final List<Integer> thresholdNumbers = new ArrayList<Integer>();
        int highThresholdCount = 0;
        int lowThresholdCount = 0;

        final Iterator<TimeAttribute> it = set.iterator();

        TimeAttribute time = null;
        Set<TimeAttribute> removableSet = null;

        while (it.hasNext()) {

            time = it.next();

            // The low test runs before the high cutoff, so the timestamp that stops the loop can
            // still have been added to the low count.
            if (time.getTimeValue() >= lowThresholdTime) {
                lowThresholdCount++;

            }
            if (time.getTimeValue() < highThresholdTime) {
                // tailSet(E) includes the element itself, so this timestamp and every later one in
                // the set's order are removed when the view is cleared.
                removableSet = set.tailSet(time);
                break;
            }

            highThresholdCount++;

        }

        clearTimeSet(removableSet);
        thresholdNumbers.add(Integer.valueOf(lowThresholdCount));
        thresholdNumbers.add(Integer.valueOf(highThresholdCount));
        return thresholdNumbers;

    }

    private void clearTimeSet(final Set<TimeAttribute> removableSet) {
        if (removableSet != null) {
            removableSet.clear();
        }
    }

    public List<Integer> getDequedCallNos() {
        final long currentTime = System.currentTimeMillis();
        final long highThresholdTime = (currentTime - IAQRealTimeDataManager.getHighThresholdTime());
        final long lowThresholdTime = (currentTime - IAQRealTimeDataManager.getLowThresholdTime());

        // Same as getAbandonedCallNos, applied to the dequeue timestamps.
        return calculateNumberOfCalls(dequeuedTimeSet, highThresholdTime, lowThresholdTime);
    }

    public void setTalkingStartTime(final String resourceId, final long time) {
        // Opens a handle interval under this id. setTalkingEndTime must be given the same id to
        // close it.
        agentIdToHandleIntervalHolder.addIntervalAttribute(resourceId, time);

    }

    public void setTalkingEndTime(final String contactId, final long time) {

        agentIdToHandleIntervalHolder.setIntervalEndTime(contactId, time);

    }

    public void setWaitingStartTime(final String contactId, final long time) {

        contactIdToWaitIntervalHolder.addIntervalAttribute(contactId, time);

    }

    public void setWaitingEndTime(final String contactId, final long time) {

        contactIdToWaitIntervalHolder.setIntervalEndTime(contactId, time);

    }

    public void setCallAbandonedTime(final int contactId, final long time) {

        final TimeAttribute timeAttribute = new TimeAttribute(contactId, time);
        // The comparator decides where the timestamp is placed and whether it counts as a
        // duplicate of an existing element.
        abandonedTimeSet.add(timeAttribute);
    }

    public void setCallDequeuedTime(final int contactId, final long time) {

        final TimeAttribute timeAttribute = new TimeAttribute(contactId, time);
        dequeuedTimeSet.add(timeAttribute);

    }

    public void replaceWaitingContactId(final String consultId, final String origId) {

        // The wait interval held under consultId is re-keyed through the holder's replaceId, with
        // origId as the target.
        contactIdToWaitIntervalHolder.replaceId(consultId, origId);

    }

    /**
     * Serialization is not allowed for this class.
     * 
     * @param stream
     *            stream to write to
     * @throws IOException
     *             always thrown, as serialization is not allowed
     */
    private void writeObject(final ObjectOutputStream stream)
    throws IOException {
        // Blocks serialization even though the class declares a serialVersionUID and marks some
        // fields transient.
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Serialization is not allowed for this class.
     * 
     * @param stream
     *            stream to read from
     * @throws IOException
     *             always thrown, as serialization is not allowed
     */
    private void readObject(final ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }
}
