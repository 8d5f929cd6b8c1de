/*
 * Keeps a session's named values in one map behind synchronized methods, so several threads can
 * share it; put and remove return the key's previous value, or null.
 */
package com.cisco.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Named values applications keep for a session.
 */
public class SessionContext {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized Object put(String key, Object value) {
        return values.put(key, value);
    }

    public synchronized Object remove(String key) {
        return values.remove(key);
    }

    public synchronized Iterator keys() {
        // Iterates a copy of the keys, so later puts and removes leave the iterator as it was.
        return new ArrayList<String>(values.keySet()).iterator();
    }
}
