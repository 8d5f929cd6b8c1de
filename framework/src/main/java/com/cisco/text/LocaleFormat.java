package com.cisco.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locales as text: RFC 1766 tags (en-US) and HTTP Accept-Language lists.
 */
public final class LocaleFormat {
    private LocaleFormat() {
    }

    /** The locale as an RFC 1766 tag, e.g. "en-US". */
    public static String parseRFC1766Locale(Locale locale) {
        return locale.getCountry().length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /** The locale as shown to people, e.g. "en_US". */
    public static String getDisplayString(Locale locale) {
        return locale == null ? null : locale.toString();
    }

    /** The locales of an Accept-Language value, most preferred first; entries with q=0 are left out. */
    public static Locale[] parseHttpLocales(String header) {
        List<Locale.LanguageRange> ranges;
        try {
            ranges = Locale.LanguageRange.parse(header);
        } catch (IllegalArgumentException e) {
            return new Locale[0];
        }
        List<Locale> result = new ArrayList<Locale>();
        for (Locale.LanguageRange r : ranges) {
            if (r.getWeight() > 0 && !r.getRange().startsWith("*")) result.add(Locale.forLanguageTag(r.getRange()));
        }
        return result.toArray(new Locale[result.size()]);
    }
}
