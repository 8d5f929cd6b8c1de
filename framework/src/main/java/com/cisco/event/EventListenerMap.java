package com.cisco.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners of an {@link EventQueue}, by the event class they were registered for.
 */
public class EventListenerMap {
    private final Map<Class<?>, List<EventListener>> listeners = new LinkedHashMap<Class<?>, List<EventListener>>();

    public synchronized void add(EventListener l, Class<?> eventClass) {
        List<EventListener> list = listeners.get(eventClass);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(eventClass, list);
        }
        if (!list.contains(l)) list.add(l);
    }

    public synchronized void remove(EventListener l, Class<?> eventClass) {
        List<EventListener> list = listeners.get(eventClass);
        if (list != null) list.remove(l);
    }

    /** The listeners registered for the class of the event or one of its super types, once each. */
    public synchronized List<EventListener> getListeners(Event e) {
        List<EventListener> result = new ArrayList<EventListener>();
        for (Map.Entry<Class<?>, List<EventListener>> en : listeners.entrySet()) {
            if (en.getKey().isInstance(e)) {
                for (EventListener l : en.getValue()) {
                    if (!result.contains(l)) result.add(l);
                }
            }
        }
        return result;
    }
}
