/*
 * Gives every element of the first iterator, then every element of the second.
 */
package com.cisco.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over what the first iterator gives, then the second.
 */
public class CompoundIterator implements Iterator {
    private final Iterator[] parts;
    private int current;

    public CompoundIterator(Iterator first, Iterator second) {
        parts = new Iterator[] {first, second};
    }

    /**
     * Advances current past exhausted parts; it never moves back, so once past a part it is not
     * asked again.
     */
    public boolean hasNext() {
        while (current < parts.length && !parts[current].hasNext()) current++;
        return current < parts.length;
    }

    public Object next() {
        // Throws NoSuchElementException when both parts are exhausted.
        if (!hasNext()) throw new NoSuchElementException();
        return parts[current].next();
    }

    public void remove() {
        parts[current].remove();
    }
}
