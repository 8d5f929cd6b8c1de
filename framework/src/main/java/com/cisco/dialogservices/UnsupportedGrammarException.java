package com.cisco.dialogservices;

/**
 * The grammar type or mode is not supported by the recognizer.
 */
public class UnsupportedGrammarException extends DialogServicesException {

    public UnsupportedGrammarException(String message) {
        super(message);
    }
}
