/*
 * Prompt error raised with a message, or with a message plus the exception that caused it.
 */
package com.cisco.prompt;

public class UnsupportedPromptException extends PromptException {

    public UnsupportedPromptException(String message) {
        super(message);
    }

    public UnsupportedPromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
