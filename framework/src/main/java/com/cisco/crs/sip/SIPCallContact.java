package com.cisco.crs.sip;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;

/**
 * A call handled by the SIP call-control subsystem (contact type "Cisco SIP Call").
 */
public abstract class SIPCallContact extends CallContact {

    protected SIPCallContact() {
        this(null, (Application) null);
    }

    protected SIPCallContact(Object implId, Application app) {
        super("Cisco SIP Call", implId, app);
    }

    protected SIPCallContact(Object implId, ApplicationTask task) {
        super("Cisco SIP Call", implId, task);
    }
}
