/*
 * Runs a singleton background thread that writes, at a fixed interval, a summary of several
 * subsystems' in-memory data structures to RmCmMonitor.log under the configured log root. init()
 * must run first: it opens the writer, gathers the DataStructureMonitor instances and starts the
 * thread. The IAQ real-time and CTI monitors are gathered only when the ICD license checks out.
 * Each cycle sleeps and then, when DEBUG logging is on, calls checkData on each non-null monitor
 * with the shared writer. An interrupt either wakes the thread early for an immediate dump or,
 * once cleanup() has set isShutdownTime, closes the writer and ends the thread.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

/**
 * This thread outputs info about the contents of the rmcm data structures.
 */
public class RmCmMonitorThread extends com.cisco.executor.Thread
				implements LogLevels, Mnemonics {

	private static final String THREAD_NAME = "RmCmMonitorThread";

	private static final String OUTPUT_FILENAME =
		File.separator
			+ "log"
			+ File.separator
			+ "MIVR"
			+ File.separator
			+ "RmCmMonitor.log";

	/**
	 * Lower bound on checkInterval; a configured 10000 ms interval is raised to 30000 ms.
	 */
	private static final long MIN_DUMP_INTERVAL = 30000; // 30 seconds

	private static RmCmMonitorThread instance = null;
	private Log rmcmLog = null;
	private long checkInterval;
	private PrintWriter writer = null;
	private boolean isShutdownTime = false;

	private DataStructureMonitor hrdm = null;
	private DataStructureMonitor iaqRtdm = null;
 
	private DataStructureMonitor ctiServer = null;
	private DataStructureMonitor contactMgr = null;
	private DataStructureMonitor riMgr = null;
	private DataStructureMonitor rsrcMgr = null;


	/**
	 * Creates the single instance lazily; cleanup() clears it, so a later call builds a fresh
	 * thread.
	 */
	public static RmCmMonitorThread instance() {
		if (instance == null) {
			instance = new RmCmMonitorThread();
		}
		return instance;
	}

	/**
	 * Default constructor.
	 */
	private RmCmMonitorThread() {

		super(	THREAD_NAME, 
				THREAD_NAME,
				SubsystemRmCm.instance().getLogObject() );

		rmcmLog = SubsystemRmCm.instance().getLogObject();

		checkInterval = SubsystemRmCm.instance().getDataStructureDumpInterval();

		// Logged before the clamp below, so the logged value can be lower than the interval
		// actually used.
		if (rmcmLog.isEnabled(DEBUG)) {
			StringBuffer sb = new StringBuffer(THREAD_NAME);
			sb.append(" starting, ").append("checkInterval: " ).append(checkInterval );
			rmcmLog.debug(sb.toString());
		}

		if( checkInterval < MIN_DUMP_INTERVAL ) {
			checkInterval = MIN_DUMP_INTERVAL;
		}

	}

	public void init() {

		try {
			Properties props = 
				Config.getProperties("application.MIVR.properties");
			String prop = props.getProperty("com.cisco.log.root" );
			// OUTPUT_FILENAME starts with a separator, so the com.cisco.log.root value acts as a
			// directory prefix; the stream opens without append, so each init overwrites the
			// previous file.
			writer = new PrintWriter( new FileOutputStream( prop + OUTPUT_FILENAME ) );
		}
		catch( IOException e ) {
			rmcmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), e});
			if (rmcmLog.isEnabled(DEBUG)) {
				StringBuffer sb = new StringBuffer(THREAD_NAME);
				sb.append(" can't open log file ").append(OUTPUT_FILENAME ).append(": ").append(e );
				rmcmLog.debug(sb.toString());
			}
			// Returning here leaves the thread unstarted and every monitor reference null.
			return;
		}
		catch (ConfigNotFoundException e) {
			rmcmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), e});
			if (rmcmLog.isEnabled(DEBUG)) {
				StringBuffer sb = new StringBuffer(THREAD_NAME);
				sb.append(" can't open log file ").append(OUTPUT_FILENAME ).append(": ").append(e );
				rmcmLog.debug(sb.toString());
			}
			return;
		}

		if (rmcmLog.isEnabled(DEBUG)) {
			StringBuffer sb = new StringBuffer(THREAD_NAME);
			sb.append(" opened log file ").append(OUTPUT_FILENAME );
			rmcmLog.debug(sb.toString());
		}
		License lic = Cluster.getCluster().getLicense();
		hrdm = HistoricalReportingDataManager.instance();
		contactMgr = com.cisco.wf.subsystems.rmcm.ContactMgr.instance();
		
		// Without an ICD license, iaqRtdm and ctiServer stay null and run() skips them.
		if ( lic.checkout("ICD") ) {
			iaqRtdm = IAQRealTimeDataManager.instance();
			ctiServer = CRACTIServer.instance();
		}
		rsrcMgr = com.cisco.wf.subsystems.rmcm.RsrcMgr.instance();
		riMgr = com.cisco.wf.subsystems.rmcm.RIMgr.instance();

		// Started only after the writer and monitors are set, because run() writes to the writer
		// at once.
		start();

	}

	public void run() {

		Date date = new Date();
		writer.println(date + ": RmCmMonitor thread starting"  );

		// Since we opened the output stream, force constant periodic flushing
		// so users can see results immediately

		writer.flush();

		// Loops until a shutdown interrupt; when DEBUG logging is off, each cycle only sleeps and
		// writes nothing.
		while (true) {
			try {
				// checkInterval is in milliseconds, so 30000 gives one dump every 30 s when the
				// thread is not interrupted.
				sleep(checkInterval);
			} catch (InterruptedException e) {
				date = new Date();
				// The flag separates a shutdown interrupt from a request to dump now; a plain
				// interrupt falls through to the analysis straight away.
				if (isShutdownTime) {
					writer.println(date + ": interrupted, must be time to exit"  );
					writer.close();
					return;
				}
				writer.println(date + ": interrupted, analyze data structures now"  );
			}

			// Do the analysis if debug logging is enabled
			if (rmcmLog.isEnabled(DEBUG)) {
			
				date = new Date();
				writer.println(date + ": Data structures summary"  );
			
				try {
				
					if (hrdm != null) {
						hrdm.checkData(writer );
					}
					if (iaqRtdm != null) {
						iaqRtdm.checkData(writer );
					}

					if (ctiServer != null) {
						ctiServer.checkData(writer );
					}
					if (contactMgr != null) {
						contactMgr.checkData(writer );
					}
					if (rsrcMgr != null) {
						rsrcMgr.checkData(writer );
					}
					if (riMgr != null) {
						riMgr.checkData(writer );
					}
				
				}
				catch (OutOfMemoryError e) {
					// Serious VM errors are rethrown and end the thread; any other Throwable from
					// a monitor is logged, and the loop continues.
					throw e;
				}
				catch (StackOverflowError e) {
					throw e;
				}
				catch (ThreadDeath e) {
					throw e;
				}
				catch (Throwable t) {
					rmcmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), t});
					if (rmcmLog.isEnabled(DEBUG)) {
						StringBuffer sb = new StringBuffer(THREAD_NAME);
						sb.append("Problem writing output: ").append(t );
						rmcmLog.debug(sb.toString());
						t.printStackTrace(writer );
					}
				}
				finally {
					// Runs even when a monitor threw partway, so a partial dump still reaches the
					// file.
					writer.flush();
				}
			
			} // end if debug enabled
			
		} // end while true

	}

	public void destroy() {
		cleanup();
	}

	private void cleanup() {
		// The flag must be set before interrupt() so run() takes the exit path. join waits at most
		// 1 s; if the thread is still running then, run() closes the writer when it exits.
		isShutdownTime = true;
		if (this.isAlive()) {
			interrupt();
			try {
				join(1000);
			} catch (Exception e) {
			}
		}
		if (writer != null && !this.isAlive()) {
			writer.flush();
			writer.close();
			writer = null;
		}
		// run() checks each monitor for null, so a loop still running after this skips the dropped
		// monitors.
		hrdm = null;
		iaqRtdm = null;
		contactMgr = null;
		ctiServer = null;
		rsrcMgr = null;

		// The static is cleared only if it still points to this object, so a cleanup on an older
		// instance, for example from finalize, does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	public static String getModuleInfo() {
		return THREAD_NAME;
	}

	/**
	 * Something is deleting us, perhaps JVM, but also perhaps we ourself.
	 * @throws Throwable
	 */
	public void finalize() throws Throwable {
		cleanup();
	}

} // end of RmCmMonitorThread class
