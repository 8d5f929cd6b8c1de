package com.cisco.dialogservices;

/**
 * The caller spoke for longer than the recognizer allows.
 */
public class RecTooMuchSpeechException extends RecognitionException {

    public RecTooMuchSpeechException(String message) {
        super(message);
    }
}
