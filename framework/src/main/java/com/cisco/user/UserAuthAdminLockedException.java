package com.cisco.user;

/**
 * Authentication refused: The account was locked by an administrator.
 */
public class UserAuthAdminLockedException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthAdminLockedException(String message) {
        super(message);
    }
}
