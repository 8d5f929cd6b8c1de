package com.cisco.wfapi;

/**
 * The editor that holds a workflow while it is designed.
 */
public interface WFWorkflowDTContainer extends WFWorkflowContainer {

    /** Where the engine the editor works for runs. */
    interface ContainerConfig {
        String getEngineHostname();

        int getRMIPort();
    }

    ContainerConfig getContainerConfig();
}
