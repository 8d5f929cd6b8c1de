package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_REJECTED Event Message class.  
 */ 

public class CMFireContactRejectedEventReqMsg extends CMEventReqMsg {
    
    /**
     * Package-private, unlike the protected fields of sibling messages, so subclasses outside this
     * package must use getRejectReason().
     */
    int rejectReason;
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param etype Contact Event type
     * @param rejReason reason the contact was rejected
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactRejectedEventReqMsg(Contact contact,int etype, 
                                            int rejReason, Date eventTime, 
                                            Vector connAgents) {
        // Id 38 is MSG_FIRST + 23, MSG_FIRE_REJECTED_EVENT_REQ. No resource is passed, so the base
        // message always gets null for it.
        super(38, 
              contact, null, etype, eventTime, connAgents);        
        this.rejectReason = rejReason;    
    }
    
    public int getRejectReason () { return rejectReason; }
}
