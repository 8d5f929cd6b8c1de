package com.cisco.config.axl;

/**
 * The administration interface of the router is turned off or refuses this user.
 */
public class ServiceDisabledAXLException extends AXLException {

    private static final long serialVersionUID = 1L;

    public ServiceDisabledAXLException(String message, Throwable cause) {
        super(message, cause);
    }
}
