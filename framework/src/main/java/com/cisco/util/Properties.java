package com.cisco.util;

/**
 * A set of settings, as read from a properties file under conf/.
 */
public class Properties extends java.util.Properties {
    private static final long serialVersionUID = 1L;

    public Properties() {
    }

    public Properties(java.util.Properties defaults) {
        super(defaults);
    }
}
