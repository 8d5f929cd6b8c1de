package com.cisco.config.axl;

/**
 * The router's host can not be found or reached.
 */
public class UnknownHostAXLException extends AXLException {

    private static final long serialVersionUID = 1L;

    public UnknownHostAXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
