/*
 * Holds one agent's live statistics as a value object extending Statistics. Counters such as
 * contacts presented and handled are stored as raw longs. Every duration arrives as a long and is
 * turned into a display string by SystemUtils.INSTANCE.getFormattedTimeValue when it is set, in
 * the constructors or in the duration setters. Only that string is kept, so getters return
 * formatted text and the raw number cannot be recovered from this object. toString reads the
 * stored values into one line of text.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import com.cisco.wf.subsystems.routeandqueue.entities.AgentState;
import com.cisco.wf.subsystems.routeandqueue.utils.SystemUtils;

/**
 * Live agent statistics data.
 *
 */
public class LiveAgentStatistic extends Statistics {

    private static final long serialVersionUID = 6156635761297506109L;

    /**
     * agentId is the only value the one-argument constructor sets, and unlike most identifiers it
     * has a setter, so it can change after construction.
     */
    private String agentId;
    private String agentName;
    private int agentNumericID;
    private AgentState agentState;
    /**
     * Starts as an empty string rather than null, so toString prints nothing after "busy in CSQ =
     * " until setBusyInCSQ is called. Neither multi-argument constructor assigns it.
     */
    private String busyInCSQ = "";
    /**
     * Both default to zero. reasonCode is set only through its setter, while numActiveContacts is
     * also filled by the constructor that takes an agent name.
     */
    private int reasonCode = 0;
    private int numActiveContacts = 0;
    /**
     * This field and the average, longest and total handle, ready and not-ready fields, plus
     * logonDuration, each hold an already formatted string. Each stays null until a constructor or
     * setter supplies a long value for it.
     */
    private String durationInCurrentState;
    /**
     * The contact counts are kept as plain longs and never pass through the formatter.
     */
    private long totalContactPresented;
    private long totalContactHandled;
    private String averageContactHandleDuration;
    private String longestContactHandleDuration;
    private String logonDuration;
    private String totalContactHandleDuration;
    private String averageReadyDuration;
    private String longestReadyDuration;
    private String totalReadyDuration;
    private String averageNotReadyDuration;
    private String longestNotReadyDuration;
    private String totalNotReadyDuration;

    /**
     * Creates an entry with only the agent id. The numeric id is 0, agentState and agentName are
     * null, and every duration string is null, so toString shows "null" for them until the setters
     * run.
     */
    public LiveAgentStatistic(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Full constructor without an agent name or active-contact count, which stay null and 0. The
     * trailing parameters are all long, so passing two of them in the wrong order still compiles;
     * for example, a total ready duration could land in the longest-ready slot. logonDuration is
     * the last argument even though it is not last among the fields.
     */
    public LiveAgentStatistic(String agentId, int agentNumericId, AgentState agentState, long durationInState,
            long totalContactPresented, long totalContactHandled, long averageContactHandleDuration,
            long longestContactHandleDuration,
            long totalContactHandleDuration, long averageReadyDuration, long longestReadyDuration,
            long totalReadyDuration, long averageNotReadyDuration, long longestNotReadyDuration,
            long totalNotReadyDuration, long logonDuration) {
        this.agentId = agentId;
        this.agentNumericID = agentNumericId;
        this.agentState = agentState;
        // Each duration is formatted here, once, and the raw long value is not stored anywhere.
        this.durationInCurrentState = SystemUtils.INSTANCE.getFormattedTimeValue(durationInState);
        // The two counters are copied unchanged.
        this.totalContactPresented = totalContactPresented;
        this.totalContactHandled = totalContactHandled;
        this.averageContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageContactHandleDuration);
        this.longestContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestContactHandleDuration);
        this.totalContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalContactHandleDuration);
        this.averageReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageReadyDuration);
        this.longestReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestReadyDuration);
        this.totalReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalReadyDuration);
        this.averageNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageNotReadyDuration);
        this.longestNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestNotReadyDuration);
        this.totalNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalNotReadyDuration);
        this.logonDuration = SystemUtils.INSTANCE.getFormattedTimeValue(logonDuration);
    }

    /**
     * Same as the constructor above, but also fills agentName and numActiveContacts, which sit
     * between agentState and the durations in the argument list. busyInCSQ and reasonCode still
     * keep their defaults.
     */
    public LiveAgentStatistic(String agentId, String agentName, int agentNumericId, AgentState agentState,
            int numActiveContacts, long durationInState,
            long totalContactPresented, long totalContactHandled, long averageContactHandleDuration,
            long longestContactHandleDuration,
            long totalContactHandleDuration, long averageReadyDuration, long longestReadyDuration,
            long totalReadyDuration, long averageNotReadyDuration, long longestNotReadyDuration,
            long totalNotReadyDuration, long logonDuration) {
        this.agentId = agentId;
        this.agentName = agentName;
        this.agentNumericID = agentNumericId;
        this.agentState = agentState;
        this.numActiveContacts = numActiveContacts;
        this.durationInCurrentState = SystemUtils.INSTANCE.getFormattedTimeValue(durationInState);
        this.totalContactPresented = totalContactPresented;
        this.totalContactHandled = totalContactHandled;
        this.averageContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageContactHandleDuration);
        this.longestContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestContactHandleDuration);
        this.totalContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalContactHandleDuration);
        this.averageReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageReadyDuration);
        this.longestReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestReadyDuration);
        this.totalReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalReadyDuration);
        this.averageNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageNotReadyDuration);
        this.longestNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestNotReadyDuration);
        this.totalNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalNotReadyDuration);
        this.logonDuration = SystemUtils.INSTANCE.getFormattedTimeValue(logonDuration);
    }

    /**
     * @return the agentName
     */
    public String getAgentName() {
        return agentName;
    }

    /**
     * @param agentName the agentName to set
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * @return the agentId
     */
    public String getAgentId() {
        return agentId;
    }

    /**
     * @param agentId the agentId to set
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public int getAgentNumericID() {
        return agentNumericID;
    }

    public void setAgentNumericID(int agentNumericID) {
        this.agentNumericID = agentNumericID;
    }

    public long getTotalContactPresented() {
        return totalContactPresented;
    }

    public void setTotalContactPresented(long totalContactPresented) {
        this.totalContactPresented = totalContactPresented;
    }

    public long getTotalContactHandled() {
        return totalContactHandled;
    }

    public void setTotalContactHandled(long totalContactHandled) {
        this.totalContactHandled = totalContactHandled;
    }

    /**
     * Returns the text produced when the value was set, not a number. The matching setter takes a
     * long, so passing a getter's result back into its setter does not compile. A caller that
     * needs arithmetic must keep the original long itself.
     */
    public String getAverageContactHandleDuration() {
        return averageContactHandleDuration;
    }

    /**
     * Like every duration setter here, this accepts a raw long and stores only the formatted
     * string from SystemUtils.INSTANCE.getFormattedTimeValue.
     */
    public void setAverageContactHandleDuration(long averageContactHandleDurationinMillis) {
        this.averageContactHandleDuration =
                SystemUtils.INSTANCE.getFormattedTimeValue(averageContactHandleDurationinMillis);
    }

    public String getLongestContactHandleDuration() {
        return longestContactHandleDuration;
    }

    public void setLongestContactHandleDuration(long longestContactHandleDurationinMillis) {
        this.longestContactHandleDuration =
                SystemUtils.INSTANCE.getFormattedTimeValue(longestContactHandleDurationinMillis);
    }

    public String getDurationInCurrentState() {
        return durationInCurrentState;
    }

    /**
     * durationInCurrentState is not derived from agentState. Changing the state through
     * setAgentState leaves this value as it was, so callers must update both.
     */
    public void setDurationInCurrentState(long durationInCurrentStateInMillis) {
        this.durationInCurrentState = SystemUtils.INSTANCE.getFormattedTimeValue(durationInCurrentStateInMillis);
    }

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }

    public String getBusyInCSQ() {
        return busyInCSQ;
    }

    /**
     * Accepts any value. If it is set to null, toString prints "null" instead of the empty
     * default.
     */
    public void setBusyInCSQ(String busyInCSQ) {
        this.busyInCSQ = busyInCSQ;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getNumActiveContacts() {
        return numActiveContacts;
    }

    public void setNumActiveContacts(int numActiveContacts) {
        this.numActiveContacts = numActiveContacts;
    }

    public String getLogonDuration() {
        return logonDuration;
    }

    /**
     * Like the others, this is formatted text computed from the given long at call time. It does
     * not advance as time passes; a newer value needs another call.
     */
    public void setLogonDuration(long logonDurationMillis) {
        this.logonDuration = SystemUtils.INSTANCE.getFormattedTimeValue(logonDurationMillis);
    }

    public String getTotalContactHandleDuration() {
        return totalContactHandleDuration;
    }

    public void setTotalContactHandleDuration(long totalContactHandleDurationMillis) {
        this.totalContactHandleDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalContactHandleDurationMillis);
    }

    public String getAverageReadyDuration() {
        return averageReadyDuration;
    }

    public void setAverageReadyDuration(long averageReadyDurationMillis) {
        this.averageReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageReadyDurationMillis);
    }

    public String getLongestReadyDuration() {
        return longestReadyDuration;
    }

    public void setLongestReadyDuration(long longestReadyDurationMillis) {
        this.longestReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestReadyDurationMillis);
    }

    public String getTotalReadyDuration() {
        return totalReadyDuration;
    }

    public void setTotalReadyDuration(long totalReadyDurationMillis) {
        this.totalReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalReadyDurationMillis);
    }

    public String getAverageNotReadyDuration() {
        return averageNotReadyDuration;
    }

    public void setAverageNotReadyDuration(long averageNotReadyDurationMillis) {
        this.averageNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(averageNotReadyDurationMillis);
    }

    public String getLongestNotReadyDuration() {
        return longestNotReadyDuration;
    }

    public void setLongestNotReadyDuration(long longestNotReadyDurationMillis) {
        this.longestNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(longestNotReadyDurationMillis);
    }

    public String getTotalNotReadyDuration() {
        return totalNotReadyDuration;
    }

    public void setTotalNotReadyDuration(long totalNotReadyDurationMillis) {
        this.totalNotReadyDuration = SystemUtils.INSTANCE.getFormattedTimeValue(totalNotReadyDurationMillis);
    }

    @Override
    public String toString() {
        // The initial capacity of 5 is only a starting size; StringBuffer grows as the appends
        // exceed it.
        StringBuffer sb = new StringBuffer(5);
        // Prints id, numeric id, state, busyInCSQ, active contacts and reason code, then the
        // counters and duration strings, reading the durations through their getters. agentName is
        // not part of this text.
        sb.append("LiveAgentStatistic [agentID=").append(agentId).append(", agentNumericId = ").append(agentNumericID)
                .append(", agentState = ").append(agentState).append(", busy in CSQ = ").append(busyInCSQ)
                .append(", numActiveContacts= ").append(numActiveContacts).append(", reasonCode = ").append(reasonCode)
                .append(", durationInCurrentState = ").append(getDurationInCurrentState())
                .append(", totalContactPresented = ").append(totalContactPresented).append(", totalContactHandled =")
                .append(totalContactHandled).append(", averageContactHandleDuration = ")
                .append(getAverageContactHandleDuration()).append(", longestContactHandleDuration = ")
                .append(getLongestContactHandleDuration()).append(", totalContactHandleDuration = ")
                .append(getTotalContactHandleDuration()).append(", averageReadyDuration = ")
                .append(getAverageReadyDuration()).append(", longestReadyDuration = ")
                .append(getLongestReadyDuration()).append(", totalReadyDuration = ").append(getTotalReadyDuration())
                .append(", averageNotreadyDuration =").append(getAverageNotReadyDuration())
                .append(", longestNotReadyDuration = ").append(getLongestNotReadyDuration())
                .append(", totalNotReadyDuration = ").append(getTotalNotReadyDuration()).append(", logonDuration =")
                .append(getLogonDuration()).append(" ]");
        return sb.toString();
    }

}
