/*
 * Points to an SRGS grammar in a local file. The file is passed to the recognizer as a file: URL,
 * or read as UTF-8 text each time toSRGS is called.
 */
package com.cisco.grammar;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An SRGS grammar held in a local file.
 */
public class SRGSFileGrammar extends SRGSGrammar {
    private static final long serialVersionUID = 1L;

    private final File file;

    public SRGSFileGrammar(String ecmaVariable, File file) {
        super(ecmaVariable);
        this.file = file;
    }

    /**
     * This override makes the grammar fetchable by location rather than only in memory; it returns
     * null if the path cannot form a URL.
     */
    public URL getURL() {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String toSRGS(GrammarContext context) throws GrammarException {
        try {
            // Reads the whole file on every call, so edits to the file show up the next time.
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            throw new GrammarException("cannot read grammar " + file, e);
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + file + "]";
    }
}
