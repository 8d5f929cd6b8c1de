package com.cisco.app;

import com.cisco.wfapi.WFExecutionException;

/**
 * An application could not be started or failed.
 */
public class ApplicationException extends WFExecutionException {
    private static final long serialVersionUID = 1L;

    public ApplicationException() {
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    private final java.util.Map<String, Object> attributes = new java.util.HashMap<String, Object>();

    /** Data attached to the exception by who threw it, under a key. */
    public synchronized Object get(String key) {
        return attributes.get(key);
    }

    public synchronized Object put(String key, Object value) {
        return attributes.put(key, value);
    }

    public synchronized Object remove(String key) {
        return attributes.remove(key);
    }

    public synchronized void clear() {
        attributes.clear();
    }
}
