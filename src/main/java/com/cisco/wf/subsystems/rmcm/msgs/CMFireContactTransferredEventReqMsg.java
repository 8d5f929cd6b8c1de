/*
 * Carries a transfer of a contact to the contact manager queue under message id 29, which is
 * MSG_FIRST + 14, the MSG_FIRE_TRANSFERRED_EVENT_REQ value. The primary contact, the transferring
 * resource and the final contact type go to the superclass as its contact, resource and event
 * type. The consult contact, the transferred-to resource and address, and the session sequence
 * numbers of both sides are stored here. Every field is set once in the constructor and only read
 * back through getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_TRANSFERRED Event Message class.  
 */ 

public class CMFireContactTransferredEventReqMsg extends CMEventReqMsg {

    protected Contact consultContact;
    protected com.cisco.contact.Contact originalAppContact;
    /**
     * These two sequence numbers have package access rather than protected. originalSessionSeqNum
     * comes from the last constructor parameter, origSessionSeqNum, not from a parameter next to
     * consultSessionSeqNum.
     */
    int consultSessionSeqNum;
    int originalSessionSeqNum;
    protected Object xferredResource;
    protected String xferredAddr;
    protected int consultContactType;
    protected int numParties;
    protected boolean isRedirectAgentToUnknown;
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param primaryContact contact associated with Event
     * @param xferringResource Resource associated with Event 
     * @param finalContactType Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactTransferredEventReqMsg(Contact primaryContact,
                                               Contact consultContact,
                                               com.cisco.contact.Contact originalAppContact,
                                               int consultSessionSeqNum, Object xferringResource,
                                               Object xferredResource, String xferredAddr,
                                               int finalContactType,
                                               int consultContactType, int numParties,
                                               boolean isRedirectAgentToUnknown,
                                               Date eventTime, Vector connAgents, CallEventData ced,
                                               int origSessionSeqNum) {
        // The superclass receives finalContactType as the event type and xferringResource as the
        // resource, so it holds the transferring side. The transferred-to side is read with
        // getTransferredResource and getTransferredAddress.
        super(29, 
              primaryContact, xferringResource, finalContactType, eventTime, connAgents, ced);
        this.consultContact = consultContact;
        this.originalAppContact = originalAppContact;
        this.consultSessionSeqNum = consultSessionSeqNum;
        this.xferredResource = xferredResource;
        this.xferredAddr = xferredAddr;
        this.consultContactType = consultContactType;
        this.numParties = numParties;
        this.isRedirectAgentToUnknown = isRedirectAgentToUnknown;
        this.originalSessionSeqNum = origSessionSeqNum;
    }

    public int getOriginalSessionSeqNum() {
        return originalSessionSeqNum;
    }
    
    public Contact getConsultContact() {
        return consultContact;
    }
    
    public com.cisco.contact.Contact getOriginalAppContact() {
        return originalAppContact;
    }
    
    public int getConsultSessionSeqNum() {
        return consultSessionSeqNum;
    }

    public Object getTransferredResource() {
        return xferredResource;
    }

    public String getTransferredAddress() {
        return xferredAddr;
    }

    public int getConsultContactType() {
        return consultContactType;
    }
    
    public int getNumParties() {
        return numParties;
    }

    public boolean getIsRedirectAgentToUnknown () {
        return isRedirectAgentToUnknown;
    }
}
