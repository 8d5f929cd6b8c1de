package com.cisco.wf.mrcp.stats;

/**
 * This class represents the Counter which is thread safe in order to update
 * statistics in multi-threaded environment.
 */
public class Counter
{
    /**
     * Read and written only while holding _lock, so concurrent updates are not lost. The int wraps
     * past Integer.MAX_VALUE.
     */
    private int counter;
    private Object _lock;

    /**
     * Package-private, so only classes in this package create counters.
     */
    Counter()
    {
        counter = 0;
        _lock = new Object();
    }

    /**
     * Increments counter value by 1. This method is synchronized and can be
     * called concurrently.
     */
    public void increment()
    {
        synchronized (_lock)
        {
            ++counter;
        }
    }

    /**
     * Decrements counter value by 1. This method is synchronized and can be
     * called concurrently.
     */
    public void decrement()
    {
        synchronized (_lock)
        {
            // Goes below zero if decrements outnumber increments.
            --counter;
        }
    }

    /**
     * Resets value to 0. This method is synchronized and can be called
     * concurrently.
     */
    public void reset()
    {
        synchronized (_lock)
        {
            counter = 0;
        }
    }

    /**
     * Returns current value of counter. This method is synchronized and can be
     * called concurrently.
     * 
     * @return counter value.
     */
    public int getCounter()
    {
        synchronized (_lock)
        {
            return counter;
        }
    }
}
