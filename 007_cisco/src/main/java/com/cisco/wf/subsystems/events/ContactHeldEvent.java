package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * <code>ContactHeldEvent</code> notifies the destination resource that the
 * controlling caller on their contact has moved to queue or has disconnected whereas even after the contact is queued
 * the caller is still present in the system.
 *
 * {@link ContactListener listener}
 *
 */


public class ContactHeldEvent extends ContactEvent {
    /**
     * Resource held on the contact, returned unchanged by getResource.
     */
    protected Object rsrc;

    /**
     * Constructor for this object
     * @param src call contact
     * @param rsrc resource/agent held (isolated) to the contact
     */
    public ContactHeldEvent(Contact src, Object rsrc, int callType) {
        // Uses the current time and attaches no CallEventData.
        this(src, rsrc, callType, new Date());
    }

    /**
     * Constructor for this object
     * @param src  contact object
     * @param rsrc resource/agent held (isolated) to the contact
     */
    public ContactHeldEvent(Contact src, Object rsrc, int callType, Date date) {
        super(src, ContactEvent.CONTACT_HELD, callType, date);
        this.rsrc = rsrc;
    }

    /**
     * Only this constructor attaches CallEventData; the other two leave it null.
     */
    public ContactHeldEvent(Contact src, Object rsrc, int callType, Date date, CallEventData ced) {
        super(src, ContactEvent.CONTACT_HELD, callType, date, ced);
        this.rsrc = rsrc;
    }

    /**
     * Get the resource that triggered this event.
     *
     * @return resource triggered this event
     */
    public Object getResource() {
        return rsrc;
    }
}
