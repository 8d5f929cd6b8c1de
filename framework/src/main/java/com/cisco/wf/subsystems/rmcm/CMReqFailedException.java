package com.cisco.wf.subsystems.rmcm;

/**
 * Thrown by the contact manager when a request cannot be carried out (for example an unknown ESD).
 */
public class CMReqFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public CMReqFailedException(String message) {
        super(message);
    }
}
