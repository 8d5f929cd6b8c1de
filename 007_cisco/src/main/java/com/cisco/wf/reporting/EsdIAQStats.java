package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Live statistics for one contact service queue. It adds tables of associated and waiting contacts
 * to the inherited counters. Most increments and setters push the new value to remote clients
 * through IAQRealTimeDataManager; the overwrite methods and a few counters do not.
 */
public final class EsdIAQStats extends EsdIAQStatsClient {
    // resources that log into CSQ
    private Vector resourceIds;

    // No. of completed contacts on CSQ
    private long nCompletedContacts;

    // No. of completed calls handled
    private long nCompletedHandledContacts;

    // hashtable of contact ids associated with CSQ
    private Hashtable associatedContacts;

    // hashtable of contact ids waiting on a CSQ
    private Hashtable waitingContacts;

    // average duration of handling contacts
    private long avgCallHandlingDuration;

    // total number of handled contacts that are completed
    private long nTotalHandledContacts;

    /**
     * Constructor
     * 
     * @param esdId
     *                id of the ESD
     * @param esdName
     *                name of the ESD
     * @param resourceIds
     *                list of resources logged into the ESD
     */
    public EsdIAQStats(int esdId, String esdName, Vector resourceIds) {
        // The base constructor zeroes every inherited counter, so nResourcesLoggedIn starts at 0
        // whatever the size of resourceIds. The Vector is kept by reference.
        super(esdId, esdName);
        this.resourceIds = resourceIds;
        this.nCompletedContacts = 0;
        this.nCompletedHandledContacts = 0;
        this.associatedContacts = new Hashtable();
        this.waitingContacts = new Hashtable();
        this.avgCallHandlingDuration = 0;
        this.nTotalHandledContacts = 0;
    }

    /**
     * Sets the esd name.
     */
    public void setEsdName(String esdName) {
        this.esdName = esdName;
    }

    /**
     * Gets the resources logged into the ESD.
     * 
     * @return <code>Vector</code> type of ids of resources
     */
    public Vector getResourceIds() {
        // Returns the stored Vector itself, so a caller's changes to it are seen here too.
        return this.resourceIds;
    }

    /**
     * Sets the IDs of the resources logged into the ESD.
     */
    public void setResourceIds(Vector resourceIds) {
        this.resourceIds = resourceIds;
    }

    /**
     * Increments total resources logged on CSQ by one.
     */
    public void incrementNumResources() {
        nResourcesLoggedIn++;
    }

    /**
     * Decrements total resources logged on CSQ by one.
     */
    public void decrementNumResources() {

        // A decrement at or below zero is logged as STAT_CONDITION_FAILED. When the RmCm
        // check-counters flag is set, the count keeps its current value. When the flag is clear,
        // the decrement still happens and the count can go negative. Every decrement method in
        // this class follows the same rule.
        if (nResourcesLoggedIn <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        	rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: NumResources cannot be negative", "CSQStats(NumResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nResourcesLoggedIn--;
        } else {
            nResourcesLoggedIn--;
        }
    }

    /**
     * Sets the total resources logged on CSQ.
     * 
     * @param nResourcesLoggedIn
     *                the new value of the statistics
     */
    public void setNumResources(int nResourcesLoggedIn) {
        this.nResourcesLoggedIn = nResourcesLoggedIn;
    }

    /**
     * Increments total contacts received by one.
     */
    public void incrementNumTotalContacts() {
        nTotalContacts++;
    }

    /**
     * Decrements total contacts received by one.
     */
    public void decrementNumTotalContacts() {

        if (nTotalContacts <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: totalContacts cannot be negative", "CSQStats(totalContacts)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nTotalContacts--;
        } else {
            nTotalContacts--;
        }
    }

    @Override
    public long getNumWaitingContacts() {
        // Counts entries in the waiting table rather than the inherited nWaitingContacts field,
        // which is private to the base class and never set here.
        return waitingContacts.size();
    }

    public String getWaitingContactsStr() {
        // Builds "ctIdInt[ctIdStr] " for each waiting contact, ending with a trailing space, e.g.
        // "17[A] 18[B] ". Order follows Hashtable enumeration, not arrival order. An empty table
        // gives an empty string.
        StringBuffer cts = new StringBuffer();
        Enumeration e = waitingContacts.keys();
        while (e.hasMoreElements()) {
            String ctIdStr = (String) e.nextElement();
            MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctIdStr);
            cts.append(mc.getContactId()).append("[").append(ctIdStr).append("]").append(" ");
        }
        return cts.toString();
    }

    public void incrementNumWaitingContacts(String ctIdStr, int ctIdInt) {
        // put replaces an entry with the same id, so a repeated call resets that contact's
        // mismatch count to 0 and does not raise the waiting count.
        waitingContacts.put(ctIdStr, new MismatchCounter(0, ctIdInt));
    }

    public void decrementNumWaitingContacts(String ctId) {
        // An unknown id is only logged; the remove below then does nothing.
        if (!waitingContacts.containsKey(ctId)) {
            IAQRealTimeDataManager.instance().getRtdmLog().log("STAT_CONDITION_FAILED",
                    new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                            "EsdIAQStats: Contact " + ctId + " does not exist in list of waiting contacts of CSQ:"
                                    + esdName,
                            "EsdICDStats(decrementNumWaitingContacts)" });
        }
        waitingContacts.remove(ctId);
    }

    /**
     * Returns the live table. Changes made through it alter the waiting count and the mismatch
     * counts.
     */
    public Hashtable getWaitingContacts() {
        return waitingContacts;
    }

    /**
     * Increments the handled contacts by one.
     */
    public void incrementNumHandledContacts() {
        nHandledContacts++;
        // Each counter is pushed under its own code: 41 here, 42 for abandoned, 43 for dequeued,
        // 44 to 47 for the durations and 48 for completed contacts.
        IAQRealTimeDataManager.instance().updateRemoteClients(41, new Integer(esdId),
                new Long(nHandledContacts));
    }

    /**
     * Increments the abandoned contacts by one.
     */
    public void incrementNumAbandonedContacts() {
        nAbandonedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(42,
                new Integer(esdId), new Long(nAbandonedContacts));
    }

    /**
     * Gets number of dequeued contacts on CSQ.
     */
    @Override
    public long getNumDequeuedContacts() {
        return nDequeuedContacts;
    }

    /**
     * Increments the number of dequeued contacts.
     */
    public void incrementNumDequeuedContacts() {
        nDequeuedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(43, new Integer(esdId),
                new Long(nDequeuedContacts));
    }

    /**
     * Decrements the number of dequeued contacts.
     */
    public void decrementNumDequeuedContacts() {

        if (nDequeuedContacts <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numDequeuedContacts cannot be negative", "CSQStats(dequeuedContacts)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nDequeuedContacts--;
        } else {
            nDequeuedContacts--;
        }

        // The push happens even when the flag kept the count unchanged, so clients always receive
        // the current value.
        IAQRealTimeDataManager.instance().updateRemoteClients(43, new Integer(esdId),
                new Long(nDequeuedContacts));
    }

    /**
     * Gets number of completed contacts on CSQ.
     */
    public long getNumCompletedContacts() {
        return nCompletedContacts;
    }

    /**
     * Increments number of completed contacts.
     */
    public void incrementNumCompletedContacts() {
        nCompletedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(48,
                new Integer(esdId), new Long(nCompletedContacts));
    }

    /**
     * Gets number of completed handled contacts on CSQ.
     */
    public long getNumCompletedHandledContacts() {
        return nCompletedHandledContacts;
    }

    /**
     * Increments number of completed handled contacts.
     */
    public void incrementNumCompletedHandledContacts() {
        // Unlike the other contact counters, this one and incrementNumTotalHandledContacts send no
        // update to remote clients.
        nCompletedHandledContacts++;
    }

    /**
     * Gets total number of handled contacts.
     */
    public long getNumTotalHandledContacts() {
        return nTotalHandledContacts;
    }

    /**
     * Increments total number of handled contacts.
     */
    public void incrementNumTotalHandledContacts() {
        nTotalHandledContacts++;
    }

    /**
     * Sets the average talk duration on this ESD.
     * 
     * @param avgTalkDuration
     *                the new value of the statistics
     */
    public void setAvgTalkDuration(long avgTalkDuration) {
        this.avgTalkDuration = avgTalkDuration;
        IAQRealTimeDataManager.instance().updateRemoteClients(44,
                new Integer(esdId), new Long(avgTalkDuration));
    }

    /**
     * Sets the longest talk duration on this ESD.
     * 
     * @param longestTalkDuration
     *                the new value of the statistics
     */
    public void setLongestTalkDuration(long longestTalkDuration) {
        this.longestTalkDuration = longestTalkDuration;
        IAQRealTimeDataManager.instance().updateRemoteClients(45,
                new Integer(esdId), new Long(longestTalkDuration));
    }

    /**
     * Sets the average wait duration on this ESD.
     * 
     * @param avgWaitDuration
     *                the new value of the statistics
     */
    public void setAvgWaitDuration(long avgWaitDuration) {
        this.avgWaitDuration = avgWaitDuration;
        IAQRealTimeDataManager.instance().updateRemoteClients(46,
                new Integer(esdId), new Long(avgWaitDuration));
    }

    /**
     * Sets the longest wait duration on this ESD.
     * 
     * @param longestWaitDuration
     *                the new value of the statistics
     */
    public void setLongestWaitDuration(long longestWaitDuration) {
        this.longestWaitDuration = longestWaitDuration;
        IAQRealTimeDataManager.instance().updateRemoteClients(47, new Integer(esdId),
                new Long(longestWaitDuration));
    }

    /**
     * Sets the longestCurrentlyWaitingDuration on this ESD.
     * 
     * @param lcwd
     *                the new value of the statistics
     */
    public void setLongestCurrentlyWaitingDuration(long lcwd) {
        // No update is sent to remote clients for this value, unlike the other duration setters.
        longestCurrentlyWaitingDuration = lcwd;
    }

    /**
     * @return Returns the avgCallHandlingDuration.
     */
    public long getAvgCallHandlingDuration() {
        return avgCallHandlingDuration;
    }

    /**
     * @param avgCallHandlingDuration
     *                The avgCallHandlingDuration to set.
     */
    public void setAvgCallHandlingDuration(long avgCallHandlingDuration) {
        this.avgCallHandlingDuration = avgCallHandlingDuration;
    }

    public Hashtable getAssociatedContacts() {
        return associatedContacts;
    }

    // adds contact to associated list
    public void addAssociatedContact(int contactId) {
        Integer holder = new Integer(contactId);
        // Key and value are the same Integer, so adding an id twice leaves a single entry.
        associatedContacts.put(holder, holder);
    }

    // removes contact from associated list
    public void removeAssociatedContact(int contactId) {
        associatedContacts.remove(new Integer(contactId));
    }

    // returns number of associated contacts that are handled
    private long getNumAssociatedHandledContacts() {
        long result = 0;
        // get all associated contacts on this esd

        Enumeration assocContacts = associatedContacts.keys();

        // Associated ids with no entry in the contact table are skipped, so the result can be
        // lower than associatedContacts.size().
        Hashtable contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();

        // loop thru
        while (assocContacts.hasMoreElements()) {
            // get the contact id and get its contact stats object
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(assocContacts.nextElement());

            // if handled, increment result
            if (cIAQStats != null) {
                if (cIAQStats.getIsHandled())
                    result++;
            }
        }

        return result;
    }

    // returns number of associated contacts that are dequeued
    private long getNumAssociatedDequeuedContacts() {
        long result = 0;
        // get all associated contacts on this esd

        Enumeration assocContacts = associatedContacts.keys();

        Hashtable contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();

        // loop thru
        while (assocContacts.hasMoreElements()) {
            // get the contact id and get its contact stats object
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(assocContacts.nextElement());

            // if not handled, getContactedEsd, if dequeued increment result
            if (cIAQStats != null) {
                // A contact counts only if it is not handled, has an EsdContacted record for this
                // ESD, and is no longer queued there. Missing stats or records are skipped.
                if (!cIAQStats.getIsHandled()) {
                    EsdContacted ec = cIAQStats.getContactedEsd(esdId);
                    if (ec != null) {
                        if (!ec.getIsQueued())
                            result++;
                    }
                }
            }
        }

        return result;
    }

    public boolean isContactAssociated(int contactId) {
        // if returned value is NOT null, then contact is already associated
        return (associatedContacts.get(new Integer(contactId)) != null);
    }

    /**
     * Increments the numInSession resources by one.
     */
    public synchronized void incrementNumInSessionResources() {
        // The five resource-state counters change only under this object's lock, the same lock the
        // synchronized getters in the base class take.
        nInSessionResources++;
    }

    /**
     * Decrements the numInSession resources by one.
     */
    public synchronized void decrementNumInSessionResources() {
        if (nInSessionResources <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numInSessionResources cannot be negative", "CSQStats(numInSessionResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nInSessionResources--;
        } else {
            nInSessionResources--;
        }
    }

    /**
     * Increments the numAvail resources by one.
     */
    public synchronized void incrementNumAvailResources() {
        nAvailResources++;
    }

    /**
     * Decrements the numAvail resources by one.
     */
    public synchronized void decrementNumAvailResources() {
        if (nAvailResources <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numAvailResources cannot be negative", "CSQStats(numAvailResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nAvailResources--;
        } else {
            nAvailResources--;
        }
    }

    /**
     * Increments the numUnavail resources by one.
     */
    public synchronized void incrementNumUnavailResources() {
        nUnavailResources++;
    }

    /**
     * Decrements the numUnavail resources by one.
     */
    public synchronized void decrementNumUnavailResources() {
        if (nUnavailResources <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numUnavailResources cannot be negative", "CSQStats(numUnavailResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nUnavailResources--;
        } else {
            nUnavailResources--;
        }
    }

    /**
     * Increments the numWork resources by one.
     */
    public synchronized void incrementNumWorkResources() {
        nWorkResources++;
    }

    /**
     * Decrements the nWork resources by one.
     */
    public synchronized void decrementNumWorkResources() {
        if (nWorkResources <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numWorkResources cannot be negative", "CSQStats(numWorkResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nWorkResources--;
        } else {
            nWorkResources--;
        }
    }

    /**
     * Increments the numSelected resources by one.
     */
    public synchronized void incrementNumSelectedResources() {
        nSelectedResources++;
    }

    /**
     * Decrements the numSelected resources by one.
     */
    public synchronized void decrementNumSelectedResources() {
        if (nSelectedResources <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                    "CSQ Stats: numSelectedResources cannot be negative", "CSQStats(numSelectedResources)" });

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
                nSelectedResources--;
        } else {
            nSelectedResources--;
        }
    }

    public synchronized int getNumWorkingResources() {
        // Sum of the three busy states, e.g. 2 in session + 1 work + 1 selected = 4. It is read
        // under the lock, so all three values come from one consistent state.
        return (nInSessionResources + nWorkResources + nSelectedResources);
    }

    /**
     * Resets contact center skill queue statistics.
     */
    public void resetStats() {
        // Resets primary statistics
        // no need to change nAvailResources, nInSessionResources,
        // nUnavailResources,nWorkResources, nSelectedResources, nResourcesLoggedIn

        // all contacts associated w/esd
        nTotalContacts = associatedContacts.size();

        // all associated contacts that have been handled
        nHandledContacts = getNumAssociatedHandledContacts();
        // The totals above are rebuilt from contacts still associated rather than zeroed, so
        // contacts in progress survive a reset. For example, with 5 associated contacts of which 3
        // are handled, nTotalContacts becomes 5 and nHandledContacts 3. Abandoned contacts have no
        // such source and restart at 0. Nothing is pushed to remote clients here.
        nAbandonedContacts = 0;

        // all associated contacts that are dequeued
        nDequeuedContacts = getNumAssociatedDequeuedContacts();

        // derived stats
        // no need to change nWaitingContacts

        // derived stats reset to zero
        nCompletedContacts = 0;
        nCompletedHandledContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgWaitDuration = 0;
        longestWaitDuration = 0;
        avgCallHandlingDuration = 0;
        nTotalHandledContacts = 0;
    }

    /**
     * Unlike resetStats, this zeroes the contact totals outright even while contacts are still
     * associated. Resource counters and the associated and waiting tables are left unchanged.
     */
    public void hardResetStats() {
        // Resets primary statistics
        // no need to change nAvailResources, nInSessionResources,
        // nUnavailResources,nWorkResources, nSelectedResources, nResourcesLoggedIn

        nTotalContacts = 0;

        nHandledContacts = 0;
        nAbandonedContacts = 0;

        nDequeuedContacts = 0;

        // derived stats
        // no need to change nWaitingContacts

        // derived stats reset to zero
        nCompletedContacts = 0;
        nCompletedHandledContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgWaitDuration = 0;
        longestWaitDuration = 0;
        avgCallHandlingDuration = 0;
        nTotalHandledContacts = 0;

    }

    public void replaceWaitingContact(String oldId, String newId, int newCtId) {
        if (!waitingContacts.containsKey(oldId)) {
            IAQRealTimeDataManager.instance().getRtdmLog().log("STAT_CONDITION_FAILED",
                    new Object[] { IAQRealTimeDataManager.getModuleInfo(),
                            "EsdIAQStats: Contact " + oldId + " does not exist in list of waiting contacts of CSQ:"
                                    + esdName,
                            "EsdICDStats(replaceWaitingContact)" });
            // For an unknown old id, the call is logged and nothing is added under newId.
            return;
        }

        MismatchCounter mc = (MismatchCounter) waitingContacts.remove(oldId);
        // The mismatch count carries over to the new id. An existing entry under newId is
        // overwritten.
        waitingContacts.put(newId, new MismatchCounter(mc.getMismatchCount(), newCtId));
    }

    // increments the mismatch count of a waiting contact, if present
    public void incrementMismatchCount(String ctId) {
        if (waitingContacts.containsKey(ctId)) {
            MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctId);
            // Updates the stored counter in place, so the change is visible through
            // getWaitingContacts. An unknown id is ignored without logging.
            mc.incrementMismatchCount();
        }
    }

    public int getMismatchCount(String ctId) {
        if (waitingContacts.containsKey(ctId)) {
            MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctId);
            return mc.getMismatchCount();
        }
        // 0 is also returned for an unknown id, so that case cannot be told apart from a waiting
        // contact with no mismatches.
        return 0;
    }

    // overwrites nHandledContacts with the given value
    public void overwriteNumHandledContacts(long nHandledContacts) {
        // The overwrite methods set the field without notifying remote clients, unlike the
        // increment and set methods for the same values.
        this.nHandledContacts = nHandledContacts;
    }

    // overwrites abandoned contacts value with the given value
    public void overwriteNumAbandonedContacts(long nAbandonedContacts) {
        this.nAbandonedContacts = nAbandonedContacts;
    }

    // overwrites dequeuedContacts value with the given value
    public void overwriteNumDequeuedContacts(long nDequeuedContacts) {
        this.nDequeuedContacts = nDequeuedContacts;
    }

    public void overwriteAvgTalkDuration(long avgTalkDuration) {
        this.avgTalkDuration = avgTalkDuration;
    }

    public void overwriteLongestTalkDuration(long longestTalkDuration) {
        this.longestTalkDuration = longestTalkDuration;
    }

    public void overwriteAvgWaitDuration(long avgWaitDuration) {
        this.avgWaitDuration = avgWaitDuration;
    }

    public void overwriteLongestWaitDuration(long longestWaitDuration) {
        this.longestWaitDuration = longestWaitDuration;
    }

    public void overwriteNumCompletedContacts(long nCompletedContacts) {
        this.nCompletedContacts = nCompletedContacts;
    }
}
