package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

/**
 * Reports the end of a transfer between the original contact, held as contactIdStr in SessionMsg,
 * and the consult contact; success tells whether it went through.
 */
public class SessionTransferEndMsg extends SessionMsg {
	/** Consult contact ID. */
	protected String consultContactIdStr = null;

	/** Transfer success. */
	protected boolean success;

	/**
	 * SessionTransferEndMsg Constructor .
	 * 
	 * @param sessionMsgHandler
	 *            See SessionMsg constructor.
	 * @param origContactIdStr
	 *            See SessionMsg constructor.
	 * @param consultContactIdStr
	 *            Consult contact ID.
	 * @param success
	 *            Transfer success.
	 */
	public SessionTransferEndMsg(SessionMsgHandler sessionMsgHandler, String origContactIdStr, String consultContactIdStr, boolean success, Date time) {
		super(78, sessionMsgHandler, origContactIdStr, time);

		this.consultContactIdStr = consultContactIdStr;
		this.success = success;
	}

	/**
	 * See SessionMsg.getDescription
	 */
	public String getDescription() {
		return "SessionTransferEndMsg (Original Contact:" + super.contactIdStr + " Consult Contact:" + consultContactIdStr + " Transfer Success:" + success
				+ ")";
	}

	/**
	 * See Message.handleMsg
	 */
	public void handleMsg() throws InvalidStateTransitionException {
		// Any InvalidStateTransitionException raised by the handler is passed on to the caller.
		getSessionMsgHandler().processSessionTransferEndMsg(this);
	}

	/**
	 * Gets the consult contact ID.
	 * 
	 * @return String Consult contact ID
	 */
	public String getConsultContactId() {
		return consultContactIdStr;
	}

	/**
	 * Gets the transfer success.
	 * 
	 * @return boolean Transfer success
	 */
	public boolean isSuccess() {
		return success;
	}
}
