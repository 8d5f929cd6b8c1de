package com.cisco.prompt;

import java.io.Serializable;

/**
 * Speaks a telephone number key by key with the system prompts gen/number/&lt;key&gt;.wav
 * (0-9, star, pound); other characters are skipped.
 */
public class GeneratedTelephoneNumber implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String number;

    public GeneratedTelephoneNumber(String number) {
        this.number = number;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        for (char c : number.toCharArray()) {
            String key = c == '*' ? "star" : c == '#' ? "pound" : Character.isDigit(c) ? String.valueOf(c) : null;
            if (key != null) new SystemPrompt("gen/number/" + key + ".wav").appendTo(queue, context);
        }
    }

    public String toString() {
        return "GeneratedTelephoneNumber[" + number + "]";
    }
}
