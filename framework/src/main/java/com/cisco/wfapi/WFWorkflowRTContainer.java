package com.cisco.wfapi;

/**
 * The runtime that holds a workflow while it runs.
 */
public interface WFWorkflowRTContainer extends WFWorkflowContainer {

    WFTracingLog addTracingService(String subFacility);
}
