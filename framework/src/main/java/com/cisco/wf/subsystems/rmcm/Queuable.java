package com.cisco.wf.subsystems.rmcm;

/**
 * A contact that can wait in CSQs. The IAQ state constants are the values of its queueing state
 * (the queue steps move 1, idle, to 2, waiting in a queue; allocation to an agent makes it 3).
 */
public interface Queuable {
    int NOT_IN_QUEUE = 1;
    int QUEUED_WAITING = 2;
    int QUEUED_ALLOCATED = 3;
    int QUEUED_CONNECTED = 4;

    /** The CSQ the contact was selected from, or null. */
    ESD getSelectedEsd();
}
