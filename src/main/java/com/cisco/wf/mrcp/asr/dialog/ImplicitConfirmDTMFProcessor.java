/*
 * Reads one DTMF key, within the configured timeout, for implicit confirmation and never accepts a
 * key. A timeout gives a timeout result, and any key pressed gives an error-key result holding
 * that key. The buffer and timeout are taken once from ImplicitConfirmParams, and the buffer is
 * flushed after each read.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.wf.dialog.DtmfBuffer;

public class ImplicitConfirmDTMFProcessor implements DTMFProcessor {

    private DtmfBuffer       _dtmfBuffer ;
    private long             _initialTimeout ;
  
    //CONSTRUCTOR
    public ImplicitConfirmDTMFProcessor(ImplicitConfirmParams handle)
    {
        _dtmfBuffer = handle.getDTMFBuffer() ;
        _initialTimeout = handle.getInitialTimeout() ;
    }

    // Interface implementation for processing DTMF for ImplicitConfirm
    public DORecResult processDTMF()
    throws MRCPInvalidDTMFConfigException, OperationAbortedException,
    ApplicationException
    {

        Character digit = _dtmfBuffer.getDtmfDigit(_initialTimeout) ;
        DORecResult recResult ;

        // dtmf timed out
        if (digit.equals(DtmfBuffer.TIMEOUT_EXPIRED))
        {
            recResult = new DORecResult(digit.toString(), DORecResult.DTMF_TERM_BY_TIMEOUT) ;            
        }
        else
        {
            // Any key pressed is reported as invalid input
            recResult = new DORecResult(digit.toString(), DORecResult.DTMF_TERM_BY_ERROR_KEY) ;
        }
        _dtmfBuffer.flush() ;
        return recResult ; 
    }
}
