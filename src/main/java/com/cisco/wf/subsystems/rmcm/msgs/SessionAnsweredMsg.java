package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionAnsweredMsg
 *
 *
 * **************************************************************************
 */
public class SessionAnsweredMsg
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
  // call object
  protected CallEventData callEventData = null;

  /**
   * Defaults to false. The two shorter constructors pass false explicitly, so only the
   * seven-argument constructor can mark a call as redirected.
   */
  protected boolean isRedirectedCall = false;

  /**
   * Constructor SessionAnsweredMsg - Default
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTarget String
   * @param contactId String
   * @param mediaClass int
   * @param timestamp Date
   */
  public SessionAnsweredMsg(SessionMsgHandler msgHandler, String contactTarget,
                            String contactId, int mediaClass, Date timestamp) {
    // Delegates with null call event data and the redirected flag off.
    this(msgHandler, contactTarget, contactId, mediaClass, timestamp, null,
         false);
  }

  /**
   * Constructor SessionAnsweredMsg() - CallEventData param
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTarget String
   * @param contactId String
   * @param mediaClass int
   * @param timestamp Date
   * @param ced CallEventData
   */
  public SessionAnsweredMsg(SessionMsgHandler msgHandler, String contactTarget,
                            String contactId, int mediaClass, Date timestamp,
                            CallEventData ced) {
    // Keeps the given call event data but still marks the call as not redirected.
    this(msgHandler, contactTarget, contactId, mediaClass, timestamp, ced,
         false);
  }

  /**
   * Constructor SessionAnsweredMsg() - CallEventData param
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTarget String
   * @param contactId String
   * @param mediaClass int
   * @param timestamp Date
   * @param ced CallEventData
   * @param isRedirected boolean
   */
  public SessionAnsweredMsg(SessionMsgHandler msgHandler, String contactTarget,
                            String contactId, int mediaClass, Date timestamp,
                            CallEventData ced, boolean isRedirected) {
		// Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_ANSWERED, msgHandler, contactId, timestamp);
		// Setup the media class (aka kind of contact)
		this.contactClass = mediaClass;
		contactTargetIdStr = contactTarget;
    // The call event data is kept in this class's own field and is not given to the parent
    // constructor, which gets only the message id, handler, contact id and timestamp.
    // getCallEventData reads this field.
    callEventData = ced;
    this.isRedirectedCall = isRedirected;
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
   * gets the call event data for this msg.
   *
   * @return CallEventData
   */
  public CallEventData getCallEventData() {
    return callEventData;
  }

  /**
   * method to check if the call is redirected call.
   *
   * @return boolean
   */
  public boolean isRedirected() {
    return isRedirectedCall;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    return "SessionAnsweredMsg (Rsrc:" + super.contactIdStr + " ID:" +
      contactTargetIdStr + " Type:" + RIMgr.getContactClass(contactClass) +
      ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
		// Dispatches to processSessionAnsweredMsg. Any InvalidStateTransitionException from the
		// handler propagates to the caller.
		getSessionMsgHandler().processSessionAnsweredMsg(this);
  }

}
