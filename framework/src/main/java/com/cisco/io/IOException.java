package com.cisco.io;

/**
 * An I/O failure reported by the program's own code, with its cause.
 */
public class IOException extends java.io.IOException {

    private static final long serialVersionUID = 1L;

    public IOException() {
    }

    public IOException(String message) {
        super(message);
    }

    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}
