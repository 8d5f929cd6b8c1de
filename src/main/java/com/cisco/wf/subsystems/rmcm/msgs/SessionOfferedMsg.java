/*
 * Reports that a session was offered to a target resource and passes itself to
 * processSessionOfferedMsg on its handler. It is built from a Contact, whose id becomes the
 * inherited contact id, plus a secondary CallContactID.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionOfferedMsg extends SessionMsg
{
  protected String  contactTargetIdStr = null; //Target Resource Id
  protected CallContactID secondaryContactId = null;
  protected int     contactClass;
  protected Contact contact;

	public SessionOfferedMsg(SessionMsgHandler sessionMsgHandler,
                           String contactTargetIdStr, 
                           CallContactID secondaryContactId, 
                           Contact contact,
                           int contactClass, 
                           Date dt,
                           CallEventData callObjData
                           )
	{
		// With a null contact the inherited contact id is null, and nothing rejects that.
		super(9, sessionMsgHandler, 
		      contact != null ? contact.getICDContactIDStr() : null, dt, callObjData);
                          
    this.contactTargetIdStr = contactTargetIdStr;
    this.secondaryContactId = secondaryContactId;
    this.contactClass = contactClass;
    this.contact = contact;
	}
  
	public int getContactClass() { return contactClass; }
	public String getContactTargetId() { return contactTargetIdStr; }
	public CallContactID getSecondaryContactId() { return secondaryContactId; }
	public Contact getContact() { return contact; }

	public String getDescription()
	{
    // The ID shown is the secondary contact id, printed through its toString, not the id taken
    // from the contact. Log lines and getContactId() can therefore differ.
    return "SessionOfferedMsg (Rsrc:" + contactTargetIdStr +
                            " ID:" + secondaryContactId +
                          " Type:" + RIMgr.getContactClass(contactClass) +
                            ")";
	}
  
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionOfferedMsg(this);
	}
      
}
