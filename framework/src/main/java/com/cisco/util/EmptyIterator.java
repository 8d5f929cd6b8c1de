/*
 * An iterator with no elements, shared as the one static instance because the constructor is
 * private.
 */
package com.cisco.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public final class EmptyIterator implements Iterator<Object> {
    public static final Iterator iterator = new EmptyIterator();

    private EmptyIterator() {
    }

    public boolean hasNext() {
        return false;
    }

    /**
     * Always throws, because hasNext is always false.
     */
    public Object next() {
        throw new NoSuchElementException();
    }
}
