package com.cisco.prompt;

/** Prompts played one after the other. */
public class ConcatenatedPrompt extends PromptContainer {
    private static final long serialVersionUID = 1L;

    public ConcatenatedPrompt(Playable[] prompts) {
        for (Playable p : prompts) add(p);
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        for (int i = 0; i < size(); i++) get(i).appendTo(queue, context);
    }
}
