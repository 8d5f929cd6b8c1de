/*
 * A prompt error that carries only a message, no cause.
 */
package com.cisco.prompt;

public class TTSPromptProviderException extends PromptException {

    public TTSPromptProviderException(String message) {
        super(message);
    }
}
