package com.cisco.config.axl;

/**
 * A request to the router's administration (AXL) interface failed; subclasses tell why.
 */
public class AXLException extends Exception {

    private static final long serialVersionUID = 1L;

    public AXLException(String message) {
        super(message);
    }

    public AXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
