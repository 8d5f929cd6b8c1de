package com.cisco.lang.sync;

/**
 * A count of permits (licensed ports, seats) taken while in use and given back after.
 */
public interface Async {
    /** Takes a permit, waiting at most msecs for one; false if none came. */
    boolean attempt(long msecs) throws InterruptedException;

    /** Gives a taken permit back. */
    void release();
}
