/*
 * Carries the live statistics of a single queue, identified by a fixed id and name, with agent and
 * contact counts and five durations stored as formatted strings. Every duration enters through
 * SystemUtils.INSTANCE.getFormattedTimeValue, whether via a constructor or a setter, so the fields
 * hold formatter output rather than a raw number. Both constructors start
 * oldestQueuedContactDuration at formatted zero, and only its setter changes it. The counts have
 * public setters and nothing checks them against each other.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import com.cisco.wf.subsystems.routeandqueue.utils.SystemUtils;

public class QueueStatistic extends Statistics {

    /**
     * Serialization version; changing it makes earlier serialized instances unreadable by this
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Final together with queueName, so the id and name set at construction identify the queue for
     * the object's whole life; neither has a setter.
     */
    private final int queueId;

    private final String queueName;

    private int agentsTotal;

    private int agentsReady;

    private int agentsNotReady;

    private int agentsChatting;

    private int contactsTotal;

    private int contactsQueued;

    private int contactsHandled;

    private int contactsAbandoned;

    private String contactsAvgWaitTime;

    private String contactsLongestWaitTime;

    private String contactsAvgChatTime;

    private String contactsLongestChatTime;

    private String oldestQueuedContactDuration;

    /**
     * Starts every count at zero and each duration at the formatted form of 0L. Until a setter
     * runs, each duration getter returns the same text that a setter given 0 would produce.
     */
    public QueueStatistic(int queueId, String queueName) {
        this.queueId = queueId;
        this.queueName = queueName;
        this.agentsTotal = 0;
        this.agentsReady = 0;
        this.agentsNotReady = 0;
        this.agentsChatting = 0;
        this.contactsTotal = 0;
        this.contactsQueued = 0;
        this.contactsHandled = 0;
        this.contactsAbandoned = 0;
        this.contactsAvgWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
        this.contactsLongestWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
        this.contactsAvgChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
        this.contactsLongestChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
        this.oldestQueuedContactDuration = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
    }

    /**
     * Takes durations as raw long values and formats each one here, unlike the
     * LiveOverallStatistics constructor, which expects text. For example, passing 0 for
     * contactsAvgWaitTime stores the same string the two-argument constructor uses.
     */
    public QueueStatistic(int queueId, String queueName, int agentsTotal, int agentsReady, int agentsNotReady,
            int agentsChatting, int contactsTotal, int contactsQueued, int contactsHandled, int contactsAbandoned,
            long contactsAvgWaitTime, long contactsLongestWaitTime, long contactsAvgChatTime,
            long contactsLongestChatTime) {
        this.queueId = queueId;
        this.queueName = queueName;
        this.agentsTotal = agentsTotal;
        this.agentsReady = agentsReady;
        this.agentsNotReady = agentsNotReady;
        this.agentsChatting = agentsChatting;
        this.contactsTotal = contactsTotal;
        this.contactsQueued = contactsQueued;
        this.contactsHandled = contactsHandled;
        this.contactsAbandoned = contactsAbandoned;
        this.contactsAvgWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsAvgWaitTime);
        this.contactsLongestWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsLongestWaitTime);
        this.contactsAvgChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsAvgChatTime);
        this.contactsLongestChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsLongestChatTime);
        // No parameter is taken for this duration, so it starts at formatted zero and changes only
        // through setOldestQueuedContactDuration.
        this.oldestQueuedContactDuration = SystemUtils.INSTANCE.getFormattedTimeValue(0L);
    }

    public int getQueueId() {
        return queueId;
    }

    public String getQueueName() {
        return queueName;
    }

    public int getAgentsTotal() {
        return agentsTotal;
    }

    public void setAgentsTotal(int agentsTotal) {
        this.agentsTotal = agentsTotal;
    }

    public int getAgentsReady() {
        return agentsReady;
    }

    public void setAgentsReady(int agentsReady) {
        this.agentsReady = agentsReady;
    }

    public int getAgentsNotReady() {
        return agentsNotReady;
    }

    public void setAgentsNotReady(int agentsNotReady) {
        this.agentsNotReady = agentsNotReady;
    }

    public int getAgentsChatting() {
        return agentsChatting;
    }

    public void setAgentsChatting(int agentsChatting) {
        this.agentsChatting = agentsChatting;
    }

    public int getContactsTotal() {
        return contactsTotal;
    }

    public void setContactsTotal(int contactsTotal) {
        this.contactsTotal = contactsTotal;
    }

    public int getContactsQueued() {
        return contactsQueued;
    }

    public void setContactsQueued(int contactsQueued) {
        this.contactsQueued = contactsQueued;
    }

    public int getContactsHandled() {
        return contactsHandled;
    }

    public void setContactsHandled(int contactsHandled) {
        this.contactsHandled = contactsHandled;
    }

    public int getContactsAbandoned() {
        return contactsAbandoned;
    }

    public void setContactsAbandoned(int contactsAbandoned) {
        this.contactsAbandoned = contactsAbandoned;
    }

    public String getContactsAvgWaitTime() {
        return contactsAvgWaitTime;
    }

    /**
     * Stores only the formatted text and discards the raw value, so the getter cannot recover or
     * compare the number; the other duration setters behave the same way.
     */
    public void setContactsAvgWaitTime(long contactsAvgWaitTime) {
        this.contactsAvgWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsAvgWaitTime);
    }

    public String getContactsLongestWaitTime() {
        return contactsLongestWaitTime;
    }

    public void setContactsLongestWaitTime(long contactsLongestWaitTime) {
        this.contactsLongestWaitTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsLongestWaitTime);
    }

    public String getContactsAvgChatTime() {
        return contactsAvgChatTime;
    }

    public void setContactsAvgChatTime(long contactsAvgChatTime) {
        this.contactsAvgChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsAvgChatTime);
    }

    public String getContactsLongestChatTime() {
        return contactsLongestChatTime;
    }

    public void setContactsLongestChatTime(long contactsLongestChatTime) {
        this.contactsLongestChatTime = SystemUtils.INSTANCE.getFormattedTimeValue(contactsLongestChatTime);
    }

    public String getOldestQueuedContactDuration() {
        return oldestQueuedContactDuration;
    }

    public void setOldestQueuedContactDuration(long oldestQueuedContactDuration) {
        this.oldestQueuedContactDuration = SystemUtils.INSTANCE
            .getFormattedTimeValue(oldestQueuedContactDuration);
    }

    @Override
    public String toString() {
        // Every value is inserted through %s, so the ints print in plain decimal and the durations
        // print as their stored formatted text.
        return String.format(
                "QueueStatistic [queueId=%s, queueName=%s, agentsTotal=%s, agentsReady=%s, agentsNotReady=%s, agentsChatting=%s, contactsTotal=%s, contactsQueued=%s, contactsHandled=%s, contactsAbandoned=%s, contactsAvgWaitTime=%s, contactsLongestWaitTime=%s, contactsAvgChatTime=%s, contactsLongestChatTime=%s, oldestQueuedContactDuration=%s]",
                queueId, queueName, agentsTotal, agentsReady, agentsNotReady, agentsChatting, contactsTotal,
                contactsQueued, contactsHandled, contactsAbandoned, contactsAvgWaitTime, contactsLongestWaitTime,
                contactsAvgChatTime, contactsLongestChatTime, oldestQueuedContactDuration);
    }
}
