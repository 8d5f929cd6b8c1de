package com.cisco.contact;

import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;

/**
 * Controls the contact itself: accept, reject, terminate.
 */
public abstract class ContactControlChannel extends Channel {

    protected ContactControlChannel(String name, int priority) {
        super(name, priority);
    }

    public abstract void accept() throws ChannelExecutionException;

    /** Accepts, waiting at most timeout ms. */
    public abstract void accept(long timeout) throws ChannelExecutionException;

    public abstract void reject() throws ChannelExecutionException;

    public abstract void terminate() throws ChannelExecutionException;
}
