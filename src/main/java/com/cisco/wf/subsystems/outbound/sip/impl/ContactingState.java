package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.cisco.wf.subsystems.outbound.sip.impl.util.MessageUtil;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipDialogException;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitation;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInvitationManager;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipAckMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipContactHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipExpiresHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipFromHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipInviteMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipToHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipURL;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;
import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserListenerException;

/**
 * The ContactingState is used when we sent an INVITE and wait for a answer of
 * the other side.
 * 
 * 
 */
public class ContactingState extends AbstractState {
	// -------------------------------------------------------------------------
	// Constructor - Package private visibility

	/**
	 * Constructs the ContactingState for the call
	 * 
	 * @param call
	 *            the call the new state is set for
	 */
	ContactingState(final CallImpl call) {
		// A new state is not in effect until activate() installs it on the call.
		super(call, AbstractState.Type.CONTACTING);
	}

	/**
	 * activates the state
	 * 
	 * @throws IllegalStateException
	 *             if the call already has a state
	 */
	@Override
	void activate() throws IllegalStateException {
		// Holding the call's lock makes the null check and setState one step for any code that
		// also locks the call.
		synchronized (call) {
			// check and set state
			if (call.getState() != null) {
				throw new IllegalStateException(
						toString()
								+ " can not set state for "
								+ call.toString());
			}

			call.setState(this);
		}
	}

	/**
	 * Send the INVITE. This method should only be called according to the Sip
	 * protocol.
	 * 
	 */
	void sendInvite() {
		// Any failure while building, creating or starting the invitation clears the call with
		// GENERIC_ERROR instead of throwing to the placeCall caller.
		try {
			final DsSipInviteMessage invite = buildInvite();

			final DsSipInvitation invitation = DsSipInvitationManager
					.createInvitation(invite, call.getInvitationInterface(),
							call.getInviteDialogInterface(),
							call.getReinvitationInterface());
			// The invitation is stored before start() so that callbacks fired by start() and a
			// later disconnect() can find it.
			call.setInvitation(invitation);

			invitation.start();
		} catch (final Exception e) {
			Logger.log("SIP_STACK_ERROR", new Object[] { "sendInvite", call,
					"error sending Invite", e });

			clear(CallControlStatusCode.GENERIC_ERROR);
		}
	}

	/**
	 * Build the INVITE
	 * 
	 * @return the fully set INVITE
	 * 
	 * @throws DsSipParserException
	 * @throws DsSipParserListenerException
	 */
	private DsSipInviteMessage buildInvite() throws DsSipParserException,
			DsSipParserListenerException {
		final Configuration conf = call.getConfiguration();

		final String fromStr = "<sip:" + call.getFromDN() + '@'
				+ conf.getLocalHost() + '>';
		final DsSipFromHeader fromHeader = new DsSipFromHeader(
				fromStr.getBytes());

		final String toStr = "<sip:" + call.getToDN() + '@'
				+ conf.getRemoteHost1() + '>';
		final DsSipToHeader toHeader = new DsSipToHeader(toStr.getBytes());

		// The Contact header starts from the same URI as From. Only its port and transport are
		// then changed.
		final DsSipContactHeader contactHeader = new DsSipContactHeader(
				fromStr.getBytes());
		final DsSipURL contactURL = (DsSipURL) contactHeader.getNameAddress()
				.getURI();
		contactURL.setPort(conf.getLocalPort());
		contactURL.setTransportParam(conf.getControlTransport()
				.getAsInt());

		final DsSipInviteMessage invite = new DsSipInviteMessage(fromHeader,
				toHeader, contactHeader,
				new DsByteString(call.getCallId()), 100L, null, null);

		// TODO: check toURL relevance
		final DsSipURL inviteURL = (DsSipURL) invite.getURI();
		// The To header carries no port. The request URI gets the remote port and the control
		// transport.
		inviteURL.setPort(conf.getRemotePort1());
		inviteURL.setTransportParam(conf.getControlTransport()
				.getAsInt());

		addCommonHeaders(invite);

		// set the Expires Header
		final DsSipExpiresHeader expiresHeader = new DsSipExpiresHeader(120L);
		// Under SIP, Expires is in seconds, so the INVITE offers 120 seconds.
		invite.addHeader(expiresHeader);

		// set the body
		final SDPBodyImpl sdpBody = new SDPBodyImpl(conf.getLocalHost(),
				12345, call.getConfiguration());
		sdpBody.addBody(invite);

		if (Logger.isEnabled(7)) {
			Logger.debug("buildInvite " + call.toString() + " try to send"
					+ Logger.LINE_SEPARATOR);

			MessageUtil.printMessage(invite.toString(), call.getToDN());
		}

		return invite;
	}

	// ---------------------------------------------------------------------------
	// Normal API methods

	/**
	 * @see com.cisco.wf.subsystems.outbound.sip.Call#disconnect()
	 */
	@Override
	void disconnect() {
		if (Logger.isEnabled(7)) {
			Logger.debug("processing local disconnect for " + call.toString());
		}

		// clear before we propagate anything to the listener
		clear(CallControlStatusCode.LOCAL_DISCONNECT);

		// notify the invitation (terminate the invitation)
		final DsSipInvitation invitation = call.getInvitation();
		// The invitation is null when sendInvite failed before storing it. In that case only the
		// clear above happens.
		if (invitation != null) {
			try {
				invitation.hangup();
			} catch (final DsSipDialogException e) {
				// Hangup errors are logged only, because the call is already cleared.
				Logger.log("SIP_STACK_ERROR", new Object[] { "disconnect",
						call, "error in hangup", e });
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Invitation callback methods

	/**
	 * check the response and notify the listener
	 * 
	 * @param response
	 *            the response
	 * @param dialog
	 *            the dialog, may be null
	 * 
	 */
	@Override
	public void processProvisionalResponse(final DsSipResponse response,
			DsSipInviteDialog dialog) {
		if (Logger.isEnabled(7)) {
			Logger.debug("processProvisionalResponse for " + call.toString()
					+ Logger.LINE_SEPARATOR);
		}

		// This print runs even when debug logging is off.
		MessageUtil.printMessage(response.toString(), call.getToDN());

		// remember the dialog only if the response came with one
		if (dialog != null) {
			call.setDialog(dialog);
		}

		DsByteString body = response.getBody();
		if (body != null) {
			// Any body at all updates the CPA flag. A provisional response with no body leaves the
			// previous value in place.
			boolean cpaStatus = getCPAStatus(body.toString());

			call.setCPAStatus(cpaStatus);

			if (Logger.isEnabled(7)) {
				Logger.debug("processProvisionalResponse cpaStatus = "
						+ cpaStatus);
			}
		}

		final CallControlStatusCode statusCode = getStatusCode(response
				.getStatusCode());

		// RINGING and SESSION_PROGRESS both report onRinging, so the listener cannot tell them
		// apart. Every other code, mapped or not, is ignored.
		if (statusCode == null) {
			return;
		} else if (statusCode == CallControlStatusCode.RINGING) {
			call.onRinging();
			return;
		} else if (statusCode == CallControlStatusCode.SESSION_PROGRESS) {
			call.onRinging();
			return;
		}
	}

	/**
	 * @param body
	 *            the body of the sip response
	 * 
	 * @return false if the body disables CPA, true otherwise
	 * 
	 */

	private boolean getCPAStatus(String body) {
		// Only the exact text "event=disabled" turns CPA off. An SDP body without that text turns
		// it on.
		boolean cpaEnabled = false;
		if (body.contains("event=disabled")) {
			cpaEnabled = false;
		} else {
			cpaEnabled = true;
		}
		return cpaEnabled;
	}

	/**
	 * Create ACK, send it and set the ActiveState to the call
	 * 
	 * @param dialog
	 *            the dialog
	 */
	@Override
	public void processAccepted(final DsSipInviteDialog dialog) {
		final DsSipResponse response = dialog.getFinalResponse();
		if (Logger.isEnabled(7)) {
			Logger.debug("processAccepted: " + call.toString()
					+ Logger.LINE_SEPARATOR);
		}

		MessageUtil.printMessage(response.toString(), call.getToDN());
		call.setDialog(dialog);

		// The ACK is sent before switching to ActiveState, so the listener learns of the
		// connection only after the ACK is on its way.
		try {
			// here we need to send the ACK
			final DsSipAckMessage ack = dialog.createAck(null, null);
			dialog.sendAck(ack);

			if (Logger.isEnabled(7)) {
				Logger.debug("processAccepted: " + call.toString()
						+ " sending" + Logger.LINE_SEPARATOR);
			}
			MessageUtil.printMessage(ack.toString(), call.getToDN());

			// If activation fails after the ACK has been sent, the catch below still disconnects
			// the call.
			final ActiveState state = new ActiveState(call);
			state.activate();

			call.onConnectionCompleted();
		} catch (final Exception e) {
			Logger.log("SIP_STACK_ERROR", new Object[] { "processAccepted",
					call, "can not send Ack", e });

			// This runs this state's disconnect, which clears the call with LOCAL_DISCONNECT and
			// then hangs up the invitation.
			disconnect();
		}
	}

	/**
	 * Process a rejected response and call the listener accordingly
	 * 
	 * @param response
	 *            the response
	 */
	@Override
	public void processRejected(final DsSipResponse response) {
		if (Logger.isEnabled(7)) {
			Logger.debug("processRejected: " + call.toString()
					+ Logger.LINE_SEPARATOR);
		}

		MessageUtil.printMessage(response.toString(), call.getToDN());

		CallControlStatusCode statusCode = getStatusCode(response
				.getStatusCode());

		// A final code with no mapping is reported as GENERIC_ERROR, so the listener always
		// receives a non-null status.
		if (statusCode == null) {
			// todo: map the status code to a convenient CallControlStatusCode
			statusCode = CallControlStatusCode.GENERIC_ERROR;
		}

		clear(statusCode);
	}

	/**
	 * Process the timeout and clear the call
	 * 
	 */
	@Override
	public void processTimeOut() {
		if (Logger.isEnabled(7)) {
			Logger.debug("processTimeout: " + call.toString());
		}

		clear(CallControlStatusCode.TIMEOUT);
	}

	/**
	 * Process a transport error
	 * 
	 */
	@Override
	public void processTransportError() {
		if (Logger.isEnabled(7)) {
			Logger.debug("processTransportError: " + call.toString());
		}

		clear(CallControlStatusCode.GENERIC_ERROR);
	}

	/**
	 * Process a remote BYE and clear the call
	 * 
	 * @param dialog
	 * 
	 * @see com.cisco.wf.subsystems.outbound.sip.impl.AbstractState#processBye(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog)
	 */
	@Override
	public void processBye(final DsSipInviteDialog dialog) {
		if (Logger.isEnabled(7)) {
			Logger.debug("processBye: " + call.toString()
					+ Logger.LINE_SEPARATOR);
		}

		MessageUtil.printMessage(dialog.getBye().toString(), call.getToDN());

		clear(CallControlStatusCode.REMOTE_DISCONNECT);
	}

	/**
	 * @param dialog
	 * @param serverTransaction
	 * @see com.cisco.wf.subsystems.outbound.sip.impl.AbstractState#processRequest(com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog,
	 *      com.dynamicsoft.DsLibs.DsSipLlApi.DsSipServerTransaction)
	 */
	@Override
	public void processRequest(final DsSipInviteDialog dialog,
			DsSipServerTransaction serverTransaction) {
		// answer the request before looking at its content
		final DsSipRequest request = serverTransaction.getRequest();
		// If sending the response fails, that is logged, and the request body is still examined.
		try {
			respondToUpdateMsg(dialog, request, serverTransaction);
		} catch (final Exception e) {
			Logger.log("SIP_STACK_ERROR", new Object[] { "processRequest",
					call, "error sending Response", e });
		}
		
		final DsByteString dsContentType = request.getContentType();
		final DsByteString dsBody = request.getBody();

		/**
		 * getBody and getContentType return null when there is no corresponding
		 * header. Only a request with both a body and a content type is
		 * processed further.
		 */
		if (dsBody != null && dsContentType != null
				&& !SDPBodyImpl.DS_CPA_CONTENT_TYPE.equals(dsContentType)) {
			final String cpaStatus = dsBody.toString().trim();
			processCPAStatus(cpaStatus);
		} else {
			if (Logger.isEnabled(7)) {
				Logger.debug("processRequest: " + call + " Invalid Content: contentType="
						+ String.valueOf(dsContentType) + ", body=["
						+ String.valueOf(dsBody) + ']');
			}
		}
	}

}
