/*
 * Periodically copies realtime contact-center statistics from IAQRealTimeDataManager into the
 * wallboard tables through WallBoardDAO, using one background thread. The singleton built by
 * instance() reads the snapshot configuration, registers a listener that reloads it, and starts
 * the thread that runs runwork(). The thread writes only while the engine state is ACTIVE.
 * online() and offline() flip that state under objectLock, and the loop waits on the same lock
 * while in STANDBY. Each pass writes the overall ICD row and the per-CSQ rows, as the configured
 * flags allow, then sleeps for writingInterval seconds; config reloads and destroy() interrupt
 * that sleep.
 */
package com.cisco.wf.reporting;

import com.cisco.cluster.Convergence;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.rtsnapshot.RealtimeSnapshotConfig;
import com.cisco.database.common.DataSource;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.WallBoardDAO;
import com.cisco.persistence.entities.RtcsqssummaryEntity;
import com.cisco.persistence.entities.RticdstatisticsEntity;
import com.cisco.wfframework.engine.reporting.DataStorePropertiesImpl;
import com.cisco.wfframework.engine.reporting.MasterDataSourceManager;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class takes care of writing all the data into the Wallboard DB
 */
public class WallBoardDataWriter implements Constants, LogLevels, LogRealTimeFailures, Mnemonics {
	protected com.cisco.executor.Thread writingThread = null; // writing thread
	private static Log dwLog = null;
	/**
	 * Seconds between write passes; initWbConfig keeps it within an allowed set and falls back to
	 * 30.
	 */
	private int writingInterval = 30; // secs
	private boolean enableWBDataWriting = false;
	private boolean csqTable = false;
	private boolean summaryTable = false;
	private int icdStatsRecordCount = 0;

	private final int ACTIVE = 1;
	private final int STANDBY = 2;

	/**
	 * Starts in STANDBY, so nothing is written until online() is called.
	 */
	private int engineState = STANDBY;
	/**
	 * Guards engineState and the config flags, and is the monitor the writer thread waits on while
	 * in STANDBY; online(), offline() and destroy() notify it.
	 */
	private final Object objectLock = new Object();

	private MasterDataSourceManager masterDSMgr;
	private DataSource datasource;
	private WbDbConvergenceAdapter dbConvergenceAdapter;
	private Convergence convergenceDb;
	private DataStorePropertiesImpl dsp;
	/**
	 * Checked by the writer loop at the top of each pass; once destroy() sets it, the loop ends as
	 * soon as its current wait or sleep is broken.
	 */
	private boolean SHUTTING_DOWN = false;
	private static ConfigListener configListener = null;
	static private WallBoardDataWriter instance = null;
	private WallBoardDAO wallboardDAO;

	/**
	 * The listener is registered and the config read before the thread starts, so the first pass
	 * sees loaded settings. A failure to register is only logged; the writer still runs but will
	 * not pick up later config changes.
	 */
	protected WallBoardDataWriter() {

		dwLog = IAQRealTimeDataManager.instance().getRtdmLog();

		// Get a wallboardDAO instance
		wallboardDAO = (WallBoardDAO) Provider.getDAO("WallBoardDAO");

		// Make us a config listener
		try {
			configListener = new ConfigListenerImpl();
			RealtimeSnapshotConfig.addConfigListener(configListener);
		} catch (ConfigException ce) {
			dwLog.log("WRITER_EXCEPTION", new Object[] { "can not addConfigListener", ce });
		}

		// Get the current configuration
		initWbConfig();

		// Start our thread
		Runnable r = new Runnable() {
			public void run() {
				try {
					runwork();
				} catch (Exception x) {
					dwLog.log("WRITER_EXCEPTION", new Object[] { "Realtime Snapshot Data writer", x });
				}
			}
		};

		SHUTTING_DOWN = false;
		// Starts the thread only if none exists yet.
		synchronized (this) {
			if (writingThread == null) {
				writingThread = new com.cisco.executor.Thread("RT_SNAPSHOT_DATA_WR", "RT_SNAPSHOT_DATA_WR",
						dwLog, r);
				writingThread.start();
			}
		}
	}

	/**
	 * Lazily creates the single writer; synchronized so concurrent first calls build only one
	 * instance and one thread.
	 */
	public static synchronized WallBoardDataWriter instance() {

		if (instance == null) {
			instance = new WallBoardDataWriter();
		}
		return instance;
	}

	/**
	 * Marks ACTIVE and wakes the writer if it is blocked in wait(). The first write still follows
	 * one sleep of writingInterval seconds, because the loop sleeps after leaving the lock.
	 */
	public void online() {
		dwLog.log("STATUS_CHANGE", new Object[] { "online" });
		synchronized (objectLock) {
			engineState = ACTIVE;
			objectLock.notify();
		}
	}

	/**
	 * Marks STANDBY. This blocks until any pass in progress finishes, since the writer holds
	 * objectLock while writing, and the writer then waits at its next check.
	 */
	public void offline() {
		dwLog.log("STATUS_CHANGE", new Object[] { "offline" });
		synchronized (objectLock) {
			engineState = STANDBY;
			objectLock.notify();
		}
	}

	/**
	 * Sets the shutdown flag first, then both notifies and interrupts, so the writer leaves the
	 * loop whether it is waiting on objectLock or sleeping.
	 */
	public synchronized void destroy() {
		SHUTTING_DOWN = true;
		synchronized (objectLock) {
			objectLock.notify();
		}
		writingThread.interrupt();

		if (convergenceDb != null) {
			if (!convergenceDb.removeConvergenceListener(dbConvergenceAdapter)) {
				dwLog.debug("WallBoardDataWriter : dbConvergenceAdapter removed success");
			}
		}

		if (datasource != null) {
			datasource.destroy(0);
		}

		dwLog.log("WRITER_STOP");
	}

	/**
	 * Resets every setting to its default, then overwrites them from RealtimeSnapshotConfig. With
	 * no config object, or if reading throws, any field not yet assigned keeps its default:
	 * writing off, both tables off, 30 seconds. Runs under objectLock so the writer never sees a
	 * half-updated set.
	 */
	protected final void initWbConfig() {

		synchronized (objectLock) {
		writingInterval = 30;
		enableWBDataWriting = false;
		csqTable = false;
		summaryTable = false;

		try {
			RealtimeSnapshotConfig rtConfig = RealtimeSnapshotConfig.getRealtimeSnapshotConfig();
			if (rtConfig == null) {
				dwLog.log("DEFAULT_CONFIG");
			} else {
				synchronized (objectLock) {
					enableWBDataWriting = rtConfig.isWriteEnabled();
					writingInterval = rtConfig.getWriteInterval();
					csqTable = rtConfig.isCsqStatsEnabled();
					summaryTable = rtConfig.isSysStatsEnabled();
				}
			}
		} catch (Exception e) {
			dwLog.log("WRITER_EXCEPTION", new Object[] { "Reading config Info from LDAP, setting to defaults", e });
		}

		// check the config data
		if ((writingInterval != 5) &&
				(writingInterval != 10) &&
				(writingInterval != 15) &&
				(writingInterval != 20) &&
				(writingInterval != 25) &&
				(writingInterval != 30) &&
				(writingInterval != 60) &&
				(writingInterval != 90) &&
				(writingInterval != 120) &&
				(writingInterval != 150) &&
				(writingInterval != 180)) {
			// Any interval other than 5 to 30 in steps of 5, or 60 to 180 in steps of 30, is
			// logged and replaced; for example 45 becomes 30.
			dwLog.log("INVALID_WRITING_INTERVAL", new Object[] { new Integer(writingInterval).toString() });
			writingInterval = 30;
		}
		}
		// Log the configuration setting
		dwLog.log("CFG_SETTINGS", new Object[] {
				String.valueOf(enableWBDataWriting),
				new Integer(writingInterval),
				String.valueOf(csqTable),
				String.valueOf(summaryTable) });
	}

	protected void updateRemoteWB() {
	}

	protected void updateRemoteWB(String cdsDbHostName) {
	}

	protected synchronized void closeDatabase() {
	}

	/**
	 * Runs on the writer thread until SHUTTING_DOWN is set. Writing happens while holding
	 * objectLock, so state and config changes wait for the current pass. The sleep happens outside
	 * the lock, so online(), offline() and reloads are not blocked by it.
	 */
	private void runwork() {
		dwLog.log("WRITER_INIT");
		while (!SHUTTING_DOWN) {
			try {
				synchronized (objectLock) {
					if (engineState == STANDBY) {
						// After a notify the loop still sleeps one interval; an interrupt throws
						// out of wait, skips the sleep and re-checks the state at once.
						objectLock.wait();
					} else {
						if (enableWBDataWriting) {
							if (summaryTable) {
								writeOverallIAQStats();
							}
							if (csqTable) {
								writeCSQSummary();
							}
						}
						// endif writing out
					}
				} // end the synchronized
				// The interval is read on each pass, so a reloaded value applies from the next
				// sleep; an interrupt ends the sleep early and the catch below lets the loop
				// continue.
				com.cisco.executor.Thread.sleep(writingInterval * 1000);
			} // write every interval...
			catch (InterruptedException x) {
				// Just wake up
			}
		}
		dwLog.log("INTERRUPTED");
	}

	// ============== // REALTIME DATA WRITER THREAD METHODS
	// ============== //
	private void writeCSQSummary() {
		// handles the writing of the RtCSQSummary data in the database
		Hashtable esdIAQStatTable = IAQRealTimeDataManager.instance().getAllEsdIAQStatsClient();

		// With no CSQ statistics the table is cleared rather than left with stale rows. A delete
		// failure is only logged, and nothing else is written this pass.
		if (esdIAQStatTable.isEmpty()) {
			dwLog.log("CSQ_INFO_EMPTY");
			try {
				wallboardDAO.txDeleteCSQSummary();
			} catch (Exception ex) {
				dwLog.log("WRITER_EXCEPTION", new Object[] { "Deleting RtCSQsSummary", ex });
			}
			return;
		}

		Enumeration elements = null;
		elements = esdIAQStatTable.elements();

		try {
			EsdIAQStatsClient esdIAQStats;
			RtcsqssummaryEntity csqsum;
			Vector csqsumVect = new Vector();

			// The do-while calls nextElement before hasMoreElements, which works only because the
			// empty case has already returned.
			do {
				esdIAQStats = (EsdIAQStatsClient) elements.nextElement();
				if (esdIAQStats != null) {
					if (dwLog.isEnabled(XDEBUG3)) {

						dwLog.debug(XDEBUG3, " Realtime CSQs "
								+ esdIAQStats.getEsdName()
								+ " logged : " + esdIAQStats.getNumResources()
								+ " availabe : " + esdIAQStats.getNumAvailResources()
								+ " unavailable : " + esdIAQStats.getNumUnavailResources()
								+ " talking : " + esdIAQStats.getNumInSessionResources()
								+ " Reserved : " + esdIAQStats.getNumSelectedResources()
								+ " Working : " + esdIAQStats.getNumWorkResources()
								+ " total : " + esdIAQStats.getNumTotalContacts()
								+ " wait : " + esdIAQStats.getNumWaitingContacts()
								+ " handled : " + esdIAQStats.getNumHandledContacts()
								+ " abandoned : " + esdIAQStats.getNumAbandonedContacts()
								+ " deQed : " + esdIAQStats.getNumDequeuedContacts()
								+ " avgTalk  : " + esdIAQStats.getAvgTalkDuration()
								+ " avgWait : " + esdIAQStats.getAvgWaitDuration()
								+ " longTalk : " + esdIAQStats.getLongestTalkDuration()
								+ " longWait : " + esdIAQStats.getLongestWaitDuration()
								+ " oldest " + esdIAQStats.getLongestCurrentlyWaitingDuration());
					}

					// Builds one row per client, keyed by its CSQ name.
					csqsum = new RtcsqssummaryEntity(esdIAQStats.getEsdName());

					csqsum.setLoggedinagents(esdIAQStats.getNumResources());
					csqsum.setAvailableagents(esdIAQStats.getNumAvailResources());

					csqsum.setUnavailableagents(esdIAQStats.getNumUnavailResources());
					csqsum.setTalkingagents(esdIAQStats.getNumInSessionResources());
					csqsum.setReservedagents(esdIAQStats.getNumSelectedResources());
					csqsum.setWorkingagents(esdIAQStats.getNumWorkResources());

					// Counts and durations are narrowed to int by these casts before being stored.
					csqsum.setTotalcalls((int) esdIAQStats.getNumTotalContacts());
					csqsum.setOldestcontact((int) esdIAQStats.getLongestCurrentlyWaitingDuration());

					csqsum.setCallshandled((int) esdIAQStats.getNumHandledContacts());
					csqsum.setCallsabandoned((int) esdIAQStats.getNumAbandonedContacts());
					csqsum.setCallsdequeued((int) esdIAQStats.getNumDequeuedContacts());

					csqsum.setAvgtalkduration((int) esdIAQStats.getAvgTalkDuration());
					csqsum.setAvgwaitduration((int) esdIAQStats.getAvgWaitDuration());
					csqsum.setLongesttalkduration((int) esdIAQStats.getLongestTalkDuration());
					csqsum.setLongestwaitduration((int) esdIAQStats.getLongestWaitDuration());

					csqsum.setCallswaiting((int) esdIAQStats.getNumWaitingContacts());
					// Every row gets the same start, the data manager's statistics start time, and
					// an end time taken as that row is built.
					csqsum.setStartdatetime(new Timestamp(IAQRealTimeDataManager.instance().getIAQStartDateAndTime().getTime()));
					csqsum.setEnddatetime(new Timestamp(System.currentTimeMillis()));

					// The Conv columns hold TimeFormattedCell text for the same durations that are
					// stored as numbers above.
					csqsum.setConvavgtalkduration((new TimeFormattedCell(esdIAQStats.getAvgTalkDuration())).toString());
					csqsum.setConvavgwaitduration((new TimeFormattedCell(esdIAQStats.getAvgWaitDuration())).toString());
					csqsum.setConvlongesttalkduration((new TimeFormattedCell(esdIAQStats.getLongestTalkDuration()))
							.toString());
					csqsum.setConvlongestwaitduration((new TimeFormattedCell(esdIAQStats.getLongestWaitDuration()))
							.toString());
					csqsum.setConvoldestcontact((new TimeFormattedCell(esdIAQStats.getLongestCurrentlyWaitingDuration()))
							.toString());
					csqsumVect.add(csqsum);

				}
			} while (elements.hasMoreElements());

			RtcsqssummaryEntity[] ray;

			// The Vector is copied to a typed array because the DAO takes RtcsqssummaryEntity[];
			// all rows go to txWriteCSQSummary in one call.
			int vectsize = csqsumVect.size();
			ray = new RtcsqssummaryEntity[vectsize];

			for (int j = 0; j < vectsize; j++)
				ray[j] = (RtcsqssummaryEntity) csqsumVect.get(j);

			wallboardDAO.txWriteCSQSummary(ray);
		}

		catch (Exception ex) {
			// Any exception while building or writing drops the whole batch for this pass; the
			// next pass rebuilds it from fresh statistics.
			dwLog.log("WRITER_EXCEPTION", new Object[] { "Writing RtCSQsSummary", ex });
		}

	}

	/**
	 * Writes the overall ICD statistics into the database: updates the existing ICDSTATS row if there is one,
	 * otherwise inserts it.
	 */
	private void writeOverallIAQStats() {
		OverallIAQStatsClient stats = IAQRealTimeDataManager.instance().getOverallIAQStatsClient();

		if (dwLog.isEnabled(XDEBUG3)) {
			dwLog.debug(XDEBUG3, " Realtime ICD summary, Total CSQs = " + stats.getNumEsds()
					+ ", LoggedInResources = " + stats.getNumLoggedInResources()
					+ ", talkingResources = " + stats.getNumInSessionResources()
					+ ", Reserved = " + stats.getNumSelectedResources()
					+ ", Work = " + stats.getNumWorkResources()
					+ ", AvailResources = " + stats.getNumAvailResources()
					+ ", UnavailResources = " + stats.getNumUnavailResources()
					+ ", TotalContacts = " + stats.getNumTotalContacts()
					+ ", WaitingContacts = " + stats.getNumWaitingContacts()
					+ ", HandledContacts = " + stats.getNumHandledContacts()
					+ ", AbandonedContacts = " + stats.getNumAbandonedContacts()
					+ ", avgTalk = " + stats.getAvgTalkDuration()
					+ ", avgWait = " + stats.getAvgWaitDuration()
					+ ", longestTalk = " + stats.getLongestTalkDuration()
					+ ", longestWait = " + stats.getLongestWaitDuration()
					+ ", longestCurrentlyWait = " + stats.getLongestCurrentlyWaitingDuration());
		}

		try {
			icdStatsRecordCount = 0;
			// The current row count decides below between update and insert.
			icdStatsRecordCount = wallboardDAO.selectICDStats();

			// A single row named "OverAll" holds the totals across all CSQs.
			RticdstatisticsEntity rticdstatEntity = new RticdstatisticsEntity("OverAll");
			rticdstatEntity.setTotalcsqs(stats.getNumEsds());

			rticdstatEntity.setLoggedinagents(stats.getNumLoggedInResources());
			rticdstatEntity.setAvailableagents(stats.getNumAvailResources());

			rticdstatEntity.setUnavailableagents(stats.getNumUnavailResources());
			rticdstatEntity.setTotalcalls((int) stats.getNumTotalContacts());
			rticdstatEntity.setCallswaiting((int) stats.getNumWaitingContacts());

			rticdstatEntity.setCallshandled((int) stats.getNumHandledContacts());
			rticdstatEntity.setCallsabandoned((int) stats.getNumAbandonedContacts());

			rticdstatEntity.setAvgtalkduration((int) stats.getAvgTalkDuration());
			rticdstatEntity.setAvgwaitduration((int) stats.getAvgWaitDuration());

			rticdstatEntity.setLongesttalkduration((int) stats.getLongestTalkDuration());
			rticdstatEntity.setLongestwaitduration((int) stats.getLongestWaitDuration());
			rticdstatEntity.setOldestcontact((int) stats.getLongestCurrentlyWaitingDuration());

			rticdstatEntity.setWorkingagents(stats.getNumWorkResources());
			rticdstatEntity.setReservedagents(stats.getNumSelectedResources());
			rticdstatEntity.setTalkingagents(stats.getNumInSessionResources());

			rticdstatEntity.setStartdatetime(new Timestamp(IAQRealTimeDataManager.instance().getIAQStartDateAndTime().getTime()));

			rticdstatEntity.setEnddatetime(new Timestamp(System.currentTimeMillis()));

			rticdstatEntity.setConvavgtalkduration((new TimeFormattedCell(stats.getAvgTalkDuration())).toString());
			rticdstatEntity.setConvavgwaitduration((new TimeFormattedCell(stats.getAvgWaitDuration())).toString());
			rticdstatEntity.setConvlongesttalkduration((new TimeFormattedCell(stats.getLongestTalkDuration())).toString());
			rticdstatEntity.setConvlongestwaitduration((new TimeFormattedCell(stats.getLongestWaitDuration()))
					.toString());
			rticdstatEntity.setConvoldestcontact((new TimeFormattedCell(stats.getLongestCurrentlyWaitingDuration()))
					.toString());

			// Any count above zero takes the update path, so a count of 2 also updates rather than
			// inserts.
			if (icdStatsRecordCount > 0) {
				wallboardDAO.txUpdateIcdStats(rticdstatEntity);
			} else {

				wallboardDAO.txInsertIcdStats(rticdstatEntity);
			}

		}

		catch (Exception ex) {
			dwLog.log("WRITER_EXCEPTION", new Object[] { "Writing ICD Summary", ex });
		}

	}

	/**
	 * Reloads settings on modify and refresh events; create and delete events are ignored.
	 */
	class ConfigListenerImpl implements ConfigListener {

		public void configCreated(ConfigEvent event) {}

		public void configModified(ConfigEvent event) {
			refresh();
		}

		public void configDeleted(ConfigEvent event) {}

		public void configRefresh(ConfigEvent event) {
			refresh();
		}

		public void configRefreshAll(ConfigEvent event) {
			refresh();
		}

		/**
		 * Reloads through the singleton, then interrupts the writer so a long sleep ends and the
		 * new interval and flags apply on the next pass. If the writer is in STANDBY, the
		 * interrupt only makes it re-check the state and wait again.
		 */
		private void refresh() {
			// Reload the config
			dwLog.log("============= ConfigListenerImpl.refresh() ===========");
			instance().initWbConfig();
			instance().writingThread.interrupt();
		}
	}
}
