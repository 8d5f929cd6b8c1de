package com.cisco.doc;

/** A text document holding JSON, read with JSON paths. */
public interface JsonDocument extends TextDocument {

    /** Parses the text as JSON; parse() needs it first. */
    void asJson();

    /** The value at the JSON path, as the given type. */
    <T> T parse(String jsonPath, Class<T> type) throws IllegalStateException, DocumentException;
}
