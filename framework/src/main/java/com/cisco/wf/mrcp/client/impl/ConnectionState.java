package com.cisco.wf.mrcp.client.impl;

/**
 * State of the session's connection to the server: 0 closed, 1 connecting, 2 set up, 3 failed.
 */
public class ConnectionState {

    private volatile int state;

    public ConnectionState(int state) {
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
