package com.cisco.wfframework.engine.core;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAppStep;
import com.cisco.app.WFWorkflowAppTask;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One run of a workflow: runs the steps from the first one, each time following the
 * output the step returns, until an output leads nowhere.
 */
public class WFWorkflowTaskImpl implements WFWorkflowTask, WFWorkflowAppTask, Runnable {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);

    private final long id = IDS.incrementAndGet();
    private final WorkflowRuntime runtime;
    private final WFWorkflowImpl workflow;
    private final WFContextImpl context;
    private final WFContextImpl privateContext;
    private ApplicationTrigger trigger;
    private ApplicationTask task;
    private volatile Throwable failure;
    private volatile boolean ended;
    /** Interruption handlers set by steps: {interruption, step, data}. */
    private final List<Object[]> handlers = new CopyOnWriteArrayList<Object[]>();

    WFWorkflowTaskImpl(WorkflowRuntime runtime, WFWorkflowImpl workflow) {
        this.runtime = runtime;
        this.workflow = workflow;
        this.context = new WFContextImpl(workflow.getContextDefinition());
        this.privateContext = new WFContextImpl(workflow.getContextDefinitionPrivate());
    }

    public long getID() {
        return id;
    }

    public WFContext getContext() {
        return context;
    }

    public WFContext getContextPrivate() {
        return privateContext;
    }

    public WFWorkflow getWorkflow() {
        return workflow;
    }

    public String getWorkflowName() {
        return workflow.getName();
    }

    public ApplicationTrigger getTrigger() {
        return trigger;
    }

    public ApplicationTask getTask() {
        return task;
    }

    /** Ties the task to the application run that started it. */
    public void setApplicationTask(ApplicationTask task, ApplicationTrigger trigger) {
        this.task = task;
        this.trigger = trigger;
    }

    /** Why the task aborted, or null. */
    public Throwable getFailure() {
        return failure;
    }

    public boolean isEnded() {
        return ended;
    }

    private long started;
    private long ended2;

    /** How long the task ran (so far). */
    public long getRunTime() {
        return (ended2 == 0 ? System.currentTimeMillis() : ended2) - started;
    }

    /** True when the contact that triggered the task was handled. */
    public boolean isHandled() {
        return trigger instanceof ContactApplicationTrigger
            && ((ContactApplicationTrigger) trigger).getContact().getContext().isHandled();
    }

    /** Runs the steps in the calling thread. */
    public void run() {
        started = System.currentTimeMillis();
        runtime.fireStarted(this);
        try {
            int step = workflow.getStepCount() == 0 ? -1 : 0;
            while (step >= 0) {
                WFJBStep s = workflow.getStep(step);
                int output;
                try {
                    output = s.execute(this);
                } catch (WFExecutionException | RuntimeException e) {
                    Object[] h = handlerFor(e);
                    for (step = 0; workflow.getStep(step) != h[1]; step++) {
                    }
                    output = ((WFAppStep) h[1]).interrupt(this, (ApplicationInterruption) h[0]);
                }
                step = workflow.next(step, output);
            }
            ended = true;
            ended2 = System.currentTimeMillis();
            runtime.fireEnded(this);
        } catch (WFExecutionException | RuntimeException e) {
            failure = e;
            ended = true;
            ended2 = System.currentTimeMillis();
            runtime.fireAborted(this, e);
        }
    }

    public void setHandler(ApplicationInterruption interruption, WFAppStep step) {
        setHandler(interruption, step, null);
    }

    public void setHandler(ApplicationInterruption interruption, WFAppStep step, Object data) {
        clearHandler(interruption);
        handlers.add(new Object[] {interruption, step, data});
    }

    public void clearHandler(ApplicationInterruption interruption) {
        for (Object[] h : handlers) {
            if (h[0] == interruption) {
                handlers.remove(h);
            }
        }
    }

    /**
     * A step failed: if an interruption is pending for which a step of the workflow set a
     * handler (the step that failed, or one before it that is waiting, as Select Resource in
     * its Queued branch), that handler's step takes it: {interruption, step}; the task goes on
     * at the output its interrupt() gives. Otherwise the failure stands.
     */
    private Object[] handlerFor(Exception failure) throws WFExecutionException {
        ApplicationInterruption i = task == null ? null : task.takeInterruption();
        if (i != null) {
            for (Object[] h : handlers) {
                if (((ApplicationInterruption) h[0]).matches(i)) {
                    Thread.interrupted();
                    i.setData(h[2]);
                    return new Object[] {i, h[1]};
                }
            }
        }
        if (failure instanceof WFExecutionException) {
            throw (WFExecutionException) failure;
        }
        throw (RuntimeException) failure;
    }

    public String toString() {
        return "Task " + id + " of " + workflow.getName();
    }
}
