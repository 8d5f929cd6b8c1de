package com.cisco.cluster;

/**
 * Changes of this cluster value cannot be watched.
 */
public class MonitoringNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public MonitoringNotSupportedException(String message) {
        super(message);
    }
}
