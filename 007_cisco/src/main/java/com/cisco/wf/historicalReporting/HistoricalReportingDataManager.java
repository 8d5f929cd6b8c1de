package com.cisco.wf.historicalReporting;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.services.Services;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonEvent;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVREvent;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ClusterMsgMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfframework.engine.core.HistoricalManager;
import com.cisco.wfframework.engine.core.RecordWriter;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HistoricalReportingDataManager implements
ContactListener, RsrcListener , RmonListener, OutboundListener,
LogLevels, LogRealTimeFailures, OutboundIVRListener, Mnemonics, DataStructureMonitor  {

    /**
     * Used both as the tracing facility and the log name, and as the facility of the background
     * threads.
     */
    private static String SUB_FACILITY_NAME = "CRA_HRDM";

    private static final String CAMPAIGN_FOR_CALL = "CAMPAIGN_FOR_CALL";

    private static HistoricalReportingDataManager instance = null;
    private  static Log hrdmLog = null;
    private static WFTracingLog trace = null;

    private RecordWriter asdrRW = null;
    private RecordWriter acdrRW = null;
    private RecordWriter ccdrRW = null;
    private RecordWriter crdrRW = null;
    private RecordWriter cqdrRW = null;
    private RecordWriter rmonRW = null;
    private RecordWriter rmonExtRW = null;

    private Hashtable rsrcTable = new Hashtable(); //used to just keep track of rsrcIDs
    private Hashtable rsrcStateTable = new Hashtable(); //used to just keep track of rsrc states

    private Hashtable ccdrTable = new Hashtable();
    private Hashtable crdrTable = new Hashtable();
    private Hashtable< Integer, CallContact > appContactIDToRmCmContactID = new Hashtable<>();
    private Hashtable acdrTable = new Hashtable();
    private Hashtable cqdrTable = new Hashtable();

    private Hashtable rsrcIdReferenceTable = new Hashtable();
    private Hashtable numericIdTable = new Hashtable();
    private Hashtable stringIdTable = new Hashtable(100);
    private Hashtable rmonRecordTable = new Hashtable();//keeps track of rmon records

    private Vector non_kw_agents = new Vector();

    private int engineState;

    /**
     * Control Disposition Values
     */
    public static byte ABANDONED = 1;
    public static byte HANDLED = 2;
    public static byte DONT_CARE = 3;
    public static byte ABORTED = 4;

    //rejected - ICM reasons to reject a call before the call is
    //delivered to the application
    public static byte REJECT_NO_TRIGGER = 5;
    public static byte REJECT_CHANNELS_NOT_READY = 6;
    public static byte REJECT_TRIGGER_TIMEOUT = 7;
    public static byte REJECT_CHANNELS_BUSY = 8;
    public static byte REJECT_NO_CHANNEL_LICENSE = 9;
    public static byte REJECT_REMOTE_TIMEOUT = 10;
    public static byte REJECT_SOFTWARE_ERROR = 11;
    public static byte REJECT_TRIGGER_MAX_SESSION = 12;
    public static byte REJECT_TRIGGER_FAIL = 13;
    public static byte REJECT_SETUP_TIMEOUT = 14;
    public static byte REJECT_SETUP_FAIL = 15;
    public static byte REJECT_RESOURCE_INVALID = 16;
    public static byte REJECT_RESOURCE_NOT_ACKNOWLEDGING = 17;
    public static byte REJECT_RESOURCE_BUSY = 18;
    public static byte REJECT_CONTACT_NOT_OFFERED = 19;
    public static byte REJECT_UNKNOWN = 20;
    public static byte REJECT_NONE = 21;

    public static byte OUTBOUND_AGENT_REJECTED = 22;
    public static byte OUTBOUND_AGENT_SKIPPED = 23;
    public static byte OUTBOUND_CANCEL_RESERVATION = 24;
     public static byte OUTBOUND_AGENT_RNA = 25;

    public static byte CLEARED = 99;

    public static final  int INCOMING = 1;
    public static final int OUTGOING = 2;
    public static final int INTERNAL = 3;
    public static final  int REDIRECT_IN = 4;
    public static final  int TRANSFER_IN = 5;
    public static final int PREVIEW_OUTBOUND = 6;
    public static final int IVR_OUTBOUND = 7;

    public static final byte AGENT_TYPE = 1;
    public static final byte DEVICE_TYPE = 2;
    public static final byte UNKNOWN_TYPE = 3;


    /**
     * Engine State
     */
    private static final int WRITE_ENGINE_START_TIME = 1;
    private static final int WRITE_ENGINE_STOP_TIME= 2;
    private static final int ACTIVE = 1;
    private static final int STANDBY = 2;

    private static final byte AGENT_BASED_ROUTING = 1;
    private static final byte CSQ_BASED_ROUTING   = 0;

    //CQDR disposition
    public static final byte CQDR_INITIAL_DISPOSITION = 0x0;
    public static final byte CALL_DEQUEUED_FROM_CSQ = 0x3;
    public static final byte CALL_HANDLED_BY_SCRIPT = 0x4;
    public static final byte CALL_HANDLED_BY_OTHER_CSQ = 0x5;

    private static final short DEFAULT_REASON_CODE = 0;

    public static final byte NO_QINDEX = 0;

    // Type codes for OUTBOUND_ATTEMPT Mnemonics.
    private static final short VOICE = 1;
    private static final short FAX_MODEM = 2;
    private static final short ANSWERING_MACH = 3;
    private static final short INVALID = 4;
    private static final short DO_NOT_CALL = 5;
    private static final short WRONG_NUMBER = 6;
    private static final short CUSTOMER_NOT_HOME = 7;
    private static final short CALLBACK = 8;
    private static final short AGENT_REJECT = 9;
    private static final short AGENT_CLOSED = 10;
    private static final short BUSY = 11;
    private static final short AGENT_RNA = 12;

    private static final short OB_XFER = 20;

     private DBIAQConfiguration dbConfig = null;
     private int profileID = 0;
     //Removed counters
     private long removeCCDR = 0;
     private long removeCRDR = 0;
     private long removeACDR = 0;
     private long removeRSRC = 0;
     //Create counters
     private long createCCDR = 0;
     private long  createCRDR = 0;
     private long createACDR = 0;
     private long createRSRC = 0;
     private LinkedQueue dumpToDatabaseQ;
     private static HistoricalReportingDataWriter  dbWritingThread;
     private HRRealTimeStatsDumpThread hrStatsDumpThread = null;
     private  com.cisco.executor.Thread logoffWriter  = null;
     private com.cisco.executor.Thread getProfileIdThread = null;
     /**
      * Both wait intervals are in milliseconds and set the retry spacing of the background
      * threads.
      */
     private static final long LOGOFF_WRITER_WAIT_INTERVAL = 5000;
     private static final long GET_PROFILE_ID_WAIT_INTERVAL = 5000;

     private RIMgr riMgr = RIMgr.instance();


    //****************Constructor******************//

    private HistoricalReportingDataManager() {
    }

    /**
     * Returns the instance - this is a Singleton
     */
    public static HistoricalReportingDataManager instance() {
        // Lazy creation with no lock, so the first call must come from one thread before others
        // use the instance.
        if ( null == instance )
            instance = new HistoricalReportingDataManager();
        return instance;
    }


    /**
     * Prints the contact IDs of the first two keys only when a table holds at least two entries.
     * Otherwise it prints just the size.
     */
    public void checkData(PrintWriter writer)
    {
        long searchKey1 = 0L;
        long searchKey2 = 0L;

        if( ccdrTable.size() >= 2)
        {
            Enumeration keys1 = ccdrTable.keys();

            // Hashtable key order is unspecified, so which two contacts are shown varies.
            searchKey1 = ((CC_CRDRKey)keys1.nextElement()).getContactID();
            searchKey2 = ((CC_CRDRKey)keys1.nextElement()).getContactID();
            writer.println("Size of HRDM.ccdrTable: " + ccdrTable.size() + " contents: " + searchKey1 + ", " + searchKey2);
        }
        else
        {
            writer.println("Size of HRDM.ccdrTable: " +  ccdrTable.size());
        }
        if( crdrTable.size() >= 2)
        {
            Enumeration keys2 = crdrTable.keys();
            searchKey1 = ((CC_CRDRKey)keys2.nextElement()).getContactID();
            searchKey2 = ((CC_CRDRKey)keys2.nextElement()).getContactID();
            writer.println("Size of HRDM.crdrTable: " +  crdrTable.size() + " contents: " + searchKey1 + ", " + searchKey2);
        }
        else
        {
             writer.println("Size of HRDM.crdrTable: " +  crdrTable.size());
        }

        writer.println("Size of HRDM.acdrTable: " +  acdrTable.size());
        writer.println("Size of HRDM.non_kw_agents: " +  non_kw_agents.size());
        writer.println("Size of HRDM.rsrcTable: " +  rsrcTable.size());
        writer.println("Size of HRDM.rsrcStateTable: " +  rsrcStateTable.size());
    }

    /**
     * Initialization
     */
    public final synchronized void init() {
        // Must run first because start() and the writer threads log through hrdmLog, which is only
        // set here.
        initTracingService();
        startHRStatsDumpThread();
        start();
    }



    private void initTracingService()
    {
         WFSubsystemContainer subsysContainer = SubsystemRmCm.instance().getContainer();
         trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
         hrdmLog = Log.getLog(SUB_FACILITY_NAME);
    }

     public void start() {
         hrdmLog.log("HRDM_INIT");
         Services.getServices().getEventQueue().addEventListener(this,
         ContactEvent.class);
         Services.getServices().getEventQueue().addEventListener(this,
         RsrcEvent.class);
         Services.getServices().getEventQueue().addEventListener(this,
         RmonEvent.class);
         Services.getServices().getEventQueue().addEventListener(this,
         OutboundEvent.class);
         // add ivr outbound event listener
         Services.getServices().getEventQueue().addEventListener(this,
         OutboundIVREvent.class);

         HistoricalManager hm = HistoricalManager.instance();
         // Each writer is registered in its own try block, so one failure is logged and leaves
         // only that writer null while the rest still register.
         try {
             ccdrRW = hm.registerRecordClass("ContactCallDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get CCDR record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }
         try {
             acdrRW = hm.registerRecordClass("AgentConnectionDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get ACDR record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }
         try {
             crdrRW = hm.registerRecordClass("ContactRoutingDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get CRDR record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }

         try
         {
             asdrRW = hm.registerRecordClass("AgentStateDetail");
         }
         catch (WFException e)
         {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get ASDR record writer ", e});
         }
         catch (Exception e)
         {
             hrdmLog.log("HRDM_EXCEPTION", new Object[] {e});
         }

         try {
             cqdrRW = hm.registerRecordClass("ContactQueueDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get CQDR record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }
         try {
             rmonRW = hm.registerRecordClass("RemoteMonitoringDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get RMON record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }
         try {
             rmonExtRW = hm.registerRecordClass("MonitoredResourceDetail");
         } catch (WFException e) {
             hrdmLog.log("DB_RECORD_WRITER_ERROR", new Object[] {"Could not get RMONEXT record writer ", e});
         } catch (Exception e) {
             hrdmLog.log("HRDM_EXCEPTION",new Object[] {e});
         }

         //Create the dbConfig object and read the profile id in a separate
         //thread, retrying until it succeeds or the thread is interrupted
         getProfileIdThread = new com.cisco.executor.Thread("GET_PROFILE_ID",
                    "GET_PROFILE_ID",
                    "CRA_HRDM",
                     new Runnable() {
                         public void run() {
                             try {
                                 boolean contLoop = true;
                                // Retries every GET_PROFILE_ID_WAIT_INTERVAL (5000 ms) on SQL or
                                // config errors. An interrupt during the sleep ends the loop
                                // without calling setHrdmInitStatus(true).
                                while(contLoop) {
                                   try {
                                       hrdmLog.debug("Creating DBIAQConfig object in getProfileId thread");
                                       dbConfig = DBIAQConfiguration.getInstance();
                                       hrdmLog.debug("Trying to read profile id");
                                       profileID = dbConfig.getProfileID();
                                       // Runs only after both dbConfig and profileID were obtained
                                       // without an exception.
                                       SubsystemRmCm.instance().setHrdmInitStatus(true);
                                       contLoop = false;
                                   }
                                   catch(SQLException e)
                                   {
                                       hrdmLog.log("HRDM_EXCEPTION",new Object[] {"Creating DBIAQConfig object throws exception", e});
                                       try
                                       {
                                         com.cisco.executor.Thread.sleep(GET_PROFILE_ID_WAIT_INTERVAL);
                                       }catch(InterruptedException ie)
                                        {
                                          contLoop = false;
                                        }
                                   }
                                   catch(ConfigNotFoundException e)
                                   {
                                       hrdmLog.log("HRDM_EXCEPTION",new Object[] {"Creating DBIAQConfig object throws exception", e});
                                       try
                                       {
                                         com.cisco.executor.Thread.sleep(GET_PROFILE_ID_WAIT_INTERVAL);
                                       }catch(InterruptedException ie)
                                        {
                                          contLoop = false;
                                        }
                                   }
                                }
                             }
                             finally {
                                  // Runs on success, on interrupt and on any unchecked exception,
                                  // so offline() and destroy() find null and skip the interrupt
                                  // once the thread is done.
                                  hrdmLog.debug("Setting getProfileIdThread to null");
                                 getProfileIdThread = null;
                             }
                         }
                     });
         getProfileIdThread.start();

         dumpToDatabaseQ = new LinkedQueue();
         //Start the thread that writes the Historical Data to the Database
         dbWritingThread = new HistoricalReportingDataWriter(dumpToDatabaseQ,
                                                             asdrRW,acdrRW, ccdrRW, crdrRW, cqdrRW, rmonRW, rmonExtRW);
         dbWritingThread.start();
         // Stays STANDBY until online() switches it to ACTIVE.
         engineState = STANDBY;
     }


    public void online(boolean isICDEnabled)
    {
        hrdmLog.debug("HRDM online()");
        // The logoff ASDR repair below happens only when ICD is enabled.
        boolean cleanupASDR = isICDEnabled;
       //Repair the logoff ASDRs and write the engine start time in a
       //background thread
       logoffWriter = new com.cisco.executor.Thread("LOGOFF_WRITER",
                    "LOGOFF_WRITER",
                    "CRA_HRDM",
                    new Runnable() {
                        public void run() {
                            boolean contLoop = true;

                            long engineStartTime;
                            // The cluster online time serves both as the upper bound for closing
                            // logoff ASDRs and as the new engine start time written below.
                            long logoffTime = ClusterMsgMgr.instance().getOnlineTime();
                            Timestamp dbEngineStartTime = null;
                            try {
                                while(contLoop) {
                                    try {
                                        //wait until the getProfileId thread has
                                        //created the dbConfig object
                                        while(dbConfig == null)
                                        {
                                            try
                                            {
                                                com.cisco.executor.Thread.sleep(LOGOFF_WRITER_WAIT_INTERVAL);
                                            }
                                            //if the thread gets interrupted while sleeping, then
                                            //it exits
                                           catch(InterruptedException ie)
                                            {
                                                 return;
                                            }
                                        }
                                        hrdmLog.debug("Trying to read profile id");
                                        //re-try in case the 1st attempt failed during HRDM.start()
                                        profileID = dbConfig.getProfileID();

                                        //Read the last engine start time from the db
                                        hrdmLog.debug("Trying to read engine start time");
                                        dbEngineStartTime = dbConfig.readEngineStartTime();
                                        // The stored start time is the lower bound, and logoffTime
                                        // the upper bound, passed to resolveLOGOFFASDRs.
                                        engineStartTime = dbEngineStartTime.getTime();
                                        hrdmLog.log("STARTING_TO_REPAIR_DB");
                                        hrdmLog.debug("old engineStartTime="+engineStartTime+", logoffTime="+logoffTime);

                                        if(cleanupASDR)
                                        {
                                            // Only a SQLException is retried here. An interrupt
                                            // during the sleep returns at once, so the engine
                                            // start time is not written.
                                            while(true)
                                            {
                                                try{
                                                   hrdmLog.debug("Trying to resolve logoff ASDRs");
                                                   //reason code stored on the ASDRs closed here
                                                   Integer temp = new Integer(32764);
                                                   // 32764 fits in a short (max 32767), so shortValue
                                                   // keeps the value unchanged.
                                                   short failureReasonCode = temp.shortValue();

                                                   dbConfig.resolveLOGOFFASDRs(engineStartTime, logoffTime, failureReasonCode);
                                                   break;
                                                }
                                                catch(SQLException e1)
                                                {
                                                    try
                                                    {
                                                    //keep trying to resolve logoff asdrs unless the thread was interrupted
                                                        com.cisco.executor.Thread.sleep(LOGOFF_WRITER_WAIT_INTERVAL);
                                                    } catch(InterruptedException ie1){
                                                        return;
                                                    }
                                                }
                                           }
                                        }
                                        else
                                           hrdmLog.debug("No ICD detected, skipping resolveLOGOFFASDRs");

                                        hrdmLog.log("DONE_REPAIRING_DB");
                                        hrdmLog.debug("new engineStartTime="+logoffTime);
                                        boolean contStartTimeLoop = true;
                                        // An interrupt while retrying ends this loop without the
                                        // engine start time having been written, and the outer
                                        // loop then also ends.
                                        while(contStartTimeLoop) {
                                            try {
                                                hrdmLog.debug("Trying to write engine start time");
                                                dbConfig.writeEngineStartTime(logoffTime);
                                                contStartTimeLoop = false;
                                            } catch (SQLException e2) {
                                                //Do a sleep here and just return if interrupted
                                                try
                                                {
                                                    com.cisco.executor.Thread.sleep(LOGOFF_WRITER_WAIT_INTERVAL);
                                                } catch(InterruptedException ie3){

                                                    contStartTimeLoop = false;
                                                }
                                            }
                                        }
                                        contLoop = false;
                                    }
                                    catch(SQLException e)
                                    {
                                       try
                                       {
                                         com.cisco.executor.Thread.sleep(LOGOFF_WRITER_WAIT_INTERVAL);
                                       }catch(InterruptedException ie)
                                        {
                                          contLoop = false;
                                        }
                                    }
                                }
                            }
                            finally {
                                logoffWriter = null;
                                hrdmLog.debug("setting logoffWriter to null");
                            }
                        }
                    });
        logoffWriter.start();


        //set every resource state in the table that is not 1 to 1
        Enumeration _enum = rsrcStateTable.keys();


        // put only replaces values of keys already present, so the key set being enumerated does
        // not change. Values come from a Hashtable and cannot be null, so the unboxing does not
        // meet null.
        while(_enum.hasMoreElements()) {
            String resID = (String)_enum.nextElement();
            int oldState = (Integer)rsrcStateTable.get(resID);

            if(oldState != 1) {
                rsrcStateTable.put(resID, new Integer(1));
            }

        }
        // Set right after the writer thread starts, not after it finishes, so ACTIVE does not mean
        // the repair is complete.
        engineState = ACTIVE;
    }


    public void offline() {
        hrdmLog.debug("HRDM.offline()");
        // Interrupting the background threads is how they stop. They observe the interrupt while
        // sleeping between retries.
        engineState = STANDBY;
        if(logoffWriter != null) {
             logoffWriter.interrupt();
        } else
            hrdmLog.debug("logoffwriter is null");
        if(getProfileIdThread != null) {
             getProfileIdThread.interrupt();
        } else
            hrdmLog.debug("getProfileIdThread is null");


    }

    public void destroy() {
        hrdmLog.log("HRDM_STOP");
        // Listeners are removed before the queue is drained, so events arriving during the wait no
        // longer reach this manager.
        Services.getServices().getEventQueue().removeEventListener(this,
                ContactEvent.class);
        Services.getServices().getEventQueue().removeEventListener(this,
                RsrcEvent.class);
        Services.getServices().getEventQueue().removeEventListener(this,
                RmonEvent.class);
        //remove outbound event listener
        Services.getServices().getEventQueue().removeEventListener(this,
                    OutboundEvent.class);
        // remove ivr outbound event listener
        Services.getServices().getEventQueue().removeEventListener(this,
                    OutboundIVREvent.class);
        //ensure that we don't have items waiting in the queue before destroying
        long waitingPeriod = SubsystemRmCm.instance().getDbWriteWaitingPeriod();
        // Polls once per second until the queue is empty or the configured period runs out. For
        // example, 5500 ms gives 4500, 3500, 2500, 1500, 500, then -500, so it stops after six
        // sleeps. If the queue is not empty, there is always at least one sleep, even with a
        // period of zero or less.
        while(dumpToDatabaseQ.peek() != null)
        {
            try
            {
                //wait in chunks of 1s for the items in the queue to go down to 0
                com.cisco.executor.Thread.sleep(1000L);
                waitingPeriod -= 1000L;
                //if the wait period exceeds the configured value, then bail out
                if(waitingPeriod <= 0)
                    break;
            }
            catch(InterruptedException ie)
            {
                hrdmLog.debug("Interrupted while waiting for RmCm Historical Data in the Queue to be written to the DB");
                break;
            }
         }
         //stop the Historical Reporting Real Time Statistics Dump Thread
         stopHRStatsDumpThread();

         //Stop the thread that writes records to the database
         dbWritingThread.stopWriting();
         // Also covered here in case destroy() runs without a prior offline().
         if(logoffWriter != null) {
             logoffWriter.interrupt();
         }
         if(getProfileIdThread != null) {
             getProfileIdThread.interrupt();
         }
    }

    public Log getTracingLog() {
        return hrdmLog;
    }

    /**
        *
        * Class to represent a composite key to be stored in a hashtable
        *
        */

         public class CC_CRDRKey  {

                private int contactID;
                private short sessionSeqNr;

                CC_CRDRKey(int contact, short session)
                {
                    contactID = contact;
                    sessionSeqNr = session;
                }

                public long getContactID()
                {
                    return contactID;
                }

                public short getSessionSeqNr() {
                    return sessionSeqNr;
                }


                /**
                 * Two keys are equal only when both contactID and sessionSeqNr match. The int
                 * contactID is widened to long before comparing.
                 */
                public boolean equals(Object obj) {
                    boolean returntype = false;
                    if (obj instanceof CC_CRDRKey)  {
                        CC_CRDRKey cc_crdrObj = (CC_CRDRKey)obj;
                        if (cc_crdrObj.getContactID() == this.contactID && cc_crdrObj.getSessionSeqNr() == this.sessionSeqNr) {
                            returntype = true;
                        }
                    }
                    return returntype;
                }

                /**
                 * Every key returns the same hash, so all keys share one bucket and lookups fall
                 * back to equals. Any new hashCode must still match equals on contactID and
                 * sessionSeqNr.
                 */
                public int hashCode() {
                    return 1;
                }

      }

    //queues a record for the database writer thread
         private void DumpRecordToQueue(Object o) {
             try {
                 dumpToDatabaseQ.put(o);
             }
             catch(IllegalArgumentException e){hrdmLog.debug("can not write record (null) "+ e.toString());}
             catch(InterruptedException e){hrdmLog.debug("Interrupted while queueing up record "+ e.toString());}
         }

         /**
          * Returns once the record is queued, before it reaches the database.
          */
         public void writeASDRToDatabase(AgentStateDetailRecord asdr)
         {
            hrdmLog.debug("writeASDRToDatabase");
            DumpRecordToQueue(asdr);
         }
}
