package com.cisco.doc;

import com.cisco.app.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

/**
 * A document standing for another one: it reads the document getNextDocument() gives, and
 * resolved in an application context it gives what resolve0() makes of it (by default that
 * next document, itself resolved when localizable).
 */
public abstract class AbstractLocalizableDocument extends AbstractDocument implements Localizable, Serializable {
    private static final long serialVersionUID = 1L;

    /** The document read in place of this one. */
    protected abstract Document getNextDocument() throws IOException;

    public final Document resolve(ApplicationContext context) throws IOException {
        return resolve0(context);
    }

    protected Document resolve0(ApplicationContext context) throws IOException {
        Document d = getNextDocument();
        return d instanceof Localizable ? ((Localizable) d).resolve(context) : d;
    }

    public InputStream getInputStream() throws IOException {
        return getNextDocument().getInputStream();
    }

    public Reader getReader() throws IOException {
        return getNextDocument().getReader();
    }

    public String getContentType() {
        try {
            return getNextDocument().getContentType();
        } catch (IOException e) {
            return null;
        }
    }
}
