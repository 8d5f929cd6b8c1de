/*
 * Connects the RmCm subsystem to a JTAPI provider and keeps agent extensions under observation.
 * init builds a login string from cluster configuration, registers a remote object, then queues a
 * task on a static executor that retries until a provider reports in service. Until that task
 * finishes, the static jtapiProvider is null and initAddr returns 88001. initAddr picks the
 * agent's terminal, observes up to four of its addresses with the inherited call observer, and
 * records extension mappings that shutdownAddr and removeObserver later undo. ProviderObserver
 * reacts to provider events, reinitializes after a shutdown and, with agent device selection on
 * the master node, maintains a terminal cache through the static addressesObserved set.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.config.ConfigException;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.crs.rmcm.IAQJtapiProviderConfig;
import com.cisco.crs.util.UccxConfigHelper;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoAddrAddedToTerminalEv;
import com.cisco.jtapi.extensions.CiscoAddrCreatedEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedEv;
import com.cisco.jtapi.extensions.CiscoAddrRestrictedEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTermRemovedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import com.cisco.jtapiclient.JTAPIFIPSService;
import com.cisco.log.LogLevels;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.services.Services;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.jtapi.security.JTAPISecurityUtil;
import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;
import com.cisco.wf.subsystems.events.TerminalAddedEvent;
import com.cisco.wf.subsystems.events.TerminalDeletedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmCallControlObserver;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.TerminalsInfoCache;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvObservationEndedEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.ProvShutdownEv;

/**
 * Builds on RIMgr: callObs, rmMsgQ, openedAddresses, extnToResID and the extension mapping helpers
 * used below are not declared here, so they come from the parent. Every observer this class adds
 * or removes is that one callObs instance.
 */
public class JtapiRIMgr extends RIMgr {

    // Delay between retry log time and try time in milliseconds.
    private static final int JTAPI_PROVIDER_LOG_TIMEOUT = 120000;
    /**
     * Pause in milliseconds after each failed provider attempt. Together with the logging
     * threshold above, it sets how often the retry message appears: 120000 / 5000 = 24 pauses
     * between messages.
     */
    private static final int GET_JTAPI_PROVIDER_TIMEOUT = 5000;
    /**
     * Longest time, in milliseconds, that a single provider attempt waits for ProvInServiceEv
     * before it counts as a failure and the loop retries.
     */
    private static final int PROVIDER_IN_SERVICE_TIMEOUT = 10000;
    /**
     * Upper bound both on the accepted button position of the agent's extension (1 to 4) and on
     * how many of the terminal's addresses initAddr observes.
     */
    private static final int MAX_EXT_ALLOWED = 4;

    /**
     * Sent to JTAPI as the appinfo field of the login string.
     */
    private static final String APPINFO = "Cisco IP ICD";

    /**
     * Written by the INIT and REINIT executor tasks and read from other threads, hence volatile.
     * It is null before the first provider arrives and again from reinitialize until the new one
     * is obtained; during those windows initAddr returns 88001 and shutdownAddr returns false.
     */
    private static volatile Provider jtapiProvider = null;
    /**
     * Single executor created once in the static block; both the initial provider acquisition and
     * every reinitialization are submitted to it.
     */
    private static Executor executor = null;
    /**
     * Full login string, password included, set in init and passed unchanged to every getProvider
     * attempt.
     */
    private static String jtapiLoginStr = null;
    /**
     * Same fields as jtapiLoginStr but with the password replaced by asterisks and without
     * appinfo; only this form is written to the trace log.
     */
    private static String jtapiLoginTraceStr = null;
    private static String ctiMgrStr = null;
    /**
     * Unlike the other login fields, this one is per instance, while ctiMgrStr and passwd are
     * static.
     */
    private String userID = null;
    private static String passwd = null;

    /**
     * Extensions that currently carry an address observer added through addAddressObserver. All
     * access goes through synchronized methods of this class. An empty set is what
     * prepareForTerminalCache and online treat as not yet prepared.
     */
    private static Set<String> addressesObserved = new HashSet<String>();

    /**
     * Remote object created and bound in init; it stays referenced here for the life of the class.
     */
    static private RemoteImpl    remoteRmCm = null;

    /**
     * Compares the cluster's SRTP setting with the secure JTAPI status of the first CTI manager
     * for this user. A mismatch in either direction is only logged; every exception is swallowed
     * at debug level, so init never fails because of this check.
     */
    private void checkSRTPStatusMismatch(String ctiMgrStr, String userID, Node node) {
        try {
            // Looks up the instance ID of the given node; it is one of the three keys for the
            // secure JTAPI status query below.
            String instanceID = JTAPISecurityUtil.getCAPFInstaneId(node, true);
            // Takes only the first comma-separated entry, e.g. "hostA,hostB" gives "hostA". An
            // empty string makes nextToken throw, which the catch at the end turns into a debug
            // log.
            String ctiMgrUsed = new StringTokenizer(ctiMgrStr, ",").nextToken();

            rmLog.debug(String.format("JtapiRIMgr.checkSRTPStatusMismatch() ctiMgrStr{%s} userID{%s} ctiMgrUsed{%s}", ctiMgrStr, userID, ctiMgrUsed));

            ClusterSpecificConfig csc = ClusterSpecificConfig.getClusterSpecificConfig();

            // Both sides are booleans, so the warning fires for SRTP on with secure JTAPI off and
            // for SRTP off with secure JTAPI on.
            if ( csc.isSRTPConfigured() != JTAPISecurityUtil.isSecureJTAPIEnabled(ctiMgrUsed, userID, instanceID) ) {
                rmLog.log("SRTP_RMCM_SECURITY_MISMATCH", new Object[] { MessageFormat.format("Status of SRTP and security status of RmCm subsystem does not match. " + "Resynchronize the data by selecting SRTP in the " + "Cisco Unified CM Telephony Data Synchronization page", new Object[] { }) });
            } else {
                rmLog.debug("SRTP and security status of RmCm Subsystem are in sync");
            }
        }
        catch (Exception ex) {
            // Failures here are deliberately non-fatal; they only produce a debug trace with the
            // exception.
            rmLog.debug("JtapiRIMgr.checkSRTPStatusMismatch() Exception", ex);
        }
    }

    static {
        // Create a queued executor
        QueuedExecutor exe = new QueuedExecutor("INITJTAPI", "SS_RMCM");

        // Runs once when the class loads, so the executor exists before any instance calls init or
        // reinitialize.
        executor = exe;
    }

    /**
     * Initialization order: load the provider config, register the remote object, read CTI
     * managers, user and password, work out FIPS, build the login strings, check SRTP, and finally
     * queue provider acquisition. Each failure before the last step throws WFSubsystemException.
     * The method returns without waiting for a provider.
     */
    @Override
    public void init(MsgQ msgQ) throws WFSubsystemException {
        super.init(msgQ);

        // Get the JTAPI user profile
        IAQJtapiProviderConfig jtapiCfg = null;
        try {
            // Each of the three catch blocks below logs UNABLE_LOAD_JTAPI_CONFIG and throws, so a
            // config failure stops init before the RMI registration is attempted.
            jtapiCfg = IAQJtapiProviderConfig.getIAQJtapiProviderConfig();
        } catch (ConfigException cex) {
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("Unable to get RmCm Jtapi Provider, ConfigException: " + cex);
            }
            rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[] { RsrcMgr.getModuleInfo() });
            throw new WFSubsystemException("Unable to load JTAPI config info");
        } catch (ClassNotFoundException e) {
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("Unable to get RmCm Jtapi Provider, ClassNotFoundException: " + e);
            }
            rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[] { RsrcMgr.getModuleInfo() });
            throw new WFSubsystemException("Unable to load JTAPI config info");
        } catch (IOException e) {           
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("Unable to get RmCm Jtapi Provider, IOException: " + e);
            }
            rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[] { RsrcMgr.getModuleInfo() });
            throw new WFSubsystemException("Unable to load JTAPI config info");
        }

          // The remote object is registered under one fixed name both in the services registry and
          // in the local cluster service context. Any exception aborts init with
          // REGISTRATION_FAILURE logged, before a login is ever tried.
          try { 
              rmLog.debug("JtapiRIMgr.init() Registering RMI service: " +    "com.cisco.wf.subsystems.rmcm.jtapi.RemoteSubsystemRmCm");

              remoteRmCm = new RemoteImpl(); 

              // rebind replaces any object already bound under this name instead of failing on a
              // duplicate.
              Services.getServices().getRegistry().rebind("com.cisco.wf.subsystems.rmcm.jtapi.RemoteSubsystemRmCm", remoteRmCm);
              Cluster.getCluster().getLocalService().getContext().put("com.cisco.wf.subsystems.rmcm.jtapi.RemoteSubsystemRmCm", remoteRmCm);
          }
          catch (Exception e) {
              rmLog.log("RMI_REBIND_FAILED", new Object[] { e });
              rmLog.log("ModuleRunTimeFailure", new Object[] {"Subsystem RmCm", REGISTRATION_FAILURE, "RMCM_REMOTE" });

              throw new WFSubsystemException("RMI initialization failed in RmCm subsystem",e);
          }

          rmLog.debug("JtapiRIMgr.init() RMI service registered successfully");

        // get the CTI manager names
        int localNodeId = Cluster.getCluster().getLocalNode().getId();
        // CTI manager list for the local node id. checkSRTPStatusMismatch reads it as
        // comma-separated and uses only the first entry, while the login string carries it whole.
        ctiMgrStr = jtapiCfg.getCallManager(localNodeId);
        // The application user is derived from the same config object; an empty result is rejected
        // further down and makes init throw.
        userID = UccxConfigHelper.getRmCmApplicationUser(jtapiCfg);
        passwd = jtapiCfg.getPassword();

        // FIPS compliance is requested only when both the platform FIPS flag and the cluster SRTP
        // flag are true. If either lookup throws, init fails rather than guessing a value.
        boolean isFIPSComplianceRequired = false;
        JTAPIFIPSService jtapiFipsService= null;
        try {
            jtapiFipsService = new JTAPIFIPSService();        
            boolean platformFIPSEnabled =
                    jtapiFipsService.isFIPSEnabledInUCCXPlatform();
            ClusterSpecificConfig csc = ClusterSpecificConfig.getClusterSpecificConfig();
            boolean isSecureJTAPIEnabled = csc.isSRTPConfigured();      
            // Worked case: platform FIPS true and SRTP false gives false, so the login string ends
            // with ";FIPSCompliant=false".
            isFIPSComplianceRequired = platformFIPSEnabled && isSecureJTAPIEnabled;
            rmcmLog.debug(String.format("platformFIPSEnabled {%b} isSecureJTAPIEnabled {%b} "
                    + "isFIPSComplianceRequired {%b}", platformFIPSEnabled,
                    isSecureJTAPIEnabled,isFIPSComplianceRequired));     
        } catch (Exception ex) {
            rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[] { RsrcMgr.getModuleInfo() });
            throw new WFSubsystemException(
                    "FIPS and sRTP status could not be determined", ex);
        }

        //Form JTAPI login string to include FIPS compliance requirement
        jtapiLoginStr = new StringBuilder().append(ctiMgrStr).append(";login=")
                .append(userID).append(";passwd=").append(passwd).append(";appinfo=")
                .append(APPINFO).append(";FIPSCompliant=")
                .append(String.valueOf(isFIPSComplianceRequired)).toString();


        // Mask passwd for the trace log
        jtapiLoginTraceStr = ctiMgrStr + ";login=" + userID + ";passwd=" + "****"
                + ";FIPSCompliant=" + String.valueOf(isFIPSComplianceRequired);

        // Runs after the login strings are built and before the emptiness check; it cannot stop
        // init, because it catches its own exceptions.
        checkSRTPStatusMismatch(ctiMgrStr, userID, Cluster.getCluster().getLocalNode());

        // Both the CTI manager list and the user must be non-empty. Otherwise the else branch sets
        // the subsystem state to 3, logs and throws, and no observer or provider task is created.
        if (ctiMgrStr.length() != 0 && userID.length() != 0) {
            // The shared observer is created before provider acquisition is queued, so it already
            // exists when initAddr and the provider events start adding it to terminals and
            // addresses.
            callObs = new RIMgrAddressCallObserver(this, RsrcMgr.instance(), rmMsgQ);

            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("RM Jtapi Login Str: ");
                traceStr.append(jtapiLoginTraceStr);
                rmLog.debug(traceStr.toString());
            }

            try {
                // Acquisition runs asynchronously on the INIT task; jtapiProvider is assigned only
                // when getJTAPIProvider returns an in-service provider.
                executor.execute("INIT", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Get the JTAPI provider
                            jtapiProvider = getJTAPIProvider(true);
                        } catch (WFSubsystemException e) {
                            // Reached only when the peer itself cannot be obtained or the thread
                            // is interrupted, since getJTAPIProvider otherwise retries until it
                            // succeeds.
                            rmcmLog.log("ModuleRunTimeFailure", new Object[] { SubsystemRmCm.instance().getInfo(), e, "Could not initialize RmCm subsystem" });
                            // Mark the provider as not in service
                            SubsystemRmCm.instance().providerStateChanged(false);
                        }
                    }
                });
            } catch (InterruptedException ie) {
                // Only submission to the executor can be interrupted here; in that case init fails
                // and no provider task is pending.
                rmcmLog.log("ModuleRunTimeFailure", new Object[] { SubsystemRmCm.instance().getInfo(), ie, "Could not initialize RmCm subsystem, interrupted exception" });
                throw new WFSubsystemException("Could not initialize RMCM subsystem, interrupted", ie);
            }
        } else {
            // The state is set to 3 before the exception, so the subsystem's state changes even
            // though init throws.
            SubsystemRmCm.instance().setState(3);
            String errStr = "RIMgr initialization failed because JTAPI login string is invalid";
            rmcmLog.log("ModuleRunTimeFailure", new Object[] { SubsystemRmCm.instance().getInfo(), new WFSubsystemException(errStr), errStr });
            throw new WFSubsystemException(errStr);
        }
    }

    /**
     * Delegates with no active terminal, so with device selection enabled the active terminal is
     * chosen automatically only when the extension has exactly one terminal.
     */
    @Override
    public int initAddr(String extn, String resID) {
        return initAddr(extn, resID, null);
    }

    /**
     * Initializes the specified address (extension) which includes getting the terminal where the extension can be observed, then observing it.
     * 
     * @param extn
     *            extension to open
     * @return WF error code
     */

    @Override
    @SuppressWarnings({ "boxing" })
    public int initAddr(String extn, String resID, String activeTerminal) {
        // A null resource ID returns 88008 before the parent or the provider is consulted.
        if (resID == null) {
            // The resource is null, the agent is probably deleted but
            // the Call registration event is not yet received.
            rmLog.debug("Resource ID is null - " + extn);
            return 88008;
        }

        // Handle the case that the parent class also needs initialization
        int ret = super.initAddr(extn, resID, activeTerminal);
        // Any non-zero result from the parent is passed straight back; only 0 lets the
        // JTAPI-specific work continue.
        if (ret != 0) {
            return ret;
        }

        // No provider yet, or one being replaced by reinitialize: the extension cannot be opened
        // and 88001 is returned.
        if (jtapiProvider == null) {
            return 88001;
        } else {

            boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();

            /*
             * Get the addresses of the extension from the provider.
             */
            CiscoProvider ciscoJtapiProvider = (CiscoProvider) jtapiProvider;
            Address[] primAddresses = null;
            Address[] addresses = null;
            Address primaryAddress = null;
            Terminal[] terminals = null;
            Terminal terminal = null;

            // The extension must resolve to exactly one address. null gives 88001; zero addresses
            // or several partitions give 293, because the check is length != 1.
            primAddresses = ciscoJtapiProvider.getAddresses(extn);

            if (primAddresses == null) {
                rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getAddresses", "returns null" });
                return 88001;
            } else if (primAddresses.length != 1) {
                // extension is not unique
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Primary extension [" + extn + "] is not unique and exist on " + primAddresses.length + " different partition.");
                }
                return 293;
            }

            primaryAddress = primAddresses[0];

            if (primaryAddress == null) {
                rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getAddress", "returns null" });
                return 88001;
            }
            // get the terminals
            terminals = primaryAddress.getTerminals();

            // Device selection with one terminal and no caller choice: that terminal's name
            // becomes activeTerminal, which later decides whether DeviceInServiceMsg is posted.
            if (terminals != null && terminals.length == 1 && activeTerminal == null && isAgentDeviceSelectionEnabled) {                
                activeTerminal = terminals[0].getName();                
                rmLog.debug(
                        DEBUG,
                        String.format(
                                "Agent Device Selection is enabled and only activeterminal {%s} associated with the extension {%s}",
                                activeTerminal, extn));
            }
            // Terminal choice: with several terminals, device selection looks up activeTerminal by
            // name, otherwise exactly one of them must be registered; with one terminal, that
            // terminal is used.
            if (terminals != null && terminals.length >= 1) {
                // At least one terminal found

                if (terminals.length > 1) { //
                    // at least two terminals found
                    if (isAgentDeviceSelectionEnabled) {
                        try {
                            rmLog.debug(DEBUG, String
                                    .format("Agent Device Selection is enabled and {%d} terminals associated with the extension {%s}",
                                            terminals.length, extn));

                            // Any exception from the lookup by name, for instance for an unknown
                            // name, ends the call with 88001.
                            terminal = ciscoJtapiProvider.getTerminal(activeTerminal);

                        } catch (Exception e) {
                            rmLog.debug(
                                    XDEBUG,
                                    String.format(
                                            "Exception occured while getting registered active terminal for terminal {%s}",
                                            activeTerminal), e);
                            return 88001;
                        }

                    } else {

                        // Without device selection a shared line is accepted only when exactly one
                        // of its terminals is registered.
                        try {

                            // Find registered terminal.
                            terminal = getRegisteredTerminal(terminals);

                            rmLog.debug(DEBUG, "Agent Device Selection feature is disabled. Terminal: "
                                    + terminal.getName() + " is the only terminal registered");

                        } catch (Exception ex) {
                            // Maps getRegisteredTerminal's message texts to results: several
                            // registered terminals give 292, none registered gives 88001. Any
                            // other exception leaves terminal null, which the null check below
                            // turns into 88001.
                            if (ex.getMessage().equals("CF_SHARED_LINES_NOT_SUPPORTED")) {
                                rmLog.debug(
                                        DEBUG,
                                        String.format(
                                                "Agent Device Selection feautre disabled. Extension {%s} has multiple terminals",
                                                extn));
                                return 292;
                            } else if (ex.getMessage().equals("CRS_JTAPI_CCM_PROBLEM")) {
                                rmLog.debug(XDEBUG, "No registered terminals found associated with the extension - " + extn);
                                return 88001;
                            }
                        }
                    }
                } else {
                    // A null entry in a one-element terminal array gives 88001.
                    if (terminals[0] == null) {
                        return 88001;
                    }

                    terminal = terminals[0];
                    rmLog.debug(
                            DEBUG,
                            String.format("Terminal {%s} is the only terminal associated with extension {%s}",
                                    terminal.getName(), extn));
                }

                // This is the last check before we attach the observers to the
                // devices. If the terminal object is null, return an error.
                if (terminal == null) {
                    return 88001;
                }

                // Check if terminal is registered.
                try {
                    // The resource-to-terminal mapping is added for a registered terminal before
                    // its IP address is checked. An unregistered terminal returns 88004 with no
                    // mapping added.
                    if (((CiscoTerminal) terminal).isRegistered()) {
                        // We continue if the terminal is registered.
                        // We do it like this because for the negative case we have to return error.

                        // this is to add the terminal found to the map for resource ID - JTAPITerminal relationship.
                        addAgentToTerminalMapping(resID, terminal.getName());
                        rmLog.debug(XDEBUG, "Terminal " + terminal.getName() + "resource ID" + resID + "added to map");

                        // A failed IP check returns 88001; see validateIPAddressOfTerminal for the
                        // rule each addressing mode applies.
                        if (!validateIPAddressOfTerminal((CiscoTerminal) terminal)) {
                            return 88001;
                        }
                    } else {
                        /*
                         * The terminal is either out of service or unregistered.
                         */
                        rmLog.debug(String.format("Terminal: %s is Out Of Service or Unregistered. Returning error code: %d",
                                terminal.getName(), 88004));
                        // 88004 is returned for a terminal that reports not registered, which
                        // covers both the out-of-service and the unregistered case.
                        return 88004;
                    }
                } catch (InvalidStateException e) {
                    // An InvalidStateException or MethodNotSupportedException from the
                    // registration or IP lookups is only logged. Processing then continues with
                    // the button check, without the terminal mapping if it was not reached.
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getIPV4Address",
                            "throws InvalidStateException. Ignoring" });
                } catch (MethodNotSupportedException e) {                    
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getIPV4Address",
                            "throws Exception. Ignoring" });
                }

                // We only accept the address on first MAX_EXT_ALLOWED button
                // positions.
                try {
                    // Only extensions on button positions 1 to 4 are accepted. For example,
                    // position 5 or position 0 returns 88001 after the debug trace.
                    int buttonPosition = ((CiscoAddress) primaryAddress).getButtonPosition(terminal);

                    if ((buttonPosition < 1) || (buttonPosition > MAX_EXT_ALLOWED)) {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("IPCC Extension [" + primaryAddress.getName() + "] is not at first " + MAX_EXT_ALLOWED + " button positions on terminal [" + terminal.getName() + "]. Button Position of IPCC extension is [" + buttonPosition + ']');
                        }
                        return 88001;
                    }
                    // The terminal's own address list decides which extensions are observed, not
                    // just the agent's primary extension.
                    Address[] tempAddressArray = terminal.getAddresses();
                    if (tempAddressArray == null) {
                        rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "terminal.getAddresses()", "returns NULL." });
                        return 88001;
                    } else if (tempAddressArray.length > MAX_EXT_ALLOWED) {
                        // The skip-list map orders addresses by button position, ascending.
                        // Buttons 6, 1, 3, 5, 2 keep the addresses at 1, 2, 3 and 5. Two addresses
                        // reporting the same position keep only the last one put.
                        ConcurrentSkipListMap<Integer, Address> sortedAddressMap = new ConcurrentSkipListMap<Integer, Address>();
                        Integer button = null;
                        Address add = null;
                        for (Address element : tempAddressArray) {
                            add = element;
                            CiscoAddress ciscoAddress = (CiscoAddress) add;
                            if (rmLog.isEnabled(XDEBUG)) {
                                rmLog.debug(XDEBUG,"Button position for Address [" + add.getName() + "] is [" + ciscoAddress.getButtonPosition(terminal) + ']');
                            }
                            sortedAddressMap.put(ciscoAddress.getButtonPosition(terminal), add);
                        }
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("Selecting first 4  Button positions");
                        }
                        int counter = 0;
                        // The array always has four slots. If duplicate positions left fewer than
                        // four map entries, the trailing slots stay null, and the loop that adds
                        // observers skips null entries.
                        addresses = new Address[MAX_EXT_ALLOWED];
                        for (Iterator<Integer> iterator = sortedAddressMap.keySet().iterator(); iterator
                                .hasNext();) {
                            if (counter >= MAX_EXT_ALLOWED)
                                break;
                            button = iterator.next();
                            add = sortedAddressMap.get(button);
                            if (rmLog.isEnabled(DEBUG)) {
                                rmLog.debug("Putting Address [" + add.getName() + "] at  Button position["+button+"]"
                                        + "  of terminal [" + terminal.getName() + "] in selected list of address");
                            }
                            addresses[counter++] = add;
                        }
                    } else {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("Putting all Addresses on terminal [" + terminal.getName() + "] in selected list of addresses");
                        }
                        // Four or fewer addresses are used as returned, in the terminal's own
                        // order.
                        addresses = tempAddressArray;
                    }
                } catch (InvalidStateException e) {
                    // getButtonPosition failures end the call with 88001, except
                    // MethodNotSupportedException, which falls back to counting addresses.
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getButtonPosition", "throws InvalidStateException." });
                    return 88001;
                } catch (MethodNotSupportedException e) {
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getButtonPosition", "throws MethodNotSupportedException" });
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("getButtonPosition is not supported. Checking for number of extensions");
                    }
                    // Fallback without button positions: every address of the terminal is taken,
                    // and more than four returns 291 instead of choosing a subset.
                    addresses = terminal.getAddresses();
                    if (addresses.length > MAX_EXT_ALLOWED) {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("There are " + addresses.length + " addresses configured for device " + terminal.getName() + " which exceeds the maximum of " + MAX_EXT_ALLOWED);
                        }
                        return 291;
                    }
                } catch (InvalidArgumentException e) {
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "getButtonPosition", "throws InvalidArgumentException for terminal [" + terminal.getName() + ']' });
                    return 88001;
                }

                // Old secondary-extension mappings for this resource are dropped before any
                // observer is added, so a re-login whose terminal now carries different lines
                // keeps no stale secondary entries.
                try {
                    // If any existing secondary extensions for this resID :
                    // we r cleaning
                    // up any old mapping for this resID and secondary
                    // extension.
                    removeAllSecExtnsForResID(resID);

                    // One terminal observer is added before the per-address loop, whatever happens
                    // to the addresses below.
                    terminal.addObserver((RIMgrAddressCallObserver) callObs);

                    // Each non-null address is observed and mapped. The primary always is; a
                    // secondary may be skipped with continue, or may end the whole call with
                    // 88001. Observers and mappings already added in earlier iterations stay in
                    // place when it does.
                    for (Address address : addresses) {
                        if (address != null) {
                            // Secondary checks, in order: no terminals returns 88001; a line
                            // shared by several terminals without device selection is skipped; a
                            // null name returns 88001; a provider lookup of null returns 88001;
                            // several partitions are skipped.
                            if (!address.equals(primaryAddress)) {
                                // This address is a secondary extension;
                                // validate it before observing it.
                                String addExt = address.getName(); // our
                                // secondary
                                // extn

                                Terminal[] secTerminals = null;
                                secTerminals = address.getTerminals();
                                // A null or empty terminal list for a secondary address aborts the
                                // whole initAddr with 88001, not just this address.
                                if (secTerminals == null || secTerminals.length < 1) {
                                    // Either address.getTerminals() is null or <1
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Cannot get terminals for Secondary extension [" + addExt + "]. Either address.getTerminals() is null or <1.");
                                    }
                                    return 88001;
                                }
                                // at least one terminal found
                                else if (secTerminals.length > 1 && !isAgentDeviceSelectionEnabled) {
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Secondary extension [" + addExt
                                                + "] is shared with " + secTerminals.length
                                                + " other devices. Agent Device Selection is disabled. "
                                                + "So not adding observer on this extension.");
                                    }
                                    // Instead of return we continue, so
                                    // that
                                    // on next iteration of the for ( )
                                    // loop, we get new address to open
                                    continue;
                                }

                                if (addExt == null) {
                                    // our secondary extn is null.
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Cannot get the extension from address.getName(). address.getName is null");
                                    }
                                    return 88001;
                                }

                                // The secondary is looked up again through the provider, by name,
                                // to learn whether its number exists in more than one partition.
                                Address[] secAddresses = ciscoJtapiProvider.getAddresses(addExt);
                                if (secAddresses == null) {
                                    // no address associated with the secondary
                                    // extension
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog
                                                .debug("Cannot get addresses for Secondary extension [" + addExt
                                                        + "] from JTAPI provider. ciscoJtapiProvider.getAddresses(addExt) is null.");
                                    }
                                    return 88001;
                                }
                                // More than one partition only skips this secondary; the remaining
                                // addresses are still processed.
                                if (secAddresses.length > 1) {
                                    // secondary extension is not unique and
                                    // exists on multiple partition
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Secondary extension [" + addExt + "] is not unique and exist on " + secAddresses.length + " different partitions."
                                                + "So ignoring putting observer on this extension.");
                                    }
                                    // Instead of return we continue, so that
                                    // on
                                    // next iteration of the for ( ) loop, we
                                    // get new address to open
                                    continue;
                                }
                            }
                            // Add it in our address map
                            //
                            // We need to add mapping for primary extension as well as secondary extensions
                            // That way, getResID can work for any extensions on which, callback is called.

                            // map extension to resID so that RIMgr can map
                            // from address to Agent.
                            putExtnToResIDMapping(address.getName(), resID);
                            // Traced for primary 1001 with secondary 1002 on the terminal: 1001
                            // and 1002 both map to resID, only 1002 is recorded as a secondary of
                            // resID, and 1001 maps to 1001 while 1002 maps to 1001 as primary.
                            if (!extn.equals(address.getName())) {
                                // Putting mapping of resource ID and secondary extension only if secondary extension in hand is not same as
                                // primary extension
                                putResIDToSecExtnMapping(resID, address.getName());
                            }
                            // Every observed address, the primary included, gets an entry to the
                            // primary extension; shutdownAddr reads that list to find the
                            // secondaries to close.
                            putSecondaryExtnToPrimaryExtn(address.getName(), extn);

                            // The same observer is registered as address observer and as call
                            // observer. removeObserver undoes both, and the name is tracked in
                            // openedAddresses.
                            address.addObserver((RIMgrAddressCallObserver) callObs);
                            address.addCallObserver((RIMgrAddressCallObserver) callObs);
                            if (rmLog.isEnabled(DEBUG)) {
                                rmLog.debug("LOGIN_OBSERVE [" + extn + "]: Added Address observer and Call observer for extn [" + address.getName() + "] ");
                            }
                            openedAddresses.add(address.getName());
                        }
                    }

                    // Only with device selection: when the active terminal is already in the
                    // terminal cache, DeviceInServiceMsg with code 0 is posted for this resource.
                    // Otherwise no message is sent from here.
                    if (isAgentDeviceSelectionEnabled) {

                        /*
                         * If the active terminal is already in the terminal cache, post DEVICE_IN_SERVICE_MSG.
                         */
                        if (TerminalsInfoCache.INSTANCE.isTerminalInCache(activeTerminal)) {
                            rmLog.debug("Posting DeviceInServiceMsg for terminal: " + activeTerminal);
                            // activeTerminal may still be null here if no terminal was chosen, in
                            // which case the result depends on how the cache treats a null name.
                            rmMsgQ.post(new DeviceInServiceMsg(resID, 0));
                        }

                    }

                    // 0 means the primary and every accepted secondary now carry observers and
                    // mappings.
                    return 0;
                } catch (ResourceUnavailableException e) {
                    // Log a warning message in the return
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "add(Call)Observer", "throws exception " + e });
                    return 88001;
                } catch (MethodNotSupportedException e) {
                    // Log a warning message in the return
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "add(Call)Observer", "throws exception " + e });
                    return 88001;
                } catch (PlatformException e) {
                    // Log a warning message in the return
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "add(Call)Observer", "throws exception " + e });

                    // Return a restricted error code if the terminal or the extension is restricted
                    if (e instanceof CiscoJtapiException) {
                        // Only a CiscoJtapiException carrying this one specific error code is told
                        // apart. Then a restricted terminal returns 88030 and otherwise 88031; any
                        // other PlatformException returns 88001.
                        CiscoJtapiException cje = (CiscoJtapiException) e;
                        int errorCode = cje.getErrorCode();
                        // The code is compared as is and not interpreted further; the terminal's
                        // isRestricted flag is what chooses between the two results.
                        if (errorCode == -1932787501) {
                            rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "initAddr", "add(Call)Observer", "throws ciscoJtapiException " + cje + " with error code:"
                                    + cje.getErrorCode() + " description:" + cje.getErrorDescription() });
                            if (terminal instanceof CiscoTerminal) {
                                if (((CiscoTerminal) terminal).isRestricted()) {
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Terminal for extn:" + extn + " is restricted"); //$NON-NLS-1$ //$NON-NLS-2$
                                    }
                                    return 88030;
                                } else {
                                    // This means that the actual extn is restricted. That's why we were not able to observe it
                                    if (rmLog.isEnabled(DEBUG)) {
                                        rmLog.debug("Extn:" + extn + " is restricted");
                                    }
                                    return 88031;
                                }
                            }
                        }
                    }

                    // Reached by every PlatformException not handled above, including a
                    // CiscoJtapiException with a different error code.
                    return 88001;
                }
            }
            // No terminals found
            else {
                // An empty or null terminal list for the primary address ends here with 88001.
                rmLog.debug(XDEBUG, "No terminals found associated with the extension - " + extn);
                return 88001;
            }
        }
    }

    /**
     * Counts registered terminals and keeps the last one found. Zero throws
     * "CRS_JTAPI_CCM_PROBLEM" and more than one throws "CF_SHARED_LINES_NOT_SUPPORTED"; initAddr
     * compares these exact texts. Example: unregistered, registered, unregistered returns the
     * second terminal.
     */
    private Terminal getRegisteredTerminal(Terminal[] terminals) throws Exception {
        int terminalIndex = 0;
        Terminal terminal = null;

        // terminalIndex is a count of registered terminals, not a position; the terminal kept is
        // the last registered one.
        for (int i = 0; i < terminals.length; i++) {
            if (((CiscoTerminal) terminals[i]).isRegistered()) {
                terminal = terminals[i];
                terminalIndex++;
            }
        }

        // The zero case is tested first, so an array with no registered terminal never reaches the
        // count check.
        if (terminal == null)
            throw new Exception("CRS_JTAPI_CCM_PROBLEM");

        // Two or more registered terminals are rejected even though terminal already holds one of
        // them.
        if (terminalIndex > 1) {
            throw new Exception("CF_SHARED_LINES_NOT_SUPPORTED");
        }

        return terminal;
    }

    /**
     * Validates the address reported for the terminal's addressing mode. Mode 0 needs IPv4, mode 1
     * needs IPv6, mode 2 accepts either, and any other mode passes. IPv4 is always read first,
     * even in mode 1.
     */
    private boolean validateIPAddressOfTerminal(CiscoTerminal terminal) throws InvalidStateException,
            MethodNotSupportedException {
        InetAddress ipAddr = terminal.getIPV4Address();

        int ipAddrMode = terminal.getIPAddressingMode();

        // Mode 0 with an IPv4 address falls through to the success log below.
        if (ipAddrMode == 0) {
            if (ipAddr == null) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Terminal " + terminal.getName() + " IPv4 Address is Null");
                }
                return false;
            }
        } else if (ipAddrMode == 1) {
            ipAddr = terminal.getIPV6Address();
            if (ipAddr == null) {
                rmLog.debug("Terminal " + terminal.getName() + " IPv6 Address is NULL");
                return false;
            }
            return true;
        } else if (ipAddrMode == 2) {
            if (ipAddr == null) {
                ipAddr = terminal.getIPV6Address();
                if (ipAddr == null) {
                    rmLog.debug("Terminal " + terminal.getName() + " Both IPv4 and IPv6 Address  are NULL");
                    return false;
                }
                return true;
            }
        }
        // Reached for mode 0 with IPv4, mode 2 with IPv4, and any mode value other than 0, 1 or 2.
        rmLog.debug("Terminal " + terminal.getName() + " is successfully validated.");
        return true;
    }

    /**
     * Used so other Resource Managers can access the call observer.
     * 
     * @return RmCM call observer.
     */
    @Override
    public RmCmCallControlObserver getRmCmCallControlObserver() {
        // Returns the inherited observer, which stays null until init has passed the login string
        // check and created it.
        return callObs;
    }

    /*
     * Re-adds the observers on the address and its first terminal, so that events from the address are received again.
     */
    @SuppressWarnings("boxing")
    private boolean reAssociateAddress(Address address) {
        // Only the first terminal of the address is observed. A null or empty terminal list, or a
        // null first entry, returns false before any observer is added.
        Terminal[] terminals = address.getTerminals();
        Terminal terminal = null;

        if (terminals == null || terminals.length < 1) {
            // No terminal; so can't observe it
            return false;
        } else {
            terminal = terminals[0];

            if (terminal == null) {
                return false;
            }

        }

        try {
            // With device selection, the address observer is left to addAddressObserver and
            // addressesObserved. The terminal observer and the call observer are still added.
            if (!SubsystemRmCm.isAgentDeviceSelectionEnabled()) {
                address.addObserver((RIMgrAddressCallObserver) callObs);
            }
            terminal.addObserver((RIMgrAddressCallObserver) callObs);

            address.addCallObserver((RIMgrAddressCallObserver) callObs);
            return true;
        } catch (ResourceUnavailableException e) {
            rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "reAssociateAddress", "add(Call)Observer", "throws exception " + e });
            return false;
        } catch (MethodNotSupportedException e) {
            rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "reAssociateAddress", "add(Call)Observer", "throws exception " + e });
            return false;
        }
    }

    /**
     * Remove call observer from call observer list and call back list
     */
    private void removeObserver(String extn, boolean isPrimary) {
        // Undoes observation of one extension. Recording status and licence are cleared first,
        // even if the address lookup then fails. An unknown extension still removes it from
        // openedAddresses and, for a secondary, from its primary mapping. Any other exception,
        // such as a null provider, is only logged and changes no map.
        Address add = null;
        // Done before the address lookup, so it runs whatever the lookup outcome.
        RsrcMgr.clearRecordingStatusAndLicense(extn);
        try {
            add = jtapiProvider.getAddress(extn);
            boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
            // The call observer is removed in every case once the address is found.
            add.removeCallObserver(((RIMgrAddressCallObserver) callObs));
            boolean isAddressObserved = isAddressBeingObserved(extn);
            // With device selection and the extension in addressesObserved, the address observer
            // stays. It is then dropped only by removeAddressObserver or offline, which also keep
            // the set in step.
            if (isAgentDeviceSelectionEnabled && isAddressObserved) {
                rmLog.debug(DEBUG, String.format("Not removing address observer for %s as isAgentDeviceSelectionEnabled:%s and "
                        + "isAddressObserved:%s", extn, isAgentDeviceSelectionEnabled, isAddressObserved));
            }else{
                add.removeObserver((RIMgrAddressCallObserver) callObs);
            }
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("LOGOUT_OBSERVE [" + extn + "]: Removed Address observer and Call observer for extn [" + add.getName() + ']');
            }
            // Removal uses the address's own name, which for a found address is the extension
            // passed in.
            openedAddresses.remove(add.getName());

            if (!isPrimary) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Removed mapping for extension key [" + add.getName() + ']');
                }

                // we need to remove mapping for secondary extn as well.
                removeSecondaryExtnMappingToPrimaryExtn(extn);
            }
        } catch (InvalidArgumentException e) {
            rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "removeObserver", "getAddress", "throws exception " + e });

            // Even when the provider does not know the extension, it is dropped from
            // openedAddresses, so a later initAddr starts fresh.
            openedAddresses.remove(extn);

            if (!isPrimary) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Removed mapping for extension key [" + extn + ']');
                }

                // we need to remove mapping for secondary extn as well.
                removeSecondaryExtnMappingToPrimaryExtn(extn);
            }

            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("The extension ");
                traceStr.append(extn).append(" has been closed");
                rmLog.debug(traceStr.toString());
            }                       
        } catch (Exception e) {
            // Covers the remaining exceptions, such as a null jtapiProvider. The maps are left
            // unchanged in this case.
            rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "removeObserver", "unknown", "throws GENERIC exception " + e });
        }
    }

    /**
     * Shuts down the specified address (extension) which includes removing the call back listeners.
     */
    @Override
    public boolean shutdownAddr(String extn) {
        // The parent is tried first and a true result ends the call. Otherwise the JTAPI path
        // needs a provider, and returns false without one.
        boolean ret = super.shutdownAddr(extn);
        if (ret == true) {
            // Parent class also got shutdown successfully
            // Work done
            return true;
        }

        // During a reinitialize window the provider is null, so no observer can be removed and
        // false is returned.
        if (jtapiProvider == null) {
            return false;
        } else {
            Address address = null;
            try {
                address = jtapiProvider.getAddress(extn);

                if (address != null) {
                    Terminal[] terminals = address.getTerminals();
                    // The secondary list is copied because removeObserver(..., false) removes each
                    // secondary's mapping while the loop below runs.
                    LinkedList<String> SecondaryExtns = getSecondaryExtnFromPrimaryExtn(address.getName());
                    LinkedList<String> SecondaryExtnsCopy = new LinkedList<String>();
                    if (SecondaryExtns != null) {
                        SecondaryExtnsCopy = new LinkedList<String>(SecondaryExtns);
                    }

                    // The Optional stays absent when the address has no terminals or no active
                    // terminal is found. Then no observer or mapping is removed, yet the method
                    // still returns true.
                    com.google.common.base.Optional<Terminal> mayBeTerminal = com.google.common.base.Optional.absent();

                    if (terminals != null) {
                        mayBeTerminal = ICDJtapiCallControlChannel.getActiveTerminalObject(jtapiProvider, extn);
                    }

                    // if terminal is available remove observer and shutdown extension mapping
                    // otherwise do nothing
                    if (mayBeTerminal.isPresent()) {

                        // isPersistentSupportedForCUCMVer returns true, so closing the persistent
                        // connection is attempted whenever an active terminal was found and an RD
                        // terminal exists.
                        if (isPersistentSupportedForCUCMVer())  {
                            Terminal rdTerminal = PersistentConnection.getRDTerminal((CiscoAddress) address);
                            if (rdTerminal != null) {
                                PersistentConnection.closePersistentConnection((CiscoAddress) address, rdTerminal);
                            } else {
                                rmLog.debug("RD Terminal is null. Not calling closePersistentConnection");
                            }
                        }
                        // remove the observers for the primary extension
                        (mayBeTerminal.get()).removeObserver(((RIMgrAddressCallObserver) callObs));
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("calling removeObserver( " + (mayBeTerminal.get()).getName() + " ) ");
                        }
                        // The primary is closed with isPrimary true, so its own entry to the
                        // primary extension is kept here; it is cleared by the bulk removal after
                        // the loop.
                        removeObserver(extn, true);

                        // Each secondary is closed with isPrimary false, which also removes its
                        // own mapping to the primary.
                        for (String secondaryExtn : SecondaryExtnsCopy) {
                            if (rmLog.isEnabled(DEBUG)) {
                                rmLog.debug("calling removeObserver( " + secondaryExtn + " ) ");
                            }
                            removeObserver(secondaryExtn, false);
                        }

                        // Final sweep of every secondary mapping for this primary, after the
                        // individual removals.
                        removeAllSecondaryExtnMappingForPrimaryExtn(extn);

                    }

                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer(0);
                        traceStr.append("The extension ");
                        traceStr.append(extn).append(" has been closed");
                        rmLog.debug(traceStr.toString());
                    }

                    // true is returned whenever the address was found, whether or not an active
                    // terminal allowed the observers to be removed.
                    return true;
                } else {
                    rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "shutdownAddr", "getAddress",
                            "returns null" });
                    return false;
                }
            } catch (InvalidArgumentException e) {
                rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "shutdownAddr", "getAddress", "throws exception " + e });

                // Lookup failures still drop the extension from openedAddresses and extnToResID
                // before returning false.
                openedAddresses.remove(extn);
                extnToResID.remove(extn);
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer(0);
                    traceStr.append("The extension ");
                    traceStr.append(extn).append(" has been closed");
                    rmLog.debug(traceStr.toString());
                }
                return false;
            } catch (InvalidStateException e) {
                rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[] { RsrcMgr.getModuleInfo(), "shutdownAddr", "getAddress", "throws exception " + e });
                openedAddresses.remove(extn);
                extnToResID.remove(extn);
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer(0);
                    traceStr.append("The extension ");
                    traceStr.append(extn).append(" has been closed");
                    rmLog.debug(traceStr.toString());
                }
                return false;
            }
        }

    }

    /**
     * Builds a map from address name to a derived line call state for the call with the given ID.
     * An empty map comes back when there is no provider, no call list, no matching call or no
     * connections, and on ResourceUnavailableException.
     */
    public Map<String, Integer> getAllDevicesForCall(int callId) {
        Map<String, Integer> mapDeviceLCS = new HashMap<String, Integer>(2);

        try {

            Provider provider = getJTAPIProvider();
            if (provider == null) {
                rmLog.debug("getAllDevicesForCall() Provider is null. Returning empty mapDeviceLCS");
                return mapDeviceLCS;
            }
            // Every active call of the provider is scanned; the first whose call ID equals callId
            // is used.
            Call[] calls = provider.getCalls();
            if (calls == null) {
                rmLog.debug("getAllDevicesForCall() Provider.getCalls returned null. Returning empty mapDeviceLCS");
                return mapDeviceLCS;
            }

            CiscoCall monCall = null;
            int noOfCalls = calls.length;
            rmLog.debug("getAllDevicesForCall():noOfCalls=" + noOfCalls);
            // Call IDs are compared as int values, so the search stops at the first match.
            for (int i = 0; i < noOfCalls; i++) {
                CiscoCall callObj = (CiscoCall) calls[i];
                if (callId == callObj.getCallID().intValue()) {
                    monCall = callObj;
                    break;
                }
            }

            if (monCall != null) {

                Connection[] conns = monCall.getConnections();
                if (conns != null) {
                    rmLog.debug("getAllDevicesForCall() conns is not null, conns.length=" + conns.length);

                    boolean nullTermFound = false;
                    // The first connection's terminal connections are the default. Until some
                    // connection yields null, every connection uses that default; after the first
                    // null, later connections use their own.
                    TerminalConnection[] termsDefault = getDefaultTerminalConnections(conns);

                    for (Connection conn : conns) {
                        if (conn != null) {
                            TerminalConnection[] terms = null;
                            terms = getTerminamConnections(nullTermFound, termsDefault, conn);

                            if (terms != null) {
                                int termState = 0; // Unknown
                                rmLog.debug("getAllDevicesForCall() terms.length=" + terms.length);
                                // termState stays 0 when the array is empty or its first element
                                // is not a CiscoTerminalConnection.
                                termState = getCallControlState(terms, termState);
                                int callState = 0;
                                rmLog.debug("getAllDevicesForCall():CallControlState="
                                        + ((CiscoConnection) conns[0]).getCallControlState());
                                rmLog.debug("getAllDevicesForCall():termState=" + termState);
                                // The connection state passed in is always that of the first
                                // connection, combined with the termState chosen for the current
                                // one.
                                callState = getCallState(((CiscoConnection) conns[0]).getCallControlState(), termState);

                                // Keyed by address name, so two connections on the same address
                                // leave only the last computed state.
                                mapDeviceLCS.put(conn.getAddress().getName(), callState);
                            } else {
                                // don't assume all conns have NULL/empty terminal connection arrays
                                // continue till we find a non-NULL terminal connection
                                nullTermFound = true;
                            }
                        } else {
                            rmLog.debug("getAllDevicesForCall():conn is null...");
                        }

                    }
                } else {
                    rmLog.debug("getAllDevicesForCall():conns is null");
                }

            } else {
                rmLog.debug("getAllDevicesForCall():monCall is null");
            }
        }
        catch (ResourceUnavailableException e) {
            rmLog.debug("getAllDevicesForCall():exception e=" + e.getMessage());
            // The stack trace is printed and whatever was collected before the exception is
            // returned.
            e.printStackTrace();
        }
        return mapDeviceLCS;
    }

    /**
     * Selects the terminal connections for one connection: the shared default until a null was
     * seen, then the connection's own.
     */
    private TerminalConnection[] getTerminamConnections(boolean nullTermFound, TerminalConnection[] termsDefault,
            Connection conn) {
        TerminalConnection[] terms;
        if (nullTermFound) {
            terms = conn.getTerminalConnections();
        } else {
            terms = termsDefault;
        }
        return terms;
    }

    /**
     * Returns the first connection's terminal connections, or null for a null or empty array.
     */
    private TerminalConnection[] getDefaultTerminalConnections(Connection[] conns) {
        TerminalConnection[] termsDefault = null;
        if (conns != null && conns.length > 0) {
            termsDefault = conns[0].getTerminalConnections();
        }
        return termsDefault;
    }

    /**
     * Returns termState unchanged unless the first terminal connection is a
     * CiscoTerminalConnection, whose call control state then replaces it.
     */
    private int getCallControlState(TerminalConnection[] terms, int termState) {
        if (terms.length > 0) {
            if (terms[0] instanceof CiscoTerminalConnection) {
                termState = ((CiscoTerminalConnection) terms[0]).getCallControlState();
                rmLog.debug("getAllDevicesForCall(): for terms[0] termState=" + termState);
            } else {
                rmLog.debug("getAllDevicesForCall():terms[0] is not an instance of " + "CiscoTerminalConnection");
            }
        }
        return termState;
    }

    /**
     * Combines the two states into one result. connState 83 with termState 98 gives 3; connState
     * 90 gives 7 whatever termState is; otherwise termState decides through the switch.
     */
    private int getCallState(int connState, int termState) {
        int lcs = 0;
        rmLog.debug(LogLevels.XDEBUG2, " Conn state = " + connState + "  Term State =" + termState);

        // Traced: (83, 98) returns 3 here, whereas (50, 98) reaches the switch and returns 4; (83,
        // 97) also returns 3, but through the switch.
        if ((connState == 83) && (termState == 98)) {
            lcs = 3;
            return lcs;
        } else if (connState == 90) {
            lcs = 7;
            return lcs;
        }

        // A termState outside 67, 97, 98 and 99 yields 0, the same as 102.
        switch (termState) {
        case 67:
        case 98:
            lcs = 4; // CRS_CM_TALK;
            break;
        case 97:
            lcs = 3; // CRS_CM_ALERT;
            break;
        case 99:
            lcs = 5; // CRS_CM_HOLD;
            break;
        case 102:
            lcs = 0; // CRS_CM_NULL;
            break;
        default:
            lcs = 0; // any other state
            break;
        }

        return lcs;
    }

    @Override
    @SuppressWarnings("boxing")
    public int getLCS(Agent ag, int callID) {
        // Starts at 65535 and keeps it when no call has the ID or anything throws. A null provider
        // or null call list shows up as an exception here.
        int lcs = 65535; // ERROR_CRS_CM_NULL_LCS;
        CiscoCall agCall = null;
        try {
            // The agent's IAQ extension is then matched against the call's connections by the
            // overload below.
            Call[] calls = getJTAPIProvider().getCalls();
            for (int i = 0; i < calls.length; i++) {
                CiscoCall callObj = (CiscoCall) calls[i];
                if (callID == callObj.getCallID().intValue()) {
                    agCall = callObj;
                    break;
                }
            }
            if (agCall != null) {
                String agExtension = ag.getIaqExtension();
                lcs = getLCS(agCall, agExtension);
            } else {
                if (rmLog.isEnabled(XDEBUG5)) {
                    rmLog.debug(XDEBUG5, "RIMgr.getLCS() agCall = null");
                }
            }

        } catch (Exception e) {
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug(DEBUG, "RIMgr.getLCS caught exception=" + e);
            }
        }
        return lcs;
    }

    /**
     * Returns the state of the first connection whose address name equals targetAddr, ignoring
     * case; 65535 when the call is null, has no connections, or none match.
     */
    public int getLCS(CiscoCall call, String targetAddr) {
        int lcs = 65535; // ERROR_CRS_CM_NULL_LCS;

        if (call == null) {
            return lcs;
        }

        Connection[] conns = call.getConnections();

        if (conns == null) {
            return lcs;
        }

        for (int i = 0; i < conns.length; i++) {
            // Null connections are skipped; case is ignored, so "A100" matches "a100".
            if ((conns[i] != null) && (targetAddr.equalsIgnoreCase(conns[i].getAddress().getName()))) {
                lcs = getLCS(conns[i]);
                break;
                // break from for
            }
        }
        return lcs;
    }

    /**
     * Maps the JTAPI connection state to a line call state. 48 and 49 give 1, 50 gives 2, 51 gives
     * 3, 52 gives 65535, 53 gives 6, 54 gives 0, and any other value keeps the initial 0.
     */
    private int getLCS(Connection conn) {
        int lcs = 0; // CRS_CM_NULL;

        int state = conn.getState();

        // There is no default branch; an unlisted state such as 60 returns the initial 0.
        switch (state) {
        case 48:
            lcs = 1; // TRYING;
            break; // break from switch
        case 49:
            lcs = 1; // TRYING;
            break; // break from switch
        case 50:
            lcs = 2; // PROCEEDING;
            break; // break from switch
        case 51:
            lcs = 3; // CRS_CM_ALERT;
            break; // break from switch
        case 52:
            lcs = 65535; // ERROR_CRS_CM_NULL_LCS;
            break; // break from switch
        case 53:
            lcs = 6;
            break; // break from switch
        case 54:
            lcs = 0; // CRS_CM_NULL;
            break; // break from switch
        }
        if (rmLog.isEnabled(XDEBUG5)) {
            rmLog.debug(XDEBUG5, "RIMgr.getLCS() lcs=" + lcs);
        }
        return lcs;
    }

    /**
     * Utility to get a JTAPI Provider. Retries until a provider in service is obtained.
     * 
     * @param loop
     *            not used; the lookup is retried until it succeeds or the thread is interrupted.
     * @return the JTAPI Provider.
     */
    private Provider getJTAPIProvider(boolean loop) throws WFSubsystemException {
        // Obtains the default JTAPI peer once, then loops on getProvider with the stored login
        // string. The loop ends only with an in-service provider, with an interrupt during the
        // pause, or with one of the three rethrown errors.
        Provider provider = null;
        ProviderObserver providerObserver = null;
        int timeElapsed = 0;
        JtapiPeer peer = null;
        try {
            // A null class name asks JTAPI for the default peer. Besides an interrupt during the
            // retry pause, a failure here is the only WFSubsystemException this method throws.
            peer = JtapiPeerFactory.getJtapiPeer(null);
            // A null peer or JtapiPeerUnavailableException ends the method before any login
            // attempt.
            if (peer == null) {
                rmLog.log("UNABLE_GET_JTAPI_PEER", new Object[] { RsrcMgr.getModuleInfo() });
                throw new WFSubsystemException("Unable to get a JTAPI Peer object");
            }
        } catch (JtapiPeerUnavailableException e) {
            rmLog.log("UNABLE_GET_JTAPI_PEER", new Object[] { RsrcMgr.getModuleInfo() });
            throw new WFSubsystemException("Unable to get a JTAPI Peer object");
        }
        Throwable prevException = new NullPointerException(""); // placeholder so the first failure is logged

        // Retries until a provider reports in service. It leaves only by returning that provider,
        // by an interrupt during the pause, or by rethrowing one of the three errors below. Each
        // failed attempt sleeps GET_JTAPI_PROVIDER_TIMEOUT. Time spent inside getProvider or
        // waiting for the in-service event is not added to timeElapsed.
        for (;;) {
            try {
                // Each attempt logs in again with the login string built in init. A change to the
                // configuration after init is not seen here.
                provider = peer.getProvider(jtapiLoginStr);
                
                
                // Attach a provider observer
                providerObserver = new ProviderObserver();
                // A fresh observer per attempt starts with its in-service flag false, so an event
                // from an earlier, abandoned provider cannot satisfy this wait.
                provider.addObserver(providerObserver);
                
                // Returns true at once if the event already arrived after addObserver; otherwise
                // waits up to 10000 ms.
                boolean isInService = providerObserver.waitForInService(PROVIDER_IN_SERVICE_TIMEOUT);

                if (isInService) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Got JTAPI provider.");
                    }
                    return provider;
                } else {
                    // A timeout is thrown into the catch below so it gets the same logging,
                    // cleanup and pause as a login failure.
                    throw new WFSubsystemException("Did not get ProviderInServiceEv from JTAPI in time");
                }

         
            }
            
            catch (OutOfMemoryError oome) {
                // These errors leave the loop, and the Runnable that called it, instead of being
                // retried.
                throw oome;
            } catch (StackOverflowError soe) {
                throw soe;
            }
            catch (ThreadDeath td) {
                throw td;
            } 
            catch (Throwable t) {
                // Only log the failure when it differs from the previous one, i.e. when the class differs,
                // one exception has a message and the other does not, or the messages differ (ignoring case).
                if (!t.getClass().equals(prevException.getClass())
                        || (((t.getMessage() == null) && (prevException.getMessage() != null)) || ((t.getMessage() != null) && (prevException.getMessage() == null)) || ((t.getMessage() != null)
                                && (prevException.getMessage() != null) && !t.getMessage().equalsIgnoreCase(prevException.getMessage()))))
                {
                    // Example: a timeout on every attempt logs once; a failure of another class or
                    // message logs again, and a later timeout logs once more.
                    rmcmLog.log("ModuleRunTimeFailure", WARNING, new Object[]{SubsystemRmCm.instance().getInfo(),t,"Could not initialize JTAPI provider"});
                    prevException = t;
                }
                // The observer is detached before shutdown. Otherwise the ProvShutdownEv handler
                // would clear state and call reinitialize for a provider that was never adopted.
                if (provider != null) {
                    try {
                        if (providerObserver != null) {
                            provider.removeObserver(providerObserver);
                        }
                        provider.shutdown();
                    } catch (Exception cleanupEx) {
                        rmLog.debug("getJTAPIProvider() could not release provider of failed attempt", cleanupEx);
                    }
                    provider = null;
                    providerObserver = null;
                }
                try {
                    // Trace: the check sees 0, 5000, … before each pause, so the first
                    // TRYING_GET_JTAPI_PROVIDER log comes on the 25th failure (24 × 5000 =
                    // 120000), then every 24th.
                    if (timeElapsed >= JTAPI_PROVIDER_LOG_TIMEOUT) { // Only log
                        // every
                        // few
                        // minutes
                        rmLog.log("TRYING_GET_JTAPI_PROVIDER", new Object[] { RsrcMgr.getModuleInfo() });
                        timeElapsed = 0;
                    }
                    timeElapsed += GET_JTAPI_PROVIDER_TIMEOUT;
                    Thread.sleep(GET_JTAPI_PROVIDER_TIMEOUT);
                } catch (InterruptedException excp) {
                    rmLog.log("METHOD_INTERRUPTED_BY_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), "getJTAPIProvider", excp });
                    // The interrupt flag is restored before throwing, so the executor thread still
                    // sees that it was interrupted.
                    Thread.currentThread().interrupt();
                    throw new WFSubsystemException("Interrupted while getting JTAPI provider", excp);
                }
            }
        }
    }

    /**
     * Returns the current provider, null before the first acquisition and during a reinitialize.
     */
    public Provider getJTAPIProvider() {
        return jtapiProvider;
    }

    /**
     * check if persistent is supported by the CallManager version that ICD is interacting with.
     * 
     * @return always true.
     */
    public boolean isPersistentSupportedForCUCMVer() {
        return true;
    }

    /**
     * Check if Personal Conference is Supported for the Callmanager version that the ICD is interacting with. ICD supports
     * Persistent Call only if the following two conditions are satisfied:
     * 
     * 1) CUCM version supports Persistent Connection feature 2) PersonalConferenceEnabled flag in Resource Manager is set.
     * 
     * @return true if both CUCM version supports Persistent Connection feature and PersonalConferenceEnabled flag is set; otherwise returns
     *         false.
     * 
     */
    public boolean isPCCallSupported() {
        // Since isPersistentSupportedForCUCMVer returns true, the result equals
        // PersistentConnection.isPCFlagEnabled().
        return (isPersistentSupportedForCUCMVer() && (PersistentConnection.isPCFlagEnabled()));

    }

    /**
     * Called from the ProvShutdownEv handler. It drops the provider at once, then queues a REINIT
     * task that waits for a new one and re-adds agent device observers.
     */
    private synchronized void reinitialize(Provider provider) {
        rmLog.log("CLEANING_UP_PROVIDER", new Object[] { RsrcMgr.getModuleInfo(), provider.getName() });
        // Cleared before the task is queued, so initAddr returns 88001 and shutdownAddr returns
        // false until the new provider is set.
        jtapiProvider = null;
        rmLog.log("TRYING_GET_JTAPI_PROVIDER", new Object[] { RsrcMgr.getModuleInfo() });
        try {
            executor.execute("REINIT", new Runnable() {
                @Override
                public void run() {
                    try {
                        // addObserversToAgtDevices runs only after jtapiProvider holds the new
                        // in-service provider; a failed acquisition skips it and logs
                        // UNABLE_GET_JTAPI_PROVIDER.
                        jtapiProvider = getJTAPIProvider(true);
                        RsrcMgr.instance().addObserversToAgtDevices();
                        rmLog.log("GOT_NEW_JTAPI_PROVIDER", new Object[] { RsrcMgr.getModuleInfo() });
                    } catch (WFSubsystemException e) {
                        rmLog.log("UNABLE_GET_JTAPI_PROVIDER", new Object[] { RsrcMgr.getModuleInfo() });
                    }
                }
            });
        } catch (InterruptedException ie) {
            rmLog.log("COULD_NOT_REINIT_RMCM_SS", new Object[] { RsrcMgr.getModuleInfo(), "interrupted exception " + ie });
        }
    }

    /**
     * One instance per provider attempt. providerChangedEvent and waitForInService synchronize on
     * the instance, so notifyAll in the in-service branch wakes the thread waiting in
     * getJTAPIProvider.
     */
    private class ProviderObserver implements javax.telephony.ProviderObserver {

        /**
         * Set true by ProvInServiceEv and reset to false by out-of-service or shutdown; it is read
         * under the instance lock.
         */
        private boolean providerInServiceEvReceived = false;

        public ProviderObserver() {
        }

        /**
         * Events are handled in array order. The feature flag and mastership are read once per
         * batch, so every event in a batch sees the same values.
         */
        public synchronized void providerChangedEvent(ProvEv[] eventList) {

            // The terminal cache branches below act only when device selection is enabled and this
            // node is master.
            boolean isAgentDeviceSelectionEnabled = SubsystemRmCm.isAgentDeviceSelectionEnabled();
            boolean isMaster = Cluster.getCluster().getLocalService().isMaster();         
             
            for (int i = 0; i < eventList.length; i++) {
                
                rmLog.debug("Event received::"+eventList[i].toString());
                
                if (eventList[i] instanceof ProvInServiceEv) {

                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("ProvInServiceEv received");
                    }

                    // On the master with the feature on, every resource extension gets an address
                    // observer; prepareForTerminalCache does nothing if observers already exist.
                    if(isAgentDeviceSelectionEnabled && isMaster){
                        prepareForTerminalCache(eventList[i].getProvider());
                    }else{
                        rmLog.debug(MessageFormat.format(
                                "Not populating the terminals cache.Feature Status:{0} isMaster:{1}",
                                isAgentDeviceSelectionEnabled, isMaster));                        
                    }
                    // The subsystem learns the provider is in service before the waiting thread is
                    // woken, which happens just below.
                    SubsystemRmCm.instance().providerStateChanged(true);
                    providerInServiceEvReceived = true;
                    // Wakes a getJTAPIProvider call blocked in waitForInService, which then
                    // returns this provider.
                    notifyAll();
                } else if (eventList[i] instanceof ProvOutOfServiceEv) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("ProvOutOfServiceEv received");
                    }
                    // Out of service only marks the state and clears the flag. A new provider is
                    // requested only on ProvShutdownEv.
                    handleProviderNotInService();
                } else if (eventList[i] instanceof ProvShutdownEv) {
                    Provider provider = eventList[i].getProvider();
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("ProvShutdownEv received for provider: ");
                        traceStr.append(provider.getName());
                        rmLog.debug(traceStr.toString());
                    }

                    // The cache is cleared only on the master with the feature on.
                    // addressesObserved is not cleared here, so prepareForTerminalCache will not
                    // add observers again on the next provider.
                    if(isAgentDeviceSelectionEnabled && isMaster){
                        clearTerminalCache();
                    }else{
                        rmLog.debug(MessageFormat.format(
                                "Not clearing the terminals cache.Feature Status:{0} isMaster:{1}",
                                isAgentDeviceSelectionEnabled, isMaster)); 
                    }
                    // Order: cache cleared, subsystem marked not in service, then reinitialize
                    // with the provider named in the event.
                    handleProviderNotInService();
                    reinitialize(provider);
                } else if (eventList[i] instanceof ProvObservationEndedEv) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("ProvObservationEndedEv received");
                    }
                } else if (eventList[i] instanceof CiscoAddrAddedToTerminalEv) {
                    CiscoAddrAddedToTerminalEv addEvt = (CiscoAddrAddedToTerminalEv) eventList[i];
                    Address addedAddrs = addEvt.getAddress();
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Received CiscoAddrAddedToTerminalEv for: " + addedAddrs.getName());
                    }
                    String abc = addedAddrs.getName();
                    String resID = RIMgr.instance().getResID(abc);

                    // Only with device selection off and a resource mapped to the extension: the
                    // mapping is removed first, then the observers are removed as for a secondary
                    // extension.
                    if (resID != null && (!isAgentDeviceSelectionEnabled ) ) {                        
                        RIMgr.instance().removeExtnToResIDMapping(addedAddrs.getName());
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("JtapiRIMgr:: providerChangedEvent Remove observer "+ addedAddrs.getName()
                                    );}
                        removeObserver(addedAddrs.getName(), false);
                    }
                   
                } else if (eventList[i] instanceof CiscoAddrCreatedEv) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("CiscoAddrCreatedEv received");
                    }
                    CiscoAddrCreatedEv acev = (CiscoAddrCreatedEv) eventList[i];
                    Address address = acev.getAddress();
                    String addrStr = address.getName();

                    // On the master with the feature on, a new address is observed only if some
                    // resource in the database uses this extension.
                    if (isAgentDeviceSelectionEnabled && isMaster) {
                        ResourceDAO resourceDAO = (ResourceDAO) com.cisco.persistence.Provider.getDAO("ResourceDAO");
                        List<ResourceEntity> resourceEntityList = resourceDAO.readByExtension(addrStr);
                        /*
                         * The extension belongs to a resource, so an observer needs to be added for it.
                         */
                        if(!resourceEntityList.isEmpty()){
                            addAddressObserver(eventList[i].getProvider(),addrStr,address);
                        }                        
                    }else{
                        rmLog.debug(MessageFormat.format(
                                "Not processing CiscoAddrCreatedEv. Feature Status:{0} isMaster:{1}",
                                isAgentDeviceSelectionEnabled, isMaster)); 
                    }                  

                    // The mapping found through RIMgr.instance() decides whether to re-observe. An
                    // unmapped extension gives null and is ignored, as is one whose agent is not
                    // logged in.
                    String agentID = RIMgr.instance().getResID(addrStr);

                    // Only re-associate the address if its agent is logged in.
                    if (agentID != null && Resource.isLoggedIn(RsrcMgr.instance().getResource(agentID))) {
                        reAssociateAddress(address);
                    } else {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("Agent: " + agentID + " is not logged in, so AddrCreatedEv ignored");
                        }
                    }
                } else if (eventList[i] instanceof CiscoAddrRestrictedEv) {
                    CiscoAddrRestrictedEv arev = (CiscoAddrRestrictedEv) eventList[i];
                    Address restrictedAddr = arev.getAddress();
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Received AddrRestricted for: " + restrictedAddr.getName());
                    }
                    String resID = getResID(restrictedAddr.getName());
                    if ((resID != null) && Resource.isLoggedIn(resID)) {

                        // 11 is posted unless the first terminal of the address reports
                        // restricted, in which case 10 is posted.
                        int rc = 11;

                        // Check whether the extension is restricted or the terminal is restricted
                        Terminal[] terminals = restrictedAddr.getTerminals();
                        if ((terminals != null) && (terminals.length > 0)) {
                            CiscoTerminal restrictedTerm = (CiscoTerminal) terminals[0];
                            if (restrictedTerm.isRestricted()) {
                                // Modify the rc accordingly
                                rc = 10;
                            }
                        }

                        // Sent only for a mapped, logged-in resource; other restricted addresses
                        // produce no message.
                        rmMsgQ.post(new DeviceOutOfServiceMsg(resID, rc));
                    }
                } else if (eventList[i] instanceof CiscoAddrRemovedEv) {
                    CiscoAddrRemovedEv arev = (CiscoAddrRemovedEv) eventList[i];
                    Address removedAddr = arev.getAddress();
                    
                    // On the master with the feature on, the removed address's observer is dropped
                    // and the extension leaves addressesObserved.
                    if (isAgentDeviceSelectionEnabled && isMaster) {
                        removeAddressObserver(removedAddr);
                    }else{
                        rmLog.debug(MessageFormat.format(
                                "Not processing CiscoAddrRemovedEv. Feature Status:{0} isMaster:{1}",
                                 isAgentDeviceSelectionEnabled, isMaster)); 
                    }                      

                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Received CiscoAddrRemovedEv for: " + removedAddr.getName());
                    }

                    String resID = getResID(removedAddr.getName());

                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Received CiscoAddrRemovedEv for agent: " + resID);
                    }

                    // 4 is posted only when the resource is logged in and the address counts as an
                    // IPCC extension for isIPCCExtn.
                    if ((resID != null) && Resource.isLoggedIn(resID) && isIPCCExtn(removedAddr.getName())) {
                        int rc = 4;
                        rmMsgQ.post(new DeviceOutOfServiceMsg(resID, rc));
                    }

                } else if (eventList[i] instanceof CiscoTermRemovedEv) {

                    // On the master with the feature on, a removed terminal is deleted from the
                    // cache, which posts TerminalDeletedEvent if it was cached.
                    if (isAgentDeviceSelectionEnabled && isMaster) {
                        CiscoTermRemovedEv trev = (CiscoTermRemovedEv) eventList[i];
                        Terminal removedTerminal = trev.getTerminal();
                        deleteTerminal(removedTerminal.getName());
                    }else{
                        rmLog.debug(MessageFormat.format(
                                "Not processing CiscoAddrRemovedEv. Feature Status:{0} isMaster:{1}",
                                isAgentDeviceSelectionEnabled, isMaster)); 
                    }                      
                }
            }
        }

        /**
         * Waits for ProviderInServiceEv.
         * 
         * @param timeout
         *            maximum time (in ms) to wait. Note that if a spurious notify occurs, this method can return prematurely.
         * @return true iff we received ProviderInServiceEv.
         */
        protected synchronized boolean waitForInService(long timeout) {
            // Waits at most once. An event that arrived earlier returns true immediately. An
            // interrupt is logged and the current flag returned, so the caller sees false and
            // retries.
            if (!providerInServiceEvReceived) {
                try {
                    wait(timeout);
                } catch (InterruptedException ie) {
                    rmLog.log("METHOD_INTERRUPTED_BY_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), "wait in waitForProviderInServiceEv", ie });
                }
            }
            return providerInServiceEvReceived;
        }

        private void handleProviderNotInService() {
            // Shared by out-of-service and shutdown; clearing the flag makes a later
            // waitForInService on this observer wait again.
            SubsystemRmCm.instance().providerStateChanged(false);
            providerInServiceEvReceived = false;
        }

    }

    /*
     * Adds the address observers for all resource extensions, unless observers are already added.
     */
    private synchronized void prepareForTerminalCache(Provider jtapiProvider) {
        // Works only while addressesObserved is empty. The cache is cleared, then every extension
        // from ResourceDAO gets an address observer; addresses are looked up from the given
        // provider.
        if (addressesObserved.isEmpty()) {
            rmLog.debug(DEBUG, "Start observing addresses to prepare terminal cache");
            TerminalsInfoCache.INSTANCE.clearTerminalsInfoMap();
            
            ResourceDAO resourceDAO = (ResourceDAO) com.cisco.persistence.Provider.getDAO("ResourceDAO");
            List<String> extensionsList = resourceDAO.readAllExtensions();

            // Per-extension failures are logged inside addAddressObserver and leave that extension
            // out of the set. If every one fails, the set stays empty and the next in-service
            // event or online call tries again.
            for (String extension : extensionsList) {
                addAddressObserver(jtapiProvider, extension, null);
            }
            
        } else {
            rmLog.debug("Address observers are already added");
        }
    }

    private synchronized void clearTerminalCache() {
        TerminalsInfoCache.INSTANCE.clearTerminalsInfoMap();
    }
    
    /**
     * Cache updates are accepted only for extensions in addressesObserved. A TerminalAddedEvent
     * carrying the one TerminalInfo is posted only when the cache returns one.
     */
    public synchronized void addAddressToTerminal(int type, String name, String model, String extension) {
        if (addressesObserved.contains(extension)) {
            Optional<TerminalInfo> maybeTerminalInfo = TerminalsInfoCache.INSTANCE.addOrUpdateTerminalToCache(type,
                    name, model, extension);
            if (maybeTerminalInfo.isPresent()) {
                // Each posted event carries the key map {"terminalKey" = 1}.
                Hashtable<String, Long> keys = new Hashtable<>(1);
                keys.put("terminalKey", 1L);
                SubsystemRmCm.getEventQueue().postEvent(
                        new TerminalAddedEvent(new ArrayList<>(Arrays.asList(maybeTerminalInfo.get())), keys));
            }
        } else {
            rmLog.debug(DEBUG, String.format("Not adding/updating the terminal to cache as the extension %s isn't being observed", extension));
        }
    }

    /**
     * Removes one extension from one cached terminal and posts TerminalDeletedEvent with the
     * returned TerminalInfo, if the cache returns one.
     */
    public synchronized void deleteAddressFromTerminal(String name, String extension) {
        Optional<TerminalInfo> maybeTerminalInfo = TerminalsInfoCache.INSTANCE.removeExtnFromTerminal(name, extension);
        if (maybeTerminalInfo.isPresent()) {
            Hashtable<String, Long> keys = new Hashtable<>(1);
            keys.put("terminalKey", 1L);
            SubsystemRmCm.getEventQueue().postEvent(
                    new TerminalDeletedEvent(new ArrayList<>(Arrays.asList(maybeTerminalInfo.get())), keys));
        }
    }

    /**
     * Batch form: every terminal is updated, but a single event lists all returned entries, and
     * none is posted when nothing changed.
     */
    public synchronized void deleteAddressFromTerminals(Terminal[] terminals, String extension) {
        ArrayList<TerminalInfo> deletedTerminalsList = new ArrayList<>(terminals.length);
        for (Terminal terminal : terminals) {
            Optional<TerminalInfo> maybeTerminalInfo = TerminalsInfoCache.INSTANCE.removeExtnFromTerminal(terminal.getName(), extension);
            if(maybeTerminalInfo.isPresent()){
                deletedTerminalsList.add(maybeTerminalInfo.get());
            }
        }
        // No event is sent when none of the terminals had this extension cached.
        if(!deletedTerminalsList.isEmpty()){
            Hashtable<String, Long> keys = new Hashtable<>(1);
            keys.put("terminalKey", 1L);
            SubsystemRmCm.getEventQueue().postEvent(
                    new TerminalDeletedEvent(deletedTerminalsList, keys));
        }
    }

    /**
     * Removes the whole terminal from the cache; an event is posted only when the cache had an
     * entry.
     */
    public synchronized void deleteTerminal(String name) {
        Optional<TerminalInfo> maybeTerminalInfo = TerminalsInfoCache.INSTANCE.deleteTerminal(name);
        if (maybeTerminalInfo.isPresent()) {
            Hashtable<String, Long> keys = new Hashtable<>(1);
            keys.put("terminalKey", 1L);
            SubsystemRmCm.getEventQueue().postEvent(
                    new TerminalDeletedEvent(new ArrayList<>(Arrays.asList(maybeTerminalInfo.get())), keys));
        }
    }

    /**
     * Mastership gained: observers are prepared here only with the feature on, an empty set and a
     * provider in IN_SERVICE state. Otherwise the next ProvInServiceEv on the master does it.
     */
    @Override
    public synchronized void online() {
        super.online();
        /*
         * The observers are usually already added on ProviderInServiceEv; the addressesObserved.isEmpty() condition prevents
         * subscribing the observers more than once.
         */
        if (SubsystemRmCm.isAgentDeviceSelectionEnabled() && addressesObserved.isEmpty() && isProviderInService()) {
            prepareForTerminalCache(jtapiProvider);
        } else {
            rmLog.debug(MessageFormat.format(
                    "Not adding address observers on  mastership acquisition. Feature Status:{0} addressesObserved empty()?:{1} " +
                      "isProviderInService:{2}",
                    SubsystemRmCm.isAgentDeviceSelectionEnabled(), addressesObserved.isEmpty(), isProviderInService()));
        }
    }
    
    /**
     * A null provider counts as not in service.
     */
    private boolean isProviderInService() {
        return jtapiProvider != null &&  jtapiProvider.getState() == Provider.IN_SERVICE;
    }

    /**
     * Mastership lost with the feature on: the cache is cleared, every observed extension loses
     * its address observer, and the set is emptied, so the next online or in-service event
     * rebuilds it.
     */
    @Override
    public synchronized void offline() {
        super.offline();
        if (SubsystemRmCm.isAgentDeviceSelectionEnabled()) {
            clearTerminalCache();
            // Each extension is looked up again by name; lookup or removal failures are logged per
            // extension and do not stop the loop.
            for (String extension : addressesObserved) {
                try {
                    Address address = jtapiProvider.getAddress(extension);
                    address.removeObserver((RIMgrAddressCallObserver) callObs);
                    rmLog.debug(DEBUG, String.format("Removed observer from extension %s", extension));
                } catch (InvalidArgumentException ex) {
                    rmLog.debug(DEBUG,String.format("The extension %s does not correspond to an Address known to the "
                            + "Provider", extension));
                } catch (Exception ex) {
                    rmLog.debug(DEBUG,String.format("Observer couldn't be removed from the extension %s", extension), ex);
                }
            }
            // Cleared even for extensions whose observer could not be removed, so the set no
            // longer lists them.
            addressesObserved.clear();
        } else {
            rmLog.debug(MessageFormat.format(
                    "Not clearing the Terminal Cache and addressesObserved list on  mastership forfiet. Feature Status: {0}",
                    SubsystemRmCm.isAgentDeviceSelectionEnabled()));
        }
    }

    /**
     * Removes by extension name. The set entry is dropped only after the provider lookup succeeds,
     * so an unknown extension stays listed.
     */
    public synchronized void removeAddressObserver(String extension) {
        if (addressesObserved.contains(extension)) {
            try {
                Address address = jtapiProvider.getAddress(extension);
                address.removeObserver((RIMgrAddressCallObserver) callObs);
                // The entry leaves the set only after removeObserver returned, keeping set and
                // observers in step.
                addressesObserved.remove(extension);
                rmLog.debug(DEBUG, String.format("Removed observer from extension %s", extension));
            } catch (InvalidArgumentException ex) {
                rmLog.debug(DEBUG,String.format("removeAddressObserver: The extension %s does not correspond to an "
                        + "Address known to the Provider", extension));
            }
        } else {
            rmLog.debug(DEBUG, String.format("removeAddressObserver: Extension %s already not being observed", extension));
        }
    }
    
    /**
     * Address variant: no provider lookup is needed, so the only condition is membership in the
     * set.
     */
    public synchronized void removeAddressObserver(Address address) {
        String addrStr = address.getName();
        if (addressesObserved.contains(addrStr)) {
            address.removeObserver((RIMgrAddressCallObserver) callObs);
            addressesObserved.remove(addrStr);
            rmLog.debug(DEBUG, String.format("Removed observer from extension %s", addrStr));
        } else {
            rmLog.debug(DEBUG, String.format("removeAddressObserver: Extension %s already not being observed", addrStr));
        }
    }

    /**
     * Adds the address observer for the extension, looking up the address from the provider when none is given.
     */
    public synchronized void addAddressObserver(Provider jtapiProvider, String extension, Address address) {
        // Adds the observer once per extension. A null provider argument falls back to the static
        // provider, and a null address is looked up by extension. The set is updated only after
        // addObserver succeeds, so a failure leaves the extension unobserved and retryable.
        if (!addressesObserved.contains(extension)) {
            try {
                if (jtapiProvider == null) {
                    jtapiProvider = JtapiRIMgr.jtapiProvider;
                }
                if (address == null) {
                    rmLog.debug(DEBUG, String.format("Retrieving Address corresponding to the extension %s", extension));
                    address = jtapiProvider.getAddress(extension);
                }
                // An exception from addObserver, or a null provider in the lookup above, lands in
                // the catch blocks, and the extension is not recorded.
                address.addObserver((RIMgrAddressCallObserver) callObs);
                addressesObserved.add(extension);
                rmLog.debug(DEBUG, String.format("Added observer to extension %s", extension));

            } catch (InvalidArgumentException ex) {
                rmLog.debug(DEBUG,String.format("addAddressObserver: The extension %s does not correspond to an Address"
                        + " known to the Provider", extension));
            } catch (Exception ex) {
                rmLog.debug(DEBUG,String.format("The observer couldn't be added to the extension %s", extension), ex);
            }
        } else {
            rmLog.debug(DEBUG, String.format("The extension %s is already being observed", extension));
        }
    }

    private synchronized boolean isAddressBeingObserved(String extension) {
        return addressesObserved.contains(extension);
    }

    /**
     * Remote object registered by init; each method hands its arguments to JTAPISecurityUtil and
     * returns that result unchanged.
     */
    static class RemoteImpl extends RemoteSubsystemRmCmImpl {
        public RemoteImpl() throws RemoteException {
        }

        @Override
        public boolean enableSecureJTAPI(String capfServer, String callManager,
                String jtapiUser, String capfInstanceId, String capfAuthString)
                        throws RemoteException {
             // Enabling passes the caller's auth string and true for both trailing flags.
             return JTAPISecurityUtil.updateJTAPISecurity(true, capfServer,
                     callManager, jtapiUser, capfInstanceId, capfAuthString,
                     true, true);
        }

        @Override
        public boolean disableSecureJTAPI(String capfServer, String callManager,
                String jtapiUser, String capfInstanceId) throws RemoteException {
                // Disabling passes an empty auth string and false for both trailing flags; the
                // other arguments are forwarded as given.
                return JTAPISecurityUtil.updateJTAPISecurity(true, capfServer,
                     callManager, jtapiUser, capfInstanceId, "", false, false);
        }

        @Override
        public boolean updateSecureJTAPIProvider(String capfServer,
                String callManager, String jtapiUser, String instanceId)
                        throws RemoteException {
            return JTAPISecurityUtil.updateSecureJTAPIProvider(true, capfServer,
                    callManager, jtapiUser, instanceId);
        }

        @Override
        public boolean isSecureJTAPIEnabled(String callManager, String RmCmUser,
                String instanceID) throws RemoteException {
            return JTAPISecurityUtil.isSecureJTAPIEnabled(callManager, RmCmUser,
                    instanceID);
        }
    }
}
