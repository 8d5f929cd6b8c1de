package com.cisco.executor;

/**
 * An executor whose tasks carry a name, shown as the running thread's name and in its traces.
 */
public interface Executor extends EDU.oswego.cs.dl.util.concurrent.Executor {
    void execute(String name, Runnable command) throws InterruptedException;

    void setDebugLevel(com.cisco.log.Level level);
}
