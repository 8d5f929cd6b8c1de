package com.cisco.doc;

/** Reading or writing the document failed. */
public class DocumentIOException extends DocumentException {

    public DocumentIOException(String message) {
        super(message);
    }

    public DocumentIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
