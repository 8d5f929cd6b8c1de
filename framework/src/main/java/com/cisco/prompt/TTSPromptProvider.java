package com.cisco.prompt;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A text-to-speech engine prompts are spoken with. A provider registers under a name; a TTS
 * prompt is resolved by the provider it names, or by any registered one.
 */
public abstract class TTSPromptProvider {

    private static final Map<String, TTSPromptProvider> PROVIDERS = new ConcurrentHashMap<String, TTSPromptProvider>();

    protected void register(String name) throws TTSPromptProviderException {
        if (PROVIDERS.putIfAbsent(name, this) != null) {
            throw new TTSPromptProviderException("TTS provider " + name + " is already registered");
        }
    }

    protected void deregister(String name) {
        PROVIDERS.remove(name, this);
    }

    /** The provider registered under the name, or with a null name any registered one; null if none. */
    public static TTSPromptProvider getProvider(String name) {
        if (name != null) return PROVIDERS.get(name);
        for (TTSPromptProvider p : PROVIDERS.values()) return p;
        return null;
    }

    /** Releases what the provider keeps for a call (e.g. its TTS sessions); whether it did. */
    public boolean cleanupTTS(String callId) {
        return false;
    }

    /** A playable speaking the prompt in the locale. */
    public abstract Playable resolve(TTSPrompt prompt, Locale locale, PromptContext context, PromptQueue queue)
        throws PromptException;
}
