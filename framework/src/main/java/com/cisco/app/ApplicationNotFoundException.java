package com.cisco.app;

/**
 * No application is configured under the name.
 */
public class ApplicationNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 1L;

    public ApplicationNotFoundException(String message) {
        super(message);
    }
}
