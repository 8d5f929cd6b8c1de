package com.cisco.prompt;

import java.io.Serializable;

/**
 * Plays a prompt, or its substitute when the prompt cannot be played (e.g. no TTS provider).
 */
public class SubstitutePrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final Playable prompt;
    private final Playable substitute;

    public SubstitutePrompt(Playable prompt, Playable substitute) {
        this.prompt = prompt;
        this.substitute = substitute;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        try {
            prompt.appendTo(queue, context);
        } catch (PromptException e) {
            substitute.appendTo(queue, context);
        }
    }

    public String toString() {
        return "SubstitutePrompt[" + prompt + ", " + substitute + "]";
    }
}
