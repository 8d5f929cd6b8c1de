package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionConferencedMsg.
 *  Handle a conference message from the session object.
 *  SessionConferencedMsg is sent when a call has been actually conferenced.
 *
 * **************************************************************************
 */
public class SessionConferencedMsg
	extends SessionMsg {
	/////////////////////////////////////////////////////////////////
	// Member Variables
	// String id of contact's target
	protected String conferencingContactTargetIdStr = null;
	// Conferenced contact's target
	protected Object conferencedContactTarget = null;
  /** String id of the consulting contact. */
  protected String consultContactIdStr = null;
  // Media Class: Type of contact (voice, email, video...)
  protected int originalContactClass;
  // Media Class: Type of contact (voice, email, video...)
  protected int consultContactClass;
  // Number of parties in the conference
  protected int numParties;

  /**
   * Constructor SessionConferencedMsg
   *
   * @param msgHandler SessionMsgHandler
   * @param conferencingContactTargetIdStr String
   * @param conferencedContactTarget Object
   * @param originalContactId String
   * @param consultContactIdStr String
   * @param origMediaClass int
   * @param consultMediaClass int
   * @param numParties int
   * @param timestamp Date
   * @param callObjData CallEventData
   */
  public SessionConferencedMsg(SessionMsgHandler msgHandler,
                               String conferencingContactTargetIdStr,
                               Object conferencedContactTarget,
                               String originalContactId,
                               String consultContactIdStr,
                               int origMediaClass,
                               int consultMediaClass,
                               int numParties,
                               Date timestamp,
                               CallEventData callObjData) {
    // Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_CONFERENCED, msgHandler, originalContactId,
          timestamp, callObjData);
    // Setup
    this.conferencingContactTargetIdStr = conferencingContactTargetIdStr;
    // The conferenced target is an untyped Object. getDescription prints it through string
    // concatenation, so its toString decides the text and null prints as "null".
    this.conferencedContactTarget = conferencedContactTarget;
    this.consultContactIdStr = consultContactIdStr;
    this.originalContactClass = origMediaClass;
    this.consultContactClass = consultMediaClass;
    // The party count is stored as given with no range check, and it is left out of
    // getDescription.
    this.numParties = numParties;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // Both contact classes are rendered through RIMgr.getContactClass. Here contactIdStr is the
    // original contact id handed to the parent.
    return "SessionConferencedMsg (Conferencing Rsrc:" +
      conferencingContactTargetIdStr +
      " Conferenced Rsrc:" +
     conferencedContactTarget +
      " Original Contact ID:" + contactIdStr +
      " Consult Contact ID:" + consultContactIdStr +
      " Original Contact Type:" + RIMgr.getContactClass(originalContactClass) +
      " Consult Contact Type:" + RIMgr.getContactClass(consultContactClass) +
      ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
    // Dispatches to processSessionConferencedMsg. Any InvalidStateTransitionException from the
    // handler propagates to the caller.
    getSessionMsgHandler().processSessionConferencedMsg(this);
  }

  /**
   * Method getConferencedContactTarget.
   *
   * @return conferencedContactTarget Object
   */
  public Object getConferencedContactTarget() {
    return conferencedContactTarget;
  }

  /**
   * Method getConsultContactClass.
   *
   * @return int
   */
  public int getConsultContactClass() {
    return consultContactClass;
  }

  /**
   * Method getConsultContactId.
   *
   * @return consultContactIdStr String
   */
  public String getConsultContactId() {
    return consultContactIdStr;
  }

  /**
   * Method getNumParties.
   *
   * @return int
   */
  public int getNumParties() {
    return numParties;
  }

  /**
   * Method getOriginalContactClass.
   *
   * @return int
   */
  public int getOriginalContactClass() {
    return originalContactClass;
  }

  /**
   * gets the contact target id.
   *
   * @return String
   */
  public String getContactTargetId() {
    // Returns the conferencing side's target id, not the conferenced target object.
    return conferencingContactTargetIdStr;
  }

}
