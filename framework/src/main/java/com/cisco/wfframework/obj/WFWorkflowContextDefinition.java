package com.cisco.wfframework.obj;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.step.CompilationReport;

import java.io.Serializable;

/**
 * Base of the context definitions a workflow holds: the workflow's variables, and the
 * private variables steps declare. Checked with the workflow (preprocess, compile).
 */
public abstract class WFWorkflowContextDefinition implements WFContextDefinition, Serializable {
    private static final long serialVersionUID = 1L;

    protected WFWorkflowContextDefinition() {
    }

    public void preprocess() throws WFPreprocessException {
    }

    public void compile(CompilationReport report) {
    }
}
