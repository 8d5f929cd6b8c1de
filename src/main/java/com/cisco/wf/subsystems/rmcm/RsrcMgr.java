package com.cisco.wf.subsystems.rmcm;

import com.cisco.License.flexlm.LicenseException;
import com.cisco.agent.feature.AgentFeatureManager;
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.appadmin.systemparams.util.AppUserSyncException;
import com.cisco.appadmin.systemparams.util.SystemParameterRmCmService;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelAdapter;
import com.cisco.channel.ChannelEvent;
import com.cisco.channel.Group;
import com.cisco.channel.GroupAdapter;
import com.cisco.channel.GroupEvent;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.cluster.LicenseObserver;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.crs.sip.SIPCallControlChannel;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.Executor;
import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.script.ScriptException;
import com.cisco.script.SystemScript;
import com.cisco.user.User;
import com.cisco.util.UnmodifiableIterator;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.admin.iaq.ABRSetting;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.subsystems.callcontrol.GenericCallControlGroup;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIQueryDeviceInfoConfMsg;
import com.cisco.wf.subsystems.events.ApplicationAddedEvent;
import com.cisco.wf.subsystems.events.ApplicationDeletedEvent;
import com.cisco.wf.subsystems.events.ApplicationModifiedEvent;
import com.cisco.wf.subsystems.events.CTIPortGroupAddedEvent;
import com.cisco.wf.subsystems.events.CTIPortGroupDeletedEvent;
import com.cisco.wf.subsystems.events.CTIPortGroupModifiedEvent;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.EsdDeletedEvent;
import com.cisco.wf.subsystems.events.EsdModifiedEvent;
import com.cisco.wf.subsystems.events.EsdsModifiedEvent;
import com.cisco.wf.subsystems.events.RoutePointAddedEvent;
import com.cisco.wf.subsystems.events.RoutePointDeletedEvent;
import com.cisco.wf.subsystems.events.RoutePointModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup;
import com.cisco.wf.subsystems.rmcm.jasmin.JasminRIMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentTeamUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ApplicationUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIPortGroupUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTIQueryDeviceInfoReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.EsdsUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RoutePointUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsAddedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsDeletedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcsUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SeparatorUpdatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.routeandqueue.manager.AgentManager;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.subsystem.WFInvoker;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.google.common.base.Optional;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * RsrcMgr is the central class for resource management.  As such it must be
 * able to process almost all types of events inorder to update the various
 * data structures and update resources and contacts accordingly.
 */
public class RsrcMgr implements LogLevels,
			  LogRealTimeFailures,
			  Mnemonics,
			  DataStructureMonitor,
                          LicenseObserver
{
	// contact cancellation cause codes for Session Cancelation Msgs
	public static final int SESSION_CANCELLED_CAUSE_INVALID	       = -1;
	/**
	 * getSessionCancelledCauseStr turns each of these codes into text, and gives INVALID for -1
	 * and for any other value. Keep that switch in step when adding a code.
	 */
	public static final int SESSION_CANCELLED_CAUSE_NORMAL	       = 0;
	public static final int SESSION_CANCELLED_CAUSE_DEST_BUSY      = 1;
	public static final int SESSION_CANCELLED_CAUSE_DEST_INVALID   = 2;
	public static final int SESSION_CANCELLED_CAUSE_DEST_RNA       = 3;
	public static final int SESSION_CANCELLED_CAUSE_CONTACT_DROPPED   = 4;
	public static final int SESSION_CANCELLED_CAUSE_OTHER   = 5;
	/*
	Call could not be forwarded on party 2. Terminating originator => CTI can no longer control phone
	used for transferred leg. This is an internal condition, not externally visible failure =>
	initiate some clean up here, but promulgate needs to go to IAQ.
	*/
	public static final int SESSION_CANCELLED_CAUSE_DEST_CALL_FWD   = 6;
	public static final int SESSION_CANCELLED_CAUSE_NETWORK_CONGESTION   = 7;
	//
	// Similarly for GetESDPromptPath(String ccsq, StringBuffer path) return status
	// return status uses all non-positive numbers for status use all possible
	// values for ccsq
	//

	public static final int GET_ESD_PROMPT_PATH_OK           = 0;
	/**
	 * Status codes of getESDPromptPath. All are zero or negative.
	 */
	public static final int GET_ESD_PROMPT_PATH_INVALID_CSQ  = -1;
	public static final int GET_ESD_PROMPT_PATH_NOT_DEFINED  = -2;

	public static int TRANSFER_TIMEOUT = 8000;

      // subfacility name used for tracing
	public final static String SUB_FACILITY_NAME = "SS_RM";
         // value of max concurrent Certified Recording for CRS licensing
        private static int MAX_CRS_RECORDING_COUNT = 0;

        // For progressive and predictive Calls
        private int maxProgPredAgentCount = 0;

        // OutBound Agent Lock
	private static Object agentOBLicenseLock = new Object();

	// Agent License Related Information
        private List<String> licensedWorkingAgentsList = null;

	/*
	SYNC_INTERVAL is the time in milliseconds in which the config thread wakes
	up and again syncs up the DB resources, agents, esds etc with the config
	data. The time interval is equal to 10 minutes.
	*/
	public static final int SYNC_INTERVAL = 600000;

      // reference to this instance
      private static RsrcMgr instance = null;

      // reference to tracing utility for subsystem
      public static WFTracingLog trace = null;

      // reference Log object for tracing and traps
      private static Log rmLog = null;
      private static Log rmcmLog = null;

	// administrative interface remote object.  Used by EngineCache and Admin processes
      private static RemoteRsrcMgr remoteRsrcMgr = null;

	private static EngineCacheListener engineCacheNotifier = null;

	// subthreads
      private static com.cisco.executor.Thread msgProcessingThread = null;

	// used to receive msgs from ray, cth, contact, etc.subthreads
      private static MsgQ rmMsgQ = null;

      // used to send msgs to CTI Server
      private static MsgQ ctiMsgQ = null;

	// RM workflow
      private static WFWorkflow wf = null;

	// subsystem invoker
      private static WFInvoker invoker = null;


	/**
	 * Resources keyed by user ID. Callers cast every value to Agent.
	 */
	private Map rsrcTable = Collections.synchronizedMap(new HashMap(75));

      // esd table
      private Map esdTable = Collections.synchronizedMap(new HashMap(20));
	/**
	 * Maps upper-cased ESD names to ESD IDs, filled in addEsd.
	 */
	private Map esdNameToIdTable = Collections.synchronizedMap(new HashMap(20));

      // agent base routing setting from IAQ configuration
      private ABRSetting abrs = null;

	//
	// esdIDPrivIndex is initialized in init
	//
	protected int esdIDPrivIndex = -1;
	/**
	 * Both indices stay -1 unless the RM script was loaded in init.
	 */
	protected int resIDPrivIndex = -1;

	// team manager object
	private TeamMgr teamMgr = null;

	private final Class CLAZZNAME = JTAPICallControlChannel.class ;
	/**
	 * Group type string for CTI port groups, checked by the group listener in init.
	 */
	private final String TYPENAME = "Cisco CTI Port";

	// Mesh list for all the contacts.  Main use is for causing contact
	// state change notification events
	private MeshListGroup contactMeshListGroup = new MeshListGroup();
	// Mesh list for all the resources
	private MeshListGroup resourceMeshListGroup = new MeshListGroup();

	// holds time stamp since last resource sync from configuration info
	private long lastSyncDone = 0;

	// Queue type of chat CSQs.
	private static final int CHAT_CSQ_ID = 2;

	/**
	 * Wraps DBIAQConfiguration.getInstance(). getDB fetches the instance again on every call.
	 */
	private class DBConnHandler {
		// Connection to database
		private DBIAQConfiguration dbc;

		public DBIAQConfiguration init() throws SQLException, com.cisco.config.ConfigNotFoundException
		{
			dbc = DBIAQConfiguration.getInstance();
			return dbc;
		}

		public DBIAQConfiguration getDB () throws SQLException, com.cisco.config.ConfigNotFoundException
		{
			init();

			return dbc;
		}
	}

	/**
	 * dbConn serves request paths. dbConnSync is used by the configuration and sync thread.
	 */
	private DBConnHandler dbConn = new DBConnHandler();
	private DBConnHandler dbConnSync = new DBConnHandler();

	private static PooledExecutor interruptExecutor = null;
	private static int EXECUTOR_NUM_THREADS = 10;
        // executors for direct and preview outbound calls
        private static int OB_PREVIEW_EXECUTOR_NUM_MAX_THREADS =SubsystemRmCm.getOBDirectPreviewPlaceCallExecutorThreads();
        /**
         * Core and maximum are the same size, read once from SubsystemRmCm when the class loads.
         */
        private static int OB_PREVIEW_EXECUTOR_NUM_CORE_THREADS = SubsystemRmCm.getOBDirectPreviewPlaceCallExecutorThreads();
        private static int OB_PREVIEW_EXECUTOR_IDLE_THREAD_KILL_TIME = 60;

        private static int AGENT_LOGIN_EXECUTOR_THREADS = 10;
	private static int AGENT_LOGIN_EXECUTOR_MAX_THREADS = 20;
	private static int AGENT_LOGIN_EXECUTOR_IDLE_THREAD_KILL_TIME = 60;

	// Wrapup timer clock deamon thread.  Used to implement wrapup timing
	private ClockDaemon wrapupTimerCD = null;

	/**
	 * Port name (String) to CTIPort, created in init.
	 */
	private Hashtable ctiPortsList = null;

	// holds current no. of concurrently using recording sessions
      private static int numRecordingInSession = 0;

      // cti server tcp port
      private int tcpPort = 42027;

	// host ip address
	private String hostIPAddr = null;

	// reads data from the configuration DB. this thread terminates after it gets
	// from configuration DB
	private com.cisco.executor.Thread configReaderSyncer = null;

	// executors for agent login
	private ThreadPoolExecutor agentLoginExecutor = null;
        //Executor for the Direct and Preview
        private ThreadPoolExecutor previewOBCallExecutor = null;
	// constructor
	// need to read config info
	private RsrcMgr() {

		// get subsystem container for invoker and assign tracing object
		WFSubsystemContainer subsysContainer = SubsystemRmCm.instance().getContainer();
		trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
		// rmLog must be set before the TeamMgr below, which receives it.
		rmLog = Log.getLog(SUB_FACILITY_NAME);

		// tagging rmcmLog (in the subsystem) with a context
		rmcmLog = SubsystemRmCm.instance().getLogObject();

		// team manager
		teamMgr = new TeamMgr(rmLog);

	}

      /**
       * Returns the RsrcMgr Log object.
       */
      public static Log getRmLog(){
          return rmLog;
      }

	// returns an instance of RsrcMgr
	public static RsrcMgr instance() {
		// The first call builds the instance. SubsystemRmCm.instance() must already provide a
		// container at that point.
		if (instance == null) {
			instance = new RsrcMgr();
		}

		return instance;
	}

    @Override
    public void checkData(PrintWriter writer) {
        // Reads rmMsgQ and ctiPortsList, which init creates and destroy partly clears. Call only
        // between init and destroy.
        writer.println("Last size of RsrcMgr.rmMsgQ: " + rmMsgQ.getLastSize());
        writer.println("Max size of RsrcMgr.rmMsgQ: " + rmMsgQ.getMaxSize());
        writer.println("Size of RsrcMgr.rsrcTable: " + rsrcTable.size());
        writer.println("Size of RsrcMgr.esdTable: " + esdTable.size());
        writer.println("Size of RsrcMgr.esdNameToIdTable: " + esdNameToIdTable.size());
        writer.println("Size of RsrcMgr.ctiPortsList: " + ctiPortsList.size());
    }

        /**
         * Returns the ExecutorService for Agent Login Requests
         */
        public ExecutorService getAgentLoginExecutor(){
            return (ExecutorService)this.agentLoginExecutor;
        }
        /**
         * Returns the previewOBCallExecutor (ThreadPoolExecutor)
         * for placing the Preview  and Direct Calls
         */
        public ThreadPoolExecutor getPreviewOBCallExecutor(){
            return previewOBCallExecutor;
        }

	public final synchronized void init() throws WFSubsystemException
	{
		// create executor object and initialize it; a later init (after destroy) reuses it

		if (interruptExecutor == null) {
		interruptExecutor = new PooledExecutor ("INTERRUPT", "MIVR",
						       SUB_FACILITY_NAME,
						       Integer.MAX_VALUE);

		// The pool keeps EXECUTOR_NUM_THREADS threads. waitWhenBlocked makes callers of execute
		// wait rather than fail when no thread is free, which is why allocateAvailableRsrc must
		// handle InterruptedException around execute.
		interruptExecutor.setMinimumPoolSize (EXECUTOR_NUM_THREADS);
		interruptExecutor.setKeepAliveTime (0);
		interruptExecutor.waitWhenBlocked ();

		interruptExecutor.createThreads (EXECUTOR_NUM_THREADS);
		}

		// initialize the remote object
		initAdminRemoteObj();

		//initialize wrapup timer cd thread
		initWrapupTimerCD();

		// One license object serves every checkout in init. Later changes arrive through
		// update(License).
		License lic = Cluster.getCluster().getLicense();

		// add the class as an observer , when license changes notifies the obervers
		try
		{
			// Registering makes update(License) recompute the seat, recording and outbound limits
			// on license change. If monitoring is not supported, the limits read in init stay in
			// force.
			Cluster.getCluster().getLicense().addObserver(this) ;
		}catch(com.cisco.cluster.MonitoringNotSupportedException e)
		{
			rmLog.log("CAUGHT_EXCEPTION",new Object[] {getModuleInfo(),e}) ;
		}

		// if using JasminRIMgr, need to initialize the UserListener
		if (SubsystemRmCm.instance().getCallControlType() == 1) {
			// register listener with User class
			RmCmUserListener l = new RmCmUserListener();
			User.addAllListener(l);
		}

		//
		// starts off the configReaderSync thread which retrieves all configuration
		// data out of the configuration DB

		if (lic.checkout("ICD")){

			rmLog.debug("Creating configReaderSync");

			configReaderSyncer =
				new com.cisco.executor.Thread (
					"CONFIG",
					"CONFIG",
					SUB_FACILITY_NAME,
					new Runnable(){
						public void run(){
							rmLog.debug("Running config thread");

							// for loop to get the config data base in case of exception
							while (SubsystemRmCm.instance().getDBConfigDoneStatus() == false){
								try{

								// in case of failover, we need to sync the resource
								// so set the lastSyncDone variable to 20 minutes ago

									lastSyncDone = new Date().getTime() - 1200000;

									// readConfigInfo resets lastSyncDone to now only after a
									// successful master sync. Otherwise the value back-dated by
									// 1200000 ms (20 minutes, twice SYNC_INTERVAL) is kept, and
									// the first periodic pass syncs at once.
									readConfigInfo();
									SubsystemRmCm.instance().readDBConfigDone(true);

								}catch (OutOfMemoryError e1){
									// The fatal errors must be caught before Throwable. Otherwise
									// the generic handler below would log them and keep looping.
									throw e1;	// just propagate out!!

								}catch (StackOverflowError e2){
									throw e2;	// just propagate out!!

								}catch (ThreadDeath e3){
									throw e3;	// just propagate out!!

								}

								// no configuration data: report the failure and stop

								catch (javax.persistence.NoResultException e){
									// A missing configuration row is final: the subsystem is told
									// the read failed and the thread ends without retrying.
									rmLog.debug("Error reading config data, shutting down the subsystem", e);
									SubsystemRmCm.instance().readDBConfigDone(false);
									return;

								}catch ( Throwable th ) {
									// Any other failure is logged and the whole read is retried
									// one minute later. Interrupting the thread during that sleep
									// ends it.
									rmLog.log ( "ENCOUNTERS_THROWABLE",	new Object[] {getModuleInfo(),"CONFIG", th} );
									try{
										Thread.sleep(60000);    // 1 minute.
									} catch ( InterruptedException ie ) {
										rmLog.debug ( "Config thread interrupted" );
										return;
									}
								}
							}

							// give outstanding events a few seconds to be processed
							// before printing the config info
							if (SubsystemRmCm.instance().getDBConfigDoneStatus() == true){
								try{
									// Gives events posted during the read a few seconds to be
									// processed before the configuration is printed.
									Thread.sleep(5000);
								}catch (InterruptedException ie) {
									rmLog.debug ("Config thread interrupted");
									return;
								}
							}
							printConfigInfo();
							synchronizeDataForCCMSystem();
							// For call control type 0 the thread stays inside
							// synchronizeDataPeriodically until shutdown, so the field stays
							// non-null. online() relies on that to notify, and destroy() to
							// interrupt. For other types the field is cleared as soon as the
							// start-up read is done.
							configReaderSyncer = null; return;
						}

						private void synchronizeDataForCCMSystem() {
							// periodic resource sync only for this call control type
							if (SubsystemRmCm.instance().getCallControlType() == 0)
							{
								synchronizeDataPeriodically();
							}
						}

					},
					2147483646);

			configReaderSyncer.start();
		}
		else
		{
			// Without the ICD license there is no configuration thread, so configuration is marked
			// done right away.
			SubsystemRmCm.instance().readDBConfigDone(true);
		}

		// create message queues-- received from ray, cth, contact
		rmMsgQ = new MsgQ();

		// used to send messages to cti server
		ctiMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();

		// inform CTI Server of our inbound message queue
		CRACTIServer.instance().setRMMsgQ(rmMsgQ);

		// create the Agent login executor
		agentLoginExecutor = new ThreadPoolExecutor (AGENT_LOGIN_EXECUTOR_THREADS,
							    AGENT_LOGIN_EXECUTOR_MAX_THREADS,
							    AGENT_LOGIN_EXECUTOR_IDLE_THREAD_KILL_TIME,
							    TimeUnit.SECONDS,new LinkedBlockingQueue());
		// With core thread timeout on, even the core threads exit after 60 seconds idle, so an
		// idle pool holds no threads.
		agentLoginExecutor.allowCoreThreadTimeOut(true);

                previewOBCallExecutor = new ThreadPoolExecutor (OB_PREVIEW_EXECUTOR_NUM_CORE_THREADS,
							    OB_PREVIEW_EXECUTOR_NUM_MAX_THREADS,
							    OB_PREVIEW_EXECUTOR_IDLE_THREAD_KILL_TIME,
							    TimeUnit.SECONDS,new LinkedBlockingQueue());
		previewOBCallExecutor.allowCoreThreadTimeOut(true);

		// rm message processor thread begins processing messages in its queues
		msgProcessingThread =
			new com.cisco.executor.Thread (
					   "RmMsgProcessor",
					   "RmMsgProcessor",
					   rmLog,
					   new RsrcMgrMsgProcessor());

		// This thread consumes rmMsgQ. destroy stops it and waits for it to end.
		msgProcessingThread.start();

		if (lic.checkout("ICD")){

			// create the subsystem's invoker
			invoker = SubsystemRmCm.instance().getInvoker();

			try
			{
				// A load failure ends init here. CTI port tracking, RI manager start-up and the
				// license limits below are then never set up.
				wf = (new SystemScript("rmcm\\rm.aef")).load();
			}
			catch (ScriptException e)
			{
				rmLog.log ( "UNABLE_LOAD_WF", new Object[] {getModuleInfo(), e} );
				throw new WFSubsystemException ("Unable to load RM script", e);
			}
		}

		// wf is null without the ICD license. Both privileged indices then stay -1.
		if(wf != null)
		{
			// context definition of RM script
			WFContextDefinition context = wf.getContextDefinitionPrivate();

			// get indices to privileged data manager variables
			esdIDPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
			resIDPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
		}
		// Must exist before the group and channel listeners below are registered, because their
		// callbacks read and write it.
		ctiPortsList = new Hashtable();

		// Contains cti ports created through CRS deployment
		GroupAdapter groupListener = new GroupAdapter() {
			@Override
			public void groupChannelsAdded(GroupEvent event) {
				Group g = event.getGroup();
				if (rmLog.isEnabled(LogLevels.XDEBUG4)){
					rmLog.debug(LogLevels.XDEBUG4, "groupChannelsAdded event");
				}
				// Only channels of CTI port groups (TYPENAME) or SIP channel groups are tracked.
				if (g.getType() == TYPENAME || g.getType() == "Cisco SIP Channel") {
					Channel c;
					Iterator channelIterator = event.getChannels();
					while (channelIterator.hasNext()) {
						c = Channel.class.cast(channelIterator.next());
						addCTIPort(c);
					}
				}
			}

			@Override
			public void groupChannelsRemoved(GroupEvent event) {
				Channel c = null;
				Group g = event.getGroup();
				if (rmLog.isEnabled(LogLevels.XDEBUG4)){
					rmLog.debug(LogLevels.XDEBUG4, "groupChannelsRemoved event");
				}
				if (g.getType() == TYPENAME || g.getType() == "Cisco SIP Channel") {
					Iterator channelIterator = event.getChannels();
					while (channelIterator.hasNext()) {
						c = Channel.class.cast(channelIterator.next());
						Object o = c.getImplId();
						// Ports are keyed by a String implementation ID. Channels with any other
						// ID type are never tracked, so they are not removed either.
						if (o instanceof String) {
							removeCTIPort( (String) o );
						}
					}
				}
			}
		};

		Group.addAllGroupListener(groupListener);

		// add channel listener for all channels so can invalidate ports that transition
		// to MAINT
		ChannelAdapter chListener = new ChannelAdapter() {
			@Override
			public void channelOutOfService(ChannelEvent event) {
				Object o;
				Channel channel = event.getChannel();

				// Only call control channels change port state. Events for other channel types are
				// ignored.
				if( channel instanceof JTAPICallControlChannel ||
				    channel instanceof SIPCallControlChannel ) {
					o = channel.getImplId();
				}
				else {
					return;
				}

				if (rmLog.isEnabled(LogLevels.XDEBUG4)){
					rmLog.debug(LogLevels.XDEBUG4, "call control channel out of service event (id:"+o+")");
				}
				if (o instanceof String) {
					CTIPort cti_port = getCTIPort( (String) o );
					if (cti_port != null) {
						// Port state codes: 3 out of service, 2 idle, 1 in use. These are the same
						// codes addCTIPort(Channel) assigns.
						cti_port.setState(3);
					}
				}
			}

			@Override
			public void channelIdle(ChannelEvent event) {
				Object o;
				Channel channel = event.getChannel();

				if( channel instanceof JTAPICallControlChannel ||
				    channel instanceof SIPCallControlChannel ) {
					o = channel.getImplId();
				}
				else {
					return;
				}


				if (rmLog.isEnabled(LogLevels.XDEBUG4)){
					rmLog.debug(LogLevels.XDEBUG4, "call control channel idle event (id:"+o+")");
				}
				if (o instanceof String) {
					CTIPort cti_port = getCTIPort( (String) o );
					if (cti_port != null) {
						cti_port.setState(2);
					}
				}
			}

			@Override
			public void channelInUse(ChannelEvent event) {
				Object o;
				Channel channel = event.getChannel();

				if( channel instanceof JTAPICallControlChannel ||
				    channel instanceof SIPCallControlChannel ) {
					o = channel.getImplId();
				}
				else {
					return;
				}
				if (rmLog.isEnabled(LogLevels.XDEBUG4)){
					rmLog.debug(LogLevels.XDEBUG4, "call control channel in-use event (id:"+o+")");
				}
				if (o instanceof String) {
					CTIPort cti_port = getCTIPort( (String) o );
					if (cti_port != null) {
						cti_port.setState(1);
					}
				}
			}
		};

		Channel.addAllChannelListener(chListener);

		// populate rm cti ports
		Iterator grpIter = null;
		// Call control type 0 loads JTAPI channel groups and type 1 SIP channel groups (as isCTIRoutePoint).
		if (SubsystemRmCm.instance().getCallControlType() == 0) {
			grpIter = Group.getGroups(JTAPICallControlChannel.class);
		}
		else if (SubsystemRmCm.instance().getCallControlType() == 1) {
			grpIter = Group.getGroups(SIPCallControlChannel.class);
		}

		// Channels that existed before the listeners were registered are added here.
		// addCTIPort(Channel) skips IDs already present, so a channel seen by both paths is added
		// once.
		if( grpIter != null ) {
			Group grp;
			Channel dummyChannel;
			Iterator chIter;
			while (grpIter.hasNext()) {
				grp = (Group) grpIter.next();

				chIter = grp.getChannels();
				while (chIter.hasNext()) {
					dummyChannel = (Channel) chIter.next();
					addCTIPort(dummyChannel);
				}
			}
		}

		// With the ICD license, the RI manager for the call control type starts on rmMsgQ and the
		// seat limit is read. Without it, the subsystem is told the provider is ready at once.
		if (lic.checkout("ICD")) {

			//create and initialize the real time interface object
			if (SubsystemRmCm.instance().getCallControlType() == 1) {
				JasminRIMgr.instance().init(rmMsgQ);
			}
			else if (SubsystemRmCm.instance().getCallControlType() == 0) {
				JtapiRIMgr.instance().init(rmMsgQ);
			}
			// Used to read agent count allowed based on license information...
			// set it to maxLoggedInResources limit
			setMaxLoggedInResources(lic);
		}

		else {
			// authentication/configuration is done; notify the subsystem that its ready to move
			// on
			SubsystemRmCm.instance().providerStateChanged(true);
		}

		// get max concurrent Certified recording count from the license
		setMaxConcurrentRecordingSession(lic);

		try {
			// hostIPAddr stays null if the local host name cannot be resolved.
			hostIPAddr = InetAddress.getLocalHost().getHostAddress();
		} catch ( UnknownHostException e ) {
		}

		// For progressive and predictive calls: get the max agent licences and
		// create the list of licensed working agents
		if( lic.checkout("OUTBOUND_IVR")) {
			// get max working Agent count from the license
			setMaxProgPredAgentLicences(lic);

			// The outbound list exists only with the OUTBOUND_IVR license. Without it, add and
			// remove do nothing and the used count is 0.
			if(licensedWorkingAgentsList == null) {
				licensedWorkingAgentsList = new ArrayList<String>();
			}
		}
		// register the agent media state listener
		AgentStateManager.getInstance().addMediaStateListener(RmCmAgentMediaStateListener.getInstance());

	} // end of init()

	// subsystem has gone back online
	public final synchronized void online()
	{
		if(rmLog.isEnabled(DEBUG)) rmLog.debug("RsrcMgr going online");

		if (configReaderSyncer != null) {
			// Wakes the sync thread's wait in synchronizeDataPeriodically, so the next sync check
			// runs at once rather than at the end of the interval.
			notify();
		}
	}

	// subsystem has has gone offline
	public final synchronized void offline()
	{
		if(rmLog.isEnabled(DEBUG)) rmLog.debug("RsrcMgr going offline");
	}

	// subsystem is shutting down
	public final synchronized void destroy()
	{
		// shutdown the wrapupTimerCD thread
		destroyWrapupTimerCD();

		// destroy the administrative remote object
		destroyAdminRemoteObj();

		// destroy the rm real time interface manager
		if (RIMgr.instance() != null) RIMgr.instance().destroy();

		// stop the configReaderSyncer
		if (configReaderSyncer != null) {
			// The interrupt stops the sync loop only if the subsystem state is already 4 or 5 at
			// this point, and it stops the start-up retry loop while that loop is sleeping.
			configReaderSyncer.interrupt();
		}

		if (agentLoginExecutor!=null) {
			// shutdown accepts no new tasks but still runs the ones already queued.
			agentLoginExecutor.shutdown();
		}

                 if (previewOBCallExecutor!=null) {
			previewOBCallExecutor.shutdown();
		}
		if (msgProcessingThread != null) {
			// shutdown the RM Mgr Message Processor Thread
			RsrcMgrMsgProcessor.stop (msgProcessingThread);
			try
			{
				// If interrupted while waiting for the thread, shutdown is only logged, and the
				// remaining clean-up still runs.
				msgProcessingThread.join();
			}
			catch ( InterruptedException e )
			{
				rmLog.log ("SS_SHUTDOWN");
				rmLog.log("ModuleStop", new Object[] {getModuleInfo()});
			}
		}


		// clear the some data structures and variables
		agentLoginExecutor = null;
                previewOBCallExecutor = null;
		// rmMsgQ is cleared last, after its consumer thread has been stopped.
		wf = null;

		// set message queues to null
		rmMsgQ = null;
	}

	// returns the subsystem's invoker
	public WFInvoker getInvoker() {
		return invoker;
	}

	// returns the Message Queue for the Rsrc Mgr Message Processing Thread
	public MsgQ getRmMsgQ() {
		return rmMsgQ;
	}

	// returns the Message Queue for the CTI Server
	public MsgQ getCTIMsgQ()
	{
		return ctiMsgQ;
	}

	public void setCTIMsgQ( MsgQ msgQ )
	{
		ctiMsgQ = msgQ;
	}

	// returns the wf referencd RM wf
	public WFWorkflow getRmWf() {
		return wf;
	}

	public Resource allocateResource (int esdID, ICDChannel icdChannel) throws ApplicationException, ApplicationInterruption {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.allocateResource(");
			traceStr.append(esdID).append(", ").append(icdChannel.getICDContact().getICDContactID())
				   .append(" [").append(icdChannel.getICDContact().getICDContactIDStr()).append("])");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// esdID is autoboxed to Integer, matching the keys addEsd stores. Returns null for an
		// unknown ESD or when no resource can be allocated.
		Object obj = esdTable.get(esdID);
		if(obj == null) {
			return null;
		}

		ESD esd = (ESD) obj;
      	Resource rsrc = esd.allocateRsrc(icdChannel);
      	if(rsrc == null) {
      		return null;
      	}

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.allocateResource(");
			traceStr.append(esdID+", ").append(icdChannel.getICDContact().getICDContactID())
				   .append(" [").append(icdChannel.getICDContact().getICDContactIDStr())
				   .append("]) returning ").append(rsrc.getID());

			rmLog.debug(XDEBUG, traceStr.toString());
		}

		return rsrc;
	}

	public void cancelSession( Resource rsrc, Contact ct, int cause ) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.cancelSession(");
			traceStr.append(rsrc.getID()).append(", ").append(ct.getICDContactID())
				   .append(" [").append(ct.getICDContactIDStr()).append("], ")
				   .append(RsrcMgr.getSessionCancelledCauseStr(cause)).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// The cancellation is handled later by the message processor thread, not by the caller.
		// rsrc must also be a SessionMsgHandler.
		MsgQ msgQ = RsrcMgr.instance().getRmMsgQ();

		// session cancelled msgs are always handled by the msg processor thread
		msgQ.post(new SessionCancelledMsg(
			(SessionMsgHandler)rsrc,
			rsrc.getID(),
			ct.getICDContactIDStr(),
			cause,
			21,
			new Date()));
	}

    /**
     * Adds a TAPI CTI Port to the list of CTI Ports maintained for the RM
     *
     * @param port TAPI CTI Port to add to the list
     */
    public void addCTIPort(String port) {

	String theModuleName = new String("RsrcMgr.addCTIPort");
      if(rmLog.isEnabled(DEBUG)) {
      	StringBuffer traceStr = new StringBuffer(theModuleName).append(", port: ").
      				 append(port);
      	rmLog.debug(traceStr.toString());

	}

	// A null port is logged and ignored.
	if( port == null ) {
		rmLog.log("INVALID_PARAMETER", new Object[] { theModuleName, "port", port} );
	 	return;
	}

	if( ! ctiPortsList.containsKey(port) ) {
		ctiPortsList.put(port, new CTIPort(port));

		if(rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort added port ").append(port);
			rmLog.debug(traceStr.toString());
		}
	} else {
		if(rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort didn't add port ").append(port);
			traceStr.append(" since it is already in the list");
			rmLog.debug(traceStr.toString());
		}
	}

	if(rmLog.isEnabled(XDEBUG)) {
		StringBuffer traceStr = new StringBuffer("CTI ports: ").
			append( getCtiPortsStr() );
		rmLog.debug(XDEBUG, traceStr.toString());
	}

    }

	private void addCTIPort(Channel c) {
		int state;
		Object o = c.getImplId();

		// Only String implementation IDs are tracked. An ID already present keeps its existing
		// entry and state.
		if( o instanceof String && !ctiPortsList.containsKey(o) ) {
			// The initial state follows the channel's current state: out of service 3, idle 2,
			// anything else 1 (in use).
			if( c.getState() instanceof Channel.OutOfService ) {
				state = 3;
			} else if( c.getState() instanceof Channel.Idle ) {
				state = 2;
			} else {
				state = 1;
			}

			synchronized( ctiPortsList ) {
				ctiPortsList.put(o, new CTIPort((String)o, state) );

				if(rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort added port via channel ").append(o);
					rmLog.debug(traceStr.toString());
				}
			}
		}
	}

	/**
	 * Retrieving the SessionMsgHandler object based on the portnumber. Using this interface can call the
	 * methods on the CTIPort implementing the SessionMsgHandler .
	 * @param: portnumber
	 * @return: SessionMsgHandler object
	 */
	public SessionMsgHandler getSessionMsgHandler(String portnumber) {
		// Returns null for an unknown port.
		return (SessionMsgHandler)ctiPortsList.get(portnumber);
	}

 	/**
    	 * Removes a TAPI CTI Port from the list of CTI Ports maintained for the RM
      *
      * @param port TAPI CTI Port to remove from the list
      */
      public void removeCTIPort( String port ) {

	  String theModuleName = new String("RsrcMgr.removeCTIPort");
        if(rmLog.isEnabled(DEBUG)) {
        	StringBuffer traceStr = new StringBuffer(theModuleName).append(", port: ").
        				append(port);
        	rmLog.debug(traceStr.toString());
        }

        // validate input
	  if( port == null ) {
	    	rmLog.log("INVALID_PARAMETER", new Object[] { theModuleName, "port", port} );
	  	return;
	  }


        ctiPortsList.remove(port);

	  if(rmLog.isEnabled(XDEBUG)) {
		StringBuffer traceStr = new StringBuffer("CTI ports: ").
			append( getCtiPortsStr() );
		rmLog.debug(XDEBUG, traceStr.toString());
	  }
      }


      /**
       * Adds a reference to a contact to the cti port entry
       *
       * @param port Name of port to put contact reference in
       */
      public void addContactToCTIPort( String port, String contactIDStr ) {

  	   String theModuleName = new String("RsrcMgr.addContactToCTIPort");
         if(rmLog.isEnabled(DEBUG)) {
         	StringBuffer traceStr = new StringBuffer(theModuleName).append(", port: ").
         				append(port).append(" contact ID: ").append(contactIDStr);
         	rmLog.debug(traceStr.toString());
         }

         // validate input
	   if( port == null || contactIDStr == null ) {
		 if(port == null) {
	    		rmLog.log("INVALID_PARAMETER", new Object[] { theModuleName, "port", port} );
		 }
		 else {
		 	rmLog.log("INVALID_PARAMETER", new Object[] { theModuleName, "contactIDStr", contactIDStr} );
		 }

	  	return;
	   }

	  // get the CTIPort object from the portList (if not there, add it)

	  CTIPort ctiPort = (CTIPort) ctiPortsList.get(port);
	  // An unknown port is created on demand, so a contact can be attached before any channel
	  // event has announced the port.
	  if (ctiPort == null) {
		 addCTIPort(port);
		 ctiPort = (CTIPort) ctiPortsList.get(port);
	  }

	  // Read the previous contact before overwriting it, so a mismatch can be counted. A port that
	  // held no contact (null) never counts as a mismatch.
	  String oldContactIDStr = ctiPort.getICDContactIDStr();

	  if(oldContactIDStr != null) {
	  	if(!oldContactIDStr.equals(contactIDStr)) {
	  		ctiPort.increaseCTIPortMismatchCount();

	  		// The counter goes up each time a different contact takes a port that still holds an
	  		// older contact. Only removeContactFromCTIPort resets it. On the 101st such
	  		// replacement the old contact is treated as stuck and cleaned up. Until the port is
	  		// cleared, every replacement after that cleans up again.
	  		if(ctiPort.getCTIPortMismatchCount() > 100) {
		        	rmLog.log("CLEANUP_STUCK_CONTACT", new Object[] { oldContactIDStr, ctiPort.getPhoneNumber(),theModuleName } );
		        	ContactMgr.cleanupContact(oldContactIDStr, true);
	  		}
	  	}
	  }

	  ctiPort.setICDContactIDStr(contactIDStr);

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("CTI ports: ").
				append( getCtiPortsStr() );
			rmLog.debug(XDEBUG, traceStr.toString());
		}
	}

      /**
       * Removes the contact reference from the cti port entry
       *
       * @param port Name of port to remove contact reference from
       */
      public void removeContactFromCTIPort( String port ) {

         String theModuleName = new String("RsrcMgr.removeContactFromCTIPort");
           if(rmLog.isEnabled(DEBUG)) {
           	StringBuffer traceStr = new StringBuffer(theModuleName).append(", port: ").
           				append(port);
           	rmLog.debug(traceStr.toString());
           }
	  // validate input
	if( port == null ) {
	    // A null port is ignored without logging, unlike the other port methods.
	    return;
	}

	// get the CTIPort object from the portList
	CTIPort ctiPort = (CTIPort) ctiPortsList.get(port);
	if (ctiPort == null) {
	    trace.Trace(3, "No CTIPort entry for port " + port);
	    return;
	}

	// Clearing the contact also resets the mismatch counter used by addContactToCTIPort.
	ctiPort.setICDContactIDStr(null);
	ctiPort.resetCTIPortMismatchCount();

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("CTI ports: ").
				append( getCtiPortsStr() );
			rmLog.debug(XDEBUG, traceStr.toString());
		}

      }


      /**
       * Used to get the ICDContactIDStr from an entry in the list of CTI Ports.
       *
       * @param port port to check for cti port entry
       */
      public String getContactFromCTIPort( String port ) {

           String theModuleName = new String("RsrcMgr.getContactFromCTIPort");
             if(rmLog.isEnabled(DEBUG)) {
             	StringBuffer traceStr = new StringBuffer(theModuleName).append(", port: ").
             				append(port);
             	rmLog.debug(traceStr.toString());
             }
	  // validate input
      	if( port == null ) {
      	    	rmLog.log("INVALID_PARAMETER", new Object[] { theModuleName, "port", port} );
      		return null;
      	}

	  // get the CTIPort object from the portList
	  CTIPort ctiPort = (CTIPort) ctiPortsList.get(port);
	  if (ctiPort == null) {
	    	trace.Trace(3, "No CTIPort entry for port " + port);
	    	return null;
	  }

	  // Null for a null port, an unknown port, or a port that holds no contact.
	  return ctiPort.getICDContactIDStr();
      }

      public boolean isCTIPort( String addr ) {
			return ctiPortsList.containsKey( addr );
	}

    public CTIPort getCTIPort( String addr ) {
        synchronized( ctiPortsList ) {
                return (CTIPort) ctiPortsList.get(addr);
            }
     }


    private List<ResourceEntity> getResourceListByExtension(String extension) {
        ResourceDAO resourceDAO = (ResourceDAO) Provider.getDAO("ResourceDAO");
        return resourceDAO.readByExtension(extension);
    }

	public boolean isCTIRoutePoint( String addr ) {
		Iterator groups = null;
		boolean result = false;

		if (SubsystemRmCm.instance().getCallControlType() == 0) {
			groups = Group.getGroups(JTAPICallControlChannel.class);
		}
		else if (SubsystemRmCm.instance().getCallControlType() == 1) {
			groups = Group.getGroups(SIPCallControlChannel.class);
		}

		if (groups == null) {
			return false;
		}

		Group group;
		try
		{
			while (groups.hasNext()) {
				group = (Group)groups.next();

				// could put on an interface so that CallControlGroups implement it

				if( group instanceof TAPIPortGroup )
				{
					TAPIPortGroup tpg = (TAPIPortGroup)group;

					// TAPI port groups are matched on an exact route first and then on wildcard
					// routes. Generic groups are matched on exact routes only.
					if( tpg.getRoute(addr) != null )
					{
						result = true;
						break;
					}

					if( tpg.checkAgainstWildCardRoutes(addr) )
					{
						result = true;
						break;
					}
				}
				else if ( group instanceof GenericCallControlGroup )
				{
					GenericCallControlGroup sipGroup = (GenericCallControlGroup)group;

					if( sipGroup.getRoute( addr ) != null )
					{
						result = true;
						break;
					}
				}
			}
		}
		finally
		{
			// The result is logged in finally, so it is logged even if walking the groups throws.
			if(rmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("isCTIRoutePoint, addr: ").append(addr).append(":").append(result);
				rmLog.debug(traceStr.toString());
			}
		}

		return result;
	}

	// returns a resource according to its resource id
	public Resource getResource(String resID) {
		Object obj = rsrcTable.get(resID);
		if(obj != null) {
			return (Resource) obj;
		}
		else {
			return null;
		}
	}

	// returns a user object for an agent
	public User getUserObj(String agentID)
	{
		// Null when the ID is unknown or belongs to a resource that is not an Agent.
		Object obj = rsrcTable.get(agentID);
		if ((obj != null)) {
			if ( obj instanceof Agent ) {
				return (((Agent)obj).getUserObj());
			}
		}
		return null;
	}

	public Iterator getAllRsrc(){
		return rsrcTable.values().iterator();
	}

	public Resource getResourceFromExtension( String extn ) {
		// An unmapped extension gives a null ID, and HashMap accepts a null key, so the result is
		// null rather than an exception.
		String resID = RIMgr.instance().getResID(extn);

		return getResource(resID);
	}

	/* Returns an agent with the given extension other than the one with the given id */
	public Agent getAgentFromRsrcMgr(String extn,String id){
		Agent agt=null;
		Iterator it = rsrcTable.values().iterator();
		while(it.hasNext()){
			agt = (Agent)it.next();
			if(agt.getIaqExtension().equals(extn) && !agt.getID().equals(id))
				return agt;
		}
		return null;
	}

	// returns the Team Mgr being used by the Resource Mgr
	public TeamMgr getTeamMgr()
	{
		return teamMgr;
	}

	// returns ESD object for corresponding number
	public ESD getEsdObject (int id){
		Object obj = esdTable.get(id);
		if (obj !=null){
			return (ESD) obj;
		}
		else {
			return null;
		}
	}

	public Collection getEsds() {
		return esdTable.values();
	}

	// returns id of esd for corresponding name
	public int getEsdID(String name) {
		// Case-insensitive lookup. name must not be null. Returns -1 when no ESD has that name.
		Integer retval = (Integer) esdNameToIdTable.get(name.toUpperCase());
		return (retval == null) ? -1 : retval.intValue();
	}

	// returns types of esd for corresponding number
	public int getEsdType(int esdId) {
		ESD esd = getEsdObject(esdId);

		// -1 for an unknown ESD ID.
		return (esd != null) ? esd.getESDType() : -1;
	}

	// returns trace object
	public WFTracingLog getTraceObject() {
		return trace;
	}

	// returns the Log Object
	public Log getLogObject() {
		return rmLog;
	}

	// returns the wrapup timer clock daemon
	public ClockDaemon getWrapupTimerClockDaemon() {
		return wrapupTimerCD;
	}

      // checks whether an esd already exists in rsrcMgr; returns true if it does
	public boolean isEsdInRsrcMgr(int id){
		return esdTable.containsKey(id);
	}

      // executes certain methods according to received msgs
	public void processEsdMsg(EsdMsg msg) {
		// status stays false for an unknown message ID or an exception. The finally block always
		// releases the remote lock with that status, so the waiting admin request is never left
		// blocked.
		boolean status = false;
		try {
			switch (msg.getID()){
				case 15:
					addEsd((EsdAddedMsg) msg);
					status = true;
					if (rmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("ESD id ");
						traceStr.append(msg.getEsdId()).append(" added!");
						rmLog.debug(traceStr.toString());
					}
				break;

				case 16:
					deleteEsd((EsdDeletedMsg) msg);
					status = true;
					if (rmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("ESD id ");
						traceStr.append(msg.getEsdId()).append(" deleted!");
						rmLog.debug(traceStr.toString());
					}
				break;

				case 17:
					StringBuffer traceStr = null;
					if(rmLog.isEnabled(DEBUG)) {
						traceStr = new StringBuffer("Before Updating ESD id ");
						traceStr.append(msg.getEsdId());
						rmLog.debug(traceStr.toString());

						ESD esd = getEsdObject(msg.getEsdId());
						if(esd != null && esd.getESDType() == CsqType.VOICE.getType()) {
							esd.printOrderOfResources();
						}
					}

					updateEsd((EsdUpdatedMsg) msg);
					status = true;

					if(rmLog.isEnabled(DEBUG)) {
						traceStr = new StringBuffer("After Updating ESD id ");
						traceStr.append(msg.getEsdId());
						rmLog.debug(traceStr.toString());

						ESD esd = getEsdObject(msg.getEsdId());
						if(esd != null && esd.getESDType() == CsqType.VOICE.getType()) {
							esd.printOrderOfResources();
						}
					}

				break;

				case 76:
					if (rmLog.isEnabled(DEBUG)) {
						traceStr = new StringBuffer("Before esds Updated ");
						rmLog.debug(traceStr.toString());
					}

				updateEsds((EsdsUpdatedMsg) msg);
				status = true;

				if (rmLog.isEnabled(DEBUG)) {
					traceStr = new StringBuffer("After esds Updated ");
					rmLog.debug(traceStr.toString());
				}
				break;
				default:
				break;
			}
		} finally {
			((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(status);
			printConfigInfo();
		}
	}

	/**
	 * Get agent data from configuration database
	 * @param rsrcId
	 * @return agent's data
	 */
	public com.cisco.wf.admin.iaq.AgentData getAgentData(String rsrcId) {

		com.cisco.wf.admin.iaq.AgentData agent;

		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			agent = dbc.getAgentData(rsrcId);
		} catch (SQLException e) {
			rmLog.debug("Unable to getAgentData, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );
			// Every configuration read below logs database or configuration errors and returns
			// null, so callers must check for null.
			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getAgentData, ConfigNotFoundException: " + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );
			return null;
		}
		return agent;
	}

	/**
	 * Get all agent data from configuration database
	 * @return agents' data
	 */
	public com.cisco.wf.admin.iaq.AgentData[] getAllAgentData() {

		com.cisco.wf.admin.iaq.AgentData[] agents;

		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			agents = dbc.getAllAgents();
		} catch (SQLException e) {
			rmLog.debug("Unable to getAllAgentData, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getAllAgentData, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}
		return agents;
	}

	/**
	 * Get team data from configuration database and filters out chat queue Ids if present
	 * @param id
	 * @return team's data
	 */
	public com.cisco.wf.admin.iaq.TeamData getTeamData(int id) {

		com.cisco.wf.admin.iaq.TeamData team;

		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			team = dbc.getTeamData(id);
			// Filter chat CSQs from the team data received from the database
			if(team != null){
				// Chat CSQs are removed from the returned team data before it reaches the caller.
				filterChatCSQFromTeamData(team);
			}
		} catch (SQLException e) {
			rmLog.debug("Unable to getTeamData, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getTeamData, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}
		return team;
	}

	/**
	 * Get ESD data from configuration database
	 * @param id
	 * @return esd's data
	 */
	public com.cisco.wf.admin.iaq.EventServiceDeskData getEsdDataFromDir(int id) {

		com.cisco.wf.admin.iaq.EventServiceDeskData esd;

		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			// Data type 1 is the same selector readConfigInfo uses to load ESDs.
			com.cisco.wf.admin.iaq.GenericIAQData data
				= dbc.getData(1, id);
			if (data == null)
				return null;
			esd = (com.cisco.wf.admin.iaq.EventServiceDeskData) data;
		} catch (SQLException e) {
			rmLog.debug("Unable to getEsdDataFromDir, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getEsdDataFromDir, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}

		return esd;
	}

	/**
	 * Get all ESD data from configuration database
	 * @return ESDs' data
	 */
	public com.cisco.wf.admin.iaq.EventServiceDeskData[] getAllEsdData() {

		com.cisco.wf.admin.iaq.EventServiceDeskData[] esds;
		com.cisco.wf.admin.iaq.GenericIAQData data[];

		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			data = dbc.getAllData(1);
			if (data == null)
				return null;
			esds = new com.cisco.wf.admin.iaq.EventServiceDeskData[data.length];
			for (int i=0; i<data.length; i++)
				esds[i] = (com.cisco.wf.admin.iaq.EventServiceDeskData) data[i];
		} catch (SQLException e) {
			rmLog.debug("Unable to getAllEsdData, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getAllEsdData, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}

		return esds;
	}

	/**
	 * Get All agent resources
	 */
	public ArrayList getAllSortedRes() {
		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			return dbc.getAllSortedCRS30Res();
		} catch (SQLException e) {
			rmLog.debug("Unable to getAgentsForEsd, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getAgentsForEsd, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}
	}

	/**
	 * Get agents having esd queue allocation.
	 */
	public ArrayList getAgentsForEsd(com.cisco.wf.admin.iaq.EventServiceDeskData esdData) {
		// Passes no pre-sorted resource list.
		return getAgentsForEsd(esdData, null);
	}

	/**
	 * Get agents having esd queue allocation.
	 */
	public ArrayList getAgentsForEsd(com.cisco.wf.admin.iaq.EventServiceDeskData esdData, ArrayList allSortedRes) {
		try {
			DBIAQConfiguration dbc = dbConn.getDB();
			if (rmLog.isEnabled(DEBUG))
				rmLog.debug("RsrcMgr:getAgentsForEsd: orderedExprs ");
			com.cisco.wf.admin.icd.entity.CSQBean_crs30 csqbean = new com.cisco.wf.admin.icd.entity.CSQBean_crs30(esdData);

			return dbc.evaluateExpressionOrdered(csqbean, allSortedRes);
		} catch (SQLException e) {
			rmLog.debug("Unable to getAgentsForEsd, sqlException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		} catch (com.cisco.config.ConfigNotFoundException e) {
			rmLog.debug("Unable to getAgentsForEsd, ConfigNotFoundException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );

			return null;
		}
	}

	// returns the interrupt executor
	public Executor getInterruptExecutor() {
		return interruptExecutor;
	}

	// returns string with cti ports list entries
	public String getCtiPortsStr()
	{
		String portsStr = "";
		// Entries are separated by spaces, with a trailing space. An empty list gives "".
		UnmodifiableIterator iterator = new UnmodifiableIterator(ctiPortsList.values().iterator());

		while( iterator.hasNext() )
		{
			portsStr += ((CTIPort)iterator.next()).toString() + " ";
		}

		return portsStr;
	}

	// returns the string representation of contact cancellation causes
	public static String getSessionCancelledCauseStr(int cause){

		switch (cause) {
			case SESSION_CANCELLED_CAUSE_INVALID:
				return "INVALID";
			case SESSION_CANCELLED_CAUSE_NORMAL:
				return "SESSION_CANCELLED_CAUSE_NORMAL";
			case SESSION_CANCELLED_CAUSE_DEST_BUSY:
				return "SESSION_CANCELLED_CAUSE_DEST_BUSY";
			case SESSION_CANCELLED_CAUSE_DEST_INVALID:
				return "SESSION_CANCELLED_CAUSE_DEST_INVALID";
			case SESSION_CANCELLED_CAUSE_DEST_RNA:
				return "SESSION_CANCELLED_CAUSE_DEST_RNA";
			case SESSION_CANCELLED_CAUSE_CONTACT_DROPPED:
				return "SESSION_CANCELLED_CAUSE_CONTACT_DROPPED";
			case SESSION_CANCELLED_CAUSE_OTHER:
				return "SESSION_CANCELLED_CAUSE_OTHER";
			case SESSION_CANCELLED_CAUSE_DEST_CALL_FWD:
				return "SESSION_CANCELLED_CAUSE_DEST_CALL_FWD";
			case SESSION_CANCELLED_CAUSE_NETWORK_CONGESTION:
				return "SESSION_CANCELLED_CAUSE_NETWORK_CONGESTION";
			default:
				return "INVALID";
		}

	}

	//adds observer to the device of agents
	public void addObserversToAgtDevices(){

		Agent agt = null;
		Iterator it = rsrcTable.values().iterator();
		while(it.hasNext()){
			agt = (Agent)it.next();
			Optional<String> agentTerminal = RIMgr.instance().getTerminal(agt.getID());
			// Every state other than 1 counts as logged in here. Logged-in agents get address
			// initialization, with their terminal when it is known.
			boolean isAgentLoggedIn = agt.getState() != Resource.LOGOFF_STATE;

			if (isAgentLoggedIn && agentTerminal.isPresent()) {
				RIMgr.instance().initAddr(agt.getIaqExtension(), agt.getID(), agentTerminal.get());
			} else if (isAgentLoggedIn) {
				rmLog.debug(String.format("initAddr is not called for agent: %s since the terminal is not available", agt.getID()));
				RIMgr.instance().initAddr(agt.getIaqExtension(), agt.getID());
			}
		}
		return;
	}

	/** Goes through the esds of the call contact looking for an available
	* resource. When one is allocated, the application task of the contact
	* is interrupted with the allocated resource.
	*/
	public void allocateAvailableRsrc( Contact contact ) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer	traceStr = new StringBuffer("RsrcMgr.allocateAvailableRsrc(");
			traceStr.append(contact.getICDContactID()).
				   append(" [").append(contact.getICDContactIDStr()).append("])");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		CallContact cct = (CallContact)contact;

		// get all esds for this call contact
		Vector esds = cct.getESDs();
		Resource rsrc = null;
		int esd = -1;
		ESD esdObj = null;

		// ESDs are tried in the order the contact holds them, and the first one that yields a
		// resource wins. If an ESD ID no longer resolves (deleted or changed by the
		// administrator), the whole allocation is dropped, including any ESDs after it.
		for (int i=0;i<esds.size();i++) {
		   // get the highest order esd available and loop for available agent
		   esd = ((Integer)esds.elementAt(i)).intValue();
		   // get the reference of esd associated with the call contact
		   esdObj = instance().getEsdObject(esd);
		   // if null may be esd was modified or deleted by the administrator thru imds.
		   // thereby the contact is not processed further return
		   if (esdObj == null) {
		        return;
		    }
		   rsrc = esdObj.allocateAvailableResource(contact);
		   if(rsrc != null) {
			break;
		    }
		 }

		 if(rsrc == null) {
			return;
		 }


		final Resource agent = rsrc;
		final Contact ct = contact;

		final int esdID = esd;

		final com.cisco.contact.Contact appContact = contact.getAppContact();
		final ApplicationTask appTask = appContact.getTask();

		if(appTask == null) {

			if (rmLog != null &&
			    rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer("ApplicationTask returned null. ");
				traceStr.append("Hence returning from allocateAvailableRsrc method");
				rmLog.debug(traceStr.toString());
			}

			return;
		}

		// This loop only retries handing the interrupt to the executor. It exits, through the
		// break after execute, once the task is submitted, so the application task is interrupted
		// at most once per allocation.
		while(true) {
			// making sure that no other thread has interrupted this thread
			// before continuing to the call for appTask to be interrupted

			if (rmLog != null &&
			    rmLog.isEnabled(LogLevels.DEBUG)) {
				StringBuffer traceStr = new StringBuffer("Task: ");
				traceStr.append(appTask.getTask().getID()).append(" Ready to ").
					   append("interrupt the Application task. ").
					   append("[Resource = ").
					   append(cct.getAllocatedResource().getID()).append(", ").
					   append("Selected Esd = ").append(esdID).append(", ").
					   append("Contact = " + ct.getICDContactIDStr() + "]");
				rmLog.debug(traceStr.toString());
			}

			try
			{
				// The interrupt runs on the interrupt executor, not on this thread. If every pool
				// thread is busy, waitWhenBlocked (set in init) makes this call wait. An
				// InterruptedException here lands in the catch below and the submit is tried
				// again.
				instance().getInterruptExecutor().execute
					(

						"INTERRUPT_RSRC_AVAIL",

						new Runnable(){
							public void run(){

								// Inside the executor task: retry while the interrupt itself is
								// interrupted. Stop quietly once the task has ended. On any other
								// failure, cancel the session so the agent goes back to the pool
								// instead of staying held for a contact that will never take it.
								while (true) {
									if (rmLog != null &&
									    rmLog.isEnabled(LogLevels.DEBUG)) {
										StringBuffer traceStr = new StringBuffer("Task: ");
										traceStr.append(appTask.getTask().getID()).
											   append(" Start interrupting the task. ");
										rmLog.debug(traceStr.toString());
									}

									try {
										// next, interrupt App Task
										appTask.interrupt(new ResourceAvailableInterruption (esdID, agent));

										if (rmLog != null &&
										    rmLog.isEnabled(LogLevels.DEBUG)) {
											StringBuffer traceStr = new StringBuffer("Task: ");
											traceStr.append(appTask.getTask().getID()).
												   append(" Interrupting the task has been ").
												   append("successful.");
											rmLog.debug(traceStr.toString());
										}

										// if the interrupt was successful, return
										return;
									}
									catch (InterruptedException e) {
										if (rmLog != null &&
										    rmLog.isEnabled(LogLevels.DEBUG)) {
											StringBuffer traceStr = new StringBuffer("Task: ");
											traceStr.append(appTask.getTask().getID()).
												   append(" Interrupt attempt failed b/c ").
												   append("another thread has interrupted ").
												   append("this thread: ").append(e.toString()).
												   append("... Try to re-interrupt the task.");
											rmLog.debug(traceStr.toString());
										}
										// allow while loop to reinterrupt the app task
									}
									catch (ApplicationTaskInactiveException e) {
										if (rmLog != null &&
										    rmLog.isEnabled(LogLevels.DEBUG)) {
											StringBuffer traceStr = new StringBuffer("Task: ");
											traceStr.append(appTask.getTask().getID()).
												   append(" Stop trying to interrupt the task b/c ").
												   append("it has terminated: ").append(e.toString());
											rmLog.debug(traceStr.toString());
										}

										// not interested in this exception
										return;
									}
									catch (Exception e) {
										if (rmLog != null ) {
											rmLog.log("INTERRUPT_APP_TASK_FAILED",
												     new Object[] {getModuleInfo(), e});
										}

										if (rmLog != null &&
										    rmLog.isEnabled(LogLevels.DEBUG)) {
											StringBuffer traceStr = new StringBuffer("Task: ");
											traceStr.append(appTask.getTask().getID()).
												   append(" Release agent: " + agent + " to the resource pool b/c ").
												   append("the task could not be interrupted: ").
												   append(e.toString());
											rmLog.debug(traceStr.toString());
										}

										// cancel the session with the agent if a non recoverable
										// exception occurs so the agent will be released and made
										// available for new contact allocation

										instance().cancelSession (
												agent,
												ct,
												RsrcMgr.SESSION_CANCELLED_CAUSE_OTHER);

										// After cancelSession the agent is released asynchronously
										// by the message processor thread, through a
										// SessionCancelledMsg carrying cause OTHER.
										return;
									}
								}
							}

					});

				// break from while loop, the Executor has been given the interrupt
				// to run, in order to avoid interrupting the Thread more than once

				break;
			}
			catch (InterruptedException e) {
				if (rmLog != null &&
				    rmLog.isEnabled(LogLevels.DEBUG)) {
					StringBuffer traceStr = new StringBuffer("Task: ");
					traceStr.append(appTask.getTask().getID()).
						   append(" Can't get the Executor to run the task to interrupt the Application Task: ").
						   append(e.toString()).
						   append("... Try to re-interrupt the task.");
					rmLog.debug(traceStr.toString());
				}
			}
		}
	}

	/**
       *   Return  the number of agents lNogged in
       * @return: number of agents logged in.
       */
      public int getNumLoggedInResources() {
		return AgentFeatureManager.INSTANCE.getNumCurrLoggedInAgents();
	}

      /*
	 Accessor method from other components to check does the system have a recording
	 license free to use.
	 @return true if recording session can be started
      */
      public static boolean isFreeRecordingLicenseAvailable(){

          if(rmLog.isEnabled(XDEBUG)) {
          	StringBuffer traceStr = new StringBuffer("RsrcMgr.isFreeRecordingLicenseAvailable()");
                  traceStr.append(":numRecordingInSession=").append(numRecordingInSession);
                  traceStr.append(" MAX_CRS_RECORDING_COUNT=").append(MAX_CRS_RECORDING_COUNT);
          	rmLog.debug(XDEBUG, traceStr.toString());
          }
            // True while sessions in use are below the licensed maximum. Example: a maximum of 2
            // with 1 in use gives true, and 2 in use gives false. The maximum is 0, so this is
            // false, until a CRS_REC license is read.
            if(MAX_CRS_RECORDING_COUNT > RsrcMgr.getRecordingInSessionCount())
                return true;
            else
                return false;
      }

	/*
	 Increments number of recording sessions in use.
      */
	public static void incrementRecordingInSession(){
          numRecordingInSession++;
          if(rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("RsrcMgr.incrementRecordingInSession() ")
                                             .append("RsrcMgr.numRecordingInSession = ").append(numRecordingInSession);
                rmLog.debug(XDEBUG, traceStr.toString());
          }
      }

	/*
	 Decrements number of recording sessions in use.
      */
	public static void decrementRecordingInSession(){
          numRecordingInSession--;
          if(rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("RsrcMgr.decrementRecordingInSession() ")
                                             .append("RsrcMgr.numRecordingInSession = ").append(numRecordingInSession);

                rmLog.debug(XDEBUG, traceStr.toString());
          }
      }

     /*
       Clears the recording status of the agent at the given extension and
       releases its recording license.
     */
      public static void clearRecordingStatusAndLicense(String evAddr){

          Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);

          // The flag is cleared together with the decrement, so a second call for the same
          // extension does not release a second license.
          if(agent != null && agent.getCucmBasedRecordingStatus() == true){
                agent.setCucmBasedRecordingStatus(false);
                RsrcMgr.decrementRecordingInSession();
                rmLog.debug("clearRecordingStatusAndLicense : for agent:"+agent.getID()+" recording status="+agent.getCucmBasedRecordingStatus());
          }
      }

      public static void clearSilentMonitoringFlag(String evAddr){
    	  Agent agent = (Agent)RsrcMgr.instance().getResourceFromExtension(evAddr);
          if(agent != null ){
                agent.setSilentMonitoredStatus(false);
                rmLog.debug("clearSilentMonitoringFlag: for agent:"+agent.getID()+" silentMonitoredStatus="+agent.isSilentMonitored());
          }
      }

    /*
       @return NumRecordingInSession
    */
    public static int getRecordingInSessionCount(){
          return numRecordingInSession;
    }

    public void recomputeLicUsageForLoggedInAgents(Set<String> agentIds) {
        rmLog.debug("Recomputing  license usage for logged in agents");
        for(Iterator<String> it= agentIds.iterator(); it.hasNext();) {
            String agentId = it.next();
            Agent ag = (Agent)rsrcTable.get(agentId);
            boolean isLoggedIn = Agent.isLoggedIn(agentId);
            // A logged-in ID is expected to be in rsrcTable, because its Agent is dereferenced
            // here.
            if (isLoggedIn){
                AgentFeatureManager.getInstance().recomputeLicUsage(agentId, isLoggedIn, AgentManager.getInstance().isValidAgent(agentId), ag.isSupervisor(), Optional.of(Collections.unmodifiableList(ag.getESDIDs())) );
            } else {
                rmLog.debug(String.format("Agent %s has already logged out. Hence, not recomputing", agentId));
            }
        }
    }

	/**
	 * Add a new esd (queue) from the msg
	 */
	private void addEsd(EsdAddedMsg msg){
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.addEsd(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

              addEsd(msg.getEsdData(), msg.getAgentData(), msg.getAgentList(), msg.getKeys(), false);
	}

	/**
	 * Delete an old esd queue
	 */
	private void deleteEsd(EsdDeletedMsg msg){
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteEsd(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// The ESD is removed from the table first, so lookups by ID fail before its lists and team
		// links are torn down.
		Object obj = esdTable.remove(new Integer(msg.getEsdId()));
		if(obj != null) {
			ESD esd = (ESD)obj;
                     esd.removeAllRsrcs();

			// update the resourceMeshList
			MeshListRef arl = esd.getAvailableRsrcList();
			// The ESD's available resource list and contact queues must also leave the mesh list
			// groups. Otherwise group-wide operations would still reach them.
			resourceMeshListGroup.removeSubMeshList(arl);

			//update the contactMeshList
			MeshListRef[] ct_queues = esd.getContactQueues();
			// The contact queue array is locked while it is walked, so it is not changed during
			// removal.
			synchronized(ct_queues) {
				for(int i=0; i < ct_queues.length; i++) {
					contactMeshListGroup.removeSubMeshList(ct_queues[i]);
				}
			}
			esdNameToIdTable.remove(esd.getName().toUpperCase());

			// Removes the ESD from team membership, keyed by the ESD ID as a string.
			teamMgr.deleteMember( Integer.toString(esd.getID()), false, null, 2 );

			// post queue deleted event request
			SubsystemRmCm.getEventQueue().
				postEvent(
					(new EsdDeletedEvent((ESD) obj, msg.getAgentList(), msg.getKeys())));
		}
	}

	/**
	 * Update an esd queue
	 */
	private void updateEsd(EsdUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.updateEsd(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		EventServiceDeskData esdData = msg.getEsdData();
		Integer esdIdInt = msg.getEsdId();
		EsdResourceInfo esdInfo = msg.getAgentData();

		updateEsdData(esdIdInt, esdData, esdInfo, msg.getAgentList(), msg.getKeys());
	}

	/**
	 * An ESD ID that is not in esdTable is ignored, with no event.
	 */
	private void updateEsdData(Integer esdIdInt, EventServiceDeskData esdData, EsdResourceInfo esdInfo, String[] agtList, Hashtable keys) {
		ESD esd = (ESD)esdTable.get(esdIdInt);
		if (esd!=null) {
			String oldName = esd.getName();
			String newName = esdData.getDescName();

			// The name map is re-keyed only when the name changes other than in case.
			if (!oldName.equalsIgnoreCase(newName)) {
				esdNameToIdTable.remove(oldName.toUpperCase());
				esdNameToIdTable.put(newName.toUpperCase(), esdIdInt);
			}

			// The resource ID list is taken before the update, so the event carries both the old
			// and the new membership.
			Vector origRsrcList = esd.getRsrcIDs();

			esd.updateEsd(esdData, esdInfo);
			SubsystemRmCm.getEventQueue()
				.postEvent(new EsdModifiedEvent(esd, origRsrcList, esdData, esdInfo.getAgentData(), agtList, keys));
		}
	}

	private void updateEsds(EsdsUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.updateEsds");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Reskills are applied to agents before the ESD data changes. IDs that are unknown or not
		// agents are skipped.
		ReskillData reskill_list[] = msg.getReskillList();
		if (reskill_list != null) {
			for(int i=0; i<reskill_list.length; i++) {
				ReskillData rsd = reskill_list[i];

				Resource rsrc = getResource(rsd.getRsrcID());
				if (rsrc != null && rsrc instanceof Agent) {
					Agent agent = (Agent)rsrc;
					agent.postReskill(rsd);
				}
			}
		}

		EsdData esd_list[] = msg.getEsdList();
		if (esd_list != null) {
			for(int i=0; i<esd_list.length; i++) {
				EsdData esd_data = esd_list[i];
				EventServiceDeskData esdData = esd_data.getCSQData();

				Integer esdIdInt = esdData.getID();
				EsdResourceInfo esdInfo = esd_data.getCSQInfo();

				updateEsdData(esdIdInt, esdData, esdInfo, null, null);
			}
		}

		// One event for the whole batch, even when either list is null.
		SubsystemRmCm.getEventQueue().postEvent(new EsdsModifiedEvent(esd_list, msg.getAgentList(), msg.getKeys()));
	}



      /**
	 * Update resources in the list based on the Resource Msgs
	 * the data will be obtained directly from the database
	 */
	protected void updateRsrcs(ArrayList rsrcs, Hashtable keys) {

		// The agents array keeps the input order. IDs not in rsrcTable leave null entries, and
		// those are still passed in the event.
		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();
		Agent[] agents = new Agent[rsrcs.size()];
		AgentData[] agtData = new com.cisco.wf.admin.iaq.AgentData[rsrcs.size()];

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.updateRsrcs");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		for(int i=0; i<rsrcs.size(); i++) {
			agents[i] = (Agent)rsrcTable.get(rsrcs.get(i));

			if(agents[i] != null) {

   				// update the agent table
   				agtData[i] = instance().getAgentData((String)rsrcs.get(i));

				agents[i].update(agtData[i]);

				// update the team table
				teamMgr.updateAgentMember(agents[i], agtData[i].getPrimarySupervisorOf(),
						       agtData[i].getSecondarySupervisorOf(),
						       agtData[i].getAssignedTeamID());
      			if (isAgentDeviceSelectionEnabled && isMaster) {
      			    String  oldExtn = agents[i].getPreviousIaqExtn() ;
      			    String  newExtn = agents[i].getNewIaqExtension() ;

      			    rmLog.debug(DEBUG,String.format("The resource being modified is: %s, oldExtn: %s and newExtn: %s", agents[i].getID(), oldExtn, newExtn));
      				// Same extension rule as modifyRsrc: drop the old observer only when no
      				// database resource still uses the old extension, and always observe the new
      				// one.
      				if (!StringUtils.equals(oldExtn, newExtn)) {
						List<ResourceEntity> resourceEntityList;
						resourceEntityList = getResourceListByExtension(oldExtn);
                        if(resourceEntityList.isEmpty()){
        				    rmLog.debug(DEBUG,String.format("Attempt to remove address observer from extension %s",oldExtn));
        				    ((JtapiRIMgr) RIMgr.instance()).removeAddressObserver(oldExtn);
                        }
        				rmLog.debug(DEBUG,String.format("Attempt to add address observer to extension %s",newExtn));
        				((JtapiRIMgr) RIMgr.instance()).addAddressObserver(null,newExtn, null);
		 				} else {
       					rmLog.debug(DEBUG,String.format("The extension for resource %s remains unchanged",agents[i].getID()));
       				}
      			} else {
       				rmLog.debug(String.format("Not adding/removing observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
      			}

			}
		}

		// One aggregate event for the whole batch, posted after every agent has been updated.
		SubsystemRmCm.getEventQueue().postEvent(new RsrcsModifiedEvent(agents, keys));
	}


	/**
	 * add resources to the list based on the Resource Msgs
	 * the data will be obtained directly from the database
	 */
	protected void addRsrcs(ArrayList rsrcs, Hashtable keys) {

		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();
		ArrayList agents = new ArrayList(rsrcs.size());

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrcs");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Each ID is read fresh from the database and added without a per-agent event. The single
		// RsrcsAddedEvent below covers the batch.
		for(int i=0; i<rsrcs.size(); i++) {
      		String rsrcID = (String) rsrcs.get(i);
			AgentData agtData = RsrcMgr.instance().getAgentData(rsrcID);
			if (agtData == null) {
				continue;
			}
                    this.addRsrc(agtData, null, false);

			agents.add(rsrcTable.get(rsrcID));
      			if (isAgentDeviceSelectionEnabled && isMaster) {
       				String  extn = agtData.getIAQExtension() ;

       				rmLog.debug(DEBUG,String.format("Attempt to add address observer to extension %s",extn));

       				((JtapiRIMgr) RIMgr.instance()).addAddressObserver(null,extn, null);
      			} else {
       				rmLog.debug(String.format("Not adding observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
      			}

		}

		SubsystemRmCm.getEventQueue().postEvent(new RsrcsAddedEvent((Agent[]) agents.toArray(new Agent[agents.size()]), keys));
	}

	protected void deleteRsrcs(ArrayList rsrcs, Hashtable keys) {


		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteRsrcs");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Entries for IDs not in rsrcTable stay null in the event array.
		Agent[] agents = new Agent[rsrcs.size()];
		for(int i=0; i<rsrcs.size(); i++)
		{
			Agent agent;
			agent = (Agent)rsrcTable.get(rsrcs.get(i));

			// markDeleted comes before the team removal, so other threads see the agent as deleted
			// before its team links go.
			if (agent !=null){
				// for thread safety make sure other threads know this agent deleted
				agent.markDeleted();

				// remove the agent from its team
				teamMgr.deleteMember(agent.getID(), agent.isSupervisor(), agent.getAgentTeam(), 1);

      			if (isAgentDeviceSelectionEnabled && isMaster) {
       				String  extn = agent.getIaqExtension() ;
       				List<ResourceEntity> resourceEntityList;
                    resourceEntityList = getResourceListByExtension(extn);
       				if (resourceEntityList.isEmpty()) {
                        rmLog.debug(DEBUG,String.format("Attempt to remove address observer from extension %s",extn));
                        ((JtapiRIMgr) RIMgr.instance()).removeAddressObserver(extn);
       				} else {
                        rmLog.debug(DEBUG,String.format("As there is at least one resource associated with the extension %s, not removing the address observer",extn));
       				}
      			} else {
       				rmLog.debug(String.format("Not removing observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
      			}
			}

			agents[i] = agent;
		}

		SubsystemRmCm.getEventQueue().postEvent(new RsrcsDeletedEvent(agents, keys));
	}

      /**
       * Inits the wrapup timer ClockDaemon
       */
      private void initWrapupTimerCD() {
          // Created and started only once. Later calls only log.
          if (wrapupTimerCD == null){
	        wrapupTimerCD = new ClockDaemon("WRAPUPTIMER", rmLog);
		  wrapupTimerCD.restart();
          }

	    if(rmLog.isEnabled(DEBUG)){
	        rmLog.debug("Initialized Wrapup Timer ClockDaemon thread");
	    }
	}

      /**
       * Used to destroy the wrapup ClockDaemon thread
       */
      private void destroyWrapupTimerCD() {
          if(rmLog.isEnabled(DEBUG)){
          		rmLog.debug("Shutdown Wrapup Timer ClockDaemon thread");
          }
	    if(wrapupTimerCD != null){
	    	    // this is needed to make sure there is no exception
	    	    // when doing wrapupTimerCD.shutDown()
	    	    wrapupTimerCD.getThread();
	        	wrapupTimerCD.shutDown();
	        	wrapupTimerCD = null;
	    }
      }

	 /**
       * Used to initialize the remote administrative RMI interface object
	 */
	private void initAdminRemoteObj() throws WFSubsystemException{

		try {

			remoteRsrcMgr = new RemoteRsrcMgrImpl(rmLog);
			engineCacheNotifier = new EngineCacheListenerImpl();

			// place remote reference into the context
			Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.subsystems.rmcm.RsrcMgr", remoteRsrcMgr);
			// These keys are what destroyAdminRemoteObj removes. Keep both methods in step.
			Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.subsystems.rmcm.engineCacheListener", engineCacheNotifier);

		} catch (Exception e) {

			rmcmLog.log(   "ModuleRunTimeFailure", new Object[] {SubsystemRmCm.instance().getInfo(), e, "RMI initialization failed"});
			throw new WFSubsystemException ("RMI initialization failed in RsrcMgr", e);
		}
	}

      /**
       * Used to destroy the administrative RMI interface object
       */
	private void destroyAdminRemoteObj(){

		try{
			// Failures here are only logged, so shutdown continues.
			Cluster.getCluster().getLocalService().getContext().remove("com.cisco.wf.subsystems.rmcm.RsrcMgr");
			Cluster.getCluster().getLocalService().getContext().remove("com.cisco.wf.subsystems.rmcm.engineCacheListener");

			rmLog.debug("Destroyed Admin remote objects");

		}catch (Exception e){
			rmcmLog.log("ModuleRunTimeFailure", new Object[] {SubsystemRmCm.instance().getInfo(), e,"Failed destroying Admin remote objects"});
		}
	}

	private com.cisco.wf.admin.iaq.EventServiceDeskData getQueueData(int id) {
		try {
			// Any failure, including a wrong data type, gives null.
			com.cisco.wf.admin.iaq.GenericIAQData data = DBIAQConfiguration.getInstance().getData(1, id);
			return (EventServiceDeskData) data;
		} catch(Exception e) {
			rmLog.debug("RsrcMgr.getQueueData: " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * This function filters out CSQ Id's representing chat queues, i.e. queues whose type equals CHAT_CSQ_ID
	 * @param team
	 */
	private void filterChatCSQFromTeamData(TeamData team) {
		String[] queues = team.getCSQIdList();
		if (queues != null) {
			// The new list keeps only IDs whose queue can be read and is not chat. Duplicates
			// collapse, and the original order is not kept. A non-numeric queue ID throws
			// NumberFormatException out of this method.
			Set<String> nonChatCSQsInTeam = new HashSet<String>();
			for (String queue : queues) {
				EventServiceDeskData esd = getQueueData(Integer.valueOf(queue));
				if (esd != null && esd.getQueueType() != CHAT_CSQ_ID) {
					nonChatCSQsInTeam.add(queue);
				}
			}
			team.setCSQIdList(nonChatCSQsInTeam.toArray(new String[nonChatCSQsInTeam.size()]));
			rmLog.debug(DEBUG, "RemoteRsrcMgrImpl.filterChatCSQFromTeamData: Modified CSQ Data to " + nonChatCSQsInTeam);
		}
	}

      /**
       * Used to read the necessary configuration information for ESDs
	 */
	private void readConfigInfo() throws SQLException,com.cisco.config.ConfigNotFoundException
	{
		if(rmLog.isEnabled(DEBUG)) rmLog.debug("RsrcMgr.readConfigInfo() begin");

		boolean isMasterEngine = false;
		DBIAQConfiguration dbc = dbConn.init();
		DBIAQConfiguration dbcSync = dbConnSync.init();

		// table of teams
		GenericIAQData[] teamData = dbc.getAllData(6);

		// Teams are loaded before agents, so addRsrc can place each agent in an existing team
		// through teamMgr.updateAgentMember.
		if (teamData != null){
			for(int i=0;i<teamData.length;i++)
			{
				if (teamData[i] != null) {
					filterChatCSQFromTeamData((TeamData)teamData[i]);
					addAgentTeam((TeamData)teamData[i]);
				}
			}
		}

		// A default team is created only when team 1 is not yet known.
		try {
			// Creating default team ID. This prevents agents who are assigned team ID
			// of non-existent team from Login into the system
			if (!teamMgr.isValidTeam(1)) {
				int defaultTeamID = dbc.getDefaultTeamID();
				TeamData defaultTeamData = dbc.getTeamData(defaultTeamID);
				filterChatCSQFromTeamData(defaultTeamData);
				addAgentTeam(defaultTeamData);
			}
		} catch (InterruptedException e) {
			rmLog.debug("Unable to create default team ID , InterruptedException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );
		} catch (com.cisco.app.ApplicationException e) {
			rmLog.debug("Unable to create default team ID, ApplicationException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[] {getModuleInfo(), e} );
		}

		// in case we're using the Jtapi interface, need to know the profiles, and lines for all agents
		if(SubsystemRmCm.instance().getCallControlType() == 0){

			// For call control type 0, the master engine syncs resources, devices and profiles
			// into the database before agents are read below, so the agent list reflects that
			// sync. Sync failures are logged and the read goes on with whatever the database
			// holds.
			isMasterEngine = Cluster.getCluster().getLocalService().isMaster();
			if(isMasterEngine){
				try{
					dbcSync.dbSyncResources(false);
					
					// Sync up the device and profiles
					SystemParameterRmCmService.syncDeviceAndProfiles();
					// Recorded only after both syncs succeed. Any failure leaves the earlier
					// value, so the periodic loop tries again sooner.
					lastSyncDone = new Date().getTime();
					rmLog.debug("--Last sync done at " + new Date(lastSyncDone).toString());					
                } catch (LicenseException le) {
                    rmLog.debug("Exception when trying to sync resources. " , le);
                } catch (AppUserSyncException e) {
                    rmLog.log("DEVICE_AND_PROFILES_SYNC_ERROR", new Object[] {getModuleInfo(), "CONFIG", e});
                } catch (OutOfMemoryError e1){
					throw e1;	// just propagate out!!

				}catch (StackOverflowError e2){
					throw e2;	// just propagate out!!

				}catch (ThreadDeath e3){
					throw e3;	// just propagate out!!

				}catch (Throwable th){
					rmLog.debug("Unable to sync all resources in readConfigInfo , Exception: " + th);
					rmLog.log("ENCOUNTERS_THROWABLE", new Object[] {getModuleInfo(), "CONFIG", th});
				}

			}
		}

		//get agent data
		com.cisco.wf.admin.iaq.AgentData[] agentData = dbc.getAllAgents();

		// Agents are added with event posting on, and before the ESDs, so that addEsd finds each
		// matched agent already in rsrcTable.
		if (agentData != null){
			for(int i=0;i<agentData.length;i++) {
				addRsrc(agentData[i], null, true);
			}
		}

		GenericIAQData esds[] = dbc.getAllData(1);
		if (esds != null) {
			// Pairs each CSQ with the agents that match it. Each element is an Object[] of
			// {EventServiceDeskData, ArrayList of AgentData}.
			ArrayList csqResList = com.cisco.wf.admin.icd.CSQMatcher_crs30.matchAllResToAllCSQ(agentData, esds);

			for (int i=0; i<csqResList.size(); i++) {

				Object pair[] = (Object[])csqResList.get(i);
				com.cisco.wf.admin.iaq.EventServiceDeskData esdData1 = ((com.cisco.wf.admin.iaq.EventServiceDeskData) pair[0]);
				ArrayList agents = (java.util.ArrayList) pair[1];
				com.cisco.wf.admin.iaq.AgentData[] aarray = new com.cisco.wf.admin.iaq.AgentData[agents.size()];
				agents.toArray(aarray );

				// order agents by the selection criteria of this CSQ
				com.cisco.wf.admin.icd.entity.CSQBean_crs30 csqbean = new com.cisco.wf.admin.icd.entity.CSQBean_crs30(esdData1);
				// Agents are ordered by this CSQ's selection criteria. The order values then held
				// in EsdResourceInfo become each agent's order within the ESD.
				ArrayList agentDataList = dbc.sortBySelectionCrit(aarray, csqbean);

				EsdResourceInfo esdRsrcInfo = new EsdResourceInfo(esdData1.getResourceSelectionCriteria(), agentDataList);
				addEsd(esdData1, esdRsrcInfo, null, null, true);
			}
		}

		try {
			// get agent base routing setting
			abrs = readABRSetting(dbc);
		} catch (Exception e) {
			if(rmLog.isEnabled(DEBUG)) rmLog.debug("Error reading Agent Based Routing Setting: " + e);
			// A failed read of the agent based routing setting falls back to a default ABRSetting,
			// so abrs is never left null after this method.
			abrs = new ABRSetting();
        }

		if(rmLog.isEnabled(DEBUG)) rmLog.debug("RsrcMgr.readConfigInfo() completed:  #agent=" +
			((agentData != null) ? agentData.length : -1) +
			" #ESD=" +
			((esds != null) ? esds.length : -1) +
			" Agent Based Routing Setting=" + abrs);
	}

      // read for resources periodically
      private void synchronizeDataPeriodically() {
      	boolean isMasterEngine = false;

		rmLog.debug("RsrcMgr: synchronizeDataPeriodically()");

		DBIAQConfiguration dbc = null;

		// Each pass syncs only when at least SYNC_INTERVAL has passed since the last successful
		// sync, and only on the master engine. lastSyncDone advances only on success, so a failed
		// or non-master pass is checked again on the next wake-up. Example: last sync at T, a wake
		// at T+9 min skips, and a wake at T+10 min syncs.
		do {
			long elapsedSinceSyncDone = new Date().getTime() - lastSyncDone;
			if (elapsedSinceSyncDone >=  SYNC_INTERVAL) {
				rmLog.debug("--Last sync done at " + new Date(lastSyncDone).toString());
				isMasterEngine = Cluster.getCluster().getLocalService().isMaster();
				rmLog.debug("the master-secondary status of this Engine is = " + isMasterEngine);

				//only the master engine should sync data

					if (isMasterEngine){
						Vector updatedAgents = null;
						try	{
							rmLog.debug("--# Start Sync data inside RsrcMgr.configReaderSyncer");
							dbc = dbConnSync.getDB();
							dbc.dbSyncResources();

							// Sync up the device and profiles
							SystemParameterRmCmService.syncDeviceAndProfiles();
							lastSyncDone = new Date().getTime();
							rmLog.debug("--# End Sync data inside RsrcMgr.configReaderSyncer");

							// Observers for all extensions in the database are added again only
							// after a sync that succeeded.
							addAddressObserverToExtensions();

                        } catch (LicenseException le) {
                            rmLog.debug("Exception when trying to sync resources. " , le);
                        } catch (AppUserSyncException e) {
                            rmLog.log("DEVICE_AND_PROFILES_SYNC_ERROR", new Object[] {getModuleInfo(), "CONFIG", e});
						} catch ( OutOfMemoryError e1 ) {
							throw e1; // just propagate out!!
						} catch ( StackOverflowError e2 ) {
							throw e2; // just propagate out!!
						} catch ( ThreadDeath e3 ) {
							throw e3; // just propagate out!!

						}catch (Throwable th) {
							rmLog.log ( "ENCOUNTERS_THROWABLE",	new Object[] {getModuleInfo(),"CONFIG", th} );
						}
					}
				}

				// The shutdown check comes before the wait, so a thread that wakes while the
				// subsystem is in state 4 or 5 ends without syncing again.
				if(SubsystemRmCm.instance().getState() == 4
					|| SubsystemRmCm.instance().getState() == 5) {
					rmLog.debug("Subsystem is shutting down so just return");
                      return;
                  }

			synchronized (this) { // configReaderSyncer hold no locks when calling wait()
				try {
					// The wait ends after SYNC_INTERVAL, or earlier when online() calls notify()
					// on this object. Both must use the same monitor, which is why online() is
					// synchronized.
					this.wait(SYNC_INTERVAL);
				}

				catch (InterruptedException e) {
					// An interrupt ends the loop only if the subsystem is already in state 4 or 5.
					// In any other state it is treated like a timeout and the loop keeps running.
					if (SubsystemRmCm.instance().getState() == 4
						|| SubsystemRmCm.instance().getState() == 5) {
						rmLog.debug("Subsystem is shutting down so just return when got InterruptedException");
						return;
					}

					rmLog.debug("SYNC_INTERVAL Timeout ");
				}
			}

		} while(true);
	}


    private void addAddressObserverToExtensions() {
        if (SubsystemRmCm.isAgentDeviceSelectionEnabled() == true ){
            ResourceDAO resourceDAO = (ResourceDAO) Provider.getDAO("ResourceDAO");
            List<String> extensionsList = resourceDAO.readAllExtensions();
        	rmLog.debug("Total number of extensions: " + extensionsList.size());
            for(String extension:extensionsList){
            	rmLog.debug("Attempting to add the observer to extension: " + extension);
                ((JtapiRIMgr) RIMgr.instance()).addAddressObserver(null, extension, null);
            }
        }
    }
    /**
     * Gets the total contacts at all priorities
     * @return
     */
    public int[] getTotalContactsAtAllPriorities(){
        // Index 0 is unused. Priorities 1 to 10 are summed across all ESDs, so each ESD's array
        // must have at least 11 entries. Example: ESDs with 3 and 2 contacts at priority 5 give
        // element 5 = 5.
        int totalContactsAtAllPriorities[] = new int[11];
        ESD esd = null;
        for ( Iterator it = esdTable.values().iterator(); it.hasNext(); ){
            esd = (ESD)it.next();
            int esdContacts[] = esd.getNumContactsAtAllPriorities();
            for(int i = 1; i <= 10;i++){
                totalContactsAtAllPriorities[i] += esdContacts[i];
            }
        }

	    if(rmLog.isEnabled(DEBUG)){
    	    	StringBuffer traceStr = new StringBuffer("The total calls at various priorities are: ");
    	    	traceStr.append(java.util.Arrays.toString(totalContactsAtAllPriorities));
    	    	rmLog.debug(traceStr.toString());
    	    }
        return totalContactsAtAllPriorities;
    }
    /**
       * Used to print some important configuration information at the time of
	 * startup
	 */
	private void printConfigInfo() {
		Iterator rsrcIt = null;
		ESD esd = null;
		String rsrcOrder = "";
		String rsrcName = null;

		for ( Iterator it = esdTable.values().iterator(); it.hasNext(); ){
			esd = (ESD)it.next();
			rsrcIt = esd.getAllResourceOrderPairs();
			rsrcOrder = "";
			while(rsrcIt.hasNext()){
				ESD.RsrcOrderPair x = (ESD.RsrcOrderPair) rsrcIt.next();
				rsrcName = x.getId();
				int order = x.getOrder();
				// Builds entries like "agentA#1;agentB#2;".
				rsrcOrder += rsrcName+"#"+order+";";
			}

			rmLog.log ( "ESD_CONFIG_INFO",
				new Object[] {getModuleInfo(), esd, esd.getRsrcSelectionCriteria(), esd.getContactQueuingCriteria(),
						  new Boolean(esd.getAutoWork()).toString(), rsrcOrder} );
		}

		Resource rsrc = null;
		Iterator esdsIt = null;
		String esdOrder = "";
		for ( Iterator it = rsrcTable.values().iterator(); it.hasNext(); )
		{
			rsrc = (Resource)it.next();
			esdsIt = rsrc.getAllEsdOrderPairs();
			esdOrder = "";
			while(esdsIt.hasNext()){
				Resource.EsdOrderPair y = (Resource.EsdOrderPair) esdsIt.next();
				int esdID = y.getId();
				int order = y.getOrder();
				// Builds entries like "(ESD:3 Order:1)".
				esdOrder += "(ESD:"+esdID+" Order:"+order+")";
			}
			rmLog.debug ( "RESOURCE_CONFIG_INFO",new Object[] {getModuleInfo(), rsrc,esdOrder} );


			if (rsrc instanceof Agent) {
				if(rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("Resource: ");
					traceStr.append(rsrc.getID()).
						   append(" Auto-Avail:").
						   append(((Agent)rsrc).getAutoAvail()).
						   append(" RsrcGroup-ID:").
						   append(rsrc.getRsrcGroupID());
					rmLog.debug(traceStr.toString());
				}
			}
		}
	}

      /**
       * Added an esd to the resource manager. The associated task is adding a new
       * ESD record to the database and the dynamic data.
       *
       * @param esdData The esd data obtained form the IMDS administration database
	 * @param rsrcInfo The esd Resource data obtained from the IMDS
       *                            database.
       */
	private void addEsd(
		com.cisco.wf.admin.iaq.EventServiceDeskData esdData,
		EsdResourceInfo rsrcInfo,
		String[] agtList,
		Hashtable keys,
		boolean initInProgress){

		String esdName = null;
		String rsCriteria = null;
		String eqCriteria = null;
		boolean autoWork = false;
		ESD esd = null;
		String rsrcId = null;
		int serviceLevel = 0;
		String namePromptPath = null;
		int wrapupTime = 0;
		int esdId = esdData.getID();
		int recordID = esdData.getRecordID();
		int esdType = esdData.getQueueType();

		AgentData agentData[] = rsrcInfo.getAgentData();
		esdName = esdData.getDescName();
		rsCriteria = esdData.getResourceSelectionCriteria();
		eqCriteria = esdData.getQueueAlgorithm();
		autoWork = esdData.getAutoWork();
		serviceLevel = esdData.getServiceLevel();
		namePromptPath = esdData.getPrompt();
		wrapupTime = esdData.getWrapUpTime();

		// An ESD with the same ID as an existing one replaces it in both lookup tables below.
		esd = new ESD(esdName,esdId, esdType, recordID, rsCriteria, eqCriteria,
			autoWork, serviceLevel, namePromptPath, wrapupTime);

		// associate available resource for the ESD
		MeshListRef arl = esd.getAvailableRsrcList();

		Integer esdIdInt = new Integer(esdId);

		esdTable.put(esdIdInt, esd);
		// Names are keyed upper-cased, so getEsdID finds an ESD whatever the case of the name it
		// is given.
		esdNameToIdTable.put(esdName.toUpperCase(), esdIdInt);

		// add resources to the esd
		if (agentData != null) {
			for(int j=0; j < agentData.length; j++){
				rsrcId = agentData[j].getUserID();

				// This agent's position in the ESD's resource order, taken from the ordering
				// computed for the CSQ.
				int order = rsrcInfo.getOrder(rsrcId);

				// add the resource if it doesn't exist (to ensure exists)
				if ( rsrcTable.get( rsrcId ) != null || addRsrc( agentData[j], null, true ) )
				{
					// add the resource to the esd
					esd.addResource(rsrcId, order);

					// The link is two-way: the ESD holds the resource ID with its order, and the
					// resource holds the ESD ID with the same order.
					Resource rsrc = (Resource)rsrcTable.get(rsrcId);
					// add the esd to the resource received
					rsrc.addEsd(esdId, order);

					// add resource to arl if its an agent and voice esd
					if(rsrc.getState() == Resource.AVAILABLE_STATE &&
					   esdType == CsqType.VOICE.getType()){
						// Only agents in state 3 (which getCommonState maps to AVAILABLE) are
						// offered, and only for voice CSQs.
						offerAgent(arl, rsrc);
					}
				}
			}
		}

		// post queue added event
		SubsystemRmCm.getEventQueue().
			postEvent(
				(new EsdAddedEvent(esd, esdData, agentData, agtList, keys, initInProgress)));
	}

	// Offer agent contact for an ARL.
	private void offerAgent(MeshListRef arl, Resource rsrc) {
		// An agent is offered only if the agent state manager allows a voice offer. A waiting
		// contact takes the agent first. Only when no contact takes it is the agent appended at
		// the tail of this ARL.
		if (rsrc instanceof Agent && RsrcMgr.instance().canOffer(rsrc.getID())) {
			Contact ctOffered = ContactMgr.instance().offerResource(rsrc);

			if(ctOffered != null) {
				rsrc.availableAgentOffered(ctOffered);
			} else {
				if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug(MessageFormat.format("Putting the resource (ID: {0} Name: {1})at the end of ARL for the CSQ",rsrc.getID(), rsrc.getName()));
                }
				RsrcMgr.instance().getResourceMeshListGroup().insertAtTail(rsrc, arl);
			}
		}
	}


	/**
       * Add a new resource to the new data structure
       *
       * @param agentData data returned from the administration database
       */
	public boolean addRsrc(com.cisco.wf.admin.iaq.AgentData agentData, Hashtable keys, boolean bPostEvent){
		// The address observer is added for the configured extension even when the agent already
		// exists and nothing else below changes.
		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();

		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrc(");
			traceStr.append(agentData.getUserID()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

      	String iaqExtn = agentData.getIAQExtension();

      	if (isAgentDeviceSelectionEnabled && isMaster) {
      		rmLog.debug(DEBUG,String.format("Attempt to add address observer to extension %s",iaqExtn));
      		((JtapiRIMgr) RIMgr.instance()).addAddressObserver(null,iaqExtn, null);
      	} else {
      		rmLog.debug(String.format("Not adding observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
      	}

		Agent agent = (Agent)rsrcTable.get(agentData.getUserID());
		// An existing agent with a non-empty extension is left as it is. Only a new agent, or one
		// whose extension is empty, is rebuilt from agentData below.
		if (agent != null && agent.getNewIaqExtension() != null && agent.getNewIaqExtension().length() != 0) {
			if (rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrc(");
				traceStr.append(agentData.getUserID()).append(") - already exists in rsrcTable");
				rmLog.debug(XDEBUG, traceStr.toString());
			}
		} else {
		 	if (agent == null) {
		 		agent = Agent.newInstance(
					agentData.getFullName(),
					agentData.getUserID(),
					agentData.getIAQExtension(),
					agentData.getAutoAvailable(),
					agentData.getNumericID(),
					agentData.getResourceGroupID(),
					2 == agentData.getType(),
					agentData.getFirstName(), agentData.getLastName());
			} else {
				// remove all the CSQs; the regular CSQs are added again
				// from the configuration
				agent.removeAllCSQs();
				// An existing agent keeps its object identity: it is updated in place after its
				// CSQs are cleared.
				agent.update(agentData);
			}
			teamMgr.updateAgentMember(agent,
				agentData.getPrimarySupervisorOf(),
				agentData.getSecondarySupervisorOf(),
				agentData.getAssignedTeamID());

			// Put or replaced only after the team membership update, under the agent's user ID.
			rsrcTable.put(agentData.getUserID(), agent);

			String agentID = RIMgr.instance().getResID(agentData.getIAQExtension());

			// The first resource mapped to an extension keeps the mapping. A later agent on the
			// same extension does not replace it.
			if (agentID == null) {
                RIMgr.instance().putExtnToResIDMapping(iaqExtn, agentData.getUserID());
			} else {
				if(rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Not invoking putExtnToResIDMapping because agentID: " + agentID + " exists in that table");
                }
			}

			// post agent creation event
			if (bPostEvent) {
				SubsystemRmCm.getEventQueue().postEvent(new RsrcAddedEvent(agent, keys));
			}
			return true;
		}
		return false;
	}

	/**
	 * Deletes a resource from the new data structure
       *
       * @param rsrcId id of the resource to delete
       */
	protected boolean deleteRsrc(String rsrcId, Hashtable keys) {

		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();

	 	if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteRsrc(");
			traceStr.append(rsrcId).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// clean up the secondary extensions of this resource

		RIMgr.instance().removeAllSecExtnsForResID(rsrcId);

		// The secondary extensions were already cleaned up above, even when the ID is not in
		// rsrcTable.
		Agent agent = (Agent)rsrcTable.get(rsrcId);

		if(agent != null) {

			 // for thread safety make sure other threads know this agent
			 // has been marked deleted
			agent.markDeleted();

			agent.moveAgentToLogoff(32748);

			teamMgr.deleteMember(agent.getID(), agent.isSupervisor(), agent.getAgentTeam(), 1);

			// The deletion event is posted before the address observer is handled.
			SubsystemRmCm.getEventQueue().postEvent(new RsrcDeletedEvent(agent, keys));

			// The observer of the agent's extension is removed only when no resource row in the
			// database still uses that extension, since another agent may share it.
			if (isAgentDeviceSelectionEnabled && isMaster){
				String  extn = agent.getIaqExtension() ;
				List<ResourceEntity> resourceEntityList;
                resourceEntityList = getResourceListByExtension(extn);
				if (resourceEntityList.isEmpty()) {
					rmLog.debug(DEBUG, String.format("Attempt to remove address observer from extension %s", extn));
					((JtapiRIMgr) RIMgr.instance()).removeAddressObserver(extn);
				} else {
					rmLog.debug(DEBUG, String.format("As there is at least one resource associated with the extension %s, not removing the address observer", extn));
				}
      		} else {
       			rmLog.debug(String.format("Not removing observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
      		}
			return true;
		}

		return false;
	}

	/**
	 * Modify an old resource in the new data structure.
       *
       * @param agentData new resource information.
       */
	 protected boolean modifyRsrc(com.cisco.wf.admin.iaq.AgentData agentData, Hashtable keys) {
		boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
		boolean isMaster = Cluster.getCluster().getLocalService().isMaster();

		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.modifyRsrc(");
			traceStr.append(agentData.getUserID()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Returns false, with no event, when the ID is not in rsrcTable.
		Agent agent = (Agent)rsrcTable.get(agentData.getUserID());

		if (agent != null) {
			agent.update(agentData);
			teamMgr.updateAgentMember(agent,
				agentData.getPrimarySupervisorOf(),
				agentData.getSecondarySupervisorOf(),
				agentData.getAssignedTeamID());
			// post modification event
			SubsystemRmCm.getEventQueue().
				postEvent((new RsrcModifiedEvent(agent,keys)));

			if (isAgentDeviceSelectionEnabled && isMaster) {
				String oldExtn    = agent.getPreviousIaqExtn() ;
				String newExtn    = agent.getNewIaqExtension() ;

				rmLog.debug(DEBUG, String.format("The resource being modified is: %s, oldExtn: %s and newExtn: %s", agent.getID(),oldExtn, newExtn));

				// On an extension change, the old extension's observer is dropped only if no
				// database resource still uses it, and the new extension is always observed.
				if (!StringUtils.equals(oldExtn, newExtn)) {
					List<ResourceEntity> resourceEntityList;
                    resourceEntityList = getResourceListByExtension(oldExtn);
                    if (resourceEntityList.isEmpty()){
                        rmLog.debug(DEBUG, String.format("Attempt to remove address observer from extension %s", oldExtn));
                        ((JtapiRIMgr) RIMgr.instance()).removeAddressObserver(oldExtn);
                    }
					rmLog.debug(DEBUG, String.format("Attempt to add address observer to extension %s", newExtn));
					((JtapiRIMgr) RIMgr.instance()).addAddressObserver(null, newExtn, null);
				} else {
					rmLog.debug(DEBUG, String.format("The extension for resource %s remains unchanged", agent.getID()));
				}
			} else {
				rmLog.debug(String.format("Not adding/removing observer, isAgentDeviceSelectionEnabled:%s and isMaster:%s", isAgentDeviceSelectionEnabled, isMaster));
			}

			return true;
                } else {
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "modifyRsrc() - agent object is null");
			}
			return false;
		}
	}

	public static String getModuleInfo() {
		return ("RM component");
	}

/**
 *	Method to handle AgentTeamMsgs.
 *
 *	@param msg Recieved message
 */
	public void processAgentTeamMsg(AgentTeamMsg msg){
		// Message IDs: 56 adds, 57 deletes and 58 updates a team. Any other ID releases the lock
		// with false.
		boolean status = false;

		try {
			switch (msg.getID()){
				case 56:
					status = addAgentTeam (
						  ((AgentTeamAddedMsg)msg).getTeamData());

					if(rmLog.isEnabled(XDEBUG)) {
						StringBuffer traceStr = new StringBuffer("AgentTeam id ");
						traceStr.append(msg.getTeamId()).append(" added!");
						rmLog.debug(traceStr.toString());
					}
					break;

				case 57:
					status = deleteAgentTeam((AgentTeamDeletedMsg)msg);

					if(rmLog.isEnabled(XDEBUG)) {
						StringBuffer traceStr = new StringBuffer("AgentTeam id ");
						traceStr.append(msg.getTeamId()).append(" deleted!");
						rmLog.debug(traceStr.toString());
					}
					break;

				case 58:
					StringBuffer traceStr = null;
					if(rmLog.isEnabled(DEBUG)) {
						traceStr = new StringBuffer("Before Updating AgentTeam id ");
						traceStr.append(msg.getTeamId());
						rmLog.debug(traceStr.toString());
					}

					status = updateAgentTeam((AgentTeamUpdatedMsg)msg);

					if(rmLog.isEnabled(DEBUG)) {
						traceStr = new StringBuffer("After Updating AgentTeam id ");
						traceStr.append(msg.getTeamId());
						rmLog.debug(traceStr.toString());
					}
					break;
			}

			// The print runs inside the try, so the lock is still released in finally even if
			// printing fails.
			printConfigInfo();
		} finally {
			((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(status);
		}
	}

	//Method to check does a team with given team id exists in RsrcMgr
	public boolean isTeamInRsrcMgr(int teamID) {
		return teamMgr.isValidTeam(teamID);
	}

	//Method to add a new team
	public boolean addAgentTeam (com.cisco.wf.admin.iaq.TeamData teamData) {
		int teamID = teamData.getID();
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug (DEBUG, "RsrcMgr.addAgentTeam: adding team id: "  + teamID + "...");
		}
		return teamMgr.updateTeam (teamData.getID(),
			teamData.getDescName(),
			teamData.getPrimarySupervisorID(),
			teamData.getSupervisorIdList(),
			teamData.getAgentIdList(),
			teamData.getCSQIdList(),
			teamData.getAutoAnswer(),
			teamData.isAcdBusyOnNonAcdBusy (),
			teamData.isNonAcdBusyOverride(),
			rsrcTable);
	}

	//Method to delete a team
	private boolean deleteAgentTeam (AgentTeamDeletedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteAgentTeam(");
			traceStr.append(msg.getTeamId()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		return teamMgr.deleteTeam(msg.getTeamId(),rsrcTable);
	}

      /**
	 * Update an old team in the new data structure.
       *
       * @param msg Message with team info
       */
	private boolean updateAgentTeam(AgentTeamUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.updateAgentTeam(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		TeamData teamData = msg.getTeamData();
		return teamMgr.updateTeam(msg.getTeamId(),
				teamData.getDescName(),
				teamData.getPrimarySupervisorID(),
				teamData.getSupervisorIdList(),
				teamData.getAgentIdList(),
				teamData.getCSQIdList(),
				teamData.getAutoAnswer(),
				teamData.isAcdBusyOnNonAcdBusy(),
				teamData.isNonAcdBusyOverride(),
				rsrcTable
				);
     }

	public void processApplicationAddedMsg(ApplicationAddedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Application ");
			traceStr.append(msg.getApplicationName()).append(" .processApplicationAddedMsg(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		// The remote lock is released before the event is posted, so the admin caller can continue
		// before listeners handle the event.
		SubsystemRmCm.getEventQueue().postEvent(new ApplicationAddedEvent(msg.getApplicationName(),
			msg.getApplicationID(), msg.getRPList(), msg.getKeys()));
	}

	public void processApplicationDeletedMsg(ApplicationDeletedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Application ");
			traceStr.append (msg.getApplicationName()).append(" .processApplicationDeletedMsg(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new ApplicationDeletedEvent(msg.getApplicationName(),
			msg.getApplicationID(), msg.getRPList(), msg.getKeys()));
	}

	public void processApplicationUpdatedMsg(ApplicationUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Application ");
			traceStr.append(msg.getApplicationName()).append(" .processApplicationUpdatedMsg(");
			traceStr.append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new ApplicationModifiedEvent(msg.getApplicationName(), msg.getApplicationID(),
									     msg.getIdNew(), msg.getRPList(), msg.getKeys()));
	}

	public void processCTIPortGroupAddedMsg(CTIPortGroupAddedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
			traceStr.append(msg.getGroupID()).append(" .processCTIPortGroupAddedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new CTIPortGroupAddedEvent(msg.getGroupID(), msg.getAddedPorts(), msg.getKeys()));
	}

	public void processCTIPortGroupDeletedMsg(CTIPortGroupDeletedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
			traceStr.append(msg.getGroupID()).append(" .processCTIPortGroupDeletedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new CTIPortGroupDeletedEvent(msg.getGroupID(), msg.getDeletedPorts(), msg.getRPList(), msg.getKeys()));
	}

	public void processCTIPortGroupUpdatedMsg(CTIPortGroupUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
			traceStr.append(msg.getGroupID()).append(" .processCTIPortGroupUpdatedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new CTIPortGroupModifiedEvent(msg.getGroupID(), msg.getAddedPorts(),
									    msg.getDeletedPorts(), msg.getKeys()));
	}

	public void processRoutePointAddedMsg(RoutePointAddedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RoutePoint ");
			traceStr.append(msg.getRoutePoint()).append(" .processRoutePointAddedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new RoutePointAddedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(), msg.getKeys()));
	}

	public void processRoutePointDeletedMsg(RoutePointDeletedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RoutePoint ");
			traceStr.append(msg.getRoutePoint()).append(" .processRoutePointDeletedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new RoutePointDeletedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(),
									     msg.getKeys()));
	}

	public void processRoutePointUpdatedMsg(RoutePointUpdatedMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("RoutePoint ");
			traceStr.append(msg.getRoutePoint()).append(" .processRoutePointUpdatedMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);

		SubsystemRmCm.getEventQueue().postEvent(new RoutePointModifiedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(),
									     msg.getKeys()));
	}

	public void processQueryDeviceInfoReqMsg(CTIQueryDeviceInfoReqMsg msg) {
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("QueryDeviceInfoReqMsg ");
			traceStr.append(msg.getAgentInstrument()).append(" .processQueryDeviceInfoReqMsg(").append(msg.getDescription());
			traceStr.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		String ctiport = msg.getAgentInstrument();
		boolean bValid = false;

		// A port already tracked in memory is accepted at once. Otherwise the configuration is
		// searched.
		if ( !isCTIPort( ctiport ) ) {
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "check db for cti port: " + ctiport );
			}
			try{
				com.cisco.config.Config[] groups = JTAPICallControlGroupConfig.getAllJTAPICallControlGroups();

				groupLoop:
					for(int i=0; i<groups.length; i++) {
						JTAPICallControlGroupConfig gd = (JTAPICallControlGroupConfig) groups[i];
						// Only the port list configured for this cluster node is searched. It is a
						// comma-separated string of device names.
						String port_list = gd.getChannelDeviceNames(Cluster.getCluster().getLocalNode().getId());
	    				StringTokenizer port_array = new StringTokenizer(port_list, ",");
						while (port_array.hasMoreTokens()) {
							if( ctiport.equals( port_array.nextToken() ) ) {
	    						int group_id = gd.getId();
								com.cisco.config.Config[] e = JTAPITriggerConfig.getAllJTAPITriggers();
								for (int j=0;j<e.length;j++)
								{
									JTAPITriggerConfig trigger = (JTAPITriggerConfig) e[j];
									int gid = trigger.getControlGroupId();
									// A port counts as valid only if its group is the control
									// group of at least one trigger. The labelled break stops all
									// searching at the first match.
									if (gid == group_id) {
										bValid = true;
										break groupLoop;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any configuration read failure answers with a failure confirmation instead
					// of a valid or invalid result.
					ctiMsgQ.post( new CTIFailureConfMsg(msg.getInvokeId(), 17, msg.getSocket() ) );
					return;
				}
		} else {
			if (rmLog.isEnabled(XDEBUG))
				rmLog.debug(XDEBUG, "found cti port in RM list: " + ctiport );
			bValid = true;
		}
		// Answers 1 for a valid port and 0 for an unknown one.
		ctiMsgQ.post( new CTIQueryDeviceInfoConfMsg(msg.getInvokeId(), (bValid ? 1 : 0), msg.getSocket() ) );
	}

      /**
	 * Processes RsrcAddedMsg.
	 * Adds the new agent to the resource manager
       *
	 * @param msg
       */
	public void processRsrcAddedMsg(RsrcAddedMsg msg) {
		boolean status = false;
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Agent ");
				traceStr.append(msg.getRsrcID()).append(" .processRsrcAddedMsg(").append(msg.getDescription());
				traceStr.append(")");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			// The lock status is whatever addRsrc returns.
			status = addRsrc(msg.getAgentData(), msg.getKeys(), true);
		} finally {
			((RemoteRsrcMgrImpl) msg.getLockObj()).releaseLock(status);
		}
	}

	public void processRsrcsAddedMsg(RsrcsAddedMsg msg) {
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Before adding rsrcs... ");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			// Bulk requests always release the lock with true, whatever happened to individual
			// resources.
			addRsrcs(msg.getRsrcs(), msg.getKeys());
		} finally {
			((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(true);
		}
	}

      /**
	 * Processes RsrcUpdatedMsg
	 * Modifies the old agent in the resource manager
       *
	 * @param msg
       */
	public void processRsrcUpdatedMsg(RsrcUpdatedMsg msg) {
		boolean status = false;
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Agent ");
				traceStr.append(msg.getRsrcID()).append(" .processRsrcUpdatedMsg(").append(msg.getDescription());
				traceStr.append(")");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			status = modifyRsrc(msg.getAgentData(), msg.getKeys());
		} finally {
			((RemoteRsrcMgrImpl) msg.getLockObj()).releaseLock(status);
		}
	}

	public void processRsrcsUpdatedMsg(RsrcsUpdatedMsg msg) {
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Before updating rsrcs... ");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			updateRsrcs(msg.getRsrcs(), msg.getKeys());
		} finally {
			((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(true);
		}
	}

      /**
	 * Processes RsrcDeletedMsg
	 * Deletes an old agent from the resource manager
       *
	 * @param msg
       */
	public void processRsrcDeletedMsg(RsrcDeletedMsg msg) {
		boolean status = false;
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Agent ");
				traceStr.append(msg.getRsrcID()).append(" .processRsrcDeletedMsg(").append(msg.getDescription());
				traceStr.append(")");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			status = deleteRsrc(msg.getRsrcID(), msg.getKeys());
			// The agent state manager entry is removed even when the ID was not in rsrcTable.
			AgentStateManager.getInstance().deleteAgent(msg.getRsrcID());
		} finally {
			((RemoteRsrcMgrImpl) msg.getLockObj()).releaseLock(status);
		}
	}

	public void processRsrcsDeletedMsg(RsrcsDeletedMsg msg) {
		try {
			if(rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr = new StringBuffer("Before deleting rsrcs... ");
				rmLog.debug(XDEBUG, traceStr.toString());
			}

			deleteRsrcs(msg.getRsrcs(), msg.getKeys());
		} finally {
			((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(true);
		}
	}

	/**
	 * Processes SeparatorUpdatedMsg
	 * Responds to the change in configuration parameters
	 * e.g Separator
	 */
	public void processSeparatorUpdatedMsg(SeparatorUpdatedMsg msg ){
		String separator = msg.getSeparator() ;
		SubsystemRmCm.instance().setSeparator(separator);
		if (rmLog.isEnabled(XDEBUG)){ rmLog.debug(XDEBUG, "Updated separator"); }
		((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
	}

	public void cleanup() {
		Agent agt = null;

		Iterator it = rsrcTable.values().iterator();
		while(it.hasNext()){
			agt = (Agent) it.next();
			agt.checkContacts(true);
		}
	}

	public String getHostIPAddr(){
		return hostIPAddr;
	}

	/** Appends the name prompt path of the given CSQ to path and returns
	* one of the GET_ESD_PROMPT_PATH_* status codes */
	public static int getESDPromptPath(String csqNumber, StringBuffer path) throws ApplicationException {
		ESD esd = null;
		String ret = null;
		try {
			// A non-numeric number, or an unknown CSQ (null ESD), ends in the catch below and
			// gives INVALID_CSQ.
			esd = RsrcMgr.instance().getEsdObject(Integer.valueOf(csqNumber));
			ret = esd.getNamePromptPath() ;

		} catch (Exception e) {
			if (rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("RsrcMgr.getESDPromptPath for ESD number: " + csqNumber + " failed" + e.toString());
				rmLog.debug(traceStr);
			}
			return GET_ESD_PROMPT_PATH_INVALID_CSQ;
		}

		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("RsrcMgr.getESDPromptPath for ESD number: " + csqNumber + " namePrmptPath="+ret);
			rmLog.debug(traceStr);
		}
		// The path is appended to the buffer, not replaced. A null or empty prompt gives
		// NOT_DEFINED and leaves the buffer unchanged.
		if (ret != null && ret.length()>0 ) {
			path.append(ret);
			return GET_ESD_PROMPT_PATH_OK;
		} else {
			return GET_ESD_PROMPT_PATH_NOT_DEFINED;
		}
	}

	public ABRSetting getABRSetting(){
		return abrs;
	}

	// called when the administrator changes the setting
	public void updateABRSetting(ABRSetting abrs)
	{
		this.abrs = abrs;
		((RemoteRsrcMgrImpl) remoteRsrcMgr).releaseLock(true);
	}

	public ABRSetting readABRSetting() throws SQLException,com.cisco.config.ConfigNotFoundException
	{
		DBIAQConfiguration dbc = dbConn.getDB();
		return readABRSetting(dbc);
	}

	private ABRSetting readABRSetting(DBIAQConfiguration dbc) throws SQLException
	{
		return dbc.loadABRSetting();
	}

	public void updateTCPPort(int port)
	{
		// The CTI server is restarted on the new port. Its outbound queue is then fetched again
		// and rmMsgQ re-registered, even if the restart failed.
		SubsystemRmCm.tcpPort = port;

		// we need to kill CTI Server and then restart it
		CRACTIServer.instance().destroy();
		try
		{
			CRACTIServer.instance().init();
		}
		catch( Exception e )
		{
			rmcmLog.log("CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT", new Object[] {"CTI SERVER NOT INITIALIZED", e});
		}

		ctiMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
		CRACTIServer.instance().setRMMsgQ(rmMsgQ);
	}

	public void updateAgentUnavailableRNA (boolean agentUnavailableRNA)
	{
		 SubsystemRmCm.agentUnavailRNA = agentUnavailableRNA;
	}

	// returns the group containing all contacts
	public MeshListGroup getContactMeshListGroup() {
		return contactMeshListGroup;
	}

	// returns the group containing all resources
	public MeshListGroup getResourceMeshListGroup() {
		return resourceMeshListGroup;
	}


	/**
	 * Call back method used when there is a change in the License
	 */
	public void update(License lic) {

		if(rmLog.isEnabled(DEBUG)) {
			rmLog.debug ("RsrcMgr.update Call back method of LicenseObserver, setting the Max no. of agent seats ");
		}

		setMaxLoggedInResources(lic);

		//Call back method to check does the system have a recording
		setMaxConcurrentRecordingSession(lic);

		if (lic.checkout("OUTBOUND_IVR")) {
			setMaxProgPredAgentLicences(lic);
		}
	}

	/**
	 * Failure Method which gets called if there is any exception occured while retrieving the data from the License
	 */
	public void failure(License lic) {
		if(rmLog.isEnabled(DEBUG)) {
			rmLog.debug ("RsrcMgr.failure Call back method of LicenseObserver");
		}
	}

	/**
	 * Sets the MaxOfLoggedInResources in the RsrcMgr using the License information
	 */
	public void setMaxLoggedInResources(License lic) {
		// The first edition license that checks out sets the seat limit, tried in this order:
		// basic, enterprise, enhanced. If none checks out, the previous limit stays.
		if (lic.checkout("ICD_BASIC")) {
			// Standard Edition: reads the Standard Seat count
			AgentFeatureManager.INSTANCE.setMaxAllowedLoggedInAgents((short)lic.get("STD_SEAT"));

			if(rmLog.isEnabled(DEBUG)) {
    			StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Standard agent seats are "+AgentFeatureManager.INSTANCE.getMaxAllowedLoggedInAgents());
    			rmLog.debug(traceStr);
			}

		} else if (lic.checkout("ICD_ENTERPRISE")) {
			// Enterprise Edition: reads the Enhanced Seat count
			AgentFeatureManager.INSTANCE.setMaxAllowedLoggedInAgents((short)lic.get("ENH_SEAT"));

			if(rmLog.isEnabled(DEBUG)) {
			    StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Enhanced agent seats are "+AgentFeatureManager.INSTANCE.getMaxAllowedLoggedInAgents());
				rmLog.debug(traceStr);
			}
		} else if (lic.checkout("IVR_ENHANCED")) {
			// Premium Edition: reads the Premium Seat count
			AgentFeatureManager.INSTANCE.setMaxAllowedLoggedInAgents((short)lic.get("PRE_SEAT"));

			if(rmLog.isEnabled(DEBUG)) {
			    StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Premium agent seats are "+AgentFeatureManager.INSTANCE.getMaxAllowedLoggedInAgents());
				rmLog.debug(traceStr);
			}
		}
	}


	/**
         * Obtain the Current value of the MAX certified recording session that can be used during
         * the current server uptime
         * @see com.cisco.cluster.License
         */
	public static void setMaxConcurrentRecordingSession(License lic) {
		rmLog.debug("setMaxConcurrentRecordingSession():type=CRS_REC");
		// for CRS, this value reflects the port limitation
		 if (lic.checkout("CRS_REC")) {
			// Without a CRS_REC license the maximum is left unchanged.
			MAX_CRS_RECORDING_COUNT = lic.get("CRS_REC_PORT");
			if(rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxConcurrentRecordingSession() Max recording count is: "+MAX_CRS_RECORDING_COUNT);
				rmLog.debug(traceStr);
			}
		}
	}

	// Used to get All Agents' Ids of the Esd(CSQ)
	List<String> getAllAgentIdsOfEsd(int esdId) {
		// Null for an unknown ESD. Otherwise a new list that the caller may change.
		ESD esd = (ESD)esdTable.get(esdId);
		List<String>  rsrcIdList = null;
		if(esd!=null) {
			Vector rsrcList = esd.getRsrcIDs();
			rsrcIdList = new ArrayList(rsrcList.size());
			String rsrcId = null;
			for (Iterator it = rsrcList.iterator(); it.hasNext(); ) {
				rsrcId = (String) it.next();
				rsrcIdList.add(rsrcId);
			}
		}
		return rsrcIdList;
	}

	/**
	 * Each map key is a CSQ ID and must be present in esdTable. Each value is a list of exactly
	 * [allocation percent, number of outbound agents already working]. The result is never more
	 * than the number of distinct agents that are ready across all the given CSQs.
	 */
	public int getNumOfReadyAgentForGivenCSQs(Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap) {
		Set<String> availableAgentSet = new HashSet<String>();

		int numOfReadyAgentsInCSQ = 0;
		int noOfLoggedInAgentsInCSQ = 0;
		int cumNumOfReadyAgents = 0; // Assumption: each CSQ contains different set of agents..
		int finalNumOfReadyAgents = 0;

		for (int csqID : csqIDAllocationAndWorkingAgentMap.keySet()) {
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  Processing CSQ :" + csqID);
			MeshListAble[] availableAgentList = RsrcMgr.instance().getResourceMeshListGroup()
					.dumpSubMeshList2Array(getEsdObject(csqID).getAvailableRsrcList());
			addToUniqueAgentSet(availableAgentSet, csqID, availableAgentList);
			numOfReadyAgentsInCSQ = availableAgentList.length;
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  # Ready Agents : " + numOfReadyAgentsInCSQ);
			noOfLoggedInAgentsInCSQ = 0;
			Object numOfLoggedInAgentsInCSQ = IAQRealTimeDataManager.instance().getCSQStat(CsqStats.NUM_LOGGED_IN_RESOURCES, csqID);
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  # Logged in Agents : " + numOfLoggedInAgentsInCSQ);
			if (numOfLoggedInAgentsInCSQ != null && numOfLoggedInAgentsInCSQ instanceof Integer) {
				noOfLoggedInAgentsInCSQ = (Integer) numOfLoggedInAgentsInCSQ;
			}
			List<Integer> csqAllocationAndWorkingOBAgent = csqIDAllocationAndWorkingAgentMap.get(csqID);
			int csqAllocation = csqAllocationAndWorkingOBAgent.get(0).intValue();
			int numWorkingOBAgent = csqAllocationAndWorkingOBAgent.get(1).intValue();
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  # CSQ Allocation (Percantage of OB agents ) : "
					+ csqAllocation + "numWorkingObAgent : " + numWorkingOBAgent);
			// Worked example: 10 agents logged in to the CSQ with a 50% allocation gives floor(10
			// * 50 / 100) = 5 outbound agents. With 2 already working, 3 are left, capped at the
			// CSQ's ready count (say 4), so 3 is added. Math.max keeps a CSQ from adding a
			// negative share.
			int numOfLoggedInOBAgentsForCSQ = (int) Math.floor((noOfLoggedInAgentsInCSQ * csqAllocation) / 100.00f);
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  # Logged in OB Agents : " + numOfLoggedInOBAgentsForCSQ);
			//The logged-in count and the working OB agent count are obtained at different times and
			//may be inconsistent (e.g. 1 logged in and 2 working); Math.max() keeps the result at 0 in those cases.
			cumNumOfReadyAgents +=  Math.min(Math.max(numOfLoggedInOBAgentsForCSQ - numWorkingOBAgent,0), numOfReadyAgentsInCSQ);
			rmLog.debug(XDEBUG, "RsrsMgr:getNumOfReadyAgentForGivenCSQs  # Ready OB Agents (Cumulative) : " + cumNumOfReadyAgents);

		}
		int uniqueNumOfReadyAgents = availableAgentSet.size();
		// The per-CSQ shares are summed as if the CSQs had disjoint agents, but one ready agent
		// can sit in several CSQs' available lists. The sum is therefore capped by the number of
		// distinct ready agent IDs. For example, shares of 3 and 2 over 4 distinct ready agents
		// give 4, not 5.
		finalNumOfReadyAgents = Math.min(cumNumOfReadyAgents, uniqueNumOfReadyAgents);
		rmLog.debug("RsrsMgr:getNumOfReadyAgentForGivenCSQs  # Ready OB Agents (Cumulative) : " + cumNumOfReadyAgents
				+ " #Ready OB Agents (Unique) : " + uniqueNumOfReadyAgents
				+ " # Ready OB Agents (Final) : " + finalNumOfReadyAgents);
		return finalNumOfReadyAgents;
	}

	/**
	 * A null list only logs. Agent IDs are collected into the set, so an agent ready in several
	 * CSQs is counted once.
	 */
	private void addToUniqueAgentSet(Set<String> availableAgentSet, int csqID, MeshListAble[] availableAgentList) {
		if (availableAgentList != null) {
			for (int i = 0; i < availableAgentList.length; i++) {
				Resource resource = (Resource) availableAgentList[i];
				availableAgentSet.add(resource.getID());
			}
		} else {
			rmLog.debug("RsrcMgr:getNumOfReadyAgentForGivenCSQs : No avaliable agents found for CSQ: " + csqID);
		}
	}
	/**
	 * Sets the Maximum no of agents licenses that the validated agent
	 * can be associated for the campaign Name
	 * @param lic
	 */
	public void setMaxProgPredAgentLicences(License lic) {

			maxProgPredAgentCount = lic.get("PROGRESSIVE_PREDICTIVE_OUTBOUND_SEATS")	;
			if(rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("RsrsMgr:setMaxProgPredAgentLicences() Max recording count is: "+maxProgPredAgentCount);
				rmLog.debug(traceStr);
			}
	}

	/**
	 * returns the MAX Progressive / Predictive Agent Licence
	 * @return
	 */
	public int getMaxProgPredAgentLicense() {
		return maxProgPredAgentCount;
	}

	/**
	 * returns the total Agents Licence Used
	 * @return
	 */
	public int getNumberOfProgPredOBAgentsUsed() {
  	    int progPredAgentsCount = 0 ;

  	    synchronized (agentOBLicenseLock) {
		    progPredAgentsCount = (licensedWorkingAgentsList == null ) ? 0: licensedWorkingAgentsList.size();
	    }
		return progPredAgentsCount;
	}
	/**
	 *
	 * @return unused (available) OB Agents Licences
	 */
	public int getNumberOfProgPredOBAvailableAgents() {

		int remainingOBAgents = 0 ;
		synchronized (agentOBLicenseLock) {
			// Can be negative if the license drops below the number in use. Example: a maximum of
			// 5 with 7 in use gives -2.
			remainingOBAgents = maxProgPredAgentCount - getNumberOfProgPredOBAgentsUsed();
		}
		return remainingOBAgents;
	}


	/**
	 * Judge Method to check does the system have a agent seat free to use
	 * @return true if Agent Seat can be used
	 */
	public boolean isFreeLicenseAvailableForAgentProgPred(){
		synchronized (agentOBLicenseLock) {
			if(rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("RsrsMgr:isFreeLicenseAvailableForAgentProgPred()")
										.append(":number Of Total Agents Consumed= " )
										.append(getNumberOfProgPredOBAgentsUsed())
										.append(" maxProgPredAgentCount= " )
										.append(maxProgPredAgentCount);
				rmLog.debug(DEBUG, traceStr.toString());
			}
			// The nested call takes the same lock again. Java monitors are reentrant, so this
			// cannot deadlock.
			return maxProgPredAgentCount > (getNumberOfProgPredOBAgentsUsed());
		}
	}
	/**
	 * Once the license is available, Add the Agent Resource Id to the LicenseUsedList
	 * @param rsrcId
	 */
	public void addTolicensedWorkingAgentsList(String rsrcId){

		if (this.licensedWorkingAgentsList == null) {
			return;
		}
		boolean isResourceAdded = false;
  		synchronized (agentOBLicenseLock) {
  			// Duplicates are ignored. The license limit is not checked here, so callers check
  			// isFreeLicenseAvailableForAgentProgPred first.
  			if (licensedWorkingAgentsList.contains(rsrcId) == false){
				licensedWorkingAgentsList.add(rsrcId);
				isResourceAdded = true;
			}
  		}
  		if(rmLog.isEnabled(DEBUG)) {
    			StringBuffer traceStr = null;
    			if(isResourceAdded){
					 traceStr = new StringBuffer("RsrsMgr:addTolicensedWorkingAgentsList()")
										.append(":: added to List " );
    			}
    			else{
    				 traceStr = new StringBuffer("RsrsMgr:addTolicensedWorkingAgentsList()")
										.append(":: Resource is already added to the List " );
    			}
    			rmLog.debug(DEBUG, traceStr.toString());
    	}
	}
	/**
	 * Removes the Agent Resource Id from the LicenseUsedList
	 * @param rsrcId
	 * @return true if the resource was in the list
	 */
	 public boolean removeFromlicensedWorkingAgentsList(String rsrcId){
		boolean bret = false;
   		if (this.licensedWorkingAgentsList == null) {
   			return bret;
   		}
  		synchronized (agentOBLicenseLock) {
			// A String argument selects List.remove(Object). Returns false when the ID was not in
			// the list.
			bret = licensedWorkingAgentsList.remove(rsrcId);
  		}
  		if(rmLog.isEnabled(DEBUG)) {
    			StringBuffer traceStr = new StringBuffer("RsrsMgr:removeFromlicensedWorkingAgentsList()")
									.append(":: removed from List : " )
									.append(bret);
    			rmLog.debug(DEBUG, traceStr.toString());
    		}
  		return bret;
	 }

         /**
          * Offers the agent to the contacts of its ARLs if it is in the available state
          * @param agentId
          */
          public void offerAgentToArls(String agentId) {
              rmLog.debug(DEBUG,"offerAgentToArls: Agent Id: "+agentId);
              Agent agent = (Agent) RsrcMgr.instance().getResource(agentId);
              if (agent != null) {
                  // Only agents in state 3 are offered. If no contact takes the agent, the RM
                  // workflow is invoked for it instead.
                  if (agent.getState() == Resource.AVAILABLE_STATE) {
                      Contact ctOffered = ContactMgr.instance().offerResource(agent);
                      if (ctOffered != null) {
                          agent.availableAgentOffered(ctOffered);
                      } else {
                          agent.invokeRMWf();
                      }
                  } else {
                      if(rmLog.isEnabled(XDEBUG))    {
                          rmLog.debug(XDEBUG, "offerAgentToArls: Ignored offering agent "+agentId+" to ESDs as the current state is " + agent.getState());
                      }
                  }
              } else {
               rmLog.debug(DEBUG,"offerAgentToArls: Agent "+agentId+" is not in-memory of RsrcMgr.");
              }
            }
          public void removeAgentFromArls(String agentId) {
              rmLog.debug(DEBUG,"removeAgentFromArls: Removing agent from ARLs"+agentId);
                Agent agent = (Agent) RsrcMgr.instance().getResource(agentId);
                if(agent != null) {
                    RsrcMgr.instance().getResourceMeshListGroup().removeFromAllLists(agent);
                }
            }
            
            /**
             * Maps a resource state to the common agent media state.
             * @param newState
             * @return
             */
            private com.cisco.agent.state.Constants.AgentMediaState getCommonState(int newState) {
                // Resource states 4 to 8 all map to INSESSION. State 1 and any unlisted state map
                // to UNKNOWN.
                switch (newState) {
                case 2:
                    return com.cisco.agent.state.Constants.AgentMediaState.UNAVAILABLE;
                case 3:
                    return com.cisco.agent.state.Constants.AgentMediaState.AVAILABLE;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return com.cisco.agent.state.Constants.AgentMediaState.INSESSION;
                case 9:
                    return com.cisco.agent.state.Constants.AgentMediaState.ALLOCATED;
                default:
                    return com.cisco.agent.state.Constants.AgentMediaState.UNKNOWN;
                }
            }
            
            /**
             * Updates agent's state in AgentStateManager for the voice media.
             * 
             * @param agentId
             * @param newState
             * @return <code>true</code> if state is changed successfully
             */
            public boolean updateAgentState(String agentId, int newState) {
                com.cisco.agent.state.Constants.Media media = com.cisco.agent.state.Constants.Media.VOICE;
                com.cisco.agent.state.Constants.AgentMediaState requestedState = getCommonState(newState);
                // The state change always applies to voice media only.
                return AgentStateManager.getInstance().changeState(agentId, requestedState, media);
            }
            
            public boolean canOffer(String agentId) {
                return AgentStateManager.getInstance().canOffer(agentId,com.cisco.agent.state.Constants.Media.VOICE);
            }

}
