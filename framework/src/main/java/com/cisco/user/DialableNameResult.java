package com.cisco.user;

import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.GrammarMatchingException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users a dialable name grammar matched for the digits entered so far; more digits narrow it.
 */
public class DialableNameResult {

    private final String digits;
    /** User id to dialable name, in store order. */
    private final Map<String, String> names;
    private final List<String> ids;

    DialableNameResult(String digits, Map<String, String> names) {
        this.digits = digits;
        this.names = names;
        this.ids = new ArrayList<String>(names.keySet());
    }

    /** The users of this result whose name also matches the further digits. */
    public DialableNameResult matches(String more, GrammarContext context) throws GrammarMatchingException {
        String d = digits + more;
        Map<String, String> left = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : names.entrySet()) {
            if (e.getValue().startsWith(d)) {
                left.put(e.getKey(), e.getValue());
            }
        }
        if (left.isEmpty()) {
            throw new GrammarMatchingException("no user name matches " + d);
        }
        return new DialableNameResult(d, left);
    }

    /** The digits this result matched. */
    public String getDigits() {
        return digits;
    }

    public int size() {
        return ids.size();
    }

    /** The id of the i-th user matched. */
    public String getUser(int i) {
        return ids.get(i);
    }

    /** The ids of the users matched. */
    public Iterator getUsers() {
        return ids.iterator();
    }
}
