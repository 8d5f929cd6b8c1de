package com.cisco.wfapi;

/**
 * The workflow cannot go on because what it worked for is over (the call dropped ...);
 * the task ends.
 */
public class WFWorkflowCompletedExecutionException extends WFExecutionException {
    private static final long serialVersionUID = 1L;

    public WFWorkflowCompletedExecutionException() {
    }

    public WFWorkflowCompletedExecutionException(String message) {
        super(message);
    }
}
