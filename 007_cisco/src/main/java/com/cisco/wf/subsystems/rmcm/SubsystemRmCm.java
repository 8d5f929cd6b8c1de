/*
 * Starts, tracks and shuts down a singleton subsystem. initInvoking loads tunables from a
 * properties file into static fields and uses the license to pick a call control type. It then
 * starts the reporting, contact, resource, monitor, cleanup and cluster-message managers in a
 * fixed order, and failures in guarded steps only mark the start as partial. The inner
 * SubsystemRmCmState chooses the final state only after three separate completion reports arrive:
 * invoking init, provider status and DB config read. Each state change is logged and posted as a
 * numeric system event on the resource manager's message queue. destroyInvoking stops the cleanup
 * and monitor threads first, then the managers.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.sysparams.SystemParamsConfig;
import com.cisco.event.EventQueue;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Properties;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFInvokingSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.spanlink.VOIPMonitor.subsystem.SplkSubsystem;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class SubsystemRmCm extends WFInvokingSubsystem
	implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Used as the facility name for both the tracing service and the Log in initTracing, so both
     * write under the same name.
     */
    private static String SUB_FACILITY_NAME = "SS_RMCM";

    private final static String PROPERTIES_FILE = "SubsystemRmCm.properties";

    /**
     * This and the other com.cisco.wf.subsystems.rmcm.* keys are looked up in
     * SubsystemRmCm.properties by readLocalProperties; an absent key leaves the matching static
     * default in place.
     */
    private final static String AGENT_UNAVAIL_RNA =
        "com.cisco.wf.subsystems.rmcm.agentUnavailRNA";

    // public method to get heartbeat interval for other classes
    public long getHeartBeatInterval()
    {
        return heartBeatInterval;
    }

    private final static String HEARTBEAT_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.heartbeatInterval";
    public final static int DEFAULT_HEARTBEAT_INTERVAL = 5 * 1000; // 5 sec

    /**
     * Static so the static readLocalProperties can overwrite it; milliseconds, as the 5 * 1000
     * default shows.
     */
    static long heartBeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

    private final static String WATCHDOG_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.watchdogInterval";
        
    private final static String ICDSTATS_DUMP_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.icdStatsDumpInterval";
        
    private final static String HRSTATS_DUMP_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.hrStatsDumpInterval";
        
    private final static String RMI_TEST_OBJECT_FLAG =
        "com.cisco.wf.subsystems.rmcm.testRmi";
    /**
     * Stays false unless the testRmi property is present and reads as "true".
     */
    private static boolean testRmiObjectFlag = false;

    //RTDM stats distribution flag
    private final static String DISTRIBUTE_RTDM_STATS_FLAG =
        "com.cisco.wf.subsystems.rmcm.distributeRtdm";
    /**
     * Starts true, so only a property value other than "true" turns distribution off.
     */
    private static boolean distributeRtdmStatsFlag = true;

    public final static int DEFAULT_WATCHDOG_INTERVAL = 30 * 1000; // 30 sec
        
    public final static int DEFAULT_ICDSTATS_DUMP_INTERVAL = 300 * 1000; // 300 sec
        
    public final static int DEFAULT_HRSTATS_DUMP_INTERVAL = 300 * 1000; //300 sec

    //Context object timeout cleanup scheduler
    public ContextCleanupScheduler contextCleanupScheduler = null;

    //Interval for scheduling a thread to cleanup stale Contact Call Data Context Objects
    public final static long CALLDATACONTEXT_CLEANUP_INTERVAL = 60 * 1000; //60 seconds

    public long getWatchdogInterval() {
        return watchdogInterval;
    }

    static long  watchdogInterval = DEFAULT_WATCHDOG_INTERVAL;
    
    /**
     * Both dump intervals are 300000 ms by default and can be overridden independently.
     */
    private static long icdStatsDumpInterval = DEFAULT_ICDSTATS_DUMP_INTERVAL;
    private static long hrStatsDumpInterval = DEFAULT_HRSTATS_DUMP_INTERVAL;

    /**
     * Used only when initSeparator throws during initInvoking.
     */
    private final static String DEFAULT_SEPARATOR_STR = "|";

    // Timeout to wait for redirected calls.
    private final static String REDIRECT_FWD_TIMEOUT =
        "com.cisco.wf.subsystems.rmcm.redirectFwdTimeout";

    private final static String DATA_STRUCT_DUMP_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.checkDataStructureInterval";
    public final static int DEFAULT_DATA_STRUCT_DUMP_INTERVAL = 0;

    /**
     * Stays 0 unless the property is set; getDataStructureDumpInterval returns it unchanged.
     */
    private static long dataStructDumpInterval =
        DEFAULT_DATA_STRUCT_DUMP_INTERVAL;
    public long getDataStructureDumpInterval()
    {
        return dataStructDumpInterval;
    }

    static boolean agentUnavailRNA = true;

    private final static String TCP_PORT =
        "com.cisco.wf.subsystems.rmcm.tcpPort";
    /**
     * Overridden by the tcpPort property; getTCPPort returns the static value.
     */
    public final static int DEFAULT_TCP_PORT = 42027;
    
    private final static String CHECK_RTDM_COUNTERS =
        "com.cisco.wf.subsystems.rmcm.checkRTDMCounters";    
    private static boolean checkRTDMCounters = true;
    
    static int tcpPort = DEFAULT_TCP_PORT;

    /**
     * Set by the first constructor call only; instance() returns null until some object has been
     * constructed.
     */
    private static SubsystemRmCm instance = null;
    private static WFTracingLog trace = null;
    /**
     * Null until initTracing runs, which is why several methods check it before logging.
     */
    private static Log rmcmLog = null;

    public final static int SESSION_CANCELLED_TIMEOUT = 6 * 1000; // 6 sec

    // Time to wait between DB writes.
    public final static long DEFAULT_DB_WRITE_WAITING_PERIOD = 300 * 1000; //5 min
    /**
     * Holds the same 300000 ms as DEFAULT_DB_WRITE_WAITING_PERIOD until the dbWriteWaitPeriod
     * property overrides it.
     */
    static long dbWriteWaitingPeriod = 300 * 1000;

    private final static String DB_WRITE_WAITING_PERIOD =
        "com.cisco.wf.subsystems.rmcm.dbWriteWaitPeriod";

    // RmCm data reconciliation thread
    private final static String CLEANUP_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.cleanupInterval";
    public final static int DEFAULT_CLEANUP_INTERVAL = 60 * 1000; // 1 min
    private static long cleanupInterval = DEFAULT_CLEANUP_INTERVAL;
    public long getCleanupInterval()
    {
        return cleanupInterval;
    }

    // The knob for contact reserved duration threshold--20 seconds
    private final static String RESERVED_DURATION_THRESHOLD =
        "com.cisco.wf.subsystems.rmcm.reservedDurationThreshold";
    public final static int DEFAULT_RESERVED_DURATION_THRESHOLD = 20 * 1000; // 20 sec

    private static long reservedDurationThreshold =
        DEFAULT_RESERVED_DURATION_THRESHOLD;

    private final static String MAX_CONTACT_DURATION =
        "com.cisco.wf.subsystems.rmcm.maxContactDuration";

    // Default maxContactDuration: 3 hours
    public final static int DEFAULT_MAX_CONTACT_DURATION = 3 * 60 * 60 * 1000;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which still fits in the int constant.
     */
    private static long maxContactDuration = DEFAULT_MAX_CONTACT_DURATION;

    // Default timeout for redirected calls: 2000 msec
    public final static int DEFAULT_REDIRECT_FWD_TIMEOUT = 2 * 1000;
    /**
     * 2000 ms unless redirectFwdTimeout is set.
     */
    private static long redirectFwdTimeout = DEFAULT_REDIRECT_FWD_TIMEOUT;

    /**
     * Stays -1 until initInvoking maps deployment type 1 to 0 and type 2 to 1; any other type
     * aborts init before this is set.
     */
    private int callControlType = -1;

    public final static String RMCM_CLEANUP_FLAG =
        "com.cisco.wf.subsystems.rmcm.rmcmCleanupFlag";
    public final static int JTAPI_MISMATCH_THRESHOLD = 1;

    public int getCallControlType()
    {
        return callControlType;
    }

    public long getReservedDurationThreshold()
    {
        return reservedDurationThreshold;
    }

    public long getMaxContactDuration()
    {
        return maxContactDuration;
    }

    /**
     * Returned by getCleanupFlag; true unless rmcmCleanupFlag is set to something other than
     * "true".
     */
    private static boolean cleanupRmCm = true;

    public final static int PROVIDER_MISMATCH_THRESHOLD = 1;
    public final static int CTIPORT_MISMATCH_THRESHOLD = 100;

    /**
     * Null until initInvoking reaches initSeparator, so getSeparator can return null before that.
     */
    private String separator = null;

    //constructor
    public SubsystemRmCm()
    {
        // Later constructions leave the stored singleton as it is, so instance() always refers to
        // the first object.
        if (instance == null)
        {
            instance = this;
        }
    }

    /**
     * Return an instance of this object.
     */
    public static SubsystemRmCm instance()
    {
        return instance;
    }

    /**
     * Per-object holder that decides the final subsystem state from the separately reported
     * completion events.
     */
    protected SubsystemRmCmState rmCmState = new SubsystemRmCmState();

    //Log a Throwable with appropriate error message before partially initialized
    private void logInitThrowable(Throwable th){
        // Logs the failure but does not throw; callers also set initPartial so the subsystem ends
        // in state 6 instead of 2.
        rmcmLog.log(
            "ModuleRunTimeFailure",
            new Object[] {
                getInfo(),
                th,
                "Initialization Partial Failure" });
        // The stack trace reaches the log only when DEBUG is enabled.
        printStackTrace(th);
    }
    
    public void readDBConfigDone(boolean success) {
        // Each of these delegates to the synchronized state holder, which may change the subsystem
        // state as a side effect.
        rmCmState.readDBConfigDone(success);
    }

    public boolean getDBConfigDoneStatus(){
        return rmCmState.getDBConfigDoneStatus();
    }

    public void providerStateChanged(boolean inService) {
        rmCmState.providerStateChanged(inService);
    }

    public void setHrdmInitStatus(boolean success) {
        rmCmState.setHrdmInitStatus(success);
    }

    /**
         * Initialize the subsystem.
         */
    public synchronized final void initInvoking() throws WFSubsystemException
    {
        // initTracing must come first: readLocalProperties and initInvokingStarted both call
        // rmcmLog, and some of those calls have no null check.
        initTracing();
        readLocalProperties();
        // Sits outside the try, so a second initInvoking call propagates the IllegalStateException
        // instead of logging it.
        rmCmState.initInvokingStarted();
        // Collects non-fatal failures from the guarded steps below; only the final
        // initInvokingDone call reads it.
        boolean initPartial = false;
        // Checking licensed subsystems
        License lic = Cluster.getCluster().getLicense();
        try {
            int deploymentType = lic.getDeploymentType();
            // Deployment type 1 maps to call control type 0 and type 2 to 1; any other type fails
            // the whole init.
            if (deploymentType == 1) {
                callControlType = 0;
            } else if (deploymentType == 2) {
                callControlType = 1;
            } else {
                WFSubsystemException wfexp = new WFSubsystemException("Invalid call control type");
                rmcmLog.log(
                    "ModuleRunTimeFailure",
                    new Object[] {
                        getInfo(),
                        wfexp,
                        "Unable to initialize" });
                // The outer catch at the bottom logs this exception again and records a failed
                // init.
                throw wfexp;
            }
            	// Initialize ICD real time reporting
            if (lic.checkout("ICD")) {
                try {
                    // Failures here only mark the start as partial; the remaining managers still
                    // start.
                    IAQRealTimeDataManager.instance().init();
                } catch (WFSubsystemException e) {
                    initPartial = true;
                    logInitThrowable(e);
                } catch (RuntimeException e) {
                    initPartial = true;
                    logInitThrowable(e);
                }
            }

            // Initialize historical reporting data manager
            HistoricalReportingDataManager.instance().init();
            // This step, the HRDM, CRACTIServer and RsrcMgr inits, and the cleanup-thread and
            // ClusterMsgMgr inits have no guard of their own, so any exception from them ends the
            // whole init in the outer catch.
            ContactMgr.instance().init();
            
            if(lic.checkout("ICD")) {
                CRACTIServer.instance().init();
            }

            // Initialize Resource Manager
            RsrcMgr.instance().init();

            try {
                // Initialize RmCm monitor thread
                RmCmMonitorThread.instance().init();

            } catch (RuntimeException e) {
                logInitThrowable(e);
                initPartial = true;
            }

            // Initialize RmCm Cleanup thread
            RmCmCleanupThread.instance().init(lic.checkout("ICD"));
            
            // Voip Monitor Subsystem
            if (lic.checkout("VOIP Monitor Subsystem")) {
                try {
                	// Checks for states 2 or 6 before registering the listener, so a monitoring
                	// subsystem that is already up is noted at once.
                	if(SplkSubsystem.instance().getState() == 2 ||SplkSubsystem.instance().getState() == 6  ) {
                		rmcmLog.debug("SubsystemRmCm::init --> Voip is up running already, setCanMonitoring to true .");
                		ContactMgr.instance().setCanMonitoring(true);
                	}
                	
                    SplkSubsystem.instance().addSubsystemListener(new VoipSubsystemListener(trace));
                }
                 catch (RuntimeException e) {
                     logInitThrowable(e);
                     initPartial = true;
                 }
            }
            
            // Runs after the VOIP step, so a VOIP failure still lets the cluster messaging start.
            ClusterMsgMgr.instance().init();
            try {
                  // A failure here only marks partial service and leaves separator as "|".
                  initSeparator();
            } catch (Exception e) {
                  // use default separator instead of propagating the error upward
                  separator = DEFAULT_SEPARATOR_STR;
                  initPartial = true;
            }

            CallDataContext.addCallDataListener(new ICDCallDataAdapter());
            
            contextCleanupScheduler = new ContextCleanupScheduler();

            // Records success; the resulting state still waits for the provider and DB config
            // reports in SubsystemRmCmState.
            rmCmState.initInvokingDone(true, initPartial);
            
        } catch (WFSubsystemException e) {
            rmcmLog.log(
                "ModuleRunTimeFailure",
                new Object[] { getInfo(), e, "Unable to initialize" });

            // Failure is recorded as not partial, so the subsystem reaches state 3 once the other
            // two reports arrive.
            rmCmState.initInvokingDone(false, false);
        } catch (OutOfMemoryError e) {
            // These errors are rethrown before the catch-all, so initInvokingDone is never called
            // and the state holder never finishes.
            throw e;
        } catch (StackOverflowError e) {
            throw e;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable th) {
            rmcmLog.log(
                "ModuleRunTimeFailure",
                new Object[] {
                    getInfo(),
                    th,
                    "Unable to initialize" });

            // The catch-all covers any other Throwable and records it the same way as a
            // WFSubsystemException.
            rmCmState.initInvokingDone(false, false);
            printStackTrace(th);
        }
    }

    /**
     * Shut down the subsystem.
     */
    synchronized public final void destroyInvoking()
    {
        // Checking licensed subsystems
        License lic = Cluster.getCluster().getLicense();
        
        // Logged before the state changes, so the log shows shutdown starting while the old state
        // still holds.
        rmcmLog.log("SS_SHUTTING_DOWN");

        // Update subsystem state to SHUTTING DOWN
        setState(4);

        // Stop RmCm cleanup thread
        RmCmCleanupThread.instance().destroy();

        // Stop RmCm monitor thread
        RmCmMonitorThread.instance().destroy();

        // Destroy Resource Manager
        RsrcMgr.instance().destroy();

        // Destroy Contact Manager
        ContactMgr.instance().destroy();

        // If ICD is licensed, destroy CRA CTIServer and PostRouteMgr
        if (lic.checkout("ICD")) {
            // Both are destroyed only under the same "ICD" license check that guarded
            // CRACTIServer's init.
            CRACTIServer.instance().destroy();
            PostRouteMgr.instance().destroy();
        }

        HistoricalReportingDataManager.instance().destroy();

        // Stop IAQ real time data manager
        if (lic.checkout("ICD")) {
            IAQRealTimeDataManager.instance().destroy();
        }

        // Final state; setState logs SS_SHUTDOWN and ModuleStop for it.
        setState(5);
    }

    //get information for this object
    public String getInfo()
    {
        return "RmCm Subsystem";
    }
    
    //get Trace object for logging 
    public WFTracingLog getTraceObject()
    {
        return trace;
    }

    @Override
    public void setState(int state)
    {
    	// Reads the old state before super.setState so a transition can be detected; setting the
    	// same state again logs nothing and posts no event.
    	int old = instance().getState();
        super.setState(state);

        // rmcmLog may still be null if a state change happens before initTracing.
        if (old != state && null != rmcmLog) {
            if (rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug(
                WFSubsystem.STATE.toString(old)
                    + " -> "
                    + WFSubsystem.STATE.toString(state));
            }

            if (state == 3) {
                rmcmLog.log("SS_OUT_OF_SERVICE");
                rmcmLog.log(
                    "ModuleRunTimeFailure",
                    new Object[] { getInfo(), OTHER_OR_UNSPECIFIED_FAILURE });
            } else if (state == 6) {
                rmcmLog.log("SS_PARTIAL_SERVICE");
                rmcmLog.log(
                    "ModuleRunTimeFailure",
                    new Object[] { getInfo(), OTHER_OR_UNSPECIFIED_FAILURE });
            } else if (state == 2) {
                rmcmLog.log("SS_IN_SERVICE");
                rmcmLog.log("ModuleStart", new Object[] { getInfo()});
            } else if (state == 5) {
                rmcmLog.log("SS_SHUTDOWN");
                rmcmLog.log("ModuleStop", new Object[] { getInfo()});
            }
        }

        if(old != state) {
        	// Example: a change from 2 to 6 logs SS_PARTIAL_SERVICE, maps 6 to 1280 and uses event
        	// ID 3, because isCTIPeripheralOnline already sees the new state.
        	int ctiState = getCTIState(state);
        	int systemEventID = 0;
        	// Runs after super.setState, so the online check reflects the state just set, not the
        	// old one.
        	if(isCTIPeripheralOnline()) {
        		systemEventID = 3;	
        	} else {
        		systemEventID = 4;
        	}
        	CTISystemEventMsg sysEventMsg = new CTISystemEventMsg(31,
                                              ctiState,
                                              new Date(),
                                              systemEventID,
                                              0,
                                              0,0,
                                              0xFFFF,
                                              "", null, null);
        	// Posted only if the resource manager's queue exists; otherwise the event is dropped
        	// and only traced at DEBUG.
        	postCTIMessage(sysEventMsg);
        }
    }

    public boolean isCTIPeripheralOnline(){
    	int state = instance().getState();
    	// Only states 2 and 6 count as online; every other state gives false.
    	if(state == 6 || state == 2) {
    		return true;
    	}
    	return false;
    }
    
    public int getCTIState(int subsystemState){
    	//conversion routine
    	int returnState;
    	// Each known subsystem state maps to a multiple of 256: 1 to 256, 4 to 512, 5 to 768, 2 to
    	// 1024, 6 to 1280 and 3 to 1536.
    	switch(subsystemState){
    	 case 1:
    		returnState= 256;    		 
    		break;
    	 case 4:
			returnState = 512;    		 
			break;
    	 case 3:
			 returnState = 1536;
			 break;
    	 case 2:
			 returnState = 1024;
			 break;
    	 case 5:
			 returnState = 768;
			 break;
    	 case 6:
			 returnState = 1280;
			 break;
		 default:
			 // Any other state, including 0, gives -1, which is then posted as the event state.
			 returnState = -1;
    	}
    	return returnState;
    }
    /** Set the current trace object.
         */
    private static void initTracing()
    {
        // Depends on instance() being non-null, so an object must have been constructed before
        // this static method runs.
        WFSubsystemContainer subsysContainer = instance().getContainer();

        trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);

        rmcmLog = Log.getLog(SUB_FACILITY_NAME);
    }

    private synchronized void initSeparator() throws Exception {
        // Take paramSeparator from system parameter table
        SystemParamsConfig spCfg = SystemParamsConfig.getSystemParamsConfig();
        // Any exception from reading the system parameters propagates to initInvoking, which falls
        // back to the default separator.
        separator = spCfg.getParamSeparator();
    }

    /**
         * Get reference to the Cisco eventqueue
         *
         * @return the eventqueue
         */
    public static final EventQueue getEventQueue()
    {
        // Goes through the singleton's container, so it fails if called before any object is
        // constructed.
        return instance().getContainer().getEventQueue();
    }

    private void printStackTrace(Throwable e)
    {
        StringWriter debugWriter = new StringWriter();
        // Autoflush is on, and the flush below also empties the BufferedWriter before the text is
        // read.
        PrintWriter pw = new PrintWriter(new BufferedWriter(debugWriter), true);
        e.printStackTrace(pw);
        pw.flush();
        // The trace string is built even when DEBUG is off; only the logging call is skipped.
        if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)) {
            rmcmLog.debug(debugWriter.toString());
        }
    }
    
    public Log getLogObject() {
        return rmcmLog;
    }

    public int getTCPPort() {
    	return tcpPort;
    }
    
    public long getICDStatsDumpInterval(){
        return icdStatsDumpInterval;
    }
        
    public long getHRStatsDumpInterval(){
        return hrStatsDumpInterval;
    }
    
    public boolean getCheckRTDMCountersFlag(){
        return checkRTDMCounters;
    }

    public long getDbWriteWaitingPeriod()
    {
        return dbWriteWaitingPeriod;
    }

    public boolean getTestRmiObjectFlag(){
        return testRmiObjectFlag;
    }

    public boolean getDistributeRtdmStatsFlag(){
        return distributeRtdmStatsFlag;
    }
    public long getRedirectFwdTimeout() {
        return redirectFwdTimeout;
    }

    private static void readLocalProperties() {
        try {

            // If the file is missing, ConfigNotFoundException skips every key below and all
            // defaults stay.
            Properties props = Config.getProperties(PROPERTIES_FILE);

            String prop = props.getProperty(AGENT_UNAVAIL_RNA);
            if (prop != null) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // sets false.
                agentUnavailRNA = Boolean.valueOf(prop).booleanValue();
            }

            prop = props.getProperty(TCP_PORT);
            if (prop != null) {
                // A value that is not a number throws NumberFormatException, caught at the end,
                // which abandons all later keys while earlier assignments stay. For example,
                // tcpPort "abc" leaves the cleanup flag and every interval at their defaults.
                tcpPort = Integer.valueOf(prop).intValue();
                if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)) {
                    rmcmLog.debug("The TCP port used by server is " + tcpPort);
                }
            }

            prop = props.getProperty(RMCM_CLEANUP_FLAG);
            // Unlike the other checks, this one does not test rmcmLog for null, so it needs
            // initTracing to have run first.
            if(rmcmLog.isEnabled(DEBUG))
                rmcmLog.debug("rmcmcleanup:"+prop);
            if (prop != null) {
                cleanupRmCm = Boolean.valueOf(prop).booleanValue();
            }

            prop = props.getProperty(HEARTBEAT_INTERVAL);
            if (prop != null) {
                // All interval and period values are taken as given, with no range check; a
                // negative value is stored as it is.
                heartBeatInterval = Long.valueOf(prop).longValue();
            }

            prop = props.getProperty(WATCHDOG_INTERVAL);
            if (prop != null) {
                watchdogInterval = Long.valueOf(prop).longValue();
            }
            
            prop = props.getProperty(ICDSTATS_DUMP_INTERVAL);
            if(prop != null){
                icdStatsDumpInterval = Long.valueOf(prop).longValue();
            }
            
            prop = props.getProperty(HRSTATS_DUMP_INTERVAL);
            if(prop != null){
            	hrStatsDumpInterval = Long.valueOf(prop).longValue();
            }
            
            prop = props.getProperty(CHECK_RTDM_COUNTERS);
            if(prop != null){
            	checkRTDMCounters = Boolean.valueOf(prop).booleanValue();
            }

            prop = props.getProperty(DATA_STRUCT_DUMP_INTERVAL);
            if (prop != null) {
                dataStructDumpInterval = Long.valueOf(prop).longValue();
            }

            prop = props.getProperty(DB_WRITE_WAITING_PERIOD);
            if (prop != null) {
                dbWriteWaitingPeriod = Long.valueOf(prop).longValue();
            }

            prop = props.getProperty(CLEANUP_INTERVAL);
            if (prop != null) {
                cleanupInterval = Long.valueOf(prop).longValue();
            }

            prop = props.getProperty(RESERVED_DURATION_THRESHOLD);
            if (prop != null) {
                reservedDurationThreshold = Long.valueOf(prop).longValue();
            }

            // This flag is for testing RMI object
            prop = props.getProperty(RMI_TEST_OBJECT_FLAG);
            if (prop != null) {
                testRmiObjectFlag = Boolean.valueOf(prop).booleanValue();
            }
            
            prop = props.getProperty(DISTRIBUTE_RTDM_STATS_FLAG);
            if(prop != null){
                distributeRtdmStatsFlag = Boolean.valueOf(prop).booleanValue();
            }

            // Initialize the timeout duration
            prop = props.getProperty(REDIRECT_FWD_TIMEOUT);
            if (prop != null) {
                redirectFwdTimeout = Long.valueOf(prop).longValue();
            }

            prop = props.getProperty(MAX_CONTACT_DURATION);
            if (prop != null) {
                // Read last, so any NumberFormatException on an earlier key keeps the 3-hour
                // default.
                maxContactDuration = Long.valueOf(prop).longValue();
            }

        } catch (ConfigNotFoundException e) {
            // A missing file is only traced at DEBUG; it is not treated as an init failure.
            if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug(
                    "No SubsystemRmCm properties file found. Using default values..." + e);
            }
        } catch (NumberFormatException e) {
            if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)) {
                rmcmLog.debug("NumberFormatException in reading SubsystemRmCm properties: " + e);
            }
        }
    }
    
    /**
     * @return Returns the separator.
     */
    public String getSeparator() {
        return separator;
    }
    
    /**
     * @param paramSeparator The separator to set.
     */
    public void setSeparator(String paramSeparator) {
        // No null check on rmcmLog here, so this needs initTracing to have run first.
        separator = paramSeparator;
        if (rmcmLog.isEnabled(DEBUG)) {
            rmcmLog.debug("Set separator to " + separator);
        }
    }
    
    /**
     * @return Returns the cleanup flag.
     */
    public boolean getCleanupFlag() {
        return cleanupRmCm;
    }
    
    private void postCTIMessage(CTIMgrMsg msg) {
    	// The queue is fetched on each call, so messages start flowing as soon as RsrcMgr provides
    	// one.
    	MsgQ ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
    	
    	if(  ctiMsgQ != null ){
    		if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)){
                StringBuffer traceStr = new StringBuffer();                
                traceStr.append("Posting msg ").append(msg.getDescription()).append(" in CTI Server's message queue");                
                rmcmLog.debug(traceStr.toString());
            }
    		ctiMsgQ.post( msg );
    	} else {
    		if (null != rmcmLog && rmcmLog.isEnabled(DEBUG)){
                StringBuffer traceStr = new StringBuffer(); 
                traceStr.append("Not posting msg ").append(msg.getDescription()).append(" in CTI Server's message queue").
                          append(" because RsrcMgr is not yet initialized");
                
                rmcmLog.debug(traceStr.toString());
    		}
    	}
    }

    /**
     * Holds three completion reports, each with a success flag, plus the partial and HRDM flags;
     * every public method is synchronized on the holder.
     */
    protected class SubsystemRmCmState {
    	
    	protected boolean initStarted = false;
    	protected boolean initInvokingDone = false;
    	protected boolean initInvokingSuccess = false;
    	protected boolean partialService = false;
    	
    	protected boolean initProviderDone = false;
    	protected boolean providerInService = false;

        protected boolean readDBConfigDone = false;
    	protected boolean readDBConfigSuccess = false;

        protected boolean hrdmInitSuccess = false;
        
        public SubsystemRmCmState(){}
    	public synchronized void initInvokingStarted() {
    		// Throws on a second call, so initInvoking can record its start only once per state
    		// holder.
    		if (initStarted) {  // Should not call twice
    			throw new IllegalStateException("init start already recorded");
    		}  	         
            // Moves to state 1, which setState posts as event state 256, before the flag is set.
            setState(1);
            rmcmLog.log("SS_INITIALIZING");
            initStarted = true;
    	}
    	
    	public synchronized void initInvokingDone(boolean success, boolean partial) {
    		if (rmcmLog.isEnabled(LogLevels.DEBUG)) {
        		rmcmLog.debug("initInvokingDone called, success:" + success + " partial:" + partial);
        	}
    		// Order rule: done must follow started, and a second done call throws.
    		if (!initStarted) { // Can't call if we haven't started!
        		throw new IllegalStateException("init not yet started");
        	}
    		if (initInvokingDone) {  // Should not call twice
    			throw new IllegalStateException("init already done");
    		}

    		initInvokingDone = true;
    		initInvokingSuccess = success;
    		partialService = partial;    		
    		updateSubsystemState();
    	}
    	
    	public synchronized void readDBConfigDone(boolean success) {
    		if (rmcmLog.isEnabled(LogLevels.DEBUG)) {
        		rmcmLog.debug("readDBConfigDone called, success:" + success);
        	}
    		// The DB config report also needs the start recorded first and may arrive only once.
    		if (!initStarted) { // Can't call if we haven't started!
        		throw new IllegalStateException("init not yet started");
        	}

    		if (readDBConfigDone) {  // Should not call twice
    			throw new IllegalStateException("read db  already done");
    		}

    		readDBConfigDone = true;
    		readDBConfigSuccess = success;
    		updateSubsystemState();
    	}

        /**
         * Reports only whether the read finished, not whether it succeeded.
         */
        public synchronized boolean getDBConfigDoneStatus(){
                return readDBConfigDone;
        }

    	public synchronized void providerStateChanged(boolean inService) {
       		if (rmcmLog.isEnabled(LogLevels.DEBUG)) {
       			rmcmLog.debug("providerStateChanged called, inService:" + inService);
       		}
       		
       		// Unlike the other reports, this one may repeat; the latest inService value wins and
       		// the state is recomputed each time.
       		if (!initStarted) { // Can't call if we haven't started!
        		throw new IllegalStateException("init not yet started");
        	}
    		initProviderDone = true;
    		providerInService = inService;
    		updateSubsystemState();
    	}
    	
        public synchronized void setHrdmInitStatus(boolean success){
            // Needs no prior start and logs without a level check; it may be reported at any time,
            // and the last value wins.
            rmcmLog.debug("Setting hrdmInitSuccess to:" + success);
            hrdmInitSuccess = success;
            updateSubsystemState();
        }

    	private void updateSubsystemState() {
    		// Nothing changes until all three reports have arrived. For example, init ok and
    		// provider in service, but DB read failed, gives state 3.
    		if (initInvokingDone && initProviderDone && readDBConfigDone) {
    			if (initInvokingSuccess && providerInService && readDBConfigSuccess) {
    				// With all three successes, partial init or an HRDM failure still gives state
    				// 6 instead of 2.
    				if (!partialService && hrdmInitSuccess) {
    			        setState(2);
    			    } else {
    			        setState(6); 
    			    }
    			} else {
    				setState(3);
    			}    			    			
    		}    		
    	}
    }
}
