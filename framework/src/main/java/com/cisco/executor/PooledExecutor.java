/*
 * Every constructor installs a thread factory that names pool threads after the pool, and every
 * task is wrapped by Named so that it is renamed and traced while it runs.
 */
package com.cisco.executor;

import com.cisco.log.Level;
import com.cisco.log.Log;

/**
 * A named pool of threads (at most max) running named tasks.
 */
public class PooledExecutor extends EDU.oswego.cs.dl.util.concurrent.PooledExecutor implements Executor {
    private final Named named;

    public PooledExecutor() {
        this("POOL", (Log) null);
    }

    public PooledExecutor(String name, Log log) {
        super();
        named = new Named(name, log);
        threadFactory();
    }

    public PooledExecutor(String name, Log log, int max) {
        super(max);
        named = new Named(name, log);
        threadFactory();
    }

    public PooledExecutor(String name, String facility, String subFacility, int max) {
        super(max);
        named = new Named(name, facility, subFacility);
        threadFactory();
    }

    private void threadFactory() {
        setThreadFactory(new EDU.oswego.cs.dl.util.concurrent.ThreadFactory() {
            // Counts the threads made, giving POOL-1, POOL-2 and so on for the default pool;
            // synchronized so concurrent calls never share a number.
            private int n;

            public synchronized java.lang.Thread newThread(Runnable r) {
                return new Thread(named.name + "-" + (++n), "POOL", named.log, r);
            }
        });
    }

    public void setDebugLevel(Level level) {
        named.debugLevel = level;
    }

    public void execute(String name, Runnable command) throws InterruptedException {
        super.execute(named.wrap(name, command));
    }

    public void execute(Runnable command) throws InterruptedException {
        // Unnamed tasks are still wrapped, as TASK: on thread POOL-3 of the default pool the task
        // runs as POOL:TASK, and the name returns to POOL-3 afterwards.
        super.execute(named.wrap("TASK", command));
    }
}
