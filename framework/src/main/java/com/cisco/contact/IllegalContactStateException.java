/*
 * Raised when an operation is refused because the contact's current state does not allow it;
 * unlike ContactInactiveException there is no message-only constructor, so a cause must be given
 * when no contact or channel is named.
 */
package com.cisco.contact;

import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;

/**
 * The contact is not in a state that allows the operation.
 */
public class IllegalContactStateException extends ChannelExecutionException {
    private static final long serialVersionUID = 1L;

    public IllegalContactStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalContactStateException(Contact contact, Channel channel, String message) {
        super(contact, channel, message);
    }

    public IllegalContactStateException(Contact contact, Channel channel, String message, Throwable cause) {
        super(contact, channel, message, cause);
    }
}
