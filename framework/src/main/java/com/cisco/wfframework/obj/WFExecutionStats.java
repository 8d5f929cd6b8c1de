package com.cisco.wfframework.obj;

import java.io.Serializable;

/**
 * Counts of the tasks of a workflow: running, ended (finished or aborted), handled, and
 * their execution time.
 */
public class WFExecutionStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private long running;
    private long aborted;
    private long finished;
    private long handled;
    private long finishedHandled;
    private long totalMillis;

    public WFExecutionStats() {
    }

    /** A copy of the counts of another. */
    public WFExecutionStats(WFExecutionStats from) {
        synchronized (from) {
            running = from.running;
            aborted = from.aborted;
            finished = from.finished;
            handled = from.handled;
            finishedHandled = from.finishedHandled;
            totalMillis = from.totalMillis;
        }
    }

    public synchronized void taskStarted() {
        running++;
    }

    /** A task ended after the given time; aborted or finished, handled or not. */
    public synchronized void taskEnded(long millis, boolean wasAborted, boolean wasHandled) {
        running--;
        totalMillis += millis;
        if (wasAborted) {
            aborted++;
        } else {
            finished++;
        }
        if (wasHandled) {
            handled++;
            if (!wasAborted) {
                finishedHandled++;
            }
        }
    }

    public synchronized long getNumberOfRunningTasks() {
        return running;
    }

    public synchronized long getNumberOfAbortedTasks() {
        return aborted;
    }

    public synchronized long getNumberOfFinishedTasks() {
        return finished;
    }

    public synchronized long getNumberOfHandledTasks() {
        return handled;
    }

    public synchronized long getNumberOfFinishedHandledTasks() {
        return finishedHandled;
    }

    /** Mean execution time of the ended tasks; 0 when none ended. */
    public synchronized long getAverageExecutionTimeMillis() {
        long ended = aborted + finished;
        return ended == 0 ? 0 : totalMillis / ended;
    }
}
