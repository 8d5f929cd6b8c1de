package com.cisco.wfapi;

/**
 * A class a workflow invoked failed; {@link #getRootCause()} is what it threw.
 */
public class WFClassInvocationException extends WFExecutionException {
    private static final long serialVersionUID = 1L;

    public WFClassInvocationException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public Throwable getRootCause() {
        return getCause();
    }
}
