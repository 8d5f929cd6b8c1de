package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

/**
 * Asks the contact manager to give a queued contact a new priority (1 to 10).
 */
public class SetContactPriorityReqMsg extends CMReqMsg {

    private int newPriority;

    public SetContactPriorityReqMsg(Contact contact, int newPriority) {
        super(CMMsgConsts.MSG_SET_PRIORITY_REQ, contact, -1);
        this.newPriority = newPriority;
    }

    public int getNewPriority() {
        return newPriority;
    }
}
