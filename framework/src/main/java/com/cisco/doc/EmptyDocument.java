/*
 * A document of zero bytes: each read gets a fresh empty stream or reader, and type, length and
 * last-modified report none, zero and unknown.
 */
package com.cisco.doc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

/** A document without content. */
public class EmptyDocument extends AbstractDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public Reader getReader() {
        return new StringReader("");
    }

    public String getContentType() {
        return null;
    }

    public long getContentLength() {
        return 0;
    }

    public long getLastModified() {
        // 0 is the Document contract's value for unknown.
        return 0;
    }
}
