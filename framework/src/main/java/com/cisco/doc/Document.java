package com.cisco.doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A piece of content (a recording, a file, a text, a URL) an application reads as bytes or
 * characters.
 */
public interface Document {

    InputStream getInputStream() throws IOException;

    Reader getReader() throws IOException;

    /** The MIME type, or null when unknown. */
    String getContentType();

    /** The length in bytes, or -1 when unknown. */
    long getContentLength();

    /** When the content last changed, in ms since 1970, or 0 when unknown. */
    long getLastModified();
}
