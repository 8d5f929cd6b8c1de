package com.cisco.audio;

/**
 * Audio is not in a format that can be read or played here.
 */
public class WrongAudioFormatException extends Exception {

    public WrongAudioFormatException(String message) {
        super(message);
    }

    public WrongAudioFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
