/*
 * The volatile field makes a state set on one thread visible on others; equals(int) compares it
 * with a raw state number.
 */
package com.cisco.wf.mrcp.client.impl;

/**
 * State of the session's synthesizer: 0 idle, 1 speaking.
 */
public class SynthesizerState {

    private volatile int state;

    public SynthesizerState(int state) {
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
