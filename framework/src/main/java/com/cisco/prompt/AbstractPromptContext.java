/*
 * Stores a context's last TTS completion cause and prints the context by its id and locale.
 */
package com.cisco.prompt;

/**
 * Base of the prompt contexts of the media channels.
 */
public abstract class AbstractPromptContext implements PromptContext {

    /**
     * Volatile, so a cause set on one thread is seen by checks made on another.
     */
    private volatile int speakCauseCode;

    public int checkSpeakCauseCode() {
        return speakCauseCode;
    }

    public void setSpeakCauseCode(int causeCode) {
        speakCauseCode = causeCode;
    }

    public String toString() {
        return getClass().getSimpleName() + "[id=" + getId() + ",locale=" + getLocale() + "]";
    }
}
