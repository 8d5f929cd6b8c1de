/*
 * Holds live counters for one queue, identified by a numeric id and a name that are fixed at
 * construction. All other values are ints. They start at zero with the two-argument constructor or
 * are all given at once by the full constructor, and each can then be changed through its own
 * setter. The logged-in agent count is reached only through getAgentsTotal and setAgentsTotal.
 * toString prints a subset of the fields.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import java.io.Serializable;

/**
 * Live queue statistics data.
 *
 */
public class LiveDataQueueStatistics implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * queueId and queueName are final and have no setters, so describing a different queue needs a
     * new instance.
     */
    private final int queueId;
    private final String queueName;
    /**
     * Stored as agentsLoggedIn but exposed as agentsTotal by its accessors, while toString prints
     * it under the agentsLoggedIn label.
     */
    private int agentsLoggedIn;
    private int agentsBusy;
    private int agentsAvailable;
    private int agentsReady;
    private int agentsNotReady;
    private int agentsReserved;
    private int contactsTotal;
    private int contactsQueued;
    private int contactsHandled;
    private int contactsAbandoned;
    private int contactsInProcess;
    private int agentsAdded;
    private int agentsRemoved;

    /**
     * Leaves every counter at the int default of 0 until its setter is called.
     */
    public LiveDataQueueStatistics(int queueId, String queueName) {
        this.queueId = queueId;
        this.queueName = queueName;
    }

    /**
     * All thirteen counters after the name are int, so passing two in the wrong order still
     * compiles. The order is agents logged in, busy, available, ready, not ready and reserved,
     * then contacts total, queued, handled, abandoned and in process, then agents added and
     * removed.
     */
    public LiveDataQueueStatistics(int queueId, String queueName, int agentsLoggedIn, int agentsBusy,
            int agentsAvailable, int agentsReady, int agentsNotReady, int agentsReserved, int contactsTotal,
            int contactsQueued, int contactsHandled, int contactsAbandoned, int contactsInProcess, int agentsAdded,
            int agentsRemoved) {
        this.queueId = queueId;
        this.queueName = queueName;
        this.agentsLoggedIn = agentsLoggedIn;
        this.agentsBusy = agentsBusy;
        this.agentsAvailable = agentsAvailable;
        this.agentsReady = agentsReady;
        this.agentsNotReady = agentsNotReady;
        this.agentsReserved = agentsReserved;
        this.contactsTotal = contactsTotal;
        this.contactsQueued = contactsQueued;
        this.contactsHandled = contactsHandled;
        this.contactsAbandoned = contactsAbandoned;
        this.contactsInProcess = contactsInProcess;
        this.agentsAdded = agentsAdded;
        this.agentsRemoved = agentsRemoved;
    }

    /**
     * @return the queueId
     */
    public int getQueueId() {
        return queueId;
    }

    /**
     * @return the queueName
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * @return the agentsLoggedIn
     */
    public int getAgentsTotal() {
        // Returns the agentsLoggedIn field; there is no separate total kept or computed.
        return agentsLoggedIn;
    }

    /**
     * @param agentsTotal the agentsLoggedIn to set
     */
    public void setAgentsTotal(int agentsTotal) {
        // Writes agentsLoggedIn, so this is the only way to change the logged-in count after
        // construction.
        this.agentsLoggedIn = agentsTotal;
    }

    /**
     * @return the agentsBusy
     */
    public int getAgentsBusy() {
        return agentsBusy;
    }

    /**
     * @param agentsBusy the agentsBusy to set
     */
    public void setAgentsBusy(int agentsBusy) {
        this.agentsBusy = agentsBusy;
    }

    /**
     * @return the agentsNotReady
     */
    public int getAgentsNotReady() {
        return agentsNotReady;
    }

    /**
     * @param agentsNotReady the agentsNotReady to set
     */
    public void setAgentsNotReady(int agentsNotReady) {
        this.agentsNotReady = agentsNotReady;
    }

    /**
     * @return the contactsTotal
     */
    public int getContactsTotal() {
        return contactsTotal;
    }

    /**
     * @param contactsTotal the contactsTotal to set
     */
    public void setContactsTotal(int contactsTotal) {
        this.contactsTotal = contactsTotal;
    }

    /**
     * @return the contactsQueued
     */
    public int getContactsQueued() {
        return contactsQueued;
    }

    /**
     * @param contactsQueued the contactsQueued to set
     */
    public void setContactsQueued(int contactsQueued) {
        this.contactsQueued = contactsQueued;
    }

    /**
     * @return the contactsHandled
     */
    public int getContactsHandled() {
        return contactsHandled;
    }

    /**
     * @param contactsHandled the contactsHandled to set
     */
    public void setContactsHandled(int contactsHandled) {
        this.contactsHandled = contactsHandled;
    }

    /**
     * @return the contactsAbandoned
     */
    public int getContactsAbandoned() {
        return contactsAbandoned;
    }

    /**
     * @param contactsAbandoned the contactsAbandoned to set
     */
    public void setContactsAbandoned(int contactsAbandoned) {
        this.contactsAbandoned = contactsAbandoned;
    }

    /**
     * @return the contactsInProcess
     */
    public int getContactsInProcess() {
        return contactsInProcess;
    }

    /**
     * @param contactsInProcess the contactsInProcess to set
     */
    public void setContactsInProcess(int contactsInProcess) {
        this.contactsInProcess = contactsInProcess;
    }

    /**
     * @return the agentsAvailable
     */
    public int getAgentsAvailable() {
        return agentsAvailable;
    }

    /**
     * @param agentsAvailable the agentsAvailable to set
     */
    public void setAgentsAvailable(int agentsAvailable) {
        this.agentsAvailable = agentsAvailable;
    }

    /**
     * agentsReady is stored but not printed by toString, so it can be read only through
     * getAgentsReady.
     */
    public void setAgentsReady(int agentsReady) {
        this.agentsReady = agentsReady;
    }

    public int getAgentsReady() {
        return agentsReady;
    }

    /**
     * @return the agentsReserved
     */
    public int getAgentsReserved() {
        return agentsReserved;
    }

    /**
     * @param agentsReserved the agentsReserved to set
     */
    public void setAgentsReserved(int agentsReserved) {
        this.agentsReserved = agentsReserved;
    }

    /**
     * @return agentsAdded
     */
    public int getAgentsAdded() {
        return agentsAdded;
    }

    /**
     * @param agentsAdded the agentsAdded to set
     */
    public void setAgentsAdded(int agentsAdded) {
        // agentsAdded and agentsRemoved are only set and read back through these accessors; no
        // other method in this class uses them.
        this.agentsAdded = agentsAdded;
    }

    /**
     * @return agentsRemoved
     */
    public int getAgentsRemoved() {
        return agentsRemoved;
    }

    /**
     * @param agentsRemoved the agentsRemoved to set
     */
    public void setAgentsRemoved(int agentsRemoved) {
        this.agentsRemoved = agentsRemoved;
    }

    @Override
    public String toString() {
        // Builds the text with String.format and %s, so each int is printed in plain decimal form.
        // The label reads QueueStatistic, and agentsReady, agentsAdded and agentsRemoved are not
        // included.
        return String.format(
                "QueueStatistic [queueId=%s, queueName=%s, agentsLoggedIn=%s, agentsBusy=%s, agentsAvailable=%s, "
                        + "agentsNotReady=%s, agentsReserved=%s, contactsTotal=%s, contactsQueued=%s, "
                        + "contactsHandled=%s, contactsAbandoned=%s, contactsInProcess=%s, ]",
                queueId, queueName, agentsLoggedIn, agentsBusy, agentsAvailable, agentsNotReady, agentsReserved,
                contactsTotal, contactsQueued, contactsHandled, contactsAbandoned, contactsInProcess);
    }

}
