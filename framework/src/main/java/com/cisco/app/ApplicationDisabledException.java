/*
 * Marks an application refused because it is disabled, as an ApplicationException with an optional
 * cause.
 */
package com.cisco.app;

/**
 * The application is disabled.
 */
public class ApplicationDisabledException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationDisabledException(String message) {
        super(message);
    }

    public ApplicationDisabledException(String message, Throwable cause) {
        super(message, cause);
    }
}
