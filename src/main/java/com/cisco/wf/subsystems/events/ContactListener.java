/*
 * Declares one callback per kind of contact event. ContactEvent.dispatchEvent picks the method by
 * testing the event's runtime class, so an implementer must supply every method, even with an
 * empty body.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

/**
 * <code>ContactListener</code> represents a listener for a contact
 */

public interface ContactListener extends EventListener {
    /**
     * contact created in Workflow
     */
    public void contactCreated(ContactEvent e);

    public void contactQueued(ContactEvent e);

    /**
     * The parameter has the base type; cast it to ContactDequeuedEvent to read getESDId,
     * getRecordId and getAppId, each of which is -1 when unknown.
     */
    public void contactDequeued(ContactEvent e);

    /**
     * All connectionCallIds dequeued
     */
    public void contactDequeuedAll(ContactEvent e);

    public void contactPresented(ContactEvent e);

    public void contactNotAnswered(ContactEvent e);

    public void contactConnected(ContactEvent e);

    /**
     * Receives a ContactDisconnectedEvent, where getRejectReason is 0 and getAbortReason is null
     * unless reasons were given.
     */
    public void contactDisconnected(ContactEvent e);

    public void contactTalking(ContactEvent e);

    public void contactHeld(ContactEvent e);

    public void contactRsrcDisconnected(ContactEvent e);

    public void contactPartyDisconnected(ContactEvent e);

    public void contactServiceInitiated(ContactEvent e);

    public void contactTransferred(ContactEvent e);

    public void contactConferenced(ContactEvent e);

    public void contactRsrcRTPStarted(ContactEvent e);

    public void contactRsrcRTPStopped(ContactEvent e);

    public void contactTransformed(ContactEvent e);

    public void contactTransformedDisconnected(ContactEvent e);
    public void contactTransformedQueued(ContactEvent e);
    public void contactTransformedRsrcDisconnected(ContactEvent e);
    public void contactTransformedConnected(ContactEvent e);
	public void contactRejected(ContactEvent e);
	public void contactEnded(ContactEvent e);
	public void contactOriginated(ContactEvent e);
	/**
	 * Receives a ContactDataChangedEvent, any of whose getters may return null.
	 */
	public void contactDataChanged(ContactEvent e);
    public void contactBadCall(ContactEvent e);
    public void contactFailed(ContactEvent e);
	public void contactSessionChanged(ContactEvent e);
}
