package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An iterator over a copy of what another iterator gives, that can be sent over RMI.
 */
public class SerializableIterator<E> implements Iterator<E>, Serializable {
    private static final long serialVersionUID = 1L;

    private final List<E> items = new ArrayList<E>();
    private int next;

    public SerializableIterator(Iterator<? extends E> it) {
        while (it.hasNext()) items.add(it.next());
    }

    public boolean hasNext() {
        return next < items.size();
    }

    public E next() {
        if (!hasNext()) throw new java.util.NoSuchElementException();
        return items.get(next++);
    }
}
