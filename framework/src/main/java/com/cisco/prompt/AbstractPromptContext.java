package com.cisco.prompt;

/**
 * Base of the prompt contexts of the media channels.
 */
public abstract class AbstractPromptContext implements PromptContext {

    public String toString() {
        return getClass().getSimpleName() + "[id=" + getId() + ",locale=" + getLocale() + "]";
    }
}
