/*
 * A PromptException for a bad prompt argument, keeping its message and an optional cause.
 */
package com.cisco.prompt;

public class InvalidPromptArgumentException extends PromptException {

    public InvalidPromptArgumentException(String message) {
        super(message);
    }

    public InvalidPromptArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
