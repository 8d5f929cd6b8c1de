package com.cisco.contact;

import com.cisco.channel.Channel;
import com.cisco.app.ApplicationException;

/**
 * Controls the contact itself: accept, reject, terminate.
 */
public abstract class ContactControlChannel extends Channel {

    protected ContactControlChannel(String name, int priority) {
        super(name, priority);
    }

    public abstract void accept() throws ApplicationException;

    /** Accepts, waiting at most timeout ms. */
    public abstract void accept(long timeout) throws ApplicationException;

    public abstract void reject() throws ApplicationException;

    /** Ends the contact; nothing to do here. */
    public void terminate() throws ApplicationException {
    }
}
