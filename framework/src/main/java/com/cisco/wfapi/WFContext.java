package com.cisco.wfapi;

/**
 * The variables of a running workflow task with their current values.
 */
public interface WFContext extends WFContextDefinition {
    int indexOf(String name);

    /** Stores a value; an IllegalArgumentException if its type does not fit the variable. */
    void setValue(int index, Object value);

    /** Stores a value in the variable of that name. */
    default void setValue(String name, Object value) {
        setValue(indexOf(name), value);
    }
}
