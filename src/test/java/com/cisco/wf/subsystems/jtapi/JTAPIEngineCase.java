/*
 * Gives each test its own root. Before a test, conf/ is copied from the old wf.root (default ".")
 * into a temporary folder, and a node record points installpath at the old root's target
 * directory. App1000 and App1001 are written to run call.aef. wf.root, a 200 ms config poll and a
 * free RMI port are then set, and the simulated server is reset with its users, route points, CTI
 * ports and phones. Subclasses add records with write, store the started engine in engine so stop
 * can shut it down, and use the wait helpers, which poll until a time limit and then assert.
 */
package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;

/**
 * Runs the start from a copy of conf/ with the JTAPI subsystem's two trigger applications and a
 * fresh simulated telephony server. One start per test class: the subsystem is one per process.
 */
public abstract class JTAPIEngineCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldRoot;
    protected Engine engine;

    @Before
    public void installCopy() throws IOException {
        // Kept so stop can restore it, and read here as the copy source before it is overwritten.
        oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        FileUtils.copyDirectory(new File(oldRoot, "conf"), new File(root, "conf"));
        new File(root, "conf/records/ApplicationCfg").mkdirs();
        // Backslashes become forward slashes, so C:\x\target is written as C:/x/target; in a
        // properties file a backslash would be read as an escape.
        write("conf/records/NodeConfig/1.properties",
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        for (String app : new String[] {"App1000", "App1001"})
            write("conf/records/ApplicationCfg/" + app + ".properties",
                  "name=" + app + "\nmaxSessions=2\nenabled=true\nscript=call.aef\n");
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.config.poll", "200");
        // Binding port 0 asks the system for a free port, and the socket is closed at once so the
        // engine's RMI registry can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        SimServer.reset(new java.util.Properties() {{
            setProperty("jtapi.sim.users", "jtapi_1:jtapi");
            setProperty("jtapi.sim.routepoints", "1000,1001,1002,100x");
            setProperty("jtapi.sim.ctiports", "2000,2001");
            setProperty("jtapi.sim.phones", "3000,3001,3002");
        }});
    }

    protected void write(String path, String text) throws IOException {
        // Paths are relative to the temporary root, and the parent directory must already exist.
        // Text is written as ISO-8859-1, the encoding Properties.load uses for streams.
        Files.write(new File(tmp.getRoot(), path).toPath(), text.getBytes("ISO-8859-1"));
    }

    @After
    public void stop() {
        // engine is still null if the test failed before starting it.
        if (engine != null) engine.stop();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
    }

    protected SubsystemJTAPI jtapi() {
        // The engine must be started; the subsystem is found among its subsystems by type.
        for (WFSubsystem s : engine.getSubsystems())
            if (s instanceof SubsystemJTAPI) return (SubsystemJTAPI) s;
        throw new AssertionError("SubsystemJTAPI not started");
    }

    /** Waits for the sim call's parties to be as given, e.g. {3000=..., 2000=...}. */
    protected static void waitParties(SimCall call, String expected) throws InterruptedException {
        // The map's toString text is compared, so the expected string must match its entry order
        // and format exactly; after 30 seconds the assertion shows the last state.
        long end = System.currentTimeMillis() + 30000;
        while (!call.getPartyStates().toString().equals(expected) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(expected, call.getPartyStates().toString());
    }

    protected static void waitFor(WFSubsystem s, int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (s.getState() != state && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(state, s.getState());
    }
}
