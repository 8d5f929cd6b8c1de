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
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.persistence.entities.MonitoredResourceDetailRecord;
import com.cisco.persistence.entities.RemoteMonitoringDetailRecord;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsReserveEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.LinkedList;
import java.util.ListIterator;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRDialingListData;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import java.util.Iterator;
import java.util.List;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactRejectedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.ContactBadCallEvent;
import com.cisco.wf.subsystems.events.ContactOriginatedEvent;
import com.cisco.wf.subsystems.events.ContactSessionChangedEvent;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.EndMonitoringEvent;
import com.cisco.wf.subsystems.events.InitMonitoringEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.StartMonitoringCallEvent;
import com.cisco.wf.subsystems.events.StartMonitoringEvent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import java.util.Map;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.session.SessionContext;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import java.util.NoSuchElementException;
import com.cisco.persistence.entities.HistoricalRecord;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRContact;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRResponseEvent;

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
        if (hrdmLog == null) {
            return; // init never ran (RmCm's init stopped before it): nothing to stop
        }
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


    /**
     * ACDRKey
     *
     * A class to define a key used by AgentConnectionDetailRecord
     */
    public class ACDRKey
    {

        private short sessionSeqNr;
        
        private int rsrcID;
        
        private int contactID;

        ACDRKey(int contactID, short sessionSeqNr, int rsrcID)
        {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
            this.rsrcID = rsrcID;
        }

        public short getSessionSeqNr()
        {
            return sessionSeqNr;
        }
        public int getContactID()
        {
            return contactID;
        }

        public int getRsrcID()
        {
            return rsrcID;
        }


        public boolean equals (Object obj)
        {
            if(obj instanceof ACDRKey){
                ACDRKey acdrObj = (ACDRKey) obj;
                if ((acdrObj.getContactID() == contactID)
                &&  (acdrObj.getSessionSeqNr() == sessionSeqNr)
                &&  (acdrObj.getRsrcID() == rsrcID))   
                    {               
                    return true;
                    }
            }
                return false;            
        }
        
        public int hashCode()
        {
           // As in CC_CRDRKey, the constant hash stays consistent with equals. A replacement must
           // use only contactID, sessionSeqNr and rsrcID.
           return 1;
        }

    }

    
    public void writeCCDRToDatabase(ContactCallDetailRecord ccdr)
    {
	
                    hrdmLog.debug("writeCCDRToDatabase");               
                
                    // A negative connect time is stored as 1.
                    if ( ccdr.getConnectTime().shortValue() < 0) {
                        ccdr.setConnectTime( (short) 1); 
                    }  

                    // Each connected agent is unlinked from this record whether the record is then
                    // written or skipped.
                    int [] rsrcs = ccdr.getConnectedAgents();
                    for ( int i = 0; i < rsrcs.length; i++) {
                          removeFromListForRsrcID (ccdr, rsrcs[i]);
                    }
		    

					// skip handled call legs that have no destination, called or original called number
					String tmpDestinationDN = ccdr.getDestinationDN() ;
					String tmpCalledNumber = ccdr.getCalledNumber() ;
					String tmpOrigCalledNumber = ccdr.getOrigCalledNumber() ;
					
					// Skipped legs are still removed from ccdrTable below.
					if( (ccdr.getContactDisposition() == HANDLED ) &&
					    ( (tmpDestinationDN == null || tmpDestinationDN.isEmpty() ) ) &&
					    ( (tmpCalledNumber == null || tmpCalledNumber.isEmpty() ) ) &&
					    ( (tmpOrigCalledNumber == null || tmpOrigCalledNumber.isEmpty() ) ) 
					  )
					{
					    hrdmLog.debug("writeCCDRToDatabase : Not writing CCDR because it is an empty call leg with no called/destination number : " + ccdr.toString() );
					}
					else
					{
					    hrdmLog.debug("writeCCDRToDatabase : " + ccdr.toString() );
						DumpRecordToQueue(ccdr);
					}
					
					// The record leaves ccdrTable whether or not it was written. The key pairs
					// contactID with the session sequence number, as CC_CRDRKey.equals compares
					// them.
					ccdrTable.remove(new CC_CRDRKey(ccdr.getContactID(), ccdr.getContactCallDetailPK().getSessionSeqNum()) ) ;
        hrdmLog.debug("CCDR out of table " + removeCCDR++);        
		        
    }
    
    
    public void writeCRDRToDatabase(ContactRoutingDetailRecord crdr)
    {
                    hrdmLog.debug("writeCRDRToDatabase: ");
                    if ( crdr.getQueueTime().shortValue() < 0) { 
                        crdr.setQueueTime( (short) 1);
                    }                                          
                    // 0 means no resource was presented, so nothing is unlinked.
                    if ( crdr.getPresentedRsrcID() != 0 ) {
                         removeFromListForRsrcID (crdr, crdr.getPresentedRsrcID());
                    }                                                  
		    
                    DumpRecordToQueue(crdr);
		
    }
    
    
    
    public void writeACDRToDatabase(AgentConnectionDetailRecord acdr)
    {
                    hrdmLog.debug("writeACDRToDatabase : " + acdr.toString() );
           
                    // Each of the four durations is checked separately; any negative one becomes
                    // 1.
                    if ( acdr.getHoldTime().shortValue() < 0) {
                        acdr.setHoldTime( (short) 1);
                    }
                    if ( acdr.getTalkTime().shortValue() < 0) {
                        acdr.setTalkTime( (short) 1);
                    }
                    if ( acdr.getRingTime().shortValue() < 0) {
                        acdr.setRingTime( (short) 1);
                    }
                    if ( acdr.getWorkTime().shortValue() < 0) {
                        acdr.setWorkTime( (short) 1);
                    }
                    
                    DumpRecordToQueue(acdr);
		       
    }
    
    
    public void writeLUDRToDatabase(com.cisco.persistence.entities.LicenseUtilizationDetailRecord ludr)
    {
        hrdmLog.debug("writeLUDRToDatabase");
        DumpRecordToQueue(ludr);
    }

    public void writeFLURToDatabase(com.cisco.persistence.entities.FlexLicenseUsageEntity flur)
    {
        hrdmLog.debug("writeFLURToDatabase");
        DumpRecordToQueue(flur);
    }

    public void writeCQDRToDatabase(ContactQueueDetailRecord cqdr)
    {
                    if ( hrdmLog.isEnabled (DEBUG) ) hrdmLog.debug("writeCQDRToDatabase");
                    
                    if ( cqdr.getQueueTime().shortValue() < 0) {
                         cqdr.setQueueTime( (short) 1);
                    }
                     
                    DumpRecordToQueue(cqdr);
		    
    }
    
    
    public void writeRMONRToDatabase(RemoteMonitoringDetailRecord rmonr)
    {
	    hrdmLog.debug("HRDM:RMON:writeRMONoDatabase for supervisor: "+rmonr);
            DumpRecordToQueue(rmonr);
	    
    }
    
    
    public void writeRMONEXTRToDatabase(MonitoredResourceDetailRecord rmonr)
    {
	  
        hrdmLog.debug("HRDM:RMON:writeRMONEXToDatabase for supervisor: "+rmonr);
	DumpRecordToQueue(rmonr);
	  
    }
    
      
 
    
    public synchronized void rsrcAdded(RsrcEvent event)
    {
	    RsrcAddedEvent rEvent = (RsrcAddedEvent)event;
	    String resourceID = rEvent.getRsrcID();
	    String resourceName = rEvent.getRsrcName();
	    short reasonCode = 0; //!! needs to be updated
	    	      
	    hrdmLog.debug("rsrcAdded - resource: "+resourceID+", resource name: "+resourceName);
	    //Touch created ASDRs only if get LOGOn after
            rsrcStateTable.put (resourceID, new Integer (1));
	    
	    // Both directions are kept, string ID to numeric ID and numeric ID back to string ID. A
	    // second add with the same IDs overwrites both.
	    numericIdTable.put (resourceID, new Integer(event.getNumericID()));
	    stringIdTable.put (event.getNumericID(), resourceID);
    }

    public synchronized void rsrcsAdded(RsrcEvent event)
    {
        RsrcsAddedEvent rEvent = (RsrcsAddedEvent)event;
	Agent[] agents = rEvent.getAgents();
        for (int i=0; i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
	    short reasonCode = 0; //!! needs to be updated
	    
	    hrdmLog.debug("rsrcAdded - resource: "+resourceID +", resource name: "+resourceName);
	    //Touch created ASDRs only if get LOGOn after
            rsrcStateTable.put (resourceID, new Integer (1));
	    numericIdTable.put (resourceID, new Integer(agents[i].getNumericID()));
	    stringIdTable.put (agents[i].getNumericID(), resourceID);
        }
    }

    public synchronized void rsrcModified(RsrcEvent event)              
    {
        RsrcModifiedEvent rEvent = (RsrcModifiedEvent)event;
	String resourceID = rEvent.getRsrcID();
	String resourceName = rEvent.getRsrcName();
		
	hrdmLog.debug("rsrcModified - resource: "+resourceID +", resource name: "+resourceName);

	Integer oldNumID =  (Integer)numericIdTable.get (resourceID);
	numericIdTable.put (resourceID, new Integer(event.getNumericID()));
	stringIdTable.put (event.getNumericID(), resourceID);
	// The resource must have been added first. Otherwise oldNumID is null and intValue throws
	// before modifyRsrc runs, although both tables are already updated.
	modifyRsrc (oldNumID.intValue(), event.getNumericID());
    }

    public synchronized void rsrcsModified(RsrcEvent event)              
    {
        RsrcsModifiedEvent rEvent = (RsrcsModifiedEvent)event;
	Agent[] agents = rEvent.getAgents();
        for (int i=0; i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
		
	    hrdmLog.debug("rsrcModified - resource: "+resourceID +", resource name: "+resourceName);

	    Integer oldNumID =  (Integer)numericIdTable.get (resourceID);
	    int newNumID = agents[i].getNumericID();
	    numericIdTable.put (resourceID, new Integer(newNumID));
	    stringIdTable.put (newNumID, resourceID);
	    // Same precondition as rsrcModified: an agent never added gives a null oldNumID, and the
	    // loop stops with an exception at that agent.
	    modifyRsrc (oldNumID.intValue(), newNumID);
        }
    }

    public synchronized void rsrcsReserved(RsrcEvent event)
    {
	RsrcsReserveEvent rEvent = (RsrcsReserveEvent)event;
        Agent[] agents = rEvent.getAgents();
        for (int i=0;i<agents.length;i++) {
	   String resourceID = agents[i].getID();
           Resource rsrc = RsrcMgr.instance().getResource(resourceID);
           int  reasonCode = 0; //!! needs to be updated
           int esdID = 0;  //!! needs to be updated
           // A reservation is recorded as state 9 through the normal state change path. The nested
           // call re-enters this object's monitor, which the thread already holds.
           RsrcStateChangedEvent ev = new RsrcStateChangedEvent(rsrc, reasonCode, esdID);
           ev.setState(9);           
           rsrcStateChanged(ev);
        }
    }

    
    public synchronized void rsrcStateChanged (RsrcEvent event)
    {
	 RsrcStateChangedEvent rEvent = (RsrcStateChangedEvent)event;
         
         int newState = rEvent.getState();
         
	 String rsrcId = rEvent.getRsrcID();
         int resourceID = getNumericID(rsrcId);
	 byte eventType = 0;	 
	 boolean writeASDR = true;
                  
         short reasonCode = 0;
                  
         int reasonCodeFromEv = rEvent.getEventReasonCode();
         
         // Only positive codes are kept. The cast to short wraps codes above 32767, so 32768
         // becomes -32768, while 32764 passes through unchanged and is matched below.
         if ( reasonCodeFromEv > 0) // if reasonCode is a valid number (non-zero), convert to short type
                 reasonCode = (short) reasonCodeFromEv;
                             
         // no ASDR record is written for reason code 32764
         if ( reasonCode == 32764 )
                 writeASDR = false;
          
         // local time zone offset, including daylight saving time, in milliseconds
         Calendar calendar = new GregorianCalendar();
         // At UTC+1 with daylight saving in force, this is 3,600,000 + 3,600,000 = 7,200,000 ms,
         // which createASDR turns into 120 minutes.
         int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
         hrdmLog.debug("rsrcStateChanged -: offset= " + offset);           
            
         long msGMC = event.getTime().getTime();                          
	 Timestamp timestamp = new Timestamp(msGMC);
	 
         hrdmLog.debug("rsrcStateChanged - resource: "+resourceID+", new state: "+newState);
                         
         int oldState = 0;
	 
	 // The whole method already holds this object's lock. The rsrcStateTable lock is released
	 // before the rsrcTable lock is taken, so the two are never held together.
	 synchronized (rsrcStateTable)
         {
            if (rsrcStateTable.containsKey (rsrcId))
            {
		    oldState = ((Integer)rsrcStateTable.get (rsrcId)).intValue();
		    
		    // 1 is the value rsrcAdded seeds. So only the first move to state 2 after an add (or
		    // after a state 1 event) writes a logon record.
		    if (oldState == 1 && newState == 2) {
			    eventType = 1; //Resource Logon
			    // the logon record is stamped 2ms before the state change
			    long msGMCLOGON = msGMC - 2;
			    Timestamp timestampLOGON = new Timestamp(msGMCLOGON);
			    createASDR (resourceID, timestampLOGON, offset, eventType, (short) 0, profileID);
			    // The agent stays in non_kw_agents until a state 1 event removes it below.
			    non_kw_agents.addElement( new Integer( resourceID));
			    hrdmLog.debug("rsrcStateChanged - added "+resourceID+" to non_kw_agents");
                       }
		       
		    // The entry is removed after it is read, and only states 1 to 9 put it back below.
		    // After any other state, the next event finds no entry, logs the missing RsrcAdded and
		    // keeps oldState at 0.
		    rsrcStateTable.remove (rsrcId);
            }
	    else
            {
		    hrdmLog.debug ("HistoricalReporting did not receive a RsrcAdded event for the resource " + rsrcId);
	    }
		  
	 }
	 
         Integer resource_ID = new Integer (resourceID);

	 
         synchronized (rsrcTable)
         {
		 // get the ACDR for this resource
		 AgentConnectionDetailRecord acdr = getACDR (resource_ID);

		 // State to event type: 1 gives 7, 2 gives 2, 3 gives 3, 4 gives 5, 8 gives 6 and 9 gives
		 // 4. States 5 to 7 and any other state write no ASDR.
		 switch (newState)
		 {
			case 1:
                                rsrcStateTable.put (rsrcId, new Integer (newState));		
			        eventType = 7;
				
				if (rsrcTable.containsKey (resource_ID))
				{
				    //note:  set disconnection flag before moving the records to disconnected Q
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				    int listLength = (ccdrList != null) ? ccdrList.size() : 0;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					// A CCDR is written only once the call and all its agents are disconnected and
					// it is not an IVR outbound call. Other CCDRs are left for later events.
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }

				    if (acdr != null) {
					    // Work time is whole seconds since state 8 set the start: a start of
					    // 10,000 ms and an event at 55,500 ms give 45. The short cast wraps above
					    // 32767 s, so 40,000 s becomes -25,536, which writeACDRToDatabase then
					    // stores as 1.
					    if ( acdr.getStartWorkTime() != 0 )
						acdr.setWorkTime( (short) (int)( (msGMC - acdr.getStartWorkTime()) / 1000 )); 
					    
					    // A disconnected ACDR is written and dropped from both tables. Otherwise
					    // it only gets the state event flag and stays.
					    if ( acdr.getDisconnected()) {
						    writeACDRToDatabase(acdr);
						    
						    // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);                                                     
											   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
									
				    }
				}	
				
				// This runs for every state 1 event, with or without a table entry. removeElement
				// does nothing when the ID is absent, and Integer matches by value.
				non_kw_agents.removeElement( new Integer( resourceID));
				hrdmLog.debug("rsrcStateChanged - removed "+resourceID+" from non_kw_agents");
				break;
			
			case 2:
                                rsrcStateTable.put (rsrcId, new Integer (newState));
                                eventType = 2;
				if (rsrcTable.containsKey (resource_ID))
				{
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null) ? ccdrList.size() : 0 ;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() != 0 )
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000 ));
					    
					    if ( acdr.getDisconnected()) {
						    writeACDRToDatabase(acdr);
						    
					            // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);                                                     
						    						   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
									
				    }
				}
				
				break;
			        
			case 3:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 3;
				if (rsrcTable.containsKey (resource_ID)) 
				{
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null)? ccdrList.size() : 0;
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() != 0 ) 
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000 ));
					
					    if ( acdr.getDisconnected()) {
						    
						    writeACDRToDatabase(acdr);
						    
					            // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);
						  
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
					
				    }   
				}
				
			break;
			
			case 4:
		                rsrcStateTable.put (rsrcId, new Integer (newState));		
			        eventType = 5;
                                //do not write the ASDR if the previous state was 5, 6 or 7
                                if ( (oldState == 7) || (oldState == 5) || (oldState == 6))  {
                                    writeASDR = false;
                                         
                                }
			        break;
			
			case 5:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 6:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 7:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				writeASDR = false;
				break;
			
			case 8:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 6;
				// State 8 only records the work start. States 1, 2, 3 and 9 turn it into work
				// time.
				if (acdr != null)
                                    acdr.setStartWorkTime (msGMC);
				break;
			
			case 9:
				rsrcStateTable.put (rsrcId, new Integer (newState));
				eventType = 4;
				if (rsrcTable.containsKey (resource_ID)) 
				{    
                                    //note:  set disconnection flag before moving the records to disconnected Q					 
				    ArrayList ccdrList = setCCDRsDisconnected (resource_ID);				    
				     
				    int listLength = (ccdrList != null)? ccdrList.size() : 0; 
				    
				    for ( int i = 0; i <listLength; i++) { 
					ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrList.get(i);
					
					if ( ccdr.getDisconnected() && 
					     ccdr.getAgentsDisconnected() &&
					     !ccdr.isIVROutbound())  {
					     
						 writeCCDRToDatabase(ccdr);					        
					}
				    }
				    
				    if (acdr != null) {
					    // Same work time rule and short wrap as for state 1.
					    if ( acdr.getStartWorkTime() !=0 )
						acdr.setWorkTime( (short) ((msGMC - acdr.getStartWorkTime()) /1000)); 
					    
					    if ( acdr.getDisconnected()) {
					    
						    writeACDRToDatabase(acdr);
						    
						     // remove the acdr record from rsrcTable and acdrTable
						    rsrcTable.remove(resource_ID);		
						    hrdmLog.debug("RSRC out of table " + removeRSRC++);
                                                    						   
						    removeACDRFromTables(new ACDRKey(acdr.getContactID(), acdr.getAgentConnectionDetailPK().getSessionSeqNum(), resourceID), acdr, resourceID);					   
						    
					    } else {
					      // mark the ACDR as having received a state event
						 acdr.setStateEvent(true);
					    }
							
				    } 		 
				}	 
				
		                break;	  
			
			default:
                                writeASDR = false;
				break;
		 } //switch
	 }// sync(rsrcTable)

	 // Write ASDR
	 if( writeASDR )
		 createASDR (resourceID, timestamp, offset, eventType, reasonCode, profileID);
 
  }

    /**
     * This only logs. The id and state tables keep the resource's entries.
     */
    public synchronized void rsrcDeleted(RsrcEvent event)
    {
	    RsrcDeletedEvent rEvent = (RsrcDeletedEvent)event;
	    String resourceID = rEvent.getRsrcID();
	    String resourceName = rEvent.getRsrcName();
	
	    hrdmLog.debug("rsrcDeleted - resource: "+resourceID+", resource name: "+resourceName);
    }
    
    /**
     * Like rsrcDeleted, this only logs; no table entry is removed.
     */
    public synchronized void rsrcsDeleted(RsrcEvent event)
    {
        RsrcsDeletedEvent rEvent = (RsrcsDeletedEvent)event;
        Agent[] agents = rEvent.getAgents();
        for (int i=0;i<agents.length;i++) {
	    String resourceID = agents[i].getID();
	    String resourceName = agents[i].getName();
		
	    hrdmLog.debug("rsrcDeleted - resource: "+resourceID+", resource name: "+resourceName);
        }
    }


    /**
     * createASDR
     *
     * @param resourceID   Resource Identifier
     * @param timestamp    Timestamp for the agent state change
     * @param offset       Time zone offset in milliseconds
     * @param eventType    The agent state event type
     * @param reasonCode   reason code
     * @param profileID 	profileID
     *
     */ 
   public void createASDR(int resourceID, Timestamp timestamp, int offset, byte eventType, short reasonCode, int profileID)
   {
          // The offset is stored in whole minutes: 7,200,000 ms gives 120 and -18,000,000 ms gives
          // -300. Any part of a minute is dropped by the integer division.
          AgentStateDetailRecord asdr = new AgentStateDetailRecord(resourceID, timestamp, (short)(offset/60000), eventType, reasonCode, profileID);
          writeASDRToDatabase(asdr);
   }

    /*
     * Key for the cqdr table. The key is unique for targetIDs
     * Unique combination of targetIDs, targetType and qIndex
     */
    public class QueueKey {
        private int targetID;
        private byte targetType;
        private byte qIndex;
        QueueKey(int targetID, byte targetType, byte qIndex) {
            this.targetID = targetID;
            this.targetType = targetType;
            this.qIndex = qIndex;
        }
        public int getTargetID() {
            return targetID;
        }
        public byte getTargetType() {
            return targetType;
        }
        public byte getQIndex() {
            return qIndex;
        }
        public void setQIndex( byte index) {
            qIndex = index;
        }
        public boolean equals(Object obj) {
            boolean returntype = false;
            if (obj instanceof QueueKey) {
                QueueKey queueObj = (QueueKey)obj;
                if ((queueObj.getTargetID() == targetID) &&
                        (queueObj.getTargetType() == targetType ) &&
                        (queueObj.getQIndex()  == qIndex) )
                    returntype = true;
            }
            return returntype;
        }

        /**
         * Same constant hash as the other keys; the rule about equal keys and equal hashes applies
         * here too.
         */
        public int hashCode() {
            return 1;
        }
    }
    /*
     * Groups a contact's crdrList and cqdrTable into a single object,
     * so that both can be stored under one key
     */
    public class CR_CQDRBucket {
        private LinkedList crdrList = null;
        private Hashtable cqdrTable = null;
        CR_CQDRBucket () {
        }
        public void setCRDRList(LinkedList crdrList) {
            this.crdrList = crdrList;
        }
        public void setCQDRTable(Hashtable cqdrTable) {
            this.cqdrTable = cqdrTable;
        }
        public LinkedList getCRDRList() {
            return crdrList;
        }
        public Hashtable getCQDRTable() {
            return cqdrTable;
        }
    }
    public synchronized void contactCreated(ContactEvent event) {
        try {
            Calendar c = new GregorianCalendar();
            // The offset is in milliseconds and covers daylight saving. For example, -18000000 +
            // 3600000 = -14400000 ms, which is stored as -240 minutes further down.
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            long msGMC = event.getTime().getTime();
            Timestamp tsGMC = new Timestamp(msGMC);
            ContactCreatedEvent ev = (ContactCreatedEvent) event;
            CallEventData data = event.getCallEventData();
            // skip events that are flagged to be ignored for reporting
            if ( data != null && data.getReportingIgnoreIEFEventFlag()) {
                return;
            }
            Contact contact = ev.getContact().getAppContact();
            int contactID = ev.getContact().getICDContactID();
            com.cisco.call.CallContact callContact = (com.cisco.call.CallContact) contact;

            hrdmLog.debug(XDEBUG, callContact.toString());

            //For CCDR key always use rmcmContact
            long sessionID = this.getSessionId(ev.getContact());
            // The key uses this sequence number. contactPresented rebuilds the key from the
            // event's sequence number, so the two must agree for it to find this record.
            short sessionSeqNr = (short)this.getSeqNum(ev.getContact());
            short nodeID = this.getNodeId(ev.getContact());

            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("contactCreated - contactID: " + contactID +
                              ", sessionSeqNr: " + sessionSeqNr +
                              ", sessionID: " + sessionID +
                              ", nodeID: " + nodeID);

            ContactCallDetailRecord ccdr =
                new ContactCallDetailRecord(sessionID,
                                            sessionSeqNr,
                                            nodeID,
                                            profileID,
                                            contactID,
                                            ev.getContact().getICDContactIDStr());
            ccdr.setStartDateTime(tsGMC);
            ccdr.setStartDateTimeMilliSec ( msGMC ) ;
            // store the protocol call refs in the CCDR
            getAndStoreProtocolCallRefs(callContact,ccdr);

            ccdr.setGmtOffset((short)(offset / (60*1000)));
            String origCalledNr  = callContact.getOriginalCalledNumber();
            if (origCalledNr != null) {
                ccdr.setOrigCalledNumber(origCalledNr);
            }
            String calledNr = callContact.getCalledNumber();
            setCalledNumber(ccdr, calledNr);

            String origDN = null;
            switch(ev.getOriginatorType()) {
            case 0:
                ccdr.setOriginatorType((short)1);
                int origID = getNumericID(ev.getOriginatorId());
                ccdr.setOriginatorID(origID);
                origDN = data.getCallingDevice();
                setOriginatorDN(ccdr, origDN);
                ccdr.setContactType((short)2); //Call was originated by agent
                break;
            case 1:
                ccdr.setOriginatorType((short)2);
                origDN = callContact.getCallingNumber();
                ccdr.setOriginatorDN(origDN);
                ccdr.setOriginatorID(-1);
                break;
            case 2:
                ccdr.setOriginatorType((short)3);
                origDN = callContact.getCallingNumber();
                ccdr.setOriginatorDN(origDN);
                ccdr.setOriginatorID(-1);
                break;

            default:
            }
            // set the application info
            setApplicationInfo(ccdr, contact);

            // set the call variables
            setCallVariables(ccdr, contact);

            // The type settings below overwrite each other in order. A call with a campaign, a
            // fake call ID and ACMI type 18 ends with contact type 6, not 7.
            Integer campaignID = (Integer)contact.getSession().getContext().get("CAMPAIGN_FOR_CALL");
            hrdmLog.debug("contactCreated - (Integer)contact.getSession().getContext().get(CAMPAIGN_FOR_CALL) = " + campaignID);
            if (campaignID != null) {
                ccdr.setIVROutbound();
                hrdmLog.debug("contactCreated - its an IVR Outbound Call");
                ccdr.setContactType((short)7);
                hrdmLog.debug("contactCreated - Setting contactType to IVR_OUTBOUND");
                ccdr.setCampaignID(campaignID.intValue());
                hrdmLog.debug("contactCreated - Setting campaignID to " + campaignID);
            }

            //If this is a preview reservation call
            //then the call event will have the fakeCallID
            CallEventData callEventData = ev.getCallEventData();
            boolean obReservationCall = false;
            if( callEventData != null && callEventData.getFakeCallID() != null) {
                hrdmLog.debug("contactCreated - reservationCall");
                obReservationCall = true;
                ccdr.setOutbound();
                ccdr.setContactType((short)6);
                hrdmLog.debug("CCDR set contactType to PREVIEW_OUTBOUND (callEventData)");
            }
            else {
                hrdmLog.debug("contactCreated - NOT reservationCall");
            }
            // a preview outbound ACMI call type also marks the call as preview outbound
            if(((CallContact)ev.getContact()).getACMICallType() == 18) {
                ccdr.setOutbound();
                ccdr.setContactType((short)6);
                hrdmLog.debug("CCDR set contactType to PREVIEW_OUTBOUND (acmi)");
            }
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
            ccdrTable.put(key, ccdr);
            // The counter advances on every stored record whatever the log level, because Java
            // builds the string before debug is called.
            hrdmLog.debug("CCDR in table " + createCCDR++);
        }
        catch(Exception  e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactCreated - throws exception ", e});
        }
    }

    public synchronized void contactPresented(ContactEvent event) {
        try {
            Calendar c = new GregorianCalendar();
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            long msGMC = event.getTime().getTime();
            Timestamp tsGMC = new Timestamp(msGMC);
            ContactPresentedEvent ev = (ContactPresentedEvent) event;
            Contact contact = ev.getContact().getAppContact();
            int contactID = ev.getContact().getICDContactID();
            com.cisco.call.CallContact callContact = (com.cisco.call.CallContact) contact;
            long sessionID = this.getSessionId(ev.getContact());
            short sessionSeqNr = (short)ev.getSeqNum();
            short nodeID = this.getNodeId(ev.getContact());

            hrdmLog.debug("contactPresented - contactID: " + contactID +
                          ", sessionSeqNr: " + sessionSeqNr +
                          ", sessionID: " + sessionID +
                          ", nodeID: " + nodeID);
            hrdmLog.debug("contactPresented destDN = " + ev.getPresentedNumber());
            // do we have a ccdr?
            ContactCallDetailRecord ccdr = null;
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
            Object ob = ccdrTable.get(key);
            // No record exists under the exact key. The search below looks at lower sequence
            // numbers of the same contact for a record made after a redirect, so that it can be
            // reused.
            if (ob == null || !(ob instanceof ContactCallDetailRecord)) {

                //look for reusing exisiting ccdr
                boolean found=false;
                short tempSessionSeqNr = 0;

                // The search covers sessionSeqNr-1 down to 1 and never looks at 0. With
                // sessionSeqNr 0 or 1 the loop never runs; for 0, the short cast gives -1.
                tempSessionSeqNr = (short)(sessionSeqNr-1);
                while((found==false) && (tempSessionSeqNr > 0)) {
                    if (hrdmLog.isEnabled(DEBUG))
                        hrdmLog.debug("contactPresented - let's look for CCDR with tempSessionSeqNr" + tempSessionSeqNr);

                    CC_CRDRKey temp_key = new CC_CRDRKey(contactID,tempSessionSeqNr);
                    ob = ccdrTable.get(temp_key);

                    if (ob != null && ob instanceof ContactCallDetailRecord ) {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - a CCDR is found for tempSessionSeqNr " +
                                          tempSessionSeqNr);
                        //A CCDR that was created after a contact redirect
                        //is reused instead of creating a new CCDR
                        ccdr = (ContactCallDetailRecord)ob;
                        // A record found at a lower number that was not made after a redirect is
                        // not reused, and the search goes on downwards.
                        if (ccdr.getCcdrAfterRedirect()) {
                            if (hrdmLog.isEnabled(DEBUG))
                                hrdmLog.debug("contactPresented - CCDR which was created afer redirect is present");
                            found=true;
                            // remove the old key
                            ccdrTable.remove(temp_key);

                            //update the sessionSeqNr of ccdr, CRDR and CQDR
                            ccdr.getContactCallDetailPK().setSessionSeqNum(sessionSeqNr);

                            //put the ccdr with new sequence number into the table
                            ccdrTable.put(key, ccdr);

                            //Now we will update the sequence number in CRDR and
                            //CQDR for this contact

                            CR_CQDRBucket cr_cqdrBucket= removeCR_CQDRBucket(temp_key);
                            if(cr_cqdrBucket != null) {
                                LinkedList crdrList = cr_cqdrBucket.getCRDRList();

                                //if crdrList is present then update the sessionSeqNums
                                if(crdrList!=null) {
                                    if (hrdmLog.isEnabled(DEBUG))
                                        hrdmLog.debug("contactPresented - CRDR which was created afer redirect is present");

                                    ListIterator iterator = crdrList.listIterator(0);
                                    ContactRoutingDetailRecord crdrItem = null;
                                    while (iterator.hasNext()) {
                                        crdrItem = (ContactRoutingDetailRecord)iterator.next();
                                        crdrItem.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
                                    }

                                }

                                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                                //if cqdrTable is present then update the sessionSeqNums
                                if(cqdrTable!= null) {
                                    if (hrdmLog.isEnabled(DEBUG))
                                        hrdmLog.debug("contactPresented - CQDR which was created afer redirect is present");

                                    for ( Enumeration e = cqdrTable.keys();e.hasMoreElements();) {
                                        QueueKey qKey = (QueueKey)e.nextElement() ;
                                        ContactQueueDetailRecord cqdrItem = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                                        cqdrItem.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
                                    }
                                }

                                //reset the table with new sequnce numbers in crdr & cqdr
                                addCR_CQDRBucket(key,cr_cqdrBucket);
                            }
                            // Leaves the loop without decrementing once the record has been moved.
                            break;
                        }
                    }

                    if(tempSessionSeqNr > 0) {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - We can not find CCDR -> decrement tempSessionSeqNr");

                        tempSessionSeqNr--;
                    } else {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - sessionSeqNr is ZERO - CCDR doesn't exist");

                        break;
                    }
                } // end while

                 // If no exisiting ccdr found, then go ahead and create new CCDR
                if(found==false)  {
                    if (hrdmLog.isEnabled(DEBUG))
                        hrdmLog.debug("contactPresented - no existing CCDR was found");

                    ccdr = new ContactCallDetailRecord(sessionID,
                                                       sessionSeqNr,
                                                       nodeID,
                                                       profileID,
                                                       contactID,
                                                       ev.getContact().getICDContactIDStr());
                    ccdr.setStartDateTime(tsGMC);
                    ccdr.setStartDateTimeMilliSec ( msGMC ) ;
                    ccdr.setGmtOffset((short)(offset / (60*1000)));
                    String origDN = null;
                    CallEventData ced = ev.getCallEventData();

                    switch(ev.getOriginatorType()) {
                    case 0:
                        ccdr.setOriginatorType((short)1);
                        int origID = getNumericID(ev.getOriginatorId());
                        ccdr.setOriginatorID(origID);

                        origDN = ced.getCallingDevice();
                        setOriginatorDN(ccdr, origDN);
                        break;

                    case 1:
                        ccdr.setOriginatorType((short)2);
                        origDN = callContact.getCallingNumber();
                        ccdr.setOriginatorDN(origDN);
                        ccdr.setOriginatorID(-1);
                        break;

                    case 2:
                        ccdr.setOriginatorType((short)3);
                        origDN = callContact.getCallingNumber();
                        ccdr.setOriginatorDN(origDN);
                        ccdr.setOriginatorID(-1);
                        break;

                    default:

                    } // end switch

                    // set the call variables
                    setCallVariables(ccdr, contact);

                    ccdrTable.put(key, ccdr);
                    hrdmLog.debug("CCDR in table " + createCCDR++);
                }
            }   //no matching prev ccdr on ccdrtable
            else
                ccdr = (ContactCallDetailRecord)ob;


            // Application info is filled in only once, so a reused record keeps what was written
            // first.
            if(ccdr.appInfoPresent() == false) {
                setApplicationInfo(ccdr, contact);
            }

            //store the protocol call refs
            getAndStoreProtocolCallRefs(callContact, ccdr);

            //Set Called Number
            String calledNr = callContact.getCalledNumber();
            setCalledNumber(ccdr, calledNr);

            hrdmLog.debug("SETTING ORIG CALLED NR");
            String origCalledNr  = callContact.getOriginalCalledNumber();
            // For a redirect from WF, the dialed number becomes the original called number only
            // when the record holds an empty one. A value already present is kept.
            if(ev.getIsRedirectFromWF()) {
                hrdmLog.debug("ev.getIsRedirectFromWF() returns TRUE");
                hrdmLog.debug("ccdr.getOrigCalledNumber() returns " + ccdr.getOrigCalledNumber());
                CallEventData ced = ev.getCallEventData();
                String dialedNumber = ced.getDialedNumber();
                hrdmLog.debug("dialedNumber is " + dialedNumber);
                if(ccdr.getOrigCalledNumber().equalsIgnoreCase("") && dialedNumber!=null){
                    hrdmLog.debug("valid calledNr=" + dialedNumber);
                    ccdr.setOrigCalledNumber(dialedNumber);
                } else {
                    hrdmLog.debug("invalid calledNr=" + calledNr);
                }
            }  else {
                hrdmLog.debug("ev.getIsRedirectFromWF() returns FALSE");
                String ccdrOrigCalledNr = ccdr.getOrigCalledNumber();
                hrdmLog.debug("ccdr.getOrigCalledNumber() = " + ccdrOrigCalledNr);
                // Otherwise the contact's original called number is copied only when the record's
                // value is empty or "Unknown" and the contact's value is not null.
                if ((!ccdrOrigCalledNr.equalsIgnoreCase("") && !ccdrOrigCalledNr.equalsIgnoreCase("Unknown")) ||(origCalledNr == null) ) {
                    hrdmLog.debug("invalid origCalledNr=" + origCalledNr);
                } else {
                    hrdmLog.debug("valid origCalledNr=" + origCalledNr);
                    ccdr.setOrigCalledNumber(origCalledNr);
                }
            }

            //store the destination information during presented

            setCalledNumber(ccdr, ev.getPresentedNumber());
            // Destination info is written once. On later presentations it is rewritten only while
            // the stored destination type is 1 or 3.
            if (!ccdr.destinationPresent()) {
                setDestinationInfo(ccdr, (ContactPresentedEvent)ev);
                ccdr.setDestinationPresent(true);
            }
            else {
                hrdmLog.debug("contactPresented destination already present, destination type:"+
                              ccdr.getDestinationType());
                if((ccdr.getDestinationType() == 1 ) ||
                      (ccdr.getDestinationType() == 3)) {
                    setDestinationInfo(ccdr, (ContactPresentedEvent)ev);
                }
            }
            //a redirect from WF sets contactType as redirect_in
            if(ev.getIsRedirectFromWF()){
                hrdmLog.debug("contactPresented ev.getIsRedirectFromWF() returns TRUE -> REDIRECT_IN");
                ccdr.setContactType((short)4);
            } else {
                hrdmLog.debug("contactPresented ev.getIsRedirectFromWF() returns FALSE ");
                // Contact types 4 and 5, and outbound calls, keep their type across later
                // presentations. Only other contacts have their type worked out again from this
                // event.
                if((ccdr.getContactType() != 5) &&
                        (ccdr.getContactType() != 4)
                        && !ccdr.isOutbound() ){
                    hrdmLog.debug("contactPresented contactType in ccdr is " + ccdr.getContactType());
                    ccdr.setContactType((short)findContactType(ev.getOriginatorType(), ev.getPresentedType()));
                }
            }

            if (ccdr.isOutbound())
                setCampaignID(ccdr, contact);

            // if the contact is presented to a resource, create an ACDR
            if (ev.getResource() != null &&
                    ev.getResource() instanceof Resource &&
                    (ev.getContactType() == 0 || ev.getContactType() == 2
                     || ccdr.isOutbound())) {
                Resource rsrc = (Resource)ev.getResource();
                int rsrcID = getNumericID(rsrc.getID());
                // The session ID is taken from the CCDR and not from the event, because a reused
                // record may carry a different session ID. This keeps the agent record tied to the
                // stored call record.
                sessionID = ccdr.getContactCallDetailPK().getSessionID();
                // Create a new ACDR
                AgentConnectionDetailRecord acdr =
                    new AgentConnectionDetailRecord(sessionID,
                                                    sessionSeqNr,
                                                    nodeID,
                                                    contactID,
                                                    rsrcID,
                                                    profileID,
                                                    ev.getContact().getICDContactIDStr());

                //set the connection startDate and time
                acdr.getAgentConnectionDetailPK().setStartDateTime(tsGMC);

                // The queue index comes from the last routing record. It is copied only for
                // inbound calls that have one, and is otherwise left as the constructor set it.
                if (ccdr.isOutbound() == false && getLastCRDR(key) != null) { // need
                    // CRDR to get qIndex
                    ContactRoutingDetailRecord crdr = getLastCRDR(key);
                    acdr.getAgentConnectionDetailPK().setQIndex(crdr.getContactRoutingDetailPK().getQIndex());
                }

                acdr.setGmtOffset((short)(offset / (60*1000)));
                acdr.setStartRingTime(msGMC);
                setCallVariables(acdr, contact);
                ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

                addACDRToTables(a_key, acdr, rsrcID);

                addACDRtoRsrcTable(rsrcID,acdr);
                //set the connected agent ID
                ccdr.setConnectedAgent(rsrcID);
                addCCDRtoRsrcTable(new Integer(rsrcID),ccdr);
                addToListForRsrcID(ccdr, rsrcID);

                // The last routing record is taken off the list of the resource it was presented
                // to before, and then added to the new resource's list. This way it ends up on the
                // new one and is no longer on the old one.
                ob = getLastCRDR(key);
                // move the last crdr to the presented resource, except for outbound calls
                if(!ccdr.isOutbound() && ob!= null && ob instanceof ContactRoutingDetailRecord) {
                    ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord)ob;
                    // A presented resource ID of 0 means the record has not been presented before,
                    // so there is no list to remove it from.
                    if (crdr.getPresentedRsrcID() != 0) {
                        removeFromListForRsrcID(crdr, crdr.getPresentedRsrcID());
                    }
                    crdr.setPresentedRsrcID(rsrcID);
                    addToListForRsrcID(crdr, rsrcID);
                }

                // Outbound calls take the dialing list from the contact. Other calls copy it, with
                // the call result, from the CCDR only when its dialing list ID is not -1.
                int dlc = ccdr.getDialingListID();
                if(ccdr.isOutbound())
                    setDialingListID(acdr, contact);
                else if( dlc != -1 ) {
                    acdr.setDialingListID(dlc);
                    acdr.setCallResult(ccdr.getCallResult());
                }

            }
        }
        catch(Exception  e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactPresented - throws exception ", e});
        }
    }



    /*-----------------------------------------------------------------*/


    /**
     * A contact has been connected. Updates the ACDR, the queue times and
     * dispositions of the CRDR/CQDRs and the originator and destination
     * info of the CCDR.
     */
    @Override
    public synchronized void contactConnected(ContactEvent event) {

        // Runs under the instance lock, as do the other listener methods, so the tables are never
        // changed by two events at once.
        try
        {

            // Event time in milliseconds. Every duration below is derived from it in whole
            // seconds.
            long msGMC = event.getTime().getTime();

            Timestamp ts2 = new Timestamp(msGMC);

            ContactConnectedEvent ev = (ContactConnectedEvent)event;
            CallContact callContact = (CallContact)ev.getContact();
            Contact ct = (ev.getContact()).getAppContact();
            
            com.cisco.call.CallContact cc = (com.cisco.call.CallContact)ct;
			
            int contactID = callContact.getICDContactID();
            boolean isAgent = callContact.getSelectedRsrc() != null;

            long sessionID = getSessionId(ev.getContact());
            // The sequence number is narrowed to short to match the record keys.
            short sessionSeqNr = (short) getSeqNum(ev.getContact());

            short nodeID = getNodeId(ev.getContact());            			

	    hrdmLog.debug("contactConnected - contactID: " + contactID + 
			", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + 
			sessionID + ", nodeID: " + nodeID);

            Object ob = null;

            // --- update ACDR

            Resource rsrc = null;

            // CCDR, CRDR and CQDR data for one contact session are all found through this key.
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

            AgentConnectionDetailRecord acdr = null;
            
			
			

            // The ACDR and queue updates run only when the event carries a Resource and the
            // contact type is 0. The CCDR update below runs regardless.
            if (ev.getResource() != null && ev.getResource() instanceof Resource){
                if (ev.getContactType() == 0){
                    rsrc = (Resource) (Resource)ev.getResource();
                    int rsrcID = getNumericID(rsrc.getID());
                    ACDRKey acdrKey = new ACDRKey(contactID, sessionSeqNr, rsrcID);

                    ob = acdrTable.get(acdrKey);
                    if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                        acdr = (AgentConnectionDetailRecord) ob;

                        // state 1: already talking
                        if(acdr.getState() != 1 ) {
                    
                            long startRing = acdr.getStartRingTime();
                            // Ring time in whole seconds from ring start to connect: ring at 10000
                            // ms and connect at 25400 ms gives 15.
                            acdr.setRingTime((short) ((msGMC - startRing) / 1000));
                            acdr.setLastTalkTime(msGMC);
                            acdr.setState(1);
                            addACDRtoRsrcTable(new Integer(rsrcID), acdr);
                                hrdmLog.debug("RSRC in table " + createRSRC++);
                        }
                        else{
                            hrdmLog.debug(Log.XDEBUG, "contactConnected: The ring time and last talk time are not being modified as we have already recieved and the acdr record is already in talking state");
                        }

			            // the queue time of the call can be updated now
                        ob = getLastCRDR(key);
                        if (ob != null && ob instanceof ContactRoutingDetailRecord) {
                            ContactRoutingDetailRecord crdr =
                                (ContactRoutingDetailRecord) ob;
                            byte qIndex = (byte) crdr.getContactRoutingDetailPK().getQIndex();
                            int targetID = 0;
                            byte targetType = 0;

                            // target type 1: agent, 0: ESD
                            if (isAgent) {
                                targetID = callContact.getSelectedRsrc().getNumericID();
                                targetType = 1;
                            }
                            else {
                                targetID = ev.getRecordId();
                                targetType = 0;
                            }

                            long crdrStartQueueTime = crdr.getStartQueueTime();

                            short crdrQTime = 0;

                            // When an agent was selected (ABR), the CRDR queue time for this
                            // interval is 0, not the elapsed time.
                            if(targetType == 1) {
                                  crdrQTime = (short)0 ;
                                    hrdmLog.debug("CRDR set to 0 as this was ABR");
                            }
                            else {
                            
                                crdrQTime = (short) ((msGMC - crdrStartQueueTime) / 1000);
                            }
                            if(crdrStartQueueTime != 0) {
                                crdr.addQueueTime(crdrQTime);

								if(hrdmLog.isEnabled(DEBUG)){
	                                hrdmLog.debug("CRDR added QUEUE time: " + crdrQTime +
    	                                          " starttime= " +
        	                                      crdrStartQueueTime);
								}

																      
                            }



                            // This local table maps QueueKey to the CQDRs of this session and
                            // hides the field of the same name.
                            Hashtable cqdrTable = getCQDRTable(key);

                            if(cqdrTable != null) {
                                Enumeration e = cqdrTable.keys();

                                // There can be multiple ESDqueuings
                                while (e.hasMoreElements()) {


                                    QueueKey qKey = (QueueKey)e.nextElement();

                                    ContactQueueDetailRecord cqdr =
                                        (ContactQueueDetailRecord)cqdrTable.get(qKey);

                                    long startQueueTime = cqdr.getStartQueueTime();

                                    // Whole seconds, truncated: 90500 ms gives 90. The short cast
                                    // holds at most 32767 seconds.
                                    short qTime = (short) (((msGMC -
                                                             startQueueTime) / 1000));
                                    // A startQueueTime of 0 means the CQDR is not queued at
                                    // present. Time is added only while it is queued, then cleared
                                    // below, so a later connect or dequeue cannot count the same
                                    // interval twice.
                                    if(startQueueTime != 0) {
                                        cqdr.addQueueTime(qTime);
                                        if(hrdmLog.isEnabled(DEBUG)){
		                            		hrdmLog.debug("CQDR added QUEUE time: " + qTime + " starttime= " + startQueueTime);
		                                }

                                        cqdr.setStartQueueTime(0);

                                        setServiceLevelOfCQDR(cqdr, qTime);

                                    }



                                    // Dispositions are set only on CQDRs from the same queuing
                                    // step as the last CRDR. Queue time above was closed for every
                                    // CQDR still queued.
                                    if (cqdr.getContactQueueDetailPK().getQIndex() ==
                                        qIndex) {

                                        // The CQDR whose target matches the connected agent or ESD
                                        // gets HANDLED. The others from this step get 5 unless a
                                        // step had already dequeued them.
                                        if (cqdr.getContactQueueDetailPK().getTargetID()
                                            == targetID
                                            &&
                                            cqdr.getContactQueueDetailPK().getTargetType()
                                            == targetType) {
                                            // HANDLED (disposition == 2)

                                                cqdr.setDisposition((short)HANDLED);
                                        }
                                        else {

                                            // check if contact has not been dequeued from
                                            // a step before connected, abandoned
                                            // == 5
                                            if (!cqdr.isDequeuedFromStep()) {
                                                cqdr.setDisposition
                                                    ((short)5);
                                            }

                                        } // end of abandoned

                                    } // end of all queues with qIndex

                                } // end while

                            } // end cqdrTable != null

                        }


                    } else hrdmLog.debug("contactConnected - No ACDR present for rsrcID: " + rsrcID);

                }
                else hrdmLog.debug("contactConnected - Not an ICD call");

            }
            else hrdmLog.debug("contactConnected - Resource is not of type Resource");


            // --------- store originating DN ----------
            ob = ccdrTable.get(key);

            if (ob != null && ob instanceof ContactCallDetailRecord) {
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;

                String origDN = null;

		    CallEventData ced = event.getCallEventData();

                // Event originator types 0, 1 and 2 are stored as 1, 2 and 3. Only type 0 gets a
                // numeric originator ID and the calling device. The others get ID -1 and the
                // calling number. Other values leave the originator fields untouched.
                switch(ev.getOriginatorType())
                {
	            case 0:
	                ccdr.setOriginatorType((short)1);
        	        int origID = this.getNumericID(ev.getOriginatorId());
                	ccdr.setOriginatorID(origID);
			origDN = ced.getCallingDevice();
                	setOriginatorDN(ccdr, origDN);
	                break;
	            case 1:
	                ccdr.setOriginatorType((short)2);
        	        origDN = cc.getCallingNumber();
                	ccdr.setOriginatorDN(origDN);
			ccdr.setOriginatorID(-1);
                	break;
	            case 2:
	                ccdr.setOriginatorType((short)3);
        	        origDN = cc.getCallingNumber();
                	ccdr.setOriginatorDN(origDN);
			ccdr.setOriginatorID(-1);
                	break;
                    default:
                        break;
                }
		
				//Store callref and protocolcallref
				getAndStoreProtocolCallRefs(cc,ccdr);

                // get destination type and ID
                if (ccdr.destinationPresent() == false) {

                    hrdmLog.debug("contactConnected -" +
                                      " no destination present -> fill it out");

                    setDestinationInfo(ccdr, ev);

                    String destDN = ev.getConnectedNumber();

                    setCalledNumber(ccdr, destDN);
                    // The original called number is set only when still empty, so the first
                    // connected number is the one kept.
                    if(ccdr.getOrigCalledNumber().equalsIgnoreCase("")) {
                    	ccdr.setOrigCalledNumber(destDN);
                    }

                    ccdr.setDestinationPresent(true);

                }
                else {

		    hrdmLog.debug("contactConnected -" +
				  " destination already present, destinationtype:" +
				  ccdr.getDestinationType());

                    boolean isConferenced = ccdr.getIsConference();
                    if (isConferenced) {
                        hrdmLog.debug("contactConnected - destination info will not be " +
                                      "overwritten because conference has been completed while " +
                                      "agent2's phone was ringing");
                    }

                    if ((ccdr.getDestinationType() == 1 ||
                         ccdr.getDestinationType() == 3)
                        &&
                        !isConferenced
                       )
                    {
                        // overwrite the DestinationInfo
                        setDestinationInfo(ccdr, ev);
                    }
                }

                // For outbound calls the CCDR is marked HANDLED, and the ACDR, if found, gets call
                // result 1.
                if (ccdr.isOutbound()) {
                    // this is an outbound call
                    ccdr.setContactDisposition((short)HANDLED);

                    if(acdr != null) {
                        hrdmLog.debug("contactConnected - set callResult to VOICE");

                        acdr.setCallResult((short)1);
                        acdr.setOBConnectedToCustomer();
                    }
		                    else hrdmLog.debug("contactConnected - No ACDR");
                }
                else {
                    hrdmLog.debug("contactConnected - not preview outbound");
                }

                // IVR outbound contacts are mapped from the application contact ID to the resource
                // manager contact so later IVR events can find them.
                if (ccdr.isIVROutbound()) {
                	appContactIDToRmCmContactID.put(ct.getId(), callContact);
                	hrdmLog.debug("contactConnected - puttting " +ct.getId() + "-" + contactID + " in Map");
                }
                
            }
            else
		hrdmLog.debug("contactConnected - No CCDR present");



        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactConnected - throws exception ", e});
        }

    }

    /**
     * A contact has been queued (initial or re-queued)
     * 
     */
    @Override
    public synchronized void contactQueued(ContactEvent event) {
        try
        {
                    
            long msGMC = event.getTime().getTime();
            

            Timestamp timestamp = new Timestamp(msGMC);

            ContactQueuedEvent ev = (ContactQueuedEvent)event;



            boolean isAgent = !(ev.contactQInCSQ());
            int contactID = ev.getContact().getICDContactID();
            
            long sessionID = getSessionId(ev.getContact());
            short sessionSeqNr = (short) getSeqNum(ev.getContact());
            short nodeID = getNodeId(ev.getContact());

            hrdmLog.debug("contactQueued - contactID: " + contactID +
	                      ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " +
		              sessionID + ", nodeID: " + nodeID + " queued for:" + ev.getRecordId());


            CC_CRDRKey key = new CC_CRDRKey(contactID,
		                            		sessionSeqNr);

            Object ob = getLastCRDR(key);

            ContactRoutingDetailRecord crdr = null;


            int targetID = ev.getRecordId();


            byte qIndex;

            // An existing CRDR is reused only when it is still queued or a step has dequeued it.
            // Otherwise a new CRDR is created with the next qIndex from addCRDR.
            if (ob != null && ob instanceof ContactRoutingDetailRecord &&
                (((ContactRoutingDetailRecord) ob).getIsDequeuedFromStep()  ||
                 ((ContactRoutingDetailRecord) ob).getStartQueueTime()  !=  0)
               ) {
                // we already have a crdr -> set new queue info

                crdr  = (ContactRoutingDetailRecord) ob;

                // A start time that is already set is kept, so a repeated queued event does not
                // restart the queue interval.
                if(crdr.getStartQueueTime() == 0) {
                    crdr.setStartQueueTime(msGMC);
                }

                qIndex = (byte)crdr.getContactRoutingDetailPK().getQIndex();
                crdr.incrementQueueOrder();
            }
            else {

                // is a new queuing -> create new crdr and set the
                // startQueue time



		crdr = new ContactRoutingDetailRecord(sessionID, sessionSeqNr,
							   nodeID,profileID,
							   contactID,
							   ev.getContact().getICDContactIDStr());

               //get original Priority from resource manager
               CallContact rmCallContact =(CallContact) (CallContact) ev.getContact();
               int originalPriority = rmCallContact.getPriority();
               crdr.setOrigPriority((short)originalPriority);

                crdr.setStartDateTime(timestamp);
                crdr.setStartQueueTime(msGMC);
                qIndex = (byte)addCRDR(key, crdr);
                hrdmLog.debug("CRDR in table " + createCRDR++);


            }

            byte targetType;
            Object target;

            // target type 1: agent, 0: ESD
            if(isAgent) {
                targetType = 1;
                target =  ev.getAgentID();
                crdr.setTarget(target);
            }
            else {
                targetType = 0;
		target = new Integer(ev.getESDId());
                crdr.setTarget(target);
            }

            // The local queueOrder is one past the CRDR's order. It is stored on new CQDRs and on
            // re-queued ones.
            byte queueOrder = crdr.getQueueOrder();
            queueOrder++;

            ContactQueueDetailRecord cqdr = getCQDR(key, targetID, targetType,
                                                    qIndex);

            if(cqdr == null) {

                // first time queued for this ESD
                cqdr = new ContactQueueDetailRecord(sessionID, sessionSeqNr,
                                                    nodeID, profileID, contactID,
                                                    ev.getContact().getICDContactIDStr(),
                                                    targetID, targetType, qIndex,
                                                    (short)queueOrder, target,
                                                    msGMC,
                                                    false
                                                   );

                // startQueueTime = time stamp for contact is queued for the target
                // startQueueTime is used to calc queueTime which is time to dequeued from target

                // startQueueTime != 0 means that the call is currently queued for this target



                addCQDR(key, cqdr);
            }
            else {

                // call has been re-queued again for an esd where it has queued before

				if (cqdr.getStartQueueTime() == 0){
        	        cqdr.setStartQueueTime(msGMC);
                    cqdr.setIsDequeuedFromStep(false);
		            cqdr.setQueueOrder((short) queueOrder);
				}
            }
			ob = ccdrTable.get(key);

			if (ob != null && ob instanceof ContactCallDetailRecord) {
	                 ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
            }
            else  hrdmLog.debug("contactQueued - No CCDR present");



        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION",new Object[] {"contactQueued - throws exception ", e});

        }

    }

    /**
     * A call has been dequeued. This occurs when a call has been assigned to a
     * Resource (Agent or non-Agent).
     * 
     */
    @Override
    public synchronized void contactDequeued(ContactEvent event) {
        try
        {

            long msGMC = event.getTime().getTime();

            Timestamp ts = new Timestamp(msGMC);

            ContactDequeuedEvent ev = (ContactDequeuedEvent)event;


            int contactID = ev.getContact().getICDContactID();

            CallContact callContact = (CallContact) ev.getContact();

            long sessionID = getSessionId(ev.getContact());
            short sessionSeqNr = (short) getSeqNum(ev.getContact());
            short nodeID = getNodeId(ev.getContact());	        

	    hrdmLog.debug("contactDequeued - contactID: " + contactID +
			  ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + 
			  sessionID + ", nodeID: " + nodeID);


            CC_CRDRKey key = new CC_CRDRKey(contactID,
                                          sessionSeqNr
                                         );

            Object ob = getLastCRDR(key);

            if (ob != null && ob instanceof ContactRoutingDetailRecord) {


                ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord)
                    ob;

                byte qIndex = (byte)crdr.getContactRoutingDetailPK().getQIndex();

                hrdmLog.debug("contactDequeued - DEqueued for " + ev.getRecordId());

                // The CRDR queue interval is closed only once the contact is dequeued from every
                // ESD. Until then its start time stays set.
                if(crdr.isDequeuedFromAll(ev.getESDId())){


                    long startQueue = crdr.getStartQueueTime();

                    short queueTime = 0;

                    // With an agent already selected (ABR), the CRDR interval counts as 0 seconds.
                    if(callContact.getSelectedRsrc() != null) {
                        queueTime = (short) (0);
                        // Check if the call is ABR hence dequeue time should be zero;
                        hrdmLog.debug("CRDR setting Queue time to 0 as call is ABR");
                    }
                    else {

                        queueTime = (short) (((msGMC - startQueue) / 1000));

                    }

                    if(startQueue != 0) {
                        crdr.addQueueTime(queueTime);
                        hrdmLog.debug("CRDR added QUEUE time: " + queueTime +
                                      " starttime= " + startQueue);
                    }
                    queueTime = crdr.getQueueTime();

                    //get final Priority from resource manager
                    CallContact rmCallContact =(CallContact) (CallContact) ev.getContact();
                    int finalPriority = rmCallContact.getPriority();
                    crdr.setFinalPriority((short)finalPriority);

		    crdr.setStartQueueTime(0);
                }
		else hrdmLog.debug("contactDequeued - not dequeued from all");


		ESD esd = RsrcMgr.instance().getEsdObject(ev.getESDId());
		int targetID = esd.getRecordID();

                // Dequeues are always recorded against an ESD, so the lookup uses target type 0.
                ContactQueueDetailRecord cqdr =
                    getCQDR(key, targetID, (byte)0,
                            qIndex);


                long startQueueTime = cqdr.getStartQueueTime();

                short qTime = (short) (((msGMC - startQueueTime) / 1000));

                if (startQueueTime != 0) {
                  	cqdr.addQueueTime(qTime);

		    if(hrdmLog.isEnabled(DEBUG)){

                    	hrdmLog.debug("CQDR added QUEUE time: " + qTime + " startQueueTime= " +
                              startQueueTime);
 		    }

                  	cqdr.setStartQueueTime(0);
         
                  	cqdr.setIsDequeuedFromStep(true);

                    cqdr.setDisposition((short)3);

		    if(esd != null) {
	                        int serviceLevel = esd.getServiceLevel();

	                        // Both values are compared in seconds: a 20 s wait against a service
	                        // level of 30 counts as met.
	                        if(qTime <= serviceLevel) {
	                        	cqdr.setMetServiceLevel(true);
	                        }
		    }

                    /*Check the app context and see if the contact is handled, set the disposition to 4 */
		    com.cisco.contact.Contact contact=ev.getContact().getAppContact();
                    // Disposition 3 is replaced by 4 when the application context reports the
                    // contact as handled.
                    if(contact.getContext() != null) {
		    	if(contact.getContext().isHandled()) {
			  cqdr.setDisposition((short)4);
		      	  if(hrdmLog.isEnabled(DEBUG)){
			    hrdmLog.debug("contactDequeued - setting contact disposition to 4 for CQDR "+cqdr.toString());
		      	  }

		    	}
	   	    }
                }
                else
                {
                    hrdmLog.log("HRDM_ERROR",new Object[] {"ContactDequeued received. " +
                                      "CQDR's startQueueTime is zero. i.e. call is getting dequeued " +
                                      "without being queued"});
                }

                // Marked even when the contact is not dequeued from all ESDs, so the next queued
                // event reuses this CRDR and does not start a new one.
                crdr.setIsDequeuedFromStep(true);

            }
        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION",new Object[] {"contactDequeued - throws exception ", e});
        }
    }
	  @Override
	  public synchronized void contactDequeuedAll(ContactEvent event) {
	    try {
	      long msGMC = event.getTime().getTime ();
	      Timestamp timestamp = new Timestamp(msGMC);
	      ContactDequeuedAllEvent ev = (ContactDequeuedAllEvent)event;
	      
	      int contactID = ev.getContact ().getICDContactID ();
	      CallContact callContact = (CallContact)ev.getContact();
	      
	      long sessionID = getSessionId  (ev.getContact ());
	      short sessionSeqNr  = (short)getSeqNum    (ev.getContact ());
	      short nodeID = getNodeId     (ev.getContact ());

	      boolean found = false;
	      hrdmLog.debug("contactDequeuedAll - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + 
	                    ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;
	
	      // Tries the event's sequence number first and counts down until a CRDR is found; at 0
	      // with nothing found the event is dropped.
	      while (!found) {
		  // there is a CC_CRDRKey for every CRDR.
		  CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

		  Object ob = getLastCRDR(key) ;
		  if ((ob != null)  && (ob instanceof ContactRoutingDetailRecord)) {
		      found = true ;
		      ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob ;
		      CallContact rmCallContact = (CallContact) (CallContact) ev.getContact();		    
		    int finalPriority =  rmCallContact.getPriority();			      	      	 
			crdr.setFinalPriority((short)finalPriority);
			boolean isDQFromStep = (ev.getReasonCode() == 0);		    
			crdr.setIsDequeuedFromStep(isDQFromStep);		    		    
		   		  
		  // check if QTime needs to be calculated
		   if (ev.getReasonCode() != 1) { 
		    // need to add the Qtime to the crdr and cqdr ref to this queue.
		      long crdrStartQueueTime = crdr.getStartQueueTime();
		      
		      short crdrQTime = 0;
		      // With a selected resource the CRDR gets no queue time, but CQDRs for the same queue
		      // index below still get theirs.
		      if(callContact.getSelectedRsrc() != null) {
		 	 crdrQTime = 0;
			 hrdmLog.debug("CRDR added QUEUE time set to 0 as call was ABR");
		       } else {
		   	 // Elapsed queue time in whole seconds, truncated; for example 95,500 ms gives 95. The
		   	 // short cast wraps past 32,767 seconds.
		   	 crdrQTime = (short)((msGMC - crdrStartQueueTime)/(1000));
		      }
		      // A start time of 0 means no queue interval is open, so nothing is added.
		      if (crdrStartQueueTime != 0) {
		        crdr.addQueueTime(crdrQTime);
		        if (hrdmLog.isEnabled(DEBUG))
		          hrdmLog.debug("CRDR added QUEUE time: " + crdrQTime + " starttime= " + crdrStartQueueTime);
		      }
		      byte qIndex = (byte) crdr.getContactRoutingDetailPK().getQIndex() ;
		      
		      Hashtable cqdrTable = getCQDRTable(key) ;
		      
		      if(cqdrTable!=null){
		        Enumeration e = cqdrTable.keys();
		      
		        while(e.hasMoreElements()){
			  		  QueueKey qKey = (QueueKey) e.nextElement();

			  		  ContactQueueDetailRecord cqdr =  (ContactQueueDetailRecord) cqdrTable.get(qKey);

            if(cqdr.getContactQueueDetailPK ().getQIndex() == qIndex){
		  				long startQueueTime = cqdr.getStartQueueTime();
			  			
			  			short qTime = (short)((msGMC-startQueueTime)/(1000));
			  			if (startQueueTime != 0) {
			  			   cqdr.addQueueTime(qTime);
			  			   hrdmLog.debug("CQDR added QUEUE time: " + qTime + " starttime= " + startQueueTime);
			  			   // Clearing the start closes the interval, so a later dequeue event
			  			   // cannot add the same time twice.
			  			   cqdr.setStartQueueTime(0);
			  				  //calculate disposition
			  				  
			  			  int reasonCodeFromEvent = ev.getReasonCode() ;
			  			  // Reason code 0 means dequeued from a step and gives disposition 3.
			  			  // Otherwise the context decides between 4 and ABANDONED.
			  			  if(reasonCodeFromEvent == 0){
			  			    cqdr.setDisposition((short) 3);
			  			  }
			  			  else {
			  			    Contact contact = (Contact)ev.getContact().getAppContact() ;
			  			    if(contact.getContext() != null && contact.getContext().isHandled()){
			  			      cqdr.setDisposition((short) 4);
			  			    }
			  			    else {
			  			      cqdr.setDisposition(ABANDONED) ;
			  			    }
			  			    // CLEARED is checked last so it overrides any disposition set above.
			  			    if(ev.getReasonCode() == CLEARED 
			  			       || ((CallContact)ev.getContact()).isClearedByAdmin()){
			  			      cqdr.setDisposition(CLEARED) ;
			  			    }
			  			    
			  		      }
			  				  
			  			  setServiceLevelOfCQDR(cqdr,qTime);
			  			} // if (startQueueTime != zero
		         } // if (cqdr.getQIndex ...
		          
			 } // while
		   } // if (cqdrTable != null)
		   
	        } //if (ev.getReasonCode () ...
	            
		  // A CRDR already flagged by contactDisconnected is written out here. Otherwise the start
		  // time is cleared, so the sweep in contactDisconnected will write it out later.
		  if (crdr.getDisconnected()) {
		     // out of table
		     writeCR_CQDRBucket(key);
		     hrdmLog.debug("CRDRs, CQDRs out of table " + (removeCRDR++)) ;
		  }
		  else {
	             crdr.setStartQueueTime(0);
		     
		  }
	                   
		         
	      }              // if ((ob != null) ... 
	              
		    else if (sessionSeqNr > 0) { 
	              if (hrdmLog.isEnabled(DEBUG)) hrdmLog.debug("contactDequeuedAll - We can not find CRDR " +
                         "-> decrement sessionSeqNr") ;
			  sessionSeqNr--;
	      }
	      else {
	        if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDequeuedAll - sessionSeqNr is ZERO - CRDR doesn't exist") ;
	        return;
	      }
	    
       }
     }
      catch (Exception e) {
         hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactDequeuedAll - throws exception ", (Object) e });
      }
	  
	}


	public synchronized void contactNotAnswered(ContactEvent event)
	{
		try
		{
			 long msGMC = event.getTime().getTime ();
			 Timestamp timestamp = new Timestamp (msGMC);
			 ContactNotAnsweredEvent ev = (ContactNotAnsweredEvent)event;	 
			 int contactID = ev.getContact ().getICDContactID ();

			 long sessionID = getSessionId  (ev.getContact ());
			 short sessionSeqNr  = (short)getSeqNum    (ev.getContact ());
			 short nodeID = getNodeId     (ev.getContact ());

			 hrdmLog.debug("contactNotAnswered - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;

		    Contact contact = (Contact)ev.getContact().getAppContact() ;
		    com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact ;

         	    ContactCallDetailRecord ccdr = null ;
		     
			 CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr) ;
			 Object ob = ccdrTable.get(key) ;

		     if(ob != null && ob instanceof ContactCallDetailRecord){
			 ccdr = (ContactCallDetailRecord) ob;
		     }

		    // Protocol call references are stored before the resource and contact-type checks, so
		    // they are kept even when the method returns early. ccdr may be null here.
		    getAndStoreProtocolCallRefs(callContact, ccdr) ;

		    if(ev.getResource() == null || 
		       ev.getResource() instanceof Resource == false){
			hrdmLog.debug("contactNotAnswered - resource is not of type Resource:" +
				      ev.getResource()) ;
			return ;
		    }

		    // Only contact types 0 and 2 go on, or any type when the CCDR is outbound.
		    if((ev.getContactType() != 0) && 
		       (ev.getContactType() != 2) &&
		       ((ccdr == null) || (ccdr != null && !ccdr.isOutbound()))){
	
			hrdmLog.debug("contactNotAnswered - call is not of type IAQ or PRIMARY_CONSULT:" +
				      ev.getContactType()) ;
				
			return ;
		    }

		    Resource rsrc = (Resource)ev.getResource();

		    int rsrcID = getNumericID(rsrc.getID());

		     ACDRKey a_key =  new ACDRKey(contactID, sessionSeqNr, rsrcID);

		     ob = acdrTable.get(a_key);

		     if(ob != null && ob instanceof AgentConnectionDetailRecord){
		         AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
             acdr.setEndDateTime(timestamp); 

		         // Set ringing time here
		         long startRing = acdr.getStartRingTime();			
		         // Ring duration in whole seconds from ring start to this event.
		         acdr.setRingTime ((short)((msGMC - startRing) /(1000))); 

		    if(ccdr != null && ccdr.isOutbound()){
			  acdr.setCallResult((short) 12) ;
		    }
              
         // The ACDR is written before it is removed from the tables and before the agent is
         // dropped from the CCDR.
         writeACDRToDatabase(acdr);
         removeACDRFromTables(a_key, acdr, rsrcID) ;

         if(ccdr != null){
		     // We remove the agent from the oncall list in the ccdr.
		     ccdr.removeConnectedAgent(rsrcID);
		     removeFromListForRsrcID (ccdr, rsrcID);
		 }
		 else {
		     hrdmLog.debug("contactNotAnswered - We can not find CCDR");
		 }
              }
		    
	        else {
         hrdmLog.debug("contactNotAnswered - We can not find ACDR " + contactID + "-" + 
		       sessionSeqNr + "-" + rsrcID);
	      }
			      return;
                   }
                   catch (Exception e){
                     hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactNotAnswered - throws exception ", (Object) e });
                   }
            
	}

	public synchronized void contactDisconnected (ContactEvent event)
	{

		try
		{
			long msGMC = event.getTime ().getTime ();
			Timestamp timestamp = new Timestamp(msGMC);
			ContactDisconnectedEvent ev = (ContactDisconnectedEvent)event;
			Contact contact = (Contact)ev.getContact().getAppContact() ;
			com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact ;
			int contactID = ev.getContact ().getICDContactID ();

			long sessionID = getSessionId  (ev.getContact ());
			short sessionSeqNr  = (short)getSeqNum  (ev.getContact ());
			short nodeID = getNodeId     (ev.getContact ());
			short originalSeqNr = sessionSeqNr ;

			hrdmLog.debug("contactDisconnected - contactID: " + contactID + ", sessionSeqNr: "
                          + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID) ;
                                      
			boolean found = false;
			CC_CRDRKey key = null ;
			Object ob = null ;
			ContactCallDetailRecord ccdr = null ;
			 
			while (!found) {
				key = new CC_CRDRKey(contactID, sessionSeqNr) ;
		    ob = ccdrTable.get(key) ;
				 
				if (ob != null && ob instanceof ContactCallDetailRecord) {
					found = true;

              if (hrdmLog.isEnabled(DEBUG)) {
                hrdmLog.debug ("contactDisconnected : WE FOUND the CCDR");
              }
				    ccdr = (ContactCallDetailRecord) ob;
				    if (!ccdr.isIVROutbound()) {
				    	ccdr.setEndDateTime(timestamp);
				    	getAndStoreProtocolCallRefs(callContact, ccdr);
				    	long start = ccdr.getStartDateTimeMilliSec();
				    	ccdr.setConnectTime((short)((msGMC - start) / (1000)));
              if(ccdr.getIsConference()) {
				     			  ccdr.setContactDisposition(HANDLED);
				     			  if (hrdmLog.isEnabled(DEBUG)) {
				     				  hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED since it is a conference");
				     			  }
				     		  }
				     		  else if(contact.getContext() != null && contact.getContext().isHandled()){
					  			  ccdr.setContactDisposition(HANDLED);
					  				if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED because the context says it is HANDLED");
				     		  }
				     		  else if (ccdr.getContactType() == 2) {
					  			  ccdr.setContactDisposition(HANDLED);
					  				if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to HANDLED since it is OUTGOING call");
				    		  }
				     		  else {
				     		      int disposition = ev.getRejectReason() ;
						      String abortReason = ev.getAbortReason() ;
						      // ABORTED is recorded only when an abort reason is present;
						      // otherwise the raw reject reason is stored.
						      if (disposition == ABORTED && abortReason != null){
				     		          ccdr.setContactDisposition(ABORTED) ;
						          ccdr.setDispositionReason(abortReason) ;
				     			  if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to ABORTED");
				     		      }
				     		      else {	
				     		        // The reject reason is cut to its low 8 bits with the sign
				     		        // kept; for example 200 is stored as -56.
				     		        ccdr.setContactDisposition((short)(byte)disposition);
				     			  if (hrdmLog.isEnabled(DEBUG))
							hrdmLog.debug("contactDisconnected : setting contactDisposition to " + disposition);
				     			}
				     		  }

				     		  // CLEARED, from the event or from an administrator, overrides every
				     		  // disposition chosen above.
				     		  if(ev.getRejectReason() == CLEARED
						     || ((CallContact)ev.getContact()).isClearedByAdmin()){
                                                       ccdr.setContactDisposition(CLEARED) ;
				     		  }

				     		  ccdr.setDisconnected();
			
			// The CCDR is written only once all agents have disconnected.
			if (ccdr.getAgentsDisconnected() && !ccdr.isIVROutbound()) {
				writeCCDRToDatabase(ccdr) ;
		      }
				    }
		          else {
		      if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDisconnected - Its an IVR Outbound call therefore not writing CCDR in this method");
                          }
	               

           }
			else if (sessionSeqNr > 0) {
			    if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug("contactDisconnected - We can not find CCDR -> decrement sessionSeqNr");
				sessionSeqNr--;
		    } 
			else {
			    hrdmLog.debug("contactDisconnected - We can not find CCDR, sessionSeqNr = 0");
			    // Leaves key at sequence number 0 and ccdr null; the CRDR and ACDR lookups below
			    // still run with that key.
			    break ;
			}
			 }         

			/*
			* Find the CRDRs
			*/
		         ob = getLastCRDR(key);
			 if (ob != null && ob instanceof ContactRoutingDetailRecord){

			     if (hrdmLog.isEnabled(DEBUG)) {
					     hrdmLog.debug("contactDisconnected : WE FOUND the CRDR");
		       }
			     ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob;  
			     /*
			     * Find the ACDR
			    */
			     int rsrcID = crdr.getPresentedRsrcID() ;
			     // Uses the sequence number where the CCDR was found, which can be lower than the
			     // one on the event.
			     ACDRKey a_key =  new ACDRKey(contactID, sessionSeqNr, rsrcID);
			     ob = acdrTable.get(a_key);
			     if (ob != null && ob instanceof AgentConnectionDetailRecord){
			         if (hrdmLog.isEnabled(DEBUG)) hrdmLog.debug("contactDisconnected : WE FOUND the ACDR");

				       AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
				    
							   
	    	     // With no entry for the resource in rsrcTable, the ACDR is closed directly; only
	    	     // a ringing ACDR (state 3) gets a ring time.
	    	     if (rsrcTable.get(new Integer(rsrcID)) == null) {
		         if (acdr.getState() == 3) {
		             long startRing = acdr.getStartRingTime();			
		             acdr.setRingTime ((short)((msGMC - startRing) /(1000))); 
		         }		      
		         acdr.setEndDateTime(timestamp); 
		         
         writeACDRToDatabase(acdr);
         removeACDRFromTables(a_key, acdr, rsrcID);

	 if(ccdr != null){
		    // We remove the agent from the oncall list in the ccdr.
		    ccdr.removeConnectedAgent(rsrcID);
		    removeFromListForRsrcID(ccdr,rsrcID);
		 }
		}
	    else if ((acdr.getStateEvent() == true) ||
		     (non_kw_agents.contains(new Integer(rsrcID)) == false )) {
                             if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected - acdr.getStateEvent() returns TRUE or agent is KW");  
          // States 1, 2 and 3 add the time since the last talk, hold or ring start, in whole
          // seconds.
          if (acdr.getState() == 1) {
	    long lastTalkTime = acdr.getLastTalkTime();
	    acdr.increaseTalkTime ((short)((msGMC - lastTalkTime) /(1000)));
          } else if (acdr.getState() == 2) {
	    long lastHoldTime = acdr.getLastHoldTime();
	    acdr.increaseHoldTime ((short)((msGMC - lastHoldTime) /(1000)));
          } else if (acdr.getState() == 3) {
	    long startRing = acdr.getStartRingTime();			
	    acdr.setRingTime ((short)((msGMC - startRing) /(1000)));
          }
          acdr.setEndDateTime(timestamp);
          writeACDRToDatabase(acdr);         
	  removeACDRFromTables(a_key, acdr, rsrcID) ;

	  if(ccdr != null){
                        // We remove the agent from the oncall list in the ccdr.
                            ccdr.removeConnectedAgent(rsrcID);
	                    removeFromListForRsrcID (ccdr, rsrcID);
	        }
	         // and remove RSRC from bucket
                      rsrcTable.remove(new Integer(rsrcID));
                       hrdmLog.debug("RSRC out of table " + removeRSRC++) ;
		       }
		       else {
                        if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected - acdr.getStateEvent() returns FALSE and agent is not KW");  
		        }       		   
			  } // closing if (ob != null where ob instanceof ACDR 
			    else {
			      if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected : WE DIDN'T find the ACDR");  
			    }
                     } //closing if (ob != null where instanceof CRDR
		     else {
		         if (hrdmLog.isEnabled(DEBUG))  hrdmLog.debug ("contactDisconnected : WE DIDN'T find the CRDR");
		      }
		 

	        // go through all sessionSeqNr and look for dequeuedall
	       // that maybe didn't get a chance to happen. At which point
	      // we'll close the CRDRs if start queue time is 0.
          	 for(short iterSeqNr = originalSeqNr ; iterSeqNr >= 0 ; iterSeqNr--){
		   key = new CC_CRDRKey(contactID, iterSeqNr) ;
		  
		   ContactRoutingDetailRecord crdr = getLastCRDR(key);
		   if (crdr != null) {
		       // Look to see if crdr start queue time is 0, if so write out
		       if (crdr.getStartQueueTime() == 0) {
		          writeCR_CQDRBucket(key) ;
			  if (hrdmLog.isEnabled(DEBUG))
			     hrdmLog.debug("CRDR, CQDRs out of table " + (removeCRDR++) + ": " +
				   "(" +  contactID + ", " + iterSeqNr + ")")  ;
		        } else { /* else set disconnect flag*/
				crdr.setDisconnected();
	                   }
		     }
		  }	// for sessionSeqNr from originalSeqNr to 0
	  	     
			 return;
                    }
             catch (Exception e) 
              {
                hrdmLog.log("HRDM_EXCEPTION", new Object[] { "contactDisconnected - throws exception ", (Object) e });

              }
	}
  
  /**
   * Finishes and writes the CCDR of an IVR contact. A campaignID of -1 skips the dialing list
   * lookup. Exceptions are logged, not thrown.
   */
  public synchronized void contactIVRDisconnected(com.cisco.contact.ContactEvent ev, int campaignID) {
    try {
      long msGMC = ev.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      Contact contact = ev.getContact();
      com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;
      int appContactID = contact.getId();
      hrdmLog.debug ("contactIVRDisconnected - appContactID: " + appContactID);
      
      CallContact rmcmContact = appContactIDToRmCmContactID.remove(new Integer(appContactID));
      if (rmcmContact != null) {
        int contactID = rmcmContact.getICDContactID();
        long sessionID = getSessionId(rmcmContact);
        // The cast keeps only the low 16 bits of the sequence number.
        short sessionSeqNr = (short) getSeqNum(rmcmContact);
        short nodeID = getNodeId (rmcmContact);
        hrdmLog.debug ("contactIVRDisconnected - contactID: " + contactID + ", sessionSeqNr: "
               + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
        
        // Look for the CCDR under the current sequence number and fall back
        // to lower sequence numbers until one is found or none is left.
        boolean found = false;
        CC_CRDRKey key = null;
        Object ob =  null;
        ContactCallDetailRecord ccdr = null;
        // Ends by writing a record or by returning at sequence number 0. A negative sequence
        // number gets one lookup and then returns.
        while (!found) {
          key = new CC_CRDRKey(contactID, sessionSeqNr);
          ob = ccdrTable.get(key);
          if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
            found = true;
            hrdmLog.debug("contactIVRDisconnected : WE FOUND the CCDR");
            ccdr = (ContactCallDetailRecord) ob;
            ccdr.setEndDateTime(timestamp);
            // Protocol call reference info captured from the 
            // underlying call contact
            getAndStoreProtocolCallRefs(callContact, ccdr);
            // some calculation start to set the connectTime
            long start = ccdr.getStartDateTimeMilliSec();
            // Seconds, truncated; for example 125,400 ms gives 125. Durations over 32767 seconds
            // don't fit in a short.
            ccdr.setConnectTime((short)((msGMC - start)/1000));
            ccdr.setDisconnected();

            // For IVR OutBound calls, contactType needs to be set to IVR_OUTBOUND,
            // callResult needs to be set, originatorDN, Type and ID need to be set
            // to DN, Type and ID of the Customer instead of CALLMANAGER,
            // destinationDN, Type and ID need to be set to DN, Type and ID of the
            // of the CALLMANAGER instead of the Customer.
            // To be able to do this we keep a hash map that associates campaignID
            // and Outbound IVR call ANSWER event DN with entries in dialing list.
            if (ccdr.isIVROutbound()) {
              hrdmLog.debug("contactIVRDisconnected - its an IVR Outbound Call");
              // Set contactType to 7 ( IVR_OUTBOUND )
              ccdr.setContactType((short)7);
              hrdmLog.debug("contactIVRDisconnected - Setting contactType to IVR_OUTBOUND");
              // Set ContactDisposition to 'HANDLED' (2)
              ccdr.setContactDisposition((short)HANDLED);
              hrdmLog.debug("contactIVRDisconnected - Setting contactDisposition to HANDLED for IVR Outbound call");
              // Interchange originatorDN, originatorID, originatorType with
              // destinationDN, destinationID, destinationType respectively
              hrdmLog.debug("contactIVRDisconnected - Interchanging originator and destination Type/DN because its an IVR Outbound call");
              // The originator values must be saved before the setters below overwrite them.
              int   originatorID = ccdr.getOriginatorID();
              String originatorDN = ccdr.getOriginatorDN();
              short originatorType = ccdr.getOriginatorType();

              ccdr.setOriginatorID(ccdr.getDestinationID());
              ccdr.setOriginatorDN(ccdr.getDestinationDN());
              ccdr.setOriginatorType(ccdr.getDestinationType());

              ccdr.setDestinationID(originatorID);
              ccdr.setDestinationDN(originatorDN);
              ccdr.setDestinationType(originatorType);

              // Try to get dialingListID and callResult from the Hash Table
              // by using campaignID and originatorDN as the key
              // If a record for them doesn't exist in the hash table
              // set the dialingListID to default value of -1 and also 
              // CallResult to -1
              int dlcID = -1;
              // Both values stay -1 when the campaign is unknown or no dialing list entry matches.
              byte callResult = -1;

              if (campaignID != -1) {
                hrdmLog.debug("contactIVRDisconnected - campaignID = " + 
                                campaignID + " originatorDN = " + originatorDN);
                // The key uses the originator DN from before the swap.
                OutboundIVRCallDetail outboundIVRKey =
                                       new OutboundIVRCallDetail(campaignID, originatorDN);
                // remove, not get: each dialing list entry is consumed by the first call that
                // matches it.
                OutboundIVRDialingListData dlcData = 
                        (OutboundIVRDialingListData) RIMgr.instance().getOutboundIVRCallDetail().remove(outboundIVRKey);
                if (dlcData != null) {
                  dlcID = dlcData.getDlcID();
                  hrdmLog.debug("contactIVRDisconnected - dlcID = " + dlcID);
                  callResult = dlcData.getCallResult();
                  hrdmLog.debug("contactConnected - set callResult to " + callResult + " for IVR Outbound call");
                } else {
                  hrdmLog.debug("contactIVRDisconnected - OutboundIVRDialingListData is null");
                }
              }
              ccdr.setDialingListID(dlcID);
              ccdr.setCallResult((short)callResult);
            }

            // Runs after the outbound block so that CLEARED overrides HANDLED.
            if (rmcmContact.isClearedByAdmin()) {
	        ccdr.setContactDisposition((short)CLEARED);
	        hrdmLog.debug("contactIVRDisconnected - setting contactDisposition to CLEARED");
            }

	    writeCCDRToDatabase(ccdr);
          } else {
	    if (sessionSeqNr > 0) {
	      hrdmLog.debug("contactIVRDisconnected - We can not find CCDR -> decrement sessionSeqNr");
  	      sessionSeqNr--;
	    } else {
	      hrdmLog.debug("contactIVRDisconnected - We can not find CCDR, sessionSeqNr = 0");
	      return;
	    }
	  }
        }
      } else {
        hrdmLog.debug ("contactIVRDisconnected - rmcmContact is null therefore not writing IVR CCDR");
      }
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactIVRDisconnected - throws exception ", e});
    }
  }

  /**
   * Closes an agent's ACDR when the agent leaves a contact. It uses the same lookup with falling
   * sequence numbers as the IVR case, but keyed by resource too.
   */
  public synchronized void contactRsrcDisconnected (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactRsrcDisconnectedEvent ev = (ContactRsrcDisconnectedEvent) event;
 
      int contactID = ev.getContact().getICDContactID();
      Contact contact = ev.getContact().getAppContact();
      com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactRsrcDisconnected - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID + ", resource: " + ev.getResource());
      boolean found = false;
      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource) ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = null;
	Object ob =  null;
	while (!found) {
	  a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	  ob = acdrTable.get(a_key);
	  if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	    found = true;
            AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
            
            // special case handling for the reservation call
            CallEventData callEventData = ev.getCallEventData();
            boolean obReservationCall = false;
            // A non-null fake call ID marks an outbound reservation call.
            if (callEventData != null && callEventData.getFakeCallID() != null) {
              hrdmLog.debug("contactRsrcDisconnected - reservationCall is dropped");
              obReservationCall = true;
            }
	    
	    else {
	      hrdmLog.debug("contactRsrcDisconnected - NOT reservationCall");
	    }
	    // Accepted reservation (callResult 1): the ACDR stays open in the table and nothing is
	    // written.
	    if ((obReservationCall) && (acdr.getCallResult().shortValue() == 1)) {
	      hrdmLog.debug("contactRsrcDisconnected - agent drops from reservation call (accept scenario)");
	      //nothing to do here
	    }
	    
	    else if (obReservationCall && (acdr.getCallResult().shortValue() != 1)) {
	      hrdmLog.debug("contactRsrcDisconnected - agent drops from reservation call (reject scenario)");
	      //finish the acdr
	      acdr.setEndDateTime (timestamp);
	      long startRing = acdr.getStartRingTime ();
              acdr.setRingTime ((short)((msGMC - startRing)/1000));
	      writeACDRToDatabase (acdr);
	      removeACDRFromTables (a_key, acdr, rsrcID);
	      
	      //update the ccdr but don't write it to the database
	      CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
	      ob = ccdrTable.get(key);
	      if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
		ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
		ccdr.removeConnectedAgent(rsrcID); //no longer works on this contact
                removeFromListForRsrcID(ccdr, rsrcID);
                // Protocol call reference info captured from the 
                // underlying call contact
                getAndStoreProtocolCallRefs(callContact, ccdr);

		
	      } else {
		hrdmLog.debug("Can not find CCDR for contactID= " +  contactID + " and seqnr= " + sessionSeqNr);
	      }
	    } else {
              //calculate talk time (state 1: talking)
              if (acdr.getState() == 1) {
                long lastTalkTime = acdr.getLastTalkTime();
                acdr.increaseTalkTime ((short)((msGMC - lastTalkTime)/1000));
              }
              //calculate hold time (state 2: held)
              else if (acdr.getState() == 2) {
                long lastHoldTime = acdr.getLastHoldTime();
                acdr.increaseHoldTime ((short)((msGMC - lastHoldTime)/1000));

              }
              //calculate ring time (state 3: ringing)
              else if (acdr.getState() == 3) {
                long startRing = acdr.getStartRingTime ();
                acdr.setRingTime ((short)((msGMC - startRing)/1000));
              }
              acdr.setEndDateTime (timestamp);
	      acdr.setDisconnected(true);
	      // callResult 1 is changed to 9 only when the call was neither connected to the customer,
	      // failed nor reclassified.
	      if (acdr.getCallResult().shortValue() == 1) {
                // an outbound call that was neither connected to the customer,
                // nor failed, nor reclassified is taken as rejected by the agent (9)
	        if (acdr.isOBConnectedToCustomer() || acdr.isOBFailure() || acdr.isOBReclassified()) {
	          hrdmLog.debug("Do not set callResult because call was connected or failed or was reclassified ");	      
	        } else { //not connected or failed or reclassified => assume reject
	          hrdmLog.debug("Set CallResult to AGENT_REJECT because not connected to customer and not failure and not reclassified");	      
		  acdr.setCallResult((short)9);
	        }
	      }
	      // Written only when a state event was seen or the agent is not in non_kw_agents.
	      // Otherwise the ACDR and the rsrcTable entry stay in place.
	      if (acdr.getStateEvent() || !non_kw_agents.contains(new Integer(rsrcID))) {
		hrdmLog.debug("contactRsrcDisconnected - acdr.getStateEvent() returns TRUE or agent is KW");
            	writeACDRToDatabase (acdr);
	    	removeACDRFromTables (a_key, acdr, rsrcID);
		rsrcTable.remove(new Integer (rsrcID));
		hrdmLog.debug("RSRC out of table " + removeRSRC++);
	      } else {
		hrdmLog.debug("contactRsrcDisconnected - acdr.getStateEvent() returns FALSE and agent is not KW");
	      }
              //update the ccdr but don't write it to the database
              CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
              ob = ccdrTable.get(key);

              if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
                ccdr.removeConnectedAgent(rsrcID); //no longer works on this contact
                removeFromListForRsrcID(ccdr, rsrcID);

              } else {
                hrdmLog.debug("Can not find CCDR for contactID= " +  contactID + " and seqnr= " + sessionSeqNr);
              }
	    }
	  } else {
	    if (sessionSeqNr > 0) {
	      hrdmLog.debug("contactRsrcDisconnected - We can not find ACDR " + contactID + "-" +
			    sessionSeqNr + "-" + rsrcID + " -> decrement sessionSeqNr");
  	      sessionSeqNr--;
	    } else {
	      hrdmLog.debug("contactRsrcDisconnected - We can not find ACDR, sessionSeqNr = 0");
	      return;
	    }
	  }
	}
      }
      else {
        hrdmLog.debug ("contactRsrcDisconnected - resource not of type Resource");
      }
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactRsrcDisconnected - throws exception ", e});
    }
  }
  
  /**
   * Party disconnects add nothing to the records.
   */
  public void contactPartyDisconnected (ContactEvent event) {}
  
  /**
   * On hold: adds the elapsed talk seconds and starts the hold clock. Unlike disconnect, it looks
   * only under the current sequence number and ignores a missing ACDR.
   */
  public synchronized void contactHeld (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactHeldEvent ev = (ContactHeldEvent) event;
      int contactID = ev.getContact().getICDContactID();
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactHeld - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);

      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource)ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	Object ob =  acdrTable.get(a_key);
	if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	  AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
          //first release talkTime
          long lastTalkTime = acdr.getLastTalkTime();
          // Uses lastTalkTime as the start of the talk interval. Whole seconds, cast to short.
          acdr.increaseTalkTime ((short)((msGMC - lastTalkTime)/1000));
          acdr.setLastHoldTime (msGMC);
          acdr.setState (2); // held
	} 
      } 
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactHeld - throws exception ", e});
    }
  }
  
  /**
   * Resume from hold: only an ACDR in state 2 is changed. The hold seconds are added, and the talk
   * clock restarts at the event time.
   */
  public synchronized void contactTalking (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactTalkingEvent ev = (ContactTalkingEvent) event;
      int contactID = ev.getContact().getICDContactID();
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactTalking - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
      
      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource)ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	Object ob =  acdrTable.get(a_key);
	if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	  AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
	  if (acdr.getState () == 2) {//the contact was HELD first
	    long lastHoldTime = acdr.getLastHoldTime();
            acdr.increaseHoldTime ((short)((msGMC - lastHoldTime)/1000));
	    acdr.setLastTalkTime (msGMC);
	    acdr.setState (1); // talking
	  }
	} 
      } 
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactTalking - throws exception ", e});
    }
  }
    
	/**
	 * Handles a transferred or redirected contact: closes out the records of the original and the
	 * consult contact and creates the records for the transferred contact.
	 * A transfer to an unknown destination is ignored unless it is a redirect from an agent to
	 * unknown or an arbitrary transfer.
	 */
    @Override
    public synchronized void contactTransferred(ContactEvent event) {

        // The method is synchronized on this manager, so its updates to the shared tables do not
        // interleave with other synchronized calls on the same instance.
        try {
            Calendar calendar = new GregorianCalendar();

            // This is the zone plus daylight offset of the server's default time zone at the
            // current time, in milliseconds. It is converted to minutes for the gmtOffset fields;
            // UTC+5:30 gives 19,800,000 ms and 330 minutes.
            int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            long msGMC = event.getTime().getTime();
            Timestamp timestamp = new Timestamp(msGMC);

            ContactTransferredEvent ev = (ContactTransferredEvent)event;
            com.cisco.wf.subsystems.rmcm.Contact icdContact = ev.getContact();
            Contact origContact = ev.getOriginalAppContact();
            com.cisco.call.CallContact origCallContact = (com.cisco.call.CallContact) origContact;
            // The session ID comes from the ICD contact's application contact. It is reused for
            // the new CCDR and for every ACDR, CRDR and CQDR created or moved below, so all
            // records of the transfer share it.
            long origSessionID = ev.getContact().getAppContact().getSession().getId();
            String origProtocolCallRef = origCallContact.getOrigProtocolCallRef();
            String destProtocolCallRef= origCallContact.getDestProtocolCallRef();
            hrdmLog.debug(XDEBUG,"HRDM-contactTransferred origProtocolCallRef="+origProtocolCallRef);
            hrdmLog.debug(XDEBUG,"HRDM-contactTransferred destProtocolCallRef="+destProtocolCallRef);
	    // set info from the original contact
            short origNodeID = (short)origContact.getSession().getNodeId();

            short origSessionSeqNr = (short)origContact.getSeqNum();
            Object ciscoCID = origContact.getImplId();
            // origContactID is derived from the original contact's implementation ID. The ICD
            // contact's ID is only compared with it for the log, and every key for the original
            // contact uses origContactID.
            int origContactID = (new CallContactID(ciscoCID)).intValue();
            int otherOrigContactID = icdContact.getICDContactID();
	    if(otherOrigContactID != origContactID) {
            	hrdmLog.debug("ODETTE: HUGO IS WRONG :) otherOrigContactID(" + otherOrigContactID + ") is not same as origContactID(" + origContactID + ").");
	    }


            hrdmLog.debug("contactTransferred - origContactID: "+origContactID+",origSessionID: "+origSessionID+", origSessionSeqNr: "+origSessionSeqNr);
            

    	    CallEventData ced = ev.getCallEventData();
    	    boolean isArbitraryTransfer = ced.getArbitraryConfOrTransFlag();
	    	if(isArbitraryTransfer) {
	    		hrdmLog.debug("contactTransferred - This is Arbitrary Transfer operation");
	    	}


	    // get CCDR from table
            ContactCallDetailRecord orig_ccdr = null;
            // CCDRs are keyed by contact ID plus session sequence number.
            CC_CRDRKey orig_key = new CC_CRDRKey(origContactID, origSessionSeqNr);
            Object ob = ccdrTable.get(orig_key);
            if (ob != null && ob instanceof ContactCallDetailRecord) {
                orig_ccdr = (ContactCallDetailRecord)ob;
            }
            
            // As a fallback, the lookup is retried with the sequence number carried in the event.
            // On a match orig_key switches to that key, so the routing lookups below use it.
            // origSessionSeqNr keeps the first value for the ACDR keys.
            if(orig_ccdr == null){
            	hrdmLog.debug("contactTransferred - orig_CCDR is null. Using seqnumber provided in event : " + ev.getOriginalSessionSeqNum());
            	CC_CRDRKey newKey = new CC_CRDRKey(origContactID, (short)ev.getOriginalSessionSeqNum());
            	Object obTemp = ccdrTable.get(newKey);
                if (obTemp != null && obTemp instanceof ContactCallDetailRecord) {
                	orig_ccdr = (ContactCallDetailRecord)obTemp;
                	hrdmLog.debug("contactTransferred - Found CCDR");
                	orig_key = newKey;
                }else{
                	hrdmLog.debug("contactTransferred - Still can't find CCDR");
                }
            }
            	
            // find the routing information for the original contact
            ContactRoutingDetailRecord orig_crdr = getLastCRDR(orig_key);
            // This stays 0 when the original contact has no routing record.
            byte origQIndex = 0;
            if (orig_crdr != null)
                origQIndex = (byte) orig_crdr.getContactRoutingDetailPK().getQIndex();

	    // Is this related to an outbound call?
            int dlc = -1;
            // Only a Resource as transferring party has an ACDR to close here; a String
            // transferring resource skips this step.
            if (ev.getTransferringResource() != null && ev.getTransferringResource() instanceof Resource) {
                Resource rsrc = (Resource)ev.getTransferringResource();
                int rsrcID = getNumericID(rsrc.getID());

                //find agent connection information and close that out
                ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcID);
                ob = acdrTable.get(a_key);
                if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                    AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
                    // State 2 is the one tracked by lastHoldTime, so hold time still running is
                    // added before the end time is set. Seconds are truncated and cast to short:
                    // 65,400 ms gives 65, and spans over 32,767 s wrap.
                    if (acdr.getState() == 2) {
                        long lastHoldTime = acdr.getLastHoldTime();
                        acdr.increaseHoldTime((short)((msGMC - lastHoldTime)/1000));
                    }
                    acdr.setEndDateTime(timestamp);
                    acdr.setDisconnected(true);

                    dlc = acdr.getDialingListID();
                    // An ACDR with no state event, for an agent in non_kw_agents, stays in the
                    // tables with its end time set. Every other ACDR is written and dropped, and
                    // the agent's rsrcTable entry is dropped with it.
                    if( !acdr.getStateEvent() && non_kw_agents.contains(new Integer(rsrcID)) ){
						hrdmLog.debug("contactTransferred - acdr.getStateEvent() returns FALSE and agent is not KW");
                    }else{
						writeACDRToDatabase(acdr);
						removeACDRFromTables(a_key, acdr, rsrcID);
						rsrcTable.remove(new Integer(rsrcID));
						hrdmLog.debug("RSRC out of table "+removeRSRC++);
                    }

		    // remove this agent from the original contact
                    if (orig_ccdr != null) {
                        // The transferring agent leaves the original CCDR whether or not its ACDR
                        // was written.
                        orig_ccdr.removeConnectedAgent(rsrcID);
                        removeFromListForRsrcID(orig_ccdr, rsrcID);
                    }
                } 
            }

	    // setup the original contact
            if (orig_ccdr != null) {
                // complete original CCDR
                orig_ccdr.setEndDateTime(timestamp);
                long start = orig_ccdr.getStartDateTimeMilliSec();
                // Connect time is whole seconds since the CCDR start, cast to short; 125,900 ms
                // gives 125.
                orig_ccdr.setConnectTime((short)((msGMC - start)/1000));
                if(origProtocolCallRef!= null && origProtocolCallRef.length()>0){
                    orig_ccdr.setOrigProtocolCallRef(origProtocolCallRef);
                }
                if(destProtocolCallRef!= null && destProtocolCallRef.length()>0){
                    orig_ccdr.setDestProtocolCallRef(destProtocolCallRef);
                }

        		// The first matching rule wins. Conference, a handled context, contact type 2, and
        		// types 3 and 5 all give HANDLED; anything else is ABANDONED.
        		if (orig_ccdr.getIsConference()){
        			orig_ccdr.setContactDisposition(HANDLED);
				}else if (origContact.getContext()!= null && origContact.getContext().isHandled()) {
                    orig_ccdr.setContactDisposition(HANDLED);
                } else if (orig_ccdr.getContactType() == 2) {
                	orig_ccdr.setContactDisposition(HANDLED);
                } else if (orig_ccdr.getContactType() == 3 ||
                		   orig_ccdr.getContactType() == 5 ) {
                	orig_ccdr.setContactDisposition(HANDLED);
                	hrdmLog.debug("contactTransferred - setting contactDisposition to HANDLED for the call whose contact type is INTERNAL/TRANSER-IN");
                } else {
			    	orig_ccdr.setContactDisposition(ABANDONED);
                }

                // Every connected agent except the transferring one is dropped from the original
                // CCDR, and that CCDR is removed from each such agent's rsrcTable entry.
                Object tempRsrc = ev.getTransferringResource();
                if (tempRsrc!=null && tempRsrc instanceof Resource) {
                	int xferringAgent = getNumericID(((Resource)tempRsrc).getID());
                    int [] agentList = orig_ccdr.getConnectedAgents();
                    for(int i=0;i<agentList.length;i++){
                    	if(agentList[i] != xferringAgent){
                    		orig_ccdr.removeConnectedAgent(agentList[i]);
                    		removeCCDRfromRsrcTable(new Integer(agentList[i]),orig_ccdr);
                    	}
                    }                		
                }

                orig_ccdr.setDisconnected();

                // set flags indicating transfer/redirected/flow_out
                if (ev.getTransferringResource() != null && ((ev.getTransferringResource() instanceof String) || (ev.getTransferringResource() instanceof Resource))) {
                    // A consult contact makes this a transfer; without one it is a redirect.
                    // Neither flag is set when the transferring resource is null or of another
                    // type.
                    if (ev.getConsultContact() != null) {
                        orig_ccdr.setTransfer(true);
                    } else {
                        orig_ccdr.setRedirect(true);
                    }
                }

                // Flow-out needs both the transferring and the transferred resource to be Strings.
                if (ev.getTransferringResource() != null && (ev.getTransferringResource() instanceof String)) {
                    if (ev.getTransferredResource() != null && (ev.getTransferredResource() instanceof String)) {
                        hrdmLog.debug("CCDR is marked as flow_out");
                        orig_ccdr.setFlowout(true);
                    } else {
                        hrdmLog.debug("CCDR is NOT marked as flow_out - transferred not String");
                    }
                }

                // The original CCDR is written only once getAgentsDisconnected reports true.
                // Otherwise it stays in ccdrTable with its end time set.
                if (orig_ccdr.getAgentsDisconnected()) {
                    writeCCDRToDatabase(orig_ccdr);
                }               
            } // orig_ccdr

	    // retrieve information about consult contact (if transfer)

            ContactCallDetailRecord consult_ccdr = null;
            CC_CRDRKey consult_key = null;

            int consultContactID = 0;
            short consultSessionSeqNr = 0;
            long consultSessionID = 0;
            // This stays ABANDONED until a consult CCDR is found, and it steers the starting state
            // of the new ACDRs below.
            byte consult_disposition = ABANDONED;
            if (ev.getConsultContact() != null) {
                consultSessionID = getSessionId(ev.getConsultContact());
                consultSessionSeqNr = (short)ev.getConsultSessionSeqNum();
                ev.getConsultContact().getAppContact();
				consultContactID = ev.getConsultContact().getICDContactID(); 

                hrdmLog.debug("contactTransferred - consultContactID: "+consultContactID+", consultSessionID: "+consultSessionID+", consultSessionSeqNr: "+consultSessionSeqNr);

				boolean found = false;
                consult_key = null;
				ob = null;
				// Steps the consult sequence number down until a CCDR is found, ending after 0 has
				// been tried. A start of 3 tries 3, 2, 1 and 0, and a negative start stops after
				// one try. consultSessionSeqNr keeps the value that matched, and the consult ACDR
				// keys below are built from it. consult_key is left at the last key tried even
				// when nothing matched, so it is non-null whenever a consult contact exists.
				while(!found){

					consult_key = new CC_CRDRKey(consultContactID, consultSessionSeqNr);
					ob = ccdrTable.get(consult_key);
					if (ob != null && ob instanceof ContactCallDetailRecord) {
						found = true;

						consult_ccdr = (ContactCallDetailRecord) ob;

						// complete consult CCDR
						consult_ccdr.setEndDateTime(timestamp);
						long start = consult_ccdr.getStartDateTimeMilliSec();
						consult_ccdr.setConnectTime((short) ((msGMC - start) / 1000));
						consult_disposition = HANDLED;
						consult_ccdr.setContactDisposition((short) consult_disposition);

						// write consult CCDR to database
						writeCCDRToDatabase(consult_ccdr);

						// remove the consult CCDR from the tables of its connected agents
						int[] connectedAgentList = consult_ccdr.getConnectedAgents();
						for (int i = 0; i < connectedAgentList.length; i++) {
							removeCCDRfromRsrcTable(new Integer(connectedAgentList[i]), consult_ccdr);
						}

					}else{
						if(consultSessionSeqNr > 0){
							hrdmLog.debug("contactTransferred - We can not find consult CCDR -> decrement sessionSeqNr");
							consultSessionSeqNr = (short) (consultSessionSeqNr-1);
						}else{
							hrdmLog.debug("contactTransferred - We can not find CCDR, consultSessionSeqNr = 0");
							break;
						}

					}
				}

	    	}

			hrdmLog.debug("contactTransferred - ev.getTransferredResource() returns "+ev.getTransferredResource());
			  
			boolean unknown = false;
			if (ev.getTransferredResource()!=null && (ev.getTransferredResource() instanceof String)) {
			   
				String tempXferRsrc = (String)ev.getTransferredResource();
				if (tempXferRsrc.equalsIgnoreCase("unknown")){
				   hrdmLog.debug("contactTransferred - transfer/redirect to unknown");
				   unknown = true;	
				}		
			}
		  
			// An unknown destination ends processing here unless the event is a redirect from an
			// agent to unknown or an arbitrary transfer. Everything that follows sits in the else
			// branch and is skipped, including closing the ACDRs still on the original contact and
			// moving routing records. The original and consult CCDRs were already completed above.
			if (unknown && !ev.getIsRedirectAgentToUnknown() && !isArbitraryTransfer)
			{
				hrdmLog.debug("contactTransferred - transferred = unknown");

			} else {
				// calculate session seq number for transferred CCDR
				short newSessionSeqNr = (short)getSeqNum(icdContact);
                // The new sequence number must come after the original one. It is raised only when
                // it is at or below both origSessionSeqNr and the number carried in the event. For
                // example, orig 2, event 2 and computed 1 give 3. With orig 2, event 1 and
                // computed 2, the second test fails and 2 is kept.
                if ( (newSessionSeqNr <= origSessionSeqNr) && (newSessionSeqNr <= ev.getOriginalSessionSeqNum() ) ) {
                	newSessionSeqNr = (short)(origSessionSeqNr+1);
                	hrdmLog.debug("contactTransferred - newSessionSeqNr was less than or equal to origSessionSeqNr so we set it to origSessionSeqNr+1");
                } 
                // get the new contact id
                int newContactID = icdContact.getICDContactID();
				String newContactIDStr = icdContact.getICDContactIDStr();
                hrdmLog.debug("contactTransferred - newContactID: "+newContactID+", newSessionSeqNr: "+newSessionSeqNr);
				
				CC_CRDRKey newCCDRKey = new CC_CRDRKey(newContactID,newSessionSeqNr);
				ContactCallDetailRecord new_ccdr = null; 
				// If a CCDR already exists under the new key, only its contact type changes: 5
				// with a consult and 4 without. None of the originator, destination or number
				// logic below runs for it.
				if (ccdrTable.containsKey(newCCDRKey))
				{
					hrdmLog.debug("contactTransferred: new_ccdr already exists for the newContactID: "+newContactID+", newSessionSeqNr: "+newSessionSeqNr);
					
					new_ccdr = (ContactCallDetailRecord)ccdrTable.get(newCCDRKey);
					if (consult_ccdr != null) {
					      hrdmLog.debug("contactTransferred: consult_ccdr != null -> TRANSFER_IN");
					      new_ccdr.setContactType((short) 5);
					  	 } else {
					      hrdmLog.debug("contactTransferred: consult_ccdr == null -> REDIRECT_IN");
					      new_ccdr.setContactType((short) 4);
					}
				}
				else
				{
					// create CCDR for transferred contact; its end date time is not set yet
					new_ccdr = new ContactCallDetailRecord(origSessionID, newSessionSeqNr, origNodeID, profileID, newContactID,icdContact.getICDContactIDStr());
					boolean writeRecord = true;
					
					new_ccdr.setStartDateTime(timestamp);
					new_ccdr.setStartDateTimeMilliSec(msGMC);
					new_ccdr.setGmtOffset((short)(offset/(60*1000)));

					if (ev.getConsultContact() == null) { 
						// this is the case when there is no call placed before transferring
						hrdmLog.debug("contactTransferred: set ccdrAfterRedirect flag in new CCDR");
						new_ccdr.setCcdrAfterRedirect();
					}
						
					if(isArbitraryTransfer)	{
						
						Object transferringResource = ev.getTransferringResource();
						Agent transferringAgent = null;
						Resource transferringRsrc = null;
						List allLinesonDevice = null;
						String agentExtension = null;
						
						if(transferringResource instanceof Resource){
							transferringRsrc = (Resource)ev.getTransferringResource();
							transferringAgent = (Agent)transferringRsrc;
							agentExtension = transferringAgent.getIaqExtension();
							allLinesonDevice = RIMgr.instance().getAllExtnsOnDevice(agentExtension);
							// Without a line list for the agent's device, the agent's own
							// extension is the only line checked.
							if(allLinesonDevice == null)
							{
								allLinesonDevice = new LinkedList();
								allLinesonDevice.add(agentExtension);
							}
							
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Xferring agent details  - agentExtension = ["+agentExtension+ "] transferringAgent.getNumericID() = " +transferringAgent.getNumericID());	
						}else{
							hrdmLog.debug("contactTransferred - DT/DTAL fix : DT/DTAL operation not done by Agent! This record will not be written");
							writeRecord = false;
						}
						
						short survivingOriginatorType;
						Integer survivingOriginatorID;
						String survivingOriginatorDN;
						
						if(orig_ccdr != null)
						{
							survivingOriginatorType = orig_ccdr.getOriginatorType() ;
							survivingOriginatorID = orig_ccdr.getOriginatorID();
							survivingOriginatorDN = orig_ccdr.getOriginatorDN() ;	
							
						} else {
							// With no original CCDR, the originator defaults to type 3, ID -1 and
							// the calling number of the original call.
							survivingOriginatorType = 3;
							survivingOriginatorID = -1;
							
							if(origCallContact != null)
							{
								survivingOriginatorDN = origCallContact.getCallingNumber();	
							} else {
								survivingOriginatorDN = "";
							}
						}

						short consultDestinationType;
						Integer consultDestinationID;
						String consultDestinationDN;
						
						if(consult_ccdr != null){
							consultDestinationType = consult_ccdr.getDestinationType();
							consultDestinationID = consult_ccdr.getDestinationID();
							consultDestinationDN = consult_ccdr.getDestinationDN();	
							new_ccdr.setDestinationPresent(true);					
						}else{
							new_ccdr.setDestinationPresent(false);	
							// Without a consult CCDR, the destination defaults to type 3, ID -1
							// and an empty DN, and the record notes that no destination is
							// present.
							consultDestinationType = 3;
							consultDestinationID = -1;
							consultDestinationDN = "";	
						}
						
						// A missing record counts as type 3 in the type tests below.
						short origContactType		=	3;
						short consultContactType	=	3;
						
						if(orig_ccdr != null)
							origContactType = orig_ccdr.getContactType();
							
						if(consult_ccdr != null)
							consultContactType = consult_ccdr.getContactType();
							
						
						hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix :Before modifications by new logic");					
						hrdmLog.debug(XDEBUG,"survivingOriginatorType = "+ survivingOriginatorType);
						hrdmLog.debug(XDEBUG,"survivingOriginatorDN = "+ survivingOriginatorDN);
						hrdmLog.debug(XDEBUG,"survivingOriginatorID = "+ survivingOriginatorID);
						hrdmLog.debug(XDEBUG,"consultDestinationType = "+ consultDestinationType);
						hrdmLog.debug(XDEBUG,"consultDestinationDN = "+ consultDestinationDN);
						hrdmLog.debug(XDEBUG,"consultDestinationID = "+ consultDestinationID);

						//Set the flag_DestUpdated
						boolean flag_DestUpdated = false;
						boolean flag_OrigUpdated = false;

						// The device-line test is joined by || outside the type-1 group, so an
						// originator DN that is one of the transferring agent's lines is replaced
						// whatever its type. The ID test needs type 1, a blank DN and the agent's
						// numeric ID. A match copies the original record's destination end into
						// the originator.
						if((survivingOriginatorType==1 )&&
							(	(survivingOriginatorDN == null ||  "".equalsIgnoreCase(survivingOriginatorDN.trim())) &&
								transferringAgent!=null && 
								survivingOriginatorID.intValue() == transferringAgent.getNumericID() )
							|| (allLinesonDevice.contains(survivingOriginatorDN)) )
						{
							survivingOriginatorType 	= 	orig_ccdr.getDestinationType();
							survivingOriginatorID		=	orig_ccdr.getDestinationID();
							survivingOriginatorDN		=	orig_ccdr.getDestinationDN();
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix :new CCDR's Originator details are updated because it contained xferring agent's details");
							flag_OrigUpdated = true;
						}
										
						// The same test for the destination end. A match takes the consult
						// record's originator instead, and the device-line test again applies
						// whatever the type.
						if((consultDestinationType==1)&&
							(	(consultDestinationDN == null ||  "".equalsIgnoreCase(consultDestinationDN.trim())) &&
								transferringAgent!=null && 
								consultDestinationID.intValue() == transferringAgent.getNumericID() )
							|| (allLinesonDevice.contains(consultDestinationDN)) )
						{
							consultDestinationType		=	consult_ccdr.getOriginatorType();
							consultDestinationID		=	consult_ccdr.getOriginatorID();
							consultDestinationDN		=	consult_ccdr.getOriginatorDN();
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : new CCDR's Destination details are updated because it contained xferring agent's details");	
							flag_DestUpdated = true;			
						}										
										
						// These four adjustments form one else-if chain, so at most one runs and
						// the first match wins. A type-2 destination that was not already replaced
						// trades places with the originator, taking the consult's originator. If
						// that consult originator is itself the transferring agent, by the same
						// test as above, both ends stay as they are.
						if( consultDestinationType == 2 && !flag_DestUpdated)
						{
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : The destination field of surviving call contains details of ctiport");
									//swap the destination field details with the originator field details								
									short tempDestinationType		=	consult_ccdr.getOriginatorType();
									Integer tempDestinationID		=	consult_ccdr.getOriginatorID();
									String tempDestinationDN		=	consult_ccdr.getOriginatorDN();
									
									if(! (	(	tempDestinationType == 1 &&
												(tempDestinationDN == null ||  "".equalsIgnoreCase(tempDestinationDN.trim())) &&
												transferringAgent!=null && tempDestinationID.intValue() == transferringAgent.getNumericID() )
										||  (allLinesonDevice.contains(tempDestinationDN)) )	)
									{
										consultDestinationType		=	survivingOriginatorType;
										consultDestinationID		=	survivingOriginatorID;
										consultDestinationDN		=	survivingOriginatorDN;

										survivingOriginatorType 	= 	tempDestinationType;
										survivingOriginatorID		=	tempDestinationID;
										survivingOriginatorDN		=	tempDestinationDN;
									}
						}
						else if((origContactType == 6 && consultContactType != 6)  ||
								(origContactType == 2 && consultContactType != 2))
								{
									// Reached only when the type-2 destination test failed. When
									// the surviving call is of type 6 or 2 and the consult call is
									// not of the same type, originator and destination swap
									// wholesale.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Swapping the originator and destination fields as surviving call is PreviewOB/OUTGOING and Consult is non PreviewOB/OUTGOING");
		
									//Swap the Originator and Destination Fields
									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;																
								}
						else if(flag_OrigUpdated && flag_DestUpdated && (survivingOriginatorType == 2)&& (transferringAgent instanceof Agent))
								{
									// Both ends were replaced above and the originator is now of
									// type 2, so the two ends swap back.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : swapping");
									//swap the destination field details with the originator field details									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;

									
								}	
							else if(flag_OrigUpdated && flag_DestUpdated && (origContactType==3) && 
								( (consultContactType==5) || 
								  ( (consultContactType==1) && (transferringAgent.getNumericID() == consult_ccdr.getDestinationID().intValue() ) ) ) &&
									(survivingOriginatorType == 1) &&  (consultDestinationType == 3 )
								){
									// The same swap applies to an original of type 3 whose consult
									// is of type 5, or of type 1 with the transferring agent as
									// its destination. It also needs a type-1 originator and a
									// type-3 destination.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : swapping");
									//swap the destination field details with the originator field details									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;
								}
						
						hrdmLog.debug(XDEBUG2,"contactTransferred - DT/DTAL fix : After initial modifications - survivingOriginatorDN = ["+ survivingOriginatorDN + "] consultDestinationDN = ["+ consultDestinationDN + "] ");
						
						
						//Case of incoming and outbound consult calls
						
						if((origContactType == 2 || consultContactType == 2) && writeRecord )
						{
							
							// When either call is of type 2, a 2-and-3 pair is always written. Any
							// other pair is dropped when the destination is of type 3 or 2. A
							// writeRecord already cleared for a non-agent transferring party stays
							// false.
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Check for ignoring the Xferred CCDR as one of original or consult has contactType=2. origContactType = "+origContactType+" consultContactType ="+consultContactType);
	
							if((origContactType == 2  && consultContactType == 3) || ( consultContactType == 2  && origContactType == 3)  )
							{
								writeRecord = true ;	
								hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : write this record as this is a 3 2 scenario");
								
							}

							//Check if Destination type is unknown Or device then dont write the record .
							else if( (consultDestinationType == 3) || (consultDestinationType == 2) ){
								writeRecord = false ;	
								hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Ignore this record as Destination Type is unknown OR device");
							}
						
						}
						else if(origContactType == 1 && consultContactType == 1)
							
						{
							// Two calls of type 1 never produce a transferred record.
							writeRecord = false;
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Ignore this record as original and consult both are incoming call");
						}

						//Write the transferred CCDR
						if(writeRecord)
						{
							//Copy Original Called Number and Dialed Number .
							if( (origContactType == 6) || (origContactType == 2 && consultContactType != 2) )
							{
								// Called numbers come from the type-6 call, or from the only
								// type-2 call, checking the original first. Failing that, a type-1
								// original takes them from the consult, preferring the consult's
								// dialed number. Otherwise they come from the original, preferring
								// its dialed number.
								new_ccdr.setCalledNumber(orig_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(orig_ccdr.getOrigCalledNumber());
							}
							else if((consultContactType == 6) || (consultContactType == 2 && origContactType != 2) )
							{							
								new_ccdr.setCalledNumber(consult_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(consult_ccdr.getOrigCalledNumber());
							}
							else if(orig_ccdr != null && origContactType == 1 )
							{
	
								if(consult_ccdr != null)
								{
									String cn = consult_ccdr.getCalledNumber();
									new_ccdr.setCalledNumber(cn);
									if(ev.getConsultContact() != null) {
										Contact consultContact = ev.getConsultContact().getAppContact();
										com.cisco.call.CallContact callConsultContact = (com.cisco.call.CallContact)consultContact;
										String dialedNumber = callConsultContact.getDialedNumber();
										if(dialedNumber != null && !"".equalsIgnoreCase(dialedNumber)) {
											new_ccdr.setOrigCalledNumber(dialedNumber);
										} else {
											String origCalledNr = consult_ccdr.getOrigCalledNumber();
											if(origCalledNr != null) {
												new_ccdr.setOrigCalledNumber(origCalledNr);
											}
										}
									}
								}								
							
							}
							else if(orig_ccdr != null)
							{
								String cn = orig_ccdr.getCalledNumber();
								new_ccdr.setCalledNumber(cn);
								
								Contact origAppContact = ev.getOriginalAppContact();
								com.cisco.call.CallContact origAppCallContact = null;
								if(origAppContact != null) {
									origAppCallContact = (com.cisco.call.CallContact)origAppContact;	
								}
	
								String origCalledNr = null;
								if(origAppCallContact != null) {
									origCalledNr = origAppCallContact.getDialedNumber();
									if(origCalledNr == null || "".equalsIgnoreCase(origCalledNr)) {
										origCalledNr = orig_ccdr.getOrigCalledNumber() ;
									}
								} else {
									origCalledNr = orig_ccdr.getOrigCalledNumber() ;
								}
								if(origCalledNr != null) {
									new_ccdr.setOrigCalledNumber(origCalledNr );
								}
							}
							
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Writing the following values for DT/DTAL based on new logic");
							hrdmLog.debug(XDEBUG,"OriginatorType = "+ survivingOriginatorType);
							hrdmLog.debug(XDEBUG,"OriginatorDN = "+ survivingOriginatorDN);
							hrdmLog.debug(XDEBUG,"OriginatorID = "+ survivingOriginatorID);
							hrdmLog.debug(XDEBUG,"DestinationType = "+ consultDestinationType);
							hrdmLog.debug(XDEBUG,"DestinationDN = "+ consultDestinationDN);
							hrdmLog.debug(XDEBUG,"DestinationID = "+ consultDestinationID);
	
							new_ccdr.setOriginatorType(survivingOriginatorType);
							new_ccdr.setOriginatorDN(survivingOriginatorDN);							
							new_ccdr.setOriginatorID(survivingOriginatorID);
							new_ccdr.setDestinationType(consultDestinationType);
							new_ccdr.setDestinationDN(consultDestinationDN);
							new_ccdr.setDestinationID(consultDestinationID);						
						}
						else
						{
							// A null new_ccdr means nothing for the transferred contact is put in
							// ccdrTable.
							new_ccdr = null;
							hrdmLog.debug("contactTransferred - DT/DTAL fix : Ignoring writing transfered record.");
						}
						
					}else{
							
						if(orig_ccdr != null){
							// set originator to orig_ccdr
							if(orig_ccdr.getContactType() == 2 ||
							   orig_ccdr.getContactType()==6   ){
							   	// With no consult CCDR, the originator of an outbound original is
							   	// left unset.
							   	hrdmLog.debug("Its an outbound call therefore setting originator as the agent 2 and destination as the customer");
								// for an outgoing call the consult destination becomes the originator and the customer stays the destination
							
								if(consult_ccdr != null){
									new_ccdr.setOriginatorType(consult_ccdr.getDestinationType());
									new_ccdr.setOriginatorID(consult_ccdr.getDestinationID());
									new_ccdr.setOriginatorDN(consult_ccdr.getDestinationDN());
								} 
								new_ccdr.setDestinationType(orig_ccdr.getDestinationType());
								new_ccdr.setDestinationID(orig_ccdr.getDestinationID());
								new_ccdr.setDestinationDN(orig_ccdr.getDestinationDN());
								new_ccdr.setCalledNumber(orig_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(orig_ccdr.getOrigCalledNumber());
							}else{
								new_ccdr.setOriginatorType(orig_ccdr.getOriginatorType());
								new_ccdr.setOriginatorID(orig_ccdr.getOriginatorID());
								new_ccdr.setOriginatorDN(orig_ccdr.getOriginatorDN());
							}
						} else {
							new_ccdr.setOriginatorType((short) 3);
							new_ccdr.setOriginatorID(-1);
							if(origCallContact != null)
								new_ccdr.setOriginatorDN(origCallContact.getCallingNumber());	
						}
						
						if (consult_ccdr != null) {
							// Outbound originals keep the destination copied above. orig_ccdr must
							// exist whenever a consult CCDR does.
							if(orig_ccdr.getContactType() != 2 && 
							   orig_ccdr.getContactType() != 6  ){
								// set destination to consult_ccdr
								new_ccdr.setDestinationType(consult_ccdr.getDestinationType());
								new_ccdr.setDestinationID(consult_ccdr.getDestinationID());
								new_ccdr.setDestinationDN(consult_ccdr.getDestinationDN());
							}
							new_ccdr.setDestinationPresent(true);
						}else{
							new_ccdr.setDestinationPresent(false);	
						}
						
						// use consult_ccdr for calledNumber and origCalledNumber
						if (consult_ccdr != null) {
							// get called number from consult_ccdr
							String cn = consult_ccdr.getCalledNumber();
							
							if(orig_ccdr.getContactType() != 2 &&
							   orig_ccdr.getContactType() != 6){
								new_ccdr.setCalledNumber(cn);
										
								if(ev.getConsultContact() != null) {
									Contact consultContact = ev.getConsultContact().getAppContact();
									com.cisco.call.CallContact callConsultContact = (com.cisco.call.CallContact)consultContact;
									String dialedNumber = callConsultContact.getDialedNumber();
									if(dialedNumber != null && !dialedNumber.equalsIgnoreCase("")) {
										new_ccdr.setOrigCalledNumber(dialedNumber);
									} else {
										String origCalledNr = consult_ccdr.getOrigCalledNumber();
										if(origCalledNr != null) {
											new_ccdr.setOrigCalledNumber(origCalledNr);
										}
									}
								}
							}
						}
					}
					
					// Only the arbitrary-transfer branch can clear writeRecord; the regular branch
					// always stores the new record.
					if(writeRecord)
					{
						//If consult exists then contact type is TRANSFER_IN; else it is REDIRECT_IN
						
						if (consult_ccdr != null) {
							hrdmLog.debug("contactTransferred: consult_ccdr != null -> TRANSFER_IN");
							new_ccdr.setContactType((short) 5);
							
							// Application details are copied only when the consult CCDR has them.
							if (consult_ccdr.appInfoPresent()) {
								// pick up application info from the consult CCDR
								new_ccdr.setApplicationID(consult_ccdr.getApplicationID());
								new_ccdr.setApplicationName(consult_ccdr.getApplicationName());
								new_ccdr.setApplicationTaskID(consult_ccdr.getApplicationTaskID().longValue());
							}
						} else {
							hrdmLog.debug("contactTransferred: consult_ccdr == null -> REDIRECT_IN");
							new_ccdr.setContactType((short) 4);
						}
						// set missing values from orig_ccdr
						if (orig_ccdr != null) {
							new_ccdr.setCampaignID(orig_ccdr.getCampaignID());
						}
						
					
						// This runs after the contact type was set to 4 or 5 and overrides it. A
						// redirect from an agent to an unknown String destination becomes type 2
						// and is marked HANDLED. The string becomes the destination DN, the called
						// number and the original called number.
						if (ev.getIsRedirectAgentToUnknown()) {
							hrdmLog.debug("contactTransferred - ev.getIsRedirectAgentToUnknown() returns true");
							if (ev.getTransferredResource() instanceof String) {
								hrdmLog.debug("contactTransferred - ev.getTransferredResource() is String");
								new_ccdr.setDestinationDN((String)ev.getTransferredResource());
								new_ccdr.setDestinationType((short) 3);
								String calledNumber = (String)ev.getTransferredResource();
								setCalledNumber(new_ccdr, calledNumber);
								new_ccdr.setOrigCalledNumber((String)ev.getTransferredResource());
								new_ccdr.setContactType((short) 2);
								new_ccdr.setContactDisposition(HANDLED);
							} else {
								hrdmLog.debug("contactTransferred - ev.getTransferredResource() is not String");
							}
						} else {
							hrdmLog.debug("contactTransferred - ev.getIsRedirectAgentToUnknown() returns false");
						}
	
		
						// if original contact was handled then the transfered also is
						if (orig_ccdr !=null && orig_ccdr.getContactDisposition()==HANDLED){
							new_ccdr.setContactDisposition(HANDLED);
						}
		
						setCallVariables(new_ccdr, icdContact.getAppContact());
		
						// put CCDR into CCDR table
						CC_CRDRKey key = new CC_CRDRKey(newContactID, newSessionSeqNr);
						// The record is stored under the same key that was checked at the start of
						// this branch.
						ccdrTable.put(key, new_ccdr);
		
						hrdmLog.debug("CCDR in table " + createCCDR++);
					}
				}
                // close out and write the ACDRs of the agents connected to the original contact
                int [] rsrcs = null;
                // Closes the ACDRs of agents still listed on the original CCDR by adding the time
                // since their last state change. Talk time is added for state 1 and hold time for
                // state 2. For state 3 the ring time is set rather than added. In cases 1 to 4
                // below, these same agents get fresh ACDRs on the new contact.
                if (orig_ccdr != null) {
                	rsrcs = orig_ccdr.getConnectedAgents();
                }
                ob = null;
                AgentConnectionDetailRecord acdr =null;
                if (rsrcs != null) {
                    for (int i=0;i<rsrcs.length;i++) {
                        hrdmLog.debug("write ACDR for connected agent " + rsrcs[i]);
                        //find data for this connected agent resource
                        ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcs[i]);
                        ob = acdrTable.get(a_key);
                        if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                            acdr = (AgentConnectionDetailRecord)ob;
                            if (acdr.getState() == 1) {
                                long lastTalkTime = acdr.getLastTalkTime();
                                acdr.increaseTalkTime((short)((msGMC - lastTalkTime)/1000));
                            }
                            else if (acdr.getState() == 2) {
                                long lastHoldTime = acdr.getLastHoldTime();
                                acdr.increaseHoldTime((short)((msGMC - lastHoldTime)/1000));
                            }
                            else if (acdr.getState() == 3) {
                                long startRing = acdr.getStartRingTime();
                                acdr.setRingTime((short)((msGMC - startRing)/1000));
                            }
                            acdr.setEndDateTime(timestamp);

                            writeACDRToDatabase(acdr);

                            removeACDRFromTables(a_key,acdr,rsrcs[i]);
                            rsrcTable.remove(new Integer(rsrcs[i]));

                            hrdmLog.debug("RSRC out of table "+removeRSRC++);
                        }
                    }
                }

		short contactTypeOrig 		= (short)	0;
		short contactTypeConsult 	= (short)	0;
		// orig_ccdr must be present from here on.
		contactTypeOrig = (short) orig_ccdr.getContactType();
		if(consult_ccdr != null)
			contactTypeConsult = (short) consult_ccdr.getContactType(); 
		

		ContactRoutingDetailRecord last_consult_crdr = null;
		if(consult_key != null)
		{
			last_consult_crdr = getLastCRDR(consult_key);
		}
		ContactRoutingDetailRecord last_orig_crdr =  getLastCRDR(orig_key);
		
		
		hrdmLog.debug("contactTransferred - getLastCRDR(consult_key) = "+last_consult_crdr);
		hrdmLog.debug("contactTransferred - getLastCRDR(orig_key) = "+last_orig_crdr);
		hrdmLog.debug("contactTransferred - contactTypeOrig = "+contactTypeOrig);
		hrdmLog.debug("contactTransferred - contactTypeConsult = "+contactTypeConsult);
		

		if(ev.getTransferringResource() != null && (ev.getTransferringResource() instanceof String) && consult_ccdr == null 
		   && !ev.getIsRedirectAgentToUnknown()){
		   	
			// redirect by a resource that is not an agent and without consult call: no ACDR
			hrdmLog.debug("contactTransferred - 3a. redirect from wf to agent or cti port -> no ACDR");
		
        }else if (ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof Resource) || (ev.getTransferredResource() instanceof String))&& 
        		   !ev.getTransferredResource().equals(ev.getTransferringResource()) && !isArbitraryTransfer ) ||
        		   ev.getIsRedirectAgentToUnknown())	{
        	
        	// Case 1. By precedence, the redirect-agent-to-unknown flag alone selects this branch.
        	// Otherwise the event's contact type must be 0, the transferred resource must be a
        	// Resource or String different from the transferring one, and the transfer must not be
        	// arbitrary. The branch above already took redirects by a String resource without
        	// consult, so the order of these tests matters.
        	if(isArbitraryTransfer) {
    			hrdmLog.debug("Case 1 - This is the case when agent A1 got an IAQ call, initiates a call with another agent A2 and then completes DT where C1 survives."); 
        	
       		} else {
				hrdmLog.debug("Case 1 - This is the case when agent A1 doing the consult transfer to another agent A2 Or, wf places call to agent and redirects to caller");
       		}
        
            if (ev.getTransferredResource() instanceof Resource) {
                hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
                Resource rsrc = (Resource)ev.getTransferredResource();
				// Only extension types 1 and 3 get an ACDR. For any other type, the transferred
				// agent gets no record and is not added to the new CCDR.
				int contactExtType = rsrc.getContactExtType(origContactID);
		    	if(contactExtType == 1 || contactExtType == 3){						
	                int rsrcID = getNumericID(rsrc.getID());
                    // create a new ACDR
                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
                    acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
                    acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    // A new ACDR starts talking at the event time when there is no consult or the
                    // consult was handled; otherwise it starts ringing. State 1 pairs with
                    // lastTalkTime and state 3 with startRingTime, matching how the close-out loop
                    // reads them.
                    if (consult_ccdr==null){  //handled
                        acdr.setLastTalkTime(msGMC);
                        acdr.setState(1);
                    }else{
                        if (consult_disposition == HANDLED){
                            acdr.setLastTalkTime(msGMC);
                            acdr.setState(1);
                        }else{
                            acdr.setStartRingTime(msGMC);
                            acdr.setState(3);
                        }
                    }
                    setCallVariables(acdr,icdContact.getAppContact());
                    
                    // If the consult CCDR saw a transformed event and this agent has no ACDR under
                    // the consult key, the new ACDR gets a state event. The agent is also marked
                    // disconnected on the new CCDR at once.
                    boolean transformedConsult = false;
                    if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                    	ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                    	ob = acdrTable.get(t_key);
                    	if(ob == null) {
	                    	acdr.setStateEvent(true);
	                    	transformedConsult = true;
                    	}
                    }
                    
                    // The dialing list ID from the transferring agent's closed ACDR carries over
                    // with call result 20. A value of -1 means no such ACDR was found.
                    if (dlc!=-1){
                        acdr.setDialingListID(dlc);
                        acdr.setCallResult((short) 20);
                    }

                    ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
                    addACDRToTables(a_key,acdr,rsrcID);

					new_ccdr.setConnectedAgent(rsrcID);
					
	                if(transformedConsult) {
						new_ccdr.setAgentDisconnected(rsrcID);
	                }					
										
					addCCDRtoRsrcTable(rsrcID,new_ccdr);
					addToListForRsrcID(new_ccdr,rsrcID);
                    addACDRtoRsrcTable(rsrcID,acdr);
                    hrdmLog.debug("RSRC in table "+createRSRC++);
                    
	            }
            } else {
            	hrdmLog.debug("contactTransferred: setting dlc to "+ dlc +"for CCDR: "+new_ccdr);
				if (dlc != -1){
					new_ccdr.setDialingListID(dlc);
					new_ccdr.setCallResult((short) 20);
				}            	
            }
            
            //make ACDR for additional connected resource
            if (rsrcs != null) {
                // Agents still listed on the original CCDR had their old ACDRs written above. Here
                // each gets a new ACDR on the new contact and is marked disconnected on the
                // original CCDR. Agents RsrcMgr no longer returns, or whose extension type is not
                // 1 or 3, are skipped.
                for (int i=0;i<rsrcs.length;i++) {
					hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
                    Resource rs = RsrcMgr.instance().getResource(getStringID(rsrcs[i]));
                    if (rs != null) {
						int contactExtType = rs.getContactExtType(origContactID);
				    	if(contactExtType == 1 || contactExtType == 3){						
	                    	// create a new acdr
	                        acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
	                        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
	                        acdr.setGmtOffset((short)(offset/(60*1000)));
	                        if (consult_ccdr==null){  //handled
	                            acdr.setLastTalkTime(msGMC);
	                            acdr.setState(1);
	                        }else{
	                            if (consult_ccdr.getContactDisposition() == HANDLED){
	                                acdr.setLastTalkTime(msGMC);
	                                acdr.setState(1);
	                            }else{
	                                acdr.setStartRingTime(msGMC);
	                                acdr.setState(3);
	                            }
	                        }
	                        setCallVariables(acdr,icdContact.getAppContact());

	                        ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
	                        addACDRToTables(a_key,acdr,rsrcs[i]);
							new_ccdr.setConnectedAgent(rsrcs[i]);
							orig_ccdr.setAgentDisconnected(rsrcs[i]);

							addCCDRtoRsrcTable(rsrcs[i],new_ccdr);
							addToListForRsrcID(new_ccdr,rsrcs[i]);
                            addACDRtoRsrcTable(rsrcs[i],acdr);
                            hrdmLog.debug("RSRC in table "+createRSRC++);
                    	}
                    }
                }
            }
            
            if (consult_ccdr!= null)
            {
                // The consult contact's routing record and its queue records move to the new
                // contact. Session ID becomes origSessionID, and sequence number and contact ID
                // become the new ones. The bucket is taken out under the consult key before the
                // records are added back under final_key.
                ob = getLastCRDR(consult_key);
                if (ob != null && ob instanceof ContactRoutingDetailRecord) {
                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);

                    ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;

                    CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                    
                    consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                    consult_crdr.setContactID(newContactID);
	                consult_crdr.setContactIDStr(newContactIDStr);

                    CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                    addCRDR(final_key, consult_crdr);

                    // The original contact's queue index replaces the consult's only when an
                    // original routing record exists; otherwise the consult's own index stays.
                    if (orig_crdr != null) {
                        consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
                    }

                    Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                    if(cqdrTable != null) {
	                    Enumeration e = cqdrTable.keys();	                    
	                    while(e.hasMoreElements()) {
	                        QueueKey qKey = (QueueKey)e.nextElement();
	                        ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                        
	                        consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
	                        consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
	                        consult_cqdr.setContactID(newContactID);
	                        consult_cqdr.setContactIDStr(newContactIDStr);
	                        
	                        if (orig_crdr != null) {
	                        	consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
	                        }
	                        addCQDR(final_key, consult_cqdr);
	                    }	                    
                    }
                    
                    
                	// The agent the consult was presented to has its ACDR rekeyed the same way. It
                	// is removed from the tables under the consult key, its primary-key fields
                	// change, and it is added back under the new key. A value of 0 means no agent
                	// was presented.
                	int rsrcID = consult_crdr.getPresentedRsrcID();
                	
	                if (rsrcID != 0) {
	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
	                    ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
	                    ob = acdrTable.get(a_key);
	                    if (ob != null && ob instanceof AgentConnectionDetailRecord) {
	                        acdr = (AgentConnectionDetailRecord)ob;
	                
	                        removeACDRfromRsrcTable(rsrcID, acdr);

	                        removeACDRFromTables(a_key, acdr, rsrcID);
	                        
		                    acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
	                        acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
	                        if (orig_crdr != null) {
	                            acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
	                        }
	                        acdr.setContactID(newContactID);
	                        if (dlc!=-1){
	                            acdr.setDialingListID(dlc);
	                            acdr.setCallResult((short) 20);
	                        }
	                           
	                        a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                        addACDRToTables(a_key, acdr, rsrcID);
	                            
	                        addACDRtoRsrcTable(rsrcID, acdr);
	                        hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
	                    }
		           } else {
		        	   hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
		           }
                 }
              }      
            
		} else if(ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource))  && 
					!ev.getTransferredResource().equals(ev.getTransferringResource()) && isArbitraryTransfer ) && ((last_orig_crdr==null && last_consult_crdr!=null) || (last_orig_crdr!=null && last_consult_crdr==null)
					|| (last_orig_crdr==null && last_consult_crdr==null)) )
				{
					// Case 2: arbitrary transfer where at most one of the contacts has routing information
					boolean case2aIAQ    = false;
					boolean case2aNONIAQ = false;
					boolean case2bIAQ    = false;
					boolean case2bNONIAQ = false;
					
					// This path needs the transferring resource to be an Agent. Any other type
					// makes the cast throw, which the outer catch logs, and the changes made so
					// far stay in place.
					Resource transferringResource = (Resource)ev.getTransferringResource();
					ContactInfo transferringResourceContactInfo = ((Agent)transferringResource).getContactInfo(origContactID);
					hrdmLog.debug("contactTransferred: ev.getCallEventData().getIAQForTransferringResource() = " + ev.getCallEventData().getIAQForTransferringResource());
					hrdmLog.debug("contactTransferred: ev.getCallEventData().getNONIAQForTransferringResource() = " + ev.getCallEventData().getNONIAQForTransferringResource());

					// Case 2a
					if((last_orig_crdr==null && last_consult_crdr!=null) || ( last_orig_crdr==null && last_consult_crdr==null  &&
					  					(contactTypeOrig==3) && (contactTypeConsult == 5 || contactTypeConsult == 6) )) {								
						// Contact class 0 in the agent's contact info decides IAQ. The event's IAQ
						// flag is used only when no contact info exists. An original of type 5
						// never counts as 2aIAQ.
						if((((transferringResourceContactInfo != null) && (transferringResourceContactInfo.getContactClass() == 0)) || ((transferringResourceContactInfo == null) && (ev.getCallEventData().getIAQForTransferringResource()))) && contactTypeOrig != 5) {
            					case2aIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2aIAQ" + " - This is the case when agent A1 got an IAQ call from RP, he initiates a new call to agent A2. Agent A1 then did DT where C2 survives");
								
								hrdmLog.debug("contactTransferred: Case 2aIAQ - setting applicationID and applicationTaskID to -1 and applicationName to blank for CCDR: " + new_ccdr);
								if( new_ccdr != null)
								{
									new_ccdr.setApplicationID(-1);
									new_ccdr.setApplicationName(""); // setting the application name to blank
									new_ccdr.setApplicationTaskID(-1L);
								}
					   } else if((ev.getCallEventData().getNONIAQForTransferringResource())){
            					case2aNONIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2aNONIAQ" + " -  This is the case when agent A1 got a non-IAQ call, he initiates a new call to RP which landed on agent A2. Agent A1 then did DT where C1 survives. Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				       }   
					}
					// Case 2b
           		    else if(last_orig_crdr !=null && last_consult_crdr==null || (last_orig_crdr==null && last_consult_crdr==null))
           		    {
           		    	
						if(ev.getCallEventData().getNONIAQForTransferringResource()){
            					case2bNONIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2bNONIAQ" + " - This is the case when agent A1 got a non-IAQ call, he initiates a new call to RP which landed on agent A2. Agent A1 then did DT where C2 survives. Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				        } else if(ev.getCallEventData().getIAQForTransferringResource()){
            					case2bIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2bIAQ - This is the case when agent A1 got an IAQ call from RP, he initiates a new call with another agent A2 and then complets DT where C1 survives.");
				        }
           		    }
           		    
					List connectedAgents = ev.getConnectedAgents();					
					Iterator itr= connectedAgents.iterator();
					
					// In 2bNONIAQ and 2aIAQ the consult record carries the transfer flag instead
					// of the original. Both orig_ccdr and consult_ccdr must be present on this
					// path.
					if(case2bNONIAQ || case2aIAQ){
						hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
						hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
						orig_ccdr.setTransfer(false);
						consult_ccdr.setTransfer(true);
					}
					
                    hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
                    while (itr.hasNext())
					{
						Object resource = itr.next();
						hrdmLog.debug("contactTransferred - resource "+resource);
						if (resource instanceof Resource) 
						{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							// rsrcID is boxed to Integer, the key type rsrcTable uses. A null list
							// means the agent has no entry yet.
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					

							boolean previewOutboundForTransferredRsrc=false;
							if(ev.getTransferredResource() instanceof Resource)
							{

								Resource transferredRsrc = (Resource)ev.getTransferredResource();
								int transferredRsrcID = getNumericID(transferredRsrc.getID());
								// This lets the transferred agent get an ACDR below even when it
								// already has an rsrcTable entry or its contact class is not 0. It
								// requires an original of type 6 and a consult of type 3.
								if (transferredRsrcID ==rsrcID &&  (contactTypeOrig==6) && (contactTypeConsult==3))

								{	
									previewOutboundForTransferredRsrc = true;
								}
							}

							ContactInfo survivingContactInfo = ((Agent)rsrc).getContactInfo(origContactID);
							
                            // An ACDR is opened only for an agent with no rsrcTable entry whose
                            // contact info has class 0, or for the transferred agent in the
                            // preview-outbound case. Other agents keep the records they already
                            // have.
                            if((list == null && survivingContactInfo != null && survivingContactInfo.getContactClass() == 0) || previewOutboundForTransferredRsrc)
                            {   
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}
	                        	}
    	                    }
        	            }
            	        if(rsrcs!=null)
						{    	        				
  	                      	for(int i=0;i<rsrcs.length;i++)
							{							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                            }       	                     
                        }

						// By operator precedence this reads (!case2bIAQ && !case2aNONIAQ) ||
						// consult_ccdr == null. Inside it, only case 2bNONIAQ moves records, and
						// it moves the original contact's routing, queue and presented-agent
						// records. The else branch moves the consult contact's records instead.
						if(!case2bIAQ && !case2aNONIAQ || consult_ccdr == null ){
							if(case2bNONIAQ)
							{
								if(orig_ccdr!=null)
								{
									ob = getLastCRDR(orig_key);
									if (ob != null && ob instanceof ContactRoutingDetailRecord) 
									{
										hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+orig_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
										orig_crdr = (ContactRoutingDetailRecord)ob;
										CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(orig_key);
										orig_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
										orig_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
										orig_crdr.setContactID(newContactID);
										orig_crdr.setContactIDStr(newContactIDStr);

										CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
										addCRDR(final_key, orig_crdr);

										ContactRoutingDetailRecord consult_crdr = getLastCRDR(consult_key);

										if (consult_crdr != null) {
											orig_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
										}

										Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
										if(cqdrTable != null) {
											Enumeration e = cqdrTable.keys();	                    
											while(e.hasMoreElements()) {
												QueueKey qKey = (QueueKey)e.nextElement();
												ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);

												consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
												consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
												consult_cqdr.setContactID(newContactID);
												consult_cqdr.setContactIDStr(newContactIDStr);

												if (orig_crdr != null) {
													consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
												}
												addCQDR(final_key, consult_cqdr);
											}	                    
										}
										int rsrcID = orig_crdr.getPresentedRsrcID();

										if (rsrcID != 0) 
										{
											hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
											// This is keyed with the sequence number from the
											// event, not origSessionSeqNr. The two differ when the
											// first CCDR lookup needed the fallback.
											ACDRKey a_key = new ACDRKey(origContactID,(short)ev.getOriginalSessionSeqNum(), rsrcID);
											ob = acdrTable.get(a_key);
											if (ob != null && ob instanceof AgentConnectionDetailRecord)
											{
												acdr = (AgentConnectionDetailRecord)ob;

												removeACDRfromRsrcTable(rsrcID, acdr);
												removeACDRFromTables(a_key, acdr, rsrcID);

												acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
												acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
												if (consult_crdr != null) {
													acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
												}
												acdr.setContactID(newContactID);

												if (dlc!=-1)
												{
													acdr.setDialingListID(dlc);
													acdr.setCallResult((short) 20);
												}

												a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
												addACDRToTables(a_key, acdr, rsrcID);
												addACDRtoRsrcTable(rsrcID, acdr);

												hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
											}
										}
										else {
											hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
										}
									}
								}							
							}
						} else {				
                        	if (consult_ccdr!= null)
							{
                            	ob = getLastCRDR(consult_key);
	                            if (ob != null && ob instanceof ContactRoutingDetailRecord)
								{
    	                            hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                        ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
                	                CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                    	            consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                        	        consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                            	    consult_crdr.setContactID(newContactID);
                                	consult_crdr.setContactIDStr(newContactIDStr);
                                	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                            	   	addCRDR(final_key, consult_crdr);
	                                
    	                            if (orig_crdr != null) {
        	                            consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
            	                    }
	
    	                            Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
        	                        if(cqdrTable != null) {
            	                        Enumeration e = cqdrTable.keys();	                    
                	                    while(e.hasMoreElements()) {
                    	                    QueueKey qKey = (QueueKey)e.nextElement();
                        	                ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                        
    	                                    consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
        	                                consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                            consult_cqdr.setContactID(newContactID);
                	                        consult_cqdr.setContactIDStr(newContactIDStr);
                    	                        
	                                        if (orig_crdr != null) 
											{
    	                                        consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                                }
            	                            addCQDR(final_key, consult_cqdr);
                	                    }	                    
                    	            }
                        	    
	                    	        int rsrcID = consult_crdr.getPresentedRsrcID();
    	                        	if (rsrcID != 0) 
									{
        	                        	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            	            	    	ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                	                    ob = acdrTable.get(a_key);
                    	                if (ob != null && ob instanceof AgentConnectionDetailRecord)
										{
                        	                acdr = (AgentConnectionDetailRecord)ob;
                            	    
                                	        removeACDRfromRsrcTable(rsrcID, acdr);
	                                        removeACDRFromTables(a_key, acdr, rsrcID);
                                    	    
    	                                    acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
        	                                acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                            if (orig_crdr != null) {
                	                            acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                    	                    }
	                                        acdr.setContactID(newContactID);
    	                                    if (dlc!=-1)
											{
        	                                    acdr.setDialingListID(dlc);
            	                                acdr.setCallResult((short) 20);
                	                        }
                    	                       
                        	                a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
                            	            addACDRToTables(a_key, acdr, rsrcID);
                                	            
	                                        addACDRtoRsrcTable(rsrcID, acdr);
    	                                    hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
        	                                
            	                        }
                	                
                    	            } else {
                        	           hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
                            	   }
	                     	 	}
    	                    } 
                        }

				} else if(ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource))  && 
					!ev.getTransferredResource().equals(ev.getTransferringResource()) ) && (contactTypeOrig==1 || contactTypeOrig ==3 || contactTypeOrig==5 )   && (contactTypeConsult ==3) && last_orig_crdr!=null && last_consult_crdr!=null )
				{
					// Case 3 is tested before case 4, so an original and consult both of type 3,
					// with routing on both sides, take this branch. Here the consult contact's
					// routing, queue and presented-agent records move to the new contact.
					if(isArbitraryTransfer) {
						hrdmLog.debug("Case 3 - This is the case when agent A1 got an IAQ call, initiates a call with RP which is landed on agent A2 and then agent A1 did Direct Transfer with C1 survives.\n Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
					} else {
						hrdmLog.debug("Case 3 - This is the case when agent A1 doing the consult transfer to Route Point");
					}   				
					List connectedAgents = ev.getConnectedAgents();
					
					Iterator itr= connectedAgents.iterator();
					
					hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
					while (itr.hasNext())
					{
						Object resource = itr.next();
						hrdmLog.debug("contactTransferred - resource "+resource);
						if (resource instanceof Resource ) 
						{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					
                            if(list == null )
                            {
								
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}
                            }
						}
					}
					
            	    if(rsrcs!=null)
					{    	        				
  	                      for(int i=0;i<rsrcs.length;i++)
						  {							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                        }       	                     
                    }
				 	if (consult_ccdr!= null)
					{
                	    ob = getLastCRDR(consult_key);
                    	if (ob != null && ob instanceof ContactRoutingDetailRecord) 
						{
    	                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
            	            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                	        consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    	    consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                        	consult_crdr.setContactID(newContactID);
                        	consult_crdr.setContactIDStr(newContactIDStr);
                        	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                       	   	addCRDR(final_key, consult_crdr);
							if (orig_crdr != null)
							{
	                            consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
    	                    }
	
        	                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            	            if(cqdrTable != null)
							{
                	            Enumeration e = cqdrTable.keys();	                    
                    	        while(e.hasMoreElements()) 
								{
                        	        QueueKey qKey = (QueueKey)e.nextElement();
                            	    ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                
    	                            consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
        	                        consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                    consult_cqdr.setContactID(newContactID);
                	                consult_cqdr.setContactIDStr(newContactIDStr);
                    	                
	                                if (orig_crdr != null) 
									{
    	                                consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                        }
									addCQDR(final_key, consult_cqdr);
	                            }	                    
                        	}
                    	    int rsrcID = consult_crdr.getPresentedRsrcID();
	
    	                	if (rsrcID != 0) 
							{
        	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            			    	ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                    	        ob = acdrTable.get(a_key);
                        	    if (ob != null && ob instanceof AgentConnectionDetailRecord)
								{
                            	    acdr = (AgentConnectionDetailRecord)ob;
                        	    
                        	        removeACDRfromRsrcTable(rsrcID, acdr);
                                    removeACDRFromTables(a_key, acdr, rsrcID);
                        	        
	                                acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
    	                            acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        if (orig_crdr != null) 
									{
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                	                }
                	                acdr.setContactID(newContactID);
                    	            if (dlc!=-1)
									{
                        	            acdr.setDialingListID(dlc);
                            	        acdr.setCallResult((short) 20);
                                	}
                            		a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                                addACDRToTables(a_key, acdr, rsrcID);
		                                
        	    	                addACDRtoRsrcTable(rsrcID, acdr);
            		                hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
                    	        }
	                    	} else {
    	                       hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
	           				}
	     	 			}
	    			} 
	    		}
	    	else if (ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource)) &&
				  !ev.getTransferredResource().equals(ev.getTransferringResource()) ) && (contactTypeOrig ==3) && 
				   (contactTypeConsult ==1 || contactTypeConsult == 3 || contactTypeConsult==5 ) && 
				   last_orig_crdr!=null && last_consult_crdr!=null)
		    {	
				// Case 4 covers an original of type 3 and a consult of type 1, 3 or 5, with
				// routing on both sides. The transfer flag moves to the consult CCDR, and the
				// original contact's routing, queue and presented-agent records move to the new
				// contact.
				hrdmLog.debug("Case 4 - This is the case when agent A1 got an IAQ call, initiates a call with RP which is landed on agent A2 and then agent A1 did Direct Transfer with C2 survives.\n Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				
				List connectedAgents = ev.getConnectedAgents();					
				Iterator itr= connectedAgents.iterator();
					
				hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
				hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
				orig_ccdr.setTransfer(false);
				consult_ccdr.setTransfer(true);
				
				hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
				while (itr.hasNext())
				{
					Object resource = itr.next();
					hrdmLog.debug("contactTransferred - resource "+resource);
					if (resource instanceof Resource ) 
					{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					
                            if(list == null )
                            {
								
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}	                                
                             } else {
								Resource transferringRsrc = (Resource)ev.getTransferringResource();
	                            int rsrcIDTransferringRsrc = getNumericID(transferringRsrc.getID());
									if(rsrcID != rsrcIDTransferringRsrc)
									{
	                                    // Agents already in rsrcTable, other than the transferring
	                                    // agent, keep their existing ACDR. Each ACDR in the
	                                    // agent's list that belongs to the original session is
	                                    // renumbered to newSessionSeqNr. It is put back only into
	                                    // acdrTable, under origContactID with the new number, and
	                                    // its contact ID stays the original one.
	                                    for (Object obj: list)
                                        {
                                                if (obj instanceof AgentConnectionDetailRecord)
                                                {
                                                        acdr = (AgentConnectionDetailRecord)obj;
                                                        long sessionID = acdr.getAgentConnectionDetailPK().getSessionID();
                                                        short seqNo = acdr.getAgentConnectionDetailPK().getSessionSeqNum();												                                                                                                
                                                        if(sessionID == origSessionID)
                                                        {
                                                                acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
                                                                hrdmLog.debug("contactTransferred - setting seqno to "+ newSessionSeqNr+" of ACDR = "+acdr);
                                                                acdr.setGmtOffset((short)(offset/(60*1000)));
													                ACDRKey a_key = new ACDRKey(origContactID,seqNo, rsrcID);
																	removeACDRFromTables(a_key, acdr, rsrcID);
																	removeFromListForRsrcID(orig_ccdr,rsrcID);

                                                                    a_key = new ACDRKey(origContactID,newSessionSeqNr, rsrcID);
                                                                    acdrTable.put(a_key,acdr);
                                                       }
                                                }
                                    	}
                                    }
                            }
						}
					}
					
            	    if(rsrcs!=null)
					{    	        				
  	                      for(int i=0;i<rsrcs.length;i++)
						  {							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                        }       	                     
                    }

					if(orig_ccdr!= null)
					{
                	    ob = getLastCRDR(orig_key);
                    	if (ob != null && ob instanceof ContactRoutingDetailRecord) 
						{
    	                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+orig_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                orig_crdr = (ContactRoutingDetailRecord)ob;
            	            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(orig_key);
                	        orig_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    	    orig_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                        	orig_crdr.setContactID(newContactID);
                        	orig_crdr.setContactIDStr(newContactIDStr);
                        	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                       	   	addCRDR(final_key, orig_crdr);
							ContactRoutingDetailRecord consult_crdr = getLastCRDR(consult_key);
							if (consult_crdr != null)
							{
	                            orig_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
    	                    }
	
        	                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            	            if(cqdrTable != null)
							{
                	            Enumeration e = cqdrTable.keys();	                    
                    	        while(e.hasMoreElements()) 
								{
                        	        QueueKey qKey = (QueueKey)e.nextElement();
                            	    ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
    	                            consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        consult_cqdr.setContactID(newContactID);
            	                    consult_cqdr.setContactIDStr(newContactIDStr);
                	                    
	                                if (orig_crdr != null) 
									{
    	                                consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                        }
        	                        addCQDR(final_key, consult_cqdr);
	                            }	                    
                        	}
                    	    int rsrcID = orig_crdr.getPresentedRsrcID();
	
    	                	if (rsrcID != 0) 
							{
        	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            		    	    ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcID);
                    	        ob = acdrTable.get(a_key);
                        	    if (ob != null && ob instanceof AgentConnectionDetailRecord)
								{
                            	    acdr = (AgentConnectionDetailRecord)ob;
                        	    
                        	        removeACDRfromRsrcTable(rsrcID, acdr);
                                    removeACDRFromTables(a_key, acdr, rsrcID);
                        	        
	                                acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
    	                            acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        if (consult_crdr != null) 
									{
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                	                }
                	                acdr.setContactID(newContactID);
                    	            if (dlc!=-1)
									{
                        	            acdr.setDialingListID(dlc);
                            	        acdr.setCallResult((short) 20);
                                	}
                            		a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                                addACDRToTables(a_key, acdr, rsrcID);
		                                
        	    	                addACDRtoRsrcTable(rsrcID, acdr);
            		                hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
                    	        }
	                    	} else {
    	                       hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
	           				}
	     	 			}
	    			} 
		    } else {
				// This handles every other combination. No ACDRs are made, and only the dialing
				// list carries over to the new CCDR, which must exist here.
				hrdmLog.debug("contactTransferred - transfer to unknown and not place call scenario");
	
				if (dlc!=-1){
					new_ccdr.setDialingListID(dlc);
					new_ccdr.setCallResult((short) 20);
				}

				// With no routing on either side, an original of type 3 and a consult of type 1
				// move the transfer flag to the consult CCDR.
				if (last_orig_crdr==null && last_consult_crdr==null && contactTypeOrig==3) {
					if(contactTypeConsult == 1)
					{
					
						hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
						hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
						orig_ccdr.setTransfer(false);
						consult_ccdr.setTransfer(true);

					}
				}

			}
		}
        } catch (Exception e) {
            // Any failure is logged and swallowed. The tables keep every change made before it,
            // and nothing is rolled back.
            hrdmLog.log("HRDM_EXCEPTION", new Object [] {"contactTransferred - throws exception ",e});
        }
    }			

    /**
     * Only a secondary extension is kept as the originator DN; any other value is stored blank.
     */
    private void setOriginatorDN( ContactCallDetailRecord ccdr, String origDN) {
    	boolean secondaryExtension = riMgr.isSecondaryExtn(origDN);
		if(secondaryExtension){
	    	ccdr.setOriginatorDN( origDN);
		}else{
	    	ccdr.setOriginatorDN("");			
		}
    }

  /**
   * Holds this object's lock for the whole update, so the record tables and the consult CCDR
   * lookup change as one step with respect to other synchronized listeners on this instance.
   */
  @Override
  public synchronized void contactConferenced(ContactEvent event) {
		// Any exception is logged and swallowed, so records changed before the failure stay
		// changed and the event is not retried.
		try {
			// cast generic event to ContactConferencedEvent
			ContactConferencedEvent ev = (ContactConferencedEvent) event;

			// get contact related to this event
			com.cisco.wf.subsystems.rmcm.Contact contact = ev.getContact();

			CallEventData ced = event.getCallEventData();
			
			com.cisco.wf.subsystems.rmcm.Contact consultingContact = ev.getConsultContact();
			
			boolean isArbitraryJoin = ced.getArbitraryConfOrTransFlag();

			// Reference comparison: the event is processed only when the surviving contact and the
			// consult contact are different objects.
			if (contact != ev.getConsultContact()) {
				// Offset is the local zone plus daylight offset at the moment of handling, not at
				// the event time; e.g. 3,600,000 ms ahead of GMT is stored later as 60 minutes.
				Calendar calendar = new GregorianCalendar();
				int offset = calendar.get(Calendar.ZONE_OFFSET)
						+ calendar.get(Calendar.DST_OFFSET);

				long msGMC = event.getTime().getTime();
				Timestamp timestamp = new Timestamp(msGMC);
				int contactID = contact.getICDContactID();
				
				int consultingContactID = consultingContact.getICDContactID();
				
				// Sequence numbers are narrowed to short to match the key types; values above
				// 32767 do not fit.
				short consultingSessionSeqNr = (short)getSeqNum(consultingContact);
				
				String contactIDStr = contact.getICDContactIDStr();

				long sessionID = getSessionId(contact);

				short sessionSeqNr = (short) getSeqNum(contact);
				short nodeID = getNodeId(contact);
				hrdmLog.debug("contactConferenced - contactID: " + contactID
						+ ", sessionSeqNr: " + sessionSeqNr + ", sessionID: "
						+ sessionID + ", nodeID: " + nodeID);
				if(isArbitraryJoin)
				{
				  hrdmLog.debug("contactConferenced - This is Arbitrary Conference operation - Simple Join where second call survives");					  
				}

				Object ob = null;

				//Modify the ccdr: IsConference, CallVariable
				ContactCallDetailRecord orig_ccdr = null;
				CC_CRDRKey key = new CC_CRDRKey(contactID,sessionSeqNr);	
				
				//Retrieve original call ccdr a.k.a the call on which the agent
				//pressed conference button				
				ob = ccdrTable.get(key); 
				if (ob != null && ob instanceof ContactCallDetailRecord) 
				{
					orig_ccdr = (ContactCallDetailRecord) ob;
					orig_ccdr.setIsConference(true);

					// retrieve call variables field for ccdr for this 1st call
					setCallVariables(orig_ccdr, contact.getAppContact());
					
					// set conferenced field
					if ((ev.getConferencingResource() != null)
					&& (ev.getConferencingResource() instanceof Resource || ev.getConferencingResource() instanceof String)) 
					{
						orig_ccdr.setConference(true);
					}
				}
				
				//New queue index is the last queue index of the original call CRDR incremented by 1
				byte qIndex = 0;		
				//Retrieve original call crdr
				ContactRoutingDetailRecord orig_crdr = (ContactRoutingDetailRecord)getLastCRDR(key);
				if(orig_crdr != null)
				{
				  //Get IQID from CRDR
				  qIndex = (byte)orig_crdr.getContactRoutingDetailPK().getQIndex();	
				}
				// E.g. a last CRDR index of 3 gives 4; the byte cast means 127 wraps to -128.
				byte newQIndex = (byte)(qIndex + 1);
				
				// -1 means no existing ACDR supplied a dialing list; only then are the dialing
				// list and call result left unset on new ACDRs.
				int dlc = -1;

				AgentConnectionDetailRecord consult_acdr = null;
				ACDRKey a_consult_key = null;

				// Only a Resource conferencing party can own an ACDR; a String party skips the
				// hold-time update entirely.
				if (ev.getConferencingResource() != null 
				     && ev.getConferencingResource() instanceof Resource) 
				{
					int rsrcID = 0;

					// Get resource
					Resource rsrc = (Resource) (Resource) ev.getConferencingResource();

					//Get resourceID
					rsrcID = getNumericID(rsrc.getID());

					ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

					//Modify the acdr: last talk-time, hold-time, state
					ob = acdrTable.get(a_key);
					if (ob != null && ob instanceof AgentConnectionDetailRecord) 
					{
						AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
						// state 2 = held
						if ((int) acdr.getState() == 2) 
						{
							// update hold time
							long lastHoldTime = acdr.getLastHoldTime();

							acdr
									.increaseHoldTime((short) ((msGMC - lastHoldTime) / 1000));
							acdr.setLastTalkTime(msGMC);
							acdr.setState(1);
						}

						setCallVariables(acdr, contact.getAppContact());
						dlc = acdr.getDialingListID();							
					}
					else 
					{
						// With no ACDR under the original call, an arbitrary join looks for the
						// agent's ACDR under the consult call; that record is closed later in
						// Cases 2 and 4.
						if(isArbitraryJoin)
						{							
							a_consult_key = new ACDRKey(consultingContactID, consultingSessionSeqNr, rsrcID);
							ob = acdrTable.get(a_consult_key);
							if (ob != null && ob instanceof AgentConnectionDetailRecord) {
								consult_acdr = (AgentConnectionDetailRecord) ob;

								if ((int) consult_acdr.getState() == 2) {
									// update hold time
									long lastHoldTime = consult_acdr.getLastHoldTime();

									consult_acdr
											.increaseHoldTime((short) ((msGMC - lastHoldTime) / 1000));
									consult_acdr.setLastTalkTime(msGMC);
									consult_acdr
											.setState(1);
								}

								setCallVariables(consult_acdr, contact.getAppContact());				
								dlc = consult_acdr.getDialingListID();	
							}
						}
					}
				}

				// Handle consult call disposition - modify ccdr - end date & string
				// retrieve call variables field for ccdr for this 2nd call 
				ContactCallDetailRecord consult_ccdr =null;
				CC_CRDRKey consult_key = null;				
				int consultContactID = 0; 
				short consultSessionSeqNr = 0;
				// Stays ABANDONED when no consult CCDR is found for any tried sequence number.
				byte consult_disposition = ABANDONED;
				
				if (ev.getConsultContact() != null) 
				{				    
					consultSessionSeqNr = (short) getSeqNum(ev.getConsultContact());
					Contact consultContact = ev.getConsultContact().getAppContact();
					consultContactID = ev.getConsultContact().getICDContactID();	  

					hrdmLog.debug("contactConferenced - consultContactID: " + consultContactID
					    + ", consultSessionSeqNr: " + consultSessionSeqNr);
								  
					//The sessionSeqNr may not be sequential, so loop down the sessionSeqNr
					//till the consult ccdr record is found
					boolean found = false;
					consult_key = null;
					// Tries the consult sequence number and then each lower one, e.g. 5, 4, 3, and
					// stops at the first CCDR found or after 0, leaving consult_ccdr null in that
					// case.
					while(!found)
					{
					    ob = null;
					    consult_key  = new CC_CRDRKey(consultContactID,consultSessionSeqNr);						
					    ob = ccdrTable.get(consult_key);

					    if (ob != null && ob instanceof ContactCallDetailRecord) 
					    {
					        found = true;
						consult_ccdr = (ContactCallDetailRecord) ob;

						// The consult CCDR is closed at the event time; connect time is whole
						// seconds since its start, e.g. 42,900 ms gives 42.
						consult_ccdr.setEndDateTime(timestamp);

						long start = consult_ccdr.getStartDateTimeMilliSec();
						consult_ccdr.setConnectTime((short) ((msGMC - start) / 1000));
            
						if(consult_ccdr.getIsConference() == true)
						{
						    consult_disposition = HANDLED;
						}
						if(consultContact.getContext() != null && consultContact.getContext().isHandled())
						{
						    consult_disposition = HANDLED;
						}
						else if(consult_ccdr.getContactType() == 2)
						{
						    consult_disposition = HANDLED;
						}
						else
						consult_disposition = ABANDONED;

						consult_ccdr.setContactDisposition((short)HANDLED); 
						setCallVariables(consult_ccdr, consultContact);

						// write consultation - snapshot consult call CCDR record to db
						writeCCDRToDatabase(consult_ccdr);
                                            
					    }
					    else
					    { 
						if(consultSessionSeqNr>0)
						{
						    hrdmLog.debug("contactConferenced - We can not find consult CCDR -> decrement sessionSeqNr");
						    consultSessionSeqNr --;
						} 
						else
						{
						    hrdmLog.debug("contactConferenced - We can not find CCDR, consultSessionSeqNr = 0");
						    break;
						}
					    }
					}
				}
				Object conferencedRsrcObject = ev.getConferencedResource();
				boolean isTransferedRsrcCTIPort = false;
				short contactTypeOrig = 0;
				short contactTypeConsult=0;
				String conferencedRsrc = null;
				// The CTI port check is made only for a String party; a CTI port excludes Case 2.
				if(conferencedRsrcObject instanceof String)
				{
				    conferencedRsrc = (String)conferencedRsrcObject;
				    //Check if this is CTI port
				    isTransferedRsrcCTIPort = RsrcMgr.instance().isCTIPort(conferencedRsrc); 
				}

				contactTypeOrig = orig_ccdr.getContactType();
				contactTypeConsult = consult_ccdr.getContactType();

				//Conferencing Agent A1 gets an IAQ call intiates another call with an agent A2
				//Simple Conference : A2 resource would be available agent.
				if(ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource
					&& ((Resource)(Resource)ev.getConferencedResource()).getState() != 1
					&& !ev.getConferencedResource().equals(ev.getConferencingResource())
					&& getLastCRDR(consult_key) == null)
				{
					if(isArbitraryJoin)
					{
						  hrdmLog.debug("Case 1 - This is the case when agent A1 got an IAQ call, initiates a callwith another agent A2 and then joins both the call where C1 survives");						  	
					}
					else
					{
						  hrdmLog.debug("Case 1 - This is the case when agent A1 doing the consult conference to another agent A2");						  						
					}
					// ACDRs are created only when the event contact type is 0 and the resource
					// reports contact extension type 1 or 3 for this contact.
					if (ev.getContactType() == 0) 
					{
						Resource rsrc = (Resource)(Resource)ev.getConferencedResource();
						int contactExtType = rsrc.getContactExtType(contactID);
						if (contactExtType == 1 || contactExtType == 3) 
						{
							int rsrcID = getNumericID(rsrc.getID());
							//Insert new ACDR into the tables

							AgentConnectionDetailRecord acdr = new AgentConnectionDetailRecord(
							             sessionID, sessionSeqNr, nodeID, contactID,
							             rsrcID, profileID, contact.getICDContactIDStr());
							acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
							// The new agent connection gets queue index 0 under the original
							// call's key.
							acdr.getAgentConnectionDetailPK().setQIndex((short)0);    
							acdr.setGmtOffset((short) (offset / 60000));
							if (consult_ccdr == null) 
							{
								// No consultation
								acdr.setLastTalkTime(msGMC);
								acdr.setState(1);
							} 
							else 
							{
								// A handled consult starts the connection as talking (state 1);
								// otherwise it starts as ringing (state 3) from the event time.
								if (consult_disposition == HANDLED)
								{
									// consultation was answered by received
									acdr.setLastTalkTime(msGMC);
									acdr.setState(1);
								} 
								else 
								{
									// consultation was abandoned, re-ringing
									acdr.setStartRingTime(msGMC);
									acdr.setState(3);
								}
							}

							if (dlc != -1) 
							{
								acdr.setDialingListID(dlc);
								acdr.setCallResult((short) 20);
							}
							ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
							// The ACDR is entered in the ACDR tables and in the resource mapping,
							// and the CCDR is then linked to the same resource ID.
							addACDRToTables(a_key, acdr, rsrcID);

							//Maintain a mapping of rsrc and ACDR record
							addACDRtoRsrcTable(new Integer(rsrcID), acdr);                                                    
							// Post-increment: the logged number is the count before this record,
							// and the counter only feeds log lines.
							hrdmLog.debug("RSRC in table "+createRSRC++);

							//Update ccdr
							key = new CC_CRDRKey(contactID,sessionSeqNr);
							ob = ccdrTable.get(key); 
							ContactCallDetailRecord ccdr =null;
							if (ob != null && ob instanceof ContactCallDetailRecord) 
							{
								ccdr = (ContactCallDetailRecord) ob;

								//Call is connected so update connected rsrc id in CCDR to this rsrcID
								ccdr.setConnectedAgent(rsrcID);
								addCCDRtoRsrcTable(new Integer(rsrcID), ccdr);
								//Add this ccdr to List from hash map
								addToListForRsrcID(ccdr,rsrcID);
							}
						}
					}
				}
				else if(ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String && !isTransferedRsrcCTIPort && getLastCRDR(key) == null)
				{
				  hrdmLog.debug("Case 2 - This is the case when agent 1 got a call through Route Point, he initiates a"
				                +" new call,with other agent and then joins the two calls where C2 survives");

				  if(isArbitraryJoin)
				  {
					  hrdmLog.debug("contactConferenced -  this is Join where C2 survives. Contact Type is " + ev.getContactType() );						    
					  // create an ACDR record for the connected agents with gmtoffset
					  // and its time of connection

					  if (ev.getContactType() == 0) 
					  {
							//For each agent in List of agents create hashtable entry
							List connectedAgents = ev.getConnectedAgents();
							Iterator itr = connectedAgents.iterator();

							//getConferencingResource is used to get the real time conference resource
							int conferencingRsrcID = -1;
							if(ev.getConferencingResource() instanceof Resource)
							{
							    Resource conferencingRsrc = (Resource) ev.getConferencingResource();
							    //Get numeric ID
							    conferencingRsrcID = conferencingRsrc.getNumericID();
							}

							hrdmLog.debug(" contactConferenced - Writing ACDR to database for the first agent");
							
							//Writing C1 Connection record to database
							consult_acdr.setEndDateTime(timestamp);
							writeACDRToDatabase(consult_acdr);
							
							//Remove record for the first agent.
							removeACDRFromTables(a_consult_key, consult_acdr, conferencingRsrcID);	
							// Drops the conferencing resource's mapping so the loop below starts
							// it fresh under the surviving call.
							rsrcTable.remove(new Integer(conferencingRsrcID));
							
							while (itr.hasNext()) 
							{
								Object resource = itr.next();
								hrdmLog.debug(" contactConferenced - resource " + resource);
								if (resource instanceof Resource) 
								{
									Resource rsrc = (Resource) resource;

									int rsrcID = getNumericID(rsrc.getID());

									ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
						
									AgentConnectionDetailRecord acdr = null;
									List list = (LinkedList) rsrcTable.get(rsrcID);
									int contactExtType = rsrc.getContactExtType(contactID);
									if (contactExtType == 1 || contactExtType == 3) 
									{
										acdr = new AgentConnectionDetailRecord(
										        sessionID, sessionSeqNr, nodeID, contactID,
										        rsrcID, profileID, contact.getICDContactIDStr());
                      				 
										acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);

										//qIndex set to zero for normal case
										//Set qIndex to -1 for resource being conferenced
										if(rsrcID == conferencingRsrcID)              
										{                                                                                                                     
											acdr.getAgentConnectionDetailPK().setQIndex((short)-1);                                                                                                                               	                               
										}
										else
										{
											acdr.getAgentConnectionDetailPK().setQIndex((short)0);
										}
										acdr.setGmtOffset((short) (offset / 60000));
                      				
										if (consult_ccdr == null) 
										{
											// No consultation
											acdr.setLastTalkTime(msGMC);
											acdr.setState(1);
										} 
										else 
										{
											if (consult_disposition == HANDLED) 
											{
												// consultation was answered by received
												acdr.setLastTalkTime(msGMC);
												acdr.setState(1);
											} 
											else 
											{
												// consultation was abandoned, re-ringing
												acdr.setStartRingTime(msGMC);
												acdr.setState(3);
											}
										}
										if (dlc != -1) 
										{
											acdr.setDialingListID(dlc);
											acdr.setCallResult((short) 20);
										}

										addACDRToTables(a_key, acdr, rsrcID);

										//Maintain a mapping of rsrc and ACDR record
										addACDRtoRsrcTable(rsrcID, acdr);
                            
										hrdmLog.debug("RSRC in table "+createRSRC++);

										//Update ccdr
										key = new CC_CRDRKey(contactID,sessionSeqNr);
										ob = ccdrTable.get(key); 
										ContactCallDetailRecord ccdr =null;
										if (ob != null && ob instanceof ContactCallDetailRecord) 
										{
											ccdr = (ContactCallDetailRecord) ob;
		
											//Call is connected so update connected rsrc id in CCDR to this rsrcID
											ccdr.setConnectedAgent(rsrcID);
											addCCDRtoRsrcTable(rsrcID, ccdr);
											//Add this ccdr to List from hash map
											addToListForRsrcID(ccdr,rsrcID);
										}                                        
									}
								}
							}//while on for each agent connected
								
					  } //end if is control connection

				  } //end if arbitrary join
				} //end if not application
				else if((ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String || (ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource))
				        && (contactTypeOrig == 1 || contactTypeOrig == 3)
				        && contactTypeConsult == 3
					&& getLastCRDR(consult_key) != null) 
				{

					if(isArbitraryJoin)
					{
						  hrdmLog.debug("Case 3 - This is the case when agent A1 got an IAQ call, initiates a"+
								" callwith RP which is landed on agent A2 and then he joins the two calls with C1 survives.\n"+
								"Agent A1 can join the call either when it is ringing or when agent A2 picked up the call");					  
					}
					else
					{
						  hrdmLog.debug("Case 3 - This is the case when agent A1 doing the consult conference to Route Point");							  
					}
					// This is second call to RP which is landed on agent A2.
					// Move its CRDR, CQDRs and the ACDR of the agent to the original call
					// with the new queue index
                                  
				  if (consult_ccdr != null) 
				  {
						ob = getLastCRDR(consult_key);
						if (ob != null && ob instanceof ContactRoutingDetailRecord)
						{
							ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
							//Remove the CQDR bucket from hashtable
							CR_CQDRBucket cr_cqdrBucket =removeCR_CQDRBucket(consult_key);

							//C2 consult_crdr changes its sessionID to C1
							consult_crdr.getContactRoutingDetailPK().setSessionID(sessionID);
							//Seq # of C2 changes to # of C1
							consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
							consult_crdr.setContactID(contactID);
							consult_crdr.setContactIDStr(contactIDStr);

							//Create a new CC_CRDRKey with C1 cotactId & seqNum
							consult_key = new CC_CRDRKey(contactID,sessionSeqNr);
							
							byte origQIndex = (byte)consult_crdr.getContactRoutingDetailPK().getQIndex(); 
                            
							//Add this consult_crdr with consult_key
							addCRDR(consult_key,consult_crdr);
							// The moved CRDR takes the next queue index after the original call's
							// last CRDR, e.g. 4 when the last was 3.
							consult_crdr.getContactRoutingDetailPK().setQIndex((short)newQIndex);
							
							//Retrieve the each queDR in table with consult key
							Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
							if(cqdrTable != null)
							{
								Enumeration e = cqdrTable.keys();
								while(e.hasMoreElements())
								{
									QueueKey qKey = (QueueKey)e.nextElement();
									ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
									//Set contact ID to C1, session ID & sessionsequenceNr
									consult_cqdr.getContactQueueDetailPK().setSessionID(sessionID);
									consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
									consult_cqdr.setContactID(contactID);
									consult_cqdr.setContactIDStr(contactIDStr);
									// Every moved CQDR gets the same new queue index as the moved
									// CRDR.
									consult_cqdr.getContactQueueDetailPK().setQIndex((short)newQIndex);
									addCQDR(consult_key,consult_cqdr);
								}
							}
							
							//Retrieve the RSRC id of the agent the consult call was presented to
							int rsrcID = consult_crdr.getPresentedRsrcID();
                        
							// 0 means the consult call was not presented to an agent, so there is
							// no ACDR to move.
							if(rsrcID != 0)
							{
							  hrdmLog.debug("contactConferenced - rsrcID for presented consult is not null");
                        
							  // Uses the consult sequence number at which the consult CCDR was
							  // found, which may be lower than the event's.
							  ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                        		  
							  //retrieve the consult ACDR
							  ob = acdrTable.get(a_key);
							  if (ob != null && ob instanceof AgentConnectionDetailRecord) 
							  {
								   AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
                                                   
								   //Set sessionId, seqNum to Original Call Values
								   acdr.getAgentConnectionDetailPK().setSessionID(sessionID);
								   acdr.getAgentConnectionDetailPK().setSessionSeqNum(sessionSeqNr);
								   acdr.setContactID(contactID);
								   acdr.getAgentConnectionDetailPK().setQIndex((short)newQIndex);
								   hrdmLog.debug(" contactConferenced - Setting qIndex = " + newQIndex+" for ACDR :"+ acdr);                               

								   //Modify ACDR for RSRCID in tabe
								   removeACDRFromTables(a_key, acdr, rsrcID);
								   a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
								   addACDRToTables(a_key,acdr, rsrcID);
                                                   
								   hrdmLog.debug(" contactConferenced - consult acdr changed to sessionID:"+sessionID
								    +", sessionSeqNum:"+sessionSeqNr +", contactID:"+contactID);
							  }
							  else
							  {                                
								   hrdmLog.debug(" contactConferenced - acdr for rsrcID for presented consult is null");
							  }
							}
							else
							{
							  hrdmLog.debug(" contactConferenced - rsrcID for presented consult is null");
							}
						}
				  } //end consult_ccdr not null
				}	//end if for transfer type call
				else if((ev.getConferencedResource() != null && ev.getConferencedResource() instanceof String
				|| (ev.getConferencedResource() != null && ev.getConferencedResource() instanceof Resource)) && contactTypeOrig == 3
				              && (contactTypeConsult == 1 || contactTypeConsult == 3)
				              && getLastCRDR(consult_key) != null) 
				{
					
					hrdmLog.debug("Case 4 - This is the case when agent A1 got an IAQ call, initiates a"+
								" callwith RP which is landed on agent A2 and then he joins the two calls with C2 survives.\n"+
								"Agent A1 can join the call either when it is ringing or when agent A2 picked up the call");
					if(isArbitraryJoin)
					{
						  hrdmLog.debug("contactConferenced -  this is Join where C2 survives. Contact Type is"+
								  ev.getContactType() );						    

						  // create an ACDR record for the connected agents with gmtoffset
						  // and its time of connection

						  if (ev.getContactType() == 0) 
						  {
								hrdmLog.debug("contactConferenced - Creating ACDR for 2nd agent for Join wheer C2 survives");
								//For each agent in List of agents create hashtable entry
								List connectedAgents = ev.getConnectedAgents();
								Iterator itr = connectedAgents.iterator();

								//getConferencingResource is used to get the real time conference resource
								int conferencingRsrcID = -1;
								if(ev.getConferencingResource() instanceof Resource)
								{
								    Resource conferencingRsrc = (Resource) ev.getConferencingResource();
								    //Get numeric ID
								    conferencingRsrcID = conferencingRsrc.getNumericID();
								}

								hrdmLog.debug("contactConferenced - Writing ACDR for the first agent");
								//Writing C1 Connection record to database
								consult_acdr.setEndDateTime(timestamp);
								writeACDRToDatabase(consult_acdr);
							
								//Remove record for the first agent.
								removeACDRFromTables(a_consult_key, consult_acdr, conferencingRsrcID);
								rsrcTable.remove(new Integer(conferencingRsrcID));
								while (itr.hasNext()) 
								{
									Object resource = itr.next();
									hrdmLog.debug("contactConferenced - resource " + resource);

									if (resource instanceof Resource) 
									{
										Resource rsrc = (Resource) resource;

										int rsrcID = getNumericID(rsrc.getID());
										ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

										AgentConnectionDetailRecord acdr = null;
										
										List list = (LinkedList) rsrcTable.get(rsrcID);
																			
										// Only resources with no entry in the resource mapping get
										// a new connection record here.
										if(list == null)
										{
											int contactExtType = rsrc.getContactExtType(contactID);
											if (contactExtType == 1 || contactExtType == 3) 
											{
												acdr = new AgentConnectionDetailRecord(
												    sessionID, sessionSeqNr, nodeID, contactID,                                
												    rsrcID, profileID, contact.getICDContactIDStr());
                                                 
												acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
												//qIndex set to zero for normal case
												//Set qIndex to -1 for resource being conferenced
												if(rsrcID == conferencingRsrcID)                                                                               
												{                                                                                       
													acdr.getAgentConnectionDetailPK().setQIndex((short)-1);                                                                                                          
												}
												else
												{
													acdr.getAgentConnectionDetailPK().setQIndex((short)0);                                                                      
												}
												acdr.setGmtOffset((short) (offset / 60000));
        
												if (consult_ccdr == null) 
												{
													// No consultation
													acdr.setLastTalkTime(msGMC);
													acdr.setState(1);
												} 
												else 
												{
													if (consult_disposition == HANDLED) 
													{
														// consultation was answered by received
														acdr.setLastTalkTime(msGMC);
														acdr.setState(1);
													} 
													else 
													{
														// consultation was abandoned, re-ringing
														acdr.setStartRingTime(msGMC);
														acdr.setState(3);
													}
												}

												if (dlc != -1) 
												{
													acdr.setDialingListID(dlc);
													acdr.setCallResult((short) 20);
												}

												addACDRToTables(a_key, acdr, rsrcID);
                       
												//Maintain a mapping of rsrc and ACDR record
												addACDRtoRsrcTable(rsrcID, acdr);
                                  
												hrdmLog.debug("RSRC in table "+createRSRC++);
		                                  	
												//Update ccdr
												key = new CC_CRDRKey(contactID,sessionSeqNr);
												ob = ccdrTable.get(key); 
												ContactCallDetailRecord ccdr =null;
												if (ob != null && ob instanceof ContactCallDetailRecord) 
												{
													ccdr = (ContactCallDetailRecord) ob;

													//Call is connected so update connected rsrc id in CCDR to this rsrcID
													ccdr.setConnectedAgent(rsrcID);
													addCCDRtoRsrcTable(rsrcID, ccdr);

													//Add this ccdr to List from hash map
													addToListForRsrcID(ccdr,rsrcID);
												}                                        
											} 
										}
										else if (acdr != null)
										{
											hrdmLog.debug("contactConferenced - Setting qIndex of "+rsrc +" to "+newQIndex);
											acdr.getAgentConnectionDetailPK().setQIndex((short)newQIndex);
										}
									}
								} //end while
                            
						  } //end if control connection

					} //end if arbitrary join
				} //end else if for demand call to RP
			} //end check for origination of event to conferenceButton press
		}
		catch(Exception e)
		{
			hrdmLog.log("HRDM_EXCEPTION", new Object [] { "contactConferenced - throws exception ", e });		    
		}
	} //end method

   // rmcm.ContactListener interface methods

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public synchronized void contactRejected(ContactEvent event) {
      // Any exception is logged and swallowed, so a bad event never reaches the caller. A partly
      // updated record may remain in ccdrTable.
      try {

         Calendar calendar = new GregorianCalendar();
         // Local zone offset plus daylight saving offset, in milliseconds, at the time of
         // handling, not at the event time.
         int offset = calendar.get(Calendar.ZONE_OFFSET) +
             calendar.get(Calendar.DST_OFFSET);

         long msGMC = event.getTime().getTime();

         Timestamp timestamp = new Timestamp(msGMC);

         com.cisco.wf.subsystems.rmcm.Contact rmcmContact = null;
         ContactRejectedEvent ev = (ContactRejectedEvent) event;
         rmcmContact = ev.getContact();

         com.cisco.contact.Contact contact =
               ((com.cisco.wf.subsystems.rmcm.Contact) rmcmContact).
            getAppContact();
         int contactID = rmcmContact.getICDContactID();

         com.cisco.call.CallContact callContact = null;
         callContact = (com.cisco.call.CallContact) contact;

         long sessionID = getSessionId(ev.getContact());
         short sessionSeqNr = (short) getSeqNum(ev.getContact());
         short nodeID = getNodeId(ev.getContact());

         hrdmLog.debug("contactRejected - contactID: " + contactID +
               ", sessionSeqNr: " + sessionSeqNr +
               ", sessionID: " + sessionID +
               ", nodeID: " + nodeID);

         ContactCallDetailRecord ccdr = null;
         CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

         // Reuses a record already started for this contact session. Otherwise a new one is built,
         // but it is not put into ccdrTable here.
         Object ccdrObj = ccdrTable.get(key);

         if ((ccdrObj != null) && (ccdrObj instanceof ContactCallDetailRecord)) {
            ccdr = (ContactCallDetailRecord) ccdrObj;
            hrdmLog.debug("contactRejected - existing ccdr record modified: " +
               ccdr);
         } else if (ccdr == null) {
            ccdr = new ContactCallDetailRecord(sessionID, sessionSeqNr, nodeID,
                  profileID,
                  contactID, rmcmContact.getICDContactIDStr());
            hrdmLog.debug(
               "contactRejected - new ccdr record created: " + ccdr);
         }

         ccdr.setStartDateTime(timestamp);
         // offset is in milliseconds, stored in minutes
         ccdr.setGmtOffset((short) (offset / 60000));

         getAndStoreProtocolCallRefs(callContact, ccdr);


         String origCalledNr = callContact.getOriginalCalledNumber();
         if (origCalledNr != null) {
            ccdr.setOrigCalledNumber(origCalledNr);
         }
         String calledNr = callContact.getCalledNumber();
         setCalledNumber(ccdr, calledNr);
         String origDN = null;
         CallEventData ced = event.getCallEventData();

         // The event's originator type is stored one higher (0 becomes 1, 1 becomes 2, 2 becomes
         // 3). Any other value leaves originator fields and contact type unset.
         switch (ev.getOriginatorType()) {
            case 0:
               ccdr.setOriginatorType((short) 1);
               int origID = getNumericID(ev.getOriginatorId());
               ccdr.setOriginatorID(origID);
               // Without call event data the originator DN is the empty string rather than null.
               if (ced == null) {
                  origDN = "";
               } else {
                  origDN = ced.getCallingDevice();
               }
               setOriginatorDN(ccdr, origDN);
               ccdr.setContactType((short) 3);
               break;
            case 1:
               ccdr.setOriginatorType((short) 2);
               origDN = callContact.getCallingNumber();
               ccdr.setOriginatorDN(origDN);
               ccdr.setOriginatorID(-1);
               ccdr.setContactType((short) 3);
               break;
            case 2:
               ccdr.setOriginatorType((short) 3);
               origDN = callContact.getCallingNumber();
               ccdr.setOriginatorDN(origDN);
               ccdr.setOriginatorID(-1);
               ccdr.setContactType((short) 1);
               break;
         }

         // Rejecting type maps to destination type the same way, shifted by one. The destination
         // ID is always -1 for a rejection.
         switch (ev.getRejectingType()) {
            case 0:
               ccdr.setDestinationType((short) 1);
               ccdr.setDestinationID(-1);
               break;
            case 1:
               ccdr.setDestinationType((short) 2);
               ccdr.setDestinationID(-1);
               break;
            case 2:
               ccdr.setDestinationType((short) 3);
               ccdr.setDestinationID(-1);
               break;
         }

         hrdmLog.debug("contactRejected: origCalledNr = " + origCalledNr);

         String rsrcID = RIMgr.instance().getResID(origCalledNr);
         
         hrdmLog.debug("contactRejected: rsrcID = " + rsrcID);
         // When the original called number resolves to no resource ID, application info is left
         // unset. Call variables are set either way.
         if (rsrcID == null) {
            hrdmLog.debug("contactRejected: Not setting the application info "
                  + "because origCalledNr is either agent's extension");
         } else { 
            setApplicationInfo(ccdr, contact);
         }
         setCallVariables(ccdr, contact);

         // Start and end share the same timestamp and connect time is 0, since a rejected contact
         // never connected.
         ccdr.setEndDateTime(timestamp);
         ccdr.setConnectTime((short) 0);

         // The byte cast keeps only the low 8 bits, sign-extended. For example, a reason of 300 is
         // stored as 44.
         ccdr.setContactDisposition((short)((byte)ev.getRejectReason()));
         ccdr.setDisconnected();
         // The record is written only once its agents are also disconnected. Otherwise it stays
         // pending.
         if (ccdr.getAgentsDisconnected()) {
            writeCCDRToDatabase(ccdr);
         }

      } catch (Exception e) {
         hrdmLog.log("HRDM_EXCEPTION", new Object[] {
                     "contactRejected - throws exception ", e});
      }
   } //end contactRejected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public synchronized void contactTransformed(ContactEvent event) {
      ContactCallDetailRecord ccdr = null;
      AgentConnectionDetailRecord acdr = null;

      try {

         ContactTransformedEvent ev = (ContactTransformedEvent) event;
         int newContactID = ev.getCallEventData().getNewContactId();
         int oldContactID = ev.getCallEventData().getOldContactId();
         String newContactIDString = ev.getCallEventData().getNewContactIdStr();

         long sessionID = getSessionId(ev.getContact());
         short sessionSeqNr = (short) getSeqNum(ev.getContact());
         short nodeID = getNodeId(ev.getContact());
         Resource rsrc = (Resource) ev.getResource();

         hrdmLog.debug("contactTransformed - newContactID: " + newContactID +
               ", oldContactID: " + oldContactID +
               ", sessionSeqNr: " + sessionSeqNr +
               ", sessionID: " + sessionID +
               ", newContactIDStr: " + newContactIDString +
               ", nodeID: " + nodeID);


         CC_CRDRKey old_key = new CC_CRDRKey(oldContactID, sessionSeqNr);
         CC_CRDRKey temp_key = old_key;
         CC_CRDRKey new_key = new CC_CRDRKey(newContactID, sessionSeqNr);
         short tempSessionSeqNr = 0;

          // The record may be held under an earlier sequence number of the old contact. The loop
          // probes sessionSeqNr-1 down to 0. For example, 3 probes 2, 1, 0, and a sequence number
          // of 0 or below probes nothing.
          Object ob = ccdrTable.get(old_key);

         if(ob == null)
         {
            hrdmLog.debug("ContactTransformed: Could not find ccdr, so decrement seq no");
            //check for a matching sessionID with a lower seq num
            for( tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; )
            {
              tempSessionSeqNr--;
              temp_key = new CC_CRDRKey(oldContactID, tempSessionSeqNr);
              ob = ccdrTable.get(temp_key);
              if (ob != null)
              {
                break;
              }
            }
         }

	    // The found record is re-keyed in place: its contact ID, string ID and primary key move to
	    // the new contact and the current session ID and sequence number.
	    if ((ob != null) && (ob instanceof ContactCallDetailRecord)) 
	    {
	      hrdmLog.debug("contactTransformed : WE FOUND the CCDR with seq no:" + tempSessionSeqNr);
	      ccdr = (ContactCallDetailRecord) ob;
	      ccdr.setContactID(newContactID);
	      ccdr.setContactIDStr(newContactIDString);
	      ccdr.getContactCallDetailPK().setSessionID(sessionID);
	      ccdr.getContactCallDetailPK().setSessionSeqNum(sessionSeqNr);
	      ccdrTable.remove(temp_key);
	      ccdr.setTransformedEv();

            //there is a slight key overlapping problem possible here.  The new 
            //contact ID may already be present in the hashtable with a 
            //lesser sequence number.  We will check for and remove, if exists.
             temp_key = new CC_CRDRKey(newContactID, tempSessionSeqNr);
             ob = ccdrTable.get(temp_key);
             if (ob != null)
             {
               hrdmLog.debug("ContactTransformed: remove ccdr with contactID:"+
                             newContactID+ " seqNum:"+tempSessionSeqNr);
	         ccdrTable.remove(temp_key);
             }

	    //now add the entry with the new contact ID
	       ccdrTable.put(new_key, ccdr);
	    }
	    else
	    {
	      hrdmLog.debug("ContactTransformed: Could not find ccdr");
	    }

         // Same downward search as for the call record, this time for the session's last routing
         // record.
         ob = getLastCRDR(old_key);
         temp_key = old_key;

         if (ob == null)
         {
            hrdmLog.debug("ContactTransformed: Could not find crdr, so decrement seq num");
            for (tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; ) {
              tempSessionSeqNr--;
              temp_key = new CC_CRDRKey(oldContactID, tempSessionSeqNr);
              ob = getLastCRDR(temp_key);
              if (ob != null) {
                break;
              }
            }
         }

         if ((ob != null) && (ob instanceof ContactRoutingDetailRecord)) {
            hrdmLog.debug("contactTransformed : WE FOUND the CRDR with seq num:" 
                          + tempSessionSeqNr);

            // The whole bucket moves. Every routing and queue record in it is updated in place,
            // then the bucket is added back under new_key.
            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(temp_key);
            LinkedList crdrList = cr_cqdrBucket.getCRDRList();
            if (crdrList != null) {
               ListIterator iterator = crdrList.listIterator(0);
               while (iterator.hasNext()) {
                  ContactRoutingDetailRecord crdrItem =
                     (ContactRoutingDetailRecord) iterator.next();
                  crdrItem.setContactID(newContactID);
                  crdrItem.setContactIDStr(newContactIDString);
                  crdrItem.getContactRoutingDetailPK().setSessionID(sessionID);
                  crdrItem.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
               }
            }

            // Local table of this bucket's queue records. It shadows the outer cqdrTable field.
            Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            if (cqdrTable != null) {
               Enumeration e = cqdrTable.keys();
               while (e.hasMoreElements()) {
                  QueueKey qKey = (QueueKey) e.nextElement();
                  ContactQueueDetailRecord cqdrItem =
                     (ContactQueueDetailRecord) cqdrTable.get(qKey);
                  cqdrItem.setContactID(newContactID);
                  cqdrItem.setContactIDStr(newContactIDString);
                  cqdrItem.getContactQueueDetailPK().setSessionID(sessionID);
                  cqdrItem.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
               }
            }
            addCR_CQDRBucket(new_key, cr_cqdrBucket);
         } else {
            hrdmLog.debug("contactTransformed: could not find crdr");
         }

         // Agent records are moved only when the event names a resource, because the resource ID
         // is part of ACDRKey.
         if (rsrc != null) {
            int rsrcID = getNumericID(rsrc.getID());
            ACDRKey old_acdr_key = new ACDRKey(oldContactID, sessionSeqNr, rsrcID);
            ACDRKey temp_acdr_key = old_acdr_key;
            ACDRKey new_acdr_key = new ACDRKey(newContactID, sessionSeqNr, rsrcID);

             // Searches lower sequence numbers of the old contact with the same resource ID, as
             // above.
             ob = acdrTable.get(old_acdr_key);
 
            if(ob == null)
            {
             hrdmLog.debug("contactTransformed: could not find acdr, so decrement seq num"); 
             for (tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; ) 
             {
               tempSessionSeqNr--;
               temp_acdr_key = new ACDRKey(oldContactID, tempSessionSeqNr, rsrcID);
               ob = acdrTable.get(temp_acdr_key);
               if(ob != null)
                  break;
             }
            }

            if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
               hrdmLog.debug("contactTransformed : WE FOUND the ACDR with seq num:" 
                             + tempSessionSeqNr);
               acdr = (AgentConnectionDetailRecord) ob;
               acdr.setContactID(newContactID);
               acdr.setContactIDStr(newContactIDString);
               acdr.getAgentConnectionDetailPK().setSessionID(sessionID);
               acdr.getAgentConnectionDetailPK().setSessionSeqNum(sessionSeqNr);
               // Removed under the key it was found with, then stored under the new contact ID and
               // current sequence number.
               acdrTable.remove(temp_acdr_key);
               acdrTable.put(new_acdr_key, acdr);
            } else {
               hrdmLog.debug("contactTransformed : could not find acdr");
            }
         }

      } catch (Exception e) {
         // Failures are logged only. Tables may be left partly re-keyed, for example call record
         // moved but agent record not.
         hrdmLog.log("HRDM_EXCEPTION", new Object[] {
                     "contactTransformed - throws exception ", e});
      }

   } //end contactTransformed

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedDisconnected(ContactEvent event) {
   } //end contactTransformedDisconnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedQueued(ContactEvent event) {
   } //end contactTransformedQueued

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedRsrcDisconnected(ContactEvent event) {
   } //end contactTransformedRsrcDisconnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedConnected(ContactEvent event) {
   } //end contactTransformedConnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactServiceInitiated(ContactEvent event) {
   } //end contactServiceInitiated

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactEnded(ContactEvent event) {
   } //end contactEnded

   /**
   * Sets the call result of the connected agents' ACDRs of a failed
   * outbound contact.
   * INPUT:        ContactEvent event
   * RETURN VALUE: None                       
   */
   public synchronized   void contactFailed(ContactEvent event){

   // Unlike contactRejected, this method has no try/catch, so exceptions from casts or lookups
   // reach the caller.
   ContactFailedEvent ev = (ContactFailedEvent) event;
   int contactID         = ev.getContact().getICDContactID();
   com.cisco.wf.subsystems.rmcm.Contact rmcmContact = ev.getContact(); 
   com.cisco.contact.Contact contact = 
                               ( ( (com.cisco.wf.subsystems.rmcm.Contact)
                               rmcmContact).getAppContact());
   com.cisco.call.CallContact callContact = null;
   callContact = (com.cisco.call.CallContact) contact;
   long sessionID        = getSessionId(ev.getContact());
   short  sessionSeqNr   = (short)getSeqNum(ev.getContact());
   short  nodeID         = getNodeId(ev.getContact());
   hrdmLog.debug("ContactFailed - contactID: " + contactID +
                             ", sessionSeqNr: " + sessionSeqNr + 
                             ", sessionID: "  + sessionID + 
                             ", nodeID: " + nodeID);
   ContactCallDetailRecord ccdr = null;
   CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
   Object ob = ccdrTable.get(key);
   // Nothing happens unless a call record already exists for this contact session. No record is
   // created here.
   if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
       ccdr = (ContactCallDetailRecord) ob;
       hrdmLog.debug("ContactFailed - found CCDR");
       // Protocol call references are refreshed even when the contact is not outbound.
       getAndStoreProtocolCallRefs(callContact, ccdr);
       if( ccdr.isOutbound() ){
           //Get outbound agent resIDs
           Resource resource = null;
           String rsrcIDStr  = null;
           int rsrcIDInt     = -1;

           Vector connectedAgts = ev.getConnectedAgents();
           // A null list means no agent records are updated. Entries that are not Resource objects
           // are skipped.
           if( connectedAgts != null){
              int  numConnAgts = connectedAgts.size();
              for(int i=0;i<numConnAgts;i++){
                if(connectedAgts.elementAt(i) instanceof Resource ) {
                    resource = (Resource)connectedAgts.elementAt(i);
                    rsrcIDStr = resource.getID();
                    rsrcIDInt = getNumericID(rsrcIDStr);
                    // The guard avoids building the debug string when debug logging is off.
                    if(hrdmLog.isEnabled(DEBUG)){
                       hrdmLog.debug("ContactFailed - connectedAgts["+ i+ "]:"+rsrcIDStr);
                    }
                    ACDRKey a_key = new ACDRKey(contactID,sessionSeqNr,rsrcIDInt);
                    ob = acdrTable.get(a_key);
                    // Only agent records already keyed by this contact, sequence number and
                    // resource are updated. No new record is added.
                    if((ob != null) &&(ob instanceof AgentConnectionDetailRecord)){
                       hrdmLog.debug("ContactFailed - found ACDR to set CallResult");
                       AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
                       acdr.setOBFailure();
                       int cause = ev.getEventCause();
                       // Call result is 4 by default and 11 when the event cause is 6.
                       short result = 4;
                       if( cause == 6 ){
                           result = 11;
                       }
                       acdr.setCallResult(result);
                    }
                }// if
              }
           } // if(connectedAgts)

       } //if(ccdr.isOutbound())
  } // if ((ob! = null) && ..

  }//end contactFailed

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactRsrcRTPStarted(ContactEvent event) {
   } //end contactRsrcRTPStarted

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactRsrcRTPStopped(ContactEvent event) {
   } //end contactRsrcRTPStopped
	/**
	 * Key for rmonRecordTable: start time and session ID, with no sequence number.
	 */
	public class RMONKey{
		private long startTime;
		private long sessionId;
		public RMONKey(long startTime,long sessionId){
			this.startTime=startTime;
			this.sessionId=sessionId;
		}
		public boolean equals(Object obj){
			if(obj instanceof RMONKey){
				RMONKey rmonkey=(RMONKey)obj;
				if(rmonkey.startTime==startTime && rmonkey.sessionId==sessionId)
					return true;
			}
			return false;
		}
		public long getStartTime(){
			return startTime;
		}
		public int hashCode() {
			return 1;
		}
	}
	/**
	 * Moves the stored records of a contact from the old session ID and sequence number
	 * to the new ones. Nothing is done when the session ID stays the same and the
	 * sequence number grows.
	 * @param event the session changed event
	 */	
	public synchronized void contactSessionChanged(ContactEvent event)  {

		ContactSessionChangedEvent ev = (ContactSessionChangedEvent) event;
		long newSessionID = ev.getNewSession().getId();
		long oldSessionID = ev.getOldSession().getId();

		// The cast keeps the low 16 bits, so a sequence number of 40000 becomes -25536.
		short oldSessionSeqNr = (short) ev.getOldSeqNum();
		short newSessionSeqNr = (short) ev.getNewSeqNum();
		int contactID = ev.getContact().getICDContactID();

		hrdmLog.debug("contactSessionChanged, contactID: " + contactID + " old session ID:" + oldSessionID
				+ " old Seq No:" + oldSessionSeqNr + " new Session ID:" + newSessionID 
				+ " new Seq No:" + newSessionSeqNr);

		// A sequence number that grows within the same session leaves every record in place. Any
		// other change, including a lower number or a new session ID, moves the records. The
		// comparison uses the short values after the cast.
		if ((newSessionID == oldSessionID) && (oldSessionSeqNr < newSessionSeqNr)) {
			hrdmLog.debug("Not processing contactSessionChanged because old and new sessionIDs are same and old seq number is less than new seq number");
			return;
		}

		boolean foundCCDR = false;
		CC_CRDRKey key = null;
		Object ob = null;
		int connAg[] =null;
		int presAg  = -1;

		// This key keeps the old sequence number even after the ccdr is moved below, so the crdr
		// lookup that follows still finds the routing records under their old key.
		key = new CC_CRDRKey(contactID,oldSessionSeqNr);
		ob = ccdrTable.get(key);
		if(ob!=null && ob instanceof ContactCallDetailRecord){
			foundCCDR = true;
			hrdmLog.debug("contactSessionChanged : We found the CCDR based on " +
					"contactID=" + contactID + " seqNum=" + oldSessionSeqNr);

			ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ob;
			double existingSessionID=ccdr.getContactCallDetailPK().getSessionID();
			short existingSeqNum=ccdr.getContactCallDetailPK().getSessionSeqNum();
			// The record is changed only when its primary key still holds the old session ID and
			// sequence number.
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("contactSessionChanged : The ccdr found have matching session ID and seq No");
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the ccdr, from: "+oldSessionID+" to: "+newSessionID);
					ccdr.getContactCallDetailPK().setSessionID(newSessionID);
				}
				/**
				 * Store the ccdr under the new sequence number key
				 */
				if(oldSessionSeqNr!= newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the ccdr, from: " + oldSessionSeqNr +
							" to: " + newSessionSeqNr);

					ccdr.getContactCallDetailPK().setSessionSeqNum(newSessionSeqNr);
					hrdmLog.debug("contactSessionChanged : Updating ccdr table key, contactID:" + contactID +
							" oldSeqNum:" + oldSessionSeqNr + " newSeqNum:" + newSessionSeqNr);
					// The old entry is removed before the new key is stored, so only one entry for
					// this ccdr remains.
					ccdrTable.remove(key);
					ccdrTable.put(new CC_CRDRKey(contactID, newSessionSeqNr),ccdr);
				}
			}
			// The connected agents are read after the ccdr has been updated. They decide which
			// acdrs are moved below.
			connAg = ccdr.getConnectedAgents();

		}
		ob=getLastCRDR(key);
		if(ob!=null && ob instanceof ContactRoutingDetailRecord){
			hrdmLog.debug("contactSessionChanged : We found the CRDR for " +
					"contactID=" + contactID + " seqNum=" + oldSessionSeqNr);

			replaceCR_CQDRs(contactID,oldSessionID,oldSessionSeqNr,newSessionID,newSessionSeqNr);
			ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) ob;
			presAg = crdr.getPresentedRsrcID();
		}

		// Resources whose acdrs may have to be moved: connected agents and the presented resource
		Vector rsrcs =  new   Vector();
		if (connAg != null) {
			for (int i = 0; i<connAg.length;i++){
				rsrcs.addElement(new Integer(connAg[i]));
			}
		}
		// The presented resource is added only if it is not already among the connected agents, so
		// each acdr is moved at most once. When no crdr was found, -1 is still added and looked
		// up.
		if(! rsrcs.contains(new Integer(presAg)) ){
			rsrcs.addElement(new Integer(presAg));
		}

		for(int j=0;j<rsrcs.size();j++){
			int id=((Integer)rsrcs.elementAt(j)).intValue();
			ACDRKey a_key=new ACDRKey(contactID,oldSessionSeqNr,id);
			ob = acdrTable.get(a_key);
			if(ob!=null && ob instanceof AgentConnectionDetailRecord){
				AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
				double existingSessionID=acdr.getAgentConnectionDetailPK().getSessionID();
				short existingSeqNum=acdr.getAgentConnectionDetailPK().getSessionSeqNum();
				if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
					hrdmLog.debug("The acdr found have matching session ID and seq No");
					if(oldSessionID!=newSessionID){
						hrdmLog.debug("contactSessionChanged : Setting the session ID for the acdr, from: "+oldSessionID+" to: "+newSessionID);
						acdr.getAgentConnectionDetailPK().setSessionID(newSessionID);
					}
					if(oldSessionSeqNr!=newSessionSeqNr){
						hrdmLog.debug("contactSessionChanged : Setting the seq no for the acdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
						acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
						hrdmLog.debug("contactSessionChanged : Updating acdr table key, contactID:"+contactID+" oldSeqNum:"+oldSessionSeqNr+" newSeqNum:"+newSessionSeqNr);
						acdrTable.remove(a_key);
						acdrTable.put(new ACDRKey(contactID,newSessionSeqNr,id),acdr);
					}
				}
			}
		}

		// Rmon records are keyed by start time and session ID, not by sequence number. A new
		// sequence number only updates the record, while a new session ID also moves it to a new
		// key.
		Enumeration e=rmonRecordTable.keys();
		while(e.hasMoreElements()){
			RMONKey rmonKey=(RMONKey)e.nextElement();
			RemoteMonitoringDetailRecord rmonRec=(RemoteMonitoringDetailRecord)rmonRecordTable.get(rmonKey);
			double existingSessionID=rmonRec.getRemoteMonitoringDetailPK().getSessionId();
			short existingSeqNum=rmonRec.getSessionSeqNum();
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("The rmonrecord found have matching session ID and seq No");
				if(oldSessionSeqNr!=newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the rmon record, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
					rmonRec.setSessionSeqNum(newSessionSeqNr);
				}
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the rmon record, from: "+oldSessionID+" to: "+newSessionID);
					rmonRec.getRemoteMonitoringDetailPK().setSessionId(newSessionID);
					hrdmLog.debug("contactSessionChanged : Updating rmon table key, contactID:"+contactID+" oldSessionID:"+oldSessionID+" newSessionID:"+newSessionID);
					rmonRecordTable.remove(rmonKey);
					rmonRecordTable.put(new RMONKey(rmonKey.getStartTime(),newSessionID), rmonRec);
				}
			}	
		}
	}
	/**
	 * The caller reaches this only after getLastCRDR found a crdr for the same old key. The crdr
	 * list and the cqdr table of that bucket are updated in place.
	 */
	private void replaceCR_CQDRs(int contactID,long oldSessionID,short oldSessionSeqNr,long newSessionID,short newSessionSeqNr){

		CC_CRDRKey key = new CC_CRDRKey(contactID,oldSessionSeqNr);
		LinkedList crdrList=((CR_CQDRBucket)crdrTable.get(key)).getCRDRList();
		boolean updateKey=false;
		if(crdrList!=null){
			ContactRoutingDetailRecord crdr = null;
			int size=crdrList.size();
			for (int i=0; i<size; i++){
				crdr = (ContactRoutingDetailRecord)crdrList.get(i);
				double existingSessionID=crdr.getContactRoutingDetailPK().getSessionID();
				short existingSeqNum=crdr.getContactRoutingDetailPK().getSessionSeqNum();
				if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : The crdr found have matching session ID and seq No");
					if(oldSessionID!=newSessionID){
						hrdmLog.debug("contactSessionChanged : Setting the session ID for the crdr, from: "+oldSessionID+" to: "+newSessionID);
						crdr.getContactRoutingDetailPK().setSessionID(newSessionID);
					}
					if(oldSessionSeqNr!=newSessionSeqNr){
						hrdmLog.debug("contactSessionChanged : Setting the seq no for the crdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
						crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
						updateKey=true;
					}
				}
			}
		}
		Hashtable cqdrTable=((CR_CQDRBucket)crdrTable.get(key)).getCQDRTable();
		// QueueKey holds no session data, so the cqdr entries keep their keys and only their
		// primary keys are changed.
		Enumeration queueKeys=cqdrTable.keys();
		while(queueKeys.hasMoreElements()){
			QueueKey qKey=(QueueKey)queueKeys.nextElement();
			ContactQueueDetailRecord cqdr=(ContactQueueDetailRecord)cqdrTable.get(qKey);
			double existingSessionID=cqdr.getContactQueueDetailPK().getSessionID();
			short existingSeqNum=cqdr.getContactQueueDetailPK().getSessionSeqNum();
			if(existingSessionID==oldSessionID && existingSeqNum==oldSessionSeqNr){
				hrdmLog.debug("contactSessionChanged : The cqdr found have matching session ID and seq No");
				if(oldSessionID!=newSessionID){
					hrdmLog.debug("contactSessionChanged : Setting the session ID for the cqdr, from: "+oldSessionID+" to: "+newSessionID);	
					cqdr.getContactQueueDetailPK().setSessionID(newSessionID);						
				}
				if(oldSessionSeqNr!=newSessionSeqNr){
					hrdmLog.debug("contactSessionChanged : Setting the seq no for the cqdr, from: "+oldSessionSeqNr+" to: "+newSessionSeqNr);
					cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
				}					
			}
		}
		// The bucket is moved only when a crdr's sequence number changed, because the key holds
		// contact ID and sequence number but no session ID. The cqdr table moves along inside the
		// bucket.
		if(updateKey){
			hrdmLog.debug("contactSessionChanged : Updating crdr table key, contact:"+contactID+" oldSeqNum: "+oldSessionSeqNr+" newSeqNum:"+newSessionSeqNr);
			CR_CQDRBucket bucket=(CR_CQDRBucket)crdrTable.get(key);
			crdrTable.remove(key);
			crdrTable.put(new CC_CRDRKey(contactID, newSessionSeqNr),bucket);
		}
	}

	/**
	 * Updates the called numbers of the ccdr of an originated contact.
	 */
	public synchronized void contactOriginated(ContactEvent event) {
		try {
			// Determine times
			Calendar calendar = new GregorianCalendar();
			int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
			long msGMC = event.getTime().getTime();
			Timestamp timestamp = new Timestamp(msGMC);

			/**
			 * Cast to a more specialized ContactEvent
			 */
			ContactOriginatedEvent ev=(ContactOriginatedEvent)event;
			com.cisco.contact.Contact contact= ev.getContact().getAppContact();
			int contactID = ev.getContact().getICDContactID();
			// A contact that is not a CallContact throws here, and the catch below logs the
			// exception.
			com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;

			long sessionID= getSessionId(ev.getContact());
			short sessionSeqNr= (short)getSeqNum(ev.getContact());
			short nodeID= getNodeId(ev.getContact());

			if(hrdmLog.isEnabled(DEBUG))
				hrdmLog.debug("contactOriginated - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);

			ContactCallDetailRecord	ccdr = null;
			CC_CRDRKey key = new CC_CRDRKey(contactID,sessionSeqNr);
			Object ob=ccdrTable.get(key);
			if(ob!=null && ob instanceof ContactCallDetailRecord){
				ccdr=(ContactCallDetailRecord)ob;

				// Take the called number from the event for the originator and destination types below
				if(ccdr.getOriginatorType()== 1 && ((ev.getDestinationType()== 2) || (ev.getDestinationType()== 1))) {
					if(hrdmLog.isEnabled(DEBUG))
						hrdmLog.debug("contactOriginated - calledNumber is "+ev.getDestinationNumber());
					setCalledNumber(ccdr, ev.getDestinationNumber());
					if(hrdmLog.isEnabled(DEBUG))
						hrdmLog.debug("contactOriginated - Setting origCalledNr");
					String origCalledNr = callContact.getOriginalCalledNumber();
					// The original called number is set only while the ccdr still holds none and
					// the call supplies one, so a first value is never overwritten.
					if (ccdr.getOrigCalledNumber().equalsIgnoreCase("") && origCalledNr != null){
						hrdmLog.debug("valid origCalledNr="+origCalledNr);
						ccdr.setOrigCalledNumber(origCalledNr);	
					}
				}
			}
		} catch (Exception e) {
			hrdmLog.log ("HRDM_EXCEPTION", new Object[] {"contactOriginated - throws exception ", e});
		}
	}

	public synchronized void contactBadCall(ContactEvent event){
		try{
			ContactBadCallEvent ev = (ContactBadCallEvent)event;
			com.cisco.wf.subsystems.rmcm.Contact icdContact = ev.getContact();
			com.cisco.contact.Contact contact = icdContact.getAppContact();
			int contactID = icdContact.getICDContactID();
			short sessionSeqNr = (short)getSeqNum(icdContact);
			if (hrdmLog.isEnabled(DEBUG)) {
				long sessionID = getSessionId(icdContact);
				short nodeID = getNodeId(icdContact);
				hrdmLog.debug("contactBadCall - contactID: " + contactID + ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
			}
			CC_CRDRKey cc_crdrkey=new CC_CRDRKey(contactID, sessionSeqNr);
			// Only the ccdr stored under the current sequence number gets the bad call tag. When
			// none is found, the event is only logged.
			ContactCallDetailRecord ccdr=(ContactCallDetailRecord)ccdrTable.get(cc_crdrkey);
			if(ccdr != null){
				ccdr.setBadCallTag(ev.getTag());
				
				Object resource   = ev.getRsrc();
				// The resource name is used only in the log line, and it is empty when the
				// resource is null or not a String.
				String rsrcName = (resource!=null && resource instanceof String)? (String)resource : "";
				
				hrdmLog.debug("contactBadCall - " + rsrcName + " updated bad call tag in ccdr to '" + ev.getTag() + "'");
			}
			else{
				hrdmLog.debug("contactBadCall - couldn't not retrieve ccdr");
			}
			
		}
		catch (Exception e) {
			hrdmLog.log ("HRDM_EXCEPTION", new Object[] {"contactBadCall - throws exception ", e});
		}
	}
   
   // Implements the ContactListener interface
   public synchronized void contactDataChanged(ContactEvent event)
   {
      // Every exception, including a ClassCastException from an event of another type, is logged
      // and not rethrown to the event source.
      try {
           ContactDataChangedEvent ev = (ContactDataChangedEvent) event;
           
           com.cisco.wf.subsystems.rmcm.Contact icdContact 
              = (com.cisco.wf.subsystems.rmcm.Contact) ev.getContact();
           
           icdContact.getAppContact();
           int contactID = icdContact.getICDContactID();
           // The sequence number is narrowed to short the same way everywhere keys are built. For
           // example, 70000 becomes 4464 (70000 - 65536), so lookups only agree if every caller
           // truncates alike.
           short sessionSeqNr = (short)getSeqNum( icdContact );
           
           if (hrdmLog.isEnabled(DEBUG))
           {
              long sessionID = getSessionId(icdContact);
              short nodeID = getNodeId( icdContact );
              hrdmLog.debug("contactDataChanged - contactID: " + contactID +
                                          ", sessionSeqNr: " + sessionSeqNr +
                                          ", sessionID: " + sessionID +
                                          ", nodeID: " + nodeID);
           }
           
           // Find the entry in ccdr table
           CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
           
           ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ccdrTable.get(key);
           
           if (ccdr != null)
           {
              // Pull all the extensions variables and stuff them into
              // the call detail record
              setCallVariables(ccdr, ev);
              hrdmLog.debug("contactDataChanged - updated call variables in ccdr");
           } else
           {
              hrdmLog.debug("contactDataChanged - couldn't not retrieve ccdr");
           }
           
           Object resource = (Object)ev.getResource();

           // Non resource events don't get added to agent connections
           if (resource == null) return;
           
           // Determine whether the variables are set in all connected agents:
           // always for a non-agent resource, and for an agent only while its
           // connection has not been marked as disconnected.
           boolean setAllConnectedAgents = false;
           
           if (!(resource instanceof Agent))
           {
              setAllConnectedAgents = true;
           } else
           {
              // It's an agent - find the agent connection
              int agentID = ((Agent)resource).getNumericID();
              // An agent with no connection record gets nothing: the flag stays false, so neither
              // the agent nor the other connected agents are updated.
              AgentConnectionDetailRecord acdrForChecking = getACDR(new Integer(agentID));
              
              if (acdrForChecking != null)
              {
                setAllConnectedAgents = ! (acdrForChecking.getDisconnected());
                
                if (!setAllConnectedAgents)
                {
                   // A disconnected agent only gets its own record updated, with the agent work
                   // wrap-up data rather than the general wrap-up data.
                   setCallVariables(acdrForChecking, ev.getAgentWorkWrapupData());
                   hrdmLog.debug("contactDataChanged - updated call variables in acdr for agent-" + agentID);
                }
              }
           }
           
           if (setAllConnectedAgents && ccdr != null)
           {
                  int[] connectedAgents = ccdr.getConnectedAgents();
                  
                  for(int i = 0; i < connectedAgents.length; i++)
                  {
                            AgentConnectionDetailRecord acdr = getACDR(new Integer(connectedAgents[i]));
                            
                            setCallVariables(acdr, ev.getWrapupData());
                            hrdmLog.debug("contactDataChanged - updated call variables in acdr for agent-" + connectedAgents[i]);
                  }
           }
           
           if (ccdr != null)
           {
              // Runs only when a contact record exists. setCallResult reads the event resource,
              // which the null check above guarantees is present.
              setCallResult(event);
           }

       } catch (Exception e)
       {
          hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactDataChanged - throws exception ", e});
       }
   }	

   /**
    * Maps the "BAResponse" expanded variable to a call result code on the agent connection record
    * for this contact, sequence number and resource. Not synchronized itself; contactDataChanged
    * calls it while holding the lock. Exceptions reach the caller, and a null resource throws.
    * Nothing changes when no matching record or no BAResponse exists.
    */
   public void setCallResult(ContactEvent event)
   {
         ContactDataChangedEvent ev = (ContactDataChangedEvent) event;
           
         com.cisco.wf.subsystems.rmcm.Contact icdContact 
               = (com.cisco.wf.subsystems.rmcm.Contact) ev.getContact();
           
         int contactID = icdContact.getICDContactID();
         short sessionSeqNr = (short)getSeqNum( icdContact );
           
         Resource rsrc = (Resource)ev.getResource();
         int rsrcID = getNumericID( rsrc.getID() );           
          
         // Get the ACDR given its key
         ACDRKey a_key = new ACDRKey( contactID, sessionSeqNr, rsrcID );
         
         Object ob = acdrTable.get(a_key);
         if ((ob != null) && (ob instanceof AgentConnectionDetailRecord))
         {
              AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
              
              Map eccs = ev.getExpVars();
              
              // A present key with a null value throws at the first equals below.
              if ((eccs != null) && eccs.containsKey("BAResponse"))
              {
                 // Found the resource ID and BA Response, set the values in ACDR now
                 String baResponse = (String) eccs.get("BAResponse");
                       
                 if (hrdmLog.isEnabled(DEBUG))
                 {
                    hrdmLog.debug("contactDataChanged - BAResponse:" + baResponse);
                 }
                   
                 // Check to see the call type
                 if (baResponse.equals("Accept"))
                 {
                   acdr.setCallResult( (short) 1 );        
                   // Only an accepted response puts the record in the resource table and marks the
                   // contact record as originated by this resource.
                   addACDRtoRsrcTable(new Integer(rsrcID), acdr);

                   // createRSRC is post-incremented, so it counts accepted responses and the log
                   // shows the count before this one.
                   hrdmLog.debug("RSRC in table " + createRSRC++ );
                       
                   // Update the ContactCallDetailRecord
                   CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
                   ob = ccdrTable.get(key);

                   // Save the originator ID and DN
                   CallEventData ced = event.getCallEventData();
                   if (ob != null && (ob instanceof ContactCallDetailRecord))
                   {
                      ContactCallDetailRecord ccdr = (ContactCallDetailRecord)ob;
                      ccdr.setOriginatorType( (short) 1 );
                      ccdr.setOriginatorID  ( rsrcID                     );
                      if(ced == null)
                      {
                         // With no call event data the originator DN is set to an empty string.
                         setOriginatorDN(ccdr, "");
                      }
                      else
                      {
                         // Set DN to the called device
                         setOriginatorDN(ccdr, ced.getCalledDevice());
                      }
                   }
                 }
                 else if (baResponse.equals("Reject"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.equals("Skip"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.equals("Reject-Close"))
                 {
                       acdr.setCallResult( (short) 10 );
                 }
                 else if (baResponse.equals("Skip-Close"))
                 {
                       acdr.setCallResult( (short) 10 );
                 }
                 else if (baResponse.equals("Cancel Reservation"))
                 {
                       acdr.setCallResult( (short) 9 );
                 }
                 else if (baResponse.contains("REX_VOICE"))
                 {
                       acdr.setCallResult( (short) 1 );
                 }
                 else if (baResponse.contains("REX_FAX"))
                 {
                       acdr.setCallResult( (short) 2 );
                 }
                 else if (baResponse.contains("REX_ANS_MACHINE"))
                 {
                       acdr.setCallResult( (short) 3 );
                 }
                 else if (baResponse.contains("REX_INVALID"))
                 {
                       // Reclassified only while the outbound call has not connected to the
                       // customer. The same rule applies to the NOT_HOME, WRONG_NUMBER and BUSY
                       // branches.
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 4 );
                 }
                 else if (baResponse.contains("DO_NOT_CALL"))
                 {
                       acdr.setCallResult( (short) 5 );
                 }
                 else if (baResponse.contains("SKIP NOT_HOME"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 7 );
                 }
                 else if (baResponse.contains("SKIP WRONG_NUMBER"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                          acdr.setOBReclassified();
                    
                      acdr.setCallResult( (short) 6 );
                 }
                 else if (baResponse.contains("BUSY"))
                 {
                       if(!(acdr.isOBConnectedToCustomer()) )
                         acdr.setOBReclassified();
                       
                       acdr.setCallResult( (short) 11 );
                 }
                 else if (baResponse.contains("Callback Cancel"))
                 {
                    acdr.setCallResult( (short) 1 );
                 }
                 
                 else if (baResponse.contains("Callback"))
                 {
                    acdr.setCallResult( (short) 8 );
                 }
              }
         }
   }
   
   /**
    * Creates the remote-monitoring record and stores it under its init time and session ID. A
    * second init with the same key replaces the earlier record without writing it out.
    */
   public synchronized void initMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: initMonitoring()");
     
      InitMonitoringEvent event = (InitMonitoringEvent) evt;
      
      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);
      // Converts the zone plus DST offset from milliseconds to minutes. For example, UTC-5 with
      // DST gives -18000000 + 3600000 = -14400000 ms, or -240 minutes. The offset is taken when
      // the event is handled, not from the event's time.
      short gmtOffset = (short) ( offset / (60 * 1000) );
      
      long initMonitoringTime = event.getInitMonitoringTime().getTime();
      int supervisorId = event.getRemoteUserId();
      String remoteUserName = event.getRemoteUserName();
      long sessionId = event.getSessionId();
      int sequenceNumber = event.getSequenceNumber();
      int origMonitoredId = event.getOrigMonitoredId();
      int origMonitoredIdType = event.getOrigMonitoredIdType(); 

      short nodeID  = getNodeId( evt.getContact() );

      // record has not been added to table
      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId) ;
      hrdmLog.debug("HRDM:RMON: initMonitoring(): rmonkey " + initMonitoringTime + " / " + sessionId);
      
      RemoteMonitoringDetailRecord record =
            new RemoteMonitoringDetailRecord (
                  remoteUserName,
                  supervisorId,
                  initMonitoringTime,
                  gmtOffset,
                  origMonitoredId,
                  origMonitoredIdType,
                  sessionId,
                  sequenceNumber,
                  profileID,
                  nodeID    );
      
      rmonRecordTable.put(rmonkey, record);
      hrdmLog.debug("HRDM:RMON: initMonitoring() 2: " + record.toString());
   }
   
   /**
    * Stores the start-monitoring request time in the matching record's key object. A missing
    * record is only logged, and the event is dropped.
    */
   public synchronized void startMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: startMonitoring()");

      StartMonitoringEvent  event = (StartMonitoringEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short gmtOffset = (short) ( offset / (60 * 1000) );

      long initMonitoringTime    = event.getInitMonitoringTime().getTime();
      long startMonitoringReqTime = event.getStartMonitoringReqTime().getTime();
      event.getRemoteUserId();
      long sessionId              = event.getSessionId();

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);
      hrdmLog.debug("HRDM:RMON: startMonitoring(): rmonkey " + initMonitoringTime + " / " + sessionId);
      
      Object obj = rmonRecordTable.get( rmonkey );
      
      if( (obj == null) || !(obj instanceof RemoteMonitoringDetailRecord) )
      {
         hrdmLog.debug("HRDM: startMonitoring() 3: no record found: " + rmonkey);
         return;
      }
      else
      {
         RemoteMonitoringDetailRecord rmonrec = (RemoteMonitoringDetailRecord) obj;
         rmonrec.getRemoteMonitoringDetailPK().setStartMonitoringReqTime(startMonitoringReqTime);
         hrdmLog.debug("HRDM: startMonitoring() 2: " + rmonrec.toString());
         return;
      }
   }
   
   public synchronized void startMonitoringCall(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: startCallMonitoring()");

      StartMonitoringCallEvent event = (StartMonitoringCallEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();
      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short    gmtOffset                = (short) ( offset / (60 * 1000) );

      long     initMonitoringTime       = event.getInitMonitoringTime().getTime();
      long     startMonitoringCallTime  = event.getStartMonitoringCallTime().getTime();
      long     sessionId                = event.getSessionId();
      int      monitoredRsrcId          = event.getMonitoredRsrcId();
      long     monitoredSessionId       = event.getMonitoredSessionId();
      int      monitoredSequenceNumber  = event.getMonitoredSequenceNumber();         
      String   monitoredExt             = event.getMonitoredExt();                    

      // Stays -1 when no remote-monitoring record matches. The monitored resource record is still
      // queued with that value.
      long     startMonitoringReqTime   = -1;

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);
      
      short nodeID = getNodeId( evt.getContact() );

      Object obj = rmonRecordTable.get(rmonkey);
      
      if ( (obj != null) && (obj instanceof RemoteMonitoringDetailRecord) )
      {
         RemoteMonitoringDetailRecord rmonrec = (RemoteMonitoringDetailRecord) obj;
         startMonitoringReqTime = rmonrec.getRemoteMonitoringDetailPK().getStartMonitoringReqTimePrivate();
         // The monitored session ID is only set on an existing record. It is written out later by
         // endMonitoring.
         rmonrec.setMonitoredSessionId( monitoredSessionId );
      }
      else
      {
         hrdmLog.debug("HRDM: startMonitoringCall(): no record found: " + rmonkey);
      }

      MonitoredResourceDetailRecord record = new MonitoredResourceDetailRecord (
                                                                sessionId,
                                                                startMonitoringReqTime,
                                                                startMonitoringCallTime,
                                                                gmtOffset,
                                                                monitoredRsrcId,
                                                                monitoredExt,
                                                                monitoredSequenceNumber,
                                                                profileID,
                                                                nodeID
                                                             );
      DumpRecordToQueue(record);
   }
   
   /**
    * Completes and queues the remote-monitoring record, then drops it from the tables. Without a
    * matching record nothing is queued.
    */
   public synchronized void endMonitoring(RmonEvent evt)
   {
      hrdmLog.debug("HRDM:RMON: endMonitoring()");

      EndMonitoringEvent event = (EndMonitoringEvent) evt;

      // Calculate time zone + DST difference from GMT in minutes
      Calendar calendar =  new GregorianCalendar();

      int offset = calendar.get(Calendar.ZONE_OFFSET) +
                   calendar.get(Calendar.DST_OFFSET);

      short gmtOffset = (short) (offset / (60 * 1000));

      long initMonitoringTime    = event.getInitMonitoringTime().getTime();
      long sessionId             = event.getSessionId();
      // A session ID of -1 is only logged. The lookup still proceeds with it.
      if (sessionId == -1)
      {
     	hrdmLog.debug("HRDM:RMON: endMonitoring(): sessionId is -1: " + evt);
      }
      long endMonitoringTime     = event.getEndMonitoringTime().getTime();
      int cause                  = event.getCause();

      RMONKey rmonkey = new RMONKey(initMonitoringTime, sessionId);

      RemoteMonitoringDetailRecord record = null;
            
      Object obj = rmonRecordTable.get( rmonkey );

      if((obj == null) || !(obj instanceof RemoteMonitoringDetailRecord))
      {
         hrdmLog.debug("HRDM:RMON: endMonitoring(): Rmon record is null: " + rmonkey);
         return;
      }

      record = (RemoteMonitoringDetailRecord)obj;

      record.setEndMonitoringTime(new Timestamp(endMonitoringTime));
      record.setCause ( (short) cause );

      // Queued before removal, so the finished record is handed on before it leaves the table.
      DumpRecordToQueue(record);
      
      removeRMONRFromTables(rmonkey, record);
   }

   public void outboundAllocateRsrcsResp(OutboundEvent event)  {}

   public void outboundAllocateRsrcResp(OutboundEvent event)
   {
   }
   
   public void outboundCleanCallIDReq            (OutboundEvent event)   {}
   public void outboundAddCallIDReq              (OutboundEvent event)   {}

   public void outboundReserveRsrcsResp(OutboundEvent event)
   {
   }

   /****************************************************************************/
   /*                     Campaign Events                                      */
   /****************************************************************************/

   public void outboundCampaignStarted (OutboundEvent event) { }

   public void outboundCampaignStopped (OutboundEvent event) { }

   public void outboundCampaignAdded   (OutboundEvent event) { }

   public void outboundCampaignModified(OutboundEvent event) { }

   public void outboundCampaignDeleted (OutboundEvent event) { }

   /****************************************************************************/
   /*                     OutboundIVR Events                                   */
   /****************************************************************************/

   public void outboundBAResponse      (OutboundEvent event) { }

   /**
    * Marks the agent connection of a failed outbound place-call request as failed with call result
    * 4, the same code REX_INVALID uses. Only OutboundPlaceCallReqMsg originals are handled; others
    * are ignored. Exceptions such as an unknown contact are logged, not rethrown.
    */
   public synchronized void outboundFailureEvent(OutboundEvent event) {
       try {
           OutboundFailureEvent ev = (OutboundFailureEvent)event;
           hrdmLog.debug("outboundFailureEvent");
           Object originalMsg = (Object)ev.getOriginalMsg();
           int contactID = -1;
           CC_CRDRKey key;

           if (originalMsg instanceof OutboundPlaceCallReqMsg) {
               OutboundPlaceCallReqMsg placeCallReqMsg = (OutboundPlaceCallReqMsg)originalMsg;
               String rsrcIDstr = placeCallReqMsg.getRsrcID();
               ICDCall icdCall = (ICDCall)placeCallReqMsg.getICDCall();
               com.cisco.wf.subsystems.rmcm.Contact icdContact = ContactMgr.getRmCmContact(icdCall.getCallId().toString());
               int sessionSeqNr = (int)icdContact.getSeqNum();
               contactID = icdContact.getICDContactID();
               int rsrcID = getNumericID( rsrcIDstr ); 

               hrdmLog.debug("outboundFailureEvent - CallContactID:" + contactID +
                                          ", sessionSeqNr:" + sessionSeqNr +
                                          ", rsrcID:" + rsrcIDstr +
                                          ", rsrcID:" + rsrcID);

               ContactCallDetailRecord ccdr = null;
               // Narrowed to short as in the other key builders, so the key matches records stored
               // from contact events.
               key = new CC_CRDRKey( contactID, (short)sessionSeqNr  );

               Object ob = ccdrTable.get(key);
               if((ob != null) && (ob instanceof ContactCallDetailRecord))
               {
                   ccdr = (ContactCallDetailRecord) ob;
                   hrdmLog.debug("outboundFailureEvent - found CCDR");
                   // Only outbound contacts get their agent connection marked.
                   if (ccdr.isOutbound()) {
                       AgentConnectionDetailRecord acdr = null;
                       ACDRKey a_key = new ACDRKey( contactID, (short)sessionSeqNr, rsrcID ); 
                       ob = acdrTable.get(a_key);
                       if((ob != null) && (ob instanceof AgentConnectionDetailRecord))
                       {
                           hrdmLog.debug("outboundFailureEvent - found ACDR and set callResult to INVALID");
                           acdr = (AgentConnectionDetailRecord) ob;
                           acdr.setOBFailure();
                           acdr.setCallResult((short) 4);
                       } else {
                           hrdmLog.debug("outboundFailureEvent - found no ACDR");
                       }
                   } else {
                       hrdmLog.debug("outboundFailureEvent - not outbound call");
                   }
               }
           }
       } catch(Exception e) {
           hrdmLog.log("HRDM_EXCEPTION", new Object[] {"outboundFailureEvent - throws exception ", e});
       }
   }

	/* 
	 * This method sets the Application Name, ApplicationID and 
	 * ApplicationTaskID data members of the ccdr object
	 * from the Contact object
	 *
	 */
	private void setApplicationInfo( ContactCallDetailRecord ccdr, Contact contact )
	{		
		try
		{
			hrdmLog.debug("setApplicationInfo");

			/* Set the Application ID, name and Task ID */
			int appID = contact.getApplication().getCfg().getId();
			hrdmLog.debug("setApplicationInfo - appID= " + appID);
			long appTaskID = contact.getTask().getId();
			hrdmLog.debug("setApplicationInfo - appTaskID= " + appTaskID);
			String appName = contact.getApplication().getName();
			hrdmLog.debug("setApplicationInfo - appName= " + appName);

			// All three values are read before any setter runs. A failure in any read leaves none
			// of the fields set, and the failure is only logged at debug level.
			ccdr.setApplicationID(appID);
			ccdr.setApplicationName(appName);
			ccdr.setApplicationTaskID(appTaskID);
		}
		catch(Exception e)
		{
			hrdmLog.debug("setApplicationInfo - throws exception " + e);
		}
	}
		
	/* 
	 * This method sets the custom specified call (session context) variables
	 * from the Contact into the given ccdr object
	 */
	private void setCustomerSpecifiedVariables( ContactCallDetailRecord ccdr, Contact contact )
	{
		SessionContext context = contact.getSession().getContext();
		Object ob;
		String str;

		if( context != null )
		{
			// GET ALL THE SESSION CONTEXT VARS
			ob = context.get(new String("_ccdrVar1"));
			// String.valueOf turns a missing variable into the text "null". The check below
			// therefore also skips a variable whose actual value is "null" in any letter case.
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar1:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable1(str);				
			}
			ob = context.get(new String("_ccdrVar2"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar2:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable2(str);				
			}
			ob = context.get(new String("_ccdrVar3"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar3:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable3(str);				
			}
			ob = context.get(new String("_ccdrVar4"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar4:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable4(str);				
			}
			ob = context.get(new String("_ccdrVar5"));
			str = String.valueOf(ob);
			hrdmLog.debug("setCustomerSpecifiedVariables - _ccdrVar5:" + str);
			if( !str.equalsIgnoreCase("null") )
			{
				ccdr.setCustomVariable5(str);				
			}
		}
		else
			hrdmLog.debug("setCustomerSpecifiedVariables - context = null");		
	}

	/* 
	 * This method sets the custom specified call variables
	 * from the Contact into the given ccdr object
	 */
	private void setCallVariables( ContactCallDetailRecord ccdr, Contact contact )
	{
		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());

		// Slots 4 through 13 fill custom variables 1 through 10. Slot 3 fills the caller-entered
		// digits and slot 14 the account number. A null slot leaves the existing field unchanged.
		String value = dataContext.getVariable(4);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar1:" + value);
			ccdr.setCustomVariable1(value);
		}
		value = dataContext.getVariable(5);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar2:" + value);
			ccdr.setCustomVariable2(value);
		}
		value = dataContext.getVariable(6);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar3:" + value);
			ccdr.setCustomVariable3(value);
		}
		value = dataContext.getVariable(7);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar4:" + value);
			ccdr.setCustomVariable4(value);
		}
		value = dataContext.getVariable(8);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar5:" + value);
			ccdr.setCustomVariable5(value);
		}
		value = dataContext.getVariable(9);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar6:" + value);
			ccdr.setCustomVariable6(value);
		}
		value = dataContext.getVariable(10);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar7:" + value);
			ccdr.setCustomVariable7(value);
		}
		value = dataContext.getVariable(11);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar8:" + value);
			ccdr.setCustomVariable8(value);
		}
		value = dataContext.getVariable(12);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar9:" + value);
			ccdr.setCustomVariable9(value);
		}
		value = dataContext.getVariable(13);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar10:" + value);
			ccdr.setCustomVariable10(value);
		}
		value = dataContext.getVariable(3);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _callerEnteredDigits:" + value);
			ccdr.setCallerEnteredDigits(value);
		}
		value = dataContext.getVariable(14);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _accountNumber:" + value);
			ccdr.setAccountNumber(value);
		}
	}

	/* 
	 * This method sets the custom specified call variables
	 * from the data changed event into the given ccdr object
	 */
	private void setCallVariables( ContactCallDetailRecord ccdr, ContactDataChangedEvent ev )
	{
		// Only non-null event fields overwrite the record, so a data-changed event can update some
		// variables and leave the rest as they were.
		String value = ev.getCallVar1();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar1:" + value);
			ccdr.setCustomVariable1(value);
		}
		value = ev.getCallVar2();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar2:" + value);
			ccdr.setCustomVariable2(value);
		}
		value = ev.getCallVar3();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar3:" + value);
			ccdr.setCustomVariable3(value);
		}
		value = ev.getCallVar4();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar4:" + value);
			ccdr.setCustomVariable4(value);
		}
		value = ev.getCallVar5();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar5:" + value);
			ccdr.setCustomVariable5(value);
		}
		value = ev.getCallVar6();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar6:" + value);
			ccdr.setCustomVariable6(value);
		}
		value = ev.getCallVar7();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar7:" + value);
			ccdr.setCustomVariable7(value);
		}
		value = ev.getCallVar8();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar8:" + value);
			ccdr.setCustomVariable8(value);
		}
		value = ev.getCallVar9();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar9:" + value);
			ccdr.setCustomVariable9(value);
		}
		value = ev.getCallVar10();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _ccdrVar10:" + value);
			ccdr.setCustomVariable10(value);
		}
		value = ev.getCED();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _callerEnteredDigits:" + value);
			ccdr.setCallerEnteredDigits(value);
		}
		value = ev.getAcctNum();
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _accountNumber:" + value);
			ccdr.setAccountNumber(value);
		}
	}

	/* 
	 * This method sets the call wrapup data
	 * from the Contact's call data into the given acdr object
	 */
	private void setCallVariables( AgentConnectionDetailRecord acdr, Contact contact )
	{
		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());

		// we really only want the WrapupData value.
		String value = dataContext.getVariable(15);
		if( value != null )
		{
			hrdmLog.debug("setCallVariables - _wrapupData:" + value);
			acdr.setCallWrapupData(value);
		}
	}

	/* 
	 * This will set the Call Wrapup Data field of the ACDR from the string passed in
	 */
	private void setCallVariables( AgentConnectionDetailRecord acdr, String wrapupData )
	{
		// Both null and empty wrapup data leave the existing ACDR field unchanged.
		if( wrapupData != null )
		{
			if( !wrapupData.equalsIgnoreCase("") )
			{
				hrdmLog.debug("setCallVariables - _wrapupData:" + wrapupData);
				acdr.setCallWrapupData(wrapupData);
			}
		}
	}

	/* 
	 * This method sets the campaign ID data member of the ccdr object
	 * from the Contact object
	 *
	 */
	private void setCampaignID( ContactCallDetailRecord ccdr, Contact contact )
	{		
		hrdmLog.debug("setCampaignID being called ");


		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());
		String value = dataContext.getExpVariable("BACampaignID");
		if( value != null )
		{
			hrdmLog.debug("setCampaignID " + value);
			// A value that is not a decimal integer makes parseInt throw NumberFormatException.
			// This method does not catch it.
			ccdr.setCampaignID(Integer.parseInt(value));
		}
		else
		{
			// A missing campaign ID is logged and the field is left unchanged.
			hrdmLog.log("HRDM_ERROR", new Object[]{"setCampaignID() - BACampaignID value is NULL"});
		}
	}

	/* 
	 * This method sets the DialingListID data member of the acdr object
	 * from the Contact object
	 *
	 */
	private void setDialingListID( AgentConnectionDetailRecord acdr, Contact contact )
	{		
		hrdmLog.debug("setDialingListID being called ");

		CallDataContext dataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), contact.getImplId().toString());
		String value = dataContext.getExpVariable("BADialedListID");
		if( value != null )
		{
			hrdmLog.debug("setDialingListID " + value);
			// As with the campaign ID, a non-numeric value throws NumberFormatException out of
			// this method.
			acdr.setDialingListID(Integer.parseInt(value));
		}
		else
		{
			hrdmLog.log("HRDM_ERROR", new Object[]{"setDialingListID() - BADialedListID value is NULL"});
		}
	}

	/* 
	 * This method figures out the ContactType that this contact should have.
	 *
	 *	@param originatorType is the RSrcID.Type of the originator
	 *	@param destinationType is the RsrcID.type of the destination
	 *
	 *	@return the contact type (1 = incoming, 2 = outgoing, 3 = internal or unknown)
	 *
	 */
	private byte findContactType( int originatorType, int destinationType )
	{
		// originatorType / destinationType
		// 0 = AGENT
		// 1 = DEVICE
		// other = unknown

		hrdmLog.debug("findContactType - origType= " + originatorType + "  destType= " + destinationType);
		
		// Codes 0 and 1 count as agent or device. Every other value counts as unknown.
		if( originatorType == 0 || originatorType == 1 )
		{
			hrdmLog.debug("findContactType - origType = agent or device");
			// origType is AGENT or DEVICE
			if( destinationType == 0 || destinationType == 1 )
			{	// destType is AGENT or DEVICE
				hrdmLog.debug("findContactType - destType = agent or device -> INTERNAL");
				return 3;
			}
			else
			{
				// destType is UNKNOWN
				hrdmLog.debug("findContactType - destType = unknown -> OUTGOING");
				return 2;
			}
		}
		else
		{	// unknown originatorType
			hrdmLog.debug("findContactType - origType = unknown");
			if( destinationType == 0 || destinationType == 1 )
			{
				hrdmLog.debug("findContactType - destType = agent or device -> INCOMING");
				return 1;
			}
		}

		// Neither side is an agent or device; this should never happen.
		hrdmLog.debug("findContactType - destType = unknown -> SHOULD NOT HAPPEN");
		// Both sides unknown falls back to 3, the same value used for internal.
		return 3;
	}

	/* 
	 * This method figures out the ContactType that this contact should have.
	 *
	 *	@param originatorType is the Rsrc.type of the originator
	 *	@param destinationType is the Rsrc.type of the destination
	 *
	 *	@return the contact type (1 = incoming, 2 = outgoing, 3 = internal or unknown)
	 *
	 */
	private byte findContactType( byte originatorType, byte destinationType )
	{
		// originatorType
		// 1 = AGENT
		// 2 = DEVICE
		// 3 = UNKNOWN
		// other = unknow...this should never happen
		// destinationType
		// 1 = AGENT
		// 2 = DEVICE
		// 3 = UNKNOWN
		// other = unknow...this should never happen

		int origType = 0;
		int destType = 0;

		// Converts the 1/2/3 codes to the 0/1/2 codes the int overload expects. Any other value
		// keeps 0 and is treated as an agent. For example, (3,1) becomes (2,0), which gives 1,
		// incoming. (1,3) becomes (0,2), which gives 2, outgoing.
		if( originatorType == 1 ) origType = 0;
		if( originatorType == 2 ) origType = 1;
		if( originatorType == 3 ) origType = 2;

		if( destinationType == 1 ) destType = 0;
		if( destinationType == 2 ) destType = 1;
		if( destinationType == 3 ) destType = 2;

		return( findContactType(origType, destType) );		
	}

	public ContactRoutingDetailRecord getLastCRDR( CC_CRDRKey crdrKey )
	{
		// The isEnabled check skips building the message string when XDEBUG logging is off.
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			if( crdrList != null )
			{
				ContactRoutingDetailRecord crdr = null;
				try
				{
					// An empty list throws here instead of returning null. The catch turns that
					// into a logged null result.
					crdr = (ContactRoutingDetailRecord) crdrList.getLast();
				}
				catch( NoSuchElementException e )
				{
					hrdmLog.log( "HRDM_EXCEPTION", new Object[]{e} );
					return null;
				}
				return crdr;
			}
			else
			{
				if( hrdmLog.isEnabled( XDEBUG ) )
					hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because crdrList was null" );
				return null;
			}
		}
		else
		{
			if( hrdmLog.isEnabled( XDEBUG ) )
				hrdmLog.debug(XDEBUG, "HRDM.getLastCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because CR_CQDRBucket was null" );
			return null;
		}
	}

	public boolean removeCRDR( CC_CRDRKey crdrKey, ContactRoutingDetailRecord crdr )
	{
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			if( crdrList != null )
			{
				// Removes the first element equal to crdr. Returns false if none matches. The
				// bucket stays in crdrTable even when its list becomes empty.
				return crdrList.remove( crdr );
			}
			else
			{
				if( hrdmLog.isEnabled( XDEBUG ) )
					hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning false because crdrList was null" );
				return false;
			}
		}
		else
		{
			if( hrdmLog.isEnabled( XDEBUG ) )
				hrdmLog.debug(XDEBUG, "HRDM.removeCRDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning false because CR_CQDRBucket was null" );
			return false;
		}
	}

	public byte addCRDR( CC_CRDRKey crdrKey, ContactRoutingDetailRecord crdr )
	{
		if (hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.addCRDR(<" +
				crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">, " +
				crdr.getStartDateTime() + ")" );

		byte qIndex;
		
		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			LinkedList crdrList = bucket.getCRDRList();

			// A bucket can exist without a list. The first record added then starts the list at
			// index 1.
			if( crdrList == null )	// We must create the crdrList...it doesn't exist yet
			{
				crdrList = new LinkedList();
				qIndex = 1;		// This crdr is the first one, index = 1
				// Set the index of this CRDR
				crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
				crdrList.add(crdr);
				bucket.setCRDRList(crdrList);
				return qIndex;
			}

			// We already have a crdrList
			ContactRoutingDetailRecord lastCRDR = getLastCRDR( crdrKey );

			if( lastCRDR != null )
				qIndex = (byte) (lastCRDR.getContactRoutingDetailPK().getQIndex() + 1);
			else
				qIndex = 1;		// the list is empty

			// Set the index of this CRDR
			crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
			crdrList.add(crdr);
			bucket.setCRDRList(crdrList);
		}
		else
		{
			// Bucket does not exist...need to create it
			bucket = new CR_CQDRBucket();
			LinkedList crdrList = new LinkedList();
			qIndex = 1;		// This crdr is the first one, index = 1
			// Set the index of this CRDR
			crdr.getContactRoutingDetailPK().setQIndex((short)qIndex);
			crdrList.add(crdr);
			bucket.setCRDRList(crdrList);
			crdrTable.put(crdrKey, bucket);
		}
		return qIndex;
	}

	public ContactQueueDetailRecord getCQDR( CC_CRDRKey crdrKey, int targetID, byte targetType, byte qIndex )
	{
		if( hrdmLog.isEnabled( XDEBUG ) )
			hrdmLog.debug(XDEBUG, "HRDM.getCQDR(<" +
				crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + "," + 
				targetID + "," + targetType + "," + qIndex + ">)" );

		CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
		if( bucket != null )
		{
			Hashtable cqdrTable = bucket.getCQDRTable();

			if( cqdrTable != null )
			{
				// A fresh key built from the three values finds the stored record through
				// QueueKey.equals.
				QueueKey qKey = new QueueKey( targetID, targetType, qIndex );
				ContactQueueDetailRecord cqdr  = (ContactQueueDetailRecord) cqdrTable.get(qKey);
				return cqdr;
			}
			else
			{
				hrdmLog.debug("HRDM.getCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because the cqdrTable is null" );
				return null;
			}
		}
		else
		{
			hrdmLog.debug("HRDM.getCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">) returning null because the CR_CQDRBucket is null" );
			return null;
		}
	}

    /**
     * Files a queue record under its contact session. A second record with an equal QueueKey
     * replaces the first. A new bucket made here has a null CRDR list until one is set.
     */
    public void addCQDR(CC_CRDRKey crdrKey, ContactQueueDetailRecord cqdr) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.addCQDR(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    "," + cqdr.getContactQueueDetailPK().getTargetID() +
                    "," + cqdr.getContactQueueDetailPK().getTargetType() +
                    "," + cqdr.getContactQueueDetailPK().getQIndex() + ">");
        }

        // Create a new queueKey ...
        QueueKey qKey = new QueueKey(cqdr.getContactQueueDetailPK().getTargetID(),
                (byte) cqdr.getContactQueueDetailPK().getTargetType(),
                (byte) cqdr.getContactQueueDetailPK().getQIndex());

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            // A non-null bucket exists, we are trying to add a cqdr in an existing bucket.
            Hashtable cqdrTable = bucket.getCQDRTable();
            if (cqdrTable != null) {
                // The table also exists, we will add this cqdr to an existing table
                // in an existing bucket.
                cqdrTable.put(qKey, cqdr);
                bucket.setCQDRTable(cqdrTable);
            } else {
                // The table doesnt exist, create a new table, and add to it while in
                // an existing bucket.
                cqdrTable = new Hashtable();
                cqdrTable.put(qKey, cqdr);
                bucket.setCQDRTable(cqdrTable);
            }
        } else {
            // A non-existent bucket, create a new bucket with a table ...
            bucket = new CR_CQDRBucket();
            // Create the new table, and add this cqdr to it within this new bucket
            Hashtable cqdrTable = new Hashtable();
            cqdrTable.put(qKey, cqdr);
            bucket.setCQDRTable(cqdrTable);

            // Add this bucket to the crdrTable (to contain both crdr and cqdr data
            // within a bucket).
            crdrTable.put(crdrKey, bucket);
        }
    }

    // returns a CQDR hashtable
    public Hashtable getCQDRTable(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            Hashtable cqdrTable = bucket.getCQDRTable();
            if (cqdrTable != null) {
                return cqdrTable;
            } else {
                hrdmLog.debug("HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                        ">) returning null because the cqdrTable is null");
                return null;
            }
        } else {
            hrdmLog.debug("HRDM.getCQDRTable(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">) returning null because the CR_CQDRBucket is null");
            return null;
        }
    }

    // persist crdr and cqdrs contained in a CR_CQDRBucket
    public void writeCR_CQDRBucket(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.writeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }
        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        if (bucket != null) {
            try {
                LinkedList crdrList = bucket.getCRDRList();
                if (crdrList != null) {
                    ListIterator iterator = crdrList.listIterator(0);
                    while (iterator.hasNext()) {
                        ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator.next();
                        writeCRDRToDatabase(crdr);
                    }
                } else {
                    hrdmLog.debug("Not writing CRDRs in HRDM.writeCRDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                            ">) because the crdrList is null");
                }

                Hashtable cqdrTable = bucket.getCQDRTable();
                if (cqdrTable != null) {
                    Enumeration e = cqdrTable.keys();
                    while (e.hasMoreElements()) {
                        QueueKey qKey = (QueueKey) e.nextElement();
                        ContactQueueDetailRecord cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        writeCQDRToDatabase(cqdr);
                    }
                } else {
                    hrdmLog.debug("Not writing CQDRs in HRDM.writeCQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                            ">) because the cqdrTable is null");
                }

                if (hrdmLog.isEnabled(DEBUG)) {
                    hrdmLog.debug("CRDRs/CQDRs Out of Bucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() + ">)");
                }
            } catch (Exception e) {
                hrdmLog.log("HRDM_EXCEPTION", new Object[]{e});
            } finally {
                removeCR_CQDRBucket(crdrKey);
            }
        } else {
            hrdmLog.debug("Not writing CRDRs/CQDRs in HRDM.writeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">) because the CR_CQDRBucket is null");
        }
    }

    // adds a CR_CQDRBucket
    private void addCR_CQDRBucket(CC_CRDRKey crdrKey, CR_CQDRBucket bucket) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.addCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }
        // Hashtable.put throws NullPointerException on a null key or bucket. It is logged here and
        // nothing is stored.
        try {
            crdrTable.put(crdrKey, bucket);
        } catch (NullPointerException e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[]{e});
        }
    }

    // remove a CR_CQDRBucket
    private CR_CQDRBucket removeCR_CQDRBucket(CC_CRDRKey crdrKey) {
        if (hrdmLog.isEnabled(XDEBUG)) {
            hrdmLog.debug(XDEBUG, "HRDM.removeCR_CQDRBucket(<" + crdrKey.getContactID() + "," + crdrKey.getSessionSeqNr() +
                    ">)");
        }

        CR_CQDRBucket bucket = (CR_CQDRBucket) crdrTable.get(crdrKey);
        crdrTable.remove(crdrKey);
        return bucket;
    }

    private void startHRStatsDumpThread() {
        // At most one dump thread exists. Starting again replaces the running one.
        if (hrStatsDumpThread != null) {
            stopHRStatsDumpThread();
        }
        // An interval of 0 disables the dump thread.
        if (SubsystemRmCm.instance().getHRStatsDumpInterval() != 0) {
            hrStatsDumpThread = new HRRealTimeStatsDumpThread();
            hrStatsDumpThread.start();
        }
    }

    private void stopHRStatsDumpThread() {
        if (hrStatsDumpThread != null) {
            hrStatsDumpThread.stopWorking();
            hrStatsDumpThread = null;
        }
    }


    public void printStats() {
        StringBuffer stats = new StringBuffer();

        // All of the table walking happens only at XDEBUG level, so this costs nothing otherwise.
        if (hrdmLog.isEnabled(XDEBUG)) {
            stats.append("Dumping HR real time stats...");
            stats.append("\n");
            stats.append("CCDR table contents:").append("\n");

            Enumeration e = ccdrTable.keys();
            while (e.hasMoreElements()) {
                CC_CRDRKey key = (CC_CRDRKey) e.nextElement();
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrTable.get(key);
                stats.append("Key: ContactID: " + key.getContactID());
                stats.append(" Seq No:" + key.getSessionSeqNr());
                stats.append(" , Value: (" + ccdr.toString() + ")");
                stats.append("\n");
            }

            stats.append("CRDR and CQDR table contents:").append("\n");

            Enumeration e1 = crdrTable.keys();
            while (e1.hasMoreElements()) {
                CC_CRDRKey key = (CC_CRDRKey) e1.nextElement();
                CR_CQDRBucket cr_cqdrBucket = (CR_CQDRBucket) crdrTable.get(key);
                LinkedList crdrList = cr_cqdrBucket.getCRDRList();
                if (crdrList != null) {
                    stats.append("Printing CRDRs for this key:").append("\n");
                    ListIterator iterator = crdrList.listIterator(0);
                    while (iterator.hasNext()) {
                        ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator.next();
                        stats.append("Key: ContactID: " + key.getContactID());
                        stats.append(" Seq No:" + key.getSessionSeqNr());
                        stats.append(" , Value: (" + crdr.toString() + ")");
                        stats.append("\n");
                    }
                }

                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                if (cqdrTable != null) {
                    stats.append("Printing CQDRs for this key:").append("\n");
                    Enumeration cqdrKeys = cqdrTable.keys();
                    while (cqdrKeys.hasMoreElements()) {
                        QueueKey qKey = (QueueKey) cqdrKeys.nextElement();
                        ContactQueueDetailRecord cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        stats.append("Key: ContactID: " + key.getContactID());
                        stats.append(" Seq No:" + key.getSessionSeqNr());
                        stats.append(" target Type:" + qKey.getTargetType());
                        stats.append(" Target ID:" + qKey.getTargetID());
                        stats.append(" qIndex:" + qKey.getQIndex());
                        stats.append(" , Value: (" + cqdr.toString() + ")");
                        stats.append("\n");
                    }
                }
            }


            stats.append("ACDR table contents:").append("\n");

            Enumeration e2 = acdrTable.keys();
            while (e2.hasMoreElements()) {
                ACDRKey key = (ACDRKey) e2.nextElement();
                AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) acdrTable.get(key);
                stats.append("Key: ContactID: " + key.getContactID());
                stats.append(" Seq No:" + key.getSessionSeqNr());
                stats.append(" Rsrc:" + key.getRsrcID());
                stats.append(" , Value: (" + acdr.toString() + ")");
                stats.append("\n");
            }

            stats.append("RSRC table contents:").append("\n");
            Enumeration e3 = rsrcTable.elements();
            while (e3.hasMoreElements()) {
                LinkedList list = (LinkedList) e3.nextElement();
                for (int i = 0; i < list.size(); i++) {
                    stats.append(list.get(i).toString());
                    stats.append("\n");
                }
            }

            stats.append("rsrcIdReferenceTable table contents:").append("\n");

            Enumeration e4 = rsrcIdReferenceTable.elements();
            while (e4.hasMoreElements()) {
                List recordList = (List) e4.nextElement();
                Iterator i = recordList.iterator();
                while (i.hasNext()) {
                    stats.append("RsrcID (" + i + "):").append("\n");
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    stats.append(hrRecord.toString());
                    stats.append("\n");
                }
            }

            hrdmLog.debug(XDEBUG, stats.toString());
        }
    }

    /**
     * Removes the ACDR from acdrTable and from its resource's list. Both sides must change
     * together, or the two views of the agent's records drift apart.
     */
    public void removeACDRFromTables(ACDRKey a_key, AgentConnectionDetailRecord acdr, int rsrcID) {
        acdrTable.remove(a_key);
        removeFromListForRsrcID(acdr, rsrcID);
        hrdmLog.debug("ACDR out of table " + removeACDR++ + " " + acdr.getContactID() + "-" + acdr.getAgentConnectionDetailPK().getSessionSeqNum() + "-" + rsrcID);
    }

    public void addACDRToTables(ACDRKey a_key, AgentConnectionDetailRecord acdr, int rsrcID) {
        acdrTable.put(a_key, acdr);
        addToListForRsrcID(acdr, rsrcID);
        hrdmLog.debug("ACDR in table " + createACDR++ + " " + acdr.getContactID() + "-" + acdr.getAgentConnectionDetailPK().getSessionSeqNum() + "-" + rsrcID);
    }

    public void addRMONRToTables(RMONKey a_key, RemoteMonitoringDetailRecord rmonr) {
        rmonRecordTable.put(a_key, rmonr);
        hrdmLog.debug("RMON in table ");
    }

    public void removeRMONRFromTables(RMONKey a_key, RemoteMonitoringDetailRecord rmonr) {
        rmonRecordTable.remove(a_key);
        hrdmLog.debug("RMONR removing from rmonRecordTable table: " + rmonRecordTable.size() + " / " + rmonr.toString());
    }

    /**
     * Returns -1 both for a null ID and for an ID not in numericIdTable.
     */
    public int getNumericID(String resourceID) {
        if (resourceID == null) {
            //there is no resource id, return indicator
            return -1;
        }
        Integer numIdInt = (Integer) numericIdTable.get(resourceID);
        if (numIdInt != null) {
            return numIdInt.intValue();
        }
        return -1;
    }

    public String getStringID(int resourceID) {
        // The int is boxed to an Integer key. Returns null for an unknown ID.
        Object ob = stringIdTable.get(resourceID);
        if (ob != null) {
            String strID = (String) ob;
            return strID;
        }
        return null;
    }

    /**
     * Returns the first ACDR in the agent's list, skipping CCDRs, or null if there is none.
     */
    private AgentConnectionDetailRecord getACDR(Integer agentID) {
        AgentConnectionDetailRecord retval = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            return retval;
        }
        LinkedList list = (LinkedList) rsrcTable.get(agentID);
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof AgentConnectionDetailRecord) {
                retval = (AgentConnectionDetailRecord) obj;
                break;
            }
        }
        return retval;
    }

    /**
     * Keeps at most one ACDR per agent as long as every ACDR is added here. An existing ACDR is
     * replaced in place and keeps its position. For example, [ccdr1, acdrOld, ccdr2] becomes
     * [ccdr1, acdrNew, ccdr2]. Otherwise the new one is appended.
     */
    private void addACDRtoRsrcTable(Integer agentID, AgentConnectionDetailRecord acdr) {
        LinkedList list = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            list = new LinkedList();
            list.add(acdr);
            rsrcTable.put(agentID, list);
        } else {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof AgentConnectionDetailRecord) {
                    // Inserting at i shifts the old ACDR to i + 1, which is then removed.
                    list.add(i, acdr);
                    list.remove(i + 1);
                    return;
                }
            }
            list.add(acdr);
        }
    }

    /**
     * Removes only the first element equal to acdr. The agent's entry is dropped once its list is
     * empty. Nothing happens if the agent or the record is absent.
     */
    private void removeACDRfromRsrcTable(Integer agentID, AgentConnectionDetailRecord acdr) {
        LinkedList list = null;
        if (rsrcTable.containsKey(agentID)) {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj.equals(acdr)) {
                    list.remove(i);
                    if (list.size() == 0) {
                        rsrcTable.remove(agentID);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Appends without checking for duplicates, so the same CCDR added twice appears twice.
     */
    private void addCCDRtoRsrcTable(Integer agentID, ContactCallDetailRecord ccdr) {
        LinkedList list = null;
        if (!rsrcTable.containsKey(agentID)) {
            //resource does not exist. No contrs on this resource.
            list = new LinkedList();
            list.add(ccdr);
            rsrcTable.put(agentID, list);
        } else {
            list = (LinkedList) rsrcTable.get(agentID);
            list.add(ccdr);
        }
    }

    /**
     * Removes the first equal CCDR and drops the agent's entry once its list is empty.
     */
    private void removeCCDRfromRsrcTable(Integer agentID, ContactCallDetailRecord ccdr) {
        LinkedList list = null;
        if (rsrcTable.containsKey(agentID)) {
            list = (LinkedList) rsrcTable.get(agentID);
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj.equals(ccdr)) {
                    ((ContactCallDetailRecord) obj).setAgentDisconnected(agentID);
                    list.remove(i);
                    if (list.size() == 0) {
                        rsrcTable.remove(agentID);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Marks the agent as disconnected in all CCDRs held for the agent and
     * removes these CCDRs from the agent's entry in the rsrcTable.
     * 
     * @param agentID
     *            the agent's resource ID
     * @return the affected CCDRs
     */
    private ArrayList setCCDRsDisconnected(Integer agentID)
    {
        // put the associated ccdrs into a List so we don't make any periodic
        // updates
        // while writing the ccdrs - causing the object to be updated in
        // multiple threads
        ArrayList retval = new ArrayList();

        if (rsrcTable.containsKey(agentID))
        {
            LinkedList list = (LinkedList) rsrcTable.get(agentID);

            // populate the returning list
            for (int i = 0; i < list.size(); i++)
            {
                // The list can hold more than CCDRs, and only CCDRs are marked and returned.
                Object obj = list.get(i);
                if (obj instanceof ContactCallDetailRecord)
                {
                    ((ContactCallDetailRecord) obj)
                            .setAgentDisconnected(agentID);
                    retval.add(obj);
                }
            }

            // remove the ccdrs from the resource's list
            for (int i = (list.size() - 1); i >= 0; i--)
            {
                Object obj = list.get(i);
                if (obj instanceof ContactCallDetailRecord)
                {
                    list.remove(i);
                }
            }

            // An agent with no remaining records is dropped from rsrcTable, so containsKey means
            // the agent still has pending records.
            if (list.size() == 0)
            {
                rsrcTable.remove(agentID);
            }
        }

        return retval;
    }

    /**
     * Gets the protocol call references (originator conf ID and destination
     * conf ID) from the call contact and stores them into the
     * ContactCallDetailRecord.
     * 
     * @param callContact
     *            com.cisco.call.CallContact object
     * @param ccdr
     *            ContactCallDetailRecord object
     * 
     */
    private void getAndStoreProtocolCallRefs(com.cisco.call.CallContact callContact,
            ContactCallDetailRecord ccdr)
    {
        String origProtocolCallRef = callContact.getOrigProtocolCallRef();
        String destProtocolCallRef = callContact.getDestProtocolCallRef();
        hrdmLog.debug(XDEBUG, "HRDM- origProtocolCallRef="
                + origProtocolCallRef);
        hrdmLog.debug(XDEBUG, "HRDM- destProtocolCallRef="
                + destProtocolCallRef);
        // A null or empty reference is not stored, so the record keeps whatever value it already
        // had.
        if (origProtocolCallRef != null && origProtocolCallRef.length() > 0)
            ccdr.setOrigProtocolCallRef(origProtocolCallRef);

        if (destProtocolCallRef != null && destProtocolCallRef.length() > 0)
            ccdr.setDestProtocolCallRef(destProtocolCallRef);
    }

    /**
     * Handles the modification of a Resource ID.
     * 
     * @param oldID
     *            old Resource ID
     * @param newID
     *            new Resource ID
     */
    public synchronized void modifyRsrc(int oldID, int newID)
    {
        hrdmLog.debug("modifyRsrc - old ResourceID: " + oldID
                + ", new ResourceID: " + newID);

        Integer oldIDKey = new Integer(oldID);
        Integer newIDKey = new Integer(newID);

        // get the List of Records and replace the oldID with the newID
        List recordList = (List) rsrcIdReferenceTable.remove(oldIDKey);
        if (recordList != null)
        {
            rsrcIdReferenceTable.put(newIDKey, recordList);

            Iterator i = recordList.iterator();
            hrdmLog.debug("modifyRsrc - modifying records " + i);

            while (i.hasNext())
            {
                HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                // For a CCDR the old agent is detached and marked disconnected before the new ID
                // is added as connected. This keeps the record's agent lists matching the renamed
                // resource.
                if (hrRecord instanceof ContactCallDetailRecord)
                {
                    ((ContactCallDetailRecord) hrRecord)
                            .removeConnectedAgent(oldID);
                    ((ContactCallDetailRecord) hrRecord)
                            .setAgentDisconnected(oldID);
                    ((ContactCallDetailRecord) hrRecord)
                            .setConnectedAgent(newID);

                }
                else if (hrRecord instanceof ContactRoutingDetailRecord)
                {
                    ((ContactRoutingDetailRecord) hrRecord)
                            .setPresentedRsrcID(newID);

                }
                else if (hrRecord instanceof AgentConnectionDetailRecord)
                {
                    ((AgentConnectionDetailRecord) hrRecord)
                            .getAgentConnectionDetailPK().setResourceID(newID);
                    // The contact ID and sequence number are read after the resource ID change and
                    // are unaffected by it; they rebuild the key for both the old and the new ID.
                    int contactID = ((AgentConnectionDetailRecord) hrRecord)
                            .getContactID();
                    short sessionSeqNr = ((AgentConnectionDetailRecord) hrRecord)
                            .getAgentConnectionDetailPK().getSessionSeqNum();
                    // The ACDR key includes the resource ID, so the record must be re-keyed.
                    // Removing under the old ID and putting under the new one keeps exactly one
                    // entry per contact, session sequence number and resource.
                    acdrTable.remove(new ACDRKey(contactID, sessionSeqNr,
                            oldID));
                    acdrTable.put(new ACDRKey(contactID, sessionSeqNr, newID),
                            hrRecord);
                }
            }
        }

        // replace key in rsrcTable
        Object rtRecordList = rsrcTable.remove(oldIDKey);
        if (rtRecordList != null)
            rsrcTable.put(newIDKey, rtRecordList);

        // replace the ID in the list of non-kw agents
        non_kw_agents.remove(oldIDKey);
        non_kw_agents.add(newIDKey);
    }

    /**
     * Adds a HistoricalRecord to the list for the resource ID.
     * 
     * @param record
     *            HistoricalRecord instance
     * @param resID
     *            Resource ID
     */
    private synchronized void addToListForRsrcID(HistoricalRecord record,
            int resID)
    {
        hrdmLog.debug("addToListForRsrcID - for ResourceID: " + resID
                + ", and record: " + record.toString() + ", recordPointer: "
                + record.hashCode());

        // insert a new entry in the rsrcIDReferenceTable if its not there
        // already,
        // else add the record to the list one must be careful to remove any
        // previous
        // Records for same session with the same rsrcID when adding.
        if (!rsrcIdReferenceTable.containsKey(new Integer(resID)))
        {
            List recordList = new ArrayList();
            recordList.add(record);
            rsrcIdReferenceTable.put(new Integer(resID), recordList);
        }
        else
        {
            List recordList = (List) rsrcIdReferenceTable.get(new Integer(
                    resID));
            // An existing record for the same session is replaced, never duplicated. The new
            // record goes to the end of the list.
            if (record instanceof AgentConnectionDetailRecord)
            {
                // ACDRs match on session ID, session sequence number and resource ID.
                boolean present = false;
                AgentConnectionDetailRecord acdr = null;
                long sessionID = ((AgentConnectionDetailRecord) record)
                        .getAgentConnectionDetailPK().getSessionID();
                short sessionSeqNr = ((AgentConnectionDetailRecord) record)
                        .getAgentConnectionDetailPK().getSessionSeqNum();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof AgentConnectionDetailRecord)
                    {
                        acdr = ((AgentConnectionDetailRecord) hrRecord);
                        if (acdr.getAgentConnectionDetailPK().getSessionID() == sessionID
                                && acdr.getAgentConnectionDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr
                                && acdr.getAgentConnectionDetailPK()
                                        .getResourceID() == resID)
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - ACDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(acdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - ACDR was not yet present");
                    recordList.add(record);
                }
            }
            else if (record instanceof ContactCallDetailRecord)
            {
                // CCDRs match on session ID and session sequence number only.
                boolean present = false;
                ContactCallDetailRecord ccdr = null;
                long sessionID = ((ContactCallDetailRecord) record)
                        .getContactCallDetailPK().getSessionID();
                short sessionSeqNr = ((ContactCallDetailRecord) record)
                        .getContactCallDetailPK().getSessionSeqNum();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof ContactCallDetailRecord)
                    {
                        ccdr = ((ContactCallDetailRecord) hrRecord);
                        if (ccdr.getContactCallDetailPK().getSessionID() == sessionID
                                && ccdr.getContactCallDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr)
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - CCDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(ccdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - CCDR was not yet present");
                    recordList.add(record);
                }
            }
            else if (record instanceof ContactRoutingDetailRecord)
            {
                // CRDRs match on session ID, session sequence number and start time, so one
                // session can hold several routing records with different start times.
                boolean present = false;
                ContactRoutingDetailRecord crdr = null;
                long sessionID = ((ContactRoutingDetailRecord) record)
                        .getContactRoutingDetailPK().getSessionID();
                short sessionSeqNr = ((ContactRoutingDetailRecord) record)
                        .getContactRoutingDetailPK().getSessionSeqNum();
                Timestamp startDateTime = ((ContactRoutingDetailRecord) record)
                        .getStartDateTime();
                Iterator i = recordList.iterator();
                while (i.hasNext())
                {
                    HistoricalRecord hrRecord = (HistoricalRecord) i.next();
                    if (hrRecord instanceof ContactRoutingDetailRecord)
                    {
                        crdr = ((ContactRoutingDetailRecord) hrRecord);
                        if (crdr.getContactRoutingDetailPK().getSessionID() == sessionID
                                && crdr.getContactRoutingDetailPK()
                                        .getSessionSeqNum() == sessionSeqNr
                                && crdr.getStartDateTime().equals(
                                        startDateTime))
                        {
                            hrdmLog
                                    .debug("addToListForRsrcID - CRDR is present");
                            present = true;
                            break;
                        }
                    }
                }
                if (present)
                {
                    recordList.remove(crdr);
                    recordList.add(record);
                }
                else
                {
                    hrdmLog
                            .debug("addToListForRsrcID - CRDR was not yet present");
                    recordList.add(record);
                }
            }
        }
    }

    /**
     * Removes a HistoricalRecord from the list for the resource ID.
     * 
     * @param record
     *            HistoricalRecord instance
     * @param resID
     *            Resource ID
     */
    private synchronized void removeFromListForRsrcID(HistoricalRecord record,
            int resID)
    {
        hrdmLog.debug("removeFromListForRsrcID - for ResourceID: " + resID
                + ", and record: " + record.toString() + ", recordPointer: "
                + record.hashCode());

        if (rsrcIdReferenceTable.containsKey(new Integer(resID)))
        {
            // retrieve the list of records for the resource ID and remove the
            // given record from the list
            List recordList = (ArrayList) rsrcIdReferenceTable.get(new Integer(
                    resID));
            recordList.remove(record);
        }
    }

    /**
     * Cleans up the Historical Records whose contacts no longer appear in the
     * RmCm. A record is marked on the first mismatch and written to the
     * database on the second one.
     */
    public synchronized void cleanupRecords()
    {

        hrdmLog.debug("HRDM cleanupRecords()");

        com.cisco.wf.subsystems.rmcm.Contact contact = null;

        Calendar calendar = new GregorianCalendar();
        // msGMC is the current time in milliseconds since the epoch. The same instant is used as
        // the end time for every record closed in this pass.
        long msGMC = calendar.getTime().getTime();
        Timestamp timestamp = new Timestamp(msGMC);
        CC_CRDRKey key;
        QueueKey qKey;
        ACDRKey a_key;

        // The CCDR pass runs before the CRDR pass. A CCDR written and removed here on its second
        // mismatch is already gone when the CRDR pass looks it up under the same key, so its queue
        // records keep disposition 0.
        for (Enumeration _enum = ccdrTable.keys(); _enum.hasMoreElements();)
        {
            key = (CC_CRDRKey) _enum.nextElement();
            ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ccdrTable
                    .get(key);

            // Check to see if contact appears in RM's memory
            contact = ContactMgr.getRmCmContact(ccdr
                    .getContactIDStr());
            if (contact == null)
            {
                hrdmLog
                        .debug("contact for ccdr is null in RmCm: contactID="
                                + ccdr.getContactID() + ", SessionID="
                                + ccdr.getContactCallDetailPK().getSessionID()
                                + ", SessionSeqNr="
                                + ccdr.getContactCallDetailPK()
                                        .getSessionSeqNum());
                // A CCDR is written only on the second cleanup pass that finds no RmCm contact. It
                // is marked on the first pass only if its agents are disconnected; otherwise it
                // stays unmarked and is checked again on the next pass.
                if (ccdr.getMismatch())
                // this is the second mismatch => switch connection time to
                // actual time and write record
                {
                    hrdmLog.debug("second mismatch -> write record");
                    ccdrTable.remove(key);
                    ccdr.setEndDateTime(timestamp);
                    long start = ccdr.getStartDateTimeMilliSec();
                    // The connect time is the whole seconds from start to this pass, for example a
                    // start 90,500 ms before msGMC gives 90.
                    ccdr.setConnectTime((short) ((msGMC - start) / 1000));
                    writeCCDRToDatabase(ccdr);
                }
                else if (ccdr.getAgentsDisconnected())
                // this is the first mismatch and agent is disconnected =>delay
                // switch to actual time and mark to be written if mismatch
                // reappears
                {
                    hrdmLog.debug("first mismatch -> mark record");
                    ccdr.setMismatch();
                }
            }
            else
                hrdmLog.debug("contact is not null");
        }

        // for each record in the crdrTable
        for (Enumeration _enum = crdrTable.keys(); _enum.hasMoreElements();)
        {
            key = (CC_CRDRKey) _enum.nextElement();
            CR_CQDRBucket cr_cqdrBucket = (CR_CQDRBucket) crdrTable.get(key);
            LinkedList crdrList = cr_cqdrBucket.getCRDRList();
            ListIterator iterator = crdrList.listIterator(0);
            boolean tempMismatch = false;
            CC_CRDRKey keyToRemove = null;
            int contactID1 = -1;
            short sessionSeqNr1 = 0;
            while (iterator.hasNext())
            {
                ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord) iterator
                        .next();

                // Check to see if contact appears in RM's memory
                contact = ContactMgr.getRmCmContact(crdr
                        .getContactIDStr());
                if (contact == null)
                {
                    hrdmLog.debug("contact for crdr is null in RmCm: "
                            + "contactID=" + crdr.getContactID()
                            + ", SessionID="
                            + crdr.getContactRoutingDetailPK().getSessionID()
                            + ", SessionSeqNr="
                            + crdr.getContactRoutingDetailPK()
                                    .getSessionSeqNum());
                    // Only a CRDR on its second mismatch triggers writing the bucket's CQDRs and
                    // removing the bucket. A first mismatch just marks the CRDR.
                    if (crdr.getMismatch())
                    {
                        // this is the second mismatch => write the record
                        tempMismatch = true;
                        keyToRemove = key;
                        contactID1 = crdr.getContactID();
                        sessionSeqNr1 = crdr.getContactRoutingDetailPK()
                                .getSessionSeqNum();
                        hrdmLog.debug("second mismatch -> write record");
                        writeCRDRToDatabase(crdr);
                    }
                    else
                    { // this is the first mis-match mark for removal
                        hrdmLog.debug("first mismatch -> mark record");
                        crdr.setMismatch();
                    }
                }
            }

            // The CQDRs are written only once the bucket's CRDR has been written, so queue records
            // leave with their routing record.
            if (tempMismatch)
            {

                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                ContactCallDetailRecord ccdr1;
                ContactQueueDetailRecord cqdr;

                if (cqdrTable != null)
                {
                    for (Enumeration e = cqdrTable.keys(); e.hasMoreElements();)
                    {
                        qKey = (QueueKey) e.nextElement();
                        cqdr = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                        // Disposition 0 means the queue outcome is not yet set. Handled requires a
                        // contact disposition of 1 and connected agents; disposition 1 without
                        // agents becomes 4; any other contact disposition becomes abandoned.
                        if (cqdr != null
                                && cqdr.getDisposition().shortValue() == 0)
                        {
                            // the ccdrTable is keyed by the contact's CC_CRDRKey
                            ccdr1 = (ContactCallDetailRecord) ccdrTable
                                    .get(key);
                            if (ccdr1 != null)
                            {
                                if (ccdr1.getContactDisposition() == 1)
                                {
                                    if (ccdr1.getConnectedAgents() != null) // Handled
                                        cqdr.setDisposition((short) HANDLED);
                                    else
                                        // PostQueued
                                        cqdr
                                                .setDisposition((short) 4);
                                }
                                else
                                    // Abandoned
                                    cqdr.setDisposition((short) ABANDONED);
                            }
                        }

                        // Write the CQDR to the database
                        writeCQDRToDatabase(cqdr);
                    }
                }
                // remove the CRDR from our crdr table
                removeCR_CQDRBucket(keyToRemove);
            }
        }

        // for each record in the acdrTable
        for (Enumeration _enum = acdrTable.keys(); _enum.hasMoreElements();)
        {
            a_key = (ACDRKey) _enum.nextElement();
            AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) acdrTable
                    .get(a_key);

            // Check to see if contact appears in RM's memory
            contact = ContactMgr.getRmCmContact(acdr
                    .getContactIDStr());
            if (contact == null)
            {
                hrdmLog.debug("contact for acdr is null in RmCm: "
                        + "contactID=" + acdr.getContactID() + ", SessionID="
                        + acdr.getAgentConnectionDetailPK().getSessionID()
                        + ", SessionSeqNr="
                        + acdr.getAgentConnectionDetailPK().getSessionSeqNum());
                if (acdr.getMismatch())
                {
                    // this is the second mismatch - write the ACDR to database
                    hrdmLog.debug("second mismatch");
                    // On a second mismatch the ACDR is written only if a state event was received
                    // or the agent is not in non_kw_agents. Otherwise it stays marked and is
                    // checked again on every later pass.
                    if (acdr.getStateEvent()
                            || !non_kw_agents.contains(new Integer(acdr
                                    .getAgentConnectionDetailPK()
                                    .getResourceID())))
                    {
                        acdr.setEndDateTime(timestamp);
                        acdr.setDisconnected(true);
                        hrdmLog
                                .debug("second mismatch -> write record because state event received");
                        writeACDRToDatabase(acdr);
                        // The ACDR is removed from its tables only after it is written, so a
                        // failed pass can still find it in acdrTable.
                        removeACDRFromTables(a_key, acdr, acdr
                                .getAgentConnectionDetailPK().getResourceID());
                        // This drops the agent's whole rsrcTable entry, including any other
                        // records listed for that resource.
                        rsrcTable.remove(new Integer(acdr
                                .getAgentConnectionDetailPK().getResourceID()));
                    }
                }
                else
                // this is the first mis-match mark for removal
                {
                    hrdmLog.debug("first mismatch -> mark record");
                    acdr.setMismatch();
                }
            }
        }
    }

    /**
     * Determine if a CQDR met service level, if so, set property to true
     * 
     * @param cqdr
     *            the contact queue detail record to check
     * @param qTime
     *            the time the contact spent queued
     */
    public void setServiceLevelOfCQDR(ContactQueueDetailRecord cqdr, short qTime)
    {
        // target type 1 always meets the service level
        if (cqdr.getContactQueueDetailPK().getTargetType() == 1)
        {
            cqdr.setMetServiceLevel(true);
        }
        else
        {
            Integer esdID = (Integer) cqdr.getTarget();
            ESD esd = RsrcMgr.instance().getEsdObject(esdID);
            // If no ESD is found for the ID, the met-service-level flag is left unchanged.
            if (esd != null)
            {
                int serviceLevel = esd.getServiceLevel();
                if (qTime <= serviceLevel)
                    cqdr.setMetServiceLevel(true);
            }
        }
    }


    /**
     * This method returns the appSessionID for the given rcmcContact.
     * Falls back to the session id held by rcmcContact itself when the
     * app contact has no session.
     *
     * @param rcmcContact The Contact object whose appSessionID is to be
     * obtained.
     */
    public static long getSessionId(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
        // rcmcContact and its app contact must be non-null. The app session id wins over the id
        // held by rcmcContact; -1 is returned when neither supplies one.
        long sid = -1;
        Session s = rcmcContact.getAppContact().getSession();
        if(s == null) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getSessionId() ");
                traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
                traceStr.append("has null session.");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }
            sid = rcmcContact.getSessionId();
        } else {
            sid = s.getId();
        }
        if (sid == -1) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getSessionId() returns -1");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }

        }
        return sid;
    }

    /**
     * This method returns the seqNum for the given rcmcContact.
     * Falls back to the seqNum held by rcmcContact itself when the
     * app contact has none.
     *
     * @param rcmcContact The Contact object whose seqNum is to be
     * obtained.
     */
    public static int getSeqNum(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
       // The app contact's seqNum wins; -1 from both sources is returned unchanged to the caller.
       int seqNum = rcmcContact.getAppContact().getSeqNum();
       if(seqNum == -1) {
         if(hrdmLog.isEnabled(XDEBUG)) {
          StringBuffer traceStr = new StringBuffer(
            "HistoricalReportingDataManager:getSeqNum() ");
          traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
          traceStr.append("has seqNum=-1");
          hrdmLog.debug(XDEBUG, traceStr.toString());
         }
         seqNum = rcmcContact.getSeqNum();
       }
       if(seqNum == -1) {
          if(hrdmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer(
            "HistoricalReportingDataManager:getSeqNum() returns -1");
            hrdmLog.debug(XDEBUG, traceStr.toString());
          }
       }
       return seqNum;
    }

    /**
     * This method returns the NodeId for the given rcmcContact.
     * When the app contact has no session, the session is looked up
     * by the session id held by rcmcContact.
     *
      * @param rcmcContact The Contact object whose NodeId is to be
      * obtained.
      */
    public static short getNodeId(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
        // -1 is returned when neither the app session nor a lookup by rcmcContact's session id
        // finds a session.
        short nodeID = -1;
         Session s = rcmcContact.getAppContact().getSession();
         if(s == null) {
             if(hrdmLog.isEnabled(XDEBUG)) {
                 StringBuffer traceStr = new StringBuffer(
                     "HistoricalReportingDataManager:getNodeId() ");
                 traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
                 traceStr.append("has null session.");
                 hrdmLog.debug(XDEBUG, traceStr.toString());
             }
             long sid = rcmcContact.getSessionId();
             s = Session.getSession(sid);
             if(s != null) {
             // The node id is cast to short, so values outside the short range wrap.
             nodeID = (short) s.getNodeId();
             }
         } else {
             nodeID = (short) s.getNodeId();
         }
        if(nodeID == -1) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getNodeId() returns -1");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }
        }
         return nodeID;
    }


    /** set destination info into traffic record from the specified event */
    private void setDestinationInfo(ContactCallDetailRecord ccdr, ContactPresentedEvent ev) {
        int destID = -1;
        String destDN = null;
        byte type = -1;
        // Presented types 0, 1 and 2 map to destination types 1, 2 and 3; any other value leaves
        // the record unchanged and logs type -1.
        switch (ev.getPresentedType()) {
            case 0:
                type = 1;
                ccdr.setDestinationType((short)type);
                destID = getNumericID(ev.getPresentedId());
                ccdr.setDestinationID(destID);

                CallEventData ced = ev.getCallEventData();
                destDN = ced.getCalledDevice();
                // Same rule as for connected events: only a secondary extension is stored as the
                // DN.
                boolean secondaryExt = riMgr.isSecondaryExtn(destDN);
                if(secondaryExt){
                    ccdr.setDestinationDN(destDN);
                } else {
                    ccdr.setDestinationDN("");
                }
                break;

            case 1:
                type = 2;
                ccdr.setDestinationType((short)type);
                destDN =ev.getPresentedNumber();
                destID = -1;
                ccdr.setDestinationDN(destDN);
                ccdr.setDestinationID(destID);
                break;

            case 2:
                type = 3;
                ccdr.setDestinationType((short)type);
                destDN =ev.getPresentedNumber();
                destID = -1;
                ccdr.setDestinationDN(destDN);
                ccdr.setDestinationID(destID);
                break;
        }
        hrdmLog.debug("contactPresented: setting destination type: " + type +
        " destination DN: " + destDN + " destination ID:" + destID);
    }


    /** set destination info into traffic record from the specified event */
    private void setDestinationInfo(ContactCallDetailRecord ccdr, ContactConnectedEvent ev) {
        int destID = -1;
        String destDN = null;
        byte type = -1;
        switch (ev.getConnectedType()) {
            case 0:
                type = 1;
                ccdr.setDestinationType((short)type);
                destID = getNumericID(ev.getConnectedId());
                ccdr.setDestinationID(destID);
                destDN = ev.getConnectedNumber();
                // A destination DN is kept only for secondary extensions; any other agent
                // extension is recorded as an empty string.
                boolean secondaryExt = riMgr.isSecondaryExtn(destDN);
                if(secondaryExt == false) {
                    destDN = "";
                }
                // Contact types 4 and 5 and outbound records keep their contact type; other
                // records have it recomputed from originator type and destination type.
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 1));
                    }
                }
                break;

            case 1:
                type = 2;
                ccdr.setDestinationType((short)type);
                destID = -1;
                destDN = ev.getConnectedNumber();
                ccdr.setDestinationID(destID);
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 2));
                    }
                }
                break;

            case 2:
                type = 3;
                ccdr.setDestinationType((short)type);
                destID = -1;
                destDN = ev.getConnectedNumber();
                // Only this case replaces a null connected number with an empty string; case 1 may
                // store null.
                if(destDN == null) {
                    destDN = "";
                }
                ccdr.setDestinationID(destID);
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 3));
                    }
                }
                break;
        }
        // Written for every case, including connected types outside 0 to 2, where the DN is still
        // null and the type logged stays -1.
        ccdr.setDestinationDN(destDN);
        hrdmLog.debug("contactConnected: setting destination type: " + type +
        " destination DN: " + destDN + " destination ID:" + destID);
    }

    private void setCalledNumber(ContactCallDetailRecord ccdr, String calledNr) {
        // An existing called number is overwritten only for outbound records, and CTI port numbers
        // are never stored. A null current value fails the first test and falls through to the
        // outbound branch.
        if ("".equalsIgnoreCase(ccdr.getCalledNumber()) && calledNr != null &&
            !RsrcMgr.instance().isCTIPort(calledNr))
        {
            ccdr.setCalledNumber(calledNr);
            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("setCalledNumber: setting called number : " + calledNr);
        } else if(ccdr.isOutbound() && calledNr != null && !RsrcMgr.instance().isCTIPort(calledNr))
        {
            ccdr.setCalledNumber(calledNr);
            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("Outbound : setCalledNumber: setting called number : " + calledNr);
        }
    }

    /**
     * These outbound and IVR campaign callbacks write no traffic record; only outboundIVRResponse
     * does.
     */
    public void outboundAddContactEvent(OutboundEvent event) {}

    public void outboundAgentAnsweredEvent(OutboundEvent event) {}

    public void outboundAgentRNAEvent(OutboundEvent event) {}

    public void outboundAgentRingingEvent(OutboundEvent event) {}

    public void outboundIVRCampaignAdded(OutboundIVREvent event) {}

    public void outboundIVRCampaignDeleted(OutboundIVREvent event) {}

    public void outboundIVRCampaignModified(OutboundIVREvent event) {}

    public void outboundIVRCampaignStarted(OutboundIVREvent event) {}

    public void outboundIVRCampaignStopped(OutboundIVREvent event) {}

    public void outboundIVRResponse(OutboundIVREvent event)
    {
        // Assumes every response callback delivers an OutboundIVRResponseEvent; any other subtype
        // throws ClassCastException here.
        OutboundIVRResponseEvent responseEvent = (OutboundIVRResponseEvent)event;
        int campaignID = responseEvent.getCampaignID();
        int dlcID = responseEvent.getDlcID();
        OutboundIVRContact contact = responseEvent.getIvrContact();
        if (contact != null)
        {
            byte callResult = responseEvent.getResponse();
            Timestamp timeStamp = new Timestamp((event.getTime()).getTime());
            String calledNumber = contact.getDialedNumber();
            Session session = null;
            session = contact.getAppSession();
            if(session != null){
               short nodeID = (short)session.getNodeId();
               if (hrdmLog.isEnabled(DEBUG)) {
                   hrdmLog.debug("outboundIVRResponse: Session ID = : " + session.getId());
               }
               // Start and end share the event timestamp, so the record has zero duration; the
               // node id is truncated to short as in getNodeId.
               ContactCallDetailRecord ccdr = new ContactCallDetailRecord(session.getId(),
                                        (short)0, nodeID, profileID, -1, null);
               ccdr.setCampaignID(campaignID);
               // Responses are always recorded as contact type 7 with the ABANDONED disposition
               // and originator type 2, destination type 3.
               ccdr.setContactType((short)7);
               ccdr.setContactDisposition((short)ABANDONED);
               ccdr.setStartDateTime(timeStamp);
               ccdr.setEndDateTime(timeStamp);
               ccdr.setOriginatorType((short)2);
               ccdr.setDestinationType((short)3);
               ccdr.setDestinationDN(calledNumber);
               ccdr.setOrigCalledNumber(calledNumber);
               ccdr.setCallResult((short)callResult);
               ccdr.setDialingListID(dlcID);
               writeCCDRToDatabase(ccdr);
            } else {
               if (hrdmLog.isEnabled(DEBUG)) {
                  hrdmLog.debug("outboundIVRResponse: Session is null");
               }
            }
        }
    }
}
