/*
 * Reads one DTMF digit for a menu, waiting at most the initial timeout captured with the buffer in
 * the constructor. A timeout gives an empty string with the timeout code, a digit accepted by
 * isValidMenuDigit gives that single digit with the max-length code, and any other digit gives an
 * empty string with the error-key code.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.wf.dialog.DtmfBuffer;

/**
 * An instance of <code> SimpleRecognitionDTMFProcessor </code> encapsulates the logic of the
 * common 'menu' DTMF recognizer.
 */
public class SimpleRecognitionDTMFProcessor implements DTMFProcessor {

    private SimpleRecognitionParams menuParams;
    private DtmfBuffer dtmfBuffer;
    private long timeout;

    public SimpleRecognitionDTMFProcessor(SimpleRecognitionParams menuParams) {
        this.menuParams = menuParams;
        dtmfBuffer = menuParams.getDTMFBuffer();
        timeout = menuParams.getInitialTimeout();
    }

    public DORecResult processDTMF() throws OperationAbortedException, ApplicationException {
        String strDTMF;
        Character dtmfDigit = dtmfBuffer.getDtmfDigit(timeout);
        if (dtmfDigit.equals(DtmfBuffer.TIMEOUT_EXPIRED)) {
            return new DORecResult("", DORecResult.DTMF_TERM_BY_TIMEOUT);
        }
        char digit = dtmfDigit;
        if (menuParams.isValidMenuDigit(digit)) {
            strDTMF = "" + digit;
            // One digit is the whole menu answer, so a valid one is reported as reaching the
            // maximum length.
            return new DORecResult(strDTMF, DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH);
        } else
            return new DORecResult("", DORecResult.DTMF_TERM_BY_ERROR_KEY);
    }
}
