/*
 * An application exception whose only content is the message given to its one constructor.
 */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

/**
 * No channel is available.
 */
public class MissingChannelException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public MissingChannelException(String message) {
        super(message);
    }
}
