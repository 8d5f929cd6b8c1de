package com.cisco.doc.util;

import com.cisco.doc.AbstractDocument;
import com.cisco.doc.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

/**
 * A document whose content is held in memory: the bytes given, or those read once from another
 * document. The buffer size only sizes the first buffer (0 for the document's own length); the
 * whole content is kept.
 */
public class CachedDocument extends AbstractDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] data;
    private final String contentType;
    private final String name;
    private final long lastModified;

    public CachedDocument(Document doc, int bufferSize) throws IOException {
        long len = doc.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize > 0 ? bufferSize : len > 0 ? (int) len : 8192);
        InputStream in = doc.getInputStream();
        try {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        } finally {
            in.close();
        }
        data = out.toByteArray();
        contentType = doc.getContentType();
        name = doc.toString();
        lastModified = doc.getLastModified();
    }

    public CachedDocument(byte[] data, String contentType, String name) {
        this.data = data;
        this.contentType = contentType;
        this.name = name;
        this.lastModified = System.currentTimeMillis();
    }

    /** The number of bytes held. */
    public int size() {
        return data.length;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public Reader getReader() {
        return new InputStreamReader(getInputStream());
    }

    public String getContentType() {
        return contentType;
    }

    public long getContentLength() {
        return data.length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String toString() {
        return name;
    }
}
