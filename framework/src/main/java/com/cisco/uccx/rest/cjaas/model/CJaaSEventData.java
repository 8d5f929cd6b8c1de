package com.cisco.uccx.rest.cjaas.model;

/**
 * Who received the contact in a journey event: the IVR (a route point) or an agent, and the
 * number called.
 */
public class CJaaSEventData {
    private String receiverType;
    private String receiverNumber;

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public void setReceiverNumber(String receiverNumber) {
        this.receiverNumber = receiverNumber;
    }
}
