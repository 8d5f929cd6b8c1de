package com.cisco.call;

import java.util.EventListener;

/**
 * Told how a bridged transfer ended.
 */
public interface TransferEventListener extends EventListener {

    void transferEvent(TransferEvent event);
}
