/*
 * Base of composite prompts: an ordered, growable list of child prompts and a locale fixed at
 * construction. Subclasses decide how the children are played, such as all in order or one per
 * play.
 */
package com.cisco.prompt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A prompt made of other prompts, with an optional locale of its own.
 */
public abstract class PromptContainer implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Playable> prompts = new ArrayList<Playable>();
    /**
     * Null when the no-argument constructor is used.
     */
    private final Locale locale;

    protected PromptContainer() {
        this(null);
    }

    protected PromptContainer(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void add(Playable p) {
        prompts.add(p);
    }

    public Playable get(int i) {
        return prompts.get(i);
    }

    public int size() {
        return prompts.size();
    }

    public boolean isEmpty() {
        return prompts.isEmpty();
    }
}
