package com.cisco.app;

/**
 * The application could not start a task within the time allowed.
 */
public class ApplicationTimeoutException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationTimeoutException(String message) {
        super(message);
    }

    public ApplicationTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
