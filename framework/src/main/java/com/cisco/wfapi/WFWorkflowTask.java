package com.cisco.wfapi;

/**
 * A task made from a workflow, before and while it runs; the workflow runtime implements it.
 */
public interface WFWorkflowTask extends WFTask {
    WFContext getContextPrivate();
}
