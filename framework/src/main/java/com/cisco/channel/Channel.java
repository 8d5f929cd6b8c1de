package com.cisco.channel;

import com.cisco.contact.Contact;

/**
 * A means by which an application works on a contact (call control, media dialog, HTTP
 * response ...). A contact holds its channels by class; a channel serves one contact at a
 * time.
 */
public abstract class Channel {

    public static final int IDLE = 0;
    public static final int IN_USE = 1;
    public static final int OUT_OF_SERVICE = 2;
    public static final int DISPOSED = 3;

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
    private final String implId;
    private volatile int state = IDLE;
    private volatile Contact contact;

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

    public String getImplId() {
        return implId;
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        int old = this.state;
        this.state = state;
        if (state == DISPOSED && old != DISPOSED) {
            ChannelEvent e = new ChannelEvent(this, ChannelEvent.CHANNEL_DISPOSED);
            for (ChannelListener l : LISTENERS) {
                l.channelDisposed(e);
            }
        }
    }

    /** The contact this channel serves, or null. */
    public Contact getContact() {
        return contact;
    }

    /** Called by the contact when the channel is added to it or removed from it. */
    public void setContact(Contact contact) {
        this.contact = contact;
        if (state != DISPOSED && state != OUT_OF_SERVICE) {
            state = contact == null ? IDLE : IN_USE;
        }
    }

    public String paramString() {
        return "name=" + name + ",id=" + implId + ",state=" + state;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + paramString() + "]";
    }
}
