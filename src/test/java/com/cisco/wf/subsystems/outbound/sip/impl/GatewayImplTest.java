package com.cisco.wf.subsystems.outbound.sip.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.header.CallIdHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.message.Request;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.cisco.crs.outbound.OutboundSIPGatewayConfig;
import com.cisco.sip.SipPeer;
import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.CallListener;

/**
 * The IVR dialer's SIP side (the dialer above it needs RmCm): an outbound call placed through the
 * gateway stand-in is answered, a live-voice CPA result arriving as an in-dialog UPDATE reaches the
 * listener, and the call is referred to the IVR trigger DN; a busy gateway fails the next call as BUSY.
 */
public class GatewayImplTest {

    private final List<String> events = new CopyOnWriteArrayList<String>();

    private final CallListener listener = new CallListener() {
        public void onRinging(Call c) { events.add("ringing"); }
        public void onConnectionCompleted(Call c) { events.add("connected"); }
        public void onConnectionFailed(Call c, CallControlStatusCode s) { events.add("failed " + s); }
        public void onDisconnected(Call c, CallControlStatusCode s) { events.add("disconnected " + s); }
        public void onCPAStatus(Call c, CPAStatus s) { events.add("cpa " + s.getCpaStatusCode()); }
        public void onTransferResult(Call c, CallControlStatusCode s) { events.add("transfer " + s); }
    };

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 1500 && !events.contains(event); i++) Thread.sleep(20);
        assertTrue(event + " not in " + events, events.contains(event));
    }

    @Test
    public void answeredLiveVoiceIsReferredAndBusyFails() throws Exception {
        String oldRoot = System.getProperty("wf.root");
        File root = Files.createTempDirectory("wfob").toFile();
        FileUtils.copyDirectory(new File(oldRoot == null ? "." : oldRoot, "conf"), new File(root, "conf"));
        int local = freePort(), remote = freePort();
        File rec = new File(root, "conf/records/OutboundSIPGatewayConfig/gateway.properties");
        String text = new String(Files.readAllBytes(rec.toPath()), StandardCharsets.ISO_8859_1)
                .replace("localport=5065", "localport=" + local).replace("remoteport=5060", "remoteport=" + remote);
        Files.write(rec.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        System.setProperty("wf.root", root.getPath());
        SipPeer peer = new SipPeer("127.0.0.1", remote);
        try {
            GatewayImpl gw = new GatewayImpl();
            gw.init(OutboundSIPGatewayConfig.getOutboundSIPGatewayConfig());
            Call call = gw.createCall();
            call.setCallListener(listener);
            call.placeCall("5000", "4085551234");
            await("connected");
            String callId = ((CallIdHeader) peer.getRequests().get(0).getHeader(CallIdHeader.NAME)).getCallId();
            peer.update(callId, "application/x-cisco-cpa", "event=detected\nstatus=LS\npickupT=1200\n");
            await("cpa LiveHumanSpeech");
            call.transfer("7001");
            await("transfer OK");
            Request refer = null;
            for (Request r : peer.getRequests()) if (r.getMethod().equals(Request.REFER)) refer = r;
            assertTrue(((ReferToHeader) refer.getHeader(ReferToHeader.NAME)).getAddress().toString().contains("7001@"));

            events.clear();
            peer.setAnswerCode(486);
            Call busy = gw.createCall();
            busy.setCallListener(listener);
            busy.placeCall("5000", "2125550000");
            await("failed " + CallControlStatusCode.BUSY);
            assertEquals(false, events.contains("connected"));
        } finally {
            peer.shutdown();
            if (oldRoot != null) System.setProperty("wf.root", oldRoot); else System.clearProperty("wf.root");
        }
    }

    @Test
    public void cpaBodyWithCrlfLinesReachesTheListener() {
        // A gateway ends the CPA body's lines with CRLF, as SIP does, whatever this JVM's separator.
        CallImpl call = new CallImpl(new GatewayImpl());
        call.setCallListener(listener);
        new ActiveState(call).processCPAStatus("event=detected\r\nstatus=LS\r\npickupT=1200");
        assertEquals("[cpa LiveHumanSpeech]", events.toString());
    }
}
