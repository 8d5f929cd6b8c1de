package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.dialog.DtmfBuffer;

/**
 * An object implementing the <code>SimpleRecognitionParams </code> interface encapsulates the parameters of the simple
 * 'menu' DTMF recognition.
 */
public interface SimpleRecognitionParams {

    DtmfBuffer getDTMFBuffer();

    long getInitialTimeout();

    /**
     * Decides which single digits are returned with code 2.
     */
    boolean isValidMenuDigit(char digit);
}
