/*
 * Workflow step with no output points that holds a target label name. Compile only checks that a
 * label is set, and execute returns 0 without reading the label.
 */
package com.cisco.wfframework.steps.core;

import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

/**
 * Continues the workflow at the Label step of the same name.
 */
public class StepGoto extends CoreStep {
    private static final long serialVersionUID = 1L;

    private String label = "";

    public StepGoto() {
        setNumberOfOutputPoints(0);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        informDescriptionListeners();
    }

    public String getDescription() {
        return "Goto " + label;
    }

    public void compile(CompilationReport report) {
        // A null label and an empty label both count as missing and each yield one compile error.
        if (label == null || label.length() == 0) {
            report.addCompileError("Goto: no label", 1);
        }
    }

    public int execute(WFWorkflowTask task) {
        return 0;
    }
}
