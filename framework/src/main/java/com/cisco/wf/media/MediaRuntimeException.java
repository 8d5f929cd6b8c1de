package com.cisco.wf.media;

/**
 * Unchecked failure of a media job (recording, streaming); the message is the log mnemonic.
 */
public class MediaRuntimeException extends RuntimeException {

    /** The exception of the media processor this one carries out. */
    public final Throwable detail;

    public MediaRuntimeException(String message, Throwable cause) {
        super(message, cause);
        detail = cause;
    }
}
