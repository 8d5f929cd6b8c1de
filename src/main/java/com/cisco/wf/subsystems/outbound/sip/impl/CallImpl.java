/*
 * Represents one outbound SIP call. It holds the identifiers generated at construction, the
 * trimmed dialed numbers, the current state object, the SIP invitation and dialog, and a CPA flag.
 * Public API calls and every SIP stack callback are forwarded to whatever object the volatile
 * state field holds when they arrive; the callbacks reach this class through three inner adapters.
 * placeCall must run first: it installs a ContactingState, which makes state non-null, and sends
 * the INVITE. States report results back through the on* helpers, which pass them to the listener
 * and log anything the listener throws.
 */
package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.random.impl.SecureRandomGenerator;
import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.CallListener;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipReinvitation;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipReinvitationInterface;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipCallIdHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipCancelMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The implementation of a Call
 * 
 * 
 */
public class CallImpl implements Call {
	/**
	 * Shared by all calls. incrementAndGet gives each constructed call its own number starting at
	 * 1, so the first call's id is "DialerSipCall-1".
	 */
	private static final transient AtomicInteger uniqueIdGenerator = new AtomicInteger(
			0);

	private static final String PREFIX = "DialerSipCall-";

	// interfaces registered with invitations

	private final DsSipInvitationInterfaceImpl invitationInterfaceImpl = new DsSipInvitationInterfaceImpl();

	/**
	 * One adapter of each kind is created per call. ContactingState.sendInvite passes all three to
	 * DsSipInvitationManager.createInvitation, so the stack's callbacks for this call come back
	 * through them.
	 */
	private final DsSipInviteDialogInterfaceImpl inviteDialogInterfaceImpl = new DsSipInviteDialogInterfaceImpl();

	private final DsSipReinvitationInterfaceImpl reinvitationInterfaceImpl = new DsSipReinvitationInterfaceImpl();

	// state
	private final GatewayImpl gateway;

	/**
	 * id only labels the call in toString and log output. callId is the value
	 * ContactingState.buildInvite puts into the INVITE as its Call-ID.
	 */
	private final String id;
	private final String callId;
	/**
	 * Four random numbers joined by hyphens, built once per call by getNextCiscoGUID.
	 */
	private final String ciscoGUID;

	/**
	 * Volatile because it can be set from one thread and read from stack callback threads. Null
	 * means notifications are skipped.
	 */
	private volatile CallListener listener = null;

	/**
	 * These start empty and are replaced by the trimmed arguments of placeCall. buildInvite uses
	 * them as the user parts of the From and To URIs.
	 */
	private volatile String fromDN = "";
	private volatile String toDN = "";

	/**
	 * Null until ContactingState.activate stores itself here. activate throws
	 * IllegalStateException when this is already non-null, so a call can only be placed once.
	 */
	private volatile AbstractState state = null;

	/**
	 * The invitation is set by sendInvite. The dialog is set by ContactingState when a provisional
	 * response carries one or when the call is accepted.
	 */
	private volatile DsSipInvitation invitation = null;
	private volatile DsSipInviteDialog dialog = null;

	/**
	 * Stays false until a provisional response with a body arrives. It then becomes false if the
	 * body contains "event=disabled" and true otherwise.
	 */
	private volatile boolean cpaStatus = false;

	/**
	 * The null check runs before incrementAndGet, so a rejected construction does not use up an id
	 * number.
	 */
	CallImpl(final GatewayImpl gateway) {
		if (gateway != null) {
			this.gateway = gateway;
		} else {
			throw new NullPointerException("illegal null gateway");
		}

		final int uniqueId = uniqueIdGenerator.incrementAndGet();

		this.id = PREFIX + Integer.toString(uniqueId);
		this.callId = DsSipCallIdHeader.reGenerate(null);
		this.ciscoGUID = getNextCiscoGUID();
	}

	private String getNextCiscoGUID() {

		// Each nextInt(Integer.MAX_VALUE) returns a value from 0 to 2147483646. The result always
		// has four such numbers and three hyphens, and so is at most 43 characters long.
		Random myRandom = SecureRandomGenerator.getInstance().getRandom();
		final StringBuffer guidBuf = new StringBuffer();
		guidBuf.append(myRandom.nextInt(Integer.MAX_VALUE));
		guidBuf.append("-");
		guidBuf.append(myRandom.nextInt(Integer.MAX_VALUE));
		guidBuf.append("-");
		guidBuf.append(myRandom.nextInt(Integer.MAX_VALUE));
		guidBuf.append("-");
		guidBuf.append(myRandom.nextInt(Integer.MAX_VALUE));

		return guidBuf.toString();
	}

	// API Call methods

	/**
	 * @see com.cisco.wf.subsystems.outbound.sip.Call#setCallListener(com.cisco.wf.subsystems.outbound.sip.CallListener)
	 */
	@Override
	public void setCallListener(final CallListener listener) {
		// Null is accepted here and simply turns off notifications, because every on* helper
		// checks for null.
		this.listener = listener;

		if (Logger.isEnabled(7)) {
			Logger.debug("setCallListener " + listener + " to " + toString());
		}
	}

	/**
	 * @see com.cisco.wf.subsystems.outbound.sip.Call#placeCall(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void placeCall(final String fromDN, final String toDN) {
		// fromDN is stored before toDN is checked, so a null toDN throws after fromDN has already
		// been updated.
		if (fromDN != null) {
			this.fromDN = fromDN.trim();
		} else {
			throw new NullPointerException("illegal null fromDN");
		}

		if (toDN != null) {
			this.toDN = toDN.trim();
		} else {
			throw new NullPointerException("illegal null toDN");
		}

		if (Logger.isEnabled(7)) {
			Logger.debug("placeCall " + toString());
		}

		// activate must come before sendInvite so that stack callbacks triggered by the INVITE
		// find a state to dispatch to. If sendInvite fails, it clears the call with GENERIC_ERROR
		// instead of throwing.
		final ContactingState state = new ContactingState(this);
		state.activate();

		state.sendInvite();
	}

	/**
	 * @see com.cisco.wf.subsystems.outbound.sip.Call#disconnect()
	 */
	@Override
	public void disconnect() {
		if (Logger.isEnabled(7)) {
			Logger.debug("disconnect " + toString());
		}

		// Requires placeCall to have run first; before that state is null and this line throws
		// NullPointerException.
		state.disconnect();
	}

	/**
	 * @see com.cisco.wf.subsystems.outbound.sip.Call#transfer(java.lang.String)
	 */
	@Override
	public void transfer(final String targetDN) {
		// The null check comes before logging and before the current state is involved.
		if (targetDN == null) {
			throw new NullPointerException("illegal null targetDN");
		}

		if (Logger.isEnabled(7)) {
			Logger.debug("transfer " + toString() + " to " + targetDN);
		}

		// What a transfer does depends entirely on the current state object.
		state.transfer(targetDN);
	}

	// other getters and helpers

	@Override
	public String toString() {
		// Used in almost every log message. state is printed through its own toString and shows as
		// "null" before placeCall.
		return id + ", " + state + ", fromDN=" + fromDN + ", toDN=" + toDN
				+ ", callId=" + callId;
	}

	GatewayImpl getGateway() {
		return gateway;
	}

	AbstractState getState() {
		return state;
	}

	/**
	 * A state can be replaced but never cleared to null through this setter.
	 */
	void setState(final AbstractState state) {
		if (state != null) {
			this.state = state;
		} else {
			throw new NullPointerException("illegal null state");
		}
	}

	DsSipInvitation getInvitation() {
		return invitation;
	}

	/**
	 * Accepts null with no check, unlike setState.
	 */
	void setInvitation(final DsSipInvitation invitation) {
		this.invitation = invitation;
	}

	DsSipInviteDialog getDialog() {
		return dialog;
	}

	/**
	 * Called by ContactingState on a provisional response that carries a dialog and again on
	 * acceptance.
	 */
	void setDialog(final DsSipInviteDialog dialog) {
		this.dialog = dialog;
	}

	DsSipInvitationInterfaceImpl getInvitationInterface() {
		return invitationInterfaceImpl;
	}

	DsSipInviteDialogInterfaceImpl getInviteDialogInterface() {
		return inviteDialogInterfaceImpl;
	}

	DsSipReinvitationInterfaceImpl getReinvitationInterface() {
		return reinvitationInterfaceImpl;
	}

	/**
	 * Read by buildInvite for the local and remote hosts, the ports and the transport.
	 */
	Configuration getConfiguration() {
		return gateway.getConfiguration();
	}

	String getFromDN() {
		return fromDN;
	}

	String getToDN() {
		return toDN;
	}

	@Override
	public String getCallId() {
		return callId;
	}

	String getCiscoGUID() {
		return ciscoGUID;
	}

	// helpers to notify the listeners

	/**
	 * Notify the listener that the call is ringing.
	 * 
	 */
	public void onRinging() {
		// The guard keeps the debug string from being built when level 7 logging is off.
		if (Logger.isEnabled(7)) {
			Logger.debug("onRinging " + toString() + " notify " + listener
					+ ".onRinging()");
		}

		// Copying the field into a local means a concurrent setCallListener(null) cannot slip in
		// between the null check and the call.
		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onRinging(this);
			} catch (final Exception e) {
				// A listener exception is caught and logged so it does not travel back into the
				// state or the stack thread that raised the event.
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	/**
	 * Notify the listener that the call connection is set up
	 * 
	 */
	public void onConnectionCompleted() {
		if (Logger.isEnabled(7)) {
			Logger.debug("onConnectionCompleted " + toString() + " notify "
					+ listener + ".onConnectionCompleted()");
		}

		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onConnectionCompleted(this);
			} catch (final Exception e) {
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	/**
	 * Notify the listener that the call connection failed
	 * 
	 * @param status
	 */
	public void onConnectionFailed(final CallControlStatusCode status) {
		if (Logger.isEnabled(7)) {
			Logger.debug("onConnectionFailed " + toString() + " notify "
					+ listener + ".onConnectionFailed(status=" + status + ')');
		}

		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onConnectionFailed(this, status);
			} catch (final Exception e) {
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	/**
	 * Notify the listener that the call is disconnected
	 * 
	 * @param status
	 */
	public void onDisconnected(final CallControlStatusCode status) {
		if (Logger.isEnabled(7)) {
			Logger.debug("onDisconnected " + toString() + " notify " + listener
					+ ".onDisconnected(status=" + status + ')');
		}

		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onDisconnected(this, status);
			} catch (final Exception e) {
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	/**
	 * With level 7 logging on, the debug line reads cpaStatus.getCpaStatusCode() outside the try
	 * block, so cpaStatus must be non-null there.
	 */
	public void onCPAStatus(CPAStatus cpaStatus) {
		if (Logger.isEnabled(7)) {
			Logger.debug("onCPAStatus " + toString() + " notify " + listener
					+ ".onCPAStatus(status=" + cpaStatus.getCpaStatusCode()
					+ ')');
		}

		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onCPAStatus(this, cpaStatus);
			} catch (final Exception e) {
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	/**
	 * Notify the Listener with the Transfer result
	 * 
	 * @param status
	 */
	public void onTransferResult(final CallControlStatusCode status) {
		if (Logger.isEnabled(7)) {
			Logger.debug("onTransferResult " + toString() + " notify "
					+ listener + ".onTransferResult(status=" + status + ')');
		}

		final CallListener listener = this.listener;
		if (listener != null) {
			try {
				listener.onTransferResult(this, status);
			} catch (final Exception e) {
				Logger.log("SIP_STACK_ERROR", new Object[] { this, e });
			}
		}
	}

	// == inner classes
	/**
	 * {@link DsSipInviteDialogPrackInterface} implementation
	 * 
	 */
	private final class DsSipInviteDialogInterfaceImpl implements
			DsSipInviteDialogPrackInterface {
		/**
		 * Call processProvisionalResponse on the actual state.
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#proceeding(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse)
		 */
		public void proceeding(final DsSipInviteDialog dialog,
				final DsSipResponse response) {

			// Each adapter method reads the outer state field when the callback arrives. After
			// ContactingState installs an ActiveState on accept, later callbacks therefore go to
			// the new state.
			state.processProvisionalResponse(response, dialog);
		}

		/**
		 * Call processAccepted on the actual state.
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#accepted(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void accepted(final DsSipInviteDialog dialog) {
			state.processAccepted(dialog);

		}

		/**
		 * Call processRejected on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#rejected(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void rejected(final DsSipInviteDialog dialog) {
			// The state receives only the dialog's final response. ContactingState maps its status
			// code and falls back to GENERIC_ERROR when the code has no mapping.
			state.processRejected(dialog.getFinalResponse());
		}

		/**
		 * Call processAck on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#ack(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void ack(final DsSipInviteDialog dialog) {
			state.processAck(dialog);
		}

		/**
		 * Call processBye on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#terminated(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void terminated(final DsSipInviteDialog dialog) {
			// The dialog's terminated callback is handled as a remote BYE. ContactingState clears
			// the call with REMOTE_DISCONNECT.
			state.processBye(dialog);
		}

		/**
		 * Call processTerminate on the actual state
		 *
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#terminate(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      DsSipReinvitation)
		 */
		public void terminate(final DsSipInviteDialog dialog,
				final DsSipReinvitation reinvite) {
			// The reinvitation that goes with the termination is passed on unchanged.
			state.processTerminate(dialog, reinvite);
		}

		/**
		 * Call processRequest on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#request(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction)
		 */
		public void request(final DsSipInviteDialog dialog,
				final DsSipServerTransaction serverTransaction) {
			// ContactingState answers the request first and only then reads its body and content
			// type to decide whether to process a CPA status.
			state.processRequest(dialog, serverTransaction);
		}

		/**
		 * Call processReinvited on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#reinvited(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipDialog.DsSipReinvitation)
		 */
		public void reinvited(final DsSipInviteDialog dialog,
				final DsSipReinvitation reinvite) {
			state.processReinvited(dialog, reinvite);
		}

		/**
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#prack(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage)
		 * 
		 */
		public void prack(final DsSipInviteDialog dialog,
				final DsSipPRACKMessage prack) {
			// PRACK events are passed through unchanged, with no local handling.
			state.processPrack(dialog, prack);
		}

		/**
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#prackResponded(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage)
		 */
		@Override
		public void prackResponded(DsSipInviteDialog dialog,
				DsSipResponse response, DsSipPRACKMessage prack) {
			state.processPrackResponded(dialog, response, prack);

		}

		/**
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialogPrackInterface#prackError(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipPRACKMessage, int)
		 */
		@Override
		public void prackError(DsSipInviteDialog dialog, DsSipPRACKMessage prack, int errorType) {
			// errorType is the integer error code supplied by the stack, forwarded as is.
			state.processPrackError(dialog, prack, errorType);

		}
	}

	/**
	 * {@link DsSipInvitationInterface} implementation
	 * 
	 */
	private final class DsSipInvitationInterfaceImpl implements
			DsSipInvitationInterface {
		/**
		 * Call processCancel on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#cancelled(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipCancelMessage)
		 */
		public void cancelled(final DsSipInvitation invitation,
				final DsSipCancelMessage cancel) {
			// Only the CANCEL message is passed on; the invitation argument is dropped.
			state.processCancel(cancel);
		}

		/**
		 * Call processProvisionalResponse on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#proceeding(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse,
		 *      com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void proceeding(final DsSipInvitation invitation,
				final DsSipResponse response, final DsSipInviteDialog dialog) {
			// This overload has a dialog, so ContactingState stores it on the call.
			state.processProvisionalResponse(response, dialog);
		}

		/**
		 * Call processProvisionalResponse without a dialog on the actual
		 * state.
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#proceeding(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation,
		 *      com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse)
		 */
		public void proceeding(final DsSipInvitation invitation,
				final DsSipResponse response) {

			// This overload has no dialog. null tells ContactingState to keep any dialog stored
			// earlier.
			state.processProvisionalResponse(response, null);
		}

		/**
		 * Call processAccepted on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#accepted(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation,
		 *      com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
		 */
		public void accepted(final DsSipInvitation invitation,
				final DsSipInviteDialog dialog) {
			state.processAccepted(dialog);
		}

		/**
		 * Call processRejected on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#rejected(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation)
		 */
		public void rejected(final DsSipInvitation invitation) {
			// The rejection's final response is taken from the invitation rather than from a
			// dialog.
			state.processRejected(invitation.getFinalResponse());
		}

		/**
		 * Call processTimeOut on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#timeOut(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation)
		 */
		public void timeOut(final DsSipInvitation invitation) {
			// In ContactingState a timeout clears the call with TIMEOUT, and a transport error
			// clears it with GENERIC_ERROR.
			state.processTimeOut();
		}

		/**
		 * Call processTransportError on the actual state
		 * 
		 * @see com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationInterface#transportError(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation)
		 */
		public void transportError(final DsSipInvitation invitation) {
			state.processTransportError();
		}
	}

	/**
	 * {@link DsSipReinvitationInterface} implementation
	 * 
	 */
	private final class DsSipReinvitationInterfaceImpl implements
			DsSipReinvitationInterface {
		/**
		 * Each re-INVITE event is forwarded, together with its reinvitation, to the matching
		 * processReInvitation method on the current state.
		 */
		public void cancelled(DsSipReinvitation reinvite,
				final DsSipCancelMessage cancel) {
			state.processReInvitationCancelled(reinvite, cancel);
		}

		public void ack(final DsSipReinvitation reinvite) {
			state.processReInvitationAck(reinvite);
		}

		public void proceeding(DsSipReinvitation reinvite,
				final DsSipResponse response) {
			state.processReInvitationProvisionalResponse(reinvite, response);
		}

		public void accepted(DsSipReinvitation reinvite) {
			state.processReInvitationAccepted(reinvite);
		}

		public void rejected(DsSipReinvitation reinvite) {
			state.processReInvitationRejected(reinvite);
		}
	}

	/**
	 * Written by ContactingState.processProvisionalResponse. Being volatile, the value is visible
	 * to a thread that later calls getCPAStatus.
	 */
	public void setCPAStatus(boolean cpaStatus) {
		this.cpaStatus = cpaStatus;

	}

	@Override
	public boolean getCPAStatus() {
		return this.cpaStatus;
	}
}
