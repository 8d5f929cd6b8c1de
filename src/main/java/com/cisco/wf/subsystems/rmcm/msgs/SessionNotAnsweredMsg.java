/*
 * Reports a session that was not answered and routes itself to processSessionNotAnsweredMsg. It
 * carries a resource id and an integer reason.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

public class SessionNotAnsweredMsg extends SessionMsg
{
  private String    rsrcId = null;
  private int       reason;
	public SessionNotAnsweredMsg(SessionMsgHandler sessionMsgHandler,
                           String contactTargetIdStr, 
                           String contactIdStr, 
                           String rsrcId,
                           int reason,
                           Date dt)
	{
		// Only contactIdStr reaches the base class. The resource id returned by getResourceId is
		// the separate rsrcId argument, and no call event data is attached.
		super(44, sessionMsgHandler, contactIdStr, dt);
    this.rsrcId = rsrcId;
    this.reason = reason;
	}
  
	public String getDescription()
	{
    return "SessionNotAnsweredMsg";
	}
  
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionNotAnsweredMsg(this);
	}
  
  public String getResourceId() { return rsrcId; }
  public int getReason() { return reason; }
}
