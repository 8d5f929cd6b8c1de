/*
 * Builds the code 11 contact event for a resource that left a contact. Its five constructors
 * differ only in whether the date, the call event data and the transaction id are supplied. The
 * resource is stored for getResource.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactRsrcDisconnectedEvent extends ContactEvent {

    protected Object rsrc;

    public ContactRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType) {
        // With no date given, the current time is used.
        this(src, rsrc, acmiCallType, new Date());
    }

    public ContactRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType, CallEventData cedData) {
    	    // Same as the constructor above, but also keeps the call event data and stamps the
    	    // event with the current time.
    	    this(src, rsrc, acmiCallType, new Date(), cedData);
    }

    public ContactRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType, Date date) {
        super(src, 11, acmiCallType, date);
        this.rsrc = rsrc;
    }
    public ContactRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType, Date date, CallEventData cedData) {
        super(src, 11, acmiCallType, date, cedData);
        this.rsrc = rsrc;
    }

    /**
     * Only this constructor forwards a transaction id to ContactEvent.
     */
    public ContactRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType,int transactionId, Date date, CallEventData cedData) {
        super(src, 11, acmiCallType, transactionId, date, cedData);
        this.rsrc = rsrc;
    }
    // Get the resource that disconnected.
    public Object getResource() { return rsrc; }
}
