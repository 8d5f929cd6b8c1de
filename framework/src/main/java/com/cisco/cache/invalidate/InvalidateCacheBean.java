package com.cisco.cache.invalidate;

import java.util.Set;

/**
 * A request to drop cached configurations: for each type, the IDs to drop.
 */
public class InvalidateCacheBean {

    /** The kinds of cached chat configuration. */
    public enum ConfigType {
        widget, calendar
    }

    /** The IDs of one configuration type. */
    public static class Config {
        private String type;
        private Set<String> id;

        public void setType(String type) {
            this.type = type;
        }

        public void setId(Set<String> id) {
            this.id = id;
        }
    }

    private Set<Config> config;

    public void setConfig(Set<Config> config) {
        this.config = config;
    }
}
