package com.cisco.log;

import java.io.Serializable;

/**
 * A severity of a log message: 0 (emergency) is the most severe, larger values are less.
 */
public class Level implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int value;

    protected Level(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public int getValue() { return value; }

    /** The log4j level this severity is written at. */
    org.apache.log4j.Level toLog4j() {
        if (value <= 2) return org.apache.log4j.Level.FATAL;
        if (value == 3) return org.apache.log4j.Level.ERROR;
        if (value == 4) return org.apache.log4j.Level.WARN;
        if (value <= 6) return org.apache.log4j.Level.INFO;
        if (value == 7) return org.apache.log4j.Level.DEBUG;
        return org.apache.log4j.Level.TRACE;
    }

    public boolean equals(Object o) {
        return o instanceof Level && ((Level) o).value == value;
    }

    public int hashCode() { return value; }

    public String toString() { return name; }
}
