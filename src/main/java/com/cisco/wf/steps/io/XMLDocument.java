/*
 * Wraps another document and parses the stream from getInputStream into a W3C DOM with the Xerces
 * parser, building the tree on first request and caching it in dom. getDom and getXMLDom share
 * that cached tree under a lock on this object. Content length and last-modified time are taken
 * straight from the wrapped document.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.AbstractLocalizableDocument;
import com.cisco.doc.DomDocument;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDocument extends AbstractLocalizableDocument implements
		DomDocument {

	static final long serialVersionUID =  4491981647039668677L;
	protected org.w3c.dom.Document dom = null;
	protected com.cisco.doc.Document doc = null;
	protected String id = null;

	public XMLDocument(com.cisco.doc.Document doc) {
		this.doc = doc;
	}

	public XMLDocument(com.cisco.doc.Document doc, String id) {
		this.doc = doc;
		this.id = id;
	}

	private org.w3c.dom.Document convertDocToDom() throws IOException {
		InputStream is = null;
		DOMParser xmlParser = null;
		try {
			DOMParser parser = new DOMParser();
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
			// A fatal error ends parsing with an exception instead of yielding a partial tree.
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			WellFormedXMLInputStream bis = new WellFormedXMLInputStream(
					is = getInputStream());
			InputSource iSource = new InputSource(bis);
			// Without an id, the source has no system id for resolving relative references.
			if (id != null)
				iSource.setSystemId(id);
			parser.parse(iSource);
			return parser.getDocument();
		} catch (SAXException e) {
			// Callers only see IOException, so parser errors are wrapped.
			throw new SAXIOException("XML Parser exception", e);
		} finally {
			DOMParser parser = null;
			// The stream is closed even when parsing fails; close errors are dropped so the result
			// or original exception stands.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
				}

			}
		}
	}

	@Override
	public org.w3c.dom.Document getDom() throws IOException {
		return getXMLDom();
	}

	public org.w3c.dom.Document getXMLDom() throws IOException {
		// The null check sits inside the lock, so concurrent first calls parse just once.
		synchronized (this) {
			if (dom == null)
				dom = convertDocToDom();
		}
		return dom;
	}

	protected com.cisco.doc.Document getNextDocument() throws IOException {
		return doc;
	}

	public long getContentLength() {
		return doc.getContentLength();
	}

	public long getLastModified() {
		return doc.getLastModified();
	}

}
