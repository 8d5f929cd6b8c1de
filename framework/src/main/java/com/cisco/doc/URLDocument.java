package com.cisco.doc;

/** A document read from a URL. */
public interface URLDocument extends Document {
    /** The URL read (for GET with the query string). */
    String getURL();
}
