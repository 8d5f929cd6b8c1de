package com.cisco.wf.cmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

import com.cisco.channel.Group;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;
import com.cisco.wfapi.subsystem.WFSubsystem;

import stubs.mrcp.MrcpServer;

/**
 * The started TTS subsystem comes in service while its MRCP server stand-in answers; a TTS
 * prompt played on a CMT channel is resolved by MrcpTTSPromptProviderImpl and spoken (SPEAK to the
 * server, its RTP audio relayed to the caller); once the server stops, the subsystem leaves service,
 * and comes back when it returns.
 */
public class TtsPromptTest {

    static void await(WFSubsystem s, boolean inService) throws InterruptedException {
        long end = System.currentTimeMillis() + 75000; // a v2 server comes in service on an answered SIP OPTIONS ping, sent again 30 s after one lost
        while ((s.getState() == WFSubsystem.STATE.IN_SERVICE) != inService && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** Plays a TTS prompt on CMT channel 3 of a new contact; returns the audio bytes that reach the caller. */
    static int speak(String text) throws Exception {
        CmtRig.TestContact contact = new CmtRig.TestContact();
        CMTDialogChannelImpl ch = (CMTDialogChannelImpl) Group.getGroup(DialogChannel.class, 1).getChannel(3);
        contact.addChannel(ch);
        InetAddress lo = InetAddress.getLoopbackAddress();
        int bytes = 0;
        try (DatagramSocket phone = new DatagramSocket(0, lo)) {
            ch.getController().setDestination(new RTPPropertiesImpl.Output(lo, phone.getLocalPort(), 4, 8000, 160, null, null));
            PlayPromptDialog play = (PlayPromptDialog) ch.create(PlayPromptDialog.class);
            play.setPrompt(new TTSTextPrompt(text));
            play.setContinueOnPromptErrors(false);
            play.invoke();
            phone.setSoTimeout(1000);
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                    phone.receive(p);
                    bytes += p.getLength() - 12;
                }
            } catch (SocketTimeoutException done) {
            }
        } finally {
            contact.removeChannel(ch);
        }
        return bytes;
    }

    @Test(timeout = 120000)
    public void ttsPromptIsSpokenAndProviderFollowsServer() throws Exception {
        CmtRig.start();
        SubsystemMRCPTTS tts = (SubsystemMRCPTTS) CmtRig.engine.getSubsystems().get(1);
        await(tts, true);
        assertEquals(WFSubsystem.STATE.IN_SERVICE, tts.getState());

        int bytes = speak("Hello from the speech server");
        assertTrue("spoken bytes " + bytes, bytes >= 1600);

        int port = CmtRig.tts.getPort();
        CmtRig.tts.close();
        await(tts, false);
        assertTrue(tts.getState() != WFSubsystem.STATE.IN_SERVICE);
        CmtRig.tts = new MrcpServer(port);       // back for the other tests: the monitor reconnects
        await(tts, true);
        assertEquals(WFSubsystem.STATE.IN_SERVICE, tts.getState());
    }
}
