package com.cisco.License;

import com.cisco.cluster.LicenseServer;

/**
 * Stands in for the licence server (which can't be had): it refuses every feature and grants
 * no seats or ports.
 */
public class LicenseServerStandIn implements LicenseServer {
    public boolean checkout(String feature) {
        return false;
    }

    public int getLicensedCount(String feature) {
        return 0;
    }

    public int getAvailableCount(String feature) {
        return 0;
    }

    public boolean reserve(String key, String pool, int count) {
        return false;
    }

    public void release(String key) {
    }

    public int getDeploymentType() {
        return 0;
    }

    public String getPlatformType() {
        return "";
    }
}
