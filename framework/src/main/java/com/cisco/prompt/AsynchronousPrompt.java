package com.cisco.prompt;

import com.cisco.audio.AudioFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * A prompt whose audio is produced while it plays (e.g. by a TTS server): appended to a queue
 * it adds a WAVE stream of its format, which resolve() fills on its own thread; the stream ends
 * when resolve() returns. A stream closed before its end stops the prompt.
 */
public abstract class AsynchronousPrompt implements Playable {

    private final AudioFormat format;

    /** G.711 mu-law audio. */
    protected AsynchronousPrompt() {
        this(new AudioFormat(7));
    }

    protected AsynchronousPrompt(AudioFormat format) {
        this.format = format;
    }

    /** Produces the audio into the stream; called once per play, on the prompt's own thread. */
    protected abstract void resolve(PromptContext context, Stream stream) throws PromptException;

    /** The player let go of the stream before its end. */
    protected abstract void stop(Stream stream);

    public void appendTo(PromptQueue queue, final PromptContext context) {
        final Stream stream = new Stream();
        Thread t = new Thread("AsynchronousPrompt-" + getClass().getSimpleName()) {
            public void run() {
                try {
                    resolve(context, stream);
                } catch (PromptException e) {
                    stream.error = e;
                } finally {
                    stream.end();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        queue.add(new InputStreamPrompt(stream));
    }

    /** The audio of one play: a WAVE header of unknown length, then the data added to it. */
    public class Stream extends InputStream {
        private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
        private byte[] cur;
        private int pos;
        private boolean ended;
        private boolean closed;
        private boolean accessed;
        private PromptException error;

        Stream() {
            cur = AudioFormat.getHeader(format.getFormatTag());
            for (int i = 0; i < 4; i++) {
                cur[4 + i] = (byte) 0xff;               // RIFF size unknown
                cur[cur.length - 4 + i] = (byte) 0xff;  // data size unknown
            }
        }

        public synchronized void add(byte[] data) {
            if (closed || ended) return;
            chunks.add(data.clone());
            notifyAll();
        }

        synchronized void end() {
            ended = true;
            notifyAll();
        }

        /** Whether the player has read from it. */
        public synchronized boolean wasAccessed() {
            return accessed;
        }

        public synchronized int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException {
            accessed = true;
            while (true) {
                if (closed) return -1;
                if (cur != null && pos < cur.length) {
                    int n = Math.min(len, cur.length - pos);
                    System.arraycopy(cur, pos, b, off, n);
                    pos += n;
                    return n;
                }
                if (!chunks.isEmpty()) {
                    cur = chunks.removeFirst();
                    pos = 0;
                } else if (ended) {
                    if (error != null) throw new IOException(error.getMessage(), error);
                    return -1;
                } else {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted", e);
                    }
                }
            }
        }

        public synchronized int available() {
            int n = cur == null ? 0 : cur.length - pos;
            for (byte[] c : chunks) n += c.length;
            return n;
        }

        public void close() {
            boolean early;
            synchronized (this) {
                if (closed) return;
                closed = true;
                early = !ended;
                notifyAll();
            }
            if (early) stop(this);
        }
    }
}
