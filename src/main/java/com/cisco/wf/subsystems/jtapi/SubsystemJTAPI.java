/*
 * Runs the telephony subsystem on top of a JTAPI provider. init reads local properties, binds the
 * RemoteImpl object for RMI, builds the provider login string and registers the configuration and
 * group listeners. It then queues an INIT task on the shared executor, which obtains a provider
 * and creates the CTI port groups through TAPIPortGroup. The subsystem state is not kept here: it
 * is recomputed from TAPIPortGroup.getSubsystemState() after each change, under the instance
 * monitor, and is left alone once destroy has set SHUTTING_DOWN. The providers set, the
 * maxJtapiSessions port count and the jtapiProvider field are shared by listeners, executor tasks
 * and RMI calls. ProviderObserver turns provider events into reinitialization or into re-creating
 * and disabling single ports and route points.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.ChannelAdapter;
import com.cisco.channel.ChannelEvent;
import com.cisco.channel.Group;
import com.cisco.channel.GroupAdapter;
import com.cisco.channel.GroupConfig;
import com.cisco.channel.GroupEvent;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroupConfig;
import com.cisco.crs.jtapi.JTAPIProviderConfig;
import com.cisco.crs.jtapi.JTAPITriggerConfig;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoAddrCreatedEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedEv;
import com.cisco.jtapi.extensions.CiscoJtapiPeer;
import com.cisco.jtapi.extensions.CiscoJtapiProperties;
import com.cisco.jtapi.extensions.CiscoJtapiVersion;
import com.cisco.jtapi.extensions.CiscoProvTerminalCapabilityChangedEv;
import com.cisco.jtapi.extensions.CiscoProvTerminalRegisteredEv;
import com.cisco.jtapi.extensions.CiscoProvTerminalUnRegisteredEv;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoProviderCapabilities;
import com.cisco.jtapi.extensions.CiscoProviderCapabilityChangedEv;
import com.cisco.jtapi.extensions.CiscoRouteTerminal;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapiclient.JTAPIFIPSService;
import com.cisco.jtapiclient.TelephonyProviderConfigUtil;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.util.Properties;
import com.cisco.wf.jtapi.security.JTAPISecurityUtil;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvObservationEndedEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.ProvShutdownEv;

public class SubsystemJTAPI extends WFGenericSubsystem
    implements LogLevels, LogRealTimeFailures, Mnemonics,
    LogCTIPortGroupFailures
{
    CiscoTerminal   lockObj  = null;
    /**
     * Maps a terminal's first address name to the lock object that a ReregisterPortThread waits
     * on. The CiscoProvTerminalCapabilityChangedEv branch puts an entry, and the
     * CiscoProvTerminalUnRegisteredEv branch removes it and notifies the lock. The map is
     * synchronized because the provider event thread and the reregister threads touch it
     * concurrently.
     */
    Map<String,Object> lockMap  = Collections.synchronizedMap(new HashMap<String,Object>());
    /**
     * Assigned only by initTracing from the first constructor call. Nearly every method uses it
     * without a null check; setState is the exception.
     */
    static Log jtapiLog = null;
    /**
     * Upper bound in milliseconds that getJTAPIProvider passes to
     * ProviderObserver.waitForInService for each provider attempt.
     */
    private static final int PROVIDER_IN_SERVICE_TIMEOUT = 10000; // 10 secs
    /**
     * Sleep between failed provider attempts in getJTAPIProvider, and the step added to its
     * timeElapsed counter after each failure.
     */
    private static final int GET_JTAPI_PROVIDER_TIMEOUT = 10000; // 10 secs
    /**
     * Interval for the GET_NEW_PROVIDER trace while retrying. With 10 s steps, the trace is logged
     * on the 13th consecutive failure and then on every 12th one after that (25th, 37th, ...).
     */
    private static final int JTAPI_PROVIDER_LOG_TIMEOUT = 120000; // 120 secs
    /**
     * Log facility name passed to Log.getLog in initTracing.
     */
    private static final String SUB_FACILITY_NAME = "SS_TEL";
    /**
     * Appended to both login strings as the appinfo field.
     */
    private static final String APP_INFO = "Cisco IP IVR";
    /**
     * Name of the optional properties file that readLocalProperties reads; if it is missing, the
     * static defaults below stay.
     */
    private static final String PROPERTIES_FILE = "SubsystemJTAPI.properties";


    /**
     * Keys looked up in PROPERTIES_FILE. A key that is absent leaves the matching static field at
     * its initializer value.
     */
    private static final String RECOVERY_FLAG =
    		"com.cisco.wf.subsystems.jtapi.TapiPortRecoveryFlag";
    private static final String RECOVERY_PERIOD =
    		"com.cisco.wf.subsystems.jtapi.TapiPortRecoveryPeriod";
    private static final String NUM_TRANSFER_FAILURES =
    		"com.cisco.wf.subsystems.jtapi.NumTransferFailuresAllowed";
    private static final String CALL_ACCEPT_DELAY =
    		"com.cisco.wf.subsystems.jtapi.CallAcceptDelay";
    private static final String CALL_DEADLOCK_DELAY =
    		"com.cisco.wf.subsystems.jtapi.CallDeadlockDelay";
    private static final String CALL_DEADLOCK_RATIO =
    		"com.cisco.wf.subsystems.jtapi.CallDeadlockRatio";
    private static final String USE_BLIND_TRANSFER =
    		"com.cisco.wf.subsystems.jtapi.UseBlindTransfer";
    private static final String CALL_MEDIA_ACTIVE_TIMEOUT =
    		"com.cisco.wf.subsystems.jtapi.CallAndMediaActiveTimeout";
    private static final String RTP_PACKET_MAX_FRAME_SIZE =
    		"com.cisco.wf.subsystems.jtapi.MediaCapability.Framesize";


 // USE THIS EXECUTOR TO SERIALIZE ALL CHANGES TO THE TAPI PORT GROUPS
    private static Executor executor =
        null;

    /**
     * Providers kept by getJTAPIProvider. reinitialize empties the set before it requests a new
     * provider, and destroy empties it before shutting each provider down. Every consumer uses
     * only the first element the iterator returns, and an empty set is treated as "no provider".
     */
    private static Set providers =
        new HashSet(10);

 // login string of the JTAPI provider
    private static String loginStr = null;
    /**
     * Same fields as loginStr but with the password masked. Only this copy is written to the logs.
     */
    private static String loginTrace = null;

    /**
     * Obtained in init from JtapiPeerFactory. getJTAPIProvider and setJtapiClientTrace both
     * dereference it, so they depend on init having got past that step.
     */
    private JtapiPeer peer = null;

    /**
     * Created and bound in init before getJTAPIParameters runs. isFIPSComplianceRequired calls it
     * directly, so the login string cannot be built before RMI setup.
     */
    static RemoteImpl remoteJtapi = null;

  // whether or not to automatically recover routeable ports
    private static boolean recoveryFlag = true;
  // periodicity at which to attempt to bring back lost ports
    static int recoveryPeriod = 10*60*1000; // 10 mins
  // number of consecutive transfer failures on a call before being terminated
    static int numTransferFailuresAllowed = 5;
  // time to wait between responding to new call events, usually this is only used
  // when accepting a set of calls after system startup, to avoid flooding the system
    static int callAcceptDelay = 10*1000; // 10 sec
  // time to wait before deeming a (transfer) call as deadlocked and hanging up
    static int callDeadlockDelay = 30*1000; // 30 sec
  // ratio of rtp packets compared to expected, to detect a deadlock in a transfer
    static float callDeadlockRatio = .75f; // 75%
  // whether (if possible) to use blind transfer (instead of consult) with local or inter-jvm transfers
    static boolean useBlindTransfer = false;
  // number of max sessions this subsystem supports
    private int maxJtapiSessions;

  // The default timeout value (5 secs)to wait for the callActive and MediaActive events
    // after a CallCtlConEv CALL_DELIVERED or CallCtlConEv CALL_ESTABLISHED event has been
    // received.
    static int callAndMediaActiveTimeout = 5000;

    // The parameter maxFrameSize of the RTP MediaCapabilityChangedEv
    static int rtpMaxFrameSize = 30;

    /**
     * Keeps ModuleStart from being logged more than once per start; setState sets it on IN_SERVICE
     * and clears it on SHUTDOWN.
     */
    private boolean subsystemStarted = false;

    /**
     * Handshake flag between the observer's CiscoAddrRemovedEv branch and the trigger listener's
     * configDeleted. Both read and write it only while holding the monitor of
     * jtapiTriggerConfigListener.
     */
    private static boolean doneProcessingAddrRemovedEv = false;
  // THE JTAPI PROVIDER
    private CiscoProvider jtapiProvider = null;
  // IS SRTP ENABLED ON CUCM.
    private static boolean isSRTPEnabled = false;

  // TRIGGER CONFIGURATION CHANGE LISTENER
    ConfigListener jtapiTriggerConfigListener =
        new ConfigListener() {
        // A new trigger is handled by a full refresh of all groups; the DN lookup here only serves
        // the debug line.
        public void configCreated( ConfigEvent event) {
            if (jtapiLog.isEnabled(DEBUG)) {
                try {
                    jtapiLog.debug("A TriggerConfig is added, DN:"
                    		+ event.getHeader().getObject("misc.1"));
                } catch (Exception e) {
                    jtapiLog.debug("Failed to get TriggerConfig DN from "
                    		+ event, e);
                }
            }
            // Runs whether or not the DN could be read for the log.
            configRefreshAll(event);
        }
        // A modified trigger is refreshed on its own through configRefresh, unlike creation and
        // deletion, which refresh everything.
        public void configModified(ConfigEvent event) {
            if (jtapiLog.isEnabled(DEBUG)) {
                try {
                    jtapiLog.debug("A TriggerConfig is modified, DN:"
                    		+ event.getHeader().getObject("misc.1"));
                } catch (Exception e) {
                    jtapiLog.debug("Failed to get TriggerConfig DN from "
                    		+ event, e);
                }
            }
            configRefresh(event);
        }
        // Delegates to the outer refreshAll, which takes the subsystem monitor.
        public void configRefreshAll(ConfigEvent event) {
            refreshAll();
        }
        // Reads the route address from the event header. If that fails, the event is logged and
        // dropped with no fallback refresh.
        public void configRefresh(ConfigEvent event) {
            String routeAddr;
            try {
                routeAddr = (String)event.getHeader().getObject("misc.1");
            }
            catch (Exception e) {
                jtapiLog.log("CONFIG_REFRESH_FAILED", new Object[] {e});
                return;
            }
            // refreshTrigger itself falls back to refreshAll when no route exists for this
            // address, so a trigger without a route still gets processed.
            refreshTrigger(routeAddr);
        }

        // Before refreshing, waits up to 3 s for the provider observer to finish handling the
        // matching address-removed event, so the route or port is already marked out of service.
        // If the flag is already true, there is no wait. If no removal event arrives, the refresh
        // goes ahead after the timeout.
        public void configDeleted(ConfigEvent event) {
            synchronized (jtapiTriggerConfigListener) {
                if (!doneProcessingAddrRemovedEv) {
                    try {
                        // wait releases the listener monitor, which is what lets the observer
                        // enter its synchronized block, set the flag and notify.
                        jtapiTriggerConfigListener.wait(3000);
                    } catch (InterruptedException e) {
                        jtapiLog.debug("Interrupt exception received in config deleted event for:"
                        		+  event.getHeader().getObject("misc.1"));
                    }
                }
                // Cleared in every case so that the next deletion waits for its own removal event
                // instead of reusing this one.
                doneProcessingAddrRemovedEv = false;
            }

            // Logged only after the wait, so the debug line reflects the moment the refresh
            // starts.
            if (jtapiLog.isEnabled(DEBUG)) {
                try {
                    jtapiLog.debug("A TriggerConfig is deleted, DN:"
                    		+ event.getHeader().getObject("misc.1"));
                } catch (Exception e) {
                    jtapiLog.debug("Failed to get TriggerConfig DN from "
                    		+ event, e);
                }
            }
            // A deletion refreshes all groups and does not call refreshTrigger, because the
            // trigger configuration no longer exists.
            configRefreshAll(event);
        }
    };

  // CTI PORT GROUP CONFIGURATION CHANGE LISTENER
    ConfigListener groupConfigListener =
        new ConfigListener() {
      // Adds one CTI port group. It reads the id from the header, rejects a missing or negative
      // id, takes the first stored provider, and adds the group's port count to maxJtapiSessions.
      // Example: 20 ports plus a new group of 10 gives 30. Any WFSubsystemException replaces the
      // running sum with TAPIPortGroup.getTotalPorts(), so a failed add cannot leave the count off
      // by a partial delta.
      public void configCreated( ConfigEvent event) {
          int groupId = -1;
          try {
              groupId = event.getHeader().getInt( "id");
          }
          catch (Exception e) {
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                   null,
                   null,
                   LogCTIPortGroupFailures.CTIPG_ADD_FAILURE,
                   "could not get group id from event",
                   e
                           });
              return;
          }
          if (jtapiLog.isEnabled(DEBUG)) {
              jtapiLog.debug("GroupConfig added a CTI port group, ID:" + groupId);
          }

          // An id of -1 would also match the initial sentinel, so negative ids are refused before
          // any group work.
          if (groupId < 0) {
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                   null,
                   new Integer (groupId),
                   LogCTIPortGroupFailures.CTIPG_ADD_FAILURE,
                   "invalid group id",
                   null
                           });
              return;
          }

          // Without a provider the group cannot be built. The event is logged and dropped, and a
          // later refresh is the only way it gets picked up.
          Iterator i = providers.iterator();
          if (!i.hasNext()) {
            // no provider available
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                   null,
                   new Integer (groupId),
                   LogCTIPortGroupFailures.CTIPG_ADD_FAILURE,
                   "No JTAPI provider found in JTAPI subsystem",
                   null
                           });
              return;
          }
          Provider provider = (Provider)i.next();
          // Locks the outer instance, the same monitor as setState, init, destroy and the executor
          // tasks, so updates to maxJtapiSessions and the state recalculation do not interleave.
          synchronized (SubsystemJTAPI.this) {
              try {
                  maxJtapiSessions += TAPIPortGroup.addTapiPortGroup(groupId, provider);
              }
              catch (WFSubsystemException e) {
                  // Resynchronizes from the authoritative total instead of applying a delta that
                  // may be wrong after a partial failure.
                  maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                  jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                               new Object []
                               {
                      null,
                      new Integer (groupId),
                      LogCTIPortGroupFailures.CTIPG_ADD_FAILURE,
                      null,
                      e
                               });
              } finally {
                  if (jtapiLog.isEnabled(DEBUG))
                      jtapiLog.debug( "Number of CTI ports = " +
                                     maxJtapiSessions);
                  // Since the addition of a group could change the subsystem data.
                  // set the state of the subsystem
                  int subState = getState();
                  // The recalculation is skipped during shutdown so that it cannot overwrite the
                  // SHUTTING_DOWN or SHUTDOWN state that destroy set.
                  if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                      subState != WFSubsystem.STATE.SHUTDOWN)
                      setState( TAPIPortGroup.getSubsystemState());
              }
          }
      }

      // Same flow as configCreated, but calls updateTapiPortGroup with the same id as both
      // arguments and adds the value it returns to the count. Failures are logged as a refresh
      // failure, and the count is then resynchronized from getTotalPorts.
      public void configModified(ConfigEvent event) {
          int groupId = -1;
          try {
              groupId = event.getHeader().getInt( "id");
          }
          catch (Exception e) {
              jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED",
                           new Object []
                           {
                   null,
                   null,
                   e
                           });
              return;
          }

          if (jtapiLog.isEnabled(DEBUG)) {
              jtapiLog.debug("GroupConfig modified a CTI port group, ID:" + groupId);
          }

          if (groupId < 0) {
              jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED",
                           new Object []
                           {
                   null,
                   new Integer (groupId),
                   "invalid group id"
                           });
              return;
          }
          Iterator i = providers.iterator();
          if (!i.hasNext()) {
            // no provider available
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                   null,
                   new Integer (groupId),
                   LogCTIPortGroupFailures.CTIPG_REFRESH_FAILURE,
                   "No JTAPI provider found in JTAPI subsystem",
                   null
                           });
              return;
          }
          Provider provider = (Provider)i.next();
          synchronized (SubsystemJTAPI.this) {
              try {
                  // The returned value is added as it comes, so a group that shrank must report a
                  // negative amount for the count to stay right.
                  maxJtapiSessions += TAPIPortGroup.updateTapiPortGroup(groupId,
                                                                        groupId,
                                                                        provider);
              }
              catch (WFSubsystemException e) {
                  maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                  jtapiLog.log("REFRESH_CTI_PORT_GROUP_FAILED",
                               new Object []
                               {
                      null,
                      new Integer (groupId),
                      e
                               });
              } finally {
                  if (jtapiLog.isEnabled(DEBUG))
                      jtapiLog.debug( "Number of CTI ports = " +
                                     maxJtapiSessions);
                  // Since the modification of a group could change the subsystem data.
                  // set the state of the subsystem
                  int subState = getState();
                  if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                      subState != WFSubsystem.STATE.SHUTDOWN)
                      setState( TAPIPortGroup.getSubsystemState());
              }
          }
      }

        // Removes a group and subtracts its port count. No provider is needed, so there is no
        // provider check. There is no catch block: anything deleteTapiPortGroup throws leaves the
        // count as it was and propagates after the finally block has recalculated the state.
        public void configDeleted( ConfigEvent event) {
            int groupId = -1;

            try {
              groupId = event.getHeader().getInt( "id");
            }
            catch (Exception e) {
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                null,
                null,
                LogCTIPortGroupFailures.CTIPG_DELETE_FAILURE,
                null,
                e
                           });
              return;
            }

            if (jtapiLog.isEnabled(DEBUG))
                jtapiLog.debug( "GroupConfig removed a CTI port group, ID:" + groupId);

            if (groupId < 0) {
              jtapiLog.log("CTI_PORT_GROUP_FAILURE",
                           new Object []
                           {
                null,
                new Integer (groupId),
                LogCTIPortGroupFailures.CTIPG_DELETE_FAILURE,
                "invalid group id",
                null
                           });
                return;
            }

            // Uses the same subsystem monitor as the add and modify paths, so a delete cannot
            // interleave with them.
            synchronized (SubsystemJTAPI.this) {
              try {
                  maxJtapiSessions -= TAPIPortGroup.deleteTapiPortGroup(groupId);
              }
              finally {
                  if (jtapiLog.isEnabled(DEBUG))
                      jtapiLog.debug( "Number of CTI ports = " +
                                     maxJtapiSessions);
                  // Since the removal of a group could change the subsystem data.
                  // set the state of the subsystem
                  int subState = getState();
                  if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                      subState != WFSubsystem.STATE.SHUTDOWN)
                      setState( TAPIPortGroup.getSubsystemState());
              }
            }
        }

      // Rebuilds every group against the first stored provider under the subsystem monitor. On
      // failure the count is resynchronized from getTotalPorts, and the state is recalculated in
      // every case except shutdown.
      public void configRefreshAll(ConfigEvent event)
      {
          jtapiLog.log( "SS_REFRESH");
          Iterator i = providers.iterator();
          if (!i.hasNext()) {
            // no JTAPI provider available
              jtapiLog.log("REFRESH_ALL_CTI_PORT_GROUPS_FAILED", new Object [] {"No JTAPI provider found in JTAPI subsystem"});
              return;
          }
          Provider provider = (Provider)i.next();
          synchronized (SubsystemJTAPI.this) {
              try {
                  maxJtapiSessions += TAPIPortGroup.refresh(provider);
              }
              catch (WFSubsystemException e) {
                  maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                  jtapiLog.log("REFRESH_ALL_CTI_PORT_GROUPS_FAILED", new Object [] {e});
              } finally {
                  if (jtapiLog.isEnabled(DEBUG))
                      jtapiLog.debug( "Number of CTI ports = " +
                                     maxJtapiSessions);
                  // Since the refresh of all groups could change the subsystem data.
                  // set the state of the subsystem
                  int subState = getState();
                  if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                      subState != WFSubsystem.STATE.SHUTDOWN)
                      setState( TAPIPortGroup.getSubsystemState());
              }
          }
        }

        // A single-group refresh request is widened to a full refresh, because the event does not
        // identify one group for this path.
        public void configRefresh(ConfigEvent event)
        {
            configRefreshAll(event);
        }
    };

    /**
     * Registered with Group.addAllGroupListener in init and removed in destroy. It receives every
     * group's service transitions and recomputes the subsystem state from TAPIPortGroup. For
     * in-service and disposed events it also adds the group to, or removes it from, each route
     * that references it.
     */
    class GroupAdapterImpl
        extends GroupAdapter {
        /**
         * If the subsystem is already OUT_OF_SERVICE, nothing is recalculated, because one more
         * group going down cannot lower the state further through this path.
         */
        public void groupOutOfService( GroupEvent event)
        {
            // Check to see call control type groups are OOS, if so, recalculate the subsystem state
            Group source = event.getGroup();

            if (source != null) {
                int grpId = source.getId();
                Class grpClass = source.getChannelClass();

                // Only GROUP_OUT_OF_SERVICE events for call control groups are acted on; other groups going
                // out of service do not change the subsystem state here.
                if ((event.getID() == GroupEvent.GROUP_OUT_OF_SERVICE) && (grpClass == JTAPICallControlChannel.class)) {
                    if (jtapiLog.isEnabled(DEBUG))
                        jtapiLog.debug( "GroupAdapter receives Group OOS, grp id: "
                                       + grpId + ", grp class: " + grpClass);;

                    // Takes the subsystem monitor before reading the state, so the check and the
                    // setState call happen without a concurrent change in between.
                    synchronized (SubsystemJTAPI.this) {
                        int subState = getState();
                        if ((subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                             subState != WFSubsystem.STATE.SHUTDOWN) &&
                            (subState != WFSubsystem.STATE.OUT_OF_SERVICE)) {
                        	SubsystemJTAPI.this.setState( TAPIPortGroup.getSubsystemState());
                        }
                    }
                }
            }
        }

        /**
         * Only call control groups count here. In every state except shutdown, the state is
         * recomputed from TAPIPortGroup.
         */
        public void groupPartialService( GroupEvent event)
        {
            Group source = event.getGroup();
            if (source != null) {
                int grpId = source.getId();
                Class grpClass = source.getChannelClass();

                if ((event.getID() == GroupEvent.GROUP_PARTIAL_SERVICE) && (grpClass == JTAPICallControlChannel.class)) {
                    if (jtapiLog.isEnabled(DEBUG))
                    		SubsystemJTAPI.jtapiLog.debug( "GroupAdapter receives Group PARTIAL SVC, grp id: "
                                       + grpId + ", grp class: " + grpClass);

                    synchronized (SubsystemJTAPI.this) {
                        int subState = getState();

                        if ((subState != WFSubsystem.STATE.SHUTTING_DOWN) &&
                            (subState != WFSubsystem.STATE.SHUTDOWN)) {
                            setState( TAPIPortGroup.getSubsystemState());
                        }
                    }
                }
            }
        }

        /**
         * Looks up every route that lists this group by id and channel class, and adds the group
         * back to each one. routeUpdated becomes true if any addGroup call returns true. Example:
         * two routes whose addGroup calls return false and then true give routeUpdated true, and
         * the state is recalculated.
         */
        public void groupInService( GroupEvent event)
        {
            Group source = event.getGroup();
            if (source != null) {
                int grpId = source.getId();
                Class grpClass = source.getChannelClass();
                TAPIPortGroup.Route routeToUpdate = null;
                boolean routeUpdated = false;
                boolean retVal = false;

                if ((event.getID() == GroupEvent.GROUP_IN_SERVICE)) {
                    if (jtapiLog.isEnabled(DEBUG))
                        jtapiLog.debug( "GroupAdapter receives Group ISV, grp id: "
                                       + grpId + ", grp class: " + grpClass +
                                        ". Searching for routes that have this group.");

                    // A GroupInfo built from the id and class acts as the lookup key into the
                    // route index.
                    ArrayList routes = GroupInfo.getRoutes(new GroupInfo( grpId,
                                                                          grpClass));

                    for (int i=0; i< routes.size(); i++) {
                        routeToUpdate = (TAPIPortGroup.Route)routes.get(i);

                        retVal = routeToUpdate.addGroup(source);

                        if (jtapiLog.isEnabled(DEBUG))
                            jtapiLog.debug( "GroupAdapter has updated the groups in route: "
                                          + routeToUpdate.getNumberStr() +
                                            ", retVal=" + retVal);

                        // Once it is true it stays true, so a later false from another route does
                        // not hide an earlier change.
                        if (!routeUpdated) {
                            routeUpdated = retVal;
                        }
                    }

                    // Re-calculate when group is ISV if (1) it's a control group, OR (2) some route updated
                    if (((grpClass == JTAPICallControlChannel.class) && (routes.isEmpty())) ||
                        routeUpdated) {
                        // The state is recalculated for a call control group that belongs to no
                        // route, or when any route changed. A non-control group with no route
                        // changes nothing.
                        recalculateState();
                    }
                }
            }
        }

        /**
         * Leaves the state alone when it is already IN_SERVICE or shutting down. In every other
         * case it takes the state from TAPIPortGroup.
         */
        private void recalculateState() {
            synchronized (SubsystemJTAPI.this) {
                int subState = getState();

                // Excluding IN_SERVICE means a group coming back cannot trigger a recalculation
                // once the subsystem is fully in service.
                if ((subState != WFSubsystem.STATE.SHUTTING_DOWN) &&
                    (subState != WFSubsystem.STATE.SHUTDOWN) &&
                    (subState != WFSubsystem.STATE.IN_SERVICE)) {
                    setState( TAPIPortGroup.getSubsystemState());
                }
            }
        }


        /**
         * Mirrors groupInService with removeGroup. It recalculates under the same condition, but
         * here only shutdown suppresses the recalculation, so an IN_SERVICE subsystem can drop to
         * a lower state.
         */
        public void groupDisposed( GroupEvent event)
        {
            Group source = event.getGroup();
            if (source != null) {
                int grpId = source.getId();
                Class grpClass = source.getChannelClass();
                TAPIPortGroup.Route routeToUpdate = null;
                boolean routeUpdated = false;
                boolean retVal = false;

                if ((event.getID() == GroupEvent.GROUP_DISPOSED)) {
                    if (jtapiLog.isEnabled(DEBUG))
                    	SubsystemJTAPI.jtapiLog.debug( "GroupAdapter receives Group DISPOSED, grp id: "
                                       + grpId + ", grp class: " + grpClass +
                                        ". Searching for routes that have this group.");

                    ArrayList routes = GroupInfo.getRoutes(new GroupInfo( grpId,
                                                                          grpClass));

                    for (int i=0; i< routes.size(); i++) {
                        routeToUpdate = (TAPIPortGroup.Route)routes.get(i);

                        // The returned flag tells whether this route actually held the group. Only
                        // a true value leads to a state recalculation.
                        retVal = routeToUpdate.removeGroup(source);

                        if (jtapiLog.isEnabled(DEBUG))
                            jtapiLog.debug( "GroupAdapter has updated the groups in route: "
                                           + routeToUpdate.getNumberStr() +
                                            ", retVal=" + retVal);

                        if (!routeUpdated) {
                            routeUpdated = retVal;
                        }
                    }

                    // Debug trace only. A non-control group that no route references is worth
                    // noting because nothing else happens for it.
                    if (jtapiLog.isEnabled(DEBUG)) {
                        if ( (routes.isEmpty()) &&
                             (grpClass != JTAPICallControlChannel.class)) {
                        	SubsystemJTAPI.jtapiLog.debug( LogLevels.DEBUG).append( "GroupAdapter: no route is configured with").
                                append(" grp id: ").append(grpId).
                                append(", grp class: ").append(grpClass).
                                flush();
                        }
                    }

                    // Re-calculate when group is DISPOSED if (1) it's a control group, OR (2) some route updated
                    if (((grpClass == JTAPICallControlChannel.class) && (routes.isEmpty())) ||
                        routeUpdated) {
                        synchronized (SubsystemJTAPI.this) {
                            int subState = getState();

                            if ((subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                                 subState != WFSubsystem.STATE.SHUTDOWN)){
                                setState( TAPIPortGroup.getSubsystemState());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener instance, so the same object that init registers is the one destroy can remove.
     */
    GroupAdapterImpl groupAdapter = new GroupAdapterImpl();
    /**
     * Set only by the first constructor call. Later instances neither replace it nor re-initialize
     * tracing.
     */
    private static SubsystemJTAPI instance = null;
    public static SubsystemJTAPI instance() { return instance; }

    /**
     * Looks up the group registered under the Port channel class with this id. The cast fails at
     * run time if a group of another type is registered there.
     */
    public static final TAPIPortGroup getTAPIPortGroup(int id)
    {
        return (TAPIPortGroup) (Object) TAPIPortGroup.getGroup( TAPIPortGroup.Port.class, id);
    }

    /**
     * Returns TAPIPortGroup's iterator of all groups; the re-creation code walks it to find the
     * group that owns a port name.
     */
    public static final Iterator getAllTAPIPortGroups()
    {
        return TAPIPortGroup.getAllGroups();
    }

    /**
     * Delegates to the Contact registry by contact id; the result is not restricted to calls of
     * this subsystem.
     */
    public static final Contact getActiveCall(int id) {
        return Contact.getContact(id);
    }

    /**
     * Filters the Contact registry by the call type string that JTAPI call contacts are registered
     * under.
     */
    public static final Iterator getActiveCalls() {
        return Contact.getContacts( "Cisco JTAPI Call");
    }

    /**
     * Called only from the first constructor. It must precede anything that logs without a null
     * check.
     */
    private static void initTracing()
    {
        jtapiLog = Log.getLog(SUB_FACILITY_NAME);
    }

    /**
     * Creates the shared executor once. INIT, REINIT, RE_CREATE_RP, RE_CREATE_PORT and
     * ADDR_CREATED tasks are all queued on it, so they run on its thread rather than on the
     * caller's thread.
     */
    private static void initExecutor()
    {
        if (executor == null) {
            executor = new QueuedExecutor(
                "PROVIDER",
                jtapiLog);
            // Tracing detail is left to the log facility, which is passed to the executor's
            // constructor.
            executor.setDebugLevel(XDEBUG4); // debug will be controlled by Log
        }
    }

    /**
     * Returns true only if the platform reports FIPS mode and secure JTAPI is enabled for the
     * active call manager, the application user and this node's CAPF instance. Any exception is
     * logged at debug level and the result stays false, even when the platform check has already
     * returned true, because the combined value is assigned last.
     */
    private static boolean isFIPSComplianceRequired(final JTAPIProviderConfig jtapiProviderCfg, final int localNodeId) {

        final JTAPIFIPSService service = new JTAPIFIPSService();
        boolean platformFIPSEnabled = false;
        boolean isSecureJTAPIEnabled = false;
        boolean isFIPSComplianceRequired = false;

        try {

            /*1. Check the FIPS setting on O/S*/
            platformFIPSEnabled= service.isFIPSEnabledInUCCXPlatform();
            // The call manager comes from the active-call-manager utility, not from the provider
            // config's own getCallManager that the login string uses.
            final String callManager = TelephonyProviderConfigUtil.getActiveCallManager(localNodeId, JTAPIProviderConfig.getJTAPIProviderConfig());
            final String appUser = getAppUserName(jtapiProviderCfg, localNodeId);
            // The security check goes through remoteJtapi, so init must have created it before
            // getJTAPIParameters runs.
            final String instanceID = JTAPISecurityUtil.getCAPFInstaneId(Cluster.getCluster().getLocalNode(), false);
            isSecureJTAPIEnabled = remoteJtapi.isSecureJTAPIEnabled(callManager, appUser, instanceID);
            // Both checks must hold. Example: platform FIPS true with secure JTAPI false gives
            // false, and the login string then carries FIPSCompliant=false.
            isFIPSComplianceRequired = platformFIPSEnabled && isSecureJTAPIEnabled ;

        } catch (Exception e) {
            jtapiLog.debug("SubsystemJTAPI::isFIPSComplianceRequired Exception ", e);
        }

        jtapiLog.debug(String.format("SubsystemJTAPI::isFIPSComplianceRequired() platformFIPSEnabled {%b} isSecureJTAPIEnabled {%b} isFIPSComplianceRequired {%b}",
            platformFIPSEnabled, isSecureJTAPIEnabled, isFIPSComplianceRequired));

        return isFIPSComplianceRequired;
    }

    /**
     * Builds the per-node application user name. Example: user id "app" on node 3 gives "app_3",
     * the same form the login string uses.
     */
    private static String getAppUserName (final JTAPIProviderConfig jtapiProviderCfg, final int localNodeId){
        return (jtapiProviderCfg.getUserID() + "_" + localNodeId);
    }

    /**
     * Loads the provider configuration and rebuilds loginStr and loginTrace from it for the local
     * node. getJTAPIProvider calls it before every attempt, so configuration changes take effect
     * on the next retry. A failure to load the config is logged and rethrown as
     * WFSubsystemException.
     */
    private static void getJTAPIParameters()
        throws WFSubsystemException
    {
        JTAPIProviderConfig jtapiProviderCfg;

        try {
            // Any exception here, not only a missing config, stops the build, because nothing
            // below can work without it.
            jtapiProviderCfg = JTAPIProviderConfig.getJTAPIProviderConfig();
        }
        catch (Exception e) {
            jtapiLog.log( "ModuleRunTimeFailure",
                          new Object [] {
                getModuleInfo(),
                LOAD_FAILURE,
                "JTAPI_PROVIDER_CONFIG",
                e
                          });
            // The original exception is kept as the cause so that callers' logs show the
            // underlying load failure.
            throw new WFSubsystemException( "Unable to find or load JTAPI Provider Config ", e);
        }


        // The node id is used three times: for the call manager lookup, in the user name and in
        // the FIPS check.
        int localNodeId = Cluster.getCluster().getLocalNode().getId();

        boolean isFIPSComplianceRequired =  isFIPSComplianceRequired(jtapiProviderCfg, localNodeId);

        // Semicolon-separated fields that peer.getProvider parses. Example: call manager "cm1",
        // user "app", node 3 and no FIPS give
        // "cm1;login=app_3;passwd=...;appinfo=...;FIPSCompliant=false".
        loginStr = jtapiProviderCfg.getCallManager( localNodeId) +
            ";login=" + jtapiProviderCfg.getUserID() +
            "_" + localNodeId +
            ";passwd=" + jtapiProviderCfg.getPassword() +
            ";appinfo=" + APP_INFO + ";FIPSCompliant=" + String.valueOf(isFIPSComplianceRequired);

        // Identical layout with the password replaced by asterisks. This copy is used in the debug
        // trace and in reinitialize's SS_LOGIN log.
        loginTrace = jtapiProviderCfg.getCallManager( localNodeId) +
            ";login=" + jtapiProviderCfg.getUserID() +
            "_" + localNodeId +
            ";passwd=****" +
            ";appinfo=" + APP_INFO + ";FIPSCompliant=" + String.valueOf(isFIPSComplianceRequired);

        if (jtapiLog.isEnabled(DEBUG)) {
          jtapiLog.debug( "JTAPI Login Str: " + loginTrace);
        }
    }

    /**
     * Overrides the static tuning fields from PROPERTIES_FILE, key by key, and leaves any missing
     * key at its default. Only the frame size has its own parse fallback. A malformed value for
     * any other key is not caught here and leaves the method with the fields parsed before it
     * already changed. A missing file only logs at debug level.
     */
    private static void readLocalProperties()
    {
        try {
            // Throws ConfigNotFoundException when the file is absent; that is the only exception
            // the catch at the end handles.
            Properties props = Config.getProperties(PROPERTIES_FILE);
            String prop = props.getProperty(RECOVERY_FLAG);
            // Boolean.valueOf treats anything other than "true", ignoring case, as false, so a
            // misspelt value disables recovery.
            if (prop != null) {
                recoveryFlag =
                    Boolean.valueOf(prop).booleanValue();
            }
            prop = props.getProperty(RECOVERY_PERIOD);
            if (prop != null) {
                recoveryPeriod =
                    Integer.valueOf(prop).intValue();
            }
            prop = props.getProperty(CALL_ACCEPT_DELAY);
            if (prop != null) {
                callAcceptDelay =
                    Integer.valueOf(prop).intValue();
            }
            prop = props.getProperty(CALL_DEADLOCK_DELAY);
            if (prop != null) {
                callDeadlockDelay =
                    Integer.valueOf(prop).intValue();
            }
            prop = props.getProperty(CALL_DEADLOCK_RATIO);
            if (prop != null) {
                callDeadlockRatio =
                    Float.valueOf(prop).floatValue();
            }
            prop = props.getProperty(USE_BLIND_TRANSFER);
            if (prop != null) {
                useBlindTransfer =
                    Boolean.valueOf(prop).booleanValue();
            }
            prop = props.getProperty(NUM_TRANSFER_FAILURES);
            if (prop != null) {
                numTransferFailuresAllowed =
                    Integer.valueOf(prop).intValue();
            }
            prop = props.getProperty(CALL_MEDIA_ACTIVE_TIMEOUT);
            if (prop != null) {
                callAndMediaActiveTimeout =
                    Integer.valueOf(prop).intValue();
            }
            // Applies a floor of 3000 ms whether the value came from the file or the default.
            // Example: 1500 becomes 3000, while the default 5000 passes unchanged.
            if (callAndMediaActiveTimeout < 3000) {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug("Value for callAndMediaActiveTimeout from properties file: " + callAndMediaActiveTimeout + " is too low.  Using minimum default value of 3000");
                }
                callAndMediaActiveTimeout = 3000;
            }

            // This key has its own NumberFormatException handler, so a bad frame size falls back
            // to 30 instead of aborting the remaining reads.
            prop = props.getProperty( RTP_PACKET_MAX_FRAME_SIZE);
            if (prop != null) {
                try {
                    rtpMaxFrameSize =
                        Integer.valueOf(prop).intValue();
                }
                catch (NumberFormatException ee) {
                    // default rate is 30ms
                    rtpMaxFrameSize = 30;
                    if (jtapiLog.isEnabled(DEBUG))
                    	SubsystemJTAPI.jtapiLog.debug( "RTP MediaCapacity Max Frame Size number is not correct,"
                                       + "Using default values (30ms)..." + ee);
                }
            }

        }
        catch (ConfigNotFoundException e) {
            // Every field keeps the value it already had, which on a first run is its static
            // initializer.
            if (jtapiLog.isEnabled(DEBUG))
                jtapiLog.debug( "No SubsystemJTAPI properties file found. Using default values..." + e);
        }
    }

    /**
     * Only the first instance becomes the singleton returned by instance(), and only it
     * initializes the log.
     */
    public SubsystemJTAPI()
    {
        // should be only one ever
        if (instance == null) {
            instance = this;
            initTracing();
        }
    }

    public String getInfo()
    {
        return "Unified CM Telephony Subsystem";
    }

    /**
     * Static twin of getInfo, returning the same text, for static methods such as
     * getJTAPIParameters that have no instance.
     */
    public static String getModuleInfo()
    {
        return "Unified CM Telephony Subsystem";
    }

    // states: 1 initializing, 2 in service, 3 out of service, 4 shutting down, 5 shutdown, 6 partial service
    protected synchronized void setState( int state)
    {
        // The old state is captured before super.setState so that logging happens only on a real
        // change. When TAPIPortGroup reports that the partial-service cause changed, it also logs
        // on an unchanged state, which re-logs PARTIAL_SERVICE with the new cause.
        int old = getState();
        super.setState( state);
        // The null check allows setState to run even when no constructor has set up the log.
        if (jtapiLog != null && (old != state || TAPIPortGroup.isPartialCauseChanged())) {
            switch (state) {
              case WFSubsystem.STATE.INITIALIZING:
                jtapiLog.log( "SS_INITIALIZING",
                              new Object [] {new CiscoJtapiVersion()});
                break;
              case WFSubsystem.STATE.IN_SERVICE:
                jtapiLog.log( "SS_IN_SERVICE");
                // ModuleStart is logged once per start. The flag is cleared only on reaching
                // SHUTDOWN, so moving between in service, partial and out of service does not repeat it.
                if (!subsystemStarted) {
                    jtapiLog.log("ModuleStart", new Object[] {getInfo()});
                    subsystemStarted = true;
                }
                break;
              case WFSubsystem.STATE.OUT_OF_SERVICE:
                  // Going straight from INITIALIZING to OUT_OF_SERVICE means no port or route ever
                  // came up. The cause is set with code 3 and its details 2 and 1 read "all ports"
                  // and "all routes" before it is logged.
                  if (old == WFSubsystem.STATE.INITIALIZING) {
                      TAPIPortGroup.getPartialStateCause().setCauseCode(3, true);
                      TAPIPortGroup.getPartialStateCause().setCauseDetail( 2, "all ports");
                      TAPIPortGroup.getPartialStateCause().setCauseDetail( 1, "all routes");
                      jtapiLog.log("SS_OUT_OF_SERVICE",
                                   new Object[] { TAPIPortGroup.getPartialStateCause().toString()});
                  }
                  else {
                      jtapiLog.log( "SS_OUT_OF_SERVICE",
                                    new Object[] { TAPIPortGroup.getPartialStateCause().toString()});
                  }
                // Every transition to OUT_OF_SERVICE also raises a runtime failure alarm, whatever
                // the previous state was.
                jtapiLog.log( "ModuleRunTimeFailure",
                              new Object [] {
                    getInfo(),
                    OTHER_OR_UNSPECIFIED_FAILURE,
                    "JTAPI Subsystem"
                              });
                break;
              case WFSubsystem.STATE.SHUTTING_DOWN:
                  jtapiLog.log( "SS_SHUTTING_DOWN");
                break;
              case WFSubsystem.STATE.SHUTDOWN:
                  jtapiLog.log( "SS_SHUTDOWN");
                  jtapiLog.log("ModuleStop", new Object[] {getInfo()});
                // Cleared only here, so the next IN_SERVICE after a restart logs ModuleStart
                // again.
                subsystemStarted = false;
                break;
                case WFSubsystem.STATE.PARTIAL_SERVICE:
                    jtapiLog.log( "SS_PARTIAL_SERVICE",
                                  new Object [] { TAPIPortGroup.getPartialStateCause().toString()});
                  break;
            }
        }
    }

    /**
     * Brings the subsystem up in a fixed order: executor, INITIALIZING, properties, RMI binding,
     * static port group data, login string, config and group listeners, port groups and recovery,
     * JTAPI peer, OUT_OF_SERVICE, trace paths, SRTP flag, then the queued INIT task. Any Throwable
     * along the way sets SHUTDOWN and is swallowed, so callers see a normal return even though
     * WFSubsystemException is declared.
     */
    public final synchronized void init()
        throws WFSubsystemException
    {
        // The base class setup runs before the executor or the state are touched.
        super.init();
        try {
            initExecutor(); // THIS EXECUTOR IS USED TO SERIALIZE TAPI PORT GROUP STATE CHANGES
            setState( WFSubsystem.STATE.INITIALIZING);
            readLocalProperties();

            // Set up RMI
            try {
                // Binds the remote object both in the service registry and in the local cluster
                // service context under the same name. Failure aborts init, because the FIPS check
                // in getJTAPIParameters needs remoteJtapi.
                remoteJtapi = new RemoteImpl();
                Services.getServices().getRegistry().rebind( "com.cisco.wf.subsystems.jtapi.RemoteSubsystemJTAPI", remoteJtapi);
                Cluster.getCluster().getLocalService().getContext().put( "com.cisco.wf.subsystems.jtapi.RemoteSubsystemJTAPI", remoteJtapi);
            }
            catch (Exception e) {
                jtapiLog.log( "RMI_REBIND_FAILED", new Object [] {e});
                jtapiLog.log( "ModuleRunTimeFailure",
                              new Object [] {
                    getInfo(),
                    REGISTRATION_FAILURE,
                    "JTAPI_REMOTE"
                              });
                throw new WFSubsystemException( "RMI initialization failed in JTAPI subsystem", e);
            }

            // Initialize static data
            TAPIPortGroup.init( jtapiLog, getContainer());
            // Must follow the RMI setup above, since the FIPS check it makes calls remoteJtapi.
            getJTAPIParameters();

            // Set up to receive changes to the DB on the TAPI configuration objects
            try {
                // The three listener registrations fail independently. Each failure is only
                // logged, so init continues without that source of updates.
                JTAPICallControlGroupConfig.addConfigListener( groupConfigListener);
            }
            catch (Exception e) {
                jtapiLog.log( "ADD_GROUP_LISTENER_FAIL",
                              new Object [] {
                    getModuleInfo(),
                    "Cisco CTI Port",
                    e
                              });
            }
            try {
                JTAPITriggerConfig.addConfigListener( jtapiTriggerConfigListener);
            }
            catch (Exception e) {
                jtapiLog.log( "ADD_GROUP_LISTENER_FAIL",
                              new Object [] {
                    getModuleInfo(),
                    "Cisco CTI Port",
                    e
                              });
            }
            try {
                Group.addAllGroupListener( groupAdapter);
            }
            catch (Exception e) {
                jtapiLog.log( "ADD_GROUP_LISTENER_FAIL",
                              new Object [] {
                    getModuleInfo(),
                    "Cisco CTI Port",
                    e
                              });
            }


            // Allocate TAPI Port and Route Points based on the configuration.
            TAPIPortGroup.init();
            // Recovery of lost ports is started only when the properties leave recoveryFlag true.
            if (recoveryFlag) {
                TAPIPortGroup.initRecovery();
            }

            // A null peer is thrown inside this try, caught by its own catch, logged a second time
            // and rethrown without a cause. The outer catch then sets SHUTDOWN.
            try {
                // Get the JTAPI peer
                peer = JtapiPeerFactory.getJtapiPeer( null);
                if (peer == null) {
                  jtapiLog.log("JTAPI_PEER_ERROR");
                  throw new WFSubsystemException( "Unable to get a JTAPI Peer object");
                }
            }
            catch (Exception e) {
              // Every failure to obtain the peer is rethrown as a WFSubsystemException, which the
              // outer catch turns into SHUTDOWN.
              jtapiLog.log("JTAPI_PEER_ERROR", new Object[] {e});
              throw new WFSubsystemException( "Unable to get a JTAPI Peer object");
            }

            // Changing the state now lets others know that the subsystem is alive.
            setState( WFSubsystem.STATE.OUT_OF_SERVICE);

            // set jtapi traces path
            CiscoJtapiProperties jtapiProps = ((CiscoJtapiPeer)peer).getJtapiProperties();
        	// JTAPI client traces go under the log root from the application properties, in a
        	// log/JTAPI subdirectory built with the platform file separator.
        	Properties props = Config.getProperties("application.MIVR.properties");
    		String prop = props.getProperty("com.cisco.log.root");
            jtapiProps.setTracePath(prop);
            jtapiProps.setTraceDirectory(File.separator + "log" + File.separator + "JTAPI");
            ((CiscoJtapiPeer)peer).setJtapiProperties(jtapiProps);
            jtapiProps.setProcessOfferingAfterNewcallevent(true);

            // The SRTP flag is read once here. If the read fails, isSRTPEnabled keeps its previous
            // value, false on a first start, and only a debug line is written.
            try{
              // call api to get system level SRTP enable / disable value
              // set the SRTP system value
              isSRTPEnabled = ClusterSpecificConfig.getClusterSpecificConfig().isSRTPConfigured();
              jtapiLog.debug(" SubsystemJTAPI:init , Fetching SRTP System value from DB- isSRTPEnabled: "
                         + isSRTPEnabled);
          } catch (Exception ex) {
              jtapiLog.debug("Not able to read sRTP value from DB",
                         ex);
          }

            // Initialize the ports and routes
            try {
            	// The provider work runs on the executor thread, because getJTAPIProvider can
            	// block for a long time retrying. init itself returns with the state
            	// OUT_OF_SERVICE, and the task sets the final state.
            	executor.execute( "INIT",
                                  new Runnable () {
                        public void run() {
                            if (jtapiLog.isEnabled(XDEBUG)) {
                            	SubsystemJTAPI.jtapiLog.debug( XDEBUG, " Starting the initialization of the TAPI Port Group");
                            }

                            int subState = getState();

                            try {
                                // Blocks until a provider comes into service, or returns null once
                                // shutdown has begun. The field is assigned outside the monitor.
                                jtapiProvider = (CiscoProvider)getJTAPIProvider();
                                // If the provider is null, the resulting exception is caught
                                // inside registerProviderFeatures and only logged.
                                registerProviderFeatures();
                                // The state is read again under the monitor because destroy may
                                // have run while the provider was being obtained.
                                synchronized (SubsystemJTAPI.this) {
                                    subState = getState();

                                    if ((subState != WFSubsystem.STATE.SHUTTING_DOWN) &&
                                        (subState != WFSubsystem.STATE.SHUTDOWN) &&
                                        (jtapiProvider != null)) {
                                        // Creates the ports and route points on the new provider
                                        // and adds their count to the sessions total.
                                        maxJtapiSessions += TAPIPortGroup.init( jtapiProvider);

                                        if (jtapiLog.isEnabled(XDEBUG)) {
                                        	SubsystemJTAPI.jtapiLog.debug( XDEBUG, "TAPIPortGroup initialized successfully");
                                        }
                                    } else {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                        	SubsystemJTAPI.jtapiLog.debug( "TAPIPortGroup initialization did not" +
                                                           " happen as the jtapi provider is null");
                                        }
                                    }
                                }
                            }
                            catch (WFSubsystemException e) {
                                synchronized (SubsystemJTAPI.this) {
                                    // After a failure the total is taken from TAPIPortGroup as it
                                    // stands, not from a partial delta.
                                    maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                                    jtapiLog.log( "ModuleRunTimeFailure",
                                                  new Object [] {
                                        getInfo(),
                                        LogRealTimeFailures.INIT_FAILURE,
                                        "JTAPI_SS"
                                                  });
                                }
                            } finally {
                                synchronized (SubsystemJTAPI.this) {
                                    if (jtapiLog.isEnabled(DEBUG))
                                        jtapiLog.debug( "Number of CTI ports = " +
                                                       maxJtapiSessions);

                                    // Since the initialization of groups through the Thread could change the subsystem
                                    // data set the state of the subsystem
                                    subState = getState();

                                    // This is where the subsystem leaves OUT_OF_SERVICE: the state
                                    // now reflects whatever groups came up.
                                    if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                                        subState != WFSubsystem.STATE.SHUTDOWN)
                                        setState( TAPIPortGroup.getSubsystemState());
                                }
                            }

                            if (jtapiLog.isEnabled(XDEBUG)) {
                            	SubsystemJTAPI.jtapiLog.debug( XDEBUG,
                                               "Ending initialization of the TAPI Port Groups with State: " +
                                               getState());
                            }
                        }
                    });
            }
            catch (InterruptedException e) {
                jtapiLog.log( "ModuleRunTimeFailure",
                              new Object [] {
                    getInfo(),
                    INIT_FAILURE,
                    "JTAPI_SS_INTERRUPT_EXCEPTION"
                              });
                // Raised when queuing the task was interrupted; the outer catch turns it into
                // SHUTDOWN.
                throw new WFSubsystemException( "Could not initialize JTAPI subsystem, interrupted", e);
            }
        }
        catch (Throwable e)
        {
            // Covers every failure in init, including errors, and leaves the subsystem in SHUTDOWN
            // without rethrowing.
            setState( WFSubsystem.STATE.SHUTDOWN);
            if (jtapiLog.isEnabled(DEBUG))
                jtapiLog.debug( DEBUG).append( "Shutting down due to ").append(e).flush();
        }
        finally
        {
            if (jtapiLog.isEnabled(DEBUG))
                jtapiLog.debug( DEBUG).append( "Number of CTI ports = ").append(maxJtapiSessions).flush();
        }
    }

    /**
     * Setting SHUTTING_DOWN first makes listeners, queued tasks and getJTAPIProvider's retry loop
     * skip their work. The listeners are then removed before the groups are disposed, so no config
     * event rebuilds a group midway. The port count is reset to zero, the providers are shut down,
     * and the base class is destroyed last.
     */
    public final synchronized void destroy()
    {
        if (jtapiLog.isEnabled(DEBUG))
        	SubsystemJTAPI.jtapiLog.debug( "stopping subsystem JTAPI ...");
        // destroy holds the same monitor that getJTAPIProvider uses for its keep-or-discard check,
        // so a provider obtained after this point is shut down instead of being stored.
        setState(WFSubsystem.STATE.SHUTTING_DOWN);

        // Clear up config listeners
        JTAPICallControlGroupConfig.removeConfigListener( groupConfigListener);
        // The same listener instances that init registered are removed, so later trigger and group
        // events reach nothing here.
        JTAPITriggerConfig.removeConfigListener( jtapiTriggerConfigListener);
        Group.removeAllGroupListener(groupAdapter);

        // Dispose of all the TAPI Port Groups, i.e., routes and ports
        TAPIPortGroup.disposeAll();
        // Reset to zero rather than recomputed, because every group has just been disposed.
        maxJtapiSessions = 0;
        if (jtapiLog.isEnabled(DEBUG))
    		SubsystemJTAPI.jtapiLog.debug( "Number of CTI ports = " + maxJtapiSessions);

        // Clean up JTAPI Providers
        Iterator i = providers.iterator();
        // Each provider is removed from the set before shutdown. The ProvShutdownEv that follows
        // then fails reinitialize's contains check and does not start a new provider.
        while (i.hasNext()) {
            Provider provider = (Provider)i.next();
            i.remove();
            provider.shutdown();
        }

        if (jtapiLog.isEnabled(DEBUG))
            jtapiLog.debug( "JTAPI subsystem stopped...");

        // Runs last so the base class is torn down only after all providers are shut down.
        super.destroy();
    }

    /**
     * Returns the first route TAPIPortGroup holds for the address, or null when there is none;
     * refreshTrigger uses null to choose a full refresh.
     */
    public final TAPIPortGroup.Route getRoute(String routeAddr)
    {
        return TAPIPortGroup.getFirstRoute( routeAddr);
    }

    /**
     * Called from the provider observer on a ProvShutdownEv. Providers that are not in the set are
     * ignored, which covers providers that destroy has already removed. For a known provider, it
     * clears that provider's ports from the count, recalculates the state, forgets all stored
     * providers and queues a REINIT task that obtains a new provider and refreshes the groups.
     */
    private synchronized void reinitialize(Provider provider)
    {
        jtapiLog.debug("SubsystemJTAPI::reinitialize in");

        // Returning here is what stops destroy's own provider shutdowns from looping back into a
        // new provider.
        if (!providers.contains( provider)) {
            jtapiLog.debug(String.format("SubsystemJTAPI::reinitialize provider %s not in list of initialized providers, returning",provider.getName()));
            // don't reinitialize due to some unknown provider
            return;
        }

        jtapiLog.log( "SS_LOGIN", new Object [] {getInfo(), loginTrace});
        jtapiLog.log( "PROVIDER_CLEANUP", new Object [] {getInfo(), provider.getName()});

            // clearAll returns the number of ports released for this provider; they are subtracted
            // so that the count matches the cleared groups.
            maxJtapiSessions -= TAPIPortGroup.clearAll( provider);
            if (jtapiLog.isEnabled(DEBUG))
                jtapiLog.debug( "Number of CTI ports = " + maxJtapiSessions);

        // Unlike other callers, this recalculation does not check for shutdown, because the
        // contains check above has already excluded destroy's providers.
        setState( TAPIPortGroup.getSubsystemState());
        // After this, consumers find no provider until the REINIT task stores a new one.
        providers.clear();

        jtapiLog.log( "GET_NEW_PROVIDER");

            try {
                // Runs on the executor thread, not on the observer's thread, so the blocking
                // provider retries do not stall provider event delivery.
                executor.execute( "REINIT",
                                  new Runnable () {
                        public void run() {
                            if (jtapiLog.isEnabled(XDEBUG)) {
                                jtapiLog.debug( XDEBUG, "Starting the reinitialization of TAPI Port Group");
                            }

                            int subState = getState();

                            try {
                                jtapiProvider = (CiscoProvider)getJTAPIProvider();
                                registerProviderFeatures();
                                synchronized (SubsystemJTAPI.this) {
                                    subState = getState();

                                    if ((subState != WFSubsystem.STATE.SHUTTING_DOWN) &&
                                        (subState != WFSubsystem.STATE.SHUTDOWN)) {
                                        if (jtapiProvider != null) {
                                            // Uses refresh rather than init because the group
                                            // objects still exist and only need binding to the new
                                            // provider.
                                            maxJtapiSessions += TAPIPortGroup.refresh( jtapiProvider);
                                        }
                                    }
                                }
                            }
                            catch (WFSubsystemException e) {
                                synchronized (SubsystemJTAPI.this) {
                                  // Same resynchronization as after an init failure.
                                  maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                                  jtapiLog.log( "ModuleRunTimeFailure",
                                                new Object [] {
                                      getInfo(),
                                      LogRealTimeFailures.OTHER_OR_UNSPECIFIED_FAILURE,
                                      "JTAPI_SS_REINIT",
                                      e
                                                });
                                }
                            }
                            finally {
                                synchronized (SubsystemJTAPI.this) {
                                    if (jtapiLog.isEnabled(DEBUG))
                                        jtapiLog.debug( "Number of CTI ports = " +
                                                       maxJtapiSessions);

                                    // Since the reinitialization of TAPI Port Groups through the Thread could change the subsystem
                                    // data set the state of the subsystem
                                    subState = getState();

                                    if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                                        subState != WFSubsystem.STATE.SHUTDOWN)
                                        setState( TAPIPortGroup.getSubsystemState());
                                }
                            }

                            if (jtapiLog.isEnabled(XDEBUG)) {
                                jtapiLog.debug( XDEBUG, "Ending the reinitialization of TAPI Port Group with State: "
                                               + getState());
                            }
                        }
                    });
            }
            catch (InterruptedException e) {
                jtapiLog.log( "ModuleRunTimeFailure",
                              new Object [] {
                    getInfo(),
                    LogRealTimeFailures.OTHER_OR_UNSPECIFIED_FAILURE,
                    "JTAPI_SS_REINIT",
                    e
                              });
            }
         // The task has only been queued, so unless it has already run, this still logs the
         // provider held before the reinitialization.
         jtapiLog.debug( "SubsystemJTAPI::reinitialize provider out jtapiProvider:"+  jtapiProvider);
    }
    
    /**
     * Shuts the current provider down only when the flag is true; otherwise it only logs.
     */
    private void shutdownProvider(boolean enableSecureJtapi){
    	
    	if (enableSecureJtapi)
        { 
            jtapiLog.debug("SubsystemJTAPI::shutdownProvider securityOption true, calling jtapiProvider.shutdown");
        	jtapiProvider.shutdown();
        } else {
            jtapiLog.debug("SubsystemJTAPI::shutdownProvider securityOption false, not calling jtapiProvider.shutdown");
        }
    	
    }

    /**
     * Retries until a provider is in service or shutdown begins. Each attempt rebuilds the login
     * string, asks the peer for a provider, attaches a fresh ProviderObserver and waits for
     * ProvInServiceEv. A provider that arrives during shutdown is shut down but still returned, so
     * callers recheck the state. A null return means the loop stopped for shutdown.
     */
    private Provider getJTAPIProvider() throws WFSubsystemException {
        Provider provider = null;
        int timeElapsed = 0;
        // Placeholder for the previous failure, so the deduplication check below always has
        // something to compare with.
        Throwable prevException = new NullPointerException( "");

        while (true) {
            try {
                // re-read the JTAPI configuration data as it may have changed..
                // this will allow it to be changed and a provider cleanup will allow the
                //   new configuration to take effect.
                getJTAPIParameters();
                // The peer parses loginStr, which getJTAPIParameters has just rebuilt for this
                // attempt.
                jtapiLog.debug( "SubsystemJTAPI::getJTAPIProvider() calling peer.getProvider");
                // A failure here reaches the catch with provider still null, so there is nothing
                // to shut down.
                provider = peer.getProvider( loginStr);
                if (jtapiLog.isEnabled(DEBUG))
                    jtapiLog.debug( "Got JTAPI provider: " + new CiscoJtapiVersion() + " provider: " + provider);
              
                // Each attempt gets its own observer. After success it stays attached and handles
                // all later events for this provider, including the shutdown event that drives
                // reinitialize.
                ProviderObserver obs = new ProviderObserver();
                provider.addObserver( obs);
                // Example: no in-service event within 10000 ms throws here. The catch below shuts
                // the provider down and sleeps before the next attempt.
                if (!obs.waitForInService( PROVIDER_IN_SERVICE_TIMEOUT)) {
                  throw new WFSubsystemException( "Did not get ProviderInServiceEv from JTAPI in time");
                }

                // keep the provider only if the subsystem is not shutting down
                synchronized (this) {
                    // The check runs under the same monitor that destroy holds while it sets
                    // SHUTTING_DOWN and clears the set, so a provider can never be stored after
                    // destroy has emptied the set.
                    int subState = getState();

                    if ((subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                         subState != WFSubsystem.STATE.SHUTDOWN)) {
                        providers.add( provider);
                    }
                    else {
                        // The provider is still returned below; INIT and REINIT recheck the state
                        // and skip group setup.
                        provider.shutdown();
                    }

                }
                return  provider;

            }
            catch (OutOfMemoryError e) {
                // Fatal errors and thread death propagate instead of being retried; only ordinary
                // failures reach the retry logic.
                throw e;
            }
            catch (StackOverflowError e) {
                throw e;
            }
            catch (ThreadDeath t) {
                throw t;
            }
            catch (Throwable e) {
                // A provider from this failed attempt that was not kept is shut down before retrying.
                if (provider != null && !providers.contains( provider)) {
                    // Shutdown errors on the abandoned provider are only traced, so they cannot
                    // break the retry loop.
                    try {
                        provider.shutdown();
                    }
                    catch (Exception ex) {
                        jtapiLog.debug( "Provider shutdown after failed attempt threw " + ex);
                    }
                    provider = null;
                }
              // log the exception only when it differs from the previous one
                if (!e.getClass().equals( prevException.getClass())
                    || (e.getMessage() == null && prevException.getMessage() != null)
                    || (e.getMessage() != null && prevException.getMessage() == null)
                    || (   e.getMessage() != null &&
                        prevException.getMessage() != null &&
                        !e.getMessage().equalsIgnoreCase( prevException.getMessage()))) {
                  // Logged as a warning only when the failure differs in class or in message, with
                  // null messages matched and text compared ignoring case. Example: the same
                  // in-service timeout repeated every 10 s is logged once until a different
                  // failure occurs.
                  jtapiLog.log( "ModuleRunTimeFailure",
                                WARNING,
                                new Object [] {
                        getInfo(),
                        INIT_FAILURE,
                        "JTAPI_PROVIDER_INIT " + new CiscoJtapiVersion(),
                        e
                                });

                    // Updated only when a new kind of failure is logged, so a run of identical
                    // failures keeps comparing against the first one.
                    prevException = e;
                }

                // retry after a delay unless the subsystem is shutting down
                try {
                    // Example: the trace fires on the 13th consecutive failure, then timeElapsed
                    // restarts and it fires again on the 25th.
                    if (timeElapsed >= JTAPI_PROVIDER_LOG_TIMEOUT) {
                        jtapiLog.log("GET_NEW_PROVIDER");
                        timeElapsed = 0;
                    }
                    timeElapsed += GET_JTAPI_PROVIDER_TIMEOUT;
                    int subState = getState();
                    // Stops retrying once destroy has begun. provider is null at this point, so
                    // the method returns null.
                    if ((subState == WFSubsystem.STATE.SHUTTING_DOWN) ||
                        (subState == WFSubsystem.STATE.SHUTDOWN)) {
                        break;
                    }
                    else {
                        Thread.sleep(GET_JTAPI_PROVIDER_TIMEOUT);
                    }
                }
                catch (InterruptedException excp) {
                   // An interrupted sleep is logged and the loop retries at once, since
                   // interruption alone does not stop it.
                   jtapiLog.log( "INTERRUPT_EXCEPTION_RECEIVED",
                                 new Object [] {"getJTAPIProvider", e});
                }
            }
         }
        // Reached only after the shutdown break above, where provider is null.
        return provider;
    }

    /**
     * Rebuilds every port group against the first stored provider and adds the returned count to
     * maxJtapiSessions. It is used for trigger creation and deletion, and as the fallback of
     * refreshTrigger. With no provider it only logs.
     */
    private synchronized void refreshAll()
    {
        jtapiLog.log( "SS_REFRESH");
        Iterator i = providers.iterator();
        if (!i.hasNext()) {
          // no JTAPI provider available
            jtapiLog.log(  "REFRESH_ALL_CTI_PORT_GROUPS_FAILED",
                           new Object [] {"No JTAPI provider stored in JTAPI subsystem"});
            return;
        }
        Provider provider = (Provider)i.next();
        synchronized (SubsystemJTAPI.this) {
            // The method is already synchronized on this instance, so the inner block takes the
            // same monitor again.
            try {
                maxJtapiSessions += TAPIPortGroup.refresh( provider);
            }
            catch (WFSubsystemException e) {
                maxJtapiSessions = TAPIPortGroup.getTotalPorts();
                jtapiLog.log( "REFRESH_ALL_CTI_PORT_GROUPS_FAILED", new Object [] {e});
                // This early return still runs the finally block, so the state is recalculated
                // after a failed refresh as well.
                return;
            } finally {
                if (jtapiLog.isEnabled(DEBUG))
                    jtapiLog.debug( "Number of CTI ports = " +
                                   maxJtapiSessions);

                // Since the refresh of all TAPI Port Groups could change the subsystem
                // data set the state of the subsystem
                int subState = getState();

                // Same shutdown guard as the listeners, so a refresh that finishes during destroy
                // leaves the shutdown state alone.
                if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                    subState != WFSubsystem.STATE.SHUTDOWN)
                    setState( TAPIPortGroup.getSubsystemState());
            }
        }
    }

    /**
     * Refreshes only the groups tied to one trigger address. It refreshes each TAPIPortGroup that
     * the route already holds with its own configuration, then the control group that the trigger
     * now names. It returns true on success, when the trigger config is null, or when there is no
     * route and refreshAll ran instead. It returns false when there is no provider or a step
     * throws. The result is returned to RMI callers through refreshAAProperties.
     */
    private boolean refreshTrigger(final String routeAddr)
    {
        // No route for the address means this trigger has nothing to update, so the else branch
        // falls back to a full refresh.
        TAPIPortGroup.Route route = getRoute(routeAddr);
        if (route != null) {
            Iterator providerIter = providers.iterator();
            // Without a provider the refresh is refused and reported as false to the caller.
            if (!providerIter.hasNext()) {
                // no JTAPI provider available
                  jtapiLog.log( "REFRESH_TRIGGER_FAILED", new Object [] {
                    routeAddr,
                    "No JTAPI provider stored in JTAPI subsystem"
                                });
                return false;
            }

            Provider provider = (Provider)providerIter.next();
            synchronized (SubsystemJTAPI.this) {
                try {
                                    if (jtapiLog.isEnabled( DEBUG))
                                        jtapiLog.debug( DEBUG, "refreshing JTAPI Trigger " + routeAddr);
                    // Lookup failures are caught below and reported as a trigger refresh failure.
                    JTAPITriggerConfig trigger = JTAPITriggerConfig.getJTAPITrigger( routeAddr);
                    // A missing trigger is counted as success: there is nothing left to refresh
                    // for it.
                    if (trigger == null) {
                        return true;
                    }

                    // The groups the route holds before this refresh; each one is refreshed
                    // against its current group configuration.
                    Group [] oldGroups = route.getGroups();
                    for (int i = 0; i < oldGroups.length; i++) {
                        // Only port groups can be refreshed here; other group types on the route
                        // are passed over.
                        if( (Object) oldGroups[i] instanceof TAPIPortGroup)
                        {
                                                    if (jtapiLog.isEnabled( XDEBUG)) {
                                                        jtapiLog.debug( XDEBUG, "refreshing TPG " +
                                                                     oldGroups[i].getChannelClass() +
                                                                     " id = " + oldGroups[i].getId());
                                                    }

                            GroupConfig groupConfig = null;
                            JTAPICallControlGroupConfig jtapiCallControlGroup;

                            // Each group's configuration is looked up on its own so that a deleted
                            // group does not stop the others from refreshing.
                            try {
                                jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup( oldGroups[i].getId());
                            }
                            catch (ConfigNotFoundException e) {
                                if (jtapiLog.isEnabled(DEBUG)) {
                                  jtapiLog.debug( DEBUG).append( "Can't find the GroupConfig id:").
                                      append( oldGroups[i].getId()).append( " for trigger ").
                                      append( routeAddr).append( ", ").
                                      append( e).
                                      flush();
                                }
                                // A group whose configuration is gone is skipped, not failed, and
                                // the loop continues with the next group.
                                continue;
                            }

                            ((TAPIPortGroup) (Object) oldGroups[i]).refresh( provider, jtapiCallControlGroup);
                        }
                    }

                    // The trigger may now point at a different control group, so that group is
                    // looked up by its id under the CallControlChannel class and refreshed as
                    // well.
                    int newGroupId = trigger.getControlGroupId();
                    JTAPICallControlGroupConfig jtapiCallControlGroup = JTAPICallControlGroupConfig.getJTAPICallControlGroup( newGroupId);
                    Group newGroup = (Group)
                    		Group.getGroup( CallControlChannel.class, newGroupId);
                    // The control group is refreshed only when it exists as a port group and its
                    // configuration could be loaded.
                    if( (Object) newGroup instanceof TAPIPortGroup && jtapiCallControlGroup != null)
                    {
                                            if (jtapiLog.isEnabled( XDEBUG)) {
                                                jtapiLog.debug( XDEBUG,
                                                             "refreshing TPG " + CallControlChannel.class +
                                                             " id = " + newGroupId);
                                            }
                        ((TAPIPortGroup) (Object) newGroup).refresh( provider, jtapiCallControlGroup);
                    }
                    return true;
                }
                catch (Exception e) {
                    // Any failure in the steps above ends with false after the state recalculation
                    // in the finally block.
                    jtapiLog.log( "REFRESH_TRIGGER_FAILED", new Object [] {routeAddr, e});
                }
                finally {
                    // Runs on success, on the early return for a null trigger, and on failure
                    // alike.
                    int subState = getState();

                    if (subState != WFSubsystem.STATE.SHUTTING_DOWN &&
                        subState != WFSubsystem.STATE.SHUTDOWN)
                        setState( TAPIPortGroup.getSubsystemState());
                }
                // Reached only when the catch above handled an exception.
                return false;
            }
        }
        else {
            refreshAll();
        }
        // Also the result after the refreshAll fallback, even if that refresh logged a failure.
        return true;
    }


    /**
     * Registers a provider feature on jtapiProvider. Any exception, including the one a null
     * provider produces, is logged as an init failure and otherwise ignored, so provider setup
     * goes on.
     */
    private void registerProviderFeatures() {
        try {
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG,
                               "Registering to receive Terminal Register/Unregister events");
            }

            jtapiProvider.registerFeature(1235);
            
            if (jtapiLog.isEnabled(XDEBUG)) {
                jtapiLog.debug(XDEBUG,
                               "Successfully registered to receive Terminal Register/Unregister events");
            }
        } catch (Exception e) {
            jtapiLog.log("ModuleRunTimeFailure", new Object[] {
                getInfo(), INIT_FAILURE, "JTAPI_SS"});
        }
    }

    /**
     * The RMI object that init binds. Its methods read the first stored provider or delegate to
     * TAPIPortGroup and JTAPISecurityUtil, and they report failures to the remote caller as
     * RemoteException.
     */
    class RemoteImpl
        extends RemoteSubsystemJTAPIImpl
    {
        public RemoteImpl() throws RemoteException
        {
        }

        /**
         * Maps each route address name to its terminal name. Only addresses with exactly one
         * terminal, whose terminal has exactly one address, are included; every other case is
         * traced and skipped. Example: a route address whose single terminal carries only that
         * address gives one entry. A null address list gives an empty table, and having no
         * provider throws RemoteException.
         */
        public Hashtable getAvailableRoutePoints()
            throws RemoteException
        {
            Iterator i = providers.iterator();
            if (!i.hasNext()) {
                // no JTAPI provider available
                if (jtapiLog.isEnabled(DEBUG))
                    jtapiLog.debug( "No JTAPI provider stored in JTAPI subsystem");
                throw new RemoteException( "No JTAPI provider stored in JTAPI subsystem");
            }

            Provider provider = (Provider)i.next();

            try {
                // Any provider access failure below is reported to the caller as RemoteException.
                Address [] addr = provider.getAddresses();
                if (addr == null) {
                    return new Hashtable (0);
                }

                // key is route address name, value is terminal name
                Hashtable table = new Hashtable (addr.length);
                for (int j=0; j < addr.length; j++) {
                    Address a = addr[j];
                    // Only route addresses are considered here; getAvailablePorts takes the
                    // complementary set.
                    if (a instanceof RouteAddress) {
                        Terminal [] ts = a.getTerminals();
                        if (ts != null) {
                            // Only a one-to-one pairing of address and terminal counts as an
                            // available route point.
                            if (ts.length == 1) {
                                Terminal t = ts[0];
                                Address [] ta = t.getAddresses();
                                // A null address list on the terminal is refused here as well.
                                if (ta != null && ta.length == 1) {
                                    table.put( a.getName(), t.getName());
                                }
                                else {
                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog.debug( "Terminal: " + t.getName() +
                                                       " has multiple addresses");
                                    }
                                }
                            }
                            else {
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug( "Address: " + a.getName() +
                                                   " has multiple terminals");
                                }
                            }
                        }
                        else {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug( "Address: " + a.getName() + " has no terminals");
                            }
                        }
                    }
                }

                // Debug-only listing of the keys; the order follows the hash table, not the
                // provider.
                if (jtapiLog.isEnabled(XDEBUG)) {
                    StringBuffer rpNums =
                        new StringBuffer ("Available CTI Route Points: ");
                    boolean first = true;
                    for (Iterator ii = table.keySet().iterator(); ii.hasNext();) {
                        if (!first) {
                            rpNums.append(", ");
                        }
                        rpNums.append( ii.next());
                        first = false;
                    }
                    jtapiLog.debug( XDEBUG, rpNums);
                }

                return table;
            }
            catch (Exception e) {
                jtapiLog.log( "UNABLE_ACCESS_JTAPI_PROVIDER_ADDR", new Object [] {e});
                throw new RemoteException( "Unable to access JTAPI provider's addresses");
            }
        }

        /**
         * Same filtering as getAvailableRoutePoints, but over the non-route addresses: CTI port
         * names mapped to terminal names.
         */
        public Hashtable getAvailablePorts()
            throws RemoteException   {
            Iterator i = providers.iterator();
            if (!i.hasNext()) {
                // no JTAPI provider available
                if (jtapiLog.isEnabled(DEBUG))
                    jtapiLog.debug( "No JTAPI provider stored in JTAPI subsystem");
                throw new RemoteException( "No JTAPI provider stored in JTAPI subsystem");
            }

            Provider provider = (Provider)i.next();

            try {
                Address [] addr = provider.getAddresses();
                if (addr == null) {
                    return new Hashtable (0);
                }

                // key is port address name, value is terminal name
                Hashtable table = new Hashtable (addr.length);
                for (int j=0; j < addr.length; j++) {
                    Address a = addr[j];
                    // Every address that is not a RouteAddress is treated as a port.
                    if (!(a instanceof RouteAddress)) {
                        Terminal [] ts = a.getTerminals();
                        if (ts != null) {
                            if (ts.length == 1) {
                                Terminal t = ts[0];
                                Address [] ta = t.getAddresses();
                                if (ta != null && ta.length == 1) {
                                    table.put( a.getName(), t.getName());
                                }
                                else {
                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog.debug( "Terminal: " + t.getName() +
                                                       " has multiple addresses");
                                    }
                                }
                            }
                            else {
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug( "Address: " + a.getName() +
                                                   " has multiple terminals");
                                }
                            }
                        }
                        else {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug( "Address: " + a.getName() + " has no terminals");
                            }
                        }
                    }
                }

                if (jtapiLog.isEnabled(XDEBUG)) {
                    StringBuffer portNums =
                        new StringBuffer ("Available CTI Ports: ");
                    boolean first = true;
                    for (Iterator ii = table.keySet().iterator(); ii.hasNext();) {
                        if (!first) {
                            portNums.append(", ");
                        }
                        portNums.append( ii.next());
                        first = false;
                    }
                    jtapiLog.debug( XDEBUG, portNums);
                }

                return table;
            }
            catch (Exception e) {
                jtapiLog.log( "UNABLE_ACCESS_JTAPI_PROVIDER_ADDR", new Object [] {e});
                throw new RemoteException( "Unable to access JTAPI provider's addresses");
            }
        }

        /**
         * Refreshes one trigger remotely; the boolean is refreshTrigger's own result.
         */
        public boolean refreshAAProperties(String routeAddr) throws RemoteException {
            return SubsystemJTAPI.this.refreshTrigger(routeAddr);
        }

        /**
         * Lists one text entry per active port on the route. Call, media and task ids are added
         * when a call is present, and each id that throws IllegalStateException becomes "?".
         * Example: "TAPI Port: p - Call ID: 7 - Media ID: ? - Task ID: 12". An unknown address
         * returns null, not an empty vector.
         */
        public Vector getActiveCalls(String routeAddr)
            throws RemoteException
        {
            TAPIPortGroup.Route route = getRoute(routeAddr);
            // null tells the caller that the address is not a configured route, as opposed to a
            // route with no calls.
            if (route == null) {
                if (jtapiLog.isEnabled(DEBUG))
                    jtapiLog.debug( "Subsystem does not contain addr: " + routeAddr);
                return null;
            }
            Vector allCalls = new Vector ();
            // A port with no active call still gets an entry, showing the port alone.
            for (Iterator i = route.getActivePorts(); i.hasNext();) {
                TAPIPortGroup.Port port = (TAPIPortGroup.Port)i.next();
                CallContact call = port.getActiveCall();
                String entry = "TAPI Port: " + port;
                if (call != null) {
                    entry = entry + " - Call ID: " + call.getId() + " - Media ID: ";
                    // The media id can be unavailable for a call in some states; "?" keeps the
                    // rest of the entry.
                    try {
                        entry = entry + call.getImplId();
                    }
                    catch (IllegalStateException e) {
                        entry = entry + "?";
                    }

                    entry = entry + " - Task ID: ";
                    try {
                        entry = entry + call.getTask().getId();
                    }
                    catch (IllegalStateException e) {
                        entry = entry + "?";
                    }
                }

                allCalls.addElement( entry);
            }

            return allCalls;
        }

        /**
         * Returns the version of the JTAPI client library the subsystem runs with.
         */
        public String getJtapiVersion()
            throws RemoteException
        {
            return new CiscoJtapiVersion().toString();
        }

        /**
         * Any failure of the diagnostic dump is traced and reported to the caller as
         * RemoteException.
         */
        public void dumpDiagnosticInfo()
            throws RemoteException
        {
            try {
                TAPIPortGroup.dumpDiagnosticInfo();
            }
            catch( Exception e) {
                jtapiLog.debug( LogLevels.DEBUG).append( "Dump diagnostic info failed").append( e).flush();
                throw new RemoteException( "Dump diagnostic info failed");
            }
        }

        /**
         * This getter and the ones below wrap TAPIPortGroup's data snapshots and turn any
         * exception into RemoteException for the remote caller.
         */
        public Vector<RemoteSubsystemJTAPI.RoutePointData> getRoutePointsData()
        throws RemoteException
        {
            try {
                return TAPIPortGroup.getRoutePointsDataVector();
            }
            catch( Exception e) {
                jtapiLog.debug( LogLevels.XDEBUG4).append( "Fetching Route point info failed").append( e).flush();
                throw new RemoteException( "Fetching Route point info failed");
            }
        }

        public Vector<RemoteSubsystemJTAPI.CallControlGroupData> getCCGData()
        throws RemoteException
        {
            try {
                return TAPIPortGroup.getCcgDataVector();
            }
            catch( Exception e) {
                jtapiLog.debug( LogLevels.XDEBUG4).append( "Fetching Route point info failed").append( e).flush();
                throw new RemoteException( "Fetching Route point info failed");
            }
        }

        public Vector<RemoteSubsystemJTAPI.CTIPortData> getCTIPortData()
        throws RemoteException
        {
            try {
                return TAPIPortGroup.getCtiPortDataVector();
            }
            catch( Exception e) {
                jtapiLog.debug( LogLevels.XDEBUG4).append( "Fetching CTI Port info failed").append( e).flush();
                throw new RemoteException( "Fetching CTI Port info failed");
            }
        }

        public RemoteSubsystemJTAPI.SubsystemStateData getSsData()
            throws RemoteException
        {
            try {
                return TAPIPortGroup.getSsData();
            }
            catch( Exception e) {
                jtapiLog.debug( LogLevels.DEBUG).append( "Fetching Subsystem State data failed").append( e).flush();
                throw new RemoteException( "Fetching Subsystem State data failed");

            }

        }

        /**
         * Applies JTAPI client trace settings from a string map. SIZE and FILES must parse as
         * integers, or Integer.valueOf throws. Boolean flags that are missing read as false. The
         * sub-debugging flags are written only when DEBUG is true, otherwise they keep their
         * previous values. Example: DEBUG "false" leaves all six debugging values untouched.
         */
        public void setJtapiClientTrace(Map<String,String> map)
            throws RemoteException
        {
            CiscoJtapiProperties jtapiProps  = ((CiscoJtapiPeer)peer).getJtapiProperties();
            // No catch here, so a missing or non-numeric SIZE or FILES aborts the update before
            // any trace value is set.
            jtapiProps.setTraceFileSize(Integer.valueOf(map.get("SIZE")));
            jtapiProps.setNumTraceFiles(Integer.valueOf(map.get("FILES")));
            jtapiProps.setTraceValue("WARNING", Boolean.valueOf(map.get("WARNING")));
            jtapiProps.setTraceValue("INFORMATIONAL", Boolean.valueOf(map.get("INFORMATIONAL")));
            jtapiProps.setTraceValue("DEBUG", Boolean.valueOf(map.get("DEBUG")));
            // Gates only the six debugging flags; the three trace levels above are always written.
            if(Boolean.valueOf(map.get("DEBUG")))
            {
                jtapiProps.setDebuggingValue("JTAPI_DEBUGGING",Boolean.valueOf(map.get("JTAPI_DEBUGGING")));
                jtapiProps.setDebuggingValue("JTAPIIMPL_DEBUGGING",Boolean.valueOf(map.get("JTAPIIMPL_DEBUGGING")));
                jtapiProps.setDebuggingValue("CTI_DEBUGGING",Boolean.valueOf(map.get("CTI_DEBUGGING")));
                jtapiProps.setDebuggingValue("CTIIMPL_DEBUGGING",Boolean.valueOf(map.get("CTIIMPL_DEBUGGING")));
                jtapiProps.setDebuggingValue("PROTOCOL_DEBUGGING",Boolean.valueOf(map.get("PROTOCOL_DEBUGGING")));
                jtapiProps.setDebuggingValue("MISC_DEBUGGING",Boolean.valueOf(map.get("MISC_DEBUGGING")));
            }
            ((CiscoJtapiPeer)peer).setJtapiProperties(jtapiProps);

            // Reads the settings back from the properties object and prints each trace and
            // debugging value at XDEBUG.
            if (jtapiLog.isEnabled(XDEBUG))
            {
                String[] traceNames  = jtapiProps.getTraceNames();
                jtapiLog.debug("JTAPI Client Updated Trace Settings: ");

                for(int i = 0; i < traceNames.length; i++)
                {
                    jtapiLog.debug( XDEBUG, "JTAPI Client Trace: " + traceNames[i] + ":" + jtapiProps.getTraceValue(traceNames[i]));
                }

                String[] debugingNames  = jtapiProps.getDebuggingNames();
                for(int i = 0; i < debugingNames.length; i++)
                {
                    jtapiLog.debug( XDEBUG, "JTAPI Client Debug: " + debugingNames[i] + ":" + jtapiProps.getDebuggingValue(debugingNames[i]));
                }
            }

        }

        /**
         * Delegates to JTAPISecurityUtil with the CAPF authentication string and both trailing
         * flags true.
         */
        public boolean enableSecureJTAPI(final String capfServer, final String callManager, final String jtapiUser, final String capfInstanceId, final String capfAuthString) throws RemoteException {
        	return JTAPISecurityUtil.updateJTAPISecurity(  false,  capfServer,  callManager,  jtapiUser,  capfInstanceId,  capfAuthString,  true, true);
        }

        /**
         * Same call as enableSecureJTAPI, but with an empty authentication string and both
         * trailing flags false.
         */
        public boolean disableSecureJTAPI(final String capfServer, final String callManager, final String jtapiUser, final String capfInstanceId) throws RemoteException {
        	return JTAPISecurityUtil.updateJTAPISecurity(  false,  capfServer,  callManager,  jtapiUser, capfInstanceId, "", false, false);
        }
        
        /**
         * Passes the request straight to JTAPISecurityUtil; this object adds nothing to the
         * result.
         */
        @Override
        public boolean updateSecureJTAPIProvider(String capfServer, String callManager, String jtapiUser, String instanceId) throws RemoteException {
          return JTAPISecurityUtil.updateSecureJTAPIProvider(false, capfServer, callManager, jtapiUser, instanceId);
        }
        /**
         * Also used locally by isFIPSComplianceRequired through remoteJtapi.
         */
        @Override
        public boolean isSecureJTAPIEnabled(String callManager, String jtapiUser, String instanceID) throws RemoteException {
          return JTAPISecurityUtil.isSecureJTAPIEnabled(callManager, jtapiUser, instanceID);
        }

        /**
         * A liveness probe: a remote call that returns normally shows the RMI path works, and the
         * method itself only writes a debug line.
         */
        public void isEngineRMIConnectionAlive() throws RemoteException {
            jtapiLog.debug("isEngineRMIConnectionAlive invoked successfully");
        }
    }

    /**
     *
     * Class used to block for the Channel to be disposed when the OOS
     * event is caught
     */

    class ChannelAdapterImpl
        extends ChannelAdapter
    {
        /**
         * The object whose monitor the waiting re-creation code holds; callers pass the port
         * itself.
         */
        private Object semaphore = null;
        /**
         * The caller must hold the semaphore's monitor while waiting, so the notify below can only
         * land once that thread is inside wait.
         */
        public ChannelAdapterImpl(Object semaphore)
        {
            this.semaphore = semaphore;
        }

        /**
         * Wakes one thread waiting on the port's monitor once the non-blocking dispose has
         * finished.
         */
        public void channelDisposed(ChannelEvent event) {
            // notify any waiters
            synchronized (semaphore) {
                if (jtapiLog.isEnabled(DEBUG)) {
                  jtapiLog.debug().append( "ChannelAdapter receives Channel DISPOSED for ").
                      append( event.getChannel().getImplId()).
                      append( ", notify any waiting thread").
                      flush();
                }
                // notify wakes at most one waiter; each port re-creation registers its own adapter
                // and is the only waiter.
                semaphore.notify();
            }
        }
    }

    /**
     * Reflects the value read from the cluster config during init; it is not re-read later.
     */
    public static boolean isSRTPEnabled() {
    	return isSRTPEnabled;
	}

    /**
     * Started by the observer for each terminal whose IP addressing mode changed to 0, 1 or 2. It
     * waits until the terminal's unregistered event removes its lockMap entry. It then queues, on
     * the executor, re-creation of the route point (dispose and refreshTrigger) or of the CTI port
     * (dispose, wait for disposal, create anew).
     */
    class ReregisterPortThread implements Runnable {
        final Object lock;
        final Provider provider;
        final CiscoTerminal terminal;
        public ReregisterPortThread(Object lock,Provider provider,CiscoTerminal terminal){
            this.lock = lock;
            this.provider = provider;
            this.terminal = terminal;
        }

        /**
         * Runs on its own thread, so the wait for the unregistered event does not block provider
         * event delivery.
         */
        public void run(){
            synchronized (lock) {
                try {
                    // Loops while the map still holds this thread's own lock. If the notify
                    // happened before this thread got the monitor, the entry is already gone and
                    // there is no wait. If a later capability change replaced the entry, the
                    // comparison is false and the thread goes on.
                    while (lockMap.get(terminal.getAddresses()[0].getName()) == lock) {
                        lock.wait();
                    }
                } catch (InterruptedException e1) {
                }
            }
            if (jtapiLog.isEnabled(DEBUG)) {
                jtapiLog.debug("IPv6 continue after terminal Unregistered");
            }

            // The terminal's first address name is the key under which groups and routes know this
            // port or route point.
            Address address = terminal.getAddresses()[0];
            final String portNum = address.getName();
            // Route terminals are rebuilt from their trigger configuration; CTI ports are rebuilt
            // inside their group's port map.
            if (terminal instanceof CiscoRouteTerminal){
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug(provider.getName() + "Route Terminal=" +
                                   terminal.getName() +
                                   " should be re-registered for CiscoProvTerminalCapabilityChangedEv");
                }

                // Set up to re-create the Route Point, others could still be referring to it, so
                // wait till later to re-initialize it.

                try {
                    // Queued so that the rebuild runs in order with other port group changes on
                    // the executor thread.
                    executor.execute("RE_CREATE_RP",
                                     new Runnable() {
                            public void run() {
                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug(XDEBUG,
                                                   " Starting refresh trigger for :" + portNum);
                                }

                                TAPIPortGroup.Route createdRoute =
                                    getRoute(portNum);
                                // A route that is not known needs no rebuild and is left alone.
                                if (createdRoute != null) {
                                    createdRoute.dispose();

                                    try {
                                        refreshTrigger(portNum);
                                    }
                                    catch (Exception e) {
                                        jtapiLog.log("UNABLE_RECREATE_CTIRP",
                                                     new Object[] { portNum, e });
                                    }

                                    if (jtapiLog.isEnabled(DEBUG))
                                        jtapiLog.debug(provider.getName() +
                                                       "Route Terminal=" + terminal.getName() +
                                                       " Added Successfully for CiscoProvTerminalCapabilityChangedEv");

                                }

                                if (jtapiLog.isEnabled(XDEBUG)) {
                                    jtapiLog.debug("Ending the refresh trigger for " +
                                                   portNum);
                                }
                            }
                        });
                }
                catch (InterruptedException e) {
                }
            }
            else {
                if (jtapiLog.isEnabled(DEBUG)) {
                    jtapiLog.debug(provider.getName() + "CTI Port=" +
                                   terminal.getName() +
                                   " should be re-registered for CiscoProvTerminalCapabilityChangedEv");
                }

                // Any exception while queuing is only traced at debug level; the port then stays
                // as it was.
                try {

                    // Set up to re-create the port object in the datastructures
                    executor.execute("RE_CREATE_PORT",
                                     new Runnable() {
                            // Finds the group that owns the port name by walking all groups. If no
                            // group does, nothing happens. It disposes the port if needed and
                            // waits for disposal, removes it from the group's map, creates a new
                            // port on the terminal's provider and stores it. If creation fails,
                            // the port stays removed.
                            public void run() {
                                TAPIPortGroup.Port createdPort = null;
                                TAPIPortGroup group = null;

                                // Find the Port to be re-created

                                for (Iterator ii = getAllTAPIPortGroups(); ii.hasNext();) {
                                    // Stops at the first group that owns the name, so group and
                                    // createdPort both refer to that group afterwards.
                                    if ((group = (TAPIPortGroup)ii.next()) != null &&
                                        (createdPort = group.getPort(portNum)) != null) {
                                        break;
                                    }
                                }

                                // group is only dereferenced inside this block, where the search
                                // has succeeded.
                                if (createdPort != null) {
                                    // An already disposed port skips the dispose and the wait and
                                    // goes straight to removal.
                                    if (createdPort.getState() != TAPIPortGroup.Port.DISPOSED) {

                                        // Wait for an Channel Disposed Event to be caught, ie.
                                        // the non-blocking port dispose is complete
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog.debug("IPv6 dispose Port is beeing called");
                                        }
                                        createdPort.dispose();


                                        // The lock is taken before the listener is added, and the
                                        // state is checked again before waiting. A disposal that
                                        // finishes in between is then either seen in the state or
                                        // delivered as a notify after wait has released the
                                        // monitor.
                                        synchronized (createdPort) {
                                            ChannelAdapterImpl chAdapter =
                                                new ChannelAdapterImpl(createdPort);

                                            // Add ChAdapter listener
                                            createdPort.addChannelListener(chAdapter);

                                            // If the port is already disposed, the wait is
                                            // skipped; otherwise no further event would ever wake
                                            // it.
                                            if (createdPort.getState() !=
                                                TAPIPortGroup.Port.DISPOSED) {
                                                try {
                                                    createdPort.wait();
                                                }
                                                catch (InterruptedException e) {
                                                }
                                            }

                                            createdPort.removeChannelListener(chAdapter);
                                        }
                                    }

                                    // The old entry is removed from the group's map before a
                                    // replacement is created under the same name.
                                    group.ports.remove(portNum);

                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog.debug("CTI Port=" + terminal.getName() +
                                                       " Removed Successfully for CiscoProvTerminalCapabilityChangedEv");
                                    }

                                    try {
                                        if (jtapiLog.isEnabled(DEBUG)) {
                                            jtapiLog.debug("IPv6 creating new port");
                                        }
                                        // The new port is bound to the provider the terminal
                                        // reports, not to a stored provider.
                                        createdPort =
                                            group.createPort(terminal.getProvider(),
                                                             portNum);

                                    }
                                    catch (WFSubsystemException e) {
                                        jtapiLog.log("UNABLE_RECREATE_CTI_PORT",
                                                     new Object[] { portNum, e });
                                        // On failure the name is left absent from the group's map,
                                        // so nothing refers to a half-built port.
                                        return;
                                    }

                                    // The replacement is stored under the same name, so lookups by
                                    // port name find the new object.
                                    group.ports.put(portNum, createdPort);

                                    if (jtapiLog.isEnabled(DEBUG)) {
                                        jtapiLog.debug("CTI Port=" + terminal.getName() +
                                                       " Created Successfully for CiscoProvTerminalCapabilityChangedEv");
                                    }
                                }
                            }
                        });
                }
                catch (Exception e) {
                    // Failures to queue the port rebuild are traced only at debug level.
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug("CTI Port=" + terminal.getName() +
                                       " Re-register Exception for CiscoProvTerminalCapabilityChangedEv" + e,e);
                    }

                }

            }
        }
    }

    /**
     * One observer per provider attempt. The same monitor serializes event batches and backs
     * waitForInService, so the in-service flag is set and read under one lock. It handles shutdown
     * by calling reinitialize, terminal unregistration by releasing a ReregisterPortThread, and
     * capability and address events by re-creating or disabling ports and route points.
     */
    private class ProviderObserver
        implements javax.telephony.ProviderObserver
    {
        /**
         * Set only by ProvInServiceEv and read by waitForInService; it is never reset, so a second
         * wait returns true at once.
         */
        private boolean providerInServiceEvReceived = false;
        String terminalName;
        public ProviderObserver()
        {}

        /**
         * Synchronized, so a whole batch is handled under this observer's monitor. The
         * reinitialize call below therefore holds this monitor and then the subsystem monitor.
         */
        public synchronized void providerChangedEvent( ProvEv[] evlist)
        {
            for (int i = 0; i < evlist.length; i++)
            {
                Provider provider = evlist[i].getProvider();
                jtapiLog.debug( "Provider Observer Received Event :" + evlist[i].getClass().getName());

                // Only the in-service event wakes the waiter; the other provider state events are
                // just logged.
                if (evlist[i] instanceof ProvInServiceEv) {
                    jtapiLog.log( "JTAPI_PROVIDER_EVENT",
                                  new Object [] {provider.getName(),
                                                 "ProvInServiceEv received"});
                    // The flag is set before notifyAll, so a waiter that wakes, or one that checks
                    // later, sees true.
                    providerInServiceEvReceived = true;
                    notifyAll();
                }
                else if (evlist[i] instanceof ProvOutOfServiceEv) {
                    jtapiLog.log( "JTAPI_PROVIDER_EVENT",
                                  new Object [] {provider.getName(),
                                                 "ProvOutOfServiceEv received"});
                }
                else if (evlist[i] instanceof ProvShutdownEv) {
                    jtapiLog.log( "JTAPI_PROVIDER_EVENT",
                                  new Object [] {provider.getName(),
                                                 "ProvShutdownEv received"});
                    // Runs synchronously on the event thread. reinitialize returns quickly because
                    // the provider retries are queued on the executor.
                    reinitialize(provider);
                }
                else if (evlist[i] instanceof ProvObservationEndedEv ) {
                    jtapiLog.log( "JTAPI_PROVIDER_EVENT",
                                  new Object [] {provider.getName(),
                                                 "ProvObservationEndedEv received"});
                }
                else if (evlist[i] instanceof CiscoProvTerminalRegisteredEv) {
                    // Registration is only traced; no port or route state changes on it.
                    final CiscoProvTerminalRegisteredEv ev =
                        (CiscoProvTerminalRegisteredEv) evlist[i];
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(ev.getTerminal().getName() +
                                       " registered with CUCM");
                    }
                }
                else if (evlist[i] instanceof CiscoProvTerminalUnRegisteredEv) {
                    // The unregistered event is the signal a ReregisterPortThread waits for before
                    // it re-creates the port.
                    final CiscoProvTerminalUnRegisteredEv ev = (CiscoProvTerminalUnRegisteredEv) evlist[i];
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(ev.getTerminal().getName() +
                                       " Unregistered with CUCM");
                    }
                    final CiscoTerminal terminal =
                        (CiscoTerminal) ev.getTerminal();
                    // Uses the first address name as the key, the same one the capability branch
                    // used when it stored the lock.
                    final Address address = terminal.getAddresses()[0];
                    final String portNum = address.getName();
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug("IPv6 notify Reregister Thread");
                    }
                    // A lock exists only for terminals whose capability change started a
                    // ReregisterPortThread; any other unregistration is only logged. The entry is
                    // removed when notifying, so a later unregistration does not reuse it.
                    if (lockMap.containsKey(portNum) ){
                        // The entry is removed under the lock's monitor before notify, so the
                        // woken thread's loop finds it gone and proceeds.
                        Object lock =lockMap.get(portNum);
                        synchronized (lock) {
                          lockMap.remove(portNum);
                          lock.notify();
                        }
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug("IPv6 Reregister Thread Notified");
                        }
                    } else {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(ev.getTerminal().getName() +
                                           " Unregistered with CUCM with reason other than address capability change!!");
                        }
                    }

                    }
                else if (evlist[i] instanceof CiscoProvTerminalCapabilityChangedEv) {
                    // Handles each terminal in the event by its new IP addressing mode: modes 0 to
                    // 2 start a re-registration, mode 3 takes the route point or port out of
                    // service, and other values are ignored.
                    final CiscoProvTerminalCapabilityChangedEv provtermcapev =
                    (CiscoProvTerminalCapabilityChangedEv) evlist[i];
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug("IPv6 received CiscoProvTerminalCapabilityChangedEv");
                    }
                    CiscoTerminal [] terminals;

                    // An event without terminals is logged and skipped with continue, moving on to
                    // the next event in the batch.
                    if(( terminals = provtermcapev.getTerminals()) == null || terminals.length == 0)
                    {
                        jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                                                new Object [] { provider.getName() +
                                                                               " No Terminal found in " ,
                                                                               "CiscoProvTerminalCapabilityChangedEv received"});
                        continue;
                    }
                    // Each terminal is handled on its own, so one event can start several
                    // ReregisterPortThread instances.
                    for (int ite=0; ite < terminals.length; ite++)
                    {
                    jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                 new Object [] { provider.getName() + " Terminal=" +
                                                (CiscoTerminal) terminals[ite],
                                                "CiscoProvTerminalCapabilityChangedEv received. Ip Addressing Mode="+((CiscoTerminal) terminals[ite]).getIPAddressingMode()});
                                                final CiscoTerminal ctiPrt = (CiscoTerminal) terminals[ite];
                                                Address[] addrs = ctiPrt.getAddresses();
                                                final String portNum = addrs[0].getName();
                    // A fresh lock per terminal per event; storing it replaces any earlier lock
                    // for the same address.
                    final Object obj = new Object();
                    // Modes 0 and 1 fall through to mode 2's handling, so all three start a
                    // re-registration.
                    switch (ctiPrt.getIPAddressingMode()){

                        case 0:

                        case 1:

                        case 2:
                        {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(" IPv6 : handle ip addressing mode change");
                            }
                            // The lock must be in the map before the thread starts. Otherwise the
                            // thread's loop would find no entry and re-create the port without
                            // waiting for the unregistered event.
                            lockMap.put(portNum,obj);
                            // Passes the lock just stored; the thread compares the map entry
                            // against this object.
                            new Thread(new ReregisterPortThread(lockMap.get(portNum),provider,ctiPrt)).start();
                            }
                        break;

                        case 3:
                         {
                             // Mode 3 makes the port or route point unusable without waiting for
                             // re-registration.
                             if (terminals[ite] instanceof CiscoRouteTerminal) {

                                 TAPIPortGroup.Route removedRoute = getRoute(portNum);

                                 if (removedRoute != null) {
                                     // The route point is only marked out of service here; it is
                                     // not disposed.
                                     removedRoute.setServiceState(TAPIPortGroup.CTIPORT_RP_OUT_OF_SERVICE);

                                     if (jtapiLog.isEnabled(DEBUG)) {
                                         jtapiLog.debug(" Terminal=" +
                                                        (CiscoTerminal) terminals[ite] +
                                                        " CiscoProvTerminalCapabilityChangedEv. RoutePoint set to OOS." +
                                                        " IP Addressing Mode=" +
                                                        ((CiscoTerminal) terminals[ite]).getIPAddressingMode());
                                     }

                                 }
                             }
                             else {

                                 TAPIPortGroup.Port removedPort = null;
                                 TAPIPortGroup group = null;

                                 for (Iterator ii = getAllTAPIPortGroups(); ii.hasNext();) {
                                     if ((group = (TAPIPortGroup)ii.next()) != null &&
                                         (removedPort = group.getPort(portNum)) != null) {
                                         break;
                                     }
                                 }

                                 if (removedPort != null) {
                                     // Only the first group owning the name is affected, and a
                                     // port that no group owns is ignored.
                                     removedPort.setOOSPendingState();

                                     // We don't dispose the port here as the user could be operating
                                     // on a valid activePort in another thread.  We can't synchronize,
                                     // because we don't want to stall the EventQueue.  Setting the
                                     // OOS Pending state will make the Port non-functional, though it will
                                     // be disposed later

                                     if (jtapiLog.isEnabled(DEBUG)) {
                                         jtapiLog.debug(" Terminal=" +
                                                        (CiscoTerminal) terminals[ite] +
                                                        "CiscoProvTerminalCapabilityChangedEv. CTI port set to OOS." +
                                                        " IP Addressing Mode=" +
                                                        ((CiscoTerminal) terminals[ite]).getIPAddressingMode());
                                     }
                                 }
                             }
                             
                        }
                    break;
                    default:
                    }
                }
                }
                else if (evlist[i] instanceof CiscoProviderCapabilityChangedEv) {

                    // Provider capability changes are only logged; nothing is rebuilt for them.
                    if (((CiscoProviderCapabilityChangedEv) evlist[i]).
                        hasIPv6CapabilityChanged()) {
                        if (provider.getCapabilities() instanceof
                            CiscoProviderCapabilities) {
                            jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                         new Object [] { provider.getName() +
                                                        " Provider Support For IPv6 " +
                                                        (( (
                                                                CiscoProviderCapabilities) provider.
                                                                getCapabilities()
                                                                ).canSupportIPv6() ?
                                                        "Enabled" : "Disabled"),
                                                        "CiscoProviderCapabilityChangedEv received"});
                        }
                        else {
                            jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                         new Object [] { provider.getName() +
                                                        " Provider Support For IPv6 Changed",
                                                        "CiscoProviderCapabilityChangedEv received"});

                        }

                    }
                    else {
                        jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                     new Object [] { provider.getName() +
                                                    " Provider Support For IPv6 remains unchanged",
                                                    "CiscoProviderCapabilityChangedEv received"});
                    }

                }
                else if (evlist[i] instanceof CiscoAddrCreatedEv) {

                    // A newly created address replaces any existing object of the same name. It is
                    // queued so the rebuild runs on the executor thread and not on the event
                    // thread.
                    final CiscoAddrCreatedEv addrCreatedEv = (CiscoAddrCreatedEv) evlist[i];

                    jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                 new Object [] { provider.getName() +
                                                (addrCreatedEv.getAddress() instanceof RouteAddress ?
                                                 ",RouteAddr=" : ",Addr=")+ addrCreatedEv.getAddress(),
                                                "CiscoAddrCreatedEv received"});

                    try {
                        // Queuing can be interrupted; that case is logged below and the address is
                        // not rebuilt.
                        executor.execute("ADDR_CREATED",
                                         new Runnable () {
                                public void run() {

                                    if (jtapiLog.isEnabled(XDEBUG)) {
                                        jtapiLog.debug(XDEBUG,
                                                       "Starting to process the address created event for " +
                                                       addrCreatedEv.getAddress());
                                    }


                                    // Non-route addresses are CTI ports and are rebuilt in place
                                    // in their group's map. Route addresses are disposed and
                                    // recreated through refreshTrigger.
                                    if (!(addrCreatedEv.getAddress() instanceof RouteAddress)) {

                                        final String portNum = addrCreatedEv.getAddress().getName();
                                        TAPIPortGroup.Port createdPort = null;
                                        TAPIPortGroup group = null;

                                        // Find the Port to be re-created

                                        for (Iterator ii = getAllTAPIPortGroups(); ii.hasNext();) {
                                            if ((group = (TAPIPortGroup)ii.next()) != null &&
                                                (createdPort = group.getPort(portNum)) != null) {
                                                break;
                                            }
                                        }

                                        // An address that no group knows is ignored, because only
                                        // existing ports are re-created here.
                                        if (createdPort != null) {
                                            // Wait for an Channel Disposed Event to be caught, ie.
                                            // the non-blocking port dispose is complete

                                            createdPort.dispose();

                                            // Same pattern as RE_CREATE_PORT: the lock is held,
                                            // the listener added and the state rechecked before
                                            // the wait, so no disposal notification is missed.
                                            synchronized (createdPort) {
                                                ChannelAdapterImpl chAdapter =
                                                    new ChannelAdapterImpl(createdPort);

                                                // Add ChAdapter listener
                                                createdPort.addChannelListener(chAdapter);

                                                // Waits only if the dispose called above has not
                                                // finished yet.
                                                if (createdPort.getState() !=
                                                    TAPIPortGroup.Port.DISPOSED) {
                                                    try {
                                                        createdPort.wait();
                                                    }
                                                    catch (InterruptedException e) {
                                                    }
                                                }

                                                createdPort.removeChannelListener(chAdapter);
                                            }

                                            // The old entry is removed before creation so that the
                                            // name maps only to the new port afterwards.
                                            group.ports.remove(portNum);

                                            try {
                                                createdPort =
                                                    group.createPort(addrCreatedEv.getProvider(),
                                                                     portNum);
                                            }
                                            catch (WFSubsystemException e) {
                                                jtapiLog.log("UNABLE_RECREATE_CTI_PORT",
                                                             new Object[] { portNum, e });
                                                // If creation fails, the name stays absent from the
                                                // group's map.
                                                return;
                                            }

                                            // Stored under the same name it had before.
                                            group.ports.put(portNum, createdPort);
                                        }


                                    }
                                    else {
                                        // A route address is recreated from its trigger
                                        // configuration, the same way as in the route branch of
                                        // ReregisterPortThread.
                                        final String routeNum = addrCreatedEv.getAddress().getName();

                                        TAPIPortGroup.Route createdRoute =
                                            getRoute(routeNum);
                                        // Only a route that already exists is disposed and
                                        // refreshed.
                                        if (createdRoute != null) {
                                            createdRoute.dispose();

                                            try {
                                                refreshTrigger(routeNum);
                                            }
                                            catch (Exception e) {
                                                jtapiLog.log("UNABLE_RECREATE_CTIRP",
                                                             new Object[] { routeNum, e });
                                            }
                                        }
                                    }

                                    if (jtapiLog.isEnabled(XDEBUG)) {
                                        jtapiLog.debug(XDEBUG,
                                                       "Ending the processing of the address created event for " +
                                                       addrCreatedEv.getAddress());
                                    }
                                }
                            });
                    }
                    catch (InterruptedException e) {
                        // A failed queuing is logged with the provider name and the address;
                        // nothing is retried.
                        jtapiLog.log("PROVIDER_EVENT_PROCESS_INTERRUPT",
                                     new Object[] { addrCreatedEv.getProvider().getName(),
                                                    "CiscoAddrCreatedEv:" + addrCreatedEv.getAddress(),
                                                    e });

                    }
                }
                else if (evlist[i] instanceof CiscoAddrRemovedEv) {
                    // Holds the trigger listener's monitor so that configDeleted, waiting in
                    // wait(3000), resumes only after the port or route has been marked out of
                    // service.
                    synchronized (jtapiTriggerConfigListener) {
                        CiscoAddrRemovedEv addrRemovedEv = (CiscoAddrRemovedEv) evlist[i];

                        jtapiLog.log("JTAPI_PROVIDER_EVENT",
                                     new Object [] { provider.getName() +
                                                    (addrRemovedEv.getAddress() instanceof RouteAddress ?
                                                     ",RouteAddr=" : ",Addr=")+ addrRemovedEv.getAddress(),
                                                    "CiscoAddrRemovedEv received"});

                        // Ports are put into the OOS pending state and route points are marked out
                        // of service. Neither is disposed here.
                        if (!(addrRemovedEv.getAddress() instanceof RouteAddress)) {

                            String portNum = addrRemovedEv.getAddress().getName();

                            TAPIPortGroup.Port removedPort = null;
                            TAPIPortGroup group = null;

                            for (Iterator ii = getAllTAPIPortGroups(); ii.hasNext();) {
                                if ((group = (TAPIPortGroup)ii.next()) != null &&
                                    (removedPort = group.getPort(portNum)) != null) {
                                    break;
                                }
                            }

                            if (removedPort != null) {
                                removedPort.setOOSPendingState();

                                // We don't dispose the port here as the user could be operating
                                // on a valid activePort in another thread.  We can't synchronize,
                                // because we don't want to stall the EventQueue.  Setting the
                                // OOS Pending state will make the Port non-functional, though it will
                                // be disposed later
                            }
                        }
                        else {
                            String routeNum = addrRemovedEv.getAddress().getName();

                            TAPIPortGroup.Route removedRoute = getRoute(routeNum);

                            if (removedRoute != null) {
                                // A route not found for the removed address is skipped silently.
                                removedRoute.setServiceState(TAPIPortGroup.CTIPORT_RP_OUT_OF_SERVICE);
                            }

                        }

                        // Set before notify so that a configDeleted that has not started waiting
                        // yet sees true and skips its wait.
                        doneProcessingAddrRemovedEv = true;
                        // notify wakes a single waiting configDeleted; each removal event releases
                        // at most one deletion.
                        jtapiTriggerConfigListener.notify();

                        jtapiLog.debug( "CiscoAddrRemovedEv processed for - " + addrRemovedEv.getAddress());
                    }
                }
            }
        }

        /**
         * Returns at once if the in-service event has already arrived. Otherwise it waits once for
         * up to timeout milliseconds and returns the flag: false on timeout, true if
         * ProvInServiceEv was handled. Example: an event after 4 s wakes it through notifyAll and
         * returns true.
         */
        protected synchronized boolean waitForInService( long timeout)
        {
          // Checked first, because the event may already have arrived between addObserver and this
          // call.
          if (!providerInServiceEvReceived) {

              try {
                  // A spurious wakeup or an interrupt is not retried; the method simply returns
                  // whatever the flag holds at that moment.
                  wait(timeout);
              }
              catch (InterruptedException e) {
                  jtapiLog.log( "INTERRUPT_EXCEPTION_RECEIVED",
                                new Object [] {"waitForProviderInServiceEv", e});
              }
          }
          // getJTAPIProvider treats false as a failed attempt and retries.
          return providerInServiceEvReceived;
        }
    }
}
