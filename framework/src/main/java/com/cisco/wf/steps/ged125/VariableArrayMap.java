package com.cisco.wf.steps.ged125;

/**
 * A {@link VariableMap} of an array expanded call variable, with the element index.
 */
class VariableArrayMap extends VariableMap
{
    static final long serialVersionUID = 1L;

    private int arrayIndex = -1;

    public int getArrayIndex() { return arrayIndex; }
}
