package com.cisco.perf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The counters of one counted thing, by counter id.
 */
public class PerfInstance {
    private final PerfObject object;
    private final String name;
    private final Map<Integer, PerfCounter> counters = new ConcurrentHashMap<Integer, PerfCounter>();

    PerfInstance(PerfObject object, String name) {
        this.object = object;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The counter of that id, made on first use. */
    public PerfCounter getCounter(int id) {
        PerfCounter c = counters.get(id);
        if (c == null) {
            counters.putIfAbsent(id, new PerfCounter());
            c = counters.get(id);
        }
        return c;
    }

    /** Takes this instance out of its object. */
    public void close() {
        object.remove(this);
    }
}
