package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;

/*
 * Interface which has the callback defined. Classes that work with the
 * TPCC requests register themselves as a TPCCCallback and then listen
 * for the TPCC event callbacks.
 */
public interface TPCCCallback
{
    /**
     * Implementations receive a numeric event code and a payload that they cast to the type they
     * expect.
     */
    void tpccCallback(int eventType,
            Object obj) throws ICDTelephonyException;
}
