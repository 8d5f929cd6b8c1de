package com.cisco.call;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The call data contexts of the calls in this engine, keyed by call id.
 */
public class CallDataContextMap {
    private static final CallDataContextMap INSTANCE = new CallDataContextMap();

    private final ConcurrentHashMap<String, CallDataContext> contexts = new ConcurrentHashMap<>();

    public static CallDataContextMap instance() {
        return INSTANCE;
    }

    public boolean containsKey(String id) {
        return contexts.containsKey(id);
    }

    public void create(CallDataContext context, String id) {
        contexts.put(id, context);
    }

    public CallDataContext get(String id) {
        return contexts.get(id);
    }

    /** The context of the call, made with the given parameters if the call has none yet. */
    public CallDataContext get(CallDataParameters params, String id) {
        return contexts.computeIfAbsent(id, k -> new CallDataContext(params, k));
    }

    public CallDataContext remove(String id) {
        return contexts.remove(id);
    }
}
