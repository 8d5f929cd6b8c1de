/*
 * Caches the HTTP proxy host and port from the system parameters record in a singleton created on
 * first use. getInstance reads the record once and then registers the instance, so every config
 * event reads both values again. If registration fails, the first read stays in place. Callers get
 * the cached Optionals without touching the record.
 */
package com.cisco.wfframework.system;

import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigListener;
import com.cisco.crs.sysparams.SystemParamsConfig;
import com.google.common.base.Optional;

/**
 * Keeps the system parameters the steps read (the HTTP proxy: fields httpproxyhostname and
 * httpproxyport of the system parameters record), read again whenever the record changes.
 */
public final class SystemParamsConfigListener implements ConfigListener {

    private static SystemParamsConfigListener instance;

    /**
     * Volatile so that a reload triggered by a config event is seen by getter callers without
     * locking. Host and port are written one after the other, so a reader may briefly see a new
     * host with an old port.
     */
    private volatile Optional<String> proxyHost = Optional.absent();
    private volatile Optional<String> proxyPort = Optional.absent();

    private SystemParamsConfigListener() {
    }

    public static synchronized SystemParamsConfigListener getInstance() {
        if (instance == null) {
            instance = new SystemParamsConfigListener();
            // Loaded before the listener is added, so the first caller already sees values.
            instance.load();
            try {
                SystemParamsConfig.addConfigListener(instance);
            } catch (Exception e) {
                // values stay as read now
            }
        }
        return instance;
    }

    private void load() {
        try {
            SystemParamsConfig c = SystemParamsConfig.getSystemParamsConfig();
            proxyHost = field(c, "httpproxyhostname");
            proxyPort = field(c, "httpproxyport");
        } catch (Exception e) {
            proxyHost = Optional.absent();
            proxyPort = Optional.absent();
        }
    }

    private static Optional<String> field(SystemParamsConfig c, String name) {
        Object v = c == null ? null : c.getHeader().getObject(name);
        // A null or empty value becomes absent. For example, an empty port string gives
        // Optional.absent().
        return v == null || v.toString().length() == 0 ? Optional.<String>absent() : Optional.of(v.toString());
    }

    public Optional<String> getCachedHttpProxyHostName() {
        return proxyHost;
    }

    public Optional<String> getCachedHttpProxyPort() {
        return proxyPort;
    }

    public void configCreated(ConfigEvent event) {
        load();
    }

    public void configModified(ConfigEvent event) {
        load();
    }

    public void configDeleted(ConfigEvent event) {
        load();
    }

    public void configRefresh(ConfigEvent event) {
        load();
    }

    public void configRefreshAll(ConfigEvent event) {
        load();
    }
}
