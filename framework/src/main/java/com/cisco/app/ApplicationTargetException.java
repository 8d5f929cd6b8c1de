package com.cisco.app;

/**
 * Something an application called threw; {@link #getTargetException()} is what it threw.
 */
public class ApplicationTargetException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationTargetException(String message, Throwable target) {
        super(message, target);
    }

    public Throwable getTargetException() {
        return getCause();
    }
}
