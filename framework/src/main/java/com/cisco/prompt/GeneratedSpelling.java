package com.cisco.prompt;

import java.io.Serializable;
import java.util.Locale;

/**
 * Spells a text character by character with the system prompts gen/spell/&lt;c&gt;.wav (digits and
 * lower-case letters; other characters are skipped).
 */
public class GeneratedSpelling implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;

    public GeneratedSpelling(String text) {
        this.text = text;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        for (char c : text.toLowerCase(Locale.ENGLISH).toCharArray()) {
            if (Character.isLetterOrDigit(c)) new SystemPrompt("gen/spell/" + c + ".wav").appendTo(queue, context);
        }
    }

    public String toString() {
        return "GeneratedSpelling[" + text + "]";
    }
}
