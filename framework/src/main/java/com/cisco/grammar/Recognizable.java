package com.cisco.grammar;

/**
 * A grammar as a script holds it; it is resolved, in a grammar context, to the form a
 * recognizer needs (for example a DigitGrammar for keypad input).
 */
public interface Recognizable {

    /** This grammar as an instance of the given class; GrammarException if it has no such form. */
    Object resolve(Class form, GrammarContext context) throws GrammarException;
}
