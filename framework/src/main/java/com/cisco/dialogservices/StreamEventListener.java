package com.cisco.dialogservices;

/**
 * Told when the prompts handed to the media stream have all been played.
 */
public interface StreamEventListener {

    void streamFinishedPlaying();
}
