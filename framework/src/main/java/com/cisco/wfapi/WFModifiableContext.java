package com.cisco.wfapi;

/**
 * A context whose variables may be added and removed while the task runs (a task's private
 * context, where steps keep their resources).
 */
public interface WFModifiableContext extends WFContext {

    /** Adds a variable of the named type; returns its index. */
    int add(String name, String typeName, Object value);

    void remove(String name);
}
