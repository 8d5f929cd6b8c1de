/*
 * Marks an application task interrupted while waiting, as an ApplicationException with or without
 * the cause that interrupted it.
 */
package com.cisco.app;

/**
 * The task was interrupted while it waited.
 */
public class ApplicationInterruptedException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationInterruptedException(String message) {
        super(message);
    }

    public ApplicationInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
