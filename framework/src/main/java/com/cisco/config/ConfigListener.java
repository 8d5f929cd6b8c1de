package com.cisco.config;

import java.util.EventListener;

/**
 * Told when records of the config class it was added for are created, modified or deleted,
 * or when they were read again (one record, or all).
 */
public interface ConfigListener extends EventListener {
    void configCreated(ConfigEvent event);

    void configModified(ConfigEvent event);

    void configDeleted(ConfigEvent event);

    void configRefresh(ConfigEvent event);

    void configRefreshAll(ConfigEvent event);
}
