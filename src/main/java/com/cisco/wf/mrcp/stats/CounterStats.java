/*
 * Keeps three thread-safe Counter values for one server: live concurrent sessions plus aggregate
 * successes and failures. Each counter is changed through its own method, and reset clears only
 * the two aggregates, so the concurrent count keeps tracking sessions that are still open.
 */
package com.cisco.wf.mrcp.stats;

/**
 * This class represents the statistics related to sessions.
 */
public class CounterStats
{
    // Currently only three statistics are handled. Concurrent, Aggregate
    // success and Aggregate failure
    private Counter concurrent;
    private Counter ag_succ;
    private Counter ag_fail;

    public CounterStats()
    {
        concurrent = new Counter();
        ag_succ = new Counter();
        ag_fail = new Counter();
    }

    public void incConcurrentCounter()
    {
        concurrent.increment();
    }

    public void decConcurrentCounter()
    {
        concurrent.decrement();
    }

    public int getConcurrentCounter()
    {
        return concurrent.getCounter();
    }

    public void incAggSuccessCounter()
    {
        ag_succ.increment();
    }

    public int getAggSuccessCounter()
    {
        return ag_succ.getCounter();
    }

    public void incAggFailureCounter()
    {
        ag_fail.increment();
    }

    public int getAggFailureCounter()
    {
        return ag_fail.getCounter();
    }

    /**
     * Concurrent is not reset, so a later teardown still decrements from the real number of open
     * sessions instead of going below zero.
     */
    public void reset()
    {
        ag_succ.reset();
        ag_fail.reset();
    }

    /**
     * Returns one space per digit of the current value; for example, 42 yields two spaces.
     * toString appends this padding after concurrent and success but not after failure.
     */
    private String formatCounter(Counter counter)
    {
        int numberOfDigits = String.valueOf(counter.getCounter()).length();
        return String.format("%" + numberOfDigits + "s", "");
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return " Concurrent = " + concurrent.getCounter()
                + formatCounter(concurrent) + ", Aggregate [Success = "
                + ag_succ.getCounter() + formatCounter(ag_succ)
                + ", Failure = " + ag_fail.getCounter() + "]";
    }

}
