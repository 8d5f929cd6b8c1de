/*
 * Resource bundle for Locale.US that maps dialog interface class names to the class names of their
 * implementations. getContents() returns a static table of key/value pairs; each key is a fully
 * qualified interface name and each value is an implementation class name held as a string. Most
 * entries take both names from class literals, so renaming a class updates the entry. The
 * voice-browser entry uses literal strings, so its classes are not referenced at compile time and
 * must match by hand.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.dialog.ExplicitConfirmDialog;
import com.cisco.dialog.ImplicitConfirmDialog;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RecognitionDialog;
import com.cisco.dialog.RecordingDialog;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.dialog.UserDialog;
import com.cisco.util.ListResourceBundle;
import com.cisco.wf.cmt.dialogs.CMTPlayPromptDialogImpl;
import com.cisco.wf.cmt.dialogs.CMTRecordingDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.ExplicitConfirmDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.ImplicitConfirmDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.RecognitionDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.SimpleDigitStringDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.SimpleRecognitionDialogImpl;
import com.cisco.wf.mrcp.asr.dialog.en.UserDialogImpl;

import java.util.Locale;

public final class DialogObjects extends ListResourceBundle {
    public DialogObjects() {
        super(Locale.US);
    }

    /**
     * Returns the shared static array itself, not a copy, so callers must not change it.
     */
    protected final Object[][] getContents() {
        return contents;
    }

    // Maps each dialog interface to the class name of its implementation
    private static final Object[][] contents = {
          {  PlayPromptDialog.class.getName(),
             (CMTPlayPromptDialogImpl.class).getName() },

          {  SimpleRecognitionDialog.class.getName(),
            (SimpleRecognitionDialogImpl.class).getName()
          },
          {  SimpleDigitStringDialog.class.getName(),
            (SimpleDigitStringDialogImpl.class).getName()
          },
          {  UserDialog.class.getName(),
            (UserDialogImpl.class).getName()
          },
          {  ExplicitConfirmDialog.class.getName(),
            (ExplicitConfirmDialogImpl.class).getName()
          },
          {  ImplicitConfirmDialog.class.getName(),
            (ImplicitConfirmDialogImpl.class).getName()
          },
          {  RecognitionDialog.class.getName(),
            (RecognitionDialogImpl.class).getName()
          },
          {  RecordingDialog.class.getName(),
            (CMTRecordingDialogImpl.class).getName()
          },
          
          { "com.cisco.dialog.VoiceBrowserDialog",
              "com.cisco.wf.subsystems.voicebrowser.dialog.VoiceBrowserDialogImpl" }
     }; 
}
