package com.cisco.log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A catalog whose messages are given as a list by {@link #getContents()}, read on first use.
 */
public abstract class ListLogCatalog extends LogCatalog {
    private Map<String, LogDefinition> definitions;

    protected ListLogCatalog(String facility, String subFacility, Locale locale) {
        super(facility, subFacility, locale);
    }

    protected abstract LogDefinition[] getContents();

    public synchronized LogDefinition getDefinition(String mnemonic) {
        if (definitions == null) {
            definitions = new HashMap<String, LogDefinition>();
            for (LogDefinition d : getContents()) {
                definitions.put(d.getName(), d);
            }
        }
        return definitions.get(mnemonic);
    }
}
