package com.cisco.perf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The performance counters of this process, as objects (kinds of thing counted) by id.
 */
public class PerfProvider {
    private final Map<Integer, PerfObject> objects = new ConcurrentHashMap<Integer, PerfObject>();

    /** The object of that id, made on first use. */
    public PerfObject getObject(int id) {
        PerfObject o = objects.get(id);
        if (o == null) {
            objects.putIfAbsent(id, new PerfObject(id));
            o = objects.get(id);
        }
        return o;
    }
}
