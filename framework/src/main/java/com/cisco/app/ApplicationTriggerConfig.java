package com.cisco.app;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.sip.OutboundTriggerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Trigger records by trigger type name: a listener added for a type hears about the records
 * of that type's config class.
 */
public final class ApplicationTriggerConfig {

    private static final Map<String, Class<? extends Config>> TYPES =
        new HashMap<String, Class<? extends Config>>();

    static {
        TYPES.put("Cisco Outbound Trigger", OutboundTriggerConfig.class);
    }

    private ApplicationTriggerConfig() {
    }

    public static void addConfigListener(String type, ConfigListener l) throws ConfigException {
        Class<? extends Config> c = TYPES.get(type);
        if (c == null) {
            throw new IllegalArgumentException("unknown trigger type " + type);
        }
        Config.addConfigListener(c, l);
    }
}
