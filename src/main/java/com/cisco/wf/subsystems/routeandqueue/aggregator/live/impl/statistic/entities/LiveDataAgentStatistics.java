package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import java.io.Serializable;

/**
 * Mutable live snapshot for one agent, keyed by an id fixed at construction. Unlike
 * LiveAgentStatistic, it keeps raw values: counts and timestamps as longs, percentages as doubles,
 * and the state as a String.
 */
public class LiveDataAgentStatistics implements Serializable {
    /**
     * This class is Serializable, so this value is part of its serialized form. Changing it makes
     * instances serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6156635761297506109L;

    /**
     * final: the agent id cannot change after construction, while every other field has a setter.
     */
    private final String agentId;
    private String agentName;
    private String currentState;
    /**
     * Stored as given. toString prints it raw, not as an elapsed time.
     */
    private long lastStateChangeTimestamp;
    private int reasonCode;
    /**
     * Despite the name, this holds a start instant in milliseconds, since toString subtracts it
     * from System.currentTimeMillis(). Example: a stored 1,000 with the clock at 61,000 prints
     * logonDuration=60000. Left at the default 0, the printed value is the whole current epoch
     * millis.
     */
    private long logonDurationTimestamp;
    private int numActiveContacts;
    private long numContactsPresented;
    private long numContactsHandled;
    private long numContactsRNA;
    private long numContactsDeclined;
    private long numContactsAbandoned;
    private String csqsServing;
    /**
     * The percentages are stored exactly as set. Nothing here keeps them within 0 to 100 or makes
     * the four add up to any total.
     */
    private double percentageNotReadyDuration;
    private double percentageReadyDuration;
    private double percentagePartialBusyDuration;
    private double percentageBusyDuration;
    private long numContactsRequeued;

    /**
     * Only the id is set. Strings start null, counts 0 and percentages 0.0. logonDurationTimestamp
     * also starts at 0, which affects toString.
     */
    public LiveDataAgentStatistics(String agentId) {
        this.agentId = agentId;
    }

    /**
     * @return the agentId
     */
    public String getAgentId() {
        return agentId;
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
     * @return the currentState
     */
    public String getCurrentState() {
        return currentState;
    }

    /**
     * @param currentState the currentState to set
     */
    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    /**
     * @return the lastStateChangeTimestamp
     */
    public long getLastStateChangeTimestamp() {
        return lastStateChangeTimestamp;
    }

    /**
     * @param lastStateChangeTimestamp the lastStateChangeTimestamp to set
     */
    public void setLastStateChangeTimestamp(long lastStateChangeTimestamp) {
        this.lastStateChangeTimestamp = lastStateChangeTimestamp;
    }

    /**
     * @return the reasonCode
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * @param reasonCode the reasonCode to set
     */
    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * @return the logonDurationTimestamp
     */
    public long getLogonDurationTimestamp() {
        return logonDurationTimestamp;
    }

    /**
     * @param logonDurationTimestamp the logonDurationTimestamp to set
     */
    public void setLogonDurationTimestamp(long logonDurationTimestamp) {
        this.logonDurationTimestamp = logonDurationTimestamp;
    }

    /**
     * @return the numActiveContacts
     */
    public int getNumActiveContacts() {
        return numActiveContacts;
    }

    /**
     * @param numActiveContacts the numActiveContacts to set
     */
    public void setNumActiveContacts(int numActiveContacts) {
        this.numActiveContacts = numActiveContacts;
    }

    /**
     * @return the numContactsPresented
     */
    public long getNumContactsPresented() {
        return numContactsPresented;
    }

    /**
     * @param numContactPresented the numContactPresented to set
     */
    public void setNumContactsPresented(long numContactPresented) {
        this.numContactsPresented = numContactPresented;
    }

    /**
     * @return the numContactsHandled
     */
    public long getNumContactsHandled() {
        return numContactsHandled;
    }

    /**
     * @param numContactHandled the numContactHandled to set
     */
    public void setNumContactsHandled(long numContactHandled) {
        this.numContactsHandled = numContactHandled;
    }

    /**
     * @return the numContactsRNA
     */
    public long getNumContactsRNA() {
        return numContactsRNA;
    }

    /**
     * @param numContactRNA the numContactRNA to set
     */
    public void setNumContactsRNA(long numContactRNA) {
        this.numContactsRNA = numContactRNA;
    }

    /**
     * @return the numContactsAbandoned
     */
    public long getNumContactsAbandoned() {
        return numContactsAbandoned;
    }

    /**
     * @param numContactAbandoned the numContactAbandoned to set
     */
    public void setNumContactsAbandoned(long numContactAbandoned) {
        this.numContactsAbandoned = numContactAbandoned;
    }

    /**
     * @return the csqsServing
     */
    public String getCsqsServing() {
        return csqsServing;
    }

    /**
     * @param csqsServing the csqsServing to set
     */
    public void setCsqsServing(String csqsServing) {
        this.csqsServing = csqsServing;
    }

    /**
     * @return the percentageNotReadyDuration
     */
    public double getPercentageNotReadyDuration() {
        return percentageNotReadyDuration;
    }

    /**
     * @param percentageNotReadyDuration the percentageNotReadyDuration to set
     */
    public void setPercentageNotReadyDuration(double percentageNotReadyDuration) {
        this.percentageNotReadyDuration = percentageNotReadyDuration;
    }

    /**
     * @return the percentageReadyDuration
     */
    public double getPercentageReadyDuration() {
        return percentageReadyDuration;
    }

    /**
     * @param percentageReadyDuration the percentageReadyDuration to set
     */
    public void setPercentageReadyDuration(double percentageReadyDuration) {
        this.percentageReadyDuration = percentageReadyDuration;
    }

    /**
     * @return the percentagePartialBusyDuration
     */
    public double getPercentagePartialBusyDuration() {
        return percentagePartialBusyDuration;
    }

    /**
     * @param percentagePartialBusyDuration the percentagePartialBusyDuration to
     * set
     */
    public void setPercentagePartialBusyDuration(double percentagePartialBusyDuration) {
        this.percentagePartialBusyDuration = percentagePartialBusyDuration;
    }

    /**
     * @return the percentageBusyDuration
     */
    public double getPercentageBusyDuration() {
        return percentageBusyDuration;
    }

    /**
     * @param percentageBusyDuration the percentageBusyDuration to set
     */
    public void setPercentageBusyDuration(double percentageBusyDuration) {
        this.percentageBusyDuration = percentageBusyDuration;
    }

    /**
     * @return the numContactsRequeued
     */
    public long getNumContactsRequeued() {
        return numContactsRequeued;
    }

    /**
     * @param numContactsRequeued the numContactsRequeued to set
     */
    public void setNumContactsRequeued(long numContactsRequeued) {
        this.numContactsRequeued = numContactsRequeued;
    }

    /**
     * @return the numContactsDeclined
     */
    public long getNumContactsDeclined() {
        return numContactsDeclined;
    }

    /**
     * @param numContactsDeclined the numContactsDeclined to set
     */
    public void setNumContactsDeclined(long numContactsDeclined) {
        this.numContactsDeclined = numContactsDeclined;
    }

    @Override
    public String toString() {
        // The output depends on the clock, because logonDuration is computed at call time. Two
        // calls on an unchanged object can therefore differ, so do not use this string for
        // equality checks or as a cache key.
        return "LiveDataAgentStatistics [agentId=" + agentId + ", agentName=" + agentName + ", currentState="
                + currentState + ", lastStateChangeTimestamp=" + lastStateChangeTimestamp + ", reasonCode=" + reasonCode
                + ", logonDuration=" + (System.currentTimeMillis() - logonDurationTimestamp) + ", numActiveContacts="
                + numActiveContacts + ", numContactsPresented=" + numContactsPresented + ", numContactsHandled="
                + numContactsHandled + ", numContactsRNA=" + numContactsRNA + ", numContactsAbandoned="
                + numContactsAbandoned + ", csqsServing=" + csqsServing + ", percentageNotReadyDuration="
                + percentageNotReadyDuration + ", percentageReadyDuration=" + percentageReadyDuration
                + ", percentagePartialBusyDuration=" + percentagePartialBusyDuration + ", percentageBusyDuration="
                + percentageBusyDuration + ", numContactsRequeued=" + numContactsRequeued + ", numContactsDeclined="
                + numContactsDeclined + "]";
    }

}
