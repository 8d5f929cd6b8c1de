/*
 * Gives empty bodies for the three convergence callbacks, so a subclass overrides only the ones it
 * needs.
 */
package com.cisco.cluster;

public abstract class ConvergenceAdapter implements ConvergenceListener {
    public void convergenceStarted(ConvergenceEvent event) {
    }

    public void convergenceCompleted(ConvergenceEvent event) {
    }

    public void convergenceRemoved(ConvergenceEvent event) {
    }
}
