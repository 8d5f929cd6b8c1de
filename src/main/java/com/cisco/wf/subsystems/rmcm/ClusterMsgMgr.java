package com.cisco.wf.subsystems.rmcm;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.cluster.ConvergenceListener;
import com.cisco.cluster.License;
import com.cisco.cluster.Master;
import com.cisco.cluster.MasterEvent;
import com.cisco.cluster.Service;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reasoncode.ReasonCodeCache;
import com.cisco.wf.reasoncode.ReasonCodeController;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.rmcm.reskill.ScheduleReskill;

import java.util.Date;

/**
 * Keeps this engine's subsystems in step with its cluster role: online while master (ACTIVE),
 * offline while not (STANDBY).
 */
public class ClusterMsgMgr implements ConvergenceListener, LogLevels, LogRealTimeFailures, Mnemonics {

	private static String TEST_RMI_OBJECT_SERVICENAME = "TEST_CVD_RMI";
	private static String SUB_FACILITY_NAME = "CLUSTER_MGR";

	// Singleton
	private static ClusterMsgMgr instance = null;

	// Logger
	private static Log cmmLog = null;

	// state flag
	private static final int STANDBY = 1;
	private static final int ACTIVE = 2;

	/**
	 * Compared with the master flag on every convergence, so a repeated event that reports an
	 * unchanged role does nothing.
	 */
	private int state;

	/**
	 * Stays 0 until this engine first goes active, and is reset each time it goes active again.
	 */
	private long onlineTime = 0; // Saving in milliseconds

	/**
	 * Singleton access method.
	 * 
	 */
	public static ClusterMsgMgr instance() {
		if (instance == null)
			instance = new ClusterMsgMgr();
		return instance;
	}

	/**
	 * Synchronized initialization method.
	 * 
	 */
	public final synchronized void init() {
		// Starting as STANDBY lets a later convergence that reports this engine as master bring
		// the components online.
		state = STANDBY;
		initTracingService();
		// With the test flag set, no convergence listener is registered and no role is taken here.
		// testStart or convergenceCompleted(boolean, String) must then drive the state.
		if (SubsystemRmCm.instance().getTestRmiObjectFlag()) {
			initTestRMIObject();
		} else {
			start();
		}
	}

	/**
	 * initTracingService - To be called inside init function. Sets up the
	 * logger for the subfacility.
	 */
	private void initTracingService() {
		SubsystemRmCm.instance().getContainer();
		cmmLog = Log.getLog(SUB_FACILITY_NAME);
	}

	/*
	 * This function creates/binds test rmi object
	 */
	private void initTestRMIObject() {
		try {
			com.cisco.wf.subsystems.rmcm.test.CvdRemoteImpl cvd = new com.cisco.wf.subsystems.rmcm.test.CvdRemoteImpl();
			com.cisco.services.Services.getServices().getRegistry().rebind(TEST_RMI_OBJECT_SERVICENAME, cvd);

		} catch (Exception e) {
			if (cmmLog.isEnabled(DEBUG))
				cmmLog.debug("ClusterMsgMgr: Unable to create test rmi object" + e);
		}
		if (cmmLog.isEnabled(DEBUG))
			cmmLog.debug("ClusterMsgMgr: Created test rmi object on port");
	}

	/**
	 * Start method for the cluster message manager.
	 * 
	 */
	public synchronized void start() {
		cmmLog.log("CMM_INIT");

		// Register for notifications of cluster changes
		Cluster.getCluster()
				.getConvergence("Cisco Unified CCX Engine")
				.addConvergenceListener(this);

		// check if this is the active engine
		Service engine = Cluster.getCluster().getLocalService();
		// The listener is added before the role is read. A convergence that completes in between
		// waits on the monitor until start returns, then sees the state set below.
		if (engine.isMaster()) {
			// start active
			cmmLog.log("CMM_START_ACTIVE");
			// call start on each of the major subsystems
			setComponentsOnline();
			state = ACTIVE;
		} else if (!engine.isMaster()) { // set STANDBY
			// start standby
			cmmLog.log("CMM_START_STANDBY");

			/*
			 * If ICD is licensed, only the real-time data manager is taken
			 * offline here, pointing at the master engine's address.
			 */
			License lic = Cluster.getCluster().getLicense();
			// A standby start does not call setComponentsOffline. Only the real-time data manager
			// is pointed at the master, and only when ICD is licensed.
			if (lic.checkout("ICD")) {

				Master master = Cluster.getCluster()
						.getMaster("Cisco Unified CCX Engine");
				Service masterService = master.getService();
				// If no master is known yet, nothing is taken offline at startup.
				if (masterService != null) {
					String hostname = masterService.getNode().getAddress().getHostAddress();
					IAQRealTimeDataManager.instance().offline(hostname);
				}
			}
			state = STANDBY;
		}
	}

	/*
	 * start method specifically for testing
	 * 
	 */
	public void testStart(boolean isMaster, String hostname) {
		// Same transitions as start, with the role and master address given by the caller. Unlike
		// convergenceCompleted, it acts even when the state already matches.
		if (cmmLog.isEnabled(DEBUG)) cmmLog.debug("CmmMsgMgr: testStart invoked");
		cmmLog.log("CMM_INIT");
		if (isMaster) {
			// call start on each of the major subsystems
			setComponentsOnline();
			state = ACTIVE;
		} else if (!isMaster) {
			License lic = Cluster.getCluster().getLicense();
			if (lic.checkout("ICD")) {
				IAQRealTimeDataManager.instance().offline(hostname);
			}
			state = STANDBY;
		}
	}

	/**
	 * Stop method for the cluster message manager.
	 * 
	 */
	public void destroy() {
		cmmLog.log("CMM_DESTROY");
		// remove master event listener
		Services.getServices().getEventQueue().removeEventListener(this, MasterEvent.class);
		// remove convergence listener
		Cluster.getCluster()
				.getConvergence("Cisco Unified CCX Engine")
				.removeConvergenceListener(this);
	}

	/*
	 * Method: convergenceStarted(ConvergenceEvent event)
	 * 
	 * Since we're only interested in when a convergence completes, there's
	 * nothing to do here. This method needs to exist, but can be null.
	 * 
	 */
	public synchronized void convergenceStarted(ConvergenceEvent event) {
	}

	/*
	 * Method: convergenceCompleted(ConvergenceEvent event)
	 * 
	 * When a convergence completes, check the state and take action.
	 * 
	 */
	public synchronized void convergenceCompleted(ConvergenceEvent event) {
		long enterTime = 0;
		if (cmmLog.isEnabled(DEBUG)) {
			cmmLog.debug("ClusterMsgMgr.convergenceCompleted() - received " + event);
			enterTime = new Date().getTime();
		}

		// check if this is the active engine
		Service engine = Cluster.getCluster().getLocalService();
		// The state test keeps transitions one-way per role change. For example, two master events
		// in a row bring the components online only once.
		if (engine.isMaster() && (state == STANDBY)) {
			// check against our current state
			// may be a duplicate message
			// need to become active
			cmmLog.log("CMM_GOING_ACTIVE");
			// call start on each of the major subsystems
			setComponentsOnline();
			state = ACTIVE;
		} else if (!engine.isMaster() && (state == ACTIVE)) {
			// check against our current state
			// may be a duplicate message
			// need to become STANDBY engine
			cmmLog.log("CMM_GOING_STANDBY");
			Master master = Cluster.getCluster()
					.getMaster("Cisco Unified CCX Engine");
			Service masterService = master.getService();
			// Stays null when no master is known. It is then passed through to the real-time data
			// manager's offline call if ICD is licensed.
			String hostname = null;
			if (masterService != null) {
				hostname = masterService.getNode().getAddress().getHostAddress();
			}
			setComponentsOffline(hostname);
			state = STANDBY;
		}

		if (cmmLog.isEnabled(DEBUG)) {
			long exitTime = new Date().getTime();
			long duration = exitTime - enterTime;
			cmmLog.debug("ClusterMsgMgr.convergenceCompleted() handling took " + duration + " milliseconds");
		}
	}

	private void initAgentAutoRemovalService () {
		//To get JMS messages about reskill schedule changes.
		ScheduleReskill.instance().initJMSListener();

		//Read reskill schedule details from DB.
		ScheduleReskill.instance().readReskillScheduleFromDB();
	}

	/**
	 * Convergence Completed method to perform an action when a convergence
	 * status is received.
	 * 
	 */
	public synchronized void convergenceCompleted(boolean isMaster, String masterAddr) {
		// Caller-driven form of the event handler, with the same duplicate rules. The master
		// address may be null.
		if (cmmLog.isEnabled(DEBUG)) cmmLog.debug("CmmMsgMgr: convergenceCompleted invoked");
		// check if this is the active engine
		// check against our current state
		// may be a duplicate message
		// need to become active
		if (isMaster && (state == STANDBY)) {
			setComponentsOnline();
			state = ACTIVE;
		} else if (!isMaster && (state == ACTIVE)) {
			// check against our current state
			// may be a duplicate message
			// need to become STANDBY engine
			setComponentsOffline(masterAddr);
			state = STANDBY;
		}
	}

	/*
	 * convergenceRemoved(ConvergenceEvent event)
	 * 
	 * This method needs to exist, but can be null.
	 */
	public synchronized void convergenceRemoved(ConvergenceEvent event) {
	}

	/*
	 * setComponentsOnline()
	 * 
	 * This method sets all the components to online.
	 */
	private void setComponentsOnline() {

		// First, mark we are Online on this side
		onlineTime = new Date().getTime();

		// Read once so every component in this pass sees the same licence answer.
		License lic = Cluster.getCluster().getLicense();
		boolean ICDEnabled = lic.checkout("ICD") ? true : false;

		if (ICDEnabled) {
			IAQRealTimeDataManager.instance().online();
		}
		
		HistoricalReportingDataManager.instance().online(ICDEnabled);
		ContactMgr.instance().online();
		RIMgr.instance().online();
		if (ICDEnabled) {
			com.cisco.wf.subsystems.ctiserver.CRACTIServer.instance().online();
		}

		RsrcMgr.instance().online();

		// Pull reason codes at every start up
		initiateReasonCodeSync();
		// Initialize Agent Auto Removal Service which takes care of automatically removing idle agents from skills if configured.
		initAgentAutoRemovalService();
	}

	/**
	 * Initiates the reason code cache synchronisation to ensure that any reason
	 * codes configured while this machine was down will show up.
	 */
	private void initiateReasonCodeSync()
	{

		// Any failure in the pull is only logged, so going active still finishes with the reskill
		// service started.
		try
		{
			cmmLog.debug("Initiating reason code pull from finesse");
			ReasonCodeController controller = ReasonCodeController.getInstance();

			// Initialize the cache so that it can connect to the broker in case
			// a reason code is added/deleted/updated after this start
			ReasonCodeCache.INSTANCE.initializeCache();
			controller.pullReasonCodes();
		}
		catch (Exception e)
		{
			cmmLog.debug("Exception pullReasonCodes: " + e.getMessage(), e);
		}
	}

	/*
	 * setComponentsOffline()
	 * 
	 * This method sets all the components to offline.
	 */
	private void setComponentsOffline(String hostname) {

		// The licence is checked separately here and twice below, independently of the check made
		// when going online.
		License lic = Cluster.getCluster().getLicense();
		if (lic.checkout("ICD"))
			IAQRealTimeDataManager.instance().offline(hostname);
		HistoricalReportingDataManager.instance().offline();

		ContactMgr.instance().offline();
		if (lic.checkout("ICD")) {
			com.cisco.wf.subsystems.ctiserver.CRACTIServer.instance().offline();
		}
		RsrcMgr.instance().offline();
		// The offline order is not the reverse of the online order. RIMgr goes last here but
		// second when going online.
		RIMgr.instance().offline();

	}

	/*
	 * getOnlineTime()
	 * 
	 * This method returns Online time
	 */
	public long getOnlineTime() {
		return onlineTime;
	}

}
