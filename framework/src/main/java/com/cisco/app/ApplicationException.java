package com.cisco.app;

/**
 * A failure of an application (script) job.
 */
public class ApplicationException extends com.cisco.wfapi.WFException {
    private static final long serialVersionUID = 1L;

    public ApplicationException() {
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
