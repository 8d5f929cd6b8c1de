package com.cisco.dialogservices;

import com.cisco.app.ApplicationException;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;

/**
 * The speech services of a dialog channel: prompts, grammars, recognition and DTMF.
 */
public interface DialogServices {

    void appendPrompt(Playable prompt, DialogParameters params) throws DialogServicesException, PromptException;

    void clearPrompts();

    void play(DialogParameters params) throws ApplicationException, DialogServicesException;

    void activateGrammar(String grammarId, Recognizable grammar, boolean modal, DialogParameters params)
            throws UnsupportedGrammarException, DialogServicesException, ApplicationException;

    /** Plays the queued prompts and recognizes against the active grammars; the NLSML result. */
    String playAndRecognize(DialogParameters params, FileAudioDocument fileAudioDoc)
            throws ApplicationException, DialogServicesException;

    void injectDTMF(String dtmfDigits);

    void abortOperation(String reason);
}
