package com.cisco.wf.media;

/**
 * Unchecked failure of a media job (recording, streaming); the message is the log mnemonic.
 */
public class MediaRuntimeException extends RuntimeException {

    public MediaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
