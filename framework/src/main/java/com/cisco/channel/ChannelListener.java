package com.cisco.channel;

import java.util.EventListener;

/**
 * Told of channels disposed, out of service, idle or in use.
 */
public interface ChannelListener extends EventListener {

    void channelDisposed(ChannelEvent event);

    void channelOutOfService(ChannelEvent event);

    void channelIdle(ChannelEvent event);

    void channelInUse(ChannelEvent event);
}
