/*
 * Checked exception raised when cluster nodes could not be told to refresh a cache, optionally
 * carrying the underlying failure.
 */
package com.cisco.wf.admin.iaq.util;

public class CacheUpdateNotificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheUpdateNotificationException(String message) {
        super(message);
    }

    public CacheUpdateNotificationException(String message, Exception exception) {
        super(message, exception);
    }
}
