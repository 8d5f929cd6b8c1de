package com.cisco.perf;

/**
 * The running average of the samples added, shown in the wrapped counter.
 */
public class PerfAverageCounter {
    private final PerfCounter target;
    private long count;
    private long sum;

    public PerfAverageCounter(PerfCounter target) {
        this.target = target;
    }

    public synchronized void add(long sample) {
        count++;
        sum += sample;
        target.set(sum / count);
    }
}
