/*
 * Asks, as message 16, that a contact be queued either in a CSQ or for one resource id. The
 * constructor used sets queueInCSQ, and handlers read it through contactQInCSQ to tell the two
 * targets apart.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

public class QueueContactReqMsg extends CMReqMsg {
    private int type;
    /**
     * True only when built with the int CSQ id, and false for the resource-id constructor.
     */
    private boolean queueInCSQ;
    private CallEventData callEventData;
    
    public QueueContactReqMsg( Contact contact, int CSQId, int cntType, CallEventData callObjData ) {
        super( 16, contact, CSQId );
        type        = cntType;
        queueInCSQ  = true;
        callEventData = callObjData;
    }

    public QueueContactReqMsg( Contact contact, String resrcId, int cntType, CallEventData callObjData ) {
        super( 16, contact, resrcId );
        type        = cntType;
        queueInCSQ  = false;
        callEventData = callObjData;
    }

    public boolean contactQInCSQ() {
        return queueInCSQ;
    }

    public int getContactType() {
        return type;
    }

    public CallEventData getCallEventData() {
        return callEventData;
    }
}
