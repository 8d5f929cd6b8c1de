package com.cisco.session;


/**
 * The contact belongs to another session.
 */
public class IncompatibleSessionException extends IllegalSessionStateException {
    private static final long serialVersionUID = 1L;

    public IncompatibleSessionException(String message) {
        super(message);
    }
}
