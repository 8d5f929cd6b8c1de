/*
 * Drives MrcpClientImpl against an in-process MrcpServer over loopback, with each socket bound to
 * a free port. The first test sets up a session, defines an SRGS grammar and recognizes two
 * inputs, one matching and one not. It also asks for GET-RESULT, sends SPEAK and checks that one
 * RTP packet reaches the test's own socket, then tears the session down. The second test checks
 * that a setup to a socket that accepts TCP but never answers reports 400, not 200. Handler and
 * Context are no-op implementations the client needs, and status updates are captured by
 * overriding processMrcpRequestStatusUpdate.
 */
package com.cisco.wf.mrcp.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;

import stubs.mrcp.MrcpServer;

/** The MRCPv1 client against the speech server stand-in: a grammar recognizes what is said or nothing, and SPEAK audio comes back over RTP. */
public class MrcpClientTest {

    /**
     * Two items: only the first carries a tag, so matching it yields the instance "sam", and an
     * input such as "nobody" matches neither.
     */
    static final String GRAMMAR = "<?xml version=\"1.0\"?><grammar version=\"1.0\" root=\"n\"><rule id=\"n\"><one-of>"
            + "<item>Sam Smith<tag>out=\"sam\"</tag></item><item>Jo Brown</item></one-of></rule></grammar>";

    @Test(timeout = 60000)
    public void recognizeAndSpeak() throws Exception {
        // Port 0 lets the OS pick free ports; try-with-resources closes both the server and the
        // RTP socket even when an assertion fails.
        try (MrcpServer server = new MrcpServer(0); DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Collects every response the client reports through status updates, including those
            // of non-blocking calls that return nothing, such as getResult(false).
            final BlockingQueue<MrcpResponse> updates = new LinkedBlockingQueue<MrcpResponse>();
            // Records the response first, then calls super so the client's own update handling
            // still runs.
            MrcpClientImpl client = new MrcpClientImpl(new Handler(), new Context(), Log.getLog("SS_MRCP_ASR")) {
                @Override public void processMrcpRequestStatusUpdate(EventObject e) {
                    updates.add(((MrcpEvent) e).getResponse());
                    super.processMrcpRequestStatusUpdate(e);
                }
            };
            // The client must be initialised before createSession.
            client.init();
            int port = rtp.getLocalPort();
            // The test socket's port is given as the media port, so SPEAK audio later arrives on
            // rtp; the final true makes the setup block until the answer.
            assertEquals(200, code(client.createSession("127.0.0.1", "/media/speechrecognizer", server.getPort(), port, port + 1, null, true)));
            client.defineGrammar("Content-Type:application/srgs+xml\r\nContent-Id:names", GRAMMAR, true);

            server.setInput("sam smith");
            MrcpRecognitionResult r = (MrcpRecognitionResult) client.recognize("Content-Type:text/uri-list", "session:names", true);
            assertEquals(0, r.getCompletionCause());
            assertTrue(r.getRecResultString(), r.getRecResultString().contains("<instance>sam</instance>"));
            // Clearing makes the poll below see only the GET-RESULT response and not earlier
            // updates.
            updates.clear();                              // GET-RESULT (RFC 4463) is a method the server knows
            client.getResult(false);
            // poll returns null after 30 seconds with no update, which ends the test with a
            // NullPointerException.
            assertEquals(200, updates.poll(30, TimeUnit.SECONDS).statusCode);

            server.setInput("nobody");
            r = (MrcpRecognitionResult) client.recognize("Content-Type:text/uri-list", "session:names", true);
            assertEquals(1, r.getCompletionCause());      // no-match

            client.speak("Content-Type:text/plain", "Welcome", true, null);
            // Without a timeout, receive would block until the 60-second JUnit timeout instead of
            // failing with SocketTimeoutException.
            rtp.setSoTimeout(30000);
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            rtp.receive(p);
            // A 12-byte RTP header plus a 160-byte payload.
            assertEquals(12 + 160, p.getLength());
            client.destroySession("127.0.0.1", "/media/speechrecognizer", "" + server.getPort(), true);
        }
    }

    /** A second blocking setup on the same client, to a server that never answers, fails instead of reporting success. */
    @Test(timeout = 60000)
    public void secondSetupWithoutAnswerFails() throws Exception {
        // The ServerSocket completes TCP connects through its backlog of 50, but nothing reads or
        // writes, so the setup gets no answer.
        try (MrcpServer server = new MrcpServer(0); ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            MrcpClientImpl client = new MrcpClientImpl(new Handler(), new Context(), Log.getLog("SS_MRCP_TTS"));
            client.init();
            // A first setup that succeeds and is destroyed, so the second setup runs on a client
            // that has already completed one session.
            assertEquals(200, code(client.createSession("127.0.0.1", "/media/speechsynthesizer", server.getPort(), 20000, 20001, null, true)));
            client.destroySession("127.0.0.1", "/media/speechsynthesizer", "" + server.getPort(), true);

            assertEquals(400, code(client.createSession("127.0.0.1", "/media/speechsynthesizer", silent.getLocalPort(), 20000, 20001, null, true)));
            // Accepting after the assertion takes the pending connection off the backlog and
            // closes it.
            silent.accept().close();
        }
    }

    /**
     * Reduces a result to its numeric MRCP status code, e.g. 200 or 400.
     */
    static int code(MrcpResult r) {
        return r.getMrcpStatusCode().getCode();
    }

    /**
     * Ignores every callback; only getId returns a value, the fixed id 1.
     */
    static class Handler implements MrcpCallbackHandler {
        public void sessionSetupCompleted(SdpResult result) { }
        public void startOfSpeechDetected() { }
        public void recognitionCompleteDetected(MrcpResult result) { }
        public void getParamsCompleteDetected(MrcpResult result) { }
        public void setParamsCompleteDetected(MrcpResult result) { }
        public void defineGrammarCompleteDetected(MrcpResult result) { }
        public void speechMarkerDetected(String markerValue) { }
        public void speakCompleteDetected(MrcpResult result) { }
        public long getId() { return 1; }
        public void aborted() { }
    }

    /**
     * Disables the application thread pool, so the client gets no executor; the other values are
     * null or zero.
     */
    static class Context implements MrcpApplicationContext {
        public boolean isAppThreadPoolEnabled() { return false; }
        public MRCPExecutorPool getExecutor() { return null; }
        public String getUniqueId() { return null; }
        public ProviderImpl getJasminProvider() { return null; }
        public int getServiceType() { return 0; }
    }
}
