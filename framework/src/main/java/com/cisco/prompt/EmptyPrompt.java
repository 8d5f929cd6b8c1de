/*
 * A prompt that appends nothing to the queue, with one shared instance.
 */
package com.cisco.prompt;

import java.io.Serializable;

/** A prompt that plays nothing. */
public final class EmptyPrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final EmptyPrompt prompt = new EmptyPrompt();

    public EmptyPrompt() {
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
    }

    /**
     * Deserialization swaps each copy that is read for the shared instance.
     */
    private Object readResolve() {
        return prompt;
    }
}
