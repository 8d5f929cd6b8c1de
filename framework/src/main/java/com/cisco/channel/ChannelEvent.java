/*
 * Carries a channel's state change: Channel.setState builds one whose id matches the new state and
 * hands it to every channel listener.
 */
package com.cisco.channel;

import com.cisco.event.Event;

/**
 * A channel changed; id 1: disposed.
 */
public class ChannelEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int CHANNEL_DISPOSED = 1;
    public static final int CHANNEL_OUT_OF_SERVICE = 2;
    public static final int CHANNEL_IDLE = 3;
    public static final int CHANNEL_IN_USE = 4;

    public ChannelEvent(Channel channel, int id) {
        // The channel becomes the event's source, which getChannel casts back.
        super(channel, id);
    }

    public Channel getChannel() {
        return (Channel) getSource();
    }
}
