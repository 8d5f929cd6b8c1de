/*
 * State starts at SHUTDOWN; init moves it to INITIALIZING and destroy back to SHUTDOWN, and each
 * actual change is pushed to the registered listeners with the new state.
 */
package com.cisco.wfapi.subsystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.cisco.wfapi.WFSubsystemContainer;

/**
 * The base of every subsystem. The engine makes it by its no-arg constructor, attaches its
 * container with {@link #setContainer}, then calls init(); at shutdown, destroy().
 * Subclasses call super.init() and super.destroy(), and set their state with setState().
 */
public abstract class WFGenericSubsystem implements WFSubsystem {
    /**
     * Aliases of the SubsystemState codes for subclasses; NOT_CONFIGURED has no alias here.
     */
    public static final int SS_INITIALIZING = STATE.INITIALIZING;
    public static final int SS_IN_SERVICE = STATE.IN_SERVICE;
    public static final int SS_OUT_OF_SERVICE = STATE.OUT_OF_SERVICE;
    public static final int SS_SHUTTING_DOWN = STATE.SHUTTING_DOWN;
    public static final int SS_SHUTDOWN = STATE.SHUTDOWN;
    public static final int SS_PARTIAL_SERVICE = STATE.PARTIAL_SERVICE;

    private WFSubsystemContainer container;
    /**
     * Volatile so getState on another thread sees the latest setState without locking.
     */
    private volatile int state = STATE.SHUTDOWN;
    /**
     * Copy-on-write so setState can iterate while listeners are added or removed from other
     * threads.
     */
    private final List<WFSubsystemListener> listeners = new CopyOnWriteArrayList<WFSubsystemListener>();

    public void setContainer(WFSubsystemContainer container) {
        this.container = container;
    }

    public WFSubsystemContainer getContainer() {
        return container;
    }

    public void init() throws WFSubsystemException {
        // Fails before any state change, so a subsystem without a container stays SHUTDOWN and its
        // listeners hear nothing.
        if (container == null) {
            throw new WFSubsystemException(getClass().getName() + ": no container attached before init");
        }
        setState(STATE.INITIALIZING);
    }

    public void destroy() {
        setState(STATE.SHUTDOWN);
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        int old = this.state;
        this.state = state;
        // Setting the same state again notifies no one; for example, destroy on a subsystem
        // already SHUTDOWN fires no event.
        if (old != state) {
            WFSubsystemStateEvent e = new WFSubsystemStateEvent(this, state);
            for (WFSubsystemListener l : listeners) {
                l.ssStateChanged(e);
            }
        }
    }

    public void addSubsystemListener(WFSubsystemListener l) {
        listeners.add(l);
        // The new listener gets the current state at once as a snapshot, separate from later
        // change events.
        l.ssStateSnapshot(new WFSubsystemStateEvent(this, state));
    }

    public void removeSubsystemListener(WFSubsystemListener l) {
        listeners.remove(l);
    }

    public String getInfo() {
        return getClass().getName();
    }

    public String toString() {
        // For example, a subsystem in state 2 prints as its class name followed by "
        // [IN_SERVICE]".
        return getInfo() + " [" + STATE.toString(state) + "]";
    }
}
