/*
 * Exercises the native-driver stream managers and the media file classes. In the first test, an
 * application event loop runs on its own thread and reports DTMF through an overridden
 * sendBackDtmfDigt into a queue. A TX stream sends prompt audio, pulled through a
 * TXUserStreamManager callback, to a loopback socket. An RX stream then receives a digit inserted
 * from a second TX stream. The other tests check DtmfBuffer timeouts, WavInputStream offset reads
 * and AudioDocumentImpl recordings.
 */
package com.cisco.wf.media.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.impl.FileAudioDocumentImpl;
import com.cisco.audio.AudioFormat;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.media.AudioDocumentImpl;
import com.cisco.wf.media.WavFileParser;
import com.cisco.wf.media.WavInputStream;

/** Prompt audio goes out as RTP through a TX stream; a DTMF digit inserted on a TX stream reaches an RX stream and the application's event loop. */
public class DriverStreamTest {
    static final int ULAW = DriverStreamManager.Media_Payload_G711Ulaw64k;

    @Test(timeout = 60000)
    public void txSendsRtpAndInsertedDtmfComesBack() throws Exception {
        final int app = DriverStreamManager.getApplicationId(0, false);
        final BlockingQueue<long[]> digits = new LinkedBlockingQueue<long[]>();
        // Each digit is queued as {appid, confid, partyId, digit}, the shape compared at the end
        // of the test.
        final DriverStreamManager events = new DriverStreamManager() {
            public void sendBackDtmfDigt(long appid, long confid, long partyId, long digit) {
                digits.add(new long[] {appid, confid, partyId, digit});
            }
        };
        // The event loop blocks, so it runs on a thread. Its DriverException is dropped so the
        // thread just ends.
        Thread appLoop = new Thread(() -> {
            try { events.startDriverAppEventLoop(app, 1000); } catch (DriverException e) { }
        });
        appLoop.start();
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Without a timeout, a lost packet would hang receive instead of failing the test.
            phone.setSoTimeout(30000);
            TXDriverStreamManager tx = new TXDriverStreamManager(app, 7, 1);
            tx.createDriverStream(20, "127.0.0.1", phone.getLocalPort(), 8192, 0.2, 0, ULAW);
            // getAndDecrement yields 3, 2 and 1 for data chunks, then 0, so the callback returns
            // an empty array after three chunks to end the prompt.
            final AtomicInteger chunks = new AtomicInteger(3);
            final CountDownLatch sent = new CountDownLatch(1);
            final TXUserStreamManager prompt = new TXUserStreamManager(new JNISenderCallBack() {
                public byte[] getMoreData(int len) {
                    if (chunks.getAndDecrement() <= 0) return new byte[0];
                    byte[] b = new byte[len];
                    // A known fill byte lets the payload be checked at offset 12, just past the
                    // RTP header.
                    Arrays.fill(b, (byte) 0x55);
                    return b;
                }
                public void fileSendDone() { sent.countDown(); }
                public void logError(byte[] data, int length) { }
            }, app, 7, 2);
            prompt.startUserStream(20, 8192, 0.2, 0, ULAW);
            Thread loop = new Thread(() -> {
                try { prompt.startEventLoop(); } catch (DriverException e) { }
            });
            loop.start();
            for (int i = 0; i < 3; i++) {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                phone.receive(p);
                assertEquals(12 + 160, p.getLength());     // 20 ms of G.711
                // The low seven bits of byte 1 are the RTP payload type; the top bit is the marker
                // and is masked off.
                assertEquals(0, p.getData()[1] & 0x7f);    // PCMU
                assertEquals(0x55, p.getData()[12]);
            }
            assertTrue(sent.await(30, TimeUnit.SECONDS));

            RXDriverStreamManager rx = new RXDriverStreamManager(app, 10003, 1);
            rx.setLocalAddress("127.0.0.1");
            // Passing port 0 makes createDriverStream return the local port it bound, which the
            // caller stream targets.
            int port = rx.createDriverStream(20, 0, 8192, 1.0, 0, ULAW);
            // Both ends use payload type 101 for DTMF, so the caller's inserted digit is
            // recognised.
            rx.setDTMFPayload(1, 101);
            TXDriverStreamManager caller = new TXDriverStreamManager(app, 99, 1);
            caller.createDriverStream(20, "127.0.0.1", port, 8192, 0.2, 0, ULAW);
            caller.setDTMFPayload(101);
            caller.insertDtmf(11);
            // The digit must come back tagged with the RX stream's ids (10003, party 1), not the
            // caller's 99.
            assertArrayEquals(new long[] {app, 10003, 1, 11}, digits.poll(30, TimeUnit.SECONDS));

            // Ending the prompt stream lets its event loop return; the join waits at most 2 s.
            prompt.endStreaming();
            loop.join(2000);
            for (DriverStreamManager s : new DriverStreamManager[] {tx, rx, caller}) s.endStreaming();
        } finally {
            // This runs even when an assertion fails, before the bounded join of the application
            // loop.
            DriverStreamManager.cleanUp(app);
            appLoop.join(2000);
        }
    }

    /** A key the running dialog refuses (pending set, then cleared) wakes the reader but must not end its wait. */
    @Test(timeout = 60000)
    public void dtmfReaderWaitsOutItsTimeoutAfterARefusedKey() throws Exception {
        final DtmfBuffer buffer = new DtmfBuffer();
        // The reader stores its result and elapsed time here; join makes them visible to the test
        // thread.
        final Object[] got = new Object[2];
        Thread reader = new Thread(() -> {
            long t0 = System.currentTimeMillis();
            try { got[0] = buffer.getDtmfDigit(3000); } catch (ApplicationException e) { got[0] = e; }
            got[1] = System.currentTimeMillis() - t0;
        });
        reader.start();
        while (reader.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
        // Setting and then clearing pending stands for a key the dialog refuses. It wakes the
        // waiting reader without supplying a digit.
        buffer.pendingDTMF(true);
        buffer.pendingDTMF(false);
        reader.join();
        assertEquals(DtmfBuffer.TIMEOUT_EXPIRED, got[0]);
        // At least 3000 ms proves the reader went back to waiting after the wake-up instead of
        // returning early.
        assertTrue("timed out after " + got[1] + " ms", (Long) got[1] >= 3000);
    }

    /** Reading a prompt into a buffer at an array offset still yields all of its audio data. */
    @Test
    public void wavPromptReadAtArrayOffsetsKeepsAllData() throws Exception {
        String f = "conf/prompts/system/en_US/welcome.wav";
        java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream(), offset = new java.io.ByteArrayOutputStream();
        // 1100 bytes leaves room for a 1000-byte read starting at offset 100.
        byte[] b = new byte[1100];
        int n;
        try (WavInputStream in = new WavInputStream(f)) {
            while ((n = in.read(b)) > 0) plain.write(b, 0, n);
        }
        try (WavInputStream in = new WavInputStream(f)) {
            while ((n = in.read(b, 100, 1000)) > 0) offset.write(b, 100, n);
        }
        // More than 1000 bytes means the offset reads take several calls, so each offset read is
        // exercised.
        assertTrue(plain.size() > 1000);
        assertArrayEquals(plain.toByteArray(), offset.toByteArray());
    }

    /** A recording closed twice (recorder and owner) keeps its audio. */
    @Test
    public void recordingClosedTwiceKeepsItsAudio() throws Exception {
        AudioDocumentImpl doc = new AudioDocumentImpl(4);
        doc.initialize(new AudioFormat(7));
        doc.append(new byte[160], 0, 160);
        doc.close();
        // The length after the first close is kept so that the second close can be shown not to
        // change it.
        long recorded = doc.getContentLength();
        doc.close();
        assertEquals(recorded, doc.getContentLength());
        // delete returns true only if the file exists, so this checks the file was written and
        // also removes it.
        assertTrue(doc.getFile().delete());
    }

    /** A dialog services recording (which also tells how it ended) is written to its file. */
    @Test
    public void fileAudioDocumentRecordsToItsFile() throws Exception {
        FileAudioDocumentImpl doc = new FileAudioDocumentImpl();
        doc.initialize(new AudioFormat(7));
        doc.close();
        assertTrue(doc.getFile().delete());
    }

    /** A G.729 recording is read back with its format and all of its audio data. */
    @Test
    public void g729RecordingReadsBackWithItsFormatAndData() throws Exception {
        AudioDocumentImpl doc = new AudioDocumentImpl(4);
        doc.initialize(new AudioFormat(307));
        byte[] audio = new byte[100];
        // The values 1 to 100 are non-zero and distinct, so any shifted, lost or header byte in
        // the read-back breaks the array comparison.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i + 1);
        doc.append(audio, 0, audio.length);
        doc.close();
        WavFileParser wav = new WavFileParser(doc.getFile().getPath());
        try (InputStream in = wav.getInputStream()) {
            // The format tag given at initialize must survive the write and parse.
            assertEquals(307, wav.getAudioFormat().getFormatTag());
            assertArrayEquals(audio, IOUtils.toByteArray(in));
        }
        assertTrue(doc.getFile().delete());
    }
}
