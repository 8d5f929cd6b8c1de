/*
 * Reports an operation the contact's channels cannot do; unlike ChannelExecutionException it keeps
 * no contact, channel or reason.
 */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

/**
 * The contact has no channel for the operation, or the channel cannot do it.
 */
public class ChannelUnsupportedException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ChannelUnsupportedException() {
        super("channel operation not supported");
    }

    public ChannelUnsupportedException(String message) {
        super(message);
    }

    public ChannelUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChannelUnsupportedException(com.cisco.contact.Contact contact, Channel channel) {
        this(contact, channel, "operation not supported");
    }

    public ChannelUnsupportedException(com.cisco.contact.Contact contact, Channel channel, String message) {
        // Contact and channel are kept only as text through their toString; a Channel shows as its
        // class name with its name, id and state, and a null one as null.
        super(message + " (" + channel + " of " + contact + ")");
    }
}
