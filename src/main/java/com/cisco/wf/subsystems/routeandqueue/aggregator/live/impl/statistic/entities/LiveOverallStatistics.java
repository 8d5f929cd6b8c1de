/*
 * Holds one snapshot of overall live counts for agents, queues and contacts, plus five durations
 * kept as display strings. Counts are stored exactly as given. The duration setters pass raw
 * numbers through SystemUtils.INSTANCE.getFormattedTimeValue, so the stored field is already text.
 * The full constructor stores its duration strings unchanged, so a caller that fills the object
 * that way must supply formatted text itself. The default constructor followed by setters does all
 * formatting in one place instead. Nothing checks that the agent or contact counts agree with one
 * another.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import com.cisco.wf.subsystems.routeandqueue.utils.SystemUtils;

public class LiveOverallStatistics extends Statistics {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int agentsLoggedIn;

    private int agentsReady;

    private int agentsNotReady;

    private int agentsChatting;

    private int totalQueues;

    private int totalContacts;

    private int totalContactsWaiting;

    private int totalContactsHandled;

    private int totalContactsAbandoned;

    /**
     * Held as formatted text rather than a number, so no arithmetic or comparison can be done on
     * it once it is set; the same holds for the four duration fields below it.
     */
    private String totalContactsAvgWaitTime;

    private String totalContactsLongestWaitTime;

    private String totalContactsAvgChatTime;

    private String totalContactsLongestChatTime;

    private String oldestQueuedContactDuration;

    /**
     * Creates the new live overall statistics
     *
     * @param agentsLoggedIn - the number of logged in agents
     * @param agentsReady - the number of ready agents
     * @param agentsNotReady - the number of not ready agents
     * @param agentsChatting - the number of chatting agents
     * @param totalQueues - the number of total queues
     * @param totalContacts - the number of total contacts
     * @param totalContactsWaiting - the number of total contacts waiting
     * @param totalContactsHandled - the number of total contacts handled
     * @param totalContactsAbandoned - the number of total contacts abandoned
     * @param totalContactsAvgWaitTime - the total average wait time
     * @param totalContactsLongestWaitTime - the total longest wait time
     * @param totalContactsAvgChatTime - the total average chat time
     * @param totalContactsLongestChatTime - the total longest chat time
     */
    public LiveOverallStatistics(int agentsLoggedIn, int agentsReady, int agentsNotReady, int agentsChatting,
            int totalQueues, int totalContacts, int totalContactsWaiting, int totalContactsHandled,
            int totalContactsAbandoned, String totalContactsAvgWaitTime, String totalContactsLongestWaitTime,
            String totalContactsAvgChatTime, String totalContactsLongestChatTime, String oldestQueuedContactDuration) {
        // Every argument, including the five duration strings, is copied as is; unlike the
        // duration setters, no formatting happens here, so text passed in that does not match
        // getFormattedTimeValue output stays as passed.
        this.agentsLoggedIn = agentsLoggedIn;
        this.agentsReady = agentsReady;
        this.agentsNotReady = agentsNotReady;
        this.agentsChatting = agentsChatting;
        this.totalQueues = totalQueues;
        this.totalContacts = totalContacts;
        this.totalContactsWaiting = totalContactsWaiting;
        this.totalContactsHandled = totalContactsHandled;
        this.totalContactsAbandoned = totalContactsAbandoned;
        this.totalContactsAvgWaitTime = totalContactsAvgWaitTime;
        this.totalContactsLongestWaitTime = totalContactsLongestWaitTime;
        this.totalContactsAvgChatTime = totalContactsAvgChatTime;
        this.totalContactsLongestChatTime = totalContactsLongestChatTime;
        this.oldestQueuedContactDuration = oldestQueuedContactDuration;
    }

    /**
     * Default constructor - creates empty statistics instance
     */
    public LiveOverallStatistics() {
        // Counts start at zero and durations at the empty string, not at the formatted zero value
        // that QueueStatistic starts with, so a reader sees an empty string for any duration whose
        // setter was never called.
        this.agentsLoggedIn = 0;
        this.agentsReady = 0;
        this.agentsNotReady = 0;
        this.agentsChatting = 0;
        this.totalQueues = 0;
        this.totalContacts = 0;
        this.totalContactsWaiting = 0;
        this.totalContactsHandled = 0;
        this.totalContactsAbandoned = 0;
        this.totalContactsAvgWaitTime = "";
        this.totalContactsLongestWaitTime = "";
        this.totalContactsAvgChatTime = "";
        this.totalContactsLongestChatTime = "";
        this.oldestQueuedContactDuration = "";
    }

    public int getAgentsLoggedIn() {
        return agentsLoggedIn;
    }

    public int getAgentsReady() {
        return agentsReady;
    }

    public int getAgentsNotReady() {
        return agentsNotReady;
    }

    public int getAgentsChatting() {
        return agentsChatting;
    }

    public int getTotalQueues() {
        return totalQueues;
    }

    /**
     * The parameter is named queuesTotal, the same label toString prints for this field, although
     * the field and getter use totalQueues.
     */
    public void setTotalQueues(int queuesTotal) {
        this.totalQueues = queuesTotal;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public int getTotalContactsWaiting() {
        return totalContactsWaiting;
    }

    public int getTotalContactsHandled() {
        return totalContactsHandled;
    }

    public int getTotalContactsAbandoned() {
        return totalContactsAbandoned;
    }

    public String getTotalContactsAvgWaitTime() {
        return totalContactsAvgWaitTime;
    }

    public String getTotalContactsLongestWaitTime() {
        return totalContactsLongestWaitTime;
    }

    public String getTotalContactsAvgChatTime() {
        return totalContactsAvgChatTime;
    }

    public String getTotalContactsLongestChatTime() {
        return totalContactsLongestChatTime;
    }

    public String getOldestQueuedContactDuration() {
        return oldestQueuedContactDuration;
    }

    public void setAgentsLoggedIn(int agentsLoggedIn) {
        this.agentsLoggedIn = agentsLoggedIn;
    }

    public void setAgentsReady(int agentsReady) {
        this.agentsReady = agentsReady;
    }

    public void setAgentsNotReady(int agentsNotReady) {
        this.agentsNotReady = agentsNotReady;
    }

    public void setAgentsChatting(int agentsChatting) {
        this.agentsChatting = agentsChatting;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public void setTotalContactsWaiting(int totalContactsWaiting) {
        this.totalContactsWaiting = totalContactsWaiting;
    }

    public void setTotalContactsHandled(int totalContactsHandled) {
        this.totalContactsHandled = totalContactsHandled;
    }

    public void setTotalContactsAbandoned(int totalContactsAbandoned) {
        this.totalContactsAbandoned = totalContactsAbandoned;
    }

    /**
     * Takes a boxed Long and stores only the formatted result, so the number itself is not kept
     * and cannot be read back. The next three setters follow the same pattern.
     */
    public void setTotalContactsAvgWaitTime(Long totalContactsAvgWaitTime) {
        this.totalContactsAvgWaitTime = SystemUtils.INSTANCE
                .getFormattedTimeValue(totalContactsAvgWaitTime);
    }

    public void setTotalContactsLongestWaitTime(Long totalContactsLongestWaitTime) {
        this.totalContactsLongestWaitTime = SystemUtils.INSTANCE
                .getFormattedTimeValue(totalContactsLongestWaitTime);
    }

    public void setTotalContactsAvgChatTime(Long totalContactsAvgChatTime) {
        this.totalContactsAvgChatTime = SystemUtils.INSTANCE
                .getFormattedTimeValue(totalContactsAvgChatTime);
    }

    public void setTotalContactsLongestChatTime(Long totalContactsLongestChatTime) {
        this.totalContactsLongestChatTime = SystemUtils.INSTANCE
                .getFormattedTimeValue(totalContactsLongestChatTime);
    }

    /**
     * Takes a primitive long, unlike the four boxed-Long duration setters above, so a null cannot
     * be passed here.
     */
    public void setOldestQueuedContactDuration(long oldestQueuedContactDuration) {
        this.oldestQueuedContactDuration = SystemUtils.INSTANCE
                .getFormattedTimeValue(oldestQueuedContactDuration);
    }

    @Override
    public String toString() {
        // Prints totalQueues under the label queuesTotal, so log searches must use that label.
        // Durations print as their stored text, so one never set after the default constructor
        // shows as empty.
        return "LiveOverallStatistics [agentsLoggedIn=" + agentsLoggedIn + ", agentsReady=" + agentsReady
                + ", agentsNotReady=" + agentsNotReady + ", agentsChatting=" + agentsChatting + ", queuesTotal="
                + totalQueues + ", totalContacts=" + totalContacts + ", totalContactsWaiting=" + totalContactsWaiting
                + ", totalContactsHandled=" + totalContactsHandled + ", totalContactsAbandoned="
                + totalContactsAbandoned + ", totalContactsAvgWaitTime=" + totalContactsAvgWaitTime
                + ", totalContactsLongestWaitTime=" + totalContactsLongestWaitTime + ", totalContactsAvgChatTime="
                + totalContactsAvgChatTime + ", totalContactsLongestChatTime=" + totalContactsLongestChatTime
                + ", oldestQueuedContactDuration=" + oldestQueuedContactDuration + "]";
    }
}
