package com.cisco.channel;

import com.cisco.app.ApplicationException;
import com.cisco.contact.Contact;

/**
 * A means by which an application works on a contact (call control, media dialog, HTTP
 * response ...). A contact holds its channels by class; a channel serves one contact at a
 * time.
 */
public abstract class Channel {

    /** A state of a channel. */
    public static class State {
        private final String name;

        private State(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }

    /** Marks the idle and out-of-service states. */
    public interface Idle {
    }

    public interface OutOfService {
    }

    private static final class IdleState extends State implements Idle {
        IdleState() {
            super("IDLE");
        }
    }

    private static final class OutOfServiceState extends State implements OutOfService {
        OutOfServiceState() {
            super("OUT_OF_SERVICE");
        }
    }

    public static final State IDLE = new IdleState();
    public static final State IN_USE = new State("IN_USE");
    public static final State OUT_OF_SERVICE = new OutOfServiceState();
    public static final State DISPOSED = new State("DISPOSED");

    private static int nextId;
    private static final java.util.List<ChannelListener> LISTENERS =
        new java.util.concurrent.CopyOnWriteArrayList<ChannelListener>();

    /** Listens to every channel. */
    public static void addAllChannelListener(ChannelListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllChannelListener(ChannelListener l) {
        LISTENERS.remove(l);
    }

    private final String name;
    private final int priority;
    private final Object implId;
    private volatile State state = IDLE;
    private volatile State pendingState;
    private volatile Contact contact;
    private volatile Throwable aborting;
    private volatile Group group;
    private final java.util.List<ChannelListener> listeners =
        new java.util.concurrent.CopyOnWriteArrayList<ChannelListener>();

    protected Channel() {
        this("Channel", 0);
    }

    protected Channel(String name, int priority) {
        this.name = name;
        this.priority = priority;
        synchronized (Channel.class) {
            this.implId = name + "-" + (++nextId);
        }
    }

    public String getName() {
        return name;
    }

    /** Higher priority channels are released last. */
    public int getPriority() {
        return priority;
    }

    public Object getImplId() {
        return implId;
    }

    /** The group the channel was added to, or null. */
    public Group getGroup() {
        return group;
    }

    void setGroup(Group group) {
        this.group = group;
    }

    public State getState() {
        return state;
    }

    /** The state the channel takes once its contact releases it, or null. */
    public State getPendingState() {
        return pendingState;
    }

    public boolean isActive() {
        State s = state;
        return s != DISPOSED && s != OUT_OF_SERVICE;
    }

    /** Called once the channel is set up. */
    protected void init() {
    }

    public void addChannelListener(ChannelListener l) {
        listeners.add(l);
    }

    public void removeChannelListener(ChannelListener l) {
        listeners.remove(l);
    }

    protected void setState(State state) {
        State old = this.state;
        this.state = state;
        pendingState = null;
        Group g = group;
        // taking or releasing a channel (idle <-> in use) leaves the group's state as it is
        if (g != null && old != state && !((old == IDLE || old == IN_USE) && (state == IDLE || state == IN_USE))) {
            g.channelStateChanged();
        }
        if (state != old) {
            ChannelEvent e = new ChannelEvent(this, state == DISPOSED ? ChannelEvent.CHANNEL_DISPOSED
                : state == OUT_OF_SERVICE ? ChannelEvent.CHANNEL_OUT_OF_SERVICE
                : state == IDLE ? ChannelEvent.CHANNEL_IDLE : ChannelEvent.CHANNEL_IN_USE);
            java.util.List<ChannelListener> all = new java.util.ArrayList<ChannelListener>(LISTENERS);
            all.addAll(listeners);
            for (ChannelListener l : all) {
                if (state == DISPOSED) l.channelDisposed(e);
                else if (state == OUT_OF_SERVICE) l.channelOutOfService(e);
                else if (state == IDLE) l.channelIdle(e);
                else if (state == IN_USE) l.channelInUse(e);
            }
        }
    }

    /**
     * With pending, a channel serving a contact takes the state only when the contact releases
     * it; otherwise at once.
     */
    protected void setState(State state, boolean pending) {
        if (pending && contact != null) {
            pendingState = state;
        } else {
            setState(state);
        }
    }

    /** The contact is being aborted for the reason: later operations on the channel fail. */
    public void aborting(Throwable reason) throws ApplicationException {
        aborting = reason;
    }

    public void aborting(ApplicationException reason) throws ApplicationException {
        aborting((Throwable) reason);
    }

    /** The contact is aborted: the channel is told and released. */
    protected void abort(ApplicationException reason) {
        aborting = reason;
    }

    /** Fails when the contact is aborting. */
    protected void isAborted() throws ApplicationException {
        Throwable reason = aborting;
        if (reason != null) {
            throw new com.cisco.contact.ContactInactiveException(getContact(), this, "contact aborted", reason);
        }
    }

    /** The contact this channel serves, or null. */
    public Contact getContact() {
        return contact;
    }

    /** Called by the contact when the channel is added to it or removed from it. */
    public void setContact(Contact contact) {
        this.contact = contact;
        if (contact == null) {
            aborting = null;
            if (pendingState != null) {
                setState(pendingState);
                return;
            }
        }
        if (state != DISPOSED && state != OUT_OF_SERVICE) {
            setState(contact == null ? IDLE : IN_USE);
        }
    }

    public String paramString() {
        return "name=" + name + ",id=" + implId + ",state=" + state;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + paramString() + "]";
    }
}
