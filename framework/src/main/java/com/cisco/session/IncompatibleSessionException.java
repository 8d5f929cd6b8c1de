package com.cisco.session;

import com.cisco.app.ApplicationException;

/**
 * The contact belongs to another session.
 */
public class IncompatibleSessionException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public IncompatibleSessionException(String message) {
        super(message);
    }
}
