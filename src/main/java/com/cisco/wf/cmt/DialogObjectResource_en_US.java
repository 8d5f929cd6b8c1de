/*
 * Holds the same nine interface-to-implementation name pairs as DialogObjectResource, row for row,
 * under the en_US name suffix with Locale.US as its locale.
 */
package com.cisco.wf.cmt;

import com.cisco.util.ListResourceBundle;

import java.util.Locale;

/**
 * U.S. English default resource definition for dialog objects.
 *
 */
public class DialogObjectResource_en_US
        extends ListResourceBundle {

    /**
     * This table is a separate array from DialogObjectResource.contents, so an edit to one table
     * does not reach the other and the two must be kept in step by hand.
     */
    static final Object[][] contents = {
        { "com.cisco.dialog.PlayPromptDialog", "com.cisco.wf.cmt.dialogs.CMTPlayPromptDialogImpl" },
        { "com.cisco.dialog.MenuDialog", "com.cisco.wf.cmt.dialogs.CMTMenuDialogImpl" },
        { "com.cisco.dialog.SimpleRecognitionDialog", "com.cisco.wf.cmt.dialogs.CMTSimpleRecognitionDialogImpl" },
        { "com.cisco.dialog.RecordingDialog", "com.cisco.wf.cmt.dialogs.CMTRecordingDialogImpl" },
        { "com.cisco.dialog.SimpleDigitStringDialog", "com.cisco.wf.cmt.dialogs.CMTSimpleDigitStringDialogImpl" },
        { "com.cisco.dialog.ExplicitConfirmDialog", "com.cisco.wf.cmt.dialogs.CMTExplicitConfirmDialogImpl" },
        { "com.cisco.dialog.ImplicitConfirmDialog", "com.cisco.wf.cmt.dialogs.CMTImplicitConfirmDialogImpl" },
        { "com.cisco.dialog.UserDialog", "com.cisco.wf.cmt.dialogs.CMTUserDialogImpl" },
        { "com.cisco.dialog.VoiceBrowserDialog", "com.cisco.wf.subsystems.voicebrowser.dialog.VoiceBrowserDialogImpl" },
    };

    public DialogObjectResource_en_US() {
        super(Locale.US);
    }

    /**
     * Returns the static array itself rather than a copy, so every instance shares it.
     */
    public Object[][] getContents() {
        return contents;
    }
}
