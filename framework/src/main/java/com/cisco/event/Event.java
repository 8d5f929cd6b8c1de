package com.cisco.event;

import java.util.EventObject;

/**
 * An event with an identifier, posted to an {@link EventQueue}. The queue hands it to each
 * listener registered for its class through {@link #dispatchEvent}, which subclasses override
 * to call the listener's method for the event.
 */
public class Event extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int id;

    public Event(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    protected void dispatchEvent(EventListener listener, EventListenerMap map) {
    }
}
