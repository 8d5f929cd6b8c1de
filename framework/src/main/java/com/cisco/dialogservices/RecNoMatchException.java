package com.cisco.dialogservices;

/**
 * The caller's input matched no active grammar.
 */
public class RecNoMatchException extends RecognitionException {

    public RecNoMatchException(String message) {
        super(message);
    }
}
