package com.cisco.app;

import com.cisco.contact.Contact;
import com.cisco.contact.ContactAdapter;
import com.cisco.contact.ContactEvent;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflowTask;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One run of an application: the workflow task it runs, known by id while it lives and,
 * in its own thread, as {@link #currentTask()}.
 */
public class ApplicationTask implements WFTask {

    private static final Map<Long, ApplicationTask> TASKS = new ConcurrentHashMap<Long, ApplicationTask>();
    private static final ThreadLocal<ApplicationTask> CURRENT = new ThreadLocal<ApplicationTask>();

    private final Application application;
    private final WFWorkflowTask task;
    private final long time = System.currentTimeMillis();
    private volatile ApplicationException aborting;
    private ApplicationInterruption pending;
    private InterruptibleAction action;
    private Thread thread;
    private boolean ended;
    /** The contacts attributed to the task: the one that triggered it, the calls it placed ... */
    private final Set<Contact> contacts = new CopyOnWriteArraySet<Contact>();

    static {
        Contact.addAllContactListener(new ContactAdapter() {
            public void contactAttributed(ContactEvent e) {
                ((ApplicationTask) e.getData()).contacts.add(e.getContact());
            }
        });
    }

    ApplicationTask(Application application, WFWorkflowTask task) {
        this.application = application;
        this.task = task;
    }

    private static final java.util.List<ApplicationTaskListener> LISTENERS =
        new java.util.concurrent.CopyOnWriteArrayList<ApplicationTaskListener>();

    /** Listens to every application task. */
    public static void addAllApplicationTaskListener(ApplicationTaskListener l) {
        LISTENERS.add(l);
    }

    public static void removeAllApplicationTaskListener(ApplicationTaskListener l) {
        LISTENERS.remove(l);
    }

    void fire(int eventId) {
        ApplicationTaskEvent e = new ApplicationTaskEvent(this, eventId);
        for (ApplicationTaskListener l : LISTENERS) {
            e.dispatch(l);
        }
    }

    /** The workflow task this application task runs. */
    public WFWorkflowTask getTask() {
        return task;
    }

    /** The contacts that were attributed to the task; some may since have ended or gone to another task. */
    Set<Contact> getContacts() {
        return contacts;
    }

    /** The application task the calling thread runs, or null. */
    public static ApplicationTask currentTask() {
        return CURRENT.get();
    }

    /** The living task with the id, or null. */
    public static ApplicationTask getTask(long id) {
        return TASKS.get(Long.valueOf(id));
    }

    /** Sleeps in the current task; an InterruptedException if the task is interrupted. */
    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public long getID() {
        return task.getID();
    }

    public long getId() {
        return task.getID();
    }

    public Application getApplication() {
        return application;
    }

    public WFWorkflowTask getWorkflowTask() {
        return task;
    }

    /** When the task was created. */
    public long getTime() {
        return time;
    }

    /** Why the task is aborting, or null. */
    public ApplicationException isAborting() {
        return aborting;
    }

    /** Runs the workflow task in the calling thread as the current task, which {@link #end} ends. */
    void run(Runnable body) {
        TASKS.put(Long.valueOf(getId()), this);
        CURRENT.set(this);
        synchronized (this) {
            thread = Thread.currentThread();
        }
        try {
            body.run();
        } finally {
            synchronized (this) {
                thread = null;
            }
        }
    }

    /**
     * Once the contacts the task holds have ended, still as its current task (which takes no
     * interruptions since run returned): the task is no longer current nor living.
     */
    void end() {
        synchronized (this) {
            ended = true;
        }
        CURRENT.remove();
        TASKS.remove(Long.valueOf(getId()));
    }

    /**
     * Delivers an interruption: to the interruptible action running, else by interrupting
     * the task's thread. A step that set a handler for it then continues the task.
     */
    public synchronized void interrupt(ApplicationInterruption interruption)
        throws ApplicationTaskInactiveException, InterruptedException {
        if (thread == null) {
            throw new ApplicationTaskInactiveException(this + " is not running");
        }
        pending = interruption;
        if (action != null) {
            action.interrupt(interruption);
        } else {
            thread.interrupt();
        }
    }

    /** Throws (and forgets) a pending interruption; ApplicationTaskInactiveException once the task has ended. */
    public void isInterrupting() throws InterruptedException, ApplicationInterruption, ApplicationTaskInactiveException {
        ApplicationInterruption i;
        synchronized (this) {
            if (ended) {
                throw new ApplicationTaskInactiveException(this + " has ended");
            }
            i = pending;
            pending = null;
        }
        if (i != null) {
            throw i;
        }
        if (java.lang.Thread.interrupted()) {
            throw new InterruptedException(toString());
        }
    }

    /** The pending interruption, which is forgotten. */
    public synchronized ApplicationInterruption takeInterruption() {
        ApplicationInterruption i = pending;
        pending = null;
        return i;
    }

    /** Runs the action; an interruption delivered meanwhile goes to the action. */
    public Object doInterruptible(InterruptibleAction a)
        throws ApplicationException, ApplicationInterruption, InterruptedException {
        synchronized (this) {
            action = a;
            if (pending != null) {
                a.interrupt(pending);
            }
        }
        try {
            return a.run();
        } finally {
            synchronized (this) {
                action = null;
            }
        }
    }

    void aborting(ApplicationException reason) {
        aborting = reason;
    }

    public String toString() {
        return "ApplicationTask[" + getId() + "," + application.getName() + "]";
    }
}
