/*
 * Collects real-time statistics for outbound SIP campaigns and serves them to reporting clients.
 * Outbound SIP events from the event queue add campaigns to campaignIVRTable, change their status
 * and raise per-campaign and overall response counters. Contact events add a contact to
 * activeContacts when it is attributed or handled by an agent, and remove it on any terminal
 * event, adjusting the active, voice and answering-machine counters. The singleton from instance()
 * must then be given init(), which starts the dump thread, reads the midnight-reset property and
 * registers listeners and the daily reset timer; destroy() undoes this. online() publishes an RMI
 * report object, connect and register methods attach a client to it, and the snapshot getters copy
 * the tables under the same lock the event handlers hold.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactEvent;
import com.cisco.contact.ContactListener;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.services.Services;
import com.cisco.session.Session;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.util.Properties;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.reporting.remote.IVRRemoteClient;
import com.cisco.wf.reporting.remote.IVRRemoteReport;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignAddedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignModifiedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignStartedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignStoppedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPListener;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;
import com.cisco.wf.subsystems.outbound.Constants;
import com.cisco.wf.subsystems.outbound.OutboundContactInfo;
import com.cisco.wf.subsystems.outbound.OutboundContactState;
import com.cisco.wf.subsystems.outbound.SubsystemOutbound;
import com.cisco.wf.subsystems.rmcm.AgentOutboundContactKey;
import com.cisco.wf.subsystems.rmcm.GenericAgentCallContact;
import com.cisco.wf.subsystems.rmcm.IVROutboundContactKey;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * This class keeps track of all Outbound sip related events. It also supplies the application report with the data about
 * all the SIP calls.
 */

public final class SIPRealTimeDataManager implements OutboundSIPListener, ContactListener, Runnable,
        com.cisco.wf.subsystems.outbound.Mnemonics, LogLevels, Constants {

    /**
     * Declared the constructor to be private so that the singleton cannot be instantiated externally
     */
    private SIPRealTimeDataManager() {
    }

    /**
     * Lazily created singleton. It is only assigned inside the synchronized instance(), so every
     * caller shares one set of tables and counters.
     */
    private static SIPRealTimeDataManager ivrRTDM = null;
    private WFTracingLog trace = null;
    /**
     * Static so that getRtdmLog() and the log calls in every handler share the one facility log
     * that initTracingService sets up.
     */
    private static Log rtdmLog = null;
    private Log obLog = null;

    private static final String SUB_FACILITY_NAME = "IVR_RTDM";
    /**
     * Campaign id used when a contact's session carries no campaign. No campaign is ever added
     * under it by the handlers here, so lookups with it find nothing and the contact is skipped.
     */
    private static final Integer INVALID_CAMPAIGN_ID = -1;
    /**
     * Session context key under which the campaign id of a call is stored. getCampaignId reads it,
     * and decrementActiveConnectedCounter removes it once the call has left the active list.
     */
    private static final String CAMPAIGN_FOR_CALL = "CAMPAIGN_FOR_CALL";

    private ClusterTimeZone ctz = null;
    private ClockDaemon clockDaemon = null;
    /**
     * Handle returned by the daily schedule. stop() needs it to cancel the reset before it shuts
     * down the clock daemon.
     */
    private Object timerId = null;
    /**
     * Starts true. Only online() sets it to false and offline() sets it back, so isOffline()
     * reports which of the two was called last.
     */
    private boolean offline = true;
    private IVRRemoteReport ivrRemoteReport = null;
    private IVRRemoteClient ivrRemoteClient = null;
    /**
     * Remote clients registered for updates. addRemoteClientToListeners keeps out duplicates, and
     * offline() empties the list.
     */
    private final Vector<IVRRemoteClient> remoteClientListeners = new Vector<IVRRemoteClient>(2);

    /**
     * With one retry and a one-second interval, connectRemoteClientObject makes a single lookup
     * and waits one second after a failure before giving up.
     */
    private static final int numRetries = 1;
    private static final int retryInterval = 1;
    private KeepAliveThread keepAliveThread = null;
    private IVRRealTimeStatsDumpThread ivrStatsDumpThread = null;
    private static final String newline = System.getProperty("line.separator");

    /**
     * Tables to hold statistics.
     */
    private final Hashtable<Integer, CampaignSIPStats> campaignIVRTable = new Hashtable<Integer, CampaignSIPStats>(15);
    /**
     * Maps campaign name to campaign id. It is filled only when a campaign is first added and is
     * cleared in destroy().
     */
    private final Hashtable<String, Integer> campaignNameIDMap = new Hashtable<String, Integer>(15);
    /**
     * Totals across all campaigns. Every per-campaign counter change in the handlers is matched by
     * the same change here.
     */
    private final OverallIVRStats overallIVRStats = new OverallIVRStats();
    /**
     * Campaign id to the ids of contacts currently counted as active. Membership in these lists is
     * what stops a contact from being counted or uncounted twice.
     */
    private final Hashtable<Integer, List<Integer>> activeContacts = new Hashtable<Integer, List<Integer>>(10);
    /**
     * Defaults to true, so a missing property or a missing config file still schedules the nightly
     * reset.
     */
    private boolean isRTRMidnightReset = true;
    private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
    private static final String RTR_MIDNIGHT_RESET = "com.cisco.wfframework.RTR_MIDNIGHT_RESET";

    /**
     * Creates a new instance if necessary or returns the existing instance.
     * 
     * @return An instance of SIPRealTimeDataManager.
     */
    public static synchronized SIPRealTimeDataManager instance() {
        // The whole check-and-create runs under the class lock, so two threads cannot both create
        // an instance. Tracing is set up here, but init() is not called, so callers must call it
        // before any stats are gathered.
        if (null == ivrRTDM) {
            ivrRTDM = new SIPRealTimeDataManager();
            ivrRTDM.initTracingService();
        }
        return ivrRTDM;
    }

    /**
     * Called when the RTDM is created. Starts the stats dump thread and the daily reset timer.
     */
    public final synchronized void init() {
        // Initialize ClusterTimeZone instance
        ctz = new ClusterTimeZone();

        // Start real-time IVR stats thread
        startIVRStatsDumpThread();
        // Must run before start(), because start() checks isRTRMidnightReset to decide whether to
        // create the reset timer. ctz is assigned first because start() reads the time zone
        // through it.
        readRTRResetProperty();
        start();
    }

    /**
     * Called when the RTDM has to be destroyed. Stops all the associated threads.
     */
    public final synchronized void destroy() {
        // Stops the dump thread, then stop() removes the listeners and timers. Only the name map
        // is cleared; the campaign stats table stays populated.
        stopIVRStatsDumpThread();
        stop();
        campaignNameIDMap.clear();
    }

    /**
     * Initialization
     */
    private void initTracingService() {
        // Requires the outbound subsystem singleton to have a container already, because the
        // tracing service and the outbound log are both taken from it.
        WFSubsystemContainer subsysContainer = SubsystemOutbound.instance().getContainer();
        trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
        rtdmLog = Log.getLog(SUB_FACILITY_NAME);
        obLog = SubsystemOutbound.getLogObject();
    }

    /**
     * get the TimeZone from ClusterTimeZone object.
     * 
     * @return TimeZone
     */
    private TimeZone getTimeZone() {
        // Used only when the reset time is computed. If the cluster has no primary time zone, the
        // failure is logged and the JVM default zone is used instead, so the reset still gets
        // scheduled.
        TimeZone primaryTZ = ctz.getPrimaryTimezone();
        if (primaryTZ == null) {
            rtdmLog.log("ModuleRunTimeFailure", new Object[] { "IVR Real-time Reporting Subsystem",
                    "Can't get primary time zone", new Exception("Primary Timezone is null") });

            primaryTZ = Calendar.getInstance().getTimeZone();
        }
        return primaryTZ;
    }

    private void readRTRResetProperty() {
        try {
            // Reads the engine properties file. Boolean.valueOf accepts only "true" in any case,
            // so a value such as "yes" or "1" turns the midnight reset off. A missing key keeps
            // the current value.
            Properties props = Config.getProperties(ENGINE_CONFIG_FILE);
            String str = props.getProperty(RTR_MIDNIGHT_RESET);
            if (str != null) {
                isRTRMidnightReset = Boolean.valueOf(str).booleanValue();
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Value of " + RTR_MIDNIGHT_RESET + " = " + isRTRMidnightReset);
                }
            } else {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("str is null. Value of " + RTR_MIDNIGHT_RESET + " = " + isRTRMidnightReset);
                }
            }
        } catch (ConfigNotFoundException e) {
            // A missing config file forces the reset back on, even if an earlier read had turned
            // it off.
            isRTRMidnightReset = true;
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("File " + ENGINE_CONFIG_FILE + " not found. Setting isRTRMidnightReset to true");
            }
        }
    }

    /**
     * Starts a timer to reset the statistics at the end of every day. Also adds itself as the listener for Outbound
     * SIP events and contact events.
     */
    private synchronized void start() {
        // The timer is created only once; a second call while clockDaemon is set skips this block.
        // The listeners below are added on every call, though.
        if (clockDaemon == null && isRTRMidnightReset) {
            clockDaemon = new ClockDaemon("RESET_TIMER", rtdmLog);
            clockDaemon.restart();

            // reset the stats daily just before midnight
            TimeZone primaryTZ = getTimeZone();
            // Sets today's date to the last millisecond of the day, in the cluster's primary zone.
            // In a zone five hours ahead of UTC, for example, the reset fires at 18:59:59.999 UTC.
            Calendar cal = Calendar.getInstance(primaryTZ);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            // Runs this object's run() once a day at the time-of-day just built. That calls
            // resetIVRStats(), so the counters restart just before the date changes.
            timerId = clockDaemon.executeDaily("IVR-RTDM-ResetTimer", cal.getTime(), this, false);
        }

        // From here on, the outboundSIP* methods receive SIP events and the contact* methods
        // receive events for every contact.
        Services.getServices().getEventQueue().addEventListener(this, OutboundSIPEvent.class);
        Contact.addAllContactListener(this);
    }

    /**
     * Method called when active engine is going online i.e. so RTDM should reinitialize everything.
     */
    public synchronized void online() {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("RTDM goes online");
        }
        // Entered when this engine becomes active. The stats are logged first, so values gathered
        // while passive are kept in the log, and then they are hard-reset along with every
        // campaign's stats.
        offline = false;

        // Print out the stats so that current values are retained.
        printStats();

        // Clear the statistics.
        overallIVRStats.hardResetTotalStats();
        // Campaign entries are kept, with their names and types, so later response events still
        // find their campaign; only the counters are cleared.
        for (CampaignSIPStats cIVRStats : campaignIVRTable.values()) {
            cIVRStats.hardResetStats();
        }

        // Clear the active contacts to be safe.
        activeContacts.clear();

        // Dropping the client reference means registerRemoteClientObject has no client to pass
        // until one is assigned again.
        ivrRemoteClient = null;

        try {
            // A failure to publish the remote object is only logged here. The engine still goes
            // online, and the counters above have already been cleared.
            initReportingRemoteObject();
        } catch (WFSubsystemException e) {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("initReportingRemoteObject throws WFSubsystemException: " + e);
            }
        }

        // Stop the KeepAliveThread.
        if (keepAliveThread != null) {
            // The keep-alive thread is stopped on becoming active, and the field is nulled so
            // getKeepAliveThread() reports none.
            keepAliveThread.stopWorking();
            keepAliveThread = null;
        }
    }

    private void initReportingRemoteObject() throws WFSubsystemException {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("initReportingRemoteObject()");
        }

        try {
            // The new object replaces any earlier one in the field. Because the registry uses
            // rebind, an existing binding under the same name is overwritten rather than causing a
            // failure.
            ivrRemoteReport = new IVRRemoteReportImpl(); // 	Create a server object for remote client to get remote report data

            // Bind the name for the remote object
            Services.getServices().getRegistry().rebind("com.cisco.wf.reporting.remote.IVRRemoteReport", ivrRemoteReport);

            // Also add to static parameter server context under local service
            Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.reporting.remote.IVRRemoteReport", ivrRemoteReport);
        } catch (Exception e) {
            obLog.log("ModuleRunTimeFailure", new Object[] { SubsystemOutbound.instance().getInfo(),
                    "RMI initialization failed", e });
            // The failure is logged to the outbound log and rethrown as a subsystem exception.
            // online() catches it and only logs it at debug level.
            throw new WFSubsystemException("RMI initialization failed in IVRRealTimeDataManager", e);
        }
    }

    /**
     * Fetches the report object from the master engine's service context. With numRetries set to
     * 1, the trace is: the first failure sets retries to 1, sleeps one second and continues; the
     * loop test 1 < 1 fails, and false is returned. On success the break leaves the loop with
     * true.
     */
    public boolean connectRemoteClientObject() {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("IVR RTDM.connectRemoteClientObject()");
        }

        int retries = 0; // Number of retries to connect with RMI object.
        boolean connect = false;
        while (retries < numRetries) {
            try {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Trying to connect to the active engine");
                }
                // On success this overwrites ivrRemoteReport. registerRemoteClientObject uses that
                // field, so it must be called after a successful connect.
                ivrRemoteReport = (IVRRemoteReport) Cluster.getCluster().getMaster("Cisco Unified CCX Engine")
                        .getService().getContext().get("com.cisco.wf.reporting.remote.IVRRemoteReport");

                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("ivrRemoteReport= " + ivrRemoteReport);
                    rtdmLog.debug("Connected to the active engine");
                }
                connect = true;
            } catch (Exception e1) {
                rtdmLog.log("Exception in IVR RTDM.connectRemoteClientObject() :" + e1);
                // Wait before the next attempt
                if (retries < numRetries) {
                    retries++;
                    try {
                        com.cisco.executor.Thread.sleep(retryInterval * 1000L);
                    } catch (InterruptedException ex) {
                        rtdmLog.log("InterruptedException in IVR RTDM.connectRemoteClientObject() while sleep:" + ex);
                    }
                    continue;
                }
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Exceeded number of retries to connect to active engine");
                }
                connect = false;
            }
            break;
        }
        return connect;
    }

    /**
     * Registers the current ivrRemoteClient with the report object found by
     * connectRemoteClientObject. Remote failures and a missing report object are only logged, so
     * the caller gets no signal that registration did not happen.
     */
    public void registerRemoteClientObject() {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("IVR RTDM.registerRemoteClientObject()");
        }

        if (ivrRemoteReport != null) {
            try {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Register client with active engine");
                }
                ivrRemoteReport.registerClient(ivrRemoteClient);
            } catch (RemoteException e) {
                // Exception in remote method - log it
                rtdmLog.log("RemoteException in IVR RTDM.registerRemoteClientObject():" + e);
            }
        } else {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug("Can not register client with active engine since ivrRemoteReport is null");
            }
        }
    }

    /**
     * Marks the engine offline, drops the report reference, unbinds it from the registry and
     * forgets all remote listeners. An unbind failure is logged and does not stop the listeners
     * from being cleared.
     */
    public void offline(String hostname) {
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("IVR RTDM goes offline");
        }
        offline = true;
        ivrRemoteReport = null;
        try {
            Services.getServices().getRegistry().unbind("com.cisco.wf.reporting.remote.IVRRemoteReport");
        } catch (Exception e) {
            // Ignore rmi exceptions while unbinding
            rtdmLog.debug("Unbinding IVRRemoteReport fails with " + e);
        }
        remoteClientListeners.removeAllElements();
    }

    public Log getRtdmLog() {
        return rtdmLog;
    }

    public synchronized void addRemoteClientToListeners(IVRRemoteClient ivrRemoteClient) {
        // Duplicates are detected with equals through Vector.contains, so the same client added
        // twice is stored once. Synchronized so the check and the add cannot be split by another
        // caller.
        if (!remoteClientListeners.contains(ivrRemoteClient)) {
            remoteClientListeners.addElement(ivrRemoteClient);
        }
    }

    /**
     * Builds a fresh table of client-side copies keyed by campaign name. Holding the instance lock
     * keeps the event handlers from changing counters while the copies are made.
     */
    public synchronized Hashtable<String, CampaignSIPStatsClient> getAllCampaignIVRStatsClient() {
        Hashtable<String, CampaignSIPStatsClient> h_campaignIVRTable = new Hashtable<String, CampaignSIPStatsClient>(15);
        CampaignSIPStatsClient cIVRStatsClient = null;
        CampaignSIPStats cIVRStats = null;
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "IVR RTDM getAllCampaignIVRStatsClient() table size :" + campaignIVRTable.size());
        for (Enumeration<CampaignSIPStats> e = campaignIVRTable.elements(); e.hasMoreElements();) {
            cIVRStats = e.nextElement();
            // Deleted campaigns stay in campaignIVRTable but are left out of the report.
            if (!cIVRStats.isDeleted()) {
                cIVRStatsClient = new CampaignSIPStatsClient(cIVRStats.getCampaignName(),
                        cIVRStats.getCampaignStatus(), cIVRStats.getNumVoiceCalls(),
                        cIVRStats.getNumAnsweringMachine(), cIVRStats.getNumInvalidNumber(),
                        cIVRStats.getNumFaxModem(), cIVRStats.getNumAttempted(), cIVRStats.getNumUnAnswered(),
                        cIVRStats.getNumAbandoned(), cIVRStats.getNumBusy(),
                        cIVRStats.getNumActive(),
                        campaignDialertype(cIVRStats.getCampaignType(),cIVRStats.getDialerType()),
                        cIVRStats.getAbandonRate(), cIVRStats.getNumFailedCalls(),
                        cIVRStats.getNumCustomerAbandonedCalls());
                // If two live campaigns share a name, the later put replaces the earlier one.
                // Hashtable enumeration order is unspecified, so which one survives is not fixed.
                h_campaignIVRTable.put(cIVRStats.getCampaignName(), cIVRStatsClient);
            }
        }
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "IVR RTDM getAllCampaignIVRStatsClient() data returned:" + h_campaignIVRTable);
        return h_campaignIVRTable;
    }

    private String campaignDialertype(String campaign, String dialer) {
        // Joins campaign type and dialer type with one space. A campaign added with an IVR type
        // and a Progressive dialer is reported as "IVR Progressive".
        return String.format("%s %s", campaign, dialer);
    }

    public synchronized OverallIVRStatsClient getOverallIVRStatsClient() {
        // Takes a snapshot of the overall totals under the instance lock, for the same reason as
        // the campaign snapshot.
        OverallIVRStatsClient overallIVRStatsClient = new OverallIVRStatsClient(
                overallIVRStats.getNumTotalVoiceCalls(), overallIVRStats.getNumTotalAnsweringMachine(),
                overallIVRStats.getNumTotalInvalidNumber(), overallIVRStats.getNumTotalFaxModem(),
                overallIVRStats.getNumTotalUnAnswered(), overallIVRStats.getNumTotalAbandoned(),
                overallIVRStats.getNumTotalAttempted(), overallIVRStats.getNumTotalBusy(),
                overallIVRStats.getNumTotalActive(),
                overallIVRStats.getNumTotalFailedCalls(), overallIVRStats.getNumTotalCustomerAbandonedCalls());
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "IVR RTDM getOverallIVRStatsClient() data returned:" + overallIVRStatsClient);
        return overallIVRStatsClient;
    }

    public synchronized void outboundSIPCampaignAdded(OutboundSIPEvent event) {
        OutboundSIPCampaignAddedEvent obEvent = null;
        if (event instanceof OutboundSIPCampaignAddedEvent) {
            obEvent = (OutboundSIPCampaignAddedEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            String campaignName = obEvent.getCampaignName();
            // Only the value 1 is mapped to Predictive or Agent. Every other value becomes
            // Progressive or IVR.
            String dialerType = (obEvent.getDialerType() == 1) ? "Predictive" : "Progressive";
            String campaignType = (obEvent.getCampaignType() == 1) ? "Agent" : "IVR";
            // Entries are marked deleted rather than removed, so this check also matches a
            // campaign that was deleted earlier; an add event for that id is then ignored.
            if (campaignIVRTable.get(campaignId) == null) {
                // add the campaign to stats table only if it does not already exist there
                campaignIVRTable.put(campaignId, new CampaignSIPStats(campaignName, dialerType, campaignType));
                // The name map is written only for new ids, so a second add under an existing id
                // never renames the campaign.
                campaignNameIDMap.put(campaignName, campaignId);
                rtdmLog.debug("outboundIVRCampaignAdded - Added campaign id: " + campaignId.intValue()
                        + ", campaign name: " + campaignName + " to the campaign table");
            } else {
                rtdmLog.debug("Ignoring outboundIVRCampaignAdded - campaign id: " + campaignId.intValue()
                        + ", campaign name: " + campaignName + " because the campaign already exists");
            }
        }
    }

    public synchronized void outboundSIPCampaignDeleted(OutboundSIPEvent event) {
        OutboundSIPCampaignDeletedEvent obEvent = null;
        if (event instanceof OutboundSIPCampaignDeletedEvent) {
            obEvent = (OutboundSIPCampaignDeletedEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            String campaignName = obEvent.getCampaignName();
            CampaignSIPStats campaignIVRtats = campaignIVRTable.get(campaignId);
            // Only flagged, not removed, so calls still in progress can find the entry and adjust
            // its counters when they end. An unknown id is just logged.
            if (campaignIVRtats != null)
               campaignIVRtats.setIsDeleted(true);
            rtdmLog.debug("outboundIVRCampaignDeleted - Marked campaign id: " + campaignId.toString()
                    + ", campaign name: " + campaignName + " as deleted");
        }
    }

    public synchronized void outboundSIPCampaignModified(OutboundSIPEvent event) {
        OutboundSIPCampaignModifiedEvent obEvent = null;
        if (event instanceof OutboundSIPCampaignModifiedEvent) {
            obEvent = (OutboundSIPCampaignModifiedEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            String campaignName = obEvent.getCampaignName();
            // Modification events change nothing; they are only logged.
            rtdmLog.debug("Ignoring outboundIVRCampaignModified - campaign id: " + campaignId.toString()
                    + ", campaign name: " + campaignName);
        }
    }

    public synchronized void outboundSIPCampaignStarted(OutboundSIPEvent event) {
        OutboundSIPCampaignStartedEvent obEvent = null;
        if (event instanceof OutboundSIPCampaignStartedEvent) {
            obEvent = (OutboundSIPCampaignStartedEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            CampaignSIPStats campaignIVRStats = campaignIVRTable.get(campaignId);
            if (campaignIVRStats != null) {
                rtdmLog.debug("outboundIVRCampaignStarted - campaign id: " + campaignId.intValue() + ", Status: "
                        + "Running");
                // Status is a free string that the snapshot passes through unchanged. Events for
                // ids not in the table are ignored.
                campaignIVRStats.setCampaignStatus("Running");
            }
        }
    }

    public synchronized void outboundSIPCampaignStopped(OutboundSIPEvent event) {
        OutboundSIPCampaignStoppedEvent obEvent = null;
        if (event instanceof OutboundSIPCampaignStoppedEvent) {
            obEvent = (OutboundSIPCampaignStoppedEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            CampaignSIPStats campaignIVRStats = campaignIVRTable.get(campaignId);
            if (campaignIVRStats != null) {
                rtdmLog.debug("outboundCampaignStopped - campaign id: " + campaignId.intValue() + ", campaign name: "
                        + campaignIVRStats.getCampaignName() + ", Status: " + "Stopped");
                // Stopping only changes the status string. Counters and active contacts are kept
                // until the next reset.
                campaignIVRStats.setCampaignStatus("Stopped");
            }
        }
    }

    private void startIVRStatsDumpThread() {
        // Any running dump thread is stopped first, so repeated init() calls leave only one dump
        // thread running.
        if (ivrStatsDumpThread != null) {
            stopIVRStatsDumpThread();
        }

        ivrStatsDumpThread = new IVRRealTimeStatsDumpThread(SUB_FACILITY_NAME, "IVRRealTimeStatsDumpThread",
                SUB_FACILITY_NAME);
        ivrStatsDumpThread.start();
    }

    private void stopIVRStatsDumpThread() {
        if (ivrStatsDumpThread != null) {
            ivrStatsDumpThread.stopWorking();
            ivrStatsDumpThread = null;
        }
    }

    /**
     * This resets all the statistics of the IVR calls.
     */
    public synchronized void resetIVRStats() {

        // Called by the daily timer through run(). It soft-resets the overall and per-campaign
        // counters; online() uses the hard variants instead.
        trace.Trace(7, "Resetting IVR real time stats");
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "Resetting Overall IVR Stats");
        overallIVRStats.resetTotalStats();

        CampaignSIPStats cIVRStats = null;
        int campaignID = INVALID_CAMPAIGN_ID;
        Iterator<Map.Entry<Integer, CampaignSIPStats>> it = campaignIVRTable.entrySet().iterator();
        Map.Entry<Integer, CampaignSIPStats> cIVRStatsEntry = null;
        List<Integer> activeContactList = null;

        while (it.hasNext()) {
            cIVRStatsEntry = it.next();
            campaignID = cIVRStatsEntry.getKey().intValue();
            cIVRStats = cIVRStatsEntry.getValue();
            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG, "Resetting IVR Campaign Stats for: " + cIVRStats.getCampaignName());

            // Every campaign is reset, including deleted ones that stay in the table.
            cIVRStats.resetStats();
            // If campaign has been deleted and has no active contacts, then remove its active contacts entry
            if (cIVRStats.isDeleted()) {
                activeContactList = activeContacts.get(campaignID);
                if (activeContactList != null && activeContactList.isEmpty()) {
                    if (rtdmLog.isEnabled(XDEBUG))
                        rtdmLog.debug(XDEBUG, "Removing active contacts entry for deleted IVR Campaign : "
                                + cIVRStats.getCampaignName());
                    // Removing through the map rather than the iterator is safe here, because the
                    // iterator walks campaignIVRTable, not activeContacts.
                    activeContacts.remove(campaignID);
                }
            }

        }
    }

    /**
     * Removes self as a listener for Outbound SIP and contact events and cancels any timers that have been set.
     */
    public void stop() {
        try { // IVR should not be providing any realtime information now
            // Not synchronized itself, but it is called from the synchronized destroy(). Listener
            // removal comes first, so no new events arrive while the timers are torn down.
            Services.getServices().getEventQueue().removeEventListener(this, OutboundSIPEvent.class);
            Contact.removeAllContactListener(this);
            if (timerId != null) {
                clockDaemon.cancel(timerId);
                timerId = null;
            }
            if (clockDaemon != null) {
                // The daemon thread is captured before shutDown and before the field is cleared,
                // so it can still be joined. The join waits until a reset that is already running
                // has finished.
                com.cisco.executor.Thread t = clockDaemon.getThread();
                clockDaemon.shutDown();
                clockDaemon = null;
                // An interrupt while joining is only logged. Control then still reaches the
                // keep-alive cleanup below.
                t.join();
            }
        } catch (InterruptedException e) {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug(e.toString());
            }
        }

        // Runs whether or not the timer teardown was interrupted.
        if (keepAliveThread != null) {
            keepAliveThread.stopWorking();
            keepAliveThread = null;
        }
    }

    /**
     * The reset timer thread. At the end of the day this timer gets fired and we start all over!
     */
    @Override
    public void run() {
        // Invoked by the clock daemon at the daily reset time scheduled in start().
        resetIVRStats();
    }

    /**
     * This method prints all the statistics data.
     */
    public void printStats() {
        // The text is built and logged only when XDEBUG logging is on; otherwise the call does
        // nothing.
        StringBuffer stats = new StringBuffer(50);

        if (rtdmLog.isEnabled(XDEBUG)) {
            stats.append(newline);

            stats.append("Overall IVR Stats:");
            stats.append(newline);

            stats.append("Num Total Active Calls: ").append(overallIVRStats.getNumTotalActive());
            stats.append(",Num Total Voice Calls: ").append(overallIVRStats.getNumTotalVoiceCalls());
            stats.append(",Num Total Abandoned Calls: ").append(overallIVRStats.getNumTotalAbandoned());
            stats.append(",Num TotalBusy Calls: ").append(overallIVRStats.getNumTotalBusy());
            stats.append(",Num Total Fax/Modem: ").append(overallIVRStats.getNumTotalFaxModem());
            stats.append(",Num Total Invalid Numbers: ").append(overallIVRStats.getNumTotalInvalidNumber());
            stats.append(",Num Total Answering Machine: ").append(overallIVRStats.getNumTotalAnsweringMachine());
            stats.append(",Num Total UnAnswered Calls: ").append(overallIVRStats.getNumTotalUnAnswered());
            stats.append(",Num Total Attempted Calls: ").append(overallIVRStats.getNumTotalAttempted());
            stats.append(",Num Total Failed Calls: ").append(overallIVRStats.getNumTotalFailedCalls());
            stats.append(",Num Total Customer Abandoned Calls: ").append(
                    overallIVRStats.getNumTotalCustomerAbandonedCalls());
            stats.append(newline);

            stats.append("Campaign IVR Stats:");
            stats.append(newline);

            CampaignSIPStats cIVRStats = null;
            for (Enumeration<CampaignSIPStats> e = campaignIVRTable.elements(); e.hasMoreElements();) {
                cIVRStats = e.nextElement();
                stats.append("Campaign Name: ").append(cIVRStats.getCampaignName());
                stats.append(",Campaign Status: ").append(cIVRStats.getCampaignStatus());
                stats.append(",CampaignType: ").append(cIVRStats.getCampaignType());
                stats.append(",DialerType: ").append(cIVRStats.getDialerType());
                stats.append(",Num Active Calls: ").append(cIVRStats.getNumActive());
                stats.append(",Num Voice Calls: ").append(cIVRStats.getNumVoiceCalls());
                stats.append(",Num Abandoned Calls: ").append(cIVRStats.getNumAbandoned());
                stats.append(",Num Busy Calls: ").append(cIVRStats.getNumBusy());
                stats.append(",Num Fax/Modem: ").append(cIVRStats.getNumFaxModem());
                stats.append(",Num Invalid Numbers: ").append(cIVRStats.getNumInvalidNumber());
                stats.append(",Num Answering Machine: ").append(cIVRStats.getNumAnsweringMachine());
                stats.append(",Num UnAnswered Calls: ").append(cIVRStats.getNumUnAnswered());
                stats.append(",Num Attempted Calls: ").append(cIVRStats.getNumAttempted());
                stats.append(",Abandon Rate: ").append(cIVRStats.getAbandonRate());
                stats.append(",Failed Calls: ").append(cIVRStats.getNumFailedCalls());
                stats.append(",Customer Abandoned Calls: ").append(cIVRStats.getNumCustomerAbandonedCalls());
                stats.append(newline);
            }

            stats.append(newline);

            stats.append("Active IVR Contact Stats:");
            // Appends the whole active-contacts map through its toString, listing each campaign id
            // with its contact ids.
            stats.append(activeContacts);
            stats.append(newline);

            rtdmLog.debug(XDEBUG, stats.toString());
        }
    }

    /**
     * This method is called to notify the RTDM when an outbound call has terminated. This method takes the response code
     * passed in the event and decides on which counter to increment.
     * 
     * @param event
     *            the OutboundSIPResponseEvent
     */
    public synchronized void outboundSIPResponse(OutboundSIPEvent event) {
        OutboundSIPResponseEvent obEvent = null;
        if (event instanceof OutboundSIPResponseEvent) {
            obEvent = (OutboundSIPResponseEvent) event;
            Integer campaignId = obEvent.getCampaignID();
            // Responses for campaigns that were never added are dropped without logging. Deleted
            // campaigns are still in the table, so their responses are still counted.
            CampaignSIPStats campaignIVRStats = campaignIVRTable.get(campaignId);
            if (campaignIVRStats != null) {
                byte response = obEvent.getResponse();

                // Each known response code raises one per-campaign counter and the matching
                // overall counter. The code is a byte, so these case values are compared as small
                // integers.
                switch (response) {
                case 1: // voice call
                    campaignIVRStats.incrementNumVoiceCalls();
                    // The abandon rate is recalculated only in the voice-call and abandoned
                    // branches, after their counts change.
                    campaignIVRStats.calculateAbandonRate();
                    overallIVRStats.incrementNumTotalVoiceCalls();
                    break;
                case 2: // fax/modem
                    campaignIVRStats.incrementNumFaxModem();
                    overallIVRStats.incrementNumTotalFaxModem();
                    break;
                case 3: // answering machine
                    overallIVRStats.incrementNumTotalAnsweringMachine();
                    campaignIVRStats.incrementNumAnsweringMachine();
                    break;
                case 4: // invalid number
                    campaignIVRStats.incrementNumInvalidNumber();
                    overallIVRStats.incrementNumTotalInvalidNumber();
                    break;
                case 101: // attempted
                    campaignIVRStats.incrementNumAttempted();
                    overallIVRStats.incrementNumTotalAttempted();
                    break;
                case 15: // unanswered
                    campaignIVRStats.incrementNumUnAnswered();
                    overallIVRStats.incrementNumTotalUnAnswered();
                    break;
                case 16: // abandoned while ringing
                    campaignIVRStats.incrementNumAbandoned();
                    campaignIVRStats.calculateAbandonRate();
                    overallIVRStats.incrementNumTotalAbandoned();
                    break;
                case 11: // busy
                    campaignIVRStats.incrementNumBusy();
                    overallIVRStats.incrementNumTotalBusy();
                    break;

                case 17: // failed
                    campaignIVRStats.incrementNumFailedCalls();
                    overallIVRStats.incrementNumTotalFailedCalls();
                    break;
                case 18: // customer abandoned
                    campaignIVRStats.incrementNumCustomerAbandonedCalls();
                    overallIVRStats.incrementNumTotalCustomerAbandonedCalls();
                    break;  
                // Unknown codes change no counter, but they still reach the debug log below.
                default:
                    break;
                }

                // Written on every call with a known campaign, without checking the log level
                // first.
                rtdmLog.debug("outboundIVRResponse - campaign id: " + campaignId.intValue() + ", campaign name: "
                        + campaignIVRStats.getCampaignName() + ", Response: " + response);
            }
        }
    }

    /**
     * @return the keepAliveThread
     */
    public KeepAliveThread getKeepAliveThread() {
        return keepAliveThread;
    }

    /**
     * @return the offline
     */
    public boolean isOffline() {
        return offline;
    }

    /**
     * Aborted, connect-failed, impl-id-changed, rejected and terminated events all route to the
     * same decrement. A contact can produce several of these, and only the first one finds it in
     * the active list.
     */
    public synchronized void contactAborted(ContactEvent event) {
        decrementActiveConnectedCounter(event);
    }

    public synchronized void contactConnectFailed(ContactEvent event) {
        decrementActiveConnectedCounter(event);
    }

    public synchronized void contactImplIdChanged(ContactEvent event) {
        decrementActiveConnectedCounter(event);
    }

    public synchronized void contactRejected(ContactEvent event) {
        decrementActiveConnectedCounter(event);
    }

    public synchronized void contactSessionChanged(ContactEvent event) {
        // Session changes do not affect the counts; they are only logged at XDEBUG.
        igonoreContactEvent(event);
    }

    /**
     * Not declared synchronized, but the private method it calls is, so the tables are still
     * changed under the instance lock.
     */
    public void contactTerminated(ContactEvent event) {
        decrementActiveConnectedCounter(event);
    }

    /**
     * Removes an ended contact from its campaign's active list, decrements either the
     * answering-machine or the voice connected counter, tells the outbound contact state the
     * contact ended, and, when needed, notifies historical reporting and removes the campaign id
     * from the session.
     */
    private synchronized void decrementActiveConnectedCounter(ContactEvent event) {
        boolean isAsm = false;
        Contact contact = event.getContact();
        Integer campaignId = getCampaignId(contact);

        boolean contactRemoved = false;
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "Entering decrementActiveConnectedCounter for  "
                    + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId + ", contact : "
                    + contact);
        // Detect a campaign call that was answered by the outbound IVR script and then transferred to an agent.
        boolean transferToAgentFromOBIVRScript = false;
        // Used only in the XDEBUG log below.
        String phoneNumber = (contact instanceof CallContact) ? ((CallContact) contact).getCallingNumber() : null;
        // An agent call whose IVR key (campaign id and calling number) still exists in the
        // outbound state is treated as a call the IVR script answered and passed to an agent. That
        // allows cleanup even when this contact itself was never counted.
        if (contact instanceof GenericAgentCallContact && isCampaignCallAnsweredByIVRScript(event)) {
            transferToAgentFromOBIVRScript = true;
        }
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "decrementActiveConnectedCounter: looking for [campaignID,phoneNumber]=["
                    + campaignId + "," + phoneNumber + "]");
        OutboundContactInfo obContactInfo = null;
        // The IVR key is tried first, then the agent key. The info is read before
        // contactTerminated is passed to OutboundContactState below.
        OutboundContactKey outboundKey = getOutboundContactKey(event, true, true);
        if (outboundKey != null) {
            obContactInfo = OutboundContactState.instance().getOBContactInfoFromOutboundCallData(
                    outboundKey);
        }
        // The answering-machine flag decides which connected counter is decremented.
        // incrementActiveCalls uses the same lookup, so the pair stays balanced while the flag is
        // unchanged.
        if (obContactInfo != null && obContactInfo.isAnsweringMachine()) {
            isAsm = true;
            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG, "decrementActiveConnectedCounter ASM is true for contact : " + contact);
        }
        Integer contactID = contact.getId();
        Object callImplID = contact.getImplId();
        List<Integer> activeContactList = activeContacts.get(campaignId);
        // Decrement the active connected counters only for contacts still in the active list
        if (null != activeContactList) {
            // contactID is an Integer, so this is List.remove(Object), which removes by value and
            // returns whether it was present. An int here would select remove(int) and remove by
            // index instead.
            contactRemoved = activeContactList.remove(contactID);
            // A false result means an earlier terminal event already removed this contact, so
            // nothing is decremented a second time.
            if (contactRemoved) {
                CampaignSIPStats campaignIVRStats = campaignIVRTable.get(campaignId);
                if (campaignIVRStats != null) {
                    // Decrement the ivrASMCalls or VoiceCalls counter
                    if (isAsm) {
                        campaignIVRStats.decrementNumActiveConnectedASMCalls();
                        overallIVRStats.decrementNumTotalActiveConnectedASMCalls();
                        if (rtdmLog.isEnabled(XDEBUG))
                            rtdmLog.debug(XDEBUG, "decrementActiveConnectedCounter for ASM for"
                                    + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                                    + ", contact : " + contact);
                    } else {
                        campaignIVRStats.decrementNumActiveConnectedVoiceCalls();
                        overallIVRStats.decrementNumTotalActiveConnectedVoiceCalls();
                        if (rtdmLog.isEnabled(XDEBUG))
                            rtdmLog.debug(XDEBUG, "decrementActiveConnectedCounter for Voice for"
                                    + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                                    + ", contact : " + contact);
                    }
                    rtdmLog.debug(ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId.intValue()
                            + ", campaign name: " + campaignIVRStats.getCampaignName() + ", contact with ID: "
                            + contactID + " and impl ID: " + callImplID);
                }
            } else {
                // Reached for a repeated terminal event for the same contact.
                rtdmLog.debug("Ignoring " + ContactEvent.idToString(event.getID()) + " - campaign id: "
                        + campaignId.intValue() + ", contact with ID: " + contactID + " and impl ID: " + callImplID
                        + " as this contact has already been marked with final state");
            }
        } else {
            // Reached when no contact of this campaign was ever counted, including contacts
            // without a campaign id.
            rtdmLog.debug("Ignoring " + ContactEvent.idToString(event.getID()) + " - campaign id: "
                    + campaignId.intValue() + ", contact with ID: " + contactID + " and impl ID: " + callImplID
                    + " as this active contact list is null");
        }
        // Called for every event that reaches this method, whether or not the contact was counted.
        // Any exception is logged at debug level so the cleanup below still runs.
        try {
            OutboundContactState.instance().contactTerminated(
                    outboundKey, event.getContact(),
                    event.isRemote());
        } catch (Exception e) {
            rtdmLog.debug("Exception in decrementActiveConnectedCounter in OutboundContactState.contactTerminated for event :" + event + " is :" + e);
        }
        // Runs once per counted contact, or for an IVR-answered call transferred to an agent.
        if (contactRemoved || transferToAgentFromOBIVRScript) {
            checkAndInvokeContactIVRDisconnected(event, contact, campaignId, outboundKey);
            if (campaignId != INVALID_CAMPAIGN_ID) {
                if (rtdmLog.isEnabled(XDEBUG))
                    rtdmLog.debug(XDEBUG,
                            "In decrementActiveConnectedCounter Removing CAMPAIGN_FOR_CALL from session for the contact");
                // Runs only when the session held a campaign id, so a later event for this contact
                // resolves to the invalid campaign and is ignored.
                contact.getSession().getContext().remove(CAMPAIGN_FOR_CALL);
            }
        }
    }

    // Notify historical reporting that an outbound IVR contact has been disconnected
    private void checkAndInvokeContactIVRDisconnected(ContactEvent event, Contact contact, Integer campaignId,
            OutboundContactKey outboundKey) {
        // Only contacts matched through an IVR key go to historical reporting; agent-key contacts
        // are skipped.
        if (outboundKey != null && outboundKey instanceof IVROutboundContactKey) {
            HistoricalReportingDataManager.instance().contactIVRDisconnected(
                    event, campaignId);
            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG,
                        "In decrementActiveConnectedCounter HistoricalReportingDataManager.contactIVRDisconnected called for "
                                + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                                + ", contact : " + contact);
        }
    }

    /**
     * Builds a key from the call's numbers and returns it only if OutboundContactState knows it.
     * The two flags choose which key kinds to try: the IVR key first, then the agent key if none
     * was found. Non-call contacts always give null.
     */
    private OutboundContactKey getOutboundContactKey(ContactEvent event, boolean checkIVRKey, boolean checkAgentKey) {
        OutboundContactKey retVal = null;
        CallContact contact = null;
        Contact evContact = null;
        evContact = event.getContact();
        // Only call contacts have calling and called numbers, so any other contact gets no key.
        if (!(evContact instanceof CallContact)) {
            return retVal;
        } else {
            contact = (CallContact) evContact;
        }
        Integer campaignId = getCampaignId(contact);
        String customerDN = contact.getCallingNumber();
        if (checkIVRKey) {
            // The IVR key pairs the session's campaign id with the customer's calling number. A
            // contact without a campaign uses the invalid id here.
            OutboundContactKey key = new IVROutboundContactKey(campaignId, customerDN);
            if (OutboundContactState.instance().containsOutboundContactKey(key)) {
                retVal = key;
            }
        }
        // The agent key pairs the customer's calling number with the called agent number. It is
        // tried only when no IVR key matched and the caller asked for it.
        if (retVal == null && checkAgentKey) {
            String agentDN = contact.getCalledNumber();
            OutboundContactKey key = new AgentOutboundContactKey(customerDN, agentDN);
            if (OutboundContactState.instance().containsOutboundContactKey(key)) {
                retVal = key;
            }
        }
        return retVal;
    }

    /**
     * Returns the Module info.
     * 
     * @return module info
     */
    public static String getModuleInfo() {
        return "IVR reporting component";
    }

    /**
     * Logs an event that needs no counter change. The campaign id and contact details are looked
     * up only when XDEBUG is on.
     */
    private void igonoreContactEvent(ContactEvent event) {
        if (rtdmLog.isEnabled(XDEBUG)) {
            Contact contact = event.getContact();
            Integer campaignId = getCampaignId(contact);
            int contactID = contact.getId();
            Object callImplID = contact.getImplId();

            rtdmLog.debug(XDEBUG, "Ignoring " + ContactEvent.idToString(event.getID()) + " - campaign id: "
                    + campaignId.intValue() + ", contact with ID: " + contactID + " and impl ID: " + callImplID);
        }
    }

    public void contactAborting(ContactEvent event) {
        igonoreContactEvent(event);
    }

    /**
     * The campaign id comes from the session context, not from the contact itself. A contact with
     * no session, or a session without the key, gets the invalid campaign id.
     */
    private Integer getCampaignId(Contact contact) {
        Session session = contact.getSession();

        Object campaignId_obj = null;
        if (session != null)
            campaignId_obj = session.getContext().get(CAMPAIGN_FOR_CALL);
        return (campaignId_obj == null ? INVALID_CAMPAIGN_ID : (Integer) campaignId_obj);
    }

    /**
     * This method is called to increment the counter for the given campaign ID since a new call associated with this
     * campaign ID has come our way.
     */
    private synchronized void incrementActiveCalls(ContactEvent event) {

        // Counts a contact as active for its campaign. Contacts whose campaign is not in the table
        // are ignored, and a contact already in the active list is not counted again.
        Contact contact = event.getContact();
        Integer campaignId = getCampaignId(contact);
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "Entering incrementActiveCalls for  " + ContactEvent.idToString(event.getID())
                    + " - campaign id: " + campaignId + ", contact : " + contact);
        // Deleted campaigns are still found here, so a contact of a deleted campaign is still
        // counted.
        CampaignSIPStats campaignIVRStats = campaignIVRTable.get(campaignId);
        if (campaignIVRStats != null) {
            int contactID = contact.getId();
            Object callImplID = contact.getImplId();

            List<Integer> activeContactList = activeContacts.get(campaignId);
            // contactAttributed and contactHandled can both call this for the same contact; this
            // check keeps the second call from adding to the counts.
            if (activeContactList != null && activeContactList.contains(contactID)) {
                // Duplicate event for a contact that is already counted as active
                rtdmLog.debug("Ignoring " + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                        + ", contact with ID: " + contactID + " and impl ID: " + callImplID
                        + " as this contact has already been added to active contact list");
            } else {
                // The plain active count goes up for every new contact, along with exactly one of
                // the two connected counters below.
                campaignIVRStats.incrementNumActive();
                overallIVRStats.incrementNumTotalActive();
                // Count the call as ASM or voice depending on its outbound contact info.
                OutboundContactKey outboundKey = getOutboundContactKey(event, true, true);
                OutboundContactInfo obContactInfo = null;
                if (outboundKey != null) {
                    obContactInfo = OutboundContactState.instance()
                            .getOBContactInfoFromOutboundCallData(outboundKey);
                }
                // Calls marked as answering machine go to the ASM counter, all others to voice.
                // decrementActiveConnectedCounter later makes the same choice to undo it.
                if (obContactInfo != null && obContactInfo.isAnsweringMachine()) {
                    campaignIVRStats.incrementNumActiveConnectedASMCalls();
                    overallIVRStats.incrementNumTotalActiveConnectedASMCalls();
                    if (rtdmLog.isEnabled(XDEBUG))
                        rtdmLog.debug(XDEBUG, "incrementActiveConnectedCounter for ASM for"
                                + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                                + ", contact : " + contact);
                } else {
                    campaignIVRStats.incrementNumActiveConnectedVoiceCalls();
                    overallIVRStats.incrementNumTotalActiveConnectedVoiceCalls();
                    if (rtdmLog.isEnabled(XDEBUG))
                        rtdmLog.debug(XDEBUG, "incrementActiveConnectedCounter for Voice for"
                                + ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId
                                + ", contact : " + contact);
                }
                // Each campaign's list is created on its first active contact. resetIVRStats may
                // later remove it once the campaign is deleted and the list is empty.
                if (activeContactList == null) {
                    activeContactList = new ArrayList<Integer>(10);
                    activeContacts.put(campaignId, activeContactList);
                }
                // The id is added after the counters change. From now on a terminal event for this
                // contact can find it and decrement the counters.
                activeContactList.add(Integer.valueOf(contactID));
                rtdmLog.debug(ContactEvent.idToString(event.getID()) + " - campaign id: " + campaignId.intValue()
                        + ", campaign name: " + campaignIVRStats.getCampaignName() + ", contact with ID: " + contactID
                        + " and impl ID: " + callImplID);
            }
        }
    }

    public void contactAccepted(ContactEvent event) {
        igonoreContactEvent(event);
    }

    /**
     * This method gets fired when an agent is attributed this call. Need to increment the counter for transferred call.
     * 
     * @param event
     *            ContactEvent
     */
    public synchronized void contactAttributed(ContactEvent event) {
        // Counts the contact as active, then, if outbound data exists for it, copies dialing-list
        // fields into the session context under BA-prefixed keys for later script steps.
        Contact contact = event.getContact();
        // Count the contact as active before looking up its outbound data
        incrementActiveCalls(event);
        if (rtdmLog.isEnabled(XDEBUG))
            rtdmLog.debug(XDEBUG, "IVR RTDM contactAttributed : retrieving outboundKey");
        // This repeats the key lookup already done inside incrementActiveCalls, trying the IVR key
        // first, then the agent key.
        OutboundContactKey outboundKey = getOutboundContactKey(event, true, true);
        OutboundContactInfo obContactInfo = null;
        if (outboundKey != null) {
            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG, "IVR RTDM contactAttributed - outboundKey's contactPhoneNumber: "
                        + outboundKey.getContactPhoneNumber());
            // get the OutboundContactInfo for this outboundKey
            obContactInfo = OutboundContactState.instance().getOBContactInfoFromOutboundCallData(
                    outboundKey);
        }
        if (obContactInfo != null) {
            // Account number, call result, list id and names all come from the dialing-list entry
            // tied to the outbound contact.
            DialingListConfig dialingListConfig = obContactInfo.getDialingListConfig();
            String acctNumber = dialingListConfig.getAccountNumber();
            int callResult = dialingListConfig.getCallResult();
            int dialingListID = dialingListConfig.getDialingListID();
            String firstName = dialingListConfig.getFirstName();
            String lastName = dialingListConfig.getLastName();
            StringBuilder logMsg = 
                    new StringBuilder("IVR RTDM contactAttributed - dialingListConfig's properties - acctNumber:").
                    append(acctNumber).append(", callResult:").append(callResult).append(", dialingListID:").
                    append(dialingListID).append(", firstName:").append(firstName).append(", lastName:").append(lastName);
            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG, logMsg.toString());
            //put the variables BAAccountNumber, BACallResult, BACampaign, BADialedListID, BABuddyName
            //to the context of session of the contact
            contact.getSession().getContext().put("BAAccountNumber", acctNumber);
            // The call result and list id are boxed ints, while the campaign name comes from the
            // contact info rather than the campaign table.
            contact.getSession().getContext().put("BACallResult", callResult);
            contact.getSession().getContext().put("BACampaign", obContactInfo.getCampaignName());
            contact.getSession().getContext().put("BADialedListID", dialingListID);
            StringBuilder buddyName = new StringBuilder();
            // Empty or null names become empty strings; others are trimmed and joined with a
            // comma. For example, first name " Jo " and no last name give "Jo,". The context
            // receives the StringBuilder itself.
            buddyName.append(StringUtils.isEmpty(firstName) ? "" : firstName.trim()).append(",").
                append(StringUtils.isEmpty(lastName) ? "" : lastName.trim());
            contact.getSession().getContext().put("BABuddyName", buddyName);
        }
    }

    public void contactChannelsAdded(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactChannelsRemoved(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactConnectAcknowledged(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactConnectOffering(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactConnected(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactConnecting(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactHandled(ContactEvent event) {
        // Handled events increase the count only for agent campaign calls, found by the agent key
        // alone. Duplicates after contactAttributed are filtered in incrementActiveCalls.
        if (isAgentCampaignCallHandledByAgent(event)) {
            incrementActiveCalls(event);
        }
    }

    private boolean isAgentCampaignCallHandledByAgent(ContactEvent event) {
        // specify false for checkIVRKey to represent that this is an agent call which would not be in the IVRContactList
        OutboundContactKey outboundKey = getOutboundContactKey(event, false, true);
        // True exactly when OutboundContactState holds an agent key built from this call's calling
        // and called numbers.
        return (outboundKey != null);
    }

    private boolean isCampaignCallAnsweredByIVRScript(ContactEvent event) {
        // specify false for checkAgentKey to represent that this is an IVR script route event
        OutboundContactKey outboundKey = getOutboundContactKey(event, true, false);
        // True exactly when OutboundContactState holds an IVR key built from the session's
        // campaign id and the calling number.
        return (outboundKey != null);
    }

    /**
     * Initiation and receipt do not count a contact as active; counting starts only at attribution
     * or agent handling.
     */
    public void contactInitiated(ContactEvent event) {
        igonoreContactEvent(event);
    }

    public void contactReceived(ContactEvent event) {
        igonoreContactEvent(event);
    }

}
