package com.cisco.util;

import java.util.Locale;

/**
 * A resource bundle looked up for a list of locales: the bundle of the first locale that has
 * one (without falling back to this machine's locale), else the base bundle.
 */
public abstract class ResourceBundle extends java.util.ResourceBundle {
    private static final Control NO_FALLBACK = new Control() {
        public Locale getFallbackLocale(String baseName, Locale locale) {
            return null;
        }
    };

    public static ResourceBundle getBundle(String baseName, Locale[] locales) {
        if (locales != null) {
            for (Locale l : locales) {
                java.util.ResourceBundle b = java.util.ResourceBundle.getBundle(baseName, l, NO_FALLBACK);
                if (!b.getLocale().equals(Locale.ROOT) || l.equals(Locale.ROOT)) return (ResourceBundle) b;
            }
        }
        return (ResourceBundle) java.util.ResourceBundle.getBundle(baseName, Locale.ROOT, NO_FALLBACK);
    }
}
