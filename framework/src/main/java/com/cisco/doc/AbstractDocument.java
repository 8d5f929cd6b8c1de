package com.cisco.doc;

/**
 * Base of the document implementations.
 */
public abstract class AbstractDocument implements Document {

    public String toString() {
        return getClass().getSimpleName() + "[type=" + getContentType() + ",length=" + getContentLength() + "]";
    }
}
