package com.cisco.call;

import java.util.EventListener;

/**
 * Told how a bridged transfer goes: the far end answered, the prompt to the caller should stop,
 * and how it ended (with its duration and the reason given).
 */
public interface TransferEventListener extends EventListener {

    void connected();

    void stopAudioPlay();

    void disconnected(TransferEvent event, Long duration, String utterance);
}
