package com.cisco.contact;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.Channel;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.channel.MissingChannelException;
import com.cisco.session.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A contact with a customer (a call, an HTTP request, an e-mail ...). It moves through
 * states (initiated or received, accepted, then rejected, aborted or terminated), holds
 * the channels applications work on it with, and belongs to the application task it
 * triggered and to a session. When that task ends the contact is terminated; when the
 * task fails it is aborted.
 */
public abstract class Contact {

    // ---- states ------------------------------------------------------------------

    /** A state of a contact. */
    public abstract static class State {
        public abstract String getName();

        /** True while the contact can still be worked on. */
        public boolean isActive() {
            return true;
        }

        public String toString() {
            return getName();
        }
    }

    public interface Initiated {
    }

    public interface Received {
    }

    public interface Accepted {
    }

    public interface Rejected {
        int getReason();
    }

    public interface Aborted {
        ApplicationException getReason();
    }

    public interface Terminated {
    }

    /** Connected to a resource (a call's ConnectedImpl). */
    public interface Connected {
    }

    public static class InitiatedImpl extends State implements Initiated {
        public String getName() {
            return "INITIATED";
        }
    }

    public static class ReceivedImpl extends State implements Received {
        public String getName() {
            return "RECEIVED";
        }
    }

    public static class AcceptedImpl extends State implements Accepted {
        public String getName() {
            return "ACCEPTED";
        }
    }

    public static class RejectedImpl extends State implements Rejected {
        private final int reason;

        public RejectedImpl(int reason) {
            this.reason = reason;
        }

        public int getReason() {
            return reason;
        }

        public boolean isActive() {
            return false;
        }

        public String getName() {
            return "REJECTED(" + Reason.toString(reason) + ")";
        }
    }

    public static class AbortedImpl extends State implements Aborted {
        private final ApplicationException reason;

        public AbortedImpl(ApplicationException reason) {
            this.reason = reason;
        }

        public AbortedImpl(Throwable reason) {
            this(reason instanceof ApplicationException ? (ApplicationException) reason
                : new ApplicationException(String.valueOf(reason == null ? null : reason.getMessage()), reason));
        }

        public AbortedImpl(int reason) {
            this(new ApplicationException(Reason.toString(reason)));
        }

        public ApplicationException getReason() {
            return reason;
        }

        public boolean isActive() {
            return false;
        }

        public String getName() {
            return "ABORTED";
        }
    }

    public static class TerminatedImpl extends State implements Terminated {
        private final boolean byCustomer;

        /** byCustomer: the customer ended the contact rather than the application. */
        public TerminatedImpl(boolean byCustomer) {
            this.byCustomer = byCustomer;
        }

        public boolean isByCustomer() {
            return byCustomer;
        }

        public boolean isActive() {
            return false;
        }

        public String getName() {
            return "TERMINATED";
        }
    }

    public static final State INITIATED = new InitiatedImpl();
    public static final State RECEIVED = new ReceivedImpl();
    public static final State ACCEPTED = new AcceptedImpl();

    /** Reason codes of rejected and aborted contacts. */
    public static final class Reason {
        private static final String[] NAMES = {
            "UNKNOWN", "APPLICATION_ERROR", "NO_APPLICATION", "NO_RESOURCE", "BUSY", "NO_ANSWER",
            "INVALID_DESTINATION", "ABORTED", "TIMEOUT", "REFUSED", "LICENSE", "DROPPED",
            "NETWORK", "OUT_OF_SERVICE", "NO_CHANNEL", "SYSTEM_ERROR"
        };

        private Reason() {
        }

        public static String toString(int reason) {
            return reason >= 0 && reason < NAMES.length ? NAMES[reason] : "REASON_" + reason;
        }

        /** The reason as words ("No Resource"), for reports in the given locale. */
        public static String getDisplayString(int reason, java.util.Locale locale) {
            return org.apache.commons.lang.WordUtils.capitalizeFully(toString(reason).replace('_', ' ').toLowerCase(locale));
        }
    }

    /** Criteria for when a connect succeeds. */
    public static final class Connect {
        private static final String[] NAMES = {"ON_RINGING", "ON_ANSWER", "ON_REDIRECT"};

        private Connect() {
        }

        public static String toString(int criteria) {
            return criteria >= 0 && criteria < NAMES.length ? NAMES[criteria] : "CONNECT_" + criteria;
        }
    }

    // ---- the contact ---------------------------------------------------------------

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final List<ContactListener> LISTENERS = new CopyOnWriteArrayList<ContactListener>();
    /** The active contacts by id. */
    private static final Map<Integer, Contact> ACTIVE = new java.util.concurrent.ConcurrentHashMap<Integer, Contact>();

    private final int id = IDS.incrementAndGet();
    private final String type;
    private final long time = System.currentTimeMillis();
    private final Map<Class, Channel> channels = new LinkedHashMap<Class, Channel>();
    private final ContactContext context = new ContactContext(this);
    private final List<ContactListener> listeners = new CopyOnWriteArrayList<ContactListener>();
    private volatile Application application;
    private volatile ApplicationTask task;
    private volatile Session session;
    private volatile State state;
    private volatile Object implId;
    private volatile boolean inbound = true;
    private volatile int seqNum;
    private volatile int lastSeqNum = -1;
    /**
     * Attributed before its first state (a call placed for its task): its initializers' listeners
     * hear of it once accepted.
     */
    private volatile boolean attributing;

    protected Contact(String type, Application application) {
        this.type = type;
        this.application = application;
        ACTIVE.put(Integer.valueOf(id), this);
    }

    /** The active contact with the id, or null. */
    public static Contact getContact(int id) {
        return ACTIVE.get(Integer.valueOf(id));
    }

    /** The active contacts of the type. */
    public static java.util.Iterator getContacts(String type) {
        List<Contact> l = new ArrayList<Contact>();
        for (Contact c : ACTIVE.values()) {
            if (c.type.equals(type)) {
                l.add(c);
            }
        }
        return l.iterator();
    }

    protected Contact(String type) {
        this(type, null);
    }

    private static final List<ContactInitializer> INITIALIZERS = new CopyOnWriteArrayList<ContactInitializer>();

    /** Has the initializer called for every contact made from now on. */
    public static void addInitializer(ContactInitializer initializer) {
        INITIALIZERS.add(initializer);
    }

    public static void removeInitializer(ContactInitializer initializer) {
        INITIALIZERS.remove(initializer);
    }

    /**
     * Runs the initializers on the contact; it runs when the contact takes its first state
     * (initiated or received), once its implementation has set it up.
     */
    protected void initialize() {
        for (ContactInitializer i : INITIALIZERS) {
            i.init(this);
        }
    }

    /** Listens to every contact. */
    public static void addAllContactListener(ContactListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllContactListener(ContactListener l) {
        LISTENERS.remove(l);
    }

    /** Tells the listeners of every contact of an event of this contact (a ContactEvent id). */
    protected void fireContactEvent(int eventId, Object data) {
        fireContactEvent(new ContactEvent(this, eventId, data));
    }

    protected void fireContactEvent(ContactEvent e) {
        for (ContactListener l : LISTENERS) {
            e.dispatch(l);
        }
        for (ContactListener l : listeners) {
            e.dispatch(l);
        }
    }

    public int getId() {
        return id;
    }

    /** The implementation's id of the contact (a call id ...). */
    public Object getImplId() {
        return implId != null ? implId : String.valueOf(id);
    }

    public void setImplId(Object implId) {
        this.implId = implId;
    }

    public String getType() {
        return type;
    }

    /** When the contact was created. */
    public long getTime() {
        return time;
    }

    public State getState() {
        return state;
    }

    /** Lets an implementation use its own state objects. */
    protected State createState(State state) {
        return state;
    }

    protected void setState(State state) {
        State old;
        synchronized (this) {
            old = this.state;
            if (old == null && state instanceof Initiated) {
                inbound = false;
            }
            this.state = state;
        }
        if (old == null && state != null) {
            initialize();
        }
        if (state != null && !state.isActive()) {
            ACTIVE.remove(Integer.valueOf(id));
        }
        if (attributing && state instanceof Accepted) {
            // a placed call is set up once accepted (its port, session and numbers known): the
            // listeners its initializers added hear of its attribution then, before its acceptance
            attributing = false;
            ContactEvent a = new ContactEvent(this, ContactEvent.CONTACT_ATTRIBUTED, task);
            for (ContactListener l : listeners) {
                a.dispatch(l);
            }
        }
        // a contact that has ended (aborted by its failed task, then again by its invoker) ends once
        if (old != state && (old == null || old.isActive())) {
            int e = state instanceof Initiated ? ContactEvent.CONTACT_INITIATED
                : state instanceof Received ? ContactEvent.CONTACT_RECEIVED
                : state instanceof Accepted ? ContactEvent.CONTACT_ACCEPTED
                : state instanceof Rejected ? ContactEvent.CONTACT_REJECTED
                : state instanceof Aborted ? ContactEvent.CONTACT_ABORTED
                : state instanceof Connected ? ContactEvent.CONTACT_CONNECTED
                : state instanceof Terminated ? ContactEvent.CONTACT_TERMINATED : 0;
            if (e == ContactEvent.CONTACT_CONNECTED) {
                // the event names the resource the contact was connected to
                fireContactEvent(e, ((com.cisco.call.CallContact.Connected) state).getResource());
            } else if (e != 0) {
                fireContactEvent(e, state);
            }
        }
    }

    public boolean isActive() {
        State s = state;
        return s == null || s.isActive();
    }

    /** True for a contact the customer started, false for one the system initiated. */
    public boolean isInbound() {
        return inbound;
    }

    /** True once the contact is aborted. */
    public boolean isAborting() {
        return state instanceof Aborted;
    }

    /** The kind of contact, for reports and scripts. */
    public Class getContactClass() {
        return getClass();
    }

    /** The contact's number in its session (0 for the first). */
    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.lastSeqNum = this.seqNum;
        this.seqNum = seqNum;
    }

    /** The contact's number in its previous session. */
    public int getLastSeqNum() {
        return lastSeqNum;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /** The application task working on the contact, or null. */
    public ApplicationTask getTask() {
        return task;
    }

    public void setTask(ApplicationTask task) {
        this.task = task;
        attributing = task != null && state == null;
        if (task != null) {
            fireContactEvent(ContactEvent.CONTACT_ATTRIBUTED, task);
        }
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        Session last = this.session;
        if (last != session) {
            this.session = session;
            fireContactEvent(ContactEvent.CONTACT_SESSION_CHANGED, last);
        }
    }

    public ContactContext getContext() {
        return context;
    }

    /** The contact's channel of the class (or a subclass), or null. */
    public synchronized Channel getChannel(Class channelClass) throws ContactInactiveException {
        if (!isActive()) {
            throw new ContactInactiveException(this, null, this + " is no longer active");
        }
        Channel c = channels.get(channelClass);
        if (c == null) {
            for (Channel ch : channels.values()) {
                if (channelClass.isInstance(ch)) {
                    return ch;
                }
            }
        }
        return c;
    }

    public synchronized void addChannel(Channel channel) throws DuplicateChannelException, MissingChannelException {
        if (channel == null) {
            throw new MissingChannelException("no channel to add to " + this);
        }
        if (channels.containsKey(channel.getClass())) {
            throw new DuplicateChannelException(this + " already has a " + channel.getClass().getName());
        }
        channels.put(channel.getClass(), channel);
        channel.setContact(this);
        fireContactEvent(ContactEvent.CONTACT_CHANNELS_ADDED, channel);
    }

    /** Adds the channel (unless the contact has it already) and a listener to this contact's events. */
    public void addChannel(Channel channel, ContactListener listener) throws DuplicateChannelException, MissingChannelException {
        if (!java.util.Arrays.asList(getChannels()).contains(channel)) addChannel(channel);
        if (listener != null) listeners.add(listener);
    }

    public synchronized void removeChannel(Channel channel) {
        if (channels.remove(channel.getClass()) != null) {
            channel.setContact(null);
            fireContactEvent(ContactEvent.CONTACT_CHANNELS_REMOVED, channel);
        }
    }

    public synchronized Channel[] getChannels() {
        return channels.values().toArray(new Channel[0]);
    }

    /**
     * Data about the contact for reports: 1, whether it counts in the real-time report summary
     * (yes, unless an implementation says otherwise, as outbound ones do); none other here.
     */
    public Object getReportingProperty(int property) {
        return property == 1 ? Boolean.TRUE : null;
    }

    /** The task working on the contact failed: the contact is aborted. */
    protected void abort(ApplicationTask task, ApplicationException reason) {
        if (isActive()) {
            setState(createState(new AbortedImpl(reason)));
        }
        release();
    }

    /** The task working on the contact ended: the contact is terminated. */
    protected void terminate(ApplicationTask task) {
        if (isActive()) {
            setState(createState(new TerminatedImpl(false)));
        }
        release();
    }

    /** Called by the application when its task for this contact has ended. */
    public void taskEnded(ApplicationTask task, ApplicationException failure) {
        if (failure != null) {
            abort(task, failure);
        } else {
            terminate(task);
        }
    }

    /** Frees the channels of the contact. */
    protected void release() {
        List<Channel> all;
        synchronized (this) {
            all = new ArrayList<Channel>(channels.values());
        }
        for (Channel c : all) {
            removeChannel(c);
        }
    }

    public String paramString() {
        return "id=" + id + ",type=" + type + ",state=" + state;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + paramString() + "]";
    }
}
