package com.cisco.grammar;

import java.util.Locale;

/**
 * What a grammar is resolved with: the contact's locales (with a temporary override on top)
 * and its context values.
 */
public interface GrammarContext {

    int getId();

    Object getImplId();

    Locale getLocale();

    Locale[] getLocales();

    void addOverride(Locale locale);

    void removeOverride();

    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);

    boolean containsKey(String key);
}
