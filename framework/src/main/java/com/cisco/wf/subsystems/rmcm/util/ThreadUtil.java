package com.cisco.wf.subsystems.rmcm.util;

import java.util.concurrent.ThreadFactory;

/**
 * Thread helpers of the RmCm subsystem.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** A factory of daemon threads that all carry the given name. */
    public static ThreadFactory daemonThreadFactoryWithName(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
