/*
 * Unchecked workflow failure, as it extends RuntimeException; both constructors require a message,
 * optionally with a cause.
 */
package com.cisco.wfapi;

public class WFRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WFRuntimeException(String message) {
        super(message);
    }

    public WFRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
