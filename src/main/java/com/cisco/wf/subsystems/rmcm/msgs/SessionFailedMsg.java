/*
 * Describes a failed session and routes it to processSessionFailedMsg on the handler it was built
 * with. Unlike most session messages, it takes a Contact object rather than an id string and
 * derives the inherited contact id from that contact. It also keeps an integer call id, the
 * failing and called devices and an event cause for the handler to read.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionFailedMsg extends SessionMsg 
{
  protected String    _contactTargetIdStr = null;
  protected int       _contactIdInt = -1;
  protected int       _contactClass = -1;
  protected Contact   _ct            = null;
  protected String    _failingDevice = null;
  protected String    _calledDevice  = null;
  protected int       _eventCause;
	/**
	 * Same as the full constructor with a null CallEventData.
	 */
	public SessionFailedMsg(SessionMsgHandler sessionMsgHandler,
                          String contactTargetIdStr, 
                          int contactIdInt,
                          Contact ct,
                          int contactClass,
                          String failingDevice, 
                          String calledDevice, 
                          int eventCause, 
                          Date dt)
	{
		this(sessionMsgHandler, contactTargetIdStr, contactIdInt, ct, contactClass, failingDevice, calledDevice, eventCause, dt, null);
	}

	public SessionFailedMsg(SessionMsgHandler sessionMsgHandler,
                          String contactTargetIdStr, 
                          int contactIdInt,
                          Contact ct,
                          int contactClass,
                          String failingDevice, 
                          String calledDevice, 
                          int eventCause, 
                          Date dt,
                          CallEventData ced)
	{
		// The inherited contact id comes from ct.getICDContactIDStr(). With a null ct that id is
		// null, so getContactId() and getRmCmContact() both return null. The integer id is stored
		// separately and is not cross-checked against the contact.
		super(75, sessionMsgHandler, 
			  ct != null ? ct.getICDContactIDStr() : null,
			  dt, ced);
                
    _contactTargetIdStr = contactTargetIdStr;
    _contactIdInt = contactIdInt;
    _ct = ct;
    _contactClass = contactClass;
    _failingDevice = failingDevice;
    _calledDevice = calledDevice;
    _eventCause = eventCause;
	}
          
	public int getContactClass() 
  { 
    return _contactClass; 
  }

	public String getContactTargetId() 
  { 
    return _contactTargetIdStr; 
  }

	public String getDescription()
	{
    // A null contact id is written as the word null. The integer call id prints as -1 only if the
    // caller passed -1, because the constructor always overwrites the field default.
    return "SessionFailedMsg (Rsrc:" + _contactTargetIdStr + 
                        " Contact: " + (getContactId() != null ? getContactId():"null") + 
                     " CallIdInt:" + _contactIdInt +
                        " Type:" + RIMgr.getContactClass(_contactClass) +
                    " FailingDevice:" + _failingDevice +
                      " CalledDevice:" + _calledDevice +
                            ")";
	}
      
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionFailedMsg(this);
	}
        
  public int getContactIdInt()
	{
		return _contactIdInt;
	}
  
  public Contact getRmCmContact()
	{
		return _ct;
	}
  
  public String getFailedDevice()
  {
    return _failingDevice;
  }
  
  public String getCalledDevice()
  {
    return _calledDevice;
  }
  public int getEventCause()
	{
		return _eventCause;
	}      
}
