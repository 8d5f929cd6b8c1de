package com.cisco.dialogservices;

/**
 * A recognition did not give a usable result.
 */
public class RecognitionException extends DialogServicesException {

    public RecognitionException(String message) {
        super(message);
    }

    public RecognitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
