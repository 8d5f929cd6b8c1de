package com.cisco.wfapi;

import com.cisco.event.EventQueue;
import com.cisco.wfapi.subsystem.WFInvoker;

/**
 * What the engine gives each subsystem before its init(): tracing, task events, the event
 * queue, the RMI port and the workflow invoker.
 */
public interface WFSubsystemContainer {
    WFTracingLog addTracingService(String subFacility);

    void addTaskListener(WFTaskListener listener);

    void removeTaskListener(WFTaskListener listener);

    EventQueue getEventQueue();

    int getRMIPort();

    /** The workflow runtime's invoker, or null while no runtime runs. */
    WFInvoker getInvoker();
}
