/*
 * Keeps a class-wide registry of every constructed application record. A record with a real id is
 * keyed by that id in appMap, and one built with NO_ID goes into appSet. The constructor registers
 * each instance, dispose unregisters it, and get and getAll read the registry, all under the class
 * lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.util.CompoundIterator;
import com.cisco.util.UnmodifiableIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApplicationData {

    public static final int NO_ID = -1;

    static Map appMap = new HashMap(25);

    static Set appSet = new HashSet(25);

    private static final synchronized void add(ApplicationData app) {
        int id = app.getId();

        if (id != NO_ID) {
            Integer key = Integer.valueOf(id);
            // A later record with the same id replaces the earlier entry here.
            appMap.put(key, app);
        } else {
            appSet.add(app);
        }
    }

    private static final synchronized void remove(ApplicationData app) {
        int id = app.getId();

        if (id != NO_ID) {
            Integer key = Integer.valueOf(id);
            ApplicationData old = (ApplicationData) appMap.get(key);
            // Drops the entry only while it still equals this object, so disposing an older record
            // whose id was taken over by a newer one keeps the newer entry.
            if (app.equals(old)) {
                appMap.remove(key);
            }
        } else {
            appSet.remove(app);
        }
    }

    static final synchronized ApplicationData get(int id) {

        return (ApplicationData) appMap.get(id);
    }

    /**
     * Copies both collections under the lock, so the iterator walks a snapshot that later add or
     * remove calls don't change.
     */
    static final synchronized Iterator getAll() {
        return new UnmodifiableIterator(new CompoundIterator(new ArrayList(appMap.values()).iterator(),
                new ArrayList(appSet).iterator()));
    }

    protected final int id;
    protected final String name;

    /**
     * Always throws, so every instance has a non-null name and is registered through the other
     * constructors.
     */
    protected ApplicationData() {
        this.id = NO_ID;
        this.name = null;
        throw new IllegalArgumentException("invalid constructor");
    }

    protected ApplicationData(String name) {
        this(name, NO_ID);
    }

    protected ApplicationData(String name, int id) {
        if (name == null) {
            throw new IllegalArgumentException("invalid null application name");
        }
        this.id = id;
        this.name = name;
        // Registration happens in this base constructor, before any subclass constructor body
        // runs.
        add(this);
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    protected void dispose() {
        // Make call to remove this object from the application map table
        remove(this);
    }

    public String toString() {
        return "App["
                + ((getId() != NO_ID) ? ("id=" + getId() + ", ") : "")
                + "name=" + getName() + "]";
    }
}
