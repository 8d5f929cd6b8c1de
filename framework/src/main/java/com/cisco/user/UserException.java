package com.cisco.user;

/**
 * A failure reading users. Unchecked: callers catch it where they can go on.
 */
public class UserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }
}
