package com.cisco.dialog;

import com.cisco.grammar.Recognizable;

/**
 * Speech (or DTMF) recognition with a grammar, returning up to a number of distinct results,
 * each with its interpretations.
 */
public interface RecognitionDialog extends DialogObject {

    void setGrammar(Recognizable grammar);

    /** The most distinct results to return. */
    void setResultLimit(int results);

    /** The least confidence (0-100) a result needs. */
    void setConfidenceThreshold(int level);

    interface Result extends DialogObject.Result {
        int getNumUniqueResults();

        UniqueResult getUniqueResult(int index) throws IndexOutOfBoundsException;
    }

    /** One distinct recognized utterance. */
    interface UniqueResult {
        int getNumInterpretations();

        String getText();

        int getConfidence();

        Interpretation getInterpretation(int index) throws IndexOutOfBoundsException;
    }

    /** The slot values one interpretation of an utterance gives. */
    interface Interpretation {
        Object getKeyValue(String keyName);
    }
}
