package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

/**
 * <P>
 * SessionTerminatedMsg is used to report that a contact has just terminated at
 * an ESD.
 * 
 */
public class SessionTerminatedMsg extends SessionMsg {
	/**
	 * terminate cause from RMCM
	 */
	public static int CONTACT_ABORTED = 1;

	/**
	 * terminate cause from RMCM
	 */
	public static int CONTACT_TERMINATED = 2;

	/** <code>String</code> representing the resource ID (ESD) of the contact */
	protected String contactTargetIdStr = null;

	/**
	 * Not checked against CONTACT_ABORTED or CONTACT_TERMINATED here; getDescription turns it into
	 * text through RIMgr.getCause.
	 */
	protected int cause;

	protected int contactClass;

	/**
	 * Kept as text rather than as a Throwable, so a null value prints as "null" in getDescription.
	 */
	protected String abortException = null;

	/**
	 * SessionTerminatedMsg Constructor
	 * 
	 * @param sessionMsgHandler
	 * @param contactTargetIdStr
	 *            - A <code>String</code> representing the resource ID of the
	 *            contact (i.e. the ESD).
	 * @param contactIdStr
	 *            - A <code>String</code> representing the contact ID of the call
	 *            that got terminated.
	 */
	public SessionTerminatedMsg(SessionMsgHandler sessionMsgHandler, String contactTargetIdStr, String contactIdStr, int cause, int contactClass,
			String exception, Date time) {
		// Dispatch goes through handleMsg, so this message needs a handler even though only the
		// IDs and cause are reported.
		super(11, sessionMsgHandler, contactIdStr, time);

		this.contactTargetIdStr = contactTargetIdStr;
		this.cause = cause;
		this.contactClass = contactClass;
		this.abortException = exception;
	}
	
	/**
	 * Same as the first constructor but also hands callObjData to SessionMsg; keep the field
	 * assignments of both in step.
	 */
	public SessionTerminatedMsg(SessionMsgHandler sessionMsgHandler, String contactTargetIdStr, String contactIdStr, int cause, int contactClass,
			String exception, Date time, CallEventData callObjData) {
		super(11, sessionMsgHandler, contactIdStr, time, callObjData);

		this.contactTargetIdStr = contactTargetIdStr;
		this.cause = cause;
		this.contactClass = contactClass;
		this.abortException = exception;
	}
	
	
	
	public int getContactClass(){
		return this.contactClass;
	}

	/**
	 * Gets the contact target ID of the this message.
	 * 
	 * @return String - The ESD associated with this event. Returns
	 *         <code>null</code> if no ESD is found.
	 */
	public String getContactTargetId() {
		return contactTargetIdStr;
	}

	/**
	 * See SessionMsg.getDescription
	 */
	public String getDescription() {
		return "SessionTerminatedMsg (Rsrc:" + contactTargetIdStr + " ID:" + contactIdStr + " Type:" + RIMgr.getContactClass(contactClass) + " Cause:"
				+ RIMgr.getCause(cause) + " Abort Exception:" + abortException + ")";
	}

	/**
	 * See Message.handleMsg
	 */
	public void handleMsg() throws InvalidStateTransitionException {
		// Any InvalidStateTransitionException raised by the handler is passed on to the caller.
		getSessionMsgHandler().processSessionTerminatedMsg(this);
	}

	public String getAbortException() {
		return abortException;
	}

	public int getCause() {
		return cause;
	}
}
