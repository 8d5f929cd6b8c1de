package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * **************************************************************************
 *  SessionChangedMsg
 *
 *
 * **************************************************************************
 */
public class SessionChangedMsg
	extends SessionMsg {
	/////////////////////////////////////////////////////////////////
	// Member Variables
	/////////////////////////////////////////////////////////////////
	// String id of contact's target
	protected String contactTargetIdStr = null;
	/**
	 * Media Class: Type of contact (voice, email, video...)
	 */
	protected int oldContactClass;
	// Call object
	protected CallEventData oldCallObjData = null;
	// Media Class: Type of contact (voice, email, video...)
	protected int newContactClass;
	// New Session ID
	protected String newContactIdStr = null;
	// New Call object
	protected CallEventData newCallObjData = null;

  /**
   * Constructor SessionChangedMsg
   *
   * @param msgHandler SessionMsgHandler
   * @param contactTargetIdStr String
   * @param oldContactIdStr String
   * @param oldMediaClass int
   * @param newContactIdStr String
   * @param newMediaClass int
   * @param timestamp Date
   * @param oldCallObjData CallEventData
   * @param newCallObjData CallEventData
   */
  public SessionChangedMsg(SessionMsgHandler msgHandler,
                           String contactTargetIdStr,
                           String oldContactIdStr, int oldMediaClass,
                           String newContactIdStr, int newMediaClass,
                           Date timestamp, CallEventData oldCallObjData,
                           CallEventData newCallObjData) {
    // Call parent constructor
    super(RsrcMgrMsgConsts.MSG_SESSION_CHANGED, msgHandler, oldContactIdStr, timestamp);
    // Setup the media class (aka kind of contact)
    this.contactTargetIdStr = contactTargetIdStr;
    // The old contact id is what the parent stores as contactIdStr; only the new id gets its own
    // field here. As a result, getOldContactId and getNewContactId read from different places.
    this.oldContactClass = oldMediaClass;
    this.newContactIdStr = newContactIdStr;
		this.newContactClass = newMediaClass;
		// Neither call data object is checked, so a null is stored as given.
		this.oldCallObjData = oldCallObjData;
		this.newCallObjData = newCallObjData;
  }

  /**
   * Method getDescription
   *
   * @return String
   */
  @Override
  public String getDescription() {
    // Prints both ids and both contact classes, but not the call data objects.
    return "SessionChangedMsg (Rsrc:" + contactTargetIdStr + " Old ID:" +
      contactIdStr
      + " Old Type:" + RIMgr.getContactClass(oldContactClass) + " New ID:" +
      newContactIdStr
      + " New Type:" + RIMgr.getContactClass(newContactClass) + ")";
  }

  /**
   * Method handleMsg
   * @throws InvalidStateTransitionException
   */
  @Override
  public void handleMsg() throws InvalidStateTransitionException {
		// Dispatches to processSessionChangedMsg. Any InvalidStateTransitionException from the
		// handler propagates to the caller.
		getSessionMsgHandler().processSessionChangedMsg(this);
  }

  /**
   * gets the contact target id string.
   *
   * @return String
   */
  public String getContactTargetId() {
		return contactTargetIdStr;
  }

  /**
   * Method getOldContactClass
   *
   * @return int
   */
  public int getOldContactClass() {
		return oldContactClass;
  }

  /**
   * Method getNewContactClass
   *
   * @return int
   */
  public int getNewContactClass() {
		return newContactClass;
  }

  /**
   * Method getOldContactId
   *
   * @return String
   */
  public String getOldContactId() {
		// Reads the parent's contactIdStr, which the constructor filled with the old contact id.
		return contactIdStr;
  }

  /**
   * Method getNewContactId
   *
   * @return String
   */
  public String getNewContactId() {
		return newContactIdStr;
  }

  /**
   * Method getOldCallObjectData
   *
   * @return CallEventData
   */
  public CallEventData getOldCallObjectData() {
		return oldCallObjData;
  }

  /**
   * Method getNewCallObjectData
   *
   * @return CallEventData
   */
  public CallEventData getNewCallObjectData() {
		return newCallObjData;
  }
}
