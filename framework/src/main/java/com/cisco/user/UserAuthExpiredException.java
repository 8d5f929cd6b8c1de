package com.cisco.user;

/**
 * Authentication refused: The credential has expired.
 */
public class UserAuthExpiredException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthExpiredException(String message) {
        super(message);
    }
}
