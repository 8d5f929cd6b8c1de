package com.cisco.config.axl;

/**
 * The router has no record of the kind and key asked for.
 */
public class NoRecordFoundAXLException extends AXLException {

    private static final long serialVersionUID = 1L;

    public NoRecordFoundAXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
