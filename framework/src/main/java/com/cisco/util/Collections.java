/*
 * Hands most calls straight to java.util.Collections under the same names and types, so the
 * program can call one helper class for them. It adds one thing of its own: a synchronizing
 * wrapper for MultiLevelMap.
 */
package com.cisco.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collection helpers the program uses (those of java.util.Collections it calls).
 */
public final class Collections {
    /**
     * Private, so this class of static helpers is never instantiated.
     */
    private Collections() {
    }

    public static <K, V> Map<K, V> synchronizedMap(Map<K, V> m) {
        return java.util.Collections.synchronizedMap(m);
    }

    public static <T> Set<T> synchronizedSet(Set<T> s) {
        return java.util.Collections.synchronizedSet(s);
    }

    public static <T> List<T> synchronizedList(List<T> l) {
        return java.util.Collections.synchronizedList(l);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> m) {
        return java.util.Collections.unmodifiableMap(m);
    }

    public static <T> Set<T> unmodifiableSet(Set<? extends T> s) {
        return java.util.Collections.unmodifiableSet(s);
    }

    /**
     * Like java.util.Collections.max, throws NoSuchElementException on an empty collection.
     */
    public static <T extends Object & Comparable<? super T>> T max(Collection<? extends T> c) {
        return java.util.Collections.max(c);
    }

    public static <T> T max(Collection<? extends T> c, Comparator<? super T> comp) {
        return java.util.Collections.max(c, comp);
    }

    /** A map whose every call holds the lock of the returned map. */
    public static MultiLevelMap synchronizedMultiLevelMap(final MultiLevelMap m) {
        // Each method is synchronized on this anonymous wrapper, not on m. Callers must go through
        // the returned map only, since calls made on m directly take no lock.
        return new MultiLevelMap() {
            public synchronized Object get(Object key1, Object key2) {
                return m.get(key1, key2);
            }

            public synchronized Object put(Object key1, Object key2, Object value) {
                return m.put(key1, key2, value);
            }

            public synchronized boolean containsKey(Object key1, Object key2) {
                return m.containsKey(key1, key2);
            }

            public synchronized Object remove(Object key1, Object key2) {
                return m.remove(key1, key2);
            }

            // Runs under the same lock, so a clear is never interleaved with a get or put made
            // through this wrapper.
            public synchronized void clear() {
                m.clear();
            }
        };
    }
}
