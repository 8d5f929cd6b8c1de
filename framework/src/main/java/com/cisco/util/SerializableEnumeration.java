package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * An enumeration over a copy of what another gives, that can be sent over RMI.
 */
public class SerializableEnumeration<E> implements Enumeration<E>, Serializable {
    private static final long serialVersionUID = 1L;

    private final List<E> items = new ArrayList<E>();
    private int next;

    public SerializableEnumeration(Enumeration<? extends E> e) {
        while (e.hasMoreElements()) items.add(e.nextElement());
    }

    public boolean hasMoreElements() {
        return next < items.size();
    }

    public E nextElement() {
        if (!hasMoreElements()) throw new java.util.NoSuchElementException();
        return items.get(next++);
    }
}
