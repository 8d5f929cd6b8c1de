package com.cisco.session;

import com.cisco.app.ApplicationException;

/**
 * The session is not in a state that allows the operation.
 */
public class IllegalSessionStateException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public IllegalSessionStateException(String message) {
        super(message);
    }
}
