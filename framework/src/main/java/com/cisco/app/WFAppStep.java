package com.cisco.app;

import com.cisco.wfapi.WFExecutionException;

/**
 * A step that handles application interruptions and tells what it will do.
 */
public interface WFAppStep {

    /** Handles an interruption set with setHandler; returns the output to continue at. */
    int interrupt(WFWorkflowAppTask task, ApplicationInterruption interruption) throws WFExecutionException;

    /** A property of the step's work for the task, such as its expected duration. */
    Object getStepProperty(WFWorkflowAppTask task, int property);
}
