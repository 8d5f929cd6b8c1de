/*
 * Receives gateway call events for one GWCall and turns each into a message posted to the dialer
 * listener queue of the outbound subsystem. An instance is bound to the adapter and the key it was
 * created with, so every message carries that same GWCall along with the Call the gateway reports.
 * Failure and disconnection are the two final events: after posting them the listener removes the
 * key's mapping from the adapter. Ringing, CPA status and transfer results leave the mapping in
 * place.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundDisconnectGWCallStatusMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundTransferGWCallRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateGWCallStatusMsg;
import com.cisco.wf.subsystems.outbound.sip.CPAStatus;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.outbound.sip.CallControlStatusCode;
import com.cisco.wf.subsystems.outbound.sip.CallListener;

public class SIPAdapterCallListenerImpl implements CallListener {

    private final SIPAdapter adapter;
    private final GWCall gwCall;
    private final Log log;

    /**
     * Throws so that no instance or subclass can exist without an adapter and a key.
     */
    protected SIPAdapterCallListenerImpl() {

        throw new IllegalStateException("invalid constructor");
    }

    SIPAdapterCallListenerImpl(final SIPAdapter adapter, final GWCall key) {

        super();

        // Both arguments are checked at construction, so the callbacks never need null checks on
        // adapter or gwCall.
        if (adapter == null) {
            throw new NullPointerException("illegal null adapter");
        }
        this.adapter = adapter;

        if (key == null) {
            throw new NullPointerException("illegal null key");
        }
        this.gwCall = key;

        // The adapter's log is reused, so listener output lands in the same log as the adapter's
        // own.
        log = adapter.getLog();
    }

    public void onRinging(final Call call) {

        // Ringing and connection completion both produce a place response; only the status code,
        // RINGING here and OK below, tells them apart.
        final OutboundPlaceGWCallRespMsg msg = new OutboundPlaceGWCallRespMsg(
                gwCall, call, CallControlStatusCode.RINGING);

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onRinging post " + msg);
        }

        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
    }

    public void onConnectionCompleted(final Call call) {

        final OutboundPlaceGWCallRespMsg msg = new OutboundPlaceGWCallRespMsg(
                gwCall, call, CallControlStatusCode.OK);

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onConnectionCompleted post " + msg);
        }

        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
    }

    public void onConnectionFailed(final Call call, final CallControlStatusCode status) {
        final OutboundPlaceGWCallRespMsg msg = new OutboundPlaceGWCallRespMsg(
                gwCall, call, status);
        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onConnectionFailed post " + msg);
        }
        // The message is posted before the mapping is removed, so the failure still reaches the
        // queue even if the removal finds nothing.
        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
        adapter.removeCall(gwCall);
    }

    public void onCPAStatus(final Call call, final CPAStatus cpaStatus) {

        final OutboundUpdateGWCallStatusMsg msg = new OutboundUpdateGWCallStatusMsg(
                gwCall, call, cpaStatus);

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onCPAStatus post " + msg);
        }

        // CPA results are progress updates and leave the mapping in place, so a later transfer or
        // disconnect can still find the Call.
        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
    }

    public void onDisconnected(final Call call, final CallControlStatusCode status) {

        final OutboundDisconnectGWCallStatusMsg msg = new OutboundDisconnectGWCallStatusMsg(
                gwCall, call, status);


        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onDisconnected post " + msg);
        }

        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
        // The removal returns null when disconnect in SIPAdapter has already taken the mapping
        // out.
        adapter.removeCall(gwCall);
    }

    public void onTransferResult(final Call call, final CallControlStatusCode status) {

        final OutboundTransferGWCallRespMsg msg = new OutboundTransferGWCallRespMsg(
                gwCall, call, status);

        if (log.isEnabled(LogLevels.DEBUG)) { // Optimization
            log.debug("SIPAdapterCallListenerImpl.onTransferResult post " + msg);
        }

        // A transfer result removes nothing; the mapping stays until the gateway reports
        // disconnection.
        SubsystemOutbound.instance().getDialerListenerMsgQ().post(msg);
    }
}
