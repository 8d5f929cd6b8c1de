package com.cisco.contact;

import com.cisco.event.Event;

/**
 * Something happened to a contact; the id tells what (one of the constants).
 */
public class ContactEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int CONTACT_INITIATED = 1;
    public static final int CONTACT_RECEIVED = 2;
    public static final int CONTACT_ACCEPTED = 3;
    public static final int CONTACT_TERMINATED = 4;
    public static final int CONTACT_REJECTED = 5;
    public static final int CONTACT_CONNECTING = 6;
    public static final int CONTACT_CONNECTED = 7;
    public static final int CONTACT_ABORTED = 8;
    public static final int CONTACT_ABORTING = 9;
    public static final int CONTACT_HANDLED = 10;
    public static final int CONTACT_CONNECT_OFFERING = 11;
    public static final int CONTACT_CONNECT_ACKNOWLEDGED = 12;
    public static final int CONTACT_CONNECT_FAILED = 13;
    public static final int CONTACT_ATTRIBUTED = 14;
    public static final int CONTACT_CHANNELS_ADDED = 15;
    public static final int CONTACT_CHANNELS_REMOVED = 16;
    public static final int CONTACT_IMPL_ID_CHANGED = 17;
    public static final int CONTACT_SESSION_CHANGED = 18;

    private final transient Object data;

    public ContactEvent(Contact contact, int id, Object data) {
        super(contact, id);
        this.data = data;
    }

    public Contact getContact() {
        return (Contact) getSource();
    }

    /** What the event carries (the new state, session ...), or null. */
    public Object getData() {
        return data;
    }

    /** Calls the listener's method for this event. */
    void dispatch(ContactListener l) {
        switch (getID()) {
            case 1: l.contactInitiated(this); break;
            case 2: l.contactReceived(this); break;
            case 3: l.contactAccepted(this); break;
            case 4: l.contactTerminated(this); break;
            case 5: l.contactRejected(this); break;
            case 6: l.contactConnecting(this); break;
            case 7: l.contactConnected(this); break;
            case 8: l.contactAborted(this); break;
            case 9: l.contactAborting(this); break;
            case 10: l.contactHandled(this); break;
            case 11: l.contactConnectOffering(this); break;
            case 12: l.contactConnectAcknowledged(this); break;
            case 13: l.contactConnectFailed(this); break;
            case 14: l.contactAttributed(this); break;
            case 15: l.contactChannelsAdded(this); break;
            case 16: l.contactChannelsRemoved(this); break;
            case 17: l.contactImplIdChanged(this); break;
            case 18: l.contactSessionChanged(this); break;
            default: break;
        }
    }
}
