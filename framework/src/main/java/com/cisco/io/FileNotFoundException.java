package com.cisco.io;

/**
 * Files asked for that do not exist; the message names them.
 */
public class FileNotFoundException extends java.io.FileNotFoundException {

    private static final long serialVersionUID = 1L;

    public FileNotFoundException(String message) {
        super(message);
    }
}
