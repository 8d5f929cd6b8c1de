package com.cisco.grammar;

/**
 * A menu grammar: keypad keys with the tags they choose (the menu options, which a speech
 * recognizer may also take as words).
 */
public class MultiDigitWordGrammar extends MultiDigitGrammar {
    private static final long serialVersionUID = 1L;
}
