/*
 * An event about one session, stamped with the moment it is constructed; its id chooses which
 * SessionListener method dispatch calls.
 */
package com.cisco.session;

import com.cisco.event.Event;

/**
 * Something happened to a session; the id tells what (one of the constants).
 */
public class SessionEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int SESSION_CREATED = 1;
    public static final int SESSION_DISPOSED = 2;
    public static final int SESSION_IDLE = 3;

    /**
     * Set when the event is constructed, not when it is dispatched.
     */
    private final java.util.Date time = new java.util.Date();

    public SessionEvent(Session source, int id) {
        super(source, id);
    }

    public Session getSession() {
        return (Session) getSource();
    }

    /** When the event happened. */
    public java.util.Date getTime() {
        return time;
    }

    void dispatch(SessionListener l) {
        // Ids 1, 2 and 3 match the constants above; any other id reaches no listener method.
        switch (getID()) {
            case 1: l.sessionCreated(this); break;
            case 2: l.sessionDisposed(this); break;
            case 3: l.sessionIdle(this); break;
            default: break;
        }
    }
}
