/*
 * Opens a WAVE file and checks its RIFF tag here. WavAudioInputStream then reads the rest, and the
 * getters pass on its format and data length. Any read or format failure reaches the caller as
 * FileNotFoundException.
 */
package com.cisco.wf.media;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WavAudioInputStream;
import com.cisco.audio.WrongAudioFormatException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header of a WAVE file and leaves its stream at the start of the data.
 */
public class WavFileParser {

    private final WavAudioInputStream stream;

    public WavFileParser(String filename) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(filename);
        try {
            byte[] riff = new byte[4];
            // The four tag bytes are consumed here, so WavAudioInputStream starts after them; a
            // short read counts as a wrong format.
            if (in.read(riff) != 4 || !new String(riff, "ISO-8859-1").equals("RIFF"))
                throw new WrongAudioFormatException("not a RIFF file");
            stream = new WavAudioInputStream(in);
        } catch (IOException | WrongAudioFormatException e) {
            try { in.close(); } catch (IOException ignored) { }
            // The file is closed before rethrowing so it is not left open, and the original error
            // is kept as the cause.
            throw (FileNotFoundException) new FileNotFoundException(filename + ": " + e.getMessage()).initCause(e);
        }
    }

    public AudioFormat getAudioFormat() {
        return stream.getAudioFormat();
    }

    public int getDataLength() {
        return (int) stream.getDataLength();
    }

    public InputStream getInputStream() {
        return stream;
    }
}
