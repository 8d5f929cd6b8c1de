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

    /** Runs the task; if queue is true it may wait for a free thread instead of failing. */
    void invoke(WFWorkflowTask task, boolean queue) throws WFException;
}
