/*
 * Fixes the contact type of every JTAPI call to TYPE; each constructor chains down to a
 * CallContact constructor with that type, taking an optional implementation id and either an
 * application or an application task.
 */
package com.cisco.crs.jtapi;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;

/**
 * A call handled by the JTAPI telephony subsystem (contact type "Cisco JTAPI Call").
 */
public abstract class JTAPICallContact extends CallContact {

    public static final String TYPE = "Cisco JTAPI Call";

    protected JTAPICallContact() {
        this(null);
    }

    protected JTAPICallContact(Object implId) {
        this(implId, (Application) null);
    }

    protected JTAPICallContact(Object implId, Application app) {
        super(TYPE, implId, app);
    }

    protected JTAPICallContact(Object implId, ApplicationTask task) {
        super(TYPE, implId, task);
    }
}
