package com.cisco.crs.sip;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;

import java.util.HashMap;
import java.util.Map;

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

    /** The cause code a rejected call is disconnected with. */
    private int reasoncode;

    /** Application data sent along when the call is disconnected. */
    private final Map<String, String> appData = new HashMap<String, String>();

    protected void setReasoncode(int reasoncode) {
        this.reasoncode = reasoncode;
    }

    protected int getRejectCausecode() {
        return reasoncode;
    }

    protected Map<String, String> getAppData() {
        return appData;
    }
}
