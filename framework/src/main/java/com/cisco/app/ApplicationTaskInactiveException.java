/*
 * An application exception for work asked of a task that has ended; constructors pass message and
 * optional cause upward.
 */
package com.cisco.app;

/**
 * The task has ended.
 */
public class ApplicationTaskInactiveException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationTaskInactiveException(String message) {
        super(message);
    }

    public ApplicationTaskInactiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
