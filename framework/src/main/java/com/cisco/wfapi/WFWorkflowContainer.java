package com.cisco.wfapi;

/**
 * What holds a workflow: the runtime or the editor.
 */
public interface WFWorkflowContainer {
}
