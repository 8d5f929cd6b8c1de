/*
 * Pairs the operation kept by the base class with the ID of the CSQ that changed; toString prints
 * both, as in "CSQNotification [operation=..., csqId=5]".
 */
package com.cisco.wf.admin.iaq.util.jms.event;

/**
 * Notification of a change (add, update, delete) of one CSQ.
 */
public class CSQNotification extends RoutingAndQueuingAdminBaseNotification {

    private static final long serialVersionUID = 1L;

    private int csqId;

    public CSQNotification(NotificationType operation, int csqId) {
        super(operation);
        this.csqId = csqId;
    }

    public int getCsqId() {
        return csqId;
    }

    @Override
    public String toString() {
        return "CSQNotification [operation=" + getOperation() + ", csqId=" + csqId + ']';
    }
}
