package com.cisco.dialogservices;

/**
 * Recognition ended without caller input (no-speech timeout).
 */
public class RecNoInputException extends RecognitionException {

    public RecNoInputException(String message) {
        super(message);
    }
}
