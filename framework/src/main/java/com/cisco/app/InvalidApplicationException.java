/*
 * An application exception for an unusable configuration; both constructors pass the message and
 * optional cause to the superclass.
 */
package com.cisco.app;

/**
 * The application's configuration is not usable.
 */
public class InvalidApplicationException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public InvalidApplicationException(String message) {
        super(message);
    }

    public InvalidApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
