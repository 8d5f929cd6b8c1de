package com.cisco.channel;

/**
 * A channel listener that ignores every event; override the ones wanted.
 */
public abstract class ChannelAdapter implements ChannelListener {

    public void channelDisposed(ChannelEvent event) {
    }

    public void channelOutOfService(ChannelEvent event) {
    }

    public void channelIdle(ChannelEvent event) {
    }

    public void channelInUse(ChannelEvent event) {
    }
}
