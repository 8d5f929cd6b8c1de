/*
 * Runs the lifecycle of the RmCm invoking subsystem. It reads tunable values from
 * SubsystemRmCm.properties into static fields, starts the managers, threads and listeners the
 * subsystem relies on, and stops them again on shutdown. initInvoking has to run before anything
 * else: it sets up logging, loads properties, starts components in a fixed order and reports its
 * outcome to the nested state tracker. The tracker combines that outcome with later provider, DB
 * config and HRDM reports to choose the subsystem state. Each real state change is also posted to
 * the CTI server's message queue as a system event when RsrcMgr has a queue, and other classes
 * reach the shared object through instance().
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
import com.cisco.rtmt.util.RtmtAlertSender;
import com.cisco.smartlicense.CampaignCSQMapper;
import com.cisco.util.Properties;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.cjaas.CJaaSServiceInitializer;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.heartbeat.HeartBeatServiceManager;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;
import com.cisco.wf.wxm.WXMSurveyHandler;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFInvokingSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Nearly all settings are static, so a value loaded by the initialized instance is visible through
 * the getters of any instance; minCTIIdleTimeOutInSecs, separator, callControlType and rmCmState
 * are per object instead.
 */
public class SubsystemRmCm extends WFInvokingSubsystem
    implements
        LogLevels,
        LogRealTimeFailures,
        Mnemonics
{

    /**
     * One name serves as both the tracing service facility and the Log name in initTracing.
     */
    private static String SUB_FACILITY_NAME = "SS_RMCM";

    private static final String PROPERTIES_FILE = "SubsystemRmCm.properties";
    private static final String AGENT_UNAVAIL_RNA =
        "com.cisco.wf.subsystems.rmcm.agentUnavailRNA";
    private static final String MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL_PROP_KEY =
        "com.cisco.wf.subsystems.rmcm.moveAgentToNotReadyOnNonICDCall";

    private static final String AGENT_DEVICE_SELECTION_PROP_KEY =
        "com.cisco.wf.subsystems.rmcm.agentDeviceSelection";
    
    
    private static final String HEARTBEAT_INTERVAL="com.cisco.wf.subsystems.rmcm.heartbeatInterval";
    public static final int DEFAULT_HEARTBEAT_INTERVAL=5000;
    /**
     * Package-visible and static, so other classes in this package read it directly. It is
     * replaced by the heartbeatInterval property when present.
     */
    static long heartBeatInterval=DEFAULT_HEARTBEAT_INTERVAL;

    // public method to get heartbeat interval for other classes
    public long getHeartBeatInterval()
    {
        return heartBeatInterval;
    }
    
    private static final String WATCHDOG_INTERVAL=
        "com.cisco.wf.subsystems.rmcm.watchdogInterval";
    private static final String ICDSTATS_DUMP_INTERVAL=
        "com.cisco.wf.subsystems.rmcm.icdStatsDumpInterval";
    private static final String HRSTATS_DUMP_INTERVAL=
        "com.cisco.wf.subsystems.rmcm.hrStatsDumpInterval";

    private static final String LICENSE_UTILIZATION_STATS_DUMP_INTERVAL =
            "com.cisco.wf.subsystems.rmcm.licenseUtilizationStatsDumpInterval";

    private static final String RMI_TEST_OBJECT_FLAG = "com.cisco.wf.subsystems.rmcm.testRmi";
    /**
     * Stays false unless the testRmi property parses as true.
     */
    private static boolean testRmiObjectFlag = false;
    
    private static final String DISTRIBUTE_RTDM_STATS_FLAG = "com.cisco.wf.subsystems.rmcm.distributeRtdm";
    private static boolean distributeRtdmStatsFlag = true;
    
    public static final int DEFAULT_WATCHDOG_INTERVAL = 30000;
    public static final int DEFAULT_ICDSTATS_DUMP_INTERVAL = 300000;
    public static final int DEFAULT_HRSTATS_DUMP_INTERVAL = 300000;
    public static final int DEFAULT_LICENSE_UTILIZATION_STATS_DUMP_INTERVAL = 60000;
    public final static long CALLDATACONTEXT_CLEANUP_INTERVAL = 60000;
    /**
     * Stays null until initInvoking reaches its scheduler step, so a failed or unfinished init
     * leaves it null.
     */
    public ContextCleanupScheduler contextCleanupScheduler = null; 

    static long watchdogInterval = DEFAULT_WATCHDOG_INTERVAL;
    private static long icdStatsDumpInterval = DEFAULT_ICDSTATS_DUMP_INTERVAL;
    private static long hrStatsDumpInterval
        = DEFAULT_HRSTATS_DUMP_INTERVAL;
    
    private static long licenseUtilizationStatsDumpInterval
    = DEFAULT_LICENSE_UTILIZATION_STATS_DUMP_INTERVAL;

    /**
     * Fallback used when the system parameters cannot provide a separator. Using it also marks the
     * init as partial.
     */
    private static final String DEFAULT_SEPARATOR_STR = "|";

    private static final String REDIRECT_FWD_TIMEOUT = 
        "com.cisco.wf.subsystems.rmcm.redirectFwdTimeout";

    private static final String MIN_CTI_IDLE_TIMEOUT_VALUE_KEY = 
        "com.cisco.wf.subsystems.rmcm.minCTIIdleTimeOutInSecs";
    private static final int DEFAULT_IDLE_TIMEOUT_MIN_VALUE_SECS=5;
    /**
     * An instance field, unlike its neighbours. Only the object that ran readLocalProperties, the
     * one returned by instance(), holds the configured value; other objects keep 5.
     */
    private int minCTIIdleTimeOutInSecs=DEFAULT_IDLE_TIMEOUT_MIN_VALUE_SECS;
    
    public int getMinCTIIdleTimeOutInSecs()
    {
        return minCTIIdleTimeOutInSecs;
    }
    
    public long getWatchdogInterval()
    {
        return watchdogInterval;
    }
 
    
    private static final String DATA_STRUCT_DUMP_INTERVAL =
        "com.cisco.wf.subsystems.rmcm.checkDataStructureInterval";
    public static final int DEFAULT_DATA_STRUCT_DUMP_INTERVAL = 0;
    /**
     * Starts at 0 and is overwritten only by the checkDataStructureInterval property.
     */
    private static long dataStructDumpInterval = DEFAULT_DATA_STRUCT_DUMP_INTERVAL;
    
    public long getDataStructureDumpInterval()
    {
        return dataStructDumpInterval;
    }

    private static final String TCP_PORT =
        "com.cisco.wf.subsystems.rmcm.tcpPort";

    static boolean agentUnavailRNA = true;
    /**
     * Although it is named like a constant, it is mutable: readLocalProperties and
     * setMoveAgentToNotReadyOnNonIcdCall both assign it.
     */
    private static boolean MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL = false;
    private static boolean agentDeviceSelection = false;
    public static final int DEFAULT_TCP_PORT = 42027;

    private static final String CHECK_RTDM_COUNTERS = "com.cisco.wf.subsystems.rmcm.checkRTDMCounters";
    private static boolean checkRTDMCounters = true;
    /**
     * Replaced by the trimmed tcpPort property. For example, " 42100 " becomes 42100.
     */
    static int tcpPort = DEFAULT_TCP_PORT;

    /**
     * Holds the first object constructed. instance() returns null before any construction.
     */
    private static SubsystemRmCm instance = null;
    private static WFTracingLog trace = null;
    /**
     * Null until initTracing runs. setState, printStackTrace and postCTIMessage check for null,
     * but several other methods log through it unchecked.
     */
    private static Log rmcmLog = null;

    public static final int SESSION_CANCELLED_TIMEOUT = 6000;   

    public static final long DEFAULT_DB_WRITE_WAITING_PERIOD = 5 * 60 * 1000;  // 5 Minutes
    static long dbWriteWaitingPeriod = DEFAULT_DB_WRITE_WAITING_PERIOD;

    private static final String DB_WRITE_WAITING_PERIOD =
        "com.cisco.wf.subsystems.rmcm.dbWriteWaitPeriod";

    private static final String CLEANUP_INTERVAL=
        "com.cisco.wf.subsystems.rmcm.cleanupInterval";    
    public static final int DEFAULT_CLEANUP_INTERVAL=60000;
    private static long cleanupInterval=DEFAULT_CLEANUP_INTERVAL;
    public long getCleanupInterval()
    {
        return cleanupInterval;
    }

    private static final String RESERVED_DURATION_THRESHOLD =
        "com.cisco.wf.subsystems.rmcm.reservedDurationThreshold";

    public static final int DEFAULT_RESERVED_DURATION_THRESHOLD = 20000; //20 sec
    private static long reservedDurationThreshold = DEFAULT_RESERVED_DURATION_THRESHOLD;
    
    private static final String MAX_CONTACT_DURATION =
        "com.cisco.wf.subsystems.rmcm.maxContactDuration";
    public static final int DEFAULT_MAX_CONTACT_DURATION = 10800000; //3 Hours
    private static long maxContactDuration = DEFAULT_MAX_CONTACT_DURATION;

    public static final int DEFAULT_REDIRECT_FWD_TIMEOUT = 2000; //2 sec
    private static long redirectFwdTimeout = DEFAULT_REDIRECT_FWD_TIMEOUT;

    /**
     * Stays -1 until initInvoking maps a valid deployment type, and also stays -1 when the type is
     * rejected.
     */
    private int callControlType = -1;

    private static final String PRIMARY_CONSULT_CLID_FEATURE_ON = "com.cisco.wf.subsystems.rmcm.primaryConsultCLID";
    public static final boolean default_primaryConsultCLID = false;
    private static boolean primaryConsultCLID = default_primaryConsultCLID;

    public static boolean getPrimaryConsultCLID()
    {
        return primaryConsultCLID;
    }

    private static final String PRIMARY_CONSULT_CLID_HEADER = "com.cisco.wf.subsystems.rmcm.primaryConsultCLIDHeader";
    public static final String default_primaryConsultCLIDHeader = "";
    /**
     * Used exactly as read from the properties, without trimming; an absent key keeps the empty
     * default.
     */
    private static String primaryConsultCLIDHeader = default_primaryConsultCLIDHeader;

    public static String getPrimaryConsultCLIDHeaderD()
    {
        return primaryConsultCLIDHeader;
    }

    private static final String PRIMARY_CONSULT_CLID_TEXT = "com.cisco.wf.subsystems.rmcm.primaryConsultCLIDText";
    public static final String default_primaryConsultCLIDText = "UNKNOWN";
    private static String primaryConsultCLIDText = default_primaryConsultCLIDText;

    public static String getPrimaryConsultCLIDText()
    {
        return primaryConsultCLIDText;
    }
    
    private static final String OB_DIRECT_PREVIEW_PLACE_CALL_EXECUTOR_THREADS = "com.cisco.wf.subsystems.rmcm.obDirectPreviewPlaceCallExecutorThreads";
    public static final int default_OBDirectPreviewPlaceCallExecutorThreads = 20;
    
    private static int obDirectPreviewPlaceCallExecutorThreads = default_OBDirectPreviewPlaceCallExecutorThreads;

    public static int getOBDirectPreviewPlaceCallExecutorThreads()
    {
        return obDirectPreviewPlaceCallExecutorThreads;
    }
    
    public static final String RMCM_CLEANUP_FLAG =
        "com.cisco.wf.subsystems.rmcm.rmcmCleanupFlag";

    public static final int JTAPI_MISMATCH_THRESHOLD = 1;
 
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
     * Defaults to true and is changed only by the rmcmCleanupFlag property.
     */
    private static boolean cleanupRmCm = true;

    public static final int PROVIDER_MISMATCH_THRESHOLD = 1;
    public static final int CTIPORT_MISMATCH_THRESHOLD = 100;

    /**
     * Null until initInvoking sets it from the system parameters or falls back to "|".
     */
    private String separator = null;
    public static final String CLOUD_CHERRY_ALERT_THRESHOLD="com.cisco.wf.subsystems.rmcm.cloudCherryAlertThreshold";
 
    /*
     *  This is the threshold for Cloud Cherry retrieval alerts
     */
    private static int cloudCherryAlertThreshold = 10;
    /**
     * Only the first object created becomes the shared instance. Later objects are still usable,
     * but their per-object fields are never initialized by initInvoking.
     */
    public SubsystemRmCm() {

        if (instance == null)
        {
            instance = this;
        }
    }

    public static SubsystemRmCm instance() {
        return instance;
    }

    /**
     * Only delegates to the base class. The RmCm start-up work runs in initInvoking.
     */
    @Override
    public void init() throws WFSubsystemException
    {
        super.init();
    }

    /**
     * Each object owns its own tracker. The instance whose initInvoking runs is the one whose
     * tracker drives the subsystem state.
     */
    protected SubsystemRmCmState rmCmState = new SubsystemRmCmState();
    
    public static final String AGENTOB_SHORT_CALL_MIN_END_TIME = "AGENTOB_SHORT_CALL_MIN_END_TIME";
    
    /**
     * Used for failures that do not abort init. It logs a ModuleRunTimeFailure tagged as a partial
     * failure, then dumps the stack trace at debug level.
     */
    private void logInitThrowable(Throwable th)
    {
        rmcmLog.log
        (
                "ModuleRunTimeFailure",
                new Object[]
                { getInfo(),
                  th,
                  "Initialization Partial Failure"
                }
        );
        printStackTrace(th);
    }

    /**
     * The tracker throws IllegalStateException if this arrives before initInvoking has started or
     * is reported a second time.
     */
    public void readDBConfigDone(boolean success)
    {
        rmCmState.readDBConfigDone(success);
    }

    public boolean getDBConfigDoneStatus()
    {
        return rmCmState.getDBConfigDoneStatus();
    }

    /**
     * Can be called any number of times. Each call re-evaluates the subsystem state, so the
     * provider going out of and back into service moves the state between 3 and 2 or 6.
     */
    public void providerStateChanged(boolean inService)
    {
        rmCmState.providerStateChanged(inService);
    }

    /**
     * Unlike the other reports, this has no start-of-init check.
     */
    public void setHrdmInitStatus(boolean success)
    {
        rmCmState.setHrdmInitStatus(success);
    }

    /**
     * Synchronized on the subsystem. Failures in the optional pieces set initPartial, while a
     * failure elsewhere ends the try and records init as failed, leaving the state to the tracker.
     */
    public final synchronized void initInvoking() throws WFSubsystemException
    {
        // Must come first: readLocalProperties and the tracker log through rmcmLog without null
        // checks.
        initTracing();

        // Properties are read through instance(), so per-object settings such as
        // minCTIIdleTimeOutInSecs land on the shared instance.
        instance().readLocalProperties();

        // Sets state 1. A second call throws IllegalStateException, so this method can complete
        // only once per tracker.
        rmCmState.initInvokingStarted();

        boolean initPartial = false;

        com.cisco.cluster.License cluster = Cluster.getCluster().getLicense();

        // Set the call control type
        try
        {
            // Deployment type 1 maps to callControlType 0 and type 2 maps to 1. For example, type
            // 2 gives 1; any other value is rejected below.
            int pdktype = cluster.getDeploymentType();

            if (pdktype == 1)
            {
                callControlType = 0;
            }
            else if (pdktype == 2)
            {
                callControlType = 1;
            }
            else
            {
                // The exception is logged here, then caught by the outer WFSubsystemException
                // handler, which logs it again and reports init as failed.
                WFSubsystemException wfexp
                    = new WFSubsystemException("Invalid call control type");
                rmcmLog.log
                (
                        "ModuleRunTimeFailure",
                        new Object[]
                        { getInfo(),
                          wfexp,
                          "Unable to initialize"
                        }
                );
                throw wfexp;
            }
            
            try
            {
                // Failures here mark the init as partial instead of aborting it. The ICD license
                // check result is passed in.
                IAQRealTimeDataManager.instance().init(cluster.checkout("ICD"));
            }
            catch (WFSubsystemException e)
            {
                initPartial = true;
                logInitThrowable(e);
            }
            catch (RuntimeException e)
            {
                initPartial = true;
                logInitThrowable(e);
            }

            // These starts have no guard of their own. An exception from any of them skips every
            // later step and reaches the outer catches, which report init as failed.
            WXMSurveyHandler.getInstance().init();
            CJaaSServiceInitializer.getInstance().init();
            HistoricalReportingDataManager.instance().init();
            ContactMgr.instance().init();

            // The CTI server starts only when the ICD license checks out. destroyInvoking applies
            // the same check before destroying it.
            if (cluster.checkout("ICD"))
            {
                CRACTIServer.instance().init();
            }
            RsrcMgr.instance().init();
            CampaignCSQMapper.INSTANCE.init();

            try
            {
                // A runtime failure starting the monitor thread only marks the init as partial.
                RmCmMonitorThread.instance().init();
            }
            catch( RuntimeException e )
            {
                initPartial = true;
                logInitThrowable(e);
            }

            RmCmCleanupThread.instance().init(cluster.checkout("ICD"));

            ClusterMsgMgr.instance().init();

            try{
                // Any exception falls back to "|" and marks the init as partial.
                initSeparator();
            }catch(Exception ex){
                separator = DEFAULT_SEPARATOR_STR;
                initPartial = true;
            }

            CallDataContext.addCallDataListener(new ICDCallDataAdapter());


            OutboundConfigListener obConfigListener =  
                    OutboundConfigListener.instance();
            // The outbound config is loaded and the listener registered only when
            // isOBListenerAdded reports false.
            if(!obConfigListener.isOBListenerAdded())
            {
                rmcmLog.debug("adding config OutboundConfigListener and loding config");
                obConfigListener.loadOutboundSubsystemConfig();
                obConfigListener.addOutboundSubsystemConfigListener();
            }
            
            // Creates the timer singleton with the subsystem log. destroyInvoking checks for null
            // because this line may never run.
            AgentRNATimerThread.getInstance(rmcmLog);            
            
            contextCleanupScheduler = new ContextCleanupScheduler();
            
            
            // Reported before the heartbeat service starts, so heartbeat or alert-threshold
            // failures below are only logged and never change the success or partial result.
            rmCmState.initInvokingDone(true, initPartial);

            try
            {
                HeartBeatServiceManager.startHeartBeatService(HeartBeatServiceManager.HEART_BEAT_CONF_XML_FILE);
            
                //Set threshold value for WXM Alert read from rmcm properties
                RtmtAlertSender.getInstance().setThreshold(cloudCherryAlertThreshold, new String[] {"WXM_SIP_URI_RETRIEVAL_ERROR","WXM_TRANSFER_ERROR"});
            }
            catch (RuntimeException e)
            {
                logInitThrowable(e);
            }
        }
        catch (WFSubsystemException e)
        {
            rmcmLog.log
            (
                    "ModuleRunTimeFailure",
                    new Object[]
                    { getInfo(),
                      e,
                      "Unable to initialize"
                    }
            );

            // Reporting success=false makes the tracker choose state 3 once the provider and DB
            // config reports have also arrived.
            rmCmState.initInvokingDone(false, false);
        }
        catch (OutOfMemoryError outOfMemory)
        {
            // These errors are rethrown without calling initInvokingDone, so the tracker never
            // sees completion and no final state is chosen.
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
        catch (Throwable th)
        {
            // Any other throwable, including runtime exceptions from the unguarded starts, is
            // logged and reported as a failed init.
            rmcmLog.log
            (
                    "ModuleRunTimeFailure",
                    new Object[]
                    { getInfo(),
                      th,
                      "Unable to initialize"
                    }
            );
            rmCmState.initInvokingDone(false, false);
            printStackTrace(th);
        }
    }
    //readWXMRtmtProperty reads the threshold values for WXM Alerts from rmcm properties
    private void readWXMRtmtProperty(Properties props)
    {
        try
        {
            String prop = props.getProperty(CLOUD_CHERRY_ALERT_THRESHOLD,Integer.toString(10));
            cloudCherryAlertThreshold=NumberUtils.toInt(prop,cloudCherryAlertThreshold);            

            if(rmcmLog.isEnabled(DEBUG))
            {
                rmcmLog.debug(DEBUG,MessageFormat.format("Threshold value for WXM Alert is {0}",
                    cloudCherryAlertThreshold));
            }
        }
        catch(RuntimeException e)
        {
            rmcmLog.debug("Unable to read the threshold values for WXM RTMT",e);
        }
    }
    
    /**
     * Synchronized like initInvoking. It reports state 4 before tearing anything down, stops
     * components roughly in reverse of start-up, then reports state 5 and finally stops the
     * heartbeat service.
     */
    public final synchronized void destroyInvoking()
    {
        // The license is re-read here so the ICD-only components are destroyed under the same
        // check used at init.
        License cluster = Cluster.getCluster().getLicense();
        rmcmLog.log("SS_SHUTTING_DOWN");
        // Set before any component is destroyed, so the matching CTI system event is posted first.
        setState(4);
        RmCmCleanupThread.instance().destroy();
        RmCmMonitorThread.instance().destroy();
        RsrcMgr.instance().destroy();
        ContactMgr.instance().destroy();
        if (cluster.checkout("ICD"))
        {
            CRACTIServer.instance().destroy();
            PostRouteMgr.instance().destroy();
        }
        WXMSurveyHandler.getInstance().destroy();
        HistoricalReportingDataManager.instance().destroy();
        if (cluster.checkout("ICD"))
        {
            IAQRealTimeDataManager.instance().destroy();
        }
        
        // null while init stopped before it made the timer
        if (AgentRNATimerThread.getInstance() != null)
        {
            AgentRNATimerThread.getInstance().shutdown();
        }
        // The heartbeat service is stopped only after state 5 has been recorded and posted.
        setState(5);

        HeartBeatServiceManager.stopHeartBeatService();
        
    }

    public String getInfo()
    {
        return "RmCm Subsystem";
    }

    public WFTracingLog getTraceObject()
    {
        return trace;
    }

    @Override
    public void setState(int state)
    {
        // The previous state must be captured before super.setState overwrites it, because both
        // the change test and the log text need it.
        int old = instance().getState();
        super.setState(state);
        if (old != state && rmcmLog != null)
        {
            if(rmcmLog.isEnabled(DEBUG)){
                rmcmLog.debug(WFSubsystem.STATE.toString(old) + " -> " + WFSubsystem.STATE.toString(state));
            }
            // State 3 logs SS_OUT_OF_SERVICE, 6 logs SS_PARTIAL_SERVICE, 2 logs SS_IN_SERVICE and
            // 5 logs SS_SHUTDOWN. Other values log only the debug transition.
            if (state == 3)
            {
                rmcmLog.log("SS_OUT_OF_SERVICE");
                rmcmLog.log("ModuleRunTimeFailure", new Object[]{getInfo(), OTHER_OR_UNSPECIFIED_FAILURE});
            }
            else if (state == 6)
            {
                rmcmLog.log("SS_PARTIAL_SERVICE");
                rmcmLog.log("ModuleRunTimeFailure", new Object[]{getInfo(), OTHER_OR_UNSPECIFIED_FAILURE});
            }
            else if (state == 2)
            {
                rmcmLog.log("SS_IN_SERVICE");
                rmcmLog.log("ModuleStart", new Object[]{getInfo()});
            }
            else if (state == 5)
            {
                rmcmLog.log("SS_SHUTDOWN");
                rmcmLog.log("ModuleStop", new Object[]{getInfo()});
            }
        }

        if (old != state)
        {
            int ctiState = getCTIState(state);
            int systemEventID = 0;
            
            // isCTIPeripheralOnline reads the state just stored, so the event ID reflects the new
            // state. For example, moving from 1 to 2 gives ID 3, and moving from 2 to 3 gives ID
            // 4.
            if(isCTIPeripheralOnline()){
                systemEventID = 3;
            }
            else{
                systemEventID = 4;
            }
            
        	// The mapped CTI state goes into the message. For example, subsystem state 6 is sent
        	// as 1280, and an unmapped state is sent as -1.
        	CTISystemEventMsg sysEventMsg = new CTISystemEventMsg(
        			31, ctiState, new Date(), 
        			systemEventID, 0, 0, 0, 
        			65535, "", null, null);
        	postCTIMessage(sysEventMsg);
        }
    }

    /**
     * Reads the shared instance's state, not this object's, and treats only states 6 and 2 as
     * online.
     */
    public boolean isCTIPeripheralOnline(){
        int state = instance().getState();
        if (state == 6 || state == 2)
        {
            return true;
        }
        return false;
    }
    
    // Maps a subsystem state to the corresponding CTI server state
    public int getCTIState(int subsystemState){
    	// A state outside 1 to 6 returns -1 rather than throwing.
    	switch(subsystemState){
    		case 1:
    			return 256;
    			
    		case 2:
    			return 1024;
    			
    		case 3:
    			return 1536;
    	
    		case 4:
    			return 512;

    		case 5:
    			return 768;
 
    		case 6:
    			return 1280;
    	
    		default:
    			return -1;
    	}	
    }

    /**
     * Needs the container to be attached to the shared instance. It sets the static trace and log
     * handles that most other methods rely on.
     */
    private static void initTracing()
    {
        WFSubsystemContainer subsysContainer = instance().getContainer();
        trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
        rmcmLog = Log.getLog(SUB_FACILITY_NAME);
    }

    /**
     * Exceptions propagate to initInvoking, which substitutes "|" and marks the init as partial.
     */
    private synchronized void initSeparator() throws Exception
    {
        SystemParamsConfig spCfg = SystemParamsConfig.getSystemParamsConfig();
        separator = spCfg.getParamSeparator();

    }

    public static final EventQueue getEventQueue()
    {
        return instance().getContainer().getEventQueue();
    }

    /**
     * Renders the whole trace into a string through an autoflushing writer. The text is emitted
     * only at debug level; with no log, it is discarded.
     */
    private void printStackTrace(Throwable e)
    {
        StringWriter debugWriter = new StringWriter();

        PrintWriter pw
            = new PrintWriter( new BufferedWriter( debugWriter ), true );

        e.printStackTrace( pw );
        pw.flush();
        if ( rmcmLog != null &&
             rmcmLog.isEnabled(DEBUG ))
        {
            rmcmLog.debug( debugWriter.toString() );
        }
    }

    public Log getLogObject()
    {
        return rmcmLog;
    }

    public int getTCPPort(){
        return tcpPort;
    }

    public long getICDStatsDumpInterval(){
        return icdStatsDumpInterval;
    }

    public long getHRStatsDumpInterval(){
        return hrStatsDumpInterval;
    }
    
    public long getLicenseUtilizationStatsDumpInterval(){
        return licenseUtilizationStatsDumpInterval;
    }
    
    public boolean getCheckRTDMCountersFlag(){
        return checkRTDMCounters;
    }

    public long getDbWriteWaitingPeriod() {
        return dbWriteWaitingPeriod;
    }

    public boolean getTestRmiObjectFlag(){
        return testRmiObjectFlag;
    }
    
    public boolean getDistributeRtdmStatsFlag(){
        return distributeRtdmStatsFlag;
    }
    
    public long getRedirectFwdTimeout()
    {
        return redirectFwdTimeout;
    }
    
    /**
     * Every key is optional, and an absent key keeps its field's current value. A missing file
     * keeps all defaults. A bad number stops reading at that key: keys read before it keep their
     * new values, and later keys, including the WXM threshold, keep their defaults.
     */
    private void readLocalProperties() {
       Properties props;
       String prop;
       try {
          props = Config.getProperties ( PROPERTIES_FILE );
          // Dumps the full property set at debug level. rmcmLog must already be set here because
          // this call has no null check.
          rmcmLog.debug("SubSystemRmCm::readLocalProperties: " + props.toString());

          prop = props.getProperty(AGENT_UNAVAIL_RNA);
          if( prop != null ){
              // Boolean.valueOf yields true only for "true" in any letter case. Boolean values are
              // not trimmed, so "true " reads as false.
              agentUnavailRNA = Boolean.valueOf(prop).booleanValue();
          }
          prop = props.getProperty(MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL_PROP_KEY);
          if( prop != null ){
              MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL = Boolean.valueOf(prop).booleanValue();
          }
          prop = props.getProperty(AGENT_DEVICE_SELECTION_PROP_KEY);
          if( prop != null ){
              agentDeviceSelection = Boolean.valueOf(prop).booleanValue();
          }

          prop = props.getProperty(TCP_PORT);
          if( prop != null ){
              // Numeric values are trimmed before parsing. Non-numeric text throws
              // NumberFormatException, which is caught below and ends the read.
              tcpPort = Integer.valueOf(prop.trim()).intValue();
              if(rmcmLog != null && rmcmLog.isEnabled(DEBUG)){
                  rmcmLog.debug("The TCP port used by server is "+tcpPort);
              }
          }

          prop = props.getProperty(RMCM_CLEANUP_FLAG);
          if( prop != null ){
              cleanupRmCm = Boolean.valueOf(prop).booleanValue();
          }
          
          prop = props.getProperty(HEARTBEAT_INTERVAL);
          if( prop!=null){
           heartBeatInterval= Long.valueOf(prop.trim()).longValue(); 
          }
          
          prop = props.getProperty(WATCHDOG_INTERVAL);
          if (prop != null)
          {
              watchdogInterval = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(ICDSTATS_DUMP_INTERVAL);
          if (prop != null)
          {
              icdStatsDumpInterval = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(HRSTATS_DUMP_INTERVAL);
          if (prop != null)
          {
              hrStatsDumpInterval = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(LICENSE_UTILIZATION_STATS_DUMP_INTERVAL);
          if (prop != null)
          {
              licenseUtilizationStatsDumpInterval = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(CHECK_RTDM_COUNTERS);
          if( prop != null )
          {
              checkRTDMCounters = Boolean.valueOf(prop).booleanValue();
          }
          prop = props.getProperty(DATA_STRUCT_DUMP_INTERVAL);
          if (prop != null)
          {
              dataStructDumpInterval = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(DB_WRITE_WAITING_PERIOD);
          if( prop != null)
          {
              dbWriteWaitingPeriod = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(CLEANUP_INTERVAL);
          if( prop!=null){
           cleanupInterval= Long.valueOf(prop.trim()).longValue(); 
          }
          
          prop = props.getProperty(RESERVED_DURATION_THRESHOLD);
          if (prop != null)
          {
              reservedDurationThreshold = Long.valueOf(prop.trim()).longValue();
          }

          prop = props.getProperty(RMI_TEST_OBJECT_FLAG);
          if( prop != null){
              testRmiObjectFlag = Boolean.valueOf(prop).booleanValue();
          }

          prop = props.getProperty(DISTRIBUTE_RTDM_STATS_FLAG);
          if( prop != null ) {
              distributeRtdmStatsFlag = Boolean.valueOf(prop).booleanValue();
          }
          
          prop = props.getProperty(REDIRECT_FWD_TIMEOUT);
          if( prop != null )
          {
              redirectFwdTimeout = Long.valueOf(prop.trim()).longValue();
          }
          prop = props.getProperty(MAX_CONTACT_DURATION);
          if (prop != null)
          {
              maxContactDuration = Long.valueOf(prop.trim()).longValue();
          }
          
          prop = props.getProperty(PRIMARY_CONSULT_CLID_FEATURE_ON);
          if (prop != null)
          {
            primaryConsultCLID = Boolean.valueOf(prop).booleanValue(); 
          }

          prop = props.getProperty(PRIMARY_CONSULT_CLID_HEADER);
          if (prop != null)
          {
            primaryConsultCLIDHeader = prop;
          }

          prop = props.getProperty(PRIMARY_CONSULT_CLID_TEXT);
          if (prop != null)
          {
            primaryConsultCLIDText = prop;
          }
          
          prop=props.getProperty(OB_DIRECT_PREVIEW_PLACE_CALL_EXECUTOR_THREADS);
          if(prop != null){
        	  // Integer.parseInt throws the same NumberFormatException as valueOf, so a bad thread
        	  // count also ends the read here.
        	  obDirectPreviewPlaceCallExecutorThreads= 
        			  Integer.parseInt(prop.trim());
          }
          
          prop = props.getProperty(MIN_CTI_IDLE_TIMEOUT_VALUE_KEY);
          if (prop != null){
              minCTIIdleTimeOutInSecs = Integer.valueOf(prop.trim()).intValue();
          }
          // Read last and parsed leniently, so it runs only if every numeric key before it parsed.
          readWXMRtmtProperty(props);
       } catch (ConfigNotFoundException e) {
           if(rmcmLog != null && rmcmLog.isEnabled(DEBUG)){
               rmcmLog.debug("No SubsystemRmCm properties file found. Using default values..."+e);
           }
       } catch(NumberFormatException e){
           // The log is not null-checked here, unlike in the branch above.
           if(rmcmLog.isEnabled(DEBUG)){
               rmcmLog.debug("NumberFormatException in reading SubsystemRmCm properties: "+e);
           }
       }
   }


    public String getSeparator() {
        return separator;
    }

    /**
     * Replaces the separator chosen at init. Logging goes through rmcmLog unchecked, so this
     * should not be called before initTracing.
     */
    public void setSeparator(String newSeparator) {
        separator = newSeparator;
       if(rmcmLog.isEnabled(LogLevels.DEBUG))
           rmcmLog.debug("Set separator to " + separator);
    }

    public static boolean isMoveAgentToNotReadyOnNonIcdCall() {
        return MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL;
    }

    /**
     * Changes the shared static flag, so the new value applies to every caller of
     * isMoveAgentToNotReadyOnNonIcdCall.
     */
    public static void setMoveAgentToNotReadyOnNonIcdCall(
            boolean moveAgentToNotReadyOnNonIcdCall) {
        MOVE_AGENT_TO_NOT_READY_ON_NON_ICD_CALL =
            moveAgentToNotReadyOnNonIcdCall;
    }

    public static boolean isAgentDeviceSelectionEnabled() {
        return agentDeviceSelection;
    }

    public boolean getCleanupFlag(){
        return cleanupRmCm;
    }

    /**
     * When RsrcMgr has no queue yet, the message is dropped, not kept for later, and the drop is
     * traced only at debug level.
     */
    private void postCTIMessage(CTIMgrMsg msg)
    {
        MsgQ ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
        if (ctiMsgQ != null)
        {
            if(rmcmLog != null && rmcmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Posting msg ");
                traceStr.append(msg.getDescription()).append(" in CTI Server's message queue");
                rmcmLog.debug(traceStr.toString());
            }
            ctiMsgQ.post(msg);
        }
        else
        {
            if(rmcmLog != null && rmcmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Not posting msg ");
                traceStr.append(msg.getDescription()).append(" in CTI Server's message queue")
                    .append(" because RsrcMgr is not yet initialized");
                rmcmLog.debug(traceStr.toString());
            }
        }
    }

    /**
     * Combines three completion reports (invoking init, provider, DB config) plus the HRDM result
     * into one subsystem state. Its reporting methods are synchronized on the tracker and call
     * back into setState.
     */
    protected class SubsystemRmCmState
    {
        protected boolean initStarted = false;
        protected boolean initInvokingDone = false;
        protected boolean initInvokingSuccess = false;
        /**
         * Set from initInvoking's partial result. When true, the best reachable state is 6 instead
         * of 2.
         */
        protected boolean partialService = false;

        protected boolean initProviderDone = false;
        /**
         * Overwritten by every provider report, so it holds the latest value and not the first.
         */
        protected boolean providerInService = false;

        protected boolean readDBConfigDone = false;
        protected boolean readDBConfigSuccess = false;
        /**
         * Starts false, so the state cannot reach 2 until setHrdmInitStatus(true) arrives.
         */
        protected boolean hrdmInitSuccess = false;

        public SubsystemRmCmState()
        {
        }

        /**
         * Guards against a repeated start. Sets state 1 before logging SS_INITIALIZING.
         */
        public synchronized void initInvokingStarted()
        {
            if (initStarted)
            {
                throw new IllegalStateException("init start already recorded");
            }
            setState(1);
            rmcmLog.log("SS_INITIALIZING");
            initStarted = true;
        }

        /**
         * Throws if init has not started or if a result was already recorded, so each tracker
         * accepts exactly one init outcome.
         */
        public synchronized void initInvokingDone(boolean success, boolean partial)
        {
            if (rmcmLog.isEnabled(LogLevels.DEBUG))
            {
                rmcmLog.debug("initInvokingDone called, success:" + success + " partial:" + partial);

            }
            if (!initStarted)
            {
                throw new IllegalStateException("init not yet started");
            }
            if (initInvokingDone)
            {
                throw new IllegalStateException("init already done");
            }
            initInvokingDone = true;
            initInvokingSuccess = success;
            partialService = partial;
            updateSubsystemState();
        }

        /**
         * Allowed once per tracker; a second report throws IllegalStateException.
         */
        public synchronized void readDBConfigDone(boolean success)
        {
            if (rmcmLog.isEnabled(LogLevels.DEBUG))
            {
                rmcmLog.debug("readDBConfigDone called, success:" + success);
            }
            if (!initStarted)
            {
                throw new IllegalStateException("init not yet started");
            }
            if (readDBConfigDone)
            {
                throw new IllegalStateException("read db  already done");
            }
            readDBConfigDone = true;
            readDBConfigSuccess = success;
            updateSubsystemState();
        }
        
        public synchronized boolean getDBConfigDoneStatus(){
            return readDBConfigDone;
        }

        /**
         * Has no done guard, unlike the init and DB reports, so it can be reported repeatedly
         * after init has started.
         */
        public synchronized void providerStateChanged(boolean inService)
        {
            if (rmcmLog.isEnabled(LogLevels.DEBUG))
            {
                rmcmLog.debug("providerStateChanged called, inService:" + inService);
            }
            if (!initStarted)
            {
                throw new IllegalStateException("init not yet started");
            }
            initProviderDone = true;
            providerInService = inService;
            updateSubsystemState();
        }

        /**
         * Accepted at any time, even before init starts; until the other three reports arrive, the
         * state update that follows does nothing.
         */
        public synchronized void setHrdmInitStatus(boolean success)
        {
            rmcmLog.debug("Setting hrdmInitSuccess to:" + success);
            hrdmInitSuccess = success;
            updateSubsystemState();
        }

        /**
         * Example: init succeeded and was not partial, the provider is in service and DB config
         * succeeded, but HRDM is still false, so the state is 6. A later setHrdmInitStatus(true)
         * re-runs this method and moves the state to 2.
         */
        private void updateSubsystemState()
        {
            // Nothing changes until all three reports have arrived, so the state stays 1
            // meanwhile.
            if (initInvokingDone && initProviderDone && readDBConfigDone)
            {
                // Any one failure among the three reports gives state 3, regardless of the partial
                // and HRDM flags.
                if (initInvokingSuccess && providerInService && readDBConfigSuccess)
                {
                    if (!partialService && hrdmInitSuccess)
                    {
                        setState(2);
                    }
                    else
                    {
                        setState(6);
                    }
                }
                else
                {
                    setState(3);
                }
            }
        }
    }
}
