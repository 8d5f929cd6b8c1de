/*
 * Drives one call's CCB command exchange. The caller thread sends a command through the connection
 * as a hex-encoded GTD body, starts a timer and blocks on the facilityInd monitor until another
 * thread wakes it. survivability_response stores the reply and sets facilityInd, disconnect sets
 * isDisconnected, and the timer's onTimeout sets timerFired. After waking, those flags decide the
 * result: the decoded response text or "error". The flags are cleared before each command is sent,
 * so a reply arriving between sending and waiting is still seen.
 */
package com.cisco.wf.subsystems.callcontrol.ccbhandoff;

import com.cisco.app.ApplicationException;
import com.cisco.jasmin.Connection;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.SipSubSystemTunables;
import com.cisco.wf.subsystems.callcontrol.ccbhandoff.CCBConstants.CcbEvt;
import com.cisco.wf.subsystems.callcontrol.timer.ITimerCallbackInf;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CcbService implements ITimerCallbackInf, LogLevels {

    /*
     * States of the CCB command exchange. A command moves the call into the
     * matching state; a received response moves it to OUTCALL_DONE.
     */
    public enum State {
        CALL_INIT, WAIT_COMMAND_RESP, INTERCEPTING, DISCONNECTING, RECONNECTING, OUTCALL_DONE
    };

    public static final String toString(State state) {
        switch (state) {
        case CALL_INIT:
            return "CALL_INIT";
        case WAIT_COMMAND_RESP:
            return "WAIT_COMMAND_RESP";
        case INTERCEPTING:
            return "INTERCEPTING";
        case DISCONNECTING:
            return "DISCONNECTING";
        case RECONNECTING:
            return "RECONNECTING";
        case OUTCALL_DONE:
            return "OUTCALL_DONE";
        default:
            return "unknown state: " + state;
        }

    }

    // =================================================================
    // Data members

    private static final String CCB_EVT_TYPE = "type=";

    private static final String NEWLINE = "\r\n";

    private static final String WAITSTRING = "secs=";

    private Log ccLog = null;

    private CcbTimerMgmt timer = null;

    private String uniqueId = "";

    private String probe = "error";

    /** Flags FacilityInd received. */
    private final AtomicBoolean facilityInd = new AtomicBoolean(false);

    /** Flags that the call has been disconnected. */
    private final AtomicBoolean isDisconnected = new AtomicBoolean(false);

    /** Flags that the command timer has fired. */
    private final AtomicBoolean timerFired = new AtomicBoolean(false);

    private Connection jasminConnection = null;

    /**
     * Raw GTD body from the last survivability_response; cleared by reset and decoded only when
     * facilityInd is set.
     */
    private String responseData = "";

    /**
     * Current step of the exchange; every change goes through stateTransition, which logs it.
     */
    private State state = State.CALL_INIT;

    /**
     * Millisecond durations used both for each command's timer and for its wait; updateTimerValues
     * replaces a default when the configured value is in range.
     */
    private long timerInterceptDuration = CCBConstants.CCB_DEF_INTERCEPT_TIMEOUT;

    private long timerDisconnectDuration = CCBConstants.CCB_DEF_DISCONNECT_TIMEOUT;

    private long timerReconnectDuration = CCBConstants.CCB_DEF_RECONNECT_TIMEOUT;

    // =================================================================
    // Constructor

    public CcbService(Log log, String uniqueId, Connection conn, String probe) {
        this.ccLog = log;
        this.uniqueId = uniqueId;
        this.jasminConnection = conn;
        this.probe = probe;
        // Timeouts are read only here, so later tunable changes do not affect this instance.
        updateTimerValues();
        timer = new CcbTimerMgmt(log, uniqueId);
    }

    public String handoff_event(String eventType, Map<Integer, Integer> m)
            throws ApplicationException {

        int evt = CcbEvt.INVALID;
        evt = CCBConstants.getEvent(eventType);
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + " CCB: handoff_event :" + evt
                    + "; args=" + eventType);
        }

        // Nothing clears the disconnected flag, so after a disconnect every event, probe included,
        // returns "error" without sending anything.
        if (isCallDisconnected()) {
            return CCBConstants.CcbError;
        }

        if (evt == CcbEvt.PROBE) {
            return handleProbe();
        } else if (evt == CcbEvt.WAIT) {
            return waitTillCommanded(eventType);
        } else {
            // Unrecognized types also land here and come back as an empty string.
            return processVxmlCmd(evt, eventType);
        }
    }

    /**
     * Stores the received GTD response and wakes the waiting thread. This is
     * safe to be called multiple times.
     */
    public void survivability_response(String gtdBody) {
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + "survivability_response.");
        }
        // The body is stored before notify takes the monitor, and the waiter reads it after
        // reacquiring that monitor, so it sees this body.
        setResponseData(gtdBody);
        notify(true);
    }

    /**
     * Marks the call as disconnected and wakes the waiting thread. This is
     * safe to be called multiple times.
     */
    public void disconnect() {
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + " CCB disconnect received.");
        }
        setDisconnect();
        // Passing false wakes the waiter without setting facilityInd, so processReceivedEvent
        // reports the disconnect rather than a response.
        notify(false);
    }

    /**
     * Invoked when CCB Service Command has not responded, and the command has
     * timed-out. This is safe to be called multiple times.
     */
    private void survivability_timeout_expired(Object obj) {
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + "survivability_timeout_expired.");
        }
        setTimerFired();
        notify(false);
    }

    // =================================================================
    // Private Methods

    /**
     * Notifies to change the facilityInd status.
     * 
     * @param set
     *            boolean value
     */
    private void notify(boolean set) {
        synchronized (facilityInd) {
            if (set)
                facilityInd.set(true);
            facilityInd.notifyAll();
        }
    }

    private void setTimerFired() {
        synchronized (timerFired) {
            timerFired.set(true);
        }
    }

    private void setDisconnect() {
        synchronized (isDisconnected) {
            isDisconnected.set(true);
        }
    }

    private void setResponseData(String gtdBody) {
        responseData = gtdBody;
    }

    private String processVxmlCmd(int evt, String data)
            throws ApplicationException {
        String result = "";
        // Clears the flags and the old response before sending, so a response or timeout left over
        // from an earlier command cannot satisfy this one.
        reset();

        switch (evt) {
        case CcbEvt.INTERCEPT:
            result = handleIntercept();
            break;
        case CcbEvt.NOINTERCEPT:
            result = handleNoIntercept();
            break;
        case CcbEvt.DISCONNECT:
            result = handleDisconnect();
            break;
        case CcbEvt.RECONNECT:
            result = handleReconnect(data);
            break;
        default:
            break;
        }

        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + " CCB: processVxmlCmd: returning:"
                    + result);
        }
        return result;
    }

    private String getGtdBody(String event) {
        String gtdEvent = CcbGtdProcessor.encodeGtdData(CCB_EVT_TYPE + event);
        // For example, event "disconnect" encodes "type=disconnect" (15 bytes, 30 hex digits). The
        // body is "INF,", CRLF, "UUS,," plus those digits, then two CRLFs, and
        // CcbGtdProcessor.getUUSData reads that same last field back.
        DsByteString body = new DsByteString("INF,\r\n" + "UUS,," + gtdEvent
                + NEWLINE + "\r\n");
        return body.toString();
    }

    private String handleIntercept() throws ApplicationException {
        // Each handler keeps the same order: send, record the state, start the timer, then block.
        // The timer is started before the wait so that onTimeout can wake it.
        sendCommand(getGtdBody("intercept"));
        stateTransition(State.INTERCEPTING);
        timer.startTimer(timerInterceptDuration, "intercept", this);
        return waitForFacilityEvent(timerInterceptDuration);
    }

    private String handleNoIntercept() throws ApplicationException {
        sendCommand(getGtdBody("nointercept"));
        // NOINTERCEPT reuses the INTERCEPTING state and the intercept duration; only the body and
        // the tracking id differ.
        stateTransition(State.INTERCEPTING);
        timer.startTimer(timerInterceptDuration, "nointercept", this);
        return waitForFacilityEvent(timerInterceptDuration);
    }

    private String handleReconnect(String eventType)
            throws ApplicationException {
        // Encodes the whole event string, not just "reconnect", so any extra text from the caller
        // is carried in the body.
        sendCommand(getGtdBody(eventType));
        stateTransition(State.RECONNECTING);
        timer.startTimer(timerReconnectDuration, "reconnect", this);
        return waitForFacilityEvent(timerReconnectDuration);
    }

    private String handleDisconnect() throws ApplicationException {
        sendCommand(getGtdBody("disconnect"));
        stateTransition(State.DISCONNECTING);
        timer.startTimer(timerDisconnectDuration, "disconnect", this);
        return waitForFacilityEvent(timerDisconnectDuration);
    }

    private void stateTransition(State nextState) {
        String old = state.toString();

        state = nextState;
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + " CCB: State Transition:" + " From:"
                    + old + " To:" + state.toString());
        }
    }

    /** Retrieves wait time */
    private long getWaitTime(String waitString) {
        // Parses everything after "secs=" as whole seconds, e.g. "wait secs=5" gives 5. That text
        // must be only digits, or Long.parseLong throws NumberFormatException.
        int index = waitString.indexOf(WAITSTRING);
        index += WAITSTRING.length();
        String str = waitString.substring(index);
        long waitTimeout = Long.parseLong(str);

        if (ccLog.isEnabled(XDEBUG2)) {
            ccLog.debug(DEBUG, uniqueId + " getWaitTime: returning:"
                    + waitTimeout);
        }
        return waitTimeout;
    }

    private String waitTillCommanded(String waitString)
            throws ApplicationException {
        String result = "done";
        long waitTimeout = getWaitTime(waitString);
        // Converts seconds to milliseconds; a value of 0 makes wait(0) block with no time limit
        // until a notify arrives.
        waitTimeout = waitTimeout * 1000;
        stateTransition(State.WAIT_COMMAND_RESP);

        synchronized (facilityInd) {
            boolean requestPending = true;
            // Clearing inside the monitor means only notifications after this point end the wait.
            reset();

            // The body runs once because finally clears requestPending. Any wake-up (response,
            // disconnect, timer or elapsed time) returns "done", and only an interrupt gives
            // "error".
            while (requestPending) {
                try {
                    facilityInd.wait(waitTimeout);
                    // facilityInd is false when timer is expired.

                } catch (InterruptedException e) {
                    ccLog.debug(DEBUG, uniqueId
                            + "CCB: facilityEvent(): Interrupted the wait().");
                    result = CCBConstants.CcbError;
                } finally {
                    if (ccLog.isEnabled(XDEBUG)) {
                        ccLog.debug(DEBUG, uniqueId
                                + " CCB: ENG waiting thread woke up");
                    }
                    requestPending = false;
                }
            }
        }

        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + " waitTillCommanded: returning:"
                    + result);
        }
        return result;
    }

    private String handleProbe() {
        ccLog.debug(DEBUG, uniqueId + " returning Probe " + probe);
        return probe;
    }

    /**
     * An ApplicationException from the connection propagates before the state changes or the timer
     * starts, so a failed send leaves no timer running.
     */
    private void sendCommand(String payload) throws ApplicationException {
        jasminConnection.sndInfo(payload);
    }

    private void reset() {
        responseData = "";
        synchronized (facilityInd) {
            facilityInd.set(false);
        }
        synchronized (timerFired) {
            timerFired.set(false);
        }
    }

    private boolean isfacilityReceived() {
        synchronized (facilityInd) {
            if (facilityInd.get()) {
                ccLog.debug(DEBUG, uniqueId
                        + " CCB: isfacilityReceived: Facility EVENT was received.");
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean hasTimerFired() {
        synchronized (timerFired) {
            if (timerFired.get()) {
                ccLog.debug(DEBUG, uniqueId
                        + " CCB: hasTimerFired: Timer fired.");
                return true;
            } else {
                return false;
            }
        }
    }

    private String waitForFacilityEvent(long timeoutValue)
            throws ApplicationException {
        synchronized (facilityInd) {
            boolean requestPending = true;
            String result = CCBConstants.CcbError;
            // Waits 100 ms longer than the command's timer, e.g. a 2000 ms intercept gives 2100,
            // so the timer's notification can arrive before the wait runs out.
            long remainingTime = timeoutValue + 100;
            // The flags were cleared before the command was sent, so a response signalled since
            // then counts for this command.

            while (requestPending) {
                try {
                    // Without this check, a notifyAll that ran before this thread reached the
                    // monitor would be missed, and the thread would block for the full time.
                    if (!facilityInd.get()) {
                        facilityInd.wait(remainingTime);
                    }
                } catch (InterruptedException e) {
                    ccLog.debug(DEBUG, uniqueId
                            + "CCB: facilityEvent(): Interrupted the wait().");
                } finally {

                    ccLog.debug(DEBUG, uniqueId
                            + " CCB: ENG waiting thread woke up");

                    // Runs after a notification, a timeout or an interrupt alike. An empty decode
                    // is reported as "error", and reset clears the flags so a late reply cannot
                    // carry into the next command.
                    result = processReceivedEvent();
                    if (result.equals("")) {
                        result = CCBConstants.CcbError;
                    }
                    reset();
                    requestPending = false;
                }
            }
            return result;
        }
    }

    private String processReceivedEvent() {
        // A disconnect outranks a response received at the same time; both of those branches
        // cancel the timer, while a fired timer has nothing left to cancel.
        if (isCallDisconnected()) {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug(DEBUG, uniqueId
                        + "CCB : Call is already disconnected:");
            }
            timer.stopTimer();
            return CCBConstants.CcbError;
        } else if (isfacilityReceived()) {
            timer.stopTimer();
            return processCcbCmdRespnse();
        } else if (hasTimerFired()) {
            return CCBConstants.CcbError;
        }
        return CCBConstants.CcbError;
    }

    private String processCcbCmdRespnse() {
        stateTransition(State.OUTCALL_DONE);
        // Decoding yields "" when the body has no usable UUS line, and waitForFacilityEvent turns
        // that into "error".
        return CcbGtdProcessor.decodeGtdData(responseData);
    }

    private boolean isCallDisconnected() {
        synchronized (isDisconnected) {
            return isDisconnected.get();
        }
    }

    @Override
    public void onTimeout(Object obj) {
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(DEBUG, uniqueId + "CCB : Timeout, args:" + (String) obj);
        }
        // The timer passes its tracking id here; this marks timerFired and wakes the waiter
        // without setting facilityInd.
        survivability_timeout_expired(obj);
    }

    private void updateTimerValues() {
        // Tunables are in seconds, and each is used only when its millisecond value lies inside
        // the CCBConstants range. For example, an intercept tunable of 5 gives 5000 and is kept,
        // while 10 gives 10000 and the 2000 default stays.
        long t1 = SipSubSystemTunables.getInstance().getInterceptTimeout() * 1000L;
        long t2 = SipSubSystemTunables.getInstance().getDisconnectTimeout() * 1000L;
        long t3 = SipSubSystemTunables.getInstance().getReconnectTimeout() * 1000L;

        if ((CCBConstants.CCB_MIN_INTERCEPT_TIMEOUT <= t1)
                && (t1 <= CCBConstants.CCB_MAX_INTERCEPT_TIMEOUT)) {
            timerInterceptDuration = t1;
        }
        if ((CCBConstants.CCB_MIN_DISCONNECT_TIMEOUT <= t2)
                && (t2 <= CCBConstants.CCB_MAX_DISCONNECT_TIMEOUT)) {
            timerDisconnectDuration = t2;
        }
        if ((CCBConstants.CCB_MIN_RECONNECT_TIMEOUT <= t3)
                && (t3 <= CCBConstants.CCB_MAX_RECONNECT_TIMEOUT)) {
            timerReconnectDuration = t3;
        }
    }

}
