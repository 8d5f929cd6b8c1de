package com.cisco.file;

/**
 * A file of the document store could not be read or written.
 */
public class FileException extends Exception {
    private static final long serialVersionUID = 1L;

    public FileException(String message) {
        super(message);
    }

    public FileException(String message, Throwable cause) {
        super(message, cause);
    }
}
