package com.cisco.wf.admin.servicecontrol;

/**
 * A failure talking to the service control (serviceability) service.
 */
public class ServiceControlException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceControlException(String message) {
        super(message);
    }

    public ServiceControlException(String message, Throwable cause) {
        super(message, cause);
    }
}
