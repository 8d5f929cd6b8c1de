package com.cisco.wfapi;

public class WFExecutionException extends WFException {
    private static final long serialVersionUID = 1L;

    public WFExecutionException() {
    }

    public WFExecutionException(String message) {
        super(message);
    }

    public WFExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFExecutionException(Throwable cause) {
        super(cause);
    }
}
