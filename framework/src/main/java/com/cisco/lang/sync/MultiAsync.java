/*
 * Takes one permit from each of several Async parts in array order, all under one shared deadline.
 * If any part fails, the permits already taken are given back.
 */
package com.cisco.lang.sync;

/**
 * Permits of several kinds taken together: one of each, in order, or none.
 */
public class MultiAsync implements Async {
    private final Async[] parts;

    public MultiAsync(Async[] parts) {
        this.parts = parts;
    }

    public boolean attempt(long msecs) throws InterruptedException {
        // All parts share one deadline. Example: msecs=1000, and the first part takes 300 ms, so
        // the second part waits at most about 700 ms.
        long end = System.currentTimeMillis() + msecs;
        for (int i = 0; i < parts.length; i++) {
            // A null part counts as a failed attempt. Once the deadline passes, each remaining
            // part is tried with a wait of 0.
            boolean got = parts[i] != null && parts[i].attempt(Math.max(0, end - System.currentTimeMillis()));
            if (!got) {
                // Gives back, in reverse order, only the parts taken before the failing one.
                for (int j = i - 1; j >= 0; j--) parts[j].release();
                return false;
            }
        }
        return true;
    }

    public void release() {
        // Gives back in reverse order of taking; this assumes attempt succeeded for every part.
        for (int i = parts.length - 1; i >= 0; i--) parts[i].release();
    }
}
