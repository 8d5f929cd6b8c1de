package com.cisco.config;

import java.util.EventObject;

/**
 * A change of a record of one config class. For a refresh of all records the record is null.
 */
public class ConfigEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final Config config;

    public ConfigEvent(Class<? extends Config> configClass, Config config) {
        super(configClass);
        this.config = config;
    }

    public Class<?> getConfigClass() {
        return (Class<?>) getSource();
    }

    /** The record's fields as they are now (as they were, for a deletion). */
    public ConfigRecordHeader getHeader() {
        return config == null ? null : config.getHeader();
    }

    public Config getConfig() throws ConfigException, java.io.IOException, ClassNotFoundException {
        return config;
    }

    public Config getLatestConfig() {
        return config;
    }

    public String toString() {
        return "ConfigEvent[" + getConfigClass().getName() + (config == null ? "" : " " + config.getHeader()) + "]";
    }
}
