/*
 * Receives one callback per task life-cycle change, each carrying the task's event: start,
 * aborting, aborted, end, and channels added or removed.
 */
package com.cisco.app;

import java.util.EventListener;

/**
 * Told of every application task starting, ending and aborting.
 */
public interface ApplicationTaskListener extends EventListener {

    void taskStarted(ApplicationTaskEvent event);

    void taskEnded(ApplicationTaskEvent event);

    void taskAborted(ApplicationTaskEvent event);

    void taskAborting(ApplicationTaskEvent event);

    void taskChannelsAdded(ApplicationTaskEvent event);

    void taskChannelsRemoved(ApplicationTaskEvent event);
}
