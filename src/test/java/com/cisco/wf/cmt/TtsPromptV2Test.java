package com.cisco.wf.cmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;

import org.junit.Test;

import com.cisco.sip.SipPeer;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;
import com.cisco.wfapi.subsystem.WFSubsystem;

/**
 * Under MRCPv2: the TTS server record names the speech server's SIP side (a SIP peer whose
 * MRCPv2 channels the MRCP server stand-in serves); the started TTS subsystem comes in service on
 * its SIP OPTIONS pings, and a TTS prompt on a CMT channel is spoken over a session set up by SIP
 * INVITE, SPEAK going as MRCP/2.0 with its text, the audio as long as the text.
 */
public class TtsPromptV2Test {

    @Test(timeout = 120000)
    public void ttsPromptIsSpokenOverAnMrcpV2SessionSetUpBySip() throws Exception {
        int sipPort;
        try (DatagramSocket u = new DatagramSocket(0)) {
            sipPort = u.getLocalPort();
        }
        SipPeer peer = new SipPeer("127.0.0.1", sipPort);
        try {
            CmtRig.start(sipPort);
            peer.setMrcpServer(CmtRig.tts);
            SubsystemMRCPTTS tts = (SubsystemMRCPTTS) CmtRig.engine.getSubsystems().get(1);
            TtsPromptTest.await(tts, true);
            assertEquals(WFSubsystem.STATE.IN_SERVICE, tts.getState());
            assertTrue(peer.getReceived().toString(), peer.getReceived().contains("OPTIONS"));

            // the SPEAK carries its text: the stand-in speaks 60 ms (480 bytes) a character (200 ms without it);
            // the last packets are lost if SPEAK-COMPLETE stops the prompt's receiver before it has read them
            String text = "Hello from the speech server";
            int bytes = TtsPromptTest.speak(text);
            assertTrue("spoken bytes " + bytes, bytes >= text.length() * 480 / 2);
            assertTrue(peer.getReceived().toString(), peer.getReceived().contains("INVITE"));
        } finally {
            if (CmtRig.engine != null) CmtRig.engine.stop();
            peer.shutdown();
        }
    }
}
