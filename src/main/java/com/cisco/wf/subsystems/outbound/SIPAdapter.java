/*
 * Keeps one map from each GWCall to the gateway Call created for it, and turns outbound request
 * messages into operations on those calls. A place request creates a Call from the shared gateway,
 * claims the GWCall key with putIfAbsent, attaches a SIPAdapterCallListenerImpl and only then
 * dials. Disconnect removes the mapping before hanging up, and the listener removes it when the
 * gateway reports failure or disconnection. init must run before any call is placed, because it
 * registers the logging bridges and initialises the gateway. Every instance method works through
 * the single instance returned by instance().
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.config.Config;
import com.cisco.crs.outbound.OutboundSIPGatewayConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallReqMsg;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallListener;
import com.cisco.wf.subsystems.outbound.sip.Gateway;
import com.cisco.wf.subsystems.outbound.sip.impl.GatewayImpl;
import com.cisco.wf.subsystems.outbound.sip.impl.config.CPAConfiguration;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;
import com.cisco.wf.subsystems.outbound.sip.impl.log.StackLogger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SIPAdapter implements Constants {

    /**
     * The one gateway behind every Call, shared by the static config methods and the singleton's
     * call methods.
     */
    private static final Gateway gw = new GatewayImpl();
    private static final SIPAdapter sipAdapter = new SIPAdapter();

    private static final String SIP_STACK_SUB_FACILITY_NAME = "SS_OB_SIP_STACK";

    private static final Log log = SubsystemOutbound.getLogObject();
    private static final Log stackLog = Log.getLog(SIP_STACK_SUB_FACILITY_NAME);

    /**
     * Built in the static block, which runs after log and stackLog are assigned because static
     * initialisers run in textual order, so neither wrapper receives a null Log, which its
     * constructor rejects.
     */
    private static final SIPAdapterLogServiceImpl adapterLogService;
    private static final SIPAdapterLogServiceImpl stackLogService;

    /**
     * Written by the request methods and emptied by listener callbacks through removeCall;
     * putIfAbsent and remove on a ConcurrentHashMap are atomic, so one key can never hold two
     * Calls.
     */
    private final ConcurrentHashMap<GWCall, Call> calls;

    static {
        adapterLogService = new SIPAdapterLogServiceImpl(log);
        stackLogService = new SIPAdapterLogServiceImpl(stackLog);
    }

    public static void init(final Config config) {

        // The check comes before initLog, so a null config leaves no log services registered and
        // the gateway uninitialised.
        if (config == null) {
            throw new NullPointerException("OutboundSIPGatewayConfig is still not created.");
        }

        // Logging is wired before gw.init so output from gateway initialisation already reaches
        // the application logs.
        initLog();

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter init: " + config);
        }

        gw.init(config);
    }

    private static void initLog() {

        Logger.addService(adapterLogService);
        StackLogger.addService(stackLogService);

        boolean b = log.isEnabled(LogLevels.DEBUG);
        log.debug("------------- test log, b=" + b);

        // 7 is the gateway logger's debug level
        b = Logger.isEnabled(7);
        Logger.debug("------------- test gateway log, b=" + b);
    }

    public static SIPAdapter instance() {
        return sipAdapter;
    }

    private SIPAdapter() {

        calls = new ConcurrentHashMap<GWCall, Call>();
    }

    void placeCall(final OutboundPlaceGWCallReqMsg msg) {

        if (msg == null) {
            throw new NullPointerException("illegal null msg");
        }

        final GWCall key = msg.getGWCall();

        final Call call = gw.createCall();

        // Only the first request for a key wins; a duplicate logs GWCALL_ALREADY_EXISTS with the
        // Call already mapped and returns without dialing.
        final Call existingCall = calls.putIfAbsent(key, call);

        if (existingCall != null) { // checking existence of mapping
            log.log("GWCALL_ALREADY_EXISTS", new Object[] {key, existingCall});
            return;
        }

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter.placeCall "
                            + key + ", "
                            + call
                            + ", fromDN=" + key.getCampaignCallerID()
                            + ", toDN=" + key.getContactNumToDial()
                            + ", map.size=" + calls.size());
        }

        // The listener is attached before dialing so events raised once placeCall runs reach this
        // key's listener.
        final CallListener listener = new SIPAdapterCallListenerImpl(this, key);
        call.setCallListener(listener);
        call.placeCall(key.getCampaignCallerID(), key.getContactNumToDial());
    }

    /**
     * Throws IllegalArgumentException on a null message, where the other request methods throw
     * NullPointerException.
     */
    void placeCalls(final OutboundPlaceGWCallsReqMsg msg) {
        if(msg == null) {
            throw new IllegalArgumentException("Illegal null OutboundPlaceGWCallsReqMsg");
        }

        final List<GWCall> gwCalls = msg.getGWCalls();
        // Each GWCall goes through placeCall(GWCall) on its own, so a duplicate key is skipped
        // without stopping the rest; an empty list places nothing.
        for(final GWCall gwCall : gwCalls) {
            placeCall(gwCall);
        }
    }

    /**
     * Same claim-then-dial sequence as placeCall(msg), but it also starts a per-call state monitor
     * thread before dialing.
     */
    void placeCall(final GWCall gwCall) {
        final Call call = gw.createCall();

        final Call existingCall = calls.putIfAbsent(gwCall, call);

        if (existingCall != null) { // checking existence of mapping
            log.log("GWCALL_ALREADY_EXISTS", new Object[] {gwCall, existingCall});
            return;
        }

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter.placeCall "
                            + gwCall + ", "
                            + call
                            + ", from=DN" + gwCall.getCampaignCallerID()
                            + ", toDN=" + gwCall.getContactNumToDial()
                            + ", map.size=" + calls.size());
        }

        final CallListener listener = new SIPAdapterCallListenerImpl(this, gwCall);
        call.setCallListener(listener);
        final int custRNATimeout = gwCall.getCustRNATimeout();

        // The thread is given custRNATimeout, which the debug line below reports in milliseconds,
        // and is started before the call is dialed, so its timing covers the whole dialing period.
        final GWCallStateMonitorThread callStateMonitorThread = new GWCallStateMonitorThread(
                        custRNATimeout, gwCall);

        callStateMonitorThread.start();
        gwCall.setCallStateMonitorThread(callStateMonitorThread);

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter.placeCall - started GWCallStateMonitorThread for dlcID: "
                    + gwCall.getDlcID() + " with timeout value = " + custRNATimeout + " ms");
        }

        call.placeCall(gwCall.getCampaignCallerID(), gwCall.getContactNumToDial());
    }

    void disconnect(final OutboundDisconnectGWCallReqMsg msg) {

        if (msg == null) {
            throw new NullPointerException("illegal null msg");
        }

        final GWCall key = msg.getGWCall();
        // Removing first means the later onDisconnected callback finds no mapping and gets null
        // back; a second disconnect for the same key only logs GWCALL_NOT_FOUND.
        final Call call = removeCall(key);
        if (call == null) {
            log.log("GWCALL_NOT_FOUND", new Object[] {key});
        } else {
            if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
                log.debug("SIPAdapter.disconnect "
                                + key + ", "
                                + call);
            }
            call.disconnect();
        }
    }

    void transfer(final OutboundTransferGWCallReqMsg msg) {

        if (msg == null) {
            throw new NullPointerException("illegal null msg");
        }

        final String transferDN = msg.getAgentDN();
        final GWCall key = msg.getGWCall();
        // A plain get, not a remove: the mapping survives the transfer and is dropped only when
        // the listener later reports failure or disconnection.
        final Call call = calls.get(key);

        if (call == null) {

            if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
                log.debug("SIPAdapter.transfer "
                                + "GWCall: " + key + ": "
                                + "CALL NOT FOUND. Not transferring to "
                                + "transferDN=" + transferDN);
            }
            return;
        }

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter.transfer "
                            + key + ", " + call + ", "
                            + "transferDN=" + transferDN);
        }

        // The flag is set before the transfer request is issued, so it is already set by the time
        // a transfer result comes back.
        key.setTransferToCUCMInitiated(true);
        call.transfer(transferDN);
    }

    /**
     * Shared by disconnect and the listener callbacks; since the map remove is atomic, only one
     * caller gets the Call and the rest get null.
     */
    Call removeCall(final GWCall key) {

        if (key == null) {

            throw new NullPointerException("illegal null key");
        }

        final Call call = calls.remove(key);

        if (call != null) {

            // Optimization
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("SIPAdapter.removeCall "
                                + key + ", "
                                + call + ", "
                                + "map.size=" + calls.size());
            }
        }
        return call;
    }

    Log getLog() {
        return log;
    }

    /**
     * Passes new settings straight to the gateway; unlike init, it registers no log services.
     */
    public static void modify(final OutboundSIPGatewayConfig obSIPGatewayConfig) {
        if (obSIPGatewayConfig == null) {
            throw new NullPointerException("Invalid NULL config object argument.");
        }

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapter modify: " + obSIPGatewayConfig);
        }

        gw.modify(obSIPGatewayConfig);
    }

    public static int getMaxTermToneAnalysis() {
        // Returned unchanged when the gateway has no Configuration yet or that configuration has
        // no CPA section.
        int maxTermTonePeriod = 15000;
        final Configuration config;

        config = gw.getConfiguration();
        if (config != null) {
            final CPAConfiguration cpaConfig = config.getCPAConfiguration();
            if (cpaConfig != null) {
                maxTermTonePeriod = cpaConfig.getMaxTermToneAnalysis();
            }
        } /* in case config is not set */
        return maxTermTonePeriod;
    }

}  // class SIPAdapter
