package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.IAQRealTimeDataManager;

//
// RmCmCleanupThread is a singleton  class.
//
public class RmCmCleanupThread extends com.cisco.executor.Thread implements LogLevels, Mnemonics
{
	private static final String THREAD_NAME = "RmCmCleanupThread";

    private static RmCmCleanupThread instance = null;

    //
    //	private data members for RmCmCleanupThread
    //
	private Log rmcmLog = null;

	// cleanupInterval is the time in ms between cleanups
	private long cleanupInterval ;
	private static final long MIN_CLEANUP_INTERVAL = 30000; //ms; 30 secs - minimum permissible cleanup interval

    private boolean isShutdownTime = false;
	private boolean isICDInstalled = true;
	private static final int WAIT_INTERVAL = 5000; //ms; pause before the RTDM and HRDM cleanups

    /**
     * instance() static method is used to get the handle to the
     * singleton instance.
	 *
     */
    public static RmCmCleanupThread instance()
    {
        // Created on first call. cleanup() clears it, so a call after shutdown builds a new,
        // unstarted thread.
        if ( instance == null )
            instance = new RmCmCleanupThread();
        return instance;
    }//instance

    private RmCmCleanupThread()
    {
        super (THREAD_NAME, THREAD_NAME, SubsystemRmCm.instance().getLogObject());
        rmcmLog = SubsystemRmCm.instance().getLogObject();

		// A configured 0 is kept. Any value below 30000, negatives included, is raised to 30000;
		// for example 10000 becomes 30000. With 0 the sleep returns at once, and the only pause
		// per pass is the 5000 ms WAIT_INTERVAL.
		cleanupInterval = SubsystemRmCm.instance().getCleanupInterval();

		//check if the configured cleanup interval is less than the minimum permissible value
		if (cleanupInterval == 0) {
			cleanupInterval = 0;
		} else if (cleanupInterval < MIN_CLEANUP_INTERVAL) { //if below minimum cleanup interval
			cleanupInterval = MIN_CLEANUP_INTERVAL;
		}
    }

	public void init(boolean icdLicense) {
		// With the flag off the thread is never started, and isICDInstalled keeps its default of
		// true.
		if (! SubsystemRmCm.instance().getCleanupFlag()) { //if cleanup flag disabled, do not run thread
			rmcmLog.debug("RmCmCleanupThread disabled");
			return;
		}

		// Set before start() so the running thread sees the license flag.
		this.isICDInstalled = icdLicense;

		if (rmcmLog.isEnabled(DEBUG)) {
			StringBuffer sb = new StringBuffer(THREAD_NAME);
			sb.append(" starting, cleanupInterval: ").append(cleanupInterval)
				.append(" icdLicenseFlag: ").append(this.isICDInstalled);
			rmcmLog.debug(sb.toString());
		}
        // Start the RM cleanup thread.
        this.start();
	}

    public void run()
    {
		while(true) {
			try {
				// An interrupt during this sleep ends the thread only when isShutdownTime is set.
				// Otherwise it just triggers an early cleanup pass.
				sleep(cleanupInterval);  //sleep for the specified cleanup interval
			} catch( InterruptedException e ) {
                if ( isShutdownTime ) {
                    if (rmcmLog.isEnabled(DEBUG)) {
                        StringBuffer sb = new StringBuffer(THREAD_NAME);
                        sb.append(" interrupted due to shutdown");
                        rmcmLog.debug(sb.toString());
                    }
                    return;
                } else {
                    if (rmcmLog.isEnabled(DEBUG)) {
                        StringBuffer sb = new StringBuffer(THREAD_NAME);
                        sb.append(" interrupted to perform cleanup");
                        rmcmLog.debug(sb.toString());
                    }
                }
			}

			// Fixed order: RsrcMgr caches, then the contact table, a pause, RTDM (only with ICD),
			// then HRDM. Each step catches its own failures, so one failing step does not skip the
			// rest.
			try {
				//Clean up cached information in the RmCm
				cleanupRmCm();
			
				//Clean up records in RmCmContactTable table
				cleanupRmCmContactTable(); 

				// An interrupt here ends the thread when isShutdownTime is set. Otherwise it is
				// swallowed and the cleanup pass continues.
				try {
					//Wait a bit before cleaning up the RTDM records
					sleep(WAIT_INTERVAL);
				} catch( InterruptedException e ) {
					if ( isShutdownTime ) {
						return;
					}
				}

				// Clean up orphaned waiting contactIds
				if (isICDInstalled) {
					cleanupRTDM();
				}
			
				// Clean up orphaned records in HistoricalReportingDataManager
				cleanupHRDM();
			}
			catch (OutOfMemoryError outOfMemory)
			{
				throw outOfMemory;
			}
			catch (StackOverflowError stackOverflow)
			{
				throw stackOverflow;
			}
			catch (ThreadDeath threadDeath)
			{
				throw threadDeath;
			}
			catch (Throwable t)
			{
				rmcmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t});
			}
		}
	}

	public void cleanupRmCm() {
		if (rmcmLog.isEnabled(XDEBUG)) {
			rmcmLog.debug("Entering cleanupRmCm");
		}
		try {
			RsrcMgr.instance().cleanup();
			if (rmcmLog.isEnabled(XDEBUG)) {
				rmcmLog.debug("RsrcMgr cleanup done");
			}
		}
		catch (OutOfMemoryError outOfMemory)
		{
			throw outOfMemory;
		}
		catch( StackOverflowError stackOverflow ) 
		{
			throw stackOverflow;
		}
		catch( ThreadDeath threadDeath ) 
		{
			throw threadDeath;
		}
		catch( Throwable t ) 
		{
			rmcmLog.log( "CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t} );
		}
	}

	public void cleanupRmCmContactTable() {
		if (rmcmLog.isEnabled(XDEBUG)) {
			rmcmLog.debug("Entering cleanupRmCmContactTable()");
		}
		try {
			ContactMgr.instance().cleanup();
			if (rmcmLog.isEnabled(XDEBUG)) {
				rmcmLog.debug("ContactMgr cleanup done");
			}
		}
		catch (OutOfMemoryError outOfMemory)
		{
			throw outOfMemory;
		}
		catch( StackOverflowError stackOverflow ) 
		{
			throw stackOverflow;
		}
		catch( ThreadDeath threadDeath ) 
		{
			throw threadDeath;
		}
		catch( Throwable t ) 
		{
			rmcmLog.log( "CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t} );
		}
	}


	public void cleanupRTDM() {
		//Clean up records in RTDM contactTable table
		try {
			// The license check is repeated so that direct calls also skip RTDM without ICD.
			if (this.isICDInstalled) {
				if (rmcmLog.isEnabled(XDEBUG)) {
					rmcmLog.debug("Entering cleanupRTDM()");
				}
				IAQRealTimeDataManager.instance().syncWaitingContacts();
				if (rmcmLog.isEnabled(XDEBUG)) {
					rmcmLog.debug("RTDM cleanup done");
				}
			}
		}
		catch (OutOfMemoryError outOfMemory)
		{
			throw outOfMemory;
		}
		catch( StackOverflowError stackOverflow ) 
		{
			throw stackOverflow;
		}
		catch( ThreadDeath threadDeath ) 
		{
			throw threadDeath;
		}
		catch( Throwable t ) 
		{
			rmcmLog.log( "CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t} );
		}
	}

	public void cleanupHRDM() {
		//Clean up orphaned records in HistoricalReportingDataManager
		if (rmcmLog.isEnabled(XDEBUG)) {
			rmcmLog.debug("Entering cleanupHRDM()");
		}
		try {
			HistoricalReportingDataManager.instance().cleanupRecords();
			if (rmcmLog.isEnabled(XDEBUG)) {
				rmcmLog.debug("HRDM cleanup done");
			}
		}
		catch (OutOfMemoryError outOfMemory)
		{
			throw outOfMemory;
		}
		catch( StackOverflowError stackOverflow ) 
		{
			throw stackOverflow;
		}
		catch( ThreadDeath threadDeath ) 
		{
			throw threadDeath;
		}
		catch( Throwable t ) 
		{
			rmcmLog.log( "CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t} );
		}
	}

    /**
     * For clean shutdown
     */
    public void destroy()
    {
        cleanup();
    }

    private void cleanup()
    {
        // The flag must be set before interrupt() so the sleeping thread sees it when it catches
        // the interruption.
        isShutdownTime = true;
        if ( isAlive() )
            interrupt();
        // Clearing the singleton lets instance() create a fresh thread afterwards.
        if ( instance == this )
            instance = null;
    }

    public static String  getModuleInfo()
    {
        return THREAD_NAME;
    }

    /**
     * Garbage collection runs the same shutdown path as destroy().
     */
    public void finalize() throws Throwable
    {
       cleanup ();
    }

}
