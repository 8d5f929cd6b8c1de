package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactEventMsgHandler;

import java.util.Date;

/**
 * Queued on a ContactEventMsgHandler to report that a contact's implementation id changed from
 * lastContactImplId to contactImplId.
 */
public class ContactImplIdChangedMsg extends ContactMsg{
    Object lastContactImplId = null;
    Object contactImplId = null;
    Date date;
    Contact iefSourceContact;
    
    public ContactImplIdChangedMsg(ContactEventMsgHandler ctMsgHandler, Object lastContactImplId, Object contactImplId, Contact iefSourceContact, Date date) {
    	// Message id 45 is fixed for this type. The handler is kept by the parent so handleMsg can
    	// call back into it.
    	super (45, ctMsgHandler);
    	this.lastContactImplId = lastContactImplId;
    	this.contactImplId = contactImplId;
    	this.iefSourceContact = iefSourceContact;
    	// The date is stored by reference; java.util.Date is mutable, so a caller changing it
    	// afterwards changes the value seen here.
    	this.date = date;
    }

    public Object getLastContactImplId() {
    	return lastContactImplId;
    }
    
    public Object getContactImplId() {
    	return contactImplId;
    }
    
    public Contact getIEFSourceContact() {
    	return iefSourceContact;
    }
    /**
     * Returns the date and time of the event that the update message was caused by.
     *
     * @return The date and time of the event that the update message was caused by.
     */
    public Date getDate() {
    	return date;
    }
    
	/**
	 * Processes a ContactImplIdChangedMsg message by calling the method in ContactEventMsgHandler
	 * that this message was queued on.
	 * 
	 */
	@Override
	public void handleMsg() {
		// Dispatches back to the handler the message was queued on. A null handler given at
		// construction throws NullPointerException here.
		getContactEventMsgHandler().processContactImplIdChangedMsg(this);
	}

	/**
	 * Returns the description as a String.
	 */
	@Override
	public String getDescription() {
	        return "ContactImplIdChangedMsg";
	}
}
