package com.cisco.grammar;

import java.io.Serializable;
import java.net.URL;

/**
 * A grammar in the W3C SRGS form a speech recognizer takes. The ECMA variable is the name its
 * semantic tags assign, which a recognition result carries as the slot name.
 */
public abstract class SRGSGrammar implements Recognizable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String ecmaVariable;

    protected SRGSGrammar(String ecmaVariable) {
        this.ecmaVariable = ecmaVariable;
    }

    public String getEcmaVariable() {
        return ecmaVariable;
    }

    /** Where the grammar is fetched from; null for a grammar held in memory. */
    public URL getURL() {
        return null;
    }

    /** The grammar as an SRGS XML document. */
    public abstract String toSRGS(GrammarContext context) throws GrammarException;

    public Object resolve(Class form, GrammarContext context) throws GrammarException {
        if (form.isInstance(this)) return this;
        throw new GrammarException("an SRGS grammar has no " + form.getName() + " form");
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + ecmaVariable + "]";
    }
}
