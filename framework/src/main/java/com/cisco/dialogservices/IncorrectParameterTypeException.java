package com.cisco.dialogservices;

/**
 * A dialog parameter was read as a type other than the one it holds.
 */
public class IncorrectParameterTypeException extends DialogServicesException {

    public IncorrectParameterTypeException(String message) {
        super(message);
    }
}
