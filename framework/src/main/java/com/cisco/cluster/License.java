package com.cisco.cluster;

import java.util.List;

import com.cisco.lang.sync.Async;
import com.cisco.lang.sync.AsyncSemaphore;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licence client of this node: every question goes to the licence server; nothing is
 * granted here.
 */
public class License {
    private final LicenseServer server;
    private final List<LicenseObserver> observers = new CopyOnWriteArrayList<LicenseObserver>();

    public License(LicenseServer server) {
        this.server = server;
    }

    /** Whether the feature is licensed. */
    public boolean checkout(String feature) {
        return server.checkout(feature);
    }

    /** Whether the feature is licensed; the flag is passed to the server with the question. */
    public boolean checkout(String feature, boolean flag) {
        return server.checkout(feature);
    }

    /** How many seats or ports of the feature are licensed. */
    public int get(String feature) {
        return server.getLicensedCount(feature);
    }

    public int getAvailablePermits(String feature) {
        return server.getAvailableCount(feature);
    }

    /**
     * The permits of a licence key (e.g. IVR_PORTS or a campaign's key), counted in the given
     * pool: as many as the server licenses for the key.
     */
    public Async getAsync(String key, String pool) {
        return new AsyncSemaphore(server.getLicensedCount(key), pool + ":" + key);
    }

    public void configureLicenseCountForCampaign(String campaignKey, int count) {
        server.reserve(campaignKey, "IVR_PORTS", count);
    }

    public void deleteLicenseCountForCampaign(String campaignKey) {
        server.release(campaignKey);
    }

    public int getDeploymentType() {
        return server.getDeploymentType();
    }

    public String getPlatformType() {
        return server.getPlatformType();
    }

    public void addObserver(LicenseObserver o) throws MonitoringNotSupportedException {
        observers.add(o);
    }

    public void removeObserver(LicenseObserver o) {
        observers.remove(o);
    }

    /** Tells the observers that the server's licences changed. */
    public void licensesChanged() {
        for (LicenseObserver o : observers) o.update(this);
    }
}
