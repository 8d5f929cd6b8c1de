/*
 * Wraps a File as a document, reading it afresh on each call. Nothing is opened or checked at
 * construction, so a missing file shows up only when it is read.
 */
package com.cisco.doc.util;

import com.cisco.doc.AbstractDocument;
import com.cisco.doc.FileDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URLConnection;

/** A file as a document; its content type is guessed from its name. */
public class FileDocumentImpl extends AbstractDocument implements FileDocument, Serializable {
    private static final long serialVersionUID = 1L;

    private final File file;

    public FileDocumentImpl(String fileName) {
        this(new File(fileName));
    }

    public FileDocumentImpl(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream the caller must close; a missing file throws
        // FileNotFoundException.
        return new FileInputStream(file);
    }

    public Reader getReader() throws FileNotFoundException {
        // Decodes with the platform default charset.
        return new InputStreamReader(getInputStream());
    }

    public String getContentType() {
        // Null when the name's extension maps to no known type.
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    public long getContentLength() {
        return file.exists() ? file.length() : -1;
    }

    public long getLastModified() {
        // File.lastModified gives 0 for a missing file, the contract's value for unknown.
        return file.lastModified();
    }

    public String toString() {
        return file.getPath();
    }
}
