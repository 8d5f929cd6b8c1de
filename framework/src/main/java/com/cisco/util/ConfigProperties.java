package com.cisco.util;

/**
 * Settings read from properties (which may change while the program runs), falling back to
 * defaults for keys they don't have.
 */
public class ConfigProperties {
    /** The settings: the properties' value of a key, else the default's. */
    public final java.util.Properties config;

    public ConfigProperties(final java.util.Properties properties, final java.util.Properties defaults) {
        config = new java.util.Properties() {
            private static final long serialVersionUID = 1L;

            public String getProperty(String key) {
                String v = properties.getProperty(key);
                return v != null ? v : defaults == null ? null : defaults.getProperty(key);
            }
        };
    }

    public String getProperty(String key) {
        return config.getProperty(key);
    }

    /** Where a subclass traces problems with the settings. */
    protected void log(Object source, String message, Throwable throwable) {
    }
}
