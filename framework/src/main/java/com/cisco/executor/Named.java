package com.cisco.executor;

import com.cisco.log.Level;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * What every executor of this package shares: its name and log, the level its traces are
 * written at, and the wrapping of each task so that its thread carries the task's name and its
 * failure is traced instead of killing the thread.
 */
final class Named {
    final String name;
    final Log log;
    volatile Level debugLevel = LogLevels.DEBUG;
    volatile long keepAlive = -1;

    Named(String name, Log log) {
        this.name = name;
        this.log = log != null ? log : Log.getLog();
    }

    Named(String name, String facility, String subFacility) {
        this(name, Log.getLog(facility, subFacility));
    }

    Runnable wrap(final String task, final Runnable command) {
        return new Runnable() {
            public void run() {
                java.lang.Thread t = java.lang.Thread.currentThread();
                String old = t.getName();
                t.setName(name + ":" + task);
                try {
                    if (log.isEnabled(debugLevel)) log.debug(debugLevel, name + ": running " + task);
                    command.run();
                } catch (RuntimeException e) {
                    log.debug(LogLevels.ERROR, name + ": task " + task + " failed", e);
                } finally {
                    t.setName(old);
                }
            }
        };
    }
}
