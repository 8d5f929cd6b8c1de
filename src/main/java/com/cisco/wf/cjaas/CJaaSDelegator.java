/*
 * Turns contact events into CJaaSEvent messages and publishes them through the communication
 * service held by the service initializer. Each handler confirms the event's concrete type and
 * pulls the app-level call contact behind it. It then builds an event with a fresh random id, the
 * current UTC time and the calling number. The connected, talking, held and conferenced handlers
 * also attach receiver data derived from the called number. Any failure in these steps, from a
 * cast to the publish call, is caught and logged at debug level, so no exception goes back to the
 * contact handler and that event is dropped.
 */
package com.cisco.wf.cjaas;

import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.uccx.rest.cjaas.model.CJaaSEvent;
import com.cisco.uccx.rest.cjaas.model.CJaaSEventData;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEndedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRejectedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class CJaaSDelegator {

	private static final CJaaSDelegator delegatorInstance = new CJaaSDelegator();
	/**
	 * Renders zero-padded 24-hour fields with a literal Z, so a time of 14:05:09 UTC ends in
	 * T14:05:09Z. The quoted Z is plain text, so the value is correct only because
	 * getCurrentTimeString passes UTC time. DateTimeFormatter is immutable, so this single static
	 * instance can be shared.
	 */
	static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private CJaaSDelegator() {
	}

	private static final Log cmLog = ContactMgr.instance().getLogObject();
	/**
	 * The service is fetched from the initializer on every publish rather than cached, because the
	 * initializer replaces it when the node becomes master.
	 */
	static CJaaSServiceInitializer initializer = CJaaSServiceInitializer.getInstance();

	public void contactCreated(ContactEvent event) {
		// A null or non-matching event is ignored without any log line; every handler below uses
		// the same guard.
		if (event != null && event instanceof ContactCreatedEvent) {
			cmLog.debug("Delegator:contactCreated Event");
			try {
				ContactCreatedEvent ev = (ContactCreatedEvent) event;
				// Get the calling number

				Contact contact = ev.getContact().getAppContact();
				// The cast assumes a call contact. Any other app contact throws
				// ClassCastException, which the catch below logs, and nothing is published.
				CallContact callContact = (CallContact) contact;
				String callingNumber = callContact.getCallingNumber();
				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_CREATED, getUUID(),
						getCurrentTimeString(), callingNumber);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				// An exception thrown by the service here is also caught below, so a failed
				// publish leaves only a debug line.
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("contactCreated Exception:" + e);
			}

		}
	}

	public void contactQueued(ContactEvent event) {
		if (event != null && event instanceof ContactQueuedEvent) {
			cmLog.debug("Delegator:contactQueued");
			
			try {
				ContactQueuedEvent queuedEvent = (ContactQueuedEvent) event;

				// Unlike contactCreated, this path first casts the event's contact to the rmcm
				// CallContact type before asking for its app contact. A contact of another type
				// fails that cast and is only logged.
				com.cisco.wf.subsystems.rmcm.CallContact rmContact = (com.cisco.wf.subsystems.rmcm.CallContact) queuedEvent.getContact();
				CallContact callContact = (CallContact) rmContact.getAppContact();
				String callingNumber = callContact.getCallingNumber();

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_QUEUED, getUUID(),
						getCurrentTimeString(), callingNumber);

				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactQueued: " + e.getMessage());
			}

		}
	}

	public void contactDisconnected(ContactEvent event) {
		if (event != null && event instanceof ContactDisconnectedEvent) {
			cmLog.debug("Delegator:contactDisconnected");
			try {
				ContactDisconnectedEvent disConEvent = (ContactDisconnectedEvent) event;
				com.cisco.wf.subsystems.rmcm.CallContact rmContact = (com.cisco.wf.subsystems.rmcm.CallContact) disConEvent.getContact();
				CallContact callContact = (CallContact) rmContact.getAppContact();
				String callingNumber = callContact.getCallingNumber();

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_DISCONNECTED, getUUID(),
						getCurrentTimeString(), callingNumber);

				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactDisconnected: " + e.getMessage());
			}

		}
	}

	public void contactConnected(ContactEvent event) {
		if (event != null && event instanceof ContactConnectedEvent) {
			cmLog.debug("Delegator:contactConnected");
			String agentExtension = null;
			try {
				ContactConnectedEvent connectedEvent = (ContactConnectedEvent) event;

				com.cisco.wf.subsystems.rmcm.CallContact rmContact = (com.cisco.wf.subsystems.rmcm.CallContact) connectedEvent.getContact();
				CallContact callContact = (CallContact) rmContact.getAppContact();

				String callingNumber = callContact.getCallingNumber();
				String calledNumber = callContact.getCalledNumber();

				CJaaSEventData data = new CJaaSEventData();
				// Classifies the called number. A CTI route point is reported as IVR; otherwise a
				// number that resolves to a resource through its extension is reported as AGENT.
				// The route point test comes first and wins when both could match. If neither
				// matches, only a debug line is written, and the event is still published with
				// data on which this method set no receiver type or number.
				if (RsrcMgr.instance().isCTIRoutePoint(calledNumber)) {
					data.setReceiverType(CJaaSConstants.IVR);
					data.setReceiverNumber(calledNumber);

				} else if (RsrcMgr.instance().getResourceFromExtension(calledNumber) != null) {

					data.setReceiverType(CJaaSConstants.AGENT);
					data.setReceiverNumber(calledNumber);
				} else {
					cmLog.debug("Error while setting the data");
				}

				// The six-argument constructor carries the JSON content type together with the
				// receiver data, while events without data use the four-argument form.
				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_CONNECTED, getUUID(),
						getCurrentTimeString(), callingNumber, CJaaSConstants.CJASS_DATA_CONTENT_TYPE, data);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactConnected " + e.getMessage());
			}

		}
	}

	public void contactTalking(ContactEvent event) {
		if (event != null && event instanceof ContactTalkingEvent) {
			cmLog.debug("Delegator:contactTalking");
			try {
				ContactTalkingEvent retrievedEvent = (ContactTalkingEvent) event;
				com.cisco.wf.subsystems.rmcm.CallContact  rmContact = (com.cisco.wf.subsystems.rmcm.CallContact ) event.getContact();
				CallContact callContact =  ((CallContact ) rmContact.getAppContact());

				String callingNumber = callContact.getCallingNumber();
				String calledNumber = callContact.getCalledNumber();

				CJaaSEventData data = new CJaaSEventData();
				// Same called-number classification as in contactConnected, with the route point
				// check first.
				if (RsrcMgr.instance().isCTIRoutePoint(calledNumber)) {
					data.setReceiverType(CJaaSConstants.IVR);
					data.setReceiverNumber(calledNumber);

				} else if (RsrcMgr.instance().getResourceFromExtension(calledNumber) != null) {

					data.setReceiverType(CJaaSConstants.AGENT);
					data.setReceiverNumber(calledNumber);
				} else {
					cmLog.debug("Error while setting the data");
				}

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_TALKING, getUUID(),
						getCurrentTimeString(), callingNumber, CJaaSConstants.CJASS_DATA_CONTENT_TYPE, data);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactTalking: " + e.getMessage());
			}

		}
	}

	public void contactEnded(ContactEvent event) {
		if (event != null && event instanceof ContactEndedEvent) {
			cmLog.debug("Delegator:contactEnded");
			try {
				ContactEndedEvent endedEvent = (ContactEndedEvent) event;

				com.cisco.wf.subsystems.rmcm.CallContact  rmContact = (com.cisco.wf.subsystems.rmcm.CallContact ) event.getContact();
				CallContact callContact =  ((CallContact ) rmContact.getAppContact());

				String callingNumber = callContact.getCallingNumber();

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_ENDED, getUUID(), getCurrentTimeString(),
						callingNumber);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactEnded: " + e.getMessage());
			}

		}
	}

	public void contactHeld(ContactEvent event) {
		if (event != null && event instanceof ContactHeldEvent) {
			cmLog.debug("Delegator:contactHeld");
			try {
				ContactHeldEvent heldEvent = (ContactHeldEvent) event;
				com.cisco.wf.subsystems.rmcm.CallContact rmContact = (com.cisco.wf.subsystems.rmcm.CallContact ) event.getContact();
				CallContact callContact =  ((CallContact ) rmContact.getAppContact());

				String callingNumber = callContact.getCallingNumber();
				String calledNumber = callContact.getCalledNumber();

				CJaaSEventData data = new CJaaSEventData();

				// Same called-number classification as in contactConnected, with the route point
				// check first.
				if (RsrcMgr.instance().isCTIRoutePoint(calledNumber)) {
					data.setReceiverType(CJaaSConstants.IVR);
					data.setReceiverNumber(calledNumber);

				} else if (RsrcMgr.instance().getResourceFromExtension(calledNumber) != null) {

					data.setReceiverType(CJaaSConstants.AGENT);
					data.setReceiverNumber(calledNumber);
				} else {
					cmLog.debug("Error while setting the data");
				}

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_HELD, getUUID(), getCurrentTimeString(),
						callingNumber, CJaaSConstants.CJASS_DATA_CONTENT_TYPE, data);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Exception for contactHeld: " + e.getMessage());
			}

		}
	}

	public void contactConferenced(ContactEvent event) {
		if (event != null && event instanceof ContactConferencedEvent) {
			cmLog.debug("Delegator:contactConferenced");
			try {
				ContactConferencedEvent ev = (ContactConferencedEvent) event;
				// Here the contact is used through the general rmcm Contact type, so no rmcm
				// CallContact cast is made; only the app contact must be a call contact.
				com.cisco.wf.subsystems.rmcm.Contact contact = ev.getContact();
				CallContact callContact = (CallContact) contact.getAppContact();

				String callingNumber = callContact.getCallingNumber();
				String calledNumber = callContact.getCalledNumber();

				CJaaSEventData data = new CJaaSEventData();

				// Same called-number classification as in contactConnected, with the route point
				// check first.
				if (RsrcMgr.instance().isCTIRoutePoint(calledNumber)) {
					data.setReceiverType(CJaaSConstants.IVR);
					data.setReceiverNumber(calledNumber);

				} else if (RsrcMgr.instance().getResourceFromExtension(calledNumber) != null) {

					data.setReceiverType(CJaaSConstants.AGENT);
					data.setReceiverNumber(calledNumber);
				} else {
					cmLog.debug("Error while setting the data");
				}

				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_CONFERENCED, getUUID(),
						getCurrentTimeString(), callingNumber, CJaaSConstants.CJASS_DATA_CONTENT_TYPE, data);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Error for contactConferenced: " + e.getMessage());
			}

		}
	}

	public void contactRejected(ContactEvent event) {
		if (event != null && event instanceof ContactRejectedEvent) {
			cmLog.debug("Delegator:contactRejected");
			try {
				ContactRejectedEvent ev = (ContactRejectedEvent) event;
				// Follows the same path as contactCreated, asking the event's contact for its app
				// contact directly.
				Contact contact = ev.getContact().getAppContact();
				CallContact callContact = (CallContact) contact;
				String callingNumber = callContact.getCallingNumber();
				CJaaSEvent cjassEvent = new CJaaSEvent(CJaaSConstants.CONTACT_REJECTED, getUUID(),
						getCurrentTimeString(), callingNumber);
				cmLog.debug("cJassEvent: " + cjassEvent.toString());
				initializer.getService().publish(cjassEvent);

			} catch (Exception e) {
				cmLog.debug("Error for contactRejected: " + e.getMessage());
			}

		}
	}

	/**
	 * Returns the single instance created when the class loads; the constructor is private and
	 * does nothing.
	 */
	public static CJaaSDelegator getInstance() {
		return delegatorInstance;
	}

	/**
	 * Each published event gets a fresh random (version 4) UUID in the standard 36-character form,
	 * so ids do not depend on the contact.
	 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Takes the current clock in UTC and renders it with FORMATTER. Seconds are the finest unit,
	 * so two events in the same second share a timestamp.
	 */
	public static String getCurrentTimeString() {
		// get time
		return FORMATTER.format(LocalDateTime.now(ZoneOffset.UTC));
	}

}
