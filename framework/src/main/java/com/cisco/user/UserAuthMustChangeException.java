package com.cisco.user;

/**
 * Authentication refused: The credential must be changed before it is used.
 */
public class UserAuthMustChangeException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthMustChangeException(String message) {
        super(message);
    }
}
