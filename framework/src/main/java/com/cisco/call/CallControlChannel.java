package com.cisco.call;

import com.cisco.app.ApplicationException;
import com.cisco.contact.ContactControlChannel;
import com.cisco.prompt.Playable;
import com.cisco.user.User;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The channel a call is controlled through (a port): accept, redirect, hold, transfer.
 */
public abstract class CallControlChannel extends ContactControlChannel {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();

    protected CallControlChannel() {
        this("CallControlChannel", 10);
    }

    protected CallControlChannel(String name, int priority) {
        super(name, priority);
    }

    public int getId() {
        return id;
    }

    /** Accepts the call at the destination, waiting at most timeout ms. */
    public abstract void accept(String dest, long timeout) throws ApplicationException;

    public abstract void hold() throws ApplicationException;

    public abstract void unhold() throws ApplicationException;

    /** Redirects the call to dest; reset: the original called number is reset. */
    public abstract void redirect(String dest, boolean reset) throws ApplicationException;

    /** Redirects the call to dest with the original called address; a channel that can't says so. */
    public void redirect(String dest, String origCalledAddr) throws ApplicationException {
        throw new com.cisco.channel.ChannelUnsupportedException(getContact(), this);
    }

    /** The call the channel serves, or null. */
    public CallContact getCall() {
        return (CallContact) getContact();
    }

    public abstract void blindTransfer(String dest) throws ApplicationException;

    public abstract void takeBackAndTransfer(String dest, long timeout) throws ApplicationException;

    /** Transfers the call to dest after consulting it ("dest>digits" sends digits once there). */
    public abstract void consultTransfer(String dest, long timeout, int criteria) throws ApplicationException;

    /** Connects the call to the agent resource, ringing it at most timeout ms (criteria 2: consult). */
    public abstract void connect(User resource, long timeout, int criteria) throws ApplicationException;

    /** Plays the prompt to the caller in place of the call's application, then lets the call go. */
    public abstract void announcement(Playable prompt) throws ApplicationException;

    /** Disconnects the call after playing the tones of the treatment (one of CallContact.Treatment). */
    public abstract void disconnect(int treatment) throws ApplicationException;
}
