/*
 * Serializable wrapper for a single start time, which AgentStateDetailStats carries as a nested
 * field.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

public class AgentStateStartTime implements Serializable {

    private static final long serialVersionUID = 3798748871490228729L;

    private long startTime;

    public AgentStateStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
