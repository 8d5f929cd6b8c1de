package com.cisco.wf.subsystems.routeandqueue.utils;

/**
 * Helpers shared by the route-and-queue statistics entities.
 */
public enum SystemUtils {
    INSTANCE;

    /** A duration in milliseconds as hours:minutes:seconds (hours may pass 24). */
    public String getFormattedTimeValue(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format("%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }
}
