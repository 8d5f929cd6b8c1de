/*
 * A single test drives one CMT channel in three phases. First it checks that taking an idle
 * channel from group 1 is refused, then takes channel 0 directly. Next it plays a prompt to a
 * local UDP socket, compares the RTP payloads with the WAV file's audio bytes, and then expects a
 * missing prompt to throw. Finally it gives the channel a source and records twice through record.
 * That helper sends RTP of one constant byte from a second thread and returns the last byte of the
 * recording once converted. Each recording must end with its own value, so the second must hold
 * none of the first call's audio.
 */
package com.cisco.wf.cmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Group;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.dialog.RecordingDialog;
import com.cisco.prompt.SystemPrompt;
import com.cisco.prompt.UndefinedPromptException;
import com.cisco.wf.media.AudioDocumentImpl;
import com.cisco.wf.media.CodecUtility;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;

/**
 * A prompt file played on a CMT channel arrives at a local UDP receiver as G.711 RTP packets;
 * RTP sent to the channel is recorded into an audio document that CodecUtility reads, and a second
 * recording in the same call holds what was sent in its turn; a missing
 * prompt file fails with the player's UndefinedPromptException.
 */
public class PromptPlaybackTest {

    @Test(timeout = 30000)
    public void playRecordAndMissingPrompt() throws Exception {
        CmtRig.start();
        CmtRig.TestContact contact = new CmtRig.TestContact();
        try {
            // Asking the group for an idle channel for this contact must throw
            // ChannelExecutionException; channelFor then takes channel 0 directly.
            Group.getGroup(DialogChannel.class, 1).getIdleChannel(contact, 100);
            fail("the IVR port licence must refuse");
        } catch (ChannelExecutionException refused) {
        }
        CMTDialogChannelImpl ch = CmtRig.channelFor(contact, 0);
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (DatagramSocket phone = new DatagramSocket(0, lo)) {
            // The channel's output is aimed at the phone socket, so each RTP packet the prompt
            // plays lands in the receive loop below.
            ch.getController().setDestination(new RTPPropertiesImpl.Output(lo, phone.getLocalPort(), 4, 8000, 160, null, null));
            PlayPromptDialog play = (PlayPromptDialog) ch.create(PlayPromptDialog.class);
            play.setPrompt(new SystemPrompt("welcome.wav"));
            play.invoke();

            byte[] wav = Files.readAllBytes(CmtRig.conf("prompts/system/en_US/welcome.wav").toPath());
            byte[] audio = Arrays.copyOfRange(wav, 58, wav.length);       // after the 58-byte header
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            // With a one-second timeout, a silent second means playback is over; the
            // SocketTimeoutException below is the loop's normal exit.
            phone.setSoTimeout(1000);
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                    phone.receive(p);
                    // The low seven bits of the second RTP header byte are the payload type, and 0
                    // is PCMU.
                    assertEquals(0, p.getData()[1] & 0x7f);                // PCMU
                    // The first 12 bytes are the fixed RTP header, so only the payload after them
                    // is kept.
                    got.write(p.getData(), 12, p.getLength() - 12);
                }
            } catch (SocketTimeoutException done) {
            }
            byte[] sent = got.toByteArray();
            // Only the first audio.length bytes are compared, so bytes sent beyond the file's
            // audio do not fail the test.
            assertTrue("sent " + sent.length, sent.length >= audio.length);
            assertArrayEquals(audio, Arrays.copyOf(sent, audio.length));

            play = (PlayPromptDialog) ch.create(PlayPromptDialog.class);
            play.setPrompt(new SystemPrompt("no_such_prompt.wav"));
            // With this set to false, the missing file is expected to throw from invoke, and the
            // message must name the file.
            play.setContinueOnPromptErrors(false);
            try {
                play.invoke();
                fail("a missing prompt file must fail");
            } catch (UndefinedPromptException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no_such_prompt.wav"));
            }
        }

        // Port 0 lets the channel take its own local port, which record reads through
        // getLocalSource().getPort() to know where to send.
        ch.getController().setSource(new RTPPropertiesImpl.Input(lo, 0, 4, 8000, 160, false));
        // two recordings in one call: each holds what was sent while it ran
        assertEquals(0x2a, record(ch, (byte) 0x2a));
        assertEquals(0x3b, record(ch, (byte) 0x3b));
        contact.removeChannel(ch);
    }

    /** Records while a caller sends RTP of one byte value; returns the recording's last byte as µ-law. */
    private static int record(CMTDialogChannelImpl ch, byte value) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // This is the channel's local RTP receive port, set by the setSource call before record
        // runs.
        final int port = ch.getLocalSource().getPort();
        RecordingDialog rec = (RecordingDialog) ch.create(RecordingDialog.class);
        rec.setRecordingDuration(1500);
        Thread caller = new Thread(() -> {
            try (DatagramSocket s = new DatagramSocket()) {
                // The loop has no exit condition. interrupt() makes Thread.sleep throw, the empty
                // catch ends the thread, and try-with-resources closes the socket.
                for (int seq = 0; ; seq++) {      // until the recording has ended
                    byte[] pkt = new byte[12 + 160];
                    // 0x80 sets RTP version 2 with no padding, extension or CSRC. Only the low
                    // bytes of the sequence and timestamp are written. For example, seq 3 gives
                    // timestamp 480 = 0x1E0, so pkt[6] = 0x01 and pkt[7] = 0xE0.
                    pkt[0] = (byte) 0x80;
                    pkt[3] = (byte) seq;
                    pkt[7] = (byte) (seq * 160);
                    pkt[6] = (byte) ((seq * 160) >> 8);
                    Arrays.fill(pkt, 12, pkt.length, value);
                    s.send(new DatagramPacket(pkt, pkt.length, lo, port));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
            }
        });
        caller.start();
        // invoke blocks until the recording ends. The sender is then interrupted and joined, so no
        // packet of this value can reach the next recording.
        RecordingDialog.Result r = (RecordingDialog.Result) rec.invoke();
        caller.interrupt();
        caller.join();
        AudioDocumentImpl doc = (AudioDocumentImpl) r.getDocument();
        // At least 160 bytes, one packet's payload, must have been recorded.
        assertTrue("recorded " + doc.getSize(), doc.getSize() >= 160);
        byte[] recorded = Files.readAllBytes(doc.getFile().toPath());
        assertEquals(7, CodecUtility.checkAudioFormatForInputStream(new ByteArrayInputStream(recorded)));
        // The converted bytes are expected to begin with a RIFF header, and their last byte must
        // equal the value the caller sent.
        byte[] ulaw = CodecUtility.convertAlawInputStreamToUlawBytes(new ByteArrayInputStream(recorded));
        assertEquals("RIFF", new String(ulaw, 0, 4, "US-ASCII"));
        // The mask gives 0..255, so byte values of 0x80 and above compare as positive ints.
        return ulaw[ulaw.length - 1] & 0xff;
    }
}
