/*
 * Marks a session as invalid for a contact id, with an integer cause, and routes itself to
 * processSessionInvalidMsg. No call event data is attached, since it uses the four-argument base
 * constructor.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

public class SessionInvalidMsg extends SessionMsg
{
  protected int cause;
	public SessionInvalidMsg(SessionMsgHandler sessionMsgHandler,
                           String contactIdStr, 
                           int cause, 
                           Date dt)
	{
		super(33, sessionMsgHandler, contactIdStr, dt);
                          
    this.cause          = cause;
	}

	public String getDescription()
	{
    // Only the contact id is printed; read the cause through getCause.
    return "SessionInvalidMsg (ID:" + contactIdStr + ")";
	}
      
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionInvalidMsg(this);
	}
  
  public int        getCause            () { return cause; }
}
