/*
 * Answers handoff events with a fixed probe header. Only a PROBE event returns the header given to
 * the constructor; every other event, recognized or not, returns "error".
 */
package com.cisco.wf.subsystems.callcontrol.ccbhandoff;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Map;

public class CcbHandoffImpl implements LogLevels {
    public static final String ccberror = "error";

    protected String probeHeader = ccberror;

    /**
     * These codes differ from CCBConstants.CcbEvt: here WAIT is 3 and there is no NOINTERCEPT, so
     * the two sets must not be mixed.
     */
    public static class CcbEvt {
        public static final int INVALID = -1;

        public static final int PROBE = 0;

        public final static int DISCONNECT = 1;

        public final static int INTERCEPT = 2;

        public final static int WAIT = 3;

        public final static int RECONNECT = 4;
    }

    /**
     * Requires an exact match ignoring case, unlike the substring match in CCBConstants.getEvent;
     * a null evt throws NullPointerException.
     */
    public static int getEvent(String evt) {
        int retVal = CcbEvt.INVALID;

        if (evt.equalsIgnoreCase("PROBE")) {
            retVal = CcbEvt.PROBE;
        } else if (evt.equalsIgnoreCase("DISCONNECT")) {
            retVal = CcbEvt.DISCONNECT;
        } else if (evt.equalsIgnoreCase("INTERCEPT")) {
            retVal = CcbEvt.INTERCEPT;
        } else if (evt.equalsIgnoreCase("WAIT")) {
            retVal = CcbEvt.WAIT;
        } else if (evt.equalsIgnoreCase("RECONNECT")) {
            retVal = CcbEvt.RECONNECT;
        }

        return retVal;
    }

    private final Log ccLog;

    /**
     * hdr must not be null. ccLog is not checked here, but handleEvent calls it on every event.
     */
    public CcbHandoffImpl(String hdr, Log ccLog) {
        if (hdr == null) {
            throw new NullPointerException("illegal null cImpl");
        }
        this.probeHeader = hdr;
        this.ccLog = ccLog;
    }

    public String getCcProbeHeader() {
        return probeHeader;
    }

    public String handleEvent(String eventType, Map<Integer, Integer> m) {
        if (ccLog.isEnabled(XDEBUG))
            ccLog.debug(XDEBUG, "CCHandoffImpl ::handleEvent Event recieved "
                    + eventType);
        int evt = getEvent(eventType);
        switch (evt) {
        case CcbEvt.PROBE:
            return getCcProbeHeader();
        default:
            break;
        }
        return ccberror;
    }
}
