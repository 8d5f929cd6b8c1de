package com.cisco.dialogservices.impl;

import com.cisco.audio.WrongAudioFormatException;
import com.cisco.dialogservices.FileAudioDocument;
import com.cisco.wf.media.AudioDocumentImpl;

/**
 * A recording into a temporary audio file, with how the recording ended: the terminating digit,
 * a timeout or the caller's disconnect.
 */
public class FileAudioDocumentImpl extends AudioDocumentImpl implements FileAudioDocument {

    private char termChar;
    private boolean timedOut;
    private boolean disconnected;

    public FileAudioDocumentImpl() throws WrongAudioFormatException {
        super();
    }

    public void setTermChar(char termChar) {
        this.termChar = termChar;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public String toString() {
        return super.toString() + "[termChar=" + termChar + ", timedOut=" + timedOut + ", disconnected=" + disconnected + "]";
    }
}
