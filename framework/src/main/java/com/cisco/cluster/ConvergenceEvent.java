package com.cisco.cluster;

import java.util.EventObject;

/**
 * The services of one kind agreed (or started to agree) on their master.
 */
public class ConvergenceEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public ConvergenceEvent(Convergence convergence) {
        super(convergence);
    }

    public Service getService() {
        return ((Convergence) getSource()).getMaster().getService();
    }
}
