package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionConferenceEndMsg.
 *  Signal that a conference has completed, successfully or not.
 *
 * **************************************************************************
 */
public class SessionConferenceEndMsg
	extends SessionMsg {
	/////////////////////////////////////////////////////////////////
	// Member Variables
	// String id of contact's target
	protected String conferencingContactTargetIdStr = null;
	/**
	 * String id of the consulting contact.
	 */
  protected String consultContactIdStr = null;

  /**
   * The true default never survives construction, because every constructor path assigns the
   * success flag.
   */
  protected boolean isSuccess = true;

  /**
   * Constructor SessionConferenceEndMsg
   *
   * @param msgHandler SessionMsgHandler
   * @param conferencingContactTargetIdStr String
   * @param originalContactId String
   * @param consultContactIdStr String
   * @param success boolean
   * @param timestamp Date
   */
  public SessionConferenceEndMsg(SessionMsgHandler msgHandler,
                                 String conferencingContactTargetIdStr,
                                 String originalContactId,
                                 String consultContactIdStr,
                                 boolean success,
                                 Date timestamp) {
		// Delegates with null call event data.
		this(msgHandler, conferencingContactTargetIdStr, originalContactId,
			 consultContactIdStr, success, timestamp, null);
  }

  /**
   * Constructor SessionConferenceEndMsg
   *
   * @param msgHandler SessionMsgHandler
   * @param conferencingContactTargetIdStr String
   * @param originalContactId String
   * @param consultContactIdStr String
   * @param success boolean
   * @param timestamp Date
   * @param callObjData CallEventData
   */
  public SessionConferenceEndMsg(SessionMsgHandler msgHandler,
                                 String conferencingContactTargetIdStr,
                                 String originalContactId,
                                 String consultContactIdStr,
                                 boolean success,
                                 Date timestamp,
                                 CallEventData callObjData) {
    // Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_CONFERENCE_END, msgHandler, originalContactId, timestamp,
        callObjData);
    // Setup
    this.conferencingContactTargetIdStr = conferencingContactTargetIdStr;
    // The original contact id goes to the parent as contactIdStr, while the consulting contact id
    // is kept separately here.
    this.isSuccess = success;
    this.consultContactIdStr = consultContactIdStr;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // The success flag is not printed, so a failed end and a successful end produce the same
    // description.
    return "SessionConferenceEndMsg (Conferencing Rsrc:" +
      conferencingContactTargetIdStr +
      " Original Contact ID:" + contactIdStr +
      " Consult Contact ID:" + consultContactIdStr + ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
    // Dispatches to processSessionConferenceEndMsg. Any InvalidStateTransitionException from the
    // handler propagates to the caller.
    getSessionMsgHandler().processSessionConferenceEndMsg(
        this);
  }

  /**
   * gets the consulting contact id.
   *
   * @return String
   */
  public String getConsultContactId() {
		return consultContactIdStr;
  }

  /**
   * gets the contact target id.
   *
   * @return String
   */
  public String getContactTargetId() {
		// Returns the conferencing side's target id under the getter name shared with the other
		// session messages.
		return conferencingContactTargetIdStr;
  }

  /**
   * determines whether the conference was successful.
   *
   * @return boolean
   */
  public boolean isSuccess() {
		return isSuccess;
  }

}
