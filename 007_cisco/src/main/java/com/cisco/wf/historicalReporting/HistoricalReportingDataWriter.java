/*
 * Batches historical reporting records from a shared queue into one list per record type and
 * writes each batch through that type's RecordWriter. The run loop takes records one at a time and
 * appends them to their list. When a list already holds GROUP_MAX_LIMIT records, it is swapped for
 * a new list and written at once. A ClockDaemon task scheduled in the constructor also detaches
 * and writes whatever each list holds every WRITE_MONITOR_INTERVAL. Both paths swap lists under
 * listLock and write outside it. A failed write falls back to queueing the batch for file writing,
 * and stopWriting stops both threads and then flushes what remains.
 */
package com.cisco.wf.historicalReporting;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.cisco.executor.ClockDaemon;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.MonitoredResourceDetailRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wfframework.engine.Settings;
import com.cisco.wfframework.engine.core.HistoricalManager;
import com.cisco.wfframework.engine.core.RecordWriter;

import java.util.ArrayList;

/*
 * Takes historical records off the queue, groups them per table and writes each group to the database, both when a
 * group is full and periodically.
 */

public class HistoricalReportingDataWriter extends com.cisco.executor.Thread implements LogLevels, LogRealTimeFailures,
      Mnemonics
{

   /**
    * take() blocks until a record is available, so the run loop waits here when idle, and an
    * interrupt ends that wait.
    */
   private LinkedQueue dbQueue;
   private RecordWriter asdrRW; // ASDR - Agent State Detail Record
   private RecordWriter acdrRW; // ACDR - Agent Connection Detail Record
   private RecordWriter ccdrRW; // CCDR - Contact Call Detail Record
   private RecordWriter crdrRW; // CRDR - Contact Routing Detail Record
   private RecordWriter cqdrRW; // CQDR - Contact Queue Detail Record
   private RecordWriter rmonRW; // RMON Detail Record
   private RecordWriter rmonExtRW;// Monitored Resource Detail Record

   /**
    * These hold the pending batches, one per table, each paired with the writer of the same
    * prefix. Both the run loop and the grouping task replace these references, so every read or
    * swap of them happens inside listLock.
    */
   private ArrayList asdrList;
   private ArrayList acdrList;
   private ArrayList ccdrList;
   private ArrayList crdrList;
   private ArrayList cqdrList;
   private ArrayList rmonList;
   private ArrayList rmonExtList;

   /**
    * One lock guards all seven lists, so swapping one list briefly blocks adds to every other type
    * as well.
    */
   private final Object listLock = new Object();

   /**
    * This is static, so each new writer replaces the log that every instance uses.
    */
   private static Log dwLog;
   private ClockDaemon recordGroupingTask = null;
   private Runnable grouping;

   /**
    * Both are read once from Settings at construction. The first is the batch size at which a list
    * is written immediately; the second is the period handed to executePeriodically.
    */
   private int GROUP_MAX_LIMIT;
   private long WRITE_MONITOR_INTERVAL;

   /**
    * These are used only as labels in log messages and as the name handed to the file-writing
    * fallback.
    */
   private final String acdrTableName = "AgentConnectionDetail";
   private final String crdrTableName = "ContactRoutingDetail";
   private final String cqdrTabelName = "ContactQueueDetail";
   private final String ccdrTableName = "ContactCallDetail";
   private final String asdrTableName = "AgentStateDetail";
   private final String rmonTableName = "RemoteMonitoringDetail";
   private final String rmonExtTableName = "MonitoredResourceDetail";

   public HistoricalReportingDataWriter(LinkedQueue queue, RecordWriter asdr, RecordWriter acdr, RecordWriter ccdr,
         RecordWriter crdr, RecordWriter cqdr, RecordWriter rmon, RecordWriter rmonext)
   {
      super("RMCM_HIST_DATA_WRITER", "RMCM_HIST_DATA_WRITER", (HistoricalReportingDataManager.instance()
            .getTracingLog()));
      dbQueue = queue;

      asdrRW = asdr;
      acdrRW = acdr;
      ccdrRW = ccdr;
      crdrRW = crdr;
      cqdrRW = cqdr;
      rmonRW = rmon;
      rmonExtRW = rmonext;

      dwLog = HistoricalReportingDataManager.instance().getTracingLog();

      GROUP_MAX_LIMIT = Settings.instance().getHistDataBatchMaxLimit();
      WRITE_MONITOR_INTERVAL = Settings.instance().getHistRecordsGroupingInterval();
      recordGroupingTask = new ClockDaemon("WRITER", dwLog);
      // Each list is presized to the limit, so a full batch of GROUP_MAX_LIMIT records fills it
      // without growing.
      asdrList = new ArrayList(GROUP_MAX_LIMIT);
      acdrList = new ArrayList(GROUP_MAX_LIMIT);
      ccdrList = new ArrayList(GROUP_MAX_LIMIT);
      crdrList = new ArrayList(GROUP_MAX_LIMIT);
      cqdrList = new ArrayList(GROUP_MAX_LIMIT);
      rmonList = new ArrayList(GROUP_MAX_LIMIT);
      rmonExtList = new ArrayList(GROUP_MAX_LIMIT);

      // Flushes the seven lists in a fixed order. A copy method returns null for an empty list,
      // and writeToDB skips null, so a tick with no records writes nothing.
      grouping = new Runnable()
      {
         public void run()
         {
            writeToDB(copyACDR(), acdrRW, acdrTableName);
            writeToDB(copyCRDR(), crdrRW, crdrTableName);
            writeToDB(copyCQDR(), cqdrRW, cqdrTabelName);
            writeToDB(copyCCDR(), ccdrRW, ccdrTableName);
            writeToDB(copyASDR(), asdrRW, asdrTableName);
            writeToDB(copyRMON(), rmonRW, rmonTableName);
            writeToDB(copyRmonExt(), rmonExtRW, rmonExtTableName);
         }
      };
      // Scheduled from the constructor, not from run(), so the periodic flush is set up
      // independently of the record-reading loop.
      recordGroupingTask.executePeriodically("SET", WRITE_MONITOR_INTERVAL, grouping, true);
   }

   /**
    * Under listLock, detaches the pending ACDR list, puts a fresh one in its place, and returns
    * the detached list, or null if it was empty. After the swap no other code refers to the
    * returned list, so the caller can write it without holding the lock. trimToSize drops unused
    * capacity before the batch is handed on. The six copy methods below repeat these steps for
    * their own lists.
    */
   private ArrayList copyACDR()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (acdrList.size() > 0)
         {
            ((ArrayList) acdrList).trimToSize();
            listCopy = acdrList;
            acdrList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyCRDR()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (crdrList.size() > 0)
         {
            ((ArrayList) crdrList).trimToSize();
            listCopy = crdrList;
            crdrList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyCQDR()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (cqdrList.size() > 0)
         {
            ((ArrayList) cqdrList).trimToSize();
            listCopy = cqdrList;
            cqdrList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyCCDR()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (ccdrList.size() > 0)
         {
            ((ArrayList) ccdrList).trimToSize();
            listCopy = ccdrList;
            ccdrList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyASDR()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (asdrList.size() > 0)
         {
            ((ArrayList) asdrList).trimToSize();
            listCopy = asdrList;
            asdrList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyRMON()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (rmonList.size() > 0)
         {
            ((ArrayList) rmonList).trimToSize();
            listCopy = rmonList;
            rmonList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   private ArrayList copyRmonExt()
   {
      ArrayList listCopy = null;
      synchronized (listLock)
      {
         if (rmonExtList.size() > 0)
         {
            ((ArrayList) rmonExtList).trimToSize();
            listCopy = rmonExtList;
            rmonExtList = new ArrayList(GROUP_MAX_LIMIT);
         }
      }
      return listCopy;
   }

   /**
    * Writes the records with the given writer; if that fails, queues them for writing to a data file.
    * 
    * @param listCopy
    * @param recordWr
    * @param tableName
    */
   private void writeToDB(ArrayList listCopy, RecordWriter recordWr, String tableName)
   {

      // Null or empty batches come from copy methods called on empty lists, and they are skipped
      // without logging.
      if (listCopy != null && listCopy.size() > 0)
      {
         if (recordWr != null)
         {
            try
            {
               // On any exception the whole batch, not only a failing record, is handed to
               // HistoricalManager for file writing.
               recordWr.write(listCopy);
            }
            catch (Exception e)
            {
               dwLog.log(DB_RECORD_WRITER_ERROR, new Object[] { "Error in writing " + tableName + " to DB due to "
                     + e.getMessage() });

               try
               {
                  HistoricalManager.instance().queueForFileWriting(listCopy,
                        tableName);
               }
               catch (Exception g)
               {
                  // If the fallback also fails, the batch is only logged, and this class keeps no
                  // reference to it afterwards.
                  dwLog.log(DB_RECORD_WRITER_ERROR, new Object[] { "Error in writing the reocrd to data file "
                        + tableName + " due to " + g.getMessage() });
               }
            }
         }
         else
         {
            // With no writer for this table, the batch is logged and dropped, not requeued.
            dwLog.log(DB_RECORD_WRITER_ERROR, new Object[] { " RecordWriter " + tableName + " is null, " });
         }
      }
   }

   public void run()
   {
      if (dwLog.isEnabled(DEBUG))
         dwLog.debug("HistoricalReportingDataWriter: Data writer Thread created ..");
      Object data = null;

      ArrayList copy = null;
      boolean dumpNowB = false;
      // interrupted() clears the flag as it reads it. The loop ends either here or when take()
      // throws.
      while (!interrupted())
      {
         data = null;
         try
         {
            data = dbQueue.take();

            // Both are reset on each pass, so a batch detached on an earlier pass is not written
            // again.
            copy = null;
            dumpNowB = false;

            // The record's class picks its list and writer. For example, with a limit of 100,
            // records 1 to 100 fill the list. Record 101 causes those 100 to be detached and
            // written, and it becomes the first entry of the new list.
            if (data instanceof AgentStateDetailRecord)
            {
               synchronized (listLock)
               {
                  // A full list is detached under the list lock and written once the lock is released.
                  // The database write then does not hold the lock, so the grouping task is not
                  // blocked on this list while it runs. The same pattern is used for each record
                  // type below.
                  if (asdrList.size() < GROUP_MAX_LIMIT)
                  {
                     asdrList.add((AgentStateDetailRecord) data);
                  }
                  else
                  {
                     copy = asdrList;
                     asdrList = new ArrayList(GROUP_MAX_LIMIT);
                     asdrList.add((AgentStateDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, asdrRW, asdrTableName);
            }
            else if (data instanceof AgentConnectionDetailRecord)
            {
               synchronized (listLock)
               {
                  if (acdrList.size() < GROUP_MAX_LIMIT)
                  {
                     acdrList.add((AgentConnectionDetailRecord) data);
                  }
                  else
                  {
                     copy = acdrList;
                     acdrList = new ArrayList(GROUP_MAX_LIMIT);
                     acdrList.add((AgentConnectionDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, acdrRW, acdrTableName);
            }
            else if (data instanceof ContactCallDetailRecord)
            {
               synchronized (listLock)
               {
                  if (ccdrList.size() < GROUP_MAX_LIMIT)
                  {
                     ccdrList.add((ContactCallDetailRecord) data);
                  }
                  else
                  {
                     copy = ccdrList;
                     ccdrList = new ArrayList(GROUP_MAX_LIMIT);
                     ccdrList.add((ContactCallDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, ccdrRW, ccdrTableName);
            }
            else if (data instanceof ContactRoutingDetailRecord)
            {
               synchronized (listLock)
               {
                  if (crdrList.size() < GROUP_MAX_LIMIT)
                  {
                     crdrList.add((ContactRoutingDetailRecord) data);
                  }
                  else
                  {
                     copy = crdrList;
                     crdrList = new ArrayList(GROUP_MAX_LIMIT);
                     crdrList.add((ContactRoutingDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, crdrRW, crdrTableName);
            }
            else if (data instanceof ContactQueueDetailRecord)
            {
               synchronized (listLock)
               {
                  if (cqdrList.size() < GROUP_MAX_LIMIT)
                  {
                     cqdrList.add((ContactQueueDetailRecord) data);
                  }
                  else
                  {
                     copy = cqdrList;
                     cqdrList = new ArrayList(GROUP_MAX_LIMIT);
                     cqdrList.add((ContactQueueDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, cqdrRW, cqdrTabelName);
            }
            else if (data instanceof RemoteMonitoringDetailRecord)
            {
               synchronized (listLock)
               {
                  if (rmonList.size() < GROUP_MAX_LIMIT)
                  {
                     rmonList.add((RemoteMonitoringDetailRecord) data);

                  }
                  else
                  {
                     copy = rmonList;
                     rmonList = new ArrayList(GROUP_MAX_LIMIT);
                     rmonList.add((RemoteMonitoringDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, rmonRW, rmonTableName);
            }
            else if (data instanceof MonitoredResourceDetailRecord)
            {
               synchronized (listLock)
               {
                  if (rmonExtList.size() < GROUP_MAX_LIMIT)
                  {
                     rmonExtList.add((MonitoredResourceDetailRecord) data);

                  }
                  else
                  {
                     copy = rmonExtList;
                     rmonExtList = new ArrayList(GROUP_MAX_LIMIT);
                     rmonExtList.add((MonitoredResourceDetailRecord) data);
                     dumpNowB = true;
                  }
               }
               if (dumpNowB) writeToDB(copy, rmonExtRW, rmonExtTableName);
            }
            else
            {
               // A record of any other class is logged by its class name and discarded, and the
               // loop goes on.
               dwLog.log(HRDM_INVALID_RECORD, new Object[] { data.getClass().getName() });
            }
         }
         catch (InterruptedException e)
         {
            if (dwLog.isEnabled(DEBUG))
               dwLog.debug("HistoricalReportingDataWriter - Data writer thread's sleep is interrupted. "
                     + e.toString());
            // the interrupt flag is cleared by the exception, so leave the loop here
            break;
         }
         catch (Exception e)
         {
            // Any other failure is logged with the record being handled, and the loop continues
            // with the next record.
            dwLog.log(HRDM_DBWRITING_FAILED, new Object[] { (data != null) ? data.toString() : "", e });

         }
      } // end of while

      // Nothing here writes the records still held in the lists; stopWriting's final flush does
      // that.
      dwLog.log(HRDM_DBWRITER_STOP);
   }

   /**
    * Stops in a set order: interrupt the reader loop, shut down the ClockDaemon and wait for its
    * thread, wait for this writer thread, and only then run the grouping flush on the caller's
    * thread. With both threads finished, that last flush is the only code touching the lists. It
    * must be called from a thread other than this writer, because it joins this thread. A second
    * call only interrupts, because recordGroupingTask is then null.
    */
   public void stopWriting()
   {
      interrupt();

      // stop task if needed
      try
      {
         if (recordGroupingTask != null)
         {
            if (dwLog.isEnabled(DEBUG))
               dwLog.debug(DEBUG, "try stopping the grouping writer thread");
            com.cisco.executor.Thread t = recordGroupingTask.getThread();
            recordGroupingTask.shutDown();
            recordGroupingTask = null;
            // Waits for the grouping task's thread to end, so a periodic flush cannot run
            // alongside the final one.
            t.join();
            join(); // then writes what the lists still hold
            grouping.run();
            if (dwLog.isEnabled(DEBUG))
               dwLog.debug(DEBUG, " grouping writer thread stopped.");
         }
      }
      catch (Exception e)
      {
         // Any failure while stopping, including an interrupt of the caller during a join, is
         // logged at debug level and skips the final flush.
         if (dwLog.isEnabled(DEBUG))
            dwLog.debug(DEBUG, "stopping grouping writer Thread failed.", e);
      }
   }
}
