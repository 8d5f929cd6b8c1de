package com.cisco.locale;

import java.util.Locale;

import com.cisco.config.Config;

/**
 * The locale applications use when a contact gives none: com.cisco.locale.DefaultLocale of
 * conf/wfengine.properties (e.g. en_US), else this machine's.
 */
public class AppLocale {
    public Locale getApplicationDefaultLocale() {
        try {
            String l = Config.getProperties("wfengine.properties").getProperty("com.cisco.locale.DefaultLocale");
            if (l != null && l.trim().length() > 0) {
                String[] p = l.trim().split("[_-]");
                return new Locale(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
            }
        } catch (Exception e) {
            // no setting: this machine's locale
        }
        return Locale.getDefault();
    }
}
