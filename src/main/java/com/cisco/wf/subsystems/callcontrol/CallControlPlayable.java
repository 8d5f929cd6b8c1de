/*
 * Holds default call-progress prompts as interface constants, each created once when the interface
 * is initialized and then shared by every class that uses it; most wrap a named system .wav file,
 * and two are silence prompts.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.prompt.Playable;
import com.cisco.prompt.SilencePrompt;
import com.cisco.prompt.SystemPrompt;

/**
 * This class holds interesting default play object types Should be extended by
 * more specific caller control play objects
 * 
 * 
 */
public interface CallControlPlayable
{
    Playable BUSY_PLAYABLE = new SystemPrompt("busy30.wav");
    /**
     * Same file as BUSY_PLAYABLE, but a separate object.
     */
    Playable BUSY2_PLAYABLE = new SystemPrompt("busy30.wav");
    Playable FASTBUSY_PLAYABLE = new SystemPrompt("fastbusy60.wav");
    Playable DIALTONE_PLAYABLE = new SystemPrompt("dialtone2fastbusy60.wav");
    Playable RNA_PLAYABLE = new SystemPrompt("ringin45fastbusy60.wav");
    Playable RINGIN_PLAYABLE = new SystemPrompt("ringin45fastbusy60.wav");
    Playable RING_PLAYABLE = new SystemPrompt("ringback.wav");
    Playable RING2_PLAYABLE = new SystemPrompt("ringback2.wav");
    Playable SILENCE_2000_PLAYABLE = new SilencePrompt((long) 2000);
    Playable SILENCE_10000_PLAYABLE = new SilencePrompt((long) 10000);
}
