package com.cisco.wf.subsystems.events;

import com.cisco.app.Application;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Queuable;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * <code>ContactProbablyNotAnswered</code> Contact was not answered by the
 * agent/resource
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactNotAnsweredEvent extends ContactEvent {
    /**
     * The ids stay -1 when the contact is not Queuable, has no selected ESD, or has no
     * application.
     */
    protected Object rsrc;
    protected int esdId = -1;
    protected int appId = -1;
    protected int recordId = -1;

    /**
     * Constructor for this object
     * @param src call contact
     * @param rsrc resource/agent of the contact
     */
    public ContactNotAnsweredEvent(Contact src, Object rsrc, int callType, CallEventData ced) {
        // The event time is the current time.
        this(src, rsrc, callType, new Date(), ced);
    }

    /**
     * Constructor for this object
     * @param src  contact object
     * @param rsrc resource/agent of the contact
     */
    public ContactNotAnsweredEvent(Contact src, Object rsrc, int callType,
            Date date, CallEventData ced) {
        super(src, ContactEvent.CONTACT_NOT_ANSWERED, callType, date, ced);
        this.rsrc = rsrc;

        // Queue ids are filled only for a queuable contact that has a selected ESD.
        if (src instanceof Queuable) {
            ESD selEsd = ((Queuable) src).getSelectedEsd();
            if (selEsd != null) {
                esdId = selEsd.getID();
                // The record id comes from the ESD object RsrcMgr holds for that id, not from
                // selEsd itself.
                ESD selQueue = RsrcMgr.instance().getEsdObject(esdId);
                recordId = selQueue.getRecordID();
            }
        }

        // appId is read from the application's configuration. It stays -1 when there is no app
        // contact or no application.
        com.cisco.contact.Contact appct = src.getAppContact();
        if (appct != null) {
            Application app = appct.getApplication();
            if (app != null) {
                appId = app.getCfg().getId();
            }
        }
    }

    /**
     * Get the resource that triggered this event.
     */
    public Object getResource() {
        return rsrc;
    }

    /**
     * Returns queue id of the queue -1 if the queue id not available
     * @return queue id of the queue -1 if the queue id not available
     */
    public int getESDId() {
        return esdId;
    }

    /**
     * Returns the id of the contact's application or -1 if not available
     * @return the id of the contact's application or -1 if not available
     */
    public int getAppId() {
        return appId;
    }

    /**
     * Returns recordId of the queue, -1 if recordId is not available
     * @return recordId of the queue, -1 if recordId is not available
     */
    public int getRecordId() {
        return recordId;
    }
}
