package com.cisco.util;

/**
 * A map whose values are found by a pair of keys.
 */
public interface MultiLevelMap {
    Object get(Object key1, Object key2);

    Object put(Object key1, Object key2, Object value);

    boolean containsKey(Object key1, Object key2);

    Object remove(Object key1, Object key2);

    void clear();
}
