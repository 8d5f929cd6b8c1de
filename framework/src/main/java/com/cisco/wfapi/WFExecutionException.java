/*
 * Failure signalled from a step's execute; only the two constructors taking a cause also store it
 * in detail, so detail stays null otherwise.
 */
package com.cisco.wfapi;

public class WFExecutionException extends WFException {
    private static final long serialVersionUID = 1L;

    /** The exception this one wraps, or null. */
    public Throwable detail;

    public WFExecutionException() {
    }

    public WFExecutionException(String message) {
        super(message);
    }

    public WFExecutionException(String message, Throwable cause) {
        super(message, cause);
        detail = cause;
    }

    public WFExecutionException(Throwable cause) {
        super(cause);
        detail = cause;
    }
}
