package com.cisco.wfapi;

import java.util.EventObject;

/**
 * A task started, ended or was asked to stop.
 */
public class WFTaskEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public WFTaskEvent(WFTask task) {
        super(task);
    }

    public WFTask getTask() {
        return (WFTask) getSource();
    }
}
