package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

/**
 * The Class SlidingWindowThread.
 */
public abstract class SlidingWindowThread extends Thread implements LogLevels{

    /** The rtdm Log. */
    protected Log rtdmLog;

    /** The is running. */
    private volatile boolean isRunning = false;

    /** The rmcm log. */
    protected Log rmcmLog;

    /**
     * Instantiates a new resource sliding window thread.
     *
     * @param threadDesc the thread desc
     */
    public SlidingWindowThread(String threadDesc) {
        super(threadDesc);
        rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rmcmLog = SubsystemRmCm.instance().getLogObject();
        // The log object is fetched in the constructor, so SubsystemRmCm must already be
        // initialized when a thread is created.
        rmcmLog.debug("LiveData: RTRSlidingWindowThread Started: "+threadDesc);
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public final void run() {
        // The flag is set in start, so a destroy made before this point is kept.
        // align each cycle to the next 3 second boundary
        sleepInMillis(3000L-(System.currentTimeMillis()%3000L));

        // The loop exits only when destroy clears the flag; an interrupt alone does not stop it.
        while (isRunningUnInterruptedly()) {
            try {
                long currentTimeStamp = System.currentTimeMillis();

                publishStats();

                writeLog(currentTimeStamp);

            } catch (Exception ex) {
                // Any exception from publishStats is logged and the loop goes on, so one bad cycle
                // does not end the thread.
                rmcmLog.debug("LiveData: RTRSlidingWindowThread Got Exception");
                rmcmLog.debug(this, ex.getMessage(), ex);
            } finally {
                // Sleeps to just past the next 3-second boundary. For example, at 500 ms past a
                // boundary it sleeps 2501 ms. A cycle that overruns a boundary skips it.
                sleepInMillis((3000L-(System.currentTimeMillis()%3000L))+1);
            }
        }
        rmcmLog.debug("LiveData: Break RTRSlidingWindowThread isRunning:" + isRunning);

    }

    /* (non-Javadoc)
     * @see java.lang.Thread#start()
     */
    public synchronized void start() {
        // Set before the thread begins so the first isRunningUnInterruptedly check passes.
        isRunning = true;
        super.start();
    }

    /**
     * Publish stats.
     */
    protected abstract void publishStats();

    /**
     * Sleep in millis.
     *
     * @param millis the millis
     */
    private void sleepInMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is only logged; sleep clears the interrupt flag, and the loop keeps
            // running unless isRunning is false.
            rmcmLog.debug("LiveData: RTRSlidingWindowThread Interrupted");
            rmcmLog.debug(this, e.getMessage(), e);
        }
    }

    /**
     * Write log.
     *
     * @param currentTimeStamp the current time stamp
     */
    private void writeLog(long currentTimeStamp) {

        // The level check avoids building the message when XDEBUG5 is off.
        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: RTRSlidingWindowThread:: Time taken by thread for updating and publishing data "+(System.currentTimeMillis()-currentTimeStamp));
        }

    }


    /**
     * Stops this thread.
     */
    public void destroy() {
        // Clears the flag first, then interrupts to cut the current sleep short so the loop sees
        // the flag promptly.
        isRunning = false;
        rmcmLog.debug("LiveData: Stop RTRSlidingWindowThread isRunning:" + isRunning);
        this.interrupt();
    }

    /**
     * Is running un interruptedly.
     *
     * @return true, if is running un interruptedly
     */
    boolean isRunningUnInterruptedly() {
        return isRunning;
    }
}
