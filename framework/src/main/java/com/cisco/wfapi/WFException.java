package com.cisco.wfapi;

public class WFException extends Exception {
    private static final long serialVersionUID = 1L;

    public WFException() {
    }

    public WFException(String message) {
        super(message);
    }

    public WFException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFException(Throwable cause) {
        super(cause);
    }
}
