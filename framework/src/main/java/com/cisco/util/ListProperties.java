package com.cisco.util;

/**
 * Properties given in code as a list of {key, value} pairs by {@link #getContents()}; values
 * that are not strings are stored by their text.
 */
public abstract class ListProperties extends java.util.Properties {
    private static final long serialVersionUID = 1L;

    protected ListProperties() {
        for (Object[] pair : getContents()) {
            setProperty(String.valueOf(pair[0]), String.valueOf(pair[1]));
        }
    }

    protected abstract Object[][] getContents();
}
