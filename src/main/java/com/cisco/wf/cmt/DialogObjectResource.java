/*
 * Maps each dialog interface name to the name of the class that implements it, as a resource
 * bundle built on the platform's ListResourceBundle. The table holds nine pairs: eight point into
 * the cmt dialogs package and one points into the voice browser subsystem.
 */
package com.cisco.wf.cmt;

import com.cisco.util.ListResourceBundle;

import java.util.Locale;

/**
 * Default resource definition for dialog objects.
 *
 */
public class DialogObjectResource
        extends ListResourceBundle {

    /**
     * Each row is {key, value}, and both are plain strings, so a lookup returns a class name
     * rather than a class.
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

    /**
     * This unsuffixed default bundle still reports Locale.US as its locale.
     */
    public DialogObjectResource() {
        super(Locale.US);
    }

    public Object[][] getContents() {
        return contents;
    }
}
