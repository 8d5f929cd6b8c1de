package com.cisco.executor;

import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * A daemon thread with a name, a type and the log its work is traced to. A failure that ends
 * its run is traced there.
 */
public class Thread extends java.lang.Thread {
    private final String type;
    private final Log log;
    private volatile Level debugLevel = LogLevels.DEBUG;

    public Thread(String name, String type, Log log) {
        this(name, type, log, (Runnable) null);
    }

    public Thread(String name, String type, String subFacility) {
        this(name, type, Log.getLog(subFacility), (Runnable) null);
    }

    public Thread(String name, String type, Log log, Runnable target) {
        super(target, name);
        this.viewed = null;
        this.type = type;
        this.log = log != null ? log : Log.getLog();
        setDaemon(true);
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            public void uncaughtException(java.lang.Thread t, Throwable e) {
                Thread.this.log.debug(LogLevels.ERROR, getName() + " (" + Thread.this.type + ") ended by", e);
            }
        });
    }

    public Thread(String name, String type, String subFacility, Runnable target) {
        this(name, type, Log.getLog(subFacility), target);
    }

    public Thread(String name, String type, String subFacility, Runnable target, int priority) {
        this(name, type, Log.getLog(subFacility), target);
        setPriority(Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, priority)));
    }

    /** A thread at the given priority, kept within MIN_PRIORITY..MAX_PRIORITY. */
    public Thread(String name, String type, Log log, int priority) {
        this(name, type, log, (Runnable) null);
        setPriority(Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, priority)));
    }

    private static final ThreadLocal<Thread> views = new ThreadLocal<Thread>();

    private final java.lang.Thread viewed;

    private Thread(java.lang.Thread viewed) {
        super(viewed.getName());
        this.type = "VIEW";
        this.log = Log.getLog();
        this.viewed = viewed;
    }

    /** The running thread; one not made by this class is seen through a view of it. */
    public static Thread currentThread() {
        java.lang.Thread t = java.lang.Thread.currentThread();
        if (t instanceof Thread) return (Thread) t;
        Thread v = views.get();
        if (v == null) {
            v = new Thread(t);
            views.set(v);
        }
        return v;
    }

    /** The id of the underlying thread. */
    public long getImplId() {
        return viewed != null ? viewed.getId() : getId();
    }

    public String getType() {
        return type;
    }

    public Log getLog() {
        return log;
    }

    public Level getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(Level level) {
        debugLevel = level;
    }
}
