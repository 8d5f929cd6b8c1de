package com.cisco.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A bundle of objects by key, given by a class named baseName[_language[_COUNTRY[_variant]]].
 * It is looked up for a list of locales: the bundle of the first locale that has one of its
 * own, else the base bundle. A key the bundle lacks is looked up in its parents (en_US, en, base).
 */
public abstract class ResourceBundle {
    private ResourceBundle parent;
    private final Locale locale;

    protected ResourceBundle() {
        this(null);
    }

    protected ResourceBundle(Locale locale) {
        this.locale = locale;
    }

    /** The locale this bundle is for, if it says. */
    public Locale getLocale() {
        return locale;
    }

    public static ResourceBundle getBundle(String baseName) {
        return getBundle(baseName, new Locale[0]);
    }

    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return getBundle(baseName, new Locale[] {locale});
    }

    public static ResourceBundle getBundle(String baseName, Locale[] locales) {
        if (locales != null) {
            for (Locale l : locales) {
                List<String> names = candidates(baseName, l);
                ResourceBundle b = chain(names);
                if (b != null && !b.getClass().getName().equals(baseName)) return b;
            }
        }
        ResourceBundle base = load(baseName);
        if (base == null) throw new MissingResourceException("no bundle " + baseName, baseName, "");
        return base;
    }

    /** baseName_l_C_v, baseName_l_C, baseName_l, baseName: most specific first. */
    private static List<String> candidates(String baseName, Locale l) {
        List<String> names = new ArrayList<String>();
        if (l.getVariant().length() > 0) names.add(baseName + "_" + l.getLanguage() + "_" + l.getCountry() + "_" + l.getVariant());
        if (l.getCountry().length() > 0) names.add(baseName + "_" + l.getLanguage() + "_" + l.getCountry());
        if (l.getLanguage().length() > 0) names.add(baseName + "_" + l.getLanguage());
        names.add(baseName);
        return names;
    }

    /** The most specific bundle found, its parents set to the less specific ones found. */
    private static ResourceBundle chain(List<String> names) {
        ResourceBundle first = null;
        ResourceBundle last = null;
        for (String n : names) {
            ResourceBundle b = load(n);
            if (b == null) continue;
            if (last != null) last.parent = b; else first = b;
            last = b;
        }
        return first;
    }

    private static ResourceBundle load(String className) {
        try {
            return (ResourceBundle) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public final Object getObject(String key) {
        for (ResourceBundle b = this; b != null; b = b.parent) {
            Object o = b.handleGetObject(key);
            if (o != null) return o;
        }
        throw new MissingResourceException("no " + key + " in " + getClass().getName(), getClass().getName(), key);
    }

    public final String getString(String key) {
        return (String) getObject(key);
    }

    protected abstract Object handleGetObject(String key);

    public abstract Enumeration<String> getKeys();
}
