/*
 * Groups several SRGS grammars under one ECMA variable so they can be handed to a recognizer
 * together. There is no single SRGS text for the group, so callers walk grammars() and handle each
 * member grammar on its own.
 */
package com.cisco.grammar;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Several SRGS grammars active together; the recognizer gets each of them.
 */
public class SRGSCompoundGrammar extends SRGSGrammar {
    private static final long serialVersionUID = 1L;

    private final List<SRGSGrammar> grammars;

    public SRGSCompoundGrammar(String ecmaVariable, SRGSGrammar[] grammars) {
        super(ecmaVariable);
        // The array is cloned, so later changes to the caller's array do not reach this list.
        this.grammars = Arrays.asList(grammars.clone());
    }

    public Iterator grammars() {
        // The iterator is read-only, so calling remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableList(grammars).iterator();
    }

    public String toSRGS(GrammarContext context) throws GrammarException {
        // Always fails, so callers must take each member's SRGS through grammars() instead.
        throw new GrammarException("a compound grammar has no single SRGS document");
    }

    public String toString() {
        return getClass().getSimpleName() + grammars;
    }
}
