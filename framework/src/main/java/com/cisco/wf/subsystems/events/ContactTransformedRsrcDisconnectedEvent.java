package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * A resource of the contact that a transformed contact replaced is disconnected (event id 20);
 * it carries the resource and the replaced contact's ids.
 */
public class ContactTransformedRsrcDisconnectedEvent extends ContactEvent {
    protected Object rsrc;
    protected int oldICDContactID;
    protected String oldICDContactIDStr;

    public ContactTransformedRsrcDisconnectedEvent(Contact src, Object rsrc, int acmiCallType,
            int oldICDContactID, String oldICDContactIDStr, Date date) {
        super(src, CONTACT_TRANSFORMED_RSRC_DISCONNECTED, acmiCallType, date);
        this.rsrc = rsrc;
        this.oldICDContactID = oldICDContactID;
        this.oldICDContactIDStr = oldICDContactIDStr;
    }
}
