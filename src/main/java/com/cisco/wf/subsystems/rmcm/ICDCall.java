package com.cisco.wf.subsystems.rmcm;

/**
 * Interface to an ICD call.
 */
public interface ICDCall {

     /**
     * Get the call ID
     * @return The call ID
     */     
    public Object getCallId();

    /**
     * Get the call Object
     * @return the call object
     */
    public Object getCall();
    
}
