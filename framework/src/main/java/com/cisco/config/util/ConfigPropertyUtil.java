package com.cisco.config.util;

import com.cisco.config.Config;

/**
 * Settings of conf/wfengine.properties read in several places.
 */
public final class ConfigPropertyUtil {
    private ConfigPropertyUtil() {
    }

    /** Whether HTTPS clients check the server's host name against its certificate (default true). */
    public static boolean isVerifyHostnameEnabled() {
        try {
            String v = Config.getProperties("wfengine.properties").getProperty("com.cisco.https.VerifyHostname");
            return v == null || Boolean.parseBoolean(v.trim());
        } catch (Exception e) {
            return true;
        }
    }
}
