package com.cisco.wf.mrcp.client.impl;

/**
 * State of the session's recognizer: 0 idle, 1 recognizing, 2 recognition complete.
 */
public class RecognizerState {

    private volatile int state;

    public RecognizerState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean equals(int state) {
        return this.state == state;
    }
}
