package com.cisco.prompt;

/**
 * Prompts played one per play: the first, then the next each time it is played again, staying
 * on the last; reset() starts over.
 */
public class EscalatingPrompt extends PromptContainer implements Resettable {
    private static final long serialVersionUID = 1L;

    private int next;

    public EscalatingPrompt() {
    }

    public EscalatingPrompt(Playable[] prompts) {
        for (Playable p : prompts) add(p);
    }

    public synchronized void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        if (isEmpty()) return;
        Playable p = get(Math.min(next, size() - 1));
        if (next < size() - 1) next++;
        p.appendTo(queue, context);
    }

    public synchronized void reset(PromptContext context) {
        next = 0;
    }
}
