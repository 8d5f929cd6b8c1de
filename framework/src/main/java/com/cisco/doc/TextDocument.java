package com.cisco.doc;

/** A document held as text in memory. */
public interface TextDocument extends Document {

    String getText();

    /** The charset its bytes are written in. */
    String getCharset();
}
