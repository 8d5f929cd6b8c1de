package com.cisco.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A bundle given in code as {key, value} pairs by {@link #getContents()}.
 */
public abstract class ListResourceBundle extends ResourceBundle {
    private Map<String, Object> contents;

    protected ListResourceBundle() {
    }

    /** A bundle that says which locale it is for. */
    protected ListResourceBundle(java.util.Locale locale) {
        super(locale);
    }

    protected abstract Object[][] getContents();

    private synchronized Map<String, Object> contents() {
        if (contents == null) {
            contents = new HashMap<String, Object>();
            for (Object[] pair : getContents()) contents.put((String) pair[0], pair[1]);
        }
        return contents;
    }

    protected Object handleGetObject(String key) {
        return contents().get(key);
    }

    public Enumeration<String> getKeys() {
        return Collections.enumeration(contents().keySet());
    }
}
