package com.cisco.channel;

import com.cisco.contact.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A configured pool of channels of one class (the ports of a call control group ...),
 * known by channel class and id. A contact gets an idle channel of each of the groups
 * that serve it.
 */
public abstract class Group {

    /** A state of a group. */
    public abstract static class State {
        public abstract String getName();

        public String toString() {
            return getName();
        }
    }

    public interface InService {
    }

    public interface PartialService {
    }

    public interface OutOfService {
    }

    public interface Disposed {
    }

    private static final class InServiceState extends State implements InService {
        public String getName() {
            return "IN_SERVICE";
        }
    }

    private static final class PartialServiceState extends State implements PartialService {
        public String getName() {
            return "PARTIAL_SERVICE";
        }
    }

    private static final class OutOfServiceState extends State implements OutOfService {
        public String getName() {
            return "OUT_OF_SERVICE";
        }
    }

    private static final class DisposedState extends State implements Disposed {
        public String getName() {
            return "DISPOSED";
        }
    }

    public static final State IN_SERVICE = new InServiceState();
    public static final State PARTIAL_SERVICE = new PartialServiceState();
    public static final State OUT_OF_SERVICE = new OutOfServiceState();
    public static final State DISPOSED = new DisposedState();

    private static final Map<String, Group> GROUPS = new ConcurrentHashMap<String, Group>();
    private static final List<GroupListener> LISTENERS = new CopyOnWriteArrayList<GroupListener>();

    private final Class channelClass;
    private final int id;
    private final String type;
    private final List<Channel> channels = new ArrayList<Channel>();
    private volatile State state = OUT_OF_SERVICE;

    /** Registers the group under its channel class and id. */
    protected Group(String type, Class channelClass, int id) {
        this.type = type;
        this.channelClass = channelClass;
        this.id = id;
        GROUPS.put(key(channelClass, id), this);
    }

    private static String key(Class channelClass, int id) {
        return channelClass.getName() + "#" + id;
    }

    /** The group of channels of the class (or a subclass) with the id, or null. */
    public static Group getGroup(Class channelClass, int id) {
        Group g = GROUPS.get(key(channelClass, id));
        if (g == null) {
            for (Group x : GROUPS.values()) {
                if (x.id == id && channelClass.isAssignableFrom(x.channelClass)) {
                    return x;
                }
            }
        }
        return g;
    }

    /** The groups of channels of the class (or a subclass). */
    public static Iterator getGroups(Class channelClass) {
        List<Group> l = new ArrayList<Group>();
        for (Group g : GROUPS.values()) {
            if (channelClass.isAssignableFrom(g.channelClass)) {
                l.add(g);
            }
        }
        return l.iterator();
    }

    /** The groups of the type. */
    public static Iterator getGroups(String type) {
        List<Group> l = new ArrayList<Group>();
        for (Group g : GROUPS.values()) {
            if (g.type.equals(type)) {
                l.add(g);
            }
        }
        return l.iterator();
    }

    /**
     * Gives the contact an idle channel of each group, waiting up to timeout ms for one to
     * be free; returns the channels added to the contact.
     */
    public static Channel[] getIdleChannels(Contact contact, Group[] groups, long timeout)
        throws ChannelExecutionException, MissingChannelException, InterruptedException {
        List<Channel> got = new ArrayList<Channel>();
        long end = System.currentTimeMillis() + timeout;
        for (Group g : groups) {
            if (g == null) {
                continue;
            }
            Channel c;
            while ((c = g.findIdle()) == null) {
                if (System.currentTimeMillis() >= end) {
                    for (Channel x : got) {
                        contact.removeChannel(x);
                    }
                    throw new ChannelTimeoutException(contact, null, "no idle channel in " + g + " within "
                        + timeout + " ms");
                }
                Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
            }
            try {
                contact.addChannel(c);
            } catch (DuplicateChannelException e) {
                for (Channel x : got) {
                    contact.removeChannel(x);
                }
                throw new ChannelExecutionException(contact, c, e.getMessage(), e);
            }
            got.add(c);
        }
        return got.toArray(new Channel[0]);
    }

    public static void addAllGroupListener(GroupListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllGroupListener(GroupListener l) {
        LISTENERS.remove(l);
    }

    /** Group state events go out in order on a thread of their own, never under a group's lock. */
    private static final java.util.concurrent.ExecutorService EVENTS =
        java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            java.lang.Thread t = new java.lang.Thread(r, "GroupEvents");
            t.setDaemon(true);
            return t;
        });

    protected void fireGroupEvent(int eventId) {
        final GroupEvent e = new GroupEvent(this, eventId);
        EVENTS.execute(() -> {
            for (GroupListener l : LISTENERS) {
                e.dispatch(l);
            }
        });
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Class getChannelClass() {
        return channelClass;
    }

    public State getState() {
        return state;
    }

    /** A disposed group, however it was disposed, is no longer found. */
    protected void setState(State state) {
        if (state == DISPOSED) {
            GROUPS.remove(key(channelClass, id), this);
        }
        synchronized (this) {
            if (this.state != state) {
                this.state = state;
                fireGroupEvent(state == IN_SERVICE ? GroupEvent.GROUP_IN_SERVICE
                    : state == PARTIAL_SERVICE ? GroupEvent.GROUP_PARTIAL_SERVICE
                    : state == DISPOSED ? GroupEvent.GROUP_DISPOSED : GroupEvent.GROUP_OUT_OF_SERVICE);
            }
        }
    }

    /** As setState, a channel state mapped to the group's. */
    protected void setState(Channel.State state, boolean pending) {
        setState(state == Channel.DISPOSED ? DISPOSED : state == Channel.OUT_OF_SERVICE ? OUT_OF_SERVICE : IN_SERVICE);
    }

    /** A channel changed state: the group is in service when all its channels are, out when none is. */
    void channelStateChanged() {
        if (state == DISPOSED) {
            return;
        }
        int up = 0;
        int n;
        synchronized (this) {
            n = channels.size();
            for (Channel c : channels) {
                if (c.getState() == Channel.IDLE || c.getState() == Channel.IN_USE) {
                    up++;
                }
            }
            if (state != DISPOSED) {
                setState(up == n ? IN_SERVICE : up == 0 ? OUT_OF_SERVICE : PARTIAL_SERVICE);
            }
        }
    }

    public String getStateString() {
        return String.valueOf(state);
    }

    public void add(Channel channel) {
        addChannel(channel);
    }

    public void addChannel(Channel channel) {
        synchronized (this) {
            channels.add(channel);
        }
        channel.setGroup(this);
        channelStateChanged();
        new GroupEvent(this, GroupEvent.GROUP_CHANNELS_ADDED, new Channel[] {channel}).fire(LISTENERS);
    }

    public void removeChannel(Channel channel) {
        boolean removed;
        synchronized (this) {
            removed = channels.remove(channel);
        }
        if (removed) {
            channel.setGroup(null);
            channelStateChanged();
            new GroupEvent(this, GroupEvent.GROUP_CHANNELS_REMOVED, new Channel[] {channel}).fire(LISTENERS);
        }
    }

    public synchronized Iterator getChannels() {
        return new ArrayList<Channel>(channels).iterator();
    }

    public synchronized Channel getChannel(int index) {
        return channels.get(index);
    }

    public synchronized int size() {
        return channels.size();
    }

    public synchronized boolean isEmpty() {
        return channels.isEmpty();
    }

    /**
     * Gives the contact an idle channel of this group, waiting up to timeout ms; null if
     * none became free.
     */
    public Channel getIdleChannel(Contact contact, long timeout) throws ChannelExecutionException, InterruptedException {
        try {
            return getIdleChannels(contact, new Group[] {this}, timeout)[0];
        } catch (ChannelTimeoutException e) {
            return null;
        } catch (MissingChannelException e) {
            throw new ChannelExecutionException(contact, null, e.getMessage(), e);
        }
    }

    /** An idle channel of the group, or null. */
    synchronized Channel findIdle() {
        for (Channel c : channels) {
            if (c.getState() == Channel.IDLE && c.getContact() == null) {
                return c;
            }
        }
        return null;
    }

    /** Takes the group out: it is disposed and no longer found. */
    protected void dispose() {
        setState(DISPOSED);
    }

    public String paramString() {
        return "type=" + type + ",id=" + id + ",state=" + state + ",channels=" + channels.size();
    }

    public String toString() {
        return "Group[" + paramString() + "]";
    }
}
