package com.cisco.crs.grammar;

/**
 * Marks a class that resolves grammars in a contact's grammar context.
 */
public interface CRSGrammarContext {
}
