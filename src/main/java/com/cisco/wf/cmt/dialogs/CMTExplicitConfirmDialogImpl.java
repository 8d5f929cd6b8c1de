/*
 * Confirms a yes/no answer entered by DTMF. When no grammar has been set, getGrammar builds and
 * stores a two-entry digit grammar that maps key 1 to the "yes" tag and key 2 to the "no" tag.
 * processTag turns a tag into a ResultImpl carrying true or false, and gives null for anything
 * else.
 */
package com.cisco.wf.cmt.dialogs;

import com.cisco.dialog.ConfirmDialog;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ExplicitConfirmDialog;
import com.cisco.grammar.MultiDigitGrammar;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.wf.dialog.DialogObjectImpl;

/**
 * This class is CMT  implementation of 
 * <br> (@see ExplicitConfirmDialog)  interface.
 * 
 * <p>
 * This dialog provides logic for confirm dialog action.
 * Current implementation  supports default DTMF ("yes" and "no" grammar).
 * Other grammars can be supplied by overriding 
 * getGrammar() method.
 * <p>
 * 
 * @see ExplicitConfirmDialog
 * @see DialogObject
 */
public class CMTExplicitConfirmDialogImpl extends CMTSimpleRecognitionDialogImpl implements ExplicitConfirmDialog {

    public static final char YES_DTMF = '1';
    public static final String YES_TAG = "yes";
    public static final char NO_DTMF = '2';
    public static final String NO_TAG = "no";

    public CMTExplicitConfirmDialogImpl() {
    }

     /**
      * The default grammar is built only while no grammar is set; setGrammar stores it, so later
      * calls return that same object instead of building a new one.
      */
     public Recognizable getGrammar() {
        Recognizable g = super.getGrammar();
        if (g == null) {
            //  default DTMF grammars
            MultiDigitGrammar grammar = new MultiDigitGrammar();
            grammar.add(YES_DTMF, CMTExplicitConfirmDialogImpl.YES_TAG);
            grammar.add(NO_DTMF, CMTExplicitConfirmDialogImpl.NO_TAG);
            setGrammar(grammar);
            g = grammar;
        }
        return g;
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive. For example, "yes" gives a result
     * with confirmed true, "no" gives false, and "No", any other tag or null gives null.
     */
    DialogObject.Result processTag(String tag) {
        if (tag != null) {
            if (tag.equals(CMTExplicitConfirmDialogImpl.YES_TAG)) {
                return new ResultImpl(this, true);
            }
            if (tag.equals(CMTExplicitConfirmDialogImpl.NO_TAG)) {
                return new ResultImpl(this, false);
            }
        }
        return null;
    }

    

    /**
     * Holds only the confirmed flag; appendTo adds nothing to the queue, so playing this result
     * produces no audio.
     */
    public static class ResultImpl extends DialogObjectImpl.Result implements ConfirmDialog.Result {
        private boolean confirmed = false;
        
        public ResultImpl(DialogObject obj, boolean confirmed) {
            super(obj);
            this.confirmed = confirmed;
        }
        public boolean isConfirmed() {
            return confirmed;
        }
        public String toString() {
            return "CMTExplicitConfirmDialogImpl.Result::confirmed=" + confirmed;
        }
        public void appendTo(PromptQueue queue, PromptContext context) throws PromptException { }
    }


}
