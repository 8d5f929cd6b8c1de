/*
 * Listener registry for a variable-outputs step: add and remove lock the helper, and firing copies
 * the list under that lock, then calls the listeners outside it.
 */
package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a {@link WFVariableOutputsStep} and tells them of changes.
 */
public class WFVariableOutputsStepHelper {

    private final List<WFVariableOutputsListener> listeners = new ArrayList<WFVariableOutputsListener>();

    public synchronized void addVariableOutputsListener(WFVariableOutputsListener ol) {
        listeners.add(ol);
    }

    public synchronized boolean removeVariableOutputsListener(WFVariableOutputsListener ol) {
        return listeners.remove(ol);
    }

    public void fireOutputsChanged(WFVariableOutputsEvent evt) {
        List<WFVariableOutputsListener> copy;
        // Calling outside the lock lets a listener add or remove listeners during the event
        // without deadlock; such changes apply from the next fire.
        synchronized (this) {
            copy = new ArrayList<WFVariableOutputsListener>(listeners);
        }
        for (WFVariableOutputsListener l : copy) {
            l.outputsChanged(evt);
        }
    }
}
