package com.cisco.util;

/**
 * The properties have no file to watch.
 */
public class MonitoringNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public MonitoringNotSupportedException(String message) {
        super(message);
    }
}
