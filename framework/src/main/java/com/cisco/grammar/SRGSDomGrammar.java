/*
 * Keeps an SRGS grammar as a DOM document and writes it out as XML text on demand. The document is
 * held by reference and serialized again on every toSRGS call.
 */
package com.cisco.grammar;

import org.w3c.dom.Document;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringWriter;

/**
 * An SRGS grammar given as a DOM document.
 */
public class SRGSDomGrammar extends SRGSGrammar {
    private static final long serialVersionUID = 1L;

    private final Document document;

    public SRGSDomGrammar(String ecmaVariable, Document document) {
        super(ecmaVariable);
        this.document = document;
    }

    public String toSRGS(GrammarContext context) throws GrammarException {
        try {
            StringWriter w = new StringWriter();
            // newTransformer() with no stylesheet copies the DOM as it is into the writer.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new GrammarException("cannot write grammar document", e);
        }
    }
}
