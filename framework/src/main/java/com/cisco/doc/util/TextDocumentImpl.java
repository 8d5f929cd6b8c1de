/*
 * Serves a string as a document. Bytes are made by encoding the text in the charset on each read,
 * while getReader hands the characters back without encoding.
 */
package com.cisco.doc.util;

import com.cisco.doc.AbstractDocument;
import com.cisco.doc.TextDocument;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/** A text in memory as a document (text/plain), written in its charset (UTF-8 by default). */
public class TextDocumentImpl extends AbstractDocument implements TextDocument, Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;
    private final String charset;
    /**
     * Set when the object is made; the text never changes, so it stays valid.
     */
    private final long lastModified = System.currentTimeMillis();

    public TextDocumentImpl(String text) {
        this(text, "UTF-8");
    }

    public TextDocumentImpl(String text, String charset) {
        this.text = text;
        // A null charset also falls back to UTF-8.
        this.charset = charset == null ? "UTF-8" : charset;
    }

    public String getText() {
        return text;
    }

    public String getCharset() {
        return charset;
    }

    public InputStream getInputStream() throws UnsupportedEncodingException {
        // An unknown charset name fails here, not in the constructor.
        return new ByteArrayInputStream(text.getBytes(charset));
    }

    public Reader getReader() {
        return new StringReader(text);
    }

    public String getContentType() {
        return "text/plain; charset=" + charset;
    }

    public long getContentLength() {
        try {
            // Counts encoded bytes, not characters: "é" is 2 bytes in UTF-8 but 1 in ISO-8859-1.
            return text.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    public String toString() {
        return text;
    }
}
