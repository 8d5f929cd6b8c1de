package com.cisco.wfframework.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.email.EmailControlGroup;
import com.cisco.event.EventQueue;
import com.cisco.log.Log;
import com.cisco.services.Services;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFInvoker;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemListener;
import com.cisco.wfapi.subsystem.WFSubsystemStateEvent;

/**
 * The program's start: starts the services (RMI registry, event queue), the one-node cluster
 * and its licence client, reads conf/wfengine.properties, makes the e-mail group of
 * conf/email.properties, then makes each subsystem named in
 * conf/subsystems.list by its public no-arg constructor, gives it its container and calls
 * init(). It logs each subsystem's state as it changes, runs until stopped, and destroys the
 * subsystems in reverse order on shutdown. The install root is system property wf.root
 * (default: the current folder).
 *
 * <p>Run: java -cp ... -Dwf.root=. com.cisco.wfframework.engine.Engine
 * <br>In process (tests): Engine e = Engine.start(); ... e.stop();
 */
public class Engine implements WFSubsystemContainer, WFSubsystemListener {
    public static final String SUBSYSTEM_LIST = "subsystems.list";

    private static final Log log = Log.getLog("ENG");

    private final List<WFSubsystem> subsystems = new ArrayList<WFSubsystem>();
    private final List<WFTaskListener> taskListeners = new CopyOnWriteArrayList<WFTaskListener>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile WFInvoker invoker;

    private Engine() {
    }

    public static void main(String[] args) throws Exception {
        final Engine engine = start();
        Runtime.getRuntime().addShutdownHook(new Thread("EngineShutdown") {
            public void run() {
                engine.stop();
            }
        });
        engine.stopped.await();
    }

    public static Engine start() throws Exception {
        log.log("ENGINE_STARTING", new Object[] {Config.getRoot().getAbsolutePath()});
        Services.start().getWebServices();
        Cluster.getCluster().getLicense();
        Config.getProperties("wfengine.properties");
        startEmailGroup();
        Engine engine = new Engine();
        for (String name : readList(new File(Config.getConfDir(), SUBSYSTEM_LIST))) {
            engine.startSubsystem(name);
        }
        log.log("ENGINE_STARTED");
        return engine;
    }

    /** Makes e-mail group 0 of the e-mail steps: SMTP server and default sender (mail.from) of conf/email.properties. */
    private static void startEmailGroup() {
        try {
            Properties smtp = Config.getProperties("email.properties");
            new EmailControlGroup(0, smtp, smtp.getProperty("mail.from"));
        } catch (Exception e) {
            log.log("SUBSYSTEM_FAILED", new Object[] {EmailControlGroup.class.getName(), e});
        }
    }

    private static List<String> readList(File f) throws Exception {
        List<String> names = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new FileReader(f));
        try {
            for (String line; (line = r.readLine()) != null;) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) names.add(line);
            }
        } finally {
            r.close();
        }
        return names;
    }

    private void startSubsystem(String name) {
        try {
            WFSubsystem s = (WFSubsystem) Class.forName(name).getConstructor().newInstance();
            if (s instanceof WFGenericSubsystem) {
                ((WFGenericSubsystem) s).setContainer(this);
                ((WFGenericSubsystem) s).addSubsystemListener(this);
            }
            subsystems.add(s);
            s.init();
        } catch (InvocationTargetException e) {
            log.log("SUBSYSTEM_FAILED", new Object[] {name, e.getCause()});
        } catch (Exception | LinkageError e) {
            log.log("SUBSYSTEM_FAILED", new Object[] {name, e});
        }
    }

    /** Destroys the subsystems, last started first, and stops the services. */
    public synchronized void stop() {
        if (stopped.getCount() == 0) return;
        for (int i = subsystems.size() - 1; i >= 0; i--) {
            try {
                subsystems.get(i).destroy();
            } catch (RuntimeException e) {
                log.log("SUBSYSTEM_DESTROY_FAILED", new Object[] {subsystems.get(i).getClass().getName(), e});
            }
        }
        Services.stop();
        log.log("ENGINE_STOPPED");
        stopped.countDown();
    }

    public List<WFSubsystem> getSubsystems() {
        return Collections.unmodifiableList(subsystems);
    }

    // ---- WFSubsystemListener: log each subsystem's state

    public void ssStateSnapshot(WFSubsystemStateEvent event) {
    }

    public void ssStateChanged(WFSubsystemStateEvent event) {
        log.log("SUBSYSTEM_STATE", new Object[] {event.getSubsystem().getClass().getName(),
                                                 WFSubsystem.STATE.toString(event.getState())});
    }

    // ---- WFSubsystemContainer

    public WFTracingLog addTracingService(String subFacility) {
        return new WFTracingLog(Log.getLog(subFacility));
    }

    public void addTaskListener(WFTaskListener listener) {
        taskListeners.add(listener);
    }

    public void removeTaskListener(WFTaskListener listener) {
        taskListeners.remove(listener);
    }

    /** The listeners the workflow runtime tells of each task's start and end. */
    public List<WFTaskListener> getTaskListeners() {
        return taskListeners;
    }

    public EventQueue getEventQueue() {
        return Services.getServices().getEventQueue();
    }

    public int getRMIPort() {
        return Services.getServices().getRMIPort();
    }

    public WFInvoker getInvoker() {
        return invoker;
    }

    /** Set by the workflow runtime when it starts. */
    public void setInvoker(WFInvoker invoker) {
        this.invoker = invoker;
    }
}
