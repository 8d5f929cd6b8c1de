package com.cisco.wfapi;

/**
 * One run of a workflow.
 */
public interface WFWorkflowTask extends WFTask {
    WFContext getContextPrivate();

    /** The workflow's variables for this run. */
    WFContext getContext();

    WFWorkflow getWorkflow();

    String getWorkflowName();
}
