/*
 * Wraps each task with Named, so it runs under the executor's name joined to the task's, such as
 * JOBS:TASK, and a RuntimeException it throws is traced to the executor's log; no thread factory
 * is set here.
 */
package com.cisco.executor;

import com.cisco.log.Level;
import com.cisco.log.Log;

/**
 * Runs each named task in a new thread.
 */
public class ThreadedExecutor extends EDU.oswego.cs.dl.util.concurrent.ThreadedExecutor implements Executor {
    private final Named named;

    public ThreadedExecutor(String name, String facility, String subFacility) {
        named = new Named(name, Log.getLog(facility, subFacility));
    }

    public void setDebugLevel(Level level) {
        named.debugLevel = level;
    }

    public void execute(String name, Runnable command) throws InterruptedException {
        super.execute(named.wrap(name, command));
    }

    public void execute(Runnable command) throws InterruptedException {
        super.execute(named.wrap("TASK", command));
    }
}
