package com.cisco.cluster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The master of the services of one kind. With one node, its service is elected as soon as it
 * exists.
 */
public class Master {
    private final String serviceName;
    private final Convergence convergence = new Convergence(this);
    private final List<MasterListener> listeners = new CopyOnWriteArrayList<MasterListener>();
    private volatile Service service;

    Master(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** The master service, or null while none is elected. */
    public Service getService() {
        return service;
    }

    public Convergence getConvergence() {
        return convergence;
    }

    public void addMasterListener(MasterListener l) {
        listeners.add(l);
    }

    public void removeMasterListener(MasterListener l) {
        listeners.remove(l);
    }

    public void addConvergenceListener(ConvergenceListener l) {
        convergence.addConvergenceListener(l);
    }

    public boolean removeConvergenceListener(ConvergenceListener l) {
        return convergence.removeConvergenceListener(l);
    }

    void elect(Service s) {
        service = s;
        MasterEvent e = new MasterEvent(this);
        for (MasterListener l : listeners) l.masterElected(e);
        convergence.completed();
    }
}
