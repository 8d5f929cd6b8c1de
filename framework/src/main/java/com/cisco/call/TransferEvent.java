package com.cisco.call;

import java.util.EventObject;

/**
 * The outcome of a bridged transfer, told to its TransferEventListener.
 */
public class TransferEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public static final int TRANSFER_SUCCESSFUL = 0;
    public static final int TRANSFER_UNSUCCESSFUL = 1;
    public static final int TRANSFER_BUSY = 2;
    public static final int TRANSFER_FAR_END_DISCONNECT = 3;

    private int event;

    public TransferEvent(Object source, int event) {
        super(source);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
