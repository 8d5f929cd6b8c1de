/*
 * A type-17 request to dequeue a contact from a target, carrying whether to dequeue from all ESDs,
 * a reason code, a contact type and a date. The constructor also derives an application ID from
 * the contact's app-level call.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.app.Application;
import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class DequeueContactReqMsg extends CMReqMsg
{
    private boolean      allESDs   = false;
    private int          reasonCode= 0;
    private int          type      = 0;
    private Date         date;
    private int		     appId;

    public DequeueContactReqMsg(Contact contact, int targetID, boolean dequeueAll,
                                int reasonCode, int type, Date d)
    {
        super(17, contact, targetID);
        this.allESDs    = dequeueAll;
        this.reasonCode = reasonCode;
        this.type       = type;
        this.date       = d;
        // The cast assumes the contact's app contact is a CallContact; any other non-null type
        // throws ClassCastException.
        CallContact call = (CallContact)contact.getAppContact();
        // If the call is null, appId keeps the int default 0; if the call has no application,
        // appId becomes -1; otherwise it is the configured ID. For example, an application whose
        // config ID is 12 gives appId 12.
        if (null != call)
        {
            Application app = call.getApplication();
            appId = (null == app) ? -1 : app.getCfg().getId();
        }
    }

    public boolean isDequeueAll()  { return this.allESDs;    }
    public int     getReasonCode() { return this.reasonCode; }
    public int     getContactType(){ return this.type; }
    public Date    getDate()       { return this.date; }
	public int     getAppId()      { return this.appId; }
}
