package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataParameters;

/**
 *  This is the implementation of com.cisco.call.CallDataParameters
 */
public class ICDCallDataParameters implements CallDataParameters  {

    /**
     * Default constructor
     */
    public ICDCallDataParameters() 
    {
    }

    /**
     * Gets the character separator string for all variables stored
     * in the CallData block in a single string
     * @return the separator string
     */
    public String getSeparator() {
       // The separator is read from the subsystem on every call rather than kept here.
       return SubsystemRmCm.instance().getSeparator();
    }
}
