/*
 * Runs a background loop that waits for a configured interval and then asks the
 * IAQRealTimeDataManager singleton to print its statistics, repeating until the thread is
 * interrupted. The constructor takes the interval from the RmCm subsystem and the log from the
 * data manager, so both singletons must be available before it runs. stopWorking ends the loop by
 * interrupting it, and the interrupt is caught either at the top check or during sleep.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

public class ICDRealTimeStatsDumpThread extends com.cisco.executor.Thread
{
    /**
     * Static, so each construction overwrites the interval shared by every instance; the 5*60000 =
     * 300000 default is used only until a constructor runs.
     */
    private static long statsDumpInterval = 5*60000; // Default 5 min -- replaced by the configured value
    private Log         rtdmLog = null;

    public ICDRealTimeStatsDumpThread ( String mnemonic, String id, String subfacility )
    {
        super (mnemonic, id, subfacility);
        rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();   // Get Real Time Data Manager Log 
        
        // read the interval from the RmCm subsystem
        statsDumpInterval = SubsystemRmCm.instance().getICDStatsDumpInterval();
        rtdmLog.debug ("Starting ICDRealTimeStatsDumpThread with interval: " + statsDumpInterval);
    }
    
    public void stopWorking()
    {
        interrupt();
        rtdmLog.debug ("Stop ICDRealTimeStatsDumpThread");
    }

    @Override
    public void run()
    {
        while (true)
        {
            // Catches an interrupt that arrived while printStats was running, so the thread stops
            // before sleeping again.
            if (this.interrupted())    // if the thread was interrupted, stop here
            {
                return;
            }

            try
            {
                sleep (statsDumpInterval);
            }
            catch (InterruptedException e)
            {
                rtdmLog.debug ("ICDRealTimeStatsDumpThread interrupted:" + e);

                return;
            }

            try
            {        
                // Any exception from the dump is logged and swallowed, so a single failure doesn't
                // end the periodic loop.
                IAQRealTimeDataManager.instance().printStats();
            }
            catch (Exception e)
            {
                rtdmLog.debug ("ICDRealTimeStatsDumpThread exception:" + e);
            }
        }
    }
}
