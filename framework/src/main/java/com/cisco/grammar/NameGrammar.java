/*
 * Finds a grammar file by name under the grammar repository folder given by each subclass and
 * turns it into a form a recognizer can use. getDocument builds the folder path under the
 * configuration directory and tries one subfolder per context locale before the folder itself.
 * resolve uses getDocument to produce an SRGSFileGrammar. The nested document type lets the result
 * serve both as a file document and as a URL document.
 */
package com.cisco.grammar;

import com.cisco.config.Config;
import com.cisco.doc.Document;
import com.cisco.doc.DocumentIOException;
import com.cisco.doc.URLDocument;
import com.cisco.doc.util.FileDocumentImpl;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Locale;

/**
 * A grammar named by its file in the grammar repository (conf/grammars/&lt;folder&gt;), looked up
 * first under the context's locales, then in the folder itself.
 */
public abstract class NameGrammar implements Recognizable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The file name looked up, both in each locale subfolder and in the folder itself.
     */
    private final String name;
    /**
     * The folder under conf/grammars that subclasses fix, such as "system" or "user".
     */
    private final String folder;

    protected NameGrammar(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    /** The grammar file, as a document that is both a file and a URL document. */
    public Document getDocument(GrammarContext context) throws DocumentIOException {
        // The fallback file, used when no locale subfolder has the name.
        File dir = new File(Config.getConfDir(), "grammars" + File.separator + folder);
        File file = new File(dir, name);
        // A null context or null locale list skips the locale search and goes straight to the
        // fallback.
        Locale[] locales = context == null ? null : context.getLocales();
        if (locales != null) {
            for (Locale l : locales) {
                // Example: locale en_US and name yesno.grxml in folder user give
                // conf/grammars/user/en_US/yesno.grxml. Null locale entries are skipped, and the
                // first locale whose file exists wins.
                File f = l == null ? null : new File(new File(dir, l.toString()), name);
                if (f != null && f.exists()) {
                    file = f;
                    break;
                }
            }
        }
        // This also covers the fallback file when no locale matched.
        if (!file.exists()) throw new DocumentIOException("grammar not found: " + name);
        return new FileURLDocument(file);
    }

    public Object resolve(Class form, GrammarContext context) throws GrammarException {
        // Any form this object already is, such as Recognizable, returns the object itself before
        // a file is looked up.
        if (form.isInstance(this)) return this;
        // This matches SRGSFileGrammar and its supertypes, such as SRGSGrammar.
        if (form.isAssignableFrom(SRGSFileGrammar.class)) {
            try {
                // The cast holds because getDocument only returns FileURLDocument. The ECMA
                // variable is left empty.
                return new SRGSFileGrammar("", ((FileURLDocument) getDocument(context)).getFile());
            } catch (DocumentIOException e) {
                throw new GrammarException(e.getMessage(), e);
            }
        }
        throw new GrammarException("a name grammar has no " + form.getName() + " form");
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }

    private static class FileURLDocument extends FileDocumentImpl implements URLDocument {
        private static final long serialVersionUID = 1L;

        FileURLDocument(File file) {
            super(file);
        }

        /**
         * Gives the file as a file: URL string, or null if it cannot be made into a URL.
         */
        public String getURL() {
            try {
                return getFile().toURI().toURL().toString();
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }
}
