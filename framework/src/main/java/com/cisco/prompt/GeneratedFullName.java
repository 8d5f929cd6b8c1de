/*
 * Queues a person's name either as one TTS prompt or as two spelled parts, first name then last
 * name. The choice is fixed at construction, and the two-argument constructor picks spelling.
 */
package com.cisco.prompt;

import java.io.Serializable;

/**
 * A person's name: spoken by text-to-speech, or spelled (first name, then last name).
 */
public class GeneratedFullName implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String firstName;
    private final String lastName;
    private final boolean tts;

    public GeneratedFullName(String firstName, String lastName) {
        this(firstName, lastName, false);
    }

    public GeneratedFullName(String firstName, String lastName, boolean tts) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.tts = tts;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        if (tts) {
            // Joined with a space and trimmed, so an empty part leaves no stray space: for example
            // "Ann" and "" give "Ann".
            new TTSTextPrompt((firstName + " " + lastName).trim()).appendTo(queue, context);
        } else {
            // Spelling skips anything but letters and digits, so nothing marks the gap between the
            // two names; the last name simply follows the first.
            new GeneratedSpelling(firstName).appendTo(queue, context);
            new GeneratedSpelling(lastName).appendTo(queue, context);
        }
    }

    public String toString() {
        return "GeneratedFullName[" + firstName + " " + lastName + (tts ? ", tts" : "") + "]";
    }
}
