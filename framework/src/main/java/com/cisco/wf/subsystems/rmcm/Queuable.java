package com.cisco.wf.subsystems.rmcm;

/**
 * A contact that can wait in CSQs. The IAQ state constants are the values of its queueing state.
 */
public interface Queuable {
    int NOT_IN_QUEUE = 0;
    int QUEUED_WAITING = 1;
    int QUEUED_ALLOCATED = 2;
    int QUEUED_CONNECTED = 3;

    /** The CSQ the contact was selected from, or null. */
    ESD getSelectedEsd();
}
