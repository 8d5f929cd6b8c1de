/*
 * Mutable record that pairs a ring-no-answer deadline with the resource ID and call ID reported
 * when it passes. AgentRNATimerThread compares timeout against System.currentTimeMillis, so it
 * holds an absolute time in milliseconds, not a duration.
 */
package com.cisco.wf.subsystems.rmcm;

public class AgentIdRNATimeOUT {

    private Long timeout;

    private String resourceId;

    private String resourceCallId;

    public AgentIdRNATimeOUT(Long timeout, String resourceId, String callId) {
        this.timeout = timeout;
        this.resourceId = resourceId;
        this.resourceCallId = callId;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout( Long timeout ) {
        this.timeout = timeout;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String agentId) {
        this.resourceId = agentId;
    }

    public String getResourceCallId() {
        return resourceCallId;
    }

    public void setResourceCallId(String callId) {
        this.resourceCallId = callId;
    }
}
