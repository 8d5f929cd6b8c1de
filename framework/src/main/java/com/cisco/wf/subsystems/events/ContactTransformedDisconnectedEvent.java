package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * The contact that a transformed contact replaced is disconnected (event id 18); it carries the
 * replaced contact's ids.
 */
public class ContactTransformedDisconnectedEvent extends ContactEvent {
    protected int oldICDContactID;
    protected String oldICDContactIDStr;

    public ContactTransformedDisconnectedEvent(Contact src, int acmiCallType, int oldICDContactID,
            String oldICDContactIDStr, Date date) {
        super(src, CONTACT_TRANSFORMED_DISCONNECTED, acmiCallType, date);
        this.oldICDContactID = oldICDContactID;
        this.oldICDContactIDStr = oldICDContactIDStr;
    }
}
