/*
 * Counts a fixed number of permits, with a name for display. It is backed by a fair Semaphore, so
 * callers waiting in attempt are served in the order they began waiting.
 */
package com.cisco.lang.sync;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of permits, by name.
 */
public class AsyncSemaphore implements Async {
    private final Semaphore permits;
    private final String name;

    public AsyncSemaphore(int permits, String name) {
        // A negative count is clamped to zero, so every attempt waits and then fails until release
        // is called.
        this.permits = new Semaphore(Math.max(0, permits), true);
        this.name = name;
    }

    public boolean attempt(long msecs) throws InterruptedException {
        // Returns false after msecs without a permit; zero or less does not wait.
        return permits.tryAcquire(msecs, TimeUnit.MILLISECONDS);
    }

    public void release() {
        // Each call adds one permit, whether or not attempt took one.
        permits.release();
    }

    public int getAvailable() {
        return permits.availablePermits();
    }

    public String toString() {
        // Example: name "ports" with 3 free permits gives "ports[3]".
        return name + "[" + permits.availablePermits() + "]";
    }
}
