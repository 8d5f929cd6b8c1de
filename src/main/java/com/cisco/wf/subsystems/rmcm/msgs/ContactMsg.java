package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.ContactEventMsgHandler;

/**
 * Base for contact messages that must call back into the ContactEventMsgHandler they were queued
 * on.
 */
public abstract class ContactMsg extends RmCmMsg {
	
	ContactEventMsgHandler contactEventMsgHandler;
	
	
	/**
	 *  Constructor for the Contact messages.  All messages derived from this message keep a reference to the
	 *  ContactEventMsgHandler the message was queued on, so they can call back into it.
	 * 
	 * @param id the Id of the message
	 * @param ctMsgHandler the ContactEventMsgHandler processing the contact event.
	 */
	public ContactMsg(int id, ContactEventMsgHandler ctMsgHandler) {
	    super(id);
		// The handler is stored as given, with no null check, and is only used when a subclass
		// calls back into it.
		contactEventMsgHandler = ctMsgHandler;
	}

	
    public ContactEventMsgHandler getContactEventMsgHandler() {
		return contactEventMsgHandler;    	
    }
}
