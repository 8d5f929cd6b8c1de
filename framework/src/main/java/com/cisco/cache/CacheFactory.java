/*
 * Holds one shared calendar cache created at class load; every call returns that same instance.
 */
package com.cisco.cache;

/**
 * The engine's caches.
 */
public final class CacheFactory {
    private static final CCCalendarCache CALENDARS = new CCCalendarCache();

    private CacheFactory() {
    }

    public static CCCalendarCache getCCCalendarCache() {
        return CALENDARS;
    }
}
