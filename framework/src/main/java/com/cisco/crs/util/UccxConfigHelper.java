package com.cisco.crs.util;

import com.cisco.crs.rmcm.IAQJtapiProviderConfig;

/**
 * Reads settings out of the configuration records.
 */
public class UccxConfigHelper {
    /** The application user the resource manager logs in to the JTAPI provider with. */
    public static String getRmCmApplicationUser(IAQJtapiProviderConfig cfg) {
        return cfg.getUserID();
    }
}
