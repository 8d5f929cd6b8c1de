package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

/**
 * Asks the contact manager to queue a transformed contact on a CSQ.
 */
public class TransformedQueueContactReqMsg extends CMReqMsg {

    private int type;

    public TransformedQueueContactReqMsg(Contact contact, int ESDid, int type) {
        super(CMMsgConsts.MSG_TRANSFORMED_QUEUE_REQ, contact, ESDid);
        this.type = type;
    }

    public int getContactType() {
        return type;
    }
}
