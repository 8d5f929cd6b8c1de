/*
 * Prints the historical reporting data manager's statistics at a fixed interval on its own thread.
 * The interval comes from the RmCm subsystem when the thread is constructed. run sleeps for the
 * interval, calls printStats, and repeats. stopWorking interrupts the thread, which ends the loop
 * at the sleep or at the flag check on the next pass.
 */
package com.cisco.wf.historicalReporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

public class HRRealTimeStatsDumpThread extends com.cisco.executor.Thread
{

   /**
    * This is static, so all instances share it and each construction overwrites it. The value is
    * in milliseconds as passed to sleep: 300000 ms is five minutes.
    */
   private static long statsDumpInterval = 300000; // by default every 5 min
   private Log hrdmLog = null;

   public HRRealTimeStatsDumpThread()
   {
      super("HRRealTimeStatsDumpThread", "HRRealTimeStatsDumpThread", (HistoricalReportingDataManager.instance()
            .getTracingLog()));
      hrdmLog = HistoricalReportingDataManager.instance().getTracingLog();
      statsDumpInterval = SubsystemRmCm.instance().getHRStatsDumpInterval();
      hrdmLog.debug("Starting HRRealTimeStatsDumpThread with interval: " + statsDumpInterval);
   }

   public void stopWorking()
   {
      interrupt();

      hrdmLog.debug("Stop HRRealTimeStatsDumpThread");
   }

   public void run()
   {
      while (true)
      {
         // An interrupt that arrives while printStats runs is seen here before the next sleep.
         if (interrupted()) return;

         try
         {
            sleep(statsDumpInterval);
         }
         catch (InterruptedException e)
         {
            hrdmLog.debug("HRRealTimeStatsDumpThread interrupted:" + e);
            break;
         }

         try
         {
           HistoricalReportingDataManager.instance().printStats();
         }
         catch (Exception e)
         {
            // A failed dump is only logged, and dumping continues on later intervals.
            hrdmLog.debug("HRRealTimeStatsDumpThread exception:" + e);
         }
      }
   }
}
