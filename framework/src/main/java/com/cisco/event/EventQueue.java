/*
 * Callers post events from any thread; one daemon thread, started by the constructor, takes them
 * in order and hands each to its listeners until close().
 */
package com.cisco.event;

import java.util.concurrent.LinkedBlockingQueue;

import com.cisco.log.Log;

/**
 * Delivers posted events, in order, on one thread, to the listeners registered for their class.
 */
public class EventQueue implements Runnable {
    private static final Log log = Log.getLog("EVENT");

    private final EventListenerMap map = new EventListenerMap();
    private final LinkedBlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();
    private final Thread thread;
    private volatile boolean running = true;

    public EventQueue(String name) {
        thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void addEventListener(EventListener l, Class<?> eventClass) {
        map.add(l, eventClass);
    }

    public void removeEventListener(EventListener l, Class<?> eventClass) {
        map.remove(l, eventClass);
    }

    public void postEvent(Event e) {
        queue.add(e);
    }

    public void run() {
        while (running) {
            Event e;
            try {
                // An interrupt while running is still true is ignored; after close() the loop
                // ends, and events still queued are not delivered.
                e = queue.take();
            } catch (InterruptedException ie) {
                continue;
            }
            // Listeners are looked up again for each event, so changes take effect from the next
            // event; a RuntimeException in one is logged and the others still receive the event.
            for (EventListener l : map.getListeners(e)) {
                try {
                    e.dispatchEvent(l, map);
                } catch (RuntimeException ex) {
                    log.debug("Listener " + l + " failed on " + e, ex);
                }
            }
        }
    }

    public void close() {
        running = false;
        thread.interrupt();
    }
}
