package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * This class represents statistics on the contact center skill queue. The values
 * are updated from the contact center skill queue object (ESD object).
 */

public class EsdIAQStatsClient implements Serializable {

    /**
     * ID of the esd to which these statistics are applicable.
     */
    protected int esdId;

    /**
     * name of the esd
     */
    protected String esdName;

    /**
     * total resources logged on CSQ
     */
    protected int nResourcesLoggedIn;

    /**
     * Number of contacts processed by the contact center skill queue.
     */
    protected long nTotalContacts;

    /**
     * Number of the handled contacts.
     */
    protected long nHandledContacts;

    /**
     * Number of the abandoned contacts.
     */
    protected long nAbandonedContacts;

    /**
     * Number of dequeued contacts.
     */
    protected long nDequeuedContacts;

    /**
     * Average talk duration on the contact center skill queue.
     */
    protected long avgTalkDuration;

    /**
     * Longest talk duration on the contact center skill queue.
     */
    protected long longestTalkDuration;

    /**
     * Average wait duration on the contact center skill queue.
     */
    protected long avgWaitDuration;

    /**
     * Longest wait duration on the contact center skill queue.
     */
    protected long longestWaitDuration;

    /**
     * Longest currently waiting duration on the contact center skill queue.
     */
    protected long longestCurrentlyWaitingDuration;

    /**
     * Resource-state counters, read through synchronized getters and changed under the same lock
     * in EsdIAQStats. They can become negative when counter checking is off.
     */
    protected int nAvailResources;

    protected int nInSessionResources;

    protected int nUnavailResources;

    protected int nWorkResources;

    protected int nSelectedResources;

    // number of waiting contacts currently on this CSQ
    private long nWaitingContacts;

    /**
     * Constructor.
     */
    public EsdIAQStatsClient() {
        // esdName starts as null and every count starts at zero.
        this.esdId = 0;
        this.esdName = null;
        this.nResourcesLoggedIn = 0;
        this.nTotalContacts = 0;
        this.nHandledContacts = 0;
        this.nAbandonedContacts = 0;
        this.nDequeuedContacts = 0;
        this.avgTalkDuration = 0;
        this.longestTalkDuration = 0;
        this.avgWaitDuration = 0;
        this.longestWaitDuration = 0;
        this.longestCurrentlyWaitingDuration = 0;
        this.nAvailResources = 0;
        this.nInSessionResources = 0;
        this.nUnavailResources = 0;
        this.nWorkResources = 0;
        this.nSelectedResources = 0;
        this.nWaitingContacts = 0;
    }

    /**
     * Constructor.
     * 
     * @param esdId
     *                id of the esd
     * @param esdName
     *                name of the esd
     * @param nResourcesLoggedIn
     *                number of resources logged into the esd
     * @param nTotalContacts
     *                number of contacts
     * @param nHandledContacts
     *                number of handled contacts
     * @param nAbandonedContacts
     *                number of abandoned contacts
     * @param nDequeuedContacts
     *                number of dequeued contacts
     * @param avgTalkDuration
     *                average talk duration
     * @param longestTalkDuration
     *                longest talk duration
     * @param avgWaitDuration
     *                average wait duration
     * @param longestWaitDuration
     *                longest wait duration
     * @param longestCurrentlyWaitingDuration
     *                longest currently waiting duration
     */
    public EsdIAQStatsClient(int esdId, String esdName, int nResourcesLoggedIn, long nTotalContacts,
            long nHandledContacts, long nAbandonedContacts, long nDequeuedContacts, long avgTalkDuration,
            long longestTalkDuration, long avgWaitDuration, long longestWaitDuration,
            long longestCurrentlyWaitingDuration, int nAvailResources, int nInSessionResources,
            int nUnavailResources, int nWorkResources, int nSelectedResources, long nWaitingContacts) {
        // Copies a snapshot field by field with no checks. Negative or inconsistent values are
        // kept as given.
        this.esdId = esdId;
        this.esdName = esdName;
        this.nResourcesLoggedIn = nResourcesLoggedIn;
        this.nTotalContacts = nTotalContacts;
        this.nHandledContacts = nHandledContacts;
        this.nAbandonedContacts = nAbandonedContacts;
        this.nDequeuedContacts = nDequeuedContacts;
        this.avgTalkDuration = avgTalkDuration;
        this.longestTalkDuration = longestTalkDuration;
        this.avgWaitDuration = avgWaitDuration;
        this.longestWaitDuration = longestWaitDuration;
        this.longestCurrentlyWaitingDuration = longestCurrentlyWaitingDuration;
        this.nAvailResources = nAvailResources;
        this.nInSessionResources = nInSessionResources;
        this.nUnavailResources = nUnavailResources;
        this.nWorkResources = nWorkResources;
        this.nSelectedResources = nSelectedResources;
        this.nWaitingContacts = nWaitingContacts;
    }

    /**
     * Constructor.
     * 
     * @param esdId
     *                id of the esd
     * @param esdName
     *                name of the esd
     */
    public EsdIAQStatsClient(int esdId, String esdName) {
        // this() runs first, so every counter is zeroed before the id and name are set.
        this();
        this.esdId = esdId;
        this.esdName = esdName;
    }

    /**
     * Gets the ID of the esd to which these statistics are applicable.
     * 
     * @return the esd id
     */
    public int getEsdId() {
        return esdId;
    }

    /**
     * Gets the name of the esd
     * 
     * @return the esd name
     */
    public String getEsdName() {
        return esdName;
    }

    /**
     * Gets the total resources logged on CSQ.
     * 
     * @return the total resources logged on CSQ
     */
    public int getNumResources() {
        // This count is an int, while the contact counts are long.
        return nResourcesLoggedIn;
    }

    /**
     * Gets the number of contacts.
     * 
     * @return the number of contacts
     */
    public long getNumTotalContacts() {
        return nTotalContacts;
    }

    /**
     * Returns the number of the handled contacts.
     * 
     * @return the number of handled contacts
     */
    public long getNumHandledContacts() {
        return nHandledContacts;
    }

    /**
     * Returns the number of the abandoned contacts.
     * 
     * @return the number of abandoned contacts
     */
    public long getNumAbandonedContacts() {
        return nAbandonedContacts;
    }

    /**
     * Returns the number of the dequeued contacts.
     * 
     * @return the number of dequeued contacts
     */
    public long getNumDequeuedContacts() {
        return nDequeuedContacts;
    }

    /**
     * Returns the average talk duration on the contact center skill queue
     * associated with these statistics.
     * 
     * @return the average talk duration
     */
    public long getAvgTalkDuration() {
        return avgTalkDuration;
    }

    /**
     * Returns the longest talk duration on the contact center skill queue
     * associated with these statistics.
     * 
     * @return the longest talk duration
     */
    public long getLongestTalkDuration() {
        return longestTalkDuration;
    }

    /**
     * Returns the average wait duration on the contact center skill queue
     * associated with these statistics.
     * 
     * @return the average wait duration
     */
    public long getAvgWaitDuration() {
        return avgWaitDuration;
    }

    /**
     * Returns the longest wait duration on the contact center skill queue
     * associated with these statistics.
     * 
     * @return the longest wait duration
     */
    public long getLongestWaitDuration() {
        return longestWaitDuration;
    }

    /**
     * Returns the longest currently waiting duration on the contact center skill
     * queue associated with these statistics.
     * 
     * @return the longest currently waiting duration
     */
    public long getLongestCurrentlyWaitingDuration() {
        return longestCurrentlyWaitingDuration;
    }

    /**
     * Synchronized so reads take the same lock as the updates in EsdIAQStats, giving values as of
     * a completed update.
     */
    public synchronized int getNumAvailResources() {
        return nAvailResources;
    }

    public synchronized int getNumInSessionResources() {
        return nInSessionResources;
    }

    public synchronized int getNumUnavailResources() {
        return nUnavailResources;
    }

    public synchronized int getNumWorkResources() {
        return nWorkResources;
    }

    public synchronized int getNumSelectedResources() {
        return nSelectedResources;
    }

    /**
     * nWaitingContacts is private and set only by the full constructor, so objects built any other
     * way return 0 here. EsdIAQStats overrides this method to count its waiting table instead.
     */
    public long getNumWaitingContacts() {
        return nWaitingContacts;
    }

}
