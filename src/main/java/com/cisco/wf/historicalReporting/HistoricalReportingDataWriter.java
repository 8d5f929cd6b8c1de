/*
 * Drains a shared queue of historical reporting records on this thread, sorts each record by class
 * into one of thirteen per-type pending lists, and hands a full list to that type's RecordWriter.
 * A ClockDaemon task built in the constructor flushes every list on a fixed interval, so partial
 * batches still reach the database. The run loop and that task share the lists and change each one
 * only while holding a lock on it. Every batch goes through writeToDB, which skips empty or null
 * batches, logs and drops batches whose writer is null, and on a write failure queues the batch
 * for file writing through HistoricalManager. stopWriting interrupts the loop, stops the timer,
 * waits for both threads and performs a final flush.
 */
package com.cisco.wf.historicalReporting;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.cisco.executor.ClockDaemon;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.AgentStateDetailSnapshotRecord;
import com.cisco.persistence.entities.ConsultLegDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactFeedbackDetailRecord;
import com.cisco.persistence.entities.ContactHoldDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.ContactWrapupDataRecordEntity;
import com.cisco.persistence.entities.FlexLicenseUsageEntity;
import com.cisco.persistence.entities.LicenseUtilizationDetailRecord;
import com.cisco.wfframework.engine.Settings;
import com.cisco.wfframework.engine.core.HistoricalManager;
import com.cisco.wfframework.engine.core.RecordWriter;

import java.util.ArrayList;

/**
 * A thread that retrieves realtime records from the DbQueue, groups them into
 * batches per record type and writes them on to the historical reporting
 * database.
 */
public class HistoricalReportingDataWriter extends com.cisco.executor.Thread
        implements LogLevels, LogRealTimeFailures, Mnemonics {

    /* Queue on which all outgoing DB records are queued */
    private LinkedQueue dbQueue;
    /**
     * Writers for each record type, set once in the constructor. Any of them may be null, in which
     * case writeToDB logs and discards batches of that type.
     */
    private RecordWriter asdrRW;
    private RecordWriter acdrRW;
    private RecordWriter chdrRW;
    private RecordWriter cfdrRW;
    private RecordWriter cldrRW;
    private RecordWriter cwdrRW;
    private RecordWriter acdrssRW;
    private RecordWriter ccdrRW;
    private RecordWriter crdrRW;
    private RecordWriter cqdrRW;
    private RecordWriter ludrRW;
    private RecordWriter flurRW;
    private RecordWriter asdrssRW;
    /**
     * Pending records per type, each created with initial capacity GROUP_MAX_LIMIT. run() adds to
     * them and the periodic task empties them, both while synchronized on the list object itself,
     * so these references must not be replaced after construction.
     */
    private ArrayList asdrList;
    private ArrayList asdrssList;
    private ArrayList acdrList;
    private ArrayList chdrList;
    private ArrayList cfdrList;
    private ArrayList cldrList;
    private ArrayList cwdrList;
    private ArrayList acdrssList;
    private ArrayList ccdrList;
    private ArrayList crdrList;
    private ArrayList cqdrList;
    private ArrayList ludrList;
    private ArrayList flurList;
    /**
     * Static, so every construction reassigns it and all instances log to the tracing log fetched
     * most recently.
     */
    private static Log dwLog;
    /**
     * Timer that runs grouping. stopWriting sets it to null, so a second stop only interrupts.
     */
    private ClockDaemon recordGroupingTask = null;
    /**
     * Flush task that drains all thirteen lists. stopWriting also calls it directly for the final
     * flush.
     */
    private Runnable grouping;
    /**
     * Batch size read once from Settings. run() writes a list's records as one batch when that
     * list reaches this many.
     */
    private int GROUP_MAX_LIMIT;
    /**
     * Flush period handed to the ClockDaemon. It is read once, so a later change in Settings
     * affects only a new instance.
     */
    private long WRITE_MONITOR_INTERVAL;
    /**
     * Names used in error logs and passed to queueForFileWriting as the table of a failed batch.
     */
    private static final String acdrTableName = "AgentConnectionDetail";
    private static final String chdrTableName = "ContactHoldDetail";
    private static final String cfdrTableName = "ContactFeedbackDetail";
    private static final String cldrTableName = "ConsultLegDetail";
    private static final String cwdrTableName = "contactwrapupdata";
    private static final String acdrssTableName = "AgentCallDetailSnapshot";
    private static final String crdrTableName = "ContactRoutingDetail";
    private static final String cqdrTabelName = "ContactQueueDetail";
    private static final String ccdrTableName = "ContactCallDetail";
    private static final String asdrTableName = "AgentStateDetail";
    private static final String asdrssTableName = "AgentStateDetailSnapshot";
    private static final String ludrTableName = "LicenseUtilizationDetail";
    private static final String flurTableName = "flexlicenseusage";

    /**
     * The form the historical reporting data manager calls: the writers it has; the
     * remote-monitoring records it names have no table here, and a record type without a writer
     * is logged and dropped.
     */
    public HistoricalReportingDataWriter(LinkedQueue queue, RecordWriter asdr, RecordWriter acdr, RecordWriter ccdr,
            RecordWriter crdr, RecordWriter cqdr, RecordWriter rmon, RecordWriter rmonext) {
        // The full constructor takes asdr, asdrss, acdrss, acdr, chdr, cwdr, ccdr, crdr, cqdr,
        // ludr, cfdr, flur, cldr in that order, so only five writers are set here and rmon and
        // rmonext are not used.
        this(queue, asdr, null, null, acdr, null, null, ccdr, crdr, cqdr, null, null, null, null);
    }

    /**
     * Constructor that calls the superclass to initialize the thread name and
     * event group
     */
    public HistoricalReportingDataWriter(LinkedQueue queue, RecordWriter asdr,
            RecordWriter asdrss, RecordWriter acdrss, RecordWriter acdr,
            RecordWriter chdr, RecordWriter cwdr, RecordWriter ccdr,
            RecordWriter crdr, RecordWriter cqdr, RecordWriter ludr,
            RecordWriter cfdr, RecordWriter flur, RecordWriter cldr) {
        // Uses the same name for the thread and its group and passes the manager's tracing log to
        // the superclass.
        super("RMCM_HIST_DATA_WRITER", "RMCM_HIST_DATA_WRITER",
                HistoricalReportingDataManager.instance().getTracingLog());
        // Shared with the producer side; run() only takes from it.
        this.dbQueue = queue;
        this.asdrRW = asdr;
        this.asdrssRW = asdrss;
        this.acdrssRW = acdrss;
        this.acdrRW = acdr;
        this.chdrRW = chdr;
        this.cfdrRW = cfdr;
        this.cldrRW = cldr;
        this.cwdrRW = cwdr;
        this.ccdrRW = ccdr;
        this.crdrRW = crdr;
        this.cqdrRW = cqdr;
        this.ludrRW = ludr;
        this.flurRW = flur;

        // Overwrites the static log used by every instance.
        dwLog = HistoricalReportingDataManager.instance().getTracingLog();

        // Both settings are read once here, and the lists below use the limit as their initial
        // capacity.
        GROUP_MAX_LIMIT = Settings.instance().getHistDataBatchMaxLimit();
        WRITE_MONITOR_INTERVAL = Settings.instance().getHistRecordsGroupingInterval();        

        // The daemon is created and scheduled inside the constructor, so periodic flushes begin
        // before this thread is started and continue until stopWriting.
        recordGroupingTask = new ClockDaemon("WRITER", dwLog);

        //intialize all the arraylists        
        asdrList = new ArrayList(GROUP_MAX_LIMIT);
        asdrssList = new ArrayList(GROUP_MAX_LIMIT);
        acdrssList = new ArrayList(GROUP_MAX_LIMIT);
        acdrList = new ArrayList(GROUP_MAX_LIMIT);
        chdrList = new ArrayList(GROUP_MAX_LIMIT);
        cfdrList = new ArrayList(GROUP_MAX_LIMIT);
        cldrList = new ArrayList(GROUP_MAX_LIMIT);
        cwdrList = new ArrayList(GROUP_MAX_LIMIT);
        ccdrList = new ArrayList(GROUP_MAX_LIMIT);
        crdrList = new ArrayList(GROUP_MAX_LIMIT);
        cqdrList = new ArrayList(GROUP_MAX_LIMIT);
        ludrList = new ArrayList(GROUP_MAX_LIMIT);
        flurList = new ArrayList(GROUP_MAX_LIMIT);
        
        //set timer task 
        grouping = new Runnable() {

            // Flushes every list in a fixed order, each through its copy helper and writeToDB. The
            // copy is taken under the list's lock and the write happens after the lock is
            // released, so run() can keep adding while a batch is written. Because writeToDB
            // catches a failing write, later types are still flushed.
            public void run() {             
                writeToDB(copyACDR(), acdrRW, acdrTableName); 
                writeToDB(copyCHDR(), chdrRW, chdrTableName); 
                writeToDB(copyCFDR(), cfdrRW, cfdrTableName); 
                writeToDB(copyCLDR(), cldrRW, cldrTableName); 
                writeToDB(copyCWDR(), cwdrRW, cwdrTableName); 
                writeToDB(copyACDRSS(), acdrssRW, acdrssTableName); 
                writeToDB(copyCRDR(), crdrRW, crdrTableName); 
                writeToDB(copyCQDR(), cqdrRW, cqdrTabelName); 
                writeToDB(copyCCDR(), ccdrRW, ccdrTableName); 
                writeToDB(copyASDR(), asdrRW, asdrTableName); 
                writeToDB(copyASDRSS(), asdrssRW, asdrssTableName); 
                writeToDB(copyLUDR(), ludrRW, ludrTableName);                 
                // getFLURcopy returns an empty list rather than null when nothing is pending;
                // writeToDB skips both.
                writeToDB(getFLURcopy(), flurRW, flurTableName);                                                                   
            }
        };
        // Schedules grouping to run every WRITE_MONITOR_INTERVAL on the daemon's own thread.
        recordGroupingTask.executePeriodically("SET", WRITE_MONITOR_INTERVAL, grouping, true);

    }
    
    /**
     * Periodic-flush helper that copies the pending records into a new list and clears the shared
     * one, returning null when nothing is pending. The crdr, cqdr, ccdr, asdr, asdrss and ludr
     * helpers follow the same pattern.
     */
    private ArrayList copyACDR() {
        ArrayList listCopy = null;
        // Copy and clear happen under one lock, so a record added by run() lands either in this
        // batch or in the list for the next one, never between the two.
        synchronized (acdrList) {
            if (acdrList.size() > 0) {
                listCopy = new ArrayList(acdrList);
                acdrList.clear();
            }
        }
        // Null means nothing was pending; writeToDB treats it like an empty batch.
        return listCopy;
    }

    /**
     * Unlike copyACDR, this returns an empty list, not null, when nothing is pending. The capacity
     * hint is read before the lock is taken, so it can differ from the count copied; addAll grows
     * the list as needed and trimToSize drops unused slots.
     */
    private ArrayList copyCWDR() {
        ArrayList listCopy = new ArrayList(cwdrList.size());
        synchronized (cwdrList) {
            if (cwdrList.size() > 0) {
                listCopy.addAll(cwdrList);
                listCopy.trimToSize();
                cwdrList.clear();
            }
        }
        return listCopy;
    }

    /**
     * Same empty-list pattern as copyCWDR, for the agent call snapshot list.
     */
    private ArrayList copyACDRSS() {
        ArrayList listCopy = new ArrayList(acdrssList.size());
        synchronized (acdrssList) {
            if (acdrssList.size() > 0) {
                listCopy.addAll(acdrssList);
                listCopy.trimToSize();
                acdrssList.clear();
            }
        }
        return listCopy;
    }

    /**
     * Same empty-list pattern as copyCWDR, for the hold detail list.
     */
    private ArrayList copyCHDR() {
        ArrayList listCopy = new ArrayList(chdrList.size());
        synchronized (chdrList) {
            if (chdrList.size() > 0) {
                listCopy.addAll(chdrList);
                listCopy.trimToSize();
                chdrList.clear();
            }
        }
        return listCopy;
    }
    
    /**
     * Same empty-list pattern as copyCWDR, for the feedback detail list.
     */
    private ArrayList copyCFDR() {
        ArrayList listCopy = new ArrayList(cfdrList.size());
        synchronized (cfdrList) {
            if (cfdrList.size() > 0) {
                listCopy.addAll(cfdrList);
                listCopy.trimToSize();
                cfdrList.clear();
            }
        }
        return listCopy;
    }
    
    /**
     * Same empty-list pattern as copyCWDR, for the consult leg list.
     */
    private ArrayList copyCLDR() {
        ArrayList listCopy = new ArrayList(cldrList.size());
        synchronized (cldrList) {
            if (cldrList.size() > 0) {
                listCopy.addAll(cldrList);
                listCopy.trimToSize();
                cldrList.clear();
            }
        }
        return listCopy;
    }
    
    private ArrayList copyCRDR() {
        ArrayList listCopy = null;
        synchronized (crdrList) {
            if (crdrList.size() > 0) {
                listCopy = new ArrayList(crdrList);
                crdrList.clear();
            }
        }
        return listCopy;
    }

    private ArrayList copyCQDR() {
        ArrayList listCopy = null;
        synchronized (cqdrList) {
            if (cqdrList.size() > 0) {
                listCopy = new ArrayList(cqdrList);
                cqdrList.clear();
            }
        }
        return listCopy;
    }

    private ArrayList copyCCDR() {
        ArrayList listCopy = null;
        synchronized (ccdrList) {
            if (ccdrList.size() > 0) {
                listCopy = new ArrayList(ccdrList);
                ccdrList.clear();
            }
        }
        return listCopy;
    }

    private ArrayList copyASDR() {
        ArrayList listCopy = null;
        synchronized (asdrList) {
            if (asdrList.size() > 0) {
                listCopy = new ArrayList(asdrList);
                asdrList.clear();
            }
        }
        return listCopy;
    }

    private ArrayList copyASDRSS() {
        ArrayList listCopy = null;
        synchronized (asdrssList) {
            if (asdrssList.size() > 0) {
                listCopy = new ArrayList(asdrssList);
                asdrssList.clear();
            }
        }
        return listCopy;
    }

    private ArrayList copyLUDR() {
        ArrayList listCopy = null;
        synchronized (ludrList) {
            if (ludrList.size() > 0) {
                listCopy = new ArrayList(ludrList);
                ludrList.clear();
            }
        }
        return listCopy;
    }
    
    /**
     * Empty-list pattern like copyCWDR, but without trimToSize, so the copy keeps the capacity
     * read before the lock.
     */
    private ArrayList getFLURcopy() {
        ArrayList listCopy = new ArrayList(flurList.size());
        synchronized (flurList) {
            if (flurList.size() > 0) {
                listCopy.addAll(flurList);
                flurList.clear();
            }
        }
        return listCopy;
    }
    
    /**
     * Writes one batch through its writer. A null or empty batch does nothing, and a null writer
     * only logs, so that batch is dropped. If the write throws, the error is logged and the same
     * batch goes to HistoricalManager for file writing. If that also throws, only a log entry
     * remains. Nothing is rethrown, so run() and grouping carry on with the next record or type.
     */
    private void writeToDB(ArrayList listCopy, RecordWriter recordWr, String tableName) {
        if (null != listCopy && listCopy.size() > 0) {
            if (recordWr != null) {
                try {
                    recordWr.write(listCopy);
                } catch (Exception e) {
                    dwLog.log("DB_RECORD_WRITER_ERROR", 
                            new Object[]{"Error in writing " + tableName + " to DB due to " + e.getMessage()});
					try {
						// The batch and its table name go to the file-writing queue, so a database
						// failure does not simply discard the records.
						HistoricalManager.instance().queueForFileWriting(listCopy, tableName);						
					} catch (Exception g) {
						dwLog.log("DB_RECORD_WRITER_ERROR", new Object[]{"Error in writing the reocrd to data file " + tableName + " due to " + g.getMessage()});
					}
                }
            } else {
                dwLog.log("DB_RECORD_WRITER_ERROR", new Object[]{" RecordWriter " + tableName + " is null, "});
            }
        }
    }

    /**
     * Takes one record at a time from the queue, dispatches it by class, and writes a batch inline
     * when its type's size rule says so. The loop ends on interrupt, either seen at the loop test
     * or thrown by take(). Any other exception is logged with the record and the loop continues.
     */
    public void run() {
        if (dwLog.isEnabled(DEBUG)) {
            dwLog.debug("HistoricalReportingDataWriter: Data writer Thread created ..");
        }
        ArrayList copy;        
        // Set inside a synchronized block and tested after it, so the database write runs without
        // holding the list's lock.
        boolean dumpNowB = false;
        
        while (!interrupted()) {
            Object data = null;
            try {
                // Blocks until a record arrives. An interrupt while waiting throws
                // InterruptedException and ends the loop.
                data = dbQueue.take();                                                 
                
                // Reset for every record so a batch from the previous iteration is never written
                // twice.
                copy = null;
                dumpNowB = false;
                
                // Only the first matching branch runs. If a record class extends another class
                // tested here, its place in this chain decides which list it joins.
                if (data instanceof AgentStateDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (asdrList) {
                        // Check-then-add rule: the list fills to exactly GROUP_MAX_LIMIT and is
                        // written only when the next record arrives. With a limit of 3, records 1
                        // to 3 are added, and record 4 makes a batch of 1 to 3 and starts the list
                        // again with record 4 alone.
                        if (asdrList.size() < GROUP_MAX_LIMIT) {
                            asdrList.add((AgentStateDetailRecord) data);
                        } else {
                            // The elements are copied into the batch, and the same list object
                            // is cleared and reused.
                            copy = new ArrayList(asdrList);
                            asdrList.clear();
                            asdrList.add((AgentStateDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        // Written on this thread after the lock is released, so the timer task can
                        // take the list while this batch is being written.
                        writeToDB(copy, asdrRW, asdrTableName);
                    }
                } else if (data instanceof AgentStateDetailSnapshotRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (asdrssList) {
                        // Same check-then-add rule as the agent state list.
                        if (asdrssList.size() < GROUP_MAX_LIMIT) {
                            asdrssList.add((AgentStateDetailSnapshotRecord) data);
                        } else {
                            copy = new ArrayList(asdrssList);
                            asdrssList.clear();
                            asdrssList.add((AgentStateDetailSnapshotRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, asdrssRW, asdrssTableName);
                    }
                } else if (data instanceof AgentCallDetailSnapshotRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (acdrssList) {
                        // Same check-then-add rule. The batch is built with addAll into a list
                        // sized to the limit, then trimmed.
                        if (acdrssList.size() < GROUP_MAX_LIMIT) {
                            acdrssList.add((AgentCallDetailSnapshotRecord) data);
                        } else {
                             // Here the elements are copied into a new list, and the same list
                             // object is cleared and reused.
                             copy = new ArrayList(GROUP_MAX_LIMIT);                           
                             copy.addAll(acdrssList);
                             copy.trimToSize();
                             acdrssList.clear();
                             acdrssList.add((AgentCallDetailSnapshotRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, acdrssRW, acdrssTableName);
                    }
                } else if (data instanceof ContactHoldDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (chdrList) {
                        // Same check-then-add rule as the agent call snapshot list.
                        if (chdrList.size() < GROUP_MAX_LIMIT) {
                            chdrList.add((ContactHoldDetailRecord) data);
                        } else {                            
                            copy = new ArrayList(GROUP_MAX_LIMIT);  
                            copy.addAll(chdrList);
                            copy.trimToSize();
                            chdrList.clear();
                            chdrList.add((ContactHoldDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, chdrRW, chdrTableName);
                    }
                } else if (data instanceof ContactFeedbackDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (cfdrList) {
                        // Add-then-compare rule, unlike the lists above: the record is added first
                        // and the list is written the moment it holds GROUP_MAX_LIMIT records,
                        // leaving it empty. With a limit of 3, record 3 itself triggers the batch
                        // of 1 to 3. The test is for equality, so a limit of zero or less is never
                        // met and these records wait for the timer.
                        cfdrList.add((ContactFeedbackDetailRecord) data);
                        if (cfdrList.size() == GROUP_MAX_LIMIT) {                            
                            copy = new ArrayList(GROUP_MAX_LIMIT);  
                            copy.addAll(cfdrList);
                            copy.trimToSize();
                            cfdrList.clear();
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, cfdrRW, cfdrTableName);
                    }
                } else if (data instanceof ConsultLegDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (cldrList) {
                        // Same add-then-compare rule as the feedback list.
                        cldrList.add((ConsultLegDetailRecord) data);
                        if (cldrList.size() == GROUP_MAX_LIMIT) {                            
                            copy = new ArrayList(GROUP_MAX_LIMIT);  
                            copy.addAll(cldrList);
                            copy.trimToSize();
                            cldrList.clear();
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, cldrRW, cldrTableName);
                    }
                }else if (data instanceof AgentConnectionDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (acdrList) {
                        // Check-then-add rule, taking the batch through the ArrayList copy
                        // constructor.
                        if (acdrList.size() < GROUP_MAX_LIMIT) {
                            acdrList.add((AgentConnectionDetailRecord) data);
                        } else {
                            copy = new ArrayList(acdrList);
                            acdrList.clear();
                            acdrList.add((AgentConnectionDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, acdrRW, acdrTableName);
                    }
                } else if (data instanceof ContactWrapupDataRecordEntity) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (cwdrList) {
                        // Same check-then-add rule, with the addAll-and-trim copy.
                        if (cwdrList.size() < GROUP_MAX_LIMIT) {
                            cwdrList.add((ContactWrapupDataRecordEntity) data);
                        } else {
                           copy = new ArrayList(GROUP_MAX_LIMIT);                            
                           copy.addAll(cwdrList);
                           copy.trimToSize();
                           cwdrList.clear();
                           cwdrList.add((ContactWrapupDataRecordEntity) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, cwdrRW,  cwdrTableName);
                    }
                } else if (data instanceof ContactCallDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (ccdrList) {
                        // Same check-then-add rule as the connection detail list.
                        if (ccdrList.size() < GROUP_MAX_LIMIT) {
                            ccdrList.add((ContactCallDetailRecord) data);
                        } else {
                            copy = new ArrayList(ccdrList);
                            ccdrList.clear();
                            ccdrList.add((ContactCallDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, ccdrRW, ccdrTableName);
                    }
                } else if (data instanceof ContactRoutingDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (crdrList) {
                        // Same check-then-add rule as the connection detail list.
                        if (crdrList.size() < GROUP_MAX_LIMIT) {
                            crdrList.add((ContactRoutingDetailRecord) data);
                        } else {
                            copy = new ArrayList(crdrList);
                            crdrList.clear();
                            crdrList.add((ContactRoutingDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, crdrRW, crdrTableName);
                    }
                } else if (data instanceof ContactQueueDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (cqdrList) {
                        // Same check-then-add rule; the table name used for this type is
                        // cqdrTabelName.
                        if (cqdrList.size() < GROUP_MAX_LIMIT) {
                            cqdrList.add((ContactQueueDetailRecord) data);
                        } else {
                            copy = new ArrayList(cqdrList);
                            cqdrList.clear();
                            cqdrList.add((ContactQueueDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, cqdrRW, cqdrTabelName);
                    }
                } else if (data instanceof LicenseUtilizationDetailRecord) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (ludrList) {
                        // Same check-then-add rule as the connection detail list.
                        if (ludrList.size() < GROUP_MAX_LIMIT) {
                            ludrList.add((LicenseUtilizationDetailRecord) data);
                        } else {
                            copy = new ArrayList(ludrList);
                            ludrList.clear();
                            ludrList.add((LicenseUtilizationDetailRecord) data);
                            dumpNowB = true;
                        }
                    }
                    if (dumpNowB) {
                        writeToDB(copy, ludrRW, ludrTableName);
                    }
                }else if (data instanceof FlexLicenseUsageEntity) {
                    //If the list reches its max limit then get the copy of all the records
                    //and write it to db
                    synchronized (flurList) {
                        // Add-then-compare rule, as for the feedback and consult leg lists.
                        flurList.add((FlexLicenseUsageEntity) data);
                        if (flurList.size() == GROUP_MAX_LIMIT) {                           
                           copy = new ArrayList(GROUP_MAX_LIMIT);                           
                           copy.addAll(flurList);
                           copy.trimToSize();
                           flurList.clear();                           
                           dumpNowB = true;
                        }                        
                    }
                    if (dumpNowB) {
                        writeToDB(copy, flurRW,  flurTableName);
                    }
                } else {
                    // A record of any other class is logged by class name and dropped, and the
                    // writer carries on.
                    dwLog.log("HRDM_INVALID_RECORD", new Object[]{data.getClass().getName()});
                }
                
            } catch (InterruptedException e) {
                if (dwLog.isEnabled(DEBUG)) {
                    dwLog.debug("HistoricalReportingDataWriter - Data writer thread's sleep is interrupted. " +
                            e.toString());
                }
                // the interrupt flag is cleared by the exception, so leave the loop here
                break;
            } catch (Exception e) {
                // The record's text is logged, or an empty string if take() itself failed, and the
                // loop moves on to the next record.
                dwLog.log("HRDM_DBWRITING_FAILED", new Object[]{(data != null ? data.toString() : ""), e});
            }
        }
        // Reached only after the loop ends by interrupt; records left in dbQueue stay there.
        dwLog.log("HRDM_DBWRITER_STOP");
    }

    /**
     * Interrupts the writer loop, then shuts down the periodic flush and waits for its thread to
     * end, and writes what the lists still hold. Records still in dbQueue are not written.
     */
    public void stopWriting() {
        // Sets this thread's interrupt so a blocked take() throws and run() leaves its loop.
        interrupt();
        try {
            // The field is null after a first call, so a repeated stop only interrupts and skips
            // the joins and the final flush.
            if (recordGroupingTask != null) {
                if (dwLog.isEnabled(DEBUG)) {
                    dwLog.debug(DEBUG, "try stopping the grouping writer thread");
                }
                // The thread handle is taken before shutDown so it can still be joined after the
                // field is cleared.
                com.cisco.executor.Thread t = recordGroupingTask.getThread();
                recordGroupingTask.shutDown();
                recordGroupingTask = null;
                // Waiting for the timer thread means no periodic flush runs at the same time as
                // the final one.
                t.join();
                join(); // then writes what the lists still hold
                // Runs the flush on the caller's thread after both joins, so the lists are read
                // while no other thread adds to them or drains them.
                grouping.run();
                if (dwLog.isEnabled(DEBUG)) {
                    dwLog.debug(DEBUG, " grouping writer thread stopped.");
                }
            }
        } catch (Exception e) {
            // Failures while stopping, including an interrupt during a join, are logged only at
            // debug level. If one happens before grouping.run(), the pending records are not
            // flushed.
            if (dwLog.isEnabled(DEBUG)) {
                dwLog.debug(DEBUG, "stopping grouping writer Thread failed.", e);
            }
        }
    }
}
