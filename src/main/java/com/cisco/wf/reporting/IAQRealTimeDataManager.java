package com.cisco.wf.reporting;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.ConvergenceAdapter;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.ConvergenceListener;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfframework.engine.core.WFRealTimeDataManager;
import com.cisco.wfframework.obj.WFExecutionOverallStats;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Map.Entry;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import java.util.Enumeration;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.reporting.jms.AgentCSQStatsJMSWrapper;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.reporting.jms.RealTimeReportJMSTopicNotifier;
import com.cisco.wf.reporting.jms.ResourceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.jms.VoiceCSQDetailsStatsJMSWrapper;
import com.cisco.wf.reporting.jms.VoiceIAQStatsClientJMSWraper;
import com.cisco.wf.reporting.util.JsonSerializer;
import java.util.ArrayList;
import java.util.List;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.rmcm.ResourceState;
import java.util.HashMap;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import java.util.Hashtable;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignAddedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignModifiedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStartedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStoppedEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.OutboundBAResponseEvent;
import org.apache.commons.lang.StringUtils;
import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;
import com.cisco.wf.reporting.jms.AgentCallLogDetailStatsJMSWrapper;
import com.cisco.wf.reporting.jms.AgentStateDetailStatsJMSWraper;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.EsdDeletedEvent;
import com.cisco.wf.subsystems.events.EsdModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.reporting.entities.OverallStats;
import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.reporting.entities.OBCampaignStats;
import com.cisco.wf.reporting.entities.ResourceStats;

/**
 * Implements Real-Time Data Manager.
 * <p>
 * Tracks the IAQ statistics overall, per resource, per CSQ, per campaign and per contact, publishes them
 * through sliding window threads and notifies registered remote clients of stat changes.
 */
public final class IAQRealTimeDataManager
        implements Runnable, ContactListener, EsdListener,
        RsrcListener, OutboundListener, LogLevels,
        LogRealTimeFailures, Mnemonics, DataStructureMonitor {
    /**
     ** Class representation of all the statistics related to a particular resource independent of any CSQ to which the resource is associated.
     **/
    private OverallIAQStats overallIAQStats = new OverallIAQStats();

    /**
     ** Map representing all the statistics related to each resource.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<>();

    /**
     * The Campaign RTDM Table
     */
    private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<>();


    /**
     * Maintains a table of CSQ statistics, keyed by CSQ ID.
     */
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();

    /**
     * This datastructure maintains the Contact Statistics elements associated with all contacts which have been maintained.
     */
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();

    /**
     * Start date and time of historical reporting
     */
    private Date startDateAndTime = null;

    // IAQ oveall ICD statistic Types
    /**
     * Overall ICD IAQ statistic type - Number of Handled agent contacts
     */
    public static final int OVERALL_ICD_NUM_HANDLED_CONTACTS = 11;
    /**
     * Overall ICD IAQ statistic type - Number of Abandoned Agent Contacts
     */
    public static final int OVERALL_ICD_NUM_ABANDONED_CONTACTS = 12;
    /**
     * Overall ICD IAQ statistic type - Agent Average Talk Duration
     */
    public static final int OVERALL_ICD_AVG_TALK_DURATION = 13;
    /**
     * Overall ICD IAQ statistic type - Agent Max Talk Duration
     */
    public static final int OVERALL_ICD_MAX_TALK_DURATION = 14;
    /**
     * Overall ICD IAQ statistic type - Agent Avgerage Wait Duration
     */
    public static final int OVERALL_ICD_AVG_WAIT_DURATION = 15;
    /**
     * Overall ICD IAQ statistic type - Agent Max Wait Duration
     */
    public static final int OVERALL_ICD_MAX_WAIT_DURATION = 16;
    /**
     * Overall ICD IAQ statistic type - Total number of completed Agent contacts
     */
    public static final int OVERALL_ICD_NUM_COMPLETED_CONTACTS = 17;

    // CSQ Related IAQ statistic Types
    //
    /**
     * CSQ IAQ statistic type - Number of Handled Contacts
     */
    public static final int CSQ_NUM_HANDLED_CONTACTS = 41;
    /**
     * CSQ IAQ statistic type - Number of Abandoned Contacts
     */
    public static final int CSQ_NUM_ABANDONED_CONTACTS = 42;
    /**
     * CSQ IAQ statistic type - Number of Abandoned Contacts that were deqed from the queue by a resource
     */
    public static final int CSQ_NUM_DEQUEUED_CONTACTS = 43;
    /**
     * CSQ IAQ statistic type - Average Talk Duration
     */
    public static final int CSQ_AVG_TALK_DURATION = 44;
    /**
     * CSQ IAQ statistic type - Max Talk Duration
     */
    public static final int CSQ_MAX_TALK_DURATION = 45;
    /**
     * CSQ IAQ statistic type - Average Wait Duration
     */
    public static final int CSQ_AVG_WAIT_DURATION = 46;
    /**
     * CSQ IAQ statistic type - Max Wait Duration
     */
    public static final int CSQ_MAX_WAIT_DURATION = 47;
    /**
     * CSQ IAQ statistic type - Number of completed Contacts in CSQ
     */
    public static final int CSQ_NUM_COMPLETED_CONTACTS = 48;


    // Resource Related IAQ statistic Types
    //
    /**
     * Resource IAQ statistic type - Number of Presented Contacts
     */
    public static final int RESOURCE_NUM_PRESENTED_CONTACTS = 62;
    /**
     * Resource IAQ statistic type - Number of Handled Contacts
     */
    public static final int RESOURCE_NUM_HANDLED_CONTACTS = 63;
    /**
     * Resource IAQ statistic type - Resource Average Talk Duration
     */
    public static final int RESOURCE_AVG_TALK_DURATION = 64;
    /**
     * Resource IAQ statistic type - Resource Max Talk Duration
     */
    public static final int RESOURCE_MAX_TALK_DURATION = 65;
    /**
     * Resource IAQ statistic type - Resource Average Hold Duration
     */
    public static final int RESOURCE_AVG_HOLD_DURATION = 66;

    /**
     * Resource IAQ statistic type - Resource Max Hold Duration
     */
    public static final int RESOURCE_MAX_HOLD_DURATION = 67;

    /**
     * Resource IAQ statistic type - Number of completed contacts in this resource
     */
    public static final int RESOURCE_NUM_COMPLETED_CONTACTS = 69;

    /** Short term sliding window duration in miliseconds  */
    public static final long SHORT_TERM_DURATION_IN_MILLISECOND = 5 * 60 * 1000;

    /** Long term sliding window duration in miliseconds  */
    public static final long LONG_TERM_DURATION_IN_MILLISECOND = 30 * 60 * 1000;

    /** Inbound contact.  */
    public static final boolean INBOUND = false;
    /** Outbound contact. */
    public static final boolean OUTBOUND = true;

    /**
     * Subsystem facility name for all the tracing and logging. Log filename would be based on this name.
     */
    private static String SUB_FACILITY_NAME = "ICD_RTDM";
    /**
     * Singleton instance of the IAQ real time data manager.
     */
    private static volatile IAQRealTimeDataManager instance = null;

    /**
     * Tracing Log object
     */
    private static WFTracingLog trace = null;
    /**
     * Log object
     */
    private static Log rtdmLog = null;
    /**
     * RMCM Log
     */
    private static Log rmcmLog = null;

    /**
     ** For remoting support
     **/
    private static IAQRemoteReport iaqRemoteReport = null;
    /**
     * Client object to support remoting
     */
    private static IAQRemoteClient iaqRemoteClient = null;
    /**
     * List of clients that should be notified of stats changes
     */
    private Vector<IAQRemoteClient> remoteClientListeners = new Vector<>();
    /**
     * Keep alive support for remoting
     */
    private KeepAliveThread keepAliveThread = null;
    /**
     * maximum number of retries for connecting to the server
     */
    private int numRetries = 1;
    /** Retry interval in seconds to connect to the server. */
    private int retryInterval = 1;

    /** short term sliding window interval duration in Milli Seconds */

    private static long shortTermDurationInMilliSecond = SHORT_TERM_DURATION_IN_MILLISECOND;

    /** long term sliding window interval duration in Milli Seconds */
    private static long longTermDurationInMilliSecond = LONG_TERM_DURATION_IN_MILLISECOND;


    /**
     * Resource states tracked for time-in-state statistics
     **/
    private static final Set<Integer> resourceStates =
            new HashSet<>(Arrays.asList(3, 2, 9, 8, 1, 4));

    /**
     * Resource stats sliding window thread
     */
    private SlidingWindowThread resourceIAQSlidingWindowThread;

    /**
     * VoiceIAQSlidingWindowThread
     */
    private SlidingWindowThread voiceIAQSlidingWindowThread;

    /**
     * Voice CSQ Sliding window Thread
     */
    private SlidingWindowThread voiceCSQSlidingWindowThread;

    /** Reset internal RTDM tables at midnight. */
    private boolean isRTRMidnightReset = true;

    /** Is this engine offline? */
    private boolean offline = true;

    /** Working agents in outbound */
    private Vector<String> workingOBAgents = new Vector<>();

    /** Primary timezone used by the cluster */
    private com.cisco.timezone.ClusterTimeZone ctz = null;
    /**
     * Sliding window node update duration in milliseconds
     */
    public static final long SW_NODE_DURATION = 3000L;

	/**
	 * Stays null unless init ran with ICD licensed.
	 */
	private LDMsgPublishStrategy liveDataStrategy;

    /**
     * List of non-dequeued contact-ids that have moved to RP.
	 */
    private static Set<Integer> undequeuedConfToRPContacts = new HashSet<>();

    /**
	 * Obtains the unique instance for the subsystem implementation.
	 *
	 * @return the instance.
     */
    public static IAQRealTimeDataManager instance() {
        if (instance == null) {
            // The first call creates the manager. Later calls return the stored instance.
            instance = new IAQRealTimeDataManager();
        }

        return (instance);
	}

    /**
	 * Meant to initialize the iaq real time data manager if only the subsystem
	 * iaq has been created and initialized successfully.
	 * <p>
	 *
	 * @throws WFSubsystemException
	 *             when it's not possible to provide an initialized instance of
	 *             the subsystem.
     */
    public synchronized final void init(Boolean isICDLicensed) throws WFSubsystemException {

        // Must come first: every later step logs through rtdmLog or rmcmLog, which stay null until
        // this sets them.
        initTracingService();

        // Unboxing a null argument throws NullPointerException here. When false, only the tracing
        // service is set up, and liveDataStrategy stays null.
        if (isICDLicensed) {
            ctz = new ClusterTimeZone();

            // Read before the publisher threads start below, so the windows use the configured
            // durations rather than the defaults.
            readRTRSlidingWindowProperties();

            initHistoricalReporting();

            // Must run before start(), because start() reads isRTRMidnightReset to decide whether
            // to schedule the daily reset.
            readRTRResetProperty();

            startICDStatsDumpThread();

            // Start the reset timer and register for events
            this.start();

            // Initializes the wallboard stats
            WallBoardDataWriter.instance();

            // add listener to get notified on MasterShipChange.
            addMastershipChangeListener();

            // check whether current node is a master node or not.
            if (isMasterNode()) {

                startRTRDataPublisherThread();
                rmcmLog.debug("LiveData: Is Master=true starting slidingWindowThread");

            }

			// Created last, and only on a licensed node. It publishes only the three client types
			// listed here.
			Set<Class<? extends IAQStatsClient>> clients = new HashSet<>(3);
			clients.add(EsdIAQStatsClient.class);
			clients.add(ResourceIAQStatsClient.class);
			clients.add(VoiceCSQDetailsStatsClient.class);
			this.liveDataStrategy = new LDMsgPublishStrategy(rtdmLog, clients);
		}

    }

    /**
     * State the RTR publisher thread
     */
    private synchronized void startRTRDataPublisherThread() {
        startResourceIAQSWThread();
        startVoiceIAQSWThread();
        startVoiceCSQSWThread();

    }


    /**
     * Start the thread for sliding window concept for voice CSQ stats.
     */
    private void startVoiceCSQSWThread() {
        if (voiceCSQSlidingWindowThread == null) {
            voiceCSQSlidingWindowThread = new RTRVoiceCSQSlidingWindowThread(
                    "VOICECSQ_SLIDINGWINDOW_NODE_UPDATOR");
        }

        // Starts the thread only when it isn't already running, so repeated mastership events on a
        // master node don't start a second publisher.
        if (!voiceCSQSlidingWindowThread.isAlive()) {
            voiceCSQSlidingWindowThread.start();
            rmcmLog.debug("LiveData: startRTRDataPublisherThread started voiceIAQSlidingWindowThread");
        }

    }

    /**
     * Start the thread for sliding window concept for voice stats.
     */
    private void startVoiceIAQSWThread() {
        if (voiceIAQSlidingWindowThread == null) {
            voiceIAQSlidingWindowThread = new RTRVoiceIAQSlidingWindowThread(
                    "VOICEIAQ_SLIDINGWINDOW_NODE_UPDATOR");
        }

        if (!voiceIAQSlidingWindowThread.isAlive()) {
            voiceIAQSlidingWindowThread.start();
            rmcmLog.debug("LiveData: startRTRDataPublisherThread started voiceIAQSlidingWindowThread");
        }

    }

    /**
     * Start the thread for sliding window concept for resource stats.
     */
    private void startResourceIAQSWThread() {
        if (resourceIAQSlidingWindowThread == null) {
            resourceIAQSlidingWindowThread = new RTRResourceIAQSlidingWindowThread(
                    "RESOURCE_SLIDINGWINDOW_NODE_UPDATOR");
        }

        if (!resourceIAQSlidingWindowThread.isAlive()) {
            resourceIAQSlidingWindowThread.start();
            rmcmLog.debug("LiveData: startRTRDataPublisherThread started slidingWindowThread");
        }

    }

    /**
     * used to add Mastership change listeners
     */
    private void addMastershipChangeListener() {
        Cluster cluster = Cluster.getCluster();
        cluster.getMaster("Cisco Unified CCX Engine").addConvergenceListener(getConvergenceListener());
    }

    private boolean isMasterNode() {
        return Cluster.getCluster().getLocalService().isMaster();
    }

    /**
     * Method to get convergence listener
     *
     * @return the listener handling mastership changes
     */
    private ConvergenceListener getConvergenceListener() {

        return new ConvergenceAdapter() {

            @Override
            public void convergenceCompleted(ConvergenceEvent arg0) {
                rmcmLog.debug("LiveData: getConvergenceListener : Mastership Changed");
                // Runs on the cluster's convergence callback. Both start and stop are synchronized
                // on this manager, so they never overlap with each other or with init/destroy.
                handleConvergence();
            }
        };

    }

    /**
     * Handle convergence
     */
    private void handleConvergence() {
        // Mastership is re-checked when the event arrives. The same event either starts or stops
        // the publishers, depending on this node's current role.
        if (isMasterNode()) {
            rmcmLog.debug("LiveData: Is Master=true starting slidingWindowThread");
            // Start the intervals to update
            startRTRDataPublisherThread();
        } else {
            rmcmLog.debug("LiveData: Is Master=false stopping slidingWindowThread");
            // destroy the thread.
            stopRTRDataPublisherThread();
        }
    }

    /**
     * To stop all the threads publishing the RTR stats
     */
    private synchronized void stopRTRDataPublisherThread() {

        stopIAQSWThread();
        stopVoiceIAQSWThread();
        stopVoiceCSQSWThread();

        // to clean up old data
        resetSlidingWindowMaps();

    }

    /**
     * Stop the Voice CSQ stats sliding window thread
     */
    private void stopVoiceCSQSWThread() {
        if (voiceCSQSlidingWindowThread != null) {
            voiceCSQSlidingWindowThread.destroy();
            rmcmLog.debug("LiveData: stopRTRDataPublisherThread stopped slidingWindowThread");
            // Cleared after destroy so the next start builds a new thread object instead of
            // reusing the destroyed one.
            voiceCSQSlidingWindowThread = null;
        }

    }

    /**
     * Stop the Voice Stats sliding window thread
     */
    private void stopVoiceIAQSWThread() {
        if (voiceIAQSlidingWindowThread != null) {
            voiceIAQSlidingWindowThread.destroy();
            rmcmLog.debug("LiveData: stopRTRDataPublisherThread stopped slidingWindowThread");
            voiceIAQSlidingWindowThread = null;
        }

    }

    /**
     * Stop the Resource Stats sliding window thread
     */
    private void stopIAQSWThread() {
        if (resourceIAQSlidingWindowThread != null) {
            resourceIAQSlidingWindowThread.destroy();
            rmcmLog.debug("LiveData: stopRTRDataPublisherThread stopped slidingWindowThread");
            resourceIAQSlidingWindowThread = null;
        }

    }

    /**
     * Asks the IAQ real time data manager to destroy itself and release its inner resources.
     * <p>
     * <p>
     * Undefined is the state to which the iaq real time data manager will be left, after destroying.
     */
    public final synchronized void destroy() {
        // The wallboard writer and the dump thread are shut down first. Then the publishers are
        // stopped and their maps cleared, and finally the reset timer and event handling are
        // stopped.
        WallBoardDataWriter.instance().destroy();

        stopICDStatsDumpThread();

        // Shutdown sliding window
        stopRTRDataPublisherThread();

        stop();
    }

    /**
     * Initializes the tracing service for this IAQ real time data manager.
     */
    private void initTracingService() {
        WFSubsystemContainer subsysContainer = SubsystemRmCm.instance().getContainer();
        trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
        rtdmLog = Log.getLog(SUB_FACILITY_NAME);
        rmcmLog = SubsystemRmCm.instance().getLogObject();

    }

    // Two functions to support remoting.

    /**
     * Initializes the Remote Reporting Object on the IAQ engine to support Remote Reporting
     */
    private void initReportingRemoteObject() throws WFSubsystemException {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("initReportingRemoteObject()");
        }

        try {
            iaqRemoteReport = new IAQRemoteReportImpl();
            String servicename = IAQRemoteReport.class.getName();

            // Bind with the default registry
            Services.getServices().getRegistry().rebind(servicename, iaqRemoteReport);
            // Also stick the refernce in the context for people who may want it
            Cluster.getCluster().getLocalService().getContext().put(servicename, iaqRemoteReport);
        } catch (Exception exception) {
            // Logged as a module run-time failure and then rethrown wrapped, so the caller decides
            // whether going online continues.
            rmcmLog.log("ModuleRunTimeFailure", new Object[]{SubsystemRmCm.instance().getInfo(),
                    "RMI initialization failed", exception});
            throw new WFSubsystemException("RMI initialization failed in IAQRealTimeDataManager",
                    exception);
        }
    }

    /**
     * Initializes the Remote Client Object to support Remote Reporting
     */
    private void initRemoteClientObject(String host) {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("RTDM.initRemoteClientObject()");
        }

        try {
            int port = SubsystemRmCm.instance().getContainer().getRMIPort();

            iaqRemoteClient = new IAQRemoteClientImpl(host, port);

            // Try to connect to the report object
            if (connectRemoteClientObject()) {
                // Register if successful
                registerRemoteClientObject();
            } else {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Connection to remote server failed");
                }
            }

            // Start the keep alive thread for the remote report object
            if (keepAliveThread != null) {
                keepAliveThread.stopWorking();
            }
            keepAliveThread = new KeepAliveThread(iaqRemoteReport);
            // The keep-alive thread starts even when the connection attempt failed, in which case
            // iaqRemoteReport may be null.
            keepAliveThread.start();
        } catch (Exception exception) {
            rmcmLog.log("ModuleRunTimeFailure", new Object[]{SubsystemRmCm.instance().getInfo(),
                    "RMI initialization failed", exception});
        }

    }

    /**
     * Connect the client with the remote server object
     */
    public boolean connectRemoteClientObject() {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("RTDM.connectRemoteClientObject()");
        }

        // Now for number of times keep trying to the connect to the remote
        // engine
        int retries = 0;
        while (retries < numRetries) {
            try {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Trying to connect to the active engine");
                }

                // Fetches the report object that the master node put into its context in
                // initReportingRemoteObject.
                IAQRemoteReport remoteObject = (IAQRemoteReport) Cluster.getCluster()
                        .getMaster("Cisco Unified CCX Engine").getService()
                        .getContext()
                        .get("com.cisco.wf.reporting.IAQRemoteReport");

                // Store the new remote reference
                updateRemoteReport(remoteObject);

                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("iaqRemoteReport= " + iaqRemoteReport);
                    rtdmLog.debug("Connected to the active engine");
                }

                return true;
            } catch (Exception exception) {
                if (retries < numRetries) {
                    retries++;
                } else {
                    if (rtdmLog.isEnabled(DEBUG)) {
                        rtdmLog.debug("Exceeded number of retries to connect to active engine");
                    }
                    return false;
                }

                try {
                    // With the defaults numRetries = 1 and retryInterval = 1, one attempt is made.
                    // On failure the thread pauses 1000L * 1 = 1000 ms and the loop ends,
                    // returning false. The long literal keeps the product in long arithmetic.
                    com.cisco.executor.Thread.sleep(1000L * retryInterval);
                } catch (InterruptedException interruptedException) {
                    System.out.println(interruptedException);
                }
            }
        }
        return false;

    }

    private void updateRemoteReport(IAQRemoteReport remoteReport) {
        iaqRemoteReport = remoteReport;
    }

    /**
     * Register with the registry
     */
    public void registerRemoteClientObject() {

        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("RTDM.registerRemoteClientObject()");
        }

        // Registration needs a report reference from connectRemoteClientObject. Without one, the
        // client is left unregistered and only a debug line is written.
        if (iaqRemoteReport != null) {
            try {
                // Register the reports
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Register client with active engine");
                }

                iaqRemoteReport.registerClient(iaqRemoteClient);

            } catch (RemoteException exception) {
                // A failed remote registration leaves the client unregistered, with no log entry.
                return;
            }
        } else {

            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("Can not register client with active engine since iaqRemoteReport is null");
            }
        }
    }

    /**
     * Add a remote client to the listeners notified of stats changes
     */
    public synchronized void addRemoteClientToListeners(IAQRemoteClient iaqRemoteClient) {
        // Vector.contains compares by equals, so re-registering the same client adds no second
        // entry.
        if (!remoteClientListeners.contains(iaqRemoteClient)) {
            remoteClientListeners.addElement(iaqRemoteClient);
        }
    }

    /**
     * Notify all registered remote clients of a stat change
     */
    public synchronized void updateRemoteClients(int typeOfStats, Object idOfStat, Object valueOfStat) {
        // When the distribution flag is off, no client is called, not even to drop it.
        if (SubsystemRmCm.instance().getDistributeRtdmStatsFlag()) {
            for (int i = 0; i < remoteClientListeners.size(); i++) {
                IAQRemoteClient client = remoteClientListeners.elementAt(i);
                try {
                    if (rtdmLog.isEnabled(DEBUG)) {
                        if (valueOfStat instanceof Long) {
                            rtdmLog.debug("updateRemoteClients: Update client " + i + " Type: " + typeOfStats + " Id:"
                                    + idOfStat + " Stat Change value " + ((Long) valueOfStat).longValue());
                        } else {
                            rtdmLog.debug("updateRemoteClients: Update client " + i + " Type: " + typeOfStats + " Id:"
                                    + idOfStat + " Stat Change value " + valueOfStat);
                        }
                    }
                    // A RemoteException from one client is swallowed, so the remaining clients are
                    // still updated. The failing client stays in the list.
                    client.statChanged(typeOfStats, idOfStat, valueOfStat);
                } catch (RemoteException exception) {
                    // an unreachable client is skipped
                }
            }
        } else {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("updateRemoteClients: Not sending stats to listeners because flag is turned off");
            }
        }
    }

    /**
     * Get the keep alie thread reference
     */
    public KeepAliveThread getKeepAliveThread() {
        return this.keepAliveThread;
    }

    private void initHistoricalReporting() {
        // Records when this manager was initialized, as the start of historical reporting.
        startDateAndTime = new java.util.Date();
    }

    /**
     * Read the sliding window properties
     */
    private void readRTRSlidingWindowProperties() {
        try {
            com.cisco.util.Properties props = Config.getProperties("application.MIVR.properties");

            String shortTermDurationInMilliSecondStr = props.getProperty("com.cisco.wfframework.RTR_SLIDING_WINDOW_1_DURATION_MILLISECOND");

            // An empty string is treated the same as an absent property.
            if (shortTermDurationInMilliSecondStr != null && !shortTermDurationInMilliSecondStr.isEmpty()) {
                shortTermDurationInMilliSecond = Long.parseLong(shortTermDurationInMilliSecondStr);
            } else {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("LiveData: Setting default short term duration value as property is not present in Engine Config file ");
                }
                // Defaults are 5 * 60 * 1000 = 300000 ms for the short window and 30 * 60 * 1000 =
                // 1800000 ms for the long one. They apply when the property is absent or empty.
                shortTermDurationInMilliSecond = SHORT_TERM_DURATION_IN_MILLISECOND;
            }

            String longTermDurationInMilliSecondStr = props.getProperty("com.cisco.wfframework.RTR_SLIDING_WINDOW_2_DURATION_MILLISECOND");

            if (longTermDurationInMilliSecondStr != null && !longTermDurationInMilliSecondStr.isEmpty()) {
                longTermDurationInMilliSecond = Long.parseLong(longTermDurationInMilliSecondStr);
            } else {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("LiveData: Setting default long term duration value as property is not present in Engine Config file ");
                }
                longTermDurationInMilliSecond = LONG_TERM_DURATION_IN_MILLISECOND;
            }

            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("LiveData: Sliding Window: Window1 Size: " + shortTermDurationInMilliSecond + " Window2 Size: " + longTermDurationInMilliSecond);
            }

        } catch (ConfigNotFoundException configNotFoundException) {
            // Set the default values
            shortTermDurationInMilliSecond = SHORT_TERM_DURATION_IN_MILLISECOND;
            // A missing properties file falls back to both defaults together, the same values used
            // when individual properties are absent.
            longTermDurationInMilliSecond = LONG_TERM_DURATION_IN_MILLISECOND;
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("LiveData: File application.MIVR.properties not found. Setting Sliding windows to 5 min and 30 min by default");
            }
        }
    }

    /**
     * To read RTR_MIDNIGHT_RESET value from wfengine.properties.
     */
    private void readRTRResetProperty() {
        try {
            com.cisco.util.Properties props = Config.getProperties("wfengine.properties");
            String str = props.getProperty("com.cisco.wfframework.RTR_MIDNIGHT_RESET");
            if (str != null) {
                // Boolean.valueOf yields true only for "true", ignoring case; any other text turns
                // the reset off. An absent property keeps the field's initial true.
                isRTRMidnightReset = Boolean.valueOf(str);
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Value of com.cisco.wfframework.RTR_MIDNIGHT_RESET = "
                            + isRTRMidnightReset);
                }
            } else {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("str is null. Value of com.cisco.wfframework.RTR_MIDNIGHT_RESET = "
                            + isRTRMidnightReset);
                }
            }
        } catch (ConfigNotFoundException configNotFoundException) {
            // A missing wfengine.properties forces the midnight reset on.
            isRTRMidnightReset = true;
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("File wfengine.properties not found. Setting isRTRMidnightReset to true. ");
            }
        }
    }

    @Override
    public void checkData(PrintWriter writer) {
        // Diagnostic dump of table sizes. It only reads the maps and never changes them.
        writer.println("Size of IAQRTDM.contactIAQTable: " + contactIAQTable.size());
        writer.println("Size of IAQRTDM.esdIAQTable: " + esdIAQTable.size());
        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
            writer.println("Size of associated contacts for CSQ "
                    + eIAQStats.getEsdName() + ": "
                    + eIAQStats.getAssociatedContacts().size());
        }
    }

    private ClockDaemon clockDaemon = null;

    private Object timerId = null;

    /** Starts the midnight reset timer if enabled and registers for contact, resource, CSQ and outbound events */
    public void start() {
        // The null check keeps a second call from scheduling another daily reset, and nothing is
        // scheduled when the midnight reset is off. The event listeners below are still registered
        // on every call.
        if ((clockDaemon == null) && isRTRMidnightReset) {
            clockDaemon = new ClockDaemon("RESET_TIMER", rtdmLog);
            // The daemon is restarted before executeDaily, so the daily task is scheduled on a
            // running daemon.
            clockDaemon.restart();

            TimeZone primaryTZ = getTimeZone();

            Calendar cal = Calendar.getInstance(primaryTZ);
            // The reset fires at 23:59:59.999 in the cluster's primary time zone rather than at
            // 00:00, so the day's statistics are cleared while the date is still the day they
            // belong to; executeDaily repeats this each day.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);

            timerId = clockDaemon.executeDaily("RTDM-ResetTimer",
                    cal.getTime(), this, false);
        }

        // Event listeners are registered whether or not the midnight reset is enabled.
        Services.getServices().getEventQueue().addEventListener(this,
                ContactEvent.class);
        Services.getServices().getEventQueue().addEventListener(this,
                RsrcEvent.class);
        Services.getServices().getEventQueue().addEventListener(this,
                EsdEvent.class);
        Services.getServices().getEventQueue().addEventListener(this,
                OutboundEvent.class);
    }

    /** Update engine online status */
    public void online() {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("RTDM goes online");
        }

        // Mark the engine online
        offline = false;

        // for the time being, we are simply dumping the RTDM stats and reset
        // it.
        printStats();
        printRsrcStats();

        overallIAQStats.hardResetStats();

        // Reset RsrcIAQStats
        for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
            ResourceIAQStats res = entry.getValue();
            res.hardResetStats();
        }

        // Reset CSQStats
        for (EsdIAQStats esd : esdIAQTable.values()) {
            esd.hardResetStats();
        }

        // Reset Campaign Stats
        for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
            cIAQStats.hardResetStats();
        }

        // Drops any reference to a remote master's report before this node binds its own report
        // object.
        updateRemoteReport(null);

        // Instantiate and bind this object to the RMI registry

        try {
            initReportingRemoteObject();
        } catch (WFSubsystemException exception) {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("initReportingRemoteObject throws WFSubsystemException: " + exception);
            }
        }

        // Also, stop and clear the old keep alive thread
        if (keepAliveThread != null) {
            keepAliveThread.stopWorking();
            keepAliveThread = null;
        }

        WallBoardDataWriter.instance().online();
    }

	/**
	 * Clears remote listeners and the registry binding, then rebuilds the remote client only when
	 * stats distribution is enabled and a hostname is given. A failed unbind is only logged, and
	 * the remaining steps still run.
	 */
	public void offline(String hostname) {
		if (rtdmLog.isEnabled(DEBUG))
			rtdmLog.debug("RTDM goes offline");
		offline = true;
		updateRemoteReport(null);
		try {
			Services.getServices().getRegistry()
			.unbind(
					"com.cisco.wf.reporting.IAQRemoteReport");
		} catch (Exception e) {
			rtdmLog.debug("Unbinding IAQRemoteReport fails with " + e);
		}
		synchronized (this) {
			remoteClientListeners.removeAllElements();
		}

		if (SubsystemRmCm.instance().getDistributeRtdmStatsFlag()
				&& hostname != null)
			initRemoteClientObject(hostname);

		// update wallboard to offline
		WallBoardDataWriter.instance().offline();
		// reset this object for next use
		liveDataStrategy.reset();
	}

	public boolean isOffline() {
		return offline;
	}

	public void stop() {
		try {
			Services.getServices().getEventQueue().removeEventListener(this,
					ContactEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					RsrcEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					EsdEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this,
					OutboundEvent.class);

			// The pending timer is cancelled while the daemon still exists.
			if (timerId != null) {
				clockDaemon.cancel(timerId);
				timerId = null;
			}

			// Time to shutdown clock daemon
			if (clockDaemon != null) {
				// The thread is captured before shutDown because the field is nulled next. join
				// then waits for the daemon thread to end.
				com.cisco.executor.Thread t = clockDaemon.getThread();
				clockDaemon.shutDown();
				clockDaemon = null;
				t.join();
			}

		} catch (InterruptedException e) {
			if (rtdmLog.isEnabled(DEBUG))
				rtdmLog.debug(e.toString());
		}

		if (keepAliveThread != null) {
			keepAliveThread.stopWorking();
			keepAliveThread = null;
		}
	}

	/**
	 * Running this object as a task performs a full statistics reset.
	 */
	public void run() {
		resetIAQStats();
	}
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	private static final String RTR_MIDNIGHT_RESET = "com.cisco.wfframework.RTR_MIDNIGHT_RESET";
	private static final String RTR_SLIDING_WINDOW_1_DURATION_MILLISECOND = "com.cisco.wfframework.RTR_SLIDING_WINDOW_1_DURATION_MILLISECOND";
	private static final String RTR_SLIDING_WINDOW_2_DURATION_MILLISECOND = "com.cisco.wfframework.RTR_SLIDING_WINDOW_2_DURATION_MILLISECOND";

	private ICDRealTimeStatsDumpThread icdStatsDumpThread = null;

	private ContactIAQStats longestCurrentlyWaitingContact = null;

	public static final int WAITING_CONTACT_MISMATCH_THRESHOLD = 1;

	/**
	 * Entries are reset in place and the maps are not cleared, so known resources, ESDs and
	 * campaigns stay registered. Contact tables are untouched, so contacts in progress keep their
	 * state. The start time becomes now.
	 */
	public synchronized void resetIAQStats() {
		trace.Trace(7, "Resetting real time stats");

		Date endDateAndTime = new Date();
		startDateAndTime = endDateAndTime;

		if (rtdmLog.isEnabled(XDEBUG)) {
			rtdmLog.debug(XDEBUG, "Resetting Overall Stats");
		}

		overallIAQStats.resetStats();
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting Resource Stats for: "
						+ res.getResourceId() + " " + res.getResourceName());
			}
			res.resetStats();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting ESD Stats for: "
						+ esd.getEsdId() + " " + esd.getEsdName());
			}
			esd.resetStats();
		}

		for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting Campaign Stats for: "
						+ cIAQStats.getCampaignName());
			}
			cIAQStats.resetStats();
		}

		// reset this object for next use
		liveDataStrategy.reset();
	}

	/**
	 * Resets the same counters as resetIAQStats, but keeps startDateAndTime and liveDataStrategy
	 * unchanged and logs nothing.
	 */
	public synchronized void resetIAQStats2() {

		overallIAQStats.resetStats();
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();

			res.resetStats();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();

			esd.resetStats();
		}

		for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
			cIAQStats.resetStats();
		}
	}

	/**
	 * Only resource and ESD sliding windows are reset. Overall and campaign stats are not
	 * affected.
	 */
	private synchronized void resetSlidingWindowMaps() {
		Iterator<Entry<String, ResourceIAQStats>> iter = resourceIAQMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIAQStats> entry = iter.next();
			ResourceIAQStats res = entry.getValue();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG,
						"Resetting Agent Sliding Window map for: "
						+ res.getResourceId() + " " + res.getResourceName());
			}

			res.resetSlidingWindowMaps();
		}

		Iterator<EsdIAQStats> iterator = esdIAQTable.values().iterator();
		while (iterator.hasNext()) {
			EsdIAQStats esd = iterator.next();
			if (rtdmLog.isEnabled(XDEBUG)) {
				rtdmLog.debug(XDEBUG, "Resetting CSQ Sliding Window map for: "
						+ esd.getEsdId() + " " + esd.getEsdName());
			}
			esd.resetSlidingWindowMaps();
		}

	}

	/**
	 * If the cluster has no primary time zone, a failure is logged and the JVM default zone is
	 * used.
	 */
	private  TimeZone getTimeZone() {
		TimeZone primaryTZ = ctz.getPrimaryTimezone();
		if (primaryTZ == null) {
			rtdmLog.log(
					"ModuleRunTimeFailure",
					new Object[] {
							"IAQ Real-time Reporting Subsystem",
							"Can't get primary time zone",
							new Exception("Primary Timezone is null") });
			// fall back to the local default time zone
			Calendar calendar = Calendar.getInstance();
			primaryTZ = calendar.getTimeZone();
		}
		return primaryTZ;
	}

	/**
	 * This is the server start time, not the last reset time. It is null when no server statistics
	 * are available.
	 */
	public Date getStartTime() {
		WFExecutionOverallStats wf = WFRealTimeDataManager.instance()
				.getDetailRealTimeServerUpStatistics();

		if (wf == null) {
			return null;
		}
		return new Date(wf.getServerStartTime());
	}

	// time the statistics were last reset
	public Date getIAQStartDateAndTime() {
		return startDateAndTime;
	}

	/**
	 * Returns null before the first reset. Otherwise it uses a short date and full time in the
	 * cluster's primary zone.
	 */
	public String getIAQStartDateAndTimeAsString() {
		if (startDateAndTime == null) {
			return null;
		}
		DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.FULL);
		fmt.setTimeZone(getTimeZone());
		String dataCollectSinceDate = fmt.format(startDateAndTime);
		return dataCollectSinceDate;
	}

	// ------------------------------------------------------------------------
	// public ContactListener methods
	// ------------------------------------------------------------------------

	// inbound contacts are only logged here; outbound contacts are passed on
	public synchronized void contactCreated(ContactEvent event) {
		if (isOBContactEvent(event)) {
			outboundContactCreated(event);
			return;
		}
		try {
			ContactCreatedEvent cCrEvt = getProperContactEventCastClass(event,
					ContactCreatedEvent.class);
			Contact c = cCrEvt.getContact();
			int contactId = c.getICDContactID();

			rtdmLog.debug("Ignoring contactCreated - "
					+ "Contact: "
					+ contactId
					+ " Contact Type:"
					+ getContactClass(event
							.getContactType()));
		} catch (Exception e) {
			rtdmLog.debug("contactCreated - "
					+ "exception while processing event", e);
		}
	}

    public synchronized void outboundContactCreated(ContactEvent event) {
		try {
			ContactCreatedEvent cCrEvt = getProperContactEventCastClass(event,
					ContactCreatedEvent.class);
			Contact c = cCrEvt.getContact();
			int contactId = c.getICDContactID();
			rtdmLog.debug("Ignoring outboundContactCreated - "
					+ "Contact: "
					+ contactId
					+ " Contact Type:"
					+ getContactClass(event
							.getContactType()));
		} catch (Exception e) {
			rtdmLog.debug(
					"outboundContactCreated - "
							+ "exception while processing event", e);
		}
	}

	public synchronized void contactQueued(ContactEvent event) {
		try {
			// Wait times are taken from the event's own timestamp, not the wall clock at
			// processing time.
			long currentTime = event.getTime().getTime();
			ContactQueuedEvent cQueEvt = getProperContactEventCastClass(event,
					ContactQueuedEvent.class);
			Contact c = cQueEvt.getContact();
			int contactId = c.getICDContactID();

			if (isOBContactEvent(event)) {
				outboundContactQueued(event);
				return;
			}

			int esdId = cQueEvt.getESDId();
			String agentID = cQueEvt.getAgentID();

			// abr is true when the contact is queued for a specific agent rather than a CSQ. It
			// selects both the log text and which record id is used when rebuilding the event.
			boolean abr = !cQueEvt.contactQInCSQ();
			String rsrcString = null;
			if (abr) {
				rsrcString = (", Agent: " + agentID);
			} else {
				rsrcString = (", CSQ: " + esdId);
			}

			rtdmLog.debug("contactQueued - " + "Contact: " + contactId
					+ rsrcString + " Contact Type:"
					+ getContactClass(event.getContactType())
					+ " appId:"
					+ c.getContactId());

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			String icdContactIdStr = c.getICDContactIDStr();

			// for a dummy contact, post contactQueued manually for a consult
			// contact that has not been handled yet
			if ((cIAQStats != null) && cIAQStats.isDummyContact()) {
				Vector consultConfData = cIAQStats.getConfToRPData();
				// A dummy contact with no consult data is dropped without touching any statistics.
				if (consultConfData.size() == 0) {
					rtdmLog.debug("contactQueued - " + "Contact: "
							+ contactId + rsrcString
							+ " Error: Contact is handled but has no consult "
							+ "contacts to RPs");
					return;
				}

				Contact consultCt = findNotHandledConsultConfToRPContact(
						consultConfData, contactIAQTable);
				if (consultCt != null) {
					rtdmLog
					.debug("Manually posting ContactQueued - "
							+ "Orig. Contact: "
							+ contactId
							+ rsrcString
							+ " Consult Contact:"
							+ consultCt
							.getICDContactID()
							+ " since orig ct is a dummy ct");
					// IMPORTANT to set the ContactQueued ced with the consult
					// contact's calling, called and redirect device data (the
					// event passed in is that of the original contact)
					if (abr) {
						int recordId = RsrcMgr.instance().getResource(
								agentID).getNumericID();
						CallContact appContact = (CallContact) consultCt
								.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact
									.getCallingNumber());
							ced
							.setCalledDevice(appContact
									.getCalledNumber());
							ced.setLastRedirectDevice(appContact
									.getLastRedirectedNumber());
						}
						// This re-enters contactQueued with an event built for the consult
						// contact. The method is synchronized, and Java monitors are reentrant, so
						// the nested call runs on the same lock. The return keeps the original
						// event from also being counted.
						contactQueued(new ContactQueuedEvent(consultCt,
								agentID, recordId, event.getContactType(),
								ced));
						return;
					}

					int recordId = RsrcMgr.instance().getEsdObject(
							esdId).getRecordID();
					CallContact appContact = (CallContact) consultCt
							.getAppContact();
					CallEventData ced = new CallEventData();
					if (appContact != null) {
						ced.setCallingDevice(appContact.getCallingNumber());
						ced.setCalledDevice(appContact.getCalledNumber());
						ced.setLastRedirectDevice(appContact
								.getLastRedirectedNumber());
					}
					contactQueued(new ContactQueuedEvent(consultCt, esdId,
							recordId, event.getContactType(), ced));
					return;
				} else {
					rtdmLog
					.debug("Ignoring ContactQueued - "
							+ "Orig. Contact: "
							+ contactId
							+ rsrcString
							+ " Consult Contact: null");
					return;
				}
			} else if (cIAQStats == null) {
				cIAQStats = contactIAQTable.get(contactId);
			}
			// check whether this contact is already handled
			if (cIAQStats != null && cIAQStats.getIsHandled()
					&& !isBlindTransferredCallLeg(event
							.getCallEventData())) {
				Vector consultConfData = cIAQStats.getConfToRPData();
				if (consultConfData.size() == 0) {
					rtdmLog.debug("contactQueued - " + "Contact: "
							+ contactId + rsrcString
							+ " Error: Contact is handled but has no consult "
							+ "contacts to RPs");
					return;
				}

				Contact consultCt = findNotHandledConsultConfToRPContact(
						consultConfData, contactIAQTable);
				if (consultCt != null) {
					// since this contact is queuing again, DeqAll flag drops
					// to false
					rtdmLog
					.debug("Manually setting the isDequeuedAll flag to false for ct:"
							+ contactId);
					// The flag is cleared on the original contact before the consult contact's
					// event is posted.
					cIAQStats.setIsDequeuedAll(false);

					rtdmLog.debug("Manually posting ContactQueued - "
							+ "Orig. Contact: " + contactId + rsrcString
							+ " Consult Contact:"
							+ consultCt.getICDContactID());
					if (abr) {
						int recordId = RsrcMgr.instance().getResource(
								agentID).getNumericID();
						CallContact appContact = (CallContact) consultCt
								.getAppContact();
						CallEventData ced = new CallEventData();
						if (appContact != null) {
							ced.setCallingDevice(appContact
									.getCallingNumber());
							ced
							.setCalledDevice(appContact
									.getCalledNumber());
							ced.setLastRedirectDevice(appContact
									.getLastRedirectedNumber());
						}
						contactQueued(new ContactQueuedEvent(consultCt,
								agentID, recordId, event.getContactType(),
								ced));
						return;
					}
					int recordId = RsrcMgr.instance().getEsdObject(
							esdId).getRecordID();
					CallContact appContact = (CallContact) consultCt
							.getAppContact();
					CallEventData ced = new CallEventData();
					if (appContact != null) {
						ced.setCallingDevice(appContact.getCallingNumber());
						ced.setCalledDevice(appContact.getCalledNumber());
						ced.setLastRedirectDevice(appContact
								.getLastRedirectedNumber());
					}
					contactQueued(new ContactQueuedEvent(consultCt, esdId,
							recordId, event.getContactType(), ced));
					return;
				}
			}

			// Overall stats are updated before the contact-type filter, so they include every
			// contact type. Only the per-agent and per-CSQ data below is limited to type 0.
			updateOverallStats(event, currentTime, contactIAQTable);
			cIAQStats = contactIAQTable.get(contactId); // a first queuing made the entry

			// only track data for inbound
			if (event.getContactType() != RIMgr.IAQ_CONTACT) {
				rtdmLog.debug("Ignoring contactQueued - " + "Contact: "
						+ contactId + rsrcString + " Contact Type: "
						+ getContactClass(event.getContactType())
						+ " because contact type is not applicable");
				return;
			}

			// Queuing again means the contact is no longer dequeued from every CSQ.
			cIAQStats.setIsDequeuedAll(false);

			// agent queuing
			if (abr) {
				AgentContacted agtContacted = cIAQStats
						.getContactedAgent(agentID);
				// The agent is first recorded with actOnEvents false. Later queued events for that
				// agent then return at the next check, so only the first event's time is kept.
				if (agtContacted == null) {
					cIAQStats.addContactedAgent(new AgentContacted(agentID,
							false, currentTime));
				} else if (!agtContacted.getActOnEvents()) {
					return;
				} else if (!agtContacted.getIsQueued()) {
					agtContacted.setLastTimeWaited(currentTime);
					agtContacted.setIsQueued(true);
				}
				return;
			}

			// CSQ queuing
			EsdContacted esdContacted = null;
			esdContacted = cIAQStats.getContactedEsd(esdId);

			// ESD entries with actOnEvents false are skipped entirely. An entry that is already
			// queued is also left alone, so a repeated queued event changes no counter.
			if (esdContacted == null || esdContacted.getActOnEvents()) {
				if (esdContacted != null && !esdContacted.getIsQueued()) {
					// check whether this is a blind transferred call leg
					boolean blindXfer = isBlindTransferredCallLeg(event
							.getCallEventData());

					EsdIAQStats eIAQStats = esdIAQTable.get(esdId);

					// a blind transferred call leg counts as a new contact
					if (blindXfer) {
						eIAQStats.incrementNumTotalContacts();
						EsdContacted ec = cIAQStats.getContactedEsd(esdId);
						if (ec != null) {
							ec.setHandledThisContact(false);
						}
					}

					eIAQStats.incrementNumWaitingContacts(c
							.getICDContactIDStr(), contactId);
					eIAQStats.setWaitingStartTime(icdContactIdStr,
							currentTime);

					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment num waiting for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Decrement num dequeued for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: setWaitingStartTime for ct: "
								+ icdContactIdStr + " CSQ:" + esdId);
					}
					// This branch re-queues a contact the CSQ has seen before. Decrementing the
					// dequeued count undoes the earlier dequeue, and total contacts only grow for
					// a blind-transferred leg. For example, a contact queues, dequeues and queues
					// again: total 1, waiting 1, dequeued 0.
					eIAQStats.decrementNumDequeuedContacts();
					eIAQStats.addAssociatedContact(contactId);
					esdContacted.setLastTimeWaited(currentTime);
					esdContacted.setIsQueued(true);

					publishAgentCSQStatistics(eIAQStats);
				}
				else if (esdContacted == null) {
					// This is the first time the contact is queued in this CSQ. It counts as one
					// new total and one waiting contact, and the wait clock starts at the event
					// time.
					cIAQStats.addContactedEsd(new EsdContacted(esdId,
							true, currentTime));
					EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
					eIAQStats.incrementNumTotalContacts();
					eIAQStats.incrementNumWaitingContacts(icdContactIdStr,
							contactId);
					rtdmLog.debug("ContactQueued calling addAssociatedContact contactId="
									+ contactId + ",esdId=" + esdId);
					eIAQStats.addAssociatedContact(contactId);
					eIAQStats.setWaitingStartTime(icdContactIdStr,
							currentTime);

					publishAgentCSQStatistics(eIAQStats);

					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment total cts for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: Increment num waiting for ct: "
								+ contactId + " CSQ:" + esdId);
						rtdmLog.debug(XDEBUG,
								"ContactQueued: setWaitingStartTime ct: "
								+ icdContactIdStr + " CSQ:" + esdId);
					}
				}
			}
		} catch (Exception e) {
			rtdmLog.debug("contactQueued - "
					+ "exception while processing event", e);
		}
	}

    /**
     * Records a contact queued to a CSQ or to an agent. Handled and dummy contacts are redirected
     * to a consult contact to an RP.
     */
    public synchronized void outboundContactQueued(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactQueuedEvent cQueEvt = getProperContactEventCastClass(event, ContactQueuedEvent.class);
            Contact c = cQueEvt.getContact();
            int contactId = c.getICDContactID();
            int esdId = cQueEvt.getESDId();
            String agentID = cQueEvt.getAgentID();
            // True when the contact is queued to an agent instead of a CSQ. This selects the
            // record ID and the branch used below.
            boolean abr = !cQueEvt.contactQInCSQ();
            String rsrcString = null;
            if (abr) {
                rsrcString = ", Agent: " + agentID;
            } else {
                rsrcString = ", CSQ: " + esdId;
            }
            rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString + " Contact Type:"
                + getContactClass(event.getContactType()));

            // This local shadows the instance field, so the outbound path reads CampaignIAQStats'
            // table. The dequeue handlers read the instance table instead.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            // A dummy contact never updates statistics itself. The queued event is re-posted for
            // the first consult contact not yet handled, and then the method returns.
            if (cIAQStats != null && cIAQStats.isDummyContact()) {
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString
                        + " Error: Contact is handled but has no consult contacts to RPs");
                    return;
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued - Orig. Contact: "
                            + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID()
                            + " since orig ct is a dummy ct");
                        if (abr) {
                            // The re-posted event carries the consult contact's calling, called
                            // and last-redirect numbers. They are left unset when it has no
                            // application contact.
                            int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            // Re-enters this method with the consult contact. Java monitors are
                            // reentrant, so the nested call runs under the lock already held.
                            outboundContactQueued(new ContactQueuedEvent(consultCt, agentID, recordId,
                                event.getContactType(), ced));
                        } else {
                            int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, esdId, recordId,
                                event.getContactType(), ced));
                        }
                    } else {
                        rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId + rsrcString
                            + " Consult Contact: null");
                        return;
                    }
                }
                return;
            } else {
                if (cIAQStats == null) {
                    cIAQStats = contactIAQTable.get(contactId);
                }
            }

            // The original was handled, so the queued event is redirected to a consult contact, as
            // for dummy contacts. Blind-transferred call legs are excluded and fall through to
            // normal processing.
            if (cIAQStats.getIsHandled() && !isBlindTransferredCallLeg(event.getCallEventData())) {
                /* This is a consultation call to an RP whose original call has been handled so need to post
                 * the ContactQueued event for the consultation call to the ESD since the event was not posted.
                 *
                 * If there are more than one Consult contact, find the first not Handled contact and post a
                 * ContactQueued event for that contact
                 */
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString
                        + " Error: Contact is handled but has no consult contacts to RPs");
                    return;
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        rtdmLog.debug("outboundContactQueued -- Manually setting the isDequeuedAll flag to false for ct:" + contactId);
                        // Cleared on the original before re-posting the queued event for its
                        // consult contact.
                        cIAQStats.setIsDequeuedAll(false);

                        rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued - Orig. Contact: "
                            + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID());
                        if (abr) {
                            int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, agentID, recordId,
                                event.getContactType(), ced));
                        } else {
                            int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, esdId, recordId,
                                event.getContactType(), ced));
                        }
                    } else {
                        rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId + rsrcString
                            + " Consult Contact: null");
                        return;
                    }
                }
                return;
            }

            // Update overall statistics before doing custom statistics because we
            // don't care what type or whether we act on the call event.

            updateOverallStats(event, currentTime, contactIAQTable);

            // Only contact type 0 changes the per-contact and per-ESD data. Overall statistics
            // were already updated above.
            if (event.getContactType() != RIMgr.IAQ_CONTACT) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring outboundContactQueued - Contact: " + contactId + rsrcString
                    + " Contact Type: " + getContactClass(event.getContactType())
                    + " because contact type is not applicable");
                return;
            }

            // Indicate that this contact was not dequeued all only after confirming the
            // contact type.
            cIAQStats.setIsDequeuedAll(false);

            if (abr) {
                AgentContacted agtContacted = cIAQStats.getContactedAgent(agentID);
                if (agtContacted == null) {
                    // event for new agent
                    cIAQStats.addContactedAgent(new AgentContacted(agentID,
                        false,
                        currentTime));
                } else if (agtContacted.getActOnEvents()) {
                    if (!agtContacted.getIsQueued()) {
                        agtContacted.setLastTimeWaited(currentTime);
                        agtContacted.setIsQueued(true);
                    }
                }
            } else {
                EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
                // Unknown ESDs and ESDs that act on events pass. For a known ESD, a queued event
                // while it is already queued changes nothing, so duplicates are no-ops.
                if (esdContacted == null || (esdContacted.getActOnEvents())) {
                    if ((esdContacted != null) && !esdContacted.getIsQueued()) {
                        EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment num waiting for ct: "
                                + contactId + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Decrement num dequeued for ct: "
                                + contactId + " CSQ:" + esdId);
                        }
                        // Re-queue to an ESD seen before: the earlier dequeue is reversed and the
                        // contact counts as waiting again. The total is not incremented a second
                        // time.
                        eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(), contactId);
                        eIAQStats.decrementNumDequeuedContacts();
                        esdContacted.setLastTimeWaited(currentTime);
                        esdContacted.setIsQueued(true);
                        publishAgentCSQStatistics(eIAQStats);
                    } else if (esdContacted == null) {
                        // event for new ESD
                        cIAQStats.addContactedEsd(new EsdContacted(esdId, true,
                            currentTime));
                        EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment total cts for ct: "
                                + contactId + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment num waiting for ct: "
                                + contactId + " CSQ:" + esdId);
                        }
                        // First queue to this ESD: the contact counts toward the total and waiting
                        // figures and is registered as associated with the ESD.
                        eIAQStats.incrementNumTotalContacts();
                        eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(),
                            contactId);
                        rtdmLog.debug("outboundContactQueued calling addAssociatedContact contactId=" + contactId + ",esdId=" + esdId);
                        eIAQStats.addAssociatedContact(contactId);
                        publishAgentCSQStatistics(eIAQStats);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is logged at debug level and swallowed, so callers never see it.
            // Updates made before the failure are kept.
            rtdmLog.debug("outboundContactQueued - exception while processing event", e);
        }
    }

    @Override
    public synchronized void contactDequeued(ContactEvent event) {
        try {
            ContactDequeuedEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cdEv.getESDId();

            // Outbound events are routed through outboundContactDequeued, which reaches the same
            // private overload as inbound events.
            if (isOBContactEvent(event)) {
                outboundContactDequeued(event);
                return;
            }
            rtdmLog.debug("contactDequeued - contact appId:" + c.getContactId());
            contactDequeued(contactId, cdEv.getContactType(), c.getICDContactIDStr(), esdId, event.getTime().getTime());
        } catch (Exception e) {
            rtdmLog.debug("contactDequeued - exception while processing event", e);
        }
    }

    /**
     * Shared dequeue handling for inbound and outbound events. Only contact type 0 is counted.
     */
    private synchronized void contactDequeued(int contactId, int contactType, String contactIdStr,
            int esdId, long currentTime) {
        try {
            rtdmLog.debug("contactDequeued - contact: " + contactId + ", ESD: " + esdId
                + " Contact Type:" + getContactClass(contactType));

            if (contactType != RIMgr.IAQ_CONTACT) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring contactDequeued - contact: " + contactId + ", ESD: " + esdId
                    + " Contact Type:" + getContactClass(contactType)
                    + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring ContactDequeued - contact: " + contactId
                    + " since contact does not exist in contact table");
                return;
            }

            // A handled contact redirects the dequeue to a consult contact. With no consult data,
            // processing falls through to the normal path, unlike outboundContactQueued, which
            // returns.
            if (cIAQStats.getIsHandled()) {
                /* If there are more than one Consult contact, find the first not Handled contact and post a
                 * ContactDequeued event for that contact
                 */
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("contactDequeued - Contact: " + contactId + ", ESD: " + esdId
                        + " ConfToRPData size is 0");
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                    rtdmLog.debug("Manually posting ContactDequeued - Orig. Contact: " + contactId + ", ESD: "
                        + esdId + " Consult Contact:" + consultCt.getICDContactID());
                    int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                    // Goes through the public handler. The consult contact is ignored there if it
                    // has no entry in the contact table.
                    contactDequeued(new ContactDequeuedEvent(consultCt, esdId, recordId, contactType));
                    return;
                    }
                }
            }

            EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
            // Only an ESD already recorded as queued for this contact is updated. Unknown ESDs and
            // repeated dequeues change nothing.
            if ((esdContacted == null) || esdContacted.getActOnEvents()) {
                // update the number of dequeued contacts in esd aggregated data map
                if ((esdContacted != null) && esdContacted.getIsQueued()) {
                    EsdIAQStats eIAQStats = esdIAQTable.get(Integer.valueOf(esdId));
                    eIAQStats.decrementNumWaitingContacts(contactIdStr);
                    // Set the waiting end time for this contact
                    eIAQStats.setWaitingEndTime(contactIdStr, currentTime);
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG, "ContactDequeued Decrement num waiting for ct: "
                            + contactId + " CSQ:" + esdId);
                        rtdmLog.debug(XDEBUG, "ContactDequeued Increment num dequeued for ct: "
                            + contactId + " CSQ:" + esdId);
                        rtdmLog.debug(XDEBUG, "ContactDequeued setWaitingEndTime for ct: "
                            + contactIdStr + " CSQ:" + esdId);
                    }
                    // Waited time accumulates per queue stint. For example, queued at 10000 ms and
                    // dequeued at 25000 ms adds 15000 ms.
                    esdContacted.increaseTimeWaiting(currentTime
                        - esdContacted.getLastTimeWaited());
                    eIAQStats.incrementNumDequeuedContacts();
                    eIAQStats.setCallDequeuedTime(contactId, currentTime);
                    esdContacted.setIsQueued(false);
                    publishAgentCSQStatistics(eIAQStats);
                }
            }

        } catch (Exception e) {
            rtdmLog.debug("contactDequeued - exception while processing event", e);
        }
    }

    /**
     * Outbound counterpart of contactDequeued, without the outbound check.
     */
    public synchronized void outboundContactDequeued(ContactEvent event) {
        try {
            ContactDequeuedEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cdEv.getESDId();

            contactDequeued(contactId, cdEv.getContactType(), c.getICDContactIDStr(), esdId,
                            event.getTime().getTime());
        } catch (Exception e) {
            rtdmLog.debug("outboundContactDequeued - exception while processing event", e);
        }
    }

    /**
     * Ends every queue stint of the contact, settles abandoned, dequeued and completed counts per
     * ESD, and may remove the contact's entry.
     */
    @Override
    public synchronized void contactDequeuedAll(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedAllEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();

            if (isOBContactEvent(event)) {
                outboundContactDequeuedAll(event);
                return;
            }
            rtdmLog.debug("contactDequeuedAll - contact appId:" + c.getContactId());

            rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " Contact Type:"
                + getContactClass(event.getContactType()));

            if (cdEv.getContactType() != RIMgr.IAQ_CONTACT) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring contactDequeuedAll - contact: " + contactId + " Contact Type:"
                    + getContactClass(event.getContactType())
                    + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId
                    + " since contact does not exist in contact table");
                return;
            }

            // One-shot flag: it suppresses exactly one dequeued-all event and is reset here.
            if (cIAQStats.getIgnoreContactDequeuedAllRetain()) {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId
                    + " since ignoreContactDequeuedAllRetain is set");
                cIAQStats.setIgnoreContactDequeuedAllRetain(false);
                return;
            }

            Vector consultConfData = cIAQStats.getConfToRPData();
            if (consultConfData.size() == 0) {
                rtdmLog.debug("contactDequeuedAll - Contact: " + contactId + " ConfToRPData size is 0");
            } else {
                // Marks the original while its consult contacts are dequeued-all on its behalf. It
                // is removed again as soon as the loop ends.
                undequeuedConfToRPContacts.add(contactId);

                boolean isQueuedConsultConfToRPExist = false;
                for (int i = 0; i < consultConfData.size(); i++) {
                    // The loop runs at most once per consult entry. Each recursive call ends by
                    // setting that consult contact's dequeued-all flag, so the next lookup moves
                    // on to another entry.
                    Contact consultCt = findNotDequeuedAllConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        isQueuedConsultConfToRPExist = true;
                        rtdmLog.debug("Manually posting ContactDequeuedAll - Orig. Contact: " + contactId
                            + " for Consult Contact:" + consultCt.getICDContactID());
                        contactDequeuedAll(new ContactDequeuedAllEvent(consultCt, cdEv.getReasonCode(),
                                                                       event.getContactType()));
                    }
                }
                // After the consult contacts, the original itself is marked dequeued-all. It is
                // dropped from the table if the call is already gone. When any consult contact was
                // processed, the original gets no per-ESD accounting of its own.
                undequeuedConfToRPContacts.remove(contactId);
                cIAQStats.setIsDequeuedAll(true);
                if (cIAQStats.getIsDisconnected()) {
                    rtdmLog.debug("ContactDequeuedAll - removing contact: " + contactId + " from table");
                    contactIAQTable.remove(contactId);
                }
                if (isQueuedConsultConfToRPExist) {
                    return;
                }
            }

            // Reason 99 returns before the dequeued-all flag is set, so such contacts keep their
            // previous flag.
            if (cdEv.getReasonCode() == 99) {
                rtdmLog.debug("Ignoring ContactDequeuedAllEvent for reason code - CONTACT_CLEARED");
                return;
            }

            cIAQStats.setIsDequeuedAll(true);

            Vector contactedEsds = cIAQStats.getContactedEsds();
            Enumeration e = contactedEsds.elements();
            EsdIAQStats eIAQStats = null;
            while (e.hasMoreElements()) {
                // Each acted-on ESD is published below, whether or not its counters changed.
                EsdContacted esdContacted = (EsdContacted) e.nextElement();

                if (esdContacted == null || (esdContacted.getActOnEvents())) {
                    int esdId = esdContacted.getEsdId();
                    eIAQStats = esdIAQTable.get(Integer.valueOf(esdId));

                    if (esdContacted.getIsQueued()) {
                        eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
                        eIAQStats.setWaitingEndTime(c.getICDContactIDStr(), currentTime);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll Decrement num waiting for ct: " + contactId
                                + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll setWaitingEndTime for ct: "
                                + c.getICDContactIDStr() + " CSQ:" + esdId);
                        }
                        esdContacted.increaseTimeWaiting(currentTime
                            - esdContacted.getLastTimeWaited());
                        // A consult-to-RP contact that is unhandled and dequeued-all with reason 1
                        // counts as abandoned here. It can then also count as dequeued below.
                        if (!esdContacted.getHandledThisContact() && (!cIAQStats.getIsHandled())) {
                            if (cIAQStats.getIsConfToRPContact()) {
                                if (cdEv.getReasonCode() == 1) {
                                    rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num Abandoned for ct: "
                                        + contactId + " CSQ: " + esdId);
                                    eIAQStats.incrementNumAbandonedContacts();
                                    eIAQStats.setCallAbandonedTime(contactId, currentTime);
                                }
                            }
                        }
                        // Reason 0 or 3 always counts as a dequeue. Reason 1 counts only for ESDs
                        // that did not handle the contact. Otherwise an unhandled, disconnected
                        // contact counts as abandoned.
                        if ((!esdContacted.getHandledThisContact() && cdEv.getReasonCode() == 1)
                            || (cdEv.getReasonCode() == 0)
                            || (cdEv.getReasonCode() == 3)) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num dequeued for ct: " + contactId
                                    + " CSQ:" + esdId);
                            }
                            eIAQStats.incrementNumDequeuedContacts();
                            eIAQStats.setCallDequeuedTime(contactId, currentTime);
                        } else if (!cIAQStats.getIsHandled() && cIAQStats.getIsDisconnected()) {
                            // there was interaction and the customer went away without being handled
                            eIAQStats.incrementNumAbandonedContacts();
                            eIAQStats.setCallAbandonedTime(contactId, currentTime);
                        }
                        esdContacted.setIsQueued(false);
                    }
                    int esdHandling = cIAQStats.getEsdHandling();
                    // Completion is counted for every ESD other than the handling one once the
                    // contact is handled or disconnected, and for all ESDs on reason 3 when the
                    // contact was not handled.
                    if (((esdId != esdHandling) && (cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected()))
                        || (cdEv.getReasonCode() == 3 && !cIAQStats.getIsHandled())) {
                        eIAQStats.incrementNumCompletedContacts();
                        rtdmLog.debug("contactConferenced calling removeAssociatedContact contactId=" + contactId + "esdId=" + esdId);
                        eIAQStats.removeAssociatedContact(contactId);
                        long x = eIAQStats.getAvgWaitDuration();
                        long y = esdContacted.getTimeWaiting();
                        long z = eIAQStats.getNumCompletedContacts();
                        // Running mean updated in place: z already counts this contact, because
                        // the completed count was incremented above. For example, an average of
                        // 20000 ms over 3 contacts plus a new wait of 40000 ms gives z = 4, and
                        // 20000 - (20000 - 40000) / 4 = 25000. Long division truncates toward
                        // zero. When z is 0, the single wait becomes the average.
                        eIAQStats.setAvgWaitDuration(z == 0 ? y : x - (x - y) / z);
                        long lngst = eIAQStats.getLongestWaitDuration();
                        eIAQStats.setLongestWaitDuration(((y > lngst) ? y : lngst));
                    }
                    publishAgentCSQStatistics(eIAQStats);
                }
            }

            // On reason 3, an unhandled contact that reached at least one ESD is marked as queued.
            // This keeps it in the table below even when disconnected.
            if ((contactedEsds.size() > 0)
                && (cdEv.getReasonCode() == 3)
                && !cIAQStats.getIsHandled()) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("contactDequeuedAll - setting was queued to true");
                }
                cIAQStats.setWasQueued(true);
            }

            // The entry is removed only once the contact has disconnected and was never marked as
            // queued.
            if (cIAQStats.getIsDisconnected() && !cIAQStats.getWasQueued()) {
                rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " removed from table");
                contactIAQTable.remove(Integer.valueOf(contactId));
            }
        } catch (Exception e) {
            rtdmLog.debug("contactDequeuedAll - exception while processing event", e);
        }
    }

    // Publishes the CSQ statistics only while resources are logged in
    private void publishAgentCSQStatistics(EsdIAQStats eIAQStats) {
        if (eIAQStats.nResourcesLoggedIn > 0) {
            publishUpdateAgentCSQForResourceIds(eIAQStats, eIAQStats.getEsdName(), eIAQStats.getResourceIds());
        }
    }

    /**
     * Interface method for reporting DequeuedAll contact events the RM/CM
     *
     * @param event The ContactDequeuedAllEvent
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                value= "BC_UNCONFIRMED_CAST",
                justification = "Cast to proper event")
    public synchronized void outboundContactDequeuedAll(ContactEvent event)
    {
        try
        {
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv =
                ContactDequeuedAllEvent.class.cast(event);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();

            rtdmLog.debug("outboundContactDequeuedAll - contact: " + contactId
                + " Contact Type:"
                + getContactClass(event.getContactType()));

            // This local table shadows the contactIAQTable field, so outbound contacts are looked
            // up in and removed from the table returned by CampaignIAQStats, never from this
            // instance's table.
            Map<Integer, ContactIAQStats> contactIAQTable =
                    CampaignIAQStats.getContactIAQTable();

            /*
            * Only contact type 0 is processed
            */
            if(cdEv.getContactType() != RIMgr.IAQ_CONTACT)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll " +
                       "- contact: " + contactId + " Contact Type:"
                        + getContactClass(event.getContactType()) +
                        " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if(cIAQStats == null)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll - contact: " + contactId +
                   " since contact does not exist in contact table");
                return;
            }

            /*
             * While the conference legs of this contact are examined, the
             * contact is kept in undequeuedConfToRPContacts.
             */
            Vector consultConfData = cIAQStats.getConfToRPData();

            if(consultConfData.size() == 0)
            {
                rtdmLog.debug("outboundContactDequeuedAll - "
                    + "Contact: " + contactId + " ConfToRPData size is 0");
            }
            else
            {
                // The contact id is held in the shared set only while its consult conference legs
                // are searched. Both exits of this branch remove it again.
                undequeuedConfToRPContacts.add(contactId);

                Contact consultCt =
                    findNotDequeuedAllConsultConfToRPContact(consultConfData,
                        contactIAQTable);

                /**
                * If a consult conference leg has not been dequeued yet,
                * manually post a DequeuedAll event for it and stop here.
                */
                if(consultCt != null)
                {
                    // The original is marked dequeued before the consult leg's event is posted, so
                    // it is already flagged while that event is handled. Its own ESD statistics
                    // are left untouched on this path.
                    cIAQStats.setIsDequeuedAll(true);
                    rtdmLog.debug("outboundContactDequeuedAll -- Manually posting"
                            + " ContactDequeuedAll - Orig. Contact: "
                            + contactId + " for Consult Contact:" +
                            consultCt.getICDContactID());
                    // The consult leg gets a synthetic DequeuedAll that reuses this event's reason
                    // code and contact type.
                    contactDequeuedAll(new ContactDequeuedAllEvent(consultCt,
                           cdEv.getReasonCode(),event.getContactType()));

                    if(cIAQStats.getIsDisconnected())
                    {
                        rtdmLog.debug("outboundContactDequeuedAll - "
                            + "removing contact: " + contactId + " from table");
                        // The entry is dropped only if the contact is already disconnected.
                        // Otherwise it stays so that later events can still find it.
                        contactIAQTable.remove(contactId);
                    }
                    undequeuedConfToRPContacts.remove(contactId);
                    return;
                }
                else
                {
                    undequeuedConfToRPContacts.remove(contactId);
                }
            }

            cIAQStats.setIsDequeuedAll(true);

            Vector contactedEsds = cIAQStats.getContactedEsds();
            Enumeration e = contactedEsds.elements();

            /**
            * Retrieve all ESDContacted for the contact and operate on
            * each contacted ESD separately
            */
            while(e.hasMoreElements())
            {
                EsdContacted esdContacted = (EsdContacted)e.nextElement();
                /*
                * skip contacted ESDs that do not act on events
                */
                if(esdContacted != null && esdContacted.getActOnEvents() ==
                														false)
                    continue;
                int esdId = esdContacted.getEsdId();
                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);

                if(esdContacted.getIsQueued())
                {
                    // The guard avoids building the message string when XDEBUG is off.
                    if(rtdmLog.isEnabled(XDEBUG))
                    {
                        rtdmLog.debug(XDEBUG,
                            "outboundContactDequeuedAll Decrement num waiting for ct: "
                            + contactId + " CSQ:" + esdId
                        );
                    }

                    eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
                    // Event times are epoch milliseconds, so this adds the milliseconds spent
                    // queued since the last wait mark. Example: last mark 5000, event at 8000 adds
                    // 3000.
                    esdContacted.increaseTimeWaiting(
                            currentTime - esdContacted.getLastTimeWaited());
                    /*
                    * Contacts that were not handled on this ESD with reason
                    * code 1, and all contacts with reason code 0, count as
                    * dequeued. Otherwise a contact that was neither handled
                    * nor still connected counts as abandoned.
                    */
                    if((!esdContacted.getHandledThisContact() &&
                        (cdEv.getReasonCode() == 1)) ||
                        (cdEv.getReasonCode() == 0))
                    {

                        if(rtdmLog.isEnabled(XDEBUG))
                        {
                            rtdmLog.debug(XDEBUG,
                                "outboundContactDequeuedAll Increment num dequeued for ct: "
                                + contactId + " CSQ:" + esdId
                            );
                        }
                        eIAQStats.incrementNumDequeuedContacts();
                    }
                    else if((cIAQStats.getIsHandled() == false)
                    	&&  (cIAQStats.getIsDisconnected() == true))
                    {
                    	eIAQStats.incrementNumAbandonedContacts();
                    	eIAQStats.setCallAbandonedTime(contactId,currentTime);
                    }
                    // Clearing the queued flag makes the waiting count drop at most once per
                    // contacted ESD, even if DequeuedAll arrives again for the same contact.
                    esdContacted.setIsQueued(false);
                }

                int esdHandling = cIAQStats.getEsdHandling();

                // Java groups this as (A && B) || C. A completion is counted on an ESD other than
                // the handling one once the contact is handled or disconnected. With reason code 3
                // and no handling, it is counted on every acted-on ESD, including the handling
                // one.
                if((esdId != esdHandling) &&
                	(cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected())
                	|| (cdEv.getReasonCode() == 3 && !cIAQStats.getIsHandled())
                )
                {
                	eIAQStats.incrementNumCompletedContacts();
                	rtdmLog.debug("outboundContactDequeuedAll calling removeAssociatedContact contactId="
                	    + contactId + ",esdId=" + esdId);
                	eIAQStats.removeAssociatedContact(contactId);

                    long x = eIAQStats.getAvgWaitDuration();
                    long y = esdContacted.getTimeWaiting();
                    long z = eIAQStats.getNumCompletedContacts();
                    // Running average updated in place, with z already counting this completion.
                    // Example: x=10, y=20, z=2 gives 10 - (10-20)/2 = 15. Integer division
                    // truncates toward zero, so the result can be off by up to one unit per
                    // update. When z is 0, the single wait y becomes the average.
                    eIAQStats.setAvgWaitDuration(
                        (z == 0) ? y : (x - ((x - y)/z)));

                    long lngst = eIAQStats.getLongestWaitDuration();
                    eIAQStats.setLongestWaitDuration(((y > lngst)? y : lngst));
                }

               // Published for every ESD that acts on events, whether or not any counter changed.
               publishAgentCSQStatistics(eIAQStats);

            }// end while

            /*
             * Ended with reason code 3 without being handled: mark the
             * contact as having been queued.
             */
            if(contactedEsds.size() >0 &&  ((cdEv.getReasonCode() == 3) && !cIAQStats.getIsHandled() ))
            {
                if(rtdmLog.isEnabled(DEBUG))
                    rtdmLog.debug("outboundContactDequeuedAll - setting was queued to true");
                cIAQStats.setWasQueued(true);
            }
        }
        catch (Exception e)
        {
            rtdmLog.debug("outboundContactDequeuedAll - exception while "
                + "processing event", e);
        }
    }

    /**
     * Interface method for reporting contactPresented contact events
     * the RM/CM. Updates the corresponding ContactIAQStats and
     * ResourceIAQStats objects.
     * Outbound contacts are processed in outboundContactPresented().
     *
     * @param event The ContactPresentedEvent
     */
    @Override
    public synchronized void contactPresented(ContactEvent event)
    {
        // Outbound events are routed away before any cast to ContactPresentedEvent.
        if(isOBContactEvent(event))
        {
            outboundContactPresented(event);
            return;
        }
        try
        {
            long currentTime = event.getTime().getTime();
            ContactPresentedEvent cpEv = getProperContactEventCastClass(
                 event, ContactPresentedEvent.class);

            Contact c = cpEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cpEv.getESDId();
            CallEventData callEventData=cpEv.getCallEventData();

            boolean isRsrcCTIPort = isResourceCTIPort(event);

            // For a CTI port the resource is a plain String. Otherwise it is a Resource whose ID
            // is used, so every map lookup below is keyed by a String.
            String rsrcStr = (isRsrcCTIPort) ? (String)cpEv.getResource() :
                ((Resource)cpEv.getResource()).getID();

            rtdmLog.debug("contactPresented - contact: " + contactId
                + ", resource: " + rsrcStr + ", ESD: " + esdId
                + " Contact Type:"
                + getContactClass(event.getContactType()));

            if(isRsrcCTIPort)
            {
                /*
                 * Only IAQ calls delivered to the CTI Port are processed.
                 */

                 if(cpEv.getContactType() != RIMgr.IAQ_CONTACT)
                 {
                     rtdmLog.debug("Ignoring contactPresented - contact: "
                         + contactId
                         + ", resource: " + rsrcStr + ", ESD: " + esdId
                         + " Contact Type:"
                         + getContactClass(event.getContactType()) +
                         " because resource is CTI port and contact type " +
                         "is not IAQ");
                     return;
                 }

                // The first presentation to the CTI port creates the entry with the event time as
                // its creation time.
                if(contactIAQTable.get(contactId) == null)
                {
                     rtdmLog.debug("Adding contact: " + contactId
                         + " to table");

                    ContactIAQStats newIAQStats =
                         new ContactIAQStats(contactId, currentTime);

                    contactIAQTable.put(contactId, newIAQStats);
                }
                else
                {
                    /**
                    * The contact already exists in the contactIAQTable.
                    * If a consult contact completed at the CTI port is
                    * found, post a contactPresented event for it.
                    */
                    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
                    Contact consultCt =
                        findConsultConfToRPCompletedAtCTIPortContact(
                        cIAQStats.getConfToRPData(), contactIAQTable);
                    if(consultCt != null)
                    {
                        rtdmLog.debug("Manually posting contactPresented - "
                            + "Orig. Contact: " + contactId
                            + " with Consult Contact: "
                            + consultCt.getICDContactID());
                        CallContact appContact = (CallContact)consultCt.
                            getAppContact();
                        CallEventData ced = new CallEventData();
                        if(appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(
                                appContact.getLastRedirectedNumber());
                        }
                        // The synthetic event carries the consult contact, the same CTI port
                        // resource and redirect flag, and -1 in place of the ESD. Only the calling
                        // and last redirect numbers are copied into the new call data, and only
                        // when the consult contact has an application contact.
                        ContactPresentedEvent newEv = new ContactPresentedEvent(
                            consultCt, cpEv.getResource(),
                            cpEv.getContactType(),
                            cpEv.getConsultCallID(), -1, cpEv.getIsRedirectFromWF(), ced
                        );
                        // Intrinsic locks are reentrant, so this recursive call on the same thread
                        // re-enters the synchronized method without blocking.
                        contactPresented(newEv);
                    }
                    else
                    {
                    	 ContactIAQStats cStats = contactIAQTable.get(contactId);
                        cStats.setTimePresentedToCtiPort(currentTime);

                        /**
                        * A contact redirected from the workflow starts
                        * without the previously contacted ESDs.
                        */
                        if(cpEv.getIsRedirectFromWF())
                        {
							rtdmLog.debug("removing all contacted esds");
                            cStats.removeAllContactedEsds();
                        }

                        // A contact that was never queued takes its creation time from this CTI
                        // port presentation. A queued contact keeps its earlier creation time.
                        if(!(cStats.getWasQueued()))
                        {
							rtdmLog.debug("Setting time created in contactPresented");
                            cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
                        }

                        rtdmLog.debug("Ignoring contactPresented - contact: "
                            + contactId + ", resource: " + rsrcStr
                            + ", ESD: " + esdId
                            + " Contact Type:"
                            + getContactClass(event.getContactType()) +
                            " because contact already exist");
                        return;
                    }
                }
            }
            else // contact presented to a resource
            {
                Resource r = (Resource)cpEv.getResource();

                /*
                 * Contact types 2 and 3 and blind transferred call legs
                 * are tracked in the contactIAQTable.
                 */
                if(cpEv.getContactType() == RIMgr.PRIMARY_CONSULT_CONTACT ||
                   cpEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT ||
                   isBlindTransferredCallLeg(callEventData))
                {
                    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
                    if(cIAQStats != null)
                    {
                    	 /**
                        * For a handled contact, if a consult contact
                        * completed at the CTI port is found, post a
                        * contactPresented event for it.
                        */
                        if(cIAQStats.getIsHandled())
                    	{
                            Contact consultCt =
                                findConsultConfToRPCompletedAtCTIPortContact(
                                cIAQStats.getConfToRPData(), contactIAQTable);
                            if(consultCt != null)
                            {
                                rtdmLog.debug("Manually posting contactPresented "
                                    + "- Orig. Contact: "
                                    + contactId + " with Consult Contact: "
                                    + consultCt.getICDContactID());
                                CallContact appContact = (CallContact)consultCt.
                                    getAppContact();
                                CallEventData ced = new CallEventData();
                                if(appContact != null)
                                {
                                    ced.setCallingDevice(appContact.getCallingNumber());
                                    ced.setLastRedirectDevice(
                                        appContact.getLastRedirectedNumber());
                                }
                                ContactPresentedEvent newEv = new ContactPresentedEvent(
                                    consultCt, r,
                                    cpEv.getContactType(),
                                    cpEv.getConsultCallID(), -1, false, ced
                                );
                                contactPresented(newEv);


                                return;
                            }
                    	}

                        /*
                         * The contact was already presented to this resource.
                         */
                        if(cIAQStats.isResourcePresented(rsrcStr))
                        {
                          rtdmLog.debug("ContactPresented event for contact: " +
                              contactId + " being ignored by ICD_RTDM");
                          return;
                        }
                    }

                    /*
                     * Create a contact stats entry for the contact.
                     */
                    if(isRsrcCTIPort &&
                        (cpEv.getContactType() == RIMgr.IAQ_CONTACT))
                    {
                        ContactIAQStats newIAQStats =
                            new ContactIAQStats(contactId, currentTime);

                        contactIAQTable.put(contactId, newIAQStats);

                        return;
                    }

                    // Type 2 updates the existing entry and does not create one. This branch
                    // expects that the contact was already recorded.
                    if(cpEv.getContactType() == RIMgr.PRIMARY_CONSULT_CONTACT)
                    {
                        /*
                         * Updates the existing entry.
                         */
                        cIAQStats.setIsPresented(true);
                        cIAQStats.addResourcePresented(rsrcStr);

                       rtdmLog.debug("ContactPresented event for contact: " +
                           contactId + " setting time first presented to " + "resource" + cpEv.getTime());

                        // Set on every new resource this type 2 contact is presented to, so it
                        // holds the latest such time.
                        cIAQStats.setTimeFirstPresentedToResource(
                                cpEv.getTime().getTime()
                        );

                        ResourceIAQStats rIAQStats =
                                resourceIAQMap.get(rsrcStr);

                        // A resource with no statistics entry is skipped without counting.
                        if(rIAQStats != null)
                        {
                            rIAQStats.incrementNumPresentedContacts();
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                        }

                    }
                    else if(cpEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT)
                    {
                        /*
                         * Creates and inserts a new entry.
                         */

                        ContactIAQStats newIAQStats =
                            new ContactIAQStats(contactId, currentTime);

                        // This replaces any earlier entry for the same contact id with a fresh
                        // one.
                        contactIAQTable.put(contactId, newIAQStats);


                        newIAQStats.setIsPresented(true);
                        newIAQStats.addResourcePresented(rsrcStr);
                        newIAQStats.setResourcePresentedSecondary(rsrcStr);


                        /*
                         * On a primary extension the contact counts as
                         * presented to the resource.
                         */
                        if(r.getContactExtType(contactId) == 1)
                        {
                            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                            if(rIAQStats != null)
                            {
                                rIAQStats.incrementNumPresentedContacts();
                                rIAQStats.incrementNumPresentedAssociatedContacts();
                            }
                        }
                        else
                        {
                          rtdmLog.debug("contactPresented - on Secondary Line " +
                            "to Resource:" + rsrcStr);
                          newIAQStats.setContactOnSecLine(true);
                          newIAQStats.addContactOnSecLineAgents(r.getID());
                        }
                    }
                    else if( isBlindTransferredCallLeg(callEventData) && cpEv.getContactType() == RIMgr.IAQ_CONTACT)
                    {

                    	ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                    	if(rIAQStats != null)
                    	{
                    		//Blind transferred contacts on this resource
                    		rIAQStats.incrementNumPresentedContacts();
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                    	}
                    }
                    return;

                }
                else if(cpEv.getContactType() == RIMgr.NON_IAQ_CONTACT && cpEv.getOriginatorId() != null
                        && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null)
                {
					rtdmLog.debug("contactPresented - contact: " +
                        contactId + ", resource: " + rsrcStr +", ESD: " + esdId + " Contact Type:"
                        + getContactClass(event.getContactType()) +
                        ".Adding to contactNONIAQTable. Originator is: "
						+ cpEv.getOriginatorId());
					ContactIAQStats newNONIAQStats = new ContactIAQStats(contactId, currentTime);
					contactNONIAQTable.put(contactId, newNONIAQStats);
					newNONIAQStats.addResourcePresented(rsrcStr);

					if(r.getContactExtType(contactId) != 1)
					{
					  rtdmLog.debug("contactPresented - on Secondary Line " +
						"to Resource:" + rsrcStr);

					  newNONIAQStats.setContactOnSecLine(true);
					  newNONIAQStats.addContactOnSecLineAgents(r.getID());
					}

					return;
				}
				else
                {
				   rtdmLog.debug("Ignoring contactPresented - contact: " + contactId
                    + ", resource: " + rsrcStr + ", ESD: " + esdId
                    + " Contact Type:"
                    + getContactClass(event.getContactType()) +
                    " because contact type is not applicable. Originator is"
					+ cpEv.getOriginatorId());
				   return;
                }
            }
        }
        catch (Exception e)
        {
            rtdmLog.debug("contactPresented - exception while processing " +
                "event", e);
        }
    }

    /**
     * A null CallEventData counts as not blind transferred.
     */
    private boolean isBlindTransferredCallLeg(CallEventData callEventData){
    	return callEventData!=null && callEventData.isBlindTransferredCallLeg();
    }
    
     
    /**
     * Tracks an outbound contact being presented to either the CTI port or an agent resource. Any
     * exception is logged at debug level and the event is dropped. State changed before the
     * failure stays as it is.
     */
    public synchronized void outboundContactPresented(ContactEvent event) {
        ContactPresentedEvent cpEv = getProperContactEventCastClass(event, ContactPresentedEvent.class);
        Contact c = cpEv.getContact();
        // This is the rmcm CallContact, not the com.cisco.call.CallContact imported above, which
        // is used for the app contact.
        com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
        int acmiContactType = cct.getOutboundCallType();
        // Calls of outbound type 18 go entirely to outboundRsrvContactPresented and skip all logic
        // below.
        if (acmiContactType == 18) {
            outboundRsrvContactPresented(event);
            return;
        }
        try {
            long currentTime = event.getTime().getTime();
            int contactId = c.getICDContactID();
            int esdId = cpEv.getESDId();

            boolean isRsrcCTIPort = isResourceCTIPort(event);
            // For the CTI port the event's resource is a plain String. Otherwise it is a Resource
            // and its ID is used as the key.
            String rsrcStr = isRsrcCTIPort ? (String) cpEv.getResource() : ((Resource) cpEv.getResource()).getID();
            rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()));

            // All lookups and puts in this method go to the table shared through CampaignIAQStats,
            // not to the field.
            Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
  
            //If the resource is the CTI port, only contact type 0 is tracked;
            //   all other events sent to the ctiport are ignored
            if (isRsrcCTIPort) {

                if (cpEv.getContactType() != RIMgr.IAQ_CONTACT) {
                    rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because resource is CTI port and contact type is not IAQ");
                    return;
                }

                // The first presentation to the CTI port creates the contact entry with the event
                // time. Later presentations only update that entry.
                if (contactIAQTable.get(contactId)== null) {

                    rtdmLog.debug("outboundContactPresented -- Adding contact: " + contactId + " to table");

                    ContactIAQStats newIAQStats = new ContactIAQStats(contactId,currentTime);
                    contactIAQTable.put(contactId, newIAQStats);
                    return;
                }

                //Need to check here if there was a conference to resource type
                //   completed at CTI port for this call still active.
                //   If so, need to post a contactPresented on behalf of the agent but
                //   with new consult conferenceID.
                ContactIAQStats cIAQStats  = contactIAQTable.get(contactId);
                // A conference to a resource that completed at the CTI port turns this into a
                // presentation of the consult contact. The original contact is not processed
                // further.
                Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                if ( consultCt != null ) {
                    rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                    //Get the ref to the appContact so that we can get to the calling/redirected numbers
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData(); 
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    // The rebuilt event carries the consult contact and the calling and redirect
                    // numbers taken from its app contact. If there is no app contact, those fields
                    // stay empty.
                    ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt,cpEv.getResource(),cpEv.getContactType(),cpEv.getConsultCallID(),-1,cpEv.getIsRedirectFromWF(),ced);
                    contactPresented(newEv);
                    return;
                }

                ContactIAQStats cStats = contactIAQTable.get(contactId);
                cStats.setTimePresentedToCtiPort(currentTime);
                // A redirect from the workflow clears the ESDs already contacted for this call.
                if (cpEv.getIsRedirectFromWF()) {
                    rtdmLog.debug("outboundContactPresented -- removing all contacted esds");
                    cStats.removeAllContactedEsds();
                }

                // If the call wasn't queued, use the time it was presented to the
                //   ctiport as its creation time; otherwise keep the queue time.
                if (!cStats.getWasQueued()) {
                    rtdmLog.debug("outboundContactPresented -- Setting time created in contactPresented");
                    cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
                }
            
                // The entry has already been updated above. Only further processing is skipped.
                rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact already exist");
                return;
            }
  
            Resource r = (Resource) cpEv.getResource();

            //Contact types other than 2 and 3 are only tracked when the contact comes
            //   from a known originator resource or is a blind transferred call leg
            if (cpEv.getContactType() != RIMgr.PRIMARY_CONSULT_CONTACT && cpEv.getContactType() != RIMgr.SECONDARY_CONSULT_CONTACT) {
                if (cpEv.getContactType() == RIMgr.NON_IAQ_CONTACT && cpEv.getOriginatorId() != null
                        && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null) {
                    rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + ".Adding to contactNONIAQTable. Originator is: " + cpEv.getOriginatorId());
                    ContactIAQStats newNONIAQStats = new ContactIAQStats(contactId,currentTime);
                    // The entry is put into the map before it is filled in. All of this runs under
                    // the instance lock.
                    contactNONIAQTable.put(contactId,newNONIAQStats);
                    newNONIAQStats.addResourcePresented(rsrcStr);
                    // An extension type other than 1 marks the contact as on an agent's secondary
                    // line.
                    if(r.getContactExtType(contactId) != 1){
                       //This an agent secondary line call
                       rtdmLog.debug("outboundContactPresented - on Secondary Line to Resource:"+rsrcStr);
                       newNONIAQStats.setContactOnSecLine(true);
                       newNONIAQStats.addContactOnSecLineAgents(r.getID());
                    }
                    return;
                }

                // A blind transferred leg counts as an offer for the resource, and the contact is
                // associated with it. No contact entry is created for it.
                if (isBlindTransferredCallLeg(cpEv.getCallEventData()) && cpEv.getContactType() == RIMgr.IAQ_CONTACT) {
                    rtdmLog.debug("outboundContactPresented -- blind transferred call leg: " + rsrcStr);
                    ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundOfferedContacts();
                        rIAQStats.addOutboundAssociatedContacts(contactId);
                        if (!workingOBAgents.contains(rsrcStr)) {
                            workingOBAgents.add(rsrcStr);
                            rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(cpEv.getContactType()) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
                        }
                        return;
                    }
                    rtdmLog.debug("outboundContactPresented -- ResourceIAQStats are null, hence not incrementing NumOutboundActiveOfferedContacts, in blind transferred call leg: " + rsrcStr);
                    return;
                }

                rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            if (cIAQStats != null) {
                //Check if the campaign contact has already been handled, and
                //   if so check to see if this event is a manipulated
                //   event from a completed consult call to ctiPort.  If it is,
                //   then do not ignore it
                if (cIAQStats.getIsHandled()) {
                    //Need to check here if there was a conference to resource type
                    //   completed at CTI port for this call still active.
                    //   If so, need to post a contactPresented on behalf of the agent but
                    //   with new consult conferenceID.
                    Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                    if ( consultCt != null ) {
                        rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                        //Get the ref to the appContact so that we can get to the calling/redirected numbers
                        CallContact appContact = (CallContact) consultCt.getAppContact();
                        CallEventData ced = new CallEventData(); 
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt,r,cpEv.getContactType(),cpEv.getConsultCallID(),-1,false,ced);
                        // This recurses into this method with the consult contact and the agent
                        // resource. The redirect flag is forced to false.
                        outboundContactPresented(newEv);
                        return;
                    }
                }
                //Check to see if we've already seen this event for this resource/contact combo
                if (cIAQStats.isResourcePresented(rsrcStr)) {
                    rtdmLog.debug("outboundContactPresented -- ContactPresented event for contact: " + contactId + " being ignored by ICD_RTDM");
                    return;
                }
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

            if (isRsrcCTIPort && cpEv.getContactType() == RIMgr.IAQ_CONTACT) {
                cIAQStats = new ContactIAQStats(contactId,currentTime);
                contactIAQTable.put(contactId,cIAQStats);
                return;
            }

            if (cpEv.getContactType() == RIMgr.PRIMARY_CONSULT_CONTACT && cIAQStats == null) {
                cIAQStats = new ContactIAQStats(contactId,currentTime);
                contactIAQTable.put(contactId,cIAQStats);
            }
            if (cpEv.getContactType() == RIMgr.PRIMARY_CONSULT_CONTACT) {
                cIAQStats.setIsPresented(true);
                cIAQStats.addResourcePresented(rsrcStr);
                // Agent outbound calls are not counted as offered to the resource.
                if (rIAQStats != null && !cct.isAgentOutbound())
                    rIAQStats.incrementNumOutboundOfferedContacts();
            } else if (cpEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT) {
                // Type 3 always replaces any existing entry for the contact with a fresh one.
                cIAQStats = new ContactIAQStats(contactId,currentTime);
                contactIAQTable.put(contactId,cIAQStats);
                cIAQStats.setIsPresented(true);
                cIAQStats.addResourcePresented(rsrcStr);
                cIAQStats.setResourcePresentedSecondary(rsrcStr);
                // A secondary line call returns here. It skips the offered count and the working
                // agent list.
                if(r.getContactExtType(contactId) != 1){
                   //This an agent secondary line call
                   rtdmLog.debug("outboundContactPresented - on Secondary Line to Resource:"+rsrcStr);
                   cIAQStats.setContactOnSecLine(true);
                   cIAQStats.addContactOnSecLineAgents(r.getID());
                   return;
                }
                if (rIAQStats != null && !cct.isAgentOutbound())
                    rIAQStats.incrementNumOutboundOfferedContacts();
                
            }

            // Only resources with stats are put on the working outbound list.
            if( rIAQStats != null && ! workingOBAgents.contains(rsrcStr)){
                workingOBAgents.add(rsrcStr);
                rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(event.getContactType()) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactPresented - exception while processing event",e);
        }
    }

    /**
     * Handles outbound type 18 presentations. Only type 0 contacts presented to a known resource
     * in a known campaign are counted. Each failed check logs and returns without changing
     * anything.
     */
    private synchronized void outboundRsrvContactPresented(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactPresentedEvent cpEv = getProperContactEventCastClass(event, ContactPresentedEvent.class);
            Contact c = cpEv.getContact();
            int contactId = c.getICDContactID();
            int contactType = cpEv.getContactType();
            boolean isRsrcCTIPort = isResourceCTIPort(event);
            String rsrcStr = isRsrcCTIPort ? (String)cpEv.getResource() : ((Resource)cpEv.getResource()).getID();
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + contactType);

            //Events sent to the ctiport are ignored.
            if ( isRsrcCTIPort ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr  + " because resource is the CTI port");
                return;
            }

            if ( contactType != RIMgr.IAQ_CONTACT ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is an IAQ_CONTACT.");
                return;
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            if ( rIAQStats == null ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because the resource no longer exists.");
                return;
            }

            com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
            // The campaign ID is used as the campaignIAQTable key.
            Integer campaignId = cct.getBACampaignID();
            CampaignIAQStats campaignIAQStats  = campaignIAQTable.get(campaignId);
            if (campaignIAQStats == null) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", "
                    + "Resource: " + rsrcStr + ", Campaign Id: " + campaignId + " because the campaign is unknown");
                return;
            }
            String campaign = campaignIAQStats.getCampaignName();
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", "
                    + "Resource: " + rsrcStr + ", Campaign: " + campaign);

            Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // An existing entry is reused, so a contact presented again keeps its creation time.
            ContactIAQStats ctIAQStats = contactIAQTable.get(contactId);
            if (ctIAQStats == null) {
                rtdmLog.debug("outboundRsrvContactPresented - Adding contact: " + contactId + " to campaign contact table");
                ctIAQStats = new ContactIAQStats(contactId, currentTime);
                contactIAQTable.put(contactId, ctIAQStats);
            } else {
                rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + " already exist to campaign contact table");
            }

            // Resetting comes first. Otherwise the fake call ID and presented flag set next would
            // be wiped out.
            ctIAQStats.resetOutboundStats();
            ctIAQStats.setFakeCallID(event.getCallEventData().getFakeCallID());
            ctIAQStats.setIsOutboundPresented(true);

            rIAQStats.setIsOutboundPresented(true);

            // Each presentation adds one previewed, one offered and one active contact across
            // campaign, overall and resource stats. For the resource, "active" means associating
            // the contact ID with it.
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", increment the number of preview, offered, and active contacts for the overall and campaign reports");
            campaignIAQStats.incrementNumPreviewedContacts();
            
            overallIAQStats.incrementNumOutboundPreviewedContacts();
            
            campaignIAQStats.incrementNumOfferedContacts();
            overallIAQStats.incrementNumOutboundOfferedContacts();
            rIAQStats.incrementNumOutboundOfferedContacts();

            campaignIAQStats.incrementNumActiveContacts();
            overallIAQStats.incrementNumOutboundActiveContacts();
            rIAQStats.addOutboundAssociatedContacts(contactId);

            // The contact is linked to its campaign, and the presenting resource is recorded as
            // its first agent.
            ctIAQStats.setCampaignIAQStats(campaignIAQStats);
            ctIAQStats.setFirstAgent(rsrcStr);

            if (!workingOBAgents.contains(rsrcStr)) {
                workingOBAgents.add(rsrcStr);
                rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", "
                        + "Contact Type:" + getContactClass(contactType) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundRsrvContactPresented - exception while processing event",e);
        }
    }


    @Override
    public synchronized void contactNotAnswered(ContactEvent event) {
        if ( isOBContactEvent(event) ) {
            outboundContactNotAnswered(event);
            return;
        }
    
        try {
            ContactNotAnsweredEvent cnaEv = getProperContactEventCastClass(event, ContactNotAnsweredEvent.class);
            Contact c = cnaEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cnaEv.getESDId();
            boolean isRsrcCTIPort = isResourceCTIPort(event);

            String rsrcStr = isRsrcCTIPort ? (String) cnaEv.getResource() : ((Resource) cnaEv.getResource()).getID();
            rtdmLog.debug("contactNotAnswered - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()));
            if (isRsrcCTIPort) {
                    rtdmLog.debug("Ignoring contactNotAnswered - contact: " + contactId  + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because resource is CTI port");
                    return;
            }
            Resource r = (Resource) cnaEv.getResource();

            //Only contact types 0, 2 and 3 are of interest to us.
            if (cnaEv.getContactType() != RIMgr.IAQ_CONTACT
                && cnaEv.getContactType() != RIMgr.PRIMARY_CONSULT_CONTACT
                && cnaEv.getContactType() != RIMgr.SECONDARY_CONSULT_CONTACT ) {
                rtdmLog.debug("Ignoring contactNotAnswered - contact: " + contactId  + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            //Check if the campaign contact has already been handled
            //Need to check here if there was a conference to resource type
            //   completed at CTI port for this call still active.
            //   If so, need to post a contactNotAnswered on behalf of the agent but
            //   with new consult conferenceID.
            if ( cIAQStats != null && cIAQStats.getIsHandled()) {
                Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                if ( consultCt != null ) {
                    //Get the ref to the appContact so that we can get to the called number
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCalledDevice(appContact.getCalledNumber());
                    }

                    rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
                    // Re-posting through this method runs the same filters for the consult
                    // contact. The original contact's presentation state is left unchanged.
                    ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt,r,cnaEv.getContactType(),ced);
                    contactNotAnswered(newEv);
                    return;
                }

                consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
                if ( consultCt != null ) {
                    //Get the ref to the appContact so that we can get to the called number
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCalledDevice(appContact.getCalledNumber());
                    }

                    rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                    ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt,r,cnaEv.getContactType(),ced);
                    contactNotAnswered(newEv);
                    return;
                }
            }

            // A resource that was never recorded as presented for this contact is ignored.
            if (cIAQStats != null && !cIAQStats.isResourcePresented(rsrcStr)) {
                rtdmLog.debug("contactNotAnswered event being ignored by ICD_RTDM");
                return;
            } 

            cIAQStats.removeResourcePresented(rsrcStr);
            // The presented flag is cleared only once the last presented resource has been
            // removed.
            if (cIAQStats.getResourcesPresented().isEmpty()) {
                cIAQStats.setIsPresented(false);
            }
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

            rIAQStats.decrementNumPresentedAssociatedContacts();

        } catch (Exception e) {
            rtdmLog.debug("contactNotAnswered - exception while processing event",e);
        }

   }

	/**
	 * Counts an unanswered outbound offer against the resource it was presented to. Reservation
	 * calls, CTI ports and contact types other than 0, 2 and 3 are diverted or ignored first. Any
	 * exception is logged at debug level and the event is dropped, keeping any updates already
	 * made.
	 */
	public synchronized void outboundContactNotAnswered(ContactEvent event) {
		try {
			ContactNotAnsweredEvent cnaEv = getProperContactEventCastClass(event, ContactNotAnsweredEvent.class);
			Contact c = cnaEv.getContact();

			int contactId = c.getICDContactID();
			int contactType = cnaEv.getContactType();
			int esdId = cnaEv.getESDId();

			boolean isRsrcCTIPort = isResourceCTIPort(event);

			// On a CTI port the event resource is a String. Otherwise it is a Resource and its ID
			// is used. Either way, this string is the key for resourceIAQMap.
			String rsrcStr = isRsrcCTIPort ?
					(String) (cnaEv.getResource()) : ((Resource) (cnaEv.getResource())).getID();

			// reservation calls are handled separately
			com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
			int acmiType  = cct.getOutboundCallType();

			// Reservation calls are routed before the CTI port check and the contact type filter.
			// The reservation handler applies its own, narrower filter.
			if (acmiType == 18) {
				outboundRsrvContactNotAnswered(event);
				return;
			}

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
					" Contact Type:" + getContactClass(event.getContactType()));

			// This local shadows the field of the same name, so lookups in this method use the
			// table from CampaignIAQStats, not this instance's contactIAQTable field.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			if (isRsrcCTIPort) {
				// events for CTI ports are ignored
				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
						", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because resource is CTI port");

				return;
			}

			Resource r = (Resource) cnaEv.getResource();

			// only the applicable contact types are processed
			if ( cnaEv.getContactType() != RIMgr.IAQ_CONTACT &&
					cnaEv.getContactType() != RIMgr.PRIMARY_CONSULT_CONTACT
					&& cnaEv.getContactType() != RIMgr.SECONDARY_CONSULT_CONTACT) {
				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
						", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because contact type is not applicable");
				return;
			}

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			if(cIAQStats != null && cIAQStats.getIsHandled()) { 
				/*****************************************************************
				 * The contact is already handled: if it has a consult
				 * conference-to-route-point contact, post
				 * contactNotAnswered on the consult contact instead
				 *******************************************************************/
				Contact consultCt = 
					findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
							contactIAQTable);
				if(consultCt != null) {

					CallContact appContact = 
						(CallContact)consultCt.getAppContact();

					CallEventData ced = new CallEventData();

					if(appContact != null) {
						ced.setCalledDevice(appContact.getCalledNumber());
					}
					rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " +  contactId + 
							" with Consult Contact: " + consultCt.getICDContactID());
					ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
					// Re-enters this synchronized method with the consult contact. Java monitors
					// are reentrant, so the nested call does not block on the lock already held.
					outboundContactNotAnswered(newEv);
					return;

				}
				consultCt = 
					findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);

				if(consultCt != null) {
					CallContact appContact = 
						(CallContact)consultCt.getAppContact();

					CallEventData ced = new CallEventData();

					if(appContact != null) {
						ced.setCalledDevice(appContact.getCalledNumber());
					}

					rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " +  contactId + 
							" with Consult Contact: " + consultCt.getICDContactID());
					ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
					outboundContactNotAnswered(newEv);
					return;
				}

			}


			if (cIAQStats == null || !cIAQStats.isResourcePresented(rsrcStr)) {
				// the contact is unknown or was not presented to this resource,
				// so ignore this contact not answered event

				rtdmLog.debug("outboundContactNotAnswered event being ignored by ICD_RTDM");
				return;
			}
			// The contact stays marked as presented while any other resource still has it
			// presented.
			cIAQStats.removeResourcePresented(rsrcStr);
			if(cIAQStats.getResourcesPresented().isEmpty()) {
				cIAQStats.setIsPresented(false);
			}


			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);


			// get campaign name
			Integer campaignId = cct.getBACampaignID();

			String campaign = null;

			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);

			if (campaignIAQStats != null)
				campaign = campaignIAQStats.getCampaignName();

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
					getContactClass(contactType) + ", Acmi Call Type: CALLTYPE_PREVIEW, Resource: " + rsrcStr + 
					", Campaign: " + campaign);


			// Only the resource counters change here. Overall and campaign counters are left
			// untouched for non-reservation calls.
			if (rIAQStats != null) {
				rIAQStats.incrementNumOutboundTimedOutContacts();
				rIAQStats.decrementNumOutboundActiveOfferedContacts();
			}


		}
		catch (Exception e) {

			rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);

		}

	}

	/**
	 * Reservation variant: updates overall and campaign counters as well as the resource counters.
	 * It only accepts contact type 0.
	 */
	private synchronized void outboundRsrvContactNotAnswered(ContactEvent event) {
		try {
			// Class.cast throws ClassCastException for any other event type, and the catch below
			// absorbs it.
			ContactNotAnsweredEvent cnaEv = ContactNotAnsweredEvent.class.cast(event);
			Contact c = cnaEv.getContact();

			int contactId = c.getICDContactID();

			boolean isRsrcCTIPort = isResourceCTIPort(event);

			String rsrcStr = isRsrcCTIPort ?
					(String) (cnaEv.getResource()) : ((Resource) (cnaEv.getResource())).getID();

			com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;

			// get campaign name
			Integer campaignId = cct.getBACampaignID();
			
			String campaign = null;

			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
					
					if (campaignIAQStats != null)
		            campaign = campaignIAQStats.getCampaignName();

			int contactType = cnaEv.getContactType();
		    com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact)c;
		    int acmiType = cc.getOutboundCallType();

			if (contactType != RIMgr.IAQ_CONTACT ||
					acmiType != 18) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", Campaign: " + campaign + 
						" because the contact type is not an IAQ_CONTACT and not a CALLTYPE_RESERVATION.");
				return;
			}

			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

			if (cIAQStats == null) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", Campaign: " + campaign + 
						" because the contact was not presented to the resource.");
				return;
			}

			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

			// An unknown resource is only logged. Overall and campaign updates still run, and the
			// resource counters are skipped further down.
			if (rIAQStats == null) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + " Campaign: " + campaign +
						" because of unknown RNA Resource: " + rsrcStr);
			}


			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
					getContactClass(contactType) + ", Acmi Call Type: CALLTYPE_RESERVATION, Resource: " + rsrcStr + 
					", Campaign: " + campaign);

			// Each counter below is updated in pairs: overall always, campaign only when the
			// campaign is known.
			cIAQStats.setIsContactNotAnswered(true);
			Vector contactedRsrcs = cIAQStats.getContactedResources();
			contactedRsrcs.remove(rsrcStr);

			overallIAQStats.incrementNumOutboundTimedOutContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.incrementNumTimedOutContacts();

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
					", decrement the number of preview, offered, and active contacts for the overall and campaign reports");

			overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumActiveOfferedContacts();

			overallIAQStats.decrementNumOutboundPreviewedContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumPreviewedContacts();

			overallIAQStats.decrementNumOutboundActiveContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumActiveContacts();

			if (rIAQStats != null) {
				rIAQStats.incrementNumOutboundTimedOutContacts();
				rIAQStats.decrementNumOutboundActiveOfferedContacts();
			}
		}
		catch (Exception e) {
			rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);
		}
	}

	/**
	 * Outbound events are handed off before the try block, so exceptions from
	 * outboundContactConnected are not caught here.
	 */
	@Override
	public synchronized void contactConnected(ContactEvent event) {

		if(isOBContactEvent(event)) {
			outboundContactConnected(event);
			return;
		}

		try {

			// The event time, not the wall clock, stamps the connect, talk start and speed of
			// answer.
			long currentTime = event.getTime().getTime();

			ContactConnectedEvent ccEv = getProperContactEventCastClass(event, ContactConnectedEvent.class);
			Contact c = ccEv.getContact();

			int contactId = c.getICDContactID();
			int esdId = ccEv.getESDId();


			boolean isRsrcCTIPort = isResourceCTIPort(event);

			String rsrcStr = isRsrcCTIPort ?
					(String) (ccEv.getResource()) : ((Resource) (ccEv.getResource())).getID();

					rtdmLog.debug("contactConnected - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
							" Contact Type:" + getContactClass(event.getContactType()));

					if (isResourceCTIPort(event)) {
						// Connects at a CTI port only record the conferenced resource for a
						// consult conference-to-route-point. They change no counters.
						ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
						// if a consult conference-to-route-point completed at the CTI port,
						// the talking resource becomes the conferenced resource
						if(cIAQStats != null) {

							Contact consultCt = 
								findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
										contactIAQTable);
							if(consultCt != null) {
								rtdmLog.debug("Setting the conferenced rsrc to:" + rsrcStr);
								setConferencedRsrc(cIAQStats.getConfToRPData(), 
										consultCt.getICDContactID(), rsrcStr);

							}
						}
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(ccEv.getContactType()) +
						" because resource is a CTI port");
						return;
					}

					Resource r = (Resource) ccEv.getResource();

					// only contact types 0 and 3 are processed below;
					// type 1 only updates the non-IAQ contact table
					if (ccEv.getContactType() != RIMgr.IAQ_CONTACT &&
							ccEv.getContactType() != RIMgr.SECONDARY_CONSULT_CONTACT) {
						// Contact type 1 only moves the resource from presented to connected in
						// the non-IAQ table.
						if(ccEv.getContactType() == RIMgr.NON_IAQ_CONTACT) {
							rtdmLog.debug("contactConnected - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
									" Contact Type:" + getContactClass(event.getContactType()) + ".Updating contactNONIAQTable");							
							ContactIAQStats newNONIAQStats = contactNONIAQTable.get(contactId);
							if(newNONIAQStats != null) {
								newNONIAQStats.removeResourcePresented(rsrcStr);
								newNONIAQStats.addResourceConnected(rsrcStr);
							}
							return;
						}
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because contact type is not applicable");
						return;
					}

					ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

					// On a secondary line the resource gets no credit. For type 3, only the
					// presented and handled flags of the contact change.
					if (!isRsrcCTIPort && r.getContactExtType(contactId) == 2) {
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(ccEv.getContactType()) +
						" because contact is on Sec Line");
						if(ccEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT && cIAQStats != null) {
							cIAQStats.removeResourcePresented(rsrcStr);
							if(cIAQStats.getResourcesPresented().isEmpty()) {
								cIAQStats.setIsPresented(false);
							}
							boolean isHandled = cIAQStats.getIsHandled();
							// The connect time is only set on the first connection of the contact.
							if(!isHandled) {
								cIAQStats.setTimeConnected(currentTime);
							}
							cIAQStats.setIsHandled(true);

						}	
						return;
					}

					/*****************************************************
			 * An already handled contact with a consult
			 * conference-to-route-point completed at a CTI port:
			 * manually post contactConnected for the consult contact
					 *****************************************************/
			         
			        if(cIAQStats != null && cIAQStats.getIsHandled() && cIAQStats.getConfToRPData() != null) { 
			        	Contact consultCt = 
			    		findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
							contactIAQTable);
			        	
			        	if(consultCt != null) {
			        		setConferencedRsrc(cIAQStats.getConfToRPData(), 
		  		        			consultCt.getICDContactID(), r.getID());
			        		rtdmLog.debug("Manually posting contactConnected - Orig. Contact: " +  contactId + 
			        						" with Consult Contact: " + consultCt.getICDContactID());
			        		CallContact appContact = 
			        			(CallContact)consultCt.getAppContact();
			        		
			        		CallEventData ced = new CallEventData();
			        		
			        		if(appContact != null) {
			        			ced.setCallingDevice(appContact.getCallingNumber());
			        			ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
			        		}
			        		ContactConnectedEvent newEv = new ContactConnectedEvent(consultCt, r, ccEv.getContactType(), esdId, ced);
				        	contactConnected(newEv);
				        	return;
			        	}	
			         } 




					ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
					if (ccEv.getContactType() == RIMgr.IAQ_CONTACT) {

						// ignore the event if the resource is already connected to the contact
						if (rIAQStats != null && rIAQStats.getContactConnected(contactId) != null) {

							rtdmLog.debug("contactConnected event ignored by ICD_RTDM because resource is already connected to the contact");

							return;
						}
						if (cIAQStats == null) {
							rtdmLog.debug("contactConnected event ignored by ICD_RTDM because the contact is not in the contact table");
							return;
						}
						cIAQStats.removeResourcePresented(rsrcStr);
						if(cIAQStats.getResourcesPresented().isEmpty()) {
							cIAQStats.setIsPresented(false);
						}

						if (esdId != -1) {
							cIAQStats.setEsdHandling(esdId);
						}
						/****************************************************
			 * The event has no ESD information:
			 * take it from the ESDs the contact was queued to
						 ****************************************************/
						else {
							// No ESD came with the event. Every ESD the contact was queued to is
							// passed to setEsdHandling in turn, and esdId is left holding the last
							// one, which the code below then uses. With no queued ESDs, esdId
							// stays -1 and the agent path is taken.
							Vector contactedEsds = cIAQStats.getContactedEsds();
							if(!contactedEsds.isEmpty()) {
								Enumeration e = contactedEsds.elements();
								while(e.hasMoreElements()) {
									EsdContacted esdContacted = (EsdContacted) e.nextElement();
									esdId = esdContacted.getEsdId();
									cIAQStats.setEsdHandling(esdId);
									rtdmLog.debug("contactConnected setEsdHandling for ct: " + contactId);
								}
							} else {
						cIAQStats.setAgentHandling(rsrcStr);
							}
						}



						// Read before setIsHandled(true) below. Both the ContactConnected variant
						// and the first-talk block rely on this earlier value.
						boolean isHandled = cIAQStats.getIsHandled();
						if (!isHandled) {
							cIAQStats.setTimeConnected(currentTime);
						}

						cIAQStats.setIsHandled(true);
						if (rIAQStats != null) {
						rIAQStats.incrementNumHandledContacts();

						calculateAvgSpeedOfAnswer(currentTime, cIAQStats, rIAQStats);

						// An inconsistent count is reported as a failure and processing continues.
						if (rIAQStats.getNumHandledContacts() > rIAQStats.getNumPresentedContacts()) {

							rtdmLog.log("STAT_CONDITION_FAILED",
									new Object[] { getModuleInfo(), "Number of handled contacts is greater than the number of presented contacts", "resource" });
						}

						rIAQStats.incrementNumHandledAssociatedContacts();
						}


						// An already handled contact is recorded with its ID alone. A first
						// connection also records the ESD, or the agent when no ESD is known.
						ContactConnected cc = null;
						if (isHandled) {
							cc = new ContactConnected(contactId);

						}
						else {
							if (esdId != -1) {
								cc = new ContactConnected(contactId, esdId);
							}
							else {

								cc = new ContactConnected(contactId, rsrcStr);
							}
						}

						if (rIAQStats != null) {
							rIAQStats.addContactConnected(cc);
						}
						cIAQStats.addResourceConnected(rsrcStr);
						// Runs on the first connection, or on a blind-transferred leg.
						if (!isHandled || isBlindTransferredCallLeg(event.getCallEventData())) {
							// first time the contact is talked on in this ESD
							// or by this resource
							if (esdId != -1) {
								EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
					    		EsdContacted ec = cIAQStats.getContactedEsd(esdId);
					    		// Each ESD counts a contact as handled at most once, however many
					    		// times it connects there.
					    		if (ec.getHandledThisContact() == false) {
					    			ec.setHandledThisContact(true);
					    			if (eIAQStats != null) {
					    			eIAQStats.incrementNumHandledContacts();
									eIAQStats.setTalkingStartTime(rsrcStr, currentTime);
					    			}
					    			if(rtdmLog.isEnabled(XDEBUG)) {
					    				rtdmLog.debug(XDEBUG, "contactConnected setTalkingStartTime rsrcStr:" + rsrcStr + " currentTime:" + currentTime + " for esd:" + esdId );
					    			}
					    		} else {
									if(rtdmLog.isEnabled(XDEBUG)) {
										rtdmLog.debug(XDEBUG, "contactConnected contact is already handled in this CSQ:" + esdId);
									}
					    		}
							} else {
								AgentContacted ac = cIAQStats.getContactedAgent(rsrcStr);
								ac.setHandledThisContact(true);
							}
							if(rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "ContactConnected: Decrement overall num waiting for ct: " + contactId );
							}
							// Blind-transferred legs skip these overall updates, so a transferred
							// call changes the waiting and handled totals only once.
							if (!isBlindTransferredCallLeg(event.getCallEventData())) {
								overallIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
								overallIAQStats.incrementNumHandledContacts();
								// Identity comparison. The longest waiting contact is searched
								// again only when this contact held that slot.
								if (longestCurrentlyWaitingContact == cIAQStats) {
									ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
									longestCurrentlyWaitingContact = lcwc;
									if(lcwc == null) {
										rtdmLog.debug("ContactConnected, setting longest currently waiting ct:" + lcwc);
									} else {
										rtdmLog.debug("ContactConnected, setting longest currently waiting ct:" + lcwc.getContactId());
									}
								}
							}
						}

						// Checked before this resource is added to the talking resources, so the
						// last talk time moves only when nobody was already talking, or when the
						// inbound conference-to-route-point call is at the port.
						if(cIAQStats.isTalkingResourcesEmpty()
								|| cIAQStats.getInboundConfToRPC2CallAtPort()) {
							cIAQStats.setLastTalkTime(currentTime);
						}

						// add the resource to the talking resources of the contact
						cIAQStats.addTalkingResource(rsrcStr);

						cc.setLastTimeTalked(currentTime);
						cc.setIsHeld(false);
						cc.setIsTalking(true);
						if (rIAQStats != null) {
							updateSWMapOnFirstTimeTallkingEvent(currentTime, rIAQStats.getResourceSlidingWindowMap(), rIAQStats.getNumHandledContacts(), false);
						}

					}
					else if (ccEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT) {

						cIAQStats.removeResourcePresented(rsrcStr);
						if(cIAQStats.getResourcesPresented().isEmpty()) {
							cIAQStats.setIsPresented(false);
						}

						boolean isHandled = cIAQStats.getIsHandled();
						if (!isHandled) {
							cIAQStats.setTimeConnected(currentTime);
						}
						cIAQStats.setIsHandled(true);
					}
		}
		catch (Exception e) {
			// Any exception ends processing of the event, and the counters updated before it stay
			// changed.
			rtdmLog.debug("contactConnected - exception while processing event", e);
		}
	}

	/**
	 * Folds the time from first presentation to answer into the resource's average speed of
	 * answer. It does nothing when no presented time is recorded, meaning a value of 0.
	 */
	private void calculateAvgSpeedOfAnswer(long currentTime, ContactIAQStats cIAQStats, ResourceIAQStats rIAQStats) {

		// only do this if we have a presented time for this agent

		if (cIAQStats.getTimeFirstPresentedToResource() != 0L) {
			// The count is incremented before it is read as the divisor, so the divisor is at
			// least 1.
			rIAQStats.incrementNoOfAnsweredContact();
			// Running average without keeping a sum: new = old - (old - sample) / count. For
			// example, an average of 10000 ms over 2 answers plus a 4000 ms answer gives 10000 -
			// 6000 / 3 = 8000. The division is on longs, so it truncates toward zero.
			long x = rIAQStats.getAvgSpeedOfAnswer();
			long y = currentTime - cIAQStats.getTimeFirstPresentedToResource();
			long z = rIAQStats.getNoOfAnsweredContact();
			// running average update
			rIAQStats.setAvgSpeedOfAnswer(x - (x - y) / z);


			if (rtdmLog.isEnabled(XDEBUG5))
				rtdmLog.debug(XDEBUG5, "LiveData: Average Speed of Answer: " + rIAQStats.getAvgSpeedOfAnswer() + " Agent: " + 
						rIAQStats.getResourceId() +"ContactID: " + cIAQStats.getContactId());

			// Clearing the presented time means the guard above skips this contact until a new
			// presented time is set, so one presentation is averaged once.
			cIAQStats.setTimeFirstPresentedToResource(0L);

		}
	}
	
    
    /**
	 * Records that an outbound contact was connected to a resource, which
	 * may be an agent, an ESD or a CTI port.
	 * @param ev the contact connected event
	 */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void outboundContactConnected( 
                    final ContactEvent ev ) {
        try {
            long time = ev.getTime().getTime();
            final ContactConnectedEvent contactConnectedEv =
                            ContactConnectedEvent.class.cast(ev);
            final Contact contact = contactConnectedEv.getContact();
            final int contactId = contact.getICDContactID();
            final int esdId = contactConnectedEv.getESDId();
            // A CTI port resource arrives as a plain String and any other resource as a Resource.
            // The flag picks which cast applies.
            final boolean isRsrcCTIPort = isResourceCTIPort(ev);
            final String rsrcStr = ( isRsrcCTIPort ?
            				(String)contactConnectedEv.getResource() :
            					((Resource)contactConnectedEv.getResource()).getID());
            rtdmLog.debug( "outboundContactConnected - contact: "
                                    + contactId 
                                    + ", resource: " 
                                    + rsrcStr
                                    + ", ESD: "
                                    + esdId
                                    + " Contact Type:"
                                    + getContactClass(ev.getContactType()) );
            
            // Ignore the connectEvent since it is already connected
            if (isOBConnectedToRsrc(contactConnectedEv) && !isBlindTransferredCallLeg(ev.getCallEventData())) {
            	// A connect whose connected number matches the calling device is taken as a leg
            	// that is already connected and is dropped. A blind-transferred call leg is still
            	// processed.
            	rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
                        + contactId + ", resource: " + rsrcStr + " is already connected");
            	return;
            }
            
            // Add contact to table if it does not exist
            final Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // All contact lookups in this method use the table returned by CampaignIAQStats, not
            // the field of the same name. A contact seen for the first time starts with the event
            // time.
            if (contactIAQTable.get( contactId ) == null) {
                rtdmLog.debug( "outboundContactConnected -- Adding contact: "
                                    + contactId + " to table" );
                final ContactIAQStats newIAQStats = new ContactIAQStats( contactId, time );
                contactIAQTable.put( contactId, newIAQStats );
                rtdmLog.debug( "outboundContactConnected - After Populating  contactIAQTable: " + contactIAQTable );
            }
            
            // If the connection is to a CTI port, only record the conferenced resource and ignore the event
            if (isResourceCTIPort(ev)) {
            	final ContactIAQStats cIAQStats = contactIAQTable.get( contactId );
            	if (cIAQStats != null) {
            		final Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(
            				cIAQStats.getConfToRPData(), contactIAQTable);
            		if (consultCt != null) {
            			rtdmLog.debug("outboundContactConnected -- Setting the conferenced rsrc to:" 
            				+ rsrcStr);
            			setConferencedRsrc(cIAQStats.getConfToRPData(), 
            					consultCt.getICDContactID(),
            					rsrcStr);
            		}
            	}
            	
            	rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
                        + contactId + ", resource: " + rsrcStr + ", ESD: "
                        + esdId + " Contact Type:" + getContactClass(contactConnectedEv.getContactType())
                        + " because resource is a CTI port" );
                return;
            }
            
            // Reached only for non-CTI-port resources, because the CTI port case returns above.
            final Resource rsrc = (Resource)contactConnectedEv.getResource();
            // Types 0 and 3 update the IAQ contact table, type 1 updates only the non-IAQ table,
            // and any other type is ignored.
            if ((contactConnectedEv.getContactType() == RIMgr.IAQ_CONTACT) 
            		|| (contactConnectedEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT)) {
            	final ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            	if (!isRsrcCTIPort && rsrc.getContactExtType( contactId ) == 2) {
            		rtdmLog.debug( "Ignoring contactConnected - contact: "
            				+ contactId
            				+ ", resource: "
            				+ rsrcStr
            				+ ", ESD: "
            				+ esdId
            				+ " Contact Type:"
            				+ getContactClass(contactConnectedEv.getContactType())
            				+ " because contact is on Sec Line" );
            		return;
            	}
				// If a consult call conferenced to a CTI port has completed,
				// post the connect for the consult contact instead
            	if (cIAQStats != null && cIAQStats.getIsHandled() &&
            			cIAQStats.getConfToRPData() != null) {
            		final Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(
            				cIAQStats.getConfToRPData(), contactIAQTable);
            		if (consultCt != null) {
            			setConferencedRsrc(cIAQStats.getConfToRPData(), 
            					consultCt.getICDContactID(),
            					rsrc.getID());
            			rtdmLog.debug("outboundContactConnected -- Manually posting contactConnected - Orig. Contact: " 
                                + contactId + 
                                " with Consult Contact: " + consultCt.getICDContactID());
            			final CallContact appContact = (CallContact) consultCt.getAppContact();
            			CallEventData ced = new CallEventData();
            			if (appContact != null) {
            				ced.setCallingDevice(appContact.getCallingNumber());
            				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
            			}
            			final ContactConnectedEvent newEv = new ContactConnectedEvent(
            					consultCt, rsrc, contactConnectedEv.getContactType(), 
            					esdId, ced);
            			// Reprocesses the connect as the consult contact on the same resource,
            			// then returns so the original contact is not counted as well. The lock is
            			// re-entrant, so the nested call runs under the same monitor.
            			outboundContactConnected(newEv);
            			return;
            		}
            	}

				final ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            	
				if (contactConnectedEv.getContactType() == RIMgr.IAQ_CONTACT) {
					// An existing ContactConnected entry means this contact connects to the
					// resource again, so only its count is raised.
					ContactConnected cc = rIAQStats.getContactConnected(contactId);
					if (cc != null) {
						rtdmLog.debug("outboundContactConnected -- contactConnected object already exists");
						cc.incrementConnectedCount();
					}
					cIAQStats.removeResourcePresented(rsrcStr);
					// The presented flag clears only once no resource still has the contact
					// presented.
					if (cIAQStats.getResourcesPresented().isEmpty()) {
						cIAQStats.setIsPresented(false);
					}
					// set the agent or esd id that handled this call
					if (cIAQStats.getContactedAgent( rsrcStr ) == null && esdId != -1) {
						if (!cIAQStats.getContactedEsds().isEmpty()) {
							cIAQStats.setEsdHandling( esdId );
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, 
												"outboundContactConnected: contact: " 
												+ contactId 
												+ ", esd handling id: " 
												+ esdId );
							}
						} else {
							cIAQStats.setEsdHandling( -1 );
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, 
												"outboundContactConnected: contact: " 
												+ contactId 
												+ ", esd handling id: " 
												+ -1);
							}
						}
					} 
					else if (cIAQStats.getOutboundBACampaignId() != -1) {
						cIAQStats.setEsdHandling( -1 );
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: contact: " 
											+ contactId 
											+ ", esd handling id: " 
											+ -1);
						}
					}
					else {
						cIAQStats.setAgentHandling( rsrcStr );
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: contact: " 
											+ contactId 
											+ ", agent handling id: " 
											+ rsrcStr);
						}
					}
					// Captured before the flag is set, so the connect time keeps the first
					// connection only. The branches below use it to tell a first connect from a
					// repeat.
					final boolean isHandled = cIAQStats.getIsHandled();
					if (!isHandled) {
						cIAQStats.setTimeConnected( time );
					}
					cIAQStats.setIsHandled( true );
					// Raised on every connect, repeats included. The sliding window below receives
					// the value after this increment.
					rIAQStats.incrementOutboundNumHandledContacts();
					if (isHandled) {
						if (null == cc) {
							cc = new ContactConnected(contactId);
							cc.setOutboundContact(true);
							rIAQStats.addContactConnected( cc );
						}
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
												+ contactId 
												+ ", contact has already been handled previously." );
						}
					} else {
						if (cIAQStats.getContactedAgent( rsrcStr ) == null && esdId != -1) {
							if (!cIAQStats.getContactedEsds().isEmpty()) {
								cc = new ContactConnected( contactId, esdId );
								cc.setOutboundContact(true);
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
														+ contactId 
														+ ", contact has not been handled , esd handling id: " 
														+ esdId );
								}
							} else {
								cc = new ContactConnected(contactId);
								cc.setOutboundContact(true);
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: "
														+ contactId 
														+ ", contact has not been handled previously." );
								}
							}
						} else {
							cc = new ContactConnected( contactId, rsrcStr );
							cc.setOutboundContact(true);
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
													+ contactId 
													+ ", contact has not been handled , agent handling id: " 
													+ rsrcStr );
							}
						}
						rIAQStats.addContactConnected( cc );
					}
					
					cc.setLastTimeTalked(time);
					
					cc.setIsHeld(false);
					cc.setIsTalking(true);
					updateSWMapOnFirstTimeTallkingEvent(time,
									rIAQStats.getResourceSlidingWindowMap(),
									rIAQStats.getOutboundNumHandledContacts(), 
									true);
					printMap(rIAQStats.getResourceSlidingWindowMap());
					
	    			final ContactIAQStats origIAQStats = cIAQStats;
	    			// This check must come before addTalkingResource. Only a connect that starts a
	    			// talk period, with no resource talking yet, resets the last talk time.
	    			if (origIAQStats.isTalkingResourcesEmpty()) {
	    				origIAQStats.setLastTalkTime(time);
	    				rtdmLog.debug("outboundContactConnected -- contact: " 
	    						+ origIAQStats.getContactId() + 
	    						" connected to first resource : " + rsrcStr);
	    			}
	    			
	    			// An outbound RP conference call resets the talk time even while other
	    			// resources are talking.
	    			if (origIAQStats.isOutboundConfRPc2Call()) {
	   					origIAQStats.setLastTalkTime(time);
	   					rtdmLog.debug("outboundContactConnected -- contact: "
	   							+ origIAQStats.getContactId()
	   							+ " isOutboundConfRPc2Call=true for resource : "
	   							+ rsrcStr);
	    			}
				
					origIAQStats.addTalkingResource( rsrcStr );
					origIAQStats.addResourceConnected( rsrcStr );
					final String firstOBAgent = origIAQStats.getFirstAgent();
					if (firstOBAgent != null && firstOBAgent.equals( rsrcStr )) {
						// This is the rmcm CallContact, not the com.cisco.call one used for the
						// app contact above.
						final com.cisco.wf.subsystems.rmcm.CallContact cct = 
								(com.cisco.wf.subsystems.rmcm.CallContact) contact;
						final Integer campaignId = cct.getBACampaignID();
						origIAQStats.setOutboundBACampaignId( campaignId );
						final CampaignIAQStats campaignIAQStats = campaignIAQTable
								.get( campaignId );
						// The voice-call flag makes the voice counters rise at most once per
						// contact. Answering machine, closed, invalid-number and rejected outcomes
						// are never counted as voice.
						if (!origIAQStats.getIsAnsweringMachine() && 
								!origIAQStats.getIsClosed() && 
								!origIAQStats.getIsInvalidNumber() && 
								!origIAQStats.getIsRejected() && 
								!origIAQStats.getIsVoiceCall()) {
							origIAQStats.setIsVoiceCall( true );
							overallIAQStats.incrementNumOutboundVoiceCalls();
							if (campaignIAQStats != null) {
								campaignIAQStats.incrementNumVoiceCalls();
							}
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							}
						}
						// Moves the contact from previewed to connected once, both per campaign
						// and overall.
						if (!origIAQStats.getIsConnected()) {
							origIAQStats.setIsConnected( true );
							if (campaignIAQStats != null) {
								campaignIAQStats.decrementNumPreviewedContacts();
								campaignIAQStats.incrementNumConnectedContacts();
							}
							overallIAQStats.decrementNumOutboundPreviewedContacts();
							overallIAQStats.incrementNumOutboundConnectedContacts();
						}
						// For the first agent, the handled accounting for ESDs, agents and waiting
						// contacts below is skipped.
						return;
					} else {
						if (rIAQStats != null) {
							rIAQStats.incrementNumOutboundAcceptedContacts();
							origIAQStats.setIsAccepted( true );
							if (origIAQStats.getIsVoiceCall()) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							} else if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: "
													+ contactId 
													+ " is not a Voice call." );
							}
						}
						rtdmLog.debug("outboundContactConnected -- Add contact: " 
					    		+ contactId + " to resource: " + rsrcStr);
		    			if (rIAQStats != null) {
		    				rIAQStats.addOutboundAssociatedContacts(contactId);
		    			}
					}
					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
											+ contactId 
											+ " handled by any agent previously? "
											+ isHandled );
					}
					// Waiting and handled totals change only on the first handling, so repeated
					// connects do not count the contact twice.
					if (!isHandled) {
						final AgentContacted ac = cIAQStats.getContactedAgent( rsrcStr );
						// don't use this resource if no esd logging occurred and
						// this agent did not handle previously
						if (ac == null && esdId != -1) {
							if (cIAQStats.getContactedEsds().isEmpty()) {
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: inbound stats not changed for outbound contact: " 
							                 + contactId);
								}
								// Without any ESD contacted, the inbound statistics are left
								// unchanged for this outbound contact.
								return;
							}
							// set the number handled for an ESD
							final EsdIAQStats eIAQStats = esdIAQTable
									.get( esdId );
							final EsdContacted ec = cIAQStats.getContactedEsd( esdId );
							ec.setHandledThisContact( true );
							eIAQStats.incrementNumHandledContacts();
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
													+ contactId 
													+ " inbound ESD stats updated." );
							}
						} else if (ac != null) {
							ac.setHandledThisContact( true );
						}
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
									"outboundContactConnected: Decrement overall num waiting for ct: " 
					                 + contactId);
						}
						overallIAQStats.decrementNumWaitingContacts( contact.getICDContactIDStr() );
						overallIAQStats.incrementNumHandledContacts();
						
						// The longest-waiting contact is searched again only when the contact that
						// just left the wait held that place.
						if (longestCurrentlyWaitingContact == cIAQStats) {
							final ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
							longestCurrentlyWaitingContact = lcwc;
							if (lcwc == null) {
								rtdmLog.debug("outboundContactConnected, setting longest currently waiting ct:" + null);	
							} else {
								rtdmLog.debug("outboundContactConnected, setting longest currently waiting ct:" + lcwc.getContactId());	
							}
						}
					}
				}
				else if (contactConnectedEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT) {
					// Type 3 updates only the presented and handled flags. No resource counters
					// change.
					cIAQStats.removeResourcePresented( rsrcStr );
					if (cIAQStats.getResourcesPresented().isEmpty()) {
						cIAQStats.setIsPresented( false );
					}
					final boolean isHandled = cIAQStats.getIsHandled();
					if (!isHandled) {
						cIAQStats.setTimeConnected( time );
					}
					cIAQStats.setIsHandled( true );
				}
			} else if (contactConnectedEv.getContactType() == RIMgr.NON_IAQ_CONTACT) {
				rtdmLog.debug( "contactConnected - contact: "
						+ contactId
						+ ", resource: "
						+ rsrcStr
						+ ", ESD: "
						+ esdId
						+ " Contact Type:"
						+ getContactClass(ev.getContactType())
						+ ".Updating contactNONIAQTable" );
				final ContactIAQStats newNONIAQStats = contactNONIAQTable.get( contactId );
				// Only a contact already in the non-IAQ table is updated. An unknown id is
				// ignored.
				if (newNONIAQStats != null) {
					newNONIAQStats.removeResourcePresented( rsrcStr );
					newNONIAQStats.addResourceConnected( rsrcStr );
				}
			} else {
				rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
						+ contactId + ", resource: " + rsrcStr + ", ESD: "
						+ esdId + " Contact Type:" + getContactClass(ev.getContactType())
						+ " because contact type is not applicable" );
			}
        } 
        catch (Exception e) {
        	// Any failure is logged at debug level and the rest of the event is dropped. Counters
        	// changed before the failure keep their new values.
        	rtdmLog.debug("outboundContactConnected - exception while processing event", e);
        }
    }

	private boolean isOBConnectedToRsrc(ContactConnectedEvent contactConnectedEv) {
		rtdmLog.debug("ccEv.getConnectedNumber(): " 
        		+ contactConnectedEv.getConnectedNumber() 
        		+ " ccEv.getCallEventData().getCallingDevice(): " 
        		+ contactConnectedEv.getCallEventData().getCallingDevice());
		// A null connected number gives false. For example, connected number "5001" with calling
		// device "5001" gives true. The call event data is read without a null check.
		return (null != contactConnectedEv.getConnectedNumber() ? 
				contactConnectedEv.getConnectedNumber().equals(contactConnectedEv.getCallEventData().getCallingDevice()) : 
					false);
	}
	

	/**
     * Records that a contact was disconnected. Outbound contacts are
     * passed on to the outbound handling.
     * @param ev the contact event
     */
    @Override
    public synchronized void contactDisconnected( ContactEvent ev ) {
    	// Outbound events go entirely to the outbound handler and skip the handling below.
    	if( isOBContactEvent(ev) ) {
    		outboundContactDisconnected( ev);
    	} else {
	        try {
	            final ContactDisconnectedEvent cdEv = 
	                            getProperContactEventCastClass( ev,
	                            		ContactDisconnectedEvent.class );
	            final Contact c = cdEv.getContact();
	            final int contactId = c.getICDContactID();
	            // Read before the branch. Only the disconnect path uses it.
	            final boolean isHandled = c.getAppContact().getContext().isHandled();
	            // reject reason 99 clears the contact instead of disconnecting it
	            if(cdEv.getRejectReason() == 99) {
					// Clearing uses the current wall-clock time, not the event time.
					contactCleared(c.getICDContactIDStr(), System.currentTimeMillis());
				} else {
					contactDisconnected( contactId,
	                                     ev.getContactType(),
	                                     c.getICDContactIDStr(),
	                                     isHandled,
	                                     ev.getTime().getTime() );
				}
	
	        } catch( Exception e ) {
	            rtdmLog.debug( "contactDisconnected - exception while processing event", e );
	        }
    	} 
    }

    /**
     * Only contact types 0, 5 and 1 are processed. Type 0 updates the overall stats, while types 1
     * and 5 only drop table and esd entries.
     */
    private synchronized void contactDisconnected(int contactId, int contactType, String contactIdStr, boolean isHandled,
            long currentTime) {

        rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType));

        if (!(contactType == RIMgr.IAQ_CONTACT || contactType == RIMgr.IAQ_CONSULT_CONTACT || contactType == RIMgr.NON_IAQ_CONTACT)) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
                    + getContactClass(contactType) + " because contact type is not applicable");
            return;
        }

        ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

        // This flag is a one-shot. It swallows exactly one disconnect and is then cleared, so a
        // later disconnect for the same contact is processed normally. It also returns before the
        // contactNONIAQTable removal.
        if (cIAQStats != null && cIAQStats.getIgnoreContactDisconnectedRetain()) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
                    + getContactClass(contactType) + " because ignoreContactDisconnectedRetain is set");
            cIAQStats.setIgnoreContactDisconnectedRetain(false);
            return;
        }

        rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing contact from contactNONIAQTable table");
        // This runs even when the contact has no IAQ entry, so the NONIAQ entry is always dropped
        // for applicable types.
        contactNONIAQTable.remove(contactId);

        if (cIAQStats == null) {
            rtdmLog.debug(
                    "Ignoring ContactDisconnected - contact: " + contactId + " since contact does not exist in contact table");
            return;
        }
        /*
         * Removing non-ICD contacts from table when the contact disconnected event is processed
         */
        if (contactType == RIMgr.NON_IAQ_CONTACT) {
            rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
            contactIAQTable.remove(contactId);
            return;
        }

        rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType)
                + " isHandled: " + cIAQStats.getIsHandled() + " esds size: " + cIAQStats.getContactedEsds().size()
                + " wasQueued: " + cIAQStats.getWasQueued());

        rtdmLog.debug("contactDisconnected IsReverseconference: " + cIAQStats.getIsReverseConference());

        // A conference consult to a RP that is not a reverse conference stays in the table and is
        // not marked disconnected.
        if (isConfToRPContactAndNotReverse(cIAQStats)) {
            rtdmLog.debug("Ignoring ContactDisconnected - contact: " + contactId
                    + " since it is conf. consult contact to a RP and is not a reverse conference");
            return;
        }
        /*
         * A voice contact that was never handled, contacted or queued is removed from the table.
         */
        if (!(contactType == RIMgr.IAQ_CONTACT) || !(!cIAQStats.getIsHandled() && cIAQStats.getNumContacted() == 0
                && !cIAQStats.getWasQueued())) {
            // Mark contact as disconnected
            cIAQStats.setIsDisconnected(true);
        } else {
            // Reached only for type 0 contacts that were never handled, contacted or queued.
            // Nothing was counted for them, so no stats are touched.
            rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
            contactIAQTable.remove(contactId);
            return;
        }

        // This is checked after the contact has been marked disconnected, so the flag only decides
        // whether the stats update is skipped.
        if (cIAQStats.getIgnoreContactDisconnected()) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " removed from table");
            contactIAQTable.remove(contactId);
            return;
        }

        // Dummy contacts are just removed from the table
        if (contactType == RIMgr.IAQ_CONTACT && cIAQStats.isDummyContact()) {
            rtdmLog.debug("contactDisconnected - contact: " + contactId + " is a dummy contact, just remove from table");
            contactIAQTable.remove(contactId);
        }

        else if (contactType == RIMgr.IAQ_CONTACT) {

            // Update Overall Stats
            overallIAQStats.incrementNumCompletedContacts();

            // Contact was still waiting when it disconnected
            if (!cIAQStats.getIsHandled()) {
                // The guard avoids building the message string when XDEBUG is off.
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "ContactDisconnected: Decrement overall num waiting for ct: " + contactId
                            + " isHandled?: " + isHandled);
                }
                overallIAQStats.decrementNumWaitingContacts(contactIdStr);
                // isHandled comes from the event's context, not from the stats. A contact the
                // stats still see as waiting can therefore be counted as handled here.
                if (isHandled) {
                    overallIAQStats.incrementNumHandledContacts();
                    overallIAQStats.incrementNumCompletedHandledContacts();
                } else {
                    overallIAQStats.incrementNumAbandonedContacts();
                }

                // x is the current average, and y is this contact's wait from creation to
                // disconnect. z already includes this contact, because the completed count was
                // incremented above.
                long x = overallIAQStats.getAvgWaitDuration();
                long y = currentTime - cIAQStats.getTimeCreated();
                long z = overallIAQStats.getNumCompletedContacts();

                // This is an incremental mean with integer division. For example, with x = 10, y =
                // 4 and z = 3, the result is 10 - 6/3 = 8. The zero check only guards the
                // division.
                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

                // Special case where we have to remove this contact from longest Currently
                // waiting
                if (longestCurrentlyWaitingContact == cIAQStats) {
                    // find the next longest waiting contact
                    ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
                    // The result may be null when no other contact is waiting.
                    longestCurrentlyWaitingContact = lcwc;
                    if (lcwc == null) {
                        rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + null);
                    } else {
                        rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + lcwc.getContactId());
                    }
                }
                /*
                 * Inbound conference to RP C2 call: count it as completed and update the talk stats.
                 */
                if (cIAQStats.getInboundConfToRPC2Call()) {
                    // The RP C2 leg is counted as a second completed handled contact. Its talk
                    // average below then divides by the count that includes it.
                    overallIAQStats.incrementNumCompletedHandledContacts();
                    overallIAQStats.incrementNumCompletedContacts();

                    /* to update the overall stats with the Talk Duration */
                    x = overallIAQStats.getAvgTalkDuration();
                    y = cIAQStats.getInbCnfToRPC2TalkDuration();
                    z = overallIAQStats.getNumCompletedHandledContacts();

                    overallIAQStats.setAvgTalkDuration((z == 0) ? y : (x - (x - y) / z));

                    lngst = overallIAQStats.getLongestTalkDuration();

                    // Compare current disconnected contact duration with longest one
                    overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
                }
            }
            // Disconnected contact was a handled contact
            else {
                overallIAQStats.incrementNumCompletedHandledContacts();

                // For average waiting time calculation

                /*
                 * The wait duration is measured from contact created to contact connected.
                 */
                long x = overallIAQStats.getAvgWaitDuration();
                // A handled contact's wait ends at connect time, not at disconnect.
                long y = cIAQStats.getTimeConnected() - cIAQStats.getTimeCreated();
                // The wait average still divides by the completed count, which covers both handled
                // and abandoned contacts.
                long z = overallIAQStats.getNumCompletedContacts();

                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

                // For average talk time calculation
                /*
                 * Add the time since the last talk start while a resource is still talking.
                 */
                long talkDuration = cIAQStats.getTalkDuration();

                if (cIAQStats.getTalkingResources().size() > 0) {
                    // This adds the open talk segment for a resource that is still talking. For
                    // example, a stored talk of 30000 with the last talk start at 100000 and a
                    // current time of 105000 gives 35000.
                    talkDuration += currentTime - cIAQStats.getLastTalkTime();
                }

                x = overallIAQStats.getAvgTalkDuration();
                y = talkDuration;

                // The talk average is over completed handled contacts, which was incremented at
                // the start of this branch.
                z = overallIAQStats.getNumCompletedHandledContacts();

                overallIAQStats.setAvgTalkDuration((z == 0l) ? y : (x - (x - y) / z));

                lngst = overallIAQStats.getLongestTalkDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);

                /*
                 * Inbound conference to RP C2 call: count it as completed and update the talk stats.
                 */
                if (cIAQStats.getInboundConfToRPC2Call()) {
                    overallIAQStats.incrementNumCompletedHandledContacts();
                    overallIAQStats.incrementNumCompletedContacts();

                    /* to update the overall stats with the Talk Duration */
                    x = overallIAQStats.getAvgTalkDuration();
                    y = cIAQStats.getInbCnfToRPC2TalkDuration();
                    z = overallIAQStats.getNumCompletedHandledContacts();

                    overallIAQStats.setAvgTalkDuration((z == 0) ? y : (x - (x - y) / z));

                    lngst = overallIAQStats.getLongestTalkDuration();

                    // Compare current disconnected contact duration with longest one
                    overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
                }
            }
            /*
             * Wait duration of the inbound conference to RP C2 call.
             */
            if (cIAQStats.getInboundConfToRPC2Call()) {
                rtdmLog.debug("ContactDisconnected, getInboundConfToRPC2Call returns true for ct:" + contactId);
                long x = overallIAQStats.getAvgWaitDuration();
                // The conference leg's wait is measured from its own creation to its own connect
                // time, separately from the main contact's wait.
                long y = cIAQStats.getInbCnfToRPC2timeConnected() - cIAQStats.getInbCnfToRPC2timeCreated();
                long z = overallIAQStats.getNumCompletedContacts();

                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

            }

            // For presented & active connected contacts statistics
            if (cIAQStats.getIsPresented()) {
                Vector resourcesPresented = cIAQStats.getResourcesPresented();

                for (int i = 0; i < resourcesPresented.size(); i++) {
                    String resourcePresented = (String) resourcesPresented.elementAt(i);

                    ResourceIAQStats rIAQStats = resourceIAQMap.get(resourcePresented);

                    // The counter is decremented once per entry in the presented list.
                    rIAQStats.decrementNumPresentedAssociatedContacts();
                }
            }

            // Turn off the presented flag and clear the presented resources
            cIAQStats.setIsPresented(false);
            // The list is cleared in place, so the vector held by the stats object is emptied
            // rather than replaced.
            cIAQStats.getResourcesPresented().setSize(0);
            /*
             * Only remove the contact from the table here when it was dequeued from all queues and not queued.
             */
            if (cIAQStats.getIsDequeuedAll() && !cIAQStats.getWasQueued()) {
                rtdmLog.debug("contactDisconnected - contact: " + contactId + " removed from table");
                contactIAQTable.remove(contactId);
            }

            // For Esd statistics
            Vector contactedEsds = cIAQStats.getContactedEsds();

            for (int i = 0; i < contactedEsds.size(); i++) {
                EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);

                EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
                if (eIAQStats != null) {
                    rtdmLog.debug(
                            "contactDisconnected calling removeAssociatedContact " + "contactId=" + contactId + ",esdId="
                                    + esdCt.getEsdId());
                    // Esd links are removed whether or not the contact left the table above. Esds
                    // that are no longer in the table are skipped.
                    eIAQStats.removeAssociatedContact(contactId);
                }
            }
            /*
             * Also remove the contact from the esds of the inbound conference to RP C2 data.
             */
            if (cIAQStats.getInboundConfToRPC2Call()) {
                Vector vectcofDat = cIAQStats.getInboundConfToRPC2Data();
                Enumeration e = vectcofDat.elements();
                while (e.hasMoreElements()) {
                    ConfToRPData confdat = (ConfToRPData) e.nextElement();

                    contactedEsds = confdat.getContactedEsds();
                    for (int i = 0; i < contactedEsds.size(); i++) {
                        EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
                        if (eIAQStats != null) {
                            eIAQStats.removeAssociatedContact(contactId);
                        }
                    }
                }
            }
        }

        else if (contactType == RIMgr.IAQ_CONSULT_CONTACT) {
            // For type 5, only the esd links and the table entry are dropped. No overall stats are
            // updated.
            removeContactFromContactedEsds(contactId, cIAQStats);

            contactIAQTable.remove(contactId);
            rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type: " + getContactClass(contactType)
                    + " removed from table");
        }
    }

    /**
     * Removes the contact from the esds it was contacted on.
     */
    private void removeContactFromContactedEsds(int contactId, ContactIAQStats cIAQStats) {
        // Esds missing from esdIAQTable are skipped.
        Vector contactedEsds = cIAQStats.getContactedEsds();
        for (int i = 0; i < contactedEsds.size(); i++) {

            EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);

            EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());

            if (eIAQStats != null) {

                eIAQStats.removeAssociatedContact(contactId);
                rtdmLog.debug(
                        "removeContactFromContactedEsds - contact: " + contactId + " removed from EsdIAQStats " + eIAQStats
                                .getEsdId());
            }
        }
    }

    /**
     * This returns true only for a conference-to-RP contact that is not a reverse conference.
     */
    private boolean isConfToRPContactAndNotReverse(ContactIAQStats cIAQStats) {
        boolean retValue = false;
        if (cIAQStats.getIsConfToRPContact() && !cIAQStats.getIsReverseConference()) {
            retValue = true;
        }
        return retValue;
    }

    /**
     * Handles an outbound contact disconnected event.
     *
     * @param event the contact disconnect event object.
     */
    public synchronized void outboundContactDisconnected(final ContactEvent event) {
        try {
            // Exceptions are logged at debug level and never reach the event source.
            outboundContactDisconnected(event, false);

        } catch (final Exception e) {
            rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
        }
    }

    /**
     * Handles an outbound contact disconnected event.
     *
     * @param event the contact disconnect event object.
     * @param processConsultEv whether a second consult call event is being processed
     */
    public synchronized void outboundContactDisconnected(final ContactEvent event, final boolean processConsultEv) {
        try {

            final ContactDisconnectedEvent cdEv =
                    getProperContactEventCastClass(event, ContactDisconnectedEvent.class);

            final Contact c = cdEv.getContact();

            int contactId = c.getICDContactID();

            boolean isHandled = c.getAppContact().getContext().isHandled();
            int campaignId = -1;

            // This local variable shadows the field, so outbound contacts are looked up in the
            // campaign table, not in this manager's table.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            com.cisco.wf.subsystems.rmcm.CallContact cct = null;

            if (c instanceof com.cisco.wf.subsystems.rmcm.CallContact) {
                cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            }

            // Campaign id from the stats when set, otherwise from the call contact
            if (cIAQStats != null && cIAQStats.getOutboundBACampaignId() != -1) {
                // A value of -1 means no campaign id was recorded on the stats.
                campaignId = cIAQStats.getOutboundBACampaignId();
            } else {
                campaignId = cct.getBACampaignID();
            }

            // Agent outbound contacts only release their connected resources. All other outbound
            // contacts go through the campaign-aware overload.
            if (isValidAgentOutboundContact(cct)) {

                agentOutboundContactDisconnected(contactId, cIAQStats);

            } else {
                outboundContactDisconnected(contactId, event.getContactType(), c.getICDContactIDStr(), isHandled,
                        event.getTime().getTime(), campaignId, processConsultEv);

                // The talking and held flags are cleared after the stats update, so the update
                // still sees the contact's state as it was before disconnect.
                setTalkAndHeldToFalseForContact(contactId, cIAQStats);
            }

        } catch (final Exception e) {
            rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
        }
    }

    /**
     * Removes an agent outbound contact and releases its connected resources.
     *
     * @param contactId
     * @param cIAQStats
     */
    private void agentOutboundContactDisconnected(int contactId, ContactIAQStats cIAQStats) {

        if (cIAQStats == null) {
            return;
        }

        rtdmLog.debug("agentOutboundContactDisconnected - contact: " + contactId);

        // The entry is removed from the campaign table first. The local cIAQStats reference is
        // still used to release the resources.
        CampaignIAQStats.removeContactIAQStats(contactId);

        Vector<String> vctConRes = getConnectedResourcesVectorCopy(cIAQStats);

        // Resources missing from resourceIAQMap are skipped, and their link stays in the contact
        // stats.
        for (String resrcID : vctConRes) {

            ResourceIAQStats rIAQStats = resourceIAQMap.get(resrcID);

            if (rIAQStats == null) {
                continue;
            }
            // The counters are decremented before the contact and resource links are removed from
            // each other.
            outboundDecrementActiveConnectedCounters(rIAQStats, contactId);

            cIAQStats.removeResourceConnected(resrcID);
            rIAQStats.removeContactConnected(contactId);

        }
    }

    // Returns a copy, since the caller removes connected resources while iterating
    private Vector<String> getConnectedResourcesVectorCopy(ContactIAQStats cIAQStats) {
        Vector<String> vctConRes = new Vector<String>();
        Vector<String> vctConResTemp = cIAQStats.getConnectedResources();
        vctConRes.addAll(vctConResTemp);
        return vctConRes;

    }

    /**
     * @param cct
     * @return if contact returns true to isAgentOutbound() method
     */
    private boolean isValidAgentOutboundContact(com.cisco.wf.subsystems.rmcm.CallContact cct) {

        // A null contact is never treated as agent outbound.
        return cct != null && cct.isAgentOutbound();

    }
	
	/**
	 * Parameter processConsultEv indicates if this is a result of a consult event.
	 * Contacts conferenced to a RP are only processed when it is set.
	 */
	private synchronized void outboundContactDisconnected(int contactId, int contactType,
			String contactIdStr, boolean isHandled, long currentTime, int campaignId, boolean processConsultEv) {
		
	  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType));
		
	  // This local deliberately shadows the instance field of the same name, so every lookup and
	  // removal in this method acts on the table owned by CampaignIAQStats, not on
	  // this.contactIAQTable.
	  Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
	  
		// Only contact types 0, 1 (non-ICD) and 5 (consult) are processed here.
		if (contactType != RIMgr.IAQ_CONTACT && 
			contactType != RIMgr.IAQ_CONSULT_CONTACT &&
			contactType != RIMgr.NON_IAQ_CONTACT ) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+" Contact Type:"
			+getContactClass(contactType)+" because contact type is not applicable");

			return;
		}

		ContactIAQStats cIAQStats= contactIAQTable.get(contactId);
		// The retain flag is one-shot. It is cleared here so that only the first disconnect is
		// swallowed and the next one is processed normally.
		if (cIAQStats!= null && cIAQStats.getIgnoreContactDisconnectedRetain()) {
		  rtdmLog.debug("Ignoring contactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType)+" because ignoreContactDisconnectedRetain is set");
			cIAQStats.setIgnoreContactDisconnectedRetain(false);
			return;
		}
		
		rtdmLog.debug("ContactDisconnected - contact: "+contactId+" removing contact from contactNONIAQTable table");
		// The non-IAQ entry is dropped before the null check below, so it goes even when the
		// contact was never in the IAQ table.
		this.contactNONIAQTable.remove(contactId);

		if(cIAQStats==null) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+
					" since contact does not exist in contact table");
		  return;
		}
		
		if (contactType == RIMgr.NON_IAQ_CONTACT) {
		  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+
					" removing non-ICD contact from table");
			contactIAQTable.remove( contactId );
			return;
		} 

	  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType) +" isHandled: "+cIAQStats.getIsHandled() 
				+" esds size: "+cIAQStats.getContactedEsds().size() +" wasQueued: "
				+cIAQStats.getWasQueued()+" processConsultEv:"+processConsultEv);

		
		// If conference/consult was made to a RP, we don't process this event.
		if (cIAQStats.getIsConfToRPContact() && !processConsultEv) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+
					" since it is conf. consult contact to a RP");
		  return;
		}
		// The contact is marked disconnected before the ignore check, so it keeps that mark even
		// when the rest of the event is ignored.
		cIAQStats.setIsDisconnected(true);
		
		if (cIAQStats.getIgnoreContactDisconnected()) {
		  rtdmLog.debug("Ignoring contactDisconnected - contact: "+contactId+" removed from table");
			contactIAQTable.remove(contactId);		
			return;			
		}
				
		// Process contact
		if (contactType == RIMgr.IAQ_CONTACT) {
			if (cIAQStats.isDummyContact()) {
			  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+
					" is a dummy contact, just remove from table");
				contactIAQTable.remove(contactId);
				return;
			}			
			// RP transfers and conferences skip the overall and campaign counters, but the
			// per-resource updates below still run.
			if (cIAQStats.getIsTranfToRPContact() || cIAQStats.getIsConfToRPContact()) {
				  rtdmLog.debug("Not updating outbound overall and campaign stats because call was either xferred or conferenced to RP");
				}
			else
			{
				CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
					
				
				if (cIAQStats.getIsConnected()) {
					
					// A failed contact already had its active count decremented by the
					// contactFailed handling, so it is not decremented twice.
					if (!cIAQStats.getIsContactFailed()) { 
						// decrement active contacts 
						rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", decrement the number of active contacts for the overall and campaign reports");
						overallIAQStats.decrementNumOutboundActiveContacts();
						// The campaign may be missing from the table. The overall counters are
						// still adjusted.
						if(campaignIAQStats!=null)
							campaignIAQStats.decrementNumActiveContacts();
					}else {
						// active contacts were already decremented
						rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", The number of active contacts for the overall and campaign reports has already been decremented when contactFailed event was processed. Thus skipping the same now.");
					}

					// decrement connected contacts 
					rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", decrement the number of connected contacts for the overall and campaign reports");
					overallIAQStats.decrementNumOutboundConnectedContacts();
					if(campaignIAQStats!=null)
						campaignIAQStats.decrementNumConnectedContacts(); 
					 
				} else{
				  if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" was never connected to a resource");
					
					// The contact was accepted but dropped before it connected, so
					// decrement the previewed counts.
					
					
				if (!cIAQStats.getIsContactFailed() && cIAQStats.getIsAccepted()) {
	                rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" was dropped by the agent while ringing at the customer.");
	                if(campaignIAQStats!=null)
					{
	    				campaignIAQStats.decrementNumPreviewedContacts();	
					}
                	overallIAQStats.decrementNumOutboundPreviewedContacts();
						
                	// Although the contact was not connected to an agent resource, it was accepted by one.  Decrement
                	// the active contact count.
                
                	if(campaignIAQStats!=null)
                		campaignIAQStats.decrementNumActiveContacts();
                	overallIAQStats.decrementNumOutboundActiveContacts();  
				    // Invalid-number or reclassified contacts leave the rejected and accepted
				    // counts unchanged; only the previewed and active counts were reduced.
				    if (!cIAQStats.getIsInvalidNumber() && !cIAQStats.getIsReclassified()) {
						if(campaignIAQStats!=null)
							campaignIAQStats.incrementNumRejectedContacts();
						overallIAQStats.incrementNumOutboundRejectedContacts();					
				        // Decrementing the number of accepted contacts
				        if(campaignIAQStats!=null)
				        	campaignIAQStats.decrementNumAcceptedContacts();
            			overallIAQStats.decrementNumOutboundAcceptedContacts();
				     }
				     else
	                        rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Reclassified before dropped by the agent while ringing at the customer.");
				   
				}
				}
			}

			Vector rsrsContacted = cIAQStats.getContactedResources(); 			
			
			if(rsrsContacted.isEmpty()){				
				outboundHandleDisconnectForNoContactedResources(cIAQStats);				
			}
			else
			{
				// update the outbound stats of every resource that was contacted
				outboundHandleDisconnectForContactedResources(contactId,contactType,	rsrsContacted);				   	 					
			}	

			if (!cIAQStats.getContactedEsds().isEmpty() || cIAQStats.getAgentHandling() != null) {
				if ( rtdmLog.isEnabled(XDEBUG) ) rtdmLog.debug(XDEBUG,"outboundContactDisconnected: contact: "+contactId+" was xfer/conf to a RP");

				// For all OUTBOUND contacts that are connected to RPs, increment num. completed contacts
				overallIAQStats.incrementNumCompletedContacts();
				if (!cIAQStats.getIsHandled()) {
					if ( rtdmLog.isEnabled(XDEBUG) ) rtdmLog.debug(XDEBUG,"outboundContactDisconnected: Decrement overall num waiting for ct: "+contactId+" isHandled?: "+isHandled);
                    overallIAQStats.decrementNumWaitingContacts(contactIdStr);
					if (isHandled) {
						overallIAQStats.incrementNumHandledContacts();
						overallIAQStats.incrementNumCompletedHandledContacts();
					} else {
						overallIAQStats.incrementNumAbandonedContacts();
					}

					// Set the: 1) average wait time; and 2) longest wait time
					long x = overallIAQStats.getAvgWaitDuration();
					// An unhandled contact waited until now, because it was never connected.
					long y = currentTime - cIAQStats.getTimeCreated();
					long z = overallIAQStats.getNumCompletedContacts();
					// Running mean update: new = x - (x - y) / z, where z already counts this
					// contact because it was incremented above. For example, x=10, y=20, z=2 gives
					// 10 - (-10/2) = 15. Integer division truncates, so small errors can build up.
					// z==0 seeds the mean with y.
					overallIAQStats.setAvgWaitDuration((z==0?y:(x-((x-y)/z))));

					long lngst= overallIAQStats.getLongestWaitDuration();
					overallIAQStats.setLongestWaitDuration(y > lngst? y : lngst);

					// Identity comparison. The cached longest waiter is recomputed only when it is
					// the contact being disconnected, and it may become null.
					if (longestCurrentlyWaitingContact == cIAQStats) {
                        ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
                        longestCurrentlyWaitingContact = lcwc;
                        if ( lcwc == null ) {
                        	rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:"+(String)null);
                        } else {
                        	rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:"+lcwc.getContactId());
                        }
					}
				} else{
					overallIAQStats.incrementNumCompletedHandledContacts();
					// For handled contacts, set the: 1) average wait time; and 2) longest wait time
					long x = overallIAQStats.getAvgWaitDuration();
					// A handled contact's wait ends when it connected, not when it disconnected.
					long y = cIAQStats.getTimeConnected() - cIAQStats.getTimeCreated();
					long z = overallIAQStats.getNumCompletedContacts();
					overallIAQStats.setAvgWaitDuration((z==0?y:(x-((x-y)/z))));

					long lngst= overallIAQStats.getLongestWaitDuration();
					overallIAQStats.setLongestWaitDuration(y > lngst? y : lngst);
					if ( rtdmLog.isEnabled(XDEBUG) )
					  rtdmLog.debug(XDEBUG,"outboundContactDisconnected: contact: "+contactId+
							" disconnected, isConfToRPContact? "+
							cIAQStats.getIsConfToRPContact()+", isOutboundQueued? "+
							cIAQStats.getIsOutboundQueued()
						);
					// For handled contacts, set the: 
					// 1) average talk time; and 2) longest talk time
					long talkDuration= cIAQStats.getTalkDuration(); 
					// An open talk segment is not yet part of getTalkDuration(), so the time since
					// the last talk start is added here.
					if (cIAQStats.getTalkingResources().size() > 0) {
						// A resource is still talking: add the time since the last talk started.
						talkDuration+= currentTime - cIAQStats.getLastTalkTime();
					}
					
					x = overallIAQStats.getAvgTalkDuration();
					y = talkDuration;
					// z already includes this contact because incrementNumCompletedHandledContacts
					// ran above. For example, x=30, y=60, z=3 gives 30 - (-30/3) = 40.
					z = overallIAQStats.getNumCompletedHandledContacts();
					overallIAQStats.setAvgTalkDuration((z==0?y:(x-((x-y)/z))));

					lngst= overallIAQStats.getLongestTalkDuration();
					overallIAQStats.setLongestTalkDuration(y > lngst? y : lngst);					
				}

				cIAQStats.setIsPresented(false);
				// The vector is emptied in place, so the same Vector object stays on the contact.
				cIAQStats.getResourcesPresented().setSize(0);
				
				// A contact dequeued from all queues but never queued is kept in the table
				if (cIAQStats.getIsDequeuedAll() && !cIAQStats.getWasQueued()){
				   rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" not removed from table");
				}	            
				
				// Only this case removes a type-0 contact from the table on this path. Other
				// contacts stay in it.
				if( cIAQStats.isOutboundConfRPc2Call() ) {
					contactIAQTable.remove( contactId );
				}

				// remove tracking of destroyed contact--in case contactId is recycled anytime soon
				Vector contactedEsds = cIAQStats.getContactedEsds();
				// Each ESD that still exists drops its link to this contact id, so a recycled id
				// is not mistaken for it.
				for (int i =0 ; i<contactedEsds.size();i++){
					EsdContacted esdCt = (EsdContacted)contactedEsds.elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
					if (eIAQStats != null) {
					    rtdmLog.debug( "outboundContactDisconnected" + " calling removeAssociatedContact contactId="+contactId+",esdId="+esdCt.getEsdId());                    
						eIAQStats.removeAssociatedContact( contactId );
					}
				}
			}		
		}
		else if (contactType == RIMgr.IAQ_CONSULT_CONTACT) {
			// consult contact
		  rtdmLog.debug("outboundContactDisconnected - consult contact: "+contactId+" removed from table");
		    contactIAQTable.remove(contactId);

		}
	}

	private void outboundHandleDisconnectForNoContactedResources(
			ContactIAQStats cIAQStats) {		
		// Only ring-no-answer contacts are removed when no resource was contacted. Others are left
		// in the table.
		if(cIAQStats.getIsContactNotAnswered())
		{
		int contactID = cIAQStats.getContactId();
		if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug(" outboundHandleDisconnectForNoContactedResources The contact with ID "+ contactID +" got disconnected and it was RNA for reservation call. Removing the same from contactIAQTable of the campaignIAQStats");					
		CampaignIAQStats.removeContactIAQStats(contactID);
		}
	}

	private void outboundHandleDisconnectForContactedResources(int contactId, int contactType,	Vector rsrsContacted) 
	{
		// This list contains all the resources that the contact was contacted		
		String[] rsrcsContactedStr = new String[rsrsContacted.size()];		
		// The loop runs over an array copy taken before any update, so later changes to the vector
		// do not affect it. Every element must be a String, or copyInto throws
		// ArrayStoreException.
		rsrsContacted.copyInto(rsrcsContactedStr);				
		
		if ( rtdmLog.isEnabled(XDEBUG) ) {
			StringBuffer agentIds = new StringBuffer();
			Enumeration ag = rsrsContacted.elements();
			while (ag.hasMoreElements()) {
				String agentId = (String)ag.nextElement();
				agentIds.append(agentId).append(" ");
			}
			
			rtdmLog.debug( XDEBUG, "contact:" + contactId + ", contacted agents: " + agentIds );
		}

		// update the outbound stats of every resource that still exists
       	for (int i=0;i<rsrcsContactedStr.length;i++){
			String resourceId = rsrcsContactedStr[i];							
			ResourceIAQStats rIAQStats = resourceIAQMap.get( resourceId );
			
			// A contacted resource may since have been removed from the map. Such resources are
			// skipped, not treated as an error.
			if (rIAQStats== null) {
			  rtdmLog.debug("Ignoring outboundHandleDisconnectForContactedResources " +
						" contact: "+contactId+" for resource: "+resourceId+" Contact Type:"+
						getContactClass(contactType)+" because the resource no longer exists."
				);
				continue;
			}			

			// A fresh single-element vector is built for each resource, so no call shares a vector
			// with another.
			Vector<Integer> obContact = new Vector<Integer>();
			obContact.addElement(contactId);
			if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug("outboundHandleDisconnectForContactedResourcescontact - calling updateOutboundStats for working resource: "+resourceId);
			
			updateOutboundStats( rIAQStats, obContact );

		}						
	}

	private void setTalkAndHeldToFalseForContact(int contactId, ContactIAQStats cIAQStats) {
		// A null contact is a no-op.
		if (cIAQStats == null) {
			return;
		}

		Vector<String> vctConRes = cIAQStats.getConnectedResources();
		for (String resrcID : vctConRes) {
			ResourceIAQStats rIAQStats = resourceIAQMap.get(resrcID);
			if (rIAQStats == null) continue;

			// Only the first connection matching the contact id is reset.
			ContactConnected curContactConnected = getMatchingContactConnected(contactId, rIAQStats);
			if (curContactConnected != null) {
				curContactConnected.setIsTalking(false);
				curContactConnected.setIsHeld( false );
			}
		}
	}
	
	/**
	 * Returns the first connected contact with this id, or null when the resource has none.
	 */
	private ContactConnected getMatchingContactConnected(int contactId, ResourceIAQStats rIAQStats) { 
		ContactConnected cc = null;
		for (Object obj: rIAQStats.getConnectedContacts()) {
			if (((ContactConnected)obj).getContactId() == contactId) {
				cc = (ContactConnected)obj;
				break;
			}
		}
		return cc;
	}

	@Override
	public void contactPartyDisconnected(ContactEvent event) {
	}

	@Override
	public synchronized void contactRsrcDisconnected(ContactEvent event) {		
		// Outbound events go to their own handler and never reach the generic path. Both run while
		// holding this object's lock.
		if (this.isOBContactEvent(event)) {
			outboundContactRsrcDisconnected(event);
			return;
		}
		contactRsrcDisconnected(event, false);
	}

    /**
     * Handles a resource leaving a contact. It may forward the event to a consult contact or post
     * a contact disconnect, and does both on the calling thread while still holding this lock.
     */
    private synchronized void contactRsrcDisconnected(ContactEvent event,
            boolean processConsultEv) {
        try {
            long currentTime = event.getTime().getTime();
            ContactRsrcDisconnectedEvent crdEv = getProperContactEventCastClass(
                    event, ContactRsrcDisconnectedEvent.class);
            Contact c = crdEv.getContact();
            int contactId = c.getICDContactID();

            boolean isRsrcCTIPort = isResourceCTIPort(event);
            Object rsrcObj = crdEv.getResource();
            String rsrcStr = null;
            if (isRsrcCTIPort) {
                rsrcStr = (String) rsrcObj;
            } else if (rsrcObj instanceof Resource) {
                rsrcStr = ((Resource) rsrcObj).getID();
            } else {
                rsrcStr = (String) rsrcObj;
            }

            // A null resource passes the String cast above without an exception, so this check can
            // come after the id is resolved.
            if (rsrcObj == null) {
                // an event without a resource cannot be matched, so it is ignored
                rtdmLog
                        .debug("Ignoring contactRsrcDisconnected - contact: "
                                + contactId + " Contact Type:"
                                + getContactClass(crdEv.getContactType())
                                + " because resource is null");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            rtdmLog.debug("rsrcDisconnected - contact: " + contactId
                    + ", resource: " + rsrcStr + " Contact Type:"
                    + getContactClass(event.getContactType()) + "cIAQStats:"
                    + cIAQStats);
            if (cIAQStats != null) {

                // Check to see if the resource that has disconnected is
                // on the secondary line
                if (!isRsrcCTIPort && cIAQStats.isContactOnSecLine()
                        && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because contact on Sec Line");
                    cIAQStats.removeContactOnSecLineAgents(rsrcStr);
                    return;
                }

                // Even when the contact itself is not on the secondary line, a resource listed
                // among its secondary-line agents is skipped. The entry is removed, so only one
                // disconnect per resource is swallowed.
                if (!isRsrcCTIPort
                        && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because contact on Resource's Sec Line");
                    cIAQStats.removeContactOnSecLineAgents(rsrcStr);
                    return;
                }

                // A CTI port disconnect counts only when it belongs to a conference-to-route-point
                // consult contact with data for this port. Every other CTI port disconnect is
                // ignored.
                if (isRsrcCTIPort) {
                    Contact consultCt = findConsultConfToRPContact(cIAQStats
                            .getConfToRPData(), rsrcStr, contactId);
                    if (consultCt != null) {
                        rtdmLog
                                .debug("RsrcDisconnected, resource is CTI port: "
                                        + rsrcStr
                                        + " and ConsultConfToRPContact is not null");
                        if (getConfToRPDataForCTIPort(cIAQStats
                                .getConfToRPData(), rsrcStr) != null) {
                            rtdmLog
                                    .debug("Manually posting contactRsrcDisconnected - Orig. Contact: "
                                            + contactId
                                            + " with Consult Contact: "
                                            + consultCt.getICDContactID());
                            ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(
                                    consultCt, crdEv.getResource(), crdEv
                                            .getContactType());
                            // Re-entry on the same thread is allowed because Java monitors are
                            // reentrant. Passing true makes the nested call process the consult
                            // contact even though it is marked as conference-to-route-point (see
                            // the check at 183).
                            contactRsrcDisconnected(newEv, true);
                            // Also post disconnect event for consult call so
                            // that it is removed from IAQRTDM.

                            ContactIAQStats consultIAQStats = contactIAQTable
                                    .get(consultCt.getICDContactID());
                            if (consultIAQStats != null) {
                                consultIAQStats.setIsConfToRPContact(false);
                                rtdmLog
                                        .debug("Manually posting ContactDisconnected - Orig. Contact:"
                                                + contactId
                                                + " with consult contact: "
                                                + consultCt.getICDContactID());
                                contactDisconnected(new ContactDisconnectedEvent(
                                        consultCt, crdEv.getContactType()));
                            }
                            return;
                        }
                    }
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because resource is a CTI port");
                    return;
                }

                Object r = crdEv.getResource();

                // For contact types other than 0 and 3, only the secondary presentation is undone.
                // No completion stats are recorded.
                if (!(crdEv.getContactType() == RIMgr.IAQ_CONTACT || crdEv
                        .getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT)) {

                    if (!isRsrcCTIPort
                            && rsrcStr.equals(cIAQStats
                                    .getResourcePresentedSecondary())) {
                        rtdmLog
                                .debug("contactRsrcDisconnected - contact: "
                                        + contactId
                                        + ", resource: "
                                        + rsrcStr
                                        + " Contact Type:"
                                        + getContactClass(event
                                                .getContactType())
                                        + " decrementNumPresentedAssociatedContacts");
                        ResourceIAQStats rIAQStats = resourceIAQMap
                                .get(rsrcStr);
                        rIAQStats.decrementNumPresentedAssociatedContacts();
                        cIAQStats.setResourcePresentedSecondary(null);
                    }

                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(event.getContactType())
                                    + " because contact type is not applicable");
                    return;
                } else {
                    // contact type 0 or 3
                    if (cIAQStats.getIsConfToRPContact() && !processConsultEv) {
                        rtdmLog
                                .debug("Ignoring contactRsrcDisconnected - contact: "
                                        + contactId
                                        + ", resource: "
                                        + rsrcStr
                                        + " Contact Type:"
                                        + getContactClass(event
                                                .getContactType())
                                        + " because contact is a consult ct and processConsultEv flag is false");
                        return;
                    } else {
                        // If a consult contact matches this resource, the whole disconnect is
                        // handled on the consult contact and the original contact's stats are left
                        // as they are.
                        Contact consultCt = findConsultConfToRPContact(
                                cIAQStats.getConfToRPData(), rsrcStr, contactId);
                        if (consultCt != null) {
                            // Forward the disconnect to the consult contact
                            rtdmLog
                                    .debug("Manually posting contactRsrcDisconnected - Orig. Contact: "
                                            + contactId
                                            + " with Consult Contact: "
                                            + consultCt.getICDContactID());
                            ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(
                                    consultCt, r, crdEv.getContactType());
                            contactRsrcDisconnected(newEv, true);
                            return;
                        }

                        ResourceIAQStats rIAQStats = resourceIAQMap
                                .get(rsrcStr);
                        // Cleared first and set back to true at 298 only after a connected contact
                        // has been completed. On the type 3 path and on the path with no connected
                        // record it stays false.
                        rIAQStats.setWasRsrcAssiciatedWithIAQContact(false);

                        // Type 3 only gives back the presented count. Completion stats are
                        // recorded for type 0 only.
                        if (crdEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT) {
                            rIAQStats
                                    .decrementNumPresentedAssociatedContacts();
                            return;
                        } else if (crdEv.getContactType() != RIMgr.IAQ_CONTACT) {
                            return;
                        }

                        ContactConnected cc = rIAQStats
                                .getContactConnected(contactId);
                        if (cc != null) {
                            // The contact's talk time stops once no resource
                            // is talking on it any more

                            if (cIAQStats.removeTalkingResource(rsrcStr)) {
                                if (cIAQStats.isTalkingResourcesEmpty()) {
                                    cIAQStats
                                            .increaseTalkDuration(currentTime
                                                    - cIAQStats
                                                            .getLastTalkTime());
                                }
                            }

                            // The completed count goes up before the averages below divide by it,
                            // so z and z1 are at least 1 here.
                            rIAQStats.incrementNumCompletedContacts();
                            rIAQStats
                                    .decrementNumPresentedAssociatedContacts();
                            rIAQStats.decrementNumHandledAssociatedContacts();
                            // The open talk or hold segment is closed before cc's totals are read
                            // below, so the averages include the final segment. The sliding window
                            // gets the same segment, with true for talk and false for hold.
                            if (cc.getIsTalking()) {
                                cc.increaseTalkDuration(currentTime
                                        - cc.getLastTimeTalked());
                                // Calculate Sliding Window Values for
                                // rsrcIAQ
                                updateSWMapOnRsrcDisconnectEvent(cc
                                        .getLastTimeTalked(), currentTime,
                                        rIAQStats.getResourceSlidingWindowMap(),
                                        true, rIAQStats
                                                .getNumHandledContacts(), false);
                            } else if (cc.getIsHeld()) {
                                cc.increaseHoldDuration(currentTime
                                        - cc.getLastTimeHeld());
                                // Calculate Sliding Window Values for
                                // rsrcIAQ
                                updateSWMapOnRsrcDisconnectEvent(cc
                                        .getLastTimeHeld(), currentTime, rIAQStats
                                        .getResourceSlidingWindowMap(), false,
                                        rIAQStats.getNumHandledContacts(), false);
                            }
                            // Now need to update longest, total,
                            // average for
                            // Talk and Hold Duration
                            // Need to do it based on the total talk/hold
                            // time
                            // of the contact not len
                            // of last segment

                            long x = rIAQStats.getAvgTalkDuration();
                            long y = cc.getTalkDuration();
                            long z = rIAQStats.getNumCompletedContacts();
                            // Running mean without keeping a sum: new = x - (x - y) / z. With an
                            // average of 60000 over two contacts and a third lasting 90000, z is 3
                            // and the result is 60000 - (-30000) / 3 = 70000. Long division
                            // truncates toward zero, so a small error can build up over many
                            // contacts.
                            rIAQStats.setAvgTalkDuration(x - (x - y) / z);
                            long lngst = rIAQStats.getLongestTalkDuration();
                            rIAQStats.setLongestTalkDuration(y > lngst ? y
                                    : lngst);
                            // To Calculate Total Talk Time of all Calls
                            rIAQStats.setTotalTalkTime(rIAQStats
                                    .getTotalTalkTime()
                                    + y);

                            // Now need to do the same for Hold Duration

                            long x1 = rIAQStats.getAvgHoldDuration();
                            long y1 = cc.getHoldDuration();
                            long z1 = rIAQStats.getNumCompletedContacts();
                            rIAQStats.setAvgHoldDuration(x1 - (x1 - y1) / z1);
                            long lngst1 = rIAQStats.getLongestHoldDuration();
                            rIAQStats.setLongestHoldDuration(y1 > lngst1 ? y1
                                    : lngst1);
                            // To Calculate Total Hold Time of all Calls
                            rIAQStats.setTotalHoldTime(rIAQStats
                                    .getTotalHoldTime()
                                    + y1);

                            // Removed only after the averages and totals above have read cc, so
                            // its data is not used after removal.
                            rIAQStats.removeContactConnected(contactId);
                            cIAQStats.removeResourceConnected(rsrcStr);

                            rIAQStats.setWasRsrcAssiciatedWithIAQContact(true);

                            boolean confToRP = false;
                            ConfToRPData confdat = null;
                            if (cIAQStats.getInboundConfToRPC2Call()) {
                                Vector vectcofDat = cIAQStats
                                        .getInboundConfToRPC2Data();
                                // Only the first entry for this resource that is still pending is
                                // used. Clearing its flag at 319 stops a repeated disconnect for
                                // the same resource from adding the talk time twice.
                                for (Enumeration e = vectcofDat.elements(); e
                                        .hasMoreElements();) {
                                    confdat = (ConfToRPData) e.nextElement();
                                    if (rsrcStr.equals(confdat
                                            .getConferencingRsrc())
                                            && confdat
                                                    .getProcessConferencingRsrcDisc()) {
                                        confToRP = true;
                                        rtdmLog
                                                .debug("contactRsrcDisconnected contact:"
                                                        + contactId
                                                        + " received for rsrc in InboundConfToRPC2Data");
                                        // mark the conferencing resource
                                        // disconnect as processed
                                        confdat
                                                .setProcessConferencingRsrcDisc(false);
                                        cIAQStats
                                                .increaseInbCnfToRPC2TalkDuration(currentTime
                                                        - cIAQStats
                                                                .getInbCnfToRPC2lastTalkTime());
                                        break;
                                    }
                                }
                            }
                            // ESD stats change only while the contact is still associated with
                            // that ESD, or for the conferencing resource's disconnect.
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling().intValue();
                                EsdIAQStats eIAQStats = esdIAQTable
                                        .get(esdId);
                                if (eIAQStats != null) {
                                    if (eIAQStats
                                            .isContactAssociated(contactId) || confToRP) {
                                        eIAQStats
                                                .incrementNumCompletedContacts();
                                        eIAQStats
                                                .incrementNumCompletedHandledContacts();

                                        x = eIAQStats.getAvgTalkDuration();
                                        y = cc.getTalkDuration();
                                        z = eIAQStats
                                                .getNumCompletedHandledContacts();
                                        // A zero count starts the mean at the new value instead of
                                        // dividing by zero.
                                        if (z == 0) {
                                            eIAQStats.setAvgTalkDuration(y);
                                        } else {
                                            eIAQStats
                                                    .setAvgTalkDuration((x - (x - y)
                                                            / (z)));
                                        }
                                        eIAQStats
                                                .setTalkingEndTime(rsrcStr, currentTime);
                                        if (rtdmLog
                                                .isEnabled(LogLevels.XDEBUG)) {
                                            rtdmLog
                                                    .debug(
                                                            LogLevels.XDEBUG,
                                                            "contactRsrcDisconnected setTalkingEndTime rsrcStr:"
                                                                    + rsrcStr
                                                                    + " currentTime:"
                                                                    + currentTime
                                                                    + " for esd:"
                                                                    + esdId);
                                        }
                                        lngst = eIAQStats
                                                .getLongestTalkDuration();
                                        eIAQStats
                                                .setLongestTalkDuration((y > lngst ? y
                                                        : lngst));

                                        EsdContacted ec = null;
                                        // confdat still holds the last element examined even when
                                        // nothing matched, which is why confToRP is tested as
                                        // well.
                                        if (confToRP && confdat != null) {
                                            ec = confdat.getContactedEsd(esdId);
                                        } else {
                                            ec = cIAQStats
                                                    .getContactedEsd(esdId);
                                        }
                                        x = eIAQStats.getAvgWaitDuration();
                                        y = ec.getTimeWaiting();
                                        // The wait average divides by the completed count, while
                                        // the talk average above divides by the completed-handled
                                        // count. Both were incremented just before.
                                        z = eIAQStats
                                                .getNumCompletedContacts();
                                        if (z == 0) {
                                            eIAQStats.setAvgWaitDuration(y);
                                        } else {
                                            eIAQStats.setAvgWaitDuration((x - (
                                                    (x - y) / (z))));
                                        }
                                        lngst = eIAQStats
                                                .getLongestWaitDuration();
                                        eIAQStats
                                                .setLongestWaitDuration((y > lngst ? y
                                                        : lngst));
                                        // The association is kept for a conferencing-resource
                                        // disconnect and removed otherwise, so the same contact is
                                        // not counted again for this ESD.
                                        if (!confToRP) {
                                            rtdmLog
                                                    .debug("contactDisconnected calling removeAssociatedContact contactId="
                                                            + contactId
                                                            + ",esdId="
                                                            + esdId);
                                            eIAQStats
                                                    .removeAssociatedContact(contactId);
                                        }

                                    }
                                }
                            }
                            // a conference-to-route-point contact is
                            // disconnected once its resource leaves
                            if (cIAQStats.getIsConfToRPContact()) {
                                cIAQStats.setIsConfToRPContact(false);
                                rtdmLog
                                        .debug("Manually posting ContactDisconnected for contact:"
                                                + contactId);
                                contactDisconnected(new ContactDisconnectedEvent(
                                        c, crdEv.getContactType()));
                            }

                        } else {
                            // No connected record means the resource was presented but not
                            // connected. The presented count is returned unless the contact asked
                            // for resource disconnects to be ignored.
                            if (!cIAQStats.getIgnoreRsrcDisconnected()) {
                                rIAQStats
                                        .decrementNumPresentedAssociatedContacts();
                                rtdmLog
                                        .debug("contactRsrcDisconnected - Orig. Contact: "
                                                + contactId
                                                + " decremeting NumPresentedAssoc. ct and returning");
                            } else {
                                rtdmLog
                                        .debug("contactRsrcDisconnected - Orig. Contact: "
                                                + contactId
                                                + ",  ignoreRsrcDisconnected=true. Returning.");
                            }
                        }
                    }
                }

            } else {
                rtdmLog
                        .debug("Ignoring contactRsrcDisconnected - contact: "
                                + contactId
                                + ", resource: "
                                + rsrcStr
                                + " Contact Type:"
                                + getContactClass(crdEv.getContactType())
                                + " because contact does not exist in table");
                return;
            }
        } catch (Exception e) {
            rtdmLog.debug("contactRsrcDisconnected - exception while processing event", e);
        }
    }

    /**
     * Holds the same monitor as contactRsrcDisconnected, so outbound and inbound disconnect
     * processing never interleave.
     */
    public synchronized void outboundContactRsrcDisconnected(ContactEvent event) {
        outboundContactRsrcDisconnected(event, false);
    }  


	//Outbound campaign helper functions
	private synchronized void	outboundContactRsrcDisconnected(ContactEvent event, boolean processConsultEv) {
		// Runs under this object's lock. The nested calls below re-enter the same lock, which Java
		// allows, so reposting to a consult contact cannot deadlock here. Any exception, including
		// a failed cast or a null lookup, ends up in the catch at the bottom.
		try {
			long currentTime = event.getTime().getTime();

			ContactRsrcDisconnectedEvent crdEv = getProperContactEventCastClass(event, ContactRsrcDisconnectedEvent.class);
			Contact c = crdEv.getContact();
			int contactId = c.getICDContactID();

			int contactType = event.getContactType();
			boolean isRsrcCTIPort = isResourceCTIPort(event);
			Object rsrcObj = crdEv.getResource();
			String rsrcStr = null;
			if(isRsrcCTIPort) {
				rsrcStr = (String) rsrcObj;
			} else {
				if(rsrcObj instanceof Resource) {
					rsrcStr = ((Resource)rsrcObj).getID();
				} else {
					rsrcStr = (String) rsrcObj;
				}
			}

			// rsrcStr is already null at this point, because casting null to String gives null
			// rather than throwing.
			if(rsrcObj == null) {
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + " Contact Type:" +
						getContactClass(crdEv.getContactType())+ " because resource is null");
				return;
			}

			rtdmLog.debug("outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr + " Contact Type:" +
					 getContactClass(event.getContactType()));

			// This local hides the field of the same name, so every later use in this method,
			// including the consult lookup in the CTI port branch, reads the campaign table, not
			// the field.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			if(cIAQStats == null) {
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId +
						", resource: " + rsrcStr +" Contact Type:" + getContactClass(crdEv.getContactType()) +
						" because contact does not exist in table");
				return;
			}
			// Each secondary-line entry suppresses one disconnect. The entry is removed as it is
			// used, so the next disconnect for that resource is processed.
			if(cIAQStats.isContactOnSecLine() && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
				rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: "+ contactId +  ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because contact on Sec Line");
				cIAQStats.removeContactOnSecLineAgents(rsrcStr);
				return;
			}

			// This catches a resource on a secondary line even when the contact's own
			// secondary-line flag is not set.
			if (!isRsrcCTIPort && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
				rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because contact on Resource's Sec Line");
				cIAQStats.removeContactOnSecLineAgents(rsrcStr);
				return;
			}

			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
			CallEventData ced = event.getCallEventData();
			if (ced == null) {
				rtdmLog.debug("OutboundContactRsrcDisconnected - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", ced == null!!!!");

			}

			// Reservation calls are recognised by a fake call ID. They are only logged, and
			// because the branches below are else-if, nothing else is updated.
			boolean isRsrvCall = (ced != null && ced.getFakeCallID() != null);
			if(isRsrvCall) {
				//If this is an outbound call_reservation, ignore it.
				rtdmLog.debug("Ignoring OutboundContactRsrcDisconnected - contact: " +  contactId +  ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr +  ", call type: CALLTYPE_RESERVATION.");
			}

			else if(isRsrcCTIPort) {
				// CTI port: forward the disconnect to a consult conf-to-RP contact, if one exists
				Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
				if(consultCt != null) {
					rtdmLog.debug("outboundContactRsrcDisconnected, resource is CTI port: " + rsrcStr +
							" and ConsultConfToRPContact is not null");
					ConfToRPData cRPData = getConfToRPDataForCTIPort(cIAQStats.getConfToRPData(), rsrcStr);
					if(cRPData != null) {
						rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting contactRsrcDisconnected - Orig. Contact: " +
								contactId + " with Consult Contact: "+consultCt.getICDContactID());
						ContactRsrcDisconnectedEvent newEv = new
								ContactRsrcDisconnectedEvent(consultCt, crdEv.getResource(), crdEv.getContactType());
						// The new event carries only the fake call ID, so the nested call applies
						// the same reservation test as this one.
						CallEventData ceData = new CallEventData();
						if(ced != null) {
							ceData.setFakeCallID(ced.getFakeCallID());
						}
						newEv.setCED(ceData);
						// Passing true lets the consult contact get past the conf-to-RP guard in
						// the non-CTI branch, which drops consult events that arrive on their own.
						outboundContactRsrcDisconnected(newEv, true);

						ContactIAQStats consultIAQStats = contactIAQTable.get(consultCt.getICDContactID());
						if(consultIAQStats != null) {
							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected - Orig. Contact:" +
									contactId + " with consult contact: "+consultCt.getICDContactID());
							outboundContactDisconnected(new ContactDisconnectedEvent(consultCt, crdEv.getContactType()), true);

							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDequeuedAll - Orig. Contact:" +
									contactId + " with consult contact: "+consultCt.getICDContactID());
							outboundContactDequeuedAll(new ContactDequeuedAllEvent(consultCt, 2, 0));

							// The consult is removed only after its disconnect and dequeue have
							// been posted, because both of those steps look it up in this table.
							if(CampaignIAQStats.removeContactIAQStats(consultCt.getICDContactID())) {
								rtdmLog.debug("Removed contact:" + consultCt.getICDContactID() + " from OB contact table");
							}
						}
						// Return so the CTI port "ignoring" message below is not logged for a
						// forwarded disconnect.
						return;
					}
				}
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because resource is a CTI port");

			}

			else {//Not a CTI port
				Object r = crdEv.getResource();

				// Only contact types 0 and 3 update stats. For any other type, this resource's
				// secondary presentation is released and the event ends.
				if(crdEv.getContactType() != RIMgr.IAQ_CONTACT &&  crdEv.getContactType() != RIMgr.SECONDARY_CONSULT_CONTACT) { 
					if(!isRsrcCTIPort && rsrcStr.equals(cIAQStats.getResourcePresentedSecondary())){
						rtdmLog.debug("outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr +
								" Contact Type:" + getContactClass(event.getContactType()) + " decrementNumPresentedAssociatedContacts");
						rIAQStats.decrementNumPresentedAssociatedContacts();
						cIAQStats.setResourcePresentedSecondary(null);
					}
					rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: "+ rsrcStr +
							" Contact Type:"+ getContactClass(event.getContactType()) + " because contact type is not applicable");
					return;
				}

				if(rtdmLog.isEnabled(XDEBUG)) {
					rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " + contactId + ", resource: " +
							rsrcStr + ", isConfToRPContact? " + cIAQStats.getIsConfToRPContact() +
							", processConsultEv? " + processConsultEv);
				}

				// Conf-to-RP consult contacts are counted only when reposted from their original
				// contact with processConsultEv set to true.
				if(cIAQStats.getIsConfToRPContact() && !processConsultEv) {
					rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
							" Contact Type:" + getContactClass(event.getContactType()) +   " because contact is a consult ct " +
							"and processConsultEv flag is false");
					return;
				}

				Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
				if(consultCt != null) {
					rtdmLog.debug("outboundContactRsrcDisconnected -- Found Consult Conf to RP countact,  Manually posting contactRsrcDisconnected - Orig. Contact: " +
							contactId + " with Consult Contact: "+consultCt.getICDContactID() + " and type: " + getContactClass(crdEv.getContactType()));

					ContactRsrcDisconnectedEvent newEv = new
							ContactRsrcDisconnectedEvent(consultCt, r, crdEv.getContactType());
					CallEventData ceData = new CallEventData();
					if(ced != null) {
						ceData.setFakeCallID(ced.getFakeCallID());
					}
					newEv.setCED(ceData);

					outboundContactRsrcDisconnected(newEv, true);

					// When a consult contact is found, only the consult's stats are updated. The
					// original contact's stats are left unchanged.
					return;
				}


				if(crdEv.getContactType() == RIMgr.SECONDARY_CONSULT_CONTACT) {
					rtdmLog.debug("outboundContactRsrcDisconnected - Contact: " + contactId + ", type: " +
							getContactClass(crdEv.getContactType()) + ", connected to resource: "+ rsrcStr);
					if (rIAQStats != null)
						rIAQStats.decrementNumOutboundActiveOfferedContacts();
					return;
				} else if(crdEv.getContactType() == RIMgr.IAQ_CONTACT) {
					ContactIAQStats origIAQStats = cIAQStats;

					// firstOBAgent keeps its old value after the field is cleared, and both the
					// ConfRPc2 check and the never-connected check below rely on it.
					String firstOBAgent = origIAQStats.getFirstAgent();
					if(firstOBAgent != null && firstOBAgent.equals(rsrcStr)) {
						origIAQStats.setFirstAgent(null);
					}

					ContactConnected cc = (rIAQStats != null) ? rIAQStats.getContactConnected(contactId) : null;
					if(cc != null) {
						// Close the open talk or hold interval at the event time before durations
						// are read. For example, last talked 10000 with an event at 25000 adds
						// 15000.
						if(cc.getIsTalking()) {
							cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
							updateSWMapOnRsrcDisconnectEvent(cc.getLastTimeTalked(), currentTime,
									rIAQStats.getResourceSlidingWindowMap(), true, rIAQStats.getOutboundNumHandledContacts(), true);
						} else if(cc.getIsHeld()) {
							cc.increaseHoldDuration(currentTime - cc.getLastTimeHeld());
							updateSWMapOnRsrcDisconnectEvent(cc.getLastTimeHeld(), currentTime,
									rIAQStats.getResourceSlidingWindowMap(), false, rIAQStats.getOutboundNumHandledContacts(), true);
						}

						setOBTalkAndHoldDuration(rIAQStats, cc);
						rIAQStats.setWasRsrcAssiciatedWithIAQContact(true);

						if (rtdmLog.isEnabled(XDEBUG)) {
							Vector v = origIAQStats.getTalkingResources();
							StringBuffer buf = new StringBuffer();
							Enumeration e = v.elements();
							while(e.hasMoreElements()) {
								String rsrc = (String)e.nextElement();
								buf.append(rsrc).append(" ");
							}
							rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
									origIAQStats.getContactId() + ", talking resources remaining: " + buf.toString());
						}

						// By default the time runs from the contact's last talk time. A ConfRPc2
						// resource uses its own last talk time instead.
						long timeElapsed = currentTime - origIAQStats.getLastTalkTime();
						if(origIAQStats.isOutboundConfRPc2Call()) {
							if(origIAQStats.isOutboundConfRPc2(rsrcStr) || rsrcStr.equals(firstOBAgent)) {
								if(origIAQStats.isOutboundConfRPc2(rsrcStr)) {
									timeElapsed = currentTime -
											origIAQStats.getOBConfRPc2lastTalkTime();
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
											origIAQStats.getContactId() + ", increasing Outbound talk " +
											"duration by " + timeElapsed);
									origIAQStats.increaseOutboundTalkDuration(timeElapsed);
									origIAQStats.removeOutboundConfRPc2(rsrcStr);
								}
								else {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
											origIAQStats.getContactId() + ", OutboundConfRPc2 not empty");
								}
							} else {
								rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
										origIAQStats.getContactId() + ", increasing Inbound talk duration by " + timeElapsed);
								origIAQStats.increaseTalkDuration(timeElapsed);
							}
						}
						//update talk durations
						if(origIAQStats.removeTalkingResource(rsrcStr)) {
							if(origIAQStats.isTalkingResourcesEmpty() && !origIAQStats.isOutboundConfRPc2Call()) {
								if(!origIAQStats.getIsTranfToRPContact() &&
										!origIAQStats.getIsConfToRPContact()) {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: "
											+ origIAQStats.getContactId() + ", increasing Outbound talk duration by "
											+ timeElapsed);
									origIAQStats.increaseOutboundTalkDuration(timeElapsed);
								}
								else {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: "
											+ origIAQStats.getContactId() + ", increasing Inbound talk duration by "
											+ timeElapsed);
									origIAQStats.increaseTalkDuration(timeElapsed);
								}
							}
						}

						if(cc.getEsdHandling() != null) {
							int esdId = cc.getEsdHandling();
							EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
							if(eIAQStats != null && eIAQStats.isContactAssociated(contactId)) {
								eIAQStats.incrementNumCompletedContacts();
								eIAQStats.incrementNumCompletedHandledContacts();
								// Running mean: new = x - (x - y) / z, where z already counts this
								// contact because it was incremented just above. For example,
								// x=100, y=160, z=3 gives 100 - (-60)/3 = 120. Long division
								// truncates toward zero.
								long x = eIAQStats.getAvgTalkDuration();	//prev value
								long y = cc.getTalkDuration();			//new value
								long z = eIAQStats.getNumCompletedHandledContacts(); //total handled contacts
								eIAQStats.setAvgTalkDuration(z == 0	//first update value = new value
										? y
												:x - ((x - y)/z));

								long lngst = eIAQStats.getLongestTalkDuration();
								eIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
								EsdContacted ec = cIAQStats.getContactedEsd(esdId);

								long x1 = eIAQStats.getAvgWaitDuration();//previous value
								long y1 = ec.getTimeWaiting();//new value
								long z1 = eIAQStats.getNumCompletedContacts();//total contacts
								eIAQStats.setAvgWaitDuration(z1 == 0
										? y1
												:x1 -(x1 - y1)/z1);
								long lngst1 = eIAQStats.getLongestWaitDuration();
								eIAQStats.setLongestWaitDuration(( y1 > lngst1) ? y1 : lngst1);

								rtdmLog.debug("outboundContactRsrcDisconnected calling removeAssociatedContact contactId="+contactId+",esdId="+esdId);
								// Removing the association keeps the isContactAssociated check
								// from counting this contact a second time.
								eIAQStats.removeAssociatedContact(contactId);
							}
						}

						if(cIAQStats.getIsConfToRPContact()) {
							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected for contact:" +
									contactId);
							outboundContactDisconnected(new ContactDisconnectedEvent(c, crdEv.getContactType()), true);
						}
					} else {
						// Both ignore flags are one-shot and are cleared when used.
						if(cIAQStats.getIgnoreRsrcDisconnected()) {
							rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
									",\tignoreRsrcDisconnected=true. Returning.");
							cIAQStats.setIgnoreRsrcDisconnected(false);
							return;
						} else if(cIAQStats.isResourceIgnoreRsrcDisconnected(rsrcStr)) {
							rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
									",\tisResourceIgnoreRsrcDisconnected=true. Returning.");
							cIAQStats.removeResourceIgnoreRsrcDisconnected(rsrcStr);
							return;
						}
						rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
								", resource: " + rsrcStr + " never connected to the contact.");
						// The resource was offered but never connected, either because it was not
						// the first agent or because the contact failed. Clearing isAccepted on a
						// failed contact stops a later resource from decrementing the accepted
						// count again.
						if((firstOBAgent != null && !firstOBAgent.equals(rsrcStr)) ||
								origIAQStats.getIsContactFailed()) {

							if(rIAQStats != null) {
								rIAQStats.decrementNumOutboundActiveOfferedContacts();
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
										", resource: " + rsrcStr + ", decremented the number of active offered contacts");

								if(origIAQStats.getIsAccepted()){
									if(origIAQStats.getIsContactFailed()){
										origIAQStats.setIsAccepted(false);
									}
									rIAQStats.decrementNumOutboundActiveAcceptedContacts();
								}
							}


						} else {
							// Reached when the resource is the first agent, or there is none, and
							// the contact has not failed. The drop is counted as a rejection
							// unless the call was reclassified.
							if(cIAQStats.getIsInvalidNumber() || cIAQStats.getIsReclassified()){
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId
										+ ", resource: " + rsrcStr + ", agt reclassified (invalid or busy/not_home)"
										+" and then drops while ringing at customer");


							} else{
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
										", resource: " + rsrcStr + ", agt drops while ringing at customer");
								if(rIAQStats != null) {
									rIAQStats.decrementNumOutboundAcceptedContacts();
									rIAQStats.incrementNumOutboundRejectedContacts();
								}
							}
						}
					}
				}
			}

		} catch(Exception e) {
			// Counters changed before an exception keep their new values, because nothing is
			// rolled back.
			rtdmLog.debug("outboundContactRsrcDisconnected - exception while processing event", e);
		}
	}

	/**
	 * numHandledContacts must be at least 1. A value of zero throws ArithmeticException, which
	 * reaches the caller's catch after the talk stats above it were already written. Active
	 * durations are overwritten, while the totals accumulate.
	 */
	private void setOBTalkAndHoldDuration(ResourceIAQStats rIAQStats, ContactConnected cc) {
		// Update resource's talk stats
		long previousAvgTalkDuration = rIAQStats.getAvgOutboundTalkDuration();
		long currentTalkDuration = cc.getTalkDuration();
		rIAQStats.setActiveOutboundTalkDuration(currentTalkDuration);

		long numHandledContacts = rIAQStats.getOutboundNumHandledContacts();
		rIAQStats.setAvgOutboundTalkDuration(previousAvgTalkDuration - (previousAvgTalkDuration - currentTalkDuration) / numHandledContacts);

		long previousLongestTalkDuration = rIAQStats.getLongestOutboundTalkDuration();
		rIAQStats.setLongestOutboundTalkDuration((currentTalkDuration > previousLongestTalkDuration) ? currentTalkDuration : previousLongestTalkDuration);

		rIAQStats.setTotalOutboundTalkTime(rIAQStats.getTotalOutboundTalkTime() + currentTalkDuration);

		// Update resource's hold stats
		long previousAvgHoldDuration = rIAQStats.getAvgOutboundHoldDuration();
		long currentHoldDuration = cc.getHoldDuration();
		rIAQStats.setActiveOutboundHoldDuration(currentHoldDuration);
		rIAQStats.setAvgOutboundHoldDuration(previousAvgHoldDuration - (previousAvgHoldDuration - currentHoldDuration) / numHandledContacts);

		long previousLongestHoldDuration = rIAQStats.getLongestOutboundHoldDuration();
		rIAQStats.setLongestOutboundHoldDuration((currentHoldDuration > previousLongestHoldDuration) ? currentHoldDuration : previousLongestHoldDuration);

		rIAQStats.setTotalOutboundHoldTime(rIAQStats.getTotalOutboundHoldTime() + currentHoldDuration);
	}

	/**
	 * Throws ClassCastException if the event is not of the requested type. A null event is
	 * returned as null.
	 */
	private <T> T getProperContactEventCastClass(ContactEvent evt, Class<T> typeClass) {
		return typeClass.cast(evt);
	}

    @Override
    public synchronized void contactHeld(ContactEvent event) {
        
        // Outbound contacts take their own path and never reach the inbound checks below.
        if (isOBContactEvent(event)) {
            // outbound contact held event has to be handled differently.
            outboundContactHeld(event);
            return;
        }
        
        try {

            long currentTime = event.getTime().getTime();
            ContactHeldEvent chEv = getProperContactEventCastClass(event, ContactHeldEvent.class);
            Contact c = chEv.getContact();
            int contactId = c.getICDContactID();
            boolean isRsrcCTIPort = isResourceCTIPort(event);
            // A CTI port arrives as a String, while any other resource arrives as a Resource and
            // is keyed by its ID.
            String rsrcStr = isRsrcCTIPort ? (String)chEv.getResource() : ((Resource) chEv.getResource()).getID();
            rtdmLog.debug("contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            if (isRsrcCTIPort) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(chEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            // This cast is only reached when the resource is not a CTI port.
            Resource r = (Resource)chEv.getResource();

            // Only contact type 0 is processed.
            if (chEv.getContactType() != RIMgr.IAQ_CONTACT) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            // Contacts that were never entered in the table are ignored.
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // If a consult to the route point is in progress for this resource,
            // the held event is posted again for the consult contact.
            Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
            // Re-entering the synchronized method on the same thread does not block, because Java
            // monitors are reentrant.
            if (consultCt != null)
                {
                    rtdmLog.debug("Manually posting contactheld - Orig. contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID() );
                    ContactHeldEvent newEv = new ContactHeldEvent(consultCt,r,chEv.getContactType());
                    contactHeld(newEv); // recurse
                    return;
                }

            // Once no resource is talking to the contact any more, its talk time is accumulated.
            if(cIAQStats.removeTalkingResource(rsrcStr) && cIAQStats.isTalkingResourcesEmpty()) {
                cIAQStats.increaseTalkDuration(currentTime - cIAQStats.getLastTalkTime());
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            if (cc != null) { 
                // This check must run before the talking flag is cleared below, or the interval
                // since the last talk would be lost from both the contact and the sliding window.
                if (cc.getIsTalking()) {
                    // Time spent talking needs to be updated.
                    cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());    
                    
                    // Sliding window update needs to be done.
                    updateSWMapOnHeldEvent(cc.getLastTimeTalked(), currentTime, rIAQStats.getResourceSlidingWindowMap(), rIAQStats.getNumHandledContacts(), false);                 
                }
                cc.setLastTimeHeld(currentTime);
                cc.setIsTalking(false);
                cc.setIsHeld(true);                  
            }
        } catch (Exception e) { 
            rtdmLog.debug("contactHeld - exception while processing event", e);
        }
    }
    
    public int getSWMapSize() {
        // This is 30 minutes of 3-second buckets plus 100 extra: 1800000 / 3000 + 100 = 700.
        return Long.valueOf(longTermDurationInMilliSecond/3000L + 100L).intValue(); 
    }
    
    
    /**
     * Resourse sliding window average calculation is done in this method
     * @param rIAQStats
     * @param currentTime
     * @param isOutboundContact
     */
    private void setSWAverages(ResourceIAQStats rIAQStats, long currentTime, boolean isOutboundContact) {
        Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
        long endTimeStamp = getKeyForSWMap(currentTime);                
        // When the map is empty, the stored averages are left unchanged.
        if(null != swRsrcMap && swRsrcMap.size() != 0) {
            if(isOutboundContact) {
                setOutboundSWAverages(rIAQStats, swRsrcMap, endTimeStamp);
            } else {
                // inbound
                setInboundSWAverages(rIAQStats, swRsrcMap, endTimeStamp);
            }
        } 
    }

    private void setOutboundSWAverages(ResourceIAQStats rIAQStats,
            Map<Long, ResourceSlidingWindowNode> swRsrcOBMap, long endTimeStamp) {
        /**
         * Window 1 Calculation -  5 min 
         */ 
        ResourceSlidingWindowNode endOBNode = getEndtNode(swRsrcOBMap, endTimeStamp);
        ResourceSlidingWindowNode startOBNodeW1 = getStartNode(swRsrcOBMap, shortTermDurationInMilliSecond, endTimeStamp);
        long avgOBTalkTimeW1 = getOutboundSWAvgTalkTime(endOBNode, startOBNodeW1);
        long avgOBHoldTimeW1 = getOutboundSWAvgHoldTime(endOBNode, startOBNodeW1);
        rIAQStats.setAvgOutboundTalkWindow1(avgOBTalkTimeW1);
        rIAQStats.setAvgOutboundHoldWindow1(avgOBHoldTimeW1);

        /**
         * Window 2 Calculation -  30 min 
         */ 
        ResourceSlidingWindowNode startOBNodeW2 = getStartNode(swRsrcOBMap, longTermDurationInMilliSecond, endTimeStamp);
        long avgOBTalkTimeW2 = getOutboundSWAvgTalkTime(endOBNode, startOBNodeW2);
        long avgOBHoldTimeW2 = getOutboundSWAvgHoldTime(endOBNode, startOBNodeW2);
        rIAQStats.setAvgOutboundTalkWindow2(avgOBTalkTimeW2);
        rIAQStats.setAvgOutboundHoldWindow2(avgOBHoldTimeW2);
    }
    
    private void setInboundSWAverages(ResourceIAQStats rIAQStats,
            Map<Long, ResourceSlidingWindowNode> swRsrcMap, long endTimeStamp) {
        /**
         * Window 1 Calculation -  5 min 
         */ 
        ResourceSlidingWindowNode endNode = getEndtNode(swRsrcMap, endTimeStamp);
        ResourceSlidingWindowNode startNodeW1 = getStartNode(swRsrcMap, shortTermDurationInMilliSecond, endTimeStamp);
        long avgTalkTimeW1 = getInboundSWAvgTalkTime(endNode, startNodeW1);
        long avgHoldTimeW1 = getInboundSWAvgHoldTime(endNode, startNodeW1);
        rIAQStats.setAvgTalkingWindow1(avgTalkTimeW1);
        rIAQStats.setAvgHoldWindow1(avgHoldTimeW1);

        /**
         * Window 2 Calculation -  30 min 
         */ 
        ResourceSlidingWindowNode startNodeW2 = getStartNode(swRsrcMap, longTermDurationInMilliSecond, endTimeStamp);
        long avgTalkTimeW2 = getInboundSWAvgTalkTime(endNode, startNodeW2);
        long avgHoldTimeW2 = getInboundSWAvgHoldTime(endNode, startNodeW2);
        rIAQStats.setAvgTalkingWindow2(avgTalkTimeW2);
        rIAQStats.setAvgHoldWindow2(avgHoldTimeW2);
    }
    
        
    private void logSWAverages(ResourceIAQStats rIAQStats) {
        if (rtdmLog.isEnabled(XDEBUG5) ) {
            // Milliseconds are shown as minutes and seconds; for example, 125000 prints as 2 m : 5
            // s.
            rtdmLog.debug(XDEBUG5, "LiveData: Sliding Window Average - AgentId: " + rIAQStats.getResourceId() + 
                "    5 min average Talk time: " + rIAQStats.getAvgTalkingWindow1()/60000 + " m : " + (rIAQStats.getAvgTalkingWindow1()%60000)/1000 + " s" + 
                "    30 min average Talk time: " + rIAQStats.getAvgTalkingWindow2()/60000 + " m : " + (rIAQStats.getAvgTalkingWindow2()%60000)/1000 + " s" + 
                "    5 min average Hold time: " + rIAQStats.getAvgHoldWindow1()/60000 + " m : " + (rIAQStats.getAvgHoldWindow1()%60000)/1000 + " s" + 
                "    30 min average Hold time: " + rIAQStats.getAvgHoldWindow2()/60000 + " m : " + (rIAQStats.getAvgHoldWindow2()%60000)/1000 + " s");
            
            rtdmLog.debug(XDEBUG5, "LiveData: Sliding Window Average Outbound - AgentId: " + rIAQStats.getResourceId() + 
                    "    5 min average Talk time: " + rIAQStats.getAvgOutboundTalkWindow1()/60000 + " m : " + (rIAQStats.getAvgOutboundTalkWindow1()%60000)/1000 + " s" + 
                    "    30 min average Talk time: " + rIAQStats.getAvgOutboundTalkWindow2()/60000 + " m : " + (rIAQStats.getAvgOutboundTalkWindow2()%60000)/1000 + " s" + 
                    "    5 min average Hold time: " + rIAQStats.getAvgOutboundHoldWindow1()/60000 + " m : " + (rIAQStats.getAvgOutboundHoldWindow1()%60000)/1000 + " s" + 
                    "    30 min average Hold time: " + rIAQStats.getAvgOutboundHoldWindow2()/60000 + " m : " + (rIAQStats.getAvgOutboundHoldWindow2()%60000)/1000 + " s");
        }
    }
    
    private void printMap(Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
        int i = 0;
        // The map is only walked when XDEBUG5 logging is enabled.
        if (rtdmLog.isEnabled(XDEBUG5) ) {
            rtdmLog.debug(XDEBUG5, "Map Printing Started");
            for (Map.Entry<Long, ResourceSlidingWindowNode> entry : swRsrcMap.entrySet()) {
                i++;
                rtdmLog.debug(XDEBUG5, "LiveData: Index: " + i + "Key: " + entry.getKey() + " Inbound Talk: " +  entry.getValue().getTotalTalkTime() + " Inbound Hold: " + entry.getValue().getTotalHoldTime()+ " Inbound nHandled: " + entry.getValue().getnHandledContacts());
                rtdmLog.debug(XDEBUG5, "LiveData: Index: " + i + "Key: " + entry.getKey() + " Outbound Talk: " +  entry.getValue().getTotalOBTalkTime() + " Outbound Hold: " + entry.getValue().getTotalOBHoldTime() + " Outbound nHandled: " + entry.getValue().getnHandledOBContacts());
            }
            rtdmLog.debug(XDEBUG5, "Map Printing Over");
        }
    }

    private long getInboundSWAvgTalkTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long handledContacts = endNode.getnHandledContacts() - startNode.getnHandledContacts();
        // Node values are running totals, so the difference between the end node and the start
        // node is the activity inside the window. A count of 0 is replaced by 1 to avoid dividing
        // by zero, which returns the raw total. For example, talk totals of 90000 and 30000 with
        // counts of 5 and 2 give 60000 / 3 = 20000 ms.
        handledContacts = handledContacts == 0 ? 1 : handledContacts; 
        return (endNode.getTotalTalkTime() - startNode.getTotalTalkTime())/ handledContacts;
    }

    private long getInboundSWAvgHoldTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long totalHandledContacts = endNode.getnHandledContacts() - startNode.getnHandledContacts();
        totalHandledContacts = totalHandledContacts == 0 ? 1 : totalHandledContacts;
        return (endNode.getTotalHoldTime() - startNode.getTotalHoldTime())/totalHandledContacts;
    }
    
    private long getOutboundSWAvgTalkTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long handledContacts = endNode.getnHandledOBContacts() - startNode.getnHandledOBContacts();
        handledContacts = handledContacts == 0 ? 1 : handledContacts; 
        return (endNode.getTotalOBTalkTime() - startNode.getTotalOBTalkTime())/ handledContacts;
    }

    private long getOutboundSWAvgHoldTime(ResourceSlidingWindowNode endNode,
            ResourceSlidingWindowNode startNode) {
        long totalHandledContacts = endNode.getnHandledOBContacts() - startNode.getnHandledOBContacts();
        totalHandledContacts = totalHandledContacts == 0 ? 1 : totalHandledContacts;
        return (endNode.getTotalOBHoldTime() - startNode.getTotalOBHoldTime())/totalHandledContacts;
    }
    
    private ResourceSlidingWindowNode getEndtNode(Map<Long, ResourceSlidingWindowNode> swRsrcMap, long endTimeStamp) {
        ResourceSlidingWindowNode node = swRsrcMap.get(endTimeStamp);
        if(node == null) {
            // getLast Element as per the current time.
            long mapLastKey = ((Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1]).longValue();
            node = swRsrcMap.get(mapLastKey);
        }
        return node;
    }
    
    
   private ResourceSlidingWindowNode getStartNode(Map<Long, ResourceSlidingWindowNode> swRsrcMap, long windowSize, long endTimeStamp) {       
        // Both window lengths are multiples of 3000 ms, so subtracting them from a bucket key
        // lands on another bucket key. A missing start bucket becomes an all-zero node, and the
        // average then runs from the start of the map.
        ResourceSlidingWindowNode startNode  = swRsrcMap.get(endTimeStamp - windowSize);
        if(startNode == null) {
        	startNode = new ResourceSlidingWindowNode();
        }
        return startNode;
   }   

    
    /**
     * Fills the sliding window nodes after the current key up to the last key of the map.
     * @param currentEventTime
     * @param currentKey for this particular event time.
     * @param swRsrcMap  resource sliding map
     * @param isTalking 
     */
    private void updateSWResourceMap(long currentEventTime, long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap, boolean isTalking, boolean isResourceDisconnected, boolean isOutboundAgent) {
        if(null != swRsrcMap && swRsrcMap.size() != 0 ) {
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(currentKey);           
            ResourceSlidingWindowNode nodeToPut = new ResourceSlidingWindowNode(mostRecentNode);
            long mapLastKey = ((Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1]).longValue();            
            
            // Later buckets already in the map are rewritten on the assumption that the new state
            // lasts through each of them. The running total grows by one full 3000 ms bucket per
            // key, or stays frozen when the resource has disconnected.
            for (long key = currentKey + 3000L; key <= mapLastKey; key += 3000L) {
                if(isResourceDisconnected) {
                    swRsrcMap.put(key, nodeToPut);
                } else {
                    if(isOutboundAgent) {
                        if(!isTalking) {
                            nodeToPut.setTotalOBHoldTime(nodeToPut.getTotalOBHoldTime() + 3000L);
                        } else {
                            nodeToPut.setTotalOBTalkTime(nodeToPut.getTotalOBTalkTime() + 3000L);
                        }
                    } else {
                        if(!isTalking) {
                            nodeToPut.setTotalHoldTime(nodeToPut.getTotalHoldTime() + 3000L);
                        } else {
                            nodeToPut.setTotalTalkTime(nodeToPut.getTotalTalkTime() + 3000L);
                        }
                    }

                    swRsrcMap.put(key, nodeToPut);
                }
                // A fresh copy is needed for each key so that no two buckets share one node.
                // Otherwise the next 3000 ms added would also change every bucket already written.
                nodeToPut = new ResourceSlidingWindowNode(nodeToPut);
            }
        }
    }
    

    private void updateSWMapOnRsrcDisconnectEvent(long lastStateChangeTime,
            long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, boolean isTalking, long totalHandled, boolean isOutboundContact) {
        // Locking the map keeps the read-modify-write of the current bucket and the refill of
        // later buckets from interleaving with other updates to the same map.
        synchronized (swRsrcMap) {
        long currentKey = getKeyForSWMap(currentEventTime);
        ResourceSlidingWindowNode previousNode = getPreviousNode(
                currentKey, swRsrcMap);
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);

        if(isOutboundContact) {
            updateOutboundSWMapOnRsrcDisconnectEvent(lastStateChangeTime,
                    currentEventTime, isTalking, totalHandled, currentKey,
                    previousNode, nodeToUpdate);
        } else {
            updateInboundSWMapOnRsrcDisconnectEvent(lastStateChangeTime,
                currentEventTime, isTalking, totalHandled, currentKey,
                previousNode, nodeToUpdate);
        }
        
        // The `true` argument freezes the running totals in all later buckets at this bucket's
        // values.
        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, isTalking, true, isOutboundContact);   
        printMap(swRsrcMap);
        }
    }

	private void updateInboundSWMapOnRsrcDisconnectEvent(
			long lastStateChangeTime, long currentEventTime, boolean isTalking,
			long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            // The state covered the whole bucket up to the event, so the total is the previous
            // bucket's running total plus the elapsed part. For example, key 9000 and an event at
            // 10200 adds 1200 ms.
            long time = currentEventTime - currentKey;
            if (isTalking) {
                nodeToUpdate.setTotalTalkTime(previousNode.getTotalTalkTime() + time);
            } else {
                nodeToUpdate.setTotalHoldTime(previousNode.getTotalHoldTime() + time);
            }
        } else {
		    // The state started inside this bucket and was credited through to its end, so the
		    // unused tail is taken back. For example, key 9000 and an event at 10200 removes 1800
		    // ms.
		    long remainingTimeInNode = currentKey + 3000L
                    - currentEventTime;
            if (isTalking) {
		        nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() - remainingTimeInNode);
            } else {
		        nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() - remainingTimeInNode);
            }
        }
	    // This is an absolute count, not an increment, and averages are taken as differences of
	    // this value between buckets.
	    nodeToUpdate.setnHandledContacts(totalHandled);
	}
    
	private void updateOutboundSWMapOnRsrcDisconnectEvent(
			long lastStateChangeTime, long currentEventTime, boolean isTalking,
			long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            long time = currentEventTime - currentKey;
            if (isTalking) {
                nodeToUpdate.setTotalOBTalkTime(previousNode.getTotalOBTalkTime() + time);
            } else {
                nodeToUpdate.setTotalOBHoldTime(previousNode.getTotalOBHoldTime() + time);
            }
        } else {
		    long remainingTimeInNode = currentKey + 3000L
                    - currentEventTime;
            if (isTalking) {
		        nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() - remainingTimeInNode);
            } else {
		        nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() - remainingTimeInNode);
            }
        }
	    nodeToUpdate.setnHandledOBContacts(totalHandled);
	}
    
    private void updateSWMapOnFirstTimeTallkingEvent(long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundAgent) {
        synchronized (swRsrcMap) {
        long currentKey = getKeyForSWMap(currentEventTime);
        // The first talking event on an empty map seeds a zero node at the current key.
        if (swRsrcMap.size() == 0) {
            swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
        }
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);
        // From the event to the end of its bucket is counted as talk. For example, key 9000 and an
        // event at 10200 credits 1800 ms.
        long remainingTimeInNode = currentKey + 3000L - currentEventTime; 
        
        if(isOutboundAgent) {
            nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + remainingTimeInNode);
            nodeToUpdate.setnHandledOBContacts(totalHandled);
        } else {
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + remainingTimeInNode);
            nodeToUpdate.setnHandledContacts(totalHandled);
        }

        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, true, false, isOutboundAgent);
        }
    }

    /**
     * Updates the sliding window map, kept in 3 second intervals, when the resource starts talking.
     * @param lastStateChangeTime
     * @param currentEventTime
     * @param swRsrcMap
     */
    private void updateSWMapOnTalkingEvent(long lastStateChangeTime,
    		long currentEventTime, Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundContact) {
        synchronized (swRsrcMap) {         
	    long currentKey = getKeyForSWMap(currentEventTime);
	    ResourceSlidingWindowNode previousNode = getPreviousNode(currentKey, swRsrcMap);
        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);
        if(isOutboundContact) { 
            updateOutboundSWMapOnTalkingEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey, previousNode,
                nodeToUpdate);
        } else {
            updateInboundSWMapOnTalkingEvent(lastStateChangeTime,
            		currentEventTime, totalHandled, currentKey, previousNode,
                    nodeToUpdate);
        }
        updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, true, false, isOutboundContact);              
        }
    }

    /**
     * For a time range of 3 sec using previous node value and actual entry beginning from previous state change interval.
     * @param lastStateChangeTime
     * @param currentEventTime
     * @param totalHandled
     * @param currentKey
     * @param previousNode
     * @param nodeToUpdate
     */
	private void updateInboundSWMapOnTalkingEvent(long lastStateChangeTime,
			long currentEventTime, long totalHandled,
			long currentKey, ResourceSlidingWindowNode previousNode,
			ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey) {
            long time = currentEventTime - currentKey;
            // The state began before this bucket, so the hold total is rebuilt from the previous
            // bucket's running total rather than from whatever was projected into this node. For
            // example, with key 9000 and an event at 10200, 1200 ms goes to hold and the remaining
            // 1800 ms to talk.
            nodeToUpdate.setTotalHoldTime(previousNode.getTotalHoldTime() + time);
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + (3000L - time));            
        } else {
            // Previous state was holding within this interval.
            long remainingTimeInNode = currentKey + 3000L - currentEventTime;
            nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() - remainingTimeInNode);
            nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() + remainingTimeInNode);
        }
	    nodeToUpdate.setnHandledContacts(totalHandled);
	}
	private void updateOutboundSWMapOnTalkingEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			// This mirrors the held case in reverse: time before the event counts as outbound
			// hold, and the rest of the 3,000 ms window counts as outbound talk. Example: key
			// 9,000 and event 10,200 give hold = previous + 1,200 and talk gains 1,800.
			long time = currentEventTime - currentKey;
			nodeToUpdate.setTotalOBHoldTime(previousNode.getTotalOBHoldTime() + time);
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + (3000 - time));
        }
        else
        {
        	// The state changed inside this window, so the part of the window after the event
        	// moves from outbound hold to outbound talk.
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() - remainingTimeInNode);
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledOBContacts(totalHandled);
	}

	private void updateSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime,
			Map<Long, ResourceSlidingWindowNode> swRsrcMap, long totalHandled, boolean isOutboundContact) {
		// This path locks the window map itself, not the owning stats object.
		synchronized(swRsrcMap){
			long currentKey = getKeyForSWMap(currentEventTime);
			
			// Get the previous node, if it exists.
	        ResourceSlidingWindowNode previousNode = getPreviousNode(currentKey, swRsrcMap);
	        ResourceSlidingWindowNode nodeToUpdate = getNodeToUpdate(currentKey, swRsrcMap);

	        if(isOutboundContact){
	        	updateOutboundSWMapOnHeldEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey,
						previousNode, nodeToUpdate);	        	
	        }else{
	        	updateInboundSWMapOnHeldEvent(lastStateChangeTime, currentEventTime, totalHandled, currentKey,
	        			previousNode, nodeToUpdate);
	        }
	        // Update the sliding window map
			updateSWResourceMap(currentEventTime, currentKey, swRsrcMap, false, false, isOutboundContact);
	    }
	}

	private void updateInboundSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			long time = currentEventTime - currentKey;
			// The state changed before this window started, so talk is rebuilt from the previous
			// window's total plus the time since the window began, and the rest of the window goes
			// to hold. Example: key 9,000 and event 10,500 give time 1,500, so talk = previous +
			// 1,500 and hold gains 1,500.
			nodeToUpdate.setTotalTalkTime(previousNode.getTotalTalkTime() + time);
			nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() + (3000 - time));
        }
        else
        {
        	// The state changed inside this window, so the part of the window after the event
        	// moves from talk to hold. Example: key 9,000 and event 11,000 give 1,000 ms moved.
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalTalkTime(nodeToUpdate.getTotalTalkTime() - remainingTimeInNode);
			nodeToUpdate.setTotalHoldTime(nodeToUpdate.getTotalHoldTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledContacts(totalHandled);
	}

	private void updateOutboundSWMapOnHeldEvent(long lastStateChangeTime, long currentEventTime, long totalHandled, long currentKey,
			ResourceSlidingWindowNode previousNode, ResourceSlidingWindowNode nodeToUpdate) {
		if (lastStateChangeTime < currentKey)
        {
			long time = currentEventTime - currentKey;
			nodeToUpdate.setTotalOBTalkTime(previousNode.getTotalOBTalkTime() + time);
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() + (3000 - time));
        }
        else
        {
        	long remainingTimeInNode = (currentKey + 3000) - currentEventTime;
			nodeToUpdate.setTotalOBTalkTime(nodeToUpdate.getTotalOBTalkTime() - remainingTimeInNode);
			nodeToUpdate.setTotalOBHoldTime(nodeToUpdate.getTotalOBHoldTime() + remainingTimeInNode);
        }
		nodeToUpdate.setnHandledOBContacts(totalHandled);
	}

	private ResourceSlidingWindowNode getNodeToUpdate(long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		ResourceSlidingWindowNode nodeToUpdate = swRsrcMap.get(currentKey);
        ResourceSlidingWindowNode previousNode = swRsrcMap.get(currentKey - 3000);
        // A missing node for this window is created as a copy of the previous window's node, so
        // totals continue from there.
        if (nodeToUpdate == null)
        {
            // Clone and add previous node
            nodeToUpdate = new ResourceSlidingWindowNode(previousNode);
            swRsrcMap.put(currentKey, nodeToUpdate);
        }
		return nodeToUpdate;
	}

	private ResourceSlidingWindowNode getPreviousNode(long currentKey, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		ResourceSlidingWindowNode previousNode = swRsrcMap.get(currentKey - 3000);
        // When the map is empty, this seeds a fresh node at currentKey and returns it as the
        // previous node. getNodeToUpdate then finds that key, so both end up as the same object.
        // This only works if getPreviousNode runs first. If the map has entries but none at
        // currentKey - 3000, this returns null.
        if (swRsrcMap.size() == 0)
        {
            previousNode = new ResourceSlidingWindowNode();
            swRsrcMap.put(currentKey, previousNode);
        }
		return previousNode;
	}

    /**
     * Put Node to resource Map
     */
	private void putNodeToMapOnThread(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, long lastStateChangeTime, long currentTimeStamp, boolean isOutboundContact) {
		Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
		long currentKey = getKeyForSWMap(currentTimeStamp);
		if(!isOutboundContact)
		{
			putNodeToMapOnThreadForInbound(rIAQStats, istalking, isHeld, swRsrcMap, currentKey);	
		}
		else
		{
			putNodeToMapOnThreadForOutbound(rIAQStats, istalking, isHeld, swRsrcMap, currentKey);			
		}
		
		// Set the averages for the sliding window calcs
	    setSWAverages(rIAQStats, currentTimeStamp, isOutboundContact);	
	    
	    // Log the sliding window rsrcs
	     logSWAverages(rIAQStats);
	}

	private void putNodeToMapOnThreadForOutbound(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, Map<Long, ResourceSlidingWindowNode> swRsrcMap,
			long currentKey) {
		// This is the same rule as the inbound path, applied to the outbound talk, hold and
		// handled fields.
		if (!swRsrcMap.containsKey(currentKey))
		{
            if (swRsrcMap.size() == 0)
            {
                swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
            }
            long lastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(lastKey);
            ResourceSlidingWindowNode nodeToAdd = new ResourceSlidingWindowNode(mostRecentNode);

			if (istalking)
            {
                nodeToAdd.setTotalOBTalkTime(mostRecentNode.getTotalOBTalkTime() + 3000);
            }
            else if (isHeld)
            {
                nodeToAdd.setTotalOBHoldTime(mostRecentNode.getTotalOBHoldTime() + 3000);
            }
			
			// The handled count is copied from the resource's current outbound total, not added up
			// per window.
			nodeToAdd.setnHandledOBContacts(rIAQStats.getOutboundNumHandledContacts());
            swRsrcMap.put(currentKey,  nodeToAdd);
		}
	}

	private void putNodeToMapOnThreadForInbound(ResourceIAQStats rIAQStats, boolean istalking, boolean isHeld, Map<Long, ResourceSlidingWindowNode> swRsrcMap,
			long currentKey) {
		// A node is added at most once per window, so when an agent has several connected
		// contacts, only the first one handled on a tick adds time. A later tick in the same
		// window changes nothing here.
		if (!swRsrcMap.containsKey(currentKey))
		{
            if (swRsrcMap.size() == 0)
            {
                swRsrcMap.put(currentKey, new ResourceSlidingWindowNode());
            }
            // The last key in the map's iteration order is taken as the most recent window. The
            // new node copies it, so totals carry forward even if windows were skipped.
            long lastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(lastKey);
            ResourceSlidingWindowNode nodeToAdd = new ResourceSlidingWindowNode(mostRecentNode);

			// A talking contact adds a full 3,000 ms of talk. Hold is counted only when the
			// contact is not talking. If neither flag is set, the node just carries the totals
			// forward.
			if (istalking)
            {
                nodeToAdd.setTotalTalkTime(mostRecentNode.getTotalTalkTime() + 3000);
            }
            else if (isHeld)
            {
                nodeToAdd.setTotalHoldTime(mostRecentNode.getTotalHoldTime() + 3000);
            }
			
			nodeToAdd.setnHandledContacts(rIAQStats.getNumHandledContacts());
            swRsrcMap.put(currentKey,  nodeToAdd);
		}
	}

    public List<ResourceIAQStatsClientJMSWraper> getResourceIAQStatsClientForSnapshot(){

		List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
		ResourceIAQStatsClientJMSWraper rIAQStatsWraper = null;
		for(Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()){
			ResourceIAQStats rIAQStats = entry.getValue();
			if (rIAQStats.getResourceState() != Resource.LOGOFF_STATE )
			{	
				// Unlike the periodic publish, this includes every resource not in state 1,
				// without the publish strategy and without advancing sliding windows.
				rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(rIAQStats.getResourceId(), RTRJMSOperationType.UPDATE.getOperation(), System.currentTimeMillis(), getResourceIAQStatClientToPublish(rIAQStats));
				rIAQStatsWraperList.add(rIAQStatsWraper);				
			} 				
		}
		return rIAQStatsWraperList;
    }
	
	public void updateAndPublishResourceIAQStats(){
		
		// One timestamp is taken for the whole pass, so every resource advances to the same window
		// key.
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishResourceIAQStats Sliding Window - Current time Stamp from Thread: " + currentTimeStamp + " Resource Table Size :"+ resourceIAQMap.size());
		}
		List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
		ResourceIAQStatsClientJMSWraper rIAQStatsWraper = null;
		for(Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()){
			ResourceIAQStats rIAQStats = entry.getValue();

			// The contact handlers change the connected contacts and the sliding window under the
			// manager lock, so the window advance takes the same lock, one resource at a time.
			synchronized(this)	//We lock here since we're using the resourceIAQStats object and the sw map, which is based on rIAQStats.
			{				
				// Update Sliding window table.
				Vector<?> connectedContacts = rIAQStats.getConnectedContacts();
				updateRsrcSWMap(rIAQStats, connectedContacts, currentTimeStamp);
				
				// Resources in state 1 still have their window advanced but are never published.
				if (rIAQStats.getResourceState() != Resource.LOGOFF_STATE )
				{
					String resourceId = rIAQStats.getResourceId();
					ResourceIAQStatsClient resourceIAQStatsClient = getResourceIAQStatClientToPublish(rIAQStats);
					
					
					// The strategy keeps only the resources it approves by id. Those it rejects
					// are left out of this publish.
					if(liveDataStrategy.shouldPublish(resourceId, resourceIAQStatsClient))
					{
                        rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), System.currentTimeMillis(), resourceIAQStatsClient);
                        rIAQStatsWraperList.add(rIAQStatsWraper);
						rtdmLog.debug(XDEBUG5,"LiveData:ResourceIAQStats: Added: "+resourceIAQStatsClient);						
					}			        
				} 				
			}
		}
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData:ResourceIAQStats: Time taken to update Node: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String rIAQStatsClientJson = JsonSerializer.serializeExposedFields(rIAQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: rIAQStatsClient:: "+rIAQStatsClientJson);
		}
		// The topic is notified on every call, even when no resource passed the filter.
		RealTimeReportJMSTopicNotifier.notifyResourceIAQStatsTopic(rIAQStatsClientJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Update and Publish All Agents: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

	public void updateAndPublishVoiceIAQStats(){
			
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishVoiceIAQStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = getVoiceIAQStatsClientToPublish(true);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishVoiceIAQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String voiceIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: voiceIAQStatsClientJson:: "+voiceIAQStatsClientJson);
		}
		RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(voiceIAQStatsClientJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish All Voice Csqs: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

	public void updateAndPublishAgentCSQStats(){
		
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishAgentCSQStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = getAgentCSQStatsToPublish();
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishAgentCSQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		// This uses serialize, while the other topics use serializeExposedFields.
		String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: agentCSQStatsJson:: "+agentCSQStatsJson);
		}
		RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish in updateAndPublishAgentCSQStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

    public void updateAndPublishVoiceCSQDetailsStats(){
		
		long currentTimeStamp = System.currentTimeMillis();
		if (rtdmLog.isEnabled(DEBUG)){
			rtdmLog.debug("LiveData: updateAndPublishVoiceCSQDetailsStats - Current time Stamp from Thread: " + currentTimeStamp );
		}
		List <VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = getVoiceCSQDetailsStatsToPublish(true);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to calculate in updateAndPublishVoiceCSQDetailsStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
		
		String voiceCSQDetailsStatsJson = JsonSerializer.serializeExposedFields(voiceCSQDetailsStatsWraperList);
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: voiceCSQDetailsStatsJson:: "+voiceCSQDetailsStatsJson);
		}
		RealTimeReportJMSTopicNotifier.notifyVoiceCSQDetailsStatsTopic(voiceCSQDetailsStatsJson);
		
		if (rtdmLog.isEnabled(XDEBUG5)){
			rtdmLog.debug(XDEBUG5,"LiveData: Time taken to Calculate and Publish in updateAndPublishVoiceCSQDetailsStats: " +(System.currentTimeMillis() - currentTimeStamp));
		}
	}

    /**
     * Update Resource Sliding window table.
     *
     * @param rIAQStats
     * @param connectedContacts
     */
    private void updateRsrcSWMap(ResourceIAQStats rIAQStats, Vector<?> connectedContacts, long currentTimestamp) {
        if (connectedContacts.size() == 0) {
            //Agent doesnt have any active calls.,
            //Put ResourceNode as same as the previous key.
            putDuplicateNodeToMapOnThread(rIAQStats, currentTimestamp);
        } else {
            for (Object obj : connectedContacts) {
                ContactConnected cc = (ContactConnected) obj;
                // The timestamp comes from last talked when talking and from last held otherwise.
                long lastStateChangeTimestamp = (cc.getIsTalking()) ? cc.getLastTimeTalked() : cc.getLastTimeHeld();
                putNodeToMapOnThread(rIAQStats, cc.getIsTalking(), cc.getIsHeld(), lastStateChangeTimestamp,
                        currentTimestamp, cc.isOutboundContact());
            }
        }
    }

    private void putDuplicateNodeToMapOnThread(ResourceIAQStats rIAQStats, long currentTimeStamp) {
        Map<Long, ResourceSlidingWindowNode> swRsrcMap = rIAQStats.getResourceSlidingWindowMap();
       
        putDuplicateNodeToMap(currentTimeStamp, swRsrcMap);
        // Set the averages for the sliding window calcs
        setSWAverages(rIAQStats, currentTimeStamp, true);	
        // No contact says whether the window is inbound or outbound, so averages are recomputed
        // for both.
        setSWAverages(rIAQStats, currentTimeStamp, false);	
        
        // Log the sliding window rsrcs
         logSWAverages(rIAQStats);
    }

	private void putDuplicateNodeToMap(long currentTimeStamp, Map<Long, ResourceSlidingWindowNode> swRsrcMap) {
		if (swRsrcMap.size() == 0){
            swRsrcMap.put(getKeyForSWMap(currentTimeStamp), new ResourceSlidingWindowNode());
        }
        else{
            // Whatever node is already at this window's key gets replaced by a copy of the last
            // node in iteration order. With no contacts, every total stays flat for this window.
            long mapLastKey = (Long) swRsrcMap.keySet().toArray()[swRsrcMap.keySet().size() - 1];
            ResourceSlidingWindowNode mostRecentNode = swRsrcMap.get(mapLastKey);
            swRsrcMap.put(getKeyForSWMap(currentTimeStamp), new ResourceSlidingWindowNode(mostRecentNode));
        }
	}
	
    // Rounds the timestamp down to the start of its 3-second window.
    private long getKeyForSWMap(long timestamp) {
        // Example: 10,500 gives key 9,000, and 12,000 gives key 12,000. All events in one 3-second
        // window share a key.
        return timestamp - timestamp % 3000;
    }


    public List<VoiceIAQStatsClientJMSWraper> getVoiceIAQStatsClientToPublish(boolean usePublishStrategy) {
        List<VoiceIAQStatsClientJMSWraper> eIAQStatsWraperList = new ArrayList<VoiceIAQStatsClientJMSWraper>();
        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
        	EsdIAQStatsClient esdStatsClient = getESDIAQStatsClient(eIAQStats);
        	String csqName = eIAQStats.getEsdName();
        	String operation = RTRJMSOperationType.UPDATE.getOperation();
        	if(usePublishStrategy)
        	{
        		// Entries are keyed by ESD name for the strategy. An entry that is rejected is not
        		// added.
        		if(liveDataStrategy.shouldPublish(csqName, esdStatsClient))
        		{
                	eIAQStatsWraperList.add(new VoiceIAQStatsClientJMSWraper(csqName, operation, esdStatsClient));                
        		}
        		else
        		{
                	continue;
        		}                    		
        	}
        	else
        	{
                eIAQStatsWraperList.add(new VoiceIAQStatsClientJMSWraper(csqName, operation, esdStatsClient));        		
        	}
        }
        return eIAQStatsWraperList;
    }
    

    /**
     * Builds the list without applying the publish strategy.
     *
     * @return
     */
    public List<VoiceIAQStatsClientJMSWraper> getVoiceIAQStatsClientToPublish() {
    	// Every ESD entry is returned.
    	return getVoiceIAQStatsClientToPublish(false);
    }
    
	public List<VoiceCSQStatsClient> getVoiceCSQStatsClientToPublish() {
		List<VoiceCSQStatsClient> voiceCSQStatsList = new ArrayList<VoiceCSQStatsClient>();
        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
        	VoiceCSQStatsClient voiceCSQStat = getVoiceCSQStatsClient(eIAQStats);
        	voiceCSQStatsList.add(voiceCSQStat);
        }
		return voiceCSQStatsList;
	}

    /**
     * A resource with no stats entry counts as logged out. With an entry, every state other than 1
     * counts as logged in.
     */
    private boolean isResourceLoggedIn(String resourceId) {
        ResourceIAQStats rIAQStats = null;
        rIAQStats = resourceIAQMap.get(resourceId);
        boolean isLoggedIn = false;
        if (rIAQStats != null) {
            int rsrcState = rIAQStats.getResourceState();
            isLoggedIn = (rsrcState != Resource.LOGOFF_STATE);
            if (rtdmLog.isEnabled(XDEBUG5)) {
                rtdmLog.debug(XDEBUG5, "LiveData: isResourceLoggedIn::  resourceId "
                        + resourceId + " rsrcState: " + rsrcState);
            }
        }

        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: isResourceLoggedIn::  resourceId "
                    + resourceId + " isLoggedIn: " + isLoggedIn);
        }

        return isLoggedIn;
    }

    /**
     * An unknown resource returns false. Otherwise the result is true only while the handled
     * associated contact count is above zero.
     */
    public boolean isResourceHandlingContact(String resourceId) {
        ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
        if (rIAQStats == null) {
            rtdmLog.debug("isResourceHandlingContact() ResourceIAQStats not found, returning false");
            return false;
        }

        long nHandledAssociatedContacts = rIAQStats
                .getnHandledAssociatedContacts();
        rtdmLog.debug(String
                .format("isResourceHandlingContact() returning {%b} for resourceId {%s} nHandledAssociatedContacts{%d}",
                        (nHandledAssociatedContacts > 0), resourceId,
                        nHandledAssociatedContacts));
        return nHandledAssociatedContacts > 0;
    }

    /**
     * Keeps the input order and any duplicates. Each element is cast to String, so a list holding
     * other types throws ClassCastException.
     */
    public Vector<String> getLoggedInResources(List resourceIds) {
        Vector<String> loggedInResources = new Vector<String>();
        for (int index = 0; index < resourceIds.size(); index++) {
            String resourceId = (String) resourceIds.get(index);
            if (isResourceLoggedIn(resourceId)) {
                loggedInResources.add(resourceId);
            }
        }
        return loggedInResources;
    }

    /**
     * Only ESDs with at least one logged-in resource are published, each as an UPDATE. An ESD
     * whose count is zero is left out rather than sent empty.
     */
    public List<AgentCSQStatsJMSWrapper> getAgentCSQStatsToPublish() {
        EsdIAQStats eIAQStats = null;

        List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList<AgentCSQStatsJMSWrapper>(
                esdIAQTable.size());
        AgentCSQStatsJMSWrapper agentCSQStatsWraper = null;
        for (Iterator iterator = esdIAQTable.values().iterator(); iterator
                .hasNext();) {
            eIAQStats = (EsdIAQStats) iterator.next();
            if (eIAQStats.nResourcesLoggedIn > 0) {

                agentCSQStatsWraper = createAgentCSQStats(
                        eIAQStats,
                        RTRJMSOperationType.UPDATE.getOperation(),
                        getLoggedInResources(eIAQStats.getResourceIds()));
                agentCSQStatsWraperList.add(agentCSQStatsWraper);
            }
        }
        return agentCSQStatsWraperList;
    }

    /**
     * The waiting duration is recomputed before it is read, so the value sent is current. The
     * stored value is used as a start time, not a length: now 100000 minus stored 70000 gives
     * 30000 ms. It is 0 when nothing is waiting, whatever the stored value holds.
     */
    private AgentCSQStatsJMSWrapper createAgentCSQStats(EsdIAQStats eIAQStats,
            String operation, Vector resourceIds) {
        // We always calculate the CurrentlyWaitingDuration upon update

        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        // If there are no waiting contacts, the waiting duration is set to zero

        AgentCSQStatsJMSWrapper agentCSQStatsWraper = new AgentCSQStatsJMSWrapper(
                eIAQStats.getEsdName(), operation, new AgentCSQStats(
                        eIAQStats.getEsdName(),
                        (eIAQStats.getNumWaitingContacts() == 0) ? 0
                                : (System.currentTimeMillis()
                                        - eIAQStats.getLongestCurrentlyWaitingDuration()),
                        eIAQStats.getNumWaitingContacts(), resourceIds));
        return agentCSQStatsWraper;
    }

    /**
     * Ids missing from esdIAQTable are skipped, so the result can be shorter than esdIds. Order
     * follows esdIds.
     */
    private List<AgentVoiceCSQNameStats> getVoiceCSQNames(Vector<Integer> esdIds) {
        EsdIAQStats eIAQStats = null;
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = new ArrayList<AgentVoiceCSQNameStats>();

        for (Integer esdId : esdIds) {
            eIAQStats = esdIAQTable.get(esdId);
            if (eIAQStats != null) {
                agentVoiceCSQNames.add(new AgentVoiceCSQNameStats(eIAQStats
                        .getEsdName()));
            }
        }
        return agentVoiceCSQNames;
    }

    private List<String> getVoiceCSQNamesList(Vector<Integer> esdIds) {
        EsdIAQStats eIAQStats = null;
        List<String> voiceCSQNamesList = new ArrayList<String>(esdIds.size());

        for (Integer esdId : esdIds) {
            eIAQStats = esdIAQTable.get(esdId);
            if (eIAQStats != null) {
                voiceCSQNamesList.add(eIAQStats.getEsdName());
            }
        }
        return voiceCSQNamesList;
    }

    /**
     * Returns a list of zero or one element, never null.
     */
    private List<AgentVoiceCSQNameStats> getVoiceCSQName(int esdId) {
        EsdIAQStats eIAQStats = null;
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = new ArrayList<AgentVoiceCSQNameStats>();

        eIAQStats = esdIAQTable.get(esdId);
        if (eIAQStats != null) {
            agentVoiceCSQNames.add(new AgentVoiceCSQNameStats(eIAQStats
                    .getEsdName()));
        }

        return agentVoiceCSQNames;
    }

    /**
     * An unknown id gives "" rather than null. createVoiceCSQDetailedStats depends on that empty
     * string to drop the CSQ suffix.
     */
    private String getEsdName(int esdId) {
        EsdIAQStats eIAQStats = null;
        eIAQStats = esdIAQTable.get(esdId);
        return ((eIAQStats == null) ? "" : eIAQStats.getEsdName());

    }

    /**
     * For TALKING with a known ESD, the state text gets " ( from CSQ: <name> )" added; every other
     * case leaves the state text bare. The ESD column is "" when the resource's ESD id is not in
     * esdIAQTable.
     */
    private VoiceCSQDetailsStatsClient createVoiceCSQDetailedStats(
            ResourceIAQStats rIAQStats,
            List<AgentVoiceCSQNameStats> agentVoiceCSQNameStats) {
        String stateSuffix = (ResourceState.getById(rIAQStats.getResourceState())
                .getRsrcState().equals(ResourceState.TALKING.getRsrcState()) && !(getEsdName(
                rIAQStats.getESDID()).isEmpty())) ? " ( from CSQ: "
                + getEsdName(rIAQStats.getESDID()) + " )" : "";
        VoiceCSQDetailsStatsClient voiceCSQDetailsStats = new VoiceCSQDetailsStatsClient(
                rIAQStats.getResourceId(), rIAQStats.getResourceName(),
                ResourceState.getById(rIAQStats.getResourceState()).getRsrcState()
                        + stateSuffix, getEsdName(rIAQStats.getESDID()),
                rIAQStats.getDurationInState(),
                rIAQStats.getRsrcCurrentStateReasonCode(), agentVoiceCSQNameStats);
        return voiceCSQDetailsStats;
    }

    /**
     * Adds every qualifying resource without asking liveDataStrategy.
     */
    public List<VoiceCSQDetailsStatsJMSWrapper> getVoiceCSQDetailsStatsToPublish() {
        return getVoiceCSQDetailsStatsToPublish(false);
    }

    /**
     * liveDataStrategy is used only when usePublishStrategy is true. Even then it is asked only
     * for logged-in resources with a non-empty ESD list. It decides per resource whether that
     * resource's stats go into the list.
     */
    public List<VoiceCSQDetailsStatsJMSWrapper> getVoiceCSQDetailsStatsToPublish(
            boolean usePublishStrategy) {
        List<VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = new ArrayList<VoiceCSQDetailsStatsJMSWrapper>();
        for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap
                .entrySet()) {
            ResourceIAQStats rIAQStats = entry.getValue();

            // Only include logged in agents in CSQ Details callback
            if ((isResourceLoggedIn(rIAQStats.getResourceId()))
                    && (rIAQStats.getEsdList() != null)
                    && (rIAQStats.getEsdList().size() > 0)) {
                // Every entry is sent as an UPDATE.
                String operation = RTRJMSOperationType.UPDATE.getOperation();
                VoiceCSQDetailsStatsClient voiceCSQDetailsStats = createVoiceCSQDetailedStats(
                        rIAQStats,
                        getVoiceCSQNames(rIAQStats.getEsdList()));
                String resourceId = rIAQStats.getResourceId();
                if (usePublishStrategy) {
                    if (liveDataStrategy.shouldPublish(resourceId,
                            voiceCSQDetailsStats)) {
                        voiceCSQDetailsStatsWraperList
                                .add(new VoiceCSQDetailsStatsJMSWrapper(resourceId,
                                        operation, voiceCSQDetailsStats));
                    }
                } else {
                    voiceCSQDetailsStatsWraperList
                            .add(new VoiceCSQDetailsStatsJMSWrapper(resourceId,
                                    operation, voiceCSQDetailsStats));
                }
            }
        }
        return voiceCSQDetailsStatsWraperList;
    }

    /**
     * Keys are resource ids. An agent that is unknown, logged out, or has no ESDs gets no entry at
     * all, not an empty list.
     */
    public Map<String, List<String>> getAgentVoiceCSQDetails(List<String> resourceList) {

        Map<String, List<String>> agentVoiceCSQDetails = new HashMap<String, List<String>>(
                resourceList.size());
        for (String agentId : resourceList) {
            ResourceIAQStats rIAQStats = resourceIAQMap.get(agentId);
            if (rIAQStats == null) {
                if (rtdmLog.isEnabled(XDEBUG5)) {
                    rtdmLog.debug(XDEBUG5,
                            "getAgentVoiceCSQDetails :: ResourceIAQStats is null for Agent ID :"
                                    + agentId);
                }
            } else {
                if ((isResourceLoggedIn(rIAQStats.getResourceId()))
                        && (rIAQStats.getEsdList() != null)
                        && (rIAQStats.getEsdList().size() > 0)) {
                    agentVoiceCSQDetails.put(rIAQStats.getResourceId(),
                            getVoiceCSQNamesList(rIAQStats.getEsdList()));
                }
            }
        }
        return agentVoiceCSQDetails;
    }

    /**
     * Ends a talk interval on an outbound contact. The checks run in order: call type, CTI port,
     * contact type, then presence in the campaign table; any failure returns without change. Any
     * exception is logged at debug level and swallowed, so changes made before it stay in place.
     */
    public synchronized void outboundContactHeld(final ContactEvent event) {

        try {
            final long currentTime = event.getTime().getTime();
            ContactHeldEvent chEv = getProperContactEventCastClass(event,
                    ContactHeldEvent.class);
            final Contact c = chEv.getContact();
            final int contactType = chEv.getContactType();
            final int contactId = c.getICDContactID();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) chEv.getResource()
                    : ((Resource) chEv.getResource()).getID();

            // Every outbound contact is taken to be a CallContact. Any other type throws, and the
            // catch below ends the event.
            final com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            final int acmiContactType = cct.getOutboundCallType();
            // only the applicable outbound call types are handled
            if ((acmiContactType != 0x11) && (acmiContactType != 0x22)) {
                rtdmLog.debug("Ignoring outboundContactHeld- contact: "
                        + contactId + ", Contact Type:"
                        + getContactClass(contactType) + ", Resource: "
                        + rsrcStr + " because contact call type is not applicable");
                return;
            }

            rtdmLog.debug("outboundContactHeld - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            // This local table shadows the field. Outbound contacts are looked up in the
            // CampaignIAQStats table, not in the inbound table.
            final Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats
                    .getContactIAQTable();
            if (isRsrcCTIPort) {
                // we are only concerned with held of agent
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(chEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            if (chEv.getContactType() != RIMgr.IAQ_CONTACT) {
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            // contact is not added to the list yet
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }
            // Contact talk time is added only when this resource was in the talking set and was
            // the last one in it. A repeated held for the same resource removes nothing and adds
            // nothing. Example: lastTalkTime 10000 and held at 16000 adds 6000 ms.
            final boolean removed = cIAQStats.removeTalkingResource(rsrcStr);
            if (removed && cIAQStats.isTalkingResourcesEmpty()) {
                final long timeElapsed = currentTime - cIAQStats.getLastTalkTime();
                // Time counts as inbound talk when the contact was transferred or conferenced to
                // an RP, or is handled by an ESD or agent. Only otherwise is it counted as
                // outbound talk.
                if (cIAQStats.getIsTranfToRPContact()
                        || cIAQStats.getIsConfToRPContact()) {
                    cIAQStats.increaseTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing IB talk time by: " + timeElapsed);
                } else if (cIAQStats.getEsdHandling() != -1
                        || cIAQStats.getAgentHandling() != null) {
                    cIAQStats.increaseTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing IB talk time by: " + timeElapsed);
                } else {
                    cIAQStats.increaseOutboundTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing OB talk time by: " + timeElapsed);
                }
            }
            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            // The per-connection talk interval is closed only if the connection was talking, so
            // two held events in a row count it once. Held time and flags are set either way.
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                if (cc.getIsTalking()) {
                    timeElapsed = currentTime - cc.getLastTimeTalked();
                    cc.increaseTalkDuration(timeElapsed);
                    // Uses the outbound handled count with the flag true, matching
                    // outboundContactTalking.
                    updateSWMapOnHeldEvent(cc.getLastTimeTalked(), currentTime, rIAQStats
                            .getResourceSlidingWindowMap(), rIAQStats
                            .getOutboundNumHandledContacts(), true);
                }
                cc.setLastTimeHeld(currentTime);
                cc.setIsTalking(false);
                cc.setIsHeld(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactHeld - exception while processing event", e);
        }
    }

    /**
     * Outbound events go to outboundContactTalking before any inbound work. Everything after this
     * uses the inbound contactIAQTable field.
     */
    @Override
    public synchronized void contactTalking(final ContactEvent event) {
        if (isOBContactEvent(event)) {
            outboundContactTalking(event);
            return;
        }

        try {
            final long currentTime = event.getTime().getTime();
            ContactTalkingEvent ctEv = getProperContactEventCastClass(event,
                    ContactTalkingEvent.class);
            final Contact c = ctEv.getContact();
            final int contactId = c.getICDContactID();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) ctEv.getResource()
                    : ((Resource) ctEv.getResource()).getID();

            rtdmLog.debug("contactTalking - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));
            if (isResourceCTIPort(event)) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(ctEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            // This cast is safe only after the CTI-port check, because for a CTI port the resource
            // is a String.
            final Resource r = (Resource) ctEv.getResource();
            if (ctEv.getContactType() != RIMgr.IAQ_CONTACT) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // check in our confToRP contact maps
            Contact consultCt = findConsultConfToRPContact(
                cIAQStats.getConfToRPData(), rsrcStr, contactId);
            // consult to RP contact
            if (consultCt != null) {
                // post consult contact talking event
                rtdmLog.debug("Manually posting contactTalking - Orig. Contact: "
                        + contactId + " with Consult Contact: "
                        + consultCt.getICDContactID());
                // Re-enters contactTalking with the consult contact and returns. The lock is
                // reentrant, so the same thread can take it again. The original contact is not
                // marked talking here.
                ContactTalkingEvent newEv = new ContactTalkingEvent(consultCt, r,
                        ctEv.getContactType());
                contactTalking(newEv);
                return;
            }

            // a resource that is already talking on this contact is ignored
            if (cIAQStats.isTalkingResource(rsrcStr)) {
                rtdmLog.debug("contactTalking event being ignored by ICD_RTDM");
                return;
            }

            // The start time is set only when the first resource joins. A conference's talk time
            // therefore runs from the first joiner until the last one leaves.
            if (cIAQStats.isTalkingResourcesEmpty()) {
                // this contact is connecting for the first time
                cIAQStats.setLastTalkTime(currentTime);
            }
            cIAQStats.addTalkingResource(rsrcStr);

            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                // Closes the hold interval. Held at 20000 and talking at 25000 adds 5000 ms of
                // hold. A connection that was not held just starts talking.
                if (cc.getIsHeld()) {
                    timeElapsed = currentTime - cc.getLastTimeHeld();
                    cc.increaseHoldDuration(timeElapsed);
                    // The inbound path passes the inbound handled count with the flag false;
                    // outboundContactHeld and outboundContactTalking pass the outbound count with
                    // true.
                    updateSWMapOnTalkingEvent(cc.getLastTimeHeld(), currentTime, rIAQStats
                            .getResourceSlidingWindowMap(), rIAQStats
                            .getNumHandledContacts(), false);
                }
                cc.setLastTimeTalked(currentTime);
                cc.setIsHeld(false);
                cc.setIsTalking(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("contactTalking - exception while processing event", e);
        }
    }

    /**
     * This is public and does not check itself whether the event is outbound. contactTalking
     * routes here; a direct caller gets the same call-type, CTI-port, contact-type and table
     * filters as outboundContactHeld.
     */
    public synchronized void outboundContactTalking(final ContactEvent event) {

        try {
            final long currentTime = event.getTime().getTime();
            ContactTalkingEvent ctEv = getProperContactEventCastClass(event,
                    ContactTalkingEvent.class);
            final Contact c = ctEv.getContact();
            final int contactId = c.getICDContactID();
            final int contactType = ctEv.getContactType();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) ctEv.getResource()
                    : ((Resource) ctEv.getResource()).getID();

            final com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            final int acmiContactType = cct.getOutboundCallType();
            // only the applicable outbound call types are handled
            if ((acmiContactType != 0x11) && (acmiContactType != 0x22)) {
                rtdmLog.debug("Ignoring OutboundContactTalking- contact: "
                        + contactId + ", Contact Type:"
                        + getContactClass(contactType) + ", Resource: "
                        + rsrcStr + " because contact acmi type is not applicable");
                return;
            }

            rtdmLog.debug("outboundContactTalking after  acmi chk");
            rtdmLog.debug("outboundContactTalking - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            final Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats
                    .getContactIAQTable();
            if (isResourceCTIPort(event)) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(ctEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            if (ctEv.getContactType() != RIMgr.IAQ_CONTACT) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            final ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // a resource that is already talking on this contact is ignored
            if (cIAQStats.isTalkingResource(rsrcStr)) {
                rtdmLog.debug("outboundContactTalking event being ignored by ICD_RTDM");
                return;
            }

            // Only the first joining resource sets a start time. A resource matching
            // isOutboundConfRPc2 also writes it to its own field.
            if (cIAQStats.isTalkingResourcesEmpty()) {
                // this contact is connecting for the first time
                if (cIAQStats.isOutboundConfRPc2(rsrcStr)) {
                    // for out-bound confToRPremote contact
                    cIAQStats.setOBConfRPc2lastTalkTime(currentTime);
                    cIAQStats.setLastTalkTime(currentTime);
                } else {
                    cIAQStats.setLastTalkTime(currentTime);
                }
            }
            // The resource is added after the start time is chosen. Adding it first would make the
            // set non-empty and skip setting the start time.
            cIAQStats.addTalkingResource(rsrcStr);

            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                if (cc.getIsHeld()) {
                    timeElapsed = currentTime - cc.getLastTimeHeld();
                    cc.increaseHoldDuration(timeElapsed);
                    updateSWMapOnTalkingEvent(cc.getLastTimeHeld(), currentTime,
                        rIAQStats.getResourceSlidingWindowMap(),
                        rIAQStats.getOutboundNumHandledContacts(), true);
                }
                cc.setLastTimeTalked(currentTime);
                cc.setIsHeld(false);
                cc.setIsTalking(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactTalking - exception while processing event", e);
        }
    }



	/**
	 * Handles a transfer event by working out which call leg survives and re-keying the stats from
	 * the consult contact id to the orig contact id where needed. It posts the matching connect
	 * and disconnect events itself so the counters stay consistent. The method is synchronized, so
	 * the manual events it posts run under the same lock.
	 */
	@Override
	public synchronized void contactTransferred(ContactEvent event)
	{
		try {
			long currentTime = event.getTime().getTime();
            ContactTransferredEvent ctEv =
getProperContactEventCastClass(event, ContactTransferredEvent.class);

			Contact origCt = ctEv.getContact();
			int origCtId = origCt.getICDContactID();
			Contact consultCt = ctEv.getConsultContact();
			int consultCtId = -1;
			if (consultCt != null)
				consultCtId = consultCt.getICDContactID();

			int origCtType = ctEv.getContactType();
            CallEventData ced2 = event.getCallEventData();
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();

			// Outbound contacts are handed to their own handler before any resource fields are
			// read.
			if(isOBContactEvent(event)){
				outboundContactTransferred(event);
				return;
			}

            int consultCtType = ctEv.getConsultContactType();
			Object transferringRsrcObj = ctEv.getTransferringResource();
            Object transferredRsrcObj = ctEv.getTransferredResource();

            // A resource given as neither a Resource nor a String leaves its id string empty.
            String transferringRsrcStr = "";
            String transferredRsrcStr = "";

            Resource transferringRsrc = null;
            Resource transferredRsrc = null;


            if (transferringRsrcObj instanceof Resource){
            	transferringRsrc = (Resource) transferringRsrcObj;
                transferringRsrcStr = transferringRsrc.getID();
            }
            else if (transferringRsrcObj instanceof String)
                transferringRsrcStr = (String) transferringRsrcObj;

            if (transferredRsrcObj instanceof Resource) {
            	transferredRsrc = (Resource) transferredRsrcObj ;
                transferredRsrcStr = transferredRsrc.getID();
            }
            else if (transferredRsrcObj instanceof String)
                transferredRsrcStr = (String) transferredRsrcObj;

			rtdmLog.debug("contactTransferred - orig. contact: " +
origCtId + ", orig. contact type:" + getContactClass(origCtType) +
				", consult contact: " + consultCtId +
				", consult contact type:" + getContactClass(consultCtType) +
				", transferringRsrc: " + transferringRsrcStr +
				", transferredRsrc: " + transferredRsrcStr
			);
			
			// These flags let the arbitrary-transfer cases fall through to the general agent to RP
			// to agent branch or the CTI port branch further down.
			boolean isDirTrfrRsrcToCTIPort = false;
			boolean isDirTrfrRsrcToRPToRsrc = false;

			//Catch Agent to Agent DirTrfr with PCR Interface Feature

			if(isArbitraryTransfer){

				if (origCtType == RIMgr.IAQ_CONTACT && consultCtType == RIMgr.IAQ_CONTACT) {

					ContactIAQStats consultNONIAQStats = contactNONIAQTable.get
						(consultCtId);

					ContactIAQStats origNONIAQStats = contactNONIAQTable.get
						(origCtId);

					Vector connRsrcs;


					// Whichever contact is missing from contactNONIAQTable decides which call leg
					// survives. Consult present and orig absent means C1 (the orig contact)
					// survives.
					if((consultNONIAQStats != null) && (origNONIAQStats == null)){
						//orig. contact will survive.

						connRsrcs = consultNONIAQStats.getConnectedResources();
						for(int i=0; i<connRsrcs.size();i++){

							rtdmLog.debug("DirTrfr: Connected Rsrc:" +
									(String)connRsrcs.get(i));

						}

						rtdmLog.debug("DirTrfr: Direct Transfer Agent to"
								+ " Agent - C1 survived");

						ContactIAQStats origIAQStats;
						ContactIAQStats newIAQStats;

						origIAQStats = contactIAQTable.get(origCtId);

						if(origIAQStats == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:"
										+ origCtId + " not present in contactIAQTable");
							// The consult entry in contactNONIAQTable is dropped on every exit
							// from this branch.
							contactNONIAQTable.remove(consultCtId);
							return;
						}

						// This is true only when the contact is on a secondary line and either the
						// transferring resource is not one of its secondary line agents, or the
						// transferred resource's extension type for the consult contact is not 1.
						if((consultNONIAQStats.isContactOnSecLine() &&
							!consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) ||
							(consultNONIAQStats.isContactOnSecLine() &&
							consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) &&
							((transferredRsrc != null ? transferredRsrc : RsrcMgr.instance().getResource(transferredRsrcStr)).getContactExtType(consultCtId) != 1))) {

							rtdmLog.debug("Contact on Sec Line. " +
								"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
								origCtId);
							ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							contactRsrcDisconnected(rdEv, true);

							rtdmLog.debug("DirTrfr:contactTransferred - contact: " + consultCtId
								+ " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
								
							// The entry is read again after the posted ContactRsrcDisconnected has
							// been processed.
							origIAQStats = contactIAQTable.get(origCtId);
							origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
							return;
						}

						//move contact from contactNONIAQTable to contactIAQTable
						newIAQStats = new ContactIAQStats(consultCtId, currentTime);
						// The consult contact is entered into contactIAQTable as already connected
						// and handled at the current time.
						contactIAQTable.put(consultCtId, newIAQStats);

						newIAQStats.setIgnoreContactDisconnected(true);
						newIAQStats.setTimeConnected(currentTime);
						newIAQStats.setIsHandled(true);

						ResourceIAQStats rIAQStats = resourceIAQMap.get
							(transferredRsrcStr);

						if (rIAQStats != null) {
							rIAQStats.incrementNumPresentedContacts();
							rIAQStats.incrementNumPresentedAssociatedContacts();
						}

            			CallContact appContact = (CallContact) origCt.getAppContact();
            			CallEventData ced = new CallEventData();
            			if (appContact != null) {
                			ced.setCallingDevice(appContact.getCallingNumber());
                			ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

						}

						ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
							transferredRsrc, origCtType, ced);
						contactConnected(cEv);

						rtdmLog.debug("Manually posting ContactRsrcDisconnected"
							+" from inside ContactTransferred - contact: " + origCtId);
						ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

						contactRsrcDisconnected(rdEv, true);
						// The flag is set only after the manual ContactRsrcDisconnected has been
						// processed, so that call is counted and the flag is left for later
						// events.
						newIAQStats.setIgnoreRsrcDisconnected(true);
						
						rtdmLog.debug("DirTrfr:contactTransferred - contact: " + consultCtId
							+ " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(consultCtId);
						
						return;

					}//C1 survived

					else if((origNONIAQStats != null) &&
							((connRsrcs = origNONIAQStats.getConnectedResources()) != null)
							&& (consultNONIAQStats == null)){
						//consult contact survives
						ContactIAQStats cnsltIAQStat;
						rtdmLog.debug("DirTrfr: Direct Transfer Agent to"
							+ " Agent - C2 survived");

						cnsltIAQStat = contactIAQTable.get(consultCtId);
						if(cnsltIAQStat == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:"
										+ consultCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(origCtId);
							return;
						}

						// If several resources are connected, the last one that is not the
						// transferring resource becomes the transferred resource.
						for(int i=0; i<connRsrcs.size();i++){

							String trRsrc = (String)connRsrcs.get(i);
							rtdmLog.debug("DirTrfr: Connected Rsrc:" + trRsrc);
							if(!trRsrc.equals(transferringRsrcStr))
								transferredRsrcStr = trRsrc;

						}

						
						// The id is rewritten on the entry before it moves, so the entry under
						// origCtId carries origCtId. remove() hands the consult entry straight to
						// put(), which replaces any existing orig entry.
						cnsltIAQStat.setContactId(origCtId);
						contactIAQTable.put(origCtId,
							contactIAQTable.remove(consultCtId));

						ResourceIAQStats rIAQStats =
							resourceIAQMap.get(transferringRsrcStr);
						

						// The resource still holds its ContactConnected under the consult id, so
						// it is looked up by consultCtId and then given the orig id.
						ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
						//Reset ContactId
						cc.setContactId(origCtId);

						rtdmLog.debug("For resource " + transferringRsrcStr + ", we replaced consult " +
											consultCtId + " by orig " + origCtId);

						// replace associated contact on all esdiaqstats
						Vector contactedEsds = cnsltIAQStat.getContactedEsds();
						EsdIAQStats eIAQStats = null;
						int esdId = 0;
						for (int i = 0; i < contactedEsds.size(); i++) {
							esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                			eIAQStats = esdIAQTable.get(esdId);

							rtdmLog.debug("ContactTransferred calling addAssociatedContact contactId=" +
											origCtId + ",esdId=" + esdId);
							eIAQStats.addAssociatedContact(origCtId);

							rtdmLog.debug("ContactTransferred calling removeAssociatedContact contactId=" +
											consultCtId + ",esdId=" + esdId);
							eIAQStats.removeAssociatedContact(consultCtId);

                		}// End of for loop for esds contacted

                		//Check the flag that indicates whether the contact is switching
                		//to a secondary line.
                		ContactIAQStats newIAQStats = null;
                		newIAQStats = contactIAQTable.get(origCtId);
                		boolean contactOnsec = false;

                		// This is the same secondary line test as in the C1 branch, but applied to
                		// the orig contact against the resolved transferred resource.
                		if((origNONIAQStats.isContactOnSecLine() &&
							!origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) ||
							(origNONIAQStats.isContactOnSecLine() &&
							origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) &&
							(RsrcMgr.instance().getResource(transferredRsrcStr).
								getContactExtType(origCtId) != 1))) {

								rtdmLog.debug("Contact on Sec Line.");
								
								contactOnsec = true;
								newIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
   						}
   							
   						rtdmLog.debug("Manually posting ContactRsrcDisconnected"
							+" from inside ContactTransferred - contact: " + origCtId);
						ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

						contactRsrcDisconnected(rdEv, true);
						
						// The presented counters and the manual ContactConnected are posted only
						// when the contact is not moving to a secondary line.
						if(!contactOnsec){
                			rIAQStats = resourceIAQMap.get
									(transferredRsrcStr);

                			if (rIAQStats != null) {
                    			rIAQStats.incrementNumPresentedContacts();
                    			rIAQStats.incrementNumPresentedAssociatedContacts();
                			}

            				CallContact appContact = (CallContact) consultCt.getAppContact();
            				CallEventData ced = new CallEventData();
            				if (appContact != null) {
                				ced.setCallingDevice(appContact.getCallingNumber());
                				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

							}

							ContactConnectedEvent cEv = new
ContactConnectedEvent(origCt,
								RsrcMgr.instance().getResource(transferredRsrcStr),
								origCtType, ced);
							contactConnected(cEv);

						}


    					rtdmLog.debug("DirTrfr:contactTransferred - contact: " + origCtId
							+ " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(origCtId);
						
						return;

					}//C2 survived

					else if(consultNONIAQStats != null && origNONIAQStats != null) {
						rtdmLog.debug("DirTrfr:contactTransferred - Both contacts are present in " +
							"contactNONIAQTable.Returning");
						contactNONIAQTable.remove(origCtId);
						contactNONIAQTable.remove(consultCtId);
						return;
					}

					//both are null..so.. go ahead.
					rtdmLog.debug("DirTrfr: contactNONIAQTable does not contain the contact:");

					ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);
					ContactIAQStats conultIAQStats = contactIAQTable.get(consultCtId);

					if (origIAQStats != null && conultIAQStats != null) {

						// A secondary resource recorded on the orig entry is taken as the real
						// transferred resource, and C2 survives.
						if (origIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C2 survives");
							transferredRsrcStr = origIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);

							CallContact appContact = (CallContact) consultCt.getAppContact();
							CallEventData ced = new CallEventData();
							if (appContact != null) {
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}

							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
								RsrcMgr.instance().getResource(transferredRsrcStr),
								origCtType, ced);
							contactConnected(cEv);
							conultIAQStats.setIgnoreContactDisconnected(true);
							origIAQStats.setResourcePresentedSecondary(null);
							return;
						}

						if (conultIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C1 survives");
							transferredRsrcStr = conultIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);
							conultIAQStats.setResourcePresentedSecondary(null);
							// Setting this flag routes the event into the agent to RP to agent
							// branch below once the checks here finish.
							isDirTrfrRsrcToRPToRsrc = true;

							ResourceIAQStats rIAQStats =
								resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
							conultIAQStats.setIgnoreContactDisconnected(true);
							conultIAQStats.setIgnoreRsrcDisconnected(true);
						}

						if ((transferringRsrcObj instanceof Resource) &&
								(transferredRsrcObj instanceof String)) {

							// The literal "Unknown" marks a transferred device that could not be
							// resolved. Here the comparison is case-sensitive, while the CTI port
							// checks further down ignore case.
							if (transferredRsrcStr.equals("Unknown")) {
								boolean DTtoRPtoAgFlag = false;
								Vector cnctrsrcs = origIAQStats.getConnectedResources();
								for (int i = 0; i < cnctrsrcs.size(); i++) {
									String trytransferred = (String) cnctrsrcs.elementAt(i);
									rtdmLog.debug("DirTrfr:" + origCtId +
										" Actual Transferred Resource is:" + trytransferred);
									// A connected resource that the resource manager knows means
									// the transfer went through an RP to a second agent, not to a
									// CTI port.
									if (RsrcMgr.instance().getResource(trytransferred) != null) {
										DTtoRPtoAgFlag = true;
										rtdmLog.debug("DirTrfr: Detected DirTrfr to (RP to Agent2). C2 survives");
									}
								}
								if (!DTtoRPtoAgFlag) {
									rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C2 survives");
									origIAQStats.removeTalkingResource(transferringRsrcStr);
								}
								// Both outcomes for an "Unknown" transferred device end processing
								// here.
								return;
							}

							rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C1 survives");
							isDirTrfrRsrcToCTIPort = true;
						}
						else if ((transferringRsrcObj instanceof Resource) &&
								(transferredRsrcObj instanceof Resource)) {
							rtdmLog.debug("DirTrfr: Detected DirTrfr to Rp to agent. C1 survives. " +
								"Setting isDirTrfrRsrcToRPToRsrc");
							isDirTrfrRsrcToRPToRsrc = true;
						}
					}
					else {
						if (origIAQStats != null && conultIAQStats == null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn. C1 survives");
							if (transferringRsrcObj instanceof Resource) {
								rtdmLog.debug("Manually posting ContactRsrcDisconnected"
									+" from inside ContactTransferred - contact: " + origCtId);
								ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
								contactRsrcDisconnected(rdEv, true);
							}
							return;
						}
						if (origIAQStats == null && conultIAQStats != null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn. C2 survives");
							return;
						}
						if (origIAQStats == null && conultIAQStats == null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn");
							return;
						}
					}

				}// orig=0 && consult=0


				// This branch covers exactly one of the two contacts having type 0 and the other
				// type 1.
				if ((origCtType == RIMgr.IAQ_CONTACT && consultCtType == RIMgr.NON_IAQ_CONTACT) ||
						(origCtType == RIMgr.NON_IAQ_CONTACT && consultCtType == RIMgr.IAQ_CONTACT)) {

					rtdmLog.debug("DirTrfr: This is a DirTrfr scenario" +
							" with NON_IAQ to RP.Trying for now");

					ContactIAQStats oriIAQStats = null;
   					ContactIAQStats conIAQStats = null;

   					oriIAQStats = contactIAQTable.get(origCtId);
   					conIAQStats = contactIAQTable.get(consultCtId);
   					ContactIAQStats newIAQStats = null;
    					
					if((oriIAQStats != null) && (conIAQStats == null)){

						if(oriIAQStats.getIsHandled()){
							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to Rp to Agent." +
								" C2 Survives. ");
							return;

						}
						else{
							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
								"C2 Survives. ");
							return;
						}
	   				
    				}

   					 else if((oriIAQStats == null) && (conIAQStats != null)){

						if(conIAQStats.getIsHandled()){


							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP " +
								"to agent. C1 Survives.");

							ResourceIAQStats rIAQStats2 =
								resourceIAQMap.get(transferredRsrcStr);


							ContactConnected cc = rIAQStats2.getContactConnected
								(consultCtId);
							
							cc.setContactId(origCtId);
							rtdmLog.debug("For resource " + transferredRsrcStr +
									", we replaced consult " + consultCtId
									+ " by orig " + origCtId);
						}// contact was handled
						else{

							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
								"C1 Survives.");

						}

						//make way for C1. Replace C2 with C1 in contactIAQTable.
						newIAQStats = new ContactIAQStats(origCtId,
							currentTime);
						contactIAQTable.put(origCtId,newIAQStats);
						newIAQStats.setTimeConnected(currentTime);
						newIAQStats.setIsHandled(true);
						rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
							" with orig. contact: " + origCtId);
						contactIAQTable.remove(consultCtId);

						conIAQStats.setContactId(origCtId);
						contactIAQTable.put(origCtId, conIAQStats);
						Vector contactedEsds=conIAQStats.getContactedEsds();
						EsdIAQStats eIAQStats = null;
						int esdId = 0;
						
						for (int i = 0; i < contactedEsds.size(); i++) {
							esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                					eIAQStats = esdIAQTable.get(esdId);
                					eIAQStats.addAssociatedContact(origCtId);
                					eIAQStats.removeAssociatedContact(consultCtId);

                					// Waiting contacts are keyed by the string contact id, so a
                					// queued consult entry must be renamed in every ESD here and
                					// in the overall stats below.
                					if (conIAQStats.isQueued())
                        				eIAQStats.replaceWaitingContact
							(consultCt.getICDContactIDStr(),
								origCt.getICDContactIDStr(), origCtId);

                		}
                		if (conIAQStats.isQueued())
                    		overallIAQStats.replaceWaitingContact
					(consultCt.getICDContactIDStr(),
						origCt.getICDContactIDStr(), origCtId);
                    		return;
					

    				}//C1
    				else{
    					rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
    								"NOT SURE");

    				}//NOT SURE

				}//Agent to NON_IAQ to RP


				// For this pair of types, only the presented associated count of the transferring
				// resource is corrected, and only when that resource was the one recorded as
				// presented secondary.
				if (origCtType == RIMgr.NON_IAQ_CONTACT && consultCtType == RIMgr.NON_IAQ_CONTACT){

					ContactIAQStats consultIAQStats = null;
					ContactIAQStats origIAQStats = null;
					ResourceIAQStats rIAQStats;
					consultIAQStats = contactIAQTable.get
						(consultCtId);
					origIAQStats = contactIAQTable.get(origCtId);


					if (origIAQStats != null ) {
	
						rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
						if (transferringRsrcObj instanceof Resource){
							if (transferringRsrcStr.equals(origIAQStats.
														getResourcePresentedSecondary())) {

								rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " +
										  origCtId);
								rIAQStats =
									resourceIAQMap.get(transferringRsrcStr);
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
						}
					} else if(consultIAQStats != null ) {
						rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
						if (transferringRsrcObj instanceof Resource) {
							if (transferringRsrcStr.equals(consultIAQStats.
														getResourcePresentedSecondary())) {

								rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " +
										  consultCtId);
								rIAQStats =
									resourceIAQMap.get(transferringRsrcStr);
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
						}
					} else{
						rtdmLog.debug("Ignoring DirTrfr scenario with NON_IAQ,NON_IAQ");
					}
				}

			}//End of  dir trfr with PCR interface scenario.


			// This branch is reached either by the type and resource combination given here or by
			// the flag set in the arbitrary-transfer code.
			if (((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof Resource) &&
					((origCtType == RIMgr.IAQ_CONTACT) || (origCtType == RIMgr.SECONDARY_CONSULT_CONTACT)) &&
					((consultCtType == RIMgr.IAQ_CONSULT_CONTACT) || (consultCtType == RIMgr.NON_IAQ_CONSULT_CONTACT)))
					|| isDirTrfrRsrcToRPToRsrc)
            {
            	ContactIAQStats consultIAQStats;
                                    //Agent to RP to agent transfer
                consultIAQStats = contactIAQTable.get(consultCtId);

            	// A handled consult contact that is no longer being handled takes the warm path.
            	// One that is still being handled takes the completed-after-answer path.
            	if (consultIAQStats.getIsHandled()){
            		if (!consultIAQStats.getHandling()) {
            				// warm transfer
            				rtdmLog.debug("Agent to agent xfer (warm) - contact: " +
origCtId);

            				if(consultIAQStats.isContactOnSecLine() &&
								!consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) {

							rtdmLog.debug("Contact on Sec Line. " +
								"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
								origCtId);
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc,origCtType);
							contactRsrcDisconnected(rdEv, true);
							return;
   							}

   							rtdmLog.debug("Manually posting ContactConnected from inside ContactTransferred - contact: " +
origCtId);

            				CallContact appContact = (CallContact) origCt.getAppContact();
            				CallEventData ced = new CallEventData();
            				if (appContact != null) {
                				ced.setCallingDevice(appContact.getCallingNumber());
                				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

							}

               				// The resource stats are fetched before the posted events, and the
               				// presented associated count is raised only after them.
               				ResourceIAQStats rIAQStats =
resourceIAQMap.get(transferredRsrcStr);
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, transferredRsrc, origCtType, ced);
                			contactConnected(cEv);

                			rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                			contactRsrcDisconnected(rdEv, true);

                			if (rIAQStats != null) {
                    			rIAQStats.incrementNumPresentedAssociatedContacts();
                			}
            		}
            		else {
                    		rtdmLog.debug("Agent to RP xfer(completed after 2nd agent answers) - contact: " + origCtId);
                			rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                			contactRsrcDisconnected(rdEv, true);

                			rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent
(origCt, origCtType);
                			contactDisconnected(cdEv);

                			// replace contact id in contactIAQStats
                			rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
								" with orig. contact: " + origCtId );
                			// The same object is re-keyed under the orig id, so obj remains valid
                			// in the loop below.
                			Object obj = contactIAQTable.get(consultCtId);
                			((ContactIAQStats) obj).setContactId(origCtId);
                			contactIAQTable.put(origCtId, contactIAQTable.remove(consultCtId));

                			// replace associated contact on all esdiaqstats
                			Vector contactedEsds = consultIAQStats.getContactedEsds();
							EsdIAQStats eIAQStats = null;
							int esdId = 0;
                			for (int i = 0; i < contactedEsds.size(); i++) {
                    			esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                    			eIAQStats = esdIAQTable.get(esdId);
                    			eIAQStats.addAssociatedContact(origCtId);
                    			eIAQStats.removeAssociatedContact(consultCtId);
                    			if (((ContactIAQStats) obj).isQueued())	
                    				eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                			}

               				ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
							// replace contact id in rIAQStats
							ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
							//Reset ContactId
							cc.setContactId(origCtId);

							rtdmLog.debug("For resource " + transferredRsrcStr + ", we replaced consult " +
											consultCtId + " by orig " + origCtId);
            		}
            		return;

           		}// consult contact was handled

            	// blind transfer
            	rtdmLog.debug("Agent to agent xfer (blind) - contact: " + origCtId);
            	// Both outcomes post ContactRsrcDisconnected. Only a contact that is not on a
            	// secondary line, or whose transferring resource is one of its secondary line
            	// agents, raises the presented associated count.
            	if (!consultIAQStats.isContactOnSecLine() ||
            			consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) {
            		rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
            		ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
            		contactRsrcDisconnected(rdEv, true);

            		ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
            		if (rIAQStats != null) {
            			rIAQStats.incrementNumPresentedAssociatedContacts();
            		}
            		return;
            	}

            	rtdmLog.debug("Contact on Sec Line. " +
            		"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
            		origCtId);
            	ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
            	contactRsrcDisconnected(rdEv, true);
            	return;
            }

			if (((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof String) &&
					(origCtType == RIMgr.IAQ_CONTACT) &&
					((consultCtType == RIMgr.IAQ_CONSULT_CONTACT) || (consultCtType == RIMgr.IAQ_CONTACT)))
					|| isDirTrfrRsrcToCTIPort)
			{
            	ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);
            	ContactIAQStats origStats = contactIAQTable.get(origCtId);
            	// The ConfToRPData has to be read before the put below, because that put replaces
            	// the orig contact's entry with the consult entry.
            	Vector origConfToRPData = origStats.getConfToRPData();

            	rtdmLog.debug("Agent to RP xfer (complete at CTI port) - contact: " + origCtId);
                rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                contactRsrcDisconnected(rdEv, true);

                rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
                ContactDisconnectedEvent cdEv = new
ContactDisconnectedEvent(origCt, origCtType);
                contactDisconnected(cdEv);

                // replace contact id in contactIAQStats
                rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
					" with orig. contact: " + origCtId);

                // A missing consult entry leaves only the orig contact's disconnect posted.
                if(consultIAQStats != null){
                	// replace consult contact with orig contact for both contactIAQStats and esdIAQStats
                	// while copying over the orig contact's ConfToRPData to the existing consultIAQStats.

                	contactIAQTable.remove(consultCtId);
                	consultIAQStats.setContactId(origCtId);
					// The put replaces the orig contact's entry, whose ConfToRPData was saved
					// above.
					contactIAQTable.put(origCtId, consultIAQStats);

					ContactIAQStats origCtStats = contactIAQTable.get(origCtId);
                	for(int i=0; i<origConfToRPData.size(); i++){
                       ConfToRPData confData = (ConfToRPData)origConfToRPData.elementAt(i);
                       origCtStats.addConfToRPData(confData);
                    }
                    // replace associated contact on all esdiaqstats
                    Vector contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats = null;
					int esdId = 0;

					for (int i = 0; i < contactedEsds.size(); i++) {
						esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
						eIAQStats = esdIAQTable.get(esdId);
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);
						if (consultIAQStats.isQueued())
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                	}

                	if (consultIAQStats.isQueued()) {
                    	overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                	}
					
					// When contacted agents are recorded, the overall waiting list is checked
					// again under the consult id before returning.
					if(consultIAQStats.getContactedAgents() != null) {
						rtdmLog.debug("ABR Scenario - contact: " + origCtId);
						if(overallIAQStats.getWaitingContacts().containsKey(consultCt.getICDContactIDStr())) {
							rtdmLog.debug("overallIAQStats.replaceWaitingContact for ABR - contact: " + origCtId);
							overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
						}
						return;
					}
				}
				return;
			}

			if ((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof String) &&
					(origCtType == RIMgr.IAQ_CONTACT) && (consultCtType == RIMgr.NON_IAQ_CONSULT_CONTACT))
			{
				ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);

				rtdmLog.debug("Agent to RP xfer (agent xfers an orig NON-IAQ call) - contact: " + origCtId);
				rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
				ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
				contactRsrcDisconnected(rdEv, true);

				rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
				ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
				contactDisconnected(cdEv);

				// replace contact id in contactIAQStats
				rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
					" with orig. contact: " + origCtId);

				if (consultIAQStats != null) {
					contactIAQTable.remove(consultCtId);
					consultIAQStats.setContactId(origCtId);
					contactIAQTable.put(origCtId, consultIAQStats);

					// replace associated contact on all esdiaqstats
					Vector contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats = null;
					int esdId = 0;

					for (int i = 0; i < contactedEsds.size(); i++) {
						esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
						eIAQStats = esdIAQTable.get(esdId);
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);
						if (consultIAQStats.isQueued())
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
					}

					if (consultIAQStats.isQueued()) {
						overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
						return;
					}
				}
				return;
			}

			// Reaching the CTI port redirect code needs all of these: a String transferring
			// resource, a String or Resource transferred resource, orig contact type 0, and no
			// consult contact. Any other combination ends here.
			if ((!(transferredRsrcObj instanceof String) && !(transferredRsrcObj instanceof Resource))
					|| (origCtType != RIMgr.IAQ_CONTACT)
					|| !(transferringRsrcObj instanceof String)
					|| (consultCt != null))
			{
				if ((transferringRsrcObj instanceof String) &&
						(transferredRsrcObj instanceof String) &&
						(origCtType == RIMgr.IAQ_CONTACT) && (consultCtType == RIMgr.IAQ_CONTACT)) {

					rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + consultCtId);
					ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(consultCt, consultCtType);
					contactDisconnected(cdEv);
					// The consult contact is first disconnected and then dequeued from everything
					// with reason code 4.
					contactDequeuedAll(new ContactDequeuedAllEvent(consultCt, 4, consultCtType));
				}
				return;
			}

			// redirect from a CTI port
			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("Redirect from CTI port to CTI port or agent - contact: " + origCtId);
			}

			ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);

			// Only a contact that was queued is counted as completed, handled or abandoned here.
			if (origIAQStats.getWasQueued()) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Manually processing ContactXferred for redirect from an ICD script");
				}

				// This must come before the average below, so that z already counts this contact.
				overallIAQStats.incrementNumCompletedContacts();

				Hashtable waitingCts = overallIAQStats.getWaitingContacts();
				if (waitingCts.containsKey(origCt.getICDContactIDStr())) {
					overallIAQStats.decrementNumWaitingContacts(origCt.getICDContactIDStr());
				}

				// The handled outcome is taken from the original application contact's context,
				// not from the stats entry.
				boolean isHandled = ctEv.getOriginalAppContact().getContext().isHandled();
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("handled flag of original app FW contact:" + isHandled);
				}

				if (isHandled) {
					overallIAQStats.incrementNumHandledContacts();
					overallIAQStats.incrementNumCompletedHandledContacts();
				}
				else {
					overallIAQStats.incrementNumAbandonedContacts();
				}

				// running average of the wait duration
				long x = overallIAQStats.getAvgWaitDuration();
				long y = currentTime - origIAQStats.getTimeCreated();
				long z = overallIAQStats.getNumCompletedContacts();
				// Running average of the wait duration, folded in one contact at a time: new = x -
				// (x - y) / z. For example, x = 100, y = 160 and z = 4 give 100 - (-60) / 4 = 115,
				// the same as (3 * 100 + 160) / 4. Integer division truncates toward zero. The z
				// == 0 guard avoids division by zero. Since the completed count was raised above,
				// z is at least 1 here whenever it started at 0.
				overallIAQStats.setAvgWaitDuration(z == 0L ? y : x - (x - y) / z);

				long lngst = overallIAQStats.getLongestWaitDuration();
				overallIAQStats.setLongestWaitDuration(y > lngst ? y : lngst);

				// This is an identity comparison. The longest waiting contact is searched for
				// again only when the contact leaving the wait is the one currently held.
				if (longestCurrentlyWaitingContact == origIAQStats) {
					ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(origIAQStats);
					longestCurrentlyWaitingContact = lcwc;
					if (lcwc == null) {
						rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:null");
					}
					else {
						rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" +
							lcwc.getContactId());
					}
				}

				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Updating time created");
				}
				// The creation time is reset to when the contact was presented to the CTI port, so
				// any later wait is measured from that point and not from the first arrival.
				origIAQStats.setTimeCreated(origIAQStats.getTimePresentedToCtiPort());

				if (origIAQStats.isQueued()) {
					if (rtdmLog.isEnabled(DEBUG)) {
						rtdmLog.debug("IsQueued is true, so increment numwaiting for overall stats");
					}
					overallIAQStats.incrementNumWaitingContacts(origCt.getICDContactIDStr(), origCtId);
					// This only fills an empty slot. It does not compare against a contact that is
					// already held.
					if (longestCurrentlyWaitingContact == null) {
						longestCurrentlyWaitingContact = origIAQStats;
						rtdmLog.debug("Setting longest currently waiting contact:" + origIAQStats.getContactId());
					}
				}

				// The flag is cleared so that the same queued period is not counted again.
				origIAQStats.setWasQueued(false);

				// A redirect to "Unknown", matched case-insensitively, ends tracking of the
				// contact. Otherwise the entry is removed only if a disconnect was already seen.
				if (transferredRsrcStr.equalsIgnoreCase("Unknown")) {
					rtdmLog.debug("Redirect to unknown - Remove contact from contactIAQTable - contact: " + origCtId);
					contactIAQTable.remove(origCtId);
					return;
				}

				if (origIAQStats.getIsDisconnected()) {
					rtdmLog.debug("ContactDisconnected received - Remove contact from contactIAQTable - contact: " + origCtId);
					contactIAQTable.remove(origCtId);
				}
				return;
			}

			if (transferredRsrcStr.equalsIgnoreCase("Unknown")) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Remove contact from contactIAQTable - contact: " + origCtId);
				}

				// remove() returns the removed entry or null. The instanceof test also covers a
				// contact that has no entry.
				Object o = contactIAQTable.remove(origCtId);
				if (o instanceof ContactIAQStats) {
					ContactIAQStats stats = (ContactIAQStats) o;
					Vector contactedESDs = stats.getContactedEsds();
					rtdmLog.debug("Contact: " + origCtId + "  queued? " + stats.getWasQueued() +
						". Traversed " + contactedESDs.size() + " ESDs");

					// Every ESD the contact reached drops its association. ESDs with no stats are
					// only logged.
					for (Object esd : contactedESDs) {
						EsdContacted esdContacted = (EsdContacted) esd;
						EsdIAQStats iaqStat = esdIAQTable.get(esdContacted.getEsdId());
						if (iaqStat != null) {
							rtdmLog.debug("removeAssociatedContact :contactId: " + origCtId + "from esdName: " +
								iaqStat.getEsdName() + " esdId: " + iaqStat.getEsdId());
							iaqStat.removeAssociatedContact(origCtId);
							continue;
						}
						rtdmLog.debug("No IAQStats associated with contactid:" + origCtId + "for esd: " +
							esdContacted.getEsdId());
					}
					return;
				}

				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Could not remove stats for contactId: " + origCtId +
						". Expected ContactIAQStats but recvd. :" + o);
				}
				return;
			}

			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("contact was redirected from non-ICD wf to RP, so do nothing - contact: " + origCtId);
			}
			return;
		}
		catch (Exception e) {
			rtdmLog.debug("contactTransferred - exception while processing event", e);
			return;
		}
	}

	/**
	 * Turns one outbound transfer event into the fake RsrcDisconnected, Connected and Disconnected
	 * events that the counters expect, then re-keys the surviving stats under the surviving
	 * contact id. The case is chosen by the arbitrary flag, the two contact types, whether each
	 * resource arrives as a Resource or a String, and which table holds each contact. The method
	 * is synchronized, and the nested outbound handlers it calls on this instance re-enter the
	 * same monitor, which Java allows.
	 */
	public synchronized void outboundContactTransferred(ContactEvent event) {
		try {
			ContactTransferredEvent ctEv = getProperContactEventCastClass(event,ContactTransferredEvent.class);
			Contact origCt = ctEv.getContact();
			int origCtId =origCt.getICDContactID();
			Contact consultCt=ctEv.getConsultContact();

			// Stays -1 when there is no consult contact, so the table lookups by consultCtId find
			// nothing.
			int consultCtId=-1;
			if (consultCt!=null) {
				consultCtId=consultCt.getICDContactID();
			}

			int origCtType = ctEv.getContactType();
			int consultCtType = ctEv.getConsultContactType();

			Object transferringRsrcObj = ctEv.getTransferringResource();
			Object transferredRsrcObj = ctEv.getTransferredResource();

			// Empty defaults keep the log line and the string comparisons free of null. They stay
			// empty when the event gives neither a Resource nor a String.
			String transferringRsrcStr="";
			String transferredRsrcStr="";
			Resource transferringRsrc = null;
			Resource transferredRsrc = null;

			if (transferringRsrcObj instanceof Resource) {
				transferringRsrc = (Resource) transferringRsrcObj;
				transferringRsrcStr=transferringRsrc.getID();
			} else if (transferringRsrcObj instanceof String) {
				transferringRsrcStr = (String) transferringRsrcObj;
			}

			if (transferredRsrcObj instanceof Resource) {
				transferredRsrc = (Resource) transferredRsrcObj;
				transferredRsrcStr=transferredRsrc.getID();
			} else if (transferredRsrcObj instanceof String) {
				transferredRsrcStr = (String) transferredRsrcObj;
			}

			rtdmLog.debug ("outboundContactTransferred"+
							" - orig. contact: " 			+ origCtId + 
							", orig. contact type:" 		+ getContactClass(origCtType) + 
							", consult contact: "			+ consultCtId + 
							", consult contact type:" 		+ getContactClass(consultCtType) + 
							", transferringRsrc: " 		+ transferringRsrcStr + 
							", transferredRsrc: " 	+ transferredRsrcStr);

			CallEventData ced2 = event.getCallEventData();
			boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();

			boolean isDirTrfrRsrcToCTIPort = false;
			boolean	isDirTrfrRsrcToRPToRsrc = false;

			// ICD contacts are tracked in this class's table, outbound contacts in the campaign table
			Map<Integer, ContactIAQStats> icdContactIAQTable = this.contactIAQTable;
			// This local deliberately shadows the field of the same name. From here on,
			// contactIAQTable means the campaign table and the field is reached only through
			// icdContactIAQTable. A stats object is moved from one map to the other when a contact
			// turns up only on the ICD side.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			// Only the both-type-0 arbitrary case is resolved here. Any path that does not return
			// falls through to the generic checks below, possibly with isDirTrfrRsrcToRPToRsrc
			// set.
			if (isArbitraryTransfer && origCtType == RIMgr.IAQ_CONTACT && consultCtType == RIMgr.IAQ_CONTACT) {

					ContactIAQStats consultNONIAQStats = contactNONIAQTable.get(consultCtId); 
					ContactIAQStats origNONIAQStats = contactNONIAQTable.get(origCtId); 

					ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);
					ContactIAQStats conultIAQStats = contactIAQTable.get(consultCtId);
					//scn 5

					if (consultNONIAQStats!=null && origNONIAQStats == null) {

						// The consult contact's connected resources are only logged here.
						Vector connRsrcs=consultNONIAQStats.getConnectedResources();
						for (int i=0; i< connRsrcs.size(); i++) {
							rtdmLog.debug("outboundContactTransferred: Connected Rsrc:" + (String) connRsrcs.get(i));
						}
						rtdmLog.debug("outboundContactTransferred: Direct Transfer Agent to Agent - C1 survived");
						if(origIAQStats == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:" + origCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(consultCtId);
							return;
						}
						else if((consultNONIAQStats.isContactOnSecLine()&& ! consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) 
								|| (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) && 
										(transferredRsrc != null ? transferredRsrc : RsrcMgr.instance().getResource(transferredRsrcStr)).getContactExtType(consultCtId) != 1)) {
							rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							outboundContactRsrcDisconnected(rdEv, true);

							origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
							rtdmLog.debug ("DirTrfr:contactTransferred - contact: "+ consultCtId + " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
							return;
						}else {

							ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundOfferedContacts();
								if (!workingOBAgents.contains(transferredRsrcStr)) {
									this.workingOBAgents.add(transferredRsrcStr);
									rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
											", Contact Type:" + getContactClass(event.getContactType()) + 
											", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
								}

								rIAQStats.incrementNumOutboundActiveOfferedContacts();
								rIAQStats.decrementNumOutboundActiveOfferedContacts();
							}

							// Connected for the transferred resource is posted before
							// RsrcDisconnected for the transferring one. Both target origCt, the
							// surviving contact.
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactConnected from inside ContactTransferred - contact: " 
									+ origCtId );
							com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)origCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, transferredRsrc, origCtType, ced); 
							outboundContactConnected(cEv);

							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							CallEventData ceData = new CallEventData();
							ceData.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
							rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);
							
							rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
							return;
						}
					}


					Vector connRsrcs;
					// The assignment inside the condition keeps connRsrcs for the loop below. A
					// null list skips this case.
					if (origNONIAQStats != null && (connRsrcs =  origNONIAQStats.getConnectedResources())!=null && consultNONIAQStats==null) {

						rtdmLog.debug ("outboundContactTransferred: Agent to Agent - C2 survived");

						ContactIAQStats conIAQStats = contactIAQTable.get(consultCtId);
						if(conIAQStats == null) {
							rtdmLog.debug ("outboundContactTransferred: Returning because Contact:" + consultCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(origCtId);
							return;
						}

						// Takes the last connected resource that differs from the transferring one
						// as the real transferred resource. For example, with connected [A, B, C]
						// and transferring B, the result is C. If only the transferring resource
						// is connected, the event's value is kept.
						for (int i=0; i<connRsrcs.size(); i++) {
							String trRsrc = (String) connRsrcs.get(i);
							rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
							if (!trRsrc.equals(transferringRsrcStr))
								transferredRsrcStr=trRsrc;
						}

						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
								+ consultCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(consultCt, transferringRsrc, consultCtType);

						CallEventData ceData = new CallEventData();
						rdEv.setCED(ceData);
						outboundContactRsrcDisconnected(rdEv, true);

						// The transferring resource is recorded as contacted on the consult stats
						// before they move to the original key.
						conIAQStats.addContactedResources(transferringRsrcStr);

						ResourceIAQStats rIAQStats = resourceIAQMap.get(transferringRsrcStr);
						if (rIAQStats != null) {
							ContactConnected ccrt = rIAQStats.getContactConnected(consultCtId); 
							if (ccrt != null) { 
								// The ContactConnected record that the transferring resource holds
								// for the consult contact is rebound to the original id, because
								// the consult id is going away.
								ccrt.setContactId(origCtId);  
							}
						}

						//Replace the consult contact with orig contact in contactIAQTable
						ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
						if (cnsltIAQStat != null) {
							// The cast requires the consult contact to be the rmcm CallContact. A
							// mismatch throws and lands in the catch below.
							cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
							contactIAQTable.put(origCtId, cnsltIAQStat);
						}
						if((origNONIAQStats.isContactOnSecLine() && ! origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) 
								|| (origNONIAQStats.isContactOnSecLine() && origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)
										&&  RsrcMgr.instance().getResource(transferredRsrcStr).getContactExtType(origCtId) != 1)) {
							rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
							conIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
						}else{
							ResourceIAQStats rIAQStats2 = resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats2 != null) {
								rIAQStats2.incrementNumOutboundOfferedContacts();
								if (!workingOBAgents.contains(transferredRsrcStr)) {
									this.workingOBAgents.add(transferredRsrcStr);
									// The resource is added to the working list only once, however
									// many transfers reach it.
									rtdmLog.debug ("outboundContactTransferred - contact: "+ origCtId + 
											", Contact Type:" + getContactClass(event.getContactType()) + 
											", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
								}

								rIAQStats2.incrementNumOutboundActiveOfferedContacts();
								rIAQStats2.decrementNumOutboundActiveOfferedContacts();

								// CallEventData built from the app contact of the consult contact
								com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)consultCt.getAppContact();
								CallEventData ced = new CallEventData();
								if(appContact != null){
									ced.setCallingDevice(appContact.getCallingNumber());
									ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
								}
								ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(transferredRsrcStr), origCtType, ced); 
								outboundContactConnected(cEv);

							}
						}
						rtdmLog.debug ("outboundContactTransferred - contact: "+ origCtId + " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(origCtId);
						return;
					}

					// When both contacts are NONIAQ, no counters are touched and both entries are
					// simply dropped.
					if(consultNONIAQStats != null && origNONIAQStats != null){
						rtdmLog.debug("outboundContactTransferred - Both contacts are present in contactNONIAQTable. Returning");
						contactNONIAQTable.remove(origCtId);
						contactNONIAQTable.remove(consultCtId);
						return;
					}

					rtdmLog.debug("outboundContactTransferred: contactNONIAQTable does not contain the contact:");
					//scn 6
					if (origIAQStats != null && conultIAQStats != null) {
						if(origIAQStats.getResourcePresentedSecondary() != null) {
							//Presented secondary resource is set on the orig contact
							rtdmLog.debug("outboundContactTransferred: After Breaking PCR. Agent to Agent. C2 survives");
							transferredRsrcStr = origIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug ("outboundContactTransferred: Actual Transferred Rsrc:" + transferredRsrcStr);

							rtdmLog.debug("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ consultCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(consultCt, transferringRsrc, consultCtType);

							CallEventData ceData = new CallEventData();
							rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);

							ResourceIAQStats rIAQStats = resourceIAQMap.get(transferringRsrcStr); 
							if (rIAQStats != null) {
								ContactConnected ccrt = rIAQStats.getContactConnected(consultCtId);
								if (ccrt != null) {
									ccrt.setContactId(origCtId);
								}
							}

							//Replace the consult contact with orig contact in contactIAQTable
							ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
							if (cnsltIAQStat != null) {
								cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
								contactIAQTable.put(origCtId, cnsltIAQStat);
								// Cleared after the move so a later transfer does not reuse the
								// stale secondary resource.
								cnsltIAQStat.setResourcePresentedSecondary(null);
								cnsltIAQStat.addContactedResources(transferringRsrcStr);
								transferredRsrc = RsrcMgr.instance().getResource(transferredRsrcStr);
								//the transferred resource is added unless its extension type is 2
								if(transferredRsrc != null){
									// A transferred resource with extension type 2 is not counted
									// as contacted. Instead it is put on both ignore lists below,
									// so its later RsrcDisconnected is skipped.
									if(transferredRsrc.getContactExtType(origCtId) != 2){
										cnsltIAQStat.addContactedResources(transferredRsrcStr);
									}
								}
							}


							// Checked again after the move because transferredRsrc was reassigned
							// from RsrcMgr inside the block above.
							if(transferredRsrc != null){
								if(transferredRsrc.getContactExtType(origCtId) == 2){
									conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
									origIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
								}
							} 

							//Post ONLY Connected Event here.
							CallContact appContact = (CallContact)consultCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(transferredRsrcStr), origCtType, ced); 
							outboundContactConnected(cEv);
							return;
						} else if(conultIAQStats.getResourcePresentedSecondary() != null) {
							//Presented secondary resource is set on the consult contact
							rtdmLog.debug("outboundContactTransferred: After Breaking PCR. Agent to Agent. C1 survives");
							transferredRsrcStr = conultIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug ("outboundContactTransferred: Actual Transferred Rsrc:" + transferredRsrcStr);
							// Read and cleared in one step so the value is consumed only once.
							conultIAQStats.setResourcePresentedSecondary(null);


							transferredRsrc = RsrcMgr.instance().getResource(transferredRsrcStr);
							ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
							//skipped when the transferred resource is not known
							if(rIAQStats != null && transferredRsrc != null){
								// With extension type 2 the active offered count and the contacted
								// resources are left alone. Instead the resource is moved to the
								// secondary-line agents below.
								if(transferredRsrc.getContactExtType(consultCtId) != 2){
									rIAQStats.decrementNumOutboundActiveOfferedContacts();
									origIAQStats.addContactedResources(transferredRsrcStr);
								}
							}

							if(transferredRsrc != null){
								if(transferredRsrc.getContactExtType(consultCtId) == 2){
									origIAQStats.removeContactedResources(transferredRsrcStr);
									origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
								}
							}
							// The consult stats are told to ignore the coming Disconnected event
							// and the RsrcDisconnected events of both resources. Processing then
							// continues in the generic block through isDirTrfrRsrcToRPToRsrc.
							conultIAQStats.setIgnoreContactDisconnected(true);
							conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
							conultIAQStats.addResourceIgnoreRsrcDisconnected(transferringRsrcStr);

							isDirTrfrRsrcToRPToRsrc = true;
						} else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String) {



							// A String resource other than "Unknown" means a CTI port took the
							// call.
							if(!transferredRsrcStr.equals("Unknown")) {
								//Scn 11: Direct Transfer Agent to CTI port after cancel - C1 survives
								rtdmLog.debug("outboundContactTransferred: Detected DirTrfr after Cancel to CTI port. C1 survives");

								ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

								CallEventData ced = new CallEventData();
								ced.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
								rdEv.setCED(ced);

								outboundContactRsrcDisconnected(rdEv, true);

								origIAQStats.addContactedResources(transferringRsrcStr);

								rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
								ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
								outboundContactDisconnected(cdEv);

								rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
								//Replace the consult contact with orig contact in contactIAQTable
								if(conultIAQStats != null){

									// Re-key order: remove under the consult id, set the new id,
									// copy the original's outbound stats in, and put under the
									// original id. The put replaces the original's own entry.
									contactIAQTable.remove(consultCtId);
									conultIAQStats.setContactId(origCtId);
									origIAQStats.copyOutboundStatsTo(conultIAQStats);
									conultIAQStats.setIsTranfToRPContact(true);
									contactIAQTable.put(origCtId, conultIAQStats);

									// For each ESD the consult contact touched, the association
									// moves from the consult id to the original id. Waiting
									// entries are swapped only while the contact is queued.
									Vector<EsdContacted> contactedEsds = conultIAQStats.getContactedEsds();
									EsdIAQStats eIAQStats=null;
									int esdId=0;
									for (int i=0; i<contactedEsds.size(); i++) {			
										esdId = contactedEsds.elementAt(i).getEsdId();
										eIAQStats = esdIAQTable.get(esdId);	
										rtdmLog.debug("outboundContactTransferred calling addAssociatedContact origCtId=" + origCtId + ",esdId=" + esdId);
										eIAQStats.addAssociatedContact(origCtId);
										rtdmLog.debug("outboundContactTransferred calling removeAssociatedContact consultCtId=" + consultCtId + ",esdId=" + esdId);
										eIAQStats.removeAssociatedContact(consultCtId);

										if (conultIAQStats.isQueued()) {
											eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
										}
									}

									if (conultIAQStats.isQueued()) {
										overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
									}

									conultIAQStats.setIgnoreRsrcDisconnected(true);
								}				

								return;
							} else if (transferredRsrcStr.equals("Unknown")) {

								Vector connRsrcs1=origIAQStats.getConnectedResources();
								// Same rule as earlier: the last connected resource that is not
								// the transferring one wins.
								for (int i=0; i<connRsrcs1.size(); i++) {
									String trRsrc = (String) connRsrcs1.get(i);
									rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
									if (!trRsrc.equals(transferringRsrcStr)) {
										transferredRsrcStr=trRsrc;
									}
								}

								// A handled contact that has connected resources means the call
								// reached a second agent (Scn 12). Otherwise it stopped at a CTI
								// port (Scn 13).
								if(connRsrcs1.size() > 0 && origIAQStats.getIsHandled()) {

									//Scn 12: Direct Transfer Agent to (RP to Agent2) after cancel. C2 survives
									rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to (RP to Agent2). After Cancel. C2 survives");
									rtdmLog.debug ("outboundContactTransferred: Actual transferred Rsrc:"+transferredRsrcStr);

									// The original contact is marked to ignore the coming
									// RsrcDisconnected and is flagged as a transfer to RP.
									origIAQStats.addContactedResources(transferredRsrcStr);
									origIAQStats.setIgnoreRsrcDisconnected(true);
									origIAQStats.setIsTranfToRPContact(true);
									origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());
									ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);

									if(rIAQStats != null && conultIAQStats.getIsVoiceCall()) {
										rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
										rIAQStats.incrementNumOutboundVoiceContacts();	
									}

									return;
								}
								//Scn 13: Direct Transfer Agent to CTI port after cancel - C2 survives
								origIAQStats.setIsTranfToRPContact(true);
								origIAQStats.setIgnoreRsrcDisconnected(true);
								origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());

								rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to CTI port. After Cancel. C2 survives");	

								return;
							}

						} else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource) {
							rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to Rp to agent. After Cancel. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
							isDirTrfrRsrcToRPToRsrc = true;



						}	

					}
					else if (origIAQStats != null && conultIAQStats == null) {

						// The campaign table lacks the consult contact, so the ICD table is tried
						// before treating it as an unmonitored extension.
						conultIAQStats = icdContactIAQTable.get(consultCtId);

						//Scn 7 is To non-monitored extension
						if (conultIAQStats == null) {
							// Neither table knows the consult contact. Only the transferring leg
							// of the original is dropped, and only when a Resource was given.
							rtdmLog.debug ("outboundContactTransferred: To unmonitored Extn. C1 survives");

							if (transferringRsrcObj instanceof Resource) {	
								rtdmLog.debug ("outboundContactTransferred:Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
								ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
								outboundContactRsrcDisconnected(rdEv, true);
							}

							return;
						} else {
							rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" + consultCtId);	
							//Move the stats from the ICD table to the outbound table.
							contactIAQTable.put(consultCtId, icdContactIAQTable.remove(consultCtId) );


							// Only a non-"Unknown" String is handled in this branch. "Unknown" and
							// Resource-to-Resource fall through below.
							if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String) {
								if(!transferredRsrcStr.equals("Unknown")) {
									//Scn 11: Direct Transfer Agent to CTI port - C1 survives
									rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to CTI port. C1 survives");

									ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

									CallEventData ced = new CallEventData();
									ced.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
									rdEv.setCED(ced);

									outboundContactRsrcDisconnected(rdEv, true);

									origIAQStats.addContactedResources(transferringRsrcStr);

									rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
									ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
									outboundContactDisconnected(cdEv);

									rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
									//Replace the consult contact with orig contact in contactIAQTable
									if(conultIAQStats != null){
										contactIAQTable.remove(consultCtId);
										conultIAQStats.setContactId(origCtId);
										origIAQStats.copyOutboundStatsTo(conultIAQStats);
										conultIAQStats.setIsTranfToRPContact(true);
										contactIAQTable.put(origCtId, conultIAQStats);

										Vector<EsdContacted> contactedEsds = conultIAQStats.getContactedEsds();
										EsdIAQStats eIAQStats=null;
										int esdId=0;
										for (int i=0; i<contactedEsds.size(); i++) {			
											esdId = contactedEsds.elementAt(i).getEsdId();
											eIAQStats = esdIAQTable.get(esdId);				
											eIAQStats.addAssociatedContact(origCtId);
											eIAQStats.removeAssociatedContact(consultCtId);

											if (conultIAQStats.isQueued()) {
												eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
											}
										}

										if (conultIAQStats.isQueued()) {
											overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
										}

										conultIAQStats.setIgnoreRsrcDisconnected(true);

									}				

									return;
								}
							}		

							//If it is Agent to (RP to Agent 2) and not present in IaqStats
							else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource) {
								rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to Rp to agent. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
								//Scn 10
								ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);

								if (rIAQStats != null) {

									rIAQStats.incrementNumOutboundOfferedContacts();

									if (!workingOBAgents.contains(transferredRsrcStr)) {
										this.workingOBAgents.add(transferredRsrcStr);
										rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
												", Contact Type:" + getContactClass(event.getContactType()) + 
												", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
									}
									rIAQStats.incrementNumOutboundActiveOfferedContacts();
									rIAQStats.decrementNumOutboundActiveOfferedContacts();

									//In RP Scn
									rIAQStats.incrementNumOutboundAcceptedContacts();
									rIAQStats.decrementNumPresentedContacts();
									rIAQStats.decrementNumPresentedAssociatedContacts();

									rIAQStats.decrementNumHandledAssociatedContacts();
									rIAQStats.decrementNumHandledContacts();
								}

								isDirTrfrRsrcToRPToRsrc = true;
							}
						}
					}
					else if (origIAQStats == null && conultIAQStats != null) {

						// Mirror of the block above: the original contact is looked for in the ICD
						// table.
						origIAQStats = icdContactIAQTable.get(origCtId);

						//Scn 9: unmonitored extension
						if (origIAQStats == null) {
							// Neither table knows the original contact, so nothing is updated.
							rtdmLog.debug ("outboundContactTransferred: To unmonitored Extn. C2 survives");

							return;
						} else {
							rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" + origCtId);	
							//Move the stats from the ICD table to the outbound table.
							contactIAQTable.put(origCtId , icdContactIAQTable.remove(origCtId) );

							origIAQStats = contactIAQTable.get(origCtId);

							// The original contact inherits the consult contact's campaign before
							// any further stats are copied.
							origIAQStats.setOutboundBACampaignId(conultIAQStats.getOutboundBACampaignId());

							// Only a Resource transferring to "Unknown" is resolved here. Other
							// shapes fall through to the generic checks.
							if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String && transferredRsrcStr.equals("Unknown")) {
								Vector connRsrcs2=origIAQStats.getConnectedResources();
								for (int i=0; i<connRsrcs2.size(); i++) {
									String trRsrc = (String) connRsrcs2.get(i);
									rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
									if (!trRsrc.equals(transferringRsrcStr)) {
										transferredRsrcStr=trRsrc;
									}

								}

								if(connRsrcs2.size() > 0 && origIAQStats.getIsHandled()) {

									//Scn 12: Direct Transfer Agent to (RP to Agent2). C2 survives
									rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to (RP to Agent2). C2 survives");
									rtdmLog.debug ("outboundContactTransferred: Actual transferred Rsrc:"+transferredRsrcStr);

									// copy the outbound stats of C2
									conultIAQStats.copyOutboundStatsTo(origIAQStats);
									ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);

									if (rIAQStats != null) {

										rIAQStats.incrementNumOutboundOfferedContacts();

										if (!workingOBAgents.contains(transferredRsrcStr)) {
											this.workingOBAgents.add(transferredRsrcStr);
											rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
													", Contact Type:" + getContactClass(event.getContactType()) + 
													", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
										}
										rIAQStats.incrementNumOutboundActiveOfferedContacts();
										rIAQStats.decrementNumOutboundActiveOfferedContacts();

										//In RP Scn
										rIAQStats.incrementNumOutboundAcceptedContacts();
										rIAQStats.decrementNumPresentedContacts();
										rIAQStats.decrementNumPresentedAssociatedContacts();
										rIAQStats.decrementNumHandledAssociatedContacts();
										rIAQStats.decrementNumHandledContacts();

										if(conultIAQStats.getIsVoiceCall()) {
											rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
											rIAQStats.incrementNumOutboundVoiceContacts();
										}



									}

									// These updates run even when the transferred resource has no
									// stats entry.
									origIAQStats.addContactedResources(transferredRsrcStr);
									origIAQStats.setIgnoreRsrcDisconnected(true);
									origIAQStats.setIsTranfToRPContact(true);

									return;
								}
								//Scn 13: Direct Transfer Agent to CTI port - C2 survives
								conultIAQStats.copyOutboundStatsTo(origIAQStats);
								origIAQStats.setIsTranfToRPContact(true);
								origIAQStats.setIgnoreRsrcDisconnected(true);

								rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to CTI port. C2 survives");
								return;
							}
						}
					}
			} else if (isArbitraryTransfer && ((origCtType == RIMgr.IAQ_CONTACT && consultCtType ==RIMgr.NON_IAQ_CONTACT) || (origCtType ==RIMgr.NON_IAQ_CONTACT && consultCtType == RIMgr.IAQ_CONTACT))) {
				rtdmLog.debug("outboundContactTransferred: DirTrfr scenario with NON_IAQ to RP.Should not happen");
			} else if (isArbitraryTransfer && (origCtType == RIMgr.NON_IAQ_CONTACT && consultCtType ==RIMgr.NON_IAQ_CONTACT)) {
				rtdmLog.debug("outboundContactTransferred: DirTrfr scenario with NON_IAQ, NON_IAQ.Should not happen");
			}

			// Generic path for a Resource-to-Resource transfer with these contact types, or for a
			// case flagged above.
			if ( (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource && 
					(origCtType == RIMgr.IAQ_CONTACT || origCtType == RIMgr.SECONDARY_CONSULT_CONTACT) && 
					(consultCtType == RIMgr.IAQ_CONSULT_CONTACT || consultCtType == RIMgr.NON_IAQ_CONSULT_CONTACT)) || isDirTrfrRsrcToRPToRsrc) {

				ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);
				ContactIAQStats cIAQStats = contactIAQTable.get(origCtId);	
			
				//////////////////
				// Agent to Agent
				//////////////////
				if (consultIAQStats.getIsHandled()) {

					// Handled and not handling means a warm transfer to an agent. Handled and
					// still handling means a cold transfer through an RP that completed when the
					// second agent answered.
					if(!consultIAQStats.getHandling()) {
						//Warm Agent to Agent
						rtdmLog.debug ("outboundContactTransferred -- Agent to agent xfer (warm) - contact: " + origCtId );
						// When the transferring resource is not a secondary-line agent, only the
						// transferring leg is dropped. The transferred resource is then recorded
						// as a secondary-line agent instead of being connected.
						if(consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)){
							rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							outboundContactRsrcDisconnected(rdEv, true);
							rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
							cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
						}else{
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactConnected from inside ContactTransferred - contact: " + origCtId );
							CallContact appContact = (CallContact)origCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							// Here RsrcDisconnected is posted before Connected. The ced built
							// above is used only for the Connected event.
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							CallEventData ceData = new CallEventData();
							ceData.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
				        	rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, transferredRsrc, origCtType, ced);
							outboundContactConnected(cEv);

							// Active offered is incremented only after the fake Connected has been
							// processed.
							ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundActiveOfferedContacts();
							}

							//Remove the orig contact's connection from the transferring resource
							ResourceIAQStats xferringRIAQStats = resourceIAQMap.get(transferringRsrcStr);
							if (xferringRIAQStats != null){
								xferringRIAQStats.removeContactConnected(origCtId);
							}

						}
						return;

					} else {
						/////////////////////////////
						//Agent to RP (cold transfer)
						/////////////////////////////
						rtdmLog.debug ("outboundContactTransferred -- Agent to RP xfer(completed after 2nd agent answers) - contact: " + origCtId);


						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						CallEventData ced = new CallEventData();
			        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
			        	rdEv.setCED(ced);
						outboundContactRsrcDisconnected(rdEv, true);	

						// The transferring resource is recorded as contacted before the fake
						// ContactDisconnected is processed.
						cIAQStats.addContactedResources(transferringRsrcStr);
						rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
						outboundContactDisconnected(cdEv);

						rtdmLog.debug ("outboundContactTransferred -- Not Manually posting ContactConnected from inside ContactTransferred - , transferred Resource: " + transferredRsrc + ", contact: " + origCtId );

						ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
						if(cIAQStats.getIsVoiceCall()) {
							rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							}
						}
						//Replacing consult contact with orig contact on the transferred resource
						rtdmLog.debug ("outboundContactTransferred -- Replacing consult contact:" + consultCtId + " with orig. contact: " +  origCtId +
								", on transferred resource: " + transferredRsrcStr);		
						// The transferred resource's outbound association moves from the consult
						// id to the original id.
						if(rIAQStats != null) {
							rIAQStats.removeOutboundAssociatedContacts(consultCtId);
							rIAQStats.addOutboundAssociatedContacts(origCtId);
						}

						consultIAQStats.setIsTranfToRPContact(true);

						// The consult stats object takes over the original id, is given the
						// original's outbound stats, and is then moved to the original key.
						consultIAQStats.setContactId(origCtId);
						
						rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
						cIAQStats.copyOutboundStatsTo(consultIAQStats);
						contactIAQTable.put(origCtId, contactIAQTable.remove(consultCtId));

						// The transferred resource's ContactConnected record is rebound to the
						// original id, as in the other re-key paths.
						if (rIAQStats != null) {
							ContactConnected cc = rIAQStats.getContactConnected(consultCtId); 
							if (cc != null) {
								cc.setContactId(origCtId);  
							}
						}

						rtdmLog.debug ("outboundContactTransferred -- For resource "+transferredRsrcStr+", we replaced consult "+
								consultCtId+" by orig "+origCtId);   		


						Vector<EsdContacted> contactedEsds = consultIAQStats.getContactedEsds();
						EsdIAQStats eIAQStats=null;
						int esdId=0;
						for (int i=0; i<contactedEsds.size(); i++) {			
							esdId = contactedEsds.elementAt(i).getEsdId();
							eIAQStats = esdIAQTable.get(esdId);

							eIAQStats.addAssociatedContact(origCtId);
							eIAQStats.removeAssociatedContact(consultCtId);

							if (consultIAQStats.isQueued()) {
								eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
							}
						}
						if (consultIAQStats.isQueued()) {
							overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
						}

						return;	
					}
				} 
				/////////////////////////
				// Agent to Agent (cold)
				////////////////////////
				else {
					rtdmLog.debug ("outboundContactTransferred -- Agent to agent xfer (blind) - contact: " + origCtId );

					// The normal blind path applies unless the contact is on the secondary line
					// with a transferring resource that is not among its secondary-line agents.
					if(!consultIAQStats.isContactOnSecLine() || consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)){
						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						CallEventData ced = new CallEventData();
			        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
			        	rdEv.setCED(ced);
						outboundContactRsrcDisconnected(rdEv, true);
						// In the blind case, active offered is raised for the transferred resource
						// after the transferring leg is dropped.
						ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);
						if (rIAQStats != null) {
							rIAQStats.incrementNumOutboundActiveOfferedContacts();
						}
					}else{
						rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						outboundContactRsrcDisconnected(rdEv, true);
						rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
						cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
					}
					return;
				}
			}
			else if ((transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String && origCtType == RIMgr.IAQ_CONTACT && 
					(consultCtType == RIMgr.IAQ_CONSULT_CONTACT || consultCtType ==RIMgr.IAQ_CONTACT)) || isDirTrfrRsrcToCTIPort ) {


				ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);	

				//////////////////////////////////
				// Agent to RP (completed at CTI port) (warm transfer)
				/////////////////////////////////////


				rtdmLog.debug ("outboundContactTransferred -- Agent to RP xfer (complete at CTI port) - contact: " + origCtId);	

				rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
				ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
				CallEventData ced = new CallEventData();
	        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
	        	rdEv.setCED(ced);
				outboundContactRsrcDisconnected(rdEv, true);	

				ContactIAQStats cIAQStats = contactIAQTable.get(origCtId);
				// The transferring resource is recorded as contacted before the fake
				// ContactDisconnected is posted.
				if (cIAQStats != null) {
					cIAQStats.addContactedResources(transferringRsrcStr);
				}

				rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
				ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
				outboundContactDisconnected(cdEv);


				//Replace the consult contact with orig contact in contactIAQTable
				//the consult contact may not be tracked, so guard against null
				rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
				if (consultIAQStats!=null) {
					contactIAQTable.remove(consultCtId);
					consultIAQStats.setContactId(origCtId);
					if (cIAQStats != null) {
						cIAQStats.copyOutboundStatsTo(consultIAQStats);
					}
					consultIAQStats.setIsTranfToRPContact(true);
					contactIAQTable.put(origCtId, consultIAQStats);

					Vector<EsdContacted> contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats=null;
					int esdId=0;
					for (int i=0; i<contactedEsds.size(); i++) {			
						esdId = contactedEsds.elementAt(i).getEsdId();
						eIAQStats = esdIAQTable.get(esdId);				
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);

						if (consultIAQStats.isQueued()) {
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
						}
					}

					if (consultIAQStats.isQueued()) {
						overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
					}
				}

				return;
			}
		} catch (Exception e) {

			// Every exception from any branch ends here and is only logged at debug level. Table
			// and counter changes made before the throw stay in place.
			rtdmLog.debug("outboundContactTransferred - exception while processing event", e);
		}
	}


    // Invoked when we detect an ICD contact conferencing event.
    @Override
    public synchronized void contactConferenced(ContactEvent event) {
        // Handles a conference of an inbound contact. It decides which contact's stats survive,
        // moves connection, ESD and talking state onto the original contact, and re-posts
        // connected/talking events to itself. Any exception ends processing at that point; map
        // changes made before it stay applied.
        String conferencingRsrcStr;
        String conferencedRsrcStr;

        try
        {
            long currentTime = event.getTime().getTime();
            ContactConferencedEvent ctEv = getProperContactEventCastClass(event, ContactConferencedEvent.class);

            Contact origCt = ctEv.getContact();
            // Outbound conferences return before the consult contact is read.
            if (isOBContactEvent(event)) {
                outboundContactConferenced(event);
                return;
            }
            // Now handle Inbound Contact conferenced Event
            Contact consultCt = ctEv.getConsultContact();

            // Stays null when the consult has no ICD call contact ID. It is only used for logging.
            String consultICDStr = null;
            if (consultCt.getICDCallContactID() != null) {
                consultICDStr = consultCt.getICDCallContactID().toString();
            }
            
            int origCtId = origCt.getICDContactID();
            int consultCtId = consultCt.getICDContactID();
            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();
            Object conferencingRsrcObj = ctEv.getConferencingResource();
            Object conferencedRsrcObj = ctEv.getConferencedResource();
            // Stays empty when the event's resource is neither a Resource nor a String.
            conferencingRsrcStr = "";
            conferencedRsrcStr = "";
            Resource conferencingRsrc = null;
            // These stay null when the event carries a String ID instead of a Resource.
            Resource conferencedRsrc = null;
  
            if (conferencingRsrcObj instanceof Resource) {
                conferencingRsrc = (Resource) conferencingRsrcObj;
                conferencingRsrcStr = conferencingRsrc.getID();
            } else if (conferencingRsrcObj instanceof String) {
                conferencingRsrcStr = (String) conferencingRsrcObj;
            }

            if (conferencedRsrcObj instanceof Resource) {
                conferencedRsrc = (Resource) conferencedRsrcObj;
                conferencedRsrcStr = conferencedRsrc.getID();
            } else if (conferencedRsrcObj instanceof String) {
                conferencedRsrcStr = (String) conferencedRsrcObj;
            }

                rtdmLog.debug("contactConferenced - orig. contact: " + origCtId
                        + ", orig. contact type:" + getContactClass(origCtType) + ", consult contact: "
                        + consultCtId + ", consult contact type:" + getContactClass(consultCtType)
                        + ", conferencingRsrc: " + conferencingRsrcStr + ", conferencedRsrc: "
                        + conferencedRsrcStr + ",consultICDStr: " + consultICDStr+ ",origICDStr:"+ origCt.getICDContactIDStr());
            

            // Retrieve ContactIAQStats for original contact and consult contact
            ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);
            // Either lookup may return null. Several later steps dereference these without a check
            // and rely on the branch conditions to have ruled null out.
            ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);
            rtdmLog.debug(XDEBUG,"contactConferenced - orig. contact: " + origCtId
                    + ", consult contact: " + consultCtId + " ConsultIAQStats isQueued: "
                    + (consultIAQStats != null ? consultIAQStats.isQueued() : null) + " ConsultIAQStats csq: "
                    + (consultIAQStats != null ? consultIAQStats.getEsdHandling() : null));
            

            // Get associated data
            CallEventData ced2 = event.getCallEventData();
            // When this flag is false, only the contact-type blocks after the select-join analysis
            // run.
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();
            boolean isAgentToAgentConf = false;
            boolean isSJRsrcToCTIPort = false;
            boolean isSJRsrcToRPToRsrc = false;
            boolean isNonIAQToRPToAgent = false;
            boolean isNonIAQToRP = false;

            if (isArbitraryTransfer
                    && (origCtType == RIMgr.IAQ_CONTACT)
                    && (consultCtType == RIMgr.IAQ_CONTACT)) {
                
                ContactIAQStats consultNONIAQStats = contactNONIAQTable
                        .get(consultCtId);
                ContactIAQStats origNONIAQStats = contactNONIAQTable
                        .get(origCtId);
                
                // Only the consult is tracked in contactNONIAQTable. A fresh stats entry is
                // created for consultCtId, replacing any existing one in contactIAQTable.
                if (consultNONIAQStats != null && origNONIAQStats == null) {
                    rtdmLog
                            .debug("SelectJoin: contactConferenced: Detected Agent to Agent SJ, C1 survived - contact: "
                                    + origCtId);
                    consultIAQStats = new ContactIAQStats(consultCtId,
                            currentTime);

                    // The entry is stored before the origCtId check below, so it stays in
                    // contactIAQTable even when that check returns early.
                    contactIAQTable.put(consultCtId, consultIAQStats);

                    consultIAQStats.setIgnoreContactDisconnected(true);

                    consultIAQStats.setTimeConnected(currentTime);

                    consultIAQStats.setIsHandled(true);
                     
                    if (contactIAQTable.get(origCtId) == null) {
                        rtdmLog
                                .debug("SelectJoin: Returning because Contact:"
                                        + origCtId
                                        + " not present in contactIAQTable");

                        // consultCtId leaves contactNONIAQTable on every exit from this case.
                        contactNONIAQTable.remove(consultCtId);

                        return;
                    }

                    // && binds tighter than ||, so this reads as "on sec line and the conferencing
                    // resource is not in consultNONIAQStats' sec-line agents" OR "on sec line, listed
                    // in consultNONIAQStats' sec-line agents, and the conferenced resource's
                    // extension type for the consult is not 1". Both read the contactNONIAQTable
                    // entry.
                    if (((consultNONIAQStats.isContactOnSecLine()) && (!consultNONIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr)))
                            || ((consultNONIAQStats.isContactOnSecLine()) && consultNONIAQStats
                                    .isContactOnSecLineAgents(conferencingRsrcStr))
                            && (conferencedRsrc.getContactExtType(consultCtId) != 1)) {

                        rtdmLog
                                .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                        + origCtId);

                        ContactTalkingEvent cEv = new ContactTalkingEvent(
                                origCt, conferencingRsrc, origCtType);

                        contactTalking(cEv);

                        // origIAQStats is non-null here, since the check on the table above
                        // returned otherwise.
                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);

                        contactNONIAQTable.remove(consultCtId);

                        consultIAQStats.setIgnoreRsrcDisconnected(true);

                        return;
                    }
                    
                    ResourceIAQStats rIAQStats = resourceIAQMap
                            .get(conferencedRsrcStr);

                    if (rIAQStats != null) {
                        rIAQStats.incrementNumPresentedContacts();
                    }
                    // There is no return here. The flag sends processing to the agent-to-agent
                    // block below, which works with the stats just created.
                    isAgentToAgentConf = true;

                    rtdmLog.debug("SelectJoin:contactConferenced - contact: " + consultCtId
                            + " removing contact from contactNONIAQTable table");

                    contactNONIAQTable.remove(consultCtId);

                    consultIAQStats.setIgnoreRsrcDisconnected(true);

                } else if ((origNONIAQStats != null)
                        && (origNONIAQStats.getConnectedResources() != null)
                        && (consultNONIAQStats == null)) {

                    // Only orig is tracked in contactNONIAQTable and it has connected resources.
                    // The consult's stats are moved under origCtId, and the events for the
                    // original contact are posted by hand.
                    rtdmLog
                            .debug("SelectJoin: contactConferenced: Detected Agent to Agent SJ scenario. C2 survived - contact: "
                                    + origCtId);

                    Vector connRsrcs = origNONIAQStats
                            .getConnectedResources();

                    // Keeps the last connected resource whose ID differs from the conferencing
                    // one. Example: connected [A, B, C] with conferencing A gives C. If every
                    // entry equals A, conferencedRsrcStr keeps the value taken from the event.
                    for (int i = 0; i < connRsrcs.size(); i++) {
                        String trRsrc = (String) connRsrcs.get(i);
                        rtdmLog.debug("SelectJoin: Connected Rsrc:"
                                + trRsrc);
                        if (!(trRsrc.equals(conferencingRsrcStr))) {
                            conferencedRsrcStr = trRsrc;
                        }
                    }
                    
                    // Without consult stats nothing can be moved, so only orig's
                    // contactNONIAQTable entry is dropped.
                    if (consultIAQStats == null) {
                        rtdmLog
                                .debug("SelectJoin: Returning because Contact:"
                                        + consultCtId
                                        + " not present in contactIAQTable");

                        contactNONIAQTable.remove(origCtId);

                        return;
                    }

                    // replace contactID in consultIAQStats by origCtId and
                    // move the stats from consultCtId to origCtId in contactIAQTable
                    consultIAQStats.setContactId(origCtId);

                    // remove runs before put. The consult's stats, already relabelled with
                    // origCtId, therefore replace whatever was stored under origCtId, and the
                    // consultCtId key is gone. consultIAQStats was non-null above, so remove
                    // returns a value and no null is put into the map.
                    contactIAQTable.put(origCtId, contactIAQTable.remove(consultCtId));

                    // From here on, origIAQStats is the moved consult stats, not the original
                    // contact's earlier entry. The ESD loop below walks the consult's contacted
                    // ESDs.
                    origIAQStats = contactIAQTable.get(origCtId);

                    ResourceIAQStats rIAQStats2 = resourceIAQMap
                            .get(conferencingRsrcStr);

                    if (rIAQStats2 != null) {

                        // cc is used without a null check. The conferencing resource must already
                        // hold a ContactConnected for consultCtId, otherwise the handler stops in
                        // the catch block.
                        ContactConnected cc = rIAQStats2
                                .getContactConnected(consultCtId);

                        cc.setContactId(origCtId);

                        rtdmLog.debug("For resource " + conferencingRsrcStr
                                + ", we replaced consult " + consultCtId
                                + " by orig " + origCtId);
                    }

                    // Every contacted ESD must be present in esdIAQTable. The association moves
                    // from consultCtId to origCtId, added before it is removed.
                    Vector contactedEsds = origIAQStats.getContactedEsds();
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;

                    for (int i = 0; i < contactedEsds.size(); i++) {

                        esdId = ((EsdContacted) contactedEsds.elementAt(i)).getEsdId();
                        eIAQStats = esdIAQTable.get(esdId);

                        rtdmLog.debug("contactConferenced calling addAssociatedContact contactId="
                                    + origCtId + ",esdId=" + esdId);
                        eIAQStats.addAssociatedContact(origCtId);
                        

                        rtdmLog.debug("contactConferenced calling removeAssociatedContact contactId="
                                        + consultCtId + ",esdId=" + esdId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                        
                    }

                    // Same precedence as the consult-side test. The extension-type lookup belongs
                    // only to the second alternative, and it fetches the resource from RsrcMgr by
                    // conferencedRsrcStr, which the loop above may have replaced.
                    if (((origNONIAQStats.isContactOnSecLine()) && (!origNONIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr)))
                            || ((origNONIAQStats.isContactOnSecLine()) && origNONIAQStats
                                    .isContactOnSecLineAgents(conferencingRsrcStr))
                            && (RsrcMgr.instance().getResource(conferencedRsrcStr)
                                    .getContactExtType(origCtId) != 1)) {

                        // If the contact was ever on sec line
                        rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);

                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);

                    } else {

                        ResourceIAQStats rIAQStats = resourceIAQMap
                                .get(conferencedRsrcStr);

                        if (rIAQStats != null) {

                            rIAQStats.incrementNumPresentedContacts();

                            rIAQStats.incrementNumPresentedAssociatedContacts();

                        }

                        rtdmLog
                                .debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                        + origCtId);

                        // Inner Application Data
                        CallContact appContact = (CallContact) consultCt.getAppContact();
                        CallEventData ced = new CallEventData();
                       
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        // Calling and redirect numbers come from the consult contact's application
                        // contact. When it has none, the CallEventData stays empty.
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
                                RsrcMgr.instance().getResource(conferencedRsrcStr),
                                origCtType, ced);
                        

                        // This calls this object's own handler on the same thread. Java monitors
                        // are reentrant, so the lock held by this synchronized method does not
                        // block it.
                        contactConnected(cEv);
                    }

                    rtdmLog
                            .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                    + origCtId);
                    ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                            conferencingRsrc, origCtType);
                    // On both arms of the sec-line check, talking is posted for the conferencing
                    // resource.
                    contactTalking(ctalEv);

                    rtdmLog.debug("SelectJoin:contactConferenced - contact: " + origCtId
                            + " removing contact from contactNONIAQTable table");
                    // Returning here skips all the contact-type blocks below.
                    contactNONIAQTable.remove(origCtId);
                    return;

                } else if ((consultNONIAQStats != null)
                        && (origNONIAQStats != null)) {
                    rtdmLog
                            .debug("SelectJoin: Both contacts are present in contactNONIAQTable. Returning");

                    // Both contacts are tracked in contactNONIAQTable. No stats move; only the two
                    // entries are dropped.
                    contactNONIAQTable.remove(origCtId);

                    contactNONIAQTable.remove(consultCtId);
                    return;
                } else {

                    rtdmLog
                            .debug("SelectJoin: contactNONIAQTable does not contain the contact:");

                    // Neither contact is in contactNONIAQTable. The outcome depends on which side
                    // of contactIAQTable recorded a secondary presented resource, and orig is
                    // checked first.
                    if ((origIAQStats != null) && (consultIAQStats != null)) {

                        if (origIAQStats.getResourcePresentedSecondary() != null) {
                            rtdmLog
                                    .debug("SelectJoin: After Breaking PCR. Agent to Agent. C2 survives");

                            // The conferenced resource from the event is replaced by the resource
                            // orig was presented to secondarily.
                            conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :"
                                    + conferencedRsrcStr);

                            // Inner Application Data
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();

                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }

                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
                                    RsrcMgr
                                            .instance().getResource(conferencedRsrcStr),
                                    origCtType, ced);

                            contactConnected(cEv);

                            ResourceIAQStats rIAQStats2 = resourceIAQMap
                                    .get(conferencingRsrcStr);

                            if (rIAQStats2 != null) {

                                // The same rule as above applies: the conferencing resource must
                                // hold a record for consultCtId.
                                ContactConnected cc = rIAQStats2
                                        .getContactConnected(consultCtId);

                                cc.setContactId(origCtId);

                                rtdmLog.debug("Resource " + conferencingRsrcStr
                                        + ", Replaced consult " + consultCtId
                                        + " by orig " + origCtId);

                                // The ESD ID is stored as an Integer and unboxed here. The
                                // association is swapped only while the ESD still lists the
                                // consult. The consult's ESD record is copied to orig either way.
                                if (cc.getEsdHandling() != null) {

                                    int esdId = cc.getEsdHandling();
                                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                    
                                    if (eIAQStats != null
                                            && eIAQStats.isContactAssociated(consultCtId)) {
                                        
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }

                                    EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                    if (esdc != null) {
                                        origIAQStats.addContactedEsd(esdc);
                                    }
                                }
                            }

                            rtdmLog
                                    .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                                    conferencingRsrc, origCtType);

                            contactTalking(ctalEv);

                            // Unlike the moving cases, the consult's stats stay in
                            // contactIAQTable, marked to ignore its disconnect.
                            consultIAQStats.setIgnoreContactDisconnected(true);

                            // Clearing the secondary resource means a later conference event
                            // cannot take this path again for the same stats.
                            origIAQStats.setResourcePresentedSecondary(null);

                            return;

                        } else if (consultIAQStats.getResourcePresentedSecondary() != null) {
                            rtdmLog
                                    .debug("SelectJoin: After Breaking PCR. Agent to Agent. C1 survives");

                            conferencedRsrcStr = consultIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :"
                                    + conferencedRsrcStr);

                            // Inner Application Data
                            CallContact appContact = (CallContact) origCt.getAppContact();
                            CallEventData ced = new CallEventData();

                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            contactConnected(new ContactConnectedEvent(origCt,
                                    RsrcMgr
                                            .instance().getResource(conferencedRsrcStr),
                                    origCtType, ced));

                            rtdmLog
                                    .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                                    conferencingRsrc, origCtType);

                            contactTalking(ctalEv);

                            // The consult's stats stay in the table, marked to ignore its
                            // disconnect. Clearing its secondary resource keeps this path from
                            // repeating.
                            consultIAQStats.setIgnoreContactDisconnected(true);

                            consultIAQStats.setResourcePresentedSecondary(null);

                            return;
                        }

                        else if ((conferencingRsrcObj instanceof Resource)
                                && (conferencedRsrcObj instanceof String)) {

                            // This is an exact, case-sensitive match on the literal conferenced
                            // resource name.
                            if (conferencedRsrcStr.equals("Unknown")) {

                                ResourceIAQStats rIAQStats = null;
                                boolean SJtoRPtoAgFlag = false;
                                Vector cnctrsrcs = origIAQStats.getConnectedResources();
                                String tryConferenced = "";
                                
                                // The flag becomes true if any of orig's connected resources is
                                // known to RsrcMgr. The loop does not exit early and only logs
                                // each entry.
                                for (int i=0; i < cnctrsrcs.size(); i++) {
                                    tryConferenced = (String) cnctrsrcs.elementAt(i);
                                    rtdmLog.debug("SelectJoin:" + origCtId
                                            + " Actual Conferenced Resource is:" + tryConferenced);
                                        if
                                        (RsrcMgr.instance().getResource(tryConferenced) != null){
                                            SJtoRPtoAgFlag =true;
                                            rtdmLog.debug("SelectJoin: Detected SJ to (RP to Agent2). C2 survives");
                                        }
                                }
                                    
                                    if (!SJtoRPtoAgFlag) {
                                        rtdmLog.debug("SelectJoin: Detected SJ to CTI port. C2 survives");
                                        // This is set only when none of orig's connected resources
                                        // is known to RsrcMgr.
                                        origIAQStats.setInboundConfToRPC2CallAtPort(true);
                                        
                                       
                                    }
                                
                                // Move the consult contact's connection record over to the original contact
                                rIAQStats = resourceIAQMap
                                        .get(conferencingRsrcStr);
                                
                                if(rIAQStats!=null){
                                    ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                    rtdmLog.debug("ContactConferenced: Replacing:" + consultCtId
                                            + " with:" + origCtId + " for resource:" +conferencingRsrcStr);
                                    
                                    // The record is removed while it still carries the consult ID
                                    // and is added back once it carries origCtId. cc must be
                                    // non-null here.
                                    rIAQStats.removeContactConnected(consultCtId);
                                    
                                    cc.setContactId(origCtId);
                                       
                                     rIAQStats.addContactConnected(cc);
                                     
                                     if (cc.getEsdHandling() != null) {
                                         int esdId = cc.getEsdHandling();
                                         EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                         if (eIAQStats != null
                                                 && eIAQStats.isContactAssociated(consultCtId)) {
                                             eIAQStats.removeAssociatedContact(consultCtId);
                                             eIAQStats.addAssociatedContact(origCtId);
                                         }
                                     }
                                     // After the move, the record counts as talking and not held
                                     // from the event time.
                                     cc.setLastTimeTalked(currentTime);
                                     cc.setIsHeld(false);
                                     cc.setIsTalking(true);
                                }
                                rtdmLog.debug("ContactConferenced: Manually removing "
                                        + consultCtId);
                                // The consult's stats leave the table here but are still read
                                // through the local reference below. Its creation time, connect
                                // time and talk duration are folded into orig's InbCnfToRPC2
                                // fields.
                                contactIAQTable.remove(consultCtId);
                                   
                                origIAQStats.setInboundConfToRPC2Call(true);
                                origIAQStats.setInbCnfToRPC2timeCreated(consultIAQStats.getTimeCreated());
                                origIAQStats.setInbCnfToRPC2timeConnected(consultIAQStats.getTimeConnected());
                                origIAQStats.setInbCnfToRPC2lastTalkTime(currentTime);
                                origIAQStats.increaseInbCnfToRPC2TalkDuration(consultIAQStats.getTalkDuration());
                                
                                if (origIAQStats.isTalkingResource(conferencingRsrcStr)){
                                    
                                } else{
                                    
                                }
                                // This runs whether or not the resource was already a talking
                                // resource.
                                origIAQStats.addTalkingResource(conferencingRsrcStr);
                                
                                // Each resource connected to the consult that RsrcMgr knows adds
                                // one ConfToRPData to orig. IDs RsrcMgr does not know are skipped.
                                Vector v = consultIAQStats.getConnectedResources();
                                Enumeration e = v.elements();
                                
                                while (e.hasMoreElements()) {
                                    String r = (String) e.nextElement();
                                    if(RsrcMgr.instance().getResource(r) != null){
                                        ConfToRPData data = new ConfToRPData(consultCt, r,
                                                conferencedRsrcStr);
                                        rtdmLog.debug("ContactConferenced: Adding resource:"+r+" to InboundConfToRPC2Data for contact:"+origCtId);
                                        
                                        // set the stats with contact transfer esd info
                                        data.setContactedEsds(consultIAQStats.getContactedEsds());
                                        origIAQStats.addInboundConfToRPC2Data(data);
                                    }
                                }
                                
                                // Dequeued-all is cleared only when no connected resource was
                                // known to RsrcMgr.
                                if (!(SJtoRPtoAgFlag))
                                    origIAQStats.setIsDequeuedAll(false);

                                // Manually post ContactTalking event for the original contact
                                rtdmLog
                                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                + origCtId);

                                ContactTalkingEvent cTkEv = new ContactTalkingEvent(
                                        origCt, 
                                        conferencingRsrc, origCtType);
                                contactTalking(cTkEv);
                                return;
                            }
                            // Unless both extension types on the conferencing resource are 1, the
                            // consult is marked to retain its disconnected and dequeued-all
                            // handling.
                            if (!((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                    .getContactExtType(origCtId) == 1)) {

                                rtdmLog
                                        .debug("SelectJoin: Detected JAL to CTI port. C1 survives");
                                
                                consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                                consultIAQStats.setIgnoreContactDequeuedAllRetain(true);



                            } else {
                                rtdmLog
                                        .debug("SelectJoin: Detected SJ to CTI port. C1 survives");
                            }

                            // This flag routes processing to the "Completed at CTI Port" block
                            // below.
                            isSJRsrcToCTIPort = true;

                        } else if ((conferencingRsrcObj instanceof Resource)
                                && (conferencedRsrcObj instanceof Resource)) {
                            rtdmLog
                                    .debug("SelectJoin: Detected SJ to Rp to agent. C1 survives. Setting isSJRsrcToRPToRsrc");
                            // This flag routes processing to the "Completed at Agent" block below.
                            isSJRsrcToRPToRsrc = true;
                        }

                    } else if ((origIAQStats != null)
                            && (consultIAQStats == null)) {
                        // orig is tracked and the consult is not, so nothing changes.
                        rtdmLog
                                .debug("SelectJoin: To unmonitored Extn. C1 survives"); 
                        return;
                    } else if ((origIAQStats == null)
                            && (consultIAQStats != null)) {
                        
                        rtdmLog.debug("SelectJoin: To unmonitored Extn. C2 survives");
                        
                        // orig is untracked and the consult is tracked. The consult's connection
                        // record, ESD association and stats move under origCtId before talking is
                        // posted.
                        ResourceIAQStats rIAQStats2 = resourceIAQMap
                                .get(conferencingRsrcStr);

                        if (rIAQStats2 != null) {

                            ContactConnected cc = rIAQStats2
                                    .getContactConnected(consultCtId);

                            cc.setContactId(origCtId);

                            rtdmLog.debug("Resource " + conferencingRsrcStr
                                    + ", Replaced consult " + consultCtId
                                    + " by orig " + origCtId);

                            if (cc.getEsdHandling() != null) {

                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable
                                        .get(esdId);
                                if (eIAQStats != null
                                        && eIAQStats.isContactAssociated(consultCtId)) {
                                    eIAQStats.removeAssociatedContact(consultCtId);

                                    eIAQStats.addAssociatedContact(origCtId);

                                }

                            }
                            consultIAQStats.setContactId(origCtId);
                            
                            // consultIAQStats is non-null in this branch, so remove returns it and
                            // the entry moves to origCtId, replacing nothing because orig had no
                            // entry.
                            contactIAQTable.put(origCtId, contactIAQTable.remove(consultCtId));

                            rtdmLog
                                    .debug("SelectJoin: Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent cEv = new ContactTalkingEvent(
                                    origCt, conferencingRsrc,
                                    origCtType);

                            contactTalking(cEv);

                        }
                        return;
                    } else if ((origIAQStats == null)
                            && (consultIAQStats == null)) {
                        rtdmLog.debug("SelectJoin: To unmonitored Extn"); 
                        
                        return;
                    }
                }

            } else if (isArbitraryTransfer
                    && (((origCtType == RIMgr.IAQ_CONTACT)
                    && (consultCtType == RIMgr.NON_IAQ_CONTACT)) 
                    || ((origCtType == RIMgr.NON_IAQ_CONTACT)
                    && (consultCtType == RIMgr.IAQ_CONTACT)))) {
                
                rtdmLog.debug("SelectJoin: This is a SJ scenario with NON_IAQ to RP.Trying for now");
                // Mixed types 0 and 1. Only when orig is untracked and the consult is tracked does
                // anything change; the other cases only log.
                if ((origIAQStats != null) && (consultIAQStats == null)) {
         
                    if (origIAQStats.getIsHandled() == true) {

                        rtdmLog.debug(
                                "SelectJoin: Agent SJ's NON_IAQ to Rp to Agent. C2 Survives. ");
                        return;
                    } else {
                        rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C2 Survives. ");
                        return;
                    }
                }else if ((origIAQStats == null) && (consultIAQStats != null)) {
                    // A handled consult sets isNonIAQToRPToAgent and an unhandled one sets
                    // isNonIAQToRP. In both cases dequeued-all retention is added unless both
                    // extension types are 1.
                    if (consultIAQStats.getIsHandled() == true) {
                        consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                        isNonIAQToRPToAgent = true;
                        if ((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                .getContactExtType(origCtId) == 1) {
                        rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP to agent. C1 Survives.");
                        } else{
                            rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP to agent. C1 Survives.");
                            consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
                        }
                    } else {
                        consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                        isNonIAQToRP = true;
                        if ((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                .getContactExtType(origCtId) == 1) {
                            rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C1 Survives.");
                        } else{
                            rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP. C1 Survives.");
                            consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
                        }
                        
                    }
                } else {
                    rtdmLog.debug(
                            "SelectJoin: Agent SJ's NON_IAQ to RP. NOT SURE");
                }

            }else if (isArbitraryTransfer
                    && (origCtType == RIMgr.NON_IAQ_CONTACT)
                    && (consultCtType == RIMgr.NON_IAQ_CONTACT)) {

                // SelectJoin scenario.

                if (origIAQStats != null) {

                    rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
                    
                    if (conferencingRsrcObj instanceof Resource) {
                        if ((conferencingRsrcStr
                                .equals(origIAQStats
                                        .getResourcePresentedSecondary()))) {
                            rtdmLog
                                    .debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "
                                            + origCtId);
                            // Decrease number of calls
                            ResourceIAQStats rIAQStats = resourceIAQMap
                                    .get(conferencingRsrcStr);
                            // rIAQStats is used without a null check, so the conferencing resource
                            // must be in resourceIAQMap.
                            rIAQStats.decrementNumPresentedAssociatedContacts();

                        }
                    }

                } else if (consultIAQStats != null) {
                    rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
                    if (conferencingRsrcObj instanceof Resource) {
                        if ((conferencingRsrcStr
                                .equals(consultIAQStats
                                        .getResourcePresentedSecondary()))) {

                            rtdmLog
                                    .debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "
                                            + consultCtId);
                            // Decrease number of calls
                            ResourceIAQStats rIAQStats = resourceIAQMap
                                    .get(conferencingRsrcStr);
                            // The same rule holds: the conferencing resource must be in
                            // resourceIAQMap.
                            rIAQStats.decrementNumPresentedAssociatedContacts();
                        }
                    }
                }else{
                    rtdmLog.debug("Ignoring SelectJoin scenario with NON_IAQ,NON_IAQ");
                }

            }

            // Begin processing original and consult contact conferenced event
                        
            if (((origCtType == RIMgr.IAQ_CONTACT) 
                    && (consultCtType == RIMgr.IAQ_CONSULT_CONTACT)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) 
                    && (consultIAQStats != null) 
                    && (consultIAQStats.getContactedEsds().size() == 0))
                    || (isAgentToAgentConf)) { 
                // Agent to Agent Conf
                rtdmLog.debug("Agent to Agent Conf");

                // Of the blocks starting here, the first matching condition wins, and the flags
                // set above force a particular block. consultIAQStats is non-null on both routes
                // into this one, since the plain condition requires it and the flag route created
                // it.
                if ((consultIAQStats.isContactOnSecLine())) {

                    rtdmLog
                            .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                    + origCtId);

                    ContactTalkingEvent cEv = new ContactTalkingEvent(
                            origCt, conferencingRsrc, origCtType);

                    contactTalking(cEv);

                    // This returns before the presented-associated count below is raised, so
                    // sec-line conferences do not add to it.
                    origIAQStats
                            .addContactOnSecLineAgents(((Resource) conferencedRsrcObj)
                                    .getID());

                    return;
                }

                // The resource stats are looked up before the events are posted. The count is
                // raised only after talking has been posted.
                ResourceIAQStats rIAQStats = resourceIAQMap
                        .get(conferencedRsrcStr);
                // Connected is posted only for a handled consult. Talking is posted always.
                if (consultIAQStats.getIsHandled()) {

                    rtdmLog
                            .debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                    + origCtId);
                    
                    CallContact appContact = (CallContact) origCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null)
                    {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    
                    ContactConnectedEvent cEv = new ContactConnectedEvent(
                            origCt, conferencedRsrc, origCtType, ced);
                    contactConnected(cEv);
                }

                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cEv);
                if (rIAQStats != null) {
                    rIAQStats.incrementNumPresentedAssociatedContacts();
                }
            } else if (((origCtType == RIMgr.IAQ_CONTACT) 
                    && ((consultCtType == RIMgr.IAQ_CONTACT)
                    || (consultCtType == RIMgr.IAQ_CONSULT_CONTACT)) 
                    && (conferencedRsrcObj instanceof String) && (conferencingRsrcObj instanceof Resource))
                    || (isSJRsrcToCTIPort)) {

                // Agent to RP Conf

                rtdmLog.debug("Agent to RP Conf - Completed at CTI Port consultIAQStats.isQueued ():"
                        + (consultIAQStats != null ? consultIAQStats.isQueued() : null)); 

                // Report conferenced Call as delivered to conferenced Rp
                rtdmLog.debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                + origCtId);
                
                CallContact appContact = (CallContact) origCt.getAppContact();
                CallEventData ced = new CallEventData();
                if (appContact != null)
                {
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                }
                
                // The raw object is passed on, so the conferenced side may be a String such as
                // "Unknown".
                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj,
                        origCtType, ced);
               
                contactConnected(cEv);

                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cTkEv);

                // On the plain route consultIAQStats may be null, and then the linking is skipped.
                if (consultIAQStats != null) {
                    consultIAQStats.setIsConfToRPContact(true);
                    // The original ID comes from the root of orig's chain, not from orig itself.
                    consultIAQStats.setOriginalContactId(getParentStats(origIAQStats)
                            .getOriginalContactId());
                }

                rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId+"conferencingRsrcStr:"+
                conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);              
                // origIAQStats is used without a check, so orig must be tracked in contactIAQTable
                // when this block runs.
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
                // Set dequeue-all to false only when the conferenced
                // resource is known:
                if (!conferencedRsrcStr.equals("Unknown")) {
                    origIAQStats.setIsDequeuedAll(false);
                    rtdmLog.debug(XDEBUG,"ContactConferenced: Setting setIsDequeuedAll to false.:"+consultCtId+"conferencingRsrcStr:"+
                            conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);
                } else {
                    rtdmLog.debug(XDEBUG,"ContactConferenced: Not changing setIsDequeuedAll as conferencedRsrcStr is Unknown:"+consultCtId+"conferencingRsrcStr:"+
                            conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);
                }
            } else if (((origCtType == RIMgr.IAQ_CONTACT) 
                    && (consultCtType == RIMgr.IAQ_CONSULT_CONTACT)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) 
                    && (consultIAQStats.getContactedEsds().size() > 0)) 
                    || (isSJRsrcToRPToRsrc)) {

                rtdmLog.debug("Agent to RP Conf - Completed at Agent");

                // This can be true only on the isSJRsrcToRPToRsrc route, because the plain
                // condition requires consult type 5. The two IDs are compared ignoring case.
                if (((origCtType == RIMgr.IAQ_CONTACT) 
                        && (consultCtType == RIMgr.IAQ_CONTACT))
                        && (conferencingRsrcStr.equalsIgnoreCase(conferencedRsrcStr))) {
                    rtdmLog.debug("setIsReverseConference true");
                    consultIAQStats.setIsReverseConference(true);
                }
                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cEv);

                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
            } else if (((origCtType == RIMgr.IAQ_CONTACT) 
                    && (consultCtType == RIMgr.NON_IAQ_CONSULT_CONTACT)
                    && (conferencedRsrcObj instanceof String) && (conferencingRsrcObj instanceof Resource))
                    || (isNonIAQToRP)) {
                // Non-agent calls agent, agent conf RP
                rtdmLog.debug("Non-agent calls agent, agent conf RP - Completed at CTI Port");
                rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "
                        + origCtId);
                // add info to the table
                origIAQStats = new ContactIAQStats(origCtId, currentTime, true);
                // This stats object replaces any existing entry for origCtId. Unlike the block
                // below, it is marked handled and dequeued-all is always cleared, whether or not
                // the conferenced resource is known.
                contactIAQTable.put(origCtId, origIAQStats);
                origIAQStats.setIsHandled(true);

                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId+"conferencingRsrcStr:"+
                conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);              
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
                origIAQStats.setIsDequeuedAll(false);

            } else if (((origCtType == RIMgr.IAQ_CONTACT) && (consultCtType == RIMgr.NON_IAQ_CONSULT_CONTACT)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) && (consultIAQStats
                    .getContactedEsds().size() > 0))
                    || (isNonIAQToRPToAgent)) {
                // Non-agent calls agent, agent xfers to RP Conf
                rtdmLog
                        .debug("Non-agent calls agent, agent xfers to RP Conf - Completed at Agent");
                rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "
                        + origCtId);
                // add info to the table
                origIAQStats = new ContactIAQStats(origCtId, currentTime, true);
                // This stats object replaces any existing entry for origCtId. It is not marked
                // handled, and dequeued-all is left unchanged.
                contactIAQTable.put(origCtId, origIAQStats);
            
                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
            }
            

        } catch (Exception e) {
            // Any exception, including a null lookup result dereferenced above, ends processing
            // here and is logged only at debug level.
            rtdmLog.debug("contactConferenced - exception while processing event", e);
        }

    }
    
    /**
     * Returns the stats at the top of the conference-to-RP chain that starts at origIAQStats, or
     * origIAQStats itself when it is not a conf-to-RP contact. The argument must not be null,
     * because the loop condition dereferences it immediately.
     */
    private ContactIAQStats getParentStats(ContactIAQStats origIAQStats) {
        ContactIAQStats rootStats;
        ContactIAQStats tempStats;
        int origContactID = 0;
        rootStats = origIAQStats;
        rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Trying to obtain parent stats of: " + origIAQStats);
        // Walks up the chain through originalContactId while the current stats are a conf-to-RP
        // contact that does not point at itself. It stops early when the parent is missing from
        // contactIAQTable, keeping the last stats found. It also stops when a parent's
        // originalContactId equals the starting contact's ID. Example: 30 points to 20 and 20
        // points to 10, where 10 is not a conf-to-RP contact and does not point back at 30; the
        // result is the stats of 10.
        while(rootStats.getIsConfToRPContact() 
                && rootStats.getOriginalContactId() != rootStats.getContactId()) {
                origContactID = rootStats.getOriginalContactId();
                tempStats = contactIAQTable.get(origContactID);
                if (tempStats == null) {
                    rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Parent stats found to be null, exiting the loop.");
                    break;
                } else if (tempStats.getOriginalContactId() == origIAQStats.getContactId()) {
                    rootStats = tempStats;
                    rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Parent stats pointing to original stats, coming out of the loop.");
                    break;
                } else {
                    rootStats = tempStats;
                }
        }
        rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - parent stats obtained: " + rootStats);
        return rootStats;
    }

    // Outbound event handlers
    public synchronized void outboundContactConferenced(ContactEvent event)  
    {
        // Handles an outbound conference by deciding which leg survives (C1 is the original
        // contact, C2 the consult) and then calling this class's own connected and talking
        // handlers with built events. Those calls re-enter synchronized methods on the same
        // monitor, which Java allows because intrinsic locks are reentrant. Several branches set
        // isSJRsrcToCTIPort or isSJRsrcToRPToRsrc and fall through to the type checks at the end
        // instead of returning.
        try {
            // Event time in milliseconds since the epoch. It is used as the created and connected
            // time and for the talk-duration difference below.
            long currentTime = event.getTime().getTime();
            //Update IAQ stats

            ContactConferencedEvent ctEv = getProperContactEventCastClass(event, ContactConferencedEvent.class);
            Contact origCt = ctEv.getContact();
            Contact consultCt = ctEv.getConsultContact();
            // The same object on both legs means there is nothing to move between contacts, so no
            // stats are touched.
            if (origCt == consultCt) {
                return;
            }
            
            int origCtId = origCt.getICDContactID();
            int consultCtId = consultCt.getICDContactID();
            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();
            
            Object conferencingRsrcObj = ctEv.getConferencingResource();
            Object conferencedRsrcObj = ctEv.getConferencedResource();
            // Stays empty when the event carries neither a Resource nor a String. That empty id is
            // then used for the map lookups and ignore lists below.
            String conferencingRsrcStr = "";  //may come in as Unknown
            String conferencedRsrcStr = "";  
            Resource conferencingRsrc = null;
            Resource conferencedRsrc = null;
            
            if ( conferencingRsrcObj instanceof Resource ) {
                conferencingRsrc = (Resource) conferencingRsrcObj;
                conferencingRsrcStr = conferencingRsrc.getID();
            } else if ( conferencingRsrcObj instanceof String ) {
                conferencingRsrcStr = (String) conferencingRsrcObj;
            }
            if ( conferencedRsrcObj instanceof Resource ) {
                conferencedRsrc = (Resource) conferencedRsrcObj;
                conferencedRsrcStr = conferencedRsrc.getID();
            } else if ( conferencedRsrcObj instanceof String ) {
                conferencedRsrcStr = (String) conferencedRsrcObj;
            }         
            
            rtdmLog.debug("outboundContactConferenced - orig. contact: " + origCtId + 
                ", orig. contact type:" + getContactClass(origCtType) + ", consult contact: " + consultCtId + 
                ", consult contact type:" + getContactClass(consultCtType) +
                ", conferencingRsrc: " + conferencingRsrcStr + ", conferencedRsrc: " + conferencedRsrcStr); 

            // The ICD table is the instance field; within this method contactIAQTable is the campaign table.
            Map<Integer, ContactIAQStats> icdContactIAQTable = this.contactIAQTable;
            // From here on, contactIAQTable means the campaign table. contactNONIAQTable,
            // resourceIAQMap and esdIAQTable still refer to the instance fields.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

            boolean isArbitraryTransfer = false;
            boolean isSJRsrcToCTIPort = false;
            boolean isSJRsrcToRPToRsrc = false;       
            ContactIAQStats origIAQStats =  null;    
            ContactIAQStats consultIAQStats =  null;
           
            CallEventData ced2 = event.getCallEventData();
            // This flag from the call event data selects the SJ/JAL handling for arbitrary
            // conferences and transfers.
            isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();      

            Vector resourcesPresented;
            origIAQStats = contactIAQTable.get(origCtId);
            consultIAQStats = contactIAQTable.get(consultCtId);
            rtdmLog.debug(XDEBUG, "outboundContactConferenced - orig. contact: " + origCtId + ", consult contact: " + consultCtId +
            " ConsultIAQStats: " + consultIAQStats);
            // Arbitrary conference of two type-0 contacts. The leg still held in
            // contactNONIAQTable decides the outcome: the consult there means C1 survives, the
            // original there means C2 survives.
            if(isArbitraryTransfer && (origCtType ==RIMgr.IAQ_CONTACT)&&(consultCtType ==RIMgr.IAQ_CONTACT)){ // NOT Handled conference/transfer
                        
                ContactIAQStats consultNONIAQStats =  contactNONIAQTable.get(consultCtId);
                ContactIAQStats origNONIAQStats =  contactNONIAQTable.get(origCtId);
                if(consultNONIAQStats != null){  //Survive C1
            
                    rtdmLog.debug("outboundContactConferenced: Detected Agent to Agent SJ/JAL. " +
                    "C1 Survives - contact: " + origCtId);
                    
                    // A fresh stats object replaces any entry already stored under consultCtId in
                    // the campaign table.
                    consultIAQStats = new ContactIAQStats(consultCtId, currentTime);
                    contactIAQTable.put(consultCtId, consultIAQStats);
                
                    // This record is told to ignore the later contact disconnect, and both agent
                    // ids go on its resource-disconnect ignore list.
                    consultIAQStats.setIgnoreContactDisconnected(true);
                    consultIAQStats.setTimeConnected(currentTime);
                    consultIAQStats.setIsHandled(true);
                
                    //Ignore resource disconnects of both agents.
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                    consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());
                    // Secondary-line case: the contact is on a secondary line and either the
                    // conferencing agent is not on the NON-IAQ list, or it is on the NON-IAQ
                    // list but the conferenced agent's extension type for the consult is not 1.
                    // Only talking is posted then, not connected.
                    if((consultNONIAQStats.isContactOnSecLine() && !consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) 
                                || (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)&&
                                    (conferencedRsrc.getContactExtType(consultCtId) !=1))) {
                        // Manually post Contact Talking and return
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);
                        
                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                        
                        // Remove the contact from the table
                        contactNONIAQTable.remove(consultCtId);                   
                        // The NON-IAQ entry is removed before each return from this branch, so a
                        // later event for the same contact does not take this path again.
                        return; 
                
                    } else {
                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                        if (rIAQStats != null)
                        {      
                            rIAQStats.incrementNumOutboundOfferedContacts();  
                            // The contains-then-add check keeps each agent id in workingOBAgents
                            // at most once. This handler is synchronized, so two conference events
                            // cannot interleave between the two calls.
                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                workingOBAgents.add(conferencedRsrcStr);
                                rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + ", Contact Type:" + 
                                        getContactClass(event.getContactType()) + ", Resource: " + conferencedRsrcStr + " added to list of working outbound agents.");
                            }                                      
                            // The increment and decrement are a pair, so the active offered count
                            // ends where it started. Keep them together.
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();                               
                        }
                        
                        // The built CallEventData carries the calling and last-redirect numbers
                        // only when the app contact exists. Otherwise it goes out empty.
                        rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                      "ContactConferenced - contact: " + origCtId);      
                        // Manually post Contact Connected
                        CallContact appContact = (CallContact) origCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                        outboundContactConnected(cEv);
                        rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                      "ContactConferenced - contact: " + origCtId);
                        // Manually post Contact talking And return
                        ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(cEv2);
                     
                        rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + " removing contact from contactNONIAQTable table");                      
                    
                        // Remove the contact from the table
                        contactNONIAQTable.remove(consultCtId);
                        return; 
                    }  
            
                } else if(origNONIAQStats != null){  //SURVIVE C2
                    Vector connRsrcs = origNONIAQStats.getConnectedResources();
                    if (connRsrcs != null) {
                        rtdmLog.debug("outboundContactConferenced: Detected Agent to Agent SJ scenario. " +
                        "C2 survived - contact: " + origCtId);
                        
                        // Picks the last connected resource that differs from the conferencing
                        // one. If all of them match, the id from the event is kept. Example:
                        // connected [A, B, C] with A conferencing gives C.
                        for(int i =0; i < connRsrcs.size(); i++){
                            String trRsrc = (String)connRsrcs.get(i);
                            rtdmLog.debug("outboundContactConferenced: Connected Rsrc:" +trRsrc);
                            if(!trRsrc.equals(conferencingRsrcStr)){
                                conferencedRsrcStr =trRsrc;
                            }
                        }  
                        // As in outboundContactTransferred: without consult stats nothing moves.
                        if (consultIAQStats == null) {
                            contactNONIAQTable.remove(origCtId);
                            return;
                        }
                        
                        ContactIAQStats newIAQStats = new ContactIAQStats(origCtId, currentTime);
                        contactIAQTable.put(origCtId, newIAQStats);
                        //update the time created and lastTalktime to original contact.
                        newIAQStats.setTimeCreated(consultIAQStats.getTimeCreated());
                        newIAQStats.setLastTalkTime(consultIAQStats.getLastTalkTime());
                        newIAQStats.setTimeConnected(consultIAQStats.getTimeConnected());
                        
                        newIAQStats.setIsHandled(true);
                       
                        //Remove the consultContactIAQStats and keep it under the original contact id.
                        ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
                        if (cnsltIAQStat != null) {       
                            cnsltIAQStat.setOutboundBACampaignId( ((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
                            cnsltIAQStat.addContactedResources(conferencingRsrcStr);
                            contactIAQTable.put(origCtId,cnsltIAQStat);
                        }
                       
                        // Same secondary-line test as in the C1 branch, with the conferenced
                        // resource looked up by id through RsrcMgr.
                        if((origNONIAQStats.isContactOnSecLine() && !origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) 
                          || (origNONIAQStats.isContactOnSecLine() && origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)&&
                          (RsrcMgr.instance().getResource(conferencedRsrcStr).getContactExtType(origCtId) !=1))) {                        
                          
                            // Nothing to be updated at the rsrcIAQ level, this is sec line.
                            rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);                         
                            //Add the resource to the Contact on Sec Line
                            newIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                           
                        } else {     
                            ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                            if (rIAQStats != null)
                            {                              
                                rIAQStats.incrementNumOutboundOfferedContacts();  
                                if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                    workingOBAgents.add(conferencedRsrcStr);
                                    rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + ", Contact Type:" + 
                                            getContactClass(event.getContactType()) + ", Resource: " + conferencedRsrcStr + " added to list of working outbound agents.");
                                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                }
                            }
                            // Manually post Contact Connected
                            rtdmLog.debug("outboundContactConferenced:Manually posting ContactConnected " +
                            "from inside ContactConferenced - contact: " + origCtId);                                
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, 
                                    RsrcMgr.instance().getResource(conferencedRsrcStr), origCtType,ced);
                            outboundContactConnected(cEv);   
                        }                            
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("outboundContactConferenced:Resource " + conferencingRsrcStr + 
                                          ", Replaced consult " + consultCtId + " by orig " + origCtId);
                               
                            // getEsdHandling returns an object, so this null check guards the
                            // unboxing into int on the next line.
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                // ESD association moves from consult to original only when the
                                // consult is currently associated with that ESD. Any other ESD is
                                // left untouched.
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    rtdmLog.debug("outboundContactConferenced calling removeAssociatedContact consultCtId="+consultCtId+",esdId="+esdId);
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    rtdmLog.debug("outboundContactConferenced calling addAssociatedContact consultCtId="+consultCtId+",esdId="+esdId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                                // The consult's contacted-ESD entry for the same ESD id is copied
                                // to the surviving record.
                                EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                if(esdc != null){
                                    newIAQStats.addContactedEsd(esdc);
                                }
                            }
                        }
                        // Manually post Contact Talking before returning
                        rtdmLog.debug("outboundContactConferenced:Manually posting ContactTalking " +
                                      "from inside ContactConferenced - contact: " + origCtId);
                      
                        ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(ctalEv);
                     
                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + " removing contact from contactNONIAQTable table");                      
                        // Remove the contact from the table
                        contactNONIAQTable.remove(origCtId); 
                        return;
                    }
                }
                rtdmLog.debug("outboundContactConferenced: contactNONIAQTable does not contain the contact:");
            
                if (origIAQStats != null && consultIAQStats != null){
                    // A secondary presented resource on the original marks the broken-PCR case
                    // where C2 survives. It is cleared at once so a later conference on this
                    // contact does not take this path again.
                    if(origIAQStats.getResourcePresentedSecondary() != null) {
                        rtdmLog.debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C2 survives");
                        conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
                        origIAQStats.setResourcePresentedSecondary(null);
                        conferencedRsrc = RsrcMgr.instance().getResource(conferencedRsrcStr);
                     
                        //From incoming to outgoing.
                        consultIAQStats.copyOutboundStatsTo(origIAQStats);
                            
                        rtdmLog.debug("outboundContactConferenced: Actual conferencedRsrcStr :" + conferencedRsrcStr);           
                        if(!origIAQStats.isContactOnSecLineAgents(conferencedRsrcStr)){    
                            // Manually post Contact Connected
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                     
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(conferencedRsrcStr), origCtType,ced);
                            contactConnected(cEv);                                     
                                   
                            // An extension type of 2 for the original contact keeps this resource
                            // out of the contacted list.
                            if((conferencedRsrc != null) && (conferencedRsrc.getContactExtType(origCtId)!= 2)){
                                origIAQStats.addContactedResources(conferencedRsrcStr);
                            }                                
                        } else {  
                            rtdmLog.debug("outboundContactConferenced:Contact on Sec Line for Resource" + conferencedRsrcStr +". contact: " + origCtId);
                        }
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            // The outbound association on the conferencing agent moves from the
                            // consult id to the original id before its connected record is
                            // renamed.
                            rIAQStats2.removeOutboundAssociatedContacts(consultCtId);
                            rIAQStats2.addOutboundAssociatedContacts(origCtId);

                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult " + 
                                            consultCtId + " by orig " + origCtId);
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                                EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                if(esdc != null){
                                    origIAQStats.addContactedEsd(esdc);
                                }          
                            }
                        }                        
    
                        rtdmLog.debug("Manually posting ContactTalking from inside " +
                            "outboundContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(ctalEv);
                        
                        // The consult record stays in the table but ignores its own disconnect and
                        // both agents' resource disconnects.
                        consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                        consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                        origIAQStats.addContactedResources(conferencingRsrcStr);
                        consultIAQStats.setIgnoreContactDisconnected(true);
                        return;
                    
                    }
                    if(consultIAQStats.getResourcePresentedSecondary() != null){ //After PCR B survives the call
                        rtdmLog.debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C1 survives");
                        // Cleared before handling so the secondary marker is used only once.
                        consultIAQStats.setResourcePresentedSecondary(null);
                     
                        if((consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(conferencingRsrcStr))) {
                            
                            // Manually post Contact Talking and return
                            rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                            ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            contactTalking(cEv);
           
                            origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                            consultIAQStats.setIgnoreRsrcDisconnected(true);
                        
                            return; 
                    
                        } else {      
                            rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                            // Manually post Contact Connected
                            CallContact appContact = (CallContact) origCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                     
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                            outboundContactConnected(cEv);
                        
                            rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                        
                            // Manually post Contact talking And return
                            ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            outboundContactTalking(cEv2);
                        
                            rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + " removing contact from contactNONIAQTable table");                      
                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                            if((conferencedRsrc != null) && (conferencedRsrc.getContactExtType(origCtId)!= 2)){
                                origIAQStats.addContactedResources(conferencedRsrcStr);
                            }
                            return;
                        } 
                    }
                    // A named port arrives as its id. The masked carrier destination arrives as
                    // "Unknown" and is handled in the else branch.
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String) { // SJ into carrier rsrc or vm port
                        if (!conferencedRsrcStr.equals("Unknown")) {
                            rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "After Cancel. C1 survives");
                            isSJRsrcToCTIPort = true;
                        } else {
                            boolean SJtoRPtoAgFlag = false;
                            Vector cnctrsrcs = origIAQStats.getConnectedResources();
                            String tryConferenced = "";
                            // Every connected resource known to RsrcMgr is taken as the
                            // conferenced agent and gets the voice count. The last one found ends
                            // up in conferencedRsrcStr.
                            for(int i=0; i<cnctrsrcs.size(); i++)
                            {
                                tryConferenced = (String)cnctrsrcs.elementAt(i);
                                rtdmLog.debug("outboundContactConferenced:" + origCtId + " Actual Conferenced Resource is:" + tryConferenced);
                                if (RsrcMgr.instance().getResource(tryConferenced) != null) 
                                {  	   
                                    conferencedRsrcStr = tryConferenced;
                                    SJtoRPtoAgFlag = true;
                                    rtdmLog.debug("outboundContactConferenced: Detected SJ to (RP to Agent2). " +
                                        "C2 survives");
                                    ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencedRsrcStr);      
                                    if (rIAQStats2 != null) {
                                        if(consultIAQStats.getIsVoiceCall()){
                                            rIAQStats2.incrementNumOutboundVoiceContacts();
                                        }	    
                                    }  				   	
                                }
                            }                             
                            // No connected agent was found, so every resource the contact was
                            // presented to counts as contacted.
                            if(!SJtoRPtoAgFlag) {
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "After Cancel. C2 survives");
                                if (origIAQStats.getIsPresented()) {            
                                    resourcesPresented = origIAQStats.getResourcesPresented();
                                    for (int i = 0; i < resourcesPresented.size(); i++) {
                                        String resourcePresented = (String) resourcesPresented.elementAt(i);                                 
                                        origIAQStats.addContactedResources(resourcePresented);
                                    }
                                }
                            }
                            // The consult's outbound stats are folded into the original, then the
                            // consult entry leaves the campaign table. From here only origCtId
                            // identifies the call.
                            consultIAQStats.copyOutboundStatsTo(origIAQStats);
                            contactIAQTable.remove(consultCtId);
                            origIAQStats.addContactedResources(conferencingRsrcStr);
                            if(SJtoRPtoAgFlag){
                                origIAQStats.addContactedResources(conferencedRsrcStr);   	    
                            }
                           
                            rtdmLog.debug("origIAQStats.getFirstAgent" +origIAQStats.getFirstAgent());
                            //Added a call type for Outbound Conf to RP scenarios
                            origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                            origIAQStats.setOutboundConfRPc2Call(true);

                            ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencingRsrcStr);      
                            if (rIAQStats != null)
                            {                   
                                // Re-key the connected contact to the original contact id
                                ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                rtdmLog.debug("outboundContactConferenced: ContactConnected " + consultCtId + ": is: " + rIAQStats.getContactConnected(consultCtId));
                                rIAQStats.removeContactConnected(consultCtId);
                                cc.setContactId(origCtId);
                                rIAQStats.addContactConnected(cc);
                                rtdmLog.debug("outboundContactConferenced: ContactConnected " + origCtId + ": is: " + rIAQStats.getContactConnected(origCtId));
                                
                                // The consult no longer counts as connected to the conferencing
                                // agent.
                                consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());
                                if (cc.getEsdHandling() != null) {
                                    int esdId = cc.getEsdHandling();
                                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                    if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }
                                }                                  
                            }
                            // Manually post Contact Talking before returning            
                            rtdmLog.debug("Manually posting ContactTalking from inside " +
                                              "ContactConferenced - contact: " + origCtId);
                                
                            ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            outboundContactTalking(cTkEv);                        
                            return;
                        }  

                    } else if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof Resource ) {
                        rtdmLog.debug("outboundContactConferenced: Detected SJ to Rp to agent. After Cancel. " +
                                "C1 survives. Setting isSJRsrcToRPToRsrc");
                        consultIAQStats.addContactedResources(conferencedRsrcStr);
                        consultIAQStats.setIsAccepted(true);
                        isSJRsrcToRPToRsrc = true;                                            
                    }                       
                        
                } else if(origIAQStats != null && consultIAQStats == null){
                    // The consult is not in the campaign table, so the ICD table is tried. Missing
                    // there too means it went to an unmonitored extension, and nothing is
                    // recorded.
                    consultIAQStats = icdContactIAQTable.get(consultCtId);
                    if(consultIAQStats == null){
                        rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C1 survives");
                        return ;
                    }
                    rtdmLog.debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. "+ "Contact:" + consultCtId);
                    // get just returned a non-null value for this key. ConcurrentHashMap rejects
                    // null values, so this put relies on that entry still being there.
                    contactIAQTable.put(consultCtId,
                                    icdContactIAQTable.remove(consultCtId));
                    consultIAQStats = contactIAQTable.get(consultCtId);    
                    consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());
                    
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String) {
                        if (!conferencedRsrcStr.equals("Unknown")) {
                            // Extension type 1 for both contacts on the conferencing agent is
                            // treated as SJ. Anything else is treated as JAL and sets the retain
                            // flags for contact disconnected and dequeued-all.
                            if(conferencingRsrc.getContactExtType(consultCtId)==1 &&
                                conferencingRsrc.getContactExtType(origCtId)==1 ){
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "C1 survives");
                            } else {
                                rtdmLog.debug("outboundContactConferenced: Detected JAL to CTI port. " +
                                       "C1 survives");
                                //Added retain flag.
                                consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                                consultIAQStats.setIgnoreContactDequeuedAllRetain(true);  
                            }
                            isSJRsrcToCTIPort = true;                               
                        }
                    } else if(conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof Resource){
                        rtdmLog.debug("outboundContactConferenced: Detected SJ to Rp to agent. " +
                                "C1 survives. Setting isSJRsrcToRPToRsrc");
                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                        if (rIAQStats != null)
                        {  	    
                            rIAQStats.incrementNumOutboundOfferedContacts();	    
                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                workingOBAgents.add(conferencedRsrcStr);
                                rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                        ", Contact Type:" + getContactClass(event.getContactType()) +
                                        ", Resource: " + conferencedRsrcStr + 
                                        " added to list of working outbound agents.");
                            }
                            // Net effect on this agent: active offered is unchanged, offered and
                            // outbound accepted each rise by one, and presented,
                            // presented-associated, handled-associated and handled each fall by
                            // one.
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();
                            rIAQStats.incrementNumOutboundAcceptedContacts();
                            rIAQStats.decrementNumPresentedContacts();
                            rIAQStats.decrementNumPresentedAssociatedContacts();
                            rIAQStats.decrementNumHandledAssociatedContacts();
                            rIAQStats.decrementNumHandledContacts();
                        }	
                        consultIAQStats.addContactedResources(conferencedRsrcStr);
                        consultIAQStats.setIsAccepted(true);
                        isSJRsrcToRPToRsrc = true;                                            
                    }
                } else if(origIAQStats == null && consultIAQStats != null){
                    origIAQStats = icdContactIAQTable.get(origCtId);
                    // The original is not in the ICD table either, meaning the call went to an
                    // unmonitored extension and C2 survives. The consult record is renamed to
                    // origCtId and moved to that key before returning.
                    if(origIAQStats == null){
                        rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C2 survives");
                    
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult " + 
                                                consultCtId + " by orig " + origCtId);
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                            }  
                            // The id is set before re-keying, so the record and its new key agree.
                            consultIAQStats.setContactId(origCtId);
                            // remove returns the record fetched above, so the value given to the
                            // ConcurrentHashMap put is not null.
                            contactIAQTable.put(origCtId,
                                contactIAQTable.remove(consultCtId));
                            consultIAQStats = contactIAQTable.get(origCtId);
                            consultIAQStats.addContactedResources(conferencingRsrcStr);                                          
                            // Manually post Contact Talking before returning            
                            rtdmLog.debug("outboundContactConferenced : Manually posting ContactTalking from inside " +
                                          "ContactConferenced - contact: " + origCtId);
                          
                            ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            contactTalking(cEv); 
                        }
                        return ;
                    }
                    rtdmLog.debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. "+ "Contact:" + origCtId);
                    contactIAQTable.put(origCtId,
                        icdContactIAQTable.remove(origCtId));
                    origIAQStats = contactIAQTable.get(origCtId);                                      
     
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String
                            && conferencedRsrcStr.equals("Unknown")) { // Destination of carrier resources is masked as Unknown
                        // Handle A- B - C scenario.
                        boolean SJtoRPtoAgFlag = false;
                        
                        Vector cnctrsrcs = origIAQStats.getConnectedResources();
                        String tryConferenced = "";
            
                        // As above, the last connected resource known to RsrcMgr wins
                        // conferencedRsrcStr, and each one found gets its counters moved to
                        // outbound.
                        for(int i=0; i<cnctrsrcs.size(); i++)
                        {
                            tryConferenced = (String)cnctrsrcs.elementAt(i);
                            rtdmLog.debug("outboundContactConferenced:" + origCtId + " Actual Conferenced Resource is:" + tryConferenced);
                            if (RsrcMgr.instance().getResource(tryConferenced) != null) 
                            {  	   
                                conferencedRsrcStr = tryConferenced;
                                SJtoRPtoAgFlag = true;
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to (RP to Agent2). " +
                                              "C2 survives");
                                ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencedRsrcStr);      
                                if (rIAQStats2 != null) {
                                    rIAQStats2.incrementNumOutboundOfferedContacts();  
                                    if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                        workingOBAgents.add(conferencedRsrcStr);
                                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                            ", Contact Type:" + getContactClass(event.getContactType()) +
                                            ", Resource: " + conferencedRsrcStr + 
                                            " added to list of working outbound agents.");
                                    }
                                    rIAQStats2.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats2.decrementNumOutboundActiveOfferedContacts();
                                
                                    rIAQStats2.incrementNumOutboundAcceptedContacts();
                                    rIAQStats2.decrementNumPresentedContacts();
                                    rIAQStats2.decrementNumPresentedAssociatedContacts();
                                    rIAQStats2.decrementNumHandledAssociatedContacts();
                                    rIAQStats2.decrementNumHandledContacts();
                        
                                    if(consultIAQStats.getIsVoiceCall()){
                                        rIAQStats2.incrementNumOutboundVoiceContacts();
                                    }	    	
                                }
                            }
                        }
                                 
                        if(!SJtoRPtoAgFlag) 
                        {
                            rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                          "C2 survives");
                            if (origIAQStats.getIsPresented()) {
                            
                                resourcesPresented = origIAQStats.getResourcesPresented();
                                for (int i = 0; i < resourcesPresented.size(); i++) {
                                    String resourcePresented = (String) resourcesPresented.elementAt(i);                                               
                                    ResourceIAQStats rIAQStats3 = resourceIAQMap.get(resourcePresented);
                        
                                    if (!workingOBAgents.contains(resourcePresented)) {
                                        workingOBAgents.add(resourcePresented);
                                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                            ", Contact Type:" + getContactClass(event.getContactType()) +
                                            ", Resource: " + resourcePresented + " added to list of working outbound agents.");
                                    }	
                                    rIAQStats3.decrementNumPresentedContacts();
                                    rIAQStats3.decrementNumPresentedAssociatedContacts();
                                    rIAQStats3.incrementNumOutboundOfferedContacts();		
                                    rIAQStats3.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats3.decrementNumOutboundActiveOfferedContacts();
                                    origIAQStats.addContactedResources(resourcePresented);
                                }
                            }
                        } 
                        consultIAQStats.copyOutboundStatsTo(origIAQStats);
                        contactIAQTable.remove(consultCtId);
                        origIAQStats.addContactedResources(conferencingRsrcStr);
                        if(SJtoRPtoAgFlag){
                            origIAQStats.addContactedResources(conferencedRsrcStr);   	    
                        }
 
                        rtdmLog.debug("origIAQStats.getFirstAgent" +origIAQStats.getFirstAgent());  

                        //Added a call type for Outbound Conf to RP scenarios
                        origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                        origIAQStats.setOutboundConfRPc2Call(true);
                        // The consult's last talk time and outbound talk duration carry over, so
                        // the original's record covers both legs.
                        origIAQStats.setOBConfRPc2lastTalkTime(consultIAQStats.getLastTalkTime());
                        origIAQStats.increaseOutboundTalkDuration(consultIAQStats.getOutboundTalkDuration());                               

                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencingRsrcStr);  
                        if(rIAQStats != null) {
                            ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                            rtdmLog.debug("outboundContactConferenced: ContactConnected " + consultCtId + ": is: " + rIAQStats.getContactConnected(consultCtId));
                            rIAQStats.removeContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rIAQStats.addContactConnected(cc);
                            rtdmLog.debug("outboundContactConferenced: ContactConnected " + origCtId + ": is: " + rIAQStats.getContactConnected(origCtId));
                            
                            consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());

                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                            }
                            if(SJtoRPtoAgFlag) {
                                // Adds the time since this record last talked. Example:
                                // currentTime 90,000 ms and last talked at 60,000 ms adds 30,000
                                // ms.
                                cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
                            } 
                        }                            
                        
                        // Manually post Contact Talking 
                        rtdmLog.debug("Manually posting ContactTalking from inside " +
                                      "ContactConferenced - contact: " + origCtId);

                        ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(cTkEv);
                        return;
                    }  
                }
            } else if (isArbitraryTransfer
                    && ((origCtType == RIMgr.IAQ_CONTACT && consultCtType == RIMgr.NON_IAQ_CONTACT) || (origCtType == RIMgr.NON_IAQ_CONTACT && consultCtType == RIMgr.IAQ_CONTACT))) {
                rtdmLog.debug("outboundContactConferenced: SJ scenario with NON_IAQ to RP.Should not happen");
            } else if (isArbitraryTransfer && origCtType == RIMgr.NON_IAQ_CONTACT && consultCtType == RIMgr.NON_IAQ_CONTACT) {
                rtdmLog.debug("outboundContactConferenced: SJ scenario with NON_IAQ, NON_IAQ.Should not happen");
            }
                
            // Agent to agent: consult type 5, both ends are Resources and the consult has no
            // contacted ESD. A consult with contacted ESDs goes to the Agent to RP PCR branch
            // further down.
            if ((origCtType == RIMgr.IAQ_CONTACT) && (consultCtType == RIMgr.IAQ_CONSULT_CONTACT) && (conferencedRsrcObj instanceof Resource && conferencingRsrcObj instanceof Resource) && consultIAQStats != null && consultIAQStats.getContactedEsds().size() == 0 ) { //Agent to Agent
                            
                // A handled consult means the conference completed at the agent, so connected is
                // posted before talking. A blind conference posts talking only.
                if (consultIAQStats.getIsHandled()) {
                    rtdmLog.debug("outboundContactConferenced -- Agent to Agent Conf, completed at Agent");
                    if(consultIAQStats.isContactOnSecLine()) {
                        // Manually post Contact Talking and return
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);                                
                        
                        origIAQStats.addContactOnSecLineAgents(((Resource)conferencedRsrcObj).getID());
                        
                        return; 
                    } 
                    // Manually post Contact Connected
                    rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                            "ContactConferenced - contact: " + origCtId);
                    CallContact appContact = (CallContact) origCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    
                    ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                    outboundContactConnected(cEv);                                     
                } else {
                    rtdmLog.debug("outboundContactConferenced -- blind Agent to Agent Conf");                                    
                }
                                                                      
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cEv);
                
                ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                if (rIAQStats != null)
                {  	 
                    // Raised here with no matching decrement, unlike the paired calls elsewhere in
                    // this method.
                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                }
                return ;
            } else if(((origCtType == RIMgr.IAQ_CONTACT) && ((consultCtType == RIMgr.IAQ_CONSULT_CONTACT)||(consultCtType == RIMgr.IAQ_CONTACT)) && (conferencedRsrcObj instanceof String && conferencingRsrcObj instanceof Resource)) || isSJRsrcToCTIPort) { //Agent to RP
                        
                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at CTI Port");                                    

                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                    "ContactConferenced - contact: " + origCtId + ", conferenced Rsrc: " + conferencedRsrcStr);
                CallContact appContact = (CallContact) origCt.getAppContact();
                CallEventData ced = new CallEventData();
                if (appContact != null) {
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                }
                        
                // The raw conferenced object is passed, so this connected event may carry a String
                // rather than a Resource.
                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj, origCtType,ced);
                outboundContactConnected(cEv);                                     
                
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                    "ContactConferenced - contact: " + origCtId + ", conferencing Rsrc:" + conferencingRsrcStr);
                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cTkEv);  
                
                if (consultIAQStats != null) {                             
                    consultIAQStats.setIsConfToRPContact(true);
                    consultIAQStats.setOriginalContactId(origCtId);
                    // Carry the voice flag over so the voice call type increments for the port
                    consultIAQStats.setIsVoiceCall(origIAQStats.getIsVoiceCall());
                } else {
                    rtdmLog.debug("outboundContactConferenced -- consult iaq stats is null: " + consultCtId);
                }                
                rtdmLog.debug(XDEBUG,"outboundContactConferenced: Adding confToRPData, consultCt:" 
                    + consultCtId + "conferencingRsrcStr:" + conferencingRsrcStr +"conferencedRsrcStr:" +conferencedRsrcStr);                                
                // Links the consult, the conferencing agent and the conferenced port to the
                // original contact.
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt,conferencingRsrcStr,conferencedRsrcStr));                            
                
                // Clears the dequeued-all flag on the original after the conference to the port.
                origIAQStats.setIsDequeuedAll(false);
                return ; 
            } else if ((origCtType == RIMgr.IAQ_CONTACT) && (consultCtType == RIMgr.IAQ_CONSULT_CONTACT) && 
                            (conferencedRsrcObj instanceof Resource && conferencingRsrcObj instanceof Resource) && consultIAQStats != null && consultIAQStats.getContactedEsds().size() > 0 || isSJRsrcToRPToRsrc) {  //Agent to RP PCR, or SJ to RP to agent
                            
                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at Agent");                                    
                ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                // The original's voice flag is copied to the consult. The conferenced agent's
                // outbound voice count rises only when that agent has stats.
                if((origIAQStats.getIsVoiceCall())){
                    rtdmLog.debug("outboundContactConferenced -- Manually incrementing voice from inside " +
                            "ContactConferenced - " + ", conferenced Resource: " + conferencedRsrcStr
                                                     + ", contact: " +  origCtId);                                            
                    if(rIAQStats!=null){ 
                        rIAQStats.incrementNumOutboundVoiceContacts();                            
                    }
                    consultIAQStats.setIsVoiceCall(true);
                }
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cEv);
                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(origCtId);                        
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt,conferencingRsrcStr,conferencedRsrcStr));                                  
                return;
            } 
        } catch (Exception e) {
            rtdmLog.debug("outboundContactConferenced - exception while processing event", e);
        }
    }
  
  public void contactServiceInitiated(ContactEvent event) {}
  
  public void contactSessionChanged(ContactEvent event) {}
  public void contactRsrcRTPStarted(ContactEvent event) {} 
  public void contactRsrcRTPStopped(ContactEvent event) {}
  
  /**
   * Re-keys every stat that refers to the old contact ID so that later events carrying the new ID
   * find the same record. Any exception is logged at debug level and swallowed, which can leave
   * the tables partly updated.
   */
  public synchronized void contactTransformed(ContactEvent event)
  {
    try
    {
      ContactTransformedEvent ctEv = getProperContactEventCastClass(event, ContactTransformedEvent.class);
      Contact c = ctEv.getContact();
      if (isOBContactEvent(event))
      {
        rtdmLog.debug("Ignoring outbound contactTransformed - contact: " + c.getICDContactID() + " Contact Type:" + 
                               getContactClass(event.getContactType()) + " because this contact event is not applicable for Outbound.");
        return;
      }

      int newContactId = ctEv.getCallEventData().getNewContactId();
      int oldContactId = ctEv.getCallEventData().getOldContactId();
      rtdmLog.debug("contactTransformed - new contact: " + newContactId + ", old contact: " + oldContactId);
      // The stats object is removed under the old ID and re-added under the new one, so the
      // contact keeps its accumulated counts; an unknown old ID leaves every table untouched.
      ContactIAQStats obj = contactIAQTable.remove(Integer.valueOf(oldContactId));
      if (obj != null)
      {
        rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed");
        contactIAQTable.put(newContactId, obj);
        ContactIAQStats oldIAQStats = obj;
        oldIAQStats.setContactId(newContactId);
        
        Vector contactedEsds = oldIAQStats.getContactedEsds();
        EsdIAQStats eIAQStats = null;
        int esdId = 0;
        for (int i=0; i < contactedEsds.size(); i++)
        {
          esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
          eIAQStats = esdIAQTable.get(esdId);
          rtdmLog.debug("ContactTransformed calling addAssociatedContact contactId="+newContactId+",esdId="+esdId);
          eIAQStats.addAssociatedContact(newContactId);
          rtdmLog.debug("ContactTransformed calling removeAssociatedContact contactId="+oldContactId+",esdId="+esdId);
          eIAQStats.removeAssociatedContact(oldContactId);
          // Only a queued contact has a waiting entry to re-key in each CSQ; non-queued contacts
          // just swap their associated-contact ID.
          if (obj.isQueued())
          {
            eIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
          }
          rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed for CSQ:" + esdId);
        }
        
        Vector connRsrcs = oldIAQStats.getConnectedResources();
        for (int i=0; i < connRsrcs.size(); i++)
        {
          String rsrc = (String)connRsrcs.elementAt(i);
          ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrc);
          // The connected-contact record must be looked up by the old ID, because its ID is
          // changed in place rather than replaced.
          ContactConnected cc = rIAQStats.getContactConnected(oldContactId);
          cc.setContactId(newContactId);
        }
        // The overall waiting list is re-keyed once, after every CSQ has been handled.
        if (oldIAQStats.isQueued())
        {
          overallIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
        }
      }
      else
      {
        rtdmLog.debug("contactTransformed - old contact: " + oldContactId + "does not exist in table");
      }
    }
    catch (Exception e)
    {
      rtdmLog.debug("contactTransformed - exception while processing event", e);
    }
  }   
  
  public void contactTransformedDisconnected(ContactEvent event) {}
  public void contactTransformedQueued(ContactEvent event) {}
  public void contactTransformedRsrcDisconnected(ContactEvent event) {}
  public void contactTransformedConnected(ContactEvent event) {}
    
  public void contactRejected(ContactEvent event) {}
  
  public void contactEnded(ContactEvent event) {}
  
  public synchronized void contactFailed(ContactEvent event) 
  {
    // Outbound contacts go to their own handler; inbound failures are only logged and change no
    // stats.
    if (isOBContactEvent(event))
    {
      outboundContactFailed(event);
      return;
    }
    
    try
    {
      ContactFailedEvent cfEv = getProperContactEventCastClass(event, ContactFailedEvent.class);
      
      Contact c = cfEv.getContact();
      int contactId = c.getICDContactID();
      
      rtdmLog.debug("Ignoring contactFailed: contactId: " + contactId);
      
    }
    catch (Exception e)
    {
      rtdmLog.debug("contactFailed - exception while processing event", e);
    }
  }
  
  public synchronized void outboundContactFailed(ContactEvent event) 
  {
    try
    {
      ContactFailedEvent cfEv = getProperContactEventCastClass(event, ContactFailedEvent.class);
      
      Contact c = cfEv.getContact();
      int contactId = c.getICDContactID();
      int contactType = cfEv.getContactType();

      /* Outbound contacts are handled as CallContacts */
      com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
      Integer campaignId = cct.getBACampaignID();

      String campaign = null;
      CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
      // A campaign missing from the table still lets the overall counters be updated; only the
      // campaign-level calls are skipped and the log shows a null name.
      if (campaignIAQStats != null)
      {
        campaign = campaignIAQStats.getCampaignName();
      }

      /* Get Contact info */
      Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
      ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
      if (cIAQStats == null)
      {
        rtdmLog.debug("Ignoring outboundContactFailed - contact: " + contactId + ", Contact Type:" + 
                               getContactClass(contactType) + ", Campaign: " + campaign + 
                               " because the contact was never presented to the resource.");
        return;
      }

      cIAQStats.setIsContactFailed(true);

      int cause = cfEv.getEventCause();
      rtdmLog.debug("outboundContactFailed - contact: " + contactId + ", Contact Type:" + 
        getContactClass(contactType) + ", Campaign: " + campaign + ", Cause: " + RIMgr.getCause(cause));

      /* 
       * Update overall and campaign stats
       */

      overallIAQStats.decrementNumOutboundActiveOfferedContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveOfferedContacts();
      }

      overallIAQStats.decrementNumOutboundPreviewedContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumPreviewedContacts();
      }

      overallIAQStats.decrementNumOutboundActiveContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveContacts();
      }

      // Accepted counts are decremented only for contacts that were accepted, so unaccepted
      // failures leave them alone.
      if (cIAQStats.getIsAccepted())
      {
        if (campaignIAQStats != null)
        {
          campaignIAQStats.decrementNumActiveAcceptedContacts();
        }

        overallIAQStats.decrementNumOutboundActiveAcceptedContacts();
      }

      // Cause 6 is not counted as an invalid number
      if (cause == 6)
      {
        return;
      }

      // The flag keeps the invalid-number totals at one per contact even if a failure is reported
      // again for the same contact.
      if (!cIAQStats.getIsInvalidNumber())
      {
        cIAQStats.setIsInvalidNumber(true);
        overallIAQStats.incrementNumOutboundInvalidNumber();
        if (campaignIAQStats != null)
        {
          campaignIAQStats.incrementNumInvalidNumber();
        }
      }

      // The level check avoids building the message string when XDEBUG logging is off.
      if (rtdmLog.isEnabled(XDEBUG)) rtdmLog.debug(XDEBUG, "outboundContactFailed - contact:"+contactId+", decrementing overall and campaign number of 'active invalid' contacts");
      overallIAQStats.decrementNumOutboundActiveInvalidNumber();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveInvalidNumber();
      }
    }
    catch (Exception e)
    {
      rtdmLog.debug("outboundContactFailed - exception while processing event", e);
    }
  }
  
  public void contactOriginated(ContactEvent event) {}
  
  public void outboundAllocateRsrcsResp(OutboundEvent event) {}
  
  public void outboundAllocateRsrcResp(OutboundEvent event) {}
  
  public void outboundCleanCallIDReq(OutboundEvent event) {}

  public void outboundAddCallIDReq(OutboundEvent event) {}

  public void outboundReserveRsrcsResp(OutboundEvent event) {}
  
  /**
   * Class.cast throws ClassCastException when the event is another subtype and passes null through
   * unchanged.
   */
  private <T> T getProperOutboundEventCastClass(OutboundEvent evt, Class<T> typeClass) 
  {
    return typeClass.cast(evt);
  }

  /**
   * This handler has no catch block, so a cast failure or missing contact propagates to the
   * caller.
   */
  public synchronized void outboundFailureEvent(OutboundEvent event)
  {
    OutboundFailureEvent obfevt = getProperOutboundEventCastClass(event, OutboundFailureEvent.class);
    Object originalMsg = obfevt.getOriginalMsg();
    // Only failed place-call requests touch stats, and only the previewed and active counters;
    // offered and accepted counts stay unchanged.
    if (originalMsg instanceof OutboundPlaceCallReqMsg)
    {
      int errorCode = obfevt.getErrorCode();
      com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg msg = 
        (com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg)originalMsg;
      ICDCall icdCall = msg.getICDCall();
      Contact icdContact = ContactMgr.getRmCmContact(icdCall.getCallId().toString());
      com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)icdContact;
      Integer campaignId = cct.getBACampaignID();
      CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
      // Stats are not updated for this one error code
      if (errorCode != -1897005055)
      {
        overallIAQStats.decrementNumOutboundPreviewedContacts();
        overallIAQStats.decrementNumOutboundActiveContacts();
        if (campaignIAQStats != null)
        {
          campaignIAQStats.decrementNumPreviewedContacts();
          campaignIAQStats.decrementNumActiveContacts();
        } 
      }
    }
  }

  public synchronized void outboundCampaignStarted(OutboundEvent event)
  {
    OutboundCampaignStartedEvent obEvent = getProperOutboundEventCastClass(event, OutboundCampaignStartedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
    // Events for campaigns never added are ignored without logging.
    if (campaignIAQStats != null)
    {
      rtdmLog.debug("outboundCampaignStarted - campaign id: " + 
                             campaignId.intValue() + ", Status: " + 
                             "Running");
      campaignIAQStats.setCampaignStatus("Running");
    }
  }
  
  public synchronized void outboundCampaignStopped(OutboundEvent event)
  {
    OutboundCampaignStoppedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignStoppedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
    if (campaignIAQStats != null)
    {
      rtdmLog.debug("outboundCampaignStopped - campaign id: " + 
                             campaignId.intValue() + 
                             ", campaign name: " + 
                             campaignIAQStats.getCampaignName() + 
                             ", Status: " + 
                             "Stopped");
      campaignIAQStats.setCampaignStatus("Stopped");
    }
  }
  
  public synchronized void outboundCampaignAdded(OutboundEvent event)
  {
    OutboundCampaignAddedEvent obEvent = getProperOutboundEventCastClass(event, OutboundCampaignAddedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();
    
    // A duplicate campaign ID is ignored, so neither the stats nor the name-to-ID map is changed
    // for it.
    if (campaignIAQTable.get(campaignId) == null)
    {
      CampaignIAQStats campaignIAQStats = new CampaignIAQStats(campaignName);
      campaignIAQTable.put(campaignId, campaignIAQStats);
      
      Map<String, Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();
      // The map is keyed by name, so a second campaign with the same name overwrites the earlier
      // ID.
      campaignMap.put(campaignName, campaignId);
      
      rtdmLog.debug("outboundCampaignAdded - Added campaign id: " + 
                             campaignId.intValue() + ", campaign name: " + 
                             campaignName + " to the campaign table");
    }
    else
    {
      rtdmLog.debug("Ignoring outboundCampaignAdded - campaign id: " + 
                             campaignId.intValue() + ", campaign name: " + 
                              campaignName + " because the campaign already exists");
   }
  }
  
  public synchronized void outboundCampaignModified(OutboundEvent event)
  {
    OutboundCampaignModifiedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignModifiedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();

    rtdmLog.debug("Ignoring outboundCampaignModified - campaign id: " + 
                    campaignId.toString() + 
                    ", campaign name: " + 
                    campaignName);
  }
 
  public synchronized void outboundCampaignDeleted(OutboundEvent event)
  {
    OutboundCampaignDeletedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignDeletedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();

    // A deleted campaign is only flagged and stays in the table, so events for its contacts that
    // arrive later still find its stats.
    CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
    if (campaignIAQStats != null)
    {
      campaignIAQStats.setIsDeleted(true);
    }
    
    rtdmLog.debug("outboundCampaignDeleted - Marked campaign id: " + 
                    campaignId.toString() + 
                    ", campaign name: " + 
                    campaignName + 
                    " as deleted");
  }
  
  /**
   * isOBContactEvent - determine if this contact event is
   * for an outbound call
   * 
   * @param event - The contact event to be checked
   * 
   * @return Boolean value - true if it is an outbound 
   * contact event, otherwise return false
   */
  private boolean isOBContactEvent(ContactEvent event)
  {
    Contact c = event.getContact();
    int contactId = c.getICDContactID();
    
    if (rtdmLog.isEnabled(DEBUG))
      rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + contactId 
                             + ", Checking ACMI CallType for event: " + event.toString());

    // Contacts that are not CallContacts are never outbound.
    if (!(c instanceof com.cisco.wf.subsystems.rmcm.CallContact))
    {
      if (rtdmLog.isEnabled(DEBUG))
        rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + event 
                             + ", is not a CallContact.");
      return false;
    }

    com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact)c;
    // The outbound call type alone decides the result; any value other than the four below means
    // inbound.
    int acmiCallType = cc.getOutboundCallType();
   
    if (rtdmLog.isEnabled(DEBUG))
      rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + contactId
                              + " acmi call type: " + acmiCallType);
    // ACMI call types that mark an outbound contact
    return acmiCallType == 17 || 
           acmiCallType == 18 || 
           acmiCallType == 34 ||
           acmiCallType == 35;
  }

	public synchronized void outboundBAResponse(OutboundEvent event) {
		OutboundBAResponseEvent obaEv = getProperOutboundEventCastClass(event, OutboundBAResponseEvent.class);

		Contact ct = obaEv.getContact();
		int contactId = ct.getICDContactID();
		String baResponse = obaEv.getBAResponse();
		// The contact must be the rmcm CallContact; this cast sits before the try block, so
		// another type throws to the caller instead of being logged.
		com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) ct;
		Integer campaignId = cct.getBACampaignID();

		// A null response returns before any table lookup.
		if (baResponse == null) {
			rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId + " Campaign Id: " + campaignId + " since BAResponse is null");
			return;
		}

		try {
			// get the Campaign stats for this event
			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
			// The "null" text is only used in log messages.
			String campaign = (campaignIAQStats == null) ? "null" : campaignIAQStats.getCampaignName();

			// get the contact stats for this event
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
			// This lookup uses the local table from CampaignIAQStats, which shadows the
			// contactIAQTable field; the field itself is never read here.
			ContactIAQStats ctIAQStats = contactIAQTable.get(Integer.valueOf(contactId));
			if (ctIAQStats == null) {
				rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId + ", Campaign: " + campaign 
						+ ", Campaign ID: " + campaignId
						+ ", BAResponse: " + baResponse 
						+ " because the contact does not exist in the campaign contact table");
				return;
			}

			// get the resource stats for this event
			Object rsrc = obaEv.getResource();
			String rsrcStr = null;
			if (rsrc instanceof String) {
				rsrcStr = (String) rsrc;
			} else if (rsrc instanceof Resource) {
				rsrcStr = ((Resource) rsrc).getID();
			}

			// A resource that is neither a String nor a Resource leaves rsrcStr null, and its
			// stats are then treated as missing.
			ResourceIAQStats rIAQStats = (rsrcStr == null) ? null : resourceIAQMap.get(rsrcStr);
			// Missing resource stats do not stop processing; campaign and overall counters are
			// still updated and resource counters are skipped.
			if (rIAQStats == null) {
				rtdmLog.debug("outboundBAResponse - contact: " + contactId + " Campaign: " + campaign 
						+ ", Campaign ID: " + campaignId 
						+ ", BAResponse: " + baResponse 
						+ ", Resource Stats is null for, Resource: " + rsrcStr);
			}

			rtdmLog.debug("outboundBAResponse - contact: " + contactId 
					+ ", Campaign: " + campaign 
					+ ", Campaign ID: " + campaignId 
					+ ", Resource: " + rsrcStr
					+ ", BAResponse: " + baResponse);

			if (baResponse.equals("Accept")) {
				// Each per-contact flag guards its counters, so duplicate responses never count a
				// contact twice.
				if (!ctIAQStats.getIsAccepted()) {
					ctIAQStats.setIsAccepted(true);
					if (campaignIAQStats != null)       campaignIAQStats.incrementNumAcceptedContacts();
					overallIAQStats.incrementNumOutboundAcceptedContacts();
					if (rIAQStats != null)              rIAQStats.incrementNumOutboundAcceptedContacts();
				}
				return;
			} else if (baResponse.equals("Closed") || baResponse.equals("Skip-Close") || baResponse.equals("Reject-Close")) {
				if (!ctIAQStats.getIsClosed()) {
					// Previewed, active and offered counters drop together, once per contact,
					// because the closed flag blocks a second pass.
					ctIAQStats.setIsClosed(true);

					if (campaignIAQStats != null) campaignIAQStats.incrementNumClosedContacts();
					overallIAQStats.incrementNumOutboundClosedContacts();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundClosedContacts();

					// can be closed as soon as it is previewed
					if (campaignIAQStats != null) campaignIAQStats.decrementNumPreviewedContacts();
					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// can be closed as soon as it is active
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveContacts();
					overallIAQStats.decrementNumOutboundActiveContacts();

					// can be closed as soon as it is offered
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveOfferedContacts();
					overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}
				return;
			} else if (baResponse.equals("Reject") || baResponse.equals("Cancel Reservation") || baResponse.equals("Skip")) {
				if (!ctIAQStats.getIsRejected()) {
					// The rejected flag is set before the accepted check, so a reject after an
					// accept is logged once and leaves counters unchanged, and any later reject is
					// ignored without a log.
					ctIAQStats.setIsRejected(true);

					if (ctIAQStats.getIsAccepted()) {
						// we cannot receive a reject for an accepted call
						rtdmLog.debug("Ignoring outboundBAResponse - contact: "
								+ contactId + ", Campaign: " + campaign + ", BAResponse: " + baResponse
								+ " Unexpectedly receiving a Rejected for an already accepted call.");
						return;
					}

					if (campaignIAQStats != null) campaignIAQStats.incrementNumRejectedContacts();
					overallIAQStats.incrementNumOutboundRejectedContacts();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundRejectedContacts();

					// can be rejected as soon as it is previewed
					if (campaignIAQStats != null) campaignIAQStats.decrementNumPreviewedContacts();
					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// can be rejected as soon as it is active
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveContacts();
					overallIAQStats.decrementNumOutboundActiveContacts();

					// can be rejected as soon as it is offered
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveOfferedContacts();
					overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}				
				return;
			} else if (baResponse.equals("SkipNext") || baResponse.equals("SKIP NOT_HOME")) {
				// the contact is reclassified and no longer counts as an invalid number
				ctIAQStats.setIsReclassified(true);
				if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			} else if (baResponse.equals("SKIP WRONG_NUMBER")) {
				// the contact is reclassified and no longer counts as an invalid number
				ctIAQStats.setIsReclassified(true);
				if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			} else if (baResponse.equals("Callback")) {
				// Callbacks are tracked only for contacts already classified as voice; others are
				// logged and ignored.
				if(!ctIAQStats.getIsVoiceCall()) {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
							+ ", Campaign: " + campaign + ", BAResponse: " + baResponse + ", Setting callback on non-Voice is not applicable.  ");
					return;
				}

				if (!ctIAQStats.getIsCallback()) {
					ctIAQStats.setIsCallback(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumRequestedCallback();
					overallIAQStats.incrementNumOutboundRequestedCallback();
				}
				return;
			} else if (baResponse.equals("Callback Cancel")) {
				// only voice contacts allow setting or resetting callbacks.
				if (!ctIAQStats.getIsVoiceCall()) {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
							+ ", Campaign: " + campaign + ", BAResponse: " + baResponse
							+ ", Resetting callback on non-Voice is not applicable.  ");
					return;
				}

				if (ctIAQStats.getIsCallback()) {
					ctIAQStats.setIsCallback(false);
					if (campaignIAQStats != null) campaignIAQStats.decrementNumRequestedCallback();
					overallIAQStats.decrementNumOutboundRequestedCallback();
				}
				return;
			} else if (baResponse.equals("REX_VOICE") || baResponse.equals("DO_NOT_CALL")) {
				// both REX_VOICE and DO_NOT_CALL are counted as voice calls

				if (!ctIAQStats.getIsVoiceCall()) {
					// First time
					ctIAQStats.setIsVoiceCall(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumVoiceCalls();
					overallIAQStats.incrementNumOutboundVoiceCalls();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundVoiceContacts();

					if (ctIAQStats.getIsAnsweringMachine()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
						overallIAQStats.decrementNumOutboundAnsweringMachine();
						ctIAQStats.setIsAnsweringMachine(false);
					} else if (ctIAQStats.getIsInvalidNumber()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
						overallIAQStats.decrementNumOutboundInvalidNumber();
						ctIAQStats.setIsInvalidNumber(false);
					}
				} else {
					// A repeated REX_VOICE or DO_NOT_CALL on a contact already counted as voice
					// only clears a pending callback; the voice counters are not touched again.
					if(ctIAQStats.getIsCallback()){
						ctIAQStats.setIsCallback(false);
						if (campaignIAQStats != null) campaignIAQStats.decrementNumRequestedCallback();
						overallIAQStats.decrementNumOutboundRequestedCallback();
					}
				}
				return;
			} else if (baResponse.equals("REX_ANS_MACHINE")) {
				if (!ctIAQStats.getIsAnsweringMachine()) {
					// First time
					ctIAQStats.setIsAnsweringMachine(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumAnsweringMachine();
					overallIAQStats.incrementNumOutboundAnsweringMachine();

					if (ctIAQStats.getIsVoiceCall()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
						overallIAQStats.decrementNumOutboundVoiceCalls();
						if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
						ctIAQStats.setIsVoiceCall(false);
					} else if (ctIAQStats.getIsInvalidNumber()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
						overallIAQStats.decrementNumOutboundInvalidNumber();
						ctIAQStats.setIsInvalidNumber(false);
					}
				}
				return;
			} else if (baResponse.equals("REX_INVALID")) {
				if (!ctIAQStats.getIsInvalidNumber()) {
					// First time
					if (campaignIAQStats != null) campaignIAQStats.incrementNumInvalidNumber();
					overallIAQStats.incrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(true);

					// Invalid Number has precedence, reset the reclassified flag
					if (ctIAQStats.getIsReclassified()) ctIAQStats.setIsReclassified(false);

					// this is an Invalid Number, not Voice
					if (ctIAQStats.getIsVoiceCall()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
						overallIAQStats.decrementNumOutboundVoiceCalls();
						if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
						ctIAQStats.setIsVoiceCall(false);
					} else if (ctIAQStats.getIsAnsweringMachine()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
						overallIAQStats.decrementNumOutboundAnsweringMachine();
						ctIAQStats.setIsAnsweringMachine(false);
					}
				}
				return;
			} else if (baResponse.equals("REX_FAX") || baResponse.equals("BUSY")) {
				// REX_FAX and BUSY add no class of their own; they only remove the contact from
				// its current class and mark it reclassified.
				ctIAQStats.setIsReclassified(true);
				rtdmLog.debug("Setting setIsReclassified(true)");
				if (ctIAQStats.getIsVoiceCall()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
					overallIAQStats.decrementNumOutboundVoiceCalls();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
					ctIAQStats.setIsVoiceCall(false);
				} else if (ctIAQStats.getIsAnsweringMachine()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
					overallIAQStats.decrementNumOutboundAnsweringMachine();
					ctIAQStats.setIsAnsweringMachine(false);
				} else if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			}

			// Matching is exact and case-sensitive; any other response is logged and changes
			// nothing.
			rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
					+ " Campaign: " + campaign + " since BAResponse is: " + baResponse);
			return;
		} catch (Exception e) {
			rtdmLog.debug("outboundBAResponse - exception while processing event", e);
			return;
		}
	}

	/**
	 * Not synchronized; it only replaces the resource's last wrapup data, e.g. entries "A" and "B"
	 * become "A,B".
	 */
	public void contactDataChanged(ContactEvent event) {
		ContactDataChangedEvent ev = getProperContactEventCastClass(event, ContactDataChangedEvent.class);
		boolean isRsrcCTIPort = isResourceCTIPort(event);
		String rsrcID = getResourceIDFromContactEvent(ev, isRsrcCTIPort);
		if (rsrcID == null) {
			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("contactDataChanged:  Could Not Retrieve the resource ID. Ignoring the event. isRsrcCTIPort: "
							+ isRsrcCTIPort);
			}
			return;
		}

		// StringUtils.join returns null for a null array, so the stored wrapup data can be null.
		String wrapupData = StringUtils.join(ev.getAgentMultiWrapupData(), ",");
		
		ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcID);
		if (rIAQStats != null) {
			rIAQStats.setLastWrapupData(wrapupData);
		}
	}

	/**
	 * For a CTI port the event resource must be a String ID, otherwise a Resource; the wrong type
	 * throws ClassCastException. A null Resource yields null.
	 */
	private String getResourceIDFromContactEvent(ContactDataChangedEvent ev, boolean isRsrcCTIPort) {
		String retVal = null;
		if (isRsrcCTIPort) {
			retVal = (String) ev.getResource();
		} else {
			Resource rsrc = (Resource) ev.getResource();
			if (rsrc != null) {
				retVal = rsrc.getID();
			}
		}
		return retVal;
	}

	/**
	 * Bad calls change no statistics.
	 */
	public void contactBadCall(ContactEvent event) {
	}

	/**
	 * Folds one finished contact's talk duration into the campaign average, maximum and active
	 * total.
	 */
	private synchronized void updateOutboundCampaignStats(CampaignIAQStats campaignIAQStats, ContactIAQStats cIAQStats) {
	    long x = campaignIAQStats.getAvgTalkDuration(); // avg Talk Duration
	    long y = cIAQStats.getOutboundTalkDuration();   // this contact Talk Duration
	
	    // z = voice contacts that are no longer active
	    long z = campaignIAQStats.getNumVoiceCalls() - campaignIAQStats.getNumActiveVoiceCalls();
	    
	    if(rtdmLog.isEnabled(XDEBUG)) {
	        rtdmLog.debug("updateOutboundCampaignStats, " + "oldAvgTalkDur:" + x 
						  + " talkDur:" + y 
						  + " numVoiceContacts:" + campaignIAQStats.getNumVoiceCalls() 
						  + " numActiveVoiceContacts:" + campaignIAQStats.getNumActiveVoiceCalls());
	    }

	    if (z >= 0) {
	    	// newAvg = oldAvg - (oldAvg - ctTalkDur) / z
	    	campaignIAQStats.setAvgTalkDuration(z==0? y: (x - (x - y) / z));
	    }
	
	    // longestTalkDuration
	    long lngst = campaignIAQStats.getLongestTalkDuration();
	    // Keeps the maximum talk duration seen so far.
	    campaignIAQStats.setLongestTalkDuration(y > lngst ? y : lngst);
	
	    campaignIAQStats.increaseActiveOutboundTalkDuration(y);
	}

	/**
	 * Folds one finished contact's talk duration into the overall outbound average, maximum and
	 * active total.
	 */
	private synchronized void updateOutboundOverallStats(ContactIAQStats cIAQStats) {
	    long x = overallIAQStats.getAvgOutboundTalkDuration(); // avg Talk Duration
	    long y = cIAQStats.getOutboundTalkDuration(); // this contact Talk Duration

	    // z = outbound voice contacts that are no longer active
	    long z = overallIAQStats.getNumOutboundVoiceCalls() - overallIAQStats.getNumOutboundActiveVoiceCalls();
	 
	    if(rtdmLog.isEnabled(XDEBUG)) {
	        rtdmLog.debug("updateOutboundOverallStats, " + "oldAvgTalkDur:" + x 
						  + " talkDur:" + y + " numOBVoiceContacts:" + overallIAQStats.getNumOutboundVoiceCalls() 
						  + " numOBActiveVoiceContacts:" + overallIAQStats.getNumOutboundActiveVoiceCalls());
	    }

	    if (z >= 0) {
	         // (oldAvg - ((oldAvg - ctTalkDur) / z))
	         overallIAQStats.setAvgOutboundTalkDuration(z==0? y: (x - (x - y) / z));
	    }
	
	    // longestOutboundTalkDuration
	    long lngst = overallIAQStats.getLongestOutboundTalkDuration();   
	    overallIAQStats.setLongestOutboundTalkDuration(y>lngst ? y : lngst);
	
	    overallIAQStats.increaseActiveOutboundTalkDuration(y);
	}

	/** This method performs the data collection and computation for the outbound call state transition
	 *  related events. It retrieves the appropriate counters for the call from the data structure,
	 *  adjusts it appropriately and updates them to the data structure.
	 */
	private synchronized void updateOutboundStats(
							ResourceIAQStats rIAQStats, Vector<Integer> obContactList) {
		String resourceId = rIAQStats.getResourceId();

		// The contact id list is built only when DEBUG is enabled, so the string work costs
		// nothing otherwise.
		if (rtdmLog.isEnabled(DEBUG)) {
			StringBuffer ctIds = new StringBuffer();
			Enumeration ct = obContactList.elements();
			while (ct.hasMoreElements()) {
				Integer ctId = (Integer)ct.nextElement();
				ctIds.append(ctId).append(" ");
			}
			rtdmLog.debug(DEBUG, "updateOutboundStats - called for resource: " +resourceId + " and contacts: " + ctIds);
		}

		// This local table shadows the instance field of the same name, so every lookup in this
		// method goes to the table held by CampaignIAQStats.
		Map<Integer, ContactIAQStats> contactIAQTable =
					CampaignIAQStats.getContactIAQTable();

		// The loop runs over an array copy, so contacts removed from the resource during the loop
		// do not disturb the iteration.
		Object contactIds[] = obContactList.toArray();
		boolean incompleteStats = false;
		for (int i = 0; i < contactIds.length; i++ ) {
			// remove this contact from the list of accumulating contact of
			// the resource.
			Integer contactId = (Integer)contactIds[i];

			rtdmLog.debug(DEBUG, "updateOutboundStats - contact: " +contactId+
						" called for resource: " + resourceId);

			ContactIAQStats cIAQStats =
						contactIAQTable.get(contactId);

			if (cIAQStats != null) {
				// Sometimes the close event comes in before the disconnect
				// event comes in.
				if (!cIAQStats.getIsDisconnected()) {
					if (rtdmLog.isEnabled(DEBUG))
						rtdmLog.debug("updateOutboundStats - Contact: " +
									  contactId + " not yet disconnected from " +
									  " Resource: " + rIAQStats.getResourceId() +
									  ".  Delegate update of stats to the " +
									  "processing of Contact Disconnect Event.");

					// if the resource indicate that it's presented
					// with the outbound call but actually has not connected
					// it (because the event indicates that the contact is
					// not answered), then indicate that
					// the resource is done working on this outbound call.
					if (rIAQStats.getIsOutboundPresented() &&
							cIAQStats.getIsContactNotAnswered()) {
						if (rtdmLog.isEnabled(DEBUG))
							rtdmLog.debug("updateOutboundStats - Contact: " +
										  contactId + " not added to " +
										  " Resource: " + rIAQStats.getResourceId() +
										  " because the contact was not connected to it.");
						// A presented but unanswered call clears the resource's presented flag
						// instead of recording the resource as contacted.
						rIAQStats.setIsOutboundPresented(false);
					} else {
						// add contact to the rsrc returned from the over state change
						// to a special set of contacted resources. It will be removed
						// when the disconnect event comes in
						cIAQStats.addContactedResources(rIAQStats.getResourceId());
					}

					// Counters for this contact are left unchanged, so the balance checks in
					// validateOBStats may legitimately fail. The flag makes that visible in their
					// log lines.
					incompleteStats = true;
					// The continue skips the cleanup at lines 335-338, so a deferred contact stays
					// associated with the resource and keeps the resource in workingOBAgents until
					// it is processed again.
					continue;
				}

				// numConnectedRsrc is read before this resource is removed at line 306. A value of
				// 1 therefore means this resource is the only one still connected, and the overall
				// and campaign counters are decremented only for that last resource.
				Vector rsrcConnected = cIAQStats.getConnectedResources();
				int numConnectedRsrc = rsrcConnected.size();
				// The agent id list is built only at XDEBUG, for the same reason.
				if (rtdmLog.isEnabled(XDEBUG)) {
					StringBuffer agentIds = new StringBuffer();
					Enumeration ag = rsrcConnected.elements();
					while (ag.hasMoreElements()) {
						String agentId = (String)ag.nextElement();
						agentIds.append(agentId).append(" ");
					}

					rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:"
								+ contactId + ", number of connected agents remaining: " +  numConnectedRsrc + ", " + agentIds);
				}

				CampaignIAQStats campaignIAQStats =
						cIAQStats.getCampaignIAQStats();

				// If the contact is none of not answered, failed, rejected
				// or closed, the active offered counters are decremented here.
				if ( !cIAQStats.getIsContactNotAnswered() &&
 						!cIAQStats.getIsContactFailed() &&
 						!cIAQStats.getIsRejected() &&
						!cIAQStats.getIsClosed() ) {

					// Offered, accepted and invalid-number counters use "<= 1", so a contact with
					// no connected resources is also decremented. Voice, answering-machine and
					// callback counters use "== 1" and skip that case.
					if (numConnectedRsrc <= 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact())
					{
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active offered contacts");
						overallIAQStats.decrementNumOutboundActiveOfferedContacts();

						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
										campaignIAQStats.getCampaignName() +
										", decrement number of campaign "+
										"active offered contacts");
							campaignIAQStats.decrementNumActiveOfferedContacts();
						}
					}

					if (rIAQStats != null) {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", resource: " +
										rIAQStats.getResourceId() +
										", decrement number "+
										"of resource active offered contacts");
						// A contact connected to this resource more than once is decremented by
						// its connected count, for example 2 for a contact reconnected once.
						// Without a ContactConnected record it is decremented by one.
						ContactConnected cc = rIAQStats.getContactConnected(contactId);
						if (cc != null)
							rIAQStats.decrementNumOutboundActiveOfferedContacts(cc.getConnectedCount());
						else
							rIAQStats.decrementNumOutboundActiveOfferedContacts();
					}
				}

				// If the contact is accepted by the agent, the action to take
				// depends on the disposition of the event:
				// call * answered/okay
				if (cIAQStats.getIsAccepted()) {
					// decrement number of overall/campaign active accepted
					// contacts
					if (numConnectedRsrc <= 1  && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact())
					{
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active accepted contacts");
						overallIAQStats.decrementNumOutboundActiveAcceptedContacts();

						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
										campaignIAQStats.getCampaignName() +
										", decrement number of campaign "+
										"active accepted contacts");
							campaignIAQStats.decrementNumActiveAcceptedContacts();
						}
					}

					// decrement the number of accepted contacts
					// from the resource's counters.
					outboundDecrementActiveConnectedCounters(rIAQStats, contactId);
				}

				if (cIAQStats.getIsVoiceCall()) {
					// decrement the number of voice calls from the
					// resource's counters.
					if (rIAQStats != null) {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", resource: " +
										rIAQStats.getResourceId() +
										", decrement number "+
										"of resource active voice contacts");
						ContactConnected cc = rIAQStats.getContactConnected(contactId);
						if (cc != null)
							rIAQStats.decrementNumOutboundActiveVoiceContacts(cc.getConnectedCount());
						else
							rIAQStats.decrementNumOutboundActiveVoiceContacts();
					}

					rtdmLog.debug("updateOutboundStats - contact: " +
						contactId + ", calling update on resource report" +
							" for: " + rIAQStats.getResourceId());

					// If connected to more than 1 resource, then we do not
					// perform overall and campaign calculation
					// i.e. computation for merge and join.  The calculation of the overall
					// and campaign will only be performed when the last
					// resource is disconnected from.
					// Transfer and conference to RP contacts are skipped.
					if (numConnectedRsrc == 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
						rtdmLog.debug("updateOutboundStats - contact: " +
						contactId + ", calling update for the "+
						"overall and campaign reports");

						// decrement number of overall active voice contacts
						overallIAQStats.decrementNumOutboundActiveVoiceCalls();
						updateOutboundOverallStats(cIAQStats);

						// decrement number of campaign active voice contacts
						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
								campaignIAQStats.getCampaignName() +
								", decrement number of campaign "+
								"active voice contacts");
							campaignIAQStats.decrementNumActiveVoiceCalls();
						}

						if (campaignIAQStats != null) {
							updateOutboundCampaignStats(campaignIAQStats,
											cIAQStats);
						}

						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active voice contacts");
					}
				}

				// Transfers and conferences to RP contacts never touch the answering-machine,
				// invalid-number or callback counters.
				if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
					if (cIAQStats.getIsAnsweringMachine()) {
						if (numConnectedRsrc == 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
								"of overall active answering machine");
							overallIAQStats.decrementNumOutboundActiveAnsweringMachine();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active answering machine contacts");
								campaignIAQStats.decrementNumActiveAnsweringMachine();
							}
						}
					}

					if (cIAQStats.getIsInvalidNumber()) {
						if (numConnectedRsrc <= 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active invalid number");
							overallIAQStats.decrementNumOutboundActiveInvalidNumber();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active invalid number contacts");
								campaignIAQStats.decrementNumActiveInvalidNumber();
							}
						}
					}

					if (cIAQStats.getIsCallback()) {
						if (numConnectedRsrc == 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active requested callbacks");
							overallIAQStats.decrementNumOutboundActiveRequestedCallback();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active requested callbacks");
								campaignIAQStats.decrementNumActiveRequestedCallback();
							}
						}
					}
				}
				// removes the resource from the list of connected resources
				cIAQStats.removeResourceConnected(resourceId);
				cIAQStats.removeContactedResources(resourceId);
				// Since the contact is being removed from the resource's
				// iaq stats
				// and there are no more connected resources for this contact,
				// removes the contact from the contact IAQ stats map.
				if (rsrcConnected.isEmpty()) {
					// The contact's stats leave the shared table only once no resource remains
					// connected. Its outbound talk duration is then subtracted from campaign and
					// overall totals exactly once, unless it is a transfer or conference to an RP
					// contact.
					boolean result =
						CampaignIAQStats.removeContactIAQStats(contactId);
					if (rtdmLog.isEnabled(DEBUG) && result) {
						rtdmLog.debug(DEBUG,
								"updateOutboundStats - contact iaq stats removed:" +
										contactId);
					}
					if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
						long talkDuration = cIAQStats.getOutboundTalkDuration();
						if (campaignIAQStats != null)
							campaignIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);

						overallIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);
					}
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "updateOutboundStats - contact with " +
								"null contact iaq stats :" + contactId);
			}

			// removes the contact id and the value from resource iaq stats.
			rIAQStats.removeOutboundAssociatedContacts(contactId);
			rIAQStats.removeContactConnected(contactId);
			// Talk and hold durations are reset for every listed contact, including ones with no
			// contact stats.
			rIAQStats.setActiveOutboundTalkDuration(0L);
			rIAQStats.setActiveOutboundHoldDuration(0L);
		}

		// The agent leaves the working list only when no outbound contact is still associated,
		// which includes deferred contacts.
		if (rIAQStats.getOutboundAssociatedContacts().size() == 0) {
			workingOBAgents.remove(resourceId);
		}

		// Validation runs after all contacts are processed and only logs. It never corrects a
		// counter.
		validateOBStats(rIAQStats, contactIds, incompleteStats);
	} // END OF updateOutboundStats


	// This method decrements the resource's active accepted contacts counter
	private void outboundDecrementActiveConnectedCounters(ResourceIAQStats rIAQStats,
								Integer contactId) {
		if (rIAQStats != null) {
			if (rtdmLog.isEnabled(XDEBUG))
				rtdmLog.debug(XDEBUG, "updateOutboundStats - "+
					"contact:" + contactId + ", resource: " +
					rIAQStats.getResourceId() + ", decrement number "+
					"of resource active accepted contacts");
			ContactConnected cc = rIAQStats.getContactConnected(contactId);
			if (cc != null)
				rIAQStats.decrementNumOutboundActiveAcceptedContacts(cc.getConnectedCount());
			else
				rIAQStats.decrementNumOutboundActiveAcceptedContacts();
		}
	}

	/** validates overall, campaign, and resource stats
	 * @param   rIAQStats       Resource's iaq stats
	 * @param   contactIds      list of contacts
	 * @param   incompleteStats indicates if some contacts were not yet disconnected
	 */
	private void validateOBStats(ResourceIAQStats rIAQStats,
								Object contactIds[], boolean incompleteStats) {

		// Checks three balances: active = preview + connected at overall level, and offered =
		// accepted + rejected + closed + timed_out at overall, resource and campaign level. For
		// example, offered 10 balances with 6 accepted, 2 rejected, 1 closed and 1 timed out. Any
		// exception is swallowed and logged at debug level, so validation can never fail the
		// caller.
		try {
			long active = 0;
			long preview = 0;
			long connected = 0;
			long offered = 0;
			long accepted = 0;
			long rejected = 0;
			long closed = 0;
			long timed_out = 0;
			active = overallIAQStats.getNumOutboundActiveContacts();
			preview = overallIAQStats.getNumOutboundPreviewedContacts();
			connected =overallIAQStats.getNumOutboundConnectedContacts();
			if (active != preview+connected) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() OVERALL"+
						" INCORRECT, active:"+active+", preview:"+preview+
						", connected:"+connected+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() OVERALL"+
						" CORRECT, active:"+active+", preview:"+preview+
						", connected:"+connected);
			}

			String resourceId = rIAQStats.getResourceId();
			offered = overallIAQStats.getNumOutboundOfferedContacts();
			accepted = overallIAQStats.getNumOutboundAcceptedContacts();
			rejected = overallIAQStats.getNumOutboundRejectedContacts();
			closed = overallIAQStats.getNumOutboundClosedContacts();
			timed_out = overallIAQStats.getNumOutboundTimedOutContacts();
			if (offered != (accepted+rejected+closed+timed_out)) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+" OVERALL"+
						" INCORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+" OVERALL"+
						" CORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out);
			}

			offered = rIAQStats.getNumOutboundOfferedContacts();
			accepted = rIAQStats.getNumOutboundAcceptedContacts();
			rejected = rIAQStats.getNumOutboundRejectedContacts();
			closed = rIAQStats.getNumOutboundClosedContacts();
			timed_out = rIAQStats.getNumOutboundTimedOutContacts();
			if (offered != (accepted+rejected+closed+timed_out)) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+" RSRC"+
						" INCORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+" RSRC"+
						" CORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out);
			}

			Map<Integer, ContactIAQStats> contactIAQTable =
									CampaignIAQStats.getContactIAQTable();
			Integer contactId = 0;
			ContactIAQStats cIAQStats = null;
			CampaignIAQStats campaignIAQStats = null;
			String campName = null;
			// Contacts whose stats were removed at line 313 are no longer in the table, so their
			// campaign is not checked. Several contacts in one campaign log that campaign's check
			// once per contact.
			for (int i=0; i<contactIds.length; i++) {
				contactId = (Integer)contactIds[i];
				if (rtdmLog.isEnabled(DEBUG))
					rtdmLog.debug(DEBUG, "validateOBStats() for contact:"+contactId);
				cIAQStats = contactIAQTable.get(contactId);
				if (cIAQStats != null) {
					campaignIAQStats = cIAQStats.getCampaignIAQStats();
					if (campaignIAQStats != null) {
						campName = campaignIAQStats.getCampaignName();

						offered = campaignIAQStats.getNumOfferedContacts();
						accepted = campaignIAQStats.getNumAcceptedContacts();
						rejected = campaignIAQStats.getNumRejectedContacts();
						closed = campaignIAQStats.getNumClosedContacts();
						timed_out = campaignIAQStats.getNumTimedOutContacts();
						if (offered != (accepted+rejected+closed+timed_out)) {

							if (rtdmLog.isEnabled(DEBUG)) {
								rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+", contactID:"+contactId+
									" CAMPAIGN INCORRECT for "+
									"campaign "+campName+", offered:"+offered+", accepted:"+accepted+
									", rejected:"+rejected+", closed:"+closed+
									", timed_out:"+timed_out);
							}
						} else {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+", contactID:"+contactId+
									" CAMPAIGN CORRECT for "+
									"campaign "+campName+", offered:"+offered+", accepted:"+accepted+
									", rejected:"+rejected+", closed:"+closed+
									", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
						}
					} else {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "validateOBStats() contactID:"+contactId+", "+
								"CampaignIAQStats is null for contact:"+contactId);
					}

				} else {
					if (rtdmLog.isEnabled(XDEBUG))
						rtdmLog.debug(XDEBUG, "validateOBStats() contactID:"+contactId+
							", "+"ContactIAQStats is null for contact:"+contactId);
				}
			}
		} catch (Exception e) {
			rtdmLog.debug("validateOBStats - exception:", e);
		}
	}


	/**
	 * State, change time and reason code are set together so a report never pairs a new state with
	 * an old time or reason.
	 */
	private void setResourceNewState(ResourceIAQStats rIAQStats,
					int newState, long currentTime, int reasonCode) {

		rIAQStats.setRsrcCurrentState(newState);
		rIAQStats.setRsrcCurrentStateChangeTime(currentTime);
		rIAQStats.setRsrcCurrentStateReasonCode(reasonCode);
	}



	/**
	 * Messages are written only at the XDEBUG5 level.
	 */
	private void printDebugLog(String logMsg){
		if (rtdmLog.isEnabled(XDEBUG5)) {
			rtdmLog.debug(XDEBUG5, logMsg);
		}
	}

    private void publishUpdateAgentStateLog(int oldState, long currentTime, ResourceIAQStats rIAQStats, String resourceId) {
        long stateChangeTime = rIAQStats.getRsrcCurrentStateChangeTime();
        int lastStateReasonCode = rIAQStats.getRsrcCurrentStateReasonCode();
        long stateDuration = currentTime - stateChangeTime;
        AgentStateDetailStats stateDetails = null;
        AgentStateDetailStatsJMSWraper agentStateWraper = null;

        // A zero change time means no earlier state was recorded, so there is no interval to close
        // and nothing is published.
        if (stateChangeTime != 0) {
            // Only state 8 (the one routed to processForOldStateWork) carries wrap-up data into
            // its closing record. State 1 never gets a closing record.
            if (oldState == Resource.WORK_STATE) {
                printDebugLog("LiveData: publishUpdateAgentStateLog - update object :: resource: " + resourceId
                        + ", old state: "
                        + Resource.convertStateToStr(oldState));

                stateDetails = new AgentStateDetailStats(resourceId, ResourceState.getById(oldState).getRsrcState(),
                        rIAQStats.getLastWrapupData(),
                        lastStateReasonCode,
                        stateDuration,
                        new AgentStateStartTime(stateChangeTime));

                // The wrap-up text is cleared after publishing so it cannot appear in the record
                // of a later state 8.
                agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
                publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));               
                
                //reset the value for the next iteration
                rIAQStats.setLastWrapupData("");
            } else if (oldState != Resource.LOGOFF_STATE){
                printDebugLog("LiveData: publishUpdateAgentStateLog - update object :: resource: " + resourceId
                        + ", old state: "
                        + Resource.convertStateToStr(oldState));
                stateDetails = new AgentStateDetailStats(resourceId, ResourceState.getById(oldState).getRsrcState(),
                        "",
                        lastStateReasonCode,
                        stateDuration,
                        new AgentStateStartTime(stateChangeTime));

                agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
                publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));                               
            }
        }
    }

    /**
     * Wraps a single record in a new list because the state log topic is always published as a
     * JSON array.
     */
    private List<AgentStateDetailStatsJMSWraper> getAgentStateDetailWraperList(AgentStateDetailStatsJMSWraper agentStateWraper) {
        List<AgentStateDetailStatsJMSWraper> agentStateWraperList = new ArrayList<AgentStateDetailStatsJMSWraper>();
        agentStateWraperList.add(agentStateWraper);
        return agentStateWraperList;
    }

    /**
     * Publishes the opening record for a state. A 1 to 2 transition first emits a record for state
     * 10 with zero duration. Entering state 1 emits a record for state 1.
     */
    private void publishNewAgentStateLog(int oldState, int newState, long currentTime, ResourceIAQStats rIAQStats, String resourceId, int reasonCode) {
        AgentStateDetailStats stateDetails = null;
        AgentStateDetailStatsJMSWraper agentStateWraper = null;
        if ((oldState ==  Resource.LOGOFF_STATE) && (newState ==  Resource.UNAVAILABLE_STATE)) {
            printDebugLog("LiveData: publishAgentNewStateLog - add object for Login :: resource: " + resourceId
                    + ", new state: "
                    + Resource.convertStateToStr(newState) + " oldState: "
                    + Resource.convertStateToStr(oldState));

            // The state 10 record starts 5 time units (milliseconds, since currentTime comes from
            // getTime()) before currentTime. This keeps it strictly earlier than the state entered
            // at currentTime.
            stateDetails = new AgentStateDetailStats(resourceId,
                    ResourceState.getById(10).getRsrcState(),
                    "",
                    reasonCode,
                    0,
                    new AgentStateStartTime(currentTime-5));
            agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
            publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));              

        }
        if (newState ==  Resource.LOGOFF_STATE) {
            printDebugLog("LiveData: publishAgentNewStateLog - add object new state :: resource: " + resourceId
                    + ", new state: "
                    + Resource.convertStateToStr(newState));
            stateDetails = new AgentStateDetailStats(resourceId,
                    ResourceState.getById(newState).getRsrcState(),
                    "",
                    reasonCode,
                    0,
                    new AgentStateStartTime(currentTime));
            agentStateWraper = new AgentStateDetailStatsJMSWraper(resourceId, RTRJMSOperationType.UPDATE.getOperation(), stateDetails);
            publishAgentStateLogTopic(getAgentStateDetailWraperList(agentStateWraper));                
        }
    }
    private void publishAgentStateLogTopic(List<AgentStateDetailStatsJMSWraper> stateDetailWraperList) {
        String stateDetailJson = JsonSerializer.serialize(stateDetailWraperList);
        RealTimeReportJMSTopicNotifier.notifyAgentStateLogTopic(stateDetailJson);
    }
    
    /**
     * This method will construct {@code AgentCallLogDetailStats} from the fields passed,
     * wrap it in an {@code AgentCallLogDetailStatsJMSWrapper}
     * and then it publishes the result to the topic
     */
    public void publishAgentCallLog(
            AgentCallDetailSnapshotRecord agentCallDetailSnapshotRecord, boolean isCreate) {
        // Fails fast with IllegalArgumentException when the login id is null or empty. Nothing is
        // serialized or published in that case.
        String agentLoginId = agentCallDetailSnapshotRecord.getAgentLoginId();
        if(StringUtils.isEmpty(agentLoginId)) {
            rmcmLog.debug(ERROR,"agentLoginId is not available so throwing an exception back to the caller");
            throw new IllegalArgumentException("agentLoginId was expected in the record passed in,but it was not available");
        }
        printDebugLog("publishing Agent call log details for " + agentLoginId);
        int callType = agentCallDetailSnapshotRecord.getCallType();
        long startDateTime = agentCallDetailSnapshotRecord.getStartDateTime();
        // Duration is end minus start. For example, start 1000 and end 61000 give 60000. It is
        // negative if the record's end precedes its start.
        long callDuration = agentCallDetailSnapshotRecord.getEndDateTime() - startDateTime;
        String phoneNumber = agentCallDetailSnapshotRecord.getPhoneNumber();
        int disPosition = agentCallDetailSnapshotRecord.getDisposition();
        String wrapUpData = agentCallDetailSnapshotRecord.getWrapupData();
        String csqName = agentCallDetailSnapshotRecord.getCsqName();

        AgentCallLogDetailStats agentCallLog = new AgentCallLogDetailStats(agentLoginId, callType, callDuration, phoneNumber,
                disPosition, wrapUpData, csqName, new AgentCallLogStartTime(startDateTime));
        // A create publishes ADD and anything else publishes UPDATE, so the caller decides whether
        // the record is new.
        String operation = isCreate ? RTRJMSOperationType.ADD.getOperation()
                : RTRJMSOperationType.UPDATE.getOperation();
        
        AgentCallLogDetailStatsJMSWrapper agentCallLogJMSWrapper =
                new AgentCallLogDetailStatsJMSWrapper(agentLoginId, operation, agentCallLog);

        String agentCallDetailJson = JsonSerializer.serialize(agentCallLogJMSWrapper);
        printDebugLog("publishAgentCallLog with the data: " + agentCallDetailJson);
        RealTimeReportJMSTopicNotifier.notifyAgentCallLogDetailStatsTopic(agentCallDetailJson);
    }

    private void updateNotReadyStatistics(long currentStateTime, ResourceIAQStats rIAQStats) {
        // The not-ready interval runs from the last state change to now. The total and the count
        // grow on every call, and the maximum only rises.
        long timeInNotReady = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalNotReadyTime(rIAQStats.getTotalNotReadyTime() + timeInNotReady);
        rIAQStats.incrementNoOfTimesNotReady();
        long maxNotReadyTime = timeInNotReady > rIAQStats.getMaxNotReadyTime()
                ? timeInNotReady : rIAQStats.getMaxNotReadyTime();
        rIAQStats.setMaxNotReadyTime(maxNotReadyTime);
    }
    
    /**
     * Update the statistics to be shown on reporting interface.
     */
    private void updateReadyStatistics(long currentStateTime, ResourceIAQStats rIAQStats) {
        // Same bookkeeping as updateNotReadyStatistics, but for the ready totals, count and
        // maximum.
        long timeInReady = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalReadyTime(rIAQStats.getTotalReadyTime() + timeInReady);
        rIAQStats.incrementNoOfTimesReady();
        long maxReadyTime = timeInReady > rIAQStats.getMaxReadyTime()
                ? timeInReady : rIAQStats.getMaxReadyTime();      
        rIAQStats.setMaxReadyTime(maxReadyTime);
    }
    
    private void updateWorkStatistics(long currentStateTime, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {
        // Work time only counts when the resource handled an IAQ contact or still has connected contacts.
        if( !rIAQStats.wasRsrcAssiciatedWithIAQContact() &&
                rIAQStats.getConnectedContacts().size() == 0 ) {
            return;
        }
        
        // Outbound and inbound work are kept in separate totals, maxima and averages.
        if (isAgentOrPreviewOutbound) {
            updateWorkStatisticsForOutbound(currentStateTime, rIAQStats);
        } else {
            updateWorkStatisticsForInbound(currentStateTime, rIAQStats);
        }
    }
    
    /**
     * Update inbound work statistics to be shown on reporting interface.
     */
    private void updateWorkStatisticsForInbound(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInWork = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalWorkTime(rIAQStats.getTotalWorkTime() + timeInWork);
        long maxWorkTime = timeInWork > rIAQStats.getMaxWorkTime()
                ? timeInWork : rIAQStats.getMaxWorkTime();
        rIAQStats.setMaxWorkTime(maxWorkTime);
        // calcul avg work duration
        long x = rIAQStats.getAvgWorkDuration();
        long y = currentStateTime - rIAQStats.getLastStateChangeTime();
        long z = rIAQStats.getNumCompletedContacts();
        // This is a running average. With x the old average, y the new sample and z the count, it
        // yields x + (y - x) / z. For example, x=100, y=160, z=3 gives 120. Integer division
        // truncates toward zero. When z is 0 the sample becomes the average, which avoids dividing
        // by zero.
        rIAQStats.setAvgWorkDuration(z==0 ? y : (x - (x - y) / z));
    }

    /**
     * Update outbound work statistics to be shown on reporting interface.
     */
    private void updateWorkStatisticsForOutbound(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInOutboundWork = currentStateTime - rIAQStats.getLastStateChangeTime();
        rIAQStats.setTotalOutboundWorkTime(rIAQStats.getTotalOutboundWorkTime() + timeInOutboundWork);
        long maxOutboundWorkTime = timeInOutboundWork > rIAQStats.getMaxOutboundWorkTime()
                ? timeInOutboundWork : rIAQStats.getMaxOutboundWorkTime();      
        rIAQStats.setMaxOutboundWorkTime(maxOutboundWorkTime);
        // calcul avg outbound work time
        long x = rIAQStats.getAvgOutboundWorkTime();
        long y = currentStateTime - rIAQStats.getLastStateChangeTime();
        long z = rIAQStats.getOutboundNumHandledContacts();
        // Same running average as the inbound case, counted over outbound handled contacts. For
        // example, x=50, y=80, z=2 gives 65.
        rIAQStats.setAvgOutboundWorkTime(z==0 ? y : (x - (x - y) / z));   
    }
    
    private void updateTotalReservedTime(long currentStateTime, ResourceIAQStats rIAQStats) {
        long timeInReserved = (currentStateTime - rIAQStats.getLastStateChangeTime());
        rIAQStats.setTotalReservedTime(timeInReserved + rIAQStats.getTotalReservedTime());
    }
    
    /**
     * Class.cast throws ClassCastException for an event of another type. rsrcStateChanged's catch
     * turns that into a debug log, so the event is dropped.
     */
    private <T> T getProperRsrcStateChangeEventCastClass(RsrcEvent evt, Class<T> typeClass) {
        return typeClass.cast(evt);
    }

    /**
     * The whole method is synchronized on the manager, and the per-resource stats are also locked
     * while they are mutated.
     */
    @Override
    public synchronized void rsrcStateChanged(RsrcEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            RsrcStateChangedEvent rEvent = getProperRsrcStateChangeEventCastClass(event, RsrcStateChangedEvent.class);
            int reasonCode = 0;
            String resourceId = rEvent.getRsrcID();
            
            // set default
            boolean isAgentOrPreviewOutbound = false;
            
            // An unknown resource id yields null here. The next call then throws
            // NullPointerException, which the catch below logs, and the event is ignored.
            ResourceIAQStats rStats = resourceIAQMap.get(resourceId);
            
            /**
             * Here we just reference to previous reasonCode.
             * If it is 32745 then we consider
             * that current contact is Agent or System Outbound call
             * or preview outbound call.
             */
            int previousReasonCode = rStats.getRsrcCurrentStateReasonCode();
            // The flag comes from the reason code of the state being left, not from the new event.
            // It selects outbound or inbound work statistics in processForOldStateWork.
            if (previousReasonCode == 32745) {
                isAgentOrPreviewOutbound = true;
            }
            
            int newState = rEvent.getState();
            int newESDID = rEvent.getESDID();
            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - resource: " + resourceId +
                    ", new state: " + Resource.convertStateToStr(newState));
            boolean invalidStateTransition = false;
    
                reasonCode =  rEvent.getEventReasonCode();
    
                ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
                int oldState;
    
                synchronized (rIAQStats) {
                    printRsrcStats(rIAQStats);
                    oldState = rIAQStats.getResourceState();
    
                    /**
                     * If new state is 2 and reason code is 32760
                     * then skip the state duration bookkeeping.
                     */
                    if (newState != Resource.UNAVAILABLE_STATE || reasonCode != 32760) {
                        // This value is read before setTimeChangedState runs, so the logon
                        // duration adds the time spent in the state being left.
                        long lastStateChangeTime = rIAQStats.getLastStateChangeTime();
    
                        /**
                         * Add the time spent in the last state to the logon duration,
                         * unless the resource stays in state 2.
                         */
                        if (!(newState == Resource.UNAVAILABLE_STATE && oldState == Resource.UNAVAILABLE_STATE)) {
                            long durationInLastState = event.getTime().getTime() - lastStateChangeTime;
                            rIAQStats.setLogonDuration(rIAQStats.getLogonDuration() + durationInLastState);
                        }
    
                        rIAQStats.setTimeChangedState(event.getTime().getTime());
                        rIAQStats.setDurationInState(System.currentTimeMillis() - event.getTime().getTime());
                        rtdmLog.debug("Not a login state, Reason Code: 32760 new State: 2");
                    }

                    // when resource logs off, we need to publish their removal from the live data model.
                    if( newState == Resource.LOGOFF_STATE ) {
                        // The removal is published before the rest of the handling, while the
                        // stats still describe the resource.
                        publishDeleteOfResource(rIAQStats);
                    }

                    if (newState ==  Resource.AVAILABLE_STATE
                            || newState ==  Resource.UNAVAILABLE_STATE
                            || newState ==  Resource.RESERVED_STATE
                            || newState ==  Resource.LOGOFF_STATE) {
                        // outbound stats are only updated for resources working outbound
                        if( workingOBAgents.contains(resourceId)) {
                            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - calling updateOutboundStats for working resource: "+rIAQStats.getResourceId());
                            // The associated outbound contacts are cleared once counted, so the
                            // next qualifying transition does not count them again.
                            updateOutboundStats(rIAQStats, rIAQStats.getOutboundAssociatedContacts());
                            rIAQStats.clearOutboundAssociatedContacts();
                        } else {
                            if(rtdmLog.isEnabled(DEBUG)) rtdmLog.debug("rsrcStateChanged - not calling updateOutboundStats for resource: "+rIAQStats.getResourceId()+" because it's not a working outbound resource.");                            
                        }
                    }

                    // The ESD id is captured before the old-state handlers run, because the
                    // newState switch below decides from the value held before this event.
                    int oldESDID = rIAQStats.getESDID();   
                    ResourceStateParams resourceStateParams = new ResourceStateParams(currentTime, rEvent, rIAQStats);

                    if (resourceStates.contains(newState)) {
                        // Order matters here. The closing record for the current state and the
                        // opening record for the new one must be published before
                        // setResourceNewState overwrites the current state, its change time and
                        // its reason code.
                        publishUpdateAgentStateLog(rIAQStats.getRsrcCurrentState(), currentTime, rIAQStats, resourceId);
                        publishNewAgentStateLog(rIAQStats.getRsrcCurrentState(), newState, currentTime, rIAQStats, resourceId, reasonCode);
                        setResourceNewState(rIAQStats, newState, currentTime, reasonCode);
                    }
    
                    switch (oldState) {
                    case Resource.AVAILABLE_STATE:
                        invalidStateTransition = processForOldStateAvailable(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.UNAVAILABLE_STATE:
                        invalidStateTransition = processForOldStateUnavailable(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.RESERVED_STATE:
                        invalidStateTransition = processForOldStateReserved(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.IN_SESSION_STATE:
                        invalidStateTransition = processForOldStateInSession(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
                        invalidStateTransition = processForOldStateInSessionPendingUnavailable(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
                        invalidStateTransition = processForOldStateInSessionPendingLogOff(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.IN_SESSION_PENDING_WORK_STATE:
                        invalidStateTransition = processForOldStatePendingWork(resourceStateParams, rIAQStats);
                        break;
    
                    case Resource.WORK_STATE:
                        invalidStateTransition = processForOldStateWork(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
                        break;
    
                    case Resource.LOGOFF_STATE:
                        invalidStateTransition = processForOldStateLogOff(resourceStateParams, rIAQStats);
                        break;
                        
                    default:
                        break;
                    }
                    
                    // This is read after the old-state handler and before the newState switch,
                    // which may restart the handling time for a new ESD.
                    long lastHandledTime = rIAQStats.getStartCallHandlingTime();
                    printRsrcStats(rIAQStats);
                    
                    switch (newState) {
                    case Resource.RESERVED_STATE:                       
                        // Entering state 9 straight from state 8 with an ESD still set closes that
                        // handling period. Otherwise an ESD carried by the event starts a new one.
                        // -1 marks no ESD.
                        if (oldESDID != -1 && oldState == Resource.WORK_STATE) {
                            rIAQStats.setESDID(-1);                           
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                        } else if (newESDID != -1) {
                            rIAQStats.setESDID(newESDID);
                            rIAQStats.setStartCallHandlingTime(currentTime);
                        }
                        break;
                        
                    case Resource.LOGOFF_STATE:
                    case Resource.UNAVAILABLE_STATE:
                    case Resource.AVAILABLE_STATE:
                        // Leaving for states 1, 2 or 3 always closes any open handling period.
                        if (oldESDID != -1) {                           
                            rIAQStats.setESDID(-1);                           
                            updateAvgCallHandlingDuration(rIAQStats, currentTime, lastHandledTime, oldESDID);
                        }
                        break;
                        
                    default:
                        break;
                    }
                }
                
                // The invalid-transition log is written after the per-resource lock is released.
                if (invalidStateTransition) {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] { getModuleInfo(),
                                    "Invalid state transition from: " + Resource.convertStateToStr(oldState) + " to:" + Resource.convertStateToStr(newState),
                                    "resource" });
                }
        } catch (Exception e) {
        	// Every failure, including a bad cast or unknown resource, is logged at debug and not
        	// rethrown to the event source.
        	rtdmLog.debug("RsrcStateChangedEvent - exception while processing event", e);
        }
    }

    /**
     * The stats delete is published first, then the CSQ details delete. Both also remove the
     * matching live data client.
     */
    private void publishDeleteOfResource(ResourceIAQStats rIAQStats) {
        publishDeleteOfResourceIAQStats(rIAQStats);
        publishVoiceCSQDetails(rIAQStats, getVoiceCSQNames(rIAQStats.getEsdList()), RTRJMSOperationType.DELETE.getOperation(), true);
    }
    
    /**
     *  Publishes the delete operation for the agent's ResourceIAQStats.
     */
    private void publishDeleteOfResourceIAQStats(ResourceIAQStats rIAQStats) {        
        List<ResourceIAQStatsClientJMSWraper> rIAQStatsWraperList = new ArrayList<ResourceIAQStatsClientJMSWraper>();
        ResourceIAQStatsClientJMSWraper rIAQStatsWraper = new ResourceIAQStatsClientJMSWraper(rIAQStats.getResourceId(), 
                                                                                              RTRJMSOperationType.DELETE.getOperation(),
                                                                                              System.currentTimeMillis(),
                                                                                              getResourceIAQStatClientToPublish(rIAQStats));
        rIAQStatsWraperList.add(rIAQStatsWraper);
        String rIAQStatsClientJson = JsonSerializer.serializeExposedFields(rIAQStatsWraperList);
                
        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: rIAQStatsClient::  sending delete operation for Agent"
                    + rIAQStats.getResourceId());
        }
        // The delete goes out on the topic before the live data client is removed.
        RealTimeReportJMSTopicNotifier.notifyResourceIAQStatsTopic(rIAQStatsClientJson);
        liveDataStrategy.deleteClient(rIAQStats.getResourceId(),ResourceIAQStatsClient.class);
    }
        
    private void publishVoiceCSQDetails(ResourceIAQStats rIAQStats, List<AgentVoiceCSQNameStats> agentVoiceCSQNames, String operation,boolean resourceCheck) {
        // Nothing is published when resourceCheck is false or the resource has no ESD list
        // entries.
        if(!resourceCheck || rIAQStats.getEsdList()==null || rIAQStats.getEsdList().size()<=0) {
            return;
        }  
        List<VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = new ArrayList<VoiceCSQDetailsStatsJMSWrapper>();
        VoiceCSQDetailsStatsJMSWrapper voiceCSQDetailsStatsWraper = new VoiceCSQDetailsStatsJMSWrapper(rIAQStats.getResourceId(), 
                                                                                                       operation,
                                                                                                       createVoiceCSQDetailedStats(rIAQStats, agentVoiceCSQNames));
        
        voiceCSQDetailsStatsWraperList.add(voiceCSQDetailsStatsWraper);        
        String voiceCSQDetailsJson = JsonSerializer.serializeExposedFields(voiceCSQDetailsStatsWraperList);
               
        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: voiceCSQDetailsStats::  sending " + operation + " operation for Agent: "
                    + rIAQStats.getResourceId() + " json: " + voiceCSQDetailsJson);
        }
        RealTimeReportJMSTopicNotifier.notifyVoiceCSQDetailsStatsTopic(voiceCSQDetailsJson);
        // Only a DELETE operation also removes the live data client. ADD and UPDATE leave it in
        // place.
        if(RTRJMSOperationType.DELETE.getOperation().equals(operation)) {
            liveDataStrategy.deleteClient(rIAQStats.getResourceId(),VoiceCSQDetailsStatsClient.class);
        }
    }        

	
	/**
	 * Handles a resource leaving state 8, the state set by
	 * updateStatisticsOnWorkAfterTalkingState. Returns true for any new state without a case; then
	 * no count or timestamp changes. The outbound flag is only passed on to updateWorkStatistics.
	 */
	private boolean processForOldStateWork(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case Resource.LOGOFF_STATE:
			updateStatisticsOnLogOffAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case Resource.AVAILABLE_STATE:
			updateStatisticsOnReadyAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case Resource.IN_SESSION_STATE:
			updateStatisticsOnTalkingAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		case Resource.RESERVED_STATE:
			updateStatisticsOnReservedAfterWorkState(resourceStateParams, rIAQStats, isAgentOrPreviewOutbound);
			break;
		default:
			invalidStateTransition = true;
			break;            	
		}      	        
		
		return invalidStateTransition;
	}
	
	private void updateStatisticsOnReservedAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {

		// Every ESD in getEsds() must already be in esdIAQTable. A missing one makes get return
		// null and the call on it throws, after the overall counts have moved and earlier ESDs in
		// the list have been updated.
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(9);
		// This runs while lastStateChangeTime still holds the previous transition time. Moving
		// setLastStateChangeTime above it changes what it can read.
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumSelectedResources();	        	
		}

		synchronized(esdIAQTable) {
			// An empty ESD list changes only the overall counts. An ESD listed twice has its
			// counts moved twice.
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumSelectedResources();
			}
		}
		
	}
	private void updateStatisticsOnTalkingAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(4);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumInSessionResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
		
	}
	private void updateStatisticsOnReadyAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(3);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumAvailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
		
	}
	private void updateStatisticsOnNotReadyAfterWorkState(
			ResourceStateParams resourceStateParams,
			ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound ) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(2);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.incrementNumUnavailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				// The reason code comes from rIAQStats, so it has to be set there before this
				// transition is processed.
				eIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode()); 
			}
		}
	}

	/**
	 * Logging off takes the resource out of the logged-in total (overall) and out of the resource
	 * count (per ESD), not into another state's count.
	 */
	private void updateStatisticsOnLogOffAfterWorkState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats, boolean isAgentOrPreviewOutbound) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(1);
		updateWorkStatistics(currentTime, rIAQStats, isAgentOrPreviewOutbound);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumWorkResources();
			this.overallIAQStats.decrementNumLoggedInResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumWorkResources();
				eIAQStats.decrementNumResources();
			}
		}
	}
	
	/**
	 * Handles a resource leaving a pending-work state. Its counts stay under "in session" until it
	 * leaves the session, so moves to 4, 5 or 6 change only the stored state.
	 */
	private boolean processForOldStatePendingWork(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		// This has the same effect as updateStatisticsOnLogOutAfterTalkingState. Only the order of
		// the counter calls differs.
		case Resource.LOGOFF_STATE:
			rIAQStats.setTimeChangedState(currentTime);
			rIAQStats.setResourceState(1);
			rIAQStats.setLastStateChangeTime(currentTime);

			synchronized(this.overallIAQStats) {
				this.overallIAQStats.decrementNumInSessionResources();
				this.overallIAQStats.decrementNumLoggedInResources();	        	
			}

			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esd);
					eIAQStats.decrementNumResources();
					eIAQStats.decrementNumInSessionResources();
				}
			}
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_STATE:
			// No counts move here. timeChangedState is left as it was, while lastStateChangeTime
			// is reset.
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		case Resource.WORK_STATE:
			updateStatisticsOnWorkAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
			// Only the state changes: no counts and no timestamps.
			rIAQStats.setResourceState(5);
			break;
		case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
			rIAQStats.setResourceState(6);
			break;
		default:
			invalidStateTransition = true;
			break;
		}    	
		
		return invalidStateTransition;
	}
	
	/**
	 * Handles a resource leaving state 9 (reserved). Every valid exit adds the time spent reserved
	 * and takes one from the selected count.
	 */
	private boolean processForOldStateReserved(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case Resource.LOGOFF_STATE:            		
			updateStatisticsOnLogOutAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case Resource.AVAILABLE_STATE:
			updateStatisticsOnReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_STATE:
			updateStatisticsOnTalkingAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
			updateStatisticsOnTalkingPendingNotReadyAfterReservedState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_PENDING_WORK_STATE:
			updateStatisticsOnTalkingPendingWorkAfterReservedState(resourceStateParams, rIAQStats);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		// No count changes on this path.
		if (invalidStateTransition) {
			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats stats = esdIAQTable.get(esd);
				}
			}
		}
		
		return invalidStateTransition;
	}	
	
/**
 * States 4, 5 and 7 all count as in session, so all three exits from reserved move the resource
 * from selected to in session.
 */
private void updateStatisticsOnTalkingPendingWorkAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(7);
		// Like updateWorkStatistics, this runs before lastStateChangeTime is overwritten with
		// currentTime.
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}

private void updateStatisticsOnTalkingPendingNotReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(5);   
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}
private void updateStatisticsOnTalkingAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(4);
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumInSessionResources();
			}
		}
	}
private void updateStatisticsOnNotReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(2);
		updateTotalReservedTime(currentTime, rIAQStats);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumSelectedResources();
    		this.overallIAQStats.incrementNumUnavailResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
			}
		}
	}

	private void updateStatisticsOnReadyAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(3);
		updateTotalReservedTime(currentTime, rIAQStats);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumSelectedResources();
			this.overallIAQStats.incrementNumAvailResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
	}
	private void updateStatisticsOnLogOutAfterReservedState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		long currentTime = resourceStateParams.getCurrentTime();

		rIAQStats.setTimeChangedState(currentTime);
		rIAQStats.setResourceState(1);
		updateTotalReservedTime(currentTime, rIAQStats);
		rIAQStats.setLastStateChangeTime(currentTime);

		synchronized(this.overallIAQStats) {
			this.overallIAQStats.decrementNumSelectedResources();
			this.overallIAQStats.decrementNumLoggedInResources();	        	
		}

		synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumSelectedResources();
				eIAQStats.decrementNumResources();
			}
		}
	}

	/**
	 * From this state a move to 4 keeps the resource in session. Only a move to 1 or 2 changes the
	 * counts.
	 */
	private boolean processForOldStateInSessionPendingLogOff(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		case Resource.LOGOFF_STATE:
			rIAQStats.setTimeChangedState(currentTime);
			rIAQStats.setResourceState(1);
			rIAQStats.setLastStateChangeTime(currentTime);

			synchronized(this.overallIAQStats) {
				this.overallIAQStats.decrementNumInSessionResources();
				this.overallIAQStats.decrementNumLoggedInResources();	        	
			}

			synchronized(esdIAQTable) {
				for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
					Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esd);
					eIAQStats.decrementNumResources();
					eIAQStats.decrementNumInSessionResources();
				}
			}
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_STATE:
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		default:
			invalidStateTransition = true;
			break;

		}

		return invalidStateTransition;
	}

	/**
	 * Moves to 4, 6 or 7 keep the resource in session and change only the stored state. Only 4
	 * also resets lastStateChangeTime.
	 */
	private boolean processForOldStateInSessionPendingUnavailable(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		long currentTime = resourceStateParams.getCurrentTime();
		
		switch (resourceStateParams.getNewState()) {
		case Resource.LOGOFF_STATE:
			updateStatisticsOnLogOutAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_STATE:
			rIAQStats.setResourceState(4);
			rIAQStats.setLastStateChangeTime(currentTime);
			break;
		case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
			rIAQStats.setResourceState(6);
			break;
		case Resource.IN_SESSION_PENDING_WORK_STATE:
			rIAQStats.setResourceState(7);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		return invalidStateTransition;
	}


	/**
	 * Handles a resource leaving state 4. Moves to 5, 6 or 7 keep it in session, so only the
	 * stored state changes. No time total is added on exit from this state.
	 */
	private boolean processForOldStateInSession(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

		boolean invalidStateTransition = false;
		
		switch (resourceStateParams.getNewState()) {
		case Resource.LOGOFF_STATE:
			updateStatisticsOnLogOutAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.UNAVAILABLE_STATE:
			updateStatisticsOnNotReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.AVAILABLE_STATE:
			updateStatisticsOnReadyAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
			rIAQStats.setResourceState(5);
			break;
		case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
			rIAQStats.setResourceState(6);
			break;
		case Resource.IN_SESSION_PENDING_WORK_STATE:
			rIAQStats.setResourceState(7);
			break;
		case Resource.WORK_STATE:
			updateStatisticsOnWorkAfterTalkingState(resourceStateParams, rIAQStats);
			break;
		default:
			invalidStateTransition = true;
			break;
		}

		return invalidStateTransition;
	}

	/**
	 * Takes the resource out of both the logged-in and in-session counts, overall and per ESD.
	 */
	private void updateStatisticsOnLogOutAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();

    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(1);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumLoggedInResources();
    		this.overallIAQStats.decrementNumInSessionResources();	        	
    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumResources();
				eIAQStats.decrementNumInSessionResources();
			}
		}
	}

    /**
     * Entering state 8 stores currentTime as the last work time. updateWorkStatistics is called
     * later, when the resource leaves state 8.
     */
    private void updateStatisticsOnWorkAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();
		
    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(8);
    	rIAQStats.setLastWorkTime(currentTime);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.decrementNumInSessionResources();
    		this.overallIAQStats.incrementNumWorkResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumInSessionResources();
				eIAQStats.incrementNumWorkResources();
			}
		}
	}
    
/**
 * Unlike the exits from reserved or work, no time total is added here; only the counts and
 * timestamps move.
 */
private void updateStatisticsOnReadyAfterTalkingState(ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {

    	long currentTime = resourceStateParams.getCurrentTime();
		
    	rIAQStats.setTimeChangedState(currentTime);
    	rIAQStats.setResourceState(3);
    	rIAQStats.setLastStateChangeTime(currentTime);

    	synchronized(this.overallIAQStats) {
    		this.overallIAQStats.incrementNumAvailResources();
    		this.overallIAQStats.decrementNumInSessionResources();

    	}

    	synchronized(esdIAQTable) {
			for (int i = 0; i< resourceStateParams.getEsds().size(); i++) {
				Integer esd = (Integer)resourceStateParams.getEsds().elementAt(i);
				EsdIAQStats eIAQStats = esdIAQTable.get(esd);
				eIAQStats.decrementNumInSessionResources();
				eIAQStats.incrementNumAvailResources();
			}
		}
	}

    /**
     * This handles the move from in session to state 2. It calls neither updateReadyStatistics nor
     * updateNotReadyStatistics.
     */
    private void updateStatisticsOnNotReadyAfterTalkingState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(2);

        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumInSessionResources();
            overallIAQStats.incrementNumUnavailResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            // Every ESD id in the resource's list must already be in esdIAQTable. A missing one
            // throws NullPointerException on the stats call.
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // decrement number of in session resources
                // add resource to the number of unavailable resources
                eIAQStats.decrementNumInSessionResources();
                // The reason code comes from rIAQStats, so the caller must store the new reason
                // code there before this runs.
                eIAQStats.incrementNumUnavailResources(rIAQStats.
                        getRsrcCurrentStateReasonCode());
            }
        }
    }

    /**
     * The return value is true only for an unhandled new state, and in that case no stats are
     * changed.
     */
    private boolean processForOldStateAvailable(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        Vector esds = resourceStateParams.getEsds();
        boolean invalidStateTransition = false;
        switch (resourceStateParams.getNewState()) {

            // Leaving from available to state 1 drops the resource from the logged-in total and
            // from each ESD's resource count.
            case Resource.LOGOFF_STATE:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(1);
                // This runs before setLastStateChangeTime overwrites the previous change time with
                // currentTime.
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumLoggedInResources();
                    overallIAQStats.decrementNumAvailResources();
                }

                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        eIAQStats.decrementNumResources();
                        eIAQStats.decrementNumAvailResources();
                    }
                }
                break;

            case Resource.UNAVAILABLE_STATE:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(2);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {


                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumUnavailResources();


                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of unavailable resources
                        // including reason code
                        eIAQStats.decrementNumAvailResources();
                        // The new reason code is read from rIAQStats, so it must already be set
                        // there by the caller.
                        eIAQStats.incrementNumUnavailResources(rIAQStats.
                                getRsrcCurrentStateReasonCode());
                    }
                }
                break;

            case Resource.IN_SESSION_STATE:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(4);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumInSessionResources();
                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of in session resources
                        eIAQStats.decrementNumAvailResources();
                        eIAQStats.incrementNumInSessionResources();
                    }
                }
                break;

            case Resource.RESERVED_STATE:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(9);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumSelectedResources();
                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);

                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of selected resources
                        eIAQStats.decrementNumAvailResources();
                        eIAQStats.incrementNumSelectedResources();
                    }
                }
                break;

            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    /**
     * This dispatches on the new state when the old state is unavailable. It returns true, with
     * nothing changed, for any state not listed.
     */
    private boolean processForOldStateUnavailable(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        boolean invalidStateTransition = false;
        switch (resourceStateParams.getNewState()) {
            case Resource.LOGOFF_STATE:
                updateStatisticsOnLogOutAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;

            case Resource.AVAILABLE_STATE:
                updateStatisticsOnReadyAfterNotReadyState(resourceStateParams,
                        rIAQStats);
                break;
            case Resource.UNAVAILABLE_STATE:
                updateStatisticsOnUnavailableAfterUnavailableState(
                        resourceStateParams, rIAQStats);
                break;
            case Resource.IN_SESSION_STATE:
                updateStatisticsOnTalkingAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case Resource.WORK_STATE:
                updateStatisticsOnWorkAfterNotReadyState(resourceStateParams,
                        rIAQStats);
                break;
            case Resource.RESERVED_STATE:
                updateStatisticsOnReservedAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case Resource.IN_SESSION_PENDING_WORK_STATE:
                updateStatisticsOnTalkingPendingWorkAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
                updateStatisticsOnTalkingPendingNotReadyAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    /**
     * Only the ESD reason-code buckets move here: the old code comes from the params and the new
     * one from rIAQStats. Overall totals, resource state and times are left unchanged.
     */
    private void updateStatisticsOnUnavailableAfterUnavailableState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of unavailable resources including reason code
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumUnavailResources(rIAQStats.
                        getRsrcCurrentStateReasonCode());
            }
        }
    }

    private void updateStatisticsOnWorkAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(8);
        updateNotReadyStatistics(currentTime, rIAQStats);
        // This is the only transition in this class that records the last work time.
        rIAQStats.setLastWorkTime(currentTime);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumWorkResources();
        }
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumWorkResources();
            }
        }
    }

    private void updateStatisticsOnReservedAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(9);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumSelectedResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including reason code
                // increment number of selected resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                // Reserved state 9 is counted as selected.
                eIAQStats.incrementNumSelectedResources();
            }
        }
    }

    private void updateStatisticsOnTalkingPendingNotReadyAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        // State 5 is counted as in session, the same as 4 and 7.
        rIAQStats.setResourceState(5);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment in session number of resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnTalkingPendingWorkAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        // State 7 is counted as in session, the same as 4 and 5.
        rIAQStats.setResourceState(7);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ Stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();


        }

        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of sessions
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnTalkingAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(4);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();


        }
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment in session resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnReadyAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(3);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumAvailResources();


        }
        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of available resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumAvailResources();
            }
        }
    }

    /**
     * Logging out from unavailable removes the resource from the logged-in total and from each
     * ESD's resource count, using the old reason code.
     */
    private void updateStatisticsOnLogOutAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(1);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumLoggedInResources();
            overallIAQStats.decrementNumUnavailResources();


        }
        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // decrement number of resources
                // decrement number of unavailable resources
                eIAQStats.decrementNumResources();
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
            }
        }
    }

    /**
     * Only the move to state 2 is accepted from log off. Any other new state returns true with
     * nothing changed.
     */
    private boolean processForOldStateLogOff(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        boolean invalidStateTransition = false;

        long currentTime = resourceStateParams.getCurrentTime();
        switch (resourceStateParams.getNewState()) {
            case Resource.UNAVAILABLE_STATE:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(2);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {


                    // This is a login, so the logged-in total and each ESD's resource count both
                    // rise by one.
                    overallIAQStats.incrementNumLoggedInResources();
                    overallIAQStats.incrementNumUnavailResources();


                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                        Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // this is a login
                        // increase in number of resources
                        // increase in number of unavailable resources to reason code
                        eIAQStats.incrementNumResources();
                        eIAQStats.incrementNumUnavailResources(rIAQStats.
                                getRsrcCurrentStateReasonCode());
                    }
                }
                break;

            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void esdAdded(EsdEvent event) {
        EsdAddedEvent eEvent = (EsdAddedEvent) event;
        int esdId = eEvent.getEsdID();
        String esdName = eEvent.getEsdName();
        Vector resourceIds = eEvent.getRsrcList();



        int esdType = event.getEsdType();
        // Non-VOICE ESDs are ignored completely: no table entry, no counters, no publish.
        if (esdType != CsqType.VOICE.getType()) {
            rtdmLog.debug("Ignoring ESDAddedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        rtdmLog.debug("esdAdded - ESD: " + esdId);


        EsdIAQStats esdIAQStats = new EsdIAQStats(esdId, esdName, resourceIds);
        // The service level is scaled by 1000, so 20 becomes 20000. The long literal keeps the
        // product in long arithmetic.
        esdIAQStats.setServiceLevel(eEvent.getCsqData().getServiceLevel() * 1000L);
        
        // put returns null only for a new ESD id. Re-adding an existing ESD replaces its stats
        // without counting it twice in the overall ESD total.
        if (esdIAQTable.put(esdId, esdIAQStats) == null) {
            overallIAQStats.incrementNumEsds();
        }

        // Check who is in that ESD.
        int nResourcesLoggedIn = 0;
        for (int i = 0; i < resourceIds.size(); i++) {
            ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceIds.elementAt(i));
            if (rIAQStats == null) { // The ESD add event arrived before the resource add event.
                // This creates a placeholder named "Unknown", stamped with the event time, so the
                // resource can still be linked to this ESD and counted below.
                long currentTime = eEvent.getTime().getTime();
                String resourceId = (String) resourceIds.elementAt(i);
                String resourceName = "Unknown";
                rtdmLog.debug("EsdAdded - resource: " + resourceId + " EsdAdded occured before RsrcAdded : Correcting");
                resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId,
                        resourceName, currentTime));
                rIAQStats = resourceIAQMap.get(resourceIds.elementAt(i));
            }
            if (rIAQStats != null) {



                // Any state above 1 counts as logged in. This tally replaces the ESD's resource
                // count at the end, so an ESD added late still reflects the resources already
                // logged in.
                if (rIAQStats.getResourceState() > 1) {
                    nResourcesLoggedIn++;
                }


                // Only a resource not yet linked to this ESD is added, counted and republished, so
                // a repeated add for the same pair changes nothing. Agents added during
                // initialisation are linked but not counted as added.
                if (!rIAQStats.getEsdList().contains(esdId)) {
                    if (!eEvent.isEventDuringInit()) {
                        esdIAQStats.incrementNumAgentsAdded();
                    }
                    rIAQStats.addEsdToList(esdId);

                    boolean resourceCheck = this.isResourceLoggedIn(rIAQStats.getResourceId());
                    List<AgentVoiceCSQNameStats> avcStats = this.getVoiceCSQName(esdId);
                    this.publishVoiceCSQDetails(rIAQStats,avcStats,RTRJMSOperationType.UPDATE.getOperation(),resourceCheck);
                }

                
                //Update ESD stats based on ResourceAdd
                if (rIAQStats.getResourceState() == Resource.AVAILABLE_STATE) {
                    // Each state feeds exactly one ESD bucket: 3 is available, 2 is unavailable by
                    // reason code, 4, 5, 6 and 7 are in session, 9 is selected and 8 is work.
                    // State 1 and any unlisted state add to none of them.
                    esdIAQStats.incrementNumAvailResources();
                } else if (rIAQStats.getResourceState() == Resource.UNAVAILABLE_STATE) {
                    esdIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());

                } else if (rIAQStats.getResourceState() == Resource.IN_SESSION_STATE || rIAQStats.getResourceState() == Resource.IN_SESSION_PENDING_WORK_STATE
                        || rIAQStats.getResourceState() == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE || rIAQStats.getResourceState() == Resource.IN_SESSION_PENDING_LOGOFF_STATE) {
                    esdIAQStats.incrementNumInSessionResources();
                } else if (rIAQStats.getResourceState() == Resource.RESERVED_STATE) {
                    esdIAQStats.incrementNumSelectedResources();

                } else if (rIAQStats.getResourceState() == Resource.WORK_STATE) {
                    esdIAQStats.incrementNumWorkResources();
                }
            }
        }
        // This overwrites the count rather than adding to it, so earlier increments on this new
        // stats object do not carry over.
        esdIAQStats.setNumResources(nResourcesLoggedIn);
        //publish the updated CSQ to JMS
        this.publishUpdateCSQ(esdIAQStats, esdIAQStats.getEsdName());

    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void esdDeleted(EsdEvent event) {
        EsdDeletedEvent eEvent = (EsdDeletedEvent) event;
        int esdId = eEvent.getEsdID();

        int esdType = event.getEsdType();
        // Non-VOICE ESDs were never stored by esdAdded, so there is nothing to remove for them.
        if (esdType != CsqType.VOICE.getType()) {
            rtdmLog.debug("Ignoring ESDDeletedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        rtdmLog.debug("esdDeleted - ESD: " + esdId);

        EsdIAQStats esdIAQStats = esdIAQTable.get(esdId);
        // An ESD that is not in the table leaves the stats untouched and publishes nothing.
        if (esdIAQStats == null) {
            return;
        }
        EsdContacted esdContacted;
        Integer contactId;
        ContactIAQStats cIAQStats;
        Enumeration e = esdIAQStats.getAssociatedContacts().keys();
        while (e.hasMoreElements()) {
            contactId = (Integer) e.nextElement();
            // An outbound contact's stats live in the campaign table; a contact in neither is
            // skipped.
            cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                cIAQStats = CampaignIAQStats.getContactIAQTable().get(contactId);
            }
            esdContacted = cIAQStats == null ? null : cIAQStats.getContactedEsd(esdId);
            if (esdContacted != null) {
                // The contact record is only flagged, not removed, so the contact keeps its stats
                // after its ESD goes away.
                esdContacted.setActOnEvents(false);
             }
        }

        //Delete the ESD from  CSQ Table 
        int esdIdInt = Integer.valueOf(esdId);
        // The names are gathered while the ESD entry still exists in esdIAQTable, before the
        // removal below.
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = getVoiceCSQName(esdIdInt);
        // The overall ESD total is decremented, and the deletion published, only when this call
        // actually removed the entry.
        if (esdIAQTable.remove(esdId) != null) {
            overallIAQStats.decrementNumEsds();
            //publish csq deletion 
            this.publishDeleteOfCSQ(esdIAQStats);
        }
        //Delete from resourceStats
        Vector resourceIds = eEvent.getRsrcList();
        // A null resource list skips the per-resource publish. The ESD itself is still removed
        // above.
        if (resourceIds != null) {
            boolean remove = true;
            this.publishDeleteOfCSQforResources(resourceIds, agentVoiceCSQNames, remove, esdIdInt);
        }

    }

  /**
   * Only resources whose ESD list contains esdId are published. With remove set, the ESD is also
   * dropped from each such resource's list.
   */
  private void publishDeleteOfCSQforResources(Vector resourceIds, List<AgentVoiceCSQNameStats> agentVoiceCSQNames, boolean remove, int esdId)
  {
    for (int i = 0; i < resourceIds.size(); i++)
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));

      if(rIAQStats != null){
        if(rtdmLog.isEnabled(XDEBUG5))
          rtdmLog.debug(XDEBUG5, "LiveData: publishDeleteOfCSQforResources rIAQStats.getEsdList(): " +
              rIAQStats.getEsdList());

        if(rIAQStats.getEsdList().contains(esdId)){
          boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
          publishVoiceCSQDetails(rIAQStats, agentVoiceCSQNames, RTRJMSOperationType.DELETE.getOperation(), resourceCheck);
          if (remove) {
            rIAQStats.removeEsdFromList(esdId);
          }
        }
      }
    }
  }

  /**
   * Only logged-in resources that still hold this ESD get an UPDATE.
   */
  private void publishUpdateOfCSQforResources(Vector resourceIds, int esdIdInt)
  {
    for (int i = 0; i < resourceIds.size(); i++)
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));
      if(rIAQStats != null){
        if(rIAQStats.getEsdList().contains(esdIdInt) && isResourceLoggedIn(rIAQStats.getResourceId())){
          boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
          publishVoiceCSQDetails(rIAQStats, getVoiceCSQName(esdIdInt), RTRJMSOperationType.UPDATE.getOperation(), resourceCheck);
        }
      }
    }
  }

  private void publishDeleteOfCSQ(EsdIAQStats esdIAQStats)
  {
    publishDeleteCSQ(esdIAQStats, esdIAQStats.getEsdName());

    // The agent-CSQ DELETE is sent only when the CSQ has resources.
    if (esdIAQStats.getResourceIds() != null && esdIAQStats.getResourceIds().size() > 0){
      publishDeleteAgentCSQ(esdIAQStats, esdIAQStats.getEsdName());
    }
  }

  private void handleRenameOfCSQ(EsdIAQStats esdIAQStats, String newCsqName)
  {
    if(rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: handleRenameOfCSQ - ESD oldName: " + esdIAQStats.getEsdName() +
                    ", newCsqName: " + newCsqName);

    // The order matters. Clients first get DELETEs under the old name, then the name is replaced,
    // then UPDATEs go out under the new name.
    publishDeleteOfCSQ(esdIAQStats);
    // Fetched while the old name is still set on the stats.
    List<AgentVoiceCSQNameStats> agentVoiceCSQNames = getVoiceCSQName(esdIAQStats.getEsdId());
    // The remove flag is false because a rename keeps every resource assigned to this ESD.
    publishDeleteOfCSQforResources(esdIAQStats.getResourceIds(), agentVoiceCSQNames, false, esdIAQStats.getEsdId());
    esdIAQStats.setEsdName(newCsqName);
    publishUpdateCSQ(esdIAQStats, newCsqName);
    // Agent-level updates are skipped when nobody on the CSQ is logged in.
    if (esdIAQStats.nResourcesLoggedIn > 0) {

      if(rtdmLog.isEnabled(XDEBUG5))
        rtdmLog.debug(XDEBUG5, "LiveData: handleRenameOfCSQ - ESD oldName: " + esdIAQStats.getEsdName() +
                      ", nResourcesLoggedIn: " + esdIAQStats.nResourcesLoggedIn);

      publishUpdateAgentCSQ(esdIAQStats, newCsqName);
      publishUpdateOfCSQforResources(esdIAQStats.getResourceIds(), esdIAQStats.getEsdId());
    }
  }

  private void publishUpdateAgentCSQ(EsdIAQStats esdIAQStats, String csqName)
  {
    publishUpdateAgentCSQForResourceIds(esdIAQStats, csqName, esdIAQStats.getResourceIds());
  }

  private void publishUpdateAgentCSQForResourceIds(EsdIAQStats esdIAQStats, String csqName, Vector resourceIds)
  {
    List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList();

    // The UPDATE carries just the logged-in subset of the given ids.
    AgentCSQStatsJMSWrapper agentCSQStatsWraper = createAgentCSQStats(esdIAQStats,
        RTRJMSOperationType.UPDATE.getOperation(),getLoggedInResources(resourceIds));

    agentCSQStatsWraperList.add(agentCSQStatsWraper);

    String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishAgentCSQ:: sending UPDATE operation for csq:" + agentCSQStatsJson);

    RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
  }

  private void publishDeleteAgentCSQ(EsdIAQStats esdIAQStats, String csqName)
  {
    publishDeleteAgentCSQForResourceIds(esdIAQStats, csqName, esdIAQStats.getResourceIds());
  }

  private void publishDeleteAgentCSQForResourceIds(EsdIAQStats esdIAQStats, String csqName, Vector resourceIds)
  {
    List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList();


    // Unlike the UPDATE path, the DELETE carries every given id, logged in or not.
    AgentCSQStatsJMSWrapper agentCSQStatsWraper = new AgentCSQStatsJMSWrapper(esdIAQStats.getEsdName(),
        RTRJMSOperationType.DELETE.getOperation(),
        new AgentCSQStats(esdIAQStats.getEsdName(),
        esdIAQStats.getLongestCurrentlyWaitingDuration(),
        esdIAQStats.getNumWaitingContacts(), resourceIds));

    agentCSQStatsWraperList.add(agentCSQStatsWraper);

    String agentCSQStatsJson = JsonSerializer.serialize(agentCSQStatsWraperList);


    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishDeleteAgentCSQ:: sending DELETE operation for csq: " + agentCSQStatsJson);

    RealTimeReportJMSTopicNotifier.notifyAgentCSQStatsTopic(agentCSQStatsJson);
  }

  private void publishUpdateCSQ(EsdIAQStats esdIAQStats, String csqName)
  {

    List<VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = new ArrayList();

    VoiceIAQStatsClientJMSWraper voiceIAQStatsWraper = new VoiceIAQStatsClientJMSWraper(csqName,
        RTRJMSOperationType.UPDATE.getOperation(), getESDIAQStatsClient(esdIAQStats));

    voiceIAQStatsWraperList.add(voiceIAQStatsWraper);

    // The CSQ topic uses serializeExposedFields, while the agent-CSQ topic uses serialize.
    String eIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishCSQ:: sending UPDATE operation for csq:" + eIAQStatsClientJson);

    RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(eIAQStatsClientJson);
  }

  private void publishDeleteCSQ(EsdIAQStats esdIAQStats, String csqName)
  {

    List<VoiceIAQStatsClientJMSWraper> voiceIAQStatsWraperList = new ArrayList();

    VoiceIAQStatsClientJMSWraper voiceIAQStatsWraper = new VoiceIAQStatsClientJMSWraper(csqName,
        RTRJMSOperationType.DELETE.getOperation(), createEsdClient(esdIAQStats));

    voiceIAQStatsWraperList.add(voiceIAQStatsWraper);

    String eIAQStatsClientJson = JsonSerializer.serializeExposedFields(voiceIAQStatsWraperList);

    if (rtdmLog.isEnabled(XDEBUG5))
      rtdmLog.debug(XDEBUG5, "LiveData: publishCSQ:: sending DELETE operation for csq: " + eIAQStatsClientJson);

    // The topic DELETE is sent before the live data client for this name is dropped.
    RealTimeReportJMSTopicNotifier.notifyVoiceIAQStatsTopic(eIAQStatsClientJson);

    // drop the live data client kept under this CSQ name
    liveDataStrategy.deleteClient(csqName, EsdIAQStatsClient.class);
  }

  /**
    <pre>
    Purpose:  Receives & processes ESD-modified events for ESDs that the user wants reported as IAQs (Voice).
    </pre>
  */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void esdModified(EsdEvent event)
  {
    EsdModifiedEvent eEvent = (EsdModifiedEvent) event;
    int esdId = eEvent.getEsdID();
    String esdName = eEvent.getEsdName();
    Vector resourceIds = eEvent.getRsrcList();

    int esdType = event.getEsdType();
    // Only VOICE CSQs are tracked. Other ESD types leave all tables untouched.
    if (esdType != CsqType.VOICE.getType()) {
      rtdmLog.debug("Ignoring ESDModifiedEvent for ESD: " + esdId + " as it is not of type VOICE");
      return;
    }

    rtdmLog.debug("esdModified - ESD: " + esdId + ", ESD name: " + esdName + ", resource IDs: " + resourceIds);

    int nResourcesLoggedIn = 0; // number of logged in resources

    // Resources missing from the map are not counted. Only a state above 1 counts as logged in.
    for ( int i = 0; i < resourceIds.size(); i++ )
    {
      ResourceIAQStats rIAQStats =  resourceIAQMap.get(resourceIds.elementAt(i));

      if(rIAQStats!=null && rIAQStats.getResourceState() > 1)
              nResourcesLoggedIn++;
    }

    EsdIAQStats esdIAQStats = esdIAQTable.get(esdId);

    // Rename handling and resource-list diffing run before the per-resource loop. The loop then
    // only adjusts resource ESD lists and state counters.
    modifyCSQDetails(eEvent, esdName, resourceIds, nResourcesLoggedIn, esdIAQStats);
    if (esdIAQStats == null) return;

    // This is a single-element list, so each resource publish carries only this ESD.
    List<AgentVoiceCSQNameStats> esdList = getVoiceCSQName(esdId);

    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {

      ResourceIAQStats rIAQStats = entry.getValue();

      if(rtdmLog.isEnabled(XDEBUG5))
        rtdmLog.debug(XDEBUG5, "esdModified - ESD: " + esdId + ", ESD name: " + esdName +
                    " rIAQStats.getEsdList(): " + rIAQStats.getEsdList());

      if ( resourceIds.contains(rIAQStats.getResourceId()) ){ //resource added
        // Skipping already-assigned resources keeps the counters below from being incremented
        // twice for one resource.
        if (rIAQStats.getEsdList().contains(esdId)) // resource already assigned
          continue;

        rIAQStats.addEsdToList(esdId);
        boolean resourceCheck = isResourceLoggedIn(rIAQStats.getResourceId());
        publishVoiceCSQDetails(rIAQStats, esdList, RTRJMSOperationType.UPDATE.getOperation(), resourceCheck);

        esdIAQStats.incrementNumAgentsAdded();
        //add resource to EsdIAQStats based on resource state
        switch(rIAQStats.getResourceState())
        {
          case Resource.UNAVAILABLE_STATE:
            esdIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
            break;
          case Resource.AVAILABLE_STATE:
            esdIAQStats.incrementNumAvailResources();
            break;
          case Resource.IN_SESSION_STATE:
          case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
          case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
          case Resource.IN_SESSION_PENDING_WORK_STATE:
            esdIAQStats.incrementNumInSessionResources();
            break;
          case Resource.WORK_STATE:
            esdIAQStats.incrementNumWorkResources();
            break;
          case Resource.RESERVED_STATE:
            esdIAQStats.incrementNumSelectedResources();
            break;
        }
      }
      else { // resource removed
        if (rIAQStats.getEsdList().contains(esdId))
        {
          // The DELETE is sent before the ESD leaves the resource's list, and it is sent whatever
          // the login state.
          publishVoiceCSQDetails(rIAQStats, esdList, RTRJMSOperationType.DELETE.getOperation(), true);

          rIAQStats.removeEsdFromList(esdId);
          esdIAQStats.incrementNumAgentsRemoved();
          // remove resource from EsdIAQStats based on resource state
          switch(rIAQStats.getResourceState())
          {
            case Resource.UNAVAILABLE_STATE:
              esdIAQStats.decrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());
              break;
            case Resource.AVAILABLE_STATE:
              esdIAQStats.decrementNumAvailResources();
              break;
            case Resource.IN_SESSION_STATE:
            case Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE:
            case Resource.IN_SESSION_PENDING_LOGOFF_STATE:
            case Resource.IN_SESSION_PENDING_WORK_STATE:
            	esdIAQStats.decrementNumInSessionResources();
            	break;
            case Resource.WORK_STATE:
            	esdIAQStats.decrementNumWorkResources();
            	break;
            case Resource.RESERVED_STATE:
            	esdIAQStats.decrementNumSelectedResources();
            	break;
          }
        }
      }
    }
  }

  private void modifyCSQDetails(EsdModifiedEvent eEvent, String esdName, Vector resourceIds,
                                int nResourcesLoggedIn, EsdIAQStats esdIAQStats)
  {
    // An ESD with no stats entry is ignored here.
    if (esdIAQStats != null) {
      // A null name in the event means no rename.
      if (esdName != null && !esdName.equals(esdIAQStats.getEsdName())) {
        handleRenameOfCSQ(esdIAQStats, esdName);
      }

      // Both sides are copied so the set arithmetic below does not change the stored list or the
      // event's list. For example, stored {a,b,c} and event {b,c,d} leave unchanged {b,c}, deleted
      // {a} and new {d}.
      Vector deletedResourceIds = (esdIAQStats.getResourceIds() == null) ?
          new Vector() : new Vector(esdIAQStats.getResourceIds());
      Vector newResourceIds = (resourceIds == null) ?
          new Vector() : new Vector(resourceIds);

      Vector unchangedResourceIds = new Vector(deletedResourceIds);
      unchangedResourceIds.retainAll(newResourceIds);

      deletedResourceIds.removeAll(unchangedResourceIds);
      newResourceIds.removeAll(unchangedResourceIds);

      if (deletedResourceIds.size() > 0) {
        publishDeleteAgentCSQForResourceIds(esdIAQStats, esdName, deletedResourceIds);
      }
      // The event's own vector is stored, not the copy made above.
      esdIAQStats.setResourceIds(resourceIds);
      // skip publishing agent updates in case resource is logged out and one more resource is added
      if (newResourceIds.size() > 0 && nResourcesLoggedIn > 0 && nResourcesLoggedIn != esdIAQStats.nResourcesLoggedIn) {
        publishUpdateAgentCSQForResourceIds(esdIAQStats, esdName, newResourceIds);
      }
      // The stored count is replaced after the comparison above, so it must stay below that check.
      esdIAQStats.setNumResources(nResourcesLoggedIn);
      // The service level is scaled by 1000, so 20 becomes 20000. The long literal keeps large
      // values from overflowing int.
      esdIAQStats.setServiceLevel(eEvent.getCsqData().getServiceLevel() * 1000L);
    }
  }

  /**
   * esdsModified
   *
   *
   * @param event The Event object encapsulating current ESD data values.
   */
  @Override
  public void esdsModified(EsdEvent event)
  {
    // don't care
  }

  /**
   * rsrcAdded
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcAdded(RsrcEvent event)
  {
    // The event time becomes the creation time of a new resource entry.
    long currentTime = event.getTime().getTime();
    RsrcAddedEvent rEvent = RsrcAddedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    String resourceName = rEvent.getRsrcName();

    rtdmLog.debug("rsrcAdded - resource: " + resourceId + ", resource name: " + resourceName);

    // An existing entry keeps its ESD list and state. Only its name is refreshed.
    if (!resourceIAQMap.containsKey(resourceId))
      resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
    else {
    	syncResourceIAQTable(resourceId,resourceName);
    }
  }

  /**
   * rsrcsAdded
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsAdded(RsrcEvent event)
  {
    long currentTime = event.getTime().getTime();
    RsrcsAddedEvent rEvent = RsrcsAddedEvent.class.cast(event);

    Agent agents[] = rEvent.getAgents();

    for (int i = 0; i < agents.length; i++)
    {
      String resourceId = agents[i].getID();
      String resourceName = agents[i].getName();

      rtdmLog.debug("rsrcsAdded - resource: " + resourceId + ", resource name: " + resourceName);

      if (!resourceIAQMap.containsKey(resourceId))
      {
        resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
      }
      else
      { // make sure we have the agent name synced up with the Agent object.
        syncResourceIAQTable(resourceId,resourceName);
      }
    }
  }

  /**
   * This expects an entry for resourceId. Callers check containsKey first, under the same lock.
   */
  synchronized private void syncResourceIAQTable(String resourceId, String resourceName) {

        rtdmLog.debug(
                "SynchronizeResourceIAQTable - resource name corrected for : " + resourceId +
                ", resource name: " + resourceName);
        ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
        rIAQStats.setResourceName(resourceName);
  }

  /**
   * rsrcDeleted
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  public void rsrcDeleted(RsrcEvent event)
  {
    RsrcDeletedEvent rEvent = RsrcDeletedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    // ConcurrentHashMap rejects null keys, so a null id is skipped rather than removed.
    if (resourceId != null)
      resourceIAQMap.remove(resourceId);
    rtdmLog.debug("Resource " + resourceId + " deleted. RsrcsDeletedEvent ID " + rEvent.getID());
  }

  /**
   * rsrcsDeleted
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsDeleted(RsrcEvent event)
  {
    RsrcsDeletedEvent rEvent = (RsrcsDeletedEvent)event;

    Agent agents[] = rEvent.getAgents();

      for (int i = 0; i < agents.length; i++) {
        String resourceId = agents[i].getID();

        // Same null guard as in rsrcDeleted, applied per agent.
        if (resourceId != null) {
          resourceIAQMap.remove(resourceId);
        }
        rtdmLog.debug("Resource " + resourceId + " deleted. RsrcsDeletedEvent ID " + rEvent.getID());
      }

  }

  /**
   * rsrcModified
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcModified(RsrcEvent event)
  {
    RsrcModifiedEvent rEvent = RsrcModifiedEvent.class.cast(event);
    String resourceId = rEvent.getRsrcID();
    String resourceName = rEvent.getRsrcName();

    rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);

    ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);

    // Modifications for resources never added are ignored, not inserted.
    if (rIAQStats != null)
      rIAQStats.setResourceName(resourceName);
  }

  /**
   * rsrcsModified
   *
   *
   * @param event The Event object encapsulating current resource data values.
   */
  @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"}, justification = "Cast to proper event")
  synchronized public void rsrcsModified(RsrcEvent event)
  {
    RsrcsModifiedEvent rEvent = (RsrcsModifiedEvent)event;
    Agent agents[] = rEvent.getAgents();

    for (int i = 0; i < agents.length; i++)
    {
      String resourceId = agents[i].getID();
      String resourceName = agents[i].getName();

      rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);

      ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);

      if (rIAQStats != null)
        rIAQStats.setResourceName(resourceName);
    }
  }

  /**
   * returns a reference to the map of contact IAQ statistics.
   *
   * @return Map - reference to the map of contact IAQ statistics.
   */
  synchronized public Map<Integer, ContactIAQStats> getContactIAQTable()
  {
    // This returns the live map itself, so callers see later changes made by the handlers.
    return contactIAQTable;
  }

  synchronized public boolean doesRsrcExist(String rsrcId)
  {
    // This reflects only resources seen through add events and not yet deleted.
    return resourceIAQMap.containsKey(rsrcId);
  }

    /** Walks through the contact tables of this manager and of the
     *  CampaignIAQStats and returns the queued, unhandled and still
     *  connected contact (other than the given one) that was created
     *  the earliest, or null if there is none.
     */
    private synchronized ContactIAQStats 
        findLongestCurrentlyWaitingContact(ContactIAQStats c) {
        // Find the contact with the longest currently waiting
        long currentTime = System.currentTimeMillis();
        // Starting at 0 with a strict comparison means a contact created in this very millisecond
        // is never picked, and ties keep the first one met; null is returned when nothing
        // qualifies.
        long longestCurrentlyWaiting = 0;
        ContactIAQStats longestContact = null;

        // check longest waiting contact among all contacts
        // known to this manager
	for (ContactIAQStats  cIAQStats: contactIAQTable.values()) {
            // The given contact is excluded so a caller can find the next candidate when that
            // contact stops waiting.
            if (cIAQStats == c) continue;
            
            if (cIAQStats.getIsHandled()) continue;

            if (!cIAQStats.isQueued()) continue;

            if (cIAQStats.getIsDisconnected()) continue;

            long waitDuration = currentTime - cIAQStats.getTimeCreated();

            if (waitDuration > longestCurrentlyWaiting) {
                longestCurrentlyWaiting = waitDuration;
                longestContact = cIAQStats;
            }
        }
            
        // Now also check from the campaign iaq stats
        Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
	// This loop reads the campaign table through a local that shadows the field of the same name.
	for (ContactIAQStats  cIAQStats: contactIAQTable.values()) {
            if (cIAQStats == c) continue;
            
            if (cIAQStats.getIsHandled()) continue;

            if (!cIAQStats.isQueued()) continue;

            if (cIAQStats.getIsDisconnected()) continue;

            long waitDuration = currentTime - cIAQStats.getTimeCreated();

            if (waitDuration > longestCurrentlyWaiting) {
                longestCurrentlyWaiting = waitDuration;
                longestContact = cIAQStats;
            }
        }

        return longestContact;
    }

    /* PUBLIC METHODS (Other than those specified by interfaces) ***/

    /**
     * Given an esdName, loops through all the current esd names
     * to return the esd ID.
     *
     * @param esdName The name of an ESD
     * @return The esd ID or -1 for an error.
     */
    public int getEsdId(String esdName) {
        //loop through to find EsdIAQStats with matching esdName
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            // Returns the first match in map order, so with duplicate names the id picked is not
            // fixed; a null name never matches.
            if (eIAQStats.getEsdName().equals(esdName)) {
                return eIAQStats.getEsdId();
            }
        }
        return -1;
    }

    /**
     * Retrieves an EsdIAQStatsClient object for the given esd name.
     * @param esdName The name of an ESD
     * @return An EsdIAQStatsClient object containing the tracking
     * data or null if it could not be found.
     */
    public synchronized EsdIAQStatsClient getEsdIAQStatsClient(String esdName) {
        //loop through to find EsdIAQStats with matching esdName
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            if (eIAQStats.getEsdName().equals(esdName)) {
                // Copies the stored longest-current-wait as is; only the all-ESD and voice paths
                // recompute it first.
                EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);
                return esdStatsClt;
            }
        }
        return null;
    }

    /**
     * Retrieves an EsdIAQStatsClient object for the given esdId.
     * @param i The id of an ESD
     * @return An EsdIAQStatsClient object containing the tracking
     * data or null if it could not be found.
     */
    public synchronized EsdIAQStatsClient getEsdIAQStatsClient(Integer i) {
        EsdIAQStats eIAQStats = esdIAQTable.get(i);
        if (eIAQStats != null) {
            // Same as the name lookup: the stored longest-current-wait is copied without
            // recomputing.
            EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);
            return esdStatsClt;
        }
        return null;
    }

    /**
     * Retrieves an OverallIAQStatsClient object. This object
     * tracks statistics across all the ESDs associated with
     * this IAQDataManager.
     * @return An OverallIAQStatsClient containing the tracking
     * data.
     */
    public synchronized OverallIAQStatsClient getOverallIAQStatsClient() {
        long currentTime = System.currentTimeMillis();
        if (longestCurrentlyWaitingContact == null) {
          overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
        }
        else {
          // The duration is derived at read time from the creation time, e.g. a contact created 90
          // s before this call reports 90000; with no such contact it reports 0.
          overallIAQStats.setLongestCurrentlyWaitingDuration(currentTime - longestCurrentlyWaitingContact.getTimeCreated());
        }
        OverallIAQStatsClient overallStatsClient = 
            new OverallIAQStatsClient(overallIAQStats.getNumEsds(),
                                        overallIAQStats.getNumLoggedInResources(),
                                        overallIAQStats.getNumInSessionResources(),
                                        overallIAQStats.getNumAvailResources(),
                                        overallIAQStats.getNumUnavailResources(),
                                        overallIAQStats.getNumWorkResources(),
                                        overallIAQStats.getNumSelectedResources(),
                                        overallIAQStats.getNumTotalContacts(),
                                        overallIAQStats.getNumHandledContacts(),
                                        overallIAQStats.getNumAbandonedContacts(),
                                        overallIAQStats.getAvgTalkDuration(),
                                        overallIAQStats.getLongestTalkDuration(),
                                        overallIAQStats.getAvgWaitDuration(),
                                        overallIAQStats.getLongestWaitDuration(),
                                        overallIAQStats.getLongestCurrentlyWaitingDuration(),
                                        overallIAQStats.getNumWaitingContacts(),
                                        overallIAQStats.getNumOutboundPreviewedContacts(),
                                        overallIAQStats.getNumOutboundConnectedContacts(),
                                        overallIAQStats.getNumOutboundActiveContacts(),
                                        overallIAQStats.getNumOutboundTimedOutContacts(),
                                        overallIAQStats.getNumOutboundOfferedContacts(),
                                        overallIAQStats.getNumOutboundAcceptedContacts(),
                                        overallIAQStats.getNumOutboundRequestedCallback(),
                                        overallIAQStats.getNumOutboundVoiceCalls(),
                                        overallIAQStats.getNumOutboundAnsweringMachine(),
                                        overallIAQStats.getNumOutboundInvalidNumber(),
                                        overallIAQStats.getNumOutboundRejectedContacts(),
                                        overallIAQStats.getNumOutboundClosedContacts(),
                                        overallIAQStats.getAvgOutboundTalkDuration(),
                                        overallIAQStats.getLongestOutboundTalkDuration());

        return overallStatsClient;
    }

    /**
     * Retrieves ALL the waiting contacts info in all the ESDs
     * associated with this IAQRealTimeDataManager 
     * @return A hashtable containing a list of waiting contact info
     * objects keyed to the original icdContactId.
     */
    public synchronized Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> getOverallWaitingContactsInfoStatsClient() {
        long currentTime = System.currentTimeMillis();

        Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> result = 
            new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();

        // Loop through Contact IDs
        Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
        Enumeration e = waitingContacts.keys();

        while(e.hasMoreElements()) {
	    // Keys are id strings; the MismatchCounter value carries the int id that the Integer-keyed
	    // stats table needs.
	    String ctIDStr = (String) e.nextElement();
            // Records are keyed by this id; for conference-to-RP contacts it is replaced below by
            // the original contact's ICD id, so both legs land in the same list under one key.
            String origCtIDStr = new StringBuffer(ctIDStr).toString();
            MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctIDStr); 
	    int ctIdInt = mc.getContactId();
	    rtdmLog.debug(XDEBUG5,
	    	"getOverallWaitingContactInfo - Integer ContactId: " + ctIdInt );
            ContactIAQStats cIAQStats = contactIAQTable.get(ctIdInt);
	    if (cIAQStats == null) {
		rtdmLog.debug(XDEBUG5, 
	       	"getOverallWaitingContactsInfo - ContactIAQTable null for ct: "
			+ ctIdInt);
            	// A contact with no stats gets a placeholder record with position -1 and is keyed
            	// by its own id, since no original id can be found without stats.
            	WaitingContactsInfoStatsClient wCtsInfo =
            	   	new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
		if (!result.containsKey(ctIDStr)) {
		   ArrayList<WaitingContactsInfoStatsClient> waitingInfos = 
			new ArrayList<WaitingContactsInfoStatsClient>();
		   waitingInfos.add(wCtsInfo);
	           result.put(ctIDStr, waitingInfos);
		}
		else {
		   ArrayList<WaitingContactsInfoStatsClient> waitingInfos = result.get(ctIDStr);
		   waitingInfos.add(wCtsInfo);
	           result.put(ctIDStr, waitingInfos);
		}
		continue;
	    }

	    if (cIAQStats.getIsConfToRPContact()) {
	    	rtdmLog.debug(XDEBUG5,
	    	  "getOverallWaitingContactsInfo - getIsConfToRPcontact is true, " +
		  "setting origCT: " + cIAQStats.getOriginalContactId());
		
	        int ctIDInt = 0;
		ctIDInt = cIAQStats.getOriginalContactId();

		Contact contact = ContactMgr.getRmCmContact(ctIDInt);
		if (contact != null) {
			origCtIDStr = 		
	    		   contact.getICDContactIDStr();
		} else {
	    	rtdmLog.debug(XDEBUG5,
	    	  "getOverallWaitingContactsInfo - original RmCm Contact is null");
		}
            }

            Vector esdContacted = cIAQStats.getContactedEsds();
            // Builds the contacted ESD names as e.g. "[Sales,Support]", with a comma only between
            // names.
            StringBuffer contactedEsds = new StringBuffer("[");

            long totalWaitingTime = 0;
	    long totalExpectedWaitTime = 0;
            int noOfESDContacted = esdContacted.size();
	    boolean isAliveInProvider = false;

                for (int i = 0; i < noOfESDContacted; i++) {
                    int esdId = ((EsdContacted)esdContacted.elementAt(i)).getEsdId();
                    if (esdId == -1) {
                        rmcmLog.debug(XDEBUG5, 
			   "getOverallWaitingContactsInfo - null esd");
                        // One contacted ESD with id -1 ends the whole call with an empty table, so
                        // records already gathered for other contacts are dropped as well.
                        return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
                    }
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats == null) {
                        rmcmLog.debug(XDEBUG5, 
			      "getOverallWaitingContactsInfo - " + 
			      "EsdIAQStats null for CSQ ID: " + esdId);
                        // Likewise, a contacted ESD with no entry in esdIAQTable makes the whole
                        // call return an empty table rather than skipping this contact.
                        return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
                    } else {
                        String esdName = eIAQStats.getEsdName();

			EsdICDReportingObject repObj = new EsdICDReportingObject();
		        // The lookup uses the same id on every pass of this loop, so either every
		        // contacted ESD adds its expected wait or none does, and the average below stays
		        // over like terms.
		        Contact rmcmct = ContactMgr.getRmCmContact(origCtIDStr);
		        com.cisco.contact.Contact ct = null;
		        if (rmcmct != null) {
		           ct = rmcmct.getAppContact();	
			   // The cast requires the application contact to be a CallContact; any other type
			   // throws ClassCastException. Only the last ESD's pass decides the reported flag.
			   isAliveInProvider = 
			     ((CallContact)ct).isContactAliveInProvider();
				totalExpectedWaitTime += 
					repObj.expectedWaitTime(esdName, ct).longValue();
		        }
                        contactedEsds.append(esdName);
                        if (i < (noOfESDContacted - 1)) {
                            contactedEsds.append(",");
                        }
                        // Waits are summed across ESDs, each measured from that ESD's last queue
                        // entry: 40 s in one and 25 s in another give 65000. The entry is looked
                        // up by an id taken from the same contacted list.
                        totalWaitingTime += (currentTime - 
                            cIAQStats.getContactedEsd(esdId).getLastTimeWaited());
                    }
                }

                rtdmLog.debug(XDEBUG5,
				"getOverallWaitingContactsInfo: sending data - [Record " + result.size()
            			+": " + 
				origCtIDStr + "," + 
				contactedEsds.toString() + "]" + "," + 
				cIAQStats.getTimeCreated() + "," + 
				totalWaitingTime + "," + 
				(totalExpectedWaitTime/noOfESDContacted) + "," + 
				isAliveInProvider + "]");

                // Expected wait is averaged over the contacted ESDs, e.g. 30000 and 10000 ms over
                // 2 ESDs gives 20000; the closing bracket is appended only here, after the debug
                // line has printed its own.
                WaitingContactsInfoStatsClient wCtsInfo =
                    new WaitingContactsInfoStatsClient(contactedEsds.append("]").toString(),
                                                       cIAQStats.getTimeCreated(),
                                                       totalWaitingTime,
						       (totalExpectedWaitTime/noOfESDContacted),
						       isAliveInProvider);

		if (!result.containsKey(origCtIDStr)) {
		    ArrayList<WaitingContactsInfoStatsClient> waitingInfos =
							new ArrayList<WaitingContactsInfoStatsClient>();
		    waitingInfos.add(wCtsInfo);
	            result.put(origCtIDStr, waitingInfos);
		}
		else {
		    ArrayList<WaitingContactsInfoStatsClient> waitingInfos = result.get(origCtIDStr);
			waitingInfos.add(wCtsInfo);
	            result.put(origCtIDStr, waitingInfos);
		}
	}
        return result;
    }

    /**
     * Retrieves the EsdIAQStatsClient objects for ALL the esds
     * associated with this IAQRealTimeDataManager 
     * @return A hashtable containing esdIAQStats Client objects.
     */
    public synchronized Hashtable<Integer, EsdIAQStatsClient> getAllEsdIAQStatsClient() {
 	Hashtable<Integer, EsdIAQStatsClient> esdStatsCltTable = 
            new Hashtable<Integer, EsdIAQStatsClient>();
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            // Unlike the single-ESD getters, this path recomputes each ESD's longest current wait
            // before copying, which also updates the stored EsdIAQStats.
            EsdIAQStatsClient esdStatsClt = getESDIAQStatsClient(eIAQStats);
            esdStatsCltTable.put(eIAQStats.getEsdId(), esdStatsClt);
        }
        return esdStatsCltTable;
    }

    private EsdIAQStatsClient getESDIAQStatsClient(EsdIAQStats eIAQStats) {
        //get long current wait duration
        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);

        return esdStatsClt;
    }

    private VoiceCSQStatsClient getVoiceCSQStatsClient(EsdIAQStats eIAQStats) {
        //get long current wait duration
        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        VoiceCSQStatsClient voiceCSQStat =
            new VoiceCSQStatsClient(eIAQStats.getEsdId(),
                                    eIAQStats.getEsdName(),
                                    eIAQStats.getLongestWaitDuration(),
                                    eIAQStats.getLongestCurrentlyWaitingDuration(),
                                    eIAQStats.getNumAvailResources(),
                                    eIAQStats.getNumWaitingContacts());

        return voiceCSQStat;
    }


    /** calculates the longest current wait among the esd's associated contacts */
    private void calculateLongestCurrentlyWaitingDuration(EsdIAQStats eIAQStats) {
        long currentTime = System.currentTimeMillis();
        long longestCurrentlyWaiting = 0;

        Hashtable assocContacts = eIAQStats.getAssociatedContacts();
        Enumeration e1 = assocContacts.elements();
        while(e1.hasMoreElements()) {
            // Values of the associated table are contact ids; a contact found neither here nor in
            // the campaign table is skipped.
            Integer assocContact = (Integer) e1.nextElement();
            ContactIAQStats cIAQStats = contactIAQTable.get(assocContact);
            if (cIAQStats == null) {           
                // check the campaign and see if it exists there 
                cIAQStats = 
                   CampaignIAQStats.getContactIAQTable().get(assocContact);
                if (cIAQStats == null) {
                    // unknown contact: skip it
                    continue;
                }
            }

            EsdContacted ec = cIAQStats.getContactedEsd(
                eIAQStats.getEsdId());
            longestCurrentlyWaiting = calculateLongestCurrentlyWaiting(currentTime, 
                                                                       longestCurrentlyWaiting, 
                                                                       ec);
        }
        // Written even when no associated contact is queued, in which case the ESD reports 0.
        eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);
    }

    /** returns the larger of the given longest wait and the queued wait of ec */
    private long calculateLongestCurrentlyWaiting(long currentTime, 
                                                     long longestCurrentlyWaiting,
                                                     EsdContacted ec) {
        // A null or not-queued entry leaves the running maximum unchanged.
        if (ec != null) {
            if (ec.getIsQueued()) {
                // Queued time is the time already accumulated plus the current stretch, e.g. 20000
                // ms accumulated and last queued 15000 ms ago gives 35000.
                long timeWaiting = ec.getTimeWaiting() + 
                    (currentTime - ec.getLastTimeWaited());
                longestCurrentlyWaiting = 
                    (longestCurrentlyWaiting > timeWaiting) ? 
                    longestCurrentlyWaiting : timeWaiting;
            }
        }
        return longestCurrentlyWaiting;       
    }



    private EsdIAQStatsClient createEsdClient(EsdIAQStats eIAQStats) {

        //create object to be passed out
        EsdIAQStatsClient esdStatsClt = 
            new EsdIAQStatsClient(eIAQStats.getEsdId(), 
                                      eIAQStats.getEsdName(), 
                                      eIAQStats.getNumResources(), 
                                      eIAQStats.getNumTotalContacts(), 
                                      eIAQStats.getNumHandledContacts(), 
                                      eIAQStats.getNumAbandonedContacts(), 
                                      eIAQStats.getNumDequeuedContacts(), 
                                      eIAQStats.getAvgTalkDuration(), 
                                      eIAQStats.getLongestTalkDuration(),
                                      eIAQStats.getAvgWaitDuration(), 
                                      eIAQStats.getLongestWaitDuration(),
                                      eIAQStats.getLongestCurrentlyWaitingDuration(),
                                      eIAQStats.getLongestCurrentlyWaitingCallStartTime(),
                                      eIAQStats.getNumAvailResources(), 
                                      eIAQStats.getNumInSessionResources(), 
                                      eIAQStats.getNumUnavailResources(), 
                                      eIAQStats.getNumWorkResources(), 
                                      eIAQStats.getNumSelectedResources(),
                                      eIAQStats.getNumAgentsAdded(), 
                                      eIAQStats.getNumAgentsRemoved(),
                                      eIAQStats.getNumWaitingContacts(),
                                      eIAQStats.getNumUnavailResReasonMap());

        setSlidingParametersForCSQ(eIAQStats, esdStatsClt);

        return esdStatsClt;
    }



    private void setSlidingParametersForCSQ(EsdIAQStats eIAQStats,
                                            EsdIAQStatsClient esdStatsClt) {


        // Each threshold list must hold index 0 as the low and index 1 as the high value; shorter
        // lists throw IndexOutOfBoundsException.
        List<Integer> abandonedalls = eIAQStats.getAbandonedCallNos();
        esdStatsClt. setNumAbandonedCallsLowThreshold(
                   abandonedalls.get(0).intValue());
        esdStatsClt.setNumAbandonedCallsHighThreshold(
                   abandonedalls.get(1).intValue());


        List<Integer> dequeuedalls = eIAQStats.getDequedCallNos();
        esdStatsClt.setNumDequeuedCallsLowThreshold(
                  dequeuedalls.get(0).intValue());
        esdStatsClt.setNumDequeuedCallsHighThreshold(
                   dequeuedalls.get(1).intValue());

        List<Double> handleDurations = eIAQStats.getAverageHandleDurations();
        esdStatsClt.setNumAverageHandlingTimeLowThreshold(
                  handleDurations.get(0).doubleValue());
        esdStatsClt.setNumAverageHandlingTimeHighThreshold(
              handleDurations.get(1).doubleValue());

        // This list needs four entries: average wait low and high at 0 and 1, SLA percentage low
        // and high at 2 and 3.
        List<Double> waitParams = eIAQStats.getAverageWaitDurationsAndSLAs();
        esdStatsClt.setNumAverageWaitingTimeLowThreshold(
                   waitParams.get(0).doubleValue());
        esdStatsClt.setNumAverageWaitingTimeHighThreshold(
                 waitParams.get(1).doubleValue());
        esdStatsClt.setNumSLAPercentageLowThreshold(
                  waitParams.get(2).doubleValue());
        esdStatsClt.setNumSLAPercentageHighThreshold(
                 waitParams.get(3).doubleValue());
    }



    //now need to run through waiting contacts and return only the
    //informatoin in the contactIAQTable
    public synchronized Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> 
        getCSQWaitingContactsInfoStatsClient(String esdName) {

        // An unknown name yields -1 and an empty table rather than null.
        int id = getEsdId(esdName); 

        long currentTime = System.currentTimeMillis();

        if (id != -1) {
            EsdIAQStats eIAQStats = esdIAQTable.get(id);
            if (eIAQStats != null) {
                Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> result = 
                     new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();

                // Loop through Contact IDs
                Hashtable waitingContacts = eIAQStats.getWaitingContacts();
                Enumeration e = waitingContacts.keys();

                while(e.hasMoreElements()) {
		    String ctIDStr = (String) e.nextElement();
                    String origCtIDStr = new StringBuffer(ctIDStr).toString();
                    MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctIDStr); 
 	            int ctIdInt = mc.getContactId();
		    rtdmLog.debug(XDEBUG5, 
	    	       "getCSQWaitingContactsInfo - Integer contactId: " + ctIdInt );
                    ContactIAQStats cIAQStats = contactIAQTable.get(ctIdInt);
		    if (cIAQStats == null) {
		        rtdmLog.debug(XDEBUG5, 
	       		   "getCSQWaitingContactsInfo - ContactIAQTable null for " +
			    "ct: " + ctIdInt);
            		WaitingContactsInfoStatsClient wCtsInfo =
            	   		new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
                        if (!result.containsKey(ctIDStr)) {
			        ArrayList<WaitingContactsInfoStatsClient> waitingInfos = 
				        new ArrayList<WaitingContactsInfoStatsClient>();
			        waitingInfos.add(wCtsInfo);
                	        result.put(ctIDStr, waitingInfos);
			}
		        else {
			    ArrayList<WaitingContactsInfoStatsClient> waitingInfos = result.get(ctIDStr);
			    waitingInfos.add(wCtsInfo);
	        	    result.put(ctIDStr, waitingInfos);
			}
			continue;
	    	    }

	    	    if (cIAQStats.getIsConfToRPContact()) {
		        rtdmLog.debug(XDEBUG5,
	    	       	   "getCSQWaitingContactsInfo - getIsConfToRPContact is true, "+
		           "setting origCT= " + cIAQStats.getOriginalContactId());
			
	        	int ctIDInt = 0;
		        ctIDInt = cIAQStats.getOriginalContactId();

	        	Contact contact = ContactMgr.getRmCmContact(ctIDInt);
	        	if (contact != null) {
			   origCtIDStr = contact.getICDContactIDStr();
	        	} else {
	    	           rtdmLog.debug(XDEBUG5,
	    	              "getCSQWaitingContactsInfo - original RmCm Contact is null");
	        	}
		    }

		    boolean isAliveInProvider = false;
		    // With no RmCm contact, expected wait stays 0 and position stays -1, matching the
		    // placeholder record.
		    Integer expectedWaitTime = 0;
		    int positionInQueue = -1;
		    EsdICDReportingObject repObj = new EsdICDReportingObject();
                    Contact rmcmct = ContactMgr.getRmCmContact(origCtIDStr);
                    com.cisco.contact.Contact ct = null;
		    if (rmcmct != null) {
                       ct = rmcmct.getAppContact();
		       isAliveInProvider = ((CallContact)ct).isContactAliveInProvider();
		       expectedWaitTime = expectedWaitTime.intValue() + 
				repObj.expectedWaitTime(esdName, ct).intValue();
		       positionInQueue = 
			   repObj.positionInQueue(esdName,ct);
                    }

	            //reads the time from cIAQStats
	            long startTime = cIAQStats.getTimeCreated();
	
                    //current wait time from these
                    long waitTime = (currentTime - 
                        cIAQStats.getContactedEsd(id).getLastTimeWaited());
	
	            rtdmLog.debug(XDEBUG5, 
		       "LiveData: getCSQWaitingContactsInfo: sending data - "+ 
		       "[Record " + result.size() + ": " + 
		       esdName + "," + startTime + "," + waitTime + "," + 
                       expectedWaitTime + "," + positionInQueue + "," +
		       isAliveInProvider + "]");
                    WaitingContactsInfoStatsClient wCtsInfo =
                        new WaitingContactsInfoStatsClient(startTime, 
							   waitTime, 
							   expectedWaitTime, 
						           positionInQueue,
							   isAliveInProvider);
		    // Several waiting entries can map to one original id, so each key holds a list.
		    if (!result.containsKey(origCtIDStr)) {
			    ArrayList<WaitingContactsInfoStatsClient> waitingInfos = 
				        new ArrayList<WaitingContactsInfoStatsClient>();
			    waitingInfos.add(wCtsInfo);
	        	    result.put(origCtIDStr, waitingInfos);
	    	    }
		    else {
			ArrayList<WaitingContactsInfoStatsClient> waitingInfos = result.get(origCtIDStr);
			    waitingInfos.add(wCtsInfo);
	                    result.put(origCtIDStr, waitingInfos);
			}
                }
                return result;
            } else {
                rmcmLog.debug(XDEBUG5, 
                   "getCSQWaitingContactsInfo - EIAQStats not found for CSQ ID: " + id);
                return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
            }
        } else {
            rmcmLog.debug(XDEBUG5, 
               "getCSQWaitingContactsInfo - null esd");
            return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
        }
    }
        


    /**
     * This method could be used by client to clear a call after
     * being selected from a list of currently active contacts
     * @param adminName is String value passed as administrator name.
     * @param implID of the contact to be cleared.
     * @param forceFlag passed on to the contact manager.
     * @return the result of the contact manager's clearCall.
     */
    public synchronized int clearCall(String adminName, String implID, boolean forceFlag){

        // A missing or empty administrator name is only logged and still passed to the contact
        // manager.
        if(adminName == null  || adminName.equalsIgnoreCase("")){
            rtdmLog.debug(XDEBUG5, "clearCall() - Administrator name is null");
        }
        // A null contact id is rejected before the contact manager is reached.
        if(implID == null) {
            throw new NullPointerException("clearCall() - Contact to be cleared is null");
        }

        ContactMgr ctmgr = ContactMgr.instance();
        return(ctmgr.clearCall(adminName, implID, forceFlag));
    }


    public synchronized void setEsdLongestCurrentlyWaiting(String esdName, long currentTime) {
       int i = getEsdId(esdName);
       // A name with no matching ESD does nothing.
       if (i != -1) {
           setEsdLongestCurrentlyWaiting(i, currentTime);
       }
    }
    // holder of contact statistics


   /**
   * Updates the longest currently waiting duration of one ESD.
   * @param esdId Resource esdId
   * @param currentTime Current time system milliseconds
   */
  public synchronized void setEsdLongestCurrentlyWaiting(int esdId, long currentTime) {

    EsdIAQStats esdStats = esdIAQTable.get(new Integer(esdId));

    // An unknown ESD id leaves every statistic unchanged.
    if (esdStats != null) {
      setEsdLongestCurrentlyWaiting(esdStats, currentTime);
      return;
    }
  } // end setEsdLongestCurrentlyWaiting()


  /**
   * Recomputes the longest currently waiting duration over the contacts
   * associated with the given ESD.
   */
  private synchronized void setEsdLongestCurrentlyWaiting(EsdIAQStats eIAQStats, long currentTime) {

    // With no associated contacts, or none still present in contactIAQTable, the stored duration
    // becomes 0.
    long longestCurrentlyWaiting = 0;
    Integer assocContact;
    ContactIAQStats cIAQStats;

    Hashtable assocContacts = eIAQStats.getAssociatedContacts();

    Enumeration elements = assocContacts.elements();
    while(elements.hasMoreElements()){
      assocContact = (Integer)elements.nextElement();
      cIAQStats = contactIAQTable.get(assocContact);
      // An associated contact whose stats are gone is skipped rather than ending the scan.
      if (cIAQStats == null) {
        continue;
      }

      EsdContacted ec = cIAQStats.getContactedEsd(eIAQStats.getEsdId());
      longestCurrentlyWaiting =
        calculateLongestCurrentlyWaiting(currentTime, longestCurrentlyWaiting,  ec);
    } // end while

    eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);

  } // end setEsdLongestCurrentlyWaiting()


  /**
   * Retrieves a hashtable with all resource statistics client information for one esd only
   * @param esdName esd Name
   * @return A hashtable of resources belonging to esdName. If the esd is unknown
   * it returns an empty hashtable.
   */
  public synchronized Hashtable<String, ResourceIAQStatsClient> getAllResourceIAQStatsClient(String esdName) {
    long currentTime = System.currentTimeMillis();

    int id = getEsdId(esdName);

    // An unknown ESD name and an ESD without stats both give an empty table, never null.
    if (id == -1)
      return new Hashtable<>();

    EsdIAQStats eIAQStats = esdIAQTable.get(new Integer(id));
    if (eIAQStats == null)
      return new Hashtable<>();

    ResourceIAQStatsClient rIAQStatsClient;
    ResourceIAQStats rIAQStats;

    Vector<String> resourceIds = eIAQStats.getResourceIds();
    Hashtable<String, ResourceIAQStatsClient> result = new Hashtable<>();

    // foreach element in the vector find it in the resourceIAQMap
    for (int i=0; i<resourceIds.size(); i++) {
      String rId = resourceIds.elementAt(i);
      // Resource ids listed by the ESD but absent from the map are skipped.
      rIAQStats = resourceIAQMap.get(rId);
      if (rIAQStats != null) {
        // Refreshes the stored object's duration before copying, so the snapshot covers time up to
        // this call. For example, a state change at 10 000 read at 12 500 gives 2 500.
        rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
        rIAQStatsClient =
          new ResourceIAQStatsClient(
            rIAQStats.getResourceId(),
            rIAQStats.getResourceName(),
            rIAQStats.getResourceState(),
            rIAQStats.getTimeChangedState(),
            rIAQStats.getDurationInState(),
            rIAQStats.getNumHandledContacts(),
            rIAQStats.getNumPresentedContacts(),
            rIAQStats.getAvgTalkDuration(),
            rIAQStats.getLongestTalkDuration(),
            rIAQStats.getAvgHoldDuration(),
            rIAQStats.getLongestHoldDuration(),
            rIAQStats.getNumOutboundTimedOutContacts(),
            rIAQStats.getNumOutboundOfferedContacts(),
            rIAQStats.getNumOutboundAcceptedContacts(),
            rIAQStats.getNumOutboundRejectedContacts(),
            rIAQStats.getNumOutboundClosedContacts(),
            rIAQStats.getNumOutboundVoiceContacts(),
            rIAQStats.getAvgOutboundTalkDuration(),
            rIAQStats.getAvgOutboundHoldDuration(),
            rIAQStats.getLongestOutboundTalkDuration(),
            rIAQStats.getLongestOutboundHoldDuration());

        result.put(rId, rIAQStatsClient);
      }
    }

    return result;
  }

  /**
   * Retrieves a hashtable with all resource statistics client informations
   * @return A hashtable with all resources statistics client info.
   */
  public synchronized Hashtable<String, ResourceIAQStatsClient> getAllResourceIAQStatsClient() {
    long currentTime = System.currentTimeMillis();

    Hashtable<String, ResourceIAQStatsClient> c_resourceIAQTable = new Hashtable<>();
    ResourceIAQStats rIAQStats;
    ResourceIAQStatsClient rIAQStatsClient;
    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
      rIAQStats = entry.getValue();
      rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
      rIAQStatsClient =
        new ResourceIAQStatsClient(
          rIAQStats.getResourceId(),
          rIAQStats.getResourceName(),
          rIAQStats.getResourceState(),
          rIAQStats.getTimeChangedState(),
          rIAQStats.getDurationInState(),
          rIAQStats.getNumHandledContacts(),
          rIAQStats.getNumPresentedContacts(),
          rIAQStats.getAvgTalkDuration(),
          rIAQStats.getLongestTalkDuration(),
          rIAQStats.getAvgHoldDuration(),
          rIAQStats.getLongestHoldDuration(),
          rIAQStats.getNumOutboundTimedOutContacts(),
          rIAQStats.getNumOutboundOfferedContacts(),
          rIAQStats.getNumOutboundAcceptedContacts(),
          rIAQStats.getNumOutboundRejectedContacts(),
          rIAQStats.getNumOutboundClosedContacts(),
          rIAQStats.getNumOutboundVoiceContacts(),
          rIAQStats.getAvgOutboundTalkDuration(),
          rIAQStats.getAvgOutboundHoldDuration(),
          rIAQStats.getLongestOutboundTalkDuration(),
          rIAQStats.getLongestOutboundHoldDuration());
      // The key is the resource id held in the stats, not the map key of the entry.
      c_resourceIAQTable.put(rIAQStats.getResourceId(), rIAQStatsClient);
    }
    return c_resourceIAQTable;
  }

  /**
   * Retrieves a single resource statistics client information with resource
   * name resourceName
   * @param resourceName Resource name.
   * @return The <code>ResourceIAQStatsClient</code> object referenced by this
   * name or null if no ResourceIAQStatsClient object was found
   */
  public synchronized ResourceIAQStatsClient getResourceIAQStatClient(String resourceName) {

    ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceName);
    // An absent entry returns null without touching any stored duration.
    if (rIAQStats == null) {
      return null;
    }
    long currentTime = System.currentTimeMillis();
    rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());

    ResourceIAQStatsClient rIAQStatsClient =
      new ResourceIAQStatsClient(
        rIAQStats.getResourceId(),
        rIAQStats.getResourceName(),
        rIAQStats.getResourceState(),
        rIAQStats.getTimeChangedState(),
        rIAQStats.getDurationInState(),
        rIAQStats.getNumHandledContacts(),
        rIAQStats.getNumPresentedContacts(),
        rIAQStats.getAvgTalkDuration(),
        rIAQStats.getLongestTalkDuration(),
        rIAQStats.getAvgHoldDuration(),
        rIAQStats.getLongestHoldDuration(),
        rIAQStats.getNumOutboundTimedOutContacts(),
        rIAQStats.getNumOutboundOfferedContacts(),
        rIAQStats.getNumOutboundAcceptedContacts(),
        rIAQStats.getNumOutboundRejectedContacts(),
        rIAQStats.getNumOutboundClosedContacts(),
        rIAQStats.getNumOutboundVoiceContacts(),
        rIAQStats.getAvgOutboundTalkDuration(),
        rIAQStats.getAvgOutboundHoldDuration(),
        rIAQStats.getLongestOutboundTalkDuration(),
        rIAQStats.getLongestOutboundHoldDuration());

    return rIAQStatsClient;
  }


  /**
   * Caculates the actual NotReady duration based on current state and time
   */
  private long getTotalNotReadyDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long notReadyDuration = rIAQStats.getTotalNotReadyTime();
    // Only in state 2 is the still-open interval added. For example, stored 60 000, last change at
    // 100 000 and now 130 000 gives 90 000.
    if(rIAQStats.getResourceState() == Resource.UNAVAILABLE_STATE) {
      notReadyDuration += currentTime - rIAQStats.getLastStateChangeTime() ; //interval since last state change
    }
    return notReadyDuration;
  }

  /**
   * Caculates the actual Ready duration based on current state and time
   */
  private long getTotalReadyDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long readyDuration = rIAQStats.getTotalReadyTime();
    // Only in state 3 is the still-open interval added to the stored ready total.
    if(rIAQStats.getResourceState() == Resource.AVAILABLE_STATE) {
    readyDuration += currentTime - rIAQStats.getLastStateChangeTime();   //interval since last state change
    }
    return readyDuration;
  }

  /**
   * Caculates the actual Work duration based on current state and time
   */
  private long getTotalWorkDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long workDuration = rIAQStats.getTotalWorkTime();
    // The open interval counts as work only in state 8, and only when a contact is connected or
    // the resource was associated with a contact. Otherwise the stored total is returned
    // unchanged.
    if(rIAQStats.getResourceState() == Resource.WORK_STATE) {
      if(rIAQStats.getConnectedContacts().size()!=0 ||
         rIAQStats.wasRsrcAssiciatedWithIAQContact()){
        workDuration += currentTime - rIAQStats.getLastStateChangeTime();        //interval since last state change
      }
    }
    return workDuration;
  }


  /**
   * Works as getTotalWorkDurationToPublish but for Outbound contacts
   */
  private long getTotalWorkDurationToPublishOB(ResourceIAQStats rIAQStats, long currentTime){

    long workDuration = rIAQStats.getTotalOutboundWorkTime();
    // Adds the open interval under the same condition as getTotalWorkDurationToPublish.
    if(rIAQStats.getResourceState() == Resource.WORK_STATE) {
      if(rIAQStats.getConnectedContacts().size()!=0 ||
         rIAQStats.wasRsrcAssiciatedWithIAQContact()){
        workDuration += currentTime - rIAQStats.getLastStateChangeTime();  //interval since last state change
      }
    }
    return workDuration;
  }

  /**
   * Calculates the duration of logon
   */
  private long getTotalLogonDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long logonDuration = rIAQStats.getLogonDuration(); //get Logon Duration
    int rsrcState = rIAQStats.getResourceState();

    // Every state except 1 and 10 adds the time since the last state change to the stored logon
    // duration.
    if(rsrcState != Resource.LOGOFF_STATE && rsrcState != Resource.LOGIN_STATE) {
      logonDuration += currentTime - rIAQStats.getLastStateChangeTime();
    }
    return logonDuration;
  }





  /**
   * Builds a snapshot of resource statistics for publication
   */
  public ResourceIAQStatsClient getResourceIAQStatClientToPublish(ResourceIAQStats rIAQStats) {

    long currentTime = System.currentTimeMillis();
    // This method is not synchronized, yet it writes the refreshed duration into the stored stats
    // object.
    rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());

    long talkDuration = rIAQStats.getTotalTalkTime();
    long holdDuration = rIAQStats.getTotalHoldTime();
    long talkDurationOB = rIAQStats.getTotalOutboundTalkTime();
    long holdDurationOB = rIAQStats.getTotalOutboundHoldTime();
    long readyDuration = getTotalReadyDurationToPublish(rIAQStats,currentTime);
    long notReadyDuration = getTotalNotReadyDurationToPublish(rIAQStats,currentTime);
    long workDuration = getTotalWorkDurationToPublish(rIAQStats,currentTime);
    long workDurationOB = getTotalWorkDurationToPublishOB(rIAQStats,currentTime);
    long logonDuration = getTotalLogonDurationToPublish(rIAQStats,currentTime);

    // Starts as the WORK sub-state in state 8 and as an empty string otherwise. The
    // connected-contact loop below may replace it.
    String resourceBusySubState =
        (rIAQStats.getResourceState() == Resource.WORK_STATE) ?
         ResourceState.ResourceBusySubState.WORK.getResourceBusySubState() : "";


    ContactConnected cc;
    // Only in-session states (4, 5, 6 or 7) add the running intervals of connected contacts. The
    // sub-state is overwritten by each talking or held contact, so the last such contact in
    // iteration order decides it. A contact that is neither talking nor held adds nothing and
    // leaves the sub-state alone.
    if (isResourceInSession(rIAQStats.getResourceState())) {

      Iterator iterator = rIAQStats.getConnectedContacts().iterator();

      while(iterator.hasNext()) {
        cc = (ContactConnected)iterator.next();

        if (cc.isOutboundContact() == false) {
          if (cc.getIsTalking()) {
            // A talking contact adds its stored talk time plus the open talk interval, but only
            // its stored hold time. For example, stored talk 30 000, last talked at 100 000 and
            // now 105 000 adds 35 000.
            talkDuration += cc.getTalkDuration() +
              (currentTime - cc.getLastTimeTalked());
              holdDuration += cc.getHoldDuration();
              resourceBusySubState = ResourceState.ResourceBusySubState.CALL_ACTIVE.getResourceBusySubState();
              continue;
          }
          if (cc.getIsHeld()) {
            // A held contact adds its stored hold time plus the open hold interval, but only its
            // stored talk time.
            holdDuration += cc.getHoldDuration() +
             (currentTime - cc.getLastTimeHeld());
            talkDuration += cc.getTalkDuration();
            resourceBusySubState = ResourceState.ResourceBusySubState.CALL_HELD.getResourceBusySubState();
          }
          continue;
        }
        else { // outbound contact
          // Outbound contacts go into their own OB totals and never change the inbound talk and
          // hold figures.
          if (cc.getIsTalking()) {
            talkDurationOB += cc.getTalkDuration() +
              (currentTime - cc.getLastTimeTalked());
              holdDurationOB += cc.getHoldDuration();
              resourceBusySubState = ResourceState.ResourceBusySubState.OUTBOUND_CALL_ACTIVE.getResourceBusySubState();
              continue;
          }

          if (cc.getIsHeld()) {
            holdDurationOB += cc.getHoldDuration() +
              (currentTime - cc.getLastTimeHeld());
            talkDurationOB += cc.getTalkDuration();

            resourceBusySubState = ResourceState.ResourceBusySubState.OUTBOUND_CALL_HELD.getResourceBusySubState();
          }
          continue;
        }
      }

    } // end if resource in session


    ResourceIAQStatsClient rscIAQStats =
        getReasourceIAQStatsClientFromStats(rIAQStats, talkDuration,
            holdDuration,
            readyDuration,
            notReadyDuration,
            workDuration,
            logonDuration,
            talkDurationOB,
            holdDurationOB,
            workDurationOB,
            resourceBusySubState);
    return rscIAQStats;
  }




  private boolean isResourceInSession(int state) {
    return state == Resource.IN_SESSION_STATE ||
      state == Resource.IN_SESSION_PENDING_LOGOFF_STATE ||
      state == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE ||
      state == Resource.IN_SESSION_PENDING_WORK_STATE;

  }


  /**
   * This method creates ResourceIAQStatsClient  which carries objects
   * with dynamicly updated attributes: time intervals for all resource states;
   * resource talk, hold and busy durations;
   * outbound talk, hold and busy durations
   */
  private ResourceIAQStatsClient getReasourceIAQStatsClientFromStats(
      ResourceIAQStats rIAQStats,
      long talkDuration,
      long holdDuration,
      long readyDuration,
      long notReadyDuration,
      long workDuration,

      long logonDuration,
      long talkDurationOB,
      long holdDurationOB,
      long workDurationOB,
      String resourceBusySubState){

    // Positional argument list: it must stay in the exact order of the ResourceIAQStatsClient
    // constructor. Several adjacent arguments are longs, so a swap still compiles.
    ResourceIAQStatsClient rIAQStatsClient =
      new ResourceIAQStatsClient(
        rIAQStats.getResourceId(),
        rIAQStats.getResourceName(),
        rIAQStats.getResourceState(),
        ResourceState.getById(rIAQStats.getResourceState()).getRsrcState(),
        rIAQStats.getTimeChangedState(),
        rIAQStats.getDurationInState(),
        rIAQStats.getNumHandledContacts(),
        rIAQStats.getNumPresentedContacts(),
        rIAQStats.getAvgTalkDuration(),
        rIAQStats.getLongestTalkDuration(),
        rIAQStats.getAvgHoldDuration(),
        rIAQStats.getLongestHoldDuration(),
        rIAQStats.getAvgWorkDuration(),
        talkDuration, //gets updated on resID basis
        holdDuration, //gets updated on resID basis
        rIAQStats.getMaxReadyTime(),
        rIAQStats.getAvgReadyTime(),
        readyDuration, //gets updated on resID basis
        rIAQStats.getMaxNotReadyTime(),
        rIAQStats.getAvgNotReadyTime(),
        notReadyDuration, //gets updated on resID basis
        rIAQStats.getMaxWorkTime(),

        workDuration, //gets updated on resID basis
        rIAQStats.getOtherTime(),

        logonDuration, //gets updated on resID basis
        rIAQStats.getAvgSpeedOfAnswer(),
        rIAQStats.getRsrcCurrentStateReasonCode(),
        rIAQStats.getAvgTalkingWindow1(),
        rIAQStats.getAvgTalkingWindow2(),
        rIAQStats.getAvgHoldWindow1(),
        rIAQStats.getAvgHoldWindow2(),
        rIAQStats.getAvgOutboundTalkWindow1(),
        rIAQStats.getAvgOutboundTalkWindow2(),
        rIAQStats.getAvgOutboundHoldWindow1(),
        rIAQStats.getAvgOutboundHoldWindow2(),
        rIAQStats.getNumOutboundTimedOutContacts(),
        rIAQStats.getNumOutboundOfferedContacts(),
        rIAQStats.getNumOutboundAcceptedContacts(),
        rIAQStats.getNumOutboundRejectedContacts(),
        rIAQStats.getNumOutboundClosedContacts(),
        rIAQStats.getNumOutboundVoiceContacts(),
        rIAQStats.getAvgOutboundTalkDuration(),
        rIAQStats.getAvgOutboundHoldDuration(),
        rIAQStats.getLongestOutboundTalkDuration(),
        rIAQStats.getLongestOutboundHoldDuration(),

        talkDurationOB, //gets updated on resID basis
        holdDurationOB, //gets updated on resID basis
        rIAQStats.getAvgOutboundWorkTime(),
        rIAQStats.getMaxOutboundWorkTime(),

        workDurationOB, //gets updated on resID basis
        resourceBusySubState
        );
    return rIAQStatsClient;
  }



  /**
   * Retrieves a single campaign statistics client information with underlying
   * campaign name campaignName
   * @param campaignName. Campaign name.
   * @return The <code>CampaignIAQStatsClient</code> object referenced by this
   * campaign name or null if no CampaignIAQStatsClient object was found
   */
  public synchronized CampaignIAQStatsClient getCampaignIAQStatsClient(String campaignName) {

    Map<String, Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();

    Integer campaignId = campaignMap.get(campaignName);
    if (campaignId == null)
      return null;
    CampaignIAQStats cIAQStats =
      campaignIAQTable.get(campaignId);
    if (cIAQStats == null)
      return null;
    // Deleted campaigns are reported as not found, just like unknown names.
    if (cIAQStats.isDeleted() == true) {
      return null;
    }

    CampaignIAQStatsClient cIAQStatsClient =
      new CampaignIAQStatsClient(
        cIAQStats.getCampaignName(),
        cIAQStats.getCampaignStatus(),
        cIAQStats.getNumPreviewedContacts(),
        cIAQStats.getNumConnectedContacts(),
        cIAQStats.getNumActiveContacts(),
        cIAQStats.getNumTimedOutContacts(),
        cIAQStats.getNumOfferedContacts(),
        cIAQStats.getNumAcceptedContacts(),
        cIAQStats.getNumRequestedCallback(),
        cIAQStats.getNumVoiceCalls(),
        cIAQStats.getNumAnsweringMachine(),
        cIAQStats.getNumInvalidNumber(),
        cIAQStats.getNumRejectedContacts(),
        cIAQStats.getNumClosedContacts(),
        cIAQStats.getAvgTalkDuration(),
        cIAQStats.getLongestTalkDuration());

    return cIAQStatsClient;
  }

  /**
   * Retrieves a hashtable with all campaign statistics client information
   * @return A hashtable with all campaigns statistics client information.
   * Key = campaign name
   * Value = <code>CampaignIAQStatsClient</code> instance
   */
  public synchronized Hashtable<String, CampaignIAQStatsClient> getAllCampaignIAQStatsClient() {

    Hashtable<String, CampaignIAQStatsClient> h_campaignIAQTable = new Hashtable<>();
    CampaignIAQStats cIAQStats;
    CampaignIAQStatsClient cIAQStatsClient;

    for (Iterator<CampaignIAQStats> iterator = campaignIAQTable.values().iterator(); iterator.hasNext();) {
      cIAQStats = iterator.next();
      // Deleted campaigns are left out. Entries sharing a campaign name overwrite each other, and
      // the map's iteration order decides which one stays.
      if (cIAQStats.isDeleted() == false) {
        cIAQStatsClient =
          new CampaignIAQStatsClient(
            cIAQStats.getCampaignName(),
            cIAQStats.getCampaignStatus(),
            cIAQStats.getNumPreviewedContacts(),
            cIAQStats.getNumConnectedContacts(),
            cIAQStats.getNumActiveContacts(),
            cIAQStats.getNumTimedOutContacts(),
            cIAQStats.getNumOfferedContacts(),
            cIAQStats.getNumAcceptedContacts(),
            cIAQStats.getNumRequestedCallback(),
            cIAQStats.getNumVoiceCalls(),
            cIAQStats.getNumAnsweringMachine(),
            cIAQStats.getNumInvalidNumber(),
            cIAQStats.getNumRejectedContacts(),
            cIAQStats.getNumClosedContacts(),
            cIAQStats.getAvgTalkDuration(),
            cIAQStats.getLongestTalkDuration());
        h_campaignIAQTable.put(cIAQStats.getCampaignName(), cIAQStatsClient);
      }
    }
    return h_campaignIAQTable;
  }


  /**
   * Retrieves the position of the contact in the ESD's queue regardless of
   * contact's Media (=Channel) Type
   * @param esdName The name of the queue for which we want information.
   * @param contact The contact entry we want.
   * @return The contact position in the queue. Returns -1 if something is
   * wrong, otherwise it returns a positive number
   */
  public int getContactPositionInQueue(String esdName, Contact contact) {
    // Not synchronized, so it reads the live queue state without this manager's lock.
    RsrcMgr rsrcMgr = RsrcMgr.instance();
    if (rsrcMgr == null)
    {
      return -1;
    }

    int esdId = rsrcMgr.getEsdID(esdName);
    ESD esdObj =  rsrcMgr.getEsdObject(esdId);
    if (esdObj == null) { // this esd is null
      return -1;
    }

    int [] contactPriorities = esdObj.getNumContactsAtAllPriorities();
    if(contactPriorities == null) {
      return -1;
    }

    // TODO: change mechanism if priorities numbers are going to change
    int contactPriority =((com.cisco.wf.subsystems.rmcm.CallContact)contact).getPriority();
    // Priorities outside 1..10 give -1. The counts array is indexed directly by priority, so it
    // must have at least 11 entries.
    if(contactPriority > 10 || contactPriority < 1) {
      return -1;
    }


    // We sum up the waiting contacts of all priority queues with higher
    // priority than the current contact's one. Starting from the startingPosition
    // we add one so that we start counting from 1
    int startingPosition = 1;
    int cp = startingPosition;
    // Counts every contact waiting at a strictly higher priority. For example, priority 7 with
    // counts 2, 0 and 3 at priorities 10, 9 and 8 gives 1 + 5 = 6 before the own queue is scanned.
    for(int i = 10; i > contactPriority; i--) {
      cp += contactPriorities[i];
    }

    //get an iterator for that priority, check by id, count the rest
    MeshListRef listID = esdObj.getContactQueue(contactPriority);
    if(listID == null) {
      // An empty own-priority queue leaves the position at one past the higher-priority contacts.
      return cp;
    }

    MeshListAble listItem;
    com.cisco.wf.subsystems.rmcm.CallContact ct;
    MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

    // go through all contacts with the contactPriority
    for (listItem = ct_meshlist.getFirstInList(listID); listItem != null; listItem = ct_meshlist.getNext(listItem, listID)) {
      ct = (com.cisco.wf.subsystems.rmcm.CallContact) listItem;
      // Reaching the contact itself stops the scan, so only contacts ahead of it are counted.
      if(ct.getICDContactID() == contact.getICDContactID()) { // we reach the end of search
        return cp;
      }

      // count only non-abandoned waiting contacts with the same priority
      if(ct.getIaqState() == 2 && !ct.isAbandoned()) {
        cp++;
      }
    }

    // the contact was not found in its priority queue
    return cp;
  }


  public static String getModuleInfo() {
    return "ICD reporting component";
  }

  private void updateOverallStats(ContactEvent event, long currentTime,
                                  Map<Integer, ContactIAQStats> contactIAQTable) {

    // The cast throws ClassCastException unless the event is a ContactQueuedEvent, so callers must
    // pass only queued events here.
    ContactQueuedEvent cQEvt = ContactQueuedEvent.class.cast(event);
    Contact c = cQEvt.getContact();
    int contactId = c.getICDContactID();

    // If the contact is already in the table and has been contacted,
    // there is nothing to update
    if (contactIAQTable.containsKey(contactId)) {
      // A contact that has already been contacted is queued again without being counted a second
      // time in the overall totals.
      ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
      if (cIAQStats.getNumContacted() > 0) {
        return;
      }
    }

    // Logged before the table is touched, so every contact that is not yet contacted shows up in
    // the debug log.
    rtdmLog.debug("updateOverallStats - Contact: " + contactId);
    // An existing entry is reused, so the start time recorded when the contact was first seen is
    // kept rather than reset to currentTime.
    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
    if (cIAQStats == null) {
      cIAQStats = new ContactIAQStats(contactId, currentTime);
      contactIAQTable.put(contactId, cIAQStats);
    }

    // Call the setters with the information about overallIAQStats
    overallIAQStats.incrementNumTotalContacts();
    if (rtdmLog.isEnabled(XDEBUG)) {
      rtdmLog.debug(XDEBUG,
                    "updateOverallStats: Increment overall num waiting - Contact: "
                    + contactId);
    }
    // The waiting count is incremented with both the string and integer forms of the same ICD
    // contact id.
    overallIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(),
                                                contactId);
    rtdmLog.debug(DEBUG,
                  "Overall stats num waiting contacts: "
                  + overallIAQStats.getNumWaitingContacts());

    // Use the first received contact as the longest currently
    // waiting contact if none is set yet.
    if (longestCurrentlyWaitingContact == null) {
      // This only fills an empty slot and never replaces a contact that is already set. The field
      // refers to the same stats object stored in contactIAQTable.
      longestCurrentlyWaitingContact = cIAQStats;
      rtdmLog.debug("UpdateOverallStats, setting longest currently waiting contact:"
                    + cIAQStats.getContactId());
    }
  }

  // This function checks for a contact in the vector that needs to be taken into
  // account for est wait time though its resource is not assigned yet
  private Contact findNotHandledConsultConfToRPContact(Vector vConfToRPList,
                                                       Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    if (rtdmLog.isEnabled(XDEBUG)) {
      rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact called");
    }

    // loop through ConfToRP vector to find the appropriate consult contact
    for (int i = 0; i < vConfToRPList.size(); i++) {
      // The Vector is raw, so an element that is not a ConfToRPData throws ClassCastException
      // here.
      ConfToRPData lData = (ConfToRPData)vConfToRPList.elementAt(i);
      int consultCtId = lData.getConsultCtID();

      if (rtdmLog.isEnabled(XDEBUG)) {
        rtdmLog.debug(XDEBUG,
                      "findNotHandledConsultConfToRPContact, consultCtId:"
                      + consultCtId);
      }

      ContactIAQStats cStats = contactIAQTable.get(consultCtId);
      if (cStats != null) {
        if (rtdmLog.isEnabled(XDEBUG)) {
          rtdmLog.debug(XDEBUG,
                        "findNotHandledConsultConfToRPContact, ContactIAQStats:"
                        + cStats + " Handled:" + cStats.getIsHandled());
        }

        // If consult contact is not handled
        // then return this contact
        if (cStats.getIsHandled() == false) {
          if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG,
                          "findNotHandledConsultConfToRPContact, returning consultct:"
                          + lData.getConsultCt());
          }
          // The first consult contact in list order that has a stats entry and is not yet handled
          // is returned. Later matches are ignored.
          return (lData.getConsultCt());
        }
      }
    }

    return null;
  }


  // This function checks for a consult contact that has not been dequeued-all
  private Contact findNotDequeuedAllConsultConfToRPContact(Vector vConfToRPList,
                                                           Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    // loop through ConfToRP vector to find the appropriate consult 
    // contact that has not been dequeued-all.
    for (Object cRPD : vConfToRPList) {
      ConfToRPData lData = (ConfToRPData)cRPD;
      int consultCtId = lData.getConsultCtID();
      ContactIAQStats cStats = contactIAQTable.get(consultCtId);

      // Skip contacts in the list of undequeued consult contacts; otherwise
      // return the contact if it has not been dequeued-all.
      if (!undequeuedConfToRPContacts.contains(consultCtId) && cStats != null
          && cStats.getIsDequeuedAll() == false) {
        return (lData.getConsultCt());
      }
    }

    return null;
  }

  /**
   * Searches the vector of ConfToRP data to find the data related to the specified resource.
   * It returns the contact-id related to the "OTHER" resource (i.e. The resource for which 
   * the 2nd contact was presented).
   */
  private Contact findConsultConfToRPContact(Vector vConfRPList, 
                                             String resourceId,
                                             int origContactID) {
    // With no list there is no consult contact, and the caller receives null.
    if (vConfRPList == null)
      return null;

    Contact retContact = null;

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);

      // Case is ignored in this comparison. The first entry wins where the given resource is the
      // conferenced side and not also the conferencing side.
      if (lData.getConferencedRsrc().equalsIgnoreCase(resourceId) &&
          !lData.getConferencingRsrc().equalsIgnoreCase(resourceId)) {
        if (rtdmLog.isEnabled(DEBUG)) {
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): Conferenced Resource " +
                        lData.getConferencedRsrc() + " Conferencing Resource " +
                        lData.getConferencingRsrc() + " Conferenced Resource ID is " +
                        resourceId);
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): Returning data.getConsultCt() as " +
                        lData.getConsultCt());
        }
        retContact = lData.getConsultCt();
        break;
      }
    }

    // The returned contact cannot be the same as the original contact.
    if (retContact != null) {
      // A consult contact equal to the caller's own contact is never returned, so the caller
      // always gets either another contact or null.
      if (retContact.getICDContactID() == origContactID) {
        retContact = null;
        if (rtdmLog.isEnabled(DEBUG)) {
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): returning null since original and consult contacts are same ");
        }
      }
    }

    return retContact;
  }

  /**
   * Returns the first consult contact that was conferenced at a CTI port and is not yet handled,
   * or null when there is none.
   */
  private Contact findConsultConfToRPCompletedAtCTIPortContact(Vector vConfToRPList,
                                                               Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    // loop through the ConfToRPList to find the appropriate contact
    for (int i = 0; i < vConfToRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfToRPList.elementAt(i);

      // If the conferenced resource has been set, then this consult
      // contact has been conferenced at the CTI-port
      if (lData.getConferencedRsrc() instanceof String) {
        int consultCtId = lData.getConsultCtID();
        ContactIAQStats cStats = contactIAQTable.get(consultCtId);

        // If consult contact is not handled, then return
        // this consult contact.
        if (cStats != null && cStats.getIsHandled() == false) {
          return (lData.getConsultCt());
        }
      }
    }

    return null;

  }

  private void setConferencedRsrc(Vector vConfRPList, int consultId, String rsrcId) {
    if (vConfRPList == null)
      return;

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);
      // Only the first entry with this consult id is updated. Any later duplicates keep their old
      // conferenced resource.
      if (lData.getConsultCtID() == consultId) {
        lData.setConferencedRsrc(rsrcId);
        return;
      }
    }
  }

  private ConfToRPData getConfToRPDataForCTIPort(Vector vConfRPList, String ctiPort) {

    if (vConfRPList == null) {
      return null;
    }

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);
      // Unlike findConsultConfToRPContact, this comparison is case-sensitive. The first entry
      // whose conferenced resource is this CTI port is returned.
      if (lData.getConferencedRsrc().equals(ctiPort)) {
        return lData;
      }
    }

    return null;
  }

  /**
   * A CTI port is recognised by the event's resource being a plain String instead of a Resource
   * object. Event types not listed here always count as not a CTI port.
   */
  private boolean isResourceCTIPort(ContactEvent cEvt) {

    Object object = null;

    if (cEvt instanceof ContactPresentedEvent) {
      object = ((ContactPresentedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactConnectedEvent) {
      object = ((ContactConnectedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactNotAnsweredEvent) {
      object = ((ContactNotAnsweredEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactRsrcDisconnectedEvent) {
      object = ((ContactRsrcDisconnectedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactHeldEvent) {
      object = ((ContactHeldEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactTalkingEvent) {
      object = ((ContactTalkingEvent)cEvt).getResource();
    } else {
      return false;
    }

    // A null resource is neither a String nor a Resource, so it also yields false.
    if (object instanceof String) {
      return true;
    } else if (object instanceof Resource) {
      return false;
    } else {
      return false;
    }
  }

  /**
   * Maps the numeric contact class to a label for logging. Any value outside 0 to 6 prints as
   * "INVALID".
   */
  private String getContactClass(int contactClass) {
    switch (contactClass) {
    case 0:
      return "IAQ";
    case 1:
      return "NON IAQ";
    case 2:
      return "PRIMARY CONSULT";
    case 3:
      return "SECONDARY CONSULT";
    case 4:
      return "NON_IAQ_CONSULT_CONTACT";
    case 5:
      return "IAQ_CONSULT_CONTACT";
    case 6:
      return "UNKNOWN_CONTACT";
    default:
        return "INVALID";
    }
  }

  public Log getRtdmLog() {
    return (rtdmLog);
  }

  /**
   * Iterating a ConcurrentHashMap is weakly consistent. Entries added or removed by handlers
   * outside this monitor while the dump runs may or may not be printed.
   */
  public synchronized void dumpIAQStats() {

    System.out.println();
    System.out.println("Overall IAQ Stats:");
    System.out.println("==================");
    System.out.println();

    System.out.println("NumEsds: " + overallIAQStats.getNumEsds());
    System.out.println("NumTotalContacts: " +
                       overallIAQStats.getNumTotalContacts());
    System.out.println("NumHandledContacts: " +
                       overallIAQStats.getNumHandledContacts());
    System.out.println("NumAbandonedContacts: " +
                       overallIAQStats.getNumAbandonedContacts());
    System.out.println("NumWaitingContacts: " +
                       overallIAQStats.getNumWaitingContacts());
    System.out.println("AvgTalkDuration: " +
                       overallIAQStats.getAvgTalkDuration());
    System.out.println("AvgWaitDuration: " +
                       overallIAQStats.getAvgWaitDuration());
    System.out.println("LongestTalkDuration: " +
                       overallIAQStats.getLongestTalkDuration());
    System.out.println("LongestWaitDuration: " +
                       overallIAQStats.getLongestWaitDuration());
    System.out.println("Number of logged in resources: " +
                       overallIAQStats.getNumLoggedInResources());
    System.out.println("Number of selected resources: " +
                       overallIAQStats.getNumSelectedResources());
    System.out.println("Number of work resources: " +
                       overallIAQStats.getNumWorkResources());
    System.out.println("Number of unavailable resources: " +
                       overallIAQStats.getNumUnavailResources());
    System.out.println("Number of available resources: " +
                       overallIAQStats.getNumAvailResources());
    System.out.println("Number of in-session resources: " +
                       overallIAQStats.getNumInSessionResources());
    System.out.println("Number of outbound active contacts: " +
                       overallIAQStats.getNumOutboundActiveContacts());
    System.out.println("Number of outbound accepted contacts: " +
                       overallIAQStats.getNumOutboundAcceptedContacts());
    System.out.println("Number of outbound requested callback: " +
                       overallIAQStats.getNumOutboundRequestedCallback());
    System.out.println("Number of outbound voice calls: " +
                       overallIAQStats.getNumOutboundVoiceCalls());
    System.out.println("Number of outbound rejected contacts: " +
                       overallIAQStats.getNumOutboundRejectedContacts());
    System.out.println("Number of outbound closed contacts: " +
                       overallIAQStats.getNumOutboundClosedContacts());
    System.out.println("Average outbound talk duration: " +
                       overallIAQStats.getAvgOutboundTalkDuration());
    System.out.println("Longest outbound talk duration: " +
                       overallIAQStats.getLongestOutboundTalkDuration());

    System.out.println();
    System.out.println();
    System.out.println();
    System.out.println("ESD Stats:");
    System.out.println("==================");
    System.out.println();

    for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
      System.out.println("EsdName: " + eIAQStats.getEsdName());
      System.out.println("EsdId: " + eIAQStats.getEsdId());
      System.out.println("NumTotalContacts: " +
                         eIAQStats.getNumTotalContacts());
      System.out.println("NumHandledContacts: " +
                         eIAQStats.getNumHandledContacts());
      System.out.println("NumAbandonedContacts: " +
                         eIAQStats.getNumAbandonedContacts());
      System.out.println("NumDequeuedContacts: " +
                         eIAQStats.getNumDequeuedContacts());
      System.out.println("AvgTalkDuration: " +
                         eIAQStats.getAvgTalkDuration());
      System.out.println("AvgWaitDuration: " +
                         eIAQStats.getAvgWaitDuration());
      System.out.println("LongestTalkDuration: " +
                         eIAQStats.getLongestTalkDuration());
      System.out.println("LongestWaitDuration: " +
                         eIAQStats.getLongestWaitDuration());
      System.out.println("NumAvailableResources: " +
                         eIAQStats.getNumAvailResources());
      System.out.println("NumUnavailableResources: " +
                         eIAQStats.getNumUnavailResources());
      System.out.println("NumUnavailableResReasonsMap: " +
                         eIAQStats.getNumUnavailResReasonMap());
      System.out.println("NumSelectedResources: " +
                         eIAQStats.getNumSelectedResources());
      System.out.println("NumWorkResources: " +
                         eIAQStats.getNumWorkResources());
      System.out.println("NumInSessionResources: " +
                         eIAQStats.getNumInSessionResources());
      System.out.println("NumResources: " +
                         eIAQStats.getNumResources());
    }

    System.out.println();
    System.out.println("Resource Stats:");
    System.out.println("==================");
    System.out.println();

    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
      ResourceIAQStats rIAQStats = entry.getValue();
      System.out.println("ResourceName: " + rIAQStats.getResourceName());
      System.out.println("ResourceId: " + rIAQStats.getResourceId());
      // A resource that belongs to no ESD prints an empty name. If several ESDs list it, the first
      // one found in iteration order is used.
      String esdName = "";
      for (EsdIAQStats eIAQStats : esdIAQTable.values()){
        if (eIAQStats.getResourceIds().contains(rIAQStats.getResourceId())) {
          esdName = eIAQStats.getEsdName();
          break;
        }
      }
      System.out.println("EsdName: " + esdName);
      System.out.println("NumHandledContacts: " +
                         rIAQStats.getNumHandledContacts());
      System.out.println("NumPresentedContacts: " +
                         rIAQStats.getNumPresentedContacts());
      System.out.println("AvgTalkDuration: " +
                         rIAQStats.getAvgTalkDuration());
      System.out.println("AvgHoldDuration: " +
                         rIAQStats.getAvgHoldDuration());
      System.out.println("AvgWorkDuration: " +
                         rIAQStats.getAvgWorkDuration());
      System.out.println("AvgHandleDuration: " +
                         rIAQStats.getAvgHandleDuration());
      System.out.println("LongestTalkDuration: " +
                         rIAQStats.getLongestTalkDuration());
      System.out.println("LongestHoldDuration: " +
                         rIAQStats.getLongestHoldDuration());
      System.out.println("Num Outbound Accepted Contacts: " +
                         rIAQStats.getNumOutboundAcceptedContacts());
      System.out.println("Num Outbound Rejected Contacts: " +
                         rIAQStats.getNumOutboundRejectedContacts());
      System.out.println("Num Outbound Closed Contacts: " +
                         rIAQStats.getNumOutboundClosedContacts());
      System.out.println("Avg Outbound Talk Duration: " +
                         rIAQStats.getAvgOutboundTalkDuration());
      System.out.println("Avg Outbound Hold Duration: " +
                         rIAQStats.getAvgOutboundHoldDuration());
      System.out.println("Longest Outbound Talk Duration: " +
                         rIAQStats.getLongestOutboundTalkDuration());
      System.out.println("Longest Outbound Hold Duration: " +
                         rIAQStats.getLongestOutboundHoldDuration());
      System.out.println();
    }

    System.out.println();
    System.out.println("Campaign Stats:");
    System.out.println("==================");
    System.out.println();

    for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
      System.out.println("CampaignName: " + cIAQStats.getCampaignName());
      System.out.println("Num Active Contacts: " +
                         cIAQStats.getNumActiveContacts());
      System.out.println("Num Accepted Contacts: " +
                         cIAQStats.getNumAcceptedContacts());
      System.out.println("Num Requested Callback: " +
                         cIAQStats.getNumRequestedCallback());
      System.out.println("Num Voice Calls: " +
                         cIAQStats.getNumVoiceCalls());
      System.out.println("Num Rejected Contacts: " +
                         cIAQStats.getNumRejectedContacts());
      System.out.println("Num Closed Contacts: " +
                         cIAQStats.getNumClosedContacts());
      System.out.println("Avg Talk Duration: " +
                         cIAQStats.getAvgTalkDuration());
      System.out.println("Longest Talk Duration: " +
                         cIAQStats.getLongestTalkDuration());
      System.out.println();
    }
  }

  /**
   * Any running dump thread is stopped first, so at most one is referenced by this manager at a
   * time.
   */
  private void startICDStatsDumpThread() {
    // Stop the dump timer if it is running.
    if (icdStatsDumpThread != null) {
      stopICDStatsDumpThread();
    }

    // Start the dump timer thread only if the ICD Stats dump interval is not zero
    if (SubsystemRmCm.instance().getICDStatsDumpInterval() != 0) {
      icdStatsDumpThread = new ICDRealTimeStatsDumpThread(SUB_FACILITY_NAME, "ICDRealTimeStatsDumpThread",
                                                          SUB_FACILITY_NAME);
      icdStatsDumpThread.start();
    }
  }

  private void stopICDStatsDumpThread() {
    if (icdStatsDumpThread != null) {
      icdStatsDumpThread.stopWorking();
      // The field is cleared so that a later start creates a new thread instead of reusing the
      // stopped one.
      icdStatsDumpThread = null;
    }
  }

    /**
     * A quick and dirty (ugly) dump method to dump ICD real time stats
     */
    public void printStats() {

        StringBuffer stats = new StringBuffer();

        // The whole dump is built only when XDEBUG is enabled, so the cost of formatting is paid
        // only at that level.
        if (rtdmLog.isEnabled(XDEBUG)) {

            stats.append("Dumping ICD real time stats...");
            stats.append("\n");
            stats.append("ContactIAQTable contents:").append("\n");
            for (ContactIAQStats cIAQStats : contactIAQTable.values()) {
                stats.append(" ID:").append(cIAQStats.getContactId());

                stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
                        .append("(").append(new Date(cIAQStats.getTimeCreated()).toString())
                        .append(")");

                stats.append(" isHandled:").append(cIAQStats.getIsHandled());
                stats.append(" esdHandling:").append(cIAQStats.getEsdHandling());
                stats.append(" isPresented:").append(cIAQStats.getIsPresented());

                stats.append(" TimeConnected:").append(cIAQStats.getTimeConnected())
                        .append("(").append(new Date(cIAQStats.getTimeConnected()).toString())
                        .append(")");

                // toHHMMSS takes an int, so the long duration is narrowed. An int holds at most
                // 2147483647 ms, about 596 hours.
                stats.append(" Talk Duration:").append(toHHMMSS((int) cIAQStats.getTalkDuration()));

                stats.append(" lastTalkTime:").append(cIAQStats.getLastTalkTime())
                        .append("(").append(new Date(cIAQStats.getLastTalkTime()).toString())
                        .append(")");

                stats.append(" isDisconnected:").append(cIAQStats.getIsDisconnected());
                stats.append(" isDequeuedAll:").append(cIAQStats.getIsDequeuedAll());


                // Add Esds involved for each contact
                Vector v = cIAQStats.getContactedEsds();
                StringBuffer esdsContacted = new StringBuffer();
                esdsContacted.append("   Contacted CSQs:");
                for (Enumeration e2 = v.elements(); e2.hasMoreElements();) {
                    EsdContacted esdContacted = (EsdContacted) e2.nextElement();
                    esdsContacted.append(" CSQ:").append(esdContacted.getEsdId());

                    esdsContacted.append(" isQueued:").append(esdContacted.getIsQueued());
                    esdsContacted.append(" handledThisContact:")
                            .append(esdContacted.getHandledThisContact());

                    esdsContacted.append(" TimeWaiting:")
                            .append(toHHMMSS((int) esdContacted.getTimeWaiting()));

                    esdsContacted.append(" LastTimeWaited:")
                            .append(esdContacted.getLastTimeWaited()).append("(")
                            .append(new Date(esdContacted.getLastTimeWaited()).toString()).append(")");
                }
                stats.append(esdsContacted.toString());
                stats.append("\n");
            }

            stats.append("CSQ Stats:");
            stats.append("\n");
            for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
                // Values in this table are Integer contact IDs.
                Hashtable assocContacts = eIAQStats.getAssociatedContacts();
                StringBuffer assocContactsStr = new StringBuffer();
                assocContactsStr.append("\n").append("CSQ ID:").append(eIAQStats.getEsdId())
                        .append(" ").append(eIAQStats.getEsdName())
                        .append(" Associated Contacts:");
                for (Enumeration e1 = assocContacts.elements(); e1.hasMoreElements();) {
                    Integer assocContact = (Integer) e1.nextElement();
                    assocContactsStr.append("ContactID:").append(assocContact).append(" ");
                }
                assocContactsStr.append("\n");
                stats.append(assocContactsStr.toString());

                stats.append(" numLoggedInResources:").append(eIAQStats.getNumResources());
                stats.append(" numTotalContacts:").append(eIAQStats.getNumTotalContacts());
                stats.append(" numWaitingContacts:").append(eIAQStats.getNumWaitingContacts())
                        .append("[").append(eIAQStats.getWaitingContactsStr()).append("]");
                stats.append(" numHandledContacts:").append(eIAQStats.getNumHandledContacts());
                stats.append(" numAbandonedContacts:").append(eIAQStats.getNumAbandonedContacts());
                stats.append(" numDequeuedContacts:").append(eIAQStats.getNumDequeuedContacts());
                stats.append(" numCompletedContacts:").append(eIAQStats.getNumCompletedContacts());
                stats.append(" numCompletedHandledContacts:")
                        .append(eIAQStats.getNumCompletedHandledContacts());
                stats.append(" avgTalkDuration:").append(eIAQStats.getAvgTalkDuration());
                stats.append(" longestTalkDuration:").append(eIAQStats.getLongestTalkDuration());
                stats.append(" avgWaitDuration:").append(eIAQStats.getAvgWaitDuration());
                stats.append(" longestWaitDuration:").append(eIAQStats.getLongestWaitDuration());
                stats.append(" longestCurrentlyWaitingDuration:")
                        .append(eIAQStats.getLongestCurrentlyWaitingDuration());
                stats.append(" numAvailResources:").append(eIAQStats.getNumAvailResources());
                stats.append(" numInSessionResources:").append(eIAQStats.getNumInSessionResources());
                stats.append(" numUnavailResources:").append(eIAQStats.getNumUnavailResources());
                stats.append(" numUnavailResReasonMap:").append(eIAQStats.getNumUnavailResReasonMap());
                stats.append(" numWorkingResources:").append(eIAQStats.getNumWorkingResources());
                stats.append(" numSelectedResources:").append(eIAQStats.getNumSelectedResources());
            }
            stats.append("\n");
            stats.append("Overall ICD Stats:");
            stats.append("\n");
            stats.append(" numCsqs:").append(overallIAQStats.getNumEsds());
            stats.append(" numTotalContacts:").append(overallIAQStats.getNumTotalContacts());
            stats.append(" numHandledContacts:").append(overallIAQStats.getNumHandledContacts());
            stats.append(" numAbandonedContacts:").append(overallIAQStats.getNumAbandonedContacts());
            stats.append(" numWaitingContacts:").append(overallIAQStats.getNumWaitingContacts())
                    .append("[").append(overallIAQStats.getWaitingContactsStr()).append("]");
            stats.append(" numCompletedContacts:").append(overallIAQStats.getNumCompletedContacts());
            stats.append(" numCompletedHandledContacts:")
                    .append(overallIAQStats.getNumCompletedHandledContacts());
            stats.append(" avgTalkDuration:").append(overallIAQStats.getAvgTalkDuration());
            stats.append(" avgWaitDuration:").append(overallIAQStats.getAvgWaitDuration());
            stats.append(" longestTalkDuration:").append(overallIAQStats.getLongestTalkDuration());
            stats.append(" longestWaitDuration:").append(overallIAQStats.getLongestWaitDuration());
            stats.append(" longestCurrentlyWaitingDuration::")
                    .append(overallIAQStats.getLongestCurrentlyWaitingDuration());
            // The field is null when no contact is waiting, so it is checked before reading the
            // ID.
            if (longestCurrentlyWaitingContact != null) {
                stats.append(" longestCurrentlyWaitingContact:")
                        .append(longestCurrentlyWaitingContact.getContactId());
            } else {
                stats.append(" longestCurrentlyWaitingContact:null");
            }
            stats.append(" numLoggedInResources:").append(overallIAQStats.getNumLoggedInResources());
            stats.append(" numSelectedResources:").append(overallIAQStats.getNumSelectedResources());
            stats.append(" numWorkResources:").append(overallIAQStats.getNumWorkResources());
            stats.append(" numUnavailableResources:").append(overallIAQStats.getNumUnavailResources());
            stats.append(" numberAvailableResources:").append(overallIAQStats.getNumAvailResources());
            stats.append(" numberInSessionResources:").append(overallIAQStats.getNumInSessionResources());

            stats.append("Number of outbound active contacts: "+ overallIAQStats.getNumOutboundActiveContacts());
            stats.append ("Number of outbound accepted contacts: " + overallIAQStats.getNumOutboundAcceptedContacts());
            stats.append ("Number of outbound requested callback: " + overallIAQStats.getNumOutboundRequestedCallback());
            stats.append ("Number of outbound voice calls: " + overallIAQStats.getNumOutboundVoiceCalls());
            stats.append ("Number of outbound rejected contacts: " + overallIAQStats.getNumOutboundRejectedContacts());
            stats.append ("Number of outbound closed contacts: " + overallIAQStats.getNumOutboundClosedContacts());
            stats.append ("Average outbound talk duration: " + overallIAQStats.getAvgOutboundTalkDuration());
            stats.append ("Longest outbound talk duration: " + overallIAQStats.getLongestOutboundTalkDuration());

            stats.append("\n");

            stats.append("Campaign ICD Stats:");
            stats.append("\n");

            for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
                stats.append("CampaignName: " +cIAQStats.getCampaignName());
                stats.append("Num Active Contacts: " + cIAQStats.getNumActiveContacts());
                stats.append("Num Accepted Contacts: " + cIAQStats.getNumAcceptedContacts());
                stats.append("Num Requested Callback: " + cIAQStats.getNumRequestedCallback());
                stats.append("Num Voice Calls: " + cIAQStats.getNumVoiceCalls());
                stats.append("Num Rejected Contacts: " + cIAQStats.getNumRejectedContacts());
                stats.append("Num Closed Contacts: " + cIAQStats.getNumClosedContacts());
                stats.append("Avg Talk Duration: " + cIAQStats.getAvgTalkDuration());
                stats.append("Longest Talk Duration: " + cIAQStats.getLongestTalkDuration());

                stats.append("\n");
            }

            stats.append("\n");
            stats.append("Outbound Contacts Table");
            stats.append("\n");

            // Outbound contacts come from CampaignIAQStats' table, not contactIAQTable, and only
            // their ID and creation time are dumped.
            for (ContactIAQStats cIAQStats : CampaignIAQStats.getContactIAQTable().values()) {
                stats.append(" ID:").append(cIAQStats.getContactId());

                stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
                        .append("(").append(new Date(cIAQStats.getTimeCreated()).toString())
                        .append(")");

                stats.append("\n");
            }

            stats.append("\n");
            stats.append("Working OB Agents:");
            stats.append("\n");

            // Indexed access to the Vector; each get is synchronized on its own, but the loop as a
            // whole is not.
            for (int i=0; i<workingOBAgents.size(); i++) {
                stats.append(workingOBAgents.get(i) + " ");
            }

            rtdmLog.debug(XDEBUG, stats.toString());

        }

    }

    /**
     * A quick and dirty (ugly) dump method to dump ICD real time stats
     */
    public void printRsrcStats() {
        StringBuffer stats = new StringBuffer();

        // Same guard as printStats: nothing is formatted unless XDEBUG is enabled.
        if (rtdmLog.isEnabled(XDEBUG)) {

            stats.append("Dumping ICD real time stats...");
            stats.append("\n");
            stats.append("ResourceIAQTable contents:").append("\n");

            // Resources are keyed by string ID.
            for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
                ResourceIAQStats rIAQStats = entry.getValue();
                stats.append(" ID:").append(rIAQStats.getResourceId());
                stats.append(" Name:").append(rIAQStats.getResourceName());

                stats.append(" numHandledContacts:").append(rIAQStats.getNumHandledContacts());
                stats.append(" numPresentedContacts:").append(rIAQStats.getNumPresentedContacts());
                stats.append(" numCompletedContacts:").append(rIAQStats.getNumCompletedContacts());

                stats.append(" avgTalkDuration:").append(rIAQStats.getAvgTalkDuration());
                stats.append(" avgReadyDuration:").append(rIAQStats.getAvgReadyTime());
                stats.append(" avgNotReadyDuration:").append(rIAQStats.getAvgNotReadyTime());
                stats.append(" avgWorkDuration:").append(rIAQStats.getAvgWorkDuration());

                stats.append(" maxReadyDuration:").append(rIAQStats.getMaxReadyTime());
                stats.append(" maxNotReadyDuration:").append(rIAQStats.getMaxNotReadyTime());
                stats.append(" maxWorkDuration:").append(rIAQStats.getMaxWorkTime());

                stats.append(" totalNotReadyDuration:")
                        .append(rIAQStats.getTotalNotReadyTime());
                stats.append(" totalReadyDuration:").append(rIAQStats.getTotalReadyTime());
                stats.append(" totalWorkDuration:").append(rIAQStats.getTotalWorkTime());
                stats.append(" totalTalkDuration:").append(rIAQStats.getTotalTalkTime());
                stats.append(" totalHoldDuration:").append(rIAQStats.getTotalHoldTime());
                stats.append(" totalOtherDuration:").append(rIAQStats.getOtherTime());

                stats.append(" logonDuration:").append(rIAQStats.getLogonDuration());
                stats.append(" longestTalkDuration:").append(rIAQStats.getLongestTalkDuration());

                stats.append(" avgHoldDuration:").append(rIAQStats.getAvgHoldDuration());
                stats.append(" longestHoldDuration:").append(rIAQStats.getLongestHoldDuration());

                stats.append ("Num Outbound Accepted Contacts: " + rIAQStats.getNumOutboundAcceptedContacts());
                stats.append ("Num Outbound Rejected Contacts: " + rIAQStats.getNumOutboundRejectedContacts());
                stats.append ("Num Outbound Closed Contacts: " + rIAQStats.getNumOutboundClosedContacts());
                stats.append ("Avg Outbound Talk Duration: " + rIAQStats.getAvgOutboundTalkDuration());
                stats.append ("Avg Outbound Hold Duration: " + rIAQStats.getAvgOutboundHoldDuration());
                stats.append ("Longest Outbound Talk Duration: " + rIAQStats.getLongestOutboundTalkDuration());
                stats.append ("Longest Outbound Hold Duration: " + rIAQStats.getLongestOutboundHoldDuration());

                stats.append("\n");
            }

            rtdmLog.debug(XDEBUG, stats.toString());

        }
    }

    /**
     * Logs at XDEBUG5, not XDEBUG, and prints durations in whole seconds.
     */
    private void printRsrcStats(ResourceIAQStats rIAQStats) {
        StringBuffer stats = new StringBuffer();
        if (rtdmLog.isEnabled(XDEBUG5)) {
            stats.append("ResourceIAQ contents: printed in seconds").append("\n");
            stats.append("ResourceIAQ contents -  ID:").append(rIAQStats.getResourceId());
            stats.append("\n ResourceIAQ contents - Name:").append(rIAQStats.getResourceName());

            stats.append("\n ResourceIAQ contents - numHandledContacts:").append(rIAQStats.getNumHandledContacts());
            stats.append("\n ResourceIAQ contents - numPresentedContacts:").append(rIAQStats.getNumPresentedContacts());

            // Integer division by 1000 truncates, so 1999 ms prints as 1.
            stats.append("\n ResourceIAQ contents - avgReadyDuration:").append(rIAQStats.getAvgReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - avgNotReadyDuration:").append(rIAQStats.getAvgNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - avgWorkDuration:").append(rIAQStats.getAvgWorkDuration()/1000L);

            stats.append("\n ResourceIAQ contents - maxReadyDuration:").append(rIAQStats.getMaxReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - maxNotReadyDuration:").append(rIAQStats.getMaxNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - maxWorkDuration:").append(rIAQStats.getMaxWorkTime()/1000L);

            stats.append("\n ResourceIAQ contents - totalNotReadyDuration:").append(rIAQStats.getTotalNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalReadyDuration:").append(rIAQStats.getTotalReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalWorkDuration:").append(rIAQStats.getTotalWorkTime()/1000L);

            stats.append("\n ResourceIAQ contents - totalTalkDuration:").append(rIAQStats.getTotalTalkTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalHoldDuration:").append(rIAQStats.getTotalHoldTime()/1000L);

            // Window 1 and window 2 are labelled as the 5 minute and 30 minute averages.
            stats.append("\n ResourceIAQ contents - 5 min talking:").append(rIAQStats.getAvgTalkingWindow1()/1000L);
            stats.append("\n ResourceIAQ contents - 30 min talking:").append(rIAQStats.getAvgTalkingWindow2()/1000L);
            stats.append("\n ResourceIAQ contents - 5 min hold:").append(rIAQStats.getAvgHoldWindow1()/1000L);
            stats.append("\n ResourceIAQ contents - 30 min hold:").append(rIAQStats.getAvgHoldWindow2()/1000L);

            stats.append("\n ResourceIAQ contents - logonDuration:").append(rIAQStats.getLogonDuration()/1000L);

            // Converted to seconds like the other durations.
            stats.append("\n ResourceIAQ contents - avgSppedOfAnswer:").append(rIAQStats.getAvgSpeedOfAnswer()/1000L);
            rtdmLog.debug(XDEBUG5, stats.toString());
        }
  }

    // Converts time in millisecs to a string in H:MM:SS format
    private static String toHHMMSS(int time) {

        String result = "";

        if (time >= 3600000) {

            // Whole hours. The remainder after removing them is what the minute step sees.
            int nHours = time / 3600000;

            result += (nHours + ":");
            time -= ((time / 3600000) * 3600000);
        } else {
            result += "0:";
        }

        if (time >= 60000) {

            int nMinutes = time / 60000;

            // Minutes are padded to two digits, e.g. 7 becomes "07".
            result += (nMinutes < 10
                       ? ("0" + nMinutes + ":")
                       : (nMinutes + ":"));
            // Keep only the part under a minute for the seconds step.
            time -= ((time / 60000) * 60000);
        } else {
            result += "00:";
        }

        if (time >= 1000) {

            int nSeconds = time / 1000;

            // Seconds are padded to two digits. Milliseconds left over are not printed.
            result += (nSeconds < 10
                       ? ("0" + nSeconds)
                       : ("" + nSeconds));
        } else {
            result += "00";
        }

        return result;
    }

    /**
     * Synchronizes the waiting contacts of OverallIAQStats and of every CSQ
     * with the contact manager.
     */
    public void syncWaitingContacts() {
        // The debug message is only built when DEBUG is enabled.
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug(DEBUG, "Running RTDM syncWaitingContacts");
        }
        // Overall stats are reconciled first, then each CSQ in esdIAQTable.
        syncOverallWaitingContacts();  //sync OverallIAQStats;

        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
            syncCSQWaitingContacts(eIAQStats);
        }

    }

    /**
     * Checks every contact waiting in OverallIAQStats against the contact
     * manager. The contact in CM is taken as the correct one; if a contact
     * keeps mismatching, it is manually removed from RTDM.
     */
    private void syncOverallWaitingContacts() {

        // Keys are contact IDs as strings, used for the CM lookup and the mismatch count. Values
        // are MismatchCounter objects holding the int ID used for the RTDM tables.
        Hashtable waitingContacts = overallIAQStats.getWaitingContacts();

        com.cisco.wf.subsystems.rmcm.CallContact c = null;
        String s = null;

        MismatchCounter mc;
        int intCtId;

        // intersect waitingContacts from RTDM and CM
        for (Enumeration e = waitingContacts.keys(); e.hasMoreElements();) {
            s = (String) e.nextElement();
            mc = (MismatchCounter) waitingContacts.get(s);

            // The int contact ID is taken from the counter, not parsed from the string key.
            intCtId = mc.getContactId();
            ContactIAQStats contactIAQStats = contactIAQTable.get(intCtId);
            if (contactIAQStats == null) {
              // Outbound contacts live in CampaignIAQStats' table rather than contactIAQTable. If
              // neither has the contact, contactIAQStats stays null, the resource cleanup below is
              // skipped, and the simulated disconnect still runs.
              contactIAQStats = CampaignIAQStats.getContactIAQTable().get(intCtId);
            }
            // The CM side is looked up by the string ID, and the RTDM side by the int ID.
            c = (com.cisco.wf.subsystems.rmcm.CallContact) ContactMgr.getRmCmContact(s);

            // dont remove a confToRP contact that appears in waiting state
            if ((contactIAQStats != null) && contactIAQStats.getIsConfToRPContact()){
                rtdmLog.debug(
                        "syncOverallWaitingContacts, ignoring contact: " + intCtId
                        + "[" + s + "] since this is a conf to RP contact");
                continue;
            } else if ((c == null) || (c.getESDs().size() == 0)) {
                overallIAQStats.incrementMismatchCount(s);

                // A contact is only removed once its mismatch count is above 1, so a single pass
                // where CM lacks it or shows no CSQs does not remove it.
                if (overallIAQStats.getMismatchCount(s) > 1) {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] {
                                getModuleInfo(),
                                "Waiting contacts in RTDM and CM should match. Manually removing waiting ct:" + s + " from overallIAQStats",
                                "OverallIAQStats"
                            });
                    if (contactIAQStats != null) {
                      // Detach the contact from every resource it is connected to before the
                      // disconnect is simulated.
                      Vector connRsrcs = contactIAQStats.getConnectedResources();
                    // remove the contact from its connected resources in RTDM state
                    for (int i=0; i<connRsrcs.size(); i++) {
                        String rsrc = (String) connRsrcs.elementAt(i);
                            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrc);
                        rIAQStats.removeContactConnected(mc.getContactId());
                    }
                    }
                    // simulate a Disconnect event to perform all related tasks
                    contactDisconnected(mc.getContactId(),0, s,true, System.currentTimeMillis());

                    // If the simulated disconnect left the contact in the overall waiting list,
                    // the decrement is done here directly.
                    if (overallIAQStats.getWaitingContacts().containsKey(s)) {
                        rtdmLog.log("STAT_CONDITION_FAILED",
                                    new Object[] {
                                        getModuleInfo(),
                                        "Removing ct: " + s + " from OverallIAQStats' list of waiting cts",
                                        "OverallIAQStats"
                                    });
                        rtdmLog.debug("syncOverallWaitingContacts, manually decrementNumWaitingContacts");
                        overallIAQStats.decrementNumWaitingContacts(s);
                        // Recomputed after the decrement so the cached longest waiting contact
                        // does not keep pointing at the contact just removed.
                        ContactIAQStats lcwc=findLongestCurrentlyWaitingContact(null);
                        longestCurrentlyWaitingContact = lcwc;
                        if (lcwc ==null)
                            rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:"+ (lcwc==null?null:new Integer(lcwc.getContactId()) ));
                        else
                            rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:"+ (lcwc==null?null:new Integer(lcwc.getContactId()) ));
                    }
                } // end if mismatchCount > 1
            } // end manual contact removal
        } // end check for all contacts in OverallIAQStats
    }


    /***********************************************************************************************
    *  syncCSQWaitingContacts 
    *
    *  Clean up contacts that are waiting in RTDM but are no longer queued for the CSQ in CM
    *
    *
    *  @param esdIAQStats Esd IAQ Stats for the CSQ we are checking
    *
    **********************************************************************************************/
    private void syncCSQWaitingContacts (EsdIAQStats esdIAQStats)
    {
        // The rmcm CallContact is named in full because the imported CallContact is a different
        // type.
        com.cisco.wf.subsystems.rmcm.CallContact c = null;
        String s = null;
        int intCtId;
        MismatchCounter mc;

        Hashtable waitingContacts = esdIAQStats.getWaitingContacts();
        // The calls below can remove entries from this same table while it is being walked.
        // Hashtable.keys() returns an Enumeration that is not fail-fast, so the loop goes on
        // rather than throwing ConcurrentModificationException.
        Enumeration e = waitingContacts.keys();

        while (e.hasMoreElements() )
        {
            s = (String)e.nextElement();
            mc = (MismatchCounter) waitingContacts.get(s);
            intCtId = mc.getContactId();
            // If the contact is not in this manager's table, the campaign table is tried.
            // cIAQStats can still be null, and the steps below then skip the contact-specific
            // checks.
            ContactIAQStats cIAQStats = contactIAQTable.get(intCtId);
            if (cIAQStats == null)
                cIAQStats = CampaignIAQStats.getContactIAQTable().get(intCtId);
                
            // The CM contact is looked up by the same String key used in the waiting table. A null
            // result counts as a mismatch below.
            c = (com.cisco.wf.subsystems.rmcm.CallContact) ContactMgr.getRmCmContact (s);

            // conf to RP contacts are not checked against CM
            if (cIAQStats != null)
            {
                // Conference-to-RP contacts are skipped before any mismatch is counted, so their
                // counter never grows here.
                if (cIAQStats.getIsConfToRPContact())
                {
                    rtdmLog.debug("syncCSQWaitingContacts, ignoring contact: " +
                        intCtId + "[" + s + "] since this is a conf to RP contact");
                    continue;
                }
            }

            // A mismatch means CM no longer has a contact for this key, or still has it but no
            // longer lists this ESD ID among its ESDs.
            if ( (c == null) || ( !c.getESDs().contains( esdIAQStats.getEsdId() )))
            {
                esdIAQStats.incrementMismatchCount (s);
                //if more than one mismatch, make the change
                rtdmLog.debug (DEBUG,
                "syncCSQWaitingContacts, getMismatchCount returns: " +
                esdIAQStats.getMismatchCount (s));

                // A contact is only removed once its mismatch count for this key exceeds one, so
                // one that is in transition between RTDM and CM on a single pass is left alone.
                // The first mismatch is only counted.
                if ( esdIAQStats.getMismatchCount (s) > 1 )
                {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                        new Object[] {getModuleInfo(),
                        "Waiting contacts in RTDM and CM should match. " +
                        "Manually removing waiting ct:" +
                        s + " from ESDIAQStats:" +
                        esdIAQStats.getEsdName() +
                        "(" + esdIAQStats.getEsdId() + ")",
                        "ESDIAQStats"});

                    // This sends the stuck contact through the normal dequeue path at the current
                    // time, so the CSQ statistics change as they would for a real dequeue.
                    contactDequeued(mc.getContactId(), 0, s, esdIAQStats.getEsdId(), System.currentTimeMillis());

                    rtdmLog.debug("syncCSQWaitingContacts calling removeAssociatedContact consultCtId=" +
                         mc.getContactId() + ",esdId=" + esdIAQStats.getEsdId());
                    esdIAQStats.removeAssociatedContact(mc.getContactId());

                    // check if the contact has ended
                    if (cIAQStats != null)
                    {
                        // Only a disconnected contact loses its RTDM contact-table entry. A
                        // contact that is still connected keeps it.
                        if (cIAQStats.getIsDisconnected())
                        {
                            rtdmLog.debug ("Manually removing contact: " + s + " from RTDM contact table");
                            contactIAQTable.remove(intCtId);
                        }
                    }

                    // contactDequeued may already have dropped the key. The count is decremented
                    // and the stats republished only if the key is still present, so the waiting
                    // count is not lowered twice.
                    if ( esdIAQStats.getWaitingContacts().containsKey(s) )
                    {
                        rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] {getModuleInfo(),
                            "Removing ct: " + s +
                            " from CSQ:" +
                            esdIAQStats.getEsdName() +
                            "(" + esdIAQStats.getEsdId() + ") list of waiting cts",
                            "ESDIAQStats"});

                        // The decrement comes before publishing and before recomputing the
                        // longest-waiting value, so both read the reduced waiting list.
                        esdIAQStats.decrementNumWaitingContacts(s);

                        long time = System.currentTimeMillis();
                        publishAgentCSQStatistics(esdIAQStats);
                        setEsdLongestCurrentlyWaiting(esdIAQStats, time);
                    }

                    // This runs on every forced removal, including when the key was already gone,
                    // so ContactMgr's side also stops linking this contact to the ESD.
                    ContactMgr.cleanupContactFromEsd(s, esdIAQStats.getEsdId());
                }
            }
        }
    }

    /**********************************************************************************************
    *   getRsrcDurationInState
    *
    *   This method updates the cached value of a resource state and returns it.
    *
    *   @param rsrcId Id of the resource
    *
    *   @return Value of duration in state
    *
    *
    **********************************************************************************************/
    public long getRsrcDurationInState (String rsrcId)
    {
        // The cached duration is refreshed on every call. Example: the state changed at 10000 ms
        // and the call comes at 25000 ms, so 15000 is stored and returned.
        long currentTime = System.currentTimeMillis();

        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);

        if (rIAQStats != null)
        {
            rIAQStats.setDurationInState (
                currentTime - rIAQStats.getTimeChangedState());
            return rIAQStats.getDurationInState();
        }
        else
        {
            // Callers must treat -1 as "resource not monitored", not as a duration.
            return -1L; //resource is not real-time monitored!
        }
    }

    public void updateAvgCallHandlingDuration(ResourceIAQStats rIAQStats, long currentTime, 
            long lastHandledTime, int esdID)
    {
        // The read, increment and write of the ESD's average and count happen under this lock.
        // Callers that also lock esdIAQTable therefore cannot interleave and lose an update, even
        // though the map itself is concurrent.
        synchronized (esdIAQTable)
        {
            EsdIAQStats esdIAQStats = esdIAQTable.get (esdID);
            // An ESD ID with no table entry is ignored, and no count or average changes.
            if(esdIAQStats != null) {
	            esdIAQStats.incrementNumTotalHandledContacts ();
	            long x = esdIAQStats.getAvgCallHandlingDuration ();
	            long y = ( currentTime - lastHandledTime);
	            long z = esdIAQStats.getNumTotalHandledContacts ();
	            // This is a running average. z is the count after the increment, so the new
	            // handling time y moves the average by (y - x) / z. Example: x = 60000, y = 90000,
	            // z = 3 gives 60000 - (-30000) / 3 = 70000. Long division truncates toward zero,
	            // and the z == 0 guard keeps the division from failing.
	            esdIAQStats.setAvgCallHandlingDuration ( z == 0 ? y : x - ( x - y ) / z );
            }
        }
    }

    /**
     * Unknown resource IDs are ignored. The method synchronizes on this, like setStat.
     */
    public synchronized void resetNumHandledAssociatedContactsStat(String rsrcId)
    {
        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
        if (rIAQStats != null)
        {
            rIAQStats.overwriteNumHandledAssociatedContacts(0L);
            // The isEnabled check keeps the message string from being built when XDEBUG is off.
            if (rtdmLog.isEnabled (XDEBUG))
            {
                rtdmLog.debug (XDEBUG, 
                    "ResourceIAQStats(" +
                    rIAQStats.getResourceName() + ", " +
                    rsrcId +
                    ").overwriteNumHandledAssociatedContacts(0)");
            }
        }
    }

    public synchronized void resetNumPresentedAssociatedContactsStat(String rsrcId)
    {
        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
        if (rIAQStats != null)
        {
            // This sets the count to zero rather than decrementing it, so it is the same no matter
            // how many times it is called.
            rIAQStats.overwriteNumPresentedAssociatedContacts(0L);
            rtdmLog.debug (
                "ResourceIAQStats(" +
                rIAQStats.getResourceName() + ", " +
                rsrcId +
                ").overwriteNumPresentedAssociatedContacts(0)");
        }
    }

    /**
     * Sets the value of a certain statistic.
     *
          typeOfStats   = incremental statistic type value.
          idOfStat      = String id for a resource, or
                          Integer id for an esd.
          valueOfStat   = Object wrapper for the new value of the statistic.
     */
    public synchronized void setStat (int typeOfStats, Object idOfStat, Object valueOfStat)
    {
        int esdId;
        String rsrcId;

        // Codes 11-17 set overall statistics and ignore idOfStat. Codes 41-48 need an Integer ESD
        // ID, and codes 62-67 and 69 need a String resource ID. Any other code, an ID of the wrong
        // type, or an ID with no entry has no effect.
        switch (typeOfStats)
        {
            // overall statistics
            case 11:
                // valueOfStat must be a Long here and in every case below. Any other type throws
                // ClassCastException while the monitor is held.
                Long o_numHandled = (Long)valueOfStat;
                overallIAQStats.overwriteNumHandledContacts (o_numHandled);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumHandledContacts(" +
                        o_numHandled.longValue() +
                        ")");
                }
                break;
            case 12:
                Long o_numAbandoned = (Long)valueOfStat;
                overallIAQStats.overwriteNumAbandonedContacts (o_numAbandoned);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumAbandonedContacts(" +
                        o_numAbandoned.longValue() +
                        ")");
                }
                break;
            case 13:
                Long o_avgTalkDuration = (Long)valueOfStat;
                overallIAQStats.overwriteAvgTalkDuration (o_avgTalkDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteAvgTalkDuration(" +
                        o_avgTalkDuration.longValue() +
                        ")");
                }
                break;
            case 14:
                Long o_maxTalkDuration = (Long)valueOfStat;
                overallIAQStats.overwriteLongestTalkDuration (o_maxTalkDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteLongestTalkDuration(" +
                        o_maxTalkDuration.longValue() +
                        ")");
                }
                break;
            case 15:
                Long o_avgWaitDuration = (Long)valueOfStat;
                overallIAQStats.overwriteAvgWaitDuration (o_avgWaitDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteAvgWaitDuration(" +
                        o_avgWaitDuration.longValue() +
                        ")");
                }
                break;
            case 16:
                Long o_maxWaitDuration = (Long)valueOfStat;
                overallIAQStats.overwriteLongestWaitDuration (o_maxWaitDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteLongestWaitDuration(" +
                        o_maxWaitDuration.longValue() +
                        ")");
                }
                break;
            case 17:
                Long o_numCompletedContacts = (Long)valueOfStat;
                overallIAQStats.overwriteNumCompletedContacts (o_numCompletedContacts);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumCompletedContacts(" +
                        o_numCompletedContacts.longValue() +
                        ")");
                }
                break;


            // esd (CSQ) statistics
            case 41:
                // An ESD ID passed as a String is silently ignored, since the table is keyed by
                // Integer.
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numHandledContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumHandledContacts (csq_numHandledContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumHandledContacts(" +
                                csq_numHandledContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 42:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numAbandonedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumAbandonedContacts (csq_numAbandonedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumAbandonedContacts(" +
                                csq_numAbandonedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;

            case 43:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numDequeuedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumDequeuedContacts (csq_numDequeuedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumDequeuedContacts(" +
                                csq_numDequeuedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 44:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_avgTalkDuration = (Long)valueOfStat;
                        eIAQStats.overwriteAvgTalkDuration (csq_avgTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteAvgTalkDuration(" +
                                csq_avgTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 45:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_maxTalkDuration = (Long)valueOfStat;
                        eIAQStats.overwriteLongestTalkDuration (csq_maxTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteLongestTalkDuration(" +
                                csq_maxTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 46:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_avgWaitDuration = (Long)valueOfStat;
                        eIAQStats.overwriteAvgWaitDuration (csq_avgWaitDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteAvgWaitDuration(" +
                                csq_avgWaitDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 47:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_maxWaitDuration = (Long)valueOfStat;
                        eIAQStats.overwriteLongestWaitDuration (csq_maxWaitDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteLongestWaitDuration(" +
                                csq_maxWaitDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 48:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numCompletedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumCompletedContacts (csq_numCompletedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumCompletedContacts(" +
                                csq_numCompletedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;


            // resource statistics
            case 62:
                // A resource ID passed as an Integer is silently ignored, since the map is keyed
                // by String.
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numPresentedContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumPresentedContacts (rsrc_numPresentedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumPresentedContacts(" +
                                rsrc_numPresentedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 63:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numHandledContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumHandledContacts (rsrc_numHandledContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumHandledContacts(" +
                                rsrc_numHandledContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;

            case 64:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_avgTalkDuration = (Long)valueOfStat;
                        rIAQStats.overwriteAvgTalkDuration (rsrc_avgTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteAvgTalkDuration(" +
                                rsrc_avgTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 65:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_maxTalkDuration = (Long)valueOfStat;
                        rIAQStats.overwriteLongestTalkDuration (rsrc_maxTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteLongestTalkDuration(" +
                                rsrc_maxTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 66:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_avgHoldDuration = (Long)valueOfStat;
                        rIAQStats.overwriteAvgHoldDuration (rsrc_avgHoldDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteAvgHoldDuration(" +
                                rsrc_avgHoldDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 67:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_maxHoldDuration = (Long)valueOfStat;
                        rIAQStats.overwriteLongestHoldDuration (rsrc_maxHoldDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteLongestHoldDuration(" +
                                rsrc_maxHoldDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 69:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numCompletedContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumCompletedContacts (rsrc_numCompletedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumCompletedContacts(" +
                                rsrc_numCompletedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Gets the value for generic ACD-wide statistics.
     *
     *      statType      = The statistic type object.
     */
    public Object getOverallStat (OverallStats statType)
    {
        // Only the longest-currently-waiting duration is recomputed on read. Every other statistic
        // is returned as last stored.
        if (statType.equals(OverallStats.LONGEST_CURRENTLY_WAITING_DURATION))
        {
            // This locks the statType object, not this instance, so it does not exclude setStat,
            // which synchronizes on this.
            synchronized (statType)
            {
                // With no contact waiting, the reported duration is 0 rather than a stale value.
                if (longestCurrentlyWaitingContact == null)
                {
                    overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
                }
                else
                {
                    // The wait is measured from the contact's creation time. Example: created at
                    // 1000 ms, read at 46000 ms, gives 45000 ms.
                    long currentTime = System.currentTimeMillis();
                    overallIAQStats.setLongestCurrentlyWaitingDuration(
                        currentTime - longestCurrentlyWaitingContact.getTimeCreated());
                }
            }
        }

        // The value is read outside the lock above, and statType selects which field of
        // overallIAQStats is returned.
        Object returnValue = statType.getValue(overallIAQStats);
        return returnValue;
    }

  public Object getCSQStat(int statType,int csqId)
  {
    EsdIAQStats esdIAQStats = esdIAQTable.get(csqId);
    Object returnValue = null;
    if(null != esdIAQStats)
    {
      // The longest-waiting value is recomputed against the current time before it is read, so it
      // does not return a stale duration.
      if (CsqStats.valueOf(statType).equals(CsqStats.LONGEST_CURRENTLY_WAITING_DURATION)) {
        setEsdLongestCurrentlyWaiting(esdIAQStats, System.currentTimeMillis());
      }
      returnValue =  CsqStats.valueOf(statType).getValue(esdIAQStats);
      logWaitingContacts(statType, esdIAQStats); // for debug purpose
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"No csq exists with the given id : "+csqId);
    }
    return returnValue;
  }

  private void logWaitingContacts(int statType,EsdIAQStats esdIAQStats)
  {
    if (CsqStats.valueOf(statType).equals(CsqStats.WAITING_CONTACTS)) {
      String waitingCtsStr = esdIAQStats.getWaitingContactsStr();
      rtdmLog.debug(XDEBUG, "CSQ Name: " + esdIAQStats.getEsdName() + " Waiting contacts: " + waitingCtsStr);
    }
  }

  public Object getCSQStat(int type, String csqName)
  {
    int csqId = getEsdId(csqName);
    // -1 means no CSQ has this name; callers get null instead of a stat.
    if(csqId==-1)
      return null;

    return getCSQStat(type,csqId);
  }

  public Object getCSQStat(CsqStats statType,int csqId)
  {
    return getCSQStat(statType.getIdentifier(),csqId);
  }

  public Object getCSQStat(CsqStats statType,String csqName)
  {
    return getCSQStat(statType.getIdentifier(),csqName);
  }

  /**
   * Each element of type must be an Integer stat id; results come back in the same order.
   */
  public synchronized Vector<Object> getCSQStat(Vector type,String csqName)
  {
    int csqId = getEsdId(csqName);
    if(csqId==-1)
      return null;

    Vector<Object> obj = new Vector<Object>();
    for( int i = 0 ; i < type.size() ; i++)
    {
      obj.add(getCSQStat(((Integer)type.elementAt(i)).intValue(),csqName));
    }
    return obj;
  }

  public Object getCampaignStat(OBCampaignStats statType,String name)
  {
    Map<String,Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();
    Integer campaignId = campaignMap.get(name);
    // A name missing from the id map yields null here, because ConcurrentHashMap.get(null) would
    // throw.
    CampaignIAQStats cIAQStats = (campaignId == null) ? null : campaignIAQTable.get(campaignId);
    Object returnValue = null;
    //check if campaign doesnt exist or campaign is deleted
    if(null != cIAQStats && !cIAQStats.isDeleted())
    {
      returnValue = statType.getValue(cIAQStats);
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"Campaign with the given name never existed or is deleted : "+name);
    }
    return returnValue;
  }


  public Object getResourceStat(ResourceStats statType,String rsrcId)
  {
    ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcId);
    Object returnValue = null;
    if(rIAQStats != null)
    {
      if(statType.equals(ResourceStats.DURATION_IN_STATE))
      {
        // Locking the resource entry makes the duration written and the value read come from the
        // same update.
        synchronized(rIAQStats)
        {
          rIAQStats.setDurationInState(System.currentTimeMillis()-rIAQStats.getTimeChangedState());
          returnValue = statType.getValue(rIAQStats);
        }
      }
      else
      {
        returnValue = statType.getValue(rIAQStats);
      }
      logCsqList(statType,rIAQStats,returnValue);
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"No resource exists with the given name : "+rsrcId);
    }

    return returnValue;
  }

  private void logCsqList(ResourceStats statType,ResourceIAQStats rIAQStats,Object returnValue)
  {
    if (statType.equals(ResourceStats.CSQ_LIST)) {
        String esdListStr = getEsdListStr(returnValue);
        rtdmLog.debug(XDEBUG, "Rsrc ID: " + rIAQStats.getResourceId() + ", CSQs: " + esdListStr);
    }
  }

  private String getEsdListStr(Object obj)
  {
    StringBuffer  strBuf  = new StringBuffer();
    Vector        v       = (Vector)obj;
    Enumeration   e       = v.elements();
    while (e.hasMoreElements()) {
      // Each id in the vector must have an entry in esdIAQTable.
      Integer csq = (Integer)e.nextElement();
      String csqName = esdIAQTable.get(csq).getEsdName();
      strBuf.append(csqName).append(" ");
    }
    return strBuf.toString();
  }

  public synchronized void rsrcsReserved(RsrcEvent event) { }
  /**
   * Folds a cleared contact into the overall and per-CSQ totals and drops it from contactIAQTable.
   * Returns false if the contact cannot be found or an exception occurs.
   */
  public synchronized boolean contactCleared(String contactIdStr, long currentTime)
  {
    rtdmLog.debug("contactCleared - contact: " + contactIdStr);
    Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
    int contactId = 0;
    MismatchCounter mc = (MismatchCounter)waitingContacts.get(contactIdStr);
    // If the contact is not in the overall waiting table, each CSQ's waiting table is searched
    // instead.
    if(mc==null) {
      for(EsdIAQStats eIAQStats : esdIAQTable.values())
      {
        if(eIAQStats.getWaitingContacts().containsKey(contactIdStr))
        {
          mc = (MismatchCounter)eIAQStats.getWaitingContacts().get(contactIdStr);
          if(mc != null)
          {
            contactId = mc.getContactId();
            break;
          }
        }
      }
    } else
    {
      contactId = mc.getContactId();
    }

    // A contactId of 0 means no waiting entry matched the string id.
    if(contactId == 0) {
      rtdmLog.debug("ContactCleared - Could not find intId for contact: " + contactIdStr + " returning without clearing");
      return false;
    }

    ContactIAQStats cIAQStats = contactIAQTable.get( contactId );

    if( cIAQStats == null )
    {
      rtdmLog.debug("ContactCleared - ContactIAQStats is null!, Nothing can be done for this contact.");
      return false;
    }

    // A contact with consult/conference data clears its consult contacts
    // instead of updating the counts itself
    Vector consultConfData = cIAQStats.getConfToRPData();
    if(consultConfData.size() == 0)
    {
      rtdmLog.debug("contactCleared - Contact: " + contactId + " ConfToRPData size is 0");
      // Any exception in this block is caught below and returns false, leaving the contact in
      // contactIAQTable.
      try
      {
        cIAQStats.setIsDisconnected(true);
        // The completed count is incremented first, so z below already includes this contact.
        overallIAQStats.incrementNumCompletedContacts();
        overallIAQStats.decrementNumWaitingContacts(contactIdStr);
        overallIAQStats.incrementNumAbandonedContacts();
        long x = overallIAQStats.getAvgWaitDuration();
        long y = currentTime - cIAQStats.getTimeCreated();
        long z = overallIAQStats.getNumCompletedContacts();
        // This is a running mean: avg - (avg - sample) / count. For example, avg 100, sample 40
        // and count 4 give 100 - 60/4 = 85. The division is integer division, so fractions are
        // dropped.
        overallIAQStats.setAvgWaitDuration((z==0) ? y : (x - (x - y)/z));
        long lngst = overallIAQStats.getLongestWaitDuration();
        overallIAQStats.setLongestWaitDuration((y>lngst) ? y : lngst);
    
        // check if we need to recalulate the longest currently waiting contact
        if (longestCurrentlyWaitingContact == cIAQStats) {
          ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
          longestCurrentlyWaitingContact = lcwc;
          if (lcwc == null) {
            rtdmLog.debug("ContactCleared - setting longest currently waiting ct: " + lcwc);
          }
          else {
            rtdmLog.debug("ContactCleared - setting longest currently waiting ct: " + lcwc.getContactId());
          }
        }
        
        if(cIAQStats.getIsHandled())
        {
          long talkDuration = cIAQStats.getTalkDuration();
          if(cIAQStats.getTalkingResources().size() > 0)
          {
            // If resources are still talking, the time since the last talk start is added to the
            // stored talk duration.
            talkDuration += (currentTime - cIAQStats.getLastTalkTime());
          }
          x = overallIAQStats.getAvgTalkDuration();
          y = talkDuration ;
          z = overallIAQStats.getNumCompletedHandledContacts();
          overallIAQStats.setAvgTalkDuration((z==0) ? y : (x - (x - y)/z));
          lngst = overallIAQStats.getLongestTalkDuration();
          overallIAQStats.setLongestTalkDuration((y>lngst) ? y : lngst);
        }
        if( cIAQStats.getIsPresented() ) {
          Vector resourcesPresented = cIAQStats.getResourcesPresented();
          for( int i = 0; i < resourcesPresented.size(); i++ ) {
            String resourcePresented = (String)resourcesPresented.elementAt(i);
            ResourceIAQStats rIAQStats = resourceIAQMap.get(resourcePresented);
            // Every presented resource must have an entry in resourceIAQMap.
            rIAQStats.decrementNumPresentedAssociatedContacts();
          }
        }
        // Presented state is reset only after the per-resource counts have been decremented.
        cIAQStats.setIsPresented(false);
        cIAQStats.getResourcesPresented().setSize( 0 );
        Vector contactedEsds = cIAQStats.getContactedEsds();
    
        for( int i = 0; i < contactedEsds.size(); i++ ) {
          EsdContacted esdCt = (EsdContacted)contactedEsds.elementAt(i);
          EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
          if (eIAQStats != null) {
            rtdmLog.debug("contactCleared removeAssociatedContact contactId="+contactId
                          +",esdID="+esdCt.getEsdId());
            eIAQStats.removeAssociatedContact(contactId);
          }
        }
    
        cIAQStats.setIsDequeuedAll(true);
    
        contactedEsds = cIAQStats.getContactedEsds();
        Enumeration e = contactedEsds.elements();
        while( e.hasMoreElements() )
        {
          EsdContacted esdContacted = (EsdContacted)e.nextElement();
          // Entries flagged not to act on events are skipped and keep their queued state.
          if(esdContacted != null && esdContacted.getActOnEvents() == false )
          {
            continue;
          }
    
          int esdId = esdContacted.getEsdId();
          EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
          if (eIAQStats == null) continue;
          eIAQStats.decrementNumWaitingContacts(contactIdStr);
          eIAQStats.setWaitingEndTime(contactIdStr,currentTime);
          publishAgentCSQStatistics(eIAQStats);
          if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG, "Contact cleared setWatingEndTime for ct:" + contactIdStr + " csq:" + esdId);
          }

          eIAQStats.incrementNumAbandonedContacts();
          eIAQStats.setCallAbandonedTime(contactId,currentTime);
         
          // Adds the wait since this CSQ last queued the contact to its total before the running
          // mean below uses it.
          esdContacted.increaseTimeWaiting(currentTime - esdContacted.getLastTimeWaited());
          esdContacted.setIsQueued(false);
    
          // Incremented before the average so that z counts this contact.
          eIAQStats.incrementNumCompletedContacts();
          eIAQStats.removeAssociatedContact(contactId);
    
          x = eIAQStats.getAvgWaitDuration();
          y = esdContacted.getTimeWaiting();
          z = eIAQStats.getNumCompletedContacts();
          eIAQStats.setAvgWaitDuration((z==0) ? y : (x - (x - y)/z));
          lngst = eIAQStats.getLongestWaitDuration();
          eIAQStats.setLongestWaitDuration((y>lngst) ? y : lngst);
        }
      }
      catch( Exception e )
      {
        rtdmLog.debug("ContactCleared - Exception: " + e.getMessage());
        return false;
      }
      rtdmLog.debug("ContactCleared - contact: " + contactId + " removing contact from table");
      contactIAQTable.remove(contactId);
      return true;
    }
    else
    {
      boolean result = false;
      // Each consult contact is cleared recursively. The method returns the result for the last
      // consult contact, and the original contact is removed only if it is already marked
      // disconnected.
      for(int i = 0; i < consultConfData.size(); i++)
      {
        ConfToRPData cdata = (ConfToRPData)(consultConfData.get(i));
        String consultIdStr = cdata.getConsultCt().getICDContactIDStr();
        rtdmLog.debug("Manually posting ContactCleared - Orig. Contact: "+contactId+" for Consult Contact: "+consultIdStr);
        result = contactCleared(consultIdStr,currentTime);
        if(cIAQStats.getIsDisconnected())
        {
          rtdmLog.debug("ContactCleared - removing contact: " + contactId + " from table");
          contactIAQTable.remove(contactId);
        }
      }
      return result;
    }
  }
  public void outboundAddContactEvent(OutboundEvent event) { }
  public void outboundAgentAnsweredEvent(OutboundEvent event) { }

  public void outboundAgentRNAEvent(OutboundEvent event) { }

  public void outboundAgentRingingEvent(OutboundEvent event) { }

  public static long getLowThresholdTime()
  {
     return shortTermDurationInMilliSecond;
  }

  public static long getHighThresholdTime()
 {
    return longTermDurationInMilliSecond;
 }

  public void publishAgentCSQStatsForCSQ(int esdId) {
    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
    publishAgentCSQStatistics(eIAQStats);
  }


}
