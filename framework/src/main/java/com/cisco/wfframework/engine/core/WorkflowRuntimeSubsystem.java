/*
 * Installs the shared WorkflowRuntime singleton as the engine's invoker while this subsystem is in
 * service, and relays the runtime's task events to the engine's task listeners. init must run
 * under an Engine container. It first checks the container, then registers the relay listener with
 * the runtime, sets the invoker and marks the subsystem in service. destroy removes the listener
 * and clears the invoker before the base class's own destroy.
 */
package com.cisco.wfframework.engine.core;

import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.cisco.wfframework.engine.Engine;

/**
 * Puts the workflow runtime in service under the start: it becomes the engine's invoker
 * and tells the engine's task listeners of each task. List it in conf/subsystems.list
 * before the subsystems that invoke workflows.
 */
public class WorkflowRuntimeSubsystem extends WFGenericSubsystem {

    /**
     * The relay listener. Each event re-reads the engine's listener list at event time rather than
     * capturing it at init, and hands the event to every listener in that list.
     */
    private final WFTaskListener forward = new WFTaskListener() {
        public void taskStarted(com.cisco.wfapi.WFTaskEvent e) {
            for (WFTaskListener l : engine().getTaskListeners()) {
                l.taskStarted(e);
            }
        }

        public void taskEnded(com.cisco.wfapi.WFTaskEvent e) {
            for (WFTaskListener l : engine().getTaskListeners()) {
                l.taskEnded(e);
            }
        }

        public void taskAborted(com.cisco.wfapi.WFTaskAbortedEvent e) {
            for (WFTaskListener l : engine().getTaskListeners()) {
                l.taskAborted(e);
            }
        }

        public void taskStop(com.cisco.wfapi.WFTaskEvent e) {
            for (WFTaskListener l : engine().getTaskListeners()) {
                l.taskStop(e);
            }
        }
    };

    /**
     * The cast holds only once init has confirmed that the container is an Engine.
     */
    private Engine engine() {
        return (Engine) getContainer();
    }

    public void init() throws WFSubsystemException {
        super.init();
        WFSubsystemContainer c = getContainer();
        // Other containers are rejected before anything is registered, so a failed init leaves the
        // runtime and the engine untouched.
        if (!(c instanceof Engine)) {
            throw new WFSubsystemException("the workflow runtime runs under the engine only");
        }
        WorkflowRuntime runtime = WorkflowRuntime.getInstance();
        // destroy removes this same field instance, so registering a new listener object here
        // would make that removal miss.
        runtime.addTaskListener(forward);
        engine().setInvoker(runtime);
        setState(SS_IN_SERVICE);
    }

    public void destroy() {
        WorkflowRuntime.getInstance().removeTaskListener(forward);
        // Guards the cast in engine() for the case where the container is not an Engine.
        if (getContainer() instanceof Engine) {
            engine().setInvoker(null);
        }
        super.destroy();
    }
}
