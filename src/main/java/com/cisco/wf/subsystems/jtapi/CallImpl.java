/*
 * Tracks one telephony call through a numbered lifecycle: creation or arrival on a route,
 * association with a port, acceptance, attribution, answer and diversion, ending in one of the
 * final indexes 3, 7, 8, 9 or 11. Each package-private event method such as received(),
 * associated(), accepted() or abandoned() first checks stateIndex, so an event that arrives in the
 * wrong state is logged or ignored rather than applied. The methods rejecting(), aborting(),
 * transferring() and disconnecting() only record an intent, and abandoned() later turns the call's
 * drop into the matching final transition. Each of rejected(), aborted(), disconnected(),
 * transferred() and abandoned() frees the port, posts CallMessageEnded to the port's in-call
 * observer, resets that observer and removes or re-adds the session mapping. All event methods
 * take the monitor in lock first and then the call's own monitor; lock starts as the call and
 * becomes the port once the call is associated.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallEvent;
import com.cisco.channel.Channel;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.session.Session;

import javax.telephony.Address;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.callcontrol.CallControlConnection;

public class CallImpl extends JTAPICallContact implements CallStateIndex {
    /**
     * Port group this call belongs to; it supplies the log, the clock daemon for the accept timer,
     * the delayed port recovery and the invalidCalls list used by finalize().
     */
    private final TAPIPortGroup tapiPortGroup;
    /**
     * Outer monitor for every event method, always taken before the call's own monitor. It is the
     * call itself until associated() replaces it with the port, after which events for this call
     * are serialized with any other code holding the port's monitor.
     */
    private Object lock; // can be changed by associated()
    /**
     * Handle of the pending accept timer from clockDaemon.executeAfterDelay, or null when none is
     * pending. accepted(), rejected(), recover(true), abandoned() in index 1, terminate() and
     * abort() cancel it and null it, and the timer callback nulls it itself when it fires.
     */
    private Object timerId = null;
    /**
     * Lifecycle index. created() sets 2, received() 1, accepted() 4, attributed() 5, answered() 6,
     * diverted() 10; the final indexes are rejected 3, transferred 7, disconnected 8, abandoned 9
     * and aborted 11, and setState() never moves the index off a final value.
     */
    int stateIndex = 0;
    /**
     * Pending abort reason set by aborting(); while non-null, disconnected(), transferred() and
     * abandoned() all end the call through aborted() instead of their own transition.
     */
    private Throwable aborting = null;
    /**
     * Number of an in-progress transfer set by transferring(); when the call then drops,
     * disconnected() or abandoned() completes it through transferred() with this number.
     */
    String transferring = null;
    /**
     * True once disconnecting() has recorded a treatment; abandoned() then completes the drop
     * through disconnected(). The abort and transfer methods clear it so those outcomes take
     * precedence.
     */
    private boolean disconnecting = false;
    /**
     * Reject reason recorded by rejecting(), or -1 for none; abandoned() routes to rejected() with
     * this reason when it is set, and rejected() resets it to -1.
     */
    private int rejecting = -1;
    /**
     * Treatment recorded by the first disconnecting() call and passed into DisconnectedImpl by
     * disconnected(), which then resets it to 0.
     */
    private int treatment = 0;
    TAPIPortGroup.Route route = null;
    /**
     * Port the call is bound to; null until associated(). Most final transitions dereference it
     * without a check, so they rely on association having happened.
     */
    private TAPIPortGroup.Port port = null;
    CiscoCall ciscoCall = null;
    /**
     * Route point connection given to associated(); terminate() rejects it when the port has no
     * in-call observer to disconnect through.
     */
    CallControlConnection routeConnection = null;
    CiscoCallID[] sessionMapIDs = null;
    /**
     * User the call is being handed to. While set, transfer events carry it instead of the number
     * and a completed transfer becomes ConnectedImpl instead of TransferredImpl; transferFailed()
     * clears it.
     */
    private com.cisco.user.User resource = null;
    /**
     * Dialed address behind getCalledNumber(); received() sets it for inbound calls and
     * setCalledAndCallingNumber() sets it from the CiscoCall's called address for outbound calls.
     */
    private javax.telephony.Address dialedAddress = null;
    /**
     * Name taken by setDialedNumber(); it is kept apart from dialedAddress and only read by
     * getDialedNumber().
     */
    private String dialedNumber = null;
    private javax.telephony.Address lastRedirectedAddress = null;
    /**
     * Arrival type derived from the connection reason: created() stores 8 for reason 99 and 1
     * otherwise, and received() maps reasons 1 through 6 to 2 through 7.
     */
    int arrivalType = 1;
    /**
     * Application data set by attributed() or diverted(); finalize() disposes of it for outbound
     * calls only.
     */
    private ApplicationData appData = null;

    /**
     * stores the amount of time it took to get an idle channel.
     */
    private long getIdleChannelTime = 0;
    
    /**
     * stores the amount of time taken to select a route.
     */
    private long selectRouteTime = 0;
    
    /**
     * stores the amount of time taken to redirect the connection.
     */
    private long connRedirectTime = 0;

    /**
     * flag to indicate if the connection was already offered for this call.
     */
    private boolean connOfferedAlready = false;
    
    /**
     * stores the time measured after the connection redirect.
     */
    long afterRedirectTimer = 0;
    
    /**
     * stores the amount of time until the connection is offered.
     */
    long connOfferedTime = 0;

    /**
     * stores the amount of time taken to accept a call.
     */
    private long connAcceptTime = 0;

    /**
     * stores the time measured after the call accept.
     */
    long afterAcceptTimer = 0;
    
    /**
     * stores the amount of time until the connection starts ringing.
     */
    long connRingingTime = 0;
    
    /**
     * stores the amount of time taken to answer the call.
     */
    private long termConnAnswerTime = 0;

    /**
     * flag to see if we are waiting for the connection to be created.
     */
    private boolean waitingForConnCreated = false;

    public boolean isWaitingForConnCreated() {
        return waitingForConnCreated;
    }

    public void setWaitingForConnCreated(boolean waitingForConnCreated) {
        this.waitingForConnCreated = waitingForConnCreated;
    }
    
    /**
     * flag to see if we are waiting for the terminal connection to be created.
     */
    private boolean waitingForTermConnCreated = false;

    public boolean isWaitingForTermConnCreated() {
        return waitingForTermConnCreated;
    }

    public void setWaitingForTermConnCreated(boolean waitingForTermConnCreated) {
        this.waitingForTermConnCreated = waitingForTermConnCreated;
    }

    /**
     * Each constructor sets lock to the call itself, so events before association synchronize
     * twice on the same monitor, which Java allows because monitors are reentrant.
     */
    protected CallImpl(TAPIPortGroup tapiPortGroup, Object implId) {
        super(implId);
        this.tapiPortGroup = tapiPortGroup;
        lock = this;
    }

    protected CallImpl(TAPIPortGroup tapiPortGroup, Object implId, Application app) {
        super(implId, app);
        this.tapiPortGroup = tapiPortGroup;
        lock = this;
    }

    protected CallImpl(TAPIPortGroup tapiPortGroup, Object implId, ApplicationTask appTask) {
        super(implId, appTask);
        this.tapiPortGroup = tapiPortGroup;
        lock = this;
    }

    /**
     * Returns the inbound dialed address, or the outbound called address once accepted() has run;
     * null before either.
     */
    final javax.telephony.Address getDialedAddress() {
        return dialedAddress;
    }

    protected void setCiscoCall(CiscoCall ciscoCall) {
        this.ciscoCall = ciscoCall;
    }

    /**
     * Replaces the calling number with the name of the CiscoCall's current calling address and
     * keeps the old value when that address is null. ciscoCall must already be set, since it is
     * read without a check.
     */
    protected void updateCallingNumber() {
        javax.telephony.Address addr = ciscoCall.getCurrentCallingAddress();
        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
            if (addr != null) {
                tapiPortGroup.jtapiLog.debug().append("CallID:").append(getId()).append(" MediaId:").append(getImplId()).append(", changing the calling num from ").append(getCallingNumber()).append(" to ").append(addr.getName()).flush();
            } else {
                tapiPortGroup.jtapiLog.debug().append("CallID:").append(getId()).append(" MediaId:").append(getImplId()).append(", unable to get currentCallingParty from JTAPI.").append(" Keeping calling num at ").append(getCallingNumber()).flush();
            }
        }
        if (addr != null) {
            setCallingNumber(addr.getName());
        }
    }

    protected void setGlobalId(Object implId) {
        setImplId(implId);
    }

    protected void setResource(com.cisco.user.User resource) {
        this.resource = resource;
    }

    protected com.cisco.user.User getResource() {
        return resource;
    }

    /**
     * Adds the mapping from this call's implementation id back into its session when the session
     * exists and is active. A failed add is only logged, and the method does not throw.
     */
    private synchronized void reAddSessionMapping() {
        Session finalSession = getSession();
        if (finalSession != null && finalSession.isActive()) {
            try {
                // The second argument is passed through to the session unchanged.
                finalSession.addMapping(getImplId(), 180000);
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("CallID:" + getId() + " MediaId:" + getImplId() + " is (re)added to call session mapping in " + finalSession);
                }
            } catch (com.cisco.session.IllegalSessionStateException e) {
                tapiPortGroup.jtapiLog.log("ADD_SESSION_MAP_FAIL", new Object[] { ciscoCall.getCallID(), Long.valueOf(finalSession.getId()), e });
            }
        }
    }

    /**
     * Removes the session mapping for inbound calls and for calls still in INITIATED. An outbound
     * call past INITIATED keeps its mapping, which is re-added instead. Returns the session's
     * result, false when the session is missing or inactive or the removal throws, and true on the
     * outbound keep path.
     */
    synchronized boolean removeSessionMapping() {
        if (isInbound() || getState() == INITIATED) {
            Session finalSession = getSession();
            boolean retVal = false;
            if (finalSession != null && finalSession.isActive()) {
                try {
                    // Removal is keyed by the CiscoCall's call id, while reAddSessionMapping()
                    // adds by the implementation id.
                    retVal = finalSession.removeMapping(ciscoCall.getCallID());
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("CallID:" + getId() + " MediaId:" + ciscoCall.getCallID() + " is removed from call session mapping in " + finalSession + ", result:" + retVal);
                    }
                } catch (com.cisco.session.IllegalSessionStateException e) {
                    retVal = false;
                    tapiPortGroup.jtapiLog.log("REMOVE_SESSION_MAP_FAIL", new Object[] { ciscoCall.getCallID(), Long.valueOf(finalSession.getId()), e });
                }
            } else if (finalSession == null) {
                String errMsg = "getSession() returns null from " + this;
                // A null session is logged, and an inactive session is skipped without logging;
                // both return false.
                tapiPortGroup.jtapiLog.log("REMOVE_SESSION_MAP_FAIL", new Object[] { ciscoCall.getCallID(), null, errMsg });
            }
            return retVal;
        } else {
            // Call is outbound and past the INITIATED state, keep the session mapping
            reAddSessionMapping();
            return true;
        }
    }

    private void pegCallCounters() {
    }

    private void pegSessionCounters() {
    }

    private void pegSessionDivertedCounters() {
    }

    /**
     Called after the call is created.
     */
    final void created(CiscoCall ciscoCall, int connectionReason) {
        // Records the CiscoCall and moves to index 2 without touching the contact state, because
        // setState() is called with a null state. Example: connectionReason 99 gives arrivalType
        // 8, and any other value gives 1.
        synchronized (lock) {
            synchronized (this) {
                setState(null, 2);
                setCiscoCall(ciscoCall);
                switch (connectionReason) {
                    case 99:
                        arrivalType = 8;
                        break;
                    default:
                        arrivalType = 1;
                }
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.created() " + this);
                }
            }
        }
    }

    /**
     Called after the inbound call is received.
     */
    final void received(CiscoCall ciscoCall, String callingAddress, javax.telephony.Address dialedAddress, javax.telephony.Address lastRedirectedAddress, int connectionReason, TAPIPortGroup.Route route) {
        // Stores the route, the dialed and last-redirected addresses and the CiscoCall, moves to
        // RECEIVED with index 1, and sets the calling number subject to the caller's presentation
        // indicator.
        synchronized (lock) {
            synchronized (this) {
                this.route = route;
                this.dialedAddress = dialedAddress;
                this.lastRedirectedAddress = lastRedirectedAddress;
                // set arrival type
                switch (connectionReason) {
                    case 1:
                        arrivalType = 2;
                        break;
                    case 2:
                        arrivalType = 3;
                        break;
                    case 3:
                        arrivalType = 4;
                        break;
                    case 4:
                        arrivalType = 5;
                        break;
                    case 5:
                        arrivalType = 6;
                        break;
                    case 6:
                        arrivalType = 7;
                        break;
                    default:
                        arrivalType = 1;
                        break;
                }
                // The state change comes before setCiscoCall(), so the calling-number logic below
                // reads the CiscoCall just stored.
                setState(RECEIVED, 1);
                setCiscoCall(ciscoCall);
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append("CallID:").append(getId()).append(" ciscoCall.getCallingAddressPI() = ").append(ciscoCall.getCallingAddressPI());
                }
                // With no explicit calling address, the CiscoCall's own calling address is used
                // when presentation is allowed; a null address then leaves the calling number
                // unchanged.
                if (ciscoCall != null && callingAddress == null) {
                    if (ciscoCall.getCallingAddressPI()) {
                        javax.telephony.Address addr = ciscoCall.getCallingAddress();
                        if (addr != null) {
                            setCallingNumber(addr.getName());
                        }
                    } else {
                        setCallingNumber(""); // privacy impaired
                    }
                } else if (callingAddress != null) {
                    if (ciscoCall.getCallingAddressPI()) {
                        setCallingNumber(callingAddress);
                    } else {
                        setCallingNumber(""); // privacy impaired
                    }
                }
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.received() " + this);
                }
            }
        }
    }

    /**
     Called after the outbound/inbound call is associated to a port.
     */
    final void associated(TAPIPortGroup.Route route, TAPIPortGroup.Port port, CallControlConnection conn) {
        // Binds the call to its route, port and route connection and arms the accept timer. This
        // only happens while the call is RECEIVED or INITIATED, so an association arriving after
        // acceptance or a final state is ignored.
        synchronized (lock) {
            synchronized (this) {
                if (getState() == RECEIVED || getState() == INITIATED) {
                    // RECEIVED - inbound call, INITIATED - outbound call
                    lock = port;
                    this.route = route;
                    this.port = port;
                    this.routeConnection = conn;
                    // The accept timer fires after SubsystemJTAPI.callAcceptDelay unless a later
                    // transition cancels it through timerId; on expiry it logs diagnostics and
                    // asks the port to recover.
                    timerId = TAPIPortGroup.clockDaemon.executeAfterDelay("ACCEPT", SubsystemJTAPI.callAcceptDelay, new Runnable() {
                        public void run() {
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                tapiPortGroup.jtapiLog.debug("Call accept timer expired, " + CallImpl.this);
                                // Logs each connection currently on the port's address, which
                                // shows what the port held when acceptance did not arrive in time.
                                javax.telephony.Connection[] conns = port.address.getConnections();
                                if (conns != null) {
                                    tapiPortGroup.jtapiLog.debug(port.toShortString() + " has " + conns.length + " connection");
                                    for (int i = 0; i < conns.length; i++) {
                                        tapiPortGroup.jtapiLog.debug(" Conn[" + i + "]: " + conns[i].toString());
                                    }
                                } else {
                                    tapiPortGroup.jtapiLog.debug(port.toShortString() + " has 0 connection");
                                }
                            }
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG5)) {
                                long selRouteTime = getSelectRouteTime();
                                long redirectTime = getConnRedirectTime();
                                long acceptTime = getConnAcceptTime();
                                // Logs the five measured phases and their sum. For example,
                                // selectRoute 2500, redirect 100, offered 50, accept 30 and
                                // ringing 20 log a total of 2700 with the suffix noting
                                // selectRoute over 2200 ms.
                                tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG5).append("CallID:").append(getId()).append(" MediaId:").append(getImplId()).append(", call accept timer expired,").append("[selectRoute:").append(selRouteTime).append("]+[conn.redirect:").append(redirectTime).append("]+[offered:").append(connOfferedTime).append("]+[conn.accept:").append(acceptTime).append("]+[ringing:").append(connRingingTime).append("]=").append(selRouteTime + redirectTime + connOfferedTime + acceptTime + connRingingTime).append(selRouteTime > 2200 ? " ms, selectRoute over 2200 ms" : " ms").flush();
                            }

                            // Clearing timerId before recovery means a later recover(true) sees no
                            // timer with lock equal to port, which it reports as reason 16, accept
                            // timer expired.
                            timerId = null;
                            try {
                                port.safeRecover(true);
                            } catch (InterruptedException e) {
                                tapiPortGroup.jtapiLog.log("RECOVERY_INTERRUPTED", new Object[] { port.getNumberStr(), e });
                                // If safe recovery is interrupted, the port is recovered through
                                // recover(true) after the interruption is logged.
                                port.recover(true);
                            }
                        }
                    });
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.associated() " + this);
                    }
                }
            }
        }
    }

    /**
     Called after the inbound call is attributed to an user.
     */
    final void attributed(ApplicationTask task, ApplicationData appData) {
        // Attribution to a user only applies to an accepted call (index 4) and moves it to index
        // 5; the application data is stored only in that case.
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 4) {
                    this.appData = appData;
                    setState(null, 5);
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.attributed() " + this);
                    }
                }
            }
        }
    }

    /**
     Called after a reference call is established to an user.
     */
    final void diverted(ApplicationTask task, ApplicationData appData) {
        // Diversion applies from index 6 and again from 10, so a call can be diverted repeatedly;
        // each time appData is replaced with the latest value.
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 6 || stateIndex == 10) {
                    setState(null, 10);
                    pegSessionCounters();
                    this.appData = appData;
                    pegSessionDivertedCounters();
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.diverted() " + this);
                    }
                    pegCallCounters();
                }
            }
        }
    }

    /**
     Recovers the call; when forced, rejects a call that is still received or initiated.
     */
    final boolean recover(boolean force) {
        // Forced recovery applies only to calls still RECEIVED or INITIATED, which it rejects;
        // unforced recovery applies only to calls past those states, which it aborts with reason
        // 7. Returns false when the call's state does not match the mode.
        synchronized (lock) {
            synchronized (this) {
                if (force) {
                    if (getState() != RECEIVED && getState() != INITIATED) {
                        // RECEIVED - inbound call, INITIATED - outbound call
                        return false; // not applicable
                    }
                    int reason = 0;
                    // No pending timer while lock has become the port means the call was
                    // associated and the accept timer has already fired, so reason 16 is used. Any
                    // other case, such as a failed route point redirect or a still-pending timer,
                    // uses reason 18 and cancels the timer.
                    if (timerId == null && lock == port) {
                        tapiPortGroup.jtapiLog.log("REJECT_CALL", new Object[] { Integer.valueOf(getId()), getImplId(), "accept timer expired" });
                        reason = 16;
                    } else {
                        tapiPortGroup.jtapiLog.log("REJECT_CALL", new Object[] { Integer.valueOf(getId()), getImplId(), "route point redirect failed or cti accept timer expired" });
                        if (timerId != null) {
                            TAPIPortGroup.clockDaemon.cancel(timerId);
                            timerId = null;
                        }
                        reason = 18;
                    }
                    // Clears the observer's transfer and conference flags and gives the port back
                    // to the route before rejecting, so the port can be offered again.
                    if (port != null) {
                        if (port.inCallObs != null) {
                            port.inCallObs.cleanUpCall();
                            port.inCallObs.transferStart = false;
                            port.inCallObs.conferenceStart = false;
                        }
                        // Releases the port only when the route still holds it active, which
                        // avoids releasing a port the route has already freed.
                        if (route != null && route.isActiveFor(port)) {
                            route.release(port);
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                tapiPortGroup.jtapiLog.debug().append("CallID:").append(getId()).append(" MediaId:").append(ciscoCall != null ? ciscoCall.getCallID().toString() : "?").append(", released ").append(port).append(" from ").append(route.getNumberStr()).flush();
                            }
                        }
                    }

                    // rejected() rechecks the state under the same monitors, which are reentrant
                    // here, and completes index 3.
                    rejected(reason);
                    return true;
                } else { // !force
                    // Unforced recovery leaves calls that are still being set up to the forced
                    // path.
                    if (getState() == RECEIVED || getState() == INITIATED) {
                        // RECEIVED - inbound call, INITIATED - outbound call
                        return false; // not applicable
                    }

                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "call.recover(false) " + this);
                    }
                    if (port != null && port.inCallObs != null) {
                        port.inCallObs.cleanUpCall();
                        port.inCallObs.transferStart = false;
                        port.inCallObs.conferenceStart = false;
                    }
                    // aborted() only acts in indexes 2, 4, 5, 6 and 10; from any other index it
                    // just logs, yet this method still returns true.
                    aborted(7);
                    return true;
                }
            }
        }
    }

    /**
     Called when the terminating endpoint starts dropping the inbound call.
     */
    final void rejecting(int reason) {
        // Records the reason a setup-stage call is being rejected so that abandoned() can finish
        // it as rejected when the call drops; outside RECEIVED or INITIATED the reason is
        // discarded.
        synchronized (lock) {
            synchronized (this) {
                if (getState() == RECEIVED || getState() == INITIATED) {
                    // RECEIVED - inbound call, INITIATED - outbound call
                    rejecting = reason;
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.rejecting(" + Contact.Reason.toString(reason) + ") " + this);
                    }
                }
            }
        }
    }

    /**
     Called after the terminating endpoint drops the inbound call.
     */
    final void rejected(int reason) {
        // Final transition to index 3 for a call still RECEIVED or INITIATED: cancels the accept
        // timer, removes the session mapping, frees the port and tells its observer the call
        // ended. Unlike the other final paths, it tolerates a null port or observer.
        synchronized (lock) {
            synchronized (this) {
                if (getState() != RECEIVED && getState() != INITIATED) {
                    // RECEIVED - inbound call, INITIATED - outbound call
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", rejected() when in " + getState().getName());
                    }
                    return;
                }
                if (timerId != null) {
                    TAPIPortGroup.clockDaemon.cancel(timerId);
                    timerId = null;
                }
                // The mapping is removed before the state changes because removeSessionMapping()
                // decides by getState() whether the call is still INITIATED.
                removeSessionMapping();
                setState(new CallContact.RejectedImpl(reason), 3);
                if (port != null) {
                    port.assign(null);
                    if (port.inCallObs != null) {
                        port.inCallObs.msgq.post(new CallMessageEnded(this));
                    }
                }

                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug().append("Call.rejected(").append(Contact.Reason.toString(reason)).append(") ").append(this).flush();
                } else if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append("Call.rejected(").append(Contact.Reason.toString(reason)).append(") ").append(this).flush();
                }
                // Clears the recorded reject reason so a later abandoned() does not route to
                // rejected() again; by then the final index blocks it anyway.
                rejecting = -1;
                if (port != null)
                    port.resetInCallObserver();
            }
        }
    }

    /**
     Called after the originating/requesting/inbound endpoint terminates the call.
     */
    final void aborting(int reason) {
        // Records an abort reason in indexes 2, 4, 5, 6 and 10 and passes it to the port. Clearing
        // transferring and disconnecting makes the next drop end as aborted rather than
        // transferred or disconnected.
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.aborting(" + Contact.Reason.toString(reason) + ") " + this);
                    }
                    // The numeric reason is wrapped in an ApplicationException carrying the
                    // reason's text, so both overloads store a Throwable in aborting.
                    ApplicationException eReason = new ApplicationException(Contact.Reason.toString(reason));
                    // port is dereferenced without a check, and an ApplicationException from the
                    // port is swallowed so the reason is still recorded.
                    try {
                        port.aborting(eReason);
                    } catch (ApplicationException e) {
                    }
                    aborting = eReason;
                    transferring = null;
                    disconnecting = false;
                }
            }
        }
    }

    /**
     Called after the originating/requesting/inbound endpoint terminates the call by EXCEPTION.
     */
    final void aborting(Throwable reason) {
        // Same as the numeric overload but stores the given Throwable itself, which abort() passes
        // in as the application's exception.
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.aborting(" + reason + ") " + this);
                    }
                    try {
                        port.aborting(reason);
                    } catch (ApplicationException e) {
                    }
                    aborting = reason;
                    transferring = null;
                    disconnecting = false;
                }
            }
        }
    }

    /**
     * Final transition to index 11. It re-adds the session mapping instead of removing it, frees
     * the port, posts CallMessageEnded and resets the observer. recover(false) calls it with a
     * numeric reason.
     */
    private final void aborted(int reason) {
        synchronized (lock) {
            synchronized (this) {
                // can only abort a call while it is ASSOCIATED, CREATED, ATTRIBUTED,
                // CONNECTED or DIVERTED
                if (stateIndex != 4 && stateIndex != 5 && stateIndex != 6 && stateIndex != 10 && stateIndex != 2) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", aborted() when in " + STRING_STATE_IDX[stateIndex]);
                    }
                    return;
                }
                transferring = null;
                disconnecting = false;
                // The mapping is re-added before the state changes, so removeSessionMapping-style
                // checks on getState() still see the pre-abort state.
                reAddSessionMapping();
                setState(new CallContact.AbortedImpl(reason), 11);
                // Clears the recorded abort so later checks of aborting no longer treat the call
                // as pending abort.
                aborting = null;
                port.assign(null);
                port.inCallObs.msgq.post(new CallMessageEnded(this));
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.aborted(" + Contact.Reason.toString(reason) + ") " + this);
                }
                port.resetInCallObserver();
            }
        }
    }

    /**
     * Throwable variant reached from disconnected(), transferred() and abandoned() with the
     * recorded aborting value. That value can be null when only isAborting() triggered the path,
     * which the debug message allows for.
     */
    private final void aborted(Throwable reason) {
        synchronized (lock) {
            synchronized (this) {
                // can only abort a call while it is ASSOCIATED, CREATED, ATTRIBUTED,
                // CONNECTED or DIVERTED
                if (stateIndex != 4 && stateIndex != 5 && stateIndex != 6 && stateIndex != 10 && stateIndex != 2) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", aborted() when in " + STRING_STATE_IDX[stateIndex]);
                    }
                    return;
                }
                transferring = null;
                disconnecting = false;
                reAddSessionMapping();
                setState(new CallContact.AbortedImpl(reason), 11);
                aborting = null;
                port.assign(null);
                port.inCallObs.msgq.post(new CallMessageEnded(this));
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.aborted(" + (reason != null ? reason.toString() : "") + ") " + this);
                }
                port.resetInCallObserver();
            }
        }
    }

    /**
     * Records that the call is being disconnected with the given treatment. Only the first call in
     * indexes 4, 5, 6 or 10 counts, so a repeat cannot overwrite the treatment before
     * disconnected() uses it.
     */
    final void disconnecting(int treatment) {
        synchronized (lock) {
            synchronized (this) {
                if ((stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10) && !disconnecting) {
                    disconnecting = true;
                    this.treatment = treatment;
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.disconnecting(" + CallContact.Treatment.toString(treatment) + ") " + this);
                    }
                }
            }
        }
    }

    /**
     * Reached only from abandoned() when disconnecting is set. A recorded or inherited abort turns
     * it into aborted(), a recorded transfer into transferred(); otherwise it ends in index 8 with
     * the recorded treatment.
     */
    private final void disconnected() {
        synchronized (lock) {
            synchronized (this) {
                // can only disconnect a call while it is ASSOCIATED, ATTRIBUTED,
                // CONNECTED or DIVERTED
                if (stateIndex != 4 && stateIndex != 5 && stateIndex != 6 && stateIndex != 10) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", disconnected() when in " + STRING_STATE_IDX[stateIndex]);
                    }
                    return;
                }
                if (aborting != null || isAborting()) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.disconnected() - aborting " + this);
                    }
                    aborted(aborting);
                    return;
                } else if (transferring != null) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.disconnected() - transferring " + this);
                    }
                    transferred(transferring);
                    return;
                }
                // The mapping is removed before setState(), because removeSessionMapping() reads
                // getState() to tell a still-INITIATED outbound call apart.
                removeSessionMapping();
                setState(new CallContact.DisconnectedImpl(treatment), 8);
                port.assign(null);
                port.inCallObs.msgq.post(new CallMessageEnded(this));
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.disconnected() " + (disconnecting ? "- disconnecting " : "") + this);
                }
                disconnecting = false;
                // Resets the treatment so values from this disconnect never leak into later
                // reporting.
                treatment = 0;
                port.resetInCallObserver();
            }
        }
    }

    /**
     * Announces that a transfer has started by posting event 4099 with the target user, but only
     * when a user is set and no abort is pending; number is used only for logging.
     */
    final void transferStarted(String number) {
        synchronized (lock) {
            synchronized (this) {
                // transfer/conference is allowed in state ASSOCIATED,
                // ATTRIBUTED, CONNECTED or DIVERTED
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10) {
                    if (aborting != null || isAborting()) {
                        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                            tapiPortGroup.jtapiLog.debug("Call.transferStarted(" + number + ") - aborting " + this);
                        }
                        return;
                    }
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.transferStarted(" + number + ") " + this);
                    }
                    if (resource != null) {
                        postEvent(new CallEvent(this, 4099, resource));
                    }
                }
            }
        }
    }

    /**
     * Announces that the transfer target answered. It clears disconnecting so the transfer is not
     * treated as a plain disconnect, and posts event 4101 with the user or event 8194 with the
     * number.
     */
    final void transferAnswered(String number) {
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10) {
                    // transfer/conference is allowed in state
                    // ASSOCIATED, ATTRIBUTED, CONNECTED or DIVERTED
                    if (aborting != null || isAborting()) {
                        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                            tapiPortGroup.jtapiLog.debug("Call.transferAnswered(" + number + ") - aborting " + this);
                        }
                        return;
                    } else {
                        disconnecting = false;
                    }
                    // A recorded transfer to a different number is dropped. For example, with
                    // transferring "2001" and an answer from "2002", transferring becomes null and
                    // a later drop ends as disconnected or abandoned rather than transferred.
                    if (transferring != null && !transferring.equals(number)) {
                        // transfer number is not consistent
                        transferring = null;
                    }

                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        if (transferring == null) {
                            tapiPortGroup.jtapiLog.debug("Call.transferAnswered(" + number + ") " + this);
                        } else {
                            tapiPortGroup.jtapiLog.debug("Call.transferAnswered(" + number + ") - transferring " + this);
                        }
                    }
                    if (resource != null) {
                        postEvent(new CallEvent(this, 4101, resource));
                    } else {
                        postEvent(new CallEvent(this, 8194, number));
                    }
                }
            }
        }
    }

    /**
     * Records the number the call is being transferred to so that its drop completes as
     * transferred(); the last call wins, and it also cancels any recorded disconnect.
     */
    final void transferring(String number) {
        synchronized (lock) {
            synchronized (this) {
                // transfer/conference is allowed in state ASSOCIATED,
                // ATTRIBUTED, CONNECTED or DIVERTED
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10) {
                    disconnecting = false;
                    transferring = number;
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.transferring(" + number + ") " + this);
                    }
                }
            }
        }
    }

    /**
     * Final transition to index 7, reached from disconnected() or abandoned() with the recorded
     * number. A pending abort wins and ends in aborted() instead.
     */
    private final void transferred(String number) {
        synchronized (lock) {
            synchronized (this) {
                // can only complete a transfer while the call is ASSOCIATED, ATTRIBUTED,
                // CONNECTED or DIVERTED
                if (stateIndex != 4 && stateIndex != 5 && stateIndex != 6 && stateIndex != 10) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", transferred() when in " + STRING_STATE_IDX[stateIndex]);
                    }
                    return;
                }
                if (aborting != null || isAborting()) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.transferred(" + number + ") - aborting " + this);
                    }
                    aborted(aborting);
                    return;
                }
                disconnecting = false;
                reAddSessionMapping();
                // With a target user set, the final state is ConnectedImpl for that user;
                // otherwise TransferredImpl takes the number and the port's departureType.
                if (resource != null) {
                    setState(new CallContact.ConnectedImpl(resource), 7);
                } else {
                    setState(new CallContact.TransferredImpl(number, port.departureType), 7);
                }

                port.assign(null);
                port.inCallObs.msgq.post(new CallMessageEnded(this));
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    if (transferring != null && transferring.equals(number)) {
                        tapiPortGroup.jtapiLog.debug("Call.transferred(" + number + ") - transferring " + this);
                    } else {
                        tapiPortGroup.jtapiLog.debug("Call.transferred(" + number + ") " + this);
                    }
                }
                // Clearing transferring must come after the debug message, which compares it with
                // number to report whether this transfer was the recorded one.
                transferring = null;
                port.resetInCallObserver();
            }
        }
    }

    /**
     * Reports a failed transfer unless an abort is pending. With a user set, it posts event 4102
     * with the error and the user and then forgets the user; otherwise it posts event 8193 with
     * the error and the number.
     */
    final void transferFailed(String number, int errorCode) {
        synchronized (lock) {
            synchronized (this) {
                // transfer/conference is allowed in state ASSOCIATED,
                // ATTRIBUTED, CONNECTED or DIVERTED
                if (stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10) {
                    if (aborting != null || isAborting()) {
                        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                            tapiPortGroup.jtapiLog.debug("Call.transferFailed(" + number + ", " + Contact.Reason.toString(errorCode) + ") - aborting " + this);
                        }
                        return;
                    }
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.transferFailed(" + number + ", " + Contact.Reason.toString(errorCode) + ") " + this);
                    }
                    if (resource != null) {
                        postEvent(new CallEvent(this, 4102, errorCode, resource));
                        // Forgetting the user means a later transferred() would build
                        // TransferredImpl from the number instead of ConnectedImpl.
                        setResource(null);
                    } else {
                        postEvent(new CallEvent(this, 8193, errorCode, number));
                    }
                }
            }
        }
    }

    /**
     Called after the terminating endpoint accepts the inbound call.
     */
    final void accepted() {
        // Moves a RECEIVED or INITIATED call to index 4 and stops the accept timer so it cannot
        // trigger recovery. The contact state itself is left unchanged because a null state is
        // passed.
        synchronized (lock) {
            synchronized (this) {
                // RECEIVED - inbound call; INITIATED - outbound call
                if (getState() == RECEIVED || getState() == INITIATED) {
                    // cancel the accept timer
                    if (timerId != null) {
                        TAPIPortGroup.clockDaemon.cancel(timerId);
                        timerId = null;
                    }
                    // Must run before setState() while the call is still RECEIVED or INITIATED;
                    // for outbound calls it fills in the calling and dialed numbers from the port
                    // and the CiscoCall.
                    setCalledAndCallingNumber();
                    setState(null, 4);
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.accepted() " + this);
                    }
                }
            }
        }
    }

    /***
     * Set the call calledNumber and callingNumber attributes.
     *
     */
    void setCalledAndCallingNumber() {
        // For outbound calls, sets the calling number to the port's number and the dialed address
        // to the CiscoCall's called address. Missing objects are only logged, and inbound calls
        // are left as received() set them.
        if (!isInbound()) {
            // outbound
            if (port != null) {
                setCallingNumber(port.getNumberStr());
            } else {
                tapiPortGroup.jtapiLog.debug("TAPIPort associated with this CallImpl is null. " + this);
            }
            if (ciscoCall != null) {
                dialedAddress = ciscoCall.getCalledAddress();
            } else {
                tapiPortGroup.jtapiLog.debug("CiscoCall associated with this CallImpl is null. " + this);
            }
        }
    }

    /**
     Called after the originator accepts the call.
     */
    final void answered() {
        // Answer only applies from index 5, so an unattributed call stays at 4, and moves the
        // contact to ANSWERED with index 6.
        synchronized (lock) {
            synchronized (this) {
                if (stateIndex == 5) {
                    setState(ANSWERED, 6);
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.answered() " + this);
                    }
                }
            }
        }
    }

    /**
     Called after the inbound call is gone.
     */
    final void abandoned() {
        // Handles the call dropping. Pending intents are resolved in the order abort, reject,
        // transfer, disconnect, and only a drop with no recorded intent becomes index 9. It is
        // accepted in index 1 as well as 2, 4, 5, 6 and 10.
        synchronized (lock) {
            synchronized (this) {
                // Index 1 is allowed here because an inbound call can vanish before acceptance;
                // rejecting() is the other method that acts before acceptance.
                if (stateIndex != 4 && stateIndex != 5 && stateIndex != 6 && stateIndex != 10 && stateIndex != 2 && stateIndex != 1) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, getType() + ",id=" + getId() + ",implId=" + getImplId() + ", abandoned() when in " + STRING_STATE_IDX[stateIndex]);
                    }
                    return;
                }
                if (aborting != null || isAborting()) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.abandoned() - " + (aborting != null ? "aborting " : "isAborting ") + this);
                    }
                    aborted(aborting);
                    return;
                }
                // rejected() then rechecks that the call is still RECEIVED or INITIATED and
                // returns without effect otherwise.
                if (rejecting != -1) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.abandoned() - rejecting " + this);
                    }
                    rejected(rejecting);
                    return;
                } else if (transferring != null) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.abandoned() - transferring " + this);
                    }
                    transferred(transferring);
                    return;
                } else if (disconnecting) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("Call.abandoned() - disconnecting " + this);
                    }
                    disconnected();
                    return;
                }

                // A call dropped while still only received may have a live accept timer from
                // associated(), which is stopped here so it cannot recover the port after the call
                // is gone.
                if (stateIndex == 1) {
                    if (timerId != null) {
                        TAPIPortGroup.clockDaemon.cancel(timerId);
                        timerId = null;
                    }
                }

                removeSessionMapping();
                // DisconnectedImpl(true) marks this end as abandoned, while terminate() uses
                // false.
                setState(new CallContact.DisconnectedImpl(true), 9);
                port.assign(null);
                port.inCallObs.msgq.post(new CallMessageEnded(this));
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Call.abandoned() " + this);
                }
                port.resetInCallObserver();
            }
        }
    }

    final TAPIPortGroup.Route getRoute() {
        return route;
    }

    /**
     * Returns null when no route has been set.
     */
    public final String getRouteNumberStr() {
        return (route == null ? null : route.getNumberStr());
    }

    /**
     The <CODE>terminate()</CODE> method can be overriden by
     subclasses to cleanup in {@link com.cisco.contact.Contact
     } subclasses.

     @param    task the current Task.
     @see    #abort(com.cisco.app.ApplicationTask,com.cisco.app.ApplicationException)
     */
    protected void terminate(ApplicationTask task) {
        // Ends the call on the application's request if it is still active, has no state, or is
        // not final. It first tries a normal disconnect through the port's observer, or rejects
        // the route connection when there is no observer. If that does not happen, it frees the
        // port itself, and in every case it forces index 8.
        super.terminate(task);

        // A call already in a final index that is no longer active is left as it is.
        if (isActive() || (getState() == null) || !isInFinalStateIndex()) {
            boolean normalTerminate = false;
            // With no port, neither the observer disconnect nor the route connection reject is
            // attempted, so normalTerminate stays false and the cleanup below runs.
            if (port != null) {
                if (port.inCallObs != null) {
                    try {
                        port.inCallObs.disconnect();
                        normalTerminate = true;
                    } catch (Exception e) {
                        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                            tapiPortGroup.jtapiLog.debug("Exception in Terminate:" + e.getMessage());
                        }
                    }
                } else {
                    // Each routing exception from reject() is only logged, and normalTerminate
                    // stays false so the manual cleanup still runs.
                    if (routeConnection != null) {
                        try {
                            routeConnection.reject();
                        } catch (MethodNotSupportedException ee) {
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
                                tapiPortGroup.jtapiLog.debug("call.terminate() ending route connection" + routeConnection + ", gets a Routing Exception: " + TAPIPortGroup.getCCNExceptionDetails(ee) + ee);
                        } catch (InvalidStateException ee) {
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
                                tapiPortGroup.jtapiLog.debug("call.terminate() ending route connection" + routeConnection + ", gets a Routing Exception: " + TAPIPortGroup.getCCNExceptionDetails(ee) + ee);
                        } catch (PrivilegeViolationException ee) {
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
                                tapiPortGroup.jtapiLog.debug("call.terminate() ending route connection" + routeConnection + ", gets a Routing Exception: " + TAPIPortGroup.getCCNExceptionDetails(ee) + ee);
                        } catch (ResourceUnavailableException ee) {
                            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG))
                                tapiPortGroup.jtapiLog.debug("call.terminate() ending route connection" + routeConnection + ", gets a Routing Exception: " + TAPIPortGroup.getCCNExceptionDetails(ee) + ee);
                        }
                    }
                }
            }
            // Manual cleanup runs when the observer did not disconnect the call. It removes the
            // mapping, frees the port, returns it to the route unless it is out of service, and
            // posts CallMessageEnded when an observer exists.
            if (!normalTerminate) {
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "App requested for call.terminate() when the call was in " + STRING_STATE_IDX[stateIndex] + " and it fails, " + this + (port != null ? ", inCallObs=" + port.inCallObs + ", port.call is" + (port.call != null ? " not" : "") + " null" : "") + ", route is" + (route != null ? (route.isActiveFor(port) ? "" : " not") + " active for port" : " null"));
                }
                removeSessionMapping();
                if (port != null) {
                    port.assign(null);
                    if (route != null && route.isActiveFor(port)) {
                        // Ports that are out of service are not released back to the route.
                        if (port.getState() != Channel.OUT_OF_SERVICE) {
                            route.release(port);
                        }
                    }
                    if (port.inCallObs != null) {
                        port.inCallObs.msgq.post(new CallMessageEnded(this));
                    }

                }
            }
            if (timerId != null) {
                TAPIPortGroup.clockDaemon.cancel(timerId);
                timerId = null;
            }
            // Forces index 8 even after a successful observer disconnect; if the disconnect
            // already made the call final, setState() keeps the earlier index.
            setState(new CallContact.DisconnectedImpl(false), 8);
        }
    }

    /**
     The <CODE>abort()</CODE> method can be overriden by
     subclasses to cleanup in {@link com.cisco.contact.Contact
     } subclasses.

     @param    task the current Task.
     @param    reason the exception that abort the task.
     @see    #terminate(com.cisco.app.ApplicationTask)
     */
    protected void abort(ApplicationTask task, ApplicationException reason) {
        // Records the abort and disconnects through the observer. If the call is still not final
        // afterwards, it stops the timer, marks the port out-of-service pending, makes sure the
        // route holds the port again or schedules delayed recovery, and then forces index 11.
        super.abort(task, reason);

        // The call is disconnected through its observer as terminate does, with the abort
        // recorded first: its drop completes it as aborted and frees the port.
        if (!isInFinalStateIndex() && port != null && port.inCallObs != null) {
            aborting(reason);
            try {
                port.inCallObs.disconnect();
            } catch (Exception e) {
                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                    tapiPortGroup.jtapiLog.debug("Exception in abort:" + e.getMessage());
                }
            }
        }
        // The second check runs under the call's monitors because the observer disconnect above
        // may or may not have finished the call.
        synchronized (lock) {
            synchronized (this) {
                if (!isInFinalStateIndex()) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                        tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "App has tried to abort call, reason=[" + reason + "], but the call stayed in " + STRING_STATE_IDX[stateIndex] + ", let the recovery thread recovers " + this + (port != null ? ", inCallObs=" + port.inCallObs + ", port.call is" + (port.call != null ? " not" : "") + " null" : "") + ", route is" + (route != null ? (route.isActiveFor(port) ? "" : " not") + " active for port" : " null"));
                    }
                    if (timerId != null) {
                        TAPIPortGroup.clockDaemon.cancel(timerId);
                        timerId = null;
                    }
                    // Index 2 is skipped here, so a call that was only created gets no port
                    // handling and goes straight to index 11.
                    if (stateIndex != 2) {
                        if (port != null && route != null) {
                            // A port not already out of service is marked out-of-service pending
                            // so it is not handed to a new call before recovery.
                            if (port.getState() != Channel.OUT_OF_SERVICE) {
                                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG).append("Set ").append(port).append(" to OOS pending, ").append(this).flush();
                                }
                                port.setOOSPendingState();
                            }
                            // If the route no longer holds the port, it tries to take it back;
                            // when that fails, the port group recovers the port later with the
                            // route, which its log message puts at 10 seconds.
                            if (!route.isActiveFor(port)) {
                                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "Re-acquire " + port + " for " + route);
                                }
                                if (!route.acquire(port)) {
                                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                                        tapiPortGroup.jtapiLog.debug("Failed to acquire " + port + " for " + route + ". Recover it in 10 seconds");
                                    }
                                    tapiPortGroup.delayedPortRecovery(port, route);
                                }
                            }
                        } else if (port != null && route == null) {
                            if (port.getState() == Channel.OUT_OF_SERVICE) {
                                if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                                    tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "WARNING: " + port + " will not be recovered");
                                }
                            }
                        }
                    }

                    setState(new CallContact.AbortedImpl(reason), 11);
                }
            }
        }
    }

    /**
     * At garbage collection, a non-final call whose contact state is Rejected is finished at index
     * 3 and its CiscoCall is queued on invalidCalls for the invalidator thread. Any other
     * non-final call is logged as a possible leak.
     */
    protected void finalize() throws Throwable {
        if (!isInFinalStateIndex()) {
            if (getState() instanceof Contact.Rejected) {
                setState(null, 3);
                CiscoCall call = ciscoCall;
                if (call != null) {
                    synchronized (tapiPortGroup.invalidCalls) {
                        // The invalidator thread is created lazily under the list's monitor, so at
                        // most one is created per port group.
                        if (tapiPortGroup.invalidatorThread == null) {
                            tapiPortGroup.invalidatorThread = new InvalidatorThread();
                        }
                        tapiPortGroup.invalidCalls.add(call);
                        // Waiters on the list's monitor are woken only when the list goes from
                        // empty to one entry.
                        if (tapiPortGroup.invalidCalls.size() == 1) {
                            tapiPortGroup.invalidCalls.notifyAll();
                        }
                    }
                }
            } else if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "Potential leak is detected when finalizing " + this);
            }
        }
        // Application data is disposed here only for outbound calls.
        if (!isInbound() && appData != null) {
            appData.dispose();
        }
    }

    /**
     * Maps the generic Initiated, Accepted and Received states onto the call-specific constants
     * and passes any other state through unchanged; an Accepted state becomes ANSWERED.
     */
    protected Contact.State createState(Contact.State state) {
        if (state instanceof Contact.Initiated) {
            return CallContact.INITIATED;
        } else if (state instanceof Contact.Accepted) {
            return CallContact.ANSWERED;
        } else if (state instanceof Contact.Received) {
            return CallContact.RECEIVED;
        } else {
            return state;
        }
    }

    /**
     * Sets the index and, when given, the contact state. Once the index is final it stays
     * unchanged and the attempted change is only logged. This is what makes the first final
     * transition win, for example rejected then abort leaves index 3.
     */
    protected void setState(Contact.State state, int stateIndex) {
        if (!isInFinalStateIndex()) {
            this.stateIndex = stateIndex;
            switch (this.stateIndex) {
                case 1:
                case 2:
                case 3:
                case 4:
                    pegCallCounters();
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    pegCallCounters();
                    pegSessionCounters();
                    break;

                default:
                    break;
            }
        } else {
            if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
                tapiPortGroup.jtapiLog.debug(TAPIPortGroup.XDEBUG, "call is already in " + CallStateIndex.STRING_STATE_IDX[this.stateIndex] + ", and we get a request to set it to " + CallStateIndex.STRING_STATE_IDX[stateIndex] + ", " + this);
            }
        }
        // The contact state changes only while the contact is active or before any state is set,
        // so a non-null state arriving after deactivation is dropped even if the index changed.
        if (state != null && (isActive() || (getState() == null))) {
            super.setState(createState(state));
        }
    }

    public int getStateIndex() {
        return stateIndex;
    }

    /**
     * Final indexes are 3 rejected, 7 transferred, 8 disconnected, 9 abandoned and 11 aborted;
     * every other index counts as in progress.
     */
    public boolean isFinalStateIndex(int stateIndex) {
        return (stateIndex == 9 ||
                stateIndex == 11 ||
                stateIndex == 8 ||
                stateIndex == 3 ||
                stateIndex == 7);
    }

    public boolean isInFinalStateIndex() {
        return isFinalStateIndex(stateIndex);
    }

    public final String getStateString() {
        Contact.State state = getState();
        if (state != null) {
            return state.toString();
        } else
            return null;
    }

    public final String getOriginalCalledNumber() {
        return getOriginalCalledAddress();
    }

    /**
     * Reads the called address straight from the CiscoCall, independent of dialedAddress; null
     * when there is no CiscoCall or no called address.
     */
    public final String getOriginalCalledAddress() {
      if (ciscoCall != null) {
        Address addr = ciscoCall.getCalledAddress();
        if (addr != null) {
        	return addr.getName();
    	}
      }
      return null;
    }

    public final String getOriginalDialedNumber() {
        return null;
    }

    public final String getUserToUserInfo() {
        return null;
    }

    /**
     * Backed by dialedAddress, so it stays null for an outbound call until accepted() fills the
     * address in.
     */
    public final String getCalledNumber() {
        Address addr = null;
        if ((addr = getDialedAddress()) != null) {
            return addr.getName();
        }
        return null;
    }

    /**
     * Keeps only the address name; a null address throws NullPointerException.
     */
    public final void setDialedNumber(Address address) {
        this.dialedNumber = address.getName();
    }

    public final String getDialedNumber() {
        return dialedNumber;
    }

    public final String getCLID() {
        return null;
    }

    public final String getDNIS() {
        return null;
    }

    /**
     * @return  Always null.
     */
    public final String getRDNIS() {
        return null;
    }

    /**
     * @return  Always null.
     */
    public Object getNetworkInfo(String name) throws IllegalStateException {
        return null;
    }

    /**
     * Gets the ANI II digits.
     *
     * @return  Always null.
     */
    public String getANIIIDigits() {
        return null;
    }

    /**
     * Throws IllegalStateException, naming the current state, when the call has not yet been
     * associated with a port.
     */
    public final TAPIPortGroup.Port getTAPIPort() throws IllegalStateException {
        if (port == null) {
            Contact.State state = getState();
            throw new IllegalStateException("invalid state: " + state);
        } else {
            return port;
        }
    }

    public final String getLastRedirectedNumber() {
        return (lastRedirectedAddress == null ? null : lastRedirectedAddress.getName());
    }

    public final int getArrivalType() {
        return arrivalType;
    }

    protected void setConnOfferedAlready(boolean connOfferedAlready) {
        this.connOfferedAlready = connOfferedAlready;
    }

    protected boolean isConnOfferedAlready() {
        return connOfferedAlready;
    }
    
    void setGetIdleChannelTime(long time) {
        getIdleChannelTime = time;
    }
    
    public long getGetIdleChannelTime() {
        return getIdleChannelTime;
    }
    
    void setSelectRouteTime(long time) {
        selectRouteTime = time;
    }
    
    public long getSelectRouteTime() {
        return selectRouteTime;
    }
    
    void setConnRedirectTime(long time) {
        connRedirectTime = time;
    }
    
    public long getConnRedirectTime() {
        return connRedirectTime;
    }
    
    void setConnAcceptTime(long time) {
        connAcceptTime = time;
    }
    
    public long getConnAcceptTime() {
        return connAcceptTime;
    }
    
    void setTermConnAnswerTime(long time) {
        termConnAnswerTime = time;
    }
    
    public long getTermConnAnswerTime() {
        return termConnAnswerTime;
    }    

    /**
     * True unless the provider reports the CiscoCall as INVALID; it requires ciscoCall to be set.
     */
    public boolean isContactAliveInProvider() {
        if (ciscoCall.getState() != javax.telephony.Call.INVALID) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * At XDEBUG level it returns the full paramString() form; otherwise it builds a one-line
     * summary of ids, state index, application, task, session, numbers, route and port.
     */
    public String toString() {
        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.XDEBUG)) {
            return "JTAPICallContact[" + paramString() + "]";
        }
        StringBuffer strBuf = new StringBuffer();
        // The state name is looked up by index in STRING_STATE_IDX, so stateIndex must stay within
        // that table.
        strBuf.append("JTAPICallContact[id=" + getId()).append(",implId=" + getImplId()).append(",state=" + STRING_STATE_IDX[stateIndex]).append(",inbound=" + isInbound());
        com.cisco.app.Application application = getApplication();
        if (application != null) {
            strBuf.append(",App name=" + application.getName());
        } else {
            strBuf.append(",App name=null");
        }
        com.cisco.app.ApplicationTask appTask = getTask();
        if (appTask != null) {
            strBuf.append(",task=" + appTask.getId());
        } else {
            strBuf.append(",task=null");
        }
        com.cisco.session.Session session = getSession();
        if (session != null) {
            strBuf.append(",session=" + session.getId());
        } else {
            strBuf.append(",session=null");
        }
        strBuf.append(",seq num=" + getSeqNum());
        strBuf.append(",cn=" + getCalledNumber());
        strBuf.append(",dn=" + getDialedNumber());
        strBuf.append(",cgn=" + getCallingNumber());
        strBuf.append(",ani=" + getANI());
        strBuf.append(",dnis=" + getDNIS());
        strBuf.append(",clid=" + getCLID());
        strBuf.append(",atype=" + getArrivalTypeString());
        strBuf.append(",lrd=" + getLastRedirectedNumber());
        strBuf.append(",ocn=" + getOriginalCalledNumber());
        strBuf.append(",route=" + route);
        strBuf.append(",OrigProtocolCallRef=" + getOrigProtocolCallRef());
        strBuf.append(",DestProtocolCallRef=" + getDestProtocolCallRef());
        if (port != null) {
            strBuf.append(",TP=").append(port.getImplId()).append("]");
        } else {
            strBuf.append(",TP=null");
        }

        return strBuf.toString();

    }

    /**
     * Adds the route, the port and whether an abort, transfer or disconnect is pending to the
     * superclass parameters, which is where the flags that steer abandoned() become visible.
     */
    public String paramString() {
        return super.paramString() + ",route=" + route + ",port=" + port + ",aborting=" + (aborting != null) + ",transferring=" + (transferring != null) + ",disconnecting=" + disconnecting;
    }

    /**
     * Property 1 is answered from the contact context when it holds OBIVRCALL, and from the
     * superclass otherwise; every other property goes to the superclass.
     */
    public Object getReportingProperty(int property) {
        Object retObj = null;
        if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
            tapiPortGroup.jtapiLog.debug("TAPIPortGroup::CallImpl:getReportingPropeorty - Get Property : " + property);
        }
        switch (property) {
            case 1:
                Boolean isOB = (Boolean) getContext().get("OBIVRCALL");
                if (isOB != null) {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("TAPIPortGroup::CallImpl:getReportingPropeorty - IVR OB Call. Found \"OBIVRCALL\" in the contact context : " + isOB);
                    }
                    // Returns the negation of the flag: OBIVRCALL TRUE yields FALSE, and FALSE
                    // yields TRUE.
                    retObj = (isOB.booleanValue() == true ? Boolean.FALSE : Boolean.TRUE);
                } else {
                    if (tapiPortGroup.jtapiLog.isEnabled(TAPIPortGroup.DEBUG)) {
                        tapiPortGroup.jtapiLog.debug("TAPIPortGroup::CallImpl:getReportingPropeorty - OBIVRCALL NOT FOUND. Reverting to super class for REPORT_IN_RTR_SUMMARY");
                    }
                    retObj = super.getReportingProperty(property);
                }
                break;
            default:
                retObj = super.getReportingProperty(property);
                break;
        }
        return retObj;
    }
}
