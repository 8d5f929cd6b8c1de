/*
 * Holds one task's variables as three parallel lists, filled in order from a context definition.
 * Variables can be read by name or index, set with a type check, added and removed. Each method
 * that touches the lists is synchronized on the instance, so a name lookup and the read at the
 * index it finds happen under one lock.
 */
package com.cisco.wfframework.engine.core;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFModifiableContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The variables of one task with their values, starting from the definition's initial
 * values. Variables can be added (a task's private context).
 */
public class WFContextImpl implements WFModifiableContext {

    /**
     * The three lists are parallel: index i of each describes one variable, so every add and
     * remove must change all three at the same index.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<Class> types = new ArrayList<Class>();
    private final List<Object> values = new ArrayList<Object>();

    public WFContextImpl(WFContextDefinition def) {
        // A null definition leaves the context empty instead of failing.
        for (int i = 0; def != null && i < def.getSize(); i++) {
            names.add(def.getName(i));
            types.add(def.getType(i));
            values.add(def.getValue(i));
        }
    }

    public synchronized int getSize() {
        return names.size();
    }

    public synchronized Enumeration getNames() {
        // Enumerates a copy, so a caller walking the names is not disturbed by later adds or
        // removes.
        return Collections.enumeration(new ArrayList<String>(names));
    }

    public synchronized int indexOf(String name) {
        // Returns -1 when absent; add refuses duplicates, so the first match is the only one.
        return names.indexOf(name);
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    public synchronized String getName(int index) {
        return names.get(index);
    }

    public synchronized Class getType(String name) {
        int i = indexOf(name);
        return i < 0 ? null : types.get(i);
    }

    public synchronized Class getType(int index) {
        return types.get(index);
    }

    public String getTypeName(String name) {
        Class c = getType(name);
        return c == null ? null : c.getName();
    }

    public String getTypeName(int index) {
        return getType(index).getName();
    }

    public synchronized Object getValue(String name) {
        int i = indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    public synchronized Object getValue(int index) {
        return values.get(index);
    }

    public synchronized void setValue(int index, Object value) {
        Class type = types.get(index);
        // A null value, or a variable whose type is null, skips the check. Storing an Integer in a
        // String variable throws and keeps the old value.
        if (value != null && type != null && !type.isInstance(value)) {
            throw new IllegalArgumentException(value.getClass().getName() + " cannot be stored in "
                + names.get(index) + " of type " + type.getName());
        }
        values.set(index, value);
    }

    public synchronized int add(String name, String typeName, Object value) {
        if (indexOf(name) >= 0) {
            throw new IllegalArgumentException("variable " + name + " exists");
        }
        Class type;
        try {
            // Loads the class without initializing it, through the calling thread's context class
            // loader.
            type = Class.forName(typeName, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("unknown type " + typeName + " of " + name);
        }
        names.add(name);
        types.add(type);
        // A null placeholder comes first so that setValue can check the value against the new type
        // at its index; if that check fails, remove drops all three entries before rethrowing,
        // leaving the context as it was.
        values.add(null);
        try {
            setValue(names.size() - 1, value);
        } catch (IllegalArgumentException e) {
            remove(name);
            throw e;
        }
        return names.size() - 1;
    }

    public synchronized void remove(String name) {
        int i = indexOf(name);
        if (i >= 0) {
            // Later variables shift down by one, so an index kept from an earlier call may now
            // name another variable.
            names.remove(i);
            types.remove(i);
            values.remove(i);
        }
    }
}
