/*
 * Builds the code 22 contact event for a rejected contact. The rejecting side is always type 1.
 * The originator is classified from the app contact's calling number: 0 with an id for a logged-in
 * resource, 1 for a resource that is not logged in or a CTI port, and 2 otherwise.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.util.Date;

public class ContactRejectedEvent extends ContactEvent {
    protected int originatorType;
    protected int rejectingType;
    protected String originatorId = null;
    /**
     * rejectReason keeps the value passed by the caller, with 0 only as a field default.
     */
    protected int rejectReason = 0;

    public ContactRejectedEvent(Contact src, int type, int reason) {
        this(src, type, reason, new Date());
    }

    /**
     * The type argument fills the super slot that the other contact events use for the ACMI call
     * type.
     */
    public ContactRejectedEvent(Contact src, int type, int reason, Date date) {
        super(src, 22, type, date);
        rejectingType = 1;     // always a non-agent
        rejectReason = reason;
        com.cisco.contact.Contact appContact = src.getAppContact();
        if (appContact instanceof CallContact) {
            CallContact appCallContact = (CallContact)appContact;
            String callingNumber = appCallContact.getCallingNumber();
            // The resource id is looked up before callingNumber is tested for null, but it is only
            // used inside the non-null branch.
            String rsrcID        = RIMgr.instance().getResID(callingNumber);
            if (callingNumber != null) {
                if (rsrcID != null) {
                    if (com.cisco.wf.subsystems.rmcm.Resource.isLoggedIn(rsrcID)) {
                        originatorType = 0;
                        originatorId   = rsrcID;
                    } else {
                        originatorType = 1;
                    }
                } else if (RsrcMgr.instance().isCTIPort(callingNumber)) {
                    originatorType = 1;
                } else {
                    originatorType = 2;
                }
            } else {
                originatorType = 2;
            }
        } else {
            // Contacts that are not call contacts have no calling number, so they always get type
            // 2.
            originatorType = 2;
        }
    }

    public int getRejectingType() {
        return rejectingType;
    }

    public int getRejectReason() {
        return rejectReason;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public int getOriginatorType() {
        return originatorType;
    }
}
