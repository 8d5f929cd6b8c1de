package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionActiveMsg
 *
 *
 * **************************************************************************
 */
public class SessionActiveMsg
	extends SessionMsg {
	/////////////////////////////////////////////////////////////////
	// Member Variables
	/////////////////////////////////////////////////////////////////
	// String id of contact's target
	protected String contactTargetIdStr = null;
	/**
	 * Media Class: Type of contact (voice, email, video...)
	 */
  protected int contactClass;

  /**
   * Constructor SessionActiveMsg - Default
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTarget String
   * @param contactId String
   * @param mediaClass int
   * @param timestamp Date
   * @param callObjData CallEventData
   */
  public SessionActiveMsg(SessionMsgHandler msgHandler, String contactTarget,
                          String contactId, int mediaClass, Date timestamp,
                          CallEventData callObjData) {
		// Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_ACTIVE, msgHandler, contactId, timestamp, callObjData);
		// Setup the media class (aka kind of contact)
		this.contactClass = mediaClass;
		// Here the call event data goes to the parent constructor, while SessionAnsweredMsg keeps
		// it in a field of its own.
		contactTargetIdStr = contactTarget;
  }

  /**
   * Method getContactClass
   *
   * @return int
   */
  public int getContactClass() {
    return contactClass;
  }

  /**
   * gets the contact target id.
   *
   * @return String
   */
  public String getContactTargetId() {
		return contactTargetIdStr;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // The contact class int is rendered through RIMgr.getContactClass. The target id is labelled
    // Rsrc and the parent's contactIdStr is labelled ID.
    return "SessionActiveMsg (Rsrc:" + contactTargetIdStr + " ID:" +
      contactIdStr + " Type:" + RIMgr.getContactClass(contactClass) + ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
		// The message hands itself to its handler's processSessionActiveMsg, so an
		// InvalidStateTransitionException raised by the handler reaches the caller of handleMsg.
		getSessionMsgHandler().processSessionActiveMsg(this);
  }
}
