/*
 * Holds fixed text and hands it to the speaking side as a new reader on each request.
 */
package com.cisco.prompt;

import java.io.Reader;
import java.io.StringReader;

/** Plain text spoken by a TTS provider. */
public class TTSTextPrompt extends TTSPrompt {

    private final String text;

    public TTSTextPrompt(String text) {
        this(null, text);
    }

    public TTSTextPrompt(String providerName, String text) {
        // Only the provider name is forwarded; the other two arguments stay null.
        super(providerName, null, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Reader getReader(PromptContext context) {
        // Each call gets its own reader, starting at the text's first character.
        return new StringReader(text);
    }

    public String toString() {
        return "TTSTextPrompt[" + text + "]";
    }
}
