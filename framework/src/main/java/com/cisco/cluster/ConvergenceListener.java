package com.cisco.cluster;

import java.util.EventListener;

public interface ConvergenceListener extends EventListener {
    void convergenceStarted(ConvergenceEvent event);

    void convergenceCompleted(ConvergenceEvent event);

    void convergenceRemoved(ConvergenceEvent event);
}
