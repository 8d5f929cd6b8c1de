package com.cisco.uccx.rest.finesse.exception;

/**
 * The reason codes could not be pulled from the agent desktop server.
 */
public class FinesseReasonCodePullException extends Exception {
    private static final long serialVersionUID = 1L;

    public FinesseReasonCodePullException(String message) {
        super(message);
    }

    public FinesseReasonCodePullException(String message, Throwable cause) {
        super(message, cause);
    }
}
