package com.cisco.user;

/**
 * Authentication refused: The account was locked for not being used.
 */
public class UserAuthInactiveLockedException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthInactiveLockedException(String message) {
        super(message);
    }
}
