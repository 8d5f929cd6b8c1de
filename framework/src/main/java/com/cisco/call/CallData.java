package com.cisco.call;

import java.util.HashMap;

/**
 * The call data of a context as one change left it: the field changed (-1 when several or an
 * expanded variable changed), its value, all fields and the expanded variables.
 */
public class CallData {
    private final int fieldIndex;
    private final String[] fieldValues;
    private final HashMap eccValues;

    CallData(int fieldIndex, String[] fieldValues, HashMap eccValues) {
        this.fieldIndex = fieldIndex;
        this.fieldValues = fieldValues;
        this.eccValues = eccValues;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public String getFieldValue() {
        return fieldIndex < 0 ? null : fieldValues[fieldIndex];
    }

    public String[] getFieldValues() {
        return fieldValues;
    }

    public HashMap getEccValues() {
        return eccValues;
    }
}
