/*
 * Supplies the DTMF buffer and timeout for ImplicitConfirmDTMFProcessor.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.dialog.DtmfBuffer;

public interface ImplicitConfirmParams {
   DtmfBuffer getDTMFBuffer() ;
   long getInitialTimeout();
}
