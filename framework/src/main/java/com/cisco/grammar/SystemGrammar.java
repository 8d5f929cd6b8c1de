package com.cisco.grammar;

/**
 * A grammar file of the system grammar repository (conf/grammars/system).
 */
public class SystemGrammar extends NameGrammar {
    private static final long serialVersionUID = 1L;

    public SystemGrammar(String name) {
        super(name, "system");
    }
}
