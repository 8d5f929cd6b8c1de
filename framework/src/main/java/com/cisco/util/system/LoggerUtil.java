package com.cisco.util.system;

import java.util.Map;

/**
 * Masks caller data (numbers, call variables) before it is written to a trace: all but the
 * last 4 characters become '*'.
 */
public final class LoggerUtil {
    private static final int SHOWN = 4;

    private LoggerUtil() {
    }

    public static String mask(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) sb.append(i < s.length() - SHOWN ? '*' : s.charAt(i));
        return sb.toString();
    }

    /** Appends "prefix1: v1, prefix2: v2 ..." with each value masked. */
    public static void bulkMask(StringBuffer buf, String prefix, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) buf.append(", ");
            buf.append(prefix).append(i + 1).append(": ").append(mask(values[i]));
        }
    }

    /** Appends "{key=value, ...}" with each value masked, and returns buf. */
    public static StringBuffer maskMap(Map<?, ?> map, StringBuffer buf) {
        buf.append('{');
        if (map != null) {
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) buf.append(", ");
                first = false;
                buf.append(e.getKey()).append('=').append(mask(e.getValue() == null ? null : e.getValue().toString()));
            }
        }
        return buf.append('}');
    }
}
