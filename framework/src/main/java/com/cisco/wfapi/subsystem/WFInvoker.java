package com.cisco.wfapi.subsystem;

import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;

/**
 * How an invoking subsystem starts workflows: load one by name, make a task of it, run the task.
 * The workflow runtime implements it.
 */
public interface WFInvoker {
    WFWorkflow loadWorkflow(String name) throws WFException;

    WFWorkflowTask createWorkflowTask(WFWorkflow workflow) throws WFException;

    /** Runs the task to its end before it returns. */
    void invoke(WFWorkflowTask task, boolean queue) throws WFException;
}
