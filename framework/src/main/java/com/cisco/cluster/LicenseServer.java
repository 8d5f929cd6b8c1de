package com.cisco.cluster;

/**
 * The licence server the {@link License} client asks: whether a feature may be used, and how
 * many seats or ports of it are licensed and free.
 */
public interface LicenseServer {
    boolean checkout(String feature);

    int getLicensedCount(String feature);

    int getAvailableCount(String feature);

    /** Reserves count of the pool's seats for a key (a campaign); false if refused. */
    boolean reserve(String key, String pool, int count);

    void release(String key);

    int getDeploymentType();

    String getPlatformType();
}
