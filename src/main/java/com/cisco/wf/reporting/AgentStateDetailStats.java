/*
 * Holds one agent's state record for reporting: ID, state, wrap-up data, reason, duration and
 * start time. The constructor turns the numeric reason code into a label by asking
 * ReasonCodeCache, keyed by state and code. Only the duration can change after construction.
 */
package com.cisco.wf.reporting;

import com.cisco.wf.reasoncode.ReasonCodeCache;
import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentStateDetailStats implements Serializable {

    private static final long serialVersionUID = -8442241378056379463L;

    private String agentID;

    private String agentState;

    private String wrapupData;

    private String reason;

    private long stateDuration;

    /**
     * Gson reads and writes this field under the JSON key "AgentStateStartTime".
     */
    @SerializedName("AgentStateStartTime")
    private AgentStateStartTime stateTimeStamp;

    public AgentStateDetailStats(String agentID, String agentState, String wrapupData, int reason, long stateDuration,
            AgentStateStartTime stateTimeStamp) {

        this.agentID = agentID;

        this.agentState = agentState;

        this.wrapupData = wrapupData;

        this.reason = String.valueOf(reason);

        this.stateDuration = stateDuration;

        this.stateTimeStamp = stateTimeStamp;

        // Must run after agentState and reason are set, since the lookup keys on both.
        findAndSetReasonLabel();

    }

    public String getAgentID() {
        return agentID;
    }

    public String getAgentState() {
        return agentState;
    }

    public String getWrapupData() {
        return wrapupData;
    }

    public String getReason() {
        return reason;
    }

    public long getStateDuration() {
        return stateDuration;
    }

    public AgentStateStartTime getStateTimeStamp() {
        return stateTimeStamp;
    }

    public void setStateDuration(long stateDuration) {
        this.stateDuration = stateDuration;
    }

    private void findAndSetReasonLabel() {

        Optional<String> reasonLabel = ReasonCodeCache.INSTANCE.fetchLabelFromCache(this.agentState, this.reason);

        if (reasonLabel.isPresent()) {
            this.reason = reasonLabel.get();
        }

        // Runs after the lookup, so only an unlabeled code 0 becomes "", while an unlabeled code 5
        // stays "5".
        if ("0".equals(this.reason)) {
            this.reason = "";
        }

    }
}
