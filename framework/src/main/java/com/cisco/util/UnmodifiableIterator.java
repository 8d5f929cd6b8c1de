/*
 * Wraps another iterator and passes hasNext and next straight through, so callers can walk the
 * collection but remove always throws UnsupportedOperationException.
 */
package com.cisco.util;

import java.util.Iterator;

/**
 * An iterator whose remove() is refused.
 */
public class UnmodifiableIterator<E> implements Iterator<E> {
    private final Iterator<? extends E> it;

    public UnmodifiableIterator(Iterator<? extends E> it) {
        this.it = it;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public E next() {
        return it.next();
    }

    public void remove() {
        throw new UnsupportedOperationException("unmodifiable");
    }
}
