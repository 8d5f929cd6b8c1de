package com.cisco.doc;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;

import java.io.IOException;

/**
 * An audio document a recording is written into: initialized with the format of the audio
 * source, appended to as the audio comes, closed at the end.
 */
public interface AudioDocument extends Document {

    AudioFormat getAudioFormat();

    void initialize(AudioFormat sourceFormat) throws IOException, WrongAudioFormatException;

    void append(byte[] data, int off, int len) throws IOException;

    void close() throws IOException;
}
