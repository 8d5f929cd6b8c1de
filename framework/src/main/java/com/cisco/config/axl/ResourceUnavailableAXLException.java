package com.cisco.config.axl;

/**
 * The router is busy or can not serve the request now.
 */
public class ResourceUnavailableAXLException extends AXLException {

    private static final long serialVersionUID = 1L;

    public ResourceUnavailableAXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
