/*
 * Runs a background thread that recomputes an active-resource count for each running CSQ and
 * stores it with PreviewDialer, every ten seconds by default. The single instance is created
 * lazily through instance(), and init must be called to set the interval and start the thread. The
 * thread exits only when setIsShutdown is called and the thread is then interrupted. On nodes that
 * are not master the loop only sleeps. Each count is the sum of four CSQ statistics read from
 * IAQRealTimeDataManager, and a statistic that is missing or not an Integer counts as zero.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.entities.CsqStats;

import java.util.Enumeration;

// Periodically updates the number of active resources of each running CSQ
// from the statistics of IAQRealTimeDataManager.

public class ActiveResourcesEstimator extends com.cisco.executor.Thread
        implements LogLevels, Mnemonics
{
    final static private String THREAD_NAME = "ActiveResourcesEstimator";

    /**
     * Lazily created singleton; instance() is synchronized so that concurrent first calls build
     * only one object.
     */
    private static ActiveResourcesEstimator instance  = null;

    private Log outboundLog = null;
    /**
     * Sleep time in milliseconds between update passes; zero means unset, and init then replaces
     * it with QUERY_INTERVAL.
     */
    private long queryInterval = 0;
    private final static long QUERY_INTERVAL = 10000;
    /**
     * Set through setIsShutdown; run returns only when its sleep is interrupted while this is
     * true.
     */
    private boolean isShutdownTime = false;


    public static synchronized ActiveResourcesEstimator instance()
    {
        if(instance == null)
        {
            instance = new ActiveResourcesEstimator();
        }
        return instance;
    }


// Constructor
    private ActiveResourcesEstimator()
    {
        super(THREAD_NAME, THREAD_NAME, SubsystemOutbound.getLogObject());
    }

    public void init()
    {
        // The log is assigned here rather than in the constructor, so run and
        // updateActiveResourcesToRunningCSQ depend on init having been called first.
        outboundLog = SubsystemOutbound.getLogObject();
        // Keeps any interval already set; otherwise it defaults to 10000 ms, giving one pass every
        // ten seconds.
        if(queryInterval == 0)
            queryInterval = QUERY_INTERVAL;
        start();
    }

    public void run()
    {
        while(true)
        {
            try
            {
               // wait before the next update of the CSQ stats
                sleep(queryInterval);
            }
            catch(InterruptedException e)
            {
                // An interrupt without the shutdown flag falls through, so an update pass runs at
                // once instead of the thread exiting.
                if(isShutdownTime)
                {
                    if(outboundLog.isEnabled(DEBUG))
                    {
                        StringBuffer sb = new StringBuffer(THREAD_NAME);
                        sb.append(" interrupted due to shutdown");
                        outboundLog.debug(sb.toString());
                    }
                    return;
                }
            }

            // Only the master node updates the stats; other nodes loop straight back to sleep.
            if(SubsystemOutbound.instance().isMaster() == false)
                continue;

            try
            {
                int csqID;
                int numActive;
                Enumeration csqs = PreviewDialer.getRunningCSQs();
                while (csqs.hasMoreElements())
                {
                    csqID = ((Integer) csqs.nextElement()).intValue();

                    // Looked up again for each CSQ, so a null manager skips only that CSQ and is
                    // checked again for the next one.
                    IAQRealTimeDataManager iaqRTMgr =
                            IAQRealTimeDataManager.instance();
                    if(iaqRTMgr != null)
                    {
                        // An exception for one CSQ is logged at DEBUG and the loop moves to the
                        // next CSQ without calling setNumberActiveRsrcs for this one.
                        try
                        {
                            numActive = updateActiveResourcesToRunningCSQ(
                                    csqID, iaqRTMgr);
                            PreviewDialer.setNumberActiveRsrcs(csqID, numActive);

                            if(outboundLog.isEnabled(DEBUG))
                            {
                                StringBuffer sb = new StringBuffer(THREAD_NAME);
                                sb.append(" set stats for csqID:");
                                sb.append(csqID);
                                sb.append(", numActive:");
                                sb.append(numActive);
                                outboundLog.debug(sb.toString());
                            }
                        }
                        catch(Exception e)
                        {
                            if(outboundLog.isEnabled(DEBUG))
                            {
                                StringBuffer sb = new StringBuffer(THREAD_NAME);
                                sb.append(" throws exception ");
                                sb.append(e);
                                outboundLog.debug(sb.toString());
                            }
                        }
                    }
                    else
                    {
                        if(outboundLog.isEnabled(DEBUG))
                        {
                            StringBuffer sb = new StringBuffer(THREAD_NAME);
                            sb.append(" iaqRTMgr is null");
                            outboundLog.debug(sb.toString());
                        }
                    }
               } // while
            } // try
            catch (OutOfMemoryError e) {
                throw e;
            }
            catch (StackOverflowError e) {
                throw e;
            }
            catch (ThreadDeath e) {
                throw e;
            }
            catch (Throwable t) {
                // log & continue
                outboundLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t});
            }
        } // endless-while
    }

     /**
      * Adds the ready, in-session, work and selected resource counts for the CSQ. Each statistic
      * that is null or not an Integer counts as 0 and is logged. For example, 3 ready, 2 talking,
      * 1 in work and a null selected value give 3 + 2 + 1 + 0 = 6.
      */
     int updateActiveResourcesToRunningCSQ(
                                                int csqID,
                                                IAQRealTimeDataManager iaqRTMgr )
     {
        Object csqStat;
	int numReady = 0;
        int numTalking = 0;
        int numWork = 0;
	int numReserved = 0;
	int numActive = 0;
	
        csqStat = iaqRTMgr.getCSQStat(
              CsqStats.NUM_AVAILABLE_RESOURCES, csqID );
        if(csqStat != null && csqStat instanceof Integer)
        {
            numReady = ((Integer) csqStat).intValue();
        }
        else
        {
            outboundLog.debug(
                    THREAD_NAME+" CSQ_NUM_AVAILABLE_RESOURCES returns null for CSQ "+ csqID);
        }

        csqStat = iaqRTMgr.getCSQStat(
              CsqStats.NUM_IN_SESSION_RESOURCES, csqID );
        if(csqStat != null && csqStat instanceof Integer)
        {
            numTalking = ((Integer) csqStat).intValue();
        }
        else
        {
            outboundLog.debug(
                    THREAD_NAME+" CSQ_NUM_IN_SESSION_RESOURCES returns null for CSQ "+ csqID);
        }

        csqStat = iaqRTMgr.getCSQStat(
              CsqStats.NUM_WORK_RESOURCES, csqID );
        if(csqStat != null && csqStat instanceof Integer)
        {
            numWork = ((Integer) csqStat).intValue();
        }
        else
        {
            outboundLog.debug(
                    THREAD_NAME+" CSQ_NUM_WORK_RESOURCES returns null for CSQ "+ csqID);
        }
        csqStat = iaqRTMgr.getCSQStat(
              CsqStats.NUM_SELECTED_RESOURCES, csqID );
        if(csqStat != null && csqStat instanceof Integer)
        {
            numReserved = ((Integer) csqStat).intValue();
        }
        else
        {
            outboundLog.debug(
                    THREAD_NAME+" CSQ_NUM_SELECTED_RESOURCES returns null for CSQ "+ csqID);
        }
	
	numActive = numReady + numTalking + numWork + numReserved;
		
	return numActive;
     }

    /**
     * Does not interrupt the thread itself, so the loop keeps running until something interrupts
     * its sleep.
     */
    public void setIsShutdown()
    {
        isShutdownTime = true;
    }

    public static String getModuleInfo()
    {
        return THREAD_NAME;
    }

} // ActiveResourcesEstimator
