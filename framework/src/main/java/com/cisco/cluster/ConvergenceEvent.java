package com.cisco.cluster;

import com.cisco.event.Event;

/**
 * The services of one kind agreed (or started to agree) on their master.
 */
public class ConvergenceEvent extends Event {
    private static final long serialVersionUID = 1L;

    public ConvergenceEvent(Convergence convergence) {
        super(convergence, 0);
    }

    public Service getService() {
        return ((Convergence) getSource()).getMaster().getService();
    }
}
