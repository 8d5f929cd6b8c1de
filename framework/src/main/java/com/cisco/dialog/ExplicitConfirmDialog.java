package com.cisco.dialog;

import com.cisco.grammar.Recognizable;

/**
 * Confirmation by an explicit yes or no, recognized with a grammar.
 */
public interface ExplicitConfirmDialog extends ConfirmDialog {

    void setTimeout(long timeout);

    void setGrammar(Recognizable grammar);

    Recognizable getGrammar();
}
