package com.cisco.prompt;

import java.io.InputStream;

/**
 * A prompt played from an input stream (a recording, generated or received audio).
 */
public class InputStreamPrompt implements Playable {

    private final InputStream in;

    public InputStreamPrompt(InputStream in) {
        this.in = in;
    }

    public InputStream getInputStream() {
        return in;
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
        queue.add(this);
    }

    public String toString() {
        return "InputStreamPrompt[" + in + "]";
    }
}
