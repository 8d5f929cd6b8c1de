package com.cisco.user;

import com.cisco.grammar.Recognizable;

/**
 * A user's name as a caller spells it on the keypad: the last name then the first name, each
 * letter as its key (abc 2, def 3, ghi 4, jkl 5, mno 6, pqrs 7, tuv 8, wxyz 9). Users with a name
 * have it.
 */
public class DialableNameCapability extends Capability {

    private static final long serialVersionUID = 1L;

    private static final String KEYS = "22233344455566677778889999";

    DialableNameCapability(User user) {
        super(user);
    }

    /** The keys that spell this user's name; letters only, the rest is skipped. */
    public String getDigits() {
        String last = user.entity.getLastName();
        String first = user.entity.getFirstName();
        return toDigits((last == null ? "" : last) + (first == null ? "" : first));
    }

    /** The grammar of every user's dialable name. */
    public static Recognizable getNameGrammar() {
        return new DialableNameGrammar();
    }

    static String toDigits(String name) {
        StringBuilder b = new StringBuilder();
        for (char c : name.toLowerCase(java.util.Locale.ROOT).toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                b.append(KEYS.charAt(c - 'a'));
            }
        }
        return b.toString();
    }
}
