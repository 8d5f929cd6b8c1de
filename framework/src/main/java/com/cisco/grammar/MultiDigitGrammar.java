package com.cisco.grammar;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A keypad grammar built key by key: each key gives a tag. It resolves to itself as a
 * DigitGrammar.
 */
public class MultiDigitGrammar implements Recognizable, DigitGrammar, Serializable {

    private final Map<Character, String> tags = new LinkedHashMap<Character, String>();

    public void add(char key, String tag) {
        tags.put(Character.valueOf(key), tag);
    }

    public boolean isDefined(char key) {
        return tags.containsKey(Character.valueOf(key));
    }

    public String getTag(Character key) {
        return tags.get(key);
    }

    /** The keys and their tags, in the order they were added. */
    protected Map<Character, String> getTags() {
        return tags;
    }

    public Object resolve(Class form, GrammarContext context) throws GrammarException {
        if (form.isInstance(this)) return this;
        throw new GrammarException("a keypad grammar has no " + form.getName() + " form");
    }

    public String toString() {
        return getClass().getSimpleName() + tags;
    }
}
