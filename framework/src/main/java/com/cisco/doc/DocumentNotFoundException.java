/*
 * Document failure for content that does not exist, with an optional underlying cause.
 */
package com.cisco.doc;

/** The document does not exist. */
public class DocumentNotFoundException extends DocumentException {

    public DocumentNotFoundException(String message) {
        super(message);
    }

    public DocumentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
