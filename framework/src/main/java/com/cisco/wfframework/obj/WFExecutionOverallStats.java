package com.cisco.wfframework.obj;

import java.util.Hashtable;

/**
 * The task counts of the whole server since it started, with those of each workflow by
 * name.
 */
public class WFExecutionOverallStats extends WFExecutionStats {
    private static final long serialVersionUID = 1L;

    private final long serverStartTime;
    private final Hashtable workflowStatistic;

    /** The given counts, at the server start time, with those of each workflow. */
    public WFExecutionOverallStats(WFExecutionStats counts, long serverStartTime, Hashtable workflowStatistic) {
        super(counts);
        this.serverStartTime = serverStartTime;
        this.workflowStatistic = workflowStatistic;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    /** Workflow name to its WFExecutionStats. */
    public Hashtable getWorkflowStatistic() {
        return workflowStatistic;
    }
}
