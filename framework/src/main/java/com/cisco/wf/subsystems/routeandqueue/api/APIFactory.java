package com.cisco.wf.subsystems.routeandqueue.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the one implementation registered for each route-and-queue API interface.
 */
public final class APIFactory {
    private static final Map<Class<?>, Object> APIS = new ConcurrentHashMap<Class<?>, Object>();

    private APIFactory() {
    }

    /** The implementation registered for the API, or null while none is. */
    public static <T> T getInstance(Class<T> api) {
        return api.cast(APIS.get(api));
    }
}
