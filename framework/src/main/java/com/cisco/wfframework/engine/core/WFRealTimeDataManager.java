/*
 * Counts task starts and ends for the runtime as a whole and for each workflow name. Each event
 * updates the overall stats first, then the workflow's own, creating its entry on first use.
 */
package com.cisco.wfframework.engine.core;

import com.cisco.wfframework.obj.WFExecutionOverallStats;
import com.cisco.wfframework.obj.WFExecutionStats;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real-time task statistics of the workflow runtime, overall and by workflow.
 */
public final class WFRealTimeDataManager {

    private static final WFRealTimeDataManager INSTANCE = new WFRealTimeDataManager();

    /**
     * Taken when the singleton is built, at class initialization; the up time is measured from it.
     */
    private final long startTime = System.currentTimeMillis();
    private final WFExecutionStats overall = new WFExecutionStats();
    private final Map<String, WFExecutionStats> byWorkflow = new ConcurrentHashMap<String, WFExecutionStats>();

    private WFRealTimeDataManager() {
    }

    public static WFRealTimeDataManager instance() {
        return INSTANCE;
    }

    private WFExecutionStats of(String workflow) {
        // computeIfAbsent keeps one stats object per name, even when two threads report a new
        // workflow at once.
        return byWorkflow.computeIfAbsent(workflow, n -> new WFExecutionStats());
    }

    void taskStarted(String workflow) {
        overall.taskStarted();
        of(workflow).taskStarted();
    }

    void taskEnded(String workflow, long millis, boolean aborted, boolean handled) {
        overall.taskEnded(millis, aborted, handled);
        of(workflow).taskEnded(millis, aborted, handled);
    }

    /** A snapshot of the counts, with those of each workflow. */
    public WFExecutionOverallStats getDetailRealTimeServerUpStatistics() {
        // Each workflow's stats go in as a copy; the overall object is passed as it is.
        Hashtable table = new Hashtable();
        for (Map.Entry<String, WFExecutionStats> e : byWorkflow.entrySet()) {
            table.put(e.getKey(), new WFExecutionStats(e.getValue()));
        }
        return new WFExecutionOverallStats(overall, startTime, table);
    }

    /** Milliseconds since the runtime started. */
    public long getServerUpTime() {
        return System.currentTimeMillis() - startTime;
    }

    public long getServerCurrentTime() {
        return System.currentTimeMillis();
    }

    public long getNumberOfRunningTasks() {
        return overall.getNumberOfRunningTasks();
    }
}
