package com.cisco.util;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map whose entries are dropped when their time to live has passed.
 */
public class TimedEntriesMap<K, V> {
    private final Map<K, V> map;
    private final Map<K, TimerTask> expiries;
    private final Timer timer = new Timer("TimedEntriesMap", true);

    public TimedEntriesMap(int initialCapacity) {
        map = new ConcurrentHashMap<K, V>(initialCapacity);
        expiries = new ConcurrentHashMap<K, TimerTask>(initialCapacity);
    }

    /** Puts the entry, to be dropped after timeToLiveMillis. */
    public synchronized V put(final K key, V value, long timeToLiveMillis) {
        cancel(key);
        TimerTask t = new TimerTask() {
            public void run() {
                synchronized (TimedEntriesMap.this) {
                    if (expiries.get(key) == this) {
                        expiries.remove(key);
                        map.remove(key);
                    }
                }
            }
        };
        expiries.put(key, t);
        timer.schedule(t, Math.max(0, timeToLiveMillis));
        return map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * The value of the key while its time to live lasts. The entry stays: its callers look it up
     * more than once (a check, then the get) and take it out through remove.
     */
    public V get(K key, boolean checkExpiry) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized V remove(K key) {
        cancel(key);
        return map.remove(key);
    }

    private void cancel(K key) {
        TimerTask t = expiries.remove(key);
        if (t != null) t.cancel();
    }

    /** Drops every entry and stops the timer; the map is not used after. */
    public synchronized void clearAndDestroy() {
        timer.cancel();
        expiries.clear();
        map.clear();
    }
}
