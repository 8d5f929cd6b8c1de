/*
 * Carries a failed channel operation's contact, channel, cause and numeric reason; every shorter
 * constructor delegates to the five-argument one and fills in null and a reason of 0.
 */
package com.cisco.channel;

import com.cisco.app.ApplicationException;
import com.cisco.contact.Contact;

/**
 * A channel operation failed; the reason code tells how when the channel gives one.
 */
public class ChannelExecutionException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the contact and channel are not serialized and read as null after
     * deserialization.
     */
    private final transient Contact contact;
    private final transient Channel channel;
    /**
     * 0 when no reason is given; Group.getIdleChannels wraps a DuplicateChannelException this way,
     * with the duplicate as cause.
     */
    private final int reason;

    /** What made the operation fail, or null. */
    public Throwable detail;

    public ChannelExecutionException() {
        this(null, null, null, null, 0);
    }

    public ChannelExecutionException(String message) {
        this(null, null, message, null, 0);
    }

    public ChannelExecutionException(String message, Throwable cause) {
        this(null, null, message, cause, 0);
    }

    public ChannelExecutionException(Contact contact, Channel channel, String message) {
        this(contact, channel, message, null, 0);
    }

    public ChannelExecutionException(Contact contact, Channel channel, String message, Throwable cause) {
        this(contact, channel, message, cause, 0);
    }

    public ChannelExecutionException(Contact contact, Channel channel, String message, int reason) {
        this(contact, channel, message, null, reason);
    }

    public ChannelExecutionException(Contact contact, Channel channel, String message, Throwable cause, int reason) {
        super(message, cause);
        this.contact = contact;
        this.channel = channel;
        this.reason = reason;
        // detail starts as the cause, or null without one; as a public non-final field it can be
        // reassigned later.
        this.detail = cause;
    }

    public Contact getContact() {
        return contact;
    }

    public Channel getChannel() {
        return channel;
    }

    public int getReason() {
        return reason;
    }
}
