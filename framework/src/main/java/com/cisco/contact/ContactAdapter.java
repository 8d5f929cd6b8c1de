/*
 * Gives every ContactListener method an empty body, so a subclass overrides only the events it
 * needs. ContactEvent.dispatch calls exactly one of these per event id, and an id with no case
 * calls none.
 */
package com.cisco.contact;

/**
 * A contact listener that ignores every event; override the ones wanted.
 */
public abstract class ContactAdapter implements ContactListener {

    public void contactInitiated(ContactEvent event) {
    }

    public void contactReceived(ContactEvent event) {
    }

    public void contactAccepted(ContactEvent event) {
    }

    public void contactTerminated(ContactEvent event) {
    }

    public void contactRejected(ContactEvent event) {
    }

    public void contactConnecting(ContactEvent event) {
    }

    public void contactConnected(ContactEvent event) {
    }

    public void contactAborted(ContactEvent event) {
    }

    public void contactAborting(ContactEvent event) {
    }

    public void contactHandled(ContactEvent event) {
    }

    public void contactConnectOffering(ContactEvent event) {
    }

    public void contactConnectAcknowledged(ContactEvent event) {
    }

    public void contactConnectFailed(ContactEvent event) {
    }

    /**
     * A placed call may deliver this twice: once when its task is set, and again to the contact's
     * own listeners just before its acceptance event.
     */
    public void contactAttributed(ContactEvent event) {
    }

    public void contactChannelsAdded(ContactEvent event) {
    }

    public void contactChannelsRemoved(ContactEvent event) {
    }

    public void contactImplIdChanged(ContactEvent event) {
    }

    public void contactSessionChanged(ContactEvent event) {
    }
}
