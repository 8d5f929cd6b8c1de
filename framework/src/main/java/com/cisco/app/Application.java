/*
 * Loads each configured application once per name and starts its scripts as workflow tasks.
 * getApplication caches the object and tells the all-application listeners it was loaded. invoke,
 * invokeDefault and invokeSystemDefault all end in start. start copies trigger parameters into the
 * script's variables, takes a session from the semaphore shared by every object of that name, and
 * hands a body to the runtime. The body fires the task events, ends the contacts the task still
 * holds, then frees the session and wakes a synchronous caller.
 */
package com.cisco.app;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfframework.engine.core.WFWorkflowTaskImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A configured application ({@link ApplicationCfg}): invoked by a trigger, it runs its
 * script in a new task of the workflow runtime. The trigger's parameters set the script's
 * variables of the same names. At most maxSessions tasks run at once; an invoke waits up
 * to its timeout for a free session.
 */
public class Application {

    /** Name of the application whose script is the system's default treatment. */
    public static final String SYSTEM_DEFAULT = "SystemDefault";

    /** The free sessions of each application with a limit, by name. */
    private static final Map<String, Semaphore> SESSIONS = new ConcurrentHashMap<String, Semaphore>();

    private final ApplicationCfg cfg;
    /**
     * Null when maxSessions is 0 or less, meaning no limit; otherwise one permit per session that
     * may run at once.
     */
    private final Semaphore sessions;

    Application(ApplicationCfg cfg) {
        this.cfg = cfg;
        // Taken from SESSIONS so that objects built for the same name share permits. The first
        // object of a name fixes the count; a later one with another maxSessions reuses it
        // unchanged.
        this.sessions = cfg.getMaxSessions() <= 0 ? null
            : SESSIONS.computeIfAbsent(cfg.getName(), n -> new Semaphore(cfg.getMaxSessions()));
    }

    private static final Map<String, Application> LOADED = new ConcurrentHashMap<String, Application>();
    private static final List<ApplicationListener> LISTENERS = new CopyOnWriteArrayList<ApplicationListener>();

    /** Listens to every application. */
    public static void addAllApplicationListener(ApplicationListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllApplicationListener(ApplicationListener l) {
        LISTENERS.remove(l);
    }

    /** The application configured under the name; loaded once, then the same object. */
    public static Application getApplication(String name) throws ApplicationNotFoundException {
        Application app = LOADED.get(name);
        if (app != null) {
            return app;
        }
        try {
            app = new Application(ApplicationCfg.getApplication(name));
            // Two threads loading the same name may both build an object. putIfAbsent keeps the
            // first, and the other thread gets that one and fires no event, so APP_LOADED goes out
            // once per name.
            Application prev = LOADED.putIfAbsent(name, app);
            if (prev != null) {
                return prev;
            }
            ApplicationEvent e = new ApplicationEvent(app, ApplicationEvent.APP_LOADED);
            for (ApplicationListener l : LISTENERS) {
                e.dispatch(l);
            }
            return app;
        } catch (ConfigNotFoundException e) {
            // Both config failures surface as ApplicationNotFoundException, told apart only by the
            // message.
            throw new ApplicationNotFoundException("no application " + name);
        } catch (ConfigException e) {
            throw new ApplicationNotFoundException("cannot read application " + name + ": " + e.getMessage());
        }
    }

    /** All configured applications. */
    public static Iterator getApplications() throws ConfigException {
        List<Application> apps = new ArrayList<Application>();
        for (Config c : ApplicationCfg.getAllApplications()) {
            try {
                // Goes through getApplication, so each listed application is the cached object and
                // may fire APP_LOADED the first time. A name whose record vanished between listing
                // and loading is left out.
                apps.add(getApplication(((ApplicationCfg) c).getName()));
            } catch (ApplicationNotFoundException e) {
                // removed meanwhile
            }
        }
        return apps.iterator();
    }

    /** Runs the system's default treatment for the trigger, or returns null if none is set. */
    public static ApplicationTask invokeSystemDefault(ApplicationTrigger trigger)
        throws WFException, InterruptedException {
        return invokeSystemDefault(trigger, false);
    }

    public static ApplicationTask invokeSystemDefault(ApplicationTrigger trigger, boolean synch)
        throws WFException, InterruptedException {
        Application app;
        try {
            app = getApplication(SYSTEM_DEFAULT);
        } catch (ApplicationNotFoundException e) {
            return null;
        }
        // Unlike invoke, this runs without the enabled and script check and with a zero session
        // timeout.
        return app.start(app.cfg.getScript(), trigger, 0L, synch);
    }

    public ApplicationCfg getCfg() {
        return cfg;
    }

    public String getName() {
        return cfg.getName();
    }

    public int getId() {
        return cfg.getId();
    }

    public boolean isEnabled() {
        return cfg.isEnabled();
    }

    /** An enabled application with a script. */
    public boolean isValid() {
        // A missing script reads as an empty string, not null, so a record without one gives false
        // here.
        return isEnabled() && cfg.getScript().length() > 0;
    }

    public ApplicationTask invoke(ApplicationTrigger trigger) throws WFException, InterruptedException {
        // A zero timeout makes tryAcquire return at once: with maxSessions 2 and two tasks
        // running, a third call throws straight away.
        return invoke(trigger, 0L, false);
    }

    public ApplicationTask invoke(ApplicationTrigger trigger, long timeout) throws WFException, InterruptedException {
        return invoke(trigger, timeout, false);
    }

    /**
     * Starts the script for the trigger, waiting up to timeout ms for a free session; with
     * synch, returns only when the task has ended.
     */
    public ApplicationTask invoke(ApplicationTrigger trigger, long timeout, boolean synch)
        throws WFException, InterruptedException {
        if (!isValid()) {
            throw new ApplicationException("application " + getName() + " is disabled or has no script");
        }
        return start(cfg.getScript(), trigger, timeout, synch);
    }

    /** Runs the application's default treatment, or returns null if it has none. */
    public ApplicationTask invokeDefault(ApplicationTrigger trigger) throws WFException, InterruptedException {
        return invokeDefault(trigger, false);
    }

    public ApplicationTask invokeDefault(ApplicationTrigger trigger, boolean synch)
        throws WFException, InterruptedException {
        String script = cfg.getDefaultScript();
        // An empty default script means none is configured; otherwise start runs it with no wait
        // for a session.
        return script.length() == 0 ? null : start(script, trigger, 0L, synch);
    }

    private ApplicationTask start(String script, ApplicationTrigger trigger, long timeout, boolean synch)
        throws WFException, InterruptedException {
        WorkflowRuntime runtime = WorkflowRuntime.getInstance();
        WFWorkflow wf = runtime.loadWorkflow(script);
        final WFWorkflowTask wft = runtime.createWorkflowTask(wf);
        WFContext ctx = wft.getContext();
        // Every script variable whose name is a key of the trigger takes the trigger's value.
        // Other variables keep what the context gave them, and a null trigger sets none.
        for (int i = 0; i < ctx.getSize(); i++) {
            if (trigger != null && trigger.containsKey(ctx.getName(i))) {
                ctx.setValue(i, trigger.get(ctx.getName(i)));
            }
        }
        // The session is taken only after the workflow is loaded and its variables set. From here
        // on it must be released exactly once: by the body's finally, or by the catch below when
        // the runtime throws.
        if (sessions != null && !sessions.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
            throw new ApplicationTimeoutException("no free session of " + getName() + " within " + timeout + " ms");
        }
        final ApplicationTask task = new ApplicationTask(this, wft);
        final WFWorkflowTaskImpl impl = (WFWorkflowTaskImpl) wft;
        // Links the workflow task to this application task and its trigger before the body can
        // run.
        impl.setApplicationTask(task, trigger);
        final Contact contact = trigger instanceof ContactApplicationTrigger
            ? ((ContactApplicationTrigger) trigger).getContact() : null;
        if (contact != null) {
            // The triggering contact learns its application and task before the script starts, so
            // they are reachable from it while the script works on it.
            contact.setApplication(this);
            contact.setTask(task);
        }
        // Starts with no permits; the body releases one as its last step, which a synchronous
        // caller waits for.
        final Semaphore done = new Semaphore(0);
        Runnable body = () -> {
            try {
                task.fire(ApplicationTaskEvent.TASK_STARTED);
                task.run(impl);
                // A failure recorded by the workflow task turns the end event into TASK_ABORTED.
                task.fire(impl.getFailure() == null ? ApplicationTaskEvent.TASK_ENDED : ApplicationTaskEvent.TASK_ABORTED);
                Throwable f = impl.getFailure();
                // A failure that is not an ApplicationException is wrapped; one with no message
                // gives the text "null".
                ApplicationException failure = f == null ? null : f instanceof ApplicationException
                    ? (ApplicationException) f : new ApplicationException(String.valueOf(f.getMessage()), f);
                if (contact != null) {
                    // The triggering contact is told first and skipped in the loop below, so it
                    // hears of the end once.
                    contact.taskEnded(task, failure);
                }
                // the calls the task placed and still holds (not transferred, nor taken by another task) end with it
                for (Contact c : task.getContacts()) {
                    if (c != contact && c.getTask() == task && c.isActive()) {
                        c.taskEnded(task, failure);
                    }
                }
            } finally {
                // This sits in the finally so that the task stops being current and living, and
                // its session is freed, even when a listener or contact throws. done is released
                // last, so a synchronous caller resumes only after that cleanup.
                task.end();
                if (sessions != null) {
                    sessions.release();
                }
                done.release();
            }
        };
        try {
            runtime.invoke(body);
        } catch (WFException | RuntimeException e) {
            // Returns the session taken above when the runtime throws instead of accepting the
            // body, then rethrows.
            if (sessions != null) {
                sessions.release();
            }
            throw e;
        }
        if (synch) {
            // Waits for the body's final release; an interrupt while waiting throws
            // InterruptedException to the caller.
            done.acquire();
            if (impl.getFailure() != null) {
                // Any failure, even one that is already an ApplicationException, is wrapped with
                // the task id and application name. The task is marked aborting with it before it
                // is thrown.
                ApplicationException e = new ApplicationException("task " + task.getId() + " of " + getName()
                    + " aborted: " + impl.getFailure().getMessage(), impl.getFailure());
                task.aborting(e);
                throw e;
            }
        }
        return task;
    }

    public boolean equals(Object o) {
        // Applications are equal by name, so two objects loaded for the same name compare equal
        // and hash alike.
        return o instanceof Application && ((Application) o).getName().equals(getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
        return "Application[" + getName() + "]";
    }
}
