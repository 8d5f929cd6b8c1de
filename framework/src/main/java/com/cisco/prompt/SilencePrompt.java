package com.cisco.prompt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import com.cisco.audio.AudioFormat;

/**
 * A prompt of silence of a given length: a mu-law WAVE stream of 8000 samples a second whose
 * samples are all the codec's silence.
 */
public class SilencePrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    /** WAVE format tag of mu-law, and its silent sample. */
    private static final int MU_LAW = 7;
    private static final byte MU_LAW_SILENCE = (byte) 0xFF;

    private final long duration;

    /** @param duration the length of the silence in milliseconds */
    public SilencePrompt(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes(AudioFormat.getHeader(MU_LAW));
        byte[] data = new byte[(int) (duration * 8)];
        Arrays.fill(data, MU_LAW_SILENCE);
        wav.writeBytes(data);
        queue.add(new InputStreamPrompt(new ByteArrayInputStream(wav.toByteArray())));
    }

    public String toString() {
        return "SilencePrompt[" + duration + " ms]";
    }
}
