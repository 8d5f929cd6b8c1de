package com.cisco.grammar;

/**
 * A grammar file of the user grammar repository (conf/grammars/user).
 */
public class UserGrammar extends NameGrammar {
    private static final long serialVersionUID = 1L;

    public UserGrammar(String name) {
        super(name, "user");
    }
}
