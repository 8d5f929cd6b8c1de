package com.cisco.grammar;

/**
 * A grammar includes itself, directly or through others.
 */
public class CircularGrammarException extends GrammarException {

    public CircularGrammarException(String message) {
        super(message);
    }
}
