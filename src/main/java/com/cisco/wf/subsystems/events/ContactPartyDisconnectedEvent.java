/*
 * Wraps a contact event with code 29 that records which party left the contact. Every constructor
 * passes code 29 and stores the party for getResource.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactPartyDisconnectedEvent extends ContactEvent {
    protected Object party;

    public ContactPartyDisconnectedEvent(Contact src, Object party, int acmiCallType) {
        // With no date given, the event is stamped with the current time.
        this(src, party, acmiCallType, new Date());
    }

    public ContactPartyDisconnectedEvent(Contact src, Object party, int acmiCallType, Date date) {
        super(src, 29, acmiCallType, date);
        this.party = party;
    }

    /**
     * Same as the constructor above, but also hands the call event data to ContactEvent.
     */
    public ContactPartyDisconnectedEvent(Contact src, Object party, int acmiCallType, Date date, CallEventData cedata) {
        super(src, 29, acmiCallType, date, cedata);
        this.party = party;
    }

    // Get the resource that disconnected.
    public Object getResource() { return party; }
}
