package com.cisco.grammar;

/**
 * A grammar file of the user grammar repository (conf/grammars/user).
 */
public class UserGrammar extends NameGrammar {
    private static final long serialVersionUID = 1L;

    /** The user grammar repository under conf/, as the administrator's file store lists it. */
    public static final String REPOSITORY = "grammars" + java.io.File.separator + "user";

    public UserGrammar(String name) {
        super(name, "user");
    }
}
