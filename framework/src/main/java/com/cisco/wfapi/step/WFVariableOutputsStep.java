package com.cisco.wfapi.step;

/**
 * A step whose outputs are set by its customizer.
 */
public interface WFVariableOutputsStep {

    void addVariableOutputsListener(WFVariableOutputsListener ol);

    boolean removeVariableOutputsListener(WFVariableOutputsListener ol);
}
