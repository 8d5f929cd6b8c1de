/*
 * Reports that a session was initiated for a contact on a target resource and passes itself to
 * processSessionInitiatedMsg on its handler. There is a single constructor, so every caller
 * supplies the call event data, which may still be null because nothing here checks it.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionInitiatedMsg extends SessionMsg
{
  protected String contactTargetIdStr = null; //Target Config Resource Id
  protected int contactClass;

	public SessionInitiatedMsg(SessionMsgHandler sessionMsgHandler,
                             String contactTargetIdStr, String contactIdStr,
                             int contactClass, 
                             Date dt,
                             CallEventData callObjData
                             )
	{
		super(28, sessionMsgHandler, contactIdStr, dt, callObjData);
                          
    this.contactTargetIdStr = contactTargetIdStr;
    this.contactClass = contactClass;
	}

	/**
	 * The contact class appears through RIMgr.getContactClass rather than as the raw int.
	 */
	public String getDescription()
	{
    return "SessionInitiatedMsg (Rsrc:" + contactTargetIdStr +
                              " ID:" + contactIdStr +
                            " Type:" + RIMgr.getContactClass(contactClass) +
                              ")";
	}
  
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionInitiatedMsg(this);
	}

	public String getContactTargetId() { return contactTargetIdStr; }
	public int getContactClass() { return contactClass; }
      
}
