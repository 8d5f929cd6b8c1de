/*
 * Reports that a contact on a target resource is talking, with an integer cause, and passes itself
 * to processSessionTalkingMsg on its handler.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionTalkingMsg extends SessionMsg 
{
  protected String contactTargetIdStr = null; //Target Resource Id
  protected int contactClass;
  /**
   * Kept as the raw int supplied by the caller; only getDescription maps it through
   * RIMgr.getCause.
   */
  protected int cause;

	/**
	 * Form without call event data. It delegates with null, so getCallObjectData returns null
	 * unless the data is set later.
	 */
	public SessionTalkingMsg(SessionMsgHandler sessionMsgHandler,
                           String contactTargetIdStr, String contactIdStr,
                           int contactClass, 
                           int cause, 
                           Date dt)
	{
		this(sessionMsgHandler, contactTargetIdStr, contactIdStr, contactClass, cause, dt, null);
	}

	public SessionTalkingMsg(SessionMsgHandler sessionMsgHandler,
                           String contactTargetIdStr, String contactIdStr,
                           int contactClass, 
                           int cause, 
                           Date dt,
                           CallEventData ced)
	{
		super(34, sessionMsgHandler, contactIdStr, dt, ced);
                          
    this.contactTargetIdStr = contactTargetIdStr;
    this.contactClass = contactClass;
    this.cause = cause;
	}

  public String getDescription()
  {
    // The contact class and the cause are both passed through RIMgr lookups for the text, while
    // getContactClass and getCause still return the raw ints.
    return "SessionTalkingMsg (Rsrc:" + contactTargetIdStr +
                               " ID:" + contactIdStr +
                             " Type:" + RIMgr.getContactClass(contactClass) +
     	                   " cause:" + RIMgr.getCause(cause) +
                               ")";
  }

	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionTalkingMsg(this);
	}

	public String getContactTargetId() { return contactTargetIdStr; }
	public int getContactClass() { return contactClass; }

	public int getCause() { return cause; }
      
}
