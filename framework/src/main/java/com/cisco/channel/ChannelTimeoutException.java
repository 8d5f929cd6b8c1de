package com.cisco.channel;

import com.cisco.contact.Contact;

/**
 * The channel operation did not complete in time.
 */
public class ChannelTimeoutException extends ChannelExecutionException {
    private static final long serialVersionUID = 1L;

    public ChannelTimeoutException(Contact contact, Channel channel, String message) {
        super(contact, channel, message);
    }
}
