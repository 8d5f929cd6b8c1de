package com.cisco.prompt;

import java.io.File;

/**
 * The audio sources of one play, in order: prompt files and input stream prompts. Errors met
 * while filling or playing it go to handlePromptError, which rethrows them unless the queue is
 * told to continue on prompt errors.
 */
public interface PromptQueue {

    void add(File file);

    void add(InputStreamPrompt prompt);

    int size();

    boolean isEmpty();

    void clear();

    /** The driver payload code the audio is played with. */
    int getRTPPayload();

    void setContinueOnPromptErrors(boolean continueOnPromptErrors);

    boolean continueOnPromptErrors();

    void handlePromptError(PromptException ex) throws PromptException;
}
