package com.cisco.doc.util;

import com.cisco.doc.OutputIntf;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;

/**
 * Reads what a document writes out: each getInputStream()/getReader() starts a thread running
 * the document's output() into a pipe whose other end it returns. A failure of output() ends
 * the read with an IOException.
 */
public class OutputPipe {

    private final OutputIntf source;

    public OutputPipe(OutputIntf source) {
        this.source = source;
    }

    public InputStream getInputStream() throws IOException {
        final PipedOutputStream out = new PipedOutputStream();
        final Failure f = new Failure();
        PipedInputStream in = new PipedInputStream(out, 8192) {
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n < 0) f.check();
                return n;
            }
        };
        start(f, () -> {
            try {
                source.output(out);
            } finally {
                out.close();
            }
        });
        return in;
    }

    public Reader getReader() throws IOException {
        final PipedWriter out = new PipedWriter();
        final Failure f = new Failure();
        PipedReader in = new PipedReader(out, 8192) {
            public int read(char[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n < 0) f.check();
                return n;
            }
        };
        start(f, () -> {
            try {
                source.output(out);
            } finally {
                out.close();
            }
        });
        return in;
    }

    private interface Output {
        void run() throws IOException;
    }

    private static final class Failure {
        volatile IOException e;
        volatile Thread writer;

        /** At the end of the pipe: waits for the output to finish (it may close the pipe itself
         * before it fails), then ends the read with its failure. */
        void check() throws IOException {
            try {
                if (writer != null) writer.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            if (e != null) throw e;
        }
    }

    private static void start(final Failure f, final Output o) {
        Thread t = new Thread("OutputPipe") {
            public void run() {
                try {
                    o.run();
                } catch (IOException e) {
                    f.e = e;
                }
            }
        };
        t.setDaemon(true);
        f.writer = t;
        t.start();
    }
}
