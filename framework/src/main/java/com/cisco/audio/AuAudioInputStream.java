/*
 * Reads the rest of an AU header from a stream positioned after its magic, then passes the audio
 * data through unchanged. The constructor reads the data offset, size and encoding, keeps the
 * encoding as the format, and skips to the data. Read errors become WrongAudioFormatException.
 */
package com.cisco.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of an AU stream whose ".snd" magic has already been read. Its format is named by the
 * AU encoding (1 mu-law, 27 A-law).
 */
public class AuAudioInputStream extends FilterInputStream {

    private final AudioFormat format;

    public AuAudioInputStream(InputStream in) throws WrongAudioFormatException {
        super(in);
        try {
            int offset = readInt();
            readInt();                    // data size
            int encoding = readInt();
            // The offset counts from the file start, where the magic and three header words fill
            // 16 bytes; an offset of 24 skips 8 bytes, and 16 or less skips none.
            for (long s = offset - 16; s > 0; s--) {
                if (in.read() < 0) throw new WrongAudioFormatException("AU header ends early");
            }
            format = new AudioFormat(encoding);
        } catch (IOException e) {
            throw new WrongAudioFormatException("cannot read AU header", e);
        }
    }

    private int readInt() throws IOException, WrongAudioFormatException {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int c = in.read();
            if (c < 0) throw new WrongAudioFormatException("AU header ends early");
            // Big-endian: bytes 0,0,0,1 give 1.
            v = v << 8 | c;
        }
        return v;
    }

    public AudioFormat getAudioFormat() {
        return format;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
