package com.cisco.wfapi;

import java.util.Enumeration;

/**
 * The variables of a workflow (or of a step's private data): by index, their names, types
 * and initial values.
 */
public interface WFContextDefinition {

    /** Number of variables. */
    int getSize();

    Enumeration getNames();

    /** Index of the variable, or -1. */
    int indexOf(String name);

    boolean contains(String name);

    String getName(int index);

    Class getType(String name);

    Class getType(int index);

    String getTypeName(String name);

    String getTypeName(int index);

    /** The initial value (in a WFContext, the current value). */
    Object getValue(String name);

    Object getValue(int index);
}
