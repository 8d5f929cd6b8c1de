/*
 * Holds the timer bounds and defaults, in milliseconds, that CcbService uses to check its
 * configured command timeouts, the "error" reply string, and the event codes that getEvent maps
 * command strings onto.
 */
package com.cisco.wf.subsystems.callcontrol.ccbhandoff;

import java.util.Locale;

public class CCBConstants {

    /**
     * Each MIN/MAX pair is an inclusive range; a configured value outside it is ignored and the
     * matching DEF value is kept.
     */
    public static final long CCB_MIN_INTERCEPT_TIMEOUT = 2000;
    public static final long CCB_MAX_INTERCEPT_TIMEOUT = 8000;
    public static final long CCB_DEF_INTERCEPT_TIMEOUT = 2000;

    public static final long CCB_MIN_DISCONNECT_TIMEOUT = 4000;
    public static final long CCB_MAX_DISCONNECT_TIMEOUT = 8000;
    public static final long CCB_DEF_DISCONNECT_TIMEOUT = 4000;

    public static final long CCB_MIN_RECONNECT_TIMEOUT = 60000;
    public static final long CCB_MAX_RECONNECT_TIMEOUT = 180000;
    public static final long CCB_DEF_RECONNECT_TIMEOUT = 120000;

    public static final String CcbError = "error";

    public static class CcbEvt {
        public static final int INVALID = -1;

        public static final int PROBE = 0;

        public final static int DISCONNECT = 1;

        public final static int INTERCEPT = 2;

        public final static int NOINTERCEPT = 3;

        public final static int WAIT = 4;

        public final static int RECONNECT = 5;
    }

    /**
     * Matches by case-insensitive substring and the first hit wins, so "wait secs=5" gives WAIT.
     * NOINTERCEPT is tested before INTERCEPT because every NOINTERCEPT string also contains
     * INTERCEPT. Unmatched text gives INVALID, and a null evt throws NullPointerException.
     */
    public static int getEvent(String evt) {
        int retVal = CcbEvt.INVALID;

        if (evt.toUpperCase(Locale.ENGLISH).contains("PROBE")) {
            retVal = CcbEvt.PROBE;
        } else if (evt.toUpperCase(Locale.ENGLISH).contains("DISCONNECT")) {
            retVal = CcbEvt.DISCONNECT;
        } else if (evt.toUpperCase(Locale.ENGLISH).contains("NOINTERCEPT")) {
            retVal = CcbEvt.NOINTERCEPT;
        } else if (evt.toUpperCase(Locale.ENGLISH).contains("INTERCEPT")) {
            retVal = CcbEvt.INTERCEPT;
        } else if (evt.toUpperCase(Locale.ENGLISH).contains("WAIT")) {
            retVal = CcbEvt.WAIT;
        } else if (evt.toUpperCase(Locale.ENGLISH).contains("RECONNECT")) {
            retVal = CcbEvt.RECONNECT;
        }

        return retVal;
    }
}
