/*
 * Callbacks on services of one kind agreeing on their master; Convergence.completed calls
 * convergenceCompleted after each election.
 */
package com.cisco.cluster;

import com.cisco.event.EventListener;

public interface ConvergenceListener extends EventListener {
    void convergenceStarted(ConvergenceEvent event);

    void convergenceCompleted(ConvergenceEvent event);

    void convergenceRemoved(ConvergenceEvent event);
}
