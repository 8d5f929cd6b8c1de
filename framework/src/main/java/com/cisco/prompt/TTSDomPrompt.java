/*
 * Wraps an SSML DOM as a TTS prompt whose spoken content is the document, serialized to a string
 * each time it is read. The optional URL is kept as the base for the document's references.
 */
package com.cisco.prompt;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** An SSML document (a DOM) spoken by a TTS provider; its URL, if any, is the base of its references. */
public class TTSDomPrompt extends TTSPrompt {

    private final Document dom;
    private final URL url;

    public TTSDomPrompt(String providerName, Document dom, URL url) {
        // No encoding and no gender, so the content goes as UTF-8 and is spoken with the locale's
        // default voice.
        super(providerName, null, null);
        this.dom = dom;
        this.url = url;
    }

    public URL getURL() {
        return url;
    }

    public Reader getReader(PromptContext context) throws IOException {
        try {
            StringWriter w = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom), new StreamResult(w));
            return new StringReader(w.toString());
        } catch (Exception e) {
            throw new IOException("cannot write the SSML document", e);
        }
    }
}
