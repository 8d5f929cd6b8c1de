package com.cisco.wfapi;

/**
 * The variables of a running task, by index; the workflow runtime implements it.
 */
public interface WFContext {
    int indexOf(String name);

    void setValue(int index, Object value);
}
