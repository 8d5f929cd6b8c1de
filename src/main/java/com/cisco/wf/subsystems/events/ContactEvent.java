package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;
import java.util.Vector;

/**
 * <code>ContactEvent</code> represents a call contact event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactEvent extends TimedEvent implements SingleThreadModel {
    // possible event tags
    /**
     * lowest valid event id
     */
    public static final int CONTACT_FIRST = 1;
    public static final int CONTACT_CREATED = 1;
    public static final int CONTACT_QUEUED = 2;
    /**
     * Contact dequeued due to dequeue step, DEQUEUE_STEP
     */
    public static final int CONTACT_DEQUEUED = 3;
    public static final int CONTACT_PRESENTED = 4;
    public static final int CONTACT_NOT_ANSWERED = 5;
    public static final int CONTACT_CONNECTED = 6;
    public static final int CONTACT_DISCONNECTED = 7;
    /**
     * All connectionCallIds dequeued
     */
    public static final int CONTACT_DEQUEUED_ALL = 8;
    public static final int CONTACT_HELD = 9;
    public static final int CONTACT_TALKING = 10;
    public static final int CONTACT_RSRC_DISCONNECTED = 11;
    public static final int CONTACT_TRANSFORMED = 12;
    public static final int CONTACT_SERVICE_INITIATED = 13;
    public static final int CONTACT_RSRC_RTP_STARTED = 14;
    public static final int CONTACT_RSRC_RTP_STOPPED = 15;
    public static final int CONTACT_TRANSFERRED = 16;
    public static final int CONTACT_CONFERENCED = 17;

    public static final int CONTACT_TRANSFORMED_DISCONNECTED = 18;
    public static final int CONTACT_TRANSFORMED_QUEUED = 19;
    public static final int CONTACT_TRANSFORMED_RSRC_DISCONNECTED = 20;
    public static final int CONTACT_TRANSFORMED_CONNECTED = 21;
    public static final int CONTACT_REJECTED = 22;
    public static final int CONTACT_ENDED = 23;
    public static final int CONTACT_ORIGINATED = 24;
    public static final int CONTACT_DATA_CHANGED = 25;
    /**
     * Bad call contact is one where the call is not valid from a telephony
     * point of view
     */
    public static final int CONTACT_BAD_CALL = 26;

    /**
     * Contact terminated unexpectedly and API or ICM detected an error.
     */
    public static final int CONTACT_FAILED = 27;
	/**
     * Contact session and/or end device info changed.
     */
	public static final int CONTACT_SESSION_CHANGED = 28;
    /**
     * Carrier disconnected detected, on one of the connection legs
     */
	public static final int CONTACT_PARTY_DISCONNECTED = 29;

	/**
     * highest valid event id
     */
	public static final int CONTACT_LAST = 29;

    /**
     * Call type
     */
    protected int type;
    /**
     * -1 means unknown. The full constructor replaces it with the contact's own ACMI call type
     * when the source is a CallContact.
     */
    protected int acmiCallType = -1;
    /**
     * Agents of the contact connected at event generation time: use with caution
     */
    private Vector connectedAgents;

    /**
     * May be null, because several constructors pass none. setCED replaces it after construction.
     */
    protected CallEventData callEventData;

    public CallEventData getCallEventData() {
        return callEventData;
    }

    /**
     * Constructor for this object
     * @param source event's source object
     * @param eventId event id for this event
     * @param type call type
     * @param acmiCallType acmi call type, -1 to take it from a call contact source
     * @param date event's generation time
     * @param connectedAgents agents of the contact connected at event generation time (can be null)
     * @param ced call event data
     * @throws IllegalArgumentException if eventId is outside CONTACT_FIRST..CONTACT_LAST
     */
    public ContactEvent(Contact source, int eventId, int type, int acmiCallType, Date date, Vector connectedAgents, CallEventData ced) {
        // The range check on eventId runs after this call. An out-of-range id still makes the
        // constructor throw, so no such event object is returned.
        super(source, eventId, date);
        this.type = type;
        // An explicit acmiCallType other than -1 always wins. With -1 and a source that is not a
        // CallContact, the value stays -1.
        if (acmiCallType == -1 && source instanceof CallContact) {
            this.acmiCallType = ((CallContact) source).getACMICallType();
        } else {
            this.acmiCallType = acmiCallType;
        }

        // The vector is kept by reference, so later changes by the caller are visible to
        // listeners.
        this.connectedAgents = connectedAgents;
        this.callEventData = ced;

        // Valid ids are CONTACT_FIRST..CONTACT_LAST (1..29). A new event id needs CONTACT_LAST
        // raised, or construction will throw.
        if (eventId < CONTACT_FIRST || eventId > CONTACT_LAST) {
            throw new IllegalArgumentException("invalid ContactEvent identifier: " + eventId);
        }
    }

    /**
     * Constructor for this object
     * @param source event's source object
     * @param eventId event id for this event
     * @param callType call type
     * @param date event's generation time
     */
    public ContactEvent(Contact source, int eventId, int callType, Date date) {
        // No connected agents and no call event data. The ACMI call type comes from the contact if
        // it is a CallContact.
        this(source, eventId, callType, -1, date, null, null);
    }

    public ContactEvent(Contact source, int eventId, int callType, Date date, CallEventData ced) {
        this(source, eventId, callType, -1, date, null, ced);
    }

    public ContactEvent(Contact source, int eventId, int callType, int acmiCallType, Date date, CallEventData ced) {
        this(source, eventId, callType, acmiCallType, date, null, ced);
    }

    /**
     * Returns contact that event was generated for
     * @return contact that event was generated for
     */
    public Contact getContact() {
        // Every constructor here passes a Contact as the source.
        return (Contact) getSource();
    }

    /**
     * Returns contact type
     *
     * @return contact type
     */
    public final int getContactType() {
        return type;
    }

    /**
     * Returns the ACMI call type of the call
     *
     * @return the ACMI call type of the call
     */
    public final int getAcmiCallType() {
        return acmiCallType;
    }

    /**
     * Get contact agents connected at event generation time
     * @return contact agents connected at event generation time or null if not set
     */
    public Vector getConnectedAgents() {
        return connectedAgents;
    }

    /**
     * Set contact agents connected at event generation time
     * @param v agents connected at event generation time
     */
    public void setConnectedAgents(Vector v) {
        // Replaces the reference only; the vector is not copied.
        connectedAgents = v;
    }


	/**
	 *  Set the Call Event Data.
	 *
	 *
	 **/
	public void setCED(CallEventData ced)
	{
        callEventData = ced;
    }


    /**
     * Dispatch this event to the given listener.  Events not handled by a
     * contact listener are passed on to the superclass.
     */
    @Override
    protected void dispatchEvent(EventListener listener, EventListenerMap registry) {
        // Listeners that are not ContactListeners, and event classes with no branch here, go to
        // the superclass dispatch.
        if (listener instanceof ContactListener) {
            ContactListener l = (ContactListener) listener;
            // The first matching instanceof wins, so order matters.
            // ContactTransformedConnectedEvent precedes ContactConnectedEvent,
            // ContactDequeuedAllEvent precedes ContactDequeuedEvent, and
            // ContactTransformedQueuedEvent precedes ContactQueuedEvent. Reordering would send an
            // event to the other handler if one class extends the other.
            if (this instanceof ContactCreatedEvent) {
                l.contactCreated(this);
            } else if (this instanceof ContactTransformedConnectedEvent) {
				l.contactTransformedConnected(this);
			} else if (this instanceof ContactConnectedEvent) {
                l.contactConnected(this);
            } else if (this instanceof ContactDequeuedAllEvent) {
                l.contactDequeuedAll(this);
            } else if (this instanceof ContactDequeuedEvent) {
                l.contactDequeued(this);
            } else if (this instanceof ContactDisconnectedEvent) {
                l.contactDisconnected(this);
            } else if (this instanceof ContactTransformedQueuedEvent) {
                l.contactTransformedQueued(this);
            } else if (this instanceof ContactQueuedEvent) {
                l.contactQueued(this);
            } else if (this instanceof ContactPresentedEvent) {
                l.contactPresented(this);
            } else if (this instanceof ContactNotAnsweredEvent) {
                l.contactNotAnswered(this);
            } else if (this instanceof ContactTalkingEvent) {
                l.contactTalking(this);
            } else if (this instanceof ContactHeldEvent) {
                l.contactHeld(this);
            } else if (this instanceof ContactRsrcDisconnectedEvent) {
                l.contactRsrcDisconnected(this);
			} else if (this instanceof ContactPartyDisconnectedEvent) {
				l.contactPartyDisconnected(this);
            } else if (this instanceof ContactServiceInitiatedEvent) {
                l.contactServiceInitiated(this);
            } else if (this instanceof ContactTransferredEvent) {
                l.contactTransferred(this);
            } else if (this instanceof ContactConferencedEvent) {
                l.contactConferenced(this);
            } else if (this instanceof ContactRsrcRTPStartedEvent) {
                l.contactRsrcRTPStarted(this);
            } else if (this instanceof ContactRsrcRTPStoppedEvent) {
                l.contactRsrcRTPStopped(this);
            } else if (this instanceof ContactTransformedDisconnectedEvent) {
                l.contactTransformedDisconnected(this);
            } else if (this instanceof ContactTransformedEvent) {
                l.contactTransformed(this);
            } else if (this instanceof ContactTransformedRsrcDisconnectedEvent) {
                l.contactTransformedRsrcDisconnected(this);
            } else if (this instanceof ContactRejectedEvent) {
                l.contactRejected(this);
			} else if (this instanceof ContactEndedEvent) {
				l.contactEnded(this);
			} else if (this instanceof ContactOriginatedEvent) {
				l.contactOriginated(this);
			} else if (this instanceof ContactDataChangedEvent) {
				l.contactDataChanged(this);
            } else if (this instanceof ContactBadCallEvent) {
                l.contactBadCall(this);
            } else if (this instanceof ContactFailedEvent) {
                l.contactFailed(this);
				} else if (this instanceof ContactSessionChangedEvent) {
					l.contactSessionChanged(this);
            } else {
                // Reached by a ContactEvent whose class has no branch above, including a plain
                // ContactEvent.
                super.dispatchEvent(listener, registry);
            }
        } else {
            super.dispatchEvent(listener, registry);
        }
    }
}
