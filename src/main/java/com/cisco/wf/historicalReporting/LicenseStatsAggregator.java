package com.cisco.wf.historicalReporting;

import com.cisco.log.Log;
import com.cisco.smartlicense.bean.LicenseUtilizationStats;
import com.cisco.smartlicense.bean.PerpetualLicenseUtilizationStats;
import com.google.common.base.Optional;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Class to collate stats of license usage every 15 minutes.
 */
public enum LicenseStatsAggregator {
    /**
     * Enum singleton, so there is only one scheduler and one job (with its sample cache) per JVM.
     */
    INSTANCE;

    /**
     * Daemon threads, so a pending or running computation never keeps the JVM from exiting.
     */
    private static ThreadFactory jobThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FLEX_LICENSE_COMPUTATION");
            t.setDaemon(true);
            return t;
        }
    };
    
    private ScheduledExecutorService scheduledExecService = null;
    /** Interval at which stats need to collated. */
    private static final int LICENSE_COMPUTATION_INTERVAL_IN_MINUTES = 15;
    
    /** Thread that gets run when we get the next interval */
    private LicenseStatsAggregatorJob aggJob = new LicenseStatsAggregatorJob();
    
    /**
     * Method to be called to trigger a thread for license computation
     */
    public void init() {
        // Starts a schedule only when none exists or the previous one was shut down by destroy().
        // A second call while running is ignored.
        if (scheduledExecService == null || scheduledExecService.isShutdown()) {
            scheduledExecService = Executors.newSingleThreadScheduledExecutor(jobThreadFactory);
            
            // Aligns the first run to the next quarter hour of the local clock. At minute 37 the
            // delay is 15 - 7 = 8, so it runs at :45. At minute 30 the delay is 15, not 0.
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            int minsToQuarterHour = LICENSE_COMPUTATION_INTERVAL_IN_MINUTES - (currentMinute%LICENSE_COMPUTATION_INTERVAL_IN_MINUTES);

            // create a job that runs in LICENSE_COMPUTATION_INTERVAL_IN_MINUTES with an initial delay of minsToQuarterHour
            Log.getLog("LIB_LICENSE").debug(String.format("Scheduling smart license computation thread to start with a delay of %d mins", minsToQuarterHour));
            // At fixed rate, later runs start every 15 minutes after the first. An overrunning run
            // delays the next one but never overlaps it.
            scheduledExecService.scheduleAtFixedRate(aggJob, minsToQuarterHour, LICENSE_COMPUTATION_INTERVAL_IN_MINUTES, TimeUnit.MINUTES);
        }
        else {
            Log.getLog("LIB_LICENSE").debug("Smart license computation job has already been triggered !!! Ignoring this !!!");
        }
    }

    /**
     * shutdownNow interrupts a running computation. The executor stays non-null but shut down, so
     * init() can start a new one.
     */
    public void destroy() {
        Log.getLog("LIB_LICENSE").debug("Shutting down Smart license computation thread");
        if(scheduledExecService != null)
            scheduledExecService.shutdownNow();
    }
    
    // below methods delegate to the appropriate methods of the job
    public void putToCache(PerpetualLicenseUtilizationStats stats) {
        aggJob.putToCache(stats);
    }

    /**
     * Absent until the job has completed at least one run.
     */
    public Optional<LicenseUtilizationStats> getLicenseUtilizationStats() {
        Optional<LicenseUtilizationStats> stats = aggJob.getLicenseUtilizationStats();
        Log.getLog("LIB_LICENSE").debug("LicenseStatsAggregator:License utilization stats is " + stats);
        return stats;
    }
}
