package com.cisco.dialog;

import com.cisco.doc.Document;
import com.cisco.prompt.Playable;

/**
 * Records the caller into an audio document.
 */
public interface RecordingDialog extends DialogObject {

    void setTerminatingKey(char key);

    void setCancelKey(char key);

    /** The longest recording, in ms. */
    void setRecordingDuration(long duration);

    void setTimeout(long timeout);

    /** The tone played before recording starts. */
    void setTonePrompt(Playable prompt);

    interface Result extends DialogObject.Result {
        Document getDocument();
    }
}
