package com.cisco.wf.mrcp.client.implv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Test;

import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.jasmin.impl.ds.config.Configuration;
import com.cisco.log.Log;
import com.cisco.sip.SipPeer;
import com.cisco.wf.mrcp.client.impl.MrcpRecognitionResult;
import com.cisco.wf.mrcp.client.impl.MrcpClientTest;

import stubs.mrcp.MrcpServer;

/**
 * The MRCPv2 client: each session is set up over SIP (INVITE to the server's SIP side, the answer's
 * m=application TCP/MRCPv2 line and channel), then RECOGNIZE and SPEAK run as MRCP/2.0 over TCP
 * against the speech server stand-in; BYE ends the session.
 */
public class MrcpV2ClientTest {

    @Test(timeout = 30000)
    public void sessionOverSipThenRecognizeAndSpeak() throws Exception {
        int sipPort;
        try (DatagramSocket s = new DatagramSocket(0)) { sipPort = s.getLocalPort(); }
        Properties p = new Properties();
        p.setProperty(Configuration.PREFIX + "localPort", "0");
        ProviderImpl provider = (ProviderImpl) ProviderManager.getProvider(Configuration.PROVIDER_CLASS_NAME, p);
        SipPeer peer = new SipPeer("127.0.0.1", sipPort);
        try (MrcpServer server = new MrcpServer(0); DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setMrcpServer(server);
            int port = rtp.getLocalPort();

            MrcpV2ClientImpl asr = client(provider, 1);
            assertEquals(200, MrcpClientTest.code(asr.createSession("127.0.0.1", "speechrecog", sipPort, port, port + 1, null, true)));
            assertTrue(peer.getReceived().toString(), peer.getReceived().contains("INVITE"));
            asr.defineGrammar("Content-Type:application/srgs+xml\r\nContent-Id:names", MrcpClientTest.GRAMMAR, true);
            server.setInput("sam smith");
            MrcpRecognitionResult r = (MrcpRecognitionResult) asr.recognize("Content-Type:text/uri-list", "session:names", true);
            assertEquals(0, r.getCompletionCause());
            assertTrue(r.getRecResultString(), r.getRecResultString().contains("<instance>sam</instance>"));
            asr.destroySession();
            assertTrue(peer.waitFor("BYE", 5000));

            MrcpV2ClientImpl tts = client(provider, 2);
            assertEquals(200, MrcpClientTest.code(tts.createSession("127.0.0.1", "speechsynth", sipPort, port, port + 1, null, true)));
            tts.speak("Content-Type:text/plain", "Welcome", true, null);
            rtp.setSoTimeout(2000);
            DatagramPacket d = new DatagramPacket(new byte[2048], 2048);
            rtp.receive(d);
            assertEquals(12 + 160, d.getLength());
            tts.destroySession();
        } finally {
            peer.shutdown();
            provider.shutdown();
        }
    }

    private static MrcpV2ClientImpl client(final ProviderImpl provider, final int type) throws Exception {
        MrcpV2ClientImpl c = new MrcpV2ClientImpl(new MrcpClientTest.Handler(), new MrcpClientTest.Context() {
            public ProviderImpl getJasminProvider() { return provider; }
            public int getServiceType() { return type; }
        }, Log.getLog("SS_MRCP_ASR"));
        c.init();
        return c;
    }
}
