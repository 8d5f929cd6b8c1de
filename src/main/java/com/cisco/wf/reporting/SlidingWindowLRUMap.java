package com.cisco.wf.reporting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class SlidingWindowLRUMap.
 */
public class SlidingWindowLRUMap<K, V> extends LinkedHashMap<K, V>{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 2364283078768645226L;
    
    /** The max entries. */
    private final int maxEntries;

    /**
     * Instantiates a new sliding window lru map.
     *
     * @param maxEntries the max entries
     */
    public SlidingWindowLRUMap(int maxEntries) {
        // accessOrder false keeps insertion order, so eviction drops the earliest inserted key
        // even if it was read recently. Load factor 1.
        super(maxEntries,1,false);
        this.maxEntries = maxEntries;
    }
    
    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    @Override
    protected synchronized boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Returning true after a put removes the eldest entry, so the map never holds more than
        // maxEntries.
        return super.size() > maxEntries;
    }
}
