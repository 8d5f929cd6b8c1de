package com.cisco.dialogservices;

/**
 * A recognition was started with no active grammar.
 */
public class RecNoActiveGrammarException extends RecognitionException {

    public RecNoActiveGrammarException(String message) {
        super(message);
    }
}
