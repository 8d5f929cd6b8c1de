package com.cisco.dialog;

import com.cisco.doc.Document;

import java.net.URL;
import java.util.Map;

/**
 * Runs a VoiceXML application: from a URI (with request parameters) or a document.
 */
public interface VoiceBrowserDialog extends DialogObject {

    void setURI(URL uri);

    void setRequestParameters(Map parameters);

    /** GET or POST. */
    void setRquestMethod(String method);

    void setDocument(Document document);
}
