package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionCancelledMsg
 *
 *
 * **************************************************************************
 */
public class SessionCancelledMsg
	extends SessionMsg {
	/////////////////////////////////////////////////////////////////
	// Member Variables
	/////////////////////////////////////////////////////////////////
	/** Reason why session was cancelled by the Session. */
	protected int cause;

	// String id of contact's target
	protected String contactTargetIdStr = null;
	/**
	 * Reject reason of the session.
	 */
	int rejReason;

  /**
   * Constructor SessionCancelledMsg
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTargetIdStr String
   * @param contactId String
   * @param cause int
   * @param rejReason int
   * @param timestamp Date
   */
  public SessionCancelledMsg(SessionMsgHandler msgHandler,
                             String contactTargetIdStr, String contactId,
                             int cause, int rejReason, Date timestamp) {
		// Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_CANCELLED, msgHandler, contactId, timestamp);
		// Setup
		this.cause = cause;
		// The reject reason is package-private while the cause is protected. Both are set once
		// here and are read through their getters.
		this.rejReason = rejReason;
		this.contactTargetIdStr = contactTargetIdStr;
  }

  /**
   * Method getCause
   *
   * @return int
   */
  public int getCause() {
    return cause;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // The cause int is turned into text by RsrcMgr.getSessionCancelledCauseStr. The reject reason
    // and the target id are not part of the description.
    return "SessionCancelledMsg (Rsrc:" + super.contactIdStr + " Cause:" +
      RsrcMgr.getSessionCancelledCauseStr(cause) + ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
		// Dispatches to processSessionCancelledMsg. Any InvalidStateTransitionException from the
		// handler propagates to the caller.
		getSessionMsgHandler().processSessionCancelledMsg(this);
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
   * Method getRejectReason
   *
   * @return int
   */
  public int getRejectReason() {
		return rejReason;
  }
}
