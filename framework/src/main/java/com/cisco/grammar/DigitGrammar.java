package com.cisco.grammar;

/**
 * A keypad grammar: the tag each key stands for.
 */
public interface DigitGrammar {

    /** The keypad keys, in the order menus number them. */
    char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};

    /** The tag of a key, or null when the key is not in the grammar. */
    String getTag(Character key);

    /** Whether the key has a tag. */
    boolean isDefined(char key);
}
