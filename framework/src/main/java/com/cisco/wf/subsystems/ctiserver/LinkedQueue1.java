package com.cisco.wf.subsystems.ctiserver;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

/**
 * A LinkedQueue that also tells how many items it holds (the watchdog reads a socket's backlog).
 */
public class LinkedQueue1 extends LinkedQueue {
    private int count;

    @Override
    protected void insert(Object x) {
        synchronized (this) {
            count++;
        }
        super.insert(x);
    }

    @Override
    protected synchronized Object extract() {
        Object x = super.extract();
        if (x != null) {
            count--;
        }
        return x;
    }

    public synchronized int size() {
        return count;
    }
}
