package com.cisco.prompt;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/**
 * A prompt spoken by a TTS provider: played by appending what the provider (the one it names,
 * or any registered one) resolves it to, in the context's locale.
 */
public abstract class TTSPrompt implements Playable {

    private final String providerName;
    private final String ttsEncoding;
    private final Integer gender;

    /**
     * providerName null for any provider; ttsEncoding the character set the content is sent in
     * (null for UTF-8; the provider tells text from SSML by the content); gender 1 male, 2 female,
     * null for the locale's default voice.
     */
    protected TTSPrompt(String providerName, String ttsEncoding, Integer gender) {
        this.providerName = providerName;
        this.ttsEncoding = ttsEncoding;
        this.gender = gender;
    }

    public Integer getGender() {
        return gender;
    }

    public String getTtsEncoding() {
        return ttsEncoding;
    }

    /** The content to be spoken. */
    public abstract Reader getReader(PromptContext context) throws IOException;

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        TTSPromptProvider p = TTSPromptProvider.getProvider(providerName);
        if (p == null) throw new PromptException("no TTS provider" + (providerName == null ? "" : " " + providerName));
        Locale l = context.getLocale();
        p.resolve(this, l, context, queue).appendTo(queue, context);
    }
}
