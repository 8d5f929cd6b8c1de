/*
 * Supplies the buffer, timeout and yes/no keys that ExplicitConfirmDTMFProcessor reads.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.dialog.DtmfBuffer;

public interface ExplicitConfirmParams {
    DtmfBuffer getDTMFBuffer() ;
    long getInitialTimeout() ;
    char getPositiveKey() ;
    char getNegativeKey() ;
}
