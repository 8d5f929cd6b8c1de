/*
 * Carries an application and what happened to it, stamped with its creation time, and routes
 * itself to the matching ApplicationListener method.
 */
package com.cisco.app;

import com.cisco.event.Event;

/**
 * Something happened to a application; the id tells what (one of the constants).
 */
public class ApplicationEvent extends Event {
    private static final long serialVersionUID = 1L;

    public static final int APP_LOADED = 1;
    public static final int APP_RELOADED = 2;
    public static final int APP_UNLOADED = 3;

    private final long time = System.currentTimeMillis();

    public ApplicationEvent(Application source, int id) {
        super(source, id);
    }

    public Application getApplication() {
        return (Application) getSource();
    }

    /** When the event happened. */
    public long getTime() {
        return time;
    }

    void dispatch(ApplicationListener l) {
        // The cases are the values of APP_LOADED, APP_RELOADED and APP_UNLOADED; any other id
        // reaches no listener method.
        switch (getID()) {
            case 1: l.appLoaded(this); break;
            case 2: l.appReloaded(this); break;
            case 3: l.appUnloaded(this); break;
            default: break;
        }
    }
}
