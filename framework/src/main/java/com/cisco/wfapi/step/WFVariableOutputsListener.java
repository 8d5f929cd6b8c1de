package com.cisco.wfapi.step;

import java.util.EventListener;

/**
 * Told when a step changes its number of outputs.
 */
public interface WFVariableOutputsListener extends EventListener {

    void outputsChanged(WFVariableOutputsEvent evt);
}
