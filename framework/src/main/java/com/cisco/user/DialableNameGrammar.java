package com.cisco.user;

import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.GrammarException;
import com.cisco.grammar.GrammarMatchingException;
import com.cisco.grammar.Recognizable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dialable names of all users in the store: keys a caller entered match the users whose name
 * spelling starts with them.
 */
public class DialableNameGrammar implements Recognizable {

    public Object resolve(Class form, GrammarContext context) throws GrammarException {
        if (form.isInstance(this)) {
            return this;
        }
        throw new GrammarException("a dialable name grammar has no " + form.getName() + " form");
    }

    /** The users whose dialable name starts with the digits; GrammarMatchingException if none. */
    public DialableNameResult matches(String digits, GrammarContext context) throws GrammarMatchingException {
        Map<String, String> names = new LinkedHashMap<String, String>();
        try {
            for (User u : User.all()) {
                try {
                    names.put(u.getId(), ((DialableNameCapability) u.getCapability(DialableNameCapability.class)).getDigits());
                } catch (CapabilityNotFoundException ex) {
                    // no name to dial
                }
            }
        } catch (UserException ex) {
            GrammarMatchingException e = new GrammarMatchingException("reading the users: " + ex.getMessage());
            e.initCause(ex);
            throw e;
        }
        return new DialableNameResult("", names).matches(digits, context);
    }
}
