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


}
