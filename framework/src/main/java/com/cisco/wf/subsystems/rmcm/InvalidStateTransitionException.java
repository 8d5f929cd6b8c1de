package com.cisco.wf.subsystems.rmcm;

/**
 * Thrown when a message asks a resource, contact or CSQ for a state change that its current
 * state does not allow.
 */
public class InvalidStateTransitionException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidStateTransitionException(String message) {
        super(message);
    }
}
