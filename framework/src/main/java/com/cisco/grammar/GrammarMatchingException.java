package com.cisco.grammar;

/** Input matched no entry of a grammar. */
public class GrammarMatchingException extends GrammarException {

    public GrammarMatchingException(String message) {
        super(message);
    }
}
