/*
 * Carries an application task and what happened to it, stamped with its creation time, and calls
 * the ApplicationTaskListener method that matches its id.
 */
package com.cisco.app;

import com.cisco.event.Event;

/**
 * Something happened to a applicationtask; the id tells what (one of the constants).
 */
public class ApplicationTaskEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int TASK_STARTED = 1;
    public static final int TASK_ENDED = 2;
    public static final int TASK_ABORTED = 3;
    public static final int TASK_ABORTING = 4;
    public static final int TASK_CHANNELS_ADDED = 5;
    public static final int TASK_CHANNELS_REMOVED = 6;

    /**
     * Set when the event is built, not when a listener receives it.
     */
    private final long time = System.currentTimeMillis();

    public ApplicationTaskEvent(ApplicationTask source, int id) {
        super(source, id);
    }

    public ApplicationTask getTask() {
        return (ApplicationTask) getSource();
    }

    /** When the event happened. */
    public long getTime() {
        return time;
    }

    void dispatch(ApplicationTaskListener l) {
        // Cases 1 to 6 are the TASK_ constants in order; an id outside them is dropped without
        // calling the listener.
        switch (getID()) {
            case 1: l.taskStarted(this); break;
            case 2: l.taskEnded(this); break;
            case 3: l.taskAborted(this); break;
            case 4: l.taskAborting(this); break;
            case 5: l.taskChannelsAdded(this); break;
            case 6: l.taskChannelsRemoved(this); break;
            default: break;
        }
    }
}
