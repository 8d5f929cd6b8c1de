/*
 * Terminal step with no output points; execute returns -1 instead of an output index.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.wfapi.WFWorkflowTask;

/**
 * Ends the task.
 */
public class StepEnd extends CoreStep {
    private static final long serialVersionUID = 1L;

    public StepEnd() {
        setNumberOfOutputPoints(0);
    }

    public int execute(WFWorkflowTask task) {
        return -1;
    }
}
