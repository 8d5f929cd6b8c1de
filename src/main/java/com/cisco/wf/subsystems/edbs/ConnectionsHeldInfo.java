/*
 * Serializable pairing of a task ID with an EDBSConnection; only the task ID survives
 * serialization.
 */
package com.cisco.wf.subsystems.edbs;

import java.io.Serializable;

public class ConnectionsHeldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConnectionsHeldInfo() {}

    private long taskID = -1;
    /**
     * Transient, so a deserialized instance returns null from getEcon while getTaskID keeps its
     * value.
     */
    private transient EDBSConnection eCon = null;

    public ConnectionsHeldInfo(long task, EDBSConnection connection) {
        taskID = task;
        eCon = connection;
    }

    public long getTaskID() {
        return taskID;
    }

    public EDBSConnection getEcon() {
        return eCon;
    }
}
