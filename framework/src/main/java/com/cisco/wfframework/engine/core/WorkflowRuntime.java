package com.cisco.wfframework.engine.core;

import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTaskAbortedEvent;
import com.cisco.wfapi.WFTaskEvent;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The workflow runtime: loads scripts by name from the repository folder (conf/repository
 * under the install root), makes tasks of them and runs the tasks on its threads.
 */
public class WorkflowRuntime implements WFInvoker, WFWorkflowRTContainer {

    private static final int MAX_TASKS = Integer.getInteger("wf.maxTasks", 200).intValue();
    private static WorkflowRuntime instance;

    private final File repository;
    private final List<WFTaskListener> listeners = new CopyOnWriteArrayList<WFTaskListener>();
    private final java.util.concurrent.atomic.AtomicInteger threads = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.ThreadFactory factory = r -> {
        Thread t = new Thread(r, "WFTask-" + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    private final ThreadPoolExecutor queued =
        new ThreadPoolExecutor(MAX_TASKS, MAX_TASKS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);

    public WorkflowRuntime(File repository) {
        this.repository = repository;
        queued.allowCoreThreadTimeOut(true);
    }

    /** The runtime of this server, on the repository under the install root. */
    public static synchronized WorkflowRuntime getInstance() {
        if (instance == null) {
            instance = new WorkflowRuntime(null);
        }
        return instance;
    }

    /** The repository folder: the given one, else conf/repository under the install root. */
    public File getRepository() {
        return repository != null ? repository : new File(Config.getConfDir(), "repository");
    }

    /** Stores a script in the repository under its name. */
    public void saveWorkflow(WFWorkflowImpl workflow) throws IOException {
        File dir = getRepository();
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
            new FileOutputStream(new File(dir, workflow.getName()))))) {
            out.writeObject(workflow);
        }
    }

    /** Reads the named script from the repository and makes it ready to run. */
    public WFWorkflow loadWorkflow(String name) throws WFException {
        File f = new File(getRepository(), name);
        WFWorkflowImpl wf;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            wf = (WFWorkflowImpl) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new WFException("cannot load script " + name + " from " + getRepository(), e);
        }
        try {
            wf.preprocess(this);
        } catch (RuntimeException e) {
            throw new WFPreprocessException("script " + name + ": " + e.getMessage(), e);
        }
        return wf;
    }

    public WFWorkflowTask createWorkflowTask(WFWorkflow workflow) throws WFException {
        if (!(workflow instanceof WFWorkflowImpl) || ((WFWorkflowImpl) workflow).getContainer() != this) {
            throw new WFException("workflow was not loaded by this runtime");
        }
        return new WFWorkflowTaskImpl(this, (WFWorkflowImpl) workflow);
    }

    /**
     * Runs a system workflow's task to its end on the caller's thread: RmCm reads what the task did
     * (the contact queued, the resource on the ARL) as soon as this returns, under the locks it holds.
     * A task that failed is a WFException with its failure.
     */
    public void invoke(WFWorkflowTask task, boolean queue) throws WFException {
        WFWorkflowTaskImpl t = (WFWorkflowTaskImpl) task;
        t.run();
        if (t.getFailure() != null) {
            throw new WFException("task " + t.getID() + " of " + t.getWorkflowName() + " failed: " + t.getFailure(),
                t.getFailure());
        }
    }

    /** Runs a task body (an application's run of a task) on a thread of the runtime. */
    public void invoke(Runnable body) throws WFException {
        try {
            queued.execute(body);
        } catch (RejectedExecutionException e) {
            throw new WFException("no thread free to run a task", e);
        }
    }

    public WFTracingLog addTracingService(String subFacility) {
        return new WFTracingLog(Log.getLog("MIVR", subFacility));
    }

    public void addTaskListener(WFTaskListener l) {
        listeners.add(l);
    }

    public void removeTaskListener(WFTaskListener l) {
        listeners.remove(l);
    }

    void fireStarted(WFWorkflowTask task) {
        WFRealTimeDataManager.instance().taskStarted(task.getWorkflowName());
        for (WFTaskListener l : listeners) {
            l.taskStarted(new WFTaskEvent(task));
        }
    }

    void fireEnded(WFWorkflowTask task) {
        WFRealTimeDataManager.instance().taskEnded(task.getWorkflowName(), ((WFWorkflowTaskImpl) task).getRunTime(),
            false, ((WFWorkflowTaskImpl) task).isHandled());
        for (WFTaskListener l : listeners) {
            l.taskEnded(new WFTaskEvent(task));
        }
    }

    void fireAborted(WFWorkflowTask task, Throwable reason) {
        WFRealTimeDataManager.instance().taskEnded(task.getWorkflowName(), ((WFWorkflowTaskImpl) task).getRunTime(),
            true, ((WFWorkflowTaskImpl) task).isHandled());
        Log.getLog("MIVR", "ENGINE").debug("Task " + task.getID() + " aborted: " + reason);
        for (WFTaskListener l : listeners) {
            l.taskAborted(new WFTaskAbortedEvent(task, reason));
        }
    }

    /** Stops the runtime's threads. */
    public void shutdown() {
        queued.shutdownNow();
    }
}
