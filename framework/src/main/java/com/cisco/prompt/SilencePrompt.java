package com.cisco.prompt;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Arrays;

/** A prompt of silence lasting the given number of milliseconds (8000 samples a second). */
public class SilencePrompt implements Playable, Serializable {
    private static final long serialVersionUID = 1L;

    private final long duration;

    public SilencePrompt(long duration) {
        this.duration = duration;
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
        byte[] audio = new byte[(int) (duration * 8)];
        // payload 8 is A-law, whose silence is 0xD5; mu-law silence is 0xFF
        Arrays.fill(audio, queue.getRTPPayload() == 8 ? (byte) 0xD5 : (byte) 0xFF);
        queue.add(new InputStreamPrompt(new ByteArrayInputStream(audio)));
    }
}
