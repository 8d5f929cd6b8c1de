/*
 * Builds the code 4 contact event raised when a contact is presented to a resource. The long
 * constructor does the work. It finds the selected ESD and its record id. It then classifies the
 * presented side from the resource or address. Last, it classifies the originating side from the
 * app contact's calling number. Each classification looks numbers up through RIMgr and RsrcMgr.
 * The shorter constructors only fill in defaults before delegating, so the getters just return
 * what was stored.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Queuable;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactPresentedEvent extends ContactEvent {
    protected Object rsrc;
    /**
     * esdId and recordId stay -1 unless the source is Queuable and has a selected ESD.
     */
    protected int esdId = -1;
    protected int recordId = -1;
    protected int seqNum;
    protected String presentedNumber = null;
    protected int originatorType;
    protected int presentedType;
    protected String originatorId = null;
    protected String presentedId = null;
    protected boolean isRedirectFromWF;
    protected CallContactID contactId;

    public ContactPresentedEvent(Contact src, Object rsrc, int acmiCallType,
            CallContactID contactId, int seqNum, boolean isRedirectFromWF,
                    CallEventData cedData) {
        this(src,rsrc,acmiCallType, contactId, seqNum, isRedirectFromWF, new Date(), cedData);
    }

    public ContactPresentedEvent(Contact src, Object rsrc, int acmiCallType,
            CallContactID contactId, int seqNum, boolean isRedirectFromWF, Date date,
                    CallEventData cedData) {
        // No transaction id is given here, so -1 is passed on.
        this(src, rsrc, acmiCallType, -1, contactId, seqNum,
                isRedirectFromWF, date, cedData);
    }

    /**
     * Only presentedId and originatorId can stay null after this constructor. presentedType and
     * originatorType are set to 0, 1 or 2 on every path.
     */
    public ContactPresentedEvent(Contact src, Object rsrc, int acmiCallType,
            int transactionId, CallContactID contactId, int seqNum, boolean isRedirectFromWF,
                    Date date, CallEventData cedData) {
        super(src, 4, acmiCallType, transactionId, date, cedData);
        this.rsrc = rsrc;

        if (src instanceof com.cisco.wf.subsystems.rmcm.Queuable) {
            ESD esd = ((Queuable)src).getSelectedEsd();
            if (esd != null) {
                this.esdId = esd.getID();
                // The record id is read from the ESD object that RsrcMgr returns for the selected
                // ESD's id.
                recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
            }
        }
        this.contactId = contactId;
        this.seqNum = seqNum;
        this.isRedirectFromWF = isRedirectFromWF;
        // An Agent resource is checked first against the calling number, to tell calls the agent
        // placed from calls to the agent.
        if (rsrc instanceof com.cisco.wf.subsystems.rmcm.Agent) {
            String iaqExt = ((com.cisco.wf.subsystems.rmcm.Agent)rsrc).getIaqExtension();
            com.cisco.contact.Contact appContact = src.getAppContact();
            CallContact callContact = null;
            if (appContact != null && appContact instanceof CallContact) {
                callContact = (CallContact)appContact;
            }
            // The calling number may be a secondary extension, so its primary extension is also
            // looked up. That way both can be matched against the agent's IAQ extension.
            String primaryExtOfCallingNumber = null;
            if (callContact != null) {
                primaryExtOfCallingNumber = RIMgr.instance().getPrimaryExtnFromSecondaryExtn(callContact.getCallingNumber());
            }

            // An empty string replaces null, so the equals check below needs no null guard and
            // never matches an empty IAQ extension by accident.
            if(primaryExtOfCallingNumber == null){
                primaryExtOfCallingNumber="";
            }

            // Example: the calling number "2001" maps to primary "1001", and the agent's IAQ
            // extension is "1001". The second equals matches, so the called number becomes
            // presentedNumber.
            if (callContact != null && callContact.getCallingNumber() != null &&
               (callContact.getCallingNumber().equals(iaqExt) ||
                primaryExtOfCallingNumber.equals(iaqExt))) {
                // agent-initiated call; see who we expect to contact
                presentedNumber = callContact.getCalledNumber();
                // A resource id gives type 0 if that resource is logged in, otherwise 1. With no
                // id, a CTI route point or port gives 1, and anything else gives 2.
                String rsrcID = RIMgr.instance().getResID(presentedNumber);
                if (rsrcID != null) {
                    if (com.cisco.wf.subsystems.rmcm.Resource.isLoggedIn(rsrcID)) {
                        presentedType = 0;
                    } else {
                        presentedType = 1;
                    }
                } else if (RsrcMgr.instance().isCTIRoutePoint(presentedNumber) ||
                        RsrcMgr.instance().isCTIPort(presentedNumber)) {
                    presentedType = 1;
                } else {
                    presentedType = 2;
                }
            } else {
                // Here presentedNumber comes from the call event data's device, not from the
                // called number.
                presentedNumber = cedData.getEventDevice();
                // non agent-initiated call; could be dialing our resource directly
                if (com.cisco.wf.subsystems.rmcm.Resource.isLoggedIn((com.cisco.wf.subsystems.rmcm.Resource)rsrc)) {
                    presentedType = 0;
                    presentedId = ((com.cisco.wf.subsystems.rmcm.Agent)rsrc).getID();
                } else {
                    presentedType = 1;
                }
            }
        } else if (rsrc instanceof String) {
            presentedNumber = (String)rsrc;
            // see who we're presenting the call to
            if (RIMgr.instance().getResID(presentedNumber) != null) {
                if (com.cisco.wf.subsystems.rmcm.Resource.isLoggedIn(RIMgr.instance().getResID(presentedNumber))) {
                    presentedType = 0;
                } else {
                    presentedType = 1;
                }
            } else if (RsrcMgr.instance().isCTIRoutePoint(presentedNumber) ||
                    RsrcMgr.instance().isCTIPort(presentedNumber)) {
                presentedType = 1;
            } else {
                presentedType = 2;
            }
        } else {
            // Any other resource type leaves no number and gives type 2.
            presentedNumber = null;
            presentedType = 2;
        }
        // The originator is classified from the calling number. A logged-in resource gives 0 and
        // records originatorId. A resource that is not logged in, or a CTI port, gives 1. A CTI
        // route point is not checked here. A null calling number or a non-call contact gives 2.
        com.cisco.contact.Contact appContact = src.getAppContact();
        if (appContact instanceof CallContact) {
            CallContact appCallContact = (CallContact)appContact;
            String callingNumber = appCallContact.getCallingNumber();
            if (callingNumber != null) {
                if (RIMgr.instance().getResID(callingNumber) != null) {
                    String rsrcID = RIMgr.instance().getResID(callingNumber);
                    if (com.cisco.wf.subsystems.rmcm.Resource.isLoggedIn(rsrcID)) {
                        originatorType = 0;
                        originatorId = rsrcID;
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
            originatorType = 2;
        }
    }

    // Get the resource that the contact is presented to
    public Object getResource() { return rsrc; }

    /**
     * Returns -1 when no ESD was selected at construction.
     */
    public int getESDId() {
        return esdId;
    }
    /**
     * Returns -1 under the same condition as getESDId.
     */
    public int getRecordId(){
        return recordId;
    }

    // Get the id of the call controller on which the consult call was initiated
    public CallContactID getConsultCallID() {return contactId;}

    // Get the sequence number associated with the session on which this happens
    public int getSeqNum() {return seqNum;}

    public String getPresentedNumber() {
        return presentedNumber;
    }

    public int getOriginatorType() {
        return originatorType;
    }

    public int getPresentedType() {
        return presentedType;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public String getPresentedId() {
        return presentedId;
    }

    // Get the isRedirectFromWF flag to see whether this xfer is a redirect.
    public boolean getIsRedirectFromWF() { return isRedirectFromWF; }
}
