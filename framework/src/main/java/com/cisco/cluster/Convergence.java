package com.cisco.cluster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agreement of the services of one kind on their master. A listener is told of the
 * agreements that complete after it is added; its caller reads the present role itself.
 */
public class Convergence {
    private final Master master;
    private final List<ConvergenceListener> listeners = new CopyOnWriteArrayList<ConvergenceListener>();

    Convergence(Master master) {
        this.master = master;
    }

    public Master getMaster() {
        return master;
    }

    public void addConvergenceListener(ConvergenceListener l) {
        listeners.add(l);
    }

    public boolean removeConvergenceListener(ConvergenceListener l) {
        return listeners.remove(l);
    }

    void completed() {
        ConvergenceEvent e = new ConvergenceEvent(this);
        for (ConvergenceListener l : listeners) l.convergenceCompleted(e);
    }
}
