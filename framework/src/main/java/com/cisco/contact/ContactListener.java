/*
 * Declares the callbacks that receive a ContactEvent for each step in a contact's life, from
 * initiation or receipt through connecting, handling and ending, plus changes to its attributes,
 * channels, implementation id and session. An implementation must define every one of these
 * methods, even those it ignores.
 */
package com.cisco.contact;

import java.util.EventListener;

/**
 * Told of what happens to every contact.
 */
public interface ContactListener extends EventListener {

    void contactInitiated(ContactEvent event);

    void contactReceived(ContactEvent event);

    void contactAccepted(ContactEvent event);

    void contactTerminated(ContactEvent event);

    void contactRejected(ContactEvent event);

    void contactConnecting(ContactEvent event);

    void contactConnected(ContactEvent event);

    void contactAborted(ContactEvent event);

    void contactAborting(ContactEvent event);

    void contactHandled(ContactEvent event);

    void contactConnectOffering(ContactEvent event);

    void contactConnectAcknowledged(ContactEvent event);

    void contactConnectFailed(ContactEvent event);

    void contactAttributed(ContactEvent event);

    void contactChannelsAdded(ContactEvent event);

    void contactChannelsRemoved(ContactEvent event);

    void contactImplIdChanged(ContactEvent event);

    void contactSessionChanged(ContactEvent event);
}
