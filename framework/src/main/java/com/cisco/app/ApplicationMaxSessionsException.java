package com.cisco.app;

/**
 * All sessions of the application are in use.
 */
public class ApplicationMaxSessionsException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationMaxSessionsException(String message) {
        super(message);
    }

    public ApplicationMaxSessionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
