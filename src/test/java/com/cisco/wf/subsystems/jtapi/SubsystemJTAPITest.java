package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.stream.Stream;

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
 * The start brings the JTAPI subsystem in service against the simulated telephony server: two
 * route points and a group of two CTI ports, listed over RMI; a wrong login leaves it out of
 * service and it logs in once the provider record is mended.
 */
public class SubsystemJTAPITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldRoot;
    private Engine engine;

    @Before
    public void installCopy() throws IOException {
        oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        Path conf = new File(oldRoot, "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        new File(root, "conf/records/ApplicationCfg").mkdirs();
        write("conf/records/NodeConfig/1.properties",
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        for (String app : new String[] {"App1000", "App1001"})
            write("conf/records/ApplicationCfg/" + app + ".properties",
                  "name=" + app + "\nmaxSessions=2\nenabled=true\nscript=call.aef\n");
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.config.poll", "200");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        SimServer.reset(new java.util.Properties() {{
            setProperty("jtapi.sim.users", "jtapi_1:jtapi");
            setProperty("jtapi.sim.routepoints", "1000,1001");
            setProperty("jtapi.sim.ctiports", "2000,2001");
            setProperty("jtapi.sim.phones", "3000,3001");
        }});
    }

    private void write(String path, String text) throws IOException {
        Files.write(new File(tmp.getRoot(), path).toPath(), text.getBytes("ISO-8859-1"));
    }

    @After
    public void stop() {
        if (engine != null) engine.stop();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
    }

    private SubsystemJTAPI jtapi() {
        for (WFSubsystem s : engine.getSubsystems())
            if (s instanceof SubsystemJTAPI) return (SubsystemJTAPI) s;
        throw new AssertionError("SubsystemJTAPI not started");
    }

    private static void waitFor(WFSubsystem s, int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (s.getState() != state && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(state, s.getState());
    }

    @Test
    public void inServiceWithRoutePointsAndPortsListedOverRmi() throws Exception {
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 15000);

        RemoteSubsystemJTAPI remote = (RemoteSubsystemJTAPI) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port"))
            .lookup(RemoteSubsystemJTAPI.SERVICE_NAME);
        assertNotNull(remote.getJtapiVersion());
        assertEquals(2, remote.getRoutePointsData().size());
        assertEquals(2, remote.getCTIPortData().size());
        assertTrue(remote.getAvailableRoutePoints().toString(), remote.getAvailableRoutePoints().containsKey("1000"));
        assertEquals(0, remote.getActiveCalls("1000").size());
    }

    private static WFWorkflowImpl callScript() {
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        int start = wf.addStep(new StepStart());
        int step = wf.addStep(new CallStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, step);
        wf.link(step, 0, end);
        return wf;
    }

    /** Waits for the sim call's parties to be as given, e.g. {3000=..., 2000=...}. */
    private static void waitParties(SimCall call, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!call.getPartyStates().toString().equals(expected) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(expected, call.getPartyStates().toString());
    }

    @Test
    public void callToRoutePointRunsItsApplicationOnAPortWithCallControl() throws Exception {
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 15000);
        WorkflowRuntime.getInstance().saveWorkflow(callScript());
        RemoteSubsystemJTAPI remote = (RemoteSubsystemJTAPI) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port"))
            .lookup(RemoteSubsystemJTAPI.SERVICE_NAME);

        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        final CountDownLatch go = new CountDownLatch(1);
        CallStep.op = new CallStep.Op() {
            public void run(CallImpl call, TAPIPortGroup.Port port) throws Exception {
                seen.add(call.getCallingNumber() + "->" + call.getCalledNumber() + " on " + port.getNumberStr());
                go.await(10, TimeUnit.SECONDS);
                port.accept();
                seen.add("accepted");
                go.await();
                port.hold();
                seen.add("held");
                port.unhold();
                seen.add("unheld");
                port.inCallObs.sendDtmfDigits("42");
                seen.add("digits");
                port.redirect("3001", false);
                seen.add("redirected");
            }
        };
        SimServer sim = SimServer.get();
        SimCall call = sim.placeCall("3000", "1000");
        Object first = seen.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), String.valueOf(first).startsWith("3000->1000 on 200"));
        String port = String.valueOf(first).substring(String.valueOf(first).length() - 4);
        assertEquals(1, remote.getActiveCalls("1000").size());
        waitParties(call, "{3000=ESTABLISHED/TALKING, " + port + "=ALERTING/RINGING}");
        go.countDown();
        assertEquals("accepted", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("held", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("unheld", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("digits", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("42", call.getDigitsHeard("3000"));
        assertEquals("redirected", seen.poll(10, TimeUnit.SECONDS));
        waitParties(call, "{3000=ESTABLISHED/TALKING, 3001=ALERTING/RINGING}");
    }

    @Test
    public void callToADnWithNoTriggerIsNotOffered() throws Exception {
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 15000);
        SimCall call = SimServer.get().placeCall("3000", "3001");
        waitParties(call, "{3000=ESTABLISHED/TALKING, 3001=ALERTING/RINGING}");
        assertEquals(0, com.cisco.contact.Contact.getContacts("Cisco JTAPI Call").hasNext() ? 1 : 0);
    }

    @Test
    public void wrongLoginIsOutOfServiceThenRetried() throws Exception {
        write("conf/records/JTAPIProviderConfig/provider.properties", "callmanager=127.0.0.1\nuserid=jtapi\npassword=wrong\n");
        engine = Engine.start();
        SubsystemJTAPI ss = jtapi();
        Thread.sleep(1000);
        assertEquals(WFSubsystem.STATE.OUT_OF_SERVICE, ss.getState());
        write("conf/records/JTAPIProviderConfig/provider.properties", "callmanager=127.0.0.1\nuserid=jtapi\npassword=jtapi\n");
        waitFor(ss, WFSubsystem.STATE.IN_SERVICE, 15000);
    }
}
