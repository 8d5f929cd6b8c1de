/*
 * Builds the code 12 contact event that pairs a contact with a resource. It always carries call
 * event data, and the time defaults to now.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactTransformedEvent extends ContactEvent {
    protected Object rsrc;

    public ContactTransformedEvent(Contact source, Object rsrc, int acmiCallType, CallEventData cedData) {
        this(source, rsrc, acmiCallType, new Date(), cedData);
    }

    public ContactTransformedEvent(Contact source, Object rsrc, int acmiCallType, Date time, CallEventData cedData) {
        super(source, 12, acmiCallType, time, cedData);
        this.rsrc = rsrc;
    }

    /**
     * Returns the resource passed in, unchanged.
     */
    public Object getResource() { return rsrc; }
}
