package com.cisco.lang;

/**
 * Too many threads are stuck waiting on each other for the process to go on.
 */
public class DeadlockError extends Error {
    private static final long serialVersionUID = 1L;

    public DeadlockError(String message) {
        super(message);
    }
}
