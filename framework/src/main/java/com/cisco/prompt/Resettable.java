package com.cisco.prompt;

/**
 * A prompt with state across plays (escalating, ...) that a dialog sets back to its start.
 */
public interface Resettable {
    void reset(PromptContext context);
}
