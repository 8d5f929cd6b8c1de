package com.cisco.executor;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.cisco.log.Level;
import com.cisco.log.Log;

/**
 * A named single thread running named tasks one after another, in order.
 */
public class QueuedExecutor extends EDU.oswego.cs.dl.util.concurrent.QueuedExecutor implements Executor {
    private final Named named;

    public QueuedExecutor(Channel queue) {
        this("QUEUE", (Log) null, queue);
    }

    public QueuedExecutor(String name, String subFacility) {
        this(name, Log.getLog(subFacility), new LinkedQueue());
    }

    public QueuedExecutor(String name, Log log) {
        this(name, log, new LinkedQueue());
    }

    public QueuedExecutor(String name, String facility, String subFacility) {
        this(name, Log.getLog(facility, subFacility), new LinkedQueue());
    }

    public QueuedExecutor(String name, Log log, Channel queue) {
        super(queue);
        named = new Named(name, log);
        final String threadName = name;
        setThreadFactory(new EDU.oswego.cs.dl.util.concurrent.ThreadFactory() {
            public java.lang.Thread newThread(Runnable r) {
                return new Thread(threadName, "QUEUE", named.log, r);
            }
        });
    }

    /**
     * How long an idle thread is kept (negative: always). The thread of this executor waits for
     * work until shut down, so it is always kept.
     */
    public void setKeepAliveTime(long millis) {
        named.keepAlive = millis;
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
