/*
 * An event message of type 46 reporting that a contact was rejected. It holds the contact ID
 * string, the rejection time, a one-byte reason and the Contact. handleMsg passes the message to
 * the ContactEventMsgHandler given at construction, which can read these fields through the
 * getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactEventMsgHandler;

import java.util.Date;

public class ContactRejectedEventMsg extends ContactMsg 
{
	String rmcmContactId = null;
	Date date;
	byte rejReason;
	Contact contact;

    public ContactRejectedEventMsg(ContactEventMsgHandler ctMsgHandler, String ID, byte rejReason, Date d,
            Contact contact) 
    {	
	    super(46, ctMsgHandler);
		rmcmContactId = ID;
		this.rejReason = rejReason;
		date = d;
		this.contact = contact;		
    }	
	
	public String getContactId() {
		return rmcmContactId;
	}
	
	public Date getTime() {
		return date;
	}
	
	public void handleMsg()	{
		getContactEventMsgHandler().processContactRejectedEventMsg(this);
	}

	public String getDescription() {
		return "ContactRejectedEventMsg";
	}
	
	public byte getRejectReason() {
		return rejReason;
	}

    public Contact getContact() 
    {
        return contact;
    }

    /**
     * The only field with a setter, so the contact can be replaced after the message is built.
     */
    public void setContact(Contact contact) 
    {
        this.contact = contact;
    }
}
