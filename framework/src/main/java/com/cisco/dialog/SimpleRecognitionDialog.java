package com.cisco.dialog;

import com.cisco.grammar.Recognizable;

/**
 * A menu: plays the prompt and returns the grammar tag of what the caller chose.
 */
public interface SimpleRecognitionDialog extends DialogObject {

    void setTimeout(long timeout);

    long getTimeout();

    void setGrammar(Recognizable grammar);

    Recognizable getGrammar();

    interface Result extends DialogObject.Result {
        String getTag();
    }
}
