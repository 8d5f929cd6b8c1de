package com.cisco.channel;

import java.util.EventListener;

/**
 * Told of channels disposed.
 */
public interface ChannelListener extends EventListener {

    void channelDisposed(ChannelEvent event);
}
