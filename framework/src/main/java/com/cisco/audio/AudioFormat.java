package com.cisco.audio;

import java.io.ByteArrayOutputStream;

/**
 * An audio format named by its WAVE format tag (7 mu-law, 6 A-law, 307 G.729; 8 kHz mono).
 */
public class AudioFormat {

    private final int formatTag;

    public AudioFormat(int formatTag) {
        this.formatTag = formatTag;
    }

    public int getFormatTag() {
        return formatTag;
    }

    public static String formatTagToString(int formatTag) {
        switch (formatTag) {
        case 1: return "PCM";
        case 6: return "A-law";
        case 7: return "mu-law";
        case 307: return "G.729";
        default: return "format tag " + formatTag;
        }
    }

    /**
     * The header of a WAVE file of this format with empty data: RIFF, a fmt chunk (18 bytes, 22
     * for G.729), a fact chunk and the data chunk header; the sizes are filled in when the data
     * is known.
     */
    public static byte[] getHeader(int formatTag) {
        boolean g729 = formatTag == 307;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes());
        le(b, 0, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        le(b, g729 ? 22 : 18, 4);
        le(b, formatTag, 2);
        le(b, 1, 2);                      // mono
        le(b, 8000, 4);                   // samples per second
        le(b, g729 ? 1000 : 8000, 4);     // bytes per second
        le(b, g729 ? 10 : 1, 2);          // block align
        le(b, g729 ? 0 : 8, 2);           // bits per sample
        le(b, g729 ? 4 : 0, 2);           // extra format bytes
        if (g729) le(b, 80, 2);           // samples per block
        if (g729) le(b, 0, 2);            // pads the fmt chunk to 22 bytes
        b.writeBytes("fact".getBytes());
        le(b, 4, 4);
        le(b, 0, 4);
        b.writeBytes("data".getBytes());
        le(b, 0, 4);
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream b, int v, int n) {
        for (int i = 0; i < n; i++) b.write(v >> (8 * i));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AudioFormat && ((AudioFormat) o).formatTag == formatTag;
    }

    @Override
    public int hashCode() {
        return formatTag;
    }

    @Override
    public String toString() {
        return formatTagToString(formatTag);
    }
}
