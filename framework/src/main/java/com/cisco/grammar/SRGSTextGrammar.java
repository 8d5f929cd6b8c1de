/*
 * Holds SRGS XML text as given and returns it unchanged. getURL stays null.
 */
package com.cisco.grammar;

/**
 * An SRGS grammar given as XML text.
 */
public class SRGSTextGrammar extends SRGSGrammar {
    private static final long serialVersionUID = 1L;

    private final String text;

    public SRGSTextGrammar(String ecmaVariable, String text) {
        super(ecmaVariable);
        this.text = text;
    }

    public String toSRGS(GrammarContext context) {
        return text;
    }
}
