package com.cisco.rtmt.util;

import com.cisco.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Raises a monitoring alert (a log entry under the alert's mnemonic) once a failure has
 * happened a set number of times; then counts again from zero.
 */
public final class RtmtAlertSender {
    private static final RtmtAlertSender INSTANCE = new RtmtAlertSender();

    private final Map<String, Integer> thresholds = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    private RtmtAlertSender() {
    }

    public static RtmtAlertSender getInstance() {
        return INSTANCE;
    }

    /** Sets the count at which each of the named alerts is raised. */
    public void setThreshold(int threshold, String[] alertNames) {
        for (String name : alertNames) {
            thresholds.put(name, threshold);
            counts.remove(name);
        }
    }

    /** Counts one occurrence; the alert is logged when the count reaches the threshold (1 if none is set). */
    public synchronized void raiseRtmtAlertOnThreshold(Log log, String alertName, Object[] params) {
        Integer threshold = thresholds.get(alertName);
        Integer count = counts.get(alertName);
        int n = (count == null ? 0 : count) + 1;
        if (n >= (threshold == null ? 1 : threshold)) {
            counts.remove(alertName);
            log.log(alertName, params);
        } else {
            counts.put(alertName, n);
        }
    }
}
