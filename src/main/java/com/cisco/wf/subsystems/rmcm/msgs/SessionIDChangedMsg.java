/*
 * Signals that a contact moved from one Session to another, with a sequence number for each.
 * Because it extends ContactMsg, it is dispatched through a ContactEventMsgHandler rather than a
 * SessionMsgHandler. It keeps its own contact id and date fields, which the getters here return.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.session.Session;
import com.cisco.wf.subsystems.rmcm.ContactEventMsgHandler;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

public class SessionIDChangedMsg extends ContactMsg
{
  protected String      contactTargetIdStr = null; //Target Resource Id
  protected int         contactClass;
  protected Session     oldSession = null;
  protected Session     newSession = null;
  protected int         oldSeqNum = -1;
  protected int         newSeqNum = -1;
  protected String      contactIdStr = null;
  protected Date        date = null;


	/**
	 * Arguments come new before old for both the sessions and the sequence numbers, the reverse of
	 * the field order. Swapping them at a call site silently inverts the change.
	 */
	public SessionIDChangedMsg(ContactEventMsgHandler handler,
                             String  contactTargetIdStr, 
                             String  contactIdStr, 
                             int     contactClass,
                             Date    dt,
                             Session newSession,
                             Session oldSession,
                             int     newSeqNum,
                             int     oldSeqNum
                             )
	{
		super(77, handler);
                          
    this.contactTargetIdStr = contactTargetIdStr;
    this.contactIdStr = contactIdStr;
    this.contactClass = contactClass;
    this.date = dt;
    this.oldSession = oldSession;
    this.newSession = newSession;
    this.oldSeqNum  = oldSeqNum;
    this.newSeqNum  = newSeqNum;
	}
  
	public int    getContactClass()         { return contactClass; }
	public String getContactTargetId()      { return contactTargetIdStr; }
  public Session getOldSession()          { return oldSession; }
  public Session getNewSession()          { return newSession; }
  public int     getOldSeqNum()           { return oldSeqNum; }
  public int     getNewSeqNum()           { return newSeqNum; }
  public Date    getDate()                { return date; }
	public String  getContactId()           { return contactIdStr; }
  
	public String getDescription()
	{
    // Both sessions must be non-null when a description is built, because getId() is called on
    // each. The target id and contact class are left out of the text.
    return "SessionIDChangedMsg"+ 
                              " (ID:" + contactIdStr +
                " Old Session ID:" + oldSession.getId() +
                " New Session ID:" + newSession.getId() +
                 " Old Seq No:" + oldSeqNum +
                 " New Seq No:" + newSeqNum +
                            ")";
	}
  
	public void handleMsg() throws InvalidStateTransitionException
	{
		getContactEventMsgHandler().processSessionIDChangedMsg(this);
	}
      
}
