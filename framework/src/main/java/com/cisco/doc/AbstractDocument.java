package com.cisco.doc;

/**
 * Base of the document implementations, with an optional name (a file name, say). It keeps
 * Object's toString (class@hash): recordings name their files after it.
 */
public abstract class AbstractDocument implements Document {
    private String name;

    /** The document's name, or null when it has none. */
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }
}
