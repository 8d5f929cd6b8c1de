/*
 * Reads one DTMF key for a yes/no confirmation and sorts it into three cases: a timeout, one of
 * the two configured keys, which is reported as a completed entry, or any other key, which is
 * reported as an error key. The constructor copies the settings from ExplicitConfirmParams once.
 * The buffer is flushed after every read so leftover keys do not reach the next attempt.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.wf.dialog.DtmfBuffer;

public class ExplicitConfirmDTMFProcessor implements DTMFProcessor {

    private DtmfBuffer _dtmfBuffer ;
    private long       _initialTimeout ;
    private char       _keyForYes ;
    private char       _keyForNo ;
    
    //CONSTRUCTOR
    public ExplicitConfirmDTMFProcessor(ExplicitConfirmParams handle) {
        _dtmfBuffer = handle.getDTMFBuffer() ;
        _initialTimeout = handle.getInitialTimeout() ;
        _keyForYes = handle.getPositiveKey() ;
        _keyForNo = handle.getNegativeKey() ;
    }

    // Interface implementation for processing DTMF for ExplicitConfirm
    public DORecResult processDTMF()
    throws MRCPInvalidDTMFConfigException, OperationAbortedException,
    ApplicationException
    {
        // Waits up to _initialTimeout for one digit. A timeout is detected by comparing the digit
        // with DtmfBuffer.TIMEOUT_EXPIRED.
        Character digit = _dtmfBuffer.getDtmfDigit(_initialTimeout) ;
        DORecResult recResult ;
        // dtmf timed out
        if(digit.equals(DtmfBuffer.TIMEOUT_EXPIRED))
        {
            recResult = new DORecResult(digit.toString(), DORecResult.DTMF_TERM_BY_TIMEOUT) ;
        }
        else try
        {

            // Only the yes and no keys are accepted; any other key is invalid
            if(digit.charValue()==_keyForYes || digit.charValue()==_keyForNo)
            {
                // A yes or no key is marked as done by reaching maximum length, since the entry is
                // a single key.
                recResult = new DORecResult(digit.toString(),
                        DORecResult.DTMF_DONE_BY_REACHING_MAX_LENGTH) ;
            }
            else
            {
                recResult = new DORecResult(digit.toString(),
                        DORecResult.DTMF_TERM_BY_ERROR_KEY) ;
            }
        }
        catch(NumberFormatException ex) {
            recResult = new DORecResult(digit.toString(), DORecResult.DTMF_TERM_BY_ERROR_KEY) ;
        }
        _dtmfBuffer.flush() ;
        return recResult ;
    }
}
