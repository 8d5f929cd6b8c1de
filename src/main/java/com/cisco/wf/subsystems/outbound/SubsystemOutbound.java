package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.cluster.LicenseObserver;
import com.cisco.cluster.MonitoringNotSupportedException;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.crs.cluster.config.PropertiesConfig;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.OutboundSIPGatewayConfig;
import com.cisco.crs.outbound.OutboundSubsystemConfig;
import com.cisco.crs.sysparams.SystemParamsConfig;
import com.cisco.event.EventQueue;
import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Properties;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.reporting.SIPRealTimeDataManager;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class SubsystemOutbound extends WFGenericSubsystem implements
		LogLevels, LogRealTimeFailures, Mnemonics, LicenseObserver

{

	private static final String SUB_FACILITY_NAME = "SS_OB";
	public static final int DEFAULT_DATA_STRUCT_DUMP_INTERVAL = 0;

	private static final long dataStructDumpInterval = 0;

	// declare an instance for singleton
	private static SubsystemOutbound instance = null;

	private static WFTracingLog trace = null;

	// Create an object for the Trace
	private static final Log obLog = Log.getLog("SS_OB");

	private static com.cisco.executor.Thread msgProcessingThread = null;

	private static com.cisco.executor.Thread dialerProcessingThread = null;
	private static com.cisco.executor.Thread dialerListenerProcessingThread = null;

	private static com.cisco.executor.Thread dbWriteProcessingThread = null;
	private static com.cisco.executor.Thread updateContactsProcessingThread = null;
	// Outbound messaging with Dialer
	private MsgQ outboundMsgQ = null;
	private MsgQ dialerMsgQ = null;
	private MsgQ dialerListenerMsgQ = null;

	private MsgQ saveContactsMsgQ = null;

	private MsgQ updateContactsMsgQ = null;

	// OutboundDialer Event Handler
	private static OutboundEventHandler obEventHandler = null;

	private static CheckCampaignStartStop checkCampaignStartStop = null;

	// flag to indicate whether outbound is currently licensed
	private boolean isLicensed = false;

	private int numOBSeats = 0;
	private boolean bMaster = false; // indicates whether we are master

	private boolean isOBListener = false; // if OutboundSubsystemConfig listener is added
	private boolean isSysParamListener = false;
	private boolean isSIPGatewayListener = false;
	/**
	 * True once initializeOutbound has run, whatever state it left; update() uses it to run that
	 * method only once.
	 */
	private boolean subSystemInitialized = false;

	// OutboundSubsystemConfig configuration params
	private int custDialStartTime = 8 * 60; // start time for customer dialing
											// in
	// minutes from midnight in
	// local time
	private int custDialEndTime = 21 * 60; // end time for customer dialing in
	// minutes from midnight in
	// local time
	private int previewCallTimeout = 60; // maximum time in seconds to wait for
	// a
	// Customer Preview dial attempt

	private String dialingPrefix = "";
	private String longDistPrefix = "";
	private String intPrefix = "";
	private String localAreaCode = "";
	private boolean isIncludeLongDistPrefix = false; // whether to include
	// Long
	// distance prefix
	private boolean isIncludeLocalAreaCode = false; // whether to include local
	// area code
	private Hashtable assignedCSQs = null;// map of allocated Percentages and
	// assigned CSQs

	// Campaign Listener
	private boolean isCampListener = false;
	private ConfigListener cl = null;
	private static org.springframework.context.ApplicationContext context = null;

	private static final boolean DISTRIBUTE_RTDM_STATS = true;

	private static final Properties outboundProperties = new Properties();
	/**
	 * Built from the UCCX_HOME environment variable at class load. If that variable is unset,
	 * string concatenation yields a path starting with "null", loading fails and init leaves the
	 * subsystem out of service.
	 */
	private static final String SUBSYSTEM_OUTBOUND_PROPOERTIES = System
			.getenv("UCCX_HOME")
			+ File.separator
			+ "properties"
			+ File.separator + "subsystem.OUTBOUND.properties";

	/**
	 * Public and static, reassigned every time initCPS runs; it holds 0 until then.
	 */
	public static short CPS_FOR_DIALING_CONTACTS = 0;

	private static final short CPS_FOR_DIALING_CONTACTS_FALLBACK = 0;

	// properties used for CPS calculation.
	private static final String VMWARE_XTRALARGE_CPS = "VMWARE_XTRALARGE_CPS"; // VMware_500

	private static final String VMWARE_LARGE_CPS = "VMWARE_LARGE_CPS"; // VMware_300

	private static final String VMWARE_SMALL_CPS = "VMWARE_SMALL_CPS"; // VMware_100

	private static final String VMWARE_INDICATOR_CPS = "VMWARE_INDICATOR_CPS"; // VMware

	private static final String HWMODEL_MCS7845_CPS = "HWMODEL_MCS7845_CPS";// 7845

	private static final String HWMODEL_MCS7835_CPS = "HWMODEL_MCS7835_CPS"; // 7835

	private static final String HWMODEL_MCS7825_CPS = "HWMODEL_MCS7825_CPS"; // 7825

	// Following mapping is used in CPS calculation.
	private static final Map<String, String> mapCPS = new HashMap<String, String>(
			7);
	static {
		// Maps the platform type reported by the license to the name of the property holding its
		// calls-per-second value; initCPS reads that property from subsystem.OUTBOUND.properties.
		mapCPS.put("VMware_500", VMWARE_XTRALARGE_CPS);
		mapCPS.put("VMware_300", VMWARE_LARGE_CPS);
		mapCPS.put("VMware_100", VMWARE_SMALL_CPS);
		mapCPS.put("VMware", VMWARE_INDICATOR_CPS);
		mapCPS.put("7845", HWMODEL_MCS7845_CPS);
		mapCPS.put("7835", HWMODEL_MCS7835_CPS);
		mapCPS.put("7825", HWMODEL_MCS7825_CPS);
	}

	/* thread join timeout in ms */
	private static final long THREAD_JOIN_TIMEOUT = 60000;

	public static Properties getOutboundProperties() {
		return SubsystemOutbound.outboundProperties;
	}

	/**
	 * Default Constructor.
	 */
	public SubsystemOutbound() {
		// Only the first constructed instance becomes the singleton. instance() hands it to static
		// helpers such as initTracing and getEventQueue, which therefore use the first instance's
		// container.
		if (instance == null) {
			instance = this;
		}
	}

	public void logMsg(DebugLevel level, String msg) {
		logMsg(level, msg, null);
	}

	public void logMsg(DebugLevel level, String msg, Throwable t) {

		if (obLog.isEnabled(level)) {

			if (t != null) {
				obLog.debug(level, msg, t);
			} else {
				obLog.debug(level, msg);
			}

		}

	}

	/**
	 * Singleton. Returns the first instance created.
	 * 
	 * @return an instance of <code>SubsystemOutbound</code>
	 */
	public static SubsystemOutbound instance() {

		return instance;
	}

	public static boolean isDistributeRtdmStats() {

		return DISTRIBUTE_RTDM_STATS;
	}

	/** Subsystem State * */
	protected SubsystemOutboundState obState = new SubsystemOutboundState();

	private void loadJMSContext() {
		obLog.debug(LogLevels.DEBUG,
				"Loading JMS context for Outbound Subsystem");
		// Loads the JMS bean definitions from a fixed absolute path. A load failure propagates to
		// init, which marks the subsystem out of service.
		context = new org.springframework.context.support.FileSystemXmlApplicationContext(
				"file:" + System.getProperty("wf.root", "/opt/cisco/uccx") + "/conf/jms-outbound-config.xml");
		obLog.debug(LogLevels.DEBUG, "Loaded JMS context for Outbound Subsystem");

	}

	/**
	 * called by subsystem mananger to initialize the subsystem.
	 * 
	 * @exception WFSubsystemException
	 *                on failure to initialize the subsystem
	 * @see com.cisco.wfapi.subsystem.WFSubsystem#init()
	 */
	public synchronized final void init() throws WFSubsystemException {

		super.init();
		SubsystemOutbound.initTracing();

		obState.initStarted();
		try {


			// Must come before initializeOutbound, whose initCPS reads this file. A missing or
			// unreadable file throws here and the Throwable handler below marks init as failed.
			loadProperties();

			License lic = Cluster.getCluster().getLicense();
			/** register the license observer for Outbound */
			try {
				// A cluster without monitoring support only logs this; init continues without
				// license-change callbacks.
				lic.addObserver(this);
			} catch (MonitoringNotSupportedException e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
							.debug(
									LogLevels.DEBUG,
									"SubsystemOutbound.init(): Could not add license observer "
											+ e);
				}
			}
			loadJMSContext();
			// Config listeners are registered before the license check so configuration changes
			// are tracked even while unlicensed; each is added at most once.
			addListeners();
			// Register the RMI interface in the subsystem context.
			Cluster.getCluster()
			.getLocalNode()
			.getService("Cisco Unified CCX Engine")
			.getChild("Subsystem Manager")
			.getChild("Outbound Subsystem")
			.getContext()
			.put("com.cisco.wf.subsystems.outbound.remote.rmi.RMIOutbound",
					new OutboundSubsystemCommunicator());
						/* Check if outbound is licensed */

			isLicensed = lic.checkout("Outbound Subsystem");
			// Without the license, init never records initDone, so the state stays INITIALIZING
			// until update() receives a license and runs initializeOutbound.
			if (isLicensed) {
				if (obLog.isEnabled(LogLevels.XDEBUG)) {
					obLog
							.debug(LogLevels.XDEBUG,
									"SubsystemOutbound: init(): Outbound License detected");
				}
				// Add a listener for the campaign to listen to the HA

				checkLicenseAndAddCampaignListener(lic);

				// Get the licensed outbound seat count.
				numOBSeats = SystemParamsConfig.getSystemParamsConfig()
						.getPreviewOutboundSeatCount();

				if (obLog.isEnabled(LogLevels.XDEBUG)) {
					obLog.debug(XDEBUG,
							"SubsystemOutbound: init(): Number of Outbound License seat : " + numOBSeats);
				}
				int preSeatCount = lic
						.get("PRE_SEAT");

				// Seeding runs only for a positive PRE_SEAT count. numOBSeats was read before this
				// call and is not refreshed by it.
				if (preSeatCount > 0) {
					initPOBDCount(preSeatCount);
				}
				initializeOutbound();
				// A SIP adapter failure is only logged, so the rest of the subsystem still counts
				// as initialized.
				try
				{
					initSipAdapter();
				}catch (Exception e) {
					logMsg(LogLevels.DEBUG, "SIP_ADAPTER_INIT_ERROR", e);
				}

			} else {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
							.debug(
									LogLevels.DEBUG,
									"SubsystemOutbound: init(): license not found");
				}
			}


			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog.debug(LogLevels.XDEBUG,
						"SubsystemOutbound: init(): done");
			}


		} catch (OutOfMemoryError oome) {

			// These errors are rethrown rather than logged so the generic Throwable handler below
			// never swallows them.
			throw oome;

		} catch (StackOverflowError soe) {

			throw soe;

		} catch (ThreadDeath threadDeath) {

			throw threadDeath;

		} catch (Throwable th) {
			// Any other failure records init as failed, which moves the subsystem to
			// OUT_OF_SERVICE.
			obLog.log("ModuleRunTimeFailure", new Object[] { getInfo(), th,
					"Unable to initialize" });
			obState.initDone(false, false);
			printStackTrace(th);

		}

	}

	private void checkLicenseAndAddCampaignListener(License lic)
	throws ConfigException {
		// isCampListener records the OUTBOUND_IVR checkout and later tells destroy() whether to
		// unregister the campaign listener.
		isCampListener = lic.checkout("OUTBOUND_IVR");

		if (isCampListener) {
			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog
				.debug(
						LogLevels.XDEBUG,
						"SubsystemOutbound: init(): Outbound License for IVR Ports / Agents detected");
			}

			// Listen for campaign changes so running campaigns pick up
			// modified configuration.

			cl = new CampaignListener();
			CampaignConfig.addConfigListener(cl);
			SIPRealTimeDataManager.instance().init();
			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog
				.debug(LogLevels.XDEBUG,
				"SubsystemOutbound: init(): SIPRealTimeDataManager initialized");
			}

		}
	}

	/**
	 * Each add is skipped if its flag is already set. A failed add leaves the flag false, so a
	 * later call retries it.
	 */
	private void addListeners() {
			// Add Outbound Configuration Listeners
			if (!isOBListenerAdded()) {
				addOBListener();
			}

			if (!isSysParamListenerAdded()) {
				addSysParamConfigListener();
			}

			if (!isSIPConfigListenerAdded()) {
				addSIPGatewayConfigListener();
			}

	}

	/**
	 * This Initializes the CPS to be used on the system.
	 */
	private void initCPS() {
		License lic = Cluster.getCluster().getLicense();
		String modelNumber = lic.getPlatformType();
		logMsg(
				LogLevels.DEBUG,
		"IVRDialer:initCPS - The server hardware model as retrieved from Licensing system :  "
		+ modelNumber);

		short sCPS = -1;

		if (modelNumber != null) {
			// Lookup is by exact platform string, so only the seven keys in mapCPS resolve; for
			// example a platform type "7845" reads property HWMODEL_MCS7845_CPS from the outbound
			// properties file.
			String modelCPSKey = SubsystemOutbound.mapCPS
			.get(modelNumber);
			if (modelCPSKey != null) {
				String strCPS = SubsystemOutbound.getOutboundProperties()
				.getProperty(modelCPSKey);
				logMsg(
						LogLevels.DEBUG,
						"IVRDialer:initCPS - Successfully fetched CPS from properties file - "
						+ strCPS + " - for HW model : "
						+ modelNumber);
				try {
					sCPS = Short.parseShort(strCPS);
				} catch (NumberFormatException e) {
					logMsg(
							LogLevels.DEBUG,
							"IVRDialer:initCPS - Failed to load CPS from properties file for HW model : "
							+ modelNumber, e);
				}
			} else {
				logMsg(
						LogLevels.DEBUG,
						"IVRDialer:initCPS - Failed to find CPS property key for  platform information (HW model) : "
						+ modelNumber);
			}
		} else {
			logMsg(
					LogLevels.DEBUG,
			"IVRDialer:initCPS - Failed to load platform information (HW model) from license.");
		}

		// sCPS stays -1 when the model, the key or the property is missing; a missing property
		// makes parseShort throw NumberFormatException, which is caught above. Any negative
		// result, including a parsed negative value, falls back to
		// CPS_FOR_DIALING_CONTACTS_FALLBACK, which is 0.
		if (sCPS >= 0) {
			CPS_FOR_DIALING_CONTACTS = sCPS;
			logMsg(
					LogLevels.DEBUG,
					"IVRDialer:initCPS - Successfully set the CPS value : "
					+ CPS_FOR_DIALING_CONTACTS);
		} else {
			CPS_FOR_DIALING_CONTACTS = CPS_FOR_DIALING_CONTACTS_FALLBACK;
			logMsg(
					LogLevels.DEBUG,
					"IVRDialer:initCPS - Failed to load CPS from properties file.  Using system fallback value of "
					+ CPS_FOR_DIALING_CONTACTS);
		}

	}



	private void loadProperties() throws IOException {
		FileInputStream in = null;
		try {
			// load properties file.
			in = new FileInputStream(SUBSYSTEM_OUTBOUND_PROPOERTIES);
			SubsystemOutbound.getOutboundProperties().load(in);
		} catch (FileNotFoundException e) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						"File Not Found: Failed to load outbound properties file -"
						+ SUBSYSTEM_OUTBOUND_PROPOERTIES, e);
			}
			throw e;
		} catch (IOException e) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						"IO Error: Failed to load outbound properties file -"
						+ SUBSYSTEM_OUTBOUND_PROPOERTIES, e);
			}
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logMsg(LogLevels.DEBUG, "Failed to close outbound properties file", e);
				}
			}
		}

	}

	private boolean isSIPConfigListenerAdded() {

		return this.isSIPGatewayListener;
	}

	private void initPOBDCount(int preSeats) {

		String OB_INITIALIZATION_PROP = "com.cisco.outbound.seatinit";

		PropertiesConfig mIVRAppPropertyConfig = null;
		Properties mIVRProp = null;
		boolean intializeDone = false;

		// varibles related to sysParam
		int sysParamOBSeatCount = 0;
		// SystemParamsConfig
		SystemParamsConfig sysParam = null;

		obLog
		.debug(
				LogLevels.DEBUG,
		"SubsystemOutbound:initializePreviewOutboundSeatCount() :: Reading [com.cisco.license.outbound.seatinit] property with PRE seats = "
		+ preSeats);

		try {
			mIVRAppPropertyConfig = PropertiesConfig
			.getPropertiesConfig("application.MIVR.properties");
			mIVRProp = mIVRAppPropertyConfig.getProperties();
			intializeDone = Boolean.valueOf(mIVRProp
					.getProperty(OB_INITIALIZATION_PROP)).booleanValue();

		} catch (Exception e) {

			obLog
			.debug(
					LogLevels.DEBUG,
					"Exception while reading the [com.cisco.license.outbound.seatinit] property .",
					e);

			// Any failure reading the flag skips seeding entirely, so a read error never changes
			// the seat count.
			return;
		}

		// check if the intialization is done during previous startup, if not
		// then
		// go for POBD seat count initilization. else proceed with normal
		// execution.
		if (!intializeDone) {

			try {
				sysParam = SystemParamsConfig.getSystemParamsConfig();
				sysParamOBSeatCount = sysParam.getPreviewOutboundSeatCount();
			} catch (Exception e) {

				obLog
				.debug(
						LogLevels.DEBUG,
						"Exception while reading the SystemParamsConfig object (getPreviewOutboundSeatCount) .",
						e);

				return;
			}

			// Donot change the value if the value of getPreviewOutboundSeatCount
			// of
			// sysparam is greater than zero.

			if (sysParamOBSeatCount <= 0) {
				try {
					updateIVRProperties(preSeats, OB_INITIALIZATION_PROP,
							mIVRAppPropertyConfig, mIVRProp, intializeDone,
							sysParamOBSeatCount, sysParam);
				} catch (Exception e) {
					obLog
					.debug(LogLevels.DEBUG,
							"Exception while updating SysParam/MIVRAppProperty config. ",
							e);

				}

			} else {
				obLog
				.debug(LogLevels.DEBUG,
						"POBD Seat count initilization NOT done , but SysParamOBSeatCount = "
						+ sysParamOBSeatCount
						+ " , greater than zero. So NO need to modify the POBD seat count.");

			}

		} else {

			obLog.debug(LogLevels.DEBUG,
					"POBD seat count is already initalized once , intializeDone = "
					+ intializeDone);

		}

	}

	private void updateIVRProperties(int preSeats, String OB_INITIALIZATION_PROP, PropertiesConfig mIVRAppPropertyConfig,
			Properties mIVRProp, boolean intializeDone, int sysParamOBSeatCount, SystemParamsConfig sysParam)
	throws ConfigException, IOException, ClassNotFoundException {
		// here calculate the getPreviewOutboundSeatCount() = minimum ( POBD
		// Seat , MaxSeatCount)

		int defaultOBSeats = Math.min(preSeats, getMaxOBSeats());
		// update the sysParam config
		sysParam.setPreviewOutboundSeatCount(defaultOBSeats);
		// The seat count is persisted before the one-time flag is written, so if this replace
		// throws, the flag stays unset and seeding is retried on the next call to initPOBDCount.
		sysParam.replace();

		// also update the mIVRAppPropertyConfig with varibles
		// OB_INITIALIZATION_PROP to TRUE. So on subsequent system
		// restart /
		// failover , POBD seat count initilization
		// will be done once.
		mIVRProp.setProperty(OB_INITIALIZATION_PROP, Boolean.toString(Boolean.TRUE));
		mIVRAppPropertyConfig.setProperties(mIVRProp);
		mIVRAppPropertyConfig.replace();

		// print the help message

		StringBuilder sb = new StringBuilder();
		sb.append("IntializeDone = ");
		sb.append(intializeDone);
		sb.append(" , SysParamOBSeatCount = ");
		sb.append(sysParamOBSeatCount);
		sb.append(" . So updated SysParam config with defaultOBSeats = ");
		sb.append(defaultOBSeats);
		sb.append(" and  MIVRAppProperty , ");
		sb.append(OB_INITIALIZATION_PROP);
		sb.append(" = TRUE.");

		obLog.debug(sb.toString());
	}

	private int getMaxOBSeats() throws ConfigException, IOException,
	ClassNotFoundException {

		int maxOBseats = 0;
		Map<String, Integer> serverModelMap = new HashMap<String, Integer>(3);

		serverModelMap.put("7835", 75);
		serverModelMap.put("7825", 75);
		serverModelMap.put("7816", 50);

		// The node is looked up by the first label of the local host name, so a host "node1.site"
		// reads the config of node "node1". A host-name lookup failure propagates as an
		// IOException to the caller.
		NodeConfig localNodeConfig = NodeConfig.getNodeConfig(java.net.InetAddress.getLocalHost().getHostName().split("\\.")[0]);
		String serverModel = localNodeConfig.getModel();

		// Only the first four characters of the model choose the limit: "7835..." and "7825..."
		// give 75, "7816..." gives 50, and any other four-character prefix gives 150. A null model
		// leaves the result at 0.
		if ((serverModel != null) && (serverModel.length() >= 3)) {

			serverModel = serverModel.substring(0, 4);
			Object count = serverModelMap.get(serverModel);
			maxOBseats = Integer.parseInt((count != null ? count : 150).toString());

		}
		obLog
		.debug(LogLevels.DEBUG,
				"SubsystemOutbound.getMaxOBSeats() :: Server Model = "
				+ serverModel + " and maxOBseats = " + maxOBseats);
		return maxOBseats;
	}

	private synchronized void initializeOutbound() {
		// check Rmcm service status and set subsystem in service/out of service
		boolean isRmCmUp = false;
		boolean initPartial = false;

		// Create MsgQs and start the MsgQ processing threads
		initializeOutboundMsgQueues();
		// Queues are created first so the getters used for the RIMgr registration below return
		// non-null queues.
		initilizeDialerInstances();

		initilizeOutboundThreads();

		// Initialize the CPS to be used on the system.
		initCPS();

		// get initialization params for outbound
		try {
			// Config load failures are only logged. The fields keep their previous values, which
			// on first start are 480 and 1260 minutes from midnight (08:00 to 21:00), a 60 s
			// preview timeout, empty prefixes and a null assignedCSQs.
			OutboundSubsystemConfig obSSConfig = OutboundSubsystemConfig
			.getOutboundSubsystemConfig();
			loadConfig(obSSConfig);
		} catch (IOException ioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init: Import error for OutboundSubsystemConfig object ",
						ioe);
			}
		} catch (ClassNotFoundException cnfe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init: Cannot load class OutboundSubsystemConfig object ",
						cnfe);
			}
		} catch (ConfigIOException cioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init): I/O error occured while retreiving OutboundSubsystemConfig object from datastore ",
						cioe);
			}
		} catch (ConfigException ce) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init: Error retreiving OutboundSubsystemConfig object ",
						ce);
			}
		}
		// if RmCm is up, sub system can go in service

		if (SubsystemRmCm.instance().isCTIPeripheralOnline()) {
			isRmCmUp = true;
			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog.debug(LogLevels.XDEBUG, "RmCm Subsystem is in service.");
			}
		} else {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(LogLevels.DEBUG,
				"RmCm Subsystem not in service.");
			}
		}

		// register the outbound message queues with the RIMgr
		RIMgr.setObMsgQ(instance().getOutboundMsgQ());
		RIMgr.setDialerListenerMsgQ(instance().getDialerListenerMsgQ());

		ClusterMsgMgr.instance().init();

		// Initalize the CheckCampaignStartStop Thread
		checkCampaignStartStop = CheckCampaignStartStop.instance();
		checkCampaignStartStop.init();

		OutboundMonitorThread.instance().init();

		// In service requires all three: the license, the CTI peripheral reported online by RmCm,
		// and the database service on the publisher being active; otherwise init ends
		// OUT_OF_SERVICE. This is checked once here; later changes go through setInService,
		// setOutOfService and offline.
		if (isLicensed && isRmCmUp && isOBMasterUp()) {
			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog
				.debug(LogLevels.XDEBUG,
						"SubsystemOutbound: init(): license checked, RmCm is up, DB service on Publisher is up");
			}
			obState.initDone(true, false);
		} else {
			if (obLog.isEnabled(LogLevels.XDEBUG)) {
				obLog.debug(LogLevels.XDEBUG,
						"SubsystemOutbound: init(): init failure");
			}
			obState.initDone(false, false);

		}
		// Set whether or not the subsystem went in service, so update() never runs
		// initializeOutbound a second time.
		subSystemInitialized = true;

	}

	// initialize the dialer instances
	private void initilizeDialerInstances() {
		CampaignMgr.instance();
		PreviewDialer.instance();
		IVRDialer.instance();

		AgentDialer.instance();

	}

	private void initializeOutboundMsgQueues() {
		outboundMsgQ = new MsgQ();
		dialerMsgQ = new MsgQ();
		dialerListenerMsgQ = new MsgQ();

		saveContactsMsgQ = new MsgQ();

		updateContactsMsgQ = new MsgQ();

	}

	private void initilizeOutboundThreads() {
		msgProcessingThread = new com.cisco.executor.Thread("OutboundMgrMsgProcessor",
				"OutboundMgrMsgProcessor",
				obLog,
				new OutboundMgrMsgProcessor());
		msgProcessingThread.start();

		dialerListenerProcessingThread = new com.cisco.executor.Thread("OutboundDialerSIPListenerProcessor",
				"OutboundDialerSIPListenerProcessor",
				obLog,
				new OutboundDialerSIPListenerProcessor());
		dialerListenerProcessingThread.start();

		dialerProcessingThread = new com.cisco.executor.Thread("OutboundDialerProcessor",
				"OutboundDialerProcessor", obLog,
				new OutboundDialerProcessor());
		dialerProcessingThread.start();

		// Write processing (to DB)Thread start
		dbWriteProcessingThread = new com.cisco.executor.Thread("SaveContactsMsgProcessor",
				"SaveContactsMsgProcessor", obLog,
				new SaveContactsMsgProcessor());
		dbWriteProcessingThread.start();

		updateContactsProcessingThread = new com.cisco.executor.Thread("UpdateContactsMsgProcessor",
				"UpdateContactsMsgProcessor", obLog,
				new UpdateContactsMsgProcessor());
		updateContactsProcessingThread.start();

		// Create and start the OutboundEventHandler
		obEventHandler = new OutboundEventHandler();
		obEventHandler.start();

	}
	private void initSipAdapter() throws IOException, ConfigNotFoundException, ConfigException, ClassNotFoundException
	{
		Config outboundSIPConfig =
			OutboundSIPGatewayConfig.getOutboundSIPGatewayConfig();
		//Do the Port Configuration before configuring SIP Gateway Settings.
		this.doPortConfiguration(outboundSIPConfig);
		SIPAdapter.init(outboundSIPConfig);
	}
	/*
	 * Enables the local SIP port for the gateway if a gateway hostname is
	 * configured; otherwise the port configuration is skipped.
	 */
	private boolean doPortConfiguration(Config config) 
	{
		OutboundSIPGatewayConfig outboundSIPConfig = (OutboundSIPGatewayConfig) config;

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog
			.debug(LogLevels.DEBUG,
					"Doing the Port configuration for SIP Gateway. Current Config = "
					+ outboundSIPConfig.paramString());
		}

		String gwHost = outboundSIPConfig.getRemoteHost();

		// This reduces to a non-null host with non-blank text. A null or blank host skips the port
		// step and returns true. Callers ignore the returned value.
		if (gwHost != null && (gwHost == null || !gwHost.trim().equals(""))) {

			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog.debug(LogLevels.DEBUG,
						"System has a valid SIPGW Configuration. So enabling the port.");
			}

			int localPort = outboundSIPConfig.getLocalPort();
			String transport = outboundSIPConfig.getTransport();

			return com.cisco.wf.subsystems.outbound.sip.impl.util.PortUtil.enablePort(localPort, transport);
		}

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog
			.debug(LogLevels.DEBUG,
					"Gateway Hostname/IP Address is empty. So skipping the port configuration.");

		}
		return true;
	}
	/**
	 * called by subsystem manager to shutdown the subsystem
	 * 
	 * @see com.cisco.wfapi.subsystem.WFSubsystem#destroy()
	 */
	public synchronized final void destroy() {


		obLog.log("SS_SHUTTING_DOWN");
		setState(4);
		// The processing threads are joined without a timeout, so shutdown
		// waits until each ends; only the campaign start/stop thread is bounded by
		// THREAD_JOIN_TIMEOUT, 60000 ms.
		if (msgProcessingThread != null) {
			msgProcessingThread.interrupt();
			try {
				msgProcessingThread.join();
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			}
		}


		if (dbWriteProcessingThread != null) {
			dbWriteProcessingThread.interrupt();
			try {
				dbWriteProcessingThread.join();
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			}
		}

		if (dialerProcessingThread != null) {
			dialerProcessingThread.interrupt();
			try {
				dialerProcessingThread.join();
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			}
		}

		if (dialerListenerProcessingThread != null) {
			dialerListenerProcessingThread.interrupt();
			try {
				dialerListenerProcessingThread.join();
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			}
		}

		if (updateContactsProcessingThread != null) {
			updateContactsProcessingThread.interrupt();
			try {
				updateContactsProcessingThread.join();
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			}
		}

		// remove the OutboundSubsystemConfig listener
		if (isOBListenerAdded()) {
			Config.removeConfigListener(obListener);
			isOBListener = false;
		}

		// remove the sysParamListener
		if (isSysParamListenerAdded()) {

			Config.removeConfigListener(sysParamConfigListener);
			sysParamConfigListener = null;
		}
		// Each listener is removed only if its add succeeded, as recorded by the flags set in the
		// add methods.
		if(isSIPConfigListenerAdded())
		{
			Config.removeConfigListener(sipGatewayListener);
			obLog.log("Removed the SIP Gateway Config Listener on shutdown.");
			sipGatewayListener = null;

		}
		// Removes the campaign listener registered under the OUTBOUND_IVR license and destroys the
		// SIP real-time data manager.
		if (isCampListener) {
			CampaignConfig.removeConfigListener(cl);
			cl = null;
			SIPRealTimeDataManager.instance().destroy();

		}

		// shutdown check CampaignStartStop thread
		if (checkCampaignStartStop != null) {
			// The shutdown flag is set before the interrupt so the thread sees it as soon as it
			// wakes. The reference is cleared in finally even if the join is interrupted.
			checkCampaignStartStop.setIsShutdown();
			checkCampaignStartStop.interrupt();
			try {
				checkCampaignStartStop.join(THREAD_JOIN_TIMEOUT);
			} catch (InterruptedException e) {
				obLog.log("SS_SHUTDOWN due to: " + e);

				obLog.log("ModuleStop", new Object[] { getInfo() });

			} finally {
				checkCampaignStartStop = null;
			}

		}

		//stop the thread, which check agent ready
		OutboundContactState.instance().stop();

		// Shutdown other agent dialer related threads gracefully.
		shutdownAgentDialerRelatedThreads();

		// release the JMS context loaded by init
		if (context instanceof org.springframework.context.support.AbstractApplicationContext) {
			((org.springframework.context.support.AbstractApplicationContext) context).close();
			context = null;
		}

		// SHUTDOWN is set only after the listeners and threads above have been stopped, and before
		// the base class tears down.
		setState(STATE.SHUTDOWN);

		super.destroy();

	}
	/**
	 * This shuts down the threads related to agent dialers. Specifically, it
	 * shuts down the SIPDialerContactRequestor,AgentReservationTimeoutKeeper.
	 */
	private void shutdownAgentDialerRelatedThreads() {
		SIPDialerContactRequestor.getInstance().shutdown();
		AgentReservationTimeoutKeeper timeKeeper = AgentReservationTimeoutKeeper
		.getInstance();

		if (timeKeeper != null) {
			timeKeeper.shutdown();
		}
	}

	/**
	 * Returns a descriptive information about this subsystem, suitable for
	 * identifying this subsystem in log entries.
	 * 
	 * @return Description of this manager's function, suitable for display in
	 *         the manager's log entries.
	 */
	public String getInfo() {
		return "Outbound Subsystem";
	}

	public WFTracingLog getTraceObject() {
		return trace;
	}

	/**
	 * Marks this node as the master and brings the Campaign Manager online.
	 */
	public synchronized void online() {

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog.debug(LogLevels.DEBUG, "SubsystemOutbound: online()");
		}

		// call online method of Campaign Manager
		CampaignMgr.instance().online();

		bMaster = true;
		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog
			.debug(LogLevels.DEBUG,
			"SubsystemOutbound: online() finished");
		}

	}

	/**
	 * Takes the Campaign Manager offline and updates the subsystem state
	 * depending on whether the database service on the publisher is active.
	 */
	public synchronized void offline() {

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog.debug(LogLevels.DEBUG, "SubsystemOutbound: offline()");
		}
		// call offline in the Campaign Manager

		CampaignMgr.instance().offline();

		// if the database service on the publisher is not active we go to
		// Out of service state

		if (!instance().isOBMasterUp()) {

			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(LogLevels.DEBUG,
						"SubsystemOutbound: offline() we are not master");
			}
			setState(WFSubsystem.STATE.OUT_OF_SERVICE);

		} else {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(LogLevels.DEBUG,
						"SubsystemOutbound: offline() we are master");
			}
			// else we go to In Service State

			setState(WFSubsystem.STATE.IN_SERVICE);

		}

		bMaster = false;

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog
			.debug(LogLevels.DEBUG,
			"SubsystemOutbound: offline() finished");
		}
	}

	// TODO: Merge the two setOutOfService and setInService methods together
	/**
	 * Marks the Outbound Subsystem state as Out Of Service if it is not
	 * already in that state.
	 * 
	 */
	public synchronized void setOutOfService()
	{

		if (obLog.isEnabled(LogLevels.DEBUG))
		{
			obLog.debug(LogLevels.DEBUG, "SubsystemOutbound:setOutOfService");
		}

		int state = instance().getState();

		if (state != STATE.OUT_OF_SERVICE)
		{


			setState(WFSubsystem.STATE.OUT_OF_SERVICE);

		}

	}

	/**
	 * Marks the Outbound Subsystem state as In Service if it is not already
	 * in that state.
	 * 
	 */
	public synchronized void setInService()
	{
		if (obLog.isEnabled(LogLevels.DEBUG))
		{
			obLog.debug(LogLevels.DEBUG, "SubsystemOutbound:setInService");
		}

		int state = instance().getState();

		if (state != STATE.IN_SERVICE)
		{

			setState(WFSubsystem.STATE.IN_SERVICE);

		}
	}
	/**
	 * Succeeds when we are master o/w fails if not
	 */
	public synchronized boolean isMaster()
	{
		return bMaster;
	}

	/**
	 * Sets the current wf state and logs the transition. Going to
	 * OUT_OF_SERVICE or PARTIAL_SERVICE records a module run time failure.
	 */
	public void setState(int state)
	{

		int old = instance().getState();
		super.setState(state);

		// Only real transitions are logged and reported; setting the current state again is
		// silent. The previous state is read from the first instance, so on any other instance the
		// comparison uses the first instance's state.
		if ((old != state) && (obLog != null))
		{

			if (obLog.isEnabled(LogLevels.DEBUG))
			{
				obLog
				.debug(WFSubsystem.STATE.toString(old)
				+ " -> "
				+ WFSubsystem.STATE.toString(state));
			}

			// OUT_OF_SERVICE and PARTIAL_SERVICE both raise a ModuleRunTimeFailure, while
			// IN_SERVICE and SHUTDOWN log a module start and stop.
			if (state == WFSubsystem.STATE.OUT_OF_SERVICE)
			{
				obLog.log("SS_OUT_OF_SERVICE");
				obLog.log("ModuleRunTimeFailure", new Object[] { getInfo(),
				OTHER_OR_UNSPECIFIED_FAILURE });

			} else if (state == WFSubsystem.STATE.PARTIAL_SERVICE)
			{
				obLog.log("SS_PARTIAL_SERVICE");
				obLog.log("ModuleRunTimeFailure", new Object[] { getInfo(),
				OTHER_OR_UNSPECIFIED_FAILURE });

			} else if (state == WFSubsystem.STATE.IN_SERVICE)
			{
				obLog.log("SS_IN_SERVICE");
				obLog.log("ModuleStart", new Object[] { getInfo() });
			} else if (state == WFSubsystem.STATE.SHUTDOWN)
			{
				obLog.log("SS_SHUTDOWN");
				obLog.log("ModuleStop", new Object[] { getInfo() });
			}
		}
	}

	private static void initTracing()
	{
		// Uses the singleton rather than this, so a constructor must have run first, and tracing
		// is attached to the first instance's container.
		WFSubsystemContainer subsysContainer = SubsystemOutbound.instance()
		.getContainer();

		// Create a new tracing service and add it to the container
		trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
	}

	/**
	 * Return the event queue of the subsystem container.
	 * 
	 * @return the queue
	 */
	public static final EventQueue getEventQueue()
	{
		return instance().getContainer().getEventQueue();
	}

	/**
	 * Renders the stack trace into a string so it goes through the debug log; nothing is written
	 * when DEBUG is disabled.
	 */
	private void printStackTrace(Throwable e){
		StringWriter debugWriter = new StringWriter();

		PrintWriter pw = new PrintWriter(new BufferedWriter(debugWriter), true);
		e.printStackTrace(pw);
		pw.flush();
		if (obLog != null) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {

				obLog.debug(debugWriter.toString());

			}
		}
	}


	/**
	 * Loads the OutboundSubsystemConfig configuration object
	 * 
	 * @param obSSConfig
	 *            the OutboundSubsystemConfig to load
	 */
	private void loadConfig(OutboundSubsystemConfig obSSConfig) {

		custDialStartTime = obSSConfig.getCustDialingStartTime();
		custDialEndTime = obSSConfig.getCustDialingEndTime();
		previewCallTimeout = obSSConfig.getPreviewCallTimeout();
		dialingPrefix = obSSConfig.getDialingPrefix();
		longDistPrefix = obSSConfig.getLongDistancePrefix();
		intPrefix = obSSConfig.getInternationalPrefix();
		localAreaCode = obSSConfig.getLocalAreaCode();
		isIncludeLongDistPrefix = obSSConfig.isIncludeLongDistancePrefix();
		isIncludeLocalAreaCode = obSSConfig.isIncludeLocalAreaCode();
		assignedCSQs = obSSConfig.getAllCSQAllocPerct();

		if (obLog.isEnabled(LogLevels.DEBUG)) {

			obLog.debug("SubsystemOutbound.loadConfig: custDialStartTime="
					+ custDialStartTime);
			obLog.debug("SubsystemOutbound.loadConfig: custDialEndTime="
					+ custDialEndTime);
			obLog.debug("SubsystemOutbound.loadConfig: previewCallTimeout="
					+ previewCallTimeout);
			obLog.debug("SubsystemOutbound.loadConfig: dialingPrefix="
					+ dialingPrefix);
			obLog.debug("SubsystemOutbound.loadConfig: longDistPrefix="
					+ longDistPrefix);
			obLog.debug("SubsystemOutbound.loadConfig: intPrefix=" + intPrefix);
			obLog.debug("SubsystemOutbound.loadConfig: localAreaCode="
					+ localAreaCode);
			obLog.debug("SubsystemOutbound.loadConfig: isIncludeLongDistPrefix="
					+ isIncludeLongDistPrefix);
			obLog.debug("SubsystemOutbound.loadConfig: isIncludeLocalAreaCode="
					+ isIncludeLocalAreaCode);

			int csqID;
			int perct;
			// The log call sits in the loop's update clause, so it runs after each body and logs
			// every pair once. Keys and values must be Integers, and assignedCSQs must be non-null
			// whenever DEBUG is enabled. An empty table logs nothing.
			for (Enumeration csqIDs = assignedCSQs.keys(); csqIDs
					.hasMoreElements(); obLog
					.debug("SubsystemOutbound.loadConfig: csqID=" + csqID
							+ ", perct=" + perct)) {
				csqID = ((Integer) csqIDs.nextElement()).intValue();
				perct = ((Integer) assignedCSQs.get(Integer.valueOf(csqID)))
				.intValue();
			}
		}

	}

	/**
	 * Load the config changes when this function is called
	 */
	public void reloadConfig() {
		try {
			OutboundSubsystemConfig obSSConfig = OutboundSubsystemConfig
			.getOutboundSubsystemConfig();
			loadConfig(obSSConfig);
		} catch (IOException ioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.reloadConfig: Import error for OutboundSubsystemConfig object ",
						ioe);
			}
		} catch (ClassNotFoundException cnfe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.reloadConfig: Cannot load class OutboundSubsystemConfig object ",
						cnfe);
			}
		} catch (ConfigIOException cioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.reloadConfig): I/O error occured while retreiving OutboundSubsystemConfig object from datastore ",
						cioe);
			}
		} catch (ConfigException ce) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.reloadConfig: Error retreiving OutboundSubsystemConfig object ",
						ce);
			}
		}

	}

	/** Adds the config listener for OutboundSubsystemConfig change **/
	public synchronized void addOBListener() {
		try {
			Config.addConfigListener(OutboundSubsystemConfig.class, obListener);
			// Set only after registration succeeds, so isOBListenerAdded() reflects the real
			// registration.
			isOBListener = true;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug("OutboundSubsystemConfig Listener successfully added");
			}

		} catch (ConfigException ce) {
			isOBListener = false;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"Error adding OutboundSubsystemConfig Listener -- exception : ",
						ce);
			}

		}

	}

	private void addSIPGatewayConfigListener() {
		try {
			Config.addConfigListener(OutboundSIPGatewayConfig.class,
					this.sipGatewayListener);
			isSIPGatewayListener = true;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug("OutboundSIPGatewayConfig Listener successfully added");
			}

		} catch (ConfigException ce) {
			isSIPGatewayListener = false;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"Error adding OutboundSIPGatewayConfig Listener -- exception : ",
						ce);
			}
		}

	}
	/** Adds the SysParam Config Listener */
	public synchronized void addSysParamConfigListener() {
		try {
			SystemParamsConfig.addConfigListener(sysParamConfigListener);
			// Set only after registration succeeds, so destroy() removes the listener only when it
			// was actually added.
			isSysParamListener = true;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog.debug("SystemParamsConfig Listener successfully added");
			}

		} catch (ConfigException ce) {
			isSysParamListener = false;
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"Error adding SystemParamsConfig Listener -- exception : ",
						ce);
			}

		}

	}

	public synchronized boolean isOBListenerAdded() {

		return isOBListener;

	}

	public synchronized boolean isSysParamListenerAdded() {

		return isSysParamListener;

	}

	/**
	 * @return Returns the obLog.
	 */
	public static Log getLogObject() {
		return obLog;
	}

	/**
	 * @return Returns the outboundMsgQ.
	 */
	public MsgQ getOutboundMsgQ() {
		return outboundMsgQ;
	}

	/**
	 * @return dialerMsgQ
	 */
	public MsgQ getDialerMsgQ() {
		return dialerMsgQ;
	}

	/**
	 * @return saveContactsMsgQ
	 */
	public MsgQ getSaveContactsMsgQ() {
		return saveContactsMsgQ;
	}

	/**
	 * @return updateContactsMsgQ
	 */
	public MsgQ getUpdateContactsMsgQ() {
		return updateContactsMsgQ;
	}


	/**
	 * Return the value of custDialStartTime
	 * 
	 * @return the value of custDialStartTime
	 */
	public int getCustDialingStartTime() {
		return custDialStartTime;
	}

	/**
	 * Return the value of custDialEndTime
	 * 
	 * @return the value of custDialEndTime
	 */
	public int getCustDialingEndTime() {
		return custDialEndTime;
	}

	/**
	 * Return the value of previewCallTimeout
	 * 
	 * @return the value of previewCallTimeout
	 */
	public int getPreviewCallTimeout() {
		return previewCallTimeout;
	}

	/**
	 * Return the value of dialingPrefix
	 * 
	 * @return the value of dialingPrefix
	 */
	public String getDialingPrefix() {
		return dialingPrefix;
	}

	/**
	 * Return the value of longDistPrefix
	 * 
	 * @return the value of longDistPrefix
	 */
	public String getLongDistPrefix() {
		return longDistPrefix;
	}

	/**
	 * Return the value of intPrefix
	 * 
	 * @return the value of intPrefix
	 */
	public String getIntPrefix() {
		return intPrefix;
	}

	/**
	 * Return the value of localAreaCode
	 * 
	 * @return the value of localAreaCode
	 */
	public String getLocalAreaCode() {
		return localAreaCode;
	}

	/**
	 * Return the value of isIncludeLongDistPrefix
	 * 
	 * @return the value of isIncludeLongDistPrefix
	 */
	public boolean isIncludeLongDistPrefix() {
		return isIncludeLongDistPrefix;
	}

	/**
	 * Return the value of isIncludeLocalAreaCode
	 * 
	 * @return the value of isIncludeLocalAreaCode
	 */
	public boolean isIncludeLocalAreaCode() {
		return isIncludeLocalAreaCode;
	}



	/**
	 * Returns the assignedCSQs
	 * 
	 * @return the assignedCSQs
	 */
	public Hashtable getAssignedCSQs() {
		return assignedCSQs;
	}

	/**
	 * Returns the Allocated Percent for the specified csqID
	 * 
	 * @param csqID
	 *            the csq ID
	 * @return the value of assignedCSQs for the specified csqID, or 0 if the
	 *         csqID is not assigned
	 */
	public int getCSQAllocPerct(int csqID) {

		// assignedCSQs is null until a config load succeeds, so this and the other CSQ methods
		// must not run before then. An unassigned CSQ yields 0.
		if (assignedCSQs.containsKey(Integer.valueOf(csqID))) {
			return ((Integer) assignedCSQs.get(Integer.valueOf(csqID)))
			.intValue();
		}

		return 0;
	}

	/**
	 * Returns the Dialer Type for the specified csqID
	 * 
	 * @param csqID
	 *            the ACD service ID
	 * @return 3 if the CSQ is assigned, 0 o/w
	 */
	public int getCSQDialerType(int csqID) {
		if (assignedCSQs.containsKey(Integer.valueOf(csqID))) {
			return 3;
		}

		return 0;
	}

	/**
	 * Removes the csqID from assignedCSQs
	 * 
	 * @param csqID
	 *            the ACD service ID
	 */
	public void removeCSQFromAssigned(int csqID) {
		// The entry is removed from the in-memory table first and the whole table is then written
		// back. If the write fails, the removal still holds in memory but is not persisted.
		assignedCSQs.remove(Integer.valueOf(csqID));

		try {

			OutboundSubsystemConfig obSSConfig = OutboundSubsystemConfig
			.getOutboundSubsystemConfig();
			obSSConfig.setAllCSQAllocPerct(assignedCSQs);
			obSSConfig.replace();
		} catch (IOException ioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init(): Import error for OutboundSubsystemConfig object ",
						ioe);
			}
		} catch (ClassNotFoundException cnfe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init(): Cannot load class OutboundSubsystemConfig object ",
						cnfe);
			}
		} catch (ConfigIOException cioe) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init(): I/O error occured while retreiving OutboundSubsystemConfig object from datastore ",
						cioe);
			}
		} catch (ConfigException ce) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(
						LogLevels.DEBUG,
						"SubsystemOutbound.init(): Error retreiving OutboundSubsystemConfig object ",
						ce);
			}
		}
	}

	/**
	 * CAll back method of LicenseObserver This method is called by license
	 * manager when a license is modified.
	 * 
	 * @param license
	 */
	public void update(License license) {

		try {
			// check the outbound license
			isLicensed = license.checkout("Outbound Subsystem");
			if (isLicensed) {
				// get the number of seats
				numOBSeats = SystemParamsConfig.getSystemParamsConfig()
				.getPreviewOutboundSeatCount();

				int preSeatCount = license
				.get("PRE_SEAT");

				if (preSeatCount > 0) {
					initPOBDCount(preSeatCount);
				}

				// We get new license info. so Outbound subsystem initilize if
				// not done
				if (!subSystemInitialized) {
					// Covers a node that started unlicensed, where init skipped
					// initializeOutbound; subSystemInitialized keeps this from running twice.
					initializeOutbound();
				}

				if (license.checkout("OUTBOUND_IVR")) {
					// The campaign listener is added at most once, while the license counts are
					// recomputed on every update in which OUTBOUND_IVR is licensed.
					if (!isCampListener) {

						isCampListener = true;
						cl = new CampaignListener();
						CampaignConfig.addConfigListener(cl);

					}
					initLicenseCount();
				}
			} else {
				// just reset the number of seats
				numOBSeats = 0;
			}
			if (obLog.isEnabled(LogLevels.XDEBUG)) {

				obLog
				.debug(LogLevels.XDEBUG,
						"SubsystemOutbound: update(): Number of Outbound License seat : "
						+ numOBSeats);
			}
		} catch (Exception e) {
			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog
				.debug(LogLevels.DEBUG,
						"SubsystemOutbound.update(): Exception in getting  outbound info "
						+ e);
			}
		}

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			StringBuffer traceStr = new StringBuffer(200);
			traceStr.append("SubsystemOutbound.update(): ");
			traceStr.append("Outbound Subsystem Licensed: ");
			traceStr.append(isLicensed);
			traceStr.append(" Number of Outbound Seats: ");
			traceStr.append(numOBSeats);
			obLog.debug(traceStr);
		}
	}

	/**
	 * Call back method of LicenseObserver This method is called by license
	 * manager when the license holder has issues.
	 * 
	 * @param license
	 */
	public void failure(License license) {

		if (obLog.isEnabled(LogLevels.DEBUG)) {
			obLog
			.debug("SubsystemOutbound.failure(): Call back method of LicenseObserver");
		}
	}

	/**
	 * Return isLicensed
	 * 
	 * @return the value of isLicensed
	 */
	public boolean isLicensed() {
		return isLicensed;
	}

	/**
	 * Return numOBSeats
	 * 
	 * @return the value of numOBSeats
	 */
	public int getNumOBSeats() {
		return numOBSeats;
	}

	/**
	 * Get data structure dump interval for Outbound subsystem.
	 * 
	 * @return long
	 */
	public long getDataStructureDumpInterval() {
		return dataStructDumpInterval;
	}

	/**
	 * To indicate if Outbound application is the master, i.e. the database
	 * service on the Database Publisher is active.
	 * 
	 * @return true if master else false
	 */
	protected boolean isOBMasterUp() {


		// Queried on each call, so the answer follows the current cluster state rather than the
		// state at init.
		return Cluster
		.getCluster()
		.getDBPublisherNode()
		.getService("Cisco Unified CCX Database")
		.isActive();

	}

	ConfigListener obListener = new ConfigListener() {
		public void configCreated(ConfigEvent event) {
			OutboundSubsystemConfig obConfig = null;
			try {
				obConfig = (OutboundSubsystemConfig) event.getConfig();
				if (obConfig != null) {
					loadConfig(obConfig);
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: Created OutboundSubsystemConfig");
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: OutboundSubsystemConfig is NULL");
					}
				}

			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configCreated: Failed to get OutboundSubsystemConfig from "
							+ event, e);
				}
			}
		}

		public void configModified(ConfigEvent event) {
			OutboundSubsystemConfig obConfig = null;
			try {
				obConfig = (OutboundSubsystemConfig) event.getLatestConfig();

				if (obConfig != null) {
					loadConfig(obConfig);
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: Reloaded OutboundSubsystemConfig");
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: OutboundSubsystemConfig is NULL");
					}
				}

			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configModified: Failed to get OutboundSubsystemConfig from "
							+ event, e);
				}
			}
		}

		public void configDeleted(ConfigEvent event) {
		}

		public void configRefresh(ConfigEvent event) {
		}

		public void configRefreshAll(ConfigEvent event) {
		}

	};

	private ConfigListener sysParamConfigListener = new ConfigListener() {

		public void configCreated(ConfigEvent event) {
			SystemParamsConfig sysParamConfig = null;
			try {
				sysParamConfig = (SystemParamsConfig) event.getConfig();
				// Seat changes are taken only while licensed, so while unlicensed numOBSeats is
				// left unchanged. A null config and an unlicensed node both log the same "is NULL"
				// message.
				if ((sysParamConfig != null) && isLicensed()) {

					numOBSeats = sysParamConfig.getPreviewOutboundSeatCount();
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: Reloaded SystemParamsConfig : numOBSeats = "
								+ numOBSeats
								+ " sysParamConfig.getPreviewOutboundSeatCount() = "
								+ sysParamConfig
								.getPreviewOutboundSeatCount());
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: SystemParamsConfig is NULL");
					}
				}

			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configCreated: Failed to get SystemParamsConfig from "
							+ event, e);
				}
			}
		}

		public void configModified(ConfigEvent event) {
			SystemParamsConfig sysParamConfig = null;
			try {
				sysParamConfig = (SystemParamsConfig) event.getConfig();
				if ((sysParamConfig != null) && isLicensed()) {
					numOBSeats = sysParamConfig.getPreviewOutboundSeatCount();
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: Reloaded SystemParamsConfig : numOBSeats = "
								+ numOBSeats);
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: SystemParamsConfig is NULL");
					}
				}

			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configModified: Failed to get SystemParamsConfig from "
							+ event, e);
				}
			}
		}

		public void configDeleted(ConfigEvent event) {
		}

		public void configRefresh(ConfigEvent event) {
			SystemParamsConfig sysParamConfig = null;
			try {
				sysParamConfig = (SystemParamsConfig) event.getConfig();
				if ((sysParamConfig != null) && isLicensed()) {

					numOBSeats = sysParamConfig.getPreviewOutboundSeatCount();
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configRefresh: Reloaded SystemParamsConfig: numOBSeats = "
								+ numOBSeats);
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configRefresh: SystemParamsConfig is NULL");
					}
				}
			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configRefresh: Failed to get SystemParamsConfig from "
							+ event, e);
				}
			}
		}

		public void configRefreshAll(ConfigEvent event) {
			SystemParamsConfig sysParamConfig = null;
			try {
				sysParamConfig = (SystemParamsConfig) event.getConfig();
				if ((sysParamConfig != null) && isLicensed()) {

					numOBSeats = sysParamConfig.getPreviewOutboundSeatCount();
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configRefreshAll: Reloaded SystemParamsConfig: numOBSeats = "
								+ numOBSeats);
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configRefreshAll: SystemParamsConfig is NULL");
					}
				}
			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configRefreshAll: Failed to get SystemParamsConfig from "
							+ event, e);
				}
			}
		}

	};


	private void initLicenseCount() {
		if (obLog.isEnabled(XDEBUG)) {
			obLog.debug(XDEBUG, "Inside SubsystemOutbound.initLicenseCount");
		}
		License lic = Cluster.getCluster().getLicense();

		if (lic != null) {
			Map<Integer, CampaignRunningInfo> campaignMap = IVRDialer.instance()
			.getRunningCampaigns();
			Set<Map.Entry<Integer, CampaignRunningInfo>> campaignSet = campaignMap
			.entrySet();

			SIPCampaignRunningInfo campInfo = null;
			int ports = 0;

			// Every running campaign's info must be a SIPCampaignRunningInfo. A campaign with a
			// negative dedicated-port count is skipped. Keys have the form "CAMP_ID_KEY#" plus the
			// campaign id, e.g. "CAMP_ID_KEY#12".
			for (Map.Entry<Integer, CampaignRunningInfo> camp : campaignSet) {
				campInfo = (SIPCampaignRunningInfo) camp.getValue();
				ports = campInfo.getDedicatedPorts();
				if (ports >= 0) {
					lic.configureLicenseCountForCampaign("CAMP_ID_KEY#"
							+ campInfo.getCampaignID(), ports);

				}

			}

			// now that you are done with enabled camapigns initialize the count
			//for disabled cmapigns too

			initLicenseCountForDisabledCampaigns();


		}
	}

	private void initLicenseCountForDisabledCampaigns() {
		try{
			logMsg(XDEBUG, "Inside SubsystemOutbound.initLicenseCountForDisabledCampaigns");
			Config camps[] = CampaignConfig
			.getCampaign((byte) 0);
			CampaignConfig camp = null;

			// A null array leaves every count unchanged.
			if (camps != null) {

				License lic = Cluster.getCluster().getLicense();

				for (int index = 0; index < camps.length; index++) {

					camp = (CampaignConfig) camps[index];

					// Disabled campaigns are registered under the same key format with a count of
					// 0.
					if (!camp.isEnabled()) {
						lic.configureLicenseCountForCampaign("CAMP_ID_KEY#"
								+ camp.getCampaignID(), 0);

					}

				}
			}

		}catch(ConfigException ce){
			logMsg(DEBUG, "ConfigException in SubsystemOutbound.initLicenseCountForDisabledCampaigns" + ce);
		}catch(IOException ioe){
			logMsg(DEBUG, "IOException in SubsystemOutbound.initLicenseCountForDisabledCampaigns" + ioe);
		}
		catch(ClassNotFoundException cnfe){
			logMsg(DEBUG, "ClassNotFoundException in SubsystemOutbound.initLicenseCountForDisabledCampaigns" + cnfe);
		}





	}

	/**
	 * A inner class that implements the ConfigListener and this is used for a
	 * Campaign configuration so running SIP campaigns pick up modified
	 * campaign configuration.
	 */
	static private class CampaignListener implements ConfigListener {
		CampaignListener() {
			super();
		}

		/** Config Listener callback method for campaing creation */
		public void configCreated(ConfigEvent event) {
		}

		/**
		 * Config Listener callback method. Updates the configuration of the
		 * modified campaign in its dialer if the campaign is running.
		 */
		public void configModified(ConfigEvent event) {

			try {
				CampaignConfig config = (CampaignConfig) event.getConfig();
				// A null config is logged and ignored.
				if (config == null) {
					instance()
					.logMsg(
							DEBUG,
					"Config null in SubsystemOutbound::CampaignListener.configModified");
					return;
				}

				int campaignID = config.getCampaignID();
				instance()
				.logMsg(
						XDEBUG,
						"SubsystemOutbound::CampaignListener.configModified for campaign :"
						+ config);
				SIPDialer dialer = DialerFactory.getSIPDialerInstance(Dialer
						.getDialerTypeUsingCampaignConfig(config
								.getCampaignType(), config
								.getDialerType()));

				if (dialer != null) {

					// Only a campaign running in that dialer is updated; a change to a campaign
					// that is not running is ignored here.
					SIPCampaignRunningInfo campaignInfo = dialer
					.getSIPCampaignInfo(campaignID);

					if (campaignInfo != null) {

						dialer.updateConfigInfoForRunningCampaign(config, campaignInfo);
					}

				}


			} catch (ConfigException ce) {
				instance().logMsg(DEBUG,
						"ConfigException in CampaignListener.configModified", ce);
			} catch (IOException ioe) {
				instance().logMsg(DEBUG,
						"IOException in CampaignListener.configModified", ioe);
			} catch (ClassNotFoundException cnfe) {
				instance().logMsg(DEBUG,
						"ClassNotFoundException in CampaignListener.configModified",
						cnfe);
			}
		}

		public void configDeleted(ConfigEvent event) {
		}

		public void configRefresh(ConfigEvent event) {
		}

		public void configRefreshAll(ConfigEvent event) {
		}

	}
	ConfigListener sipGatewayListener = new ConfigListener(){

		public void configCreated(ConfigEvent event) {
			OutboundSIPGatewayConfig obSIPGatewayConfig = null;
			try {

				obSIPGatewayConfig = (OutboundSIPGatewayConfig) event.getConfig();
				if (obSIPGatewayConfig != null) {

					// Port setup runs before the adapter sees the config, on create as well as on
					// modify. A created config reinitializes the adapter, while a modified one
					// goes through SIPAdapter.modify.
					doPortConfiguration(obSIPGatewayConfig);
					SIPAdapter.init(obSIPGatewayConfig);
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: Initialized the SIP SIPAdapter with OutboundSIPGatewayConfig");
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configCreated: OutboundSIPGatewayConfig is NULL");
					}
				}
			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configCreated: Failed to get OutboundSIPGatewayConfig from "
							+ event, e);
				}
			}

		}

		public void configDeleted(ConfigEvent event) {

		}

		public void configModified(ConfigEvent event) {
			OutboundSIPGatewayConfig obSIPGatewayConfig = null;
			try {
				obSIPGatewayConfig = (OutboundSIPGatewayConfig) event.getConfig();
				if (obSIPGatewayConfig != null) {

					doPortConfiguration(obSIPGatewayConfig);
					SIPAdapter.modify(obSIPGatewayConfig);
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: Reloaded OutboundSIPGatewayConfig");
					}
				} else {
					if (obLog.isEnabled(LogLevels.DEBUG)) {
						obLog
						.debug("SubsystemOutbound.configModified: OutboundSIPGatewayConfig is NULL");
					}
				}
			} catch (Exception e) {
				if (obLog.isEnabled(LogLevels.DEBUG)) {
					obLog
					.debug(
							"SubsystemOutbound.configModified: Failed to get OutboundSIPGatewayConfig from "
							+ event, e);
				}
			}

		}

		public void configRefresh(ConfigEvent event) {

		}

		public void configRefreshAll(ConfigEvent event) {

		}

	};

	/**
	 * Encapsulates the state of the {@link SubsystemOutbound} and provides
	 * methods to synchronize init */
	protected class SubsystemOutboundState {

		protected boolean initStarted = false;
		protected boolean initDone = false;
		protected boolean initSuccess = false;
		protected boolean partialService = false;

		/**
		 * Default constructor.
		 * */
		public SubsystemOutboundState() {

		}

		/**
		 * Init may start only once; a second call throws IllegalStateException and leaves the
		 * state untouched.
		 */
		public synchronized void initStarted() {

			if (initStarted) {
				throw new IllegalStateException("init start already recorded");
			} else {

				setState(STATE.INITIALIZING);
				obLog.log("SS_INITIALIZING");
				initStarted = true;

			}

		}

		/**
		 * Must follow initStarted and may be recorded only once. Success without partial gives
		 * IN_SERVICE, success with partial gives PARTIAL_SERVICE, and failure gives
		 * OUT_OF_SERVICE.
		 */
		public synchronized void initDone(boolean success, boolean partial) {

			if (obLog.isEnabled(LogLevels.DEBUG)) {
				obLog.debug("initDone called, success:" + success + " partial:"
						+ partial);
			}

			if (!initStarted) {
				throw new IllegalStateException("init not yet started");
			}
			if (initDone) {
				throw new IllegalStateException("init already done");
			}
			initDone = true;
			initSuccess = success;
			partialService = partial;
			updateSubsystemState();
		}

		private void updateSubsystemState() {
			if (initDone) {
				if (initSuccess) {
					if (partialService) {
						setState(STATE.PARTIAL_SERVICE);
					} else {
						setState(STATE.IN_SERVICE);
					}
				} else {
					setState(STATE.OUT_OF_SERVICE);
				}
			}
		}
	}
	public MsgQ getDialerListenerMsgQ() {
		return dialerListenerMsgQ;
	}


}
