/*
 * Signals that an operation on a contact's channel cannot go on because the contact has ended;
 * each constructor passes its arguments unchanged to ChannelExecutionException, and only the two
 * longer ones record which contact and channel failed.
 */
package com.cisco.contact;

import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;

/**
 * The contact is no longer active (the call dropped, the request ended).
 */
public class ContactInactiveException extends ChannelExecutionException {
    private static final long serialVersionUID = 1L;

    public ContactInactiveException(String message) {
        super(message);
    }

    public ContactInactiveException(Contact contact, Channel channel, String message) {
        super(contact, channel, message);
    }

    public ContactInactiveException(Contact contact, Channel channel, String message, Throwable cause) {
        super(contact, channel, message, cause);
    }
}
