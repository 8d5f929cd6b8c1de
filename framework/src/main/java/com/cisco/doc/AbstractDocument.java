package com.cisco.doc;

/**
 * Base of the document implementations. It keeps Object's toString (class@hash): recordings
 * name their files after it.
 */
public abstract class AbstractDocument implements Document {
}
