/*
 * Points to an SRGS grammar at a URL. getURL hands the location to the recognizer, and toSRGS
 * downloads the text as UTF-8 again on each call.
 */
package com.cisco.grammar;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An SRGS grammar the recognizer fetches from a URL.
 */
public class SRGSURLGrammar extends SRGSGrammar {
    private static final long serialVersionUID = 1L;

    private final URL url;

    public SRGSURLGrammar(String ecmaVariable, URL url) {
        super(ecmaVariable);
        this.url = url;
    }

    public URL getURL() {
        return url;
    }

    public String toSRGS(GrammarContext context) throws GrammarException {
        // try-with-resources closes the stream on success and on failure alike.
        try (InputStream in = url.openStream()) {
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            // Open and read errors are wrapped together with the URL.
            throw new GrammarException("cannot read grammar " + url, e);
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + url + "]";
    }
}
