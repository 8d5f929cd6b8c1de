package com.cisco.dialogservices;

/**
 * The recognizer does not support the requested language.
 */
public class RecLangNotSupportedException extends RecognitionException {

    public RecLangNotSupportedException(String message) {
        super(message);
    }
}
