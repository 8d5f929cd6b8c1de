package com.cisco.wfapi;

/**
 * A task was aborted, by the given exception if known.
 */
public class WFTaskAbortedEvent extends WFTaskEvent {
    private static final long serialVersionUID = 1L;

    private final Throwable reason;

    public WFTaskAbortedEvent(WFTask task, Throwable reason) {
        super(task);
        this.reason = reason;
    }

    public Throwable getReason() {
        return reason;
    }
}
