package com.cisco.app;

import java.util.EventListener;

/**
 * Told of applications loaded, reloaded and unloaded.
 */
public interface ApplicationListener extends EventListener {

    void appLoaded(ApplicationEvent event);

    void appReloaded(ApplicationEvent event);

    void appUnloaded(ApplicationEvent event);
}
