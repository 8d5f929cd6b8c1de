package com.cisco.user;

/**
 * Authentication refused: The account was locked after too many failed attempts.
 */
public class UserAuthHackedLockedException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthHackedLockedException(String message) {
        super(message);
    }
}
