package com.cisco.prompt;

/**
 * Something that can be played to a caller: it appends the audio sources it stands for to a
 * prompt queue, resolved with the context's locales.
 */
public interface Playable {
    void appendTo(PromptQueue queue, PromptContext context) throws PromptException;
}
