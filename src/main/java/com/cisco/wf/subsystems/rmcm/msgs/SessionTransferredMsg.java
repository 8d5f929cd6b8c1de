package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;
import java.util.Vector;

/**
 * SessionTransferredMsg is used to report that a contact has been transferred
 * from one end point to another end point.
 * 
 */
public class SessionTransferredMsg extends SessionMsg {
	/** Transferring contact target ID. */
	protected String xferingContactTargetIdStr = null;

	/** Transferred-to contact target. */
	protected Object xferredContactTarget = null;

	/** Consult contact ID. */
	protected String consultContactIdStr = null;

	/** Final contact class. */
	protected int finalContactClass;

	/** Consult contact class. */
	protected int consultContactClass;

	/** Consult Cisco Call ID. */
	protected Object consultCiscoCallID = null;

	/** Original contact for the MRDMgr. */
	protected Contact originalAppContact;

	/** Number of parties on the call. */
	protected int numParties;

	/** Transferred-to address. */
	protected String xferredAddr = null;

	/** Local call state. */
	protected int lcs;

	/** The list of connected parties on this call. */
	protected Vector connectedParties = null;

	/**
	 * SessionTransferredMsg Constructor.
	 * 
	 * @param sessionMsgHandler
	 *            See SessionMsg constructor.
	 * @param xferingContactTargetIdStr
	 *            Transferring contact target ID.
	 * @param xferredContactTarget
	 *            Transferred-to contact target.
	 * @param finalContactIdStr
	 *            Final contact ID.
	 * @param consultContactCID
	 *            Consult Cisco Call ID.
	 * @param finalContactClass
	 *            Final contact class.
	 * @param consultContactClass
	 *            Consult contact class.
	 */
	public SessionTransferredMsg(SessionMsgHandler sessionMsgHandler, String xferingContactTargetIdStr, Object xferredContactTarget, String xferredAddr,
			String finalContactIdStr, String consultContactIdStr, Object consultContactCID, int finalContactClass, int consultContactClass,
			Contact originalAppContact, int numParties, Date time, CallEventData callObjData, int lcs, Vector connectedParties) {
		// The contact ID kept by SessionMsg is the final contact, not the transferring or consult
		// one, and getDescription labels it that way.
		super(31, sessionMsgHandler, finalContactIdStr,time, callObjData);

		this.xferingContactTargetIdStr = xferingContactTargetIdStr;
		// The target is an untyped Object, so getDescription shows whatever its toString returns.
		this.xferredContactTarget = xferredContactTarget;
		this.xferredAddr = xferredAddr;
		this.consultContactIdStr = consultContactIdStr;
		this.finalContactClass = finalContactClass;
		this.consultContactClass = consultContactClass;
		this.consultCiscoCallID = consultContactCID;
		this.originalAppContact = originalAppContact;
		this.numParties = numParties;
		this.lcs = lcs;
		// The vector is stored by reference, so changes the caller makes later show through
		// getConnectedParties.
		this.connectedParties = connectedParties;
	}


	/**
	 * See SessionMsg.getDescription
	 */
	public String getDescription() {
		// The consult call ID, the original contact and the party list are left out of this text.
		return "SessionTransferredMsg (Transferring Rsrc:" + xferingContactTargetIdStr + " Transferred Rsrc:" + xferredContactTarget
				+ " Transferred Address:" + xferredAddr + " Final Contact ID:" + contactIdStr + " Consult Contact ID:" + consultContactIdStr
				+ " Final Contact Type:" + RIMgr.getContactClass(finalContactClass) + " Consult Contact Type:" + RIMgr.getContactClass(consultContactClass) 
				+ " LCS: " + lcs  + " NumParties: " + numParties + ")";
	}

	/**
	 * See Message.handleMsg
	 */
	public void handleMsg() throws InvalidStateTransitionException {
		// Any InvalidStateTransitionException raised by the handler is passed on to the caller.
		getSessionMsgHandler().processSessionTransferredMsg(this);
	}

	/**
	 * Gets the transferred-to contact target.
	 * 
	 * @return Object transferred-to contact target.
	 */
	public Object getTransferredContactTarget() {
		return xferredContactTarget;
	}

	/**
	 * Gets the transferred-to address.
	 * 
	 * @return String transferred-to address.
	 */
	public String getTransferredAddress() {
		return xferredAddr;
	}

	/**
	 * Gets the final contact class.
	 * 
	 * @return int Final contact class.
	 */
	public int getFinalContactClass() {
		return finalContactClass;
	}

	/**
	 * Gets the consult contact ID.
	 * 
	 * @return String Consult contact ID.
	 */
	public String getConsultContactId() {
		return consultContactIdStr;
	}

	/**
	 * Gets the consult Cisco Call ID.
	 * 
	 * @return Object Consult Cisco Call ID.
	 */
	public Object getConsultCiscoCallID() {
		return consultCiscoCallID;
	}

	/**
	 * Gets the number of parties on the call.
	 * 
	 * @return int Number of parties on the call.
	 */
	public int getNumParties() {
		return numParties;
	}

	/**
	 * Gets the consult contact class.
	 * 
	 * @return int Consult contact class.
	 */
	public int getConsultContactClass() {
		return consultContactClass;
	}

	/**
	 * Gets the transferring contact target ID.
	 * 
	 * @return String Transferring contact target ID.
	 */
	public String getContactTargetId() {
		// Returns the transferring side, not the transferred-to target; use
		// getTransferredContactTarget for that.
		return xferingContactTargetIdStr;
	}

	/**
	 * Gets the original contact for the MRDMgr.
	 * 
	 * @return Contact Original contact for the MRDMgr.
	 */
	public Contact getOriginalAppContact() {
		return originalAppContact;
	}

	/**
	 * Gets the local call state.
	 * 
	 * @return int Local call state.
	 */
	public int getLCS() {
		return lcs;
	}

	/**
	 * Gets the list of parties on the call.
	 * @return java.util.Vector
	 */
	public Vector getConnectedParties() {
		return connectedParties;
	}
}
