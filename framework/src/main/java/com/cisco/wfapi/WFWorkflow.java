package com.cisco.wfapi;

/**
 * A workflow: steps linked by their outputs, with the variables they use.
 */
public interface WFWorkflow {

    /** The workflow's variables. */
    WFContextDefinition getContextDefinition();

    /** The private variables the steps declare. */
    WFContextDefinition getContextDefinitionPrivate();

    /** What runs the workflow (WFWorkflowRTContainer) or edits it (WFWorkflowDTContainer). */
    WFWorkflowContainer getContainer();
}
