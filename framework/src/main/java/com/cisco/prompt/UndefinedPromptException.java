/*
 * A prompt failure carrying a message and, in its second form, the failure behind it.
 */
package com.cisco.prompt;

public class UndefinedPromptException extends PromptException {

    public UndefinedPromptException(String message) {
        super(message);
    }

    public UndefinedPromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
