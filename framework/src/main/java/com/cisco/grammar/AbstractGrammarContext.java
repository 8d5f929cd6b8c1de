package com.cisco.grammar;

/**
 * Base of the grammar contexts of the media channels.
 */
public abstract class AbstractGrammarContext implements GrammarContext {

    public String toString() {
        return getClass().getSimpleName() + "[id=" + getId() + ",locale=" + getLocale() + "]";
    }
}
