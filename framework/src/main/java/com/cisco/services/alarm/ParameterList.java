package com.cisco.services.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The named values an alarm is sent with, in the order they were added.
 */
public class ParameterList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public ParameterList addParameter(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int size() { return names.size(); }

    public String getName(int i) { return names.get(i); }

    public Object getValue(int i) { return values.get(i); }

    /** Each parameter as "name=value". */
    public Object[] toArray() {
        Object[] a = new Object[names.size()];
        for (int i = 0; i < a.length; i++) a[i] = names.get(i) + "=" + values.get(i);
        return a;
    }
}
