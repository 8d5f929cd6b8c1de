/*
 * Abstract base for session event messages that stores the handler, contact id, date and optional
 * call event data. Each subclass implements getDescription and handleMsg, and handleMsg calls back
 * the matching process method on the stored handler.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

abstract public class SessionMsg extends RmCmMsg 
{
  protected SessionMsgHandler sessionMsgHandler = null;
  protected String            contactIdStr      = null;
  protected Date              date              = null;
  /**
   * The constructor always replaces this initializer, so the field holds whatever was passed in.
   * It is null when the four-argument constructor is used.
   */
  protected CallEventData     callObjData = new CallEventData();
  
	protected SessionMsg(int msgType,
                       SessionMsgHandler sessionMsgHandler,
                       String contactIdStr,
                       Date dt
                       )
	{
    this(msgType, sessionMsgHandler, contactIdStr, dt, null);
	}

	protected SessionMsg(int msgType,
                       SessionMsgHandler sessionMsgHandler,
                       String contactIdStr,
                       Date dt,
                       CallEventData callObjData
                       )
	{
		super(msgType);
                          
    this.sessionMsgHandler  = sessionMsgHandler;    
    this.contactIdStr        = contactIdStr;
    this.date               = dt;
    this.callObjData        = callObjData;
	}
  
	public SessionMsgHandler  getSessionMsgHandler () { return sessionMsgHandler; }
	public String             getContactId         () { return contactIdStr; }
  public Date               getDate              () { return date; }
  public CallEventData        getCallObjectData     () { return callObjData; }
  
  /**
   * Lets callers attach or replace call event data after construction; the reference is stored as
   * given.
   */
  public void setCallObjectData ( CallEventData newData ) {
 		callObjData = newData;
  }

	abstract public String  getDescription  ();
	abstract public void    handleMsg       ()  throws InvalidStateTransitionException;
}
