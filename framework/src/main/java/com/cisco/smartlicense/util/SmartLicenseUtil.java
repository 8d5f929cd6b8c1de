package com.cisco.smartlicense.util;

import com.cisco.log.Log;

/**
 * Helpers of the smart-licence reporting.
 */
public final class SmartLicenseUtil {
    private static final Log LOG = Log.getLog("LIB_LICENSE");

    private SmartLicenseUtil() {
    }

    /** Raises the named monitoring alert (a log entry under that mnemonic). */
    public static void raiseRTMTAlert(String alertName) {
        LOG.log(alertName, new Object[] {"LIB_LICENSE"});
    }
}
