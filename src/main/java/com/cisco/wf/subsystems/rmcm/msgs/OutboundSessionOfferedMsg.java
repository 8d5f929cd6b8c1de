package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * Class object representing an Outbound SessionOfferedMsg
 */

public class OutboundSessionOfferedMsg extends SessionMsg {
    protected String        contactTargetIdStr          = null;
    protected CallContactID secondaryContactId;
    protected int           contactClass;
    protected Contact       contact;

    public OutboundSessionOfferedMsg(SessionMsgHandler sessionMsgHandler, String contactTargetIdStr, CallContactID contactId, 
                            Contact contact, int contactClass, Date receivedAt, CallEventData callObjData ) {
        
        // The contact may be null; the base message then gets a null contact id string instead of
        // this line throwing a NullPointerException.
        super(47, sessionMsgHandler, (contact != null)?contact.getICDContactIDStr():null, receivedAt, callObjData);
        
        this.contactTargetIdStr = contactTargetIdStr;
        // Kept as the secondary id; the primary id given to the base class comes from the contact
        // itself, so the two can differ.
        this.secondaryContactId = contactId;
        this.contactClass       = contactClass;
        this.contact            = contact;
    }
    
    /**
     * Return the ContactClass for this message
     * 
     * @return int ContactClass
     */
    public int getContactClass() {
        return this.contactClass;
    }

    /**
     * Return the contact target id for this message
     * 
     * @return String contactTargetId 
     */
    public String getContactTargetId() {
        return this.contactTargetIdStr;
    }

    /**
     * Return the secondary contact Id for this message
     * 
     * @return CallContactID secondaryContactId
     */
    public CallContactID getSecondaryContactId() {
        return this.secondaryContactId;
    }
                            
    /**
     * @return Returns the contact.
     */
    public Contact getContact() {
        return this.contact;
    }

    /**
     * Log text only; the contact class int is turned into a name through RIMgr rather than printed
     * raw.
     */
    public String getDescription() {
        return "OutboundSessionOfferedMsg (Rsrc:" + contactTargetIdStr + " ID:" + secondaryContactId + " Type:" + RIMgr.getContactClass(contactClass) + ")";
    }

    /** 
     * Method to forward itself to the SessionMsgHandler for processing
     * 
     * @throws InvalidStateTransitionException 
     */
    public void handleMsg() throws InvalidStateTransitionException {
        // The message picks the handler method for its own type, so the handler needs no switch on
        // the message id.
        getSessionMsgHandler().processOutboundSessionOfferedMsg( this );
    }
}
