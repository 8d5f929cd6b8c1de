/*
 * Keeps one process-wide collector of real-time queue statistics. It holds an overall stats object
 * and hash tables of resource, campaign, CSQ and contact records, and it registers itself for
 * contact, resource, ESD and outbound events on the shared event queue. init sets up logging, the
 * cluster time zone and the historical start time, then start registers the listeners and
 * schedules a daily callback to run, which resets the statistics; destroy tears these down in the
 * reverse order. online hard-resets every stats record and publishes this node's report object.
 * offline withdraws that object and, when distribution is enabled, looks up the master's report
 * object, registers a client with it and starts a keep-alive thread. updateRemoteClients pushes
 * each stat change to the clients registered with this node.
 */
package com.cisco.wf.reporting;

import com.cisco.cluster.Cluster;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener,
	RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{ 
    /**
     * Both are set together by initHistoricalReporting during init: the start to the time init
     * ran, the end back to null.
     */
    private Date startDateAndTime = null;
    private Date endDateAndTime = null;

    //	IAQ STATS CONSTANTS - OVERALL ICD

	//  Number of CSQs
    public static final int OVERALL_ICD_NUM_CSQS                     = 1;

	// Number of logged in resources
    public static final int OVERALL_ICD_NUM_LOGGED_IN_RESOURCES      = 2;	

	// Number of in-session resources, those who can take calls
    public static final int OVERALL_ICD_NUM_IN_SESSION_RESOURCES     = 3;	

	// Number of available resources
    public static final int OVERALL_ICD_NUM_AVAILABLE_RESOURCES      = 4;	

	// Number of unavailable resources
    public static final int OVERALL_ICD_NUM_UNAVAILABLE_RESOURCES    = 5;	

	// Number of WORK resources
    public static final int OVERALL_ICD_NUM_WORK_RESOURCES           = 6;	

	// Number of selected resources
    public static final int OVERALL_ICD_NUM_SELECTED_RESOURCES       = 7;	

	// Total number of contacts
    public static final int OVERALL_ICD_NUM_TOTAL_CONTACTS           = 8;	

	// Number of contacts that currently waiting
    public static final int OVERALL_ICD_NUM_WAITING_CONTACTS         = 9;	

	// Longest waiting duration for currently waiting contacts
    public static final int OVERALL_ICD_LONGEST_CURRENTLY_WAITING_DURATION  = 10;

	// Number of handled contacts
    public static final int OVERALL_ICD_NUM_HANDLED_CONTACTS         = 11;	

	// Number of abandoned/disconnected contacts (while waiting in queue)
    public static final int OVERALL_ICD_NUM_ABANDONED_CONTACTS       = 12;	

	// Average talk duration
    public static final int OVERALL_ICD_AVG_TALK_DURATION            = 13;	

	// Maximum talk duration
    public static final int OVERALL_ICD_MAX_TALK_DURATION            = 14;	

	// Average wait duration
    public static final int OVERALL_ICD_AVG_WAIT_DURATION            = 15;	

	// Maximum wait duration
    public static final int OVERALL_ICD_MAX_WAIT_DURATION            = 16;	

	// Number of completed contacts (both abandoned and handled)
    public static final int OVERALL_ICD_NUM_COMPLETED_CONTACTS       = 17;	

	//	IAQ STATS CONSTANTS - OUTBOUND SPECIFIC (COLLAPSES TO OVERALL)
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_ACTIVE		 = 18;
    /**
     * Codes 18 to 24 continue the overall numbering with no gap, counting outbound contacts by
     * stage.
     */
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_PREVIEWED	 = 19;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_CONNECTED	 = 20;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_OFFERED		 = 21;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_ACCEPTED	 = 22;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_REJECTED	 = 23;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_CLOSED		 = 24;

	// Outbound specific stats
    public static final int OVERALL_ICD_OB_NUM_VOICE_CALLS           = 25;
    /**
     * Codes 25 to 31 finish the overall block; the CSQ codes start right after, at 32.
     */
    public static final int OVERALL_ICD_OB_AVG_TALK_DURATION         = 26;
    public static final int OVERALL_ICD_OB_LONGEST_TALK_DURATION     = 27;
    public static final int OVERALL_ICD_OB_NUM_REQUESTED_CALLBACK    = 28;
    public static final int OVERALL_ICD_OB_NUM_ANSWERING_MACHINE     = 29;
    public static final int OVERALL_ICD_OB_NUM_INVALID_NUMBER        = 30;
    public static final int OVERALL_ICD_OB_NUM_CONTACTS_TIMED_OUT	 = 31;

	//	IAQ STATS CONSTANTS - CSQ SPECIFIC	

	// Number of logged in resources
    public static final int CSQ_NUM_LOGGED_IN_RESOURCES = 32;		

	// Number of in-session resources
    public static final int CSQ_NUM_IN_SESSION_RESOURCES = 33;		

	// Number of available resources
    public static final int CSQ_NUM_AVAILABLE_RESOURCES = 34;       

	// Number of unavailable resources
    public static final int CSQ_NUM_UNAVAILABLE_RESOURCES = 35;

	// Number of WORK resources
    public static final int CSQ_NUM_WORK_RESOURCES = 36;		

	// Number of selected resources
    public static final int CSQ_NUM_SELECTED_RESOURCES = 37;		

	// Total number of contacts
    public static final int CSQ_NUM_TOTAL_CONTACTS = 38;			

	// Number of contacts that currently waiting
    public static final int CSQ_NUM_WAITING_CONTACTS = 39;			

	// Longest waiting duration for currently waiting contacts
    public static final int CSQ_LONGEST_CURRENTLY_WAITING_DURATION = 40;	

	// Number of handled contacts
    public static final int CSQ_NUM_HANDLED_CONTACTS = 41;			

	// Number of abandoned/disconnected contacts (while waiting in queue)
    public static final int CSQ_NUM_ABANDONED_CONTACTS = 42;		

	// Number of dequeued contacts
    public static final int CSQ_NUM_DEQUEUED_CONTACTS = 43;

	// Talk duration for contacts that go through this CSQ
    public static final int CSQ_AVG_TALK_DURATION = 44;			
    /**
     * Shares the comment above: 44 is the average, 45 the maximum.
     */
    public static final int CSQ_MAX_TALK_DURATION = 45;			

	// Wait duration for contacts that go through this CSQ
    public static final int CSQ_AVG_WAIT_DURATION = 46;				
    /**
     * Same pairing as talk duration: 46 is the average wait, 47 the maximum.
     */
    public static final int CSQ_MAX_WAIT_DURATION = 47;				

	// Number of completed (abandoned + handled) contacts
    public static final int CSQ_NUM_COMPLETED_CONTACTS = 48;		
    
    // Waiting contacts
    public static final int CSQ_WAITING_CONTACTS = 49;				

	// Average call handling duration
    public static final int CSQ_AVG_CALL_HANDLING_DURATION = 50;	
	
	//	IAQ STATS CONSTANTS - RESOURCE SPECIFIC	

	// Resource state and the time spent in it
    public static final int RESOURCE_STATE = 60;					
    /**
     * Resource codes start at 60, leaving 51 to 59 unused, so the CSQ and resource ranges stay
     * apart; any new code must keep its value unique across all groups.
     */
    public static final int RESOURCE_DURATION_IN_STATE = 61;		

	// Number of contacts presented to this resource
    public static final int RESOURCE_NUM_PRESENTED_CONTACTS = 62;	

	// Number of contacts handled by this resource
    public static final int RESOURCE_NUM_HANDLED_CONTACTS = 63;

	// Talk duration for this resource handled calls
    public static final int RESOURCE_AVG_TALK_DURATION = 64;		
    public static final int RESOURCE_MAX_TALK_DURATION = 65;		

	// Hold duration for this resource handled calls
    public static final int RESOURCE_AVG_HOLD_DURATION = 66;		
    public static final int RESOURCE_MAX_HOLD_DURATION = 67;		

	// Average call handling duration for this resource handled calls
    public static final int RESOURCE_AVG_HANDLE_DURATION = 68;		

	// Number of contacts completed by this resource
    public static final int RESOURCE_NUM_COMPLETED_CONTACTS = 69;

	// List of CSQs of this resource
    public static final int RESOURCE_CSQ_LIST = 70;				

	// Resource outbound stats
    public static final int RESOURCE_OB_CONTACTS_OFFERED			= 71;
    /**
     * Outbound resource codes 71 to 80 close the resource range; campaign codes restart at 101,
     * leaving 81 to 100 unused.
     */
    public static final int RESOURCE_OB_CONTACTS_ACCEPTED			= 72;
    public static final int RESOURCE_OB_CONTACTS_REJECTED			= 73;
    public static final int RESOURCE_OB_CONTACTS_CLOSED			    = 74;
    public static final int RESOURCE_OB_AVG_TALK_DURATION           = 75;
    public static final int RESOURCE_OB_AVG_HOLD_DURATION			= 76;
    public static final int RESOURCE_OB_LONGEST_TALK_DURATION		= 77;
    public static final int RESOURCE_OB_LONGEST_HOLD_DURATION		= 78;
    public static final int RESOURCE_OB_CONTACTS_TIMED_OUT           = 79;
    public static final int RESOURCE_OB_CONTACTS_VOICE               = 80;

	//  IAQ STATS FOR CAMPAIGNS
	public static final int CAMPAIGN_OB_NUM_ACTIVE_CONTACTS           = 101;
	/**
	 * Campaign codes 101 to 115 form their own range, apart from the overall outbound codes 18 to
	 * 31.
	 */
	public static final int CAMPAIGN_OB_NUM_CONTACTS_PREVIEWED        = 102;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_CONNECTED        = 103;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_OFFERED          = 104;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_ACCEPTED         = 105;
	public static final int CAMPAIGN_OB_NUM_REQUESTED_CALLBACK        = 106;
	public static final int CAMPAIGN_OB_NUM_VOICE_CALLS               = 107;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_CLOSED           = 108;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_REJECTED         = 109;
	public static final int CAMPAIGN_OB_AVG_TALK_DURATION             = 110;
	public static final int CAMPAIGN_OB_LONGEST_TALK_DURATION         = 111;
	public static final int CAMPAIGN_OB_NUM_ANSWERING_MACHINE         = 112;
	public static final int CAMPAIGN_OB_NUM_INVALID_NUMBER            = 113;
	public static final int CAMPAIGN_OB_NUM_CONTACTS_TIMED_OUT        = 114;
	public static final int CAMPAIGN_OB_CAMPAIGN_STATUS               = 115;


	/**
	 * One name serves both the tracing service and the real-time log that initTracingService
	 * obtains.
	 */
	private static String SUB_FACILITY_NAME = "ICD_RTDM";
	private static String HIST_SUB_FACILITY_NAME = "ICD_HDM";

	/**
	 * Created on the first call to instance(); every other member works on this one object.
	 */
	private static IAQRealTimeDataManager instance = null;

	/**
	 * trace, rtdmLog and rmcmLog stay null until initTracingService runs inside init, so init must
	 * run before any method that logs through them.
	 */
	private static WFTracingLog               	trace = null;
	private static WFTracingLog               	histTrace = null;
	private static Log                        	rtdmLog = null;
	/**
	 * Unlike the logs above, the historical log is looked up when the class loads rather than in
	 * init.
	 */
	private static Log                        	hdmLog = Log.getLog(HIST_SUB_FACILITY_NAME);
	private static Log 							rmcmLog = null;

    /**
     * Static and shared: after online it holds the locally created report object; offline sets it
     * to null until connectRemoteClientObject stores the master's copy.
     */
    private static IAQRemoteReport iaqRemoteReport = null;
    /**
     * The client this node registers with the master; online sets it back to null.
     */
    private static IAQRemoteClient iaqRemoteClient = null;
    /**
     * Clients that registered with this node; every access is made under this object's lock, and
     * offline empties the list.
     */
    private Vector remoteClientListeners = new Vector();
    /**
     * At most one keep-alive thread is kept: each new one stops the previous thread, and online
     * and stop both stop and drop it.
     */
    private KeepAliveThread keepAliveThread = null;

    /**
     * With both values at 1, connectRemoteClientObject makes a single lookup and, if it fails,
     * sleeps one second before returning false.
     */
    private int numRetries = 1;
    private int retryInterval = 1;
    /**
     * Starts true, so the node counts as offline until online is called.
     */
    private boolean offline = true;
    private Vector workingOBAgents = new Vector();

    /**
     * Created in init before start runs, which schedules the daily reset in the primary cluster
     * time zone.
     */
    private ClusterTimeZone ctz = null;

	//  static Singleton instance
    public static IAQRealTimeDataManager instance() 
	{
		// Created on the first call and returned unchanged afterwards.
		if (instance == null) 
			instance = new IAQRealTimeDataManager();

		return instance;
	}

    /**
     * Order matters: tracing comes first because start passes rtdmLog to the clock daemon. ctz is
     * created before start schedules the reset, and the wallboard writer is created only after the
     * event listeners are registered.
     */
    public final synchronized void init() throws WFSubsystemException 
	{
		initTracingService();

        // Create the ClusterTimeZone object used for time-related processing.
        ctz = new ClusterTimeZone();

		// Initialize historical reporting.
		initHistoricalReporting();

		// Start ICDStatDump Thread
		startICDStatsDumpThread();

		// do the most dramatic initialization last
		this.start();			

		// Initialize Wallboard output service
		WallBoardDataWriter.instance();
	}

    /**
     * Runs the teardown in the reverse of init's order and ends with stop, which removes the
     * listeners and cancels the daily reset.
     */
    public final synchronized void destroy() 
	{
		// Destroy Wallboard output service
		WallBoardDataWriter.instance().destroy();

		// Stop ICDStatDump Thread
		stopICDStatsDumpThread();

		// do the most dramatic destroy first
		this.stop();		
    }

	private void initTracingService() 
	{
		// The tracing service comes from the subsystem singleton's container; the subsystem's own
		// log is kept separately for runtime-failure reports.
		WFSubsystemContainer subsysContainer = 
			SubsystemRmCm.instance().getContainer();

		trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
		rtdmLog = Log.getLog(SUB_FACILITY_NAME);
		rmcmLog = SubsystemRmCm.instance().getLogObject();
	}

    /**
     * Creates a fresh report object and passes it to rebind in the service registry and to put in
     * the local cluster service context, under the same name in both. Any failure is logged as a
     * runtime failure and rethrown as WFSubsystemException.
     */
    private void initReportingRemoteObject() throws WFSubsystemException {
        if (rtdmLog.isEnabled(LogLevels.DEBUG))
            rtdmLog.debug("initReportingRemoteObject()");
        try {
            iaqRemoteReport = new IAQRemoteReportImpl();
            Services.getServices().getRegistry().rebind("com.cisco.wf.reporting.IAQRemoteReport", iaqRemoteReport);
            // connectRemoteClientObject on another node reads this context entry back from the
            // master service under the same key.
            Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.reporting.IAQRemoteReport", iaqRemoteReport);
        } catch (Exception e) {
            rmcmLog.log("ModuleRunTimeFailure", 
					new Object[] { SubsystemRmCm.instance().getInfo(), "RMI initialization failed", e });
            throw new WFSubsystemException("RMI initialization failed in IAQRealTimeDataManager", e);
        }
    }

    /**
     * Builds the local client from the given host and the container's RMI port. It registers only
     * if the master lookup succeeds, then starts a keep-alive thread either way, handing it
     * whatever iaqRemoteReport holds, which may be null. Exceptions are logged, not thrown.
     */
    private void initRemoteClientObject(String host) {
        if (rtdmLog.isEnabled(LogLevels.DEBUG))
            rtdmLog.debug("RTDM.initRemoteClientObject()");
        try {
            int port = SubsystemRmCm.instance().getContainer().getRMIPort();
            // The client must exist before registration, since registerRemoteClientObject passes
            // iaqRemoteClient to the report object.
            iaqRemoteClient = new IAQRemoteClientImpl(host, port);
            // connect with iaqRemoteReport first, or we'll probably fail at
            // register below
            if (connectRemoteClientObject())
                registerRemoteClientObject();
            else if (rtdmLog.isEnabled(LogLevels.DEBUG))
                rtdmLog.debug("Connection to remote server failed");

            // Stops the previous keep-alive thread so that only one runs at a time.
            if (keepAliveThread != null)
                keepAliveThread.stopWorking();
            keepAliveThread = new KeepAliveThread(iaqRemoteReport);
            keepAliveThread.start();
        } catch (Exception e) {
            rmcmLog.log("ModuleRunTimeFailure", 
					new Object[] { SubsystemRmCm.instance().getInfo(), "RMI initialization failed", e });
        }
    }

    /**
     * Reads the report object from the context of the master cluster service and returns true on
     * the first lookup that does not throw. A lookup that returns null without throwing still
     * gives true and leaves iaqRemoteReport null, a case registerRemoteClientObject checks for.
     */
    public boolean connectRemoteClientObject() {
        if (rtdmLog.isEnabled(LogLevels.DEBUG))
            rtdmLog.debug("RTDM.connectRemoteClientObject()");
        int retries = 0;
        while (retries < numRetries) {
            try {
                if (rtdmLog.isEnabled(LogLevels.DEBUG))
                    rtdmLog.debug("Trying to connect to the active engine");
                iaqRemoteReport = (IAQRemoteReport) Cluster
                                                           .getCluster()
                                                           .getMaster(
                                		                              "Cisco Unified CCX Engine")
                                                           .getService()
                                                           .getContext()
                                                           .get(
                                		                              "com.cisco.wf.reporting.IAQRemoteReport");
                if (rtdmLog.isEnabled(LogLevels.DEBUG))
                    rtdmLog.debug("iaqRemoteReport= " + iaqRemoteReport);
                if (rtdmLog.isEnabled(LogLevels.DEBUG))
                    rtdmLog.debug("Connected to the active engine");
                return true;
            } catch (Exception e1) {
                if (retries >= numRetries) {
                    if (rtdmLog.isEnabled(LogLevels.DEBUG))
                        rtdmLog.debug("Exceeded number of retries to connect to active engine");
                    return false;
                } else {
                    // Example with numRetries 1 and retryInterval 1: the first failure sets
                    // retries to 1 and sleeps 1000 ms, the loop condition then fails, and the
                    // method falls through to return false.
                    retries++;
                    try {
                        com.cisco.executor.Thread.sleep(1000 * retryInterval);
                    } catch (InterruptedException exception) {
                        System.out.println(exception);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Registers this node's client with whatever report object the last lookup stored. A
     * RemoteException is caught with no log entry, leaving the client unregistered.
     */
    public void registerRemoteClientObject() {
        if (rtdmLog.isEnabled(LogLevels.DEBUG))
            rtdmLog.debug("RTDM.registerRemoteClientObject()");
        if (iaqRemoteReport != null) {
            try {
                if (rtdmLog.isEnabled(LogLevels.DEBUG))
                    rtdmLog.debug("Register client with active engine");
                iaqRemoteReport.registerClient(iaqRemoteClient);
            } catch (RemoteException e) {
            }
        } else {
            if (rtdmLog.isEnabled(LogLevels.DEBUG))
                rtdmLog.debug("Can not register client with active engine since iaqRemoteReport is null");

        }
    }

    /**
     * contains relies on the client's equals, so a client already listed is not added twice and
     * receives each update once.
     */
    public synchronized void addRemoteClientToListeners(
            IAQRemoteClient iaqRemoteClient) {
        // only add if having an unique client at the other end
        if (!remoteClientListeners.contains(iaqRemoteClient))
            remoteClientListeners.addElement(iaqRemoteClient);
    }

    /**
     * Sends one stat change to every registered client in registration order, only while the
     * subsystem's distribute flag is set. A client that throws RemoteException is skipped but
     * stays in the list. The lock is held throughout, so addRemoteClientToListeners waits until
     * the whole fan-out ends.
     */
    public synchronized void updateRemoteClients(int typeOfStats,
            Object idOfStat, Object valueOfStat) 
	{
        if (SubsystemRmCm.instance().getDistributeRtdmStatsFlag()) 
		{
            for (int i = 0; i < remoteClientListeners.size(); i++) {
                IAQRemoteClient client = (IAQRemoteClient) remoteClientListeners
                        .elementAt(i);
                try {
                    if (rtdmLog.isEnabled(LogLevels.DEBUG)) {
                        // Long values are logged through longValue; any other value goes through
                        // string concatenation.
                        if (valueOfStat instanceof Long)
                            rtdmLog
                                    .debug("updateRemoteClients: Update client "
                                            + i
                                            + " Type: "
                                            + typeOfStats
                                            + " Id:"
                                            + idOfStat
                                            + " Stat Change value "
                                            + ((Long) valueOfStat).longValue());
                        else
                            rtdmLog
                                    .debug("updateRemoteClients: Update client "
                                            + i
                                            + " Type: "
                                            + typeOfStats
                                            + " Id:"
                                            + idOfStat
                                            + " Stat Change value "
                                            + valueOfStat);
                    }

                    client.statChanged(typeOfStats, idOfStat, valueOfStat);
                } catch (RemoteException e) {
                }
            }
        } else
            if (rtdmLog.isEnabled(LogLevels.DEBUG))
                rtdmLog
                        .debug("updateRemoteClients: Not sending stats to listeners because flag is turned off");
    }

    /**
     * Returns null after online or stop, and before offline first creates a thread.
     */
    public KeepAliveThread getKeepAliveThread() {
        return keepAliveThread;
    }

	/**
	 * Marks the start of the historical period as the moment init runs.
	 */
	private void initHistoricalReporting() 
	{
		startDateAndTime = new Date();
		endDateAndTime = null;
    }

    /**
     * Diagnostic output: prints the entry counts of the contact and CSQ tables and, for each CSQ
     * record, how many contacts are associated with it.
     */
    @Override
    public void checkData(PrintWriter writer)
    {
        // Just check the sizes of the hash tables.
        writer.println("Size of IAQRTDM.contactIAQTable: " + contactIAQTable.size());
        writer.println("Size of IAQRTDM.esdIAQTable: " + esdIAQTable.size());
        Enumeration e = esdIAQTable.elements();
        while (e.hasMoreElements())
        {
            EsdIAQStats eIAQStats = (EsdIAQStats)e.nextElement();
            writer.println("Size of associated contacts for CSQ " + eIAQStats.getEsdName() + ": " + eIAQStats.getAssociatedContacts().size());
        }
    }
	
	/**
	 * Both are null whenever no daily reset is scheduled; start creates them and stop clears them.
	 */
	private ClockDaemon clockDaemon = null;
	private Object timerId = null;

    public void start() 
	{
		// The guard makes repeated start calls harmless: while the daemon exists, the reset is not
		// rescheduled and the listeners are not registered twice.
		if (clockDaemon == null) 
		{
			clockDaemon = new ClockDaemon("RESET_TIMER", rtdmLog);
			clockDaemon.restart();

            // Schedule the job for 11:59:59.999 PM in the primary cluster time zone.
            TimeZone primaryTZ = getTimeZone();
            // Uses the current date in the primary zone with the clock set to its last
            // millisecond, so the time passed to executeDaily is 23:59:59.999 of that day in that
            // zone.
            Calendar cal = Calendar.getInstance(primaryTZ);
            cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
            cal.set(java.util.Calendar.MINUTE, 59);
            cal.set(java.util.Calendar.SECOND, 59);
            cal.set(java.util.Calendar.MILLISECOND, 999);

			// execute reset daily at the end of the day
			timerId = clockDaemon.executeDaily("RTDM-ResetTimer", cal.getTime(), this, false);

			// Each registration names this object as the listener, so all four event types reach
			// its listener methods; stop removes these same four.
			Services.getServices().getEventQueue().addEventListener(this, ContactEvent.class);
			Services.getServices().getEventQueue().addEventListener(this, RsrcEvent.class);
			Services.getServices().getEventQueue().addEventListener(this, EsdEvent.class);
			Services.getServices().getEventQueue().addEventListener(this, OutboundEvent.class);
		}			
    }

    /**
     * Going online first prints the current stats, then hard-resets the overall, resource, CSQ and
     * campaign records; the contact tables are left as they are. It then publishes the report
     * object and stops any keep-alive thread left over from offline.
     */
    public void online() 
	{
    	if (rtdmLog.isEnabled(LogLevels.DEBUG))
    		rtdmLog.debug("RTDM goes online");

    	offline = false;

		// Printed before the hard resets below, so the output shows the figures as they stood
		// before going online.
		printStats();
		printRsrcStats();

		overallIAQStats.hardResetStats();

		// Hashtable enumerations are taken per table; each record is reset in place, and no
		// entries are removed.
		Enumeration e1 = resourceIAQTable.elements();
		ResourceIAQStats res = null;

		while ( e1.hasMoreElements() ) 
		{
			res = (ResourceIAQStats)e1.nextElement();
			res.hardResetStats();
		}

		e1 = esdIAQTable.elements();
		EsdIAQStats esd = null;

		while ( e1.hasMoreElements() ) 
		{
			esd = (EsdIAQStats)e1.nextElement();
			esd.hardResetStats();
		}

		e1 = campaignIAQTable.elements();
		CampaignIAQStats cIAQStats = null;

		while ( e1.hasMoreElements() ) 
		{
			cIAQStats = (CampaignIAQStats)e1.nextElement();
			cIAQStats.hardResetStats();
		}

        // Export the Reporting Remote Object when going online
        iaqRemoteClient = null;

        // A failure to publish is only logged at debug level; online carries on and the node still
        // counts as online.
        try {
            initReportingRemoteObject();
        } catch (WFSubsystemException e) {
            if (rtdmLog.isEnabled(LogLevels.DEBUG))
                rtdmLog.debug("initReportingRemoteObject throws "
                        + "WFSubsystemException: " + e);
        }
        // Stops the keep-alive thread started by an earlier offline, since this node now exports
        // its own report object.
        if (keepAliveThread != null) {
            keepAliveThread.stopWorking();
            keepAliveThread = null;
        }

		// Start Wallboard data output service
		WallBoardDataWriter.instance().online();
    }


    /**
     * Drops the report reference and unbinds it from the registry, logging any failure. It then
     * clears every registered client and, if distribution is enabled and a hostname is given,
     * connects to the master as a client; a null hostname skips that step.
     */
    public void offline(String hostname)
    {
        if (rtdmLog.isEnabled(LogLevels.DEBUG))
            rtdmLog.debug("RTDM goes offline");
        offline = true;
        iaqRemoteReport = null;
        try {
            // Also unbind the report
            Services.getServices().getRegistry().unbind("com.cisco.wf.reporting.IAQRemoteReport");
        } catch (Exception e) {
            rtdmLog.debug("Unbinding IAQRemoteReport fails with " + e);
        }
        // Synchronized because addRemoteClientToListeners and updateRemoteClients use the same
        // list under this lock.
        synchronized (this) {
            remoteClientListeners.removeAllElements();
        }
        if (SubsystemRmCm.instance().getDistributeRtdmStatsFlag() && hostname != null)
            initRemoteClientObject(hostname);

        // Stop Wallboard data output service
        WallBoardDataWriter.instance().offline();
    }
    
    public boolean isOffline()
    {
    	return offline;
    }


	/**
	 * Removes the four listeners, cancels the daily reset and shuts down the clock daemon, waiting
	 * for its thread to end. An interrupt during that wait is only logged at debug level; the
	 * keep-alive thread is stopped in either case.
	 */
	public void stop() 
	{
		try 
		{
			Services.getServices().getEventQueue().removeEventListener(this, ContactEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, RsrcEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, EsdEvent.class);
			Services.getServices().getEventQueue().removeEventListener(this, OutboundEvent.class);

			if (timerId != null) 
			{
				clockDaemon.cancel(timerId);
				timerId = null;
			}

			if (clockDaemon != null) 
			{
				// The thread reference is taken before shutDown and before the field is cleared,
				// so join still waits on the daemon's thread.
				com.cisco.executor.Thread t = clockDaemon.getThread();
				clockDaemon.shutDown();
				// Clearing the field lets a later start create a new daemon and schedule the reset
				// again.
				clockDaemon = null;
				t.join();
			}
		}
		catch (InterruptedException e) 
		{
			if (rtdmLog.isEnabled(LogLevels.DEBUG))
				rtdmLog.debug(e.toString());
		}

        if (keepAliveThread != null) {
            keepAliveThread.stopWorking();
            keepAliveThread = null;
        }
		
	}

	// callback for reset timer		
	@Override
	public void run() 
	{
		// The clock daemon calls this once a day, at the time set in start.
		resetIAQStats();
	}

    /**
     * The overall figures live in one object; each table holds one kind of record, and Hashtable
     * synchronizes each of its single calls.
     */
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    private Hashtable resourceIAQTable = new Hashtable();
    private Hashtable campaignIAQTable = new Hashtable();
    private Hashtable esdIAQTable = new Hashtable();
    private Hashtable contactIAQTable = new Hashtable();
    private Hashtable contactNONIAQTable = new Hashtable(); // Temp holder for non-IAQ contacts

}
