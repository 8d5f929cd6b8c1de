package com.cisco.wf.subsystems.callcontrol.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.cisco.wf.subsystems.callcontrol.CallImpl;
import com.cisco.wf.subsystems.callcontrol.Port;
import com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSipIntf;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.sip.SipPeer;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;

/**
 * The start brings the SIP subsystem in service from a copy of conf/, with a SIP peer on loopback
 * as its call server (RAI server and where its lines register).
 */
public class SubsystemSIPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldRoot;
    private Engine engine;
    private SipPeer peer;
    private int localPort, peerPort;

    @Before
    public void installCopy() throws Exception {
        oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        for (String dir : new String[] {"conf", "properties", "bin"}) {
            Path from = new File(oldRoot, dir).toPath();
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = root.toPath().resolve(dir).resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(to);
                    else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        new File(root, "conf/records/ApplicationCfg").mkdirs();
        write("conf/records/NodeConfig/1.properties",
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        write("conf/records/ApplicationCfg/sipdemo.properties",
              "name=sipdemo\nmaxSessions=2\nenabled=true\nscript=sip.aef\n");
        localPort = freeUdpPort();
        peerPort = freeUdpPort();
        write("conf/records/SIPProviderConfig/provider.properties",
              "sessionRegID=true\nsessionServerTag=1\nkaInterval=60\nlocalSIPPort=" + localPort
              + "\nremoteSIPPort=" + peerPort + "\nsignalTransport=udp\nsubscribeTransport=udp\nuserAgent=uccx\n");
        // the provider reads its ports from the install's JasminDefaults.properties
        String jasmin = new String(Files.readAllBytes(new File(root, "properties/JasminDefaults.properties").toPath()), "ISO-8859-1");
        write("properties/JasminDefaults.properties", jasmin.replace("config.localPort=5060", "config.localPort=" + localPort)
              .replace("config.proxyPort=5070", "config.proxyPort=" + peerPort));
        write("conf/records/SIPRaiConfig/peer.properties", "serverName=127.0.0.1\nport=" + peerPort + "\ninterval=15\n");
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.config.poll", "200");
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
        peer = new SipPeer("127.0.0.1", peerPort);
    }

    private static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void write(String path, String text) throws IOException {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }

    @After
    public void stop() {
        if (engine != null) engine.stop();
        if (peer != null) peer.shutdown();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
    }

    private SubsystemSIP sip() {
        for (WFSubsystem s : engine.getSubsystems())
            if (s instanceof SubsystemSIP) return (SubsystemSIP) s;
        throw new AssertionError("SubsystemSIP not started");
    }

    @Test
    public void inServiceACallToTheTriggerRunsItsScriptWithCallControlOverSip() throws Exception {
        engine = Engine.start();
        SubsystemSIP ss = sip();
        long end = System.currentTimeMillis() + 20000;
        while (ss.getState() != WFSubsystem.STATE.IN_SERVICE && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(WFSubsystem.STATE.IN_SERVICE, ss.getState());
        while (peer.getRegistration("7000") == null && System.currentTimeMillis() < end + 10000) Thread.sleep(50);
        assertTrue("7000 registered at the peer: " + peer.getReceived(), peer.getRegistration("7000") != null);
        Thread.sleep(300);
        assertEquals("in service with its trigger and ports", WFSubsystem.STATE.IN_SERVICE, ss.getState());

        WorkflowRuntime.getInstance().saveWorkflow(script());
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        final CountDownLatch go = new CountDownLatch(1);
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                seen.add(call.getCallingNumber() + "->" + call.getCalledNumber());
                go.await(10, TimeUnit.SECONDS);
                port.accept();
                seen.add("accepted");
                port.hold();
                seen.add("held");
                port.unhold();
                seen.add("unheld");
                port.redirect("5001", false);
                seen.add("redirected");
            }
        };
        peer.invite("5000", "7000", "127.0.0.1", localPort);
        assertEquals("5000->7000", seen.poll(15, TimeUnit.SECONDS));
        RemoteSubsystemSipIntf remote = (RemoteSubsystemSipIntf) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port")).lookup(RemoteSubsystemSipIntf.SERVICE_NAME);
        assertEquals(1, remote.getNumberActiveCalls());
        go.countDown();
        assertEquals("accepted", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("held", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("unheld", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("redirected", seen.poll(10, TimeUnit.SECONDS));
        assertTrue(String.valueOf(peer.getReceived()), peer.waitFor("REFER", 5000));
        // accepted: 200 to the INVITE; hold and unhold: a re-INVITE each; redirect: REFER
        java.util.List<String> call = new java.util.ArrayList<String>();
        for (String m : peer.getReceived().toArray(new String[0]))
            if (m.matches("(200 )?INVITE|ACK|REFER")) call.add(m);
        assertEquals(call.toString(), "200 INVITE", call.get(0));
        java.util.List<String> holds = new java.util.ArrayList<String>(call.subList(1, 5));
        java.util.Collections.sort(holds);  // the unhold re-INVITE may pass the hold's ACK
        assertEquals("[ACK, ACK, INVITE, INVITE]", holds.toString());
        assertEquals("REFER", call.get(5));

        // a second call is accepted and disconnected by its script: the peer gets a BYE and the
        // subsystem counts no active call
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                port.accept();
                port.disconnect();
                seen.add("disconnected");
            }
        };
        peer.invite("5002", "7000", "127.0.0.1", localPort);
        assertEquals("disconnected", seen.poll(15, TimeUnit.SECONDS));
        assertTrue(String.valueOf(peer.getReceived()), peer.waitFor("BYE", 5000));
        long until = System.currentTimeMillis() + 5000;
        while (remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until) Thread.sleep(50);
        assertEquals(0, remote.getNumberActiveCalls());
    }

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("sip.aef");
        int start = wf.addStep(new StepStart());
        int step = wf.addStep(new SipCallStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, step);
        wf.link(step, 0, end);
        return wf;
    }
}
