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

    /** How a VoiceXML application ended: the expr of its &lt;exit&gt; and the variables of its namelist. */
    interface Result extends DialogObject.Result {

        String getExitExpression();

        /** Namelist variable name to value. */
        Map getCollectedVariables();
    }
}
