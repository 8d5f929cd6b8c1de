package com.cisco.wfframework.steps.core;

import com.cisco.wfapi.WFWorkflowTask;

/**
 * A named place of the workflow that Goto steps continue at.
 */
public class StepLabel extends CoreStep {
    private static final long serialVersionUID = 1L;

    private String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        informDescriptionListeners();
    }

    public String getDescription() {
        return label;
    }

    public int execute(WFWorkflowTask task) {
        return 0;
    }
}
