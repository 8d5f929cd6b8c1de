/*
 * One long counter value kept in an AtomicLong, so threads may update and read it without taking a
 * lock.
 */
package com.cisco.perf;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter value.
 */
public class PerfCounter {
    private final AtomicLong value = new AtomicLong();

    public void set(long v) {
        value.set(v);
    }

    /**
     * PerfSamplingCounter overrides this and still reaches it through super.inc().
     */
    public void inc() {
        value.incrementAndGet();
    }

    public void dec() {
        value.decrementAndGet();
    }

    public void add(long v) {
        value.addAndGet(v);
    }

    public long get() {
        return value.get();
    }
}
