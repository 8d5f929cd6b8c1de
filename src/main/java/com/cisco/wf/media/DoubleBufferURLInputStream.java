package com.cisco.wf.media;

import com.cisco.audio.AudioFormat;
import com.cisco.log.LogLevels;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Reads prompts from disk as one sequential stream and writes the data
 * to a double-buffer which is read by a different thread.
 */
public class DoubleBufferURLInputStream extends DoubleBufferStream implements LogLevels, Mnemonics {

    /** Set once the end of the media has been handed out to a reader. */
    private boolean EOMSent = false;
    private Vector sources = new Vector();
    private InputStream inputStream = null;

    /**
     * Create a stream with the default buffer size
     */
    public DoubleBufferURLInputStream() {
        this(8192);
    }

    /**
     * Create a stream with the given buffer size
     */
    public DoubleBufferURLInputStream(int bufSize) {
        super("Outgoing", bufSize);
    }


    /**
     * Adds a prompt to be played.  The prompt is read in the format given
     * by the targetFormat parameter.
     */
    public void addSource(URL source, AudioFormat targetFormat) throws IOException {
        try {
            // Only the path part of the URL is opened. Errors pass through unchanged; any other
            // failure becomes an IOException that keeps only its text.
            WavInputStream input = new WavInputStream(source.getFile(), targetFormat);
            sources.addElement(input);
        } catch (Error error) {
            throw error;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    /** Reset the urls that are being streamed from */
    public void resetSources() {

        try {
            if(inputStream != null) {
                inputStream.close();
            } else if(sources != null) {
                for (int i = 0; i < sources.size(); i++) {
                    ((InputStream) sources.elementAt(i)).close();
                }
            }

            buffer1.reset();
            buffer2.reset();
        } catch (Error error) {
            throw error;
        } catch (Throwable e) {
            // Restoring the double buffer for the next prompt stream failed; log and go on.
            jtapiLog.log("PROB_RESET_PROMPT_STREAM", new Object[] {e});
        } finally {
            // Cleared even when close() fails, so the next start() always builds a fresh stream.
            if(sources != null) {
                sources.removeAllElements();
            }
            inputStream = null;
        }
    }

    /** Opens the sources as one stream and primes the double buffer. */
    public void start() {
        int bytesRead = 0;
        EOMSent = false;

        // The added sources play back to back, in the order addSource added them, through one
        // 8000-byte buffered stream; sources added after this point are not part of the stream.
        this.inputStream = new BufferedInputStream(new SequenceInputStream(this.sources.elements()), 8000);

        buffer1.start();
        buffer2.start();


        currentReadBuffer = 1;
        buffer = buffer1;

        // Fill the first buffer here; if it was filled completely, the second
        // buffer is refilled in a separate thread.
        try {
            bytesRead = buffer1.writeToBuffer();
            // The read-ahead thread starts only when the first fill returned exactly bufferSize
            // bytes; a shorter fill starts no second-buffer thread.
            if (bytesRead == bufferSize) {
                readAheadThread = new ReadAheadThread(buffer2, buffer1, "RTPSenderRAB");
                readAheadThread.start();
            }
        } catch (Error error) {
            throw error;
        } catch (Throwable e) {
            // Priming the double buffer failed; log and go on.
            jtapiLog.log("PROBLEM_FILL_BUFFER", new Object[] {"for prompt input stream in DBIS.start()", e});
        }
    }


    /** Stop generating media.  This can happen asynchronously. */
    public synchronized void stop() {
        if(buffer1 != null) {
             buffer1.reset();
        }
        if(buffer2 != null) {
             buffer2.reset();
        }
        if(readAheadThread != null) {
            readAheadThread.shutdown();
            readAheadThread = null;
        }
        // Wait up to 500 ms for the reader to hand out the last packet and set the EOMSent flag.
        try {
            // wait() releases this monitor, so the synchronized read() can run and set EOMSent;
            // the flag is checked again before each of the five waits.
            for (int i = 0; (!EOMSent && i < 5); i++) {
                this.wait(100);
            }
            if(!EOMSent && jtapiLog.isEnabled(DEBUG) ) {
                jtapiLog.debug("DBIS.stop forced stop since last packet never sent");
            }
        } catch(InterruptedException e) {
            // just interrupted.
        }
    }


    public long skip(long numBytes) throws IOException {
        boolean []eob = new boolean[1];
        boolean []eof = new boolean[1];
        long n = 0;

        n = buffer.skip(numBytes, eof, eob);

        if(eob[0]) {
            switchCurrentBuffers();
        }

        if(eof[0]) {
            // EOMSent is set outside the monitor; the monitor is taken only to wake a stop() that
            // is waiting for it.
            EOMSent = true;

            synchronized (this) {
                notifyAll();
            }
        }

        return n;
    }




    /**
     * Read the next packet from this prompt.  At the end of the stream, or
     * after a reset, the buffer is marked as end of media.
     */
    public synchronized void read(Buffer mediaBuffer) throws Exception {
        // Once either buffer was reset, or endOfFile is set, every call marks EOM and wakes stop()
        // without reading any data.
        if(buffer1.hasResetBeenCalled() || buffer2.hasResetBeenCalled() || endOfFile) {
            mediaBuffer.setEOM(true);
            EOMSent = true;
            notifyAll();
            return;
        }

        int frameSize = 8;
        // The request is packetSize times 8 bytes; for example, a packetSize of 30 asks for 240
        // bytes.
        int bufSize = packetSize * frameSize;
        int bytesRequested = bufSize;

        mediaBuffer.setLength(0);
        mediaBuffer.setData(readBuf);
        mediaBuffer.setOffset(0);
        mediaBuffer.setEOM(false);

        boolean []eob = new boolean[1];
        boolean []eof = new boolean[1];

        int n=0;
        int m=0;

        eob[0]=false;
        eof[0]=false;

        // The one-element arrays are out-parameters that readFromBuffer sets.
        n = buffer.readFromBuffer(readBuf, bytesRequested, eof, eob);

        if(eob[0]) {
            switchCurrentBuffers();
        }

        if(eof[0]) {
            mediaBuffer.setEOM(true);
            EOMSent = true;
            notifyAll();
        }

        mediaBuffer.setLength(n);
    }



    @Override
    public int read(byte[] buf, int bufferOffset, int size) {
        try {
            // Only valid between start() and resetSources(): inputStream is null outside that
            // span, and synchronizing on null throws NullPointerException instead of returning -1.
            synchronized(this.inputStream) {
                return this.inputStream.read(buf, bufferOffset, size);
            }
        } catch (IOException e) {
            jtapiLog.log("PROB_READ_PROMPT_STREAM", new Object[] {e});
        }

        // An IOException is logged and reported to the caller as end of stream.
        return -1;
    }

}
