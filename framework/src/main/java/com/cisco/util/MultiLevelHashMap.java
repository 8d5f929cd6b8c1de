/*
 * Stores values under a pair of keys: an outer hash map by the first key holds inner hash maps by
 * the second.
 */
package com.cisco.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link MultiLevelMap} over hash maps: the first key gives a map of the second.
 */
public class MultiLevelHashMap implements MultiLevelMap {
    private final Map<Object, Map<Object, Object>> map = new HashMap<Object, Map<Object, Object>>();

    public Object get(Object key1, Object key2) {
        Map<Object, Object> m = map.get(key1);
        // Gives null both for a missing pair and for a pair stored with a null value; containsKey
        // tells them apart.
        return m == null ? null : m.get(key2);
    }

    public Object put(Object key1, Object key2, Object value) {
        Map<Object, Object> m = map.get(key1);
        if (m == null) {
            // The inner map is created on the first put under key1.
            m = new HashMap<Object, Object>();
            map.put(key1, m);
        }
        return m.put(key2, value);
    }

    public boolean containsKey(Object key1, Object key2) {
        Map<Object, Object> m = map.get(key1);
        return m != null && m.containsKey(key2);
    }

    public Object remove(Object key1, Object key2) {
        Map<Object, Object> m = map.get(key1);
        if (m == null) return null;
        Object old = m.remove(key2);
        // Drops an inner map once it is empty, so the outer map keeps only first keys that still
        // hold pairs.
        if (m.isEmpty()) map.remove(key1);
        return old;
    }

    public void clear() {
        map.clear();
    }
}
