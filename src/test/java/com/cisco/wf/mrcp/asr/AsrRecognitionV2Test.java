package com.cisco.wf.mrcp.asr;

import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.cisco.sip.SipPeer;

/**
 * Under MRCPv2: the same recognitions, with the ASR server record naming the speech server's
 * SIP side (a SIP peer whose MRCPv2 channels the MRCP server stand-in serves): each dialog's session
 * is set up by SIP INVITE, DEFINE-GRAMMAR and RECOGNIZE go as MRCP/2.0.
 */
public class AsrRecognitionV2Test extends AsrRecognitionTest {
    static SipPeer peer;

    @BeforeClass
    public static void start() throws Exception {
        int sipPort;
        try (DatagramSocket u = new DatagramSocket(0)) {
            sipPort = u.getLocalPort();
        }
        peer = new SipPeer("127.0.0.1", sipPort);
        start(sipPort);
        peer.setMrcpServer(server);
    }

    @AfterClass
    public static void stop() {
        try {
            assertTrue("sessions set up over SIP: " + peer.getReceived(), peer.getReceived().contains("INVITE"));
        } finally {
            peer.shutdown();
        }
    }
}
