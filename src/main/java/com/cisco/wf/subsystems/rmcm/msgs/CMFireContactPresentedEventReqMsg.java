package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_PRESENTED Event Message class.  
 * This includes the contactId obtained from the ESD Server.
 */ 
public class CMFireContactPresentedEventReqMsg extends CMEventReqMsg {
    
    /**
     * Contact id from the ESD server, stored as given. It is null if the caller passes null.
     */
    protected CallContactID contactId;
    protected int seqNum; // contact seq num obtained from ESD.
    protected boolean isRedirectFromWF;
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactPresentedEventReqMsg(Contact contact,
                                             Object res, int etype, CallContactID contactId,
                                             int seqNum, boolean isRedirectFromWF,
                                             Date eventTime, Vector connAgents, CallEventData ced) {
        // Id 18 is MSG_FIRST + 3, MSG_FIRE_PRESENTED_EVENT_REQ. Both constructors use it.
        super(18, 
              contact, res, etype, eventTime, 
              connAgents, ced);  
        this.contactId = contactId;
        this.seqNum = seqNum;
        this.isRedirectFromWF = isRedirectFromWF;
    }

    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param acmiCallType acmiCallType of resource
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactPresentedEventReqMsg(Contact contact,
                                             Object res, int etype,
                                             int acmiCallType, CallContactID contactId,
                                             int seqNum, boolean isRedirectFromWF,
                                             Date eventTime, Vector connAgents, CallEventData ced) {
        // Same as the other constructor, but calls the base overload that also takes acmiCallType.
        // The three fields below are set the same way in both.
        super(18, 
              contact, res, etype, acmiCallType, eventTime, 
              connAgents, ced);        
        this.contactId = contactId;
        this.seqNum = seqNum;
        this.isRedirectFromWF = isRedirectFromWF;
    }

    public CallContactID getContactId() {
        return this.contactId;
    }
    
    public int getSeqNum() {
        return this.seqNum;
    }
    
    public boolean getIsRedirectFromWF () { return isRedirectFromWF; }
}
