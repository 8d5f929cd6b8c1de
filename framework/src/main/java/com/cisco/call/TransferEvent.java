package com.cisco.call;

/**
 * The outcome of a bridged transfer, told to its TransferEventListener.
 */
public enum TransferEvent {
    TRANSFER_SUCCESSFUL, TRANSFER_UNSUCCESSFUL, TRANSFER_BUSY, TRANSFER_FAR_END_DISCONNECT,
    TRANSFER_MAXTIME_DISCONNECT, TRANSFER_DISCONNECT, TRANSFER_UNKNOWN
}
