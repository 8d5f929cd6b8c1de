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
    /** A connect to a resource offered, acknowledged or failed, as the call ports post them (0x100x). */
    public static final int CONTACT_CONNECT_OFFERING = 0x1003;
    public static final int CONTACT_CONNECT_ACKNOWLEDGED = 0x1005;
    public static final int CONTACT_CONNECT_FAILED = 0x1006;
    public static final int CONTACT_ATTRIBUTED = 14;
    public static final int CONTACT_CHANNELS_ADDED = 15;
    public static final int CONTACT_CHANNELS_REMOVED = 16;
    public static final int CONTACT_IMPL_ID_CHANGED = 17;
    public static final int CONTACT_SESSION_CHANGED = 18;

    private static final String[] NAMES = {
        "UNKNOWN", "INITIATED", "RECEIVED", "ACCEPTED", "TERMINATED", "REJECTED", "CONNECTING", "CONNECTED",
        "ABORTED", "ABORTING", "HANDLED", null, null, null,
        "ATTRIBUTED", "CHANNELS_ADDED", "CHANNELS_REMOVED", "IMPL_ID_CHANGED", "SESSION_CHANGED"
    };

    private final transient Object data;
    private final java.util.Date time = new java.util.Date();
    private final transient Contact.State state;
    private final transient com.cisco.session.Session session;
    private final int seqNum;
    private final int lastSeqNum;
    private final String implId;

    /**
     * An event of the contact; data is what changed or why: the new state, the previous
     * session (SESSION_CHANGED), the previous impl id (IMPL_ID_CHANGED), a reason code
     * (Integer) or an exception.
     */
    public ContactEvent(Contact contact, int id, Object data) {
        super(contact, id);
        this.data = data;
        this.state = contact.getState();
        this.session = contact.getSession();
        this.seqNum = contact.getSeqNum();
        this.lastSeqNum = contact.getLastSeqNum();
        this.implId = String.valueOf(contact.getImplId());
    }

    /** The name of an event id. */
    public static String idToString(int id) {
        return id == CONTACT_CONNECT_OFFERING ? "CONNECT_OFFERING" : id == CONTACT_CONNECT_ACKNOWLEDGED ? "CONNECT_ACKNOWLEDGED"
            : id == CONTACT_CONNECT_FAILED ? "CONNECT_FAILED" : id >= 0 && id < NAMES.length && NAMES[id] != null ? NAMES[id] : "CONTACT_EVENT_" + id;
    }

    public Contact getContact() {
        return (Contact) getSource();
    }

    /** The resource a connect event is for, or null. */
    public com.cisco.user.User getResource() {
        return data instanceof com.cisco.user.User ? (com.cisco.user.User) data : null;
    }

    /** What the event carries, or null. */
    public Object getData() {
        return data;
    }

    /** When the event happened. */
    public java.util.Date getTime() {
        return time;
    }

    /** The contact's state when the event happened. */
    public Contact.State getState() {
        return state;
    }

    /** The reason code of a rejection or failed connect; 0 if none. */
    public int getReason() {
        if (data instanceof Integer) {
            return ((Integer) data).intValue();
        }
        return state instanceof Contact.Rejected ? ((Contact.Rejected) state).getReason() : 0;
    }

    /** Why the contact aborted, or null. */
    public Throwable getException() {
        if (data instanceof Throwable) {
            return (Throwable) data;
        }
        return state instanceof Contact.Aborted ? ((Contact.Aborted) state).getReason() : null;
    }

    public com.cisco.session.Session getSession() {
        return session;
    }

    /** The session the contact was in before a SESSION_CHANGED event. */
    public com.cisco.session.Session getLastSession() {
        return data instanceof com.cisco.session.Session ? (com.cisco.session.Session) data : null;
    }

    public int getContactSeqNum() {
        return seqNum;
    }

    /** The contact's number in its previous session. */
    public int getLastContactSeqNum() {
        return lastSeqNum;
    }

    public String getContactImplId() {
        return implId;
    }

    /** The impl id before an IMPL_ID_CHANGED event. */
    public String getLastContactImplId() {
        return getID() == CONTACT_IMPL_ID_CHANGED && data instanceof String ? (String) data : implId;
    }

    /** True for an event of a contact of another node (never, on this single node). */
    public boolean isRemote() {
        return false;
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
            case CONTACT_CONNECT_OFFERING: l.contactConnectOffering(this); break;
            case CONTACT_CONNECT_ACKNOWLEDGED: l.contactConnectAcknowledged(this); break;
            case CONTACT_CONNECT_FAILED: l.contactConnectFailed(this); break;
            case 14: l.contactAttributed(this); break;
            case 15: l.contactChannelsAdded(this); break;
            case 16: l.contactChannelsRemoved(this); break;
            case 17: l.contactImplIdChanged(this); break;
            case 18: l.contactSessionChanged(this); break;
            default: break;
        }
    }
}
