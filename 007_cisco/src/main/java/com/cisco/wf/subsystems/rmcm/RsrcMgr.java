package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelAdapter;
import com.cisco.channel.ChannelEvent;
import com.cisco.channel.Group;
import com.cisco.channel.GroupAdapter;
import com.cisco.channel.GroupEvent;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.cluster.LicenseObserver;
import com.cisco.cluster.MonitoringNotSupportedException;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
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
import com.cisco.script.ScriptException;
import com.cisco.script.SystemScript;
import com.cisco.user.User;
import com.cisco.util.UnmodifiableIterator;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.admin.iaq.ABRSetting;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wf.admin.icd.CSQMatcher_crs30;
import com.cisco.wf.admin.icd.entity.CSQBean_crs30;
import com.cisco.wf.admin.icd.entity.RmonUserBean;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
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
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.RmonAddMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmonUpdateMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmonUserMsg;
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
import com.cisco.wf.subsystems.rmcm.msgs.VoipServerDownMsg;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.subsystem.WFInvoker;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This object implements the RsrcMgr module, or subcomponent,
 * of WorkFlow's Resource Manager Communication and Monitoring
 * subsystem, RMCM.
 */
public class RsrcMgr implements LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor, LicenseObserver {
  public static final int
    SESSION_CANCELLED_CAUSE_INVALID           = -1;

  public static final int
    SESSION_CANCELLED_CAUSE_NORMAL            = 0;

  public static final int
    SESSION_CANCELLED_CAUSE_DEST_BUSY         = 1;

  public static final int
    SESSION_CANCELLED_CAUSE_DEST_INVALID      = 2;

  public static final int
    SESSION_CANCELLED_CAUSE_DEST_RNA           = 3;

  public static final int
    SESSION_CANCELLED_CAUSE_CONTACT_DROPPED   = 4;

  public static final int
    SESSION_CANCELLED_CAUSE_OTHER             = 5;
  public static final int
  	SESSION_CANCELLED_CAUSE_DEST_CALL_FWD	  = 6; //Call Forward
  public static final int
  	SESSION_CANCELLED_CAUSE_NETWORK_CONGESTION	= 7; //Network Congestion Cause
  public static final int
    GET_ESD_PROMPT_PATH_OK = 		0;
  public static final int
    GET_ESD_PROMPT_PATH_INVALID_CSQ = -1;
  public static final int
    GET_ESD_PROMPT_PATH_NOT_DEFINED = -2;

  public static int TRANSFER_TIMEOUT = 8000;

  /*************************
   * PRIVATE VARIABLES
   *************************/
  private static String SUB_FACILITY_NAME =
      "SS_RM";

  // This variable represents the licensing feature (license key) for
  // the maximum number of logged-in Agent resources.
  // The value of MAX_LOGGED_IN_RESOURCES is obtained at runtime
  // from the cluster's license.
  // if license is ICD_BASIC, then MAX_LOGGED_IN_RESOURCES is STD_SEAT.
  // if license is ICD_ENTERPRISE, then MAX_LOGGED_IN_RESOURCES is ENH_SEAT.
  // if license is IVR_ENHANCED, then MAX_LOGGED_IN_RESOURCES is PRE_SEAT.
  public int
    MAX_LOGGED_IN_RESOURCES = 0;

  public static final int
    MONITORING_CONTACTS_TABLE_INITIAL_SIZE = 10;

  // The sync interval in milliseconds, i.e., 600,000 msecs = 10 mins
  public static final int
    SYNC_INTERVAL = 600000;

  // RsrcMgr singleton instance
  private static RsrcMgr instance = null;

  public static WFTracingLog trace = null;

  public static Log rmLog = null;
  // Use the same rmcm log file at the component level for everything
  private static Log rmcmLog = null;

  private static RemoteRsrcMgr remoteRsrcMgr = null;

  // The RM thread for processing messages placed in rmMsgQ
  private static com.cisco.executor.Thread msgProcessingThread = null;

  // The queue to which messages are posted for RM to process
  private static MsgQ rmMsgQ = null;

  // RM's reference to the MsgQ used for sending to and receiving from
  // the RMCM's CTIServer.
  private static MsgQ ctiMsgQ = null;

  // This instance of the Resource Manager's WF script.
  private static WFWorkflow wf = null;

  // This instance of the Application Activity Invoker that will
  // be used by all of the Resource Manager's Resource Instances.
  private static WFInvoker invoker = null;

  // The map of all Resources handled by the RsrcMgr, including
  // all Agents and their Resource Groups.
  // The key is the Resource (a.k.a. Agent) ID and the value is
  // the resource (a.k.a. agent) object.
  private Map rsrcTable = Collections.synchronizedMap(new HashMap(75)); // initial capacity of 75 resources

  // The map of all Esd objects handled by the RsrcMgr.
  // Key is the id, not a string.
  private Map esdTable = Collections.synchronizedMap(new HashMap(20));	// initial capacity of 20 esds

  // The map of RmonUser objects handled by the RsrcMgr
  // Key is the supervisor Id.
  private Map rmonUserTable = Collections.synchronizedMap(new HashMap(75)); // initial capacity of 75 supervisors
  
  // The map of all Esd names to their Ids
  private Map esdNameToIdTable = Collections.synchronizedMap(new HashMap(20));	// initial capacity of 20 esds

  // The ABRS settings loaded from database at startup or obtained from AgentBasedRoutingSetting
  // change event.
  private ABRSetting abrs = null;

  // The index into the Resource Instance's private context
  // where the esd ID is stored.
  protected int esdIDPrivIndex = -1;
  // The index into the Resource Instance's private context
  // where the resource ID is stored.
  protected int resIDPrivIndex = -1;
  
  // TeamMgr instance
  private TeamMgr teamMgr = null;
  
  // This constant holds the Java class type of the CTI Route
  // Point/Port Channel objects
  private final Class CLAZZNAME = JTAPICallControlChannel.class;
  // This constant holds the type name of the channel group
  // to which the CTI Route Point/Port Channel objects belong
  private final String TYPENAME = "Cisco CTI Port";

  // This MeshListGroup contains the multiple ordered, subordinate
  // Contact waiting queues for each ESD.
  private MeshListGroup  contactMeshListGroup = new MeshListGroup();

  // This MeshListGroup contains the multiple ordered, subordinate
  // Agent waiting queues for each ESD.  Agents are sorted in each
  // queue by descending wait time.
  private MeshListGroup  resourceMeshListGroup = new MeshListGroup();

  // The executor used to interrupt application tasks.
  private static PooledExecutor interruptExecutor = null;

  private static int EXECUTOR_NUM_THREADS = 10;

  // The timer executor service used to schedule wrap-up timers.
  private ClockDaemon wrapupTimerCD = null;
  
  // This hash table stores all of the CTI Ports in the configuration
  // keyed by the port's directory number.
  private Hashtable ctiPortsList = null;

  // Number of resources currently logged in
  private static int numLoggedInRsrcs = 0;

  private int tcpPort = 42027;

  private String hostIPAddr = null;
  
  //Thread for getting DB configuration data
  private com.cisco.executor.Thread configReaderSyncer = null;

  private long lastSyncDone = 0;

  private class DBConnHandler {
	  
	  private DBIAQConfiguration dbc;

	  public DBIAQConfiguration init() throws SQLException, ConfigNotFoundException {
		  // Every call re-fetches the configuration through getInstance, so dbc holds the latest
		  // result.
		  return dbc = DBIAQConfiguration.getInstance();
	  }

	  public DBIAQConfiguration getDB() throws SQLException, ConfigNotFoundException {
		  init();

		  return dbc;
	  }
  }
  
  /**
   * Two handlers are kept: dbConn for requests and config loading, and dbConnSync for the resource
   * sync.
   */
  private DBConnHandler dbConn = new DBConnHandler();
  private DBConnHandler dbConnSync = new DBConnHandler();

  /****************************
   * CONSTRUCTOR
   ****************************/

  private RsrcMgr() {
    // The constructor registers itself only if no instance exists yet. The trace and log fields
    // are static and are reassigned on every construction.
    if (instance == null)
      instance = this;

    // Create this RsrcMgr object's trace and log objects
    // Use a constant to provide the sub-component name
    WFSubsystemContainer subsysContainer = SubsystemRmCm.instance().getContainer();
    trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
    rmLog = Log.getLog(SUB_FACILITY_NAME);
    rmcmLog = SubsystemRmCm.instance().getLogObject();

    // Create a TeamMgr object
    teamMgr = new TeamMgr(rmLog);
  }

  /****************************
   * PUBLIC CLASS METHOD INTERFACE
   ****************************/

  /**
   * Singleton factory method
   * @return RsrcMgr singleton instance
   */
  public static RsrcMgr instance() {
    // The singleton is created lazily on first call.
    if (instance == null) {
      instance = new RsrcMgr();
    }
    return instance;
  }

  /****************************
   * PUBLIC OBJECT METHOD INTERFACE
   ****************************/
  public void checkData(PrintWriter writer) {
	// ctiPortsList and rmMsgQ are created in init, so this may be called only after init.
	writer.println("Last size of RsrcMgr.rmMsgQ: " + rmMsgQ.getLastSize());
	writer.println("Max size of RsrcMgr.rmMsgQ: " + rmMsgQ.getMaxSize());
	writer.println("Size of RsrcMgr.rsrcTable: " + rsrcTable.size());
	writer.println("Size of RsrcMgr.esdTable: " + esdTable.size());
	writer.println("Size of RsrcMgr.esdNameToIdTable: " + esdNameToIdTable.size());
	writer.println("Size of RsrcMgr.ctiPortsList: " + ctiPortsList.size());
  }
  
  /**
   * Init the RsrcMgr prior to it going online.
   *
   * @exception app.WFSubsystemException if not able to get the
   * resource manager WorkFlow script.
   */
  public final synchronized void init() throws WFSubsystemException {

	// The interrupt pool is created with EXECUTOR_NUM_THREADS (10) threads up front and kept at
	// that minimum.
	if (interruptExecutor == null) {
	interruptExecutor =
        new PooledExecutor("INTERRUPT","MIVR",SUB_FACILITY_NAME, Integer.MAX_VALUE);
    interruptExecutor.setMinimumPoolSize(EXECUTOR_NUM_THREADS);
    interruptExecutor.setKeepAliveTime(0);
    interruptExecutor.waitWhenBlocked();
    interruptExecutor.createThreads(EXECUTOR_NUM_THREADS);
	}

    // Create the localized RMI remote object that will
    // accept Admin Module requests
    initAdminRemoteObj();

	// Create the wrapupTimerCD object to be used by all Agent objects
  	initWrapupTimerCD();

    // add our License listener.
    License lic = Cluster.getCluster().getLicense();

    try {
      // If monitoring is not supported, the failure is only logged. The seat limit is then set
      // once below and not refreshed by update().
      Cluster.getCluster().getLicense().addObserver(this);
    }catch(MonitoringNotSupportedException e) {
      rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), e});
    }

	 // register a user listener for use in updating Agent information
	 // when its IAQ extension changes
	if (SubsystemRmCm.instance().getCallControlType() == 1) {
		 // The user listener is registered only for call control type 1.
		 RmCmUserListener l = new RmCmUserListener();
		 User.addAllListener(l);
	}
    // Without the ICD license, no database configuration is read: the status is marked done at
    // once and no RM script is loaded.
    if(lic.checkout("ICD")){
        rmLog.debug("Creating configReaderSync");
    	configReaderSyncer = 
    		new com.cisco.executor.Thread("CONFIG",
    										"CONFIG",
											SUB_FACILITY_NAME, 
											new Runnable() {
    											public void run() {
											        rmLog.debug("Running config thread");
											        // retry until the DB configuration has been read
    												while (!SubsystemRmCm.instance().getDBConfigDoneStatus()) {
											        	try {
													        // Backdates the last sync by two intervals (600,000
													        // ms × 2 = 1,200,000 ms, i.e. twenty minutes), so
													        // the elapsed-time check in
													        // synchronizeDataPeriodically passes on its first
													        // pass. A successful sync inside readConfigInfo
													        // overwrites this value with the current time.
													        lastSyncDone = (new Date()).getTime() - SYNC_INTERVAL * 2;
											        		readConfigInfo();
															SubsystemRmCm.instance().readDBConfigDone(true);
											        	}
											        	catch (OutOfMemoryError x) {
											        		// Fatal errors are rethrown so the thread dies
											        		// rather than retrying. Every other failure is
											        		// logged and retried after 60 seconds.
											        		throw x;
											        	}
											        	catch (StackOverflowError x) {
											        		throw x;
											        	}
											        	catch (ThreadDeath x) {
											        		throw x;
											        	}
											        	catch (Throwable x) {
											        		rmLog.log("ENCOUNTERS_THROWABLE",
																				new Object[]{getModuleInfo(),
																				"CONFIG",x});
											        		try {
                                                                com.cisco.executor.Thread.sleep(60000);
                                                            }
											        		catch (InterruptedException e) {
											        			rmLog.debug("Config thread interrupted");
											        			// An interrupt during the retry delay, for example
											        			// from destroy(), ends the thread before the
											        			// periodic sync starts.
											        			return;
											        		}
											        	}  //try
    												} //while   											
    												if (SubsystemRmCm.instance().getDBConfigDoneStatus()) { 
                                                        try {
                                                            // Once the configuration has been read, the thread
                                                            // pauses five seconds before logging it. An
                                                            // interrupt here also ends the thread.
                                                            com.cisco.executor.Thread.sleep(5000);
                                                        }
                                                        catch (InterruptedException e) {
                                                            rmLog.debug("Config thread interrupted");
                                                            return;
                                                        }
    												}																														
    												printConfigInfo();
													
													// The periodic data sync runs only for call control type 0.
													if (SubsystemRmCm.instance().getCallControlType() == 0) {
												  		synchronizeDataPeriodically();
													}

													// Cleared once the periodic sync returns, so
													// online() stops notifying and destroy() stops
													// interrupting a finished thread.
													configReaderSyncer = null;

											} //run
    									}, Integer.MAX_VALUE - 1
    								);
		configReaderSyncer.start(); 	
   }
   else{
   	   // Non-ICD path: nothing is read, but waiters on the DB config status can proceed.
   	   SubsystemRmCm.instance().readDBConfigDone(true);
   } 
   
 // rmMsgQ must exist before it is handed to CRACTIServer, the message thread and the RIMgr init
 // below.
 rmMsgQ = new MsgQ();

	// Change the RM reference of the ctiMsgQ
	// (used to receive messages to and from
	// the RMCM's CTIServer) to the queue in the
	// CRACTIServer object
	ctiMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
	// Set the rmMsgQ of the CTIServer object
	CRACTIServer.instance().setRMMsgQ(rmMsgQ);

    // Start the RM thread for processing messages placed in rmMsgQ
    msgProcessingThread =
      new com.cisco.executor.Thread("RmMsgProcessor", "RmMsgProcessor",	
                      rmLog, new RsrcMgrMsgProcessor());
    // From here on, messages posted to rmMsgQ are processed on the RmMsgProcessor thread.
    msgProcessingThread.start();

    if(lic.checkout("ICD")){
        // Get the invoker to be used by all of the Resource Manager's
        // Resource Instances so they can dynamically define
        // their own onInterrupt triggers.
        invoker = SubsystemRmCm.instance().getInvoker();

        // Create an instance of the resource manager's WF script
        try {
            // A script that fails to load aborts init, since RM cannot run without it under the
            // ICD license.
            wf = new SystemScript("rmcm\\rm.aef").load();
        }
        catch (ScriptException e) {
            rmLog.log("UNABLE_LOAD_WF", new Object[]{getModuleInfo(), e});
            throw new WFSubsystemException("Unable to load RM script", e);
        }
    }

    // get the index into the Resource Instance's private context
    // where the esd ID is stored
    if (wf != null) {
      // Without a loaded script, both private-context indexes stay -1.
      WFContextDefinition context = wf.getContextDefinitionPrivate();
      esdIDPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
      resIDPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
    }

	//Register the incoming call listener
	ctiPortsList = new Hashtable();
	// The channel lists of groups typed as CTI Port or SIP Channel are mirrored into ctiPortsList
	// as channels are added or removed.
	Group.addAllGroupListener(
		new GroupAdapter() {
			public void groupChannelsAdded(GroupEvent event) {
                Group g = event.getGroup();
                if (rmLog.isEnabled(XDEBUG4))
                  rmLog.debug(XDEBUG4, "groupChannelsAdded event");

                if (((g.getType()) == "Cisco CTI Port") ||
                    ((g.getType()) == "Cisco SIP Channel"))
                {
                  Iterator channelIterator = event.getChannels();
                  while (channelIterator.hasNext()) {
                    addCTIPort ( (Channel)channelIterator.next() );
                  }
                }
          	}
			public void groupChannelsRemoved(GroupEvent event) {
				Channel c = null;
				Object o = null;
	            Group g = event.getGroup();
                if (rmLog.isEnabled(XDEBUG4))
                  rmLog.debug(XDEBUG4, "groupChannelsRemoved event");
                if (((g.getType()) == "Cisco CTI Port") ||
                    ((g.getType()) == "Cisco SIP Channel"))
                {
                  Iterator channelIterator = event.getChannels();
                  while (channelIterator.hasNext()) {
                    c = ((Channel)channelIterator.next());
                    o = c.getImplId();
                    // Only channels whose implementation id is a String are tracked, so other
                    // channels are ignored here.
                    if (o instanceof String) {
                      removeCTIPort ( (String)o );
                    }
                  }
              	}
          	}
      	}
      	);

      	Channel.addAllChannelListener(
      		new ChannelAdapter() {
				// Channel state events update tracked ports only. They use 3 for out of service, 2
				// for idle and 1 for in use, the same codes addCTIPort(Channel) uses, so both
				// places must stay aligned.
				public void channelOutOfService(ChannelEvent event) {
					Channel c = event.getChannel();
					if ((! (c instanceof JTAPICallControlChannel))&&
                      (! (c instanceof SIPCallControlChannel)))
          		return;
                    Object o = c.getImplId();
                    if (rmLog.isEnabled( XDEBUG4))
	                    rmLog.debug(XDEBUG4, "call control channel out of service event (id:"+o+")");
					if (o instanceof String) {
                      CTIPort cti_port = getCTIPort((String)o);
                      if (cti_port != null) {
                        cti_port.setState(3);
                      }
					}
          		}
				public void channelIdle(ChannelEvent event) {
					Channel c = event.getChannel();
					if ((! (c instanceof JTAPICallControlChannel))&&
                      (! (c instanceof SIPCallControlChannel))) return;
                    Object o = c.getImplId();
                    if (rmLog.isEnabled( XDEBUG4))
	                    rmLog.debug(XDEBUG4, "call control channel idle event (id:"+o+")");
					if (o instanceof String) {
                      CTIPort cti_port = getCTIPort((String)o);
                      if (cti_port != null) {
                        cti_port.setState(2);
                      }
					}
          		}
                                public void channelInUse(ChannelEvent event) {
					  Channel c = event.getChannel();
					  if ((! (c instanceof JTAPICallControlChannel))&&
                        (! (c instanceof SIPCallControlChannel))) return;
                      Object o = c.getImplId();
                      if (rmLog.isEnabled( XDEBUG4))
	                      rmLog.debug(XDEBUG4, "call control channel in-use event (id:"+o+")");
                      if (o instanceof String) {
                        CTIPort cti_port = getCTIPort((String)o);
                        if (cti_port != null) {
                          cti_port.setState(1);
                        }
                      }
                                }
    		}
            );
	//lookup all groups defined in the database.
	//Make addCTIPort calls only for call control groups
	Iterator grpIter = null;
		// Existing ports are preloaded from JTAPI groups for type 0 and SIP groups for type 1. Any
		// other type preloads nothing.
		if (SubsystemRmCm.instance().getCallControlType() == 0) 
            {
              grpIter = Group.getGroups(JTAPICallControlChannel.class);
            }
                                else if (SubsystemRmCm.instance().getCallControlType() == 1) 
            {
                  grpIter = Group.getGroups(SIPCallControlChannel.class);
            }
		if ( grpIter != null )
		{
			while (grpIter.hasNext())
			{
				Group grp = (Group)grpIter.next();
				Iterator chIter = grp.getChannels();
				while (chIter.hasNext())
				{
					addCTIPort((Channel)(chIter.next())); 
				}
			}
    	}
        // The RIMgr used depends on the call control type, and the seat limit is read from the
        // license.
        if(lic.checkout("ICD")){
            if (SubsystemRmCm.instance().getCallControlType() == 1) {
                JasminRIMgr.instance().init(rmMsgQ);
            }
            else if (SubsystemRmCm.instance().getCallControlType() == 0) {
                JtapiRIMgr.instance().init(rmMsgQ);
            }

            setMaxLoggedInResources(lic);

        }
        else{
            // Without the ICD license, the provider is reported as up at once.
            SubsystemRmCm.instance().providerStateChanged(true);
        }     
        try {
        	// hostIPAddr stays null when the local host cannot be resolved, so getHostIPAddr can
        	// return null.
        	hostIPAddr = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e) {
        	// hostIPAddr stays null
        }
  } //init()

  /****************************
   * Notify the RsrcMgr object that it's now online,
   * hence ready to receive notification of events.
   ****************************/
  public final synchronized void online() {
    // If the config thread is still alive, going online wakes its wait in
    // synchronizeDataPeriodically early. Both methods lock this object, so the notify reaches that
    // wait.
    if (rmLog.isEnabled(DEBUG)) {
      rmLog.debug("RsrcMgr going online");
	}
    //Notify the admin thread
    if (configReaderSyncer != null) notify();
  } // online()

  /****************************
   * Notify the RsrcMgr object that it's going offline,
   * hence ready to receive no further notification of events.
   ****************************/
  public final synchronized void offline() {
    if (rmLog.isEnabled(DEBUG)) {
      rmLog.debug("RsrcMgr going offline");
    }
  } // offline()

  /****************************
   * Uninitialize the RsrcMgr prior to it going offline
   ****************************/
  public final synchronized void destroy() {

    // Shutdown the Wrapup Timer ClockDaemon thread
    destroyWrapupTimerCD();

	// destroy the RIMgr singleton instance
    RIMgr.instance().destroy();
    
    // The config thread is interrupted first. It stops only at its sleeps, or at its wait once the
    // subsystem state is 4 or 5.
    if (configReaderSyncer != null) configReaderSyncer.interrupt();

    // The RsrcMgr message processing thread
    if (msgProcessingThread != null) {
      // The message thread is joined before rmMsgQ is cleared, so it never sees a null queue while
      // running.
      msgProcessingThread.interrupt();
      try {
        msgProcessingThread.join();
      }
      catch (InterruptedException e) {
        rmLog.log("SS_SHUTDOWN");
        rmLog.log("ModuleStop", new Object[]{getModuleInfo()});
      }
    }

    // Clearing these after destroy means a later init loads a new script and a new queue.
    wf = null;
    rmMsgQ = null;

  } // destroy()

  /**
   * Return the WorkFlow Invoker/Activity Dictionary
   * to be used by the resource manager's
   * Resource Instances.
   */
  public WFInvoker getInvoker() {
    return invoker;
  }

  /**
   * Return the resource manager's message queue, which is
   * used to post messages to the resource manager's
   * message processing queue.
   */
  public MsgQ getRmMsgQ() {
    return rmMsgQ;
  }

  public MsgQ getCTIMsgQ() {
    return ctiMsgQ;
  }

  public void setCTIMsgQ(MsgQ msgQ) {
    ctiMsgQ = msgQ;
  }

  /**
   * Return the resource manager's WF script object.
   */
  public WFWorkflow getRmWf() {
    return wf;
  }

   /**
   * Attempts to find in the waiting queue of the specified Esd ID
   * a Resource that is able to handle the specified Contact Instance.
   *
   * @param esdID The Esd ID.
   * @param icdChannel The Application's ICDChannel to be associated with the
   * Contact.
   *
   * @return The Resource object found for this contact, or
   *    null if none were found.
   */
  public Resource allocateResource(int esdID, final ICDChannel icdChannel)
		throws ApplicationException, ApplicationInterruption {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.allocateResource(");
			traceStr
				.append(esdID)
				.append(", ")
				.append(icdChannel.getICDContact().getICDContactID())
				.append(" [")
				.append(icdChannel.getICDContact().getICDContactIDStr())
				.append("])");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    // Returns null both for an unknown ESD id and when the ESD has no resource for this channel.
    Object obj = esdTable.get(new Integer(esdID));
    if (obj == null)
      return null;

    ESD esd = (ESD)obj;
    Resource rsrc = esd.allocateRsrc(icdChannel);
    if (rsrc == null)
      return null;

	if (rmLog.isEnabled(XDEBUG)) {
	  StringBuffer traceStr = new StringBuffer("RsrcMgr.allocateResource(");
			traceStr
				.append(esdID+", ")
				.append(icdChannel.getICDContact().getICDContactID())
				.append(" [")
				.append(icdChannel.getICDContact().getICDContactIDStr())
				.append("])")
				.append(" returning ")
				.append(rsrc.getID());
	  rmLog.debug(XDEBUG, traceStr.toString());
	}

    return rsrc;
  }
  
  /**
   * This method cancels the specified Session.
   * <p/>
   * Other objects, such as Contacts, will need to call this method since
   * they're normally unaware of the Sessions they manage.
   * They'll need to provide the specified Resource (rsrc),
   * Contact (ct), and the Cause.
   * This method then creates a SessionCancelledMsg,
   * and posts it to the RsrcMgr object's MsgQ.
   * <p/>
   * param rsrc The Resource, used as the SessionMsgHandler
   * param ct The Contact of the session
   * param cause The Cause
   */
  public void cancelSession(Resource rsrc, Contact ct, int cause) {
  	if (rmLog.isEnabled(XDEBUG)) {
	  StringBuffer traceStr = new StringBuffer("RsrcMgr.cancelSession(");
			traceStr
				.append(rsrc.getID())
				.append(", ")
				.append(ct.getICDContactID())
				.append(" [")
				.append(ct.getICDContactIDStr())
				.append("], ")
				.append(getSessionCancelledCauseStr(cause))
				.append(")");
	  rmLog.debug(XDEBUG, traceStr.toString());
	}
        MsgQ msgQ = instance().getRmMsgQ();

      // The cancel is asynchronous: it is posted to rmMsgQ with no reject reason and the current
      // time. rsrc must implement SessionMsgHandler, or the cast fails.
      msgQ.post(
          new SessionCancelledMsg((SessionMsgHandler)rsrc,
                                  rsrc.getID(),
                                  ct.getICDContactIDStr(),
                                  cause,
                                  HistoricalReportingDataManager.REJECT_NONE,
                                  new java.util.Date()));
  }
  
  /**
   * Method that adds to the RsrcMgr's list of CTI Ports.
   */
  public void addCTIPort(String port) {
  	String module = new String("RsrcMgr.addCTIPort");
  	if (rmLog.isEnabled( DEBUG)) {
	  StringBuffer traceStr = new StringBuffer(module)
			.append(", port: ")
			.append(port);
	  rmLog.debug(traceStr.toString());
	}
	
  	// A null port is logged and ignored.
  	if (port==null) {
        rmLog.log("INVALID_PARAMETER", new Object[]{module, "port", port});
    	return;
    }
     
    // A port already listed is left untouched, keeping its state and contact.
    if (!ctiPortsList.containsKey(port)) {
      	ctiPortsList.put(port, new CTIPort(port));
  	    if (rmLog.isEnabled(DEBUG)) {
		  StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort added port ");
		  traceStr.append(port);
		  rmLog.debug(traceStr.toString());
		}
    }
    else {
  	    if (rmLog.isEnabled(DEBUG)) {
		  StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort didn't add port ");
		  traceStr.append(port).append(" since it is already in the list");
		  rmLog.debug(traceStr.toString());
    	}
    }
    
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("CTI ports: ")
            .append(getCtiPortsStr());
      rmLog.debug(XDEBUG, traceStr.toString());
    }
}

  private void addCTIPort(Channel c) {
  		Object o = c.getImplId();
                if (o instanceof String) {
                  if (!ctiPortsList.containsKey(o)) {
                    int state;
                    // Maps the channel's current state to the same codes the channel listener
                    // uses. Any state other than out of service or idle counts as in use (1).
                    if (c.getState() instanceof Channel.OutOfService) {
                      state = 3;
                    }
                    else if (c.getState() instanceof Channel.Idle) {
                      state = 2;
                    }
                    else {
                      state = 1;
                    }
                    // An existing entry is never replaced, so the port keeps its contact and
                    // mismatch count.
                    synchronized (ctiPortsList)
                    {
                      ctiPortsList.put(o, new CTIPort((String)o, state));
                      if (rmLog.isEnabled( DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("RsrcMgr.addCTIPort added port via channel ");
                        traceStr.append(o);
                        rmLog.debug(traceStr.toString());
                      }
                    }

                  }
                }
  }

    public SessionMsgHandler getSessionMsgHandler(String portnumber) {
      return (SessionMsgHandler)ctiPortsList.get(portnumber);
    }

    /**
     * method that deletes the specify port from the RsrcMgr's list
     * of CTI Ports.
     */
    public void removeCTIPort(String port) {
  		String module = new String("RsrcMgr.removeCTIPort");
		if (rmLog.isEnabled( DEBUG)) {
	  	StringBuffer traceStr = new StringBuffer(module)
				.append(", port: ")
				.append(port);
	  	rmLog.debug(traceStr.toString());
		}
		
		if (port==null) {
        	rmLog.log("INVALID_PARAMETER", new Object[]{module, "port", port});
	    	return;
    	}
		
		ctiPortsList.remove(port);	    
		if (rmLog.isEnabled( XDEBUG)) {
     		StringBuffer traceStr = new StringBuffer("CTI ports: ")
				.append(getCtiPortsStr());
     		rmLog.debug(XDEBUG, traceStr.toString());
		}
    } //removeCTIPort

    /**
	 * method to add a contact to the specified ctiPort in the
	 * RsrcMgr's list of ports.
	 */

	public void addContactToCTIPort(String port, String contactIDStr) {
  		String module = new String("RsrcMgr.addContactToCTIPort");
  		if (rmLog.isEnabled( DEBUG)) {
	  		StringBuffer traceStr = new StringBuffer(module)
				.append(", port: ")
				.append(port)
				.append(" contact ID: ")
				.append(contactIDStr);
	  		rmLog.debug(traceStr.toString());
		}
		
		if (port==null || contactIDStr==null) {
			if (port==null){ 
		  		rmLog.log("INVALID_PARAMETER", new Object[]{module, "port", port});
			}
            else {
                rmLog.log("INVALID_PARAMETER", new Object[]{module, "contactIDStr", contactIDStr});
			}
            return;
         }
		
		CTIPort ctiPort = (CTIPort) ctiPortsList.get(port);
        if (ctiPort == null)
        {
                  // An unknown port is created on demand, so assigning a contact never fails for
                  // lack of a port entry.
                  addCTIPort(port);
                  ctiPort = (CTIPort) ctiPortsList.get(port);
        }
		
        // Clean up a contact that keeps occupying the port
        String oldContactIDStr = ctiPort.getICDContactIDStr();
                  if (oldContactIDStr != null &&
                      !oldContactIDStr.equals(contactIDStr)) {
                    ctiPort.increaseCTIPortMismatchCount();
                    // A port is assigned a different contact while still holding an old one. Up to
                    // 100 such mismatches are tolerated; once the count passes 100, the old
                    // contact is cleaned up. The count is reset only by removeContactFromCTIPort.
                    if (ctiPort.getCTIPortMismatchCount() > 100) {
                      rmLog.log("CLEANUP_STUCK_CONTACT",
                                new Object[]{oldContactIDStr, ctiPort.getPhoneNumber(),
                                module});
                      ContactMgr.cleanupContact(oldContactIDStr, true);
                    }
                  }
       
                ctiPort.setICDContactIDStr(contactIDStr);
                
		if (rmLog.isEnabled( XDEBUG)) {
	     		StringBuffer traceStr = new StringBuffer("CTI ports: ")
					.append(getCtiPortsStr());
	     		rmLog.debug(XDEBUG, traceStr.toString());
			}
		}

    /**
	 * method that deletes the entry point to the contactIDStr specified.
	 * It looks up via the port number and deletes the
	 * contactIDStr entry to that port in the mapping table maintained
	 * by RsrcMgr.
	 */
	public void removeContactFromCTIPort(String port) {
  		String module = new String("RsrcMgr.removeContactFromCTIPort");
		if (rmLog.isEnabled( DEBUG)) {
	  		StringBuffer traceStr = new StringBuffer(module)
				.append(", port: ")
				.append(port);
	  		rmLog.debug(traceStr.toString());
		}
		
		// A null port is ignored without logging, unlike the other port methods.
		if (port==null) 
			return;
		
		CTIPort ctiPort = (CTIPort) ctiPortsList.get(port);
         if (ctiPort==null) {
	    	trace.Trace(3,"No CTIPort entry for port "+port);
	    	return;
        }
		ctiPort.setICDContactIDStr(null);
        ctiPort.resetCTIPortMismatchCount();
		if (rmLog.isEnabled( XDEBUG)) {
		    StringBuffer traceStr = new StringBuffer("CTI ports: ")
                    .append(getCtiPortsStr());
		    rmLog.debug(XDEBUG, traceStr.toString());
		}		
    } //removeContactFromCTIPort
    
    /**
	 * method that returns a String the contactId associated with the
	 * specified port. It looks up the port stored in its mapping table
	 * and returns the contact ID string associated with this port.
	 */
	public String getContactFromCTIPort(String port) {
		String module = new String("RsrcMgr.getContactFromCTIPort");
		if (rmLog.isEnabled( DEBUG)) {
	  		StringBuffer traceStr = new StringBuffer(module)
				.append(", port: ")
				.append(port);
	  		rmLog.debug(traceStr.toString());
		}
		
		if (port==null) {
			rmLog.log("INVALID_PARAMETER", new Object[]{module, "port", port});
	    	return null;
    	}
		
		String s = null;
		CTIPort ctiPort = (CTIPort)ctiPortsList.get(port);
         if (ctiPort==null) {
	    	trace.Trace(3,"No CTIPort entry for port "+port);
	    	return s;
        }
		// Null is returned for a null port, for an unknown port, or for a port with no contact
		// assigned.
		return ctiPort.getICDContactIDStr();
    } //getContactFromCTIPort

    public boolean isCTIPort(String addr) {
      return ctiPortsList.containsKey(addr);
    }

    public CTIPort getCTIPort(String addr) {
    	// Reads under the same lock that addCTIPort(Channel) holds while inserting.
    	synchronized(ctiPortsList) {
      		return (CTIPort) ctiPortsList.get(addr);
		}
    }

    /**
     * This method checks whether the address is a route point
     * of one of the call control groups.
     */

    public boolean isCTIRoutePoint(String addr)
    {
      Iterator groups = null;

      if (SubsystemRmCm.instance().getCallControlType() == 0) 
      {
        groups = Group.getGroups(JTAPICallControlChannel.class);
      }
      else if (SubsystemRmCm.instance().getCallControlType() == 1) 
      {
        groups = Group.getGroups(SIPCallControlChannel.class);
      }
      if (groups == null) 
        return false;

      boolean result = false;
      try {
        // Stops at the first group that knows the address. Wildcard routes are checked only for
        // TAPIPortGroup.
        while (groups.hasNext())
        {
          Group group = (Group)groups.next();
          if (group instanceof TAPIPortGroup)
          {
            TAPIPortGroup tpg = (TAPIPortGroup)group;
            if (tpg.getRoute(addr) != null)
            {
              result = true;
              break;
            }

            if (tpg.checkAgainstWildCardRoutes(addr)) {
              result = true;
              break;
            }
          }
          else if (group instanceof GenericCallControlGroup) 
          {
            GenericCallControlGroup sipGroup = 
              (GenericCallControlGroup)group;
            if (sipGroup.getRoute(addr) != null)
            {
              result = true;
              break;
            }
          }
        }
      }
      finally {
        // The result is logged even if iteration throws.
        if (rmLog.isEnabled( DEBUG)) { 
          StringBuffer traceStr = new StringBuffer("isCTIRoutePoint, addr: ").append(addr)
          .append(":")
          .append(result);
          rmLog.debug(traceStr.toString());
        }
      }

      return result;
    } // isCTIRoutePoint

  /**
   * Get a specific Resource instance.
   *
   * @param resID The specific ID of the Resource desired.
   */
   public Resource getResource(String resID) {
     Object obj = rsrcTable.get(resID);
     // Returns null for an unknown id. A null id, as getResourceFromExtension may pass, also
     // yields null.
     if (obj != null)
         return (Resource)obj;
      return null;
   }
   
   /**
    * Get a specific User instance for a given agent ID.
    *
    * @param agentID The specific User (agent) ID desired.
    */
	public User getUserObj(String agentID) {
		// Only Agent entries carry a User, so any other resource yields null.
		Object obj = rsrcTable.get(agentID);
		if (obj != null && obj instanceof Agent)
			return ((Agent)obj).getUserObj();
		
		return null;
	}

   /**
    * Get an iterator over the specified resources.
    *
    */
   public Iterator getAllRsrc() {
     return rsrcTable.values().iterator();
   }
   
   /**
    * This function provides an interface to obtain the Resource
    * corresponding to an extension which determines which
    * agent is logged into this extension, the "eligible" agent.
    * Given an extension, it will return a Resource object
    * that is logged into this extension, or an eligible agent.
    */
   public Resource getResourceFromExtension(String extn){
   	  // Use the RIMgr hashtable of Extns->ResIDs
   	  String resID = RIMgr.instance().getResID(extn);
      return getResource(resID);
   }
	
   /**
     * Return the agent with the specified extension, unless an agent
     * logged on to the same extension currently has an id different
     * than the specified id. This check helps ensure that the
     * newly-logged-on agent will not be accidentally matched
     * with the previous agent, if the previous agent hasn't yet
     * completed their log-out operation.
     */
     public Agent getAgentFromRsrcMgr(String extn, String id) {
       Agent agt = null;
       Iterator it = rsrcTable.values().iterator();
       while (it.hasNext()) {
         agt = (Agent)it.next();
         //Check if the extensions are the same, and that
         // we're not attempting to use the new login.
         // If the new login id is the same as the agent
         // we found, she should be matched.
         if (agt.getIaqExtension().equals(extn) &&
             (!agt.getID().equals(id)))
           return agt;
       }
       return null;
     }
   
  /**
   * This function returns the teamMgr instance variable.
   */
  public TeamMgr getTeamMgr() {
    return teamMgr;
  }

  /**
   * Get a specific ESD instance.
   *
   * @param id The specific ID of the ESD desired.
   */
  public ESD getEsdObject(int id){
    Object obj = esdTable.get(new Integer(id));
    if (obj != null)
     return (ESD)obj;
   return null;
  }

  /**
   * Get all the ESD instances.
   *
   */
  public Collection getEsds(){
    return esdTable.values();
  }

  /**
   * Get the ESD ID for the given name.
   *
   * @param name The specific name of the ESD.
   */
  public int getEsdID(String name) {
    // Names are stored in upper case, so lookup is case-insensitive; -1 means no ESD has that
    // name. name must not be null.
    Integer retval = (Integer)esdNameToIdTable.get(name.toUpperCase());
    return (retval == null ? -1 : retval.intValue());
  }

  /**
   * Get the ESD type for the given ID.
   *
   * @param esdId The specific id of the ESD.
   */
  public int getEsdType(int esdId) {
    ESD esd = getEsdObject(esdId);
    // Returns -1 for an unknown ESD id.
    return (esd != null ? esd.getESDType() : -1);
  }
  /**
   * Get the instance of the trace object
   * for this RsrcMgr instance.
   */
  public WFTracingLog getTraceObject() {
    return trace;
  }

  /**
   * Get the instance of the log object
   * for this RsrcMgr instance.
   */
  public Log getLogObject() {
    return rmLog;
  }

  /**
   * Get the instance of the wrap-up timer
   * ClockDaemon thread.
   */
  public ClockDaemon getWrapupTimerClockDaemon() {
    return wrapupTimerCD;
  }

  /**
   * Is this ESD in the RsrcMgr's database?
   */
  public boolean isEsdInRsrcMgr(int id)
  {
    return esdTable.containsKey(new Integer(id));
  }

  /**
   * This method is used to parse an ESD-Related Event
   * posted to its queue, and to provide the requested
   * functionality.
   */
  public void processEsdMsg(EsdMsg msg) {
  	boolean status = false;
  	try {
      // Handles message ids 15 (add), 16 (delete), 17 (update) and 76 (bulk update). Any other id
      // does nothing and releases the lock with false.
      switch(msg.getID()) {
        case 15:
            addEsd((EsdAddedMsg)msg);
        	status = true;
	        if (rmLog.isEnabled( DEBUG)) {
	        	StringBuffer traceStr = new StringBuffer("ESD id ");
	        	traceStr.append(msg.getEsdId()).append(" added!");
	        	rmLog.debug(traceStr.toString());
	    	}
        	break;
        case 16:
            deleteEsd((EsdDeletedMsg)msg);
        	status = true;
	        if (rmLog.isEnabled( DEBUG)) {
	        	StringBuffer traceStr = new StringBuffer("ESD id ");
	        	traceStr.append(msg.getEsdId()).append(" deleted!");
	        	rmLog.debug(traceStr.toString());
	    	}
	    	break;
        case 17:
            StringBuffer traceStr = null;
            if (rmLog.isEnabled( DEBUG)) {
    	    	traceStr = new StringBuffer("Before Updating ESD id ");
            	traceStr.append(msg.getEsdId());
            	rmLog.debug(traceStr.toString());
            	ESD esd = getEsdObject(msg.getEsdId());
            	if (esd.getESDType() != 1) {
            		esd.printOrderOfResources();
            	}
            }        
        	updateEsd((EsdUpdatedMsg)msg);
  	      	status = true;
  	      	
            if (rmLog.isEnabled( DEBUG)) {
    	    	traceStr = new StringBuffer("After Updating ESD id ");
            	traceStr.append(msg.getEsdId());
            	rmLog.debug(traceStr.toString());
            	ESD esd = getEsdObject(msg.getEsdId());
            	if (esd.getESDType() != 1) {
            		esd.printOrderOfResources();
            	}
            }
    		break;
        case 76:
            if (rmLog.isEnabled( DEBUG)) {
    	    	traceStr = new StringBuffer("Before esds Updated ");
            	rmLog.debug(traceStr.toString());
            }        
    		updateEsds((EsdsUpdatedMsg)msg);
  	      	status = true;
            if (rmLog.isEnabled( DEBUG)) {
    	    	traceStr = new StringBuffer("After esds Updated ");
            	rmLog.debug(traceStr.toString());
            }
    		break;
      }
    } finally {
			((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(status);
			// The remote lock is released whether or not the handler threw. status is true only if
			// the handler returned normally, and the full configuration is logged after each
			// message.
			printConfigInfo();
		} 
  } //processEsdMsg

  public AgentData getAgentData(String rsrcId) {
	  try {
		  DBIAQConfiguration dbc = dbConn.getDB();
		  return dbc.getAgentData(rsrcId);
	  }
	  catch (SQLException sqle) {
      	  rmLog.debug("Unable to getAgentData, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getAgentData, ConfigNotFoundException: " + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }
  }
  
  public AgentData[] getAllAgentData() {
	  Object obj = null;
	  try {
		DBIAQConfiguration dbc = dbConn.getDB();
        obj = dbc.getAllAgents();
        return (AgentData[])obj;
      }
      catch (SQLException sqle) {
      	  rmLog.debug("Unable to getAllAgentData, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getAllAgentData, ConfigNotFoundException:" + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }  
  }
  
  public TeamData getTeamData(int id) {
	  try {
	  	DBIAQConfiguration dbc = dbConn.getDB();
        return dbc.getTeamData(id);
      }
      catch (SQLException sqle) {
      	  rmLog.debug("Unable to getTeamData, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getTeamData, ConfigNotFoundException:" + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }  
  }
  
  public EventServiceDeskData getEsdDataFromDir(int id)  {
	try {
		DBIAQConfiguration dbc = dbConn.getDB();
			// Data type 1 selects ESD records.
			GenericIAQData data = dbc.getData(1/*ESD type*/, id);
			if (data == null) {
				return null;
			}
			return (EventServiceDeskData)data;
	}
	catch (SQLException sqle) {
		rmLog.debug("Unable to getEsdDataFromDir, sqlException:" + sqle);
		rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
		return null; 
	}
	catch (ConfigNotFoundException ce) {
		rmLog.debug("Unable to getEsdDataFromDir, ConfigNotFoundException:" + ce);
		rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
		return null;
	}
  }

  public EventServiceDeskData[] getAllEsdData() {
  	  GenericIAQData[] data = null;
	  try {
		DBIAQConfiguration dbc = dbConn.getDB();
			data = dbc.getAllData(1/*ESD type*/);
			if (data == null) {
				return null;
			}
			EventServiceDeskData[] esds = new EventServiceDeskData[data.length];
			for (int i=0; i<data.length; i++) {
				esds[i] = (EventServiceDeskData)data[i]; 
			}
			return esds;

      }
      catch (SQLException sqle) {
      	  rmLog.debug("Unable to getAllEsdData, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getAllEsdData, ConfigNotFoundException:" + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }
  }  
  
  public ArrayList getAllSortedRes() {
  	  try {
			DBIAQConfiguration dbc = dbConn.getDB();
			return dbc.getAllSortedCRS30Res();

      }
      catch (SQLException sqle) {
      	  rmLog.debug("Unable to getAgentsForEsd, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getAgentsForEsd, ConfigNotFoundException:" + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }
  }
  
  public ArrayList getAgentsForEsd(EventServiceDeskData esdData) {
  	// A null sorted list is passed on to the database layer as is.
  	return getAgentsForEsd(esdData, null);
  }

  public ArrayList getAgentsForEsd(EventServiceDeskData esdData, 
  								   ArrayList allSortedRes) {
  	try {
		DBIAQConfiguration dbc = dbConn.getDB();
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("RsrcMgr:getAgentsForEsd: orderedExprs ");
		}
		CSQBean_crs30 csqbean = new CSQBean_crs30(esdData);
		return dbc.evaluateExpressionOrdered(csqbean,
                                             esdData.getResourceSelectionCriteria(),
                                             allSortedRes);

      }
      catch (SQLException sqle) {
      	  rmLog.debug("Unable to getAgentsForEsd, sqlException:" + sqle);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), sqle});
      	  return null;
      }
      catch (ConfigNotFoundException ce) {
      	  rmLog.debug("Unable to getAgentsForEsd, ConfigNotFoundException:" + ce);
      	  rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), ce});
          return null;
      }
  }
  
  /**
  * Method to get the InterruptExecutor service.
  */
  public Executor getInterruptExecutor()
  {
    return interruptExecutor;
  }
  
  /**
  * return the list of CTIPort items currently being tracked.
  */
  public String getCtiPortsStr()
  {
    String portsStr = "";
    // The result lists every port's string form, each followed by a space.
    Iterator ports = new UnmodifiableIterator(ctiPortsList.values().iterator());
    while (ports.hasNext())
    {
      portsStr += ((CTIPort)ports.next()) + " ";
    }

    return (portsStr);
  }

  /**
   * This method returns a String for the specified cause
   * of the Session cancellation.
   * If the cause is invalid, this method automatically
   * returns "INVALID".
   */
  public static String getSessionCancelledCauseStr(int cause) {
    // Any value outside -1 to 7 maps to "INVALID", the same as -1.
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

  /**
   * Method used to initialize and add my watchers (listeners)
   * on all of the Agent objects in the rsrc table.
   * Used as part of the MIVR/RM initialization.
   */
  public void addObserversToAgtDevices()
  {
    Agent agt = null;
    Iterator it = rsrcTable.values().iterator();
    while (it.hasNext()) {
      agt = (Agent)it.next();
      // Addresses are registered only for agents whose state is not 1.
      if (agt.getState() != 1) {
        RIMgr.instance().initAddr(agt.getIaqExtension(), agt.getID());
      }
    }
  }

  /**
   * Attempts to find in the waiting queue of the associated Esd 
   * a Resource(agent) that is able to handle the specified Contact Instance.
   *
   * @param contact The contact to be serviced
   *	
   */

  public void allocateAvailableRsrc(Contact contact)
  {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.allocateAvailableRsrc(");
			traceStr
				.append(contact.getICDContactID())
				.append(" [")
				.append(contact.getICDContactIDStr())
				.append("])");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    CallContact cct = (CallContact)contact;
    final Vector esds =  cct.getESDs();
    Resource rsrc  = null;
    int esd= -1;
    ESD esdObj = null;
    for (int i = 0; i < esds.size(); i++)
    {
      esd = ((Integer)esds.elementAt(i)).intValue();
      esdObj = instance().getEsdObject(esd);
      if (esdObj == null) return;
      rsrc = esdObj.allocateAvailableResource(contact);
      if (rsrc != null) {
          final Resource agent = rsrc;
          final Contact ct = contact;
          final int esdID = esd;
	  	  final com.cisco.contact.Contact appContact = contact.getAppContact();
  		  final ApplicationTask appTask = appContact.getTask();
  		  if (appTask == null) {
  		  	if (rmLog != null && rmLog.isEnabled(DEBUG))  {
	      		StringBuffer traceStr = new StringBuffer("ApplicationTask returned null. ");
    			traceStr.append("Hence returning from allocateAvailableRsrc method");
    			rmLog.debug(traceStr.toString());
    		}
  		  	return; // no task to interrupt
  		  }

  		  //
  		  // Hand the interruption of the Application task to the interrupt executor.
  		  //
  		  while(true) {
  		  	if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    			StringBuffer traceStr = new StringBuffer("Task: ");
    			traceStr.append(appTask.getTask().getID())
    					.append(" Ready to interrupt the Application task. ")
    					.append("[Resource = "+cct.getAllocatedResource().getID()+", ")
    					.append("Selected Esd = "+esdID+", ")
    					.append("Contact = "+ct.getICDContactIDStr()+"]");
    			rmLog.debug(traceStr.toString());
    		  }

	      	  try {
	      	  	// The interrupt is handed to interruptExecutor rather than run on the caller's
	      	  	// thread. The outer loop retries only when execute itself is interrupted while
	      	  	// waiting to accept the job.
	      	  	instance().getInterruptExecutor().execute(
	      	  										"INTERRUPT_RSRC_AVAIL",
													new Runnable() {
														public void run() {
															//
															// Interrupt the Application task.
															//
															while(true) {
													          	if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    																StringBuffer traceStr = new StringBuffer("Task: ");
												    			    traceStr.append(appTask.getTask().getID())
																			.append(" Start interrupting the task. " );
												    			    rmLog.debug(traceStr.toString());
    															}
    															try {
    															    // The inner loop retries on InterruptedException,
    															    // stops quietly when the task has already ended, and
    															    // stops for good after any other exception.
    															    appTask.interrupt(new ResourceAvailableInterruption(esdID, agent));
         	  	  												if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    																StringBuffer traceStr = new StringBuffer("Task: ");
												    			    traceStr.append(appTask.getTask().getID())
																			.append(" Interrupting the task has been successful.");
												    			    rmLog.debug(traceStr.toString());
												    			}
												    		    break;
              											} catch (InterruptedException e) {
         	  	  												//
	         	  	  										// This thread was interrupted while
    		     			  								// attempting to interrupt the app task;
    		     			  								// try again.
    		     			  								if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    																StringBuffer traceStr = new StringBuffer("Task: ");
												    			    traceStr.append(appTask.getTask().getID())
										    			    			.append(" Interrupt attempt failed b/c another thread has interrupted this thread: ")
																			.append(e.toString())
																			.append("... Try to re-interrupt the task.");
												    			    rmLog.debug(traceStr.toString());
												    			}
    		     			  									continue;			
              											} catch (ApplicationTaskInactiveException e) {
         	  	  												//
	         	  	  										// Attempting to interrupt an inactive task.
         	  	  											// This is a best effort service, hence just return.
    		     			  								if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    																StringBuffer traceStr = new StringBuffer("Task: ");
												    			    traceStr.append(appTask.getTask().getID())
										    			    			.append(" Stop trying to interrupt the task b/c it has terminated: ")
																			.append(e.toString());
												    			    rmLog.debug(traceStr.toString());
												    			}
    		     			  							      	break;
              											} catch (Exception e) {
    		     			  								//
    		     			  								// All other exceptions are not expected. Assume that the
         	  	  										// task is not responding and release the resource to
         	  	  										// avoid resource leak.
         	  	  										if (rmLog != null) {
		     			  									// For unexpected failures the allocated agent's
		     			  									// session is cancelled with
		     			  									// SESSION_CANCELLED_CAUSE_OTHER. This goes through
		     			  									// the message queue, so the agent is returned
		     			  									// asynchronously.
		     			  									rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{getModuleInfo(), e});
		     			  								}
    		     			  							      
    		     			  							      	if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    																StringBuffer traceStr = new StringBuffer("Task: ");
												    			    traceStr.append(appTask.getTask().getID())
										    			    			.append(" Release agent: " + agent + " to the resource pool b/c ")
										    			    			.append("the task could not be interrupted: ")
																			.append(e.toString());
												    			    rmLog.debug(traceStr.toString());
												    			}
    		     			  							      	
    		     			  							      	//
    		     			  							      	// Place the agent back on the waiting queue.
    		     			  							      	instance().cancelSession(agent, ct, SESSION_CANCELLED_CAUSE_OTHER);
        	  	  										}
        	  	  										break;
        	  	  									} 
        	  	  								}
													}
													);
	      	  	// Leaves the retry loop as soon as the executor has accepted the job. The
	      	  	// interrupt itself runs later on an executor thread.
	      	  	break;
	      	  } catch (InterruptedException e) {
	      	  	//
				// Interrupt received while waiting for
				// the execute method to return.
				if (rmLog != null && rmLog.isEnabled(DEBUG))  {
    				StringBuffer traceStr = new StringBuffer("Task: ");
			    	traceStr.append(appTask.getTask().getID())
			    			.append(" Can't get the Executor to run the task to interrupt the Application Task: ")
							.append(e.toString())
							.append("... Try to re-interrupt the task.");
			    	rmLog.debug(traceStr.toString());
			    }
      		  }
    	  } //while
		} //if
    } //for
  } // allocateAvailableRsrc

  
  /**
   * To increment the number of logged-in resources in RmCm.
   */
  public void incrementLoggedInRsrcs(){
  	numLoggedInRsrcs++;
    if (rmLog.isEnabled( XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("RsrcMgr.incrementLoggedInRsrcs() ");
		traceStr.append("RsrcMgr.numLoggedInRsrcs = ").append(numLoggedInRsrcs);
		rmLog.debug(XDEBUG, traceStr.toString());
	}
  }
  
  /**
   * To decrement the number of logged-in resources in RmCm.
   */
  public void decrementLoggedInRsrcs(){
  	numLoggedInRsrcs--;
    if (rmLog.isEnabled( XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("RsrcMgr.decrementLoggedInRsrcs() ");
		traceStr.append("RsrcMgr.numLoggedInRsrcs = ").append(numLoggedInRsrcs);
		rmLog.debug(XDEBUG, traceStr.toString());
	}	
  }
  
  /**
   * To return the current number of logged-in resources in RmCm.
   */
  public int getNumLoggedInResources(){
  	return numLoggedInRsrcs;
  }
  
  /**
   * To check if the number of logged-in resources exceeds the limit in RmCm.
   */
  public boolean exceededLoggedInLimit(String agentId) {
  	if (numLoggedInRsrcs >= MAX_LOGGED_IN_RESOURCES) {
    	Agent ag = (Agent) rsrcTable.get(agentId);
    	if (ag.getState() != 1) {
     	return false;
    	}
    	return true;
  	}
  	return false;	
  }

  /**
   * Adds an Esd to the resource manager database. 	
   */
  private void addEsd(EsdAddedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.addEsd(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    addEsd(msg.getEsdData(), msg.getAgentData(), msg.getAgentList(), msg.getKeys());
  } //addEsd

  /**
   * Deletes an Esd from the resource manager database. 	
   */
  private void deleteEsd(EsdDeletedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteEsd(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } 	
    // The ESD leaves esdTable first. Its available-resource list and every contact queue are then
    // detached from the shared mesh groups, and its team membership is removed using the ESD id in
    // string form with member type 2.
    Object obj = esdTable.remove(new Integer(msg.getEsdId()));
    if (obj != null) {
      ESD esd = (ESD)obj;
      esd.removeAllRsrcs();
      MeshListRef arl  = esd.getAvailableRsrcList();
      resourceMeshListGroup.removeSubMeshList(arl);
      MeshListRef [] ct_queues = esd.getContactQueues();
      for (int i = 0; i < ct_queues.length; i++) {
      	contactMeshListGroup.removeSubMeshList(ct_queues[i]);
      }
      esdNameToIdTable.remove(esd.getName().toUpperCase());
      // if the ESD is in the teamMgr in RmCm, remove it.
      teamMgr.deleteMember(Integer.toString(esd.getID()), false, null, 2);
      SubsystemRmCm.getEventQueue().postEvent(new EsdDeletedEvent((ESD)obj, msg.getAgentList(), msg.getKeys()));
    }
  } //deleteEsd

  /**
   * Update an ESD in the resource manager database. 	
   */
  private void updateEsd(EsdUpdatedMsg msg) { 
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.updateEsd(");
      traceStr.append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    EventServiceDeskData esdData = msg.getEsdData(); 
    Integer esdIdInt = new Integer(msg.getEsdId()); 
    EsdResourceInfo esdInfo = msg.getAgentData();
    updateEsdData(esdIdInt, esdData, esdInfo, msg.getAgentList(), msg.getKeys());
  }

  private void updateEsdData(Integer esdIdInt, EventServiceDeskData esdData, 
                             EsdResourceInfo esdInfo, String[] agtList, Hashtable keys) { 
    ESD esd = (ESD)esdTable.get(esdIdInt);	
    if (esd != null) {
      String oldName = esd.getName();
      String newName = esdData.getDescName();
      // A rename that only changes letter case leaves the mapping alone, since lookups are done in
      // upper case anyway.
      if (!oldName.equalsIgnoreCase(newName)) {
        esdNameToIdTable.remove(oldName.toUpperCase());
        esdNameToIdTable.put(newName.toUpperCase(), esdIdInt);
      }
      // The resource list is read before updateEsd runs, so the modified event is built with the
      // list obtained ahead of the change.
      Vector origRsrcList = esd.getRsrcIDs();
      esd.updateEsd(esdData, esdInfo);
      SubsystemRmCm.getEventQueue().postEvent(
        new EsdModifiedEvent(esd, origRsrcList, 
          esdData, esdInfo.getAgentData(), agtList, keys));
    }
  }
  
  /**
   * Update the ESDs in the resource manager database. 	
   */
	private void updateEsds(EsdsUpdatedMsg msg){
		if (rmLog.isEnabled( XDEBUG)) {
		  	StringBuffer traceStr = new StringBuffer("RsrcMgr.updateEsds");
      		rmLog.debug(XDEBUG, traceStr.toString());
      	}
      	
      	// Reskills are posted to their agents before any ESD is updated. Ids that are not Agents
      	// in rsrcTable are skipped.
      	ReskillData[] reskill_list = msg.getReskillList();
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
      	
      	EsdData[] esd_list = msg.getEsdList();
      	if (esd_list != null) {
			for (int i=0; i<esd_list.length; i++) {
				EsdData esd_data = esd_list[i];
				EventServiceDeskData esdData = esd_data.getCSQData();
		    	Integer esdIdInt = new Integer(esdData.getID());
		    	EsdResourceInfo esdInfo = esd_data.getCSQInfo();
		    	// Per-ESD updates pass no agent list or keys; only the batch event below carries
		    	// them. ESD ids not in esdTable are skipped by updateEsdData.
		    	updateEsdData(esdIdInt, esdData, esdInfo, null, null);
	    	}
      	}  
      	
  		SubsystemRmCm.getEventQueue().postEvent(new EsdsModifiedEvent(esd_list, msg.getAgentList(), msg.getKeys()));
  	}

 protected void updateRsrcs(ArrayList rsrcs, Hashtable keys) {
  	Agent agents[] = new Agent[rsrcs.size()];
  	AgentData agtData[] = new AgentData[rsrcs.size()];
	if (rmLog.isEnabled( XDEBUG)) {
	  StringBuffer traceStr = new StringBuffer("RsrcMgr.updateRsrcs");
	  rmLog.debug(XDEBUG, traceStr.toString());
	}
  	for (int i=0; i<rsrcs.size(); i++){
  		// Ids not in rsrcTable leave null slots in both arrays, and the batch event is still
  		// posted with those nulls.
  		agents[i] = (Agent) rsrcTable.get(rsrcs.get(i));
    	if (agents[i] != null) {
      	  agtData[i] = instance().getAgentData(
      					(String)rsrcs.get(i));
  		  agents[i].update(agtData[i]);
    	}
  	}
  	SubsystemRmCm.getEventQueue().postEvent(new RsrcsModifiedEvent(agents, keys));
  } 	

 
  /**
   * Adds some Resources to the resource manager database. 	
   */
 protected void addRsrcs(ArrayList rsrcs, Hashtable keys) {
  	Agent agents[] = new Agent[rsrcs.size()];
	if (rmLog.isEnabled( XDEBUG)) {
	  StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrcs");
	  rmLog.debug(XDEBUG, traceStr.toString());
	}
  	for (int i=0; i<rsrcs.size(); i++){
    	String rsrcID = (String)rsrcs.get(i);
    	// Keys are withheld and per-agent events are suppressed, so listeners see one
    	// RsrcsAddedEvent carrying the keys.
    	addRsrc(getAgentData(rsrcID), null/*keys*/, false);
  		agents[i] = (Agent)rsrcTable.get(rsrcID);
  	}
  	SubsystemRmCm.getEventQueue().postEvent(new RsrcsAddedEvent(agents, keys));
  } 	

  /**
   * This method marks the specified resources as deleted and removes
   * them from their team in the TeamMgr. The resources stay in the
   * rsrcTable and in other modules like ESD.
   */
  protected void deleteRsrcs(ArrayList rsrcs, Hashtable keys)
  {
	if (rmLog.isEnabled( XDEBUG)) {
	  StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteRsrcs");
	  rmLog.debug(XDEBUG, traceStr.toString());
	}
	Agent agents[] = new Agent[rsrcs.size()];
    for (int i=0; i<rsrcs.size(); i++)
    {
      // Deleted agents stay in rsrcTable and are only marked. Unknown ids give null entries in the
      // event array.
      Agent agent = (Agent)rsrcTable.get(rsrcs.get(i));
      if (agent != null) {
        agent.markDeleted();
        teamMgr.deleteMember(agent.getID(), agent.isSupervisor(),
                             agent.getAgentTeam(), 1);
      }
      agents[i] = agent;
    }
    SubsystemRmCm.getEventQueue().postEvent(new RsrcsDeletedEvent(agents, keys));
  } //deleteRsrcs

  private void initWrapupTimerCD()
  {
    // Creates the daemon only once; destroyWrapupTimerCD clears it so a later init builds a new
    // one.
    if (wrapupTimerCD == null)
    {
      wrapupTimerCD = new ClockDaemon("WRAPUPTIMER", rmLog);
      wrapupTimerCD.restart();
    }
    if (rmLog.isEnabled( DEBUG))
    {
      rmLog.debug("Initialized Wrapup Timer ClockDaemon thread");
    }
  } // initWrapupTimerCD()

  private void destroyWrapupTimerCD()
  {
    if (rmLog.isEnabled( DEBUG))
    {
      rmLog.debug("Shutdown Wrapup Timer ClockDaemon thread");
    }
    if (wrapupTimerCD != null)
    {
      wrapupTimerCD.getThread();
      wrapupTimerCD.shutDown();
      wrapupTimerCD = null;
    } 
  } // destroyWrapupTimerCD()

  /**
   * Create the Remote Object and register it in the local service context.
   */
  private void initAdminRemoteObj()
  throws WFSubsystemException {

    try {
      remoteRsrcMgr = new RemoteRsrcMgrImpl(rmLog);
      // The remote object is registered in the local service context under this class's full name.
      Cluster.getCluster().getLocalService().getContext()
                  .put("com.cisco.wf.subsystems.rmcm.RsrcMgr", remoteRsrcMgr);
    }
    catch (Exception e) {
      rmcmLog.log("ModuleRunTimeFailure",
                  new Object[]{SubsystemRmCm.instance().getInfo(),
                  e, "RMI initialization failed"});
      // An RMI setup failure aborts init, before any queue or thread is created.
      throw new WFSubsystemException(
          "RMI initialization failed in RsrcMgr", e);
    }
  }

  private void readConfigInfo()
    throws SQLException, ConfigNotFoundException
  {
  	if (rmLog.isEnabled( DEBUG)) {
  		rmLog.debug("RsrcMgr.readConfigInfo() begin");
  	}
  	String fullName = null;
  	String rsrcId  = null;
  	String iaqExtn = null;
  	Agent agent=null;
  	boolean isMasterEngine;
  	
	  // Set up a connection with the database
	  DBIAQConfiguration dbc = dbConn.init();
	  
	  // A separate database connection for the DB sync
          DBIAQConfiguration dbcSync = dbConnSync.init();

  	// add agent teams
  	GenericIAQData[] teamData = dbc.getAllData(6/*Team type*/);
  	// Teams are loaded before agents, since addRsrc below assigns each agent to a team by ID.
  	if (teamData != null) {
		for (int i=0; i<teamData.length; i++) {
			addAgentTeam((TeamData)teamData[i]);
		}
  	}
  	try {
		// Team 1 must exist. If no stored team supplied it, the database's default team is added;
		// failure here is logged and loading goes on.
		if (!teamMgr.isValidTeam(1)) {
		  	int defaultTeamID = dbc.getDefaultTeamID();
		  	TeamData defaultTeamData = dbc.getTeamData(defaultTeamID);
		  	addAgentTeam(defaultTeamData);
		}
	} catch (InterruptedException e) {
			rmLog.debug("Unable to create default team ID , InterruptedException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), e});
	} catch (ApplicationException e) {
			rmLog.debug("Unable to create default team ID, ApplicationException:" + e);
			rmLog.log("CAUGHT_EXCEPTION", new Object[]{getModuleInfo(), e});
	}
  
  	// Only call control type 0 on the master engine syncs resources here. A failed sync is logged
  	// and leaves lastSyncDone backdated, so the periodic loop retries at once.
  	if ( SubsystemRmCm.instance().getCallControlType() == 0) {
		isMasterEngine = Cluster.getCluster().getLocalService().isMaster();
		if (isMasterEngine == true) {
	  		try {
				dbcSync.dbSyncResources();
			
				// Update the lastSyncDone parameter from readConfigInfo only
				// if the sync was successful.
				lastSyncDone = (new Date()).getTime();
				rmLog.debug("--Last sync done at " + (new Date(lastSyncDone)).toString());

			} catch (OutOfMemoryError x) {
				throw x;
			} catch (StackOverflowError x) {
				throw x;
			} catch (ThreadDeath x) {
				throw x;
    		} catch (Throwable x) {
    			rmLog.debug("Unable to sync all resources in readConfigInfo , Exception: " + x);
        		rmLog.log("ENCOUNTERS_THROWABLE", new Object[]{getModuleInfo(),
                "CONFIG", x});
    		}
		}
	}
	  	
	  //add all Resources
	  AgentData[] agentData = dbc.getAllAgents();
	  // Agents are added before ESDs because addEsd looks each resource up in rsrcTable.
	  if (agentData != null) {
	  	for (int i=0; i<agentData.length; i++) {
	  		addRsrc(agentData[i], null, true);
	  	}
	  }
	  
	  //add all ESDs
	  GenericIAQData[] esds=null;

	  ESD esd=null;
	  String esdName = null;
	  String rsCriteria= null;
	  String eqCriteria=null;
	  EventServiceDeskData esdData=null;
	  EsdResourceInfo esdRsrcInfo=null;

	  esds = dbc.getAllData(1/*ESD type*/);
	  if (esds != null) {
		// Each pair holds an ESD and the agents matching it. The agents are sorted by that ESD's
		// selection criteria before the ESD is built.
		ArrayList csqResList = CSQMatcher_crs30.matchAllResToAllCSQ(agentData, esds);
        for (int i=0; i< csqResList.size(); i++){
          Object[] pair = (Object[])csqResList.get(i);
          esdData = (EventServiceDeskData) pair[0];
          ArrayList agents = (ArrayList)pair[1];             
          AgentData[] aarray = new AgentData[agents.size()];
            agents.toArray(aarray);
            CSQBean_crs30 csqbean = new CSQBean_crs30(esdData);
            ArrayList agentDataList = dbc.sortBySelectionCrit(aarray, csqbean);
            esdRsrcInfo = new EsdResourceInfo(
                        ((EventServiceDeskData)esdData).getResourceSelectionCriteria(),
                                       agentDataList);
            addEsd(esdData, esdRsrcInfo, null/*agtList*/, null/*keys*/);
        }
	  }
	  // Supervisors
	  try {
	  		// A supervisor load failure is logged and does not abort the configuration read.
	  		ArrayList superList = dbc.readAllDetailInRmonHome(false);
			 if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("RsrcMgr.readConfigInfo() RmonHome.readAllDetail returns");
            }
			getAllRmonUser(superList);
	  }catch(Exception e) {
	  	rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{"RsrcMgr::readConfigInfo: readAllDetail from DB", e});
	  }
	  
    try {
    	abrs = readABRSetting(dbc);
    } catch (Exception e) {
    	if (rmLog.isEnabled(DEBUG)) {
    		rmLog.debug("Error reading Agent Based Routing Setting: " + e);
    	}
    	// When the setting cannot be read, a default ABRSetting is used, so abrs is non-null after
    	// this method completes.
    	abrs = new ABRSetting();
    }		  
	  
  	if (rmLog.isEnabled( DEBUG)) {
  		rmLog.debug("RsrcMgr.readConfigInfo() completed: "
						+ " #agent=" + (agentData != null ? agentData.length : -1)
						+ " #ESD=" + (esds != null ? esds.length : -1)
						+ " Agent Based Routing Setting=" + abrs);
  	}
  } // readConfigInfo()
  
  private void synchronizeDataPeriodically() {
	boolean isMasterEngine = false; 
        rmLog.debug("RsrcMgr: synchronizeDataPeriodically()");
		DBIAQConfiguration dbc = null;

  	while(true) {
  		// A sync runs only once SYNC_INTERVAL has passed since the last successful sync. For
  		// example, a sync that ends at minute 2 sets lastSyncDone to minute 2, so the next one
  		// runs on the first wake at or after minute 12.
  		if(((new Date()).getTime() - lastSyncDone) >= SYNC_INTERVAL) {	
			rmLog.debug("--Last sync done at " + (new Date(lastSyncDone)).toString());
	  		isMasterEngine = Cluster.getCluster().getLocalService().isMaster();
			rmLog.debug("the master-secondary status of this Engine is = " + isMasterEngine);
	  		// Only the master engine syncs. A non-master leaves lastSyncDone untouched, so if it
	  		// later becomes master it syncs on its next wake.
	  		if (isMasterEngine == true) {
	    		Vector updatedAgents = null;
	    		try {
				rmLog.debug("--# Start Sync data inside RsrcMgr.configReaderSyncer");
                                dbc = dbConnSync.getDB(); 

				dbc.dbSyncResources();
				
				// This forces the lastSyncDone to be 
				// updated in case the dbSyncResources()
				// takes a long time to execute.
				lastSyncDone = (new Date()).getTime();

				rmLog.debug("--# End Sync data inside RsrcMgr.configReaderSyncer");
				dbc.readAllDetailInRmonHome(true);

	    		}
            catch (OutOfMemoryError x) {
                throw x;
            }
            catch (StackOverflowError x) {
                throw x;
            }
            catch (ThreadDeath x) {
                throw x;
            } catch (Throwable x) {
	        	rmLog.log("ENCOUNTERS_THROWABLE", new Object[]{getModuleInfo(),
	            	"CONFIG", x});
	    	}
		  }
		}
                // The subsystem state is checked after every pass. States 4 and 5 end the loop,
                // which lets the config thread run to completion and clear configReaderSyncer.
                if(SubsystemRmCm.instance().getState() == 4 ||
                   SubsystemRmCm.instance().getState() == 5) {
                   rmLog.debug("Subsystem is shutting down so just return");
                   return;
                }
                // wait for the next SYNC_INTERVAL sync time,
                // either until notified or timed out
	    synchronized (this) {
		    try {
                // Shares this object's monitor with online(), whose notify() cuts the wait short.
                // The loop then re-checks the elapsed time, so an early wake only starts a sync if
                // the interval has already passed.
                wait(SYNC_INTERVAL);
			} catch (InterruptedException ie) {
                // An interrupt outside states 4 and 5 is treated like a timeout and the loop goes
                // on. destroy() interrupts this thread, but that ends the thread only if the state
                // has already moved to 4 or 5.
                if(SubsystemRmCm.instance().getState() == 4 ||
                   SubsystemRmCm.instance().getState() == 5) {
                   rmLog.debug("Subsystem is shutting down so just return when got InterruptedException");
                   return;
                }
				rmLog.debug("SYNC_INTERVAL Timeout ");
			}
	   	}
  	}	
  } // synchronizeDataPeriodically
  
  /**
  * Returns an array of values which represents the number
  * of contacts in each priority queue summed over all
  * ESD objects.
  */
  public int[] getTotalContactsAtAllPriorities()
  {
    // Slots 1 to 10 hold priorities 1 to 10, and slot 0 stays 0. For example, two ESDs with 3 and
    // 2 contacts at priority 5 give 5 in slot 5.
    int [] totalContactsAtAllPriorities =
      new int [11];

    ESD esd = null;
    Iterator it = esdTable.values().iterator();
    while (it.hasNext()) {
      //Get the esd object stored in the hash
      esd = (ESD) it.next();
      int[] esdContacts = esd.getNumContactsAtAllPriorities();
      //Dont include extra element 0 in esdContacts array
      //and in totalContactsAtAllPriorities array.
      for (int i=1; i<=10; i++)
      {
        totalContactsAtAllPriorities[i] += esdContacts[i];
      }
    }
    if (rmLog.isEnabled( DEBUG)) {
      StringBuffer traceStr = new StringBuffer("The total calls at various priorities are: ")
		.append(Arrays.toString(totalContactsAtAllPriorities));
      rmLog.debug(traceStr.toString());
    }
    return totalContactsAtAllPriorities;
  } //getTotalContactsAtAllPriorities  

  // this will interrupt all the ongoing monitoring session and 
  // stop start any new monitoring session for agent AND
  // also terminate all the 'stuck' contacts waiting for
  // monitoring which in some cases never times out 
  //
  public void interruptAllmonitoring(VoipServerDownMsg downEvent)
  {
    if ( rmLog.isEnabled( DEBUG) )
    {
      rmLog.debug("starting RsrcMgr.interruptAllmonitoring");
    }
    
    Iterator it = null;
    // Waiting monitoring contacts are stopped only when the event reports the server out of
    // service. Monitoring sessions of agents not in state 1 are stopped on every call.
    if ( downEvent.isOutofService() )
    {	
        // cleanup all contact which are 'stuck' and waiting in queue   
        // on all the ESD's for the start of monitoring session with agent.
	ESD esd = null;
	it = esdTable.values().iterator();
	while (it.hasNext()) {
    	    esd = (ESD) it.next();
	    if ( rmLog.isEnabled( DEBUG)) {
    		rmLog.debug("calling esd.stopAllMonitoringContacts() on ESD name="+esd.getName()+" esd Id="+esd.getID());
	    }	
    	    esd.stopAllMonitoringContacts(); 
    	}
    }
    
    // cleanup all monitor session for every resource
	Resource rsrc = null;	
	it = rsrcTable.values().iterator();
	while (it.hasNext()) {
		rsrc = (Resource) it.next();
		
		if ( rsrc instanceof Agent ) {
			if (rsrc.getState() != 1) {
		        if ( rmLog.isEnabled( DEBUG)) {
    	    		StringBuffer traceStr = 
			      new StringBuffer("calling agent.stopAllMonitoringContacts Resource: ").append(rsrc.getID());
			    traceStr.append(" Auto-Avail:").append(((Agent)rsrc).getAutoAvail());
			    traceStr.append(" RsrcGroup-ID:").append(rsrc.getRsrcGroupID());
	                  rmLog.debug(traceStr.toString());
    	        }
				((Agent)rsrc).stopAllMonitoringContacts(downEvent); 
		    }	
						
		}
	}
    
    if ( rmLog.isEnabled( DEBUG) )
    {
      rmLog.debug("Done RsrcMgr.interruptAllmonitoring");
    }
   } //interruptAllmonitoring

  /**
   * Logs each ESD with its resource order as "id#order;" and each resource with its ESD order.
   * Called after every ESD and team change.
   */
  private void printConfigInfo()
  {
        Iterator rsrcIt = null;
	ESD esd=null;
	String rsrcOrder="";
	String rsrcName=null;
	Iterator it = esdTable.values().iterator();
        while (it.hasNext())
	{
	  esd = (ESD) it.next();		
		
	  rsrcIt = esd.getAllResourceOrderPairs();
	  rsrcOrder="";
	  while (rsrcIt.hasNext()){
	      ESD.RsrcOrderPair x = (ESD.RsrcOrderPair)rsrcIt.next();
			rsrcName = x.getId();
			int order = x.getOrder();
			rsrcOrder = rsrcOrder+rsrcName+"#"+order+";";
	  }

	  rmLog.log(
	    "ESD_CONFIG_INFO",
	    new Object[] {getModuleInfo(),
	                  esd,
	                  esd.getRsrcSelectionCriteria(),
	                  esd.getContactQueuingCriteria(),
                          (new Boolean(esd.getAutoWork())).toString(),
                          rsrcOrder
	                  });
	
        }
		
	Resource rsrc = null;
        Iterator esdsIt = null;
	String esdOrder = "";
	it = rsrcTable.values().iterator();
        while (it.hasNext())
	{
	  rsrc = (Resource) it.next();	
	  
	  esdsIt = rsrc.getAllEsdOrderPairs();
	  esdOrder="";
	  while (esdsIt.hasNext()){
	      Resource.EsdOrderPair y = (Resource.EsdOrderPair)esdsIt.next();
			int esdID = y.getId();
			int order = y.getOrder();
			esdOrder = esdOrder+"(ESD:"+esdID+" Order:"+order+")";
	  }
		
	  rmLog.log(
	    "RESOURCE_CONFIG_INFO",
	    new Object[] {getModuleInfo(),
	                  rsrc,
	                  esdOrder
	                  });
          if ( rsrc instanceof Agent ) {	
	      if (rmLog.isEnabled( DEBUG)) {
    	            StringBuffer traceStr = new StringBuffer("Resource: ")
					.append(rsrc.getID())
					.append(" Auto-Avail:").append(((Agent)rsrc).getAutoAvail())
					.append(" RsrcGroup-ID:").append(rsrc.getRsrcGroupID());
	            rmLog.debug(traceStr.toString());
    	      }
          }
	} //while 
  } //printConfigInfo

  /**
   * Adds an ESD and its ResourceInfo data to the resource manager database. 	
   */
  private void addEsd(EventServiceDeskData esdData, EsdResourceInfo rsrcInfo, 
                      String[] agtList, Hashtable keys) {
    AgentData[] agentData = rsrcInfo.getAgentData();	
	
    ESD esd=null;
    String esdName = null;
    String rsCriteria= null;
    String eqCriteria=null;
    boolean autoWork = false;
    String rsrcId = null;
    int serviceLevel = 0;
    String namePromptPath = null;
    int wrapupTime  = 0;
     
    int esdId = esdData.getID();
    int recordID = esdData.getRecordID();
    int esdType = esdData.getQueueType();
    esdName = esdData.getDescName();
    rsCriteria = esdData.getResourceSelectionCriteria();
    eqCriteria = esdData.getQueueAlgorithm();
    autoWork = esdData.getAutoWork();
    serviceLevel = esdData.getServiceLevel();
    namePromptPath = esdData.getPrompt(); 
    wrapupTime = esdData.getWrapUpTime();
      
    esd = new ESD(esdName, esdId, esdType, recordID, rsCriteria,
                  eqCriteria, autoWork, serviceLevel, namePromptPath,
                  wrapupTime);
    MeshListRef arl  = esd.getAvailableRsrcList();
    Integer esdIdInt = new Integer(esdId);
    // The ESD is put into both tables before its resources are attached, so lookups by id and by
    // name work while resources are offered below. Names are keyed in upper case.
    esdTable.put(esdIdInt, esd);
    esdNameToIdTable.put(esdName.toUpperCase(), esdIdInt);
	
    if (agentData != null) {	
      //add esd to mapping with its resource 
      for (int j=0; j<agentData.length; j++) {
      	rsrcId = agentData[j].getUserID();
      	int order = rsrcInfo.getOrder(rsrcId);
        if (rsrcTable.get(rsrcId) != null ||
      		addRsrc(agentData[j], null, true))
        {
          esd.addResource(rsrcId, order);

      	  Resource rsrc = (Resource)rsrcTable.get(rsrcId);
          rsrc.addEsd(esdId, order);

          // Offer the resource to a waiting contact, or queue it as available
	  if (rsrc.getState() == 3 && esdType == 0) {
                // Only a resource in state 3 on an ESD of type 0 is placed at once. It is first
                // offered to a waiting contact; if no contact takes it, it goes to the tail of
                // this ESD's available list.
                Contact ctOffered = ContactMgr.instance().offerResource(rsrc);
                if (ctOffered != null) {
                        //if contact is not null then allocate this agent to the contact.
			rsrc.availableAgentOffered(ctOffered);
                }
		else {		
		    instance().getResourceMeshListGroup().insertAtTail(rsrc, arl);
		}
            
    	  }
        }
      }
    } // if agentData != null
    SubsystemRmCm.getEventQueue().postEvent(new EsdAddedEvent(esd, esdData, agentData, agtList, keys));
  } // addEsd()

  /**
   * Adds a resource (agent) to the resource manager database,
   * or updates an existing one.
   *
   * Returns true when the resource was added or updated, false otherwise.
   */
 public boolean addRsrc(AgentData agentData, Hashtable keys, boolean bPostEvent) { 
    if (rmLog.isEnabled( XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrc(");
      traceStr.append(agentData.getUserID()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
	}
    // An existing agent with a non-empty pending IAQ extension is left as it is, and no event is
    // posted. Any other agent is created, or has its CSQs removed before being updated, so stale
    // criteria do not survive the update.
    Agent agent = (Agent)rsrcTable.get(agentData.getUserID());
    
    // Agent exists and is waiting for an extension update.
    if ((agent != null)&&((agent.getNewIaqExtension() != null)&&(agent.getNewIaqExtension().length() != 0)) ) {
        	if (rmLog.isEnabled( XDEBUG))
    		{ 
      			StringBuffer traceStr = new StringBuffer("RsrcMgr.addRsrc(");
      			traceStr.append(agentData.getUserID()).append(") - already exists in rsrcTable");
      			rmLog.debug(XDEBUG, traceStr.toString());
        	}
    }
    
    else{
    	
	  	String iaqExtn = agentData.getIAQExtension();
	  	if (agent == null)
	    	agent = Agent.newInstance(agentData.getFullName(), 
	            				agentData.getUserID(),
	            				agentData.getIAQExtension(), 
	            				agentData.getAutoAvailable(),
					    	    agentData.getNumericID(),
					    	    agentData.getResourceGroupID(),
			    				2 == agentData.getType(),
			    				agentData.getFirstName(),
			    				agentData.getLastName());
	  	else {
	  		// remove all CSQs first then update existing Agent with new criteria data
	  		agent.removeAllCSQs();
	    	agent.update(agentData);
	  	}
	  	// update the team membership and supervisor of info.
	  	teamMgr.updateAgentMember(agent, agentData.getPrimarySupervisorOf(), 
	  		agentData.getSecondarySupervisorOf(), agentData.getAssignedTeamID());
	  	
		  	// The table entry is replaced even for an existing agent. The extension mapping is
		  	// written only when the extension has no owner yet, so the first agent mapped to an
		  	// extension keeps it.
		  	rsrcTable.put(agentData.getUserID(), agent);
		  	String agentID = (String)RIMgr.instance().getResID(agentData.getIAQExtension());
			if (agentID == null) {
				RIMgr.instance().putExtnToResIDMapping(iaqExtn, agentData.getUserID());
			} else {
			 if(rmLog.isEnabled(DEBUG)) 
				rmLog.debug("Not invoking putExtnToResIDMapping because agentID: "+agentID+" exists in that table");
			}
	 	// Bulk paths pass false here and post one batch event of their own instead.
	 	if (bPostEvent)
            SubsystemRmCm.getEventQueue().postEvent(new RsrcAddedEvent(agent, keys));
        return (true);	
    }		  
  
      return (false);
  } //addRsrc

  /**
   * deletes a resource (agent) to the resource manager database. 	
   */
  protected boolean deleteRsrc(String rsrcId, Hashtable keys) {
    if (rmLog.isEnabled( XDEBUG)) {
    	StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteRsrc(");
      	traceStr.append(rsrcId).append(")");
      	rmLog.debug(XDEBUG, traceStr.toString());
	}
    // Secondary extensions are dropped even when the id is not in rsrcTable. In that case false is
    // returned and no event is posted.
    RIMgr.instance().removeAllSecExtnsForResID(rsrcId);

    Agent agent = (Agent)rsrcTable.get(rsrcId);
    if (agent != null) {
      // The agent no longer remains in its team; its CSQ info
      // in the TeamMgr module is not affected.
    agent.markDeleted();	
      teamMgr.deleteMember(agent.getID(), agent.isSupervisor(),
                           agent.getAgentTeam(), 1);
      SubsystemRmCm.getEventQueue().postEvent(new RsrcDeletedEvent(agent, keys));
      return true;
    }
    return false;
  } //deleteRsrc

  protected boolean modifyRsrc(AgentData agentData, Hashtable keys) {
    if (rmLog.isEnabled( XDEBUG))
     {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.modifyRsrc(");
      traceStr.append(agentData.getUserID()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
     }

    // An unknown agent returns false and posts no event.
    Agent agent = (Agent)rsrcTable.get(agentData.getUserID());
    if (agent != null)
    {
	  agent.update(agentData);
      // update the team membership and supervisor of info.
      teamMgr.updateAgentMember(agent, 
                                agentData.getPrimarySupervisorOf(), 
                                agentData.getSecondarySupervisorOf(),
                                agentData.getAssignedTeamID());
      SubsystemRmCm.getEventQueue().postEvent(new RsrcModifiedEvent(agent, keys));
      return true;
    }
    else {
      if (rmLog.isEnabled( XDEBUG)) {
             rmLog.debug(XDEBUG, "modifyRsrc() - agent object is null");
            }
      return false;
    }
  } //modifyRsrc
  
  public static String getModuleInfo() {
    return "RM component";
  }


  /**
   * This method is used to parse an AgentTeam-Related Event
   * posted to its queue, and to provide the requested
   * functionality.
   */
  public void processAgentTeamMsg(AgentTeamMsg msg) {
	boolean status = false;
	try {
  		// Handles ids 56 (add), 57 (delete) and 58 (update), with status taken from the TeamMgr
  		// result. Other ids release the lock with false.
  		switch(msg.getID()) {
    		case 56:
        		status = addAgentTeam(
        				((AgentTeamAddedMsg)msg).getTeamData());
   			    if (rmLog.isEnabled( XDEBUG)) {
			        StringBuffer traceStr = new StringBuffer("AgentTeam id ");
	        		traceStr.append(msg.getTeamId()).append(" added!");
	        		rmLog.debug(traceStr.toString());
	    		}        		
        		break;
        
    		case 57:
        		status = deleteAgentTeam(
        				(AgentTeamDeletedMsg)msg);
   			    if (rmLog.isEnabled( XDEBUG)) {
		           	StringBuffer traceStr = new StringBuffer("AgentTeam id ");
	    	       	traceStr.append(msg.getTeamId()).append(" deleted!");
	        		rmLog.debug(traceStr.toString());
	    		}
	    		break;
	    		
    		case 58:
	    		StringBuffer traceStr = null;		    		
   			    if (rmLog.isEnabled( DEBUG)) {
	            	traceStr = new StringBuffer("Before Updating AgentTeam id ");
            		traceStr.append(msg.getTeamId());
            		rmLog.debug(traceStr.toString());
            	}
        		status = updateAgentTeam(
        				(AgentTeamUpdatedMsg)msg);
			    if (rmLog.isEnabled( DEBUG)) {
		        	traceStr = new StringBuffer("After Updating AgentTeam id ");
            		traceStr.append(msg.getTeamId());
            		rmLog.debug(traceStr.toString());
            	}
			   	
    			break;
    	}
    	printConfigInfo();
	} finally {
		((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(status);
	}
  } //processAgentTeamMsg
  
  
  /**
   * Method that adds to the RsrcMgr's table of Agent Teams
   */
  public boolean addAgentTeam(TeamData teamData) {
	int teamID = teamData.getID();
    if (rmLog.isEnabled( DEBUG)) {
          rmLog.debug(DEBUG, "RsrcMgr.addAgentTeam: adding team id: " + teamID + "...");
    } 		    
    // The whole rsrcTable is passed so TeamMgr can resolve the agent and supervisor ids of the
    // team.
    return teamMgr.updateTeam(teamData.getID(), teamData.getDescName(), 
    						  teamData.getPrimarySupervisorID(),
    						  teamData.getSupervisorIdList(), 
                              teamData.getAgentIdList(),
                              teamData.getCSQIdList(), 
                              rsrcTable);  						  
  }

  /** 
   * method that deletes the Agent Team from the RsrcMgr's list
   * of Agent Teams.
   */
  private boolean deleteAgentTeam(AgentTeamDeletedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RsrcMgr.deleteAgentTeam(");
      traceStr.append(msg.getTeamId()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } 	    
    return teamMgr.deleteTeam(msg.getTeamId(), rsrcTable);	
  }

  /** 
   * method that updates the Agent Team from the RsrcMgr's list
   * of Agent Teams, i.e. its agents and supervisors.
   */
  private boolean updateAgentTeam(AgentTeamUpdatedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
    	StringBuffer traceStr = new StringBuffer("RsrcMgr.updateAgentTeam(");
      	traceStr.append(msg.getDescription()).append(")");
      	rmLog.debug(XDEBUG, traceStr.toString());
    } 	 
    TeamData teamData = msg.getTeamData(); 
    return teamMgr.updateTeam(msg.getTeamId(), teamData.getDescName(), 
    						  teamData.getPrimarySupervisorID(),
                              teamData.getSupervisorIdList(), 
                              teamData.getAgentIdList(),
                              teamData.getCSQIdList(), 
                              rsrcTable);
  } //updateAgentTeam

  /**
   * method that adds to the RsrcMgr's list of Applications.
   */
  public void processApplicationAddedMsg(ApplicationAddedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("Application ");
      traceStr.append(msg.getApplicationName())
          .append(" .processApplicationAddedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    // For application, port group and route point messages, the lock on the message is released
    // with true before the event is posted.
    SubsystemRmCm.getEventQueue().postEvent(
        new ApplicationAddedEvent(msg.getApplicationName(),
                                  msg.getApplicationID(),
                                  msg.getRPList(),
                                  msg.getKeys()));
  }

  
  /**
   * method that deletes the Application from the RsrcMgr's list
   * of Applications.
   */
  public void processApplicationDeletedMsg(ApplicationDeletedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("Application ");
      traceStr.append(msg.getApplicationName())
          .append(" .processApplicationDeletedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new ApplicationDeletedEvent(msg.getApplicationName(),
                                    msg.getApplicationID(),
                                    msg.getRPList(),
                                    msg.getKeys()));
  }

  
  /**
   * method that updates the Application from the RsrcMgr's list
   * of Applications.
   */
  public void processApplicationUpdatedMsg(ApplicationUpdatedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("Application ");
      traceStr.append(msg.getApplicationName())
          .append(" .processApplicationUpdatedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new ApplicationModifiedEvent(msg.getApplicationName(),
                                     msg.getApplicationID(),
                                     msg.getIdNew(),
                                     msg.getRPList(),
                                     msg.getKeys()));
  }

  
  /*
   * CTIPortGroup Administration changes.
   */

  public void processCTIPortGroupAddedMsg(CTIPortGroupAddedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
      traceStr.append(msg.getGroupID())
          .append(" .processCTIPortGroupAddedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new CTIPortGroupAddedEvent(msg.getGroupID(), 
                                   msg.getAddedPorts(),
                                   msg.getKeys()));
  }

  public void processCTIPortGroupDeletedMsg(CTIPortGroupDeletedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
      traceStr.append(msg.getGroupID())
          .append(" .processCTIPortGroupDeletedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new CTIPortGroupDeletedEvent(msg.getGroupID(), 
                                     msg.getDeletedPorts(),
                                     msg.getRPList(),
                                     msg.getKeys()));
  }

  public void processCTIPortGroupUpdatedMsg(CTIPortGroupUpdatedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("CTIPortGroup ");
      traceStr.append(msg.getGroupID())
          .append(" .processCTIPortGroupUpdatedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new CTIPortGroupModifiedEvent(msg.getGroupID(), msg.getAddedPorts(), 
                                      msg.getDeletedPorts(),
                                      msg.getKeys()));
  }
  
  /*
   * Route Point Administration changes.
   */

  public void processRoutePointAddedMsg(RoutePointAddedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RoutePoint ");
      traceStr.append(msg.getRoutePoint())
          .append(" .processRoutePointAddedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new RoutePointAddedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(),
                                 msg.getKeys()));
  }

  public void processRoutePointDeletedMsg(RoutePointDeletedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RoutePoint ");
      traceStr.append(msg.getRoutePoint())
          .append(" .processRoutePointDeletedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new RoutePointDeletedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(),
                                   msg.getKeys()));
  }

  public void processRoutePointUpdatedMsg(RoutePointUpdatedMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("RoutePoint ");
      traceStr.append(msg.getRoutePoint())
          .append(" .processRoutePointUpdatedMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    ((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(true);
    SubsystemRmCm.getEventQueue().postEvent(
        new RoutePointModifiedEvent(msg.getRoutePoint(), msg.getCTIPortGroupID(),
                                    msg.getKeys()));
  }
  
  public void processQueryDeviceInfoReqMsg(CTIQueryDeviceInfoReqMsg msg) {
    if (rmLog.isEnabled( XDEBUG)) {
      StringBuffer traceStr = new StringBuffer("QueryDeviceInfoReqMsg ");
      traceStr.append(msg.getAgentInstrument())
          .append(" .processQueryDeviceInfoReqMsg(")
          .append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    String ctiport = msg.getAgentInstrument();
    boolean bValid = false;
    if (isCTIPort(ctiport) == false) {
      if (rmLog.isEnabled( XDEBUG)) {
        rmLog.debug(XDEBUG, "check db for cti port: " + ctiport);
      }
      //query DB for the CTI port
      try {
        // now scan thru db list, get the group that this port belongs to for route points
        Config [] groups = JTAPICallControlGroupConfig.getAllJTAPICallControlGroups();
        // The labelled break below leaves both the group loop and the token loop as soon as one
        // trigger owned by the port's group is found.
        loop1:
        for (int i = 0; i < groups.length; i++) {
    	  JTAPICallControlGroupConfig gd = (JTAPICallControlGroupConfig) groups[i];
    	  //is 'ctiport' in this group?

    	  String port_list = gd.getChannelDeviceNames(new Integer(Cluster.getCluster().getLocalNode().getId()));

    	  // Channel device names for the local node come as a comma-separated list. The port must
    	  // equal one token exactly; substrings do not match.
    	  StringTokenizer port_array = new StringTokenizer(port_list,",");    	
    	  while(port_array.hasMoreTokens()){			    		
    		if (ctiport.equals( port_array.nextToken())) { //this is a match
    	  	    //get the id of this group
    		  int group_id = gd.getId();
	    	  //now, scan triggers, to find one that is owned by this group.
		      Config [] e = JTAPITriggerConfig.getAllJTAPITriggers();
				      for(int j=0; j<e.length; j++) {			
                                        JTAPITriggerConfig trigger = (JTAPITriggerConfig) e[j];
				        int gid = trigger.getControlGroupId();
					if (gid == group_id) {
					  bValid = true;
					  break loop1; //found so valid, get out
		    			} //if gid = group_id
		  	      	} //for triggers
				}
			}//while tokens
		} //for groups
      }catch(Exception e) {
    	    // Any exception while reading the configuration answers with a failure confirmation
    	    // with code 17. The function then returns, so no device-info confirmation is sent for
    	    // that request.
    	    ctiMsgQ.post(
            new CTIFailureConfMsg(
                    msg.getInvokeId(),
                    17,
                    msg.getSocket()));

        // exit the function here
        return;
      }
    }
    else {
      if (rmLog.isEnabled( XDEBUG)) {
        rmLog.debug(XDEBUG, "found cti port in RM list: " + ctiport);
      }
      bValid = true;
    }
    // Known ports answer 1 at once. Otherwise the answer is 1 only if the port belongs to a local
    // group that owns at least one trigger, and 0 if not.
    ctiMsgQ.post(
          new CTIQueryDeviceInfoConfMsg(
                  msg.getInvokeId(),
                  (bValid ? 1 : 0),
                  msg.getSocket()));
  }


  /********************************************
    Dynamic Administration changes
   ********************************************/

  public void processRsrcAddedMsg(RsrcAddedMsg msg) {
  	boolean status = false;
	try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Agent ");
	      traceStr.append(msg.getRsrcID())
	          .append(" .processRsrcAddedMsg(")
	          .append(msg.getDescription()).append(")");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
		status = addRsrc(msg.getAgentData(), msg.getKeys(), true);  
	} finally {
		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(status);
  	}
  }

  public void processRsrcsAddedMsg(RsrcsAddedMsg msg) {
    // Bulk messages release the lock held by remoteRsrcMgr, always with true, even if processing
    // throws.
    try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Before adding rsrcs... ");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
							    
		addRsrcs(msg.getRsrcs(), msg.getKeys());  
	} finally {
  		 ((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
  	}
  }

 
  public void processRsrcUpdatedMsg(RsrcUpdatedMsg msg) {
  	boolean status = false;
	try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Agent ");
	      traceStr.append(msg.getRsrcID())
	          .append(" .processRsrcUpdatedMsg(")
	          .append(msg.getDescription()).append(")");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
		status =  modifyRsrc(msg.getAgentData(), msg.getKeys());  
	} finally {
  		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(status);
	}
  }

  public void processRsrcsUpdatedMsg(RsrcsUpdatedMsg msg) {
    try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Before updating rsrcs... ");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
							    
		updateRsrcs(msg.getRsrcs(), msg.getKeys());  
	} finally {
  		 ((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
  	}
  }

  public void processRsrcDeletedMsg(RsrcDeletedMsg msg) {
  	boolean status = false;
	try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Agent ");
	      traceStr.append(msg.getRsrcID())
	          .append(" .processRsrcDeletedMsg(")
	          .append(msg.getDescription()).append(")");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
		status = deleteRsrc(msg.getRsrcID(), msg.getKeys());  
	} finally {
  		((RemoteRsrcMgrImpl)msg.getLockObj()).releaseLock(status);
  	}
  }

  public void processRsrcsDeletedMsg(RsrcsDeletedMsg msg) {
    try {
	    if (rmLog.isEnabled( XDEBUG)) {
	      StringBuffer traceStr = new StringBuffer("Before deleting rsrcs... ");
	      rmLog.debug(XDEBUG, traceStr.toString());
	    }
							    
		deleteRsrcs(msg.getRsrcs(), msg.getKeys());  
	} finally {
  		 ((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
  	}
  }
  /**
   * New separator updated
   */
  public void processSeparatorUpdatedMsg(SeparatorUpdatedMsg msg) {
  	// Stores the new separator, then releases the lock with true.
  	String separator = msg.getSeparator();
	  SubsystemRmCm.instance().setSeparator(separator);
	
    if (rmLog.isEnabled( XDEBUG))
	      rmLog.debug(XDEBUG, "Updated separator");
	
	  ((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
  }

public void cleanup() {
	Agent agt = null;
    Iterator it = rsrcTable.values().iterator();
    while (it.hasNext()) {
    	agt = (Agent)it.next();
      	// Every entry is treated as an Agent, and its contacts are checked with true.
      	agt.checkContacts(true);
    }
}
  /**
   * Return the IP address of the host on which the call monitoring
   * & control subsystem is running on.
   */
  public String getHostIPAddr()  {
  	return hostIPAddr;
  }


    /* This method returns a new Agent object from the Set of Resources that the
     * Agent object is allowed to monitor.
     *
     * @param rsrcs The Set of resources that is used to lookup for which
     * Resource the Agent is allowed to monitor.
     * @param monitoringCt The CallContact that is monitoring that Agent.
     *
     */
    public Agent getNewMonitoredResource(Vector rsrcs, CallContact monitoringCt) {
    	for (int i=0; i<rsrcs.size(); i++) {
    		Object obj = rsrcs.elementAt(i);
    		// Returns the first entry, in vector order, that is an Agent this contact may monitor;
    		// entries that are not Agents are skipped.
    		if ((obj instanceof Agent)&&(monitoringCt.isAllowedAgent(((Agent)obj).getID()))) {
                if (rmLog.isEnabled( XDEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("RsrcMgr.getNewMonitoredResource returns ");
                    traceStr.append(((Agent)obj).getID());
                    rmLog.debug(XDEBUG, traceStr.toString());
                }
    			return (Agent)obj;
    			
    		}
    	}
        if (rmLog.isEnabled( XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RsrcMgr.getNewMonitoredResource returns ");
            traceStr.append("null");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
    	return null;
    }


  /*****************************************************
    Supervsior Configuration seperate
   *****************************************************/

  public RmonUser getRmonUser(String id){
  	Object obj = rmonUserTable.get(id);
    if (obj != null)
     return (RmonUser)obj;
      return null;
  }

  /**
   * This method is used to parse an Rmon supervisor related Event
   * posted to its queue, and to provide the requested
   * functionality.
   */
  public void processRmonUserMsg(RmonUserMsg msg) {
  	RmonUser theSupervisor = null;
  	RmonUserBean theSuperData = null;
  	int releaseLock = 0;
  	RmCmMsgResponse resp = null;
  	try {
  		// Handles ids 48 (update), 49 (delete) and 50 (add). An add with an id already present
  		// replaces the stored supervisor.
  		switch(msg.getID()) {
    		case 48:
    		{
	    		StringBuffer traceStr = null;		    		
   			    if (rmLog.isEnabled( DEBUG)) {
	            	traceStr = new StringBuffer("Before Updating Rmon supervsior id ");
            		traceStr.append(msg.getSuperId());
            		rmLog.debug(traceStr.toString());
            	}
        		theSupervisor = getRmonUser(msg.getSuperId());
        		theSuperData =((RmonUpdateMsg)msg).getUserObj();
        		theSupervisor.update(theSuperData);
			    if (rmLog.isEnabled( DEBUG)) {
		        	traceStr = new StringBuffer("After Updating Rmon supervsior id ");
            		traceStr.append(msg.getSuperId());
            		rmLog.debug(traceStr.toString());
            	}
            }
    		break;
    		
    		case 49:
    		{
    			rmonUserTable.remove(msg.getSuperId());
   			    if (rmLog.isEnabled( DEBUG)) {
		           	StringBuffer traceStr = new StringBuffer("Rmon upervisor id ");
	    	       	traceStr.append(msg.getSuperId()).append(" deleted!");
	        		rmLog.debug(traceStr.toString());
	    		}
    		}
	    		break;
	    		
    		case 50: 
    			theSuperData = ((RmonAddMsg)msg).getUserObj();
    			theSupervisor = new RmonUser(theSuperData);
            	rmonUserTable.put(msg.getSuperId(), theSupervisor);
   			    if (rmLog.isEnabled( DEBUG)) {
		           	StringBuffer traceStr = new StringBuffer("Rmon Supervisor id ");
	    	       	traceStr.append(msg.getSuperId()).append(" added!");
	        		rmLog.debug(traceStr.toString());
	    		}
	    		break;
    		default:
    			releaseLock = -1;
    			break;
    	}
  	}catch(Exception e) { 
  		// Failures are logged and not rethrown, and the finally block releases the lock with true
  		// whatever happened, including for unrecognised ids.
  		rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{getModuleInfo(), 
  			"RsrcMgr::processRmonUserMsg",
  			msg.getDescription(), "operation failed."});
  	}finally {
  		((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
  	}
  }
  

  
  public ArrayList getAllowedLogginAgents(String id){
  	ArrayList ret = new ArrayList();
  	RmonUserBean theSuper = getRmonUserData(id);
  	if (theSuper != null) {
  		ArrayList aList = theSuper.getResList();// resource id 
                String aRes;
  	   	Iterator it = aList.iterator();
  	   	RemoteRsrcMgr.RmonAgentData aAgentData;
  	   	// Each resource the supervisor may see is reported with login false when its state is 1.
  	   	// Ids that can no longer be resolved are logged and left out of the result.
  	   	while(it.hasNext()){
  	   		aRes = (String)it.next();
  	   		boolean login = true;
  	   		Agent aAgent = null;
  	   		try {
  	   			aAgent = (Agent)getResource(aRes);
				if (aAgent.getState() == 1) {
  	   				login = false;
  	   			}
      
  	   			aAgentData = new RemoteRsrcMgr.RmonAgentData(aAgent.getID(), aAgent.getName(),
						aAgent.getRsrcGroupID(), aAgent.getIaqExtension(), login);
         
  	   			ret.add(aAgentData);
  	   		} catch (Exception e) {
  	   			rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{getModuleInfo(), 
  				 	"RsrcMgr::getAllowedLogginAgents" + " id:" + id + " agent:" + aRes + " doesn't exit in RMCM subsytem any more",
  				 	"fail to obtain status for agent:" + aRes , e.toString()});
  	   			login = false;
            }
  	  	}
    }
  	return ret;
  }

  /*****************************************************
    To keep a local copy - for futher use
   *****************************************************/
   
  protected void getAllRmonUser(ArrayList superList) {
  	if (rmLog.isEnabled( XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("RsrcMgr.getAllRmonUser begin ");
        rmLog.debug(XDEBUG, traceStr.toString());
    }
    Iterator it = superList.iterator();
  	while(it.hasNext()){
  		RmonUserBean bean = (RmonUserBean)it.next();
  		RmonUser theSuper = new RmonUser(bean);
  		rmonUserTable.put(theSuper.getID(), theSuper);
  		if (rmLog.isEnabled( XDEBUG)) {
        	StringBuffer traceStr = new StringBuffer("RsrcMgr.getAllRmonUser put user: " + theSuper.getID() + " in table");
        	rmLog.debug(XDEBUG, traceStr.toString());
    	}
  	}
  }	
  
  public RmonUserBean getRmonUserData(String aId){
  	if (rmLog.isEnabled( XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("RsrcMgr.getRmonUserData begin ");
        rmLog.debug(XDEBUG, traceStr.toString());
    }
  	RmonUserBean theSuperData = null;
  	try {
  		DBIAQConfiguration dbc = dbConn.getDB();
  		theSuperData = (RmonUserBean)dbc.readByIdFromDB(aId, null, null);
  	}
  	catch (Exception e) {
  		rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{getModuleInfo(), "readById from DB",
  				"get a RmonUserBean by its id", e.toString()});
  	}
  	return theSuperData;
  }
  
  /*****************************************************
    Call Control Changes
   ******************************************************/
    /**
     * Gets the prompt path for announcing the ESD identified
     * by the CSQ number passed in.
     * @param  csqNumber  the CSQ number
     */
   public static int getESDPromptPath(String csqNumber, StringBuffer path) throws ApplicationException    {
   		ESD esd=null;
   		String ret=null;
   		try {
			// A csqNumber that is not numeric or names no ESD gives
			// GET_ESD_PROMPT_PATH_INVALID_CSQ (-1).
			esd = RsrcMgr.instance().getEsdObject(Integer.valueOf((String)csqNumber).intValue());
			ret = esd.getNamePromptPath();
  		}catch(Exception e){
  	   		if (rmLog.isEnabled( DEBUG)) {
        		StringBuffer traceStr = new StringBuffer
				("RsrcMgr.getESDPromptPath for ESD number: "
				+csqNumber
				+" failed"
				+e.toString());
  				rmLog.debug(traceStr);
  			}
  			return GET_ESD_PROMPT_PATH_INVALID_CSQ;
  		}
  		if (rmLog.isEnabled( DEBUG)) {
    		StringBuffer traceStr = new StringBuffer
			("RsrcMgr.getESDPromptPath for ESD number: "+csqNumber+" namePrmptPath="+ret);
  				rmLog.debug(traceStr);
  		}
  	 	// A null or empty path gives GET_ESD_PROMPT_PATH_NOT_DEFINED (-2) and leaves the buffer
  	 	// untouched. The buffer is appended to, not cleared.
  	 	if (ret != null && ret.length() > 0) {
  	   		path.append(ret);		
  	   		return GET_ESD_PROMPT_PATH_OK;  	
  		}else {
  	   		return GET_ESD_PROMPT_PATH_NOT_DEFINED;
  		}
   }
   
   /**********************************************
    * Agent based routing setting
    *********************************************/
   public ABRSetting getABRSetting()
   {
   	return abrs;
   }
   
   public void updateABRSetting(ABRSetting abrs)
   {
   	// The setting is replaced before the admin lock is released.
   	this.abrs = abrs;
   	((RemoteRsrcMgrImpl)remoteRsrcMgr).releaseLock(true);
   }
   
   public ABRSetting readABRSetting()
   	 throws SQLException, ConfigNotFoundException
   {
   	DBIAQConfiguration dbc = dbConn.getDB();
    return readABRSetting(dbc);
   }
   
   private ABRSetting readABRSetting(DBIAQConfiguration dbc)
   throws SQLException
   {
      return dbc.loadABRSetting();
   }
   
   /**********************************************
    * TCP Port changed
    *********************************************/
   public void updateTCPPort(int port) {
   	   // The CTI server is destroyed and re-created with the new port. An init failure is only
   	   // logged.
   	   SubsystemRmCm.tcpPort = port; 
       // now recreate the CTI server object with the new values
       CRACTIServer.instance().destroy();
       try
       {
         CRACTIServer.instance().init();
       }
       catch (Exception e)
       {
          rmcmLog.log(
              "CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT",
              new Object[]{"CTI SERVER NOT INITIALIZED",
              e});
       }

	     //must set these each update, because the CTI server has been destroyed and re-initialized
	     ctiMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
	     // The queues are re-linked whether or not init succeeded, because the CTI server has been
	     // rebuilt.
	     CRACTIServer.instance().setRMMsgQ(rmMsgQ);
   }

   /**********************************************
    * Agent unavailable (RNA) changed
    *********************************************/
   public void updateAgentUnavailableRNA(boolean agentUnavailableRNA) {
        SubsystemRmCm.agentUnavailRNA = agentUnavailableRNA;
   }

  public MeshListGroup getContactMeshListGroup() {
  	return contactMeshListGroup;
  }

  public MeshListGroup getResourceMeshListGroup() {
  	return resourceMeshListGroup;
  }

  public void update(License lic){
      if(rmLog.isEnabled(DEBUG)){
          rmLog.debug("RsrcMgr.update Call back method of LicenseObserver, setting the Max no. of agent seats " );
      }
      // A license change re-reads the seat limit in place.
      setMaxLoggedInResources(lic);
  }

  public void failure(License license){
      if(rmLog.isEnabled(DEBUG)){
          rmLog.debug("RsrcMgr.failure Call back method of LicenseObserver");
      }
  }

  public void setMaxLoggedInResources(License lic){

      // The first license feature checked out decides the limit, in the order ICD_BASIC,
      // ICD_ENTERPRISE, IVR_ENHANCED. If none matches, the previous value, initially 0, is kept.
      if(lic.checkout("ICD_BASIC")){
        MAX_LOGGED_IN_RESOURCES = lic.get("STD_SEAT");
          if(rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Standard agent seats are " + MAX_LOGGED_IN_RESOURCES );
            rmLog.debug(traceStr);
          }
      }
      else if(lic.checkout("ICD_ENTERPRISE")){
         MAX_LOGGED_IN_RESOURCES = lic.get("ENH_SEAT");
          if(rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Enhanced agent seats are " + MAX_LOGGED_IN_RESOURCES );
            rmLog.debug(traceStr);
          }
      }
      else if(lic.checkout("IVR_ENHANCED")){
         MAX_LOGGED_IN_RESOURCES = lic.get("PRE_SEAT");
          if(rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("RsrcMgr.setMaxLoggedInResources Max Premium agent seats are " + MAX_LOGGED_IN_RESOURCES );
            rmLog.debug(traceStr);
          }
      }

  }

  List<String> getAllAgentIdsOfEsd(int esdId) {
  	// The int id is boxed to Integer to match the keys of esdTable. An unknown ESD gives null, not
  	// an empty list.
  	ESD esd = (ESD)esdTable.get(esdId);
  	if (esd != null) {
  		Vector rsrcList = esd.getRsrcIDs();
  		List<String> rsrcIdList = new ArrayList<String>(rsrcList.size());
  		for (Iterator it = rsrcList.iterator(); it.hasNext();) {
  			String rsrcId = (String)it.next();
  			rsrcIdList.add(rsrcId);
  		}
  		return rsrcIdList;
  	}
  	return null;
  }
  
} //RsrcMgr
