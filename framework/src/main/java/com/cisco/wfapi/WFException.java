/*
 * Declares a checked workflow exception whose public detail field mirrors the cause given to a
 * constructor; constructors without a cause leave detail null.
 */
package com.cisco.wfapi;

public class WFException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The exception this one wraps, or null. */
    public Throwable detail;

    public WFException() {
    }

    public WFException(String message) {
        super(message);
    }

    public WFException(String message, Throwable cause) {
        super(message, cause);
        detail = cause;
    }

    public WFException(Throwable cause) {
        super(cause);
        detail = cause;
    }
}
