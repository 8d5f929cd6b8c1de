package com.cisco.perf;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Counts events over the last hour: each inc() is an event, and the wrapped counter shows how
 * many happened in the hour before it.
 */
public class PerfSamplingCounter extends PerfCounter {
    private static final long HOUR = 3600L * 1000;

    private final PerfCounter target;
    private final Deque<Long> times = new ArrayDeque<Long>();

    public PerfSamplingCounter(PerfCounter target) {
        this.target = target;
    }

    public synchronized void inc() {
        long now = System.currentTimeMillis();
        times.addLast(now);
        while (!times.isEmpty() && times.peekFirst() <= now - HOUR) times.removeFirst();
        super.inc();
        target.set(times.size());
    }
}
