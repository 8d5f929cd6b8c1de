/*
 * Runs one SIP call-control port through a call's life: it answers or places the call, holds and
 * unholds it, redirects or transfers it, plays treatments, disconnects it, and then cleans up,
 * recovers or disposes the port. Most operations send a request on the call's connection and then
 * block on a message queue through a GenericMessageHandler until the matching message arrives
 * (active, RTP input or output started, held, ended, transfer completed or failed) or the time
 * budget runs out. redirect, blindTransfer and connect wait on a per-transfer XferMsgQ instead of
 * the port queue. The port monitor guards the call state it shares with event handling, and
 * several methods release it before long waits. assign binds a call with a fresh queue,
 * cleanUpCall tears the call down and unassigns it, and dispose is put off until no call is
 * assigned.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.sip.SIPCallControlChannel;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.MediaTerminal;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.session.Session;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.callcontrol.ccbhandoff.CcbService;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageActive;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageConferenceEnded;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageEnded;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageFailed;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageHeld;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageTransferCompleted;
import com.cisco.wf.subsystems.callcontrol.msg.MediaMessageRTPInputStarted;
import com.cisco.wf.subsystems.callcontrol.msg.MediaMessageRTPOutputStarted;
import com.cisco.wf.subsystems.callcontrol.msg.MessageConstants;
import com.cisco.wf.subsystems.callcontrol.transfer.OutBoundJasminProviderHolder;
import com.cisco.wf.subsystems.callcontrol.transfer.OutBoundSipClient;
import com.cisco.wf.subsystems.callcontrol.transfer.TransferState;
import com.cisco.wf.subsystems.obj.WFCallDroppedException;
import com.cisco.wfapi.WFExecutionException;
import com.dynamicsoft.DsLibs.DsSipMime.DsMimeBody;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderList;

import java.util.Map;

/**
 * The Port class provides a call control interface to CallContacts. The Port is related to a jasmin connection (RPConnection).
 * The Port may be reused after a particular CallContact has ended.
 */
public class Port extends SIPCallControlChannel implements Listenable, CallControlPlayable, LogLevels, LogRealTimeFailures,
                                                           Mnemonics, LogCTIPortGroupFailures {

    /**
     * This is the GenericCallControlGroup associated with this port.
     */
    private final GenericCallControlGroup gccg;

    /**
     * Unique port number identity converted to a string.
     */
    private String snum;

    /**
     * The log component for this call control subsystem instance.
     */
    Log ccLog = null;

    /**
     * The media terminal that will be used for reading and writing audio streams.
     */
    private MediaTerminal mediaTerminal = null;

    /**
     * The media terminal listener associated with this Port.
     */
    private AppMediaTerminalListener appMediaTerminalListener = null;

    /**
     * The current call associated with this port.
     */
    CallImpl appCall = null;

    /**
     * Outbound SIP client of the latest bridged transfer. disconnectCall ends its session while it
     * is CONNECTED or CONNECTING, and the DTMF and bridge-disconnect methods forward to it only
     * when it is set.
     */
    OutBoundSipClient btsc = null;
    
    /**
     * -1 means no state has been recorded. disconnectCall sets it to 8, and until the next call
     * is assigned bridgeTransfer returns it instead of 0.
     */
    private int callerState = -1;
    /**
     * This is the route associated with the Port-set.
     */
    Route route = null;

    /**
     * Queue of call and media messages for the current call.
     */
    private IMsgQ msgq = new MsgQ();

    // message for transfer process
    private final int CALL_MESSAGE_TRANSFER_COMPLETED = 0;
    /**
     * Negative results of waitForTransferComplete. -1 means a failure message arrived, and that
     * message is kept in tempFailedMessage. -2 means the wait timed out. The 0 above marks
     * completion.
     */
    private final int CALL_MESSAGE_TRANSFER_FAILED = -1;
    private final int CALL_MESSAGE_MSGQ_TIMEOUT = -2;

    /**
     * Returns the current call's unique id, or an empty string when no call is assigned, so log
     * entries can always include it.
     */
    public String getUniqueId() {
        String uniqueId = "";
        if (appCall != null) {
            uniqueId = appCall.getUniqueId();
        }
        return uniqueId;
    }

    /**
     * Class used to keep track of the transfer destination extension and related transfer events
     */
    static final class XferMsgQ {
        /**
         * Pairs a transfer destination with a queue of its own. redirect, blindTransfer and
         * connect each build a new instance, so the next wait never reads messages left from an
         * earlier transfer. The port exposes the current instance through getXferMsgQ, and
         * waitForTransferComplete reads its queue.
         */
        private IMsgQ msgQ = null;
        private String destExtension = null;

        private XferMsgQ(final String destExtn) {
            this.destExtension = destExtn;
            this.msgQ = new MsgQ();
        }

        /**
         * Outside Port this factory is the only way to build an instance, since the constructor is
         * private. A null, empty or whitespace-only destination such as "  " throws
         * IllegalArgumentException. Callers therefore get that exception for a blank target even
         * when their own empty-string check has passed.
         */
        public static XferMsgQ getXferMsgQ(final String dest) {
            if (dest != null && !"".equals(dest.trim())) {
                return new XferMsgQ(dest);
            }
            throw new IllegalArgumentException("Destination extension is null or empty:" + dest);

        }

        public String getDestinationExtension() {
            return this.destExtension;
        }

        /**
         * Unlike the factory, this setter does not check the value it stores.
         */
        public void setDestinationExtension(final String dest) {
            this.destExtension = dest;
        }

        public IMsgQ getMsgQ() {
            return this.msgQ;
        }

    }

    /**
     * Transfer queue of the latest redirect, blindTransfer or connect. It stays set after the
     * transfer ends, and the next transfer replaces it rather than clearing it.
     */
    private XferMsgQ xferMsgQ = null;

    /**
     * QueuedExecutor of this port
     */
    protected QueuedExecutor queuedExecutor = null;

    /**
     * The flag indicating that the Port is being disposed; it is disposed once its call is unassigned.
     */
    private boolean disposing = false;

    /**
     * The flag indicating that the Port is obsoleted. Obsoleted ports are denied for recover().
     */
    private boolean obsolete = false;

    /**
     * cleaned whether we did cleanup the call or not
     */
    private boolean cleaned = false;
    /**
     * Shared by all ports. Each new port's executor name takes the next value, e.g. PORT_QEXE_0
     * and then PORT_QEXE_1, and the increment happens under the owning group's lock.
     */
    static int queuedExecutorCounter = 0;

    /**
     * Failure message seen by the last waitForTransferComplete, kept so its caller can read the
     * reason. Each caller sets it to null before waiting.
     */
    private CallMessageFailed tempFailedMessage = null;

    /**
     * Default constructor for the Port.
     */
    public Port() {
        // Leaves the group unset, ccLog at its null initializer and the id string null. setId can
        // fill snum in later.
        this.snum = null;
        this.appMediaTerminalListener = null;
        this.gccg = null;
    }

    /**
     * Constructor for Port.
     */
    public Port(final GenericCallControlGroup gccg) {
        // The log is taken from the group, so this constructor needs a non-null group. snum is
        // getId rendered as a string, e.g. 12 becomes "12".
        this.gccg = gccg;
        this.ccLog = this.gccg.ccLog;
        this.snum = "" + this.getId();
        this.appMediaTerminalListener = null;
        if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
            this.ccLog.debug(LogLevels.XDEBUG, "Successfully created " + this.getType() + ": " + this.snum);
        }
        // The executor name is built under the group's lock, so ports of one group created at the
        // same time read and increment the shared counter one at a time.
        synchronized (gccg) {
            if (queuedExecutor == null) {
                queuedExecutor = new QueuedExecutor("PORT_QEXE_" + queuedExecutorCounter++, this.ccLog);
            }
        }
    }

    public void accept() throws ApplicationException {
        // Waits with Long.MAX_VALUE as the timeout, so in practice there is no limit on the wait
        // for call and media activity.
        accept(Long.MAX_VALUE);
    }

    public void accept(final long timeout) throws ApplicationException {
        // The aborted check and the task interruption check run before anything else, so neither
        // an aborted port nor an interrupted task reaches the answer. Only a negative timeout is
        // refused; zero passes.
        isAborted();

        if (timeout < 0) {
            throw new IllegalArgumentException("timeout value can not be less than zero");
        }
        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("accept " + (getContact()), ie);
        }

        // Both listeners are required. The call listener supplies the answered, dropped and
        // disconnected state read under the lock below.
        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this, "AppMediaTermListener or AppCallListener is null");
        }

        // answer the call here
        String callDropped = null;
        boolean isAnswerFailed = false;
        synchronized (this) {
            // A call that is already answered is not answered twice: accept returns at once and
            // skips the wait for media events.
            if (appCallListener.isAnswered()) {
                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    String callId = "null";
                    if (appCall != null && appCall.getObjectCall() != null && appCall.getObjectCall().getCallId() != null) {
                        callId = appCall.getObjectCall().getCallId().getGlobalCallId();
                    }
                    ccLog.debug()
                        .append("Port:accept with timeout:" + timeout + ", Call found to be answered already!")
                        .append(" CallId: " + callId).flush();
                }

                return;
            }

            // A dropped call is only recorded here and handled after the lock
            // is released, because handleDroppedCall waits up to callFinalStateTimeout for the
            // ended message.
            if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED
                || appCallListener.isDisconnected()) {
                callDropped = " dropped before answering";
            } else {
                // Only a call still in RECEIVED can be answered, and states are compared by name.
                // For example, an ANSWERED call is logged as ANSWER_FAILED and gets
                // IllegalContactStateException.
                if (!appCall.getState().getName().equals(CallContact.RECEIVED.getName())) {
                    IllegalContactStateException ice =
                                                      new IllegalContactStateException(appCall, this, "can't answer a call in "
                                                              + appCall.getState() + " call state");
                    ccLog.log("ANSWER_FAILED", new Object[] { getIDs(), ice });
                    throw ice;
                }

                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    ccLog.debug(getIDs() + " about to execute jasminConnection.answer( " + appCall.getId() + " )");
                }
                try {
                    // An IllegalStateException from the answer marks it for one retry below. Any
                    // other exception is only logged, and the method goes on to wait for the
                    // active messages as if the answer had been sent.
                    appCall.answer();

                } catch (java.lang.IllegalStateException ise) {
                    isAnswerFailed = true;
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug("Illegalstateexception thrown while trying to answer jasmin connection for callid: "
                                    + appCall.getId() + ' ' + ise);
                    }

                } catch (java.lang.Exception excp) {
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug("Some exception thrown while trying to answer jasmin connection for callid: "
                                    + appCall.getId() + ' ' + excp);
                    }
                }
            }
        }

        if (callDropped != null) {
            handleDroppedCall(callDropped);
        }

        // Answering may fail while a transfer or conference is completing; retry once it has completed.
        if (isAnswerFailed && waitForConferenceOrTransferComplete(SubsystemCallControl.transferConferenceCompleteTimeout, false)) {
            // The wait above peeks rather than reads, so the transfer-completed or
            // conference-ended message stays queued. The retry happens only if such a message
            // arrives within transferConferenceCompleteTimeout. Otherwise the method goes straight
            // to the media wait with the answer still failed.
            synchronized (this) {
                // A second answer needs the connection still in the state tested here. Any other
                // state logs INVALID_ANSWER_STATE and throws IllegalContactStateException.
                if (appCall.getRPConnection().getState() != 337) { // ringing
                    ccLog.log("INVALID_ANSWER_STATE", new Object[] { appCall.getCallID() });
                    throw new IllegalContactStateException(getContact(), this,
                            "Call should be in Ringing state, while reattempting answer.");
                }
                // On the retry an IllegalStateException is final and becomes
                // IllegalContactStateException. Other exceptions are still only logged, and the
                // media wait follows.
                try {
                    appCall.answer();
                    isAnswerFailed = false;

                } catch (java.lang.IllegalStateException ise) {
                    ccLog.log("INVALID_ANSWER_STATE", new Object[] { appCall.getCallID() });
                    throw new IllegalContactStateException(getContact(), this, ise.getMessage());

                } catch (java.lang.Exception excp) {

                    ccLog.log("ANSWER_STEP_EXCEPTION", new Object[] { appCall.getCallID(), excp });
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug("Some exception thrown while RETRYING to answer jasmin connection for callid: "
                                    + appCall.getId() + ' ' + excp);
                    }
                }
            }

        }

        // The call-active message is awaited first. Then, when the call has a dialog channel, the
        // RTP input and output started messages follow, all within the one timeout.
        if (!waitForCallAndMediaActive(timeout, true)) {

            ccLog.log("WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED", new Object[] { getUniqueId(), getIDs(), new Long(timeout) });
            if (null != appCall) {
                // On failure the call gets reject code 102 and is disconnected with treatment 0
                // before the exception is thrown.
                appCall.setRejectcode(102);
                disconnectCall(0);
                throw new ChannelExecutionException(getIDs() + ", answer failed to get ack events, timeout: " + timeout);
            }
            ccLog.debug("Port.accept:waitForCallAndMediaActive  appCall is null");

        }

        if (ccLog.isEnabled(LogLevels.XDEBUG)) {
            ccLog.debug(LogLevels.XDEBUG, getIDs() + " answer complete sucessfuly");
        }
    }

    /**
     * Always ends in an exception. It first waits for the call-ended message and removes it, for
     * up to callFinalStateTimeout. isAborted then gets the chance to throw its own exception, and
     * otherwise ChannelExecutionException is thrown with logMsg in its text.
     */
    private void handleDroppedCall(final String logMsg) throws ApplicationException {
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(getIDs() + logMsg);
        }
        waitForCallFinalState(SubsystemCallControl.callFinalStateTimeout, true);
        isAborted();
        throw new ChannelExecutionException(appCall, this, logMsg + " but we haven't received Dropped ev");
    }

    /**
     * Waits for either a transfer-completed or a conference-ended message. remove chooses between
     * read, which consumes the message, and peek, which leaves it queued. A timeout is logged and
     * gives false rather than an exception, and so does any other message type.
     */
    private boolean waitForConferenceOrTransferComplete(final long timeout, final boolean remove) throws ApplicationException {
        boolean returnvalue = false;

        int[] msg_id = new int[2];
        msg_id[0] = MessageConstants.MSG_CALL_TRANSFER_COMPLETED;
        msg_id[1] = MessageConstants.MSG_CALL_CONF_ENDED;
        Message msg = null;

        try {
            if (remove) {
                msg = msgq.read(msg_id, timeout);
            } else {
                msg = msgq.peek(msg_id, timeout);
            }
        } catch (MsgQTimeoutException e) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG5)) {
                this.ccLog.debug(getIDs()
                                 + " did not get Transfer_completed or conf_ended event within " + timeout
                                 + " milliseconds ", e);
            }
        }

        if (msg instanceof CallMessageTransferCompleted || msg instanceof CallMessageConferenceEnded) {
            returnvalue = true;
        }

        return returnvalue;
    }

    /**
     * Returns true without waiting when the terminal connection is already dropped (5) or the
     * call already cleaned up off the port. Otherwise waits up to timeout for the call-ended
     * message (19); a timeout yields false and is not thrown.
     */
    private boolean waitForCallFinalState(final long timeout, final boolean remove) {
        // The field is read once into a local, so the null check and the listener call see the
        // same call even if the port is unassigned meanwhile.
        final CallImpl call = appCall;
        if (call == null || (call.getAppCallListener().getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED)) {
            // already dropped - just return;
            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                ccLog.debug(getIDs() + " already dropped before waiting for CALL ENDED event");
            }
            return true;
        }

        boolean returnvalue = false;
        int[] msg_id = new int[1];
        msg_id[0] = MessageConstants.MSG_CALL_ENDED;

        Message msg = null;
        try {
            if (remove) {
                msg = msgq.read(msg_id, timeout);
            } else {
                msg = msgq.peek(msg_id, timeout);
            }
        } catch (MsgQTimeoutException e) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG5)) {
                this.ccLog.debug(getIDs()
                                 + " did not get CALL ENDED event within " + timeout + " milliseconds ", e);
            }
        }
        // Any message other than the ended one also gives false, so true here means the ended
        // message was actually seen.
        if (msg instanceof CallMessageEnded) {
            returnvalue = true;
        }

        return returnvalue;
    }

    /**
     * Waiting for the call active and then the media input started events to know when the call is fully "cut-through".
     * 
     * @param timeout in msec while waiting for messages
     * @return true if both call active and then media input (RTP) started events are received false if none or only one event were received or failure
     *         to check pre condition
     * @throws ApplicationException
     */
    private boolean waitForCallActiveAndRTPInput(final long timeout) throws ApplicationException {

        // Check for ended call before entering waiting loop
        checkPreCondition("waiting for CallConnectionActive"); // this
        // throws
        // ApplicationException

        long start = System.currentTimeMillis();
        // unhold, and redirect and connect after a failed transfer, use this to confirm the call
        // is back. Unlike waitForCallAndMediaActive, it does not wait for RTP output started. The
        // timeout is one budget for both waits: with 8000 ms and the active message arriving after
        // 3000 ms, the RTP input wait gets 5000 ms.
        long delta = 0L;
        long myTimeout = timeout;
        boolean bResult = false;
        Message msg = null;

        GenericMessageHandler gmh = new GenericMessageHandler(getIDs(), ccLog);
        gmh.setMessages(MessageConstants.MSG_CALL_ACTIVE);

        // attempt to read aciveConnection message from given timeout period
        try {
            // Dropped-call and execution exceptions from the handler become contact and channel
            // exceptions and are thrown. A plain timeout only returns false.
            msg = (Message)gmh.handleMessages(myTimeout, msgq, true);
        } catch (WFCallDroppedException cde) {
            isAborted();
            throw new ContactInactiveException(appCall, this, null, cde);
        } catch (WFExecutionException re) {
            // THROW EXECUTION EXCEPTION = CALLFAILED
            ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "ACTIVE_EV" });
            if (ccLog.isEnabled(XDEBUG5)) {
                ccLog.debug(getIDs() + " did not get ACTIVE event, ", re);
            }
            throw new ChannelExecutionException(appCall, this, null, re);
        } catch (MsgQTimeoutException mqe) {
            ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "ACTIVE_EV" });
            if (ccLog.isEnabled(XDEBUG5)) {
                ccLog.debug(getIDs() + " did not get ACTIVE event, ", mqe);
            }

            return false;

        }

        if (!(msg instanceof CallMessageActive)) {
            return false;
        }

        delta = System.currentTimeMillis() - start;
        // second: we're still waiting for media events?
        if (myTimeout > delta) {
            myTimeout -= delta;
            start += delta;
            if (appCall.getDialogChannel() != null) { // are we checking dialog (y/n
                // media routing...)
                gmh.setMessages(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
                try {
                    msg = (Message)gmh.handleMessages(myTimeout, msgq, true);
                } catch (WFCallDroppedException cde) {
                    isAborted();
                    throw new ContactInactiveException(appCall, this, null, cde);
                } catch (WFExecutionException re) {
                    ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "RTP_INPUT_STARTED_EV" });
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPInputStarted event, ", re);
                    }
                    // THROW EXECUTION EXCEPTION = CALLFAILED
                    throw new ChannelExecutionException(appCall, this, null, re);
                } catch (MsgQTimeoutException mqe) {
                    ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "RTP_INPUT_STARTED_EV" });
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPInputStarted event, ", mqe);
                    }
                    return false;
                }

                if (!(msg instanceof MediaMessageRTPInputStarted)) {
                    return false;
                }
            }

            bResult = true; // both events received successfully (or only the first without a dialog channel)
        } // call

        // False is also returned when the active message used up the whole budget, because the
        // media step is then skipped.
        return bResult;
    }

    /**
     * Waiting for the call active and then the media input and output started events to know when the call is fully "cut-through".
     * 
     * @param timeout in msec while waiting for messages
     * @param bWaitForCallActive boolean flag that tells us if we should wait for call active event since in some cases we have already received call
     *            active
     * @return true if call active and then media input and output (RTP) started events are received false if an event was not received or failure to
     *         check pre condition
     * @throws ApplicationException
     */
    private boolean waitForCallAndMediaActive(final long timeout, final boolean bWaitForCallActive) throws ApplicationException {

        // One timeout budget covers all three waits, and the time spent is subtracted after each
        // message. Example: with 10000 ms and the active message after 3000 ms, 7000 ms remain;
        // RTP input 2000 ms later leaves 5000 ms for RTP output. With bWaitForCallActive false, as
        // after accept(dest) has already consumed the active message, the first wait and its
        // precondition check are skipped.
        long start = System.currentTimeMillis();
        long delta = 0L;
        long myTimeout = timeout;
        boolean bResult = false;
        Message msg = null;

        GenericMessageHandler gmh = new GenericMessageHandler(getIDs(), ccLog);

        if (bWaitForCallActive) {

            // Check for ended call before entering waiting loop
            checkPreCondition("waiting for TermConnActive"); // this throws
            // ApplicationException

            gmh.setMessages(MessageConstants.MSG_CALL_ACTIVE);

            // attempt to read aciveConnection message from given timeout period
            try {
                msg = (Message)gmh.handleMessages(myTimeout, msgq, true);
            } catch (WFCallDroppedException cde) {
                isAborted();
                throw new ContactInactiveException(appCall, this, null, cde);
            } catch (WFExecutionException re) {
                // THROW EXECUTION EXCEPTION = CALLFAILED
                ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getUniqueId(), getIDs(), "ACTIVE_EV" });
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(getIDs() + " did not get ACTIVE event, ", re);
                }
                throw new ChannelExecutionException(appCall, this, null, re);
            } catch (MsgQTimeoutException mqe) {
                ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getUniqueId(), getIDs(), "ACTIVE_EV" });
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(getIDs() + " did not get ACTIVE event, ", mqe);
                }

                return false;

            }

            if (!(msg instanceof CallMessageActive)) {
                return false;
            }
        }

        delta = System.currentTimeMillis() - start;
        // second: we're still waiting for media events?
        if (myTimeout > delta) {
            myTimeout -= delta;
            start += delta;
            if (appCall.getDialogChannel() != null) { // are we checking dialog (y/n
                // media routing...)
                gmh.setMessages(MessageConstants.MSG_MEDIA_RTP_INPUT_STARTED);
                try {
                    msg = (Message)gmh.handleMessages(myTimeout, msgq, true);
                } catch (WFCallDroppedException cde) {
                    isAborted();
                    throw new ContactInactiveException(appCall, this, null, cde);
                } catch (WFExecutionException re) {
                    ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "RTP_INPUT_STARTED_EV" });
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPInputStarted event, ", re);
                    }
                    // THROW EXECUTION EXCEPTION = CALLFAILED
                    throw new ChannelExecutionException(appCall, this, null, re);
                } catch (MsgQTimeoutException mqe) {
                    ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "RTP_INPUT_STARTED_EV" });
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPInputStarted event, ", mqe);
                    }
                    return false;
                }

                if (!(msg instanceof MediaMessageRTPInputStarted)) {
                    return false;
                }

                // Here, running out of time after RTP input returns false at once, whereas after
                // the active message it only skips the media steps.
                delta = System.currentTimeMillis() - start;
                // second: we're still waiting for media events?
                if (myTimeout <= delta) {
                    return false;
                }

                myTimeout -= delta;
                start += delta;

                // third: wait for the output media event
                gmh.setMessages(MessageConstants.MSG_MEDIA_RTP_OUTPUT_STARTED);
                try {
                    msg = (Message)gmh.handleMessages(myTimeout, msgq, true);
                } catch (WFCallDroppedException cde) {
                    isAborted();
                    throw new ContactInactiveException(appCall, this, null, cde);
                } catch (WFExecutionException re) {
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPOutputStarted event, ", re);
                    }
                    // THROW EXECUTION EXCEPTION = CALLFAILED
                    throw new ChannelExecutionException(appCall, this, null, re);
                } catch (MsgQTimeoutException mqe) {
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(getIDs() + " did not get RTPOutputStarted event, ", mqe);
                    }
                    return false;
                }
                if (!(msg instanceof MediaMessageRTPOutputStarted)) {
                    return false;
                }
            }
            bResult = true; // all events received successfully (or only the first without a dialog channel)
        } // call

        return bResult;
    }

    /**
     * Reads from the transfer queue it is given, not from the port queue, and accepts either a
     * connection-failed or a transfer-completed message. A timeout gives -2, a failure message
     * gives -1 and is stored in tempFailedMessage, and a completion message gives 0. Dropped-call
     * and execution exceptions are thrown.
     */
    private int waitForTransferComplete(final long timeout, final IMsgQ msgq) throws ApplicationException {
        checkPreCondition("waiting for TransferCompleted state"); // this throws
        // ApplicationException
        int returnvalue = CALL_MESSAGE_TRANSFER_COMPLETED;
        Message msg = null;

        GenericMessageHandler gmh = new GenericMessageHandler(getIDs(), ccLog);
        gmh.setMessages(new int[] { MessageConstants.MSG_CONN_FAIL, MessageConstants.MSG_CALL_TRANSFER_COMPLETED });

        try {
            msg = (Message)gmh.handleMessages(timeout, msgq, true);
        } catch (WFCallDroppedException cde) {
            isAborted();
            throw new ContactInactiveException(appCall, this, null, cde);
        } catch (WFExecutionException re) {
            throw new ChannelExecutionException(appCall, this, null, re);
        } catch (MsgQTimeoutException mqe) {
            if (ccLog.isEnabled(LogLevels.XDEBUG5)) {
                ccLog.debug()
                    .append(getIDs())
                    .append(" did not get MSG_CALL_TRANSFER_COMPLETED event but got exception instead: ")
                    .append(mqe);
            }
            returnvalue = CALL_MESSAGE_MSGQ_TIMEOUT;

        }
        if (msg instanceof CallMessageTransferCompleted) {

            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                ccLog.debug().append(getIDs()).append(" got the MSG_CALL_TRANSFER_COMPLETED event ");
            }
            returnvalue = CALL_MESSAGE_TRANSFER_COMPLETED;
        } else if (msg instanceof CallMessageFailed) {
            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                ccLog.debug()
                    .append(getIDs())
                    .append(" did not get MSG_CALL_TRANSFER_COMPLETED event but got MSG_CONN_FAIL ");
            }
            // The message is kept so that the caller can pass its reason to transferFailed.
            this.tempFailedMessage = (CallMessageFailed)msg;
            returnvalue = CALL_MESSAGE_TRANSFER_FAILED;
        }
        return returnvalue;
    }

    /**
     * Waits for the held message after hold(). A timeout gives false, and hold then throws with
     * its own message.
     */
    private boolean waitForCallHeld(final long timeout) throws ApplicationException {
        checkPreCondition("waiting for Held"); // this throws ApplicationException
        boolean returnvalue = false;
        Message msg = null;

        GenericMessageHandler gmh = new GenericMessageHandler(getIDs(), ccLog);
        gmh.setMessages(MessageConstants.MSG_CALL_HELD);

        try {
            msg = (Message)gmh.handleMessages(timeout, msgq, true);
        } catch (WFCallDroppedException cde) {
            isAborted();
            throw new ContactInactiveException(appCall, this, null, cde);
        } catch (WFExecutionException re) {
            throw new ChannelExecutionException(appCall, this, null, re);
        } catch (MsgQTimeoutException mqe) {
            if (ccLog.isEnabled(XDEBUG5)) {
                ccLog.debug(getIDs() + " did not get HELD event but got exception e1", mqe);
            }
            msg = null;
            returnvalue = false;
        }
        if (msg instanceof CallMessageHeld) {
            returnvalue = true;
        }
        return returnvalue;
    }

    /**
     * throw ApplicationException if call is already dropped and no chance for wait
     * 
     * @param action
     * @throws ApplicationException
     */
    public void checkPreCondition(final String action) throws ApplicationException {

        // Only the dropped state stops the wait; calls that are disconnected or held pass this
        // check. handleDroppedCall always throws, so a normal return means the call was not
        // dropped.
        if (appCall.getAppCallListener().getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED) {
            handleDroppedCall(" call dropped before " + action);
        }

    }

    /**
     * @param condition
     * @param logMsg
     * @throws ApplicationException
     */
    public void checkPostCondition(final boolean condition, final String logMsg) throws ApplicationException {
        // Handled like a dropped precondition, but the caller supplies both the condition and the
        // log text.
        if (condition) {
            handleDroppedCall(logMsg);
        }
    }

    /**
     * createMediaTerminal for each call - we need to know which media port to listen to
     */
    private void createMediaTerminal() {
        // The media terminal comes from the local line of the current route, so route must already
        // be set. accept(dest) sets it through assign.
        Line os = (Line)route.lline;
        if (os == null) {
            throw new IllegalArgumentException("Route has invalid null local line");
        }

        this.mediaTerminal = os.createMediaTerminal();
        if (this.mediaTerminal == null) {
            throw new RuntimeException(
                                       "Can't get a local Termination Point- cannot create MediaTerminal");
        } else {
            // The terminal is bound to the group's local host address and offers the single codec
            // SubsystemCallControl.mediaCodecType.
            mediaTerminal.setHost(GenericCallControlGroup.localHost.getHostAddress());
            mediaTerminal.setCodecs(new int[] { SubsystemCallControl.mediaCodecType });
        }
        if (mediaTerminal != null && ccLog.isEnabled(LogLevels.XDEBUG2)) {
            ccLog.debug("createMediateTerminal - success in creation of media terminal for line " + route.lline.getDN());
        }
    }

    private boolean isLocalLine(Connection conn, CallImpl call) {

        // True when the connection's line has the same DN as the local line of the call's route.
        // accept(dest) uses it to pick this side's connection out of those place() returns.
        return (conn.getLine().getDN().equals(call.route.lline.getDN()));

    }

    /**
     * Places an outbound call from this port to the given destination.
     */
    public void accept(final String dest, long timeout) throws ApplicationException {
        // Outbound counterpart of accept(). It takes the contact already attached to the port,
        // which must be INITIATED, acquires an outbound route slot, builds media, places the call
        // and then waits for the destination. Failures after the call is placed go through
        // handleMakeCallFailure, which disconnects and throws with a reason code.
        isAborted();

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("accept " + getContact(), ie);
        }
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug("accept called - dest=" + dest);
            this.ccLog.debug("accept called - timeout=" + timeout);
        }
        // The group's outbound route is the one acquired. assign then sets the field to
        // call.getRoute(), and createMediaTerminal reads that.
        this.route = this.gccg.outRoute;
        CallImpl call = (CallImpl)getContact();

        if (call == null) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("Unable to make call, outbound contact is null, " + this);
            }
            throw new ChannelExecutionException(call, this,
                                                "can't make call because the contact is null");
        }
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug("accept: call contact got is:" + call.toString());
        }
        if (!call.getState().getName().equals(CallContact.INITIATED.getName())) {
            IllegalContactStateException ice =
                                               new IllegalContactStateException(call, this, "can't make an outbound call in "
                                                       + call.getState() + " call state");
            ccLog.log("MAKE_CALL_FAILED", new Object[] { getIDs(), this, ice });
            throw ice;
        }

        // A null result means the route has no free slot. The port is released, the call is
        // rejected with reason 1, and the exception carries the same code.
        Port result = route.acquire(this);
        if (result != null) {
            // assign gives the port a fresh message queue and resets cleaned and callerState
            // before the call listener is attached below.
            assign(call);
            call.associated(call.route, this);
        } else { // too many simultaneous ports
            route.release(this);
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("OutboundRoute has exceeded its max number of concurrent sessions??");
            }
            call.rejected(1);
            throw new ChannelExecutionException(call, this,
                                                "Exceeded max number of concurrent sessions for outbound route",
                                                1);
        }
        // The destination is checked only after assign, so an empty dest leaves the call assigned
        // to the port while the slot is released and the call rejected with reason 6.
        if (dest == null || dest.length() == 0) {
            synchronized (this) {
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug(getIDs() + ", Extn to makeCall is NULL");
                }
                call.route.release(this);
                call.rejected(6);
                throw new ChannelExecutionException(call, this, "connect extn is invalid",
                                                    6);
            }
        }

        try {
            // Any failure while building the media terminal or initializing media handling is
            // logged as MAKE_CALL_FAILED and becomes ChannelExecutionException.
            createMediaTerminal();
            call.initializeMediaHandling(mediaTerminal);
        } catch (Exception me) {
            ccLog.log("MAKE_CALL_FAILED", new Object[] { getIDs(), this, me });
            throw new ChannelExecutionException(call, this, "can't place call because media creation failed!");
        }

        Connection cons[] = null;

        // Make a call here through the jasmin API.
        Call jasminCall = call.getObjectCall();
        if (jasminCall != null) {
            ccLog.debug("Jasmin call created is :"+jasminCall.toString());
        }
        // The destination is recorded on the call before the listener is attached and the call is
        // placed.
        call.setCalledConnectionDN(dest);
        // Add the listener
        AppCallListener acl = new AppCallListener(call, gccg);

        call.attachAppCallListener(acl);
        
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug("CallID:" + call.getId() + " GCID:" + jasminCall.getParentGlobalCallId()
                             + ", Channel selected for outbound call: " + this);
        }

        long start = System.currentTimeMillis();

        
        // The session is looked up by call id with contactSessionTimeout; here it is only logged.
        Session callSession = Session.getSession(jasminCall.getCallId(), SubsystemCallControl.contactSessionTimeout, true, call);

        if (this.ccLog.isEnabled(XDEBUG)) {
            ccLog.debug(XDEBUG, "Port:accept for outbound-got call session as:" + callSession.paramString());
        }

        try {
            // place() returns the connections of the call, and the one on the local line becomes
            // the call's connection. If the first one is not local, the second is taken without
            // checking it. The call's event handlers lock the port: they wait until its connection is stored.
            synchronized (this) {
                cons = jasminCall.place(call.route.lline, dest, mediaTerminal);
                if (isLocalLine(cons[0], call)) {
                    call.setObjectConnection(cons[0]);
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug("The cons[0] matches the local line");
                    }
                } else {
                    call.setObjectConnection(cons[1]);
                    ccLog.debug("The cons[1] matches the local line");
                }
            }

        } catch (java.lang.IllegalStateException excp) {
            // An IllegalStateException from place() uses reason 6, and any other exception uses
            // reason 7. handleMakeCallFailure ends by throwing its own ChannelExecutionException
            // carrying that reason.
            handleMakeCallFailure(6);
            throw new IllegalContactStateException(getContact(), this, excp.getMessage(), excp);

        } catch (java.lang.Exception ie) {
            handleMakeCallFailure(7);
            throw new ChannelExecutionException(getContact(), this, ie.getMessage(), ie);

        }

        // The time spent placing the call comes off the budget, and if none is left
        // handleMakeCallFailure(9) ends the call. Example: a timeout of 30000 ms with place()
        // taking 200 ms leaves 29800 ms for the destination wait.
        long delta = System.currentTimeMillis() - start;
        // second: we're still waiting for CONNECTED event?
        if (timeout > delta) {
            timeout -= delta;
            start += delta;
        } else {
            handleMakeCallFailure(9);
        }

        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug ("before entering waitForDestConnState - wiating for ACTIVE or FAIL message" );
        }
        // With false, the wait takes whichever of connection failed, call active or call ended
        // arrives first.
        Message msg = waitForDestConnState(timeout, false);

        if (msg != null) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug().append ("after waitForDestConnState received - message = ")
                    .append(msg.getDescription())
                    .flush();
            }
            // A failure message ends the call with the reason the message carries.
            if (msg instanceof CallMessageFailed) {
                int reason = ((CallMessageFailed)msg).getReason();
                handleMakeCallFailure(reason);
                throw new ChannelExecutionException(getContact(), this, "connect fails", reason);
            }
            if (msg instanceof CallMessageEnded) {
               // The call was dropped while dialing.
               this.ccLog.debug().append("Dropping Outbound call=").append(appCall.getObjectCall()).flush(); 
            } else {
               // On the active message the contact is marked accepted and then attributed to the
               // current application task before the media wait.
               call.accepted();

               // The running task's application name becomes the call's ApplicationData.
               String appName = ApplicationTask.currentTask().getApplication().getName();
               ApplicationData outApp = new ApplicationData(appName);
               call.attributed(ApplicationTask.currentTask(), outApp);

               // The time spent since the last deduction is taken off again, and with nothing left
               // the call ends with reason 5.
               delta = System.currentTimeMillis() - start;
               // second: we're still waiting for CONNECTED event?
               if (timeout > delta) {
                   timeout -= delta;
               } else {
                   handleMakeCallFailure(5);
               }

               // The active message was already consumed by waitForDestConnState, so only the
               // media messages are awaited. On success the listener and the contact are marked
               // answered under the port lock.
               if (waitForCallAndMediaActive(timeout, false)) {
                   synchronized (this) {
                       call.getAppCallListener().setAnswered(true);
                       call.answered();
                   }
               } else {
                   handleMakeCallFailure(5);
               }
            }

        }  else { // MSG == NULL
            // No message within the budget also ends the call with reason 5.
            handleMakeCallFailure(5);
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("No message found and hence returning with RNA");
            }
        }

    }

    /**
     * Returns the first matching message, or null on timeout. Handler exceptions become contact or
     * channel exceptions. With waitForDestConnFailedOnly set, only a connection failure is
     * awaited, and the precondition text reads "waiting for Destination ConnFailed".
     */
    private Message waitForDestConnState(final long timeout, final boolean waitForDestConnFailedOnly) throws ApplicationException {
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug ( "waitForDestConnState:timeout=" + timeout + "waitForFailedConn:"
                               + waitForDestConnFailedOnly);
        }
        checkPreCondition("waiting for Destination"
                          + (!waitForDestConnFailedOnly ? " Connected or" : "") + " ConnFailed"); // this throws
        // ApplicationException

        Message msg = null;

        GenericMessageHandler gmh = new GenericMessageHandler(getIDs(), ccLog);

        if (waitForDestConnFailedOnly) {
            gmh.setMessages(MessageConstants.MSG_CONN_FAIL);
        } else {
            // we should also monitor the call ended event if the call is dropped while dialing
            gmh.setMessages(new int[] { MessageConstants.MSG_CONN_FAIL, MessageConstants.MSG_CALL_ACTIVE, MessageConstants.MSG_CALL_ENDED });


        }

        try {
            msg = (Message)gmh.handleMessages(timeout, msgq, true);
        } catch (WFCallDroppedException cde) {
            isAborted();
            throw new ContactInactiveException(appCall, this, null, cde);
        } catch (WFExecutionException re) {
            throw new ChannelExecutionException(appCall, this, null, re);
        } catch (MsgQTimeoutException mqe) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG5)) {
                this.ccLog.debug(getIDs()
                                 + " did not get "
                                 + (!waitForDestConnFailedOnly ? "CONNECTED nor " : "") + "CONN_FAIL event",
                                 mqe);
            }
            msg = null;
        }

        return msg;
    }

    /**
     * Rejects an inbound call that is still active and in RECEIVED. The contact comes from the
     * port, and a missing media terminal or media listener is an error.
     */
    public void reject() throws ApplicationException {
        isAborted();

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("reject " + getContact(), ie);
        }

        CallImpl call = (CallImpl)getContact();

        // check to see if media is ready
        if (call == null || call.getAppMediaTerminal() == null || call.getAppMediaTermListener() == null) {
            throw new ChannelExecutionException(call, this, "mediaTerminal is null");
        }

        synchronized (this) {

            // Under the port lock, a call that is no longer active is reported as
            // ContactInactiveException, after isAborted has had the chance to throw first.
            if (!call.isActive()) {
                // log failure
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug(getIDs() + " dropped before rejecting.");
                }
                isAborted();
                throw new ContactInactiveException(call, this, " dropped before rejecting");
            }

            if (!call.getState().equals(CallContact.RECEIVED)) {
                IllegalContactStateException ice =
                                                   new IllegalContactStateException(call, this, "can't reject a call in "
                                                           + call.getState() + " call state");
                ccLog.log("REJECT_FAILED", new Object[] { getIDs(), ice });
                throw ice;
            }

            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug(getIDs()
                                 + " about to execute line.reject( " + appCall.getObjectCall() + " )");
            }
            // The connection is rejected with the codes 480 and 21. The contact then goes through
            // rejecting and rejected with reason 0, and the route slot is released, all while the
            // lock is held.
            appCall.getRPConnection().reject(480, 21);
            call.rejecting(0);
            call.rejected(0);
            call.getRoute().release(this);
        }
    }

    /**
     * Puts the call on hold and waits mediaInactiveTimeout for the held message. A timeout throws
     * ChannelExecutionException, while a dropped call or a failed execution surfaces from
     * waitForCallHeld.
     */
    public void hold() throws ApplicationException {

        isAborted();

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("hold " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();
        Connection jasminConnection = appCall.getRPConnection();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null || jasminConnection == null) {
            throw new ChannelExecutionException(getContact(), this,
                                                "mediaListener or callListener or jasminConnection is null");
        }

        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(LogLevels.XDEBUG2, appCall.getImplId()
                                                + " about to execute jasminConnection.hold()");
        }

        jasminConnection.hold();
        long timeout = SubsystemCallControl.mediaInactiveTimeout;

        if (!waitForCallHeld(timeout)) {
            ccLog.log("WAIT_FOR_MEDIA_INACTIVE_FAILED", new Object[] { getIDs(), new Long(timeout) });
            throw new ChannelExecutionException(getIDs() + ", hold failed to get ack events, timeout: "
                                                + timeout);
        }

    }

    /**
     * Takes the call off hold and confirms it with the active and RTP input messages within
     * mediaActiveTimeout. redirect, blindTransfer, announcement, connect and disconnect(int) call
     * it first when the listener reports the held state.
     */
    public void unhold() throws ApplicationException {

        isAborted();

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("unhold " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();
        Connection jasminConnection = appCall.getRPConnection();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null || jasminConnection == null) {
            throw new ChannelExecutionException(getContact(), this,
                                                "mediaListener or callListener or jasminConnection is null");
        }

        jasminConnection.unhold();
        long timeout = SubsystemCallControl.mediaActiveTimeout;

        if (!waitForCallActiveAndRTPInput(timeout)) {
            ccLog.log("WAIT_FOR_MEDIA_ACTIVE_FAILED", new Object[] { getIDs(), new Long(timeout) });
            throw new ChannelExecutionException(getIDs() + ", unhold failed to get ack events, timeout: "
                                                + timeout);
        }

    }

    /**
     * Picks the handling by call type. A call that is neither whisper nor agent greeting gets the
     * ringtone guard timer. Agent greeting is tested before whisper, so it wins when both hold.
     * Tunable values are multiplied by 1000, so 5 becomes 5000 ms. With no call assigned, 0 is
     * returned at once.
     */
    public int facilityEvent(final String eventType, final long timeoutValue) throws ApplicationException {
       
        isAborted(); // If aborted, throw exception.
        if (null == appCall) {
            return 0;
        }

        if (ccLog.isEnabled(XDEBUG)) {
            ccLog.debug(XDEBUG,(appCall.getUniqueId() + " Port.facilityEvent:" + eventType + "[TO:" + timeoutValue + "ms]"));
        }

        if ( !appCall.getContext().isWhisper() && !appCall.getAdditionalAppInfo().isAgentGreeting()) {
           // ringtone
           long rtTimerValue = SipSubSystemTunables.getInstance().getRingtoneTimeout()*1000L;
           return handleRingtoneFacility(eventType,rtTimerValue);
        } else if ( appCall.getAdditionalAppInfo().isAgentGreeting()) {
           // agent greeting
           long agTimerValue = SipSubSystemTunables.getInstance().getWhisperTimeout() * 1000L;
           return handleAgentGreetingFacility(eventType,agTimerValue);
        } else if (appCall.getContext().isWhisper()) {
           // whisper
           long wispTimerValue = SipSubSystemTunables.getInstance().getWhisperTimeout() * 1000L;
           return handleWhisperFacility(eventType,wispTimerValue);
        }
           
        ccLog.debug(XDEBUG,(appCall.getUniqueId() + " Unknown call type"));
        return 0;
    }

    /**
     * Hands the event to the call's service for that event type and returns its result. With no
     * call, or no service for the type, the result is the string "error".
     */
    public String ccbHandOffEvent(final String eventType, final java.util.Map<Integer, Integer> m) throws ApplicationException {
        
        isAborted();
        String res = "error";
        if (null != appCall) {
            if (ccLog.isEnabled(XDEBUG)) {
                ccLog.debug(XDEBUG, (appCall.getUniqueId() + "Port.ccbEvent:" + eventType));
            }
            CcbService ccbService = appCall.getCcbServiceObj(eventType);
            if (ccbService != null) {
                res = ccbService.handoff_event(eventType,  m);
            }
        } else {
            if (ccLog.isEnabled(XDEBUG)) {
                ccLog.debug(XDEBUG, " Appcall is null so returning error");
            }
        }
        return res;
    }

    /**
     * Only starts the call's guard timer and returns 0 at once, without waiting for any event.
     */
    private int handleRingtoneFacility(final String eventType, final long timeoutValue) {
        if (ccLog.isEnabled(XDEBUG2)) {
            ccLog.debug(XDEBUG2, appCall.getUniqueId() +  " handleRingtoneFacility: starting guard timer");
        }
        appCall.startGuardTimer(timeoutValue);
        return 0;

    }

    /**
     * Blocks in waitForFacilityEvent and returns 0 whatever that wait returned. An exception
     * thrown at the wait's deadline still propagates.
     */
    private int handleAgentGreetingFacility(final String eventType, final long timeoutValue) throws ApplicationException {
       
       if ( ccLog.isEnabled(XDEBUG) ) {
          ccLog.debug(XDEBUG,appCall.getUniqueId() + "  Agent greeting: Waiting for Facility Event.");
       }
       waitForFacilityEvent(timeoutValue); 
       if ( ccLog.isEnabled(XDEBUG) ) {
          ccLog.debug(XDEBUG,appCall.getUniqueId() + "  Agent greeting: Waiting for Facility Event complete.");
       }
       return 0;
            
    }

    /**
     * The guard timer starts first. Without a dummy port the method returns 0 at once. Otherwise
     * it returns the facility wait's result: 0 if the event was already parked, 1 after waiting.
     */
    private int handleWhisperFacility(final String eventType, final long timeoutValue) throws ApplicationException {
        appCall.startGuardTimer(timeoutValue);
        if (!appCall.getAdditionalAppInfo().isDummyPortPresent()) {
            if (ccLog.isEnabled(XDEBUG)) {
                ccLog.debug(XDEBUG,(appCall.getUniqueId() + " Dummy port was not present."));
            }
            return 0;
        }
        return waitForFacilityEvent(timeoutValue);
    }

    /**
     * A facility event that arrived before this call is consumed: the indicator is reset and 0 is
     * returned without waiting. Otherwise the thread waits on the indicator's monitor, which wait
     * releases, until a deadline of the timeout plus 200 ms; 5000 ms gives a deadline 5200 ms
     * away. Every return after waiting gives 1.
     */
    private int waitForFacilityEvent(final long timeoutValue) throws ApplicationException {
        synchronized (appCall.facilityIndicator) {
            if (appCall.facilityIndicator.get()) {
                appCall.facilityIndicator.set(false);
                ccLog.debug(LogLevels.DEBUG, ( appCall.getUniqueId() + " Facility EVENT was already parked."));
                return 0;
            }
            // wait for timeout plus 200 ms
            
            boolean waitReqVal = true;
            int count = 0;
            int waitReturnVal = 1;
            
            long remainingTime = timeoutValue + 200;
            long currentTime = System.currentTimeMillis();
            long expectedTimeout = remainingTime + currentTime ; // the actual expected time when the wait thread should come out
            
            appCall.facilityIndicator.set(false);
            while (waitReqVal) {
                count++;
                try {
                 
                    // Returns on a notify, on the remaining time running out, or spuriously. The
                    // code cannot tell which happened, so the finally block decides what to do
                    // next.
                    appCall.facilityIndicator.wait(remainingTime);
                    // The fifth wake-up stops waiting even before the deadline. The finally block
                    // still runs its checks first, and break then ends the loop whatever the block
                    // set. With wake-ups every second and a 5200 ms deadline, the loop leaves at
                    // about 5000 ms.
                    if ( count == 5 ) {
                       ccLog.debug(LogLevels.DEBUG, ( appCall.getUniqueId() + " Released the thread after the maximum wait" + timeoutValue*count/1000));
                       waitReqVal = false;
                       break;
                       
                    } else { 
                      continue;
                    }
                  
                    
                } catch (InterruptedException iex) {

                    // Restoring the interrupt status keeps the finally block from resuming the
                    // wait and lets callers still see the interrupt.
                    ccLog.debug(LogLevels.DEBUG, ( appCall.getUniqueId() + " facilityEvent() : Interrupted the wait() ."));
                    waitReqVal = false;
                    Thread.currentThread().interrupt();

                } finally {
                    
                    // The finally block runs after every wake-up, including the fifth one and an
                    // interrupt, and decides whether to keep waiting. evaluateWaitConditions ends
                    // the loop on a disconnect or a facility event and throws at the deadline.
                    // Otherwise, unless the thread was interrupted, the wait resumes with only the
                    // time still left before the deadline.
                    ccLog.debug(LogLevels.DEBUG,( appCall.getUniqueId() + " ENG waiting thread woke up"));
                    waitReqVal = false;
                    currentTime = System.currentTimeMillis();
                    boolean endWait = evaluateWaitConditions(currentTime,expectedTimeout);
                    if  ( !endWait && expectedTimeout > currentTime && !Thread.currentThread().isInterrupted() )  { // retry waiting
                         remainingTime = expectedTimeout - currentTime;
                         waitReqVal = true;
                    } // retry waiting 
                   
                    
                     waitReturnVal =1;
                } // finally
            } // while

            ccLog.debug(LogLevels.DEBUG,( appCall.getImplId() + " facilityEvent(): Wait thread returning to fw."));
            return waitReturnVal;
        } // sync
    }

    /**
     * The order matters. A disconnect is checked first, then the facility event, and only then the
     * deadline, so an event that arrives right at the deadline still ends the wait normally. At or
     * past the deadline the call is marked disconnected and ApplicationException is thrown, and
     * announcement later clears that flag and skips its prompt.
     */
    private boolean evaluateWaitConditions (final long currentTime,final long expectedTimeout ) throws ApplicationException {

            if ( expectedTimeout >= currentTime ) {
                ccLog.debug(XDEBUG,( appCall.getUniqueId() + " pendingtime: " + ( expectedTimeout - currentTime ) ));

            } else  {
                      ccLog.debug(XDEBUG,( appCall.getUniqueId() + " Current time has exceeded expected to" ));
            }
  
            if ( isFacilityRemoteDisconnected() ) {
               ccLog.debug(XDEBUG,( appCall.getUniqueId() + " facilityEvent(): call is already disconnected."));
               return true;
            }
      
            if ( appCall.facilityIndicator.get() ) {
                    ccLog.debug(XDEBUG,( appCall.getUniqueId() + " facilityEvent(): Facility event received."));
                    return true;
            }

            if ( currentTime >= expectedTimeout ) {
                      appCall.isDisconnected.set(true);
                      ccLog.debug(XDEBUG,( appCall.getUniqueId() + " facilityEvent(): The timeout occured."));
                      throw new ApplicationException("Port.facilityEvent() thrown timeout/interrupted exception", null);
            } else {
                    ccLog.debug(XDEBUG,( appCall.getUniqueId() + " facilityEvent(): continue to wait."));
                      
            }
            return false;
            
    }
    /**
     * Reads the call's disconnect flag while holding that flag's monitor. A true value ends the
     * facility wait in evaluateWaitConditions.
     */
    private  boolean isFacilityRemoteDisconnected() {
        
        synchronized (appCall.isDisconnected) {
            if ( appCall.isDisconnected.get() ) {
                ccLog.debug(XDEBUG,( appCall.getUniqueId() + " facilityEvent(): Disconnect EVENT is invoked."));
                return true;
            } else {
               return false;
            }
        }
    }
    /*
     * Redirects the call; a held call is unheld first.
     */
    public void redirect(final String dest, final boolean reset) throws ApplicationException, ChannelExecutionException {
        // Uses transfer mode 2, which the log calls COMMIT_ON_RINGING, and waits transferTimeout
        // on a new transfer queue for the outcome.
        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
            ccLog.debug("Calling Port.redirect(" + dest + ')');
        }
        isAborted();

        // A destination equal to the port's own DN is refused with code 6, and an empty string is
        // refused next. Null or blank values pass these checks and are refused by
        // XferMsgQ.getXferMsgQ, after any unhold.
        final String dnID = (appCall.getRPConnection().getLine()).getDN();
        if (dnID.equals(dest)) {
            throw new ChannelExecutionException(getContact(), this, "RP cannot redirect back to itself!",
                                                6);

        }
        if ("".equals(dest)) {
            throw new ChannelExecutionException(getContact(), this, "Redirect destination string is null");
        }

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("redirect " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this, "AppMediaTermListener or AppCallListener is null");
        }
        if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_HELD) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug()
                    .append("Port:redirect:found the call to be in held state ")
                    .append("callId:" + appCall.getIds());
            }
            unhold();
        }

        if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
            this.ccLog.debug(LogLevels.XDEBUG, (getIDs()
                               + " about to execute connection.tranfer(COMMIT_ON_RINGING) " + dest + " )"
                               + " with timeout=" + SubsystemCallControl.transferTimeout));
        }
        xferMsgQ = XferMsgQ.getXferMsgQ(dest);
        // The call is flagged as a redirect after the request, and cleanUpCall clears the flag.
        appCall.getRPConnection().transfer(dest, 2, true,
                                                  appCall.getApplicationData());
        appCall.setRedirectType(true);
        int nWaitForTransferResult = 0;
        // Cleared so that a failure left from an earlier transfer cannot supply the reason.
        this.tempFailedMessage = null;
        if (( nWaitForTransferResult = waitForTransferComplete(SubsystemCallControl.transferTimeout, xferMsgQ.getMsgQ()) ) != CALL_MESSAGE_TRANSFER_COMPLETED ) {
            // On timeout the reason is 5, the transferring resource is cleared and transferFailed
            // is reported before the exception. Nothing is cancelled on this path.
            int reason = 7;
            if(nWaitForTransferResult == CALL_MESSAGE_MSGQ_TIMEOUT) {
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:redirect:" + getIDs(), "Failed due to timeout" + SubsystemCallControl.transferTimeout });
                reason = 5;
                // Remove the resource information from the call.
                appCall.setResource(null);
                appCall.transferFailed(dest, reason);
                throw new ChannelExecutionException(getIDs()
                                                    + ", failed event received or timeout occured on transfer(COMMIT_ON_RINGING),  timeout value: "
                                                    + SubsystemCallControl.transferTimeout);

            } else if(nWaitForTransferResult == CALL_MESSAGE_TRANSFER_FAILED) {
                // On a failure message its reason is used, the transfer is cancelled, and the call
                // must come back active with RTP input within mediaActiveTimeout. Both outcomes
                // report transferFailed and throw; they differ only in the exception text.
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:redirect:" + getIDs(), "failed event received" });
                reason = this.tempFailedMessage.getReason();
                appCall.getRPConnection().cancelTransfer();
                if (!waitForCallActiveAndRTPInput(SubsystemCallControl.mediaActiveTimeout)) {
                    // Remove the information of the transferring resource.
                    appCall.setResource(null);
                    appCall.transferFailed(dest, reason);
                    throw new ChannelExecutionException(getIDs()
                                                        + "Could not cancelTransfer() successfully.Timeout while waiting for ConnActive and media events Timeoutvalue="
                                                        + "com.cisco.wf.subsystems.callcontrol.MediaActiveTimeout"
                                                    );
                }
                // Remove the information of the transferring resource.
                appCall.setResource(null);
                appCall.transferFailed(dest, reason);
                throw new ChannelExecutionException(getIDs()
                                                    + ", failed event received or timeout occured on transfer(COMMIT_ON_RINGING),  timeout value: "
                                                    + SubsystemCallControl.transferTimeout);
            }

        } else {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                this.ccLog.debug(LogLevels.XDEBUG, (getIDs()
                                   + " transfer(COMMIT_ON_RINGING) successfully completed and transferCompleted event got"));
            }
        }

    }

    /**
     * Redirects to dest; the original called address is only logged.
     */
    public void redirect(final String dest, final String origCalledAddr) throws ApplicationException {
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(LogLevels.XDEBUG2, (getIDs() + " redirect, dest=" + dest + ", orig="
                                                 + origCalledAddr));
        }
        this.redirect(dest, false);
    }

    /**
     * Blind transfer, similar to the redirect procedure.
     */
    public void blindTransfer(final String dest) throws ApplicationException {
        // Follows redirect's flow with these differences: an empty dest throws
        // ChannelUnsupportedException, the transfer uses mode 3 (logged as BLIND), the call is not
        // flagged as a redirect, and a failure message is not followed by cancelTransfer.
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug("Calling Port.blindTransfer(" + dest + ')');
        }
        isAborted();
        final String dnID = (appCall.getRPConnection().getLine()).getDN();
        if (dnID.equals(dest)) {
            throw new ChannelExecutionException(getContact(), this, "RP cannot do blindTransfer back to itself!");

        }
        if ("".equals(dest)) {
            throw new ChannelUnsupportedException("Port:blindTransfer:param dest found:" + dest);
        }

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("blindTransfer " + this.getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = this.appCall.getAppMediaTermListener();
        AppCallListener appCallListener = this.appCall.getAppCallListener();
        // check to see if media is ready
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this, "AppMediaTermListener or AppCallListener is null");
        }
        if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_HELD) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug()
                    .append("Port:blindTransfer:found the call to be in held state ")
                    .append("callId:" + this.appCall.getIds());
            }
            this.unhold();
        }
        if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
            this.ccLog.debug(LogLevels.XDEBUG, (getIDs() + " about to execute connection.tranfer(BLIND) "
                               + dest + " )" + " with timeout=" + SubsystemCallControl.transferTimeout));
        }

        // A new transfer queue per attempt; a null or blank dest throws IllegalArgumentException
        // here.
        this.xferMsgQ = XferMsgQ.getXferMsgQ(dest);
        this.appCall.getRPConnection().transfer(dest, 3, true,
                                                this.appCall.getApplicationData());

        int nWaitForTransferResult = 0;
        this.tempFailedMessage = null;
        if ((nWaitForTransferResult =
                                      waitForTransferComplete(SubsystemCallControl.transferTimeout, this.xferMsgQ.getMsgQ())) != CALL_MESSAGE_TRANSFER_COMPLETED ) {
            int reason = 7;
            if(nWaitForTransferResult == CALL_MESSAGE_MSGQ_TIMEOUT) {
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:blindTransfer:" + getIDs(), 
                      "Failed due to timeout" + SubsystemCallControl.transferTimeout});
                reason = 5;
                // Remove the resource information from the call.
                this.appCall.setResource(null);
                this.appCall.transferFailed(dest, reason);
                throw new ChannelExecutionException(getIDs()
                                                    + ", failed event received or timeout occured on blind transfer,  timeout value: "
                                                    + SubsystemCallControl.transferTimeout);

            } else if(nWaitForTransferResult == CALL_MESSAGE_TRANSFER_FAILED){
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:BlindTransfer:" + this.getIDs(), "failed event recieved" });
                // The reason comes from the failure message and is reported after the resource has
                // been cleared from the call.
                reason = this.tempFailedMessage.getReason();
                // Remove the resource information from the call.
                this.appCall.setResource(null);
                this.appCall.transferFailed(dest, reason);
                throw new ChannelExecutionException(getIDs()
                                                    + ", failed event received on blind transfer");
            }
        } else {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                this.ccLog.debug(LogLevels.XDEBUG, (getIDs() + " transfer(BLIND) successfully completed and transferCompleted event got"));
            }
        }
        return ;

    }
    
    /**
     * Starts a bridged transfer to dest through an outbound SIP client and returns the caller state
     * (0 unless the call was already disconnected).
     */

    public int bridgeTransfer(final String dest, 
                              final Playable announcement, 
                              final long connectionTimeout, 
                              final long maxTransferTime, 
                              final TransferEventListener tel,
							  final int sipPort,
							  final Map<String,String> attributes) throws ApplicationException {
        

        this.ccLog.debug("Calling Port.bridgeTransfer(" + dest + "," + connectionTimeout + ")");
		
		isAborted();
        // The SIP header list and MIME body of the current call are captured before any argument
        // check and handed to the outbound client.
        DsSipHeaderList headers = appCall.getRPConnection().getCall().getSipheaderList();
		DsMimeBody mimeBody = appCall.getRPConnection().getCall().getSipMimebody();
		// a couple of tests at the beginning
        if ("".equals(dest)) {
            throw new ChannelUnsupportedException("Port:bridgeTransfer:param dest found:" + dest);
        }

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("bridgeTransfer " + this.getContact(), ie);
        }
		// The provider holder is initialized with this port's log before the client is built. The
		// client gets the call, the destination, both timeouts, the listener and the attributes.
		OutBoundJasminProviderHolder.getInstance().init(this.ccLog);
        this.btsc = new OutBoundSipClient(this.appCall,this.ccLog,dest,headers,mimeBody,connectionTimeout, maxTransferTime,tel,attributes);
        // A positive sipPort overrides the client's destination port; 0 or a negative value keeps
        // its default.
        if (sipPort > 0) this.btsc.setDestPort(sipPort);
        this.btsc.init();
        // init runs before start. After start the method reads no transfer message and returns the
        // caller state at once.
        this.btsc.start();
		int value = 0;
		// The result is 0 unless disconnectCall has run on this port since the current call was
		// assigned, in which case it is 8.
		if (this.callerState != -1) {
			value = this.callerState;
		}
		
		this.ccLog.debug("Calling Port.bridgeTransfer return value(" +  value + ")");
		return value;
            
    }

    /**
     * Not supported in current implementation of the call control port. Throws UnsupportedOperationException.
     */
    public void takeBackAndTransfer(final String dest, final long timeout) throws ApplicationException {
        throw new UnsupportedOperationException("takeBackAndTransfer not supported!");
    }

    /**
     * @param prompt CallControlPlayable prompt
     * @throws ApplicationException
     */
    public void announcement(final Playable prompt) throws ApplicationException {
        isAborted();
        // A disconnect flag left set, for example by a facility wait that reached its deadline, is
        // consumed here: the flag is cleared and no prompt plays.
        if (appCall.isDisconnected.get()) {
            appCall.isDisconnected.set(false);
            return;
        }

        if (null == prompt) {
            throw new IllegalArgumentException(
                                               "announcement method's prompt argument is null!");
        }

        // The TREATMENT prompt means no announcement at all, and the method returns before the
        // interrupt and state checks.
        if (prompt.equals(CallContact.TREATMENT)) {
            return;
        }

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("announcement " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this, "AppMediaTermListener or AppCallListener is null");
        }

        // Only an ANSWERED call can hear the announcement. Other states log AUDIO_TREATMENT_FAILED
        // and throw.
        if (!appCall.getState().getName().equals(CallContact.ANSWERED.getName())) {
            IllegalContactStateException ice =
                                               new IllegalContactStateException(appCall, this,
                                                                                "can't play announcement in " + appCall.getState()
                                                                                        + " call state");
            ccLog.log("AUDIO_TREATMENT_FAILED", new Object[] { getIDs(), prompt, ice });
            throw ice;
        }

        if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_HELD) {
            unhold();
        }

        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(getIDs() + ", Playing announcement: " + prompt + " to " + appCall);
        }

        // ring once, play the prompt four times separated by silence, then fast busy
        ConcatenatedPrompt prompt1 =
                                     new ConcatenatedPrompt(new Playable[] { RING_PLAYABLE, prompt, SILENCE_2000_PLAYABLE, prompt,
                                             SILENCE_2000_PLAYABLE, prompt, SILENCE_2000_PLAYABLE, prompt,
                                             SILENCE_10000_PLAYABLE, FASTBUSY_PLAYABLE });

        try {

            // The call's dialog channel plays the prompt. Without one, MISSING_CHANNEL is logged
            // and ChannelExecutionException is thrown.
            RTPDialogChannel channel = (RTPDialogChannel)appCall.getChannel(DialogChannel.class);

            if (channel == null) {
                Exception e = new ChannelExecutionException("call contact has no dialog channel. Unable to play announcement.");
                ccLog.log("MISSING_CHANNEL", new Object[] { DialogChannel.class, new Integer(appCall.getId()), appCall.getImplId(),
                                                         appCall.getContactClass(), appCall.getType(), e });
                throw (ChannelExecutionException)e;
            }
            PlayPromptDialog play = (PlayPromptDialog)channel.create(PlayPromptDialog.class);
            play.setPrompt(prompt1);
            // Synchronous and non-interruptible, so invoke returns only after the whole sequence
            // has played or on failure.
            play.setSynchronous(true);

            // no barge-in
            play.setInterruptible(false);
            play.setBargeIn(false);

            try {

                play.invoke();
            } catch (ContactInactiveException rce) {
                // The caller leaving during the prompt is treated as normal.
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(XDEBUG, "Port:announcement: got contact inactive exception, normal ignoring", rce);
                }

            } catch (Exception e) {
                // Any other playback failure is reported as a transferring notice with no
                // destination, then as a failed transfer with reason 7, and is thrown.
                ccLog.log("AUDIO_TREATMENT_FAILED", new Object[] { getIDs(), prompt, e });

                // notify a transferring event; there is no destination, so use null
                appCall.transferring(null);
                appCall.transferFailed(prompt.toString(), 7);
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(XDEBUG5, "Port:announcement:exception got is", e);
                }
                throw new ChannelExecutionException(appCall, this, "transfer unsuccessful", 7);
            }

            // Once the prompt has finished, the call is disconnected with no treatment.
            disconnectCall(0);

        } catch (ContactInactiveException rce) {
            if (ccLog.isEnabled(XDEBUG5)) {

                ccLog.debug(XDEBUG5, "Port:announcement:exception got is- considering it to be normal", rce);
            }
        }

        if (appCallListener != null) {
            // Marking the listener transferred makes a later disconnect() return at once. The
            // method then waits for and removes the ended message, and throws with reason 7 if it
            // does not arrive within callFinalStateTimeout.
            appCallListener.setTransferred(true);

            if (!waitForCallFinalState(SubsystemCallControl.callFinalStateTimeout, true)) {
                throw new ChannelExecutionException(appCall, this, "transfer unsuccessful", 7);
            }

        }

    }

    /**
     * Not supported in current implementation of the call control port. Throws UnsupportedOperationException.
     */
    public void consultTransfer(final String dest, final long timeout, final int criteria) throws ApplicationException {
        throw new UnsupportedOperationException("consultTransfer:not supported!");
    }

    /**
     * Transfers a connection to soft phone resource
     * 
     * @param resource - the resource object to transfer the call to
     * @param timeout - max time allocated for the transfer to complete
     * @param criteria - only logged
     * @throws ApplicationException
     */
    public void connect(final User resource, final long timeout, final int criteria) throws ApplicationException {
        isAborted();

        if (resource == null) {
            throw new IllegalArgumentException("illegal null resource");
        }
        if (timeout < 0) {
            throw new IllegalArgumentException("Improper timeout value =" + timeout);
        }

        // resource extension for the connect method is obtained from the
        // resource object parameter
        String dest = null;
        // The destination is the resource's agent extension. A resource without AgentCapability
        // throws IllegalStateException before any call handling.
        final AgentCapability ac = ((AgentCapability)resource.getCapability(AgentCapability.class));
        if (ac == null) {
            throw new IllegalStateException("Resource doesn't have AgentCapability");
        }

        dest = ac.getExtension();

        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            ccLog.debug()
                .append("Port:connect method:params:")
                .append(":resource=" + resource.getId())
                .append(":timeout=" + timeout)
                .append(":criteria=" + criteria)
                .append("extention=" + dest)
                .flush();
        }

        try {
            ApplicationTask.currentTask().isInterrupting();
        } catch (com.cisco.app.ApplicationInterruption aie) {
            // An application interruption is reported as a failed transfer to the extension with
            // reason 7, with the resource set on the call only for that report, and is rethrown
            // unchanged.
            if (appCall != null) {
                appCall.setResource(resource);
                appCall.transferFailed(dest, 7);
                appCall.setResource(null);
            }

            throw aie;
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("connect " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this, "AppMediaTermListener or AppCallListener is null");
        }

        if (dest == null || dest.length() == 0) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug(" Extn of the resource to connect to is NULL");
            }

            throw new ChannelExecutionException(getContact(), this,
                                                "Extn of the resource to connect to is null",
                                                6);
        }

        if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_HELD) {
            unhold();
        }

        // After any unhold, the terminal connection must be ACTIVE; otherwise
        // IllegalStateException is thrown.
        int state = appCallListener.getTermConnState();

        if (state != AppCallListener.TERMCONN_STATE_ACTIVE) {
            throw new IllegalStateException("Resource doesn't have AgentCapability");
        }

        if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
            this.ccLog.debug(LogLevels.XDEBUG, (getIDs()
                               + " about to execute connection.tranfer(COMMIT_ON_ANSWER) " + dest + " )"));
        }

        this.xferMsgQ = XferMsgQ.getXferMsgQ(dest);
        // Set transferring resource
        appCall.setResource(resource);
        // Uses mode 1, logged as COMMIT_ON_ANSWER, with false as the third argument. The resource
        // is set before the request and transferring(dest) is reported after it, and the caller's
        // timeout bounds the wait.
        appCall.getRPConnection().transfer(dest, 1, false,
                                                  appCall.getApplicationData());

        appCall.transferring(dest);

        int nWaitForTransferResult = 0;
        this.tempFailedMessage = null;
        if (( nWaitForTransferResult = waitForTransferComplete(timeout, xferMsgQ.getMsgQ()) )!= CALL_MESSAGE_TRANSFER_COMPLETED) {
            // The reason is 7 unless the wait timed out (5) or a failure message supplied one.
            // Every failure cancels the transfer and waits for the call to come back active. The
            // resource stays set on the call when transferFailed is reported, whereas redirect and
            // blindTransfer clear it first.
            int reason = 7;
            if(nWaitForTransferResult == CALL_MESSAGE_MSGQ_TIMEOUT) {
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:Connect:" + getIDs(), "Failed due to timeout" + timeout });
                reason = 5;
            } else if (nWaitForTransferResult == CALL_MESSAGE_TRANSFER_FAILED) {
                ccLog.log("WAIT_FOR_TRANSFER_FAILED", new Object[] {"Port:Connect:" + getIDs(), "failed event received" });
                reason = this.tempFailedMessage.getReason();
            }
            if (appCall != null) {
                appCall.getRPConnection().cancelTransfer();
            }
            if (!waitForCallActiveAndRTPInput(SubsystemCallControl.mediaActiveTimeout)) {
                if (appCall != null) {
                    appCall.setResource(resource);
                    appCall.transferFailed(ac.getExtension(), reason);
                }
                throw new ChannelExecutionException(getIDs()
                                                    + " Could not cancelTransfer() successfully.Timeout while waiting for ConnActive and media events Timeoutvalue="
                                                    + SubsystemCallControl.mediaActiveTimeout);
            }

            if (appCall != null) {
                appCall.setResource(resource);
                appCall.transferFailed(ac.getExtension(), reason);
            }
            throw new ChannelExecutionException(getIDs()
                                                + ", resource not answering call or timeout occured,  timeout value: "
                                                + timeout);

        } else {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                this.ccLog.debug(LogLevels.XDEBUG, (getIDs()
                                   + " transfer(COMMIT_ON_ANSWER) successfully completed and transferCompleted event got"));
            }
        }

    }

    /**
     * Disconnects the call without treatment and waits for it to be dropped.
     * 
     * @throws ApplicationException
     * 
     */
    public void disconnect() throws ApplicationException {

        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(appCall.getUniqueId() + "Port.disconnect()");
        }
        isAborted();

        // When the calling thread has no current application task, the task is looked up by the id
        // of the task stored on the call. With no call or no stored task, the contact is reported
        // inactive.
        try {
            ApplicationTask atask = ApplicationTask.currentTask();

            if (atask == null) {
                if ((appCall == null) || (appCall.task == null)) {
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug()
                            .append("Could not get reference to current task.")
                            .append("appCall is null.Throwing ContactInactiveException")
                            .flush();
                    }

                    throw new ContactInactiveException(getContact(), this,
                                                       "appCall is null. Cannot access the task");
                }
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug()
                        .append("Could not get reference to current task.")
                        .append(" So trying to access task through appCall. ")
                        .append(getContact())
                        .flush();
                }
                atask = ApplicationTask.getTask(appCall.task.getId());
            }
            atask.isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("disconnect " + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();
        synchronized (this) {

            // check to see if media is ready
            if (mediaListener == null || appCallListener == null) {
                throw new ChannelExecutionException(getContact(), this,
                                                    "AppMediaTermListener or AppCallListener is null");
            }

            // A call already disconnected, transferred or dropped needs nothing more, so it
            // returns quietly instead of failing the state check below.
            if (appCallListener.isDisconnected() || appCallListener.isTransferred()
                || appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED) {
                return;
            }

            // Otherwise the call must be ANSWERED, and disconnectCall runs with treatment 0 while
            // the port lock is held.
            if (!appCall.getState().getName().equals(CallContact.ANSWERED.getName())) {
                throw new IllegalContactStateException(appCall, this, "can't disconnect a call in "
                                                                      + appCall.getState()
                                                                      + " call state");
            }

            disconnectCall(0);

        } // synch

        // provide application world the chance to recognize the disconnect event
        if (!waitForCallFinalState(SubsystemCallControl.callFinalStateTimeout, true)) { // not
            // such a serious thing

            synchronized (this) {

                // The wait above runs without the port lock. If the ended message did not come and
                // the listener still does not report dropped, the port gets OUT_OF_SERVICE as a
                // pending state, the call's session mapping is removed, and the call is forced to
                // Disconnected with treatment 0 and code 8.
                if (appCallListener.getTermConnState() != AppCallListener.TERMCONN_STATE_DROPPED) {
                    ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "DROPPED_EV" });
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug("Force " + appCall + " to Disconnected, and " + this + " to OOS pending");
                    }
                    this.setState(Channel.OUT_OF_SERVICE, true);
                    if (appCall != null) {
                        appCall.removeSessionMapping();
                        appCall.setState(new CallContact.DisconnectedImpl(0), 8);
                    }
                } else {
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                        this.ccLog.debug(LogLevels.XDEBUG,
                                         "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
                    }
                }
            }
        }
    }

    /** The Terminate step ends the call: it is disconnected as by disconnect(). */
    public void terminate() throws ApplicationException {
        disconnect();
    }

    /**
     * Disconnect from the call with audio treatment
     * 
     * @param treatment - [in] the disconnect treatment 0 - Plain, Non-audible drop. 1 - RNA (Ring No Answer) 2 - Busy tone 3 - Fast Busy tone 4 -
     *            Dial tone
     * @throws ApplicationException
     * 
     */
    public void disconnect(int treatment) throws ApplicationException {
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug(appCall.getUniqueId() + "Port.disconnect(int)");
        }
        isAborted();

        try {
            ApplicationTask atask = ApplicationTask.currentTask();

            if (atask == null) {
                if ((appCall == null) || (appCall.task == null)) {
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug()
                            .append("Could not get reference to current task.")
                            .append("appCall is null.Throwing ContactInactiveException")
                            .flush();
                    }

                    throw new ContactInactiveException(getContact(), this,
                                                       "appCall is null. Cannot access the task");
                }
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug()
                        .append("Could not get reference to current task.")
                        .append(" So trying to access task through appCall. ")
                        .append(getContact())
                        .flush();
                }
                atask = ApplicationTask.getTask(appCall.task.getId());
            }
            atask.isInterrupting();
        } catch (InterruptedException ie) {
            throw new ApplicationInterruptedException("disconnect with treatment "
                                                      + getContact(), ie);
        }

        AppMediaTerminalListener mediaListener = appCall.getAppMediaTermListener();
        AppCallListener appCallListener = appCall.getAppCallListener();

        // check to see if media is ready
        if (mediaListener == null || appCallListener == null) {
            throw new ChannelExecutionException(getContact(), this,
                                                "AppMediaTermListener or AppCallListener is null");
        }

        // Treatment 0 goes through disconnect(), which repeats the task lookup and interruption
        // check.
        if (treatment == 0) {
            disconnect();
        } else {

            // An already disconnected call returns quietly, while a dropped one fails the
            // precondition just below.
            if (appCallListener.isDisconnected()) {
                return;
            }

            // Check for ended call and play prompt before returning
            checkPreCondition(" disconnecting with treatment");

            Playable audioTreatment = null;

            // Treatments 1 to 4 map to the ring-no-answer, busy, fast busy and dial tone prompts.
            // Any other value, e.g. 5, throws ChannelUnsupportedException.
            switch (treatment) {
                case 1 :
                    audioTreatment = RNA_PLAYABLE;
                    break;
                case 2 :
                    audioTreatment = BUSY_PLAYABLE;
                    break;
                case 3 :
                    audioTreatment = FASTBUSY_PLAYABLE;
                    break;
                case 4 :
                    audioTreatment = DIALTONE_PLAYABLE;
                    break;
                default :
                    throw new ChannelUnsupportedException(appCall, this,
                                                          "Unsupported call treatment "
                                                                  + treatment);
            }

            synchronized (this) {

                // Under the lock, a dropped call throws ContactInactiveException after isAborted,
                // a call not ANSWERED throws IllegalContactStateException, and a transferred call
                // throws ChannelExecutionException. Unlike in disconnect(), none of these return
                // quietly.
                if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED) {
                    // this is normal probably
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug(getIDs() + " dropped before disconnecting.");
                    }
                    isAborted();
                    throw new ContactInactiveException(appCall, this, "Call dropped");
                }

                if (!appCall.getState().getName().equals(CallContact.ANSWERED.getName())) {
                    throw new IllegalContactStateException(appCall, this,
                                                           "can't disconnect a call in "
                                                                   + appCall.getState()
                                                                   + " call state");
                }

                if (appCallListener.isTransferred()) {
                    // this is normal probably
                    if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                        this.ccLog.debug(getIDs()
                                         + " already transferred before disconnecting");
                    }
                    throw new ChannelExecutionException(appCall, this,
                                                        " Call already transferred");
                }
            } // synch

            if (appCallListener.getTermConnState() == AppCallListener.TERMCONN_STATE_HELD) {
                unhold();
            }

            // The contact is told it is disconnecting with this treatment before the prompt plays,
            // and disconnectCall comes only after the prompt.
            appCall.disconnecting(treatment);
            try {
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug(getIDs()
                                     + ", disconnect with audio treatment: "
                                     + audioTreatment);
                }
                RTPDialogChannel channel = (RTPDialogChannel)appCall.getChannel(DialogChannel.class);

                if (channel == null) {
                    Exception e = new ChannelExecutionException("call contact has no dialog channel. Unable to apply audio treatment.");
                    ccLog.log("MISSING_CHANNEL", new Object[] { DialogChannel.class, new Integer(appCall.getId()), appCall.getImplId(),
                                                             appCall.getContactClass(), appCall.getType(), e });
                    throw (ChannelExecutionException)e;
                }
                PlayPromptDialog play = (PlayPromptDialog)channel.create(PlayPromptDialog.class);
                play.setPrompt(audioTreatment);
                play.setSynchronous(true);

                // no barge-in
                play.setInterruptible(false);
                play.setBargeIn(false);

                try {

                    play.invoke();
                } catch (ContactInactiveException rce) {
                    if (ccLog.isEnabled(XDEBUG5)) {
                        ccLog.debug(XDEBUG5, "Port:announcement:exception got is - considering it to be normal", rce);
                    }

                } catch (Exception e) {
                    // A playback failure other than the caller leaving becomes
                    // ChannelExecutionException with code 6, and the call is left connected on
                    // this path.
                    throw new ChannelExecutionException(appCall, this,
                                                        "Disconnect with audio treatment "
                                                                + audioTreatment + " failed",
                                                        e, 6);

                }

                disconnectCall(treatment);
            } catch (ContactInactiveException rce) {
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(XDEBUG5, "Port:announcement:exception got is-considering to be normal", rce);
                }

            }

            if (!waitForCallFinalState(SubsystemCallControl.callFinalStateTimeout, true)) { // not such a serious thing
                synchronized (this) {
                    // The same forced clean-up as in disconnect(), except that the Disconnected
                    // state records the requested treatment.
                    if (appCallListener.getTermConnState() != AppCallListener.TERMCONN_STATE_DROPPED) {
                        ccLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "DROPPED_EV" });
                        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                            this.ccLog.debug("Force " + appCall + " to Disconnected, and "
                                             + this + " to OOS pending");
                        }
                        this.setState(Channel.OUT_OF_SERVICE, true);
                        if (appCall != null) {
                            appCall.removeSessionMapping();
                            appCall.setState(new CallContact.DisconnectedImpl(
                                                                              treatment),
                                             8);
                        }
                    } else {
                        if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                            this.ccLog.debug(LogLevels.XDEBUG,
                                             "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
                        }
                    }
                }
            }
        }

    }

    /**
     * Asks the connection to disconnect the current call and marks the listener disconnected, but
     * does not wait for the ended message. disconnect, disconnect(int) and handleMakeCallFailure
     * do that wait themselves after the lock is released.
     */
    public void disconnectCall(final int treatment) throws ChannelExecutionException {

        synchronized (this) {

            this.callerState = 8;
            // end a running bridge transfer session
            if(btsc != null  && ( btsc.getState() == TransferState.CONNECTED || btsc.getState() == TransferState.CONNECTING )) {
                // A bridged transfer that is still connecting or connected is ended first, even
                // when no call is assigned.
                btsc.endTheSession(true,null);
            }
            if (appCall == null) {
                return;
            }

            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug(appCall.getUniqueId() + "Port.disconnectCall(int)");
            }

            // If we already got event-we just return
            if (appCall.getAppCallListener().getTermConnState() == AppCallListener.TERMCONN_STATE_DROPPED) {
                // Just return.
                return;
            }

            // check for the null of the connection.
            if (appCall.getRPConnection() == null) {
                // A dropped call returns quietly above, but a call without a connection object is
                // an error.
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug(getIDs() + ", Unable to disconnect because callListener is null.");
                }
                throw new ChannelExecutionException("ConnectionObject is null");
            }
            try {
                if ( appCall !=null) {
                   appCall.disconnecting(treatment);
                }
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug("Calling connection.disconnect()" + "on jasminConnection: "
                                     + appCall.getRPConnection() + " for " + "call with id: "
                                     + appCall.getId());
                }

                // The call's reject reason code and application data are sent with the disconnect
                // request.
                appCall.getRPConnection().disconnect(appCall.getRejectReasoncode(),appCall.getApplicationData());

                appCall.getAppCallListener().setDisconnected(true);
            } catch (java.lang.IllegalStateException ise) {
                // An IllegalStateException becomes IllegalContactStateException and any other
                // failure becomes ChannelExecutionException. In both cases the listener is not
                // marked disconnected.
                ccLog.log("DISCONNECT_FAILED", new Object[] { getIDs(), ise });
                throw new IllegalContactStateException(getIDs() + ", Unable to disconnect call", ise);

            } catch (java.lang.Exception excp) {

                ccLog.log("DISCONNECT_FAILED", new Object[] { getIDs(), excp });
                throw new ChannelExecutionException(appCall, this, ", Unable to disconnect call",
                                                    excp);
            }
        }

    }

    /**
     * Uses the one-argument setState, whereas setOOSPendingState and the disconnect paths pass
     * true for a pending state.
     */
    void setChannelState(final Channel.State state) {

        this.setState(state);

    }

    /**
     * Cleans up this port and its call: disconnects the call, releases the route, removes the listeners and unassigns the call.
     */
    void cleanUpCall() {

        synchronized (this) {
            // Runs at most once per assigned call. cleaned is set below and reset only when assign
            // binds a call, so repeat calls return here.
            if (cleaned) {
                return;
            }
            try {
                // Disconnect failures are logged and ignored so that the rest of the clean-up
                // still runs.
                disconnectCall(0);
            } catch (WFExecutionException e) {
                if (ccLog.isEnabled(XDEBUG5)) {
                    ccLog.debug(XDEBUG5, "Port:cleanupCall:exception -ignoring", e);
                }

            }
            // if not disconnected, should just use route.release
            if (route != null && route.isActiveFor(this)) {
                // The slot is released only while it is still held for this port, so a slot
                // already released by reject or accept is not released twice.
                route.release(this);
                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    this.ccLog.debug(getIDs() + ", released " + this + " from "
                                     + route.getNumberStr());
                }
            }

            // Set before the no-call check, so a port without a call is marked clean too.
            cleaned = true;

            if (appCall == null) {
                return;
            }

            // Remove the listeners from the call when we clear it
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("Removing Call Listener from this call: " + appCall.getIds());
            }

            // Both listeners are taken off the call object, so later events of that call no longer
            // reach them.
            appCall.getObjectCall().removeCallListener(appCall.getAppCallListener());

            appCall.getObjectCall().removeMediaTerminalListener(appCall.getAppMediaTermListener());

            mediaTerminal = null;
            if (appCall.isRedirectType()) {
                appCall.setRedirectType(false);
            }
            // Forcing the state to dropped makes waitForCallFinalState return at once and
            // checkPreCondition treat the call as dropped.
            if (appCall.getAppCallListener().getTermConnState() != AppCallListener.TERMCONN_STATE_DROPPED) {
                appCall.getAppCallListener().setTermConnState(AppCallListener.TERMCONN_STATE_DROPPED);

                if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                    ccLog.debug(getIDs()
                                + ", CallConnection to "
                                + "Connection"
                                + appCall.getRPConnection()
                                + " is assumed to be DROPPED");
                }
            }

            // wake up a pending recover()
            this.notifyAll();
            // Unassigning comes last, and it lets assign start a dispose that was put off while
            // the call was assigned.
            assign(null);
        } // synch
    }

    /**
     * Logs the init call made by the contact manager.
     */
    protected void init() {
        super.init();
        if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
            this.ccLog.debug("Port.init called by contact manager:" + this);
        }
    }

    /**
     * Releases the outbound route port on abort, or acquires it again so it can be recovered later.
     */
    protected void abort(final ApplicationException reason) {
        // After the superclass abort, only an outbound call with a route is handled; inbound calls
        // and calls without a route return here.
        super.abort(reason);

        CallImpl call = (CallImpl)getContact();
        if (call == null || call.isInbound() || call.route == null) {
            return;
        }

        // In the first case a slot still held for this port, with neither current nor pending
        // state OUT_OF_SERVICE, is released. In the second, a slot not held while OUT_OF_SERVICE
        // is pending, or any port already OUT_OF_SERVICE, is acquired again. Any other combination
        // leaves the route as it is.
        if (call.route.isActiveFor(this)
            && (!getPendingState().getName().equals(Channel.OUT_OF_SERVICE.getName())) && (!getState().getName().equals(Channel.OUT_OF_SERVICE.getName()))) {
            // should release port in case of outbound call
            call.route.release(this);
        } else if ((!call.route.isActiveFor(this) && getPendingState().getName().equals(Channel.OUT_OF_SERVICE.getName()))
                   || getState().getName().equals(Channel.OUT_OF_SERVICE.getName())) {
            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug().append("call.abort() acquire ")
                    .append(this)
                    .append(" for ")
                    .append(call.route)
                    .append(", so it can be recovered later, ")
                    .append(call)
                    .flush();
            }

            call.route.acquire(this);
        }

    }

    /**
     * The port number string serves as the implementation id.
     */
    public Object getImplId() {
        return getNumberStr();
    }

    public String getIDs() {

        // Example results are "SIP Call Contact ID:?" with no call, or the id followed by GCID and
        // Task parts when the call has them.
        String id = "SIP Call Contact ID:" + (appCall != null ? String.valueOf(appCall.getId()) : "?");

        if (appCall != null) {
            if (appCall.getObjectCall() != null) {
                id = id.concat(" GCID:" + appCall.getObjectCall().getCallId());
            }
            if (appCall.getTask() != null) {
                id = id.concat(" Task:" + appCall.getTask().getId());
            }
        }

        return id;
    }

    /**
     * Note: Synchronization on this call in the message call back thread
     * 
     * @param reason
     * @throws ChannelExecutionException
     */
    private void handleMakeCallFailure(final int reason) throws ChannelExecutionException {
        // Under the port lock the media listener's destination is cleared, the call is marked
        // rejecting with the reason, and it is disconnected with treatment 0.
        synchronized (this) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG)) {
                this.ccLog.debug(LogLevels.XDEBUG, "calling handleMakeCallFailure");
            }
            this.appCall.getAppMediaTermListener().destSnum = null;
            this.appCall.rejecting(reason);
            disconnectCall(0);
        }

        // The wait for the ended message runs after the lock is released. Only when it times out
        // does this method report the call rejected itself, and in every case it ends by throwing
        // ChannelExecutionException with the reason.
        if (!waitForCallFinalState(SubsystemCallControl.callFinalStateTimeout, true)) { // not such a serious thing
            ccLog.log("REJECT_FAILED", new Object[] { getIDs(), ", tried to drop the call but timed out waiting for DROPPED_EV" });
            synchronized (this) {
                if (this.appCall != null) {
                    this.appCall.rejected(reason);
                }
            }

        }

        throw new ChannelExecutionException(getContact(), this, "connect fails", reason);
    }

    /**
     * Binding a call replaces the message queue, so messages queued for the previous call are
     * dropped, and a reference taken earlier from getMsgQ still points at the old queue. The route
     * comes from the call, and cleaned and callerState are reset. Unbinding leaves the queue and
     * flags alone and, if dispose was requested earlier, schedules it.
     */
    final synchronized void assign(final CallImpl call) {
        this.appCall = call;
        if (call != null) {
            this.msgq = null;
            this.msgq = new MsgQ();
            this.route = call.getRoute();
            this.cleaned = false;
            this.callerState = -1;
        }
        if (this.disposing && call == null) {
            this.disposing = true;
            try {
                // dispose runs on the group executor, not on this thread. If handing it off is
                // interrupted, UNABLE_DISPOSE_SIPPORT is logged and the port is not disposed.
                GenericCallControlGroup.executor.execute(new Runnable() {
                    public void run() {
                        dispose();
                    }
                });
            } catch (InterruptedException e) {
                this.ccLog.log("UNABLE_DISPOSE_SIPPORT", new Object[] { this.snum, e });
            }

        }

    }

    /**
     * Returns false for an obsolete port, for an active port when not forced, and when the call's
     * own recover fails. Otherwise it drops the call and listener references and returns true.
     */
    final synchronized boolean recover(boolean force) {

        boolean rc = true;
        if (obsolete) {
            return false;
        }

        if (!force) {
            if (isActive()) {
                return false;
            }

            // give the call a grace period to be fully dropped before recovering
            if (ccLog.isEnabled(LogLevels.XDEBUG)) {
                ccLog.debug(LogLevels.XDEBUG, "before delay in port.recover(false) for "
                                              + this + ", call=" + appCall);
            }
            try {
                synchronized (this) {
                    // Without force the port waits up to recoverWaitForDroppedEventTimeout. wait
                    // releases the port monitor, so cleanUpCall can run, and its notifyAll ends
                    // the wait early. An interrupt only ends the wait.
                    this.wait(SubsystemCallControl.recoverWaitForDroppedEventTimeout);

                }

            } catch (InterruptedException e) {
                if (ccLog.isEnabled(LogLevels.XDEBUG5)) {
                    ccLog.debug(LogLevels.XDEBUG5, "Port:recover:exception-ignoring", e);
                }
            }
            if (ccLog.isEnabled(LogLevels.XDEBUG)) {
                ccLog.debug(LogLevels.XDEBUG, "after delay in port.recover(false) for "
                                              + this + ", call=" + appCall);
            }
        }

        if (appCall != null) {
            rc = appCall.recover(force);

            if (!rc) {
                return false;
            }
        }
        if (ccLog.isEnabled(LogLevels.XDEBUG)) {
            ccLog.debug(LogLevels.XDEBUG, "port.recover(" + force + ") " + this + ", call="
                                          + appCall);
        }

        // The call is cleared directly rather than through assign, so neither the queue nor a
        // deferred dispose is touched here.
        this.appMediaTerminalListener = null;
        this.appCall = null;

        return true;
    }

    final void safeRecover(boolean force) throws InterruptedException {
        // run the recovery on the group executor
        GenericCallControlGroup.executor.execute(new Runnable() {
            // Runs recover on the group executor and discards its result. An interrupt while
            // handing off the task reaches the caller of safeRecover as InterruptedException.
            public void run() {
                recover(force);
            }
        });

    }

    /**
     * The flag is one-way: nothing in this class resets it, and recover refuses obsolete ports.
     */
    final void obsolete() {
        obsolete = true;
    }

    /**
     * A port with a call only records the request, and assign(null) schedules dispose later.
     * Without a call, the pending state becomes DISPOSED unless it already is, compared by name.
     */
    final synchronized void dispose() {

        if (this.appCall != null) {
            // dispose later, once the call is unassigned
            this.disposing = true;
            return;
        }
        try {
            if (getPendingState() != null) {
                if (!Channel.DISPOSED.getName().equals(getPendingState().toString())) {

                    this.setState(Channel.DISPOSED, true);
                }
            }
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("Removing " + this.getType() + ": " + this.snum);
            }
        } catch (Exception e) {
            // An error while changing state is logged, and the finally block still clears the
            // listener reference.
            ccLog.log("PORT_DISPOSE_ERROR", new Object[] { appCall != null ? appCall.getCallID() : null, e });
            return;
        } finally {
            this.appMediaTerminalListener = null;
        }

    }

    /**
     * Always returns true after dropping the media terminal listener reference.
     */
    final synchronized boolean clear() {

        this.appMediaTerminalListener = null;

        return true;
    }

    /**
     * The finalize method performs cursory clean up when the garbage collector releases the Port.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        this.appMediaTerminalListener = null;
    }

    public final CallContact getActiveCall() {
        return this.appCall;
    }

    public CallImpl getAppCall() {
        return appCall;
    }

    /**
     * Returns the queue of the current assignment; assign replaces it for each new call.
     */
    public final IMsgQ getMsgQ() {
        return this.msgq;
    }

    public final XferMsgQ getXferMsgQ() {
        return this.xferMsgQ;
    }

    /**
     * The call field is read once, so an unassign in between cannot null it between the check and
     * the use.
     */
    public final Route getActiveRoute() {
        CallImpl c = this.appCall;
        return (c == null) ? null : c.getRoute();

    }

    public final String getNumberStr() {
        return this.snum;
    }

    public final boolean isObsolete() {
        return this.obsolete;
    }

    public String toString() {
        return "Port[" + paramString() + ']';
    }

    /**
     * Default method to set the state of the port.
     */
    public void setServiceState(Channel.State service) {
        // Locks on the group, the same monitor the constructor uses, so state changes of ports in
        // one group happen one at a time.
        synchronized (this.gccg) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("Port.setServiceState() to " + service + " for "
                                 + toString());
            }
            this.setState(service);
        }
    }

    public void setOOSPendingState() {
        synchronized (this.gccg) {
            if (this.ccLog.isEnabled(LogLevels.XDEBUG2)) {
                this.ccLog.debug("Port.setOOSPendingState()  for "
                                 + toString());
            }
            // The true argument makes OUT_OF_SERVICE a pending state, matching the "OOS pending"
            // wording in the disconnect logs.
            this.setState(Channel.OUT_OF_SERVICE, true);
        }
    }

    public void setId() {
        // Produces the same string as the group constructor; the default constructor leaves snum
        // null until this runs.
        this.snum = Integer.valueOf(this.getId()).toString();

    }

    /* Bridge transfers */
    public int disconnectBridgeTransfer(TransferEvent event,String utterance) throws ApplicationException {
       // Passes the event to the outbound client and ends its session with the utterance. Returns
       // 0 whether or not a client exists.
       if (this.btsc!= null) {
           this.btsc.setEvent(event);
           this.btsc.endTheSession(true,utterance);
       } 
       return 0;
    }
	
	public void sendDTMFToThirdParty(int dtmf) {
		// DTMF digits reach the bridged party only while a client exists; otherwise the call does
		// nothing.
		if (this.btsc != null) {
			this.btsc.injectDTMF(dtmf);
		}
	}

} // Port
