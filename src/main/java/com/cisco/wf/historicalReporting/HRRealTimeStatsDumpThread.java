/*
 * Logs HistoricalReportingDataManager's real-time stats on a fixed interval: run() sleeps, calls
 * printStats(), and repeats until stopWorking() sets the stopped flag and interrupts the thread.
 */
package com.cisco.wf.historicalReporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

/**
 * Periodically prints the historical reporting real-time stats.
 *
 */
public class HRRealTimeStatsDumpThread extends com.cisco.executor.Thread
{
    /**
     * The field is static, so each constructor call overwrites the interval shared by every
     * instance with the configured value.
     */
    private static long statsDumpInterval = 5 * 60 * 1000; // By default 5 minutes, overridden in the constructor.
    private Log hrdmLog = null;
    private volatile boolean stopped = false;

    public HRRealTimeStatsDumpThread()
    {
        super("HRRealTimeStatsDumpThread", "HRRealTimeStatsDumpThread",
            HistoricalReportingDataManager.instance().getTracingLog());

        hrdmLog = HistoricalReportingDataManager.instance().getTracingLog();
        statsDumpInterval = SubsystemRmCm.instance().getHRStatsDumpInterval();
        hrdmLog.debug("Starting HRRealTimeStatsDumpThread with interval: " + statsDumpInterval);
    }

    public void stopWorking()
    {
        stopped = true;
        // Interrupting wakes a sleeping run() so it returns without waiting out the interval;
        // otherwise the checks at the top of the loop end it.
        interrupt();
        hrdmLog.debug("Stop HRRealTimeStatsDumpThread");
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            if(stopped){
                return;
            }

            try
            {
                sleep(statsDumpInterval);
            }
            catch(InterruptedException e)
            {
                hrdmLog.debug("HRRealTimeStatsDumpThread interrupted:" + e);
                return;
            }

            try
            {
                HistoricalReportingDataManager.instance().printStats();
            }
            catch(Exception e)
            {
                // A failing printStats() is logged, and the thread keeps running for the next
                // interval.
                hrdmLog.debug("HRRealTimeStatsDumpThread exception:" + e);
            }
        }
    }
}
