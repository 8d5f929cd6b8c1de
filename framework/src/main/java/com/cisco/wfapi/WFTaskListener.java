package com.cisco.wfapi;

import java.util.EventListener;

/**
 * Told of each task's life by the workflow runtime, through {@link WFSubsystemContainer#addTaskListener}.
 */
public interface WFTaskListener extends EventListener {
    void taskStarted(WFTaskEvent event);

    void taskEnded(WFTaskEvent event);

    void taskAborted(WFTaskAbortedEvent event);

    void taskStop(WFTaskEvent event);
}
