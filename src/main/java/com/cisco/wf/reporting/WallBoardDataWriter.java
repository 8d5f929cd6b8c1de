/*
 * Copies the live contact-center statistics into wallboard database tables on a background thread,
 * at a configured interval. The single instance from instance() registers a config listener, loads
 * its settings and starts the thread, which runs runwork. While the engine is in standby the
 * thread waits on objectLock. Once online() marks it active and writing is enabled, it writes the
 * overall summary row and/or the per-CSQ rows, then sleeps for the interval. online, offline and
 * destroy wake the thread through objectLock, and config changes reload the settings and interrupt
 * its sleep.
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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WallBoardDataWriter implements Constants, LogLevels, LogRealTimeFailures, Mnemonics {



  /**
   * Holds the single writer thread, created once in the constructor and interrupted by destroy and
   * by config refreshes to cut its sleep short.
   */
  protected com.cisco.executor.Thread writingThread = null;


  private static Log dwLog = null;

  // various parameters from config
  private int writingInterval = 30;
  /**
   * Defaults are no writing and neither table; initWbConfig resets to these before reading the
   * stored config.
   */
  private boolean enableWBDataWriting = false;
  private boolean csqTable = false;
  private boolean summaryTable = false;

  // Flag to be used if row to be inserted or to be updated
  private int icdStatsRecordCount = 0;

  /**
   * engineState starts as STANDBY, so the thread writes nothing until online() is called.
   */
  private final int ACTIVE = 1;
  private final int STANDBY = 2;
  private int engineState = STANDBY;

  /**
   * Monitor for engineState and the config fields. runwork waits on it in standby, and online,
   * offline and destroy notify it.
   */
  private final Object objectLock = new Object();

  private MasterDataSourceManager masterDSMgr;
  private DataSource datasource;
  private WbDbConvergenceAdapter dbConvergenceAdapter;
  private Convergence convergenceDb;
  private DataStorePropertiesImpl dsp;

  /**
   * Checked at the top of each loop pass; once it is true, the thread leaves its loop on the next
   * pass.
   */
  private boolean SHUTTING_DOWN = false;
  private static ConfigListener configListener = null;
  private static WallBoardDataWriter instance = null;

  private WallBoardDAO wallboardDAO;

  /**
   * The log is fetched first because the listener and the config loading both log through it.
   * Config is loaded before the thread starts, so the first pass sees the stored settings. If the
   * listener cannot be registered, the error is logged and construction goes on without live
   * config updates.
   */
  protected WallBoardDataWriter() {

    dwLog = IAQRealTimeDataManager.instance().getRtdmLog();

    try {
      // adding ConfigListener
      configListener = new ConfigListenerImpl();
      RealtimeSnapshotConfig.addConfigListener(configListener);

    } catch (ConfigException ce) {
      dwLog.log("WRITER_EXCEPTION", new Object[] { "can not addConfigListener", ce });

    }

    initWbConfig();

    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          runwork();
        } catch (Exception x) {

          dwLog.log("WRITER_EXCEPTION", new Object[] { "Realtime Snapshot Data writer", x });

        }
      }
    };

    SHUTTING_DOWN = false;

    // The null check keeps a second writer thread from being started when one already exists.
    synchronized (this) {
      if (writingThread == null) {
        writingThread =
            new com.cisco.executor.Thread("RT_SNAPSHOT_DATA_WR", "RT_SNAPSHOT_DATA_WR", dwLog, r);
        writingThread.start();
      }
    }
  }


  /**
   * Lazily creates the single writer. Static synchronization stops two callers from each building
   * one and starting two threads.
   */
  public static synchronized WallBoardDataWriter instance() {
    if (instance == null) {
      instance = new WallBoardDataWriter();
    }
    return instance;
  }

  public void online() {
    dwLog.log("STATUS_CHANGE", new Object[] { "online" });

    synchronized (objectLock) {
      engineState = ACTIVE;
      // Wakes the thread if it is waiting in standby; it then sleeps one interval before its first
      // write.
      objectLock.notify();
    }

  }

  /**
   * Writes run while holding objectLock, so this blocks until any write in progress ends. The
   * thread then finds STANDBY on its next pass and waits.
   */
  public void offline() {

    dwLog.log("STATUS_CHANGE", new Object[] { "offline" });

    synchronized (objectLock) {
      engineState = STANDBY;
      objectLock.notify();
    }

  }

  /**
   * The flag is set first. notify then wakes a standby wait and interrupt ends a sleep, so in
   * either case the loop reaches its flag check and exits.
   */
  public synchronized void destroy() {
    SHUTTING_DOWN = true;
    synchronized (objectLock) {
      objectLock.notify();
    }

    writingThread.interrupt();

    // also remove listener

    if (convergenceDb != null && !convergenceDb.removeConvergenceListener(dbConvergenceAdapter)) {
      dwLog.debug("WallBoardDataWriter : dbConvergenceAdapter removed success");
    }


    if (datasource != null) {
      datasource.destroy(0L);
    }

    dwLog.log("WRITER_STOP");
  }



  /**
   * Rebuilds the settings under objectLock in three steps: reset to defaults, overwrite from the
   * stored snapshot config when there is one, then check the interval. If reading throws, the
   * error is logged and the values held at that point are kept. Called from the constructor and
   * from each config refresh.
   */
  protected final void initWbConfig() {
    // start from the defaults
    synchronized (objectLock) {
    writingInterval = 30;
    enableWBDataWriting = false;
    csqTable = false;
    summaryTable = false;

    // next overwrite with the stored config settings, if
    // possible

    try {

      RealtimeSnapshotConfig rtConfig =
          RealtimeSnapshotConfig.getRealtimeSnapshotConfig();
      // A missing config object is not an error; the defaults just set stay in force.
      if (rtConfig == null) {
        dwLog.log("DEFAULT_CONFIG");
      } else {
        // Locks the same monitor a second time; Java monitors are reentrant, so this does not
        // block.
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

    // fall back to 30 seconds unless the interval is one of the allowed values

    if (writingInterval != 5 &&
        writingInterval != 10 &&
        writingInterval != 15 &&
        writingInterval != 20 &&
        writingInterval != 25 &&
        writingInterval != 30 &&
        writingInterval != 60 &&
        writingInterval != 90 &&
        writingInterval != 120 &&
        writingInterval != 150 &&
        writingInterval != 180) {

      // An interval other than 5, 10, 15, 20, 25, 30, 60, 90, 120, 150 or 180 seconds is logged
      // and replaced by 30. For example, a stored value of 45 becomes 30.
      dwLog.log("INVALID_WRITING_INTERVAL", new Object[] { (Integer.valueOf(writingInterval)).toString() });
      writingInterval = 30;

    }
    }

    // Logged outside the lock, after the interval check, so it reports the values in force.
    dwLog.log("CFG_SETTINGS", new Object[] { String.valueOf(enableWBDataWriting),
        Integer.valueOf(writingInterval),
        String.valueOf(csqTable), String.valueOf(summaryTable) });
  }

  protected void updateRemoteWB() {}


  protected void updateRemoteWB(String cdsDbHostName) {}


  protected synchronized void closeDatabase() {

  }

  /**
   * Main loop of the writer thread. Each pass exits if shutting down and waits on objectLock if in
   * standby. Otherwise, if writing is enabled, it writes the summary table first and then the CSQ
   * table, each only if enabled, and then sleeps. Writes hold objectLock, so online, offline and
   * config reloads wait until the pass's writes end.
   */
  private void runwork() {
    dwLog.log("WRITER_INIT");

    for (;;) {
      try {
        if (SHUTTING_DOWN) {
          break;
        }

        synchronized (objectLock) {
          if (engineState == STANDBY) {
            // A pass that waited does not write. After a notify it falls through to the sleep, and
            // after an interrupt it goes to the catch, so writing starts on a later pass.
            objectLock.wait();
            // will try to do a database write if
            // considered online;

          } else if (enableWBDataWriting) {

            if (summaryTable) {
              writeOverallIAQStats();
            }
            if (csqTable) {
              writeCSQSummary();
            }

          }
        }

        // The interval is in seconds, so the default 30 gives a 30000 ms sleep. An interrupt from
        // a config refresh ends the sleep early, and the next pass uses the new settings.
        com.cisco.executor.Thread.sleep(writingInterval * 1000);

      } catch (InterruptedException e) {
        // if interrupted because of engineState change, will
        // do data write next time around
        // if interrupted by destroy, will drop out then loop
      }
    }
    dwLog.log("INTERRUPTED");
  }

  /**
   * Rebuilds the per-CSQ summary table from the live per-CSQ stats. An empty source table clears
   * the stored rows. Otherwise one entity is built per non-null entry, and all of them are written
   * in one DAO call. Any failure is logged, and the thread carries on with its next pass.
   */
  private void writeCSQSummary() {

    // call IAQRealTimeDataManager ..get getAllEsdIAQStatsClient
    Hashtable esdIAQStatTable =
        IAQRealTimeDataManager.instance().getAllEsdIAQStatsClient();

    // The DAO is fetched on each call and kept in the shared field, which writeOverallIAQStats
    // also assigns.
    wallboardDAO =
        (WallBoardDAO) Provider.getDAO("WallBoardDAO");

    // The empty case has to return before the do/while below, because that loop calls nextElement
    // before it checks hasMoreElements.
    if (esdIAQStatTable.isEmpty()) {
      // flush the RTCsqsSummary table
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
      Vector<RtcsqssummaryEntity> csqsumVect =
          new Vector<RtcsqssummaryEntity>();

      do {
        EsdIAQStatsClient esdIAQStats =
            (EsdIAQStatsClient) elements.nextElement();
        if (esdIAQStats != null) {
          if (dwLog.isEnabled(LogLevels.XDEBUG3)) {
            dwLog.debug(LogLevels.XDEBUG3,
                " Realtime CSQs " + esdIAQStats.getEsdName() +

                    " logged : " + esdIAQStats.getNumResources() +
                    " availabe : " + esdIAQStats.getNumAvailResources() +
                    " unavailable : " + esdIAQStats.getNumUnavailResources()
                    + " talking : " + esdIAQStats.getNumInSessionResources() +
                    " Reserved : " + esdIAQStats.getNumSelectedResources() +
                    " Working : " + esdIAQStats.getNumWorkResources() +
                    " total : " + esdIAQStats.getNumTotalContacts() +
                    " wait : " + esdIAQStats.getNumWaitingContacts() +
                    " handled : " + esdIAQStats.getNumHandledContacts() +
                    " abandoned : " + esdIAQStats.getNumAbandonedContacts() +
                    " deQed : " + esdIAQStats.getNumDequeuedContacts() +
                    " avgTalk  : " + esdIAQStats.getAvgTalkDuration() +
                    " avgWait : " + esdIAQStats.getAvgWaitDuration() +
                    " longTalk : " + esdIAQStats.getLongestTalkDuration() +
                    " longWait : " + esdIAQStats.getLongestWaitDuration() +
                    " oldest " + esdIAQStats.getLongestCurrentlyWaitingDuration()

            );
          }

          // Each row is keyed by the CSQ name. The long counts and durations are narrowed with
          // (int) casts, which keep only the low 32 bits of each value.
          RtcsqssummaryEntity csqsum =
              new RtcsqssummaryEntity(esdIAQStats.getEsdName());
          csqsum.setLoggedinagents(esdIAQStats.getNumResources());
          csqsum.setAvailableagents(esdIAQStats.getNumAvailResources());
          csqsum.setUnavailableagents(esdIAQStats.getNumUnavailResources());


          csqsum.setTalkingagents(esdIAQStats.getNumInSessionResources());
          csqsum.setReservedagents(esdIAQStats.getNumSelectedResources());
          csqsum.setWorkingagents(esdIAQStats.getNumWorkResources());
          csqsum.setTotalcalls(
              (int) esdIAQStats.getNumTotalContacts());
          csqsum.setOldestcontact(
              (int) esdIAQStats
                  .getLongestCurrentlyWaitingDuration());
          csqsum.setCallshandled((int) esdIAQStats.getNumHandledContacts());
          csqsum.setCallsabandoned(
              (int) esdIAQStats.getNumAbandonedContacts());
          csqsum.setCallsdequeued(
              (int) esdIAQStats.getNumDequeuedContacts());
          csqsum.setAvgtalkduration((int) esdIAQStats.getAvgTalkDuration());
          csqsum.setAvgwaitduration((int) esdIAQStats.getAvgWaitDuration());
          csqsum.setLongesttalkduration(
              (int) esdIAQStats.getLongestTalkDuration());
          csqsum.setLongestwaitduration(
              (int) esdIAQStats.getLongestWaitDuration());
          csqsum.setCallswaiting((int) esdIAQStats.getNumWaitingContacts());
          // The start time is when the real-time stats began and the end time is now, so each row
          // covers that whole span.
          csqsum.setStartdatetime(new java.sql.Timestamp(
              IAQRealTimeDataManager.instance().getIAQStartDateAndTime()
                  .getTime()));

          csqsum.setEnddatetime(
              new java.sql.Timestamp(System.currentTimeMillis()));
          // The Conv fields hold the same durations as text rendered by TimeFormattedCell, next to
          // the numeric values.
          csqsum.setConvavgtalkduration(
              (new TimeFormattedCell(esdIAQStats.getAvgTalkDuration()))
                  .toString());
          csqsum.setConvavgwaitduration(
              (new TimeFormattedCell(esdIAQStats.getAvgWaitDuration()))
                  .toString());
          csqsum.setConvlongesttalkduration(
              (new TimeFormattedCell(esdIAQStats.getLongestTalkDuration()))
                  .toString());
          csqsum.setConvlongestwaitduration(
              (new TimeFormattedCell(esdIAQStats.getLongestWaitDuration()))
                  .toString());
          csqsum.setConvoldestcontact(
              (new TimeFormattedCell(esdIAQStats
                  .getLongestCurrentlyWaitingDuration())).toString());

          csqsumVect.add(csqsum);
        }
      } while (elements.hasMoreElements());

      // The vector is copied into an array because the DAO write takes an array; the order follows
      // the hashtable's enumeration.
      int vectsize = csqsumVect.size();

      RtcsqssummaryEntity[] ray =
          new RtcsqssummaryEntity[vectsize];

      for (int j = 0; j < vectsize; j++) {
        ray[j] = csqsumVect.get(j);
      }

      wallboardDAO.
          txWriteCSQSummary(ray);


    } catch (Exception ex) {
      dwLog.log("WRITER_EXCEPTION", new Object[] { "Writing RtCSQsSummary", ex });

    }

  }

  /**
   * Writes the single "OverAll" statistics row from the overall stats. It first counts the
   * existing rows: a count of 0 leads to an insert and any other count to an update. So the first
   * pass against an empty table inserts, and later passes update that row. Failures are logged,
   * and the thread carries on with its next pass.
   */
  private void writeOverallIAQStats() {
    OverallIAQStatsClient stats =
        IAQRealTimeDataManager.instance().getOverallIAQStatsClient();

    // The long debug string is built only when XDEBUG3 is enabled.
    if (dwLog.isEnabled(LogLevels.XDEBUG3)) {
      dwLog.debug(LogLevels.XDEBUG3,

          " Realtime ICD summary," +
              " Total CSQs = " + stats.getNumEsds() +
              ", LoggedInResources = " + stats.getNumLoggedInResources() +
              ", talkingResources = " + stats.getNumInSessionResources() +
              ", Reserved = " + stats.getNumSelectedResources() +
              ", Work = " + stats.getNumWorkResources() +
              ", AvailResources = " + stats.getNumAvailResources() +
              ", UnavailResources = " + stats.getNumUnavailResources() +
              ", TotalContacts = " + stats.getNumTotalContacts() +
              ", WaitingContacts = " + stats.getNumWaitingContacts() +
              ", HandledContacts = " + stats.getNumHandledContacts() +
              ", AbandonedContacts = " + stats.getNumAbandonedContacts() +
              ", avgTalk = " + stats.getAvgTalkDuration() +
              ", avgWait = " + stats.getAvgWaitDuration() +
              ", longestTalk = " + stats.getLongestTalkDuration() +
              ", longestWait = " + stats.getLongestWaitDuration() +
              ", longestCurrentlyWait = " + stats.getLongestCurrentlyWaitingDuration()

      );
    }
    try {

      // Reset before the query so that a count from an earlier pass is never reused.
      icdStatsRecordCount = 0;

      wallboardDAO =
          (WallBoardDAO) Provider.getDAO("WallBoardDAO");
      icdStatsRecordCount = wallboardDAO.selectICDStats();

      // The durations get the same (int) narrowing, timestamps and TimeFormattedCell text as the
      // CSQ rows.
      RticdstatisticsEntity rticdstatEntity =
          new RticdstatisticsEntity("OverAll");

      rticdstatEntity.setTotalcsqs(stats.getNumEsds());


      rticdstatEntity.setLoggedinagents(stats.getNumLoggedInResources());
      rticdstatEntity.setAvailableagents(stats.getNumAvailResources());
      rticdstatEntity.setUnavailableagents(
          stats.getNumUnavailResources());
      rticdstatEntity.setTotalcalls((int) stats.getNumTotalContacts());
      rticdstatEntity.setCallswaiting((int) stats.getNumWaitingContacts());
      rticdstatEntity.setCallshandled((int) stats.getNumHandledContacts());
      rticdstatEntity.setCallsabandoned(
          (int) stats.getNumAbandonedContacts());

      rticdstatEntity.setAvgtalkduration(
          (int) stats.getAvgTalkDuration());
      rticdstatEntity.setAvgwaitduration(
          (int) stats.getAvgWaitDuration());
      rticdstatEntity.setLongesttalkduration(
          (int) stats.getLongestTalkDuration());
      rticdstatEntity.setLongestwaitduration(
          (int) stats.getLongestWaitDuration());
      rticdstatEntity.setOldestcontact(
          (int) stats.getLongestCurrentlyWaitingDuration());
      rticdstatEntity.setWorkingagents(stats.getNumWorkResources());
      rticdstatEntity.setReservedagents(
          stats.getNumSelectedResources());
      rticdstatEntity.setTalkingagents(
          stats.getNumInSessionResources());
      rticdstatEntity.setStartdatetime(new java.sql.Timestamp(
          IAQRealTimeDataManager.instance().getIAQStartDateAndTime()
              .getTime()));
      rticdstatEntity.setEnddatetime(
          new java.sql.Timestamp(System.currentTimeMillis()));
      rticdstatEntity.setConvavgtalkduration(
          (new TimeFormattedCell(stats.getAvgTalkDuration()))
              .toString());
      rticdstatEntity.setConvavgwaitduration(
          (new TimeFormattedCell(stats.getAvgWaitDuration()))
              .toString());
      rticdstatEntity.setConvlongesttalkduration(
          (new TimeFormattedCell(stats.getLongestTalkDuration()))
              .toString());
      rticdstatEntity.setConvlongestwaitduration(
          (new TimeFormattedCell(stats.getLongestWaitDuration()))
              .toString());
      rticdstatEntity.setConvoldestcontact(
          (new TimeFormattedCell(stats
              .getLongestCurrentlyWaitingDuration())).toString());

      if (icdStatsRecordCount > 0) {
        // mark this is an update
        wallboardDAO.txUpdateIcdStats(rticdstatEntity);
      } else {
        // this is an insert
        wallboardDAO.txInsertIcdStats(rticdstatEntity);
      }

    } catch (Exception ex) {
      dwLog.log("WRITER_EXCEPTION", new Object[] { "Writing ICD Summary", ex });

    }

  }

  /**
   * The ConfigListenerImpl inner class implements a ConfigListener that
   * reloads the writer settings when the realtime snapshot configuration
   * changes.
   */
  class ConfigListenerImpl implements ConfigListener {
    /**
     * This class doesn't care about the case where an object is added.
     */
    @Override
    public void configCreated(ConfigEvent evt) {
    }

    /**
     * Only modifications and the two refresh events reload the settings; creation and deletion are
     * ignored.
     */
    @Override
    public void configModified(ConfigEvent evt) {
      refresh();
    }

    /**
     * This class doesn't care about the case where an object is deleted.
     */
    @Override
    public void configDeleted(ConfigEvent evt) {
    }

    public void configRefresh(ConfigEvent evt) {
      refresh();
    }

    public void configRefreshAll(ConfigEvent evt) {
      refresh();
    }

    /**
     * Reloads the settings on the singleton and then interrupts the writer thread. A sleeping
     * thread wakes and uses the new settings on its next pass. A thread waiting in standby catches
     * the interrupt and waits again.
     */
    private void refresh() {
      dwLog.log("============= ConfigListenerImpl.refresh() ===========");

      // reload the cached configuration parms

      instance().initWbConfig();

      // wake the writer thread so the new settings are used
      // right away instead of after the current sleep

      instance().writingThread.interrupt();
    }
  }

}
