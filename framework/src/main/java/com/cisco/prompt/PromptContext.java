package com.cisco.prompt;

import java.util.Locale;

/**
 * What a prompt is resolved with: the contact's locales (with a temporary override on top) and
 * its context values.
 */
public interface PromptContext {

    int getId();

    Object getImplId();

    Locale getLocale();

    /** The locales to try, most preferred first. */
    Locale[] getLocales();

    void addOverride(Locale locale);

    void removeOverride();

    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);

    boolean containsKey(String key);

    /**
     * The completion cause of the last TTS prompt spoken in this context; above 1 (an error),
     * the following TTS prompts are skipped.
     */
    int checkSpeakCauseCode();

    void setSpeakCauseCode(int causeCode);
}
