package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

//When a ContactConnected comes in as a transfer-connected, but the
//actual connected party is a different resource.
public class ContactTransformedConnectedEvent extends ContactConnectedEvent {
    /**
     * Event id 21 tells it apart from a plain connected event. It carries no call event data.
     */
    public ContactTransformedConnectedEvent(Contact src, Object rsrc, int acmiCallType, Date date) {
        super(src, rsrc, 21, acmiCallType, date, null);
    }
}
