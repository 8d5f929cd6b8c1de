package com.cisco.dialog;

import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelLicenseViolationException;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.lang.sync.Async;

/**
 * A group of dialog channels. A contact gets one of its channels only with a permit of the
 * group's licence async (the licensed media ports); the permit goes back when the channel is
 * released. States are set as channel states: IDLE puts the group in service, DISPOSED disposes
 * it, or, when pending, marks it to be disposed once no channel is in use.
 */
public abstract class DialogGroup extends Group {

    public static final Channel.State IDLE = Channel.IDLE;

    private boolean disposePending;

    protected DialogGroup(String type, Class channelClass, int id) {
        super(type, channelClass, id);
    }

    /** The permits of the media ports this group's channels use. */
    protected abstract Async getAsync();

    protected void add(DialogChannel channel) {
        channel.setGroup(this);
        addChannel(channel);
    }

    protected void setState(Channel.State state) {
        if (state == Channel.IDLE || state == Channel.IN_USE) {
            setState(IN_SERVICE);
        } else if (state == Channel.DISPOSED) {
            dispose();
        } else {
            setState(OUT_OF_SERVICE);
        }
    }

    protected synchronized void setState(Channel.State state, boolean pending) {
        if (pending && state == Channel.DISPOSED && inUse()) {
            disposePending = true;
        } else {
            setState(state);
        }
    }

    /** Clears a pending disposal; whether one was pending. */
    protected synchronized boolean clearPendingState() {
        boolean was = disposePending;
        disposePending = false;
        return was;
    }

    private boolean inUse() {
        for (java.util.Iterator i = getChannels(); i.hasNext();) {
            if (((Channel) i.next()).getContact() != null) return true;
        }
        return false;
    }

    public Channel getIdleChannel(Contact contact, long timeout) throws ChannelExecutionException, InterruptedException {
        Async async = getAsync();
        if (async == null || !async.attempt(timeout)) {
            throw new ChannelExecutionException(contact, null, "no media port licence for group " + getId(),
                new ChannelLicenseViolationException("media port licence refused"));
        }
        Channel c = null;
        try {
            c = super.getIdleChannel(contact, timeout);
            return c;
        } finally {
            if (c == null) async.release();
        }
    }

    /** Called by a channel of this group when its contact lets it go. */
    synchronized void released() {
        Async async = getAsync();
        if (async != null) async.release();
        if (disposePending && !inUse()) {
            disposePending = false;
            dispose();
        }
    }
}
