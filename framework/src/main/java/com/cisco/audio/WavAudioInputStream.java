/*
 * Parses a WAVE header from a stream positioned after its RIFF id, then exposes only the data
 * chunk's bytes. The constructor walks the chunks until it meets the data chunk. It takes the
 * format tag from the fmt chunk and skips every other chunk. The data chunk's size becomes the
 * count of bytes left, which the read methods count down, reporting end of stream at zero.
 */
package com.cisco.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a WAVE stream whose "RIFF" id has already been read: the constructor reads the
 * rest of the header up to the data chunk; reads then end with the data chunk.
 */
public class WavAudioInputStream extends FilterInputStream {

    private AudioFormat format;
    private long left;

    public WavAudioInputStream(InputStream in) throws WrongAudioFormatException {
        super(in);
        try {
            byte[] b = new byte[8];
            // The RIFF size and the form type; the size is not checked.
            readFully(b, 8);
            if (!new String(b, 4, 4, "ISO-8859-1").equals("WAVE")) throw new WrongAudioFormatException("not a WAVE stream");
            while (true) {
                readFully(b, 8);
                String id = new String(b, 0, 4, "ISO-8859-1");
                // Chunk sizes are little-endian unsigned 32-bit; masking the top byte as a long
                // keeps sizes above 2^31 positive.
                long size = (b[4] & 0xff) | (b[5] & 0xff) << 8 | (b[6] & 0xff) << 16 | (b[7] & 0xffL) << 24;
                if (id.equals("data")) {
                    left = size;
                    break;
                }
                if (id.equals("fmt ") && size >= 2) {
                    readFully(b, 2);
                    format = new AudioFormat((b[0] & 0xff) | (b[1] & 0xff) << 8);
                    size -= 2;
                }
                // Chunks are padded to even length, so a 5-byte chunk skips 6 bytes; for fmt only
                // what follows its tag is skipped.
                for (long s = size + (size & 1); s > 0; s--) {
                    if (in.read() < 0) throw new WrongAudioFormatException("WAVE header ends early");
                }
            }
            if (format == null) throw new WrongAudioFormatException("WAVE stream has no fmt chunk");
        } catch (IOException e) {
            throw new WrongAudioFormatException("cannot read WAVE header", e);
        }
    }

    private void readFully(byte[] b, int n) throws IOException, WrongAudioFormatException {
        for (int off = 0; off < n; ) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new WrongAudioFormatException("WAVE header ends early");
            off += r;
        }
    }

    public AudioFormat getAudioFormat() {
        return format;
    }

    /** @return the length of the data chunk in bytes */
    public long getDataLength() {
        return left;
    }

    @Override
    public int read() throws IOException {
        if (left <= 0) return -1;
        int c = in.read();
        if (c >= 0) left--;
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0) return -1;
        // Caps the request at the bytes left so a read never passes the data chunk.
        int n = in.read(b, off, (int) Math.min(len, left));
        if (n > 0) left -= n;
        return n;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), left);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
