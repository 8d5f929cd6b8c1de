package com.cisco.wfframework.obj;

import java.io.Serializable;

/**
 * A variable of a context definition: its name, the name of its type and its initial value.
 */
public class WFNameValuePair implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String typeName;
    private final Object value;

    public WFNameValuePair(String name, String typeName, Object value) {
        this.name = name;
        this.typeName = typeName;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public Object getValue() {
        return value;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return name + ":" + typeName + "=" + value;
    }
}
