package com.cisco.session;

import com.cisco.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Groups the contacts of one customer interaction (a call transferred or conferenced
 * keeps its session). A session is found by any of its mapping ids (call ids ...); it is
 * released when its last mapping goes.
 */
public class Session {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);
    private static final Map<Object, Session> BY_MAPPING = new HashMap<Object, Session>();
    private static final java.util.List<SessionListener> LISTENERS =
        new java.util.concurrent.CopyOnWriteArrayList<SessionListener>();

    /** A state of a session. */
    public abstract static class State {
        public abstract String getName();

        public String toString() {
            return getName();
        }
    }

    /** The session has active contacts. */
    public interface Active {
    }

    /** The session has no active contact but is kept for its mappings. */
    public interface Idle {
    }

    /** The session was released. */
    public interface Disposed {
    }

    private static final State ACTIVE = new ActiveState();
    private static final State IDLE = new IdleState();
    private static final State DISPOSED = new DisposedState();

    private static final class ActiveState extends State implements Active {
        public String getName() {
            return "ACTIVE";
        }
    }

    private static final class IdleState extends State implements Idle {
        public String getName() {
            return "IDLE";
        }
    }

    private static final class DisposedState extends State implements Disposed {
        public String getName() {
            return "DISPOSED";
        }
    }

    /** Listens to every session. */
    public static void addAllSessionListener(SessionListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllSessionListener(SessionListener l) {
        LISTENERS.remove(l);
    }

    private void fire(int eventId) {
        SessionEvent e = new SessionEvent(this, eventId);
        for (SessionListener l : LISTENERS) {
            e.dispatch(l);
        }
    }

    /** The sessions alive. */
    public static Iterator getSessions() {
        synchronized (BY_MAPPING) {
            return new ArrayList<Session>(new java.util.LinkedHashSet<Session>(BY_MAPPING.values())).iterator();
        }
    }

    /** As getSession, with the contact added to the session. */
    public static Session getSession(Object mappingId, long timeout, Contact contact) {
        Session s = getSession(mappingId, timeout);
        try {
            s.addContact(contact);
        } catch (com.cisco.app.ApplicationException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /**
     * After a transfer: the contacts and mappings of the session of fromId move into the
     * session of toId (keepFrom: the fromId mapping stays, on the merged session). Returns
     * true if two sessions were merged.
     */
    public static boolean cleanSessions(Object fromId, Object toId) throws IncompatibleSessionException {
        return cleanSessions(fromId, toId, false);
    }

    public static boolean cleanSessions(Object fromId, Object toId, boolean keepFrom)
        throws IncompatibleSessionException {
        Session from = findSession(fromId);
        Session to = findSession(toId);
        if (from == null || to == null || from == to) {
            return false;
        }
        if (!to.isActive()) {
            throw new IncompatibleSessionException(to + " is released");
        }
        for (Iterator i = from.getContacts(); i.hasNext();) {
            try {
                to.mergeContact((Contact) i.next());
            } catch (IllegalSessionStateException | com.cisco.contact.IllegalContactStateException e) {
                throw new IncompatibleSessionException(e.getMessage());
            }
        }
        if (!keepFrom) {
            to.unmap(fromId);
        }
        return true;
    }

    /** Makes a child session a session of its own, no longer under its parent. */
    public synchronized void promote() throws IllegalSessionStateException {
        if (!active) throw new IllegalSessionStateException(this + " is released");
        parent = null;
    }

    /** Removes the mapping id from whatever session has it. */
    public static void clearMapping(Object mappingId) {
        Session s = findSession(mappingId);
        if (s != null) {
            s.unmap(mappingId);
        }
    }

    private final long id = IDS.incrementAndGet();
    private final List<Object> mappings = new ArrayList<Object>();
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final SessionContext context = new SessionContext();
    private final long time = System.currentTimeMillis();
    private Session parent;
    private boolean active = true;

    Session(Session parent) {
        this.parent = parent;
        fire(SessionEvent.SESSION_CREATED);
    }

    /**
     * The session mapped to the id, made if there is none. An Object[] holds several ids of
     * one interaction (a call and its consult call ...): the session of the last id that
     * has one is used, and every id is mapped to it.
     */
    public static Session getSession(Object mappingId) {
        return getSession(mappingId, true);
    }

    /** As getSession(Object); without create, null when there is no such session. */
    public static Session getSession(Object mappingId, boolean create) {
        Object[] ids = mappingId instanceof Object[] ? (Object[]) mappingId : new Object[] {mappingId};
        synchronized (BY_MAPPING) {
            Session s = null;
            for (int i = ids.length - 1; i >= 0 && s == null; i--) {
                s = BY_MAPPING.get(ids[i]);
            }
            if (s == null) {
                if (!create) {
                    return null;
                }
                s = new Session(null);
            }
            for (Object id : ids) {
                if (BY_MAPPING.get(id) != s) {
                    s.addMapping(id);
                }
            }
            return s;
        }
    }

    /** As getSession(Object, long, boolean), with the contact added to a session found or made. */
    public static Session getSession(Object mappingId, long timeout, boolean create, Contact contact) {
        Session s = getSession(mappingId, create);
        try {
            if (s != null) s.addContact(contact);
        } catch (IllegalSessionStateException | com.cisco.contact.IllegalContactStateException e) {
            return s; // an ended session or contact takes no contact: the session is still found
        }
        return s;
    }

    public static Session getSession(Object mappingId, long timeout, boolean create) {
        return getSession(mappingId, create);
    }

    /** As getSession; the timeout is how long an idle session may live (not enforced here). */
    public static Session getSession(Object mappingId, long timeout) {
        return getSession(mappingId);
    }

    /** The session mapped to the id, or null. */
    public static Session findSession(Object mappingId) {
        synchronized (BY_MAPPING) {
            return BY_MAPPING.get(mappingId);
        }
    }

    /** The session of the contact, or null. */
    public static Session getVirtualSessionForContact(Contact contact) {
        return contact.getSession();
    }

    public long getId() {
        return id;
    }

    /** The cluster node the session lives on. */
    public int getNodeId() {
        return com.cisco.cluster.Cluster.getCluster().getLocalNode().getId();
    }

    public long getTime() {
        return time;
    }

    public synchronized Session getParent() {
        return parent;
    }

    public SessionContext getContext() {
        return context;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized State getState() {
        if (!active) {
            return DISPOSED;
        }
        for (Contact c : contacts) {
            if (c.isActive()) {
                return ACTIVE;
            }
        }
        return IDLE;
    }

    public void addMapping(Object mappingId) {
        synchronized (BY_MAPPING) {
            Session other = BY_MAPPING.get(mappingId);
            if (other != null && other != this) {
                other.unmap(mappingId);
            }
            BY_MAPPING.put(mappingId, this);
            synchronized (this) {
                if (!mappings.contains(mappingId)) {
                    mappings.add(mappingId);
                }
            }
        }
    }

    /** As addMapping(Object); timeout is how long the caller expects to find the session by it. */
    public void addMapping(Object mappingId, long timeout) throws IllegalSessionStateException {
        checkActive();
        addMapping(mappingId);
    }

    private void checkActive() throws IllegalSessionStateException {
        if (!isActive()) {
            throw new IllegalSessionStateException(this + " is no longer active");
        }
    }

    /** As unmap; fails on a session no longer active. */
    public boolean removeMapping(Object mappingId) throws IllegalSessionStateException {
        checkActive();
        return unmap(mappingId);
    }

    /** Removes a mapping id, true if the session had it; the session is released when it has none left. */
    private boolean unmap(Object mappingId) {
        boolean empty;
        boolean had;
        synchronized (BY_MAPPING) {
            if (BY_MAPPING.get(mappingId) == this) {
                BY_MAPPING.remove(mappingId);
            }
            synchronized (this) {
                had = mappings.remove(mappingId);
                empty = mappings.isEmpty();
            }
        }
        if (empty) {
            release();
        }
        return had;
    }

    public synchronized Iterator getMappings() {
        return new ArrayList<Object>(mappings).iterator();
    }

    /** The exceptions are those of the contract; this session takes every contact. */
    public synchronized void addContact(Contact contact) throws IllegalSessionStateException, com.cisco.contact.IllegalContactStateException {
        if (!contacts.contains(contact)) {
            contact.setSeqNum(contacts.size());
            contacts.add(contact);
            contact.setSession(this);
        }
    }

    /** With freeze, the contact keeps the sequence number it has. */
    public synchronized void addContact(Contact contact, boolean freeze) throws IllegalSessionStateException, com.cisco.contact.IllegalContactStateException {
        int seq = contact.getSeqNum();
        addContact(contact);
        if (freeze) contact.setSeqNum(seq);
    }

    public void removeContact(Contact contact) throws IllegalSessionStateException, com.cisco.contact.IllegalContactStateException {
        boolean idle;
        synchronized (this) {
            if (!contacts.remove(contact)) {
                return;
            }
            idle = active && contacts.isEmpty();
        }
        if (idle) {
            fire(SessionEvent.SESSION_IDLE);
        }
    }

    /** Puts a contact in the place of another. */
    public void replaceContact(Contact old, Contact contact) throws IllegalSessionStateException, com.cisco.contact.IllegalContactStateException {
        removeContact(old);
        addContact(contact);
    }

    /** Takes a contact over from its session, with that session's mappings. */
    public void mergeContact(Contact contact) throws IllegalSessionStateException, com.cisco.contact.IllegalContactStateException {
        if (!isActive()) throw new IllegalSessionStateException(this + " is released");
        if (!contact.isActive()) throw new com.cisco.contact.IllegalContactStateException(contact, null, contact + " is not active");
        Session old = contact.getSession();
        if (old != null && old != this) {
            old.removeContact(contact);
            for (Iterator i = old.getMappings(); i.hasNext();) {
                addMapping(i.next());
            }
        }
        addContact(contact);
    }

    public synchronized Iterator getContacts() {
        return new ArrayList<Contact>(contacts).iterator();
    }

    /** Ends the session: its mappings and contacts are dropped (a contact still names the session it was in). */
    public void release() {
        List<Object> ids;
        synchronized (BY_MAPPING) {
            synchronized (this) {
                if (!active) {
                    return;
                }
                active = false;
                ids = new ArrayList<Object>(mappings);
                contacts.clear();
            }
            for (Object m : ids) {
                if (BY_MAPPING.get(m) == this) {
                    BY_MAPPING.remove(m);
                }
            }
        }
        fire(SessionEvent.SESSION_DISPOSED);
    }

    public synchronized String paramString() {
        return "id=" + id + ",active=" + active + ",mappings=" + mappings;
    }

    public String toString() {
        return "Session[" + paramString() + "]";
    }
}
