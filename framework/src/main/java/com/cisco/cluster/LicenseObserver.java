package com.cisco.cluster;

/**
 * Told when the licences of the cluster changed.
 */
public interface LicenseObserver {
    void update(License license);
}
