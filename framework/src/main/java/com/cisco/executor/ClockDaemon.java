package com.cisco.executor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import com.cisco.log.Level;
import com.cisco.log.Log;

/**
 * A named timer thread running named tasks at a time, after a delay, periodically or daily.
 */
public class ClockDaemon extends EDU.oswego.cs.dl.util.concurrent.ClockDaemon {
    private final Named named;

    public ClockDaemon() {
        this("CLOCK", (Log) null);
    }

    public ClockDaemon(String name, Log log) {
        named = new Named(name, log);
        final String threadName = name;
        setThreadFactory(new EDU.oswego.cs.dl.util.concurrent.ThreadFactory() {
            public java.lang.Thread newThread(Runnable r) {
                return new Thread(threadName, "CLOCK", named.log, r);
            }
        });
    }

    public ClockDaemon(String name, String facility, String subFacility) {
        this(name, Log.getLog(facility, subFacility));
    }

    public synchronized Thread getThread() {
        return (Thread) super.getThread();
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

    public Object executeAfterDelay(String name, long millis, Runnable command) {
        return executeAfterDelay(millis, named.wrap(name, command));
    }

    public Object executeAt(String name, Date date, Runnable command) {
        return executeAt(date, named.wrap(name, command));
    }

    public Object executePeriodically(String name, long period, Runnable command, boolean startNow) {
        return executePeriodically(period, named.wrap(name, command), startNow);
    }

    /**
     * Runs the task every day at the time of day of the given date, first at its next
     * occurrence (also at once if runNow). The id it returns is cancelled with cancel(id).
     */
    public Object executeDaily(final String name, Date timeOfDay, final Runnable command, boolean runNow) {
        Calendar next = Calendar.getInstance();
        next.setTime(timeOfDay);
        while (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        if (runNow) executeAfterDelay(0, named.wrap(name, command));
        final Object[] ids = new Object[2];
        synchronized (ids) {
            ids[0] = executeAt(next.getTime(), new Runnable() {
                public void run() {
                    synchronized (ids) {
                        if (ids[0] != null) ids[1] = executePeriodically(24L * 3600 * 1000, named.wrap(name, command), true);
                    }
                }
            });
        }
        return ids;
    }

    /** Cancels a task id given by this daemon, including a daily one. */
    public static void cancel(Object id) {
        if (id instanceof Object[]) {
            synchronized (id) {
                for (Object o : (Object[]) id) {
                    if (o != null) EDU.oswego.cs.dl.util.concurrent.ClockDaemon.cancel(o);
                }
                Arrays.fill((Object[]) id, null);
            }
        } else {
            EDU.oswego.cs.dl.util.concurrent.ClockDaemon.cancel(id);
        }
    }
}
