package com.cisco.channel;

import com.cisco.app.ApplicationException;

/**
 * The contact already has a channel of that class.
 */
public class DuplicateChannelException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public DuplicateChannelException(String message) {
        super(message);
    }
}
