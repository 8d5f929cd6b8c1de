package com.cisco.prompt;

import com.cisco.app.ApplicationException;

/**
 * A prompt could not be resolved, loaded or played.
 */
public class PromptException extends ApplicationException {

    public PromptException(String message) {
        super(message);
    }

    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
