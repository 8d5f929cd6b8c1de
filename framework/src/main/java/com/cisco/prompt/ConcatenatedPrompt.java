package com.cisco.prompt;

/** Prompts played one after the other. */
public class ConcatenatedPrompt extends PromptContainer {
    private static final long serialVersionUID = 1L;

    public ConcatenatedPrompt() {
    }

    public ConcatenatedPrompt(Playable[] prompts) {
        for (Playable p : prompts) add(p);
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        for (int i = 0; i < size(); i++) get(i).appendTo(queue, context);
    }

    /** Adds a pause of the given milliseconds (8 kHz mu-law silence). */
    public void addSilence(int millis) {
        byte[] silence = new byte[Math.max(0, millis) * 8];
        java.util.Arrays.fill(silence, (byte) 0xFF);
        add(new InputStreamPrompt(new java.io.ByteArrayInputStream(silence)));
    }
}
