package com.cisco.config;

/**
 * A {@link ConfigListener} that ignores every event; subclasses override what they need.
 */
public abstract class ConfigAdapter implements ConfigListener {
    public void configCreated(ConfigEvent event) {
    }

    public void configModified(ConfigEvent event) {
    }

    public void configDeleted(ConfigEvent event) {
    }

    public void configRefresh(ConfigEvent event) {
    }

    public void configRefreshAll(ConfigEvent event) {
    }
}
