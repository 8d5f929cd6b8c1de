package com.cisco.wfframework.system;

import com.cisco.config.Config;
import com.google.common.base.Optional;

import java.util.Properties;

/**
 * Keeps the system parameters the steps read (the HTTP proxy), taken from
 * conf/SystemParameters.properties (HttpProxyHostName, HttpProxyPort) when first asked.
 */
public final class SystemParamsConfigListener {

    private static final SystemParamsConfigListener INSTANCE = new SystemParamsConfigListener();

    private volatile Properties params;

    private SystemParamsConfigListener() {
    }

    public static SystemParamsConfigListener getInstance() {
        return INSTANCE;
    }

    public Optional<String> getCachedHttpProxyHostName() {
        return get("HttpProxyHostName");
    }

    public Optional<String> getCachedHttpProxyPort() {
        return get("HttpProxyPort");
    }

    private Optional<String> get(String key) {
        if (params == null) {
            try {
                params = Config.getProperties("SystemParameters.properties");
            } catch (Exception e) {
                params = new Properties();
            }
        }
        return Optional.fromNullable(params.getProperty(key));
    }
}
