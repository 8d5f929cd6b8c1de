package com.cisco.app;

import java.util.Locale;

/**
 * What starts an application (a call, a request, a step ...): its kind, its language and
 * the parameters it passes, which set the script's variables of the same names.
 */
public abstract class ApplicationTrigger {

    private final Locale locale;

    protected ApplicationTrigger(Locale locale) {
        this.locale = locale;
    }

    /** The kind of trigger. */
    public abstract String getType();

    /** The parameter passed under the key, or null. */
    public abstract Object get(String key);

    public abstract boolean containsKey(String key);

    public String getName() {
        return getClass().getName();
    }

    public Locale getLocale() {
        return locale;
    }

    public String paramString() {
        return "type=" + getType() + ",locale=" + locale;
    }

    public String toString() {
        return "ApplicationTrigger[" + paramString() + "]";
    }
}
