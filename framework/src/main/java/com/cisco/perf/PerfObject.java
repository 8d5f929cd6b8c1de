/*
 * Holds the named instances of one counted kind in a concurrent map; PerfProvider makes these
 * objects, and PerfInstance.close takes an instance back out through remove.
 */
package com.cisco.perf;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A kind of thing counted (calls, sessions), with one instance per thing (group, total).
 */
public class PerfObject {
    private final int id;
    private final Map<String, PerfInstance> instances = new ConcurrentHashMap<String, PerfInstance>();

    PerfObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public PerfInstance addInstance(int instanceId) {
        return addInstance(Integer.toString(instanceId));
    }

    public PerfInstance addInstance(String name) {
        PerfInstance i = new PerfInstance(this, name);
        // A second add under the same name replaces the earlier instance, and that earlier
        // instance's close then leaves the map unchanged, because remove matches both the name and
        // the instance.
        instances.put(name, i);
        return i;
    }

    public Collection<PerfInstance> getInstances() {
        return instances.values();
    }

    void remove(PerfInstance i) {
        instances.remove(i.getName(), i);
    }
}
