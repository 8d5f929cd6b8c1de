package com.cisco.doc;

import java.io.IOException;

/** A document that is XML, available as a DOM. */
public interface DomDocument extends Document {
    org.w3c.dom.Document getDom() throws IOException;
}
