/*
 * Receives contact lifecycle callbacks from the event queue and forwards each one unchanged to the
 * delegator. The service initializer registers the shared instance for ContactEvent while this
 * node is master. Every overridden callback writes a debug line and then calls the delegator
 * method of the same name, so all type checks, conversion and publishing happen there.
 */
package com.cisco.wf.cjaas;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.events.ContactAdapter;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;

public class CJAASContactHandler extends ContactAdapter implements LogLevels {
	private static final Log cmLog = ContactMgr.instance().getLogObject();
	/**
	 * Single shared instance. The initializer registers and later unregisters this same object,
	 * passing the identical reference both times.
	 */
	private static final CJAASContactHandler instance = new CJAASContactHandler();
	/**
	 * Public so that callers outside this class can reach the same delegator the callbacks use.
	 */
	public static final CJaaSDelegator cjaasDelegator = CJaaSDelegator.getInstance();

	private CJAASContactHandler() {
	}

	public static CJAASContactHandler getInstance() {
		return instance;
	}

	public void contactCreated(ContactEvent event) {
		cmLog.debug("CJAASContactHandler:contactCreated");
		// The event is passed on as received; the delegator checks its concrete type and ignores
		// any mismatch.
		cjaasDelegator.contactCreated(event);
	}

	public void contactQueued(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactQueued");
		cjaasDelegator.contactQueued(event);
	}

	public void contactConnected(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactConnected");
		cjaasDelegator.contactConnected(event);
	}

	public void contactTalking(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactTalking");
		cjaasDelegator.contactTalking(event);
	}

	public void contactHeld(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactHeld");
		cjaasDelegator.contactHeld(event);
	}

	public void contactConferenced(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactConferenced");
		cjaasDelegator.contactConferenced(event);
	}

	public void contactRejected(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactRejected");
		cjaasDelegator.contactRejected(event);
	}

	public void contactEnded(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactEnded");
		cjaasDelegator.contactEnded(event);
	}

	public void contactDisconnected(ContactEvent event) {
		cmLog.debug("CJAASContactHandler: contactDisconnected");
		cjaasDelegator.contactDisconnected(event);
	}

}
