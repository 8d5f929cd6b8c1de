package com.cisco.config.axl;

/**
 * The router did not answer in time.
 */
public class TimeoutAXLException extends AXLException {

    private static final long serialVersionUID = 1L;

    public TimeoutAXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
