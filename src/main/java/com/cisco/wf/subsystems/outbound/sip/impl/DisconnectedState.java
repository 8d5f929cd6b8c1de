package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.dynamicsoft.DsLibs.DsSipDialog.DsSipInviteDialog;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;

/**
 * This class represents the {@code Call} in a disconnected state
 * 
 */
public class DisconnectedState extends AbstractState {

	private final CallControlStatusCode status;

	/**
	 * Creates a new {@code DisconnectedState} instance with given {@code
	 * status}
	 * 
	 * @param call
	 *            the call for which this state belongs to
	 * @param status
	 *            the status for this disconnected state
	 * @throws NullPointerException
	 *             if the {@code status} is null
	 */
	public DisconnectedState(CallImpl call, CallControlStatusCode status) {
		// status is checked after the super call, so a null status still throws, but only once the
		// base state has been built.
		super(call, Type.DISCONNECTED);
		if (status == null) {
			throw new NullPointerException("illegal null status");
		}
		this.status = status;
	}

	@Override
	void activate() throws IllegalStateException {
		boolean onConnectionFailed = false;
		// The check and the state change happen under the call's lock, so two racing activations
		// cannot both install a disconnected state.
		synchronized (call) {
			AbstractState previousState = call.getState();
			if (previousState != null) {
				// An already disconnected call returns here, so listeners are told only once.
				if (previousState.getType() == Type.DISCONNECTED) {
					return;
				}else if (previousState.getType() == Type.CONTACTING) {
					// notify connection failed
					onConnectionFailed = true;
				}
			}
			call.setState(this);
		}
		// Listeners are notified after the lock is released. A call that never got past CONTACTING
		// reports a failed connection instead of a disconnect.
		if (onConnectionFailed) {
			call.onConnectionFailed(status);
		}else {
			// notify disconnected
			call.onDisconnected(status);
		}
	}

	@Override
	void disconnect() {
		// A local disconnect is a no-op in this state and is only logged.
		if (Logger.isEnabled(7)) {
			Logger.debug("ignore local disconnect for " + call.toString());
		}
	}

	/**
	 * Ignores a BYE from the remote side, the call is already disconnected.
	 * @param dialog
	 */
	@Override
    public void processBye(DsSipInviteDialog dialog) {

        if (Logger.isEnabled(7)) {
            Logger.debug(" processBye: " + call + " ignore"+ Logger.LINE_SEPARATOR + dialog.getBye());
        }
    }

	@Override
	public void processRejected(DsSipResponse response) {
		if (Logger.isEnabled(7)) {
			Logger.debug(" processRejected: " + call + " ignore" + Logger.LINE_SEPARATOR + response);
		}
	}
}
