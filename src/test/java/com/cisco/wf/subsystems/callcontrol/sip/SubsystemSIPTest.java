package com.cisco.wf.subsystems.callcontrol.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.CreateCallStep;
import com.cisco.wf.steps.ivr.RejectStep;
import com.cisco.wf.steps.ivr.TerminateStep;
import com.cisco.wf.subsystems.callcontrol.CallImpl;
import com.cisco.wf.subsystems.callcontrol.ccbhandoff.CcbGtdProcessor;
import javax.sip.message.Request;
import com.cisco.wf.subsystems.callcontrol.Port;
import com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSipIntf;
import com.cisco.wf.subsystems.jtapi.CallControlStepsTest;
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
        // Core RTR makes its event executor once a JVM, and each test here starts an engine
        String list = new String(Files.readAllBytes(new File(root, "conf/subsystems.list").toPath()), "UTF-8");
        write("conf/subsystems.list", list.replaceAll("(?m)^.*SubsystemCoreRTR\\R", ""));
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
        write("conf/records/SIPRaiConfig/peer.properties", "serverName=127.0.0.1\nport=" + peerPort + "\ninterval=1\n");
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

    /** The start brings SubsystemSIP in service with trigger 7000 registered at the peer; sip.aef saved. */
    private void startInService() throws Exception {
        engine = Engine.start();
        SubsystemSIP ss = sip();
        // the subsystem is in service for a moment before it has its trigger: wait for the trigger's route
        long end = System.currentTimeMillis() + 30000;
        while ((ss.getRoute("7000") == null || ss.getRoute("7000").getServiceState() != 1
                || ss.getState() != WFSubsystem.STATE.IN_SERVICE) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("7000 registered at the peer: " + peer.getReceived(), peer.getRegistration("7000") != null);
        assertEquals("in service with its trigger and ports", WFSubsystem.STATE.IN_SERVICE, ss.getState());
        WorkflowRuntime.getInstance().saveWorkflow(script());
    }

    private RemoteSubsystemSipIntf remote() throws Exception {
        return (RemoteSubsystemSipIntf) LocateRegistry
            .getRegistry("127.0.0.1", Integer.getInteger("wf.rmi.port")).lookup(RemoteSubsystemSipIntf.SERVICE_NAME);
    }

    @Test
    public void inServiceACallToTheTriggerRunsItsScriptWithCallControlOverSip() throws Exception {
        startInService();
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        final CountDownLatch go = new CountDownLatch(1);
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                seen.add(call.getCallingNumber() + "->" + call.getCalledNumber());
                go.await(30, TimeUnit.SECONDS);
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
        assertEquals("5000->7000", seen.poll(30, TimeUnit.SECONDS));
        RemoteSubsystemSipIntf remote = remote();
        assertEquals(1, remote.getNumberActiveCalls());
        go.countDown();
        assertEquals("accepted", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("held", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("unheld", seen.poll(30, TimeUnit.SECONDS));
        assertEquals("redirected", seen.poll(30, TimeUnit.SECONDS));
        assertTrue(String.valueOf(peer.getReceived()), peer.waitFor("REFER", 30000));
        // accepted: 200 to the INVITE; hold and unhold: a re-INVITE each; redirect: REFER
        java.util.List<String> call = new java.util.ArrayList<String>();
        for (String m : peer.getReceived().toArray(new String[0]))
            if (m.matches("(200 )?INVITE|ACK|REFER")) call.add(m);
        assertEquals("[200 INVITE, INVITE, ACK, INVITE, ACK, REFER]", call.subList(0, 6).toString());

        // a second call is accepted and disconnected by its script: the peer gets a BYE and the
        // subsystem counts no active call
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                port.accept();
                port.disconnect();
                seen.add("disconnected");
            }
        };
        // once the first call has left (the peer ends the referred leg)
        long gone = System.currentTimeMillis() + 15000;
        while (remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < gone) Thread.sleep(50);
        peer.invite("5002", "7000", "127.0.0.1", localPort);
        assertEquals("disconnected", seen.poll(30, TimeUnit.SECONDS));
        assertTrue(String.valueOf(peer.getReceived()), peer.waitFor("BYE", 30000));
        long until = System.currentTimeMillis() + 30000;
        while (remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until) Thread.sleep(50);
        assertEquals(0, remote.getNumberActiveCalls());

        // a third call is only accepted: its script's end disconnects it
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                port.accept();
                seen.add("accepted only");
            }
        };
        String third = peer.invite("5005", "7000", "127.0.0.1", localPort);
        assertEquals("accepted only", seen.poll(30, TimeUnit.SECONDS));
        assertTrue("BYE to the caller: " + peer.getReceived(), byeTo(third));
        for (until = System.currentTimeMillis() + 15000; remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until; )
            Thread.sleep(50);
        assertEquals(0, remote.getNumberActiveCalls());
    }

    /**
     * A script that fails with its caller and a call it placed (to 5001 on SIP group 2, answered)
     * connected ends both calls at once: each gets a BYE and ends aborted, and the next caller and its
     * placed call take both channels.
     */
    @Test
    public void abortedScriptEndsItsCallsAndFreesTheChannels() throws Exception {
        startInService();
        CallControlStepsTest.savePlacingScript("sip.aef", placeCall(), new SipCallStep());
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                throw new IllegalStateException("the step fails");
            }
        };
        final BlockingQueue<Object> aborted = new LinkedBlockingQueue<Object>();
        com.cisco.contact.Contact.addAllContactListener(new com.cisco.contact.ContactAdapter() {
            public void contactAborted(com.cisco.contact.ContactEvent e) {
                aborted.add(String.valueOf(e.getContact().getImplId()));
            }
        });
        RemoteSubsystemSipIntf remote = remote();
        for (int run = 0; run < 2; run++) {
            String[] calls = callPlacingAnAnsweredCall();
            assertTrue("BYE to the caller and the placed call: " + peer.getReceived(), byeTo(calls[0]) && byeTo(calls[1]));
            assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList(calls)), new java.util.HashSet<Object>(
                java.util.Arrays.asList(aborted.poll(30, TimeUnit.SECONDS), aborted.poll(30, TimeUnit.SECONDS))));
            for (long until = System.currentTimeMillis() + 30000; remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until; )
                Thread.sleep(50);
            assertEquals(0, remote.getNumberActiveCalls());
        }
    }

    /**
     * A CCB hand-off: the probe sets the call up for it, "intercept" goes to the peer as a GTD INFO
     * and returns what the peer's GTD INFO answers, "nointercept" unanswered ends when its command
     * timer (set over RMI) runs out. A bridge transfer places an outbound SIP call through
     * OutBoundSipClient, a digit goes to it as RFC 2833 RTP, and its end sends BYE. The RAI job
     * sends the resources SystemInfoJob read from bin/getCPUusage.sh.
     */
    @Test
    public void ccbHandOffBridgeTransferAndRaiReachThePeer() throws Exception {
        startInService();
        assertEquals("Success", remote().setInterceptTimeout("3"));
        final DatagramSocket rtp = new DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        rtp.setSoTimeout(30000);
        peer.setRtpPort(rtp.getLocalPort());
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        final CountDownLatch connected = new CountDownLatch(1), digit = new CountDownLatch(1);
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                port.accept();
                port.ccbHandOffEvent("probe", null);
                seen.add(port.ccbHandOffEvent("intercept", null));
                long t = System.currentTimeMillis();
                seen.add(port.ccbHandOffEvent("nointercept", null) + " after " + (System.currentTimeMillis() - t) / 1000 + " s");
                TransferEventListener tel = new TransferEventListener() {
                    public void connected() { connected.countDown(); }
                    public void stopAudioPlay() {}
                    public void disconnected(TransferEvent e, Long duration, String utterance) { seen.add(e + " " + utterance); }
                };
                assertEquals(0, port.bridgeTransfer("sip:5001@127.0.0.1", null, 5000, 0, tel, peerPort, new java.util.HashMap<String, String>()));
                assertTrue(connected.await(30, TimeUnit.SECONDS));
                port.sendDTMFToThirdParty(5);
                digit.await(30, TimeUnit.SECONDS);
                port.disconnectBridgeTransfer(TransferEvent.TRANSFER_DISCONNECT, "5");
                port.disconnect();
            }
        };
        String callId = peer.invite("5003", "7000", "127.0.0.1", localPort);
        Request info = null;
        for (long end = System.currentTimeMillis() + 15000; info == null && System.currentTimeMillis() < end; Thread.sleep(20))
            for (Request r : peer.getRequests())
                if (r.getMethod().equals("INFO")) info = r;
        assertTrue("GTD INFO: " + peer.getReceived(), info != null);
        assertTrue(new String(info.getRawContent(), "ISO-8859-1").contains("UUS,," + CcbGtdProcessor.encodeGtdData("type=intercept")));
        peer.info(callId, "application/gtd", "INF,\r\nUUS,," + CcbGtdProcessor.encodeGtdData("result=intercepted") + "\r\n\r\n");
        assertEquals("result=intercepted", seen.poll(30, TimeUnit.SECONDS));
        String unanswered = String.valueOf(seen.poll(30, TimeUnit.SECONDS));
        assertTrue(unanswered, unanswered.matches("error after [3-9] s"));   // the 3 s timer, not the 2 s default

        // the transfer call: INVITE to 5001 answered, then a digit 5 as an RFC 2833 event on its RTP
        assertTrue(connected.await(30, TimeUnit.SECONDS));
        byte[] b = new byte[200];
        java.net.DatagramPacket p = new java.net.DatagramPacket(b, b.length);
        do rtp.receive(p); while ((b[1] & 0x7f) != 101);
        assertEquals(5, b[12]);
        digit.countDown();
        assertEquals("TRANSFER_DISCONNECT 5", seen.poll(30, TimeUnit.SECONDS));
        // BYE for the transfer leg and for the call
        for (long end = System.currentTimeMillis() + 30000; Collections.frequency(peer.getReceived(), "BYE") < 2 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(peer.getReceived().toString(), 2, Collections.frequency(peer.getReceived(), "BYE"));
        rtp.close();
        boolean invited = false;
        for (Request r : peer.getRequests())
            invited |= r.getMethod().equals("INVITE") && r.getRequestURI().toString().startsWith("sip:5001@127.0.0.1:" + peerPort);
        assertTrue(invited);

        // SIP RAI: an OPTIONS a second, with the resources once SystemInfoJob has run (10 s after init)
        String rai = null;
        for (long end = System.currentTimeMillis() + 20000; rai == null && System.currentTimeMillis() < end; Thread.sleep(200))
            for (Request r : peer.getRequests())
                if (r.getMethod().equals("OPTIONS") && r.getRawContent() != null) rai = new String(r.getRawContent(), "ISO-8859-1");
        assertTrue(String.valueOf(rai), rai != null && rai.matches("(?s)cpu-usage=\\d+\r\nram-usage=20\r\n.*"));
    }

    /**
     * sipdemo's script accepts, places two calls to 5001 on SIP group 2 (each ended by Terminate)
     * and terminates its caller: the calls go out from the outbound line 7001, answered they take
     * Successful, refused 486 Busy, the second one each time gets the channel the first freed, and
     * the caller gets a BYE. With the caller and an answered placed call up, RMI counts two calls.
     */
    @Test
    public void placeCallGoesOutFrom7001AndTerminateEndsTheCalls() throws Exception {
        startInService();
        WFWorkflowImpl wf = new WFWorkflowImpl("sip.aef");
        wf.getVariables().add("placed", com.cisco.contact.Contact.class, null);
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int place = wf.addStep(placeCall());
        int bothUp = wf.addStep(new SipCallStep());
        int endPlaced = wf.addStep(terminate("placed"));
        int again = wf.addStep(placeCall());
        int endAgain = wf.addStep(terminate("placed"));
        int term = wf.addStep(new TerminateStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, place);
        CallControlStepsTest.Outcome.link(wf, place, "place", bothUp, again);
        wf.link(bothUp, 0, endPlaced);
        wf.link(endPlaced, 0, again);
        CallControlStepsTest.Outcome.link(wf, again, "again", endAgain, term);
        wf.link(endAgain, 0, term);
        wf.link(term, 0, end);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        CallControlStepsTest.Outcome.TAKEN.clear();
        RemoteSubsystemSipIntf remote = remote();
        final BlockingQueue<Object> up = new LinkedBlockingQueue<Object>();
        final CountDownLatch counted = new CountDownLatch(1);
        SipCallStep.op = new SipCallStep.Op() {
            public void run(CallImpl call, Port port) throws Exception {
                up.add("both up");
                counted.await(30, TimeUnit.SECONDS);
            }
        };
        for (int code : new int[] {200, 486}) {
            peer.setAnswerCode(code);
            String caller = peer.invite("5004", "7000", "127.0.0.1", localPort);
            String taken = code == 200 ? "Successful" : "Busy";
            assertEquals("place " + taken, CallControlStepsTest.Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
            if (code == 200) {
                // the placed call's outbound route is also in its group's routes: counted once
                assertEquals("both up", up.poll(30, TimeUnit.SECONDS));
                assertEquals(2, remote.getNumberActiveCalls());
                assertEquals("Total Concurrent Calls = 2", remote.getActiveCallsSummary().split("\n")[0].trim());
                counted.countDown();
            }
            assertEquals("again " + taken, CallControlStepsTest.Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
            assertTrue("BYE to the caller: " + peer.getReceived(), byeTo(caller));
            for (long until = System.currentTimeMillis() + 15000; remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until; )
                Thread.sleep(50);
            assertEquals(0, remote.getNumberActiveCalls());
        }
        int invites = 0;
        for (Request r : peer.getRequests())
            if (r.getMethod().equals("INVITE") && r.getRequestURI().toString().startsWith("sip:5001@")) {
                assertTrue(r.getHeader("From").toString(), r.getHeader("From").toString().contains("<sip:7001@"));
                invites++;
            }
        assertEquals(4, invites);
        // a BYE to each caller and to each placed call answered
        assertEquals(peer.getReceived().toString(), 4, Collections.frequency(peer.getReceived(), "BYE"));
    }

    /**
     * sipdemo's script accepts and places a call to 5001 on SIP group 2, answered, and ends without
     * Terminate: the placed call ends with its task (a BYE to 5001) and its channel takes the next
     * caller's placed call.
     */
    @Test
    public void aPlacedCallLeftUpEndsWithItsTask() throws Exception {
        startInService();
        CallControlStepsTest.savePlacingScript("sip.aef", placeCall(), null);
        for (int run = 0; run < 2; run++) {
            String[] calls = callPlacingAnAnsweredCall();
            assertTrue("BYE to the caller and the placed call: " + peer.getReceived(), byeTo(calls[0]) && byeTo(calls[1]));
        }
    }

    /** A call from 5004 to 7000 whose script places a call to 5001, answered: the Call-IDs of the two calls. */
    private String[] callPlacingAnAnsweredCall() throws Exception {
        String caller = peer.invite("5004", "7000", "127.0.0.1", localPort);
        assertEquals("place Successful", CallControlStepsTest.Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
        String placed = null;
        for (Request r : peer.getRequests())
            if (r.getMethod().equals("INVITE") && r.getRequestURI().toString().startsWith("sip:5001@"))
                placed = ((javax.sip.header.CallIdHeader) r.getHeader("Call-ID")).getCallId();
        return new String[] {caller, placed};
    }

    /** A CCB answer whose GTD body has a line after UUS, and text beyond ASCII, decodes as sent. */
    @Test
    public void gtdAnswerDecodesWithLinesAfterUusAndNonAsciiText() throws Exception {
        String body = "INF,\r\nUUS,," + CcbGtdProcessor.encodeGtdData("result=intercepted \u00e9") + "\r\nPRN,isdn*,,,\r\n\r\n";
        assertEquals("result=intercepted \u00e9", CcbGtdProcessor.decodeGtdData(body));
    }

    /** A script (Start, Reject, End) refuses its caller: the caller gets 480 and no call stays active. */
    @Test
    public void rejectStepRefusesTheCallerWith480() throws Exception {
        startInService();
        WFWorkflowImpl wf = new WFWorkflowImpl("sip.aef");
        int start = wf.addStep(new StepStart());
        int reject = wf.addStep(new RejectStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, reject);
        wf.link(reject, 0, end);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        peer.invite("5006", "7000", "127.0.0.1", localPort);
        assertTrue(String.valueOf(peer.getReceived()), peer.waitFor("480 INVITE", 30000));
        RemoteSubsystemSipIntf remote = remote();
        for (long until = System.currentTimeMillis() + 15000; remote.getNumberActiveCalls() > 0 && System.currentTimeMillis() < until; )
            Thread.sleep(50);
        assertEquals(0, remote.getNumberActiveCalls());
    }

    /** Waits for the peer to receive a BYE in the call. */
    private boolean byeTo(String callId) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 15000; System.currentTimeMillis() < until; Thread.sleep(50))
            for (Request r : peer.getRequests())
                if (r.getMethod().equals("BYE") && callId.equals(((javax.sip.header.CallIdHeader) r.getHeader("Call-ID")).getCallId()))
                    return true;
        return false;
    }

    private static CreateCallStep placeCall() throws Exception {
        CreateCallStep place = CallControlStepsTest.placeCall("\"5001\"", "placed");
        java.lang.reflect.Method group = CreateCallStep.class.getDeclaredMethod("setCallCtlGroupIdExpr", TextExpression.class);
        group.setAccessible(true);
        group.invoke(place, new TextExpression("2"));   // conf/records/SIPCallControlGroupConfig/2
        return place;
    }

    private static TerminateStep terminate(String contactVar) throws Exception {
        TerminateStep t = new TerminateStep();
        java.lang.reflect.Method var = TerminateStep.class.getDeclaredMethod("setContactVarName", String.class);
        var.setAccessible(true);
        var.invoke(t, contactVar);
        return t;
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
