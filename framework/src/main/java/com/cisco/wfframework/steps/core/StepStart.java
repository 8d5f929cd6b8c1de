/*
 * Executing this step does no work on the task and always returns 0.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.wfapi.WFWorkflowTask;

/**
 * Where a workflow begins.
 */
public class StepStart extends CoreStep {
    private static final long serialVersionUID = 1L;

    public int execute(WFWorkflowTask task) {
        return 0;
    }
}
