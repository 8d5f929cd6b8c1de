/*
 * Runs the client side of an MRCP session and turns its asynchronous replies into either blocking
 * calls or callbacks. The caller builds the client, runs init(), then createSession; the other
 * request methods read m_sess directly, so they need a session to exist first. createSession opens
 * a Connection, wires a fresh MrcpMessageChannel to it, starts the channel's reader on the app
 * executor or on a new thread, and sends SETUP with an SDP body built here. Each request is built
 * by the MessageFactory, registered in the session by id and method, then sent over the channel.
 * Replies come back on the reader thread through MrcpEventHandler into the process* methods, which
 * either wake a waiting caller through a monitor object and a flag or forward the result to the
 * MrcpCallbackHandler.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.cluster.Cluster;
import com.cisco.dialog.RTPPort;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.MessageFactory;
import com.cisco.wf.mrcp.client.MRCPStatusCode;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpClient;
import com.cisco.wf.mrcp.client.MrcpEventListener;
import com.cisco.wf.mrcp.client.MrcpFactory;
import com.cisco.wf.mrcp.client.MrcpRequest;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.EventObject;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

/**
 * This is the mrcpclient implementation exposed to other components. The
 * client side of MRCP is kept independent of the CCXMRCPConstants class; the
 * constants used in here are communication codes etc.
 */
public class MrcpClientImpl implements MrcpClient, MrcpEventListener, LogLevels {

    /**
     * Connection of the current session; each createSession replaces it, and the setup-failure,
     * teardown-failed and session-not-found paths close it.
     */
    protected Connection m_conn;
    /** The connection of the session last torn down, which its TEARDOWN answer closes. */
    private Connection teardownConn;
    /**
     * Current session; createSession creates it, and it records request ids, methods and
     * recognizer, synthesizer and connection states. stop alone checks it for null, so
     * createSession must run before any other request method.
     */
    protected MrcpSession m_sess;
    /**
     * Channel that all requests are sent through; init creates one, and each createSession
     * replaces it with a new channel bound to the new session.
     */
    protected MrcpMessageChannel m_channel;
    /**
     * Factory singleton obtained in init and used only to create the message factory below.
     */
    protected MrcpFactory mrcpFactory = null;
    protected MessageFactory messageFactory = null; // used for creating all
    // types of request messages
    protected MrcpEventHandler m_eventHandler;
    /**
     * Receives results of non-blocking requests; its id appears in most log lines, so it must be
     * set before replies arrive.
     */
    protected MrcpCallbackHandler callbackHandler;
    /**
     * Written by processRecognitionComplete on the reader thread and returned by a blocking
     * recognize once it wakes.
     */
    protected MrcpResult syncRecognitionResult;
    /**
     * Written by processSpeakComplete for every speak completion and passed to the callback on the
     * non-blocking path.
     */
    protected MrcpResult syncSpeakResult;
    /**
     * Written by processMrcpRequestStatusUpdate when a reply matches pendingRequestId; blocking
     * getParams and control return it.
     */
    protected MrcpResult syncResult;
    /**
     * Result of the last SETUP reply, built by processSetupOk or processSetupFailed.
     */
    protected SdpResult sessionSetupResult;
    /**
     * Reader thread; used only when the app context supplies no executor.
     */
    Thread m_channelThread;
    /**
     * Executor that runs the channel reader; null when the app thread pool is disabled.
     */
    MRCPExecutorPool m_channelExecutor;

    /**
     * Source of the unique log id, the thread-pool switch and the executor.
     */
    protected MrcpApplicationContext appContext;

    // Used when the client calls blocking version of recognize
    private Object waitForRecognitionComplete;
    /**
     * True while a recognize caller waits; decides whether a matching completion wakes that caller
     * or goes to the callback.
     */
    private boolean blockingRecognize = false;
    /**
     * Set under the recognition monitor before notifyAll, so a caller that has not yet reached
     * wait skips waiting.
     */
    private boolean isRecognizeNotified = false;
    /**
     * Set by stop and cleared after each blocking wait and by a STOP status reply; recognize
     * checks it so that a stop sent before the wait keeps it from waiting.
     */
    private boolean aborted;

    // Used when the client calls blocking version of session setup
    private Object waitForSetupOk;
    /**
     * Starts true for each createSession and is cleared by either SETUP reply; if it is still true
     * after the wait, createSession reports a timeout.
     */
    private boolean sessionSetupTimeoutFlag = true;
    /**
     * Set only by processSetupFailed; createSession checks it before the timeout flag.
     */
    private boolean sessionSetupFailed = false;
    /**
     * Chooses between waking the createSession caller and calling sessionSetupCompleted.
     */
    private boolean blockingSetup = false;

    // Used when the client calls blocking version of speak
    private Object waitForSpeakComplete;
    /**
     * Chooses between waking the speak caller and calling speakCompleteDetected.
     */
    private boolean blockingSpeak = false;
    /**
     * Cleared at the start of each speak and set before notify, so a completion that arrives
     * before the wait is not lost.
     */
    private boolean isSpeakNotified = false;

    /**
     * Serves as both the teardown monitor and its done flag; setting it under the lock lets
     * destroySession tell that the reply came before it began to wait.
     */
    private AtomicBoolean waitForTeardownOk = new AtomicBoolean(false);
    /**
     * Set from destroySession's blocking argument; both teardown handlers wake a waiter only when
     * it is true.
     */
    private boolean blockingTeardown = false;

    /**
     * Sentinel for no pending request; a reply id parsed from the wire is compared against it and
     * is expected never to equal -9999.
     */
    private static final long INVALID_REQ_ID = (long) -9999;

    // Used when client calls blocking versions other than recognize and speak
    private Object waitForPendingRequest;
    /**
     * Set under waitForPendingRequest when the awaited reply arrives; blocking getParams and
     * control reset it to false after they wake.
     */
    private boolean isWaitPendingNotified = false;
    /**
     * Shared by getParams and control; it tells the status handler to wake a waiter instead of
     * calling back.
     */
    private boolean blockingRequest = false;
    /**
     * Id of the single request whose status reply is awaited; it is reset to the sentinel on a
     * match so a second reply with that id is not matched again.
     */
    private long pendingRequestId = INVALID_REQ_ID;

    /**
     * Only a completion carrying this id is delivered; recognize resets it to the sentinel once
     * its blocking path ends.
     */
    private long pendingRecognizeId = INVALID_REQ_ID;
    /**
     * A speak completion with any other id is logged as a mismatch and not delivered.
     */
    private long pendingSpeakId = INVALID_REQ_ID;

    // default logger for mrcpclientimpl
    protected MRCPClientLog log;

    /**
     * Raw log passed to the constructor; used for errors raised while closing connections and by
     * describeSession.
     */
    protected Log globalLog;

    /**
     * Value reported by getSessionCreationTimeout; the setup and teardown waits use their own 5000
     * ms literals.
     */
    private static long mrcpSessionCreationTimeout = 5000;
    /**
     * Static, so failed connects are counted across all instances; a port dump runs on the first
     * and on the tenth failure.
     */
    static int portdumpcount = 0;

    /**
     * Leaves callbackHandler, appContext and log null; init reads appContext, so it must be set
     * some other way before init runs.
     */
    public MrcpClientImpl() {
    }

    /**
     * Must run before createSession: it creates the monitor objects the blocking paths synchronize
     * on and registers this object with the event handler so that replies reach the process*
     * methods.
     */
    @Override
    public void init() throws Exception {
        // Init mrcp factory
        mrcpFactory = MrcpFactory.getInstance();
        // Every request in this class is built by this factory, and each request carries the id
        // used to match its reply.
        messageFactory = mrcpFactory.createMessageFactory();

        // get executor from app context;
        if (appContext.isAppThreadPoolEnabled()) {
            // The executor is taken once here; sendSetupMsg later submits each new channel reader
            // to it.
            m_channelExecutor = appContext.getExecutor();
        }
        else {
            m_channelExecutor = null;
        }

        // Init mrcp message channel ;
        m_channel = new MrcpMessageChannel(log);
        m_channel.setChannelType(1); // 1 - implies UA/Client side
        // The handler is created once and attached to every channel that createSession creates, so
        // this object stays the listener across sessions.
        m_eventHandler = new MrcpEventHandler(log);
        m_eventHandler.addListener(this);
        m_channel.setMrcpEventHandler(m_eventHandler);

        // These four objects are only monitors; synchronizing on them before init runs would fail,
        // because they are null.
        waitForRecognitionComplete = new Object();
        waitForSetupOk = new Object();
        waitForSpeakComplete = new Object();
        waitForPendingRequest = new Object();
        // No stop is pending when the client starts.
        aborted = false;
    }

    /**
     * Leaves log and globalLog null, and most methods log through them.
     */
    public MrcpClientImpl(MrcpCallbackHandler callbackHandler,
            MrcpApplicationContext ac) {
        this.callbackHandler = callbackHandler;
        appContext = ac;
    }

    public MrcpClientImpl(MrcpCallbackHandler callbackHandler,
            MrcpApplicationContext ac, Log mrcpLog) {
        this(callbackHandler, ac);
        // Every log line from this client goes through this wrapper, which can carry the context's
        // unique id.
        log = new MRCPClientLog(mrcpLog);
        // The id is applied only when the context has one; createSession applies it again in case
        // it was set later.
        if (null != ac.getUniqueId()) {
            log.setLogUniqueId(ac.getUniqueId());
        }
        globalLog = mrcpLog;
    }

    @Override
    public String getUniqueId() {
        // Reads the id back from the log wrapper rather than from the app context.
        return log.getLogUniqueId();
    }

    @Override
    public void setMrcpCallbackHandler(MrcpCallbackHandler handler) {
        // Replacing the handler changes where later non-blocking results go; a caller blocked in a
        // wait is unaffected.
        this.callbackHandler = handler;
    }

    @Override
    public MrcpCallbackHandler getMrcpCallbackHandler() {
        // Returns whichever handler was last set by a constructor or by setMrcpCallbackHandler.
        return this.callbackHandler;
    }

    // Event Handler for getParams, setParams and control requests
    @Override
    public void processMrcpRequestStatusUpdate(EventObject obj) {
        // Runs on the reader thread for each status reply to GET-PARAMS, SET-PARAMS, CONTROL and
        // other requests, and does one of three things: wakes a blocked caller, calls
        // getParamsCompleteDetected, or, for STOP, clears aborted.
        log
                .debug(
                        Log.XDEBUG,
                        "MRCPClientImpl.processMrcpRequestStatusUpdate() : callbackHandler id = "
                                + callbackHandler.getId()
                                + " : Request status update received");

        // event type 4 carries no response to process
        if (castToMrcpEvent(obj).getType() == MrcpEvent.STATUS_IN_PROGRESS_CUSTOM) {
            // The event carries no response, so nothing is matched or stored.
            return;
        }

        // castToMrcpEvent returns null for any other event type.
        MrcpResponse resp = castToMrcpEvent(obj).getResponse();

        log
                .debug(
                        Log.XDEBUG2,
                        "MRCPClientImpl.processMrcpRequestStatusUpdate() : callbackHandler id = "
                                + callbackHandler.getId()
                                + " : Request status update for mrcp request id "
                                + resp.mrcpReqId);

        // The reply id arrives as text and is parsed as a long; with pendingRequestId 42, a reply
        // with id "42" takes this branch.
        if (pendingRequestId == Long.parseLong(resp.mrcpReqId)) {
            // Cleared before the result is stored, so the awaited request is treated as answered
            // even if later steps fail.
            pendingRequestId = INVALID_REQ_ID;
            syncResult = new MrcpResult(resp.statusCode, resp.resultstr);

            // only one of getparams/setparams/control will be blocking at any
            // point
            if (blockingRequest) {
                // Setting the flag under the same lock the waiter checks closes the window between
                // the waiter's check and its wait.
                synchronized (waitForPendingRequest) {
                    isWaitPendingNotified = true;
                    waitForPendingRequest.notifyAll();
                }
            }
            else if (m_sess.getRequestMethod(Long.parseLong(resp.mrcpReqId))
                    .equals("GET-PARAMS")) {
                // On the non-blocking path only GET-PARAMS produces a callback; the request is
                // dropped from the session afterwards.
                callbackHandler.getParamsCompleteDetected(syncResult);
                m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
            }
        }

        else {
            // Replies that match no pending id are looked up by method in the session; only a STOP
            // reply has an effect, because stop registered it with addRequest.
            if (m_sess.getRequestMethod(Long.parseLong(resp.mrcpReqId)).equals(
                    "STOP")) {
                log
                        .debug(
                                Log.DEBUG,
                                "MRCPClientImpl.processMrcpRequestStatusUpdate() : callbackHandler id = "
                                        + callbackHandler.getId()
                                        + " : Request status update for STOP request id "
                                        + resp.mrcpReqId);
                // The STOP has been answered, so the next blocking request may wait again.
                aborted = false;

            }

        }
    }

    /**
     * Returns null and logs when obj is some other EventObject.
     */
    private MrcpEvent castToMrcpEvent(EventObject obj) {
        MrcpEvent ev = null;

        if (obj instanceof MrcpEvent) {
            ev = (MrcpEvent) obj;
        }
        else {
            log.debug("Can't cast to Mrcp Event " + obj);
        }

        return ev;
    }

    @Override
    public void processRecognitionComplete(EventObject obj) {
        // Runs on the reader thread when a recognition completes.
        MrcpResponse resp = castToMrcpEvent(obj).getResponse();

        log
                .debug(
                        Log.XDEBUG,
                        "MRCPClientImpl.processRecognitionComplete() : callbackHandler id = "
                                + callbackHandler.getId()
                                + " : Recognition complete received for mrcp request id "
                                + resp.mrcpReqId);

        // The result is stored for every completion, including one whose id is not the pending
        // one.
        syncRecognitionResult = new MrcpRecognitionResult(
                resp.completionCauseCode, resp.resultstr, resp.contentType,
                resp.contentLen, resp.statusCode);

        log.debug(Log.XDEBUG,
                "MRCPClientImpl.processRecognitionComplete() : callbackHandler id = "
                        + callbackHandler.getId()
                        + " : Recognition complete update for mrcp request id "
                        + resp.mrcpReqId);

        // Only the recognize currently pending is delivered; a completion for an older request id
        // is dropped after being stored.
        if (pendingRecognizeId == Long.parseLong(resp.mrcpReqId)) {
            if (blockingRecognize) {
                log
                        .debug(
                                Log.XDEBUG4,
                                "MRCPClientImpl.processRecognitionComplete() : Recognition complete : Session="
                                        + m_sess.getSessionId() + ":Req="
                                        + resp.mrcpReqId);
                // The flag is set under the monitor, so a recognize that has not reached its wait
                // yet sees it and returns without waiting.
                synchronized (waitForRecognitionComplete) {
                    isRecognizeNotified = true;
                    waitForRecognitionComplete.notifyAll();
                }
            }

            else {
                // On the non-blocking path the request is dropped from the session before the
                // callback runs.
                m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
                callbackHandler.recognitionCompleteDetected(syncRecognitionResult);
            }
        }
    }

    @Override
    public void processStartOfSpeech(EventObject obj) {
        // Forwarded with no id check, on the reader thread.
        callbackHandler.startOfSpeechDetected();
    }

    @Override
    public void processSpeakComplete(EventObject obj) {
        // Runs on the reader thread when a synthesis completes.
        MrcpResponse resp = castToMrcpEvent(obj).getResponse();

        log.debug(Log.DEBUG,
                "MRCPClientImpl.processSpeakComplete() : callbackHandler id = "
                        + callbackHandler.getId()
                        + " : Speak complete received for mrcp request id = "
                        + resp.mrcpReqId);

        // Stored before the id check, so a mismatched completion also replaces the stored speak
        // result.
        syncSpeakResult = new MrcpResult(resp.statusCode, resp.resultstr);

        // Delivers only the completion of the speak whose id speak() recorded.
        if (pendingSpeakId == Long.parseLong(resp.mrcpReqId)) {
            if (blockingSpeak) {
                synchronized (waitForSpeakComplete) {
                    isSpeakNotified = true;
                    waitForSpeakComplete.notifyAll();
                }
                log.debug(Log.XDEBUG,
                        "MRCPClientImpl.processSpeakComplete():notify done");
            }

            else {
                // The callback runs before the request is removed from the session.
                callbackHandler.speakCompleteDetected(syncSpeakResult);
                m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
            }
        }
        else {
            // A mismatch is only logged, with both ids, and no callback is made.
            log.debug(Log.DEBUG, "MRCP_ERROR : "
                    + "MRCPClientImpl.processSpeakComplete() : , Id mismatch "
                    + ": " + resp.mrcpReqId + ";" + pendingSpeakId);
        }
    }

    @Override
    public void processSpeechMarker(EventObject obj) {
        // Unlike the other handlers, this one tolerates a non-MrcpEvent and ignores it.
        MrcpEvent ev = castToMrcpEvent(obj);
        if (ev != null) {
            String marker = ev.getResponse().resultstr;
            callbackHandler.speechMarkerDetected(marker);
        }
    }

    // Event Handler for Session SETUP OK event
    @Override
    public void processSetupOk(EventObject obj) {
        // Runs on the reader thread when the server accepts SETUP.
        log.debug(Log.DEBUG,
                " MRCPClientImpl.processSetupOk: callbackHandler id = "
                        + callbackHandler.getId() + " : Set up ok received");

        // Server RTP and RTCP ports and the DTMF payload type are read from the session, which
        // holds what the SETUP reply negotiated.
        sessionSetupResult = new SessionDescribeResult(m_sess.getServerRtpPort(),
                m_sess.getServerRtcpPort(), m_sess.getDtmfPayloadType(),
                MRCPStatusCode.SUCCESS_CODE,
                "Success");

        if (blockingSetup) {
            // Clearing the timeout flag under the monitor is what makes createSession report
            // success after it wakes.
            synchronized (waitForSetupOk) {
                sessionSetupTimeoutFlag = false;
                waitForSetupOk.notifyAll();
            }
        }

        else {

            // Reports success through the callback when no caller is blocked on setup.
            callbackHandler.sessionSetupCompleted(sessionSetupResult);
        }
    }

    // Event Handler for Session SETUP FAIL event
    @Override
    public void processSetupFailed(EventObject obj) {
        // Runs on the reader thread when the server rejects SETUP.
        log.debug("MRCPClientImpl.processSetupOk() : callbackHandler id = "
                + callbackHandler.getId() + " : session set up failed");

        // Ports and payload type are zero because no media was negotiated; the text names the
        // server host and port.
        sessionSetupResult = new SessionDescribeResult(0, 0, 0,
                MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                " Session SETUP operation failed : server = "
                        + m_sess.getHost() + " port = " + m_sess.getPort());

        if (blockingSetup) {
            synchronized (waitForSetupOk) {
                // Both flags are set, so createSession reports a setup failure and not a timeout.
                sessionSetupFailed = true;
                sessionSetupTimeoutFlag = false;
                waitForSetupOk.notifyAll();
            }
        }

        else {
            // Without a blocked caller, the failure result goes to the callback.
            callbackHandler.sessionSetupCompleted(sessionSetupResult);
        }
    }

    // Event Handler for Session TEARDOWN OK event
    @Override
    public void processTearDownOk(EventObject obj) {

        // teardownConn is the connection in use when destroySession sent TEARDOWN; if
        // createSession has since replaced m_conn, this closes the old connection and leaves the
        // new session's socket open.
        try {
            (teardownConn != null ? teardownConn : m_conn).close();
            log.debug(Log.DEBUG,
                    "MRCPClientImpl.processTearDownOk() : callbackHandler id = "
                            + callbackHandler.getId()
                            + " : Session destroyed. Client socket closed");
        }

        catch (Exception e) {
            // Close errors are only logged, so a waiting teardown is still released below.
            globalLog
                    .log("MRCPClientImpl.processTearDownOk() : callbackHandler id = "
                            + callbackHandler.getId()
                            + " : Exception encountered while closing mrcp client socket "
                            + e.getMessage());
        }

        // Only a blocking destroySession is waiting; otherwise no one is woken.
        if (blockingTeardown) {
            synchronized (waitForTeardownOk) {
                // The flag is set before notifyAll and under the lock, so a destroySession that
                // checks after this returns at once without waiting.
                waitForTeardownOk.set(true);
                waitForTeardownOk.notifyAll();
            }
        }

        log.debug(Log.XDEBUG4,
                " MrcpClientImpl.processTearDownOk() : conn closed() for callbackHandler id = "
                        + callbackHandler.getId());
    }

    // Event Handler for Session TEARDOWN FAIL event
    @Override
    public void processTearDownFailed(EventObject obj) {

        // Close the client connection
        log
                .debug("MRCPClientImpl.processTearDownFailed() : closing client connection.");

        // Closes the current connection after a rejected TEARDOWN, so the teardown ends the socket
        // either way.
        try {
            m_conn.close();

            log
                    .debug("MRCPClientImpl.processTearDownFailed() : Closed client connection.");
        }

        catch (Exception e) {
            // Close errors are logged and do not keep the waiter from being released.
            globalLog
                    .log("MRCPClientImpl.processTearDownFailed() : Failed to close client connection "
                            + e.getMessage());
        }

        // Wakes a blocking destroySession in the same way as a successful teardown.
        if (blockingTeardown) {
            synchronized (waitForTeardownOk) {
                waitForTeardownOk.set(true);
                waitForTeardownOk.notifyAll();
            }
        }
    }

    // Event Handler for Session NOT_IN_PROGRESS event
    @Override
    public void processSessionNotFound(EventObject obj) {

        // Close the client connection
        log
                .debug("MRCPClientImpl.processSessionNotFound() : closing client connection.");

        // Closes the connection when the server no longer knows the session; teardown waiters are
        // not woken here.
        try {
            m_conn.close();

            log
                    .debug("MRCPClientImpl.processSessionNotFound() : Closed client connection.");
        }

        catch (Exception e) {
            // Only logged; the event handler receives no error.
            globalLog
                    .log("MRCPClientImpl.processSessionNotFound() : Failed to close client connection "
                            + e.getMessage());
        }
    }

    // API for creating the mrcp session
    @Override
    public MrcpResult createSession(String host, String resourceUri, int port,
            long clientRtpPort, long clientRtcpPort, String sessionXMLContent, boolean blocking) {
        // Applies the context id again, since it may have been set after construction.
        if (null != appContext.getUniqueId()) {
            log.setLogUniqueId(appContext.getUniqueId());
        }
        // A new session object is created on every call, so request ids and states from a previous
        // session are not carried over.
        m_sess = new MrcpSession(host, port, resourceUri, log);
        m_sess.setClientRtpPortPair(clientRtpPort, clientRtcpPort);
        // Both flags are reset before anything is sent, so replies to this SETUP start from a
        // clean state.
        sessionSetupFailed = false;
        sessionSetupTimeoutFlag = true;
        blockingSetup = blocking;
        // The connection is attached to the session before connect, so the session sees the same
        // object the channel reads from.
        m_conn = new Connection(host, port, globalLog);
        m_sess.setConnection(m_conn);
        // Connect does not throw here; the outcome is read afterwards from the connection state.
        m_conn.connect();

        log.debug(Log.XDEBUG4,
                " MrcpClientImpl.createSession() : connect() returned for callbackHandler id = "
                        + callbackHandler.getId());
        // State 3 is handled as a failed connect: the port dump runs on failures 1 and 10, and a
        // session-failure result is returned.
        if (m_conn.getState() == 3) {
            portdumpcount++;
            if (portdumpcount == 1 || portdumpcount == 10) {
                generatePortDump();
            }
            log.debug(Log.DEBUG, " MRCP_ERROR: MrcpClientImpl.createSession() : "
                    + "reason = Failed to open socket connectio.");
            // No channel or reader has been started at this point, so nothing else needs closing.
            return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                    "Failed to open socket connection");
        }
        // Wire the session and streams, on a channel of its own: the reader of a session torn
        // down without waiting still runs, and must not read the new session's stream as its own.
        m_channel = new MrcpMessageChannel(log);
        // The shared event handler is attached, so replies from this channel reach this object.
        m_channel.setMrcpEventHandler(m_eventHandler);
        m_channel.setSession(m_sess);
        try {
            // Streams come from the connection; if they cannot be opened, the socket is closed
            // before failing.
            m_channel.createStreams();
        } catch (IOException ioe) {
            log
                    .debug(Log.DEBUG, " MRCP_ERROR: MrcpClientImpl.createSession() "
                            + ": reason = IOException caught on mrcp socket",
                            ioe);
            m_conn.close();
            return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                    "IOException caught on mrcp socket");
        }

        // send the MRCP SETUP to start with
        try {
            // Only the client RTP port goes into the SDP; the RTCP port is kept in the session
            // through setClientRtpPortPair.
            String sdp = createSDP(clientRtpPort);
            // Starts the reader and then sends SETUP; an exception from either is caught here and
            // the connection is closed.
            sendSetupMsg(sdp);
        } catch (Exception e1) {
            log.debug(Log.DEBUG, " MRCP_ERROR: MrcpClientImpl.createSession() "
                    + ": reason = Could not send the session setup message to "
                    + "server");
            m_conn.close();
            return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                    "Could not send the session setup message to server = " + host + " port = " + port);
        }

        // Non-blocking callers get SUCCESS as soon as SETUP is sent, and the real outcome comes
        // later through sessionSetupCompleted.
        if (!blocking) {
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        // if the request is blocking ..
        handleBlocking();

        // Clears any stop that arrived during setup.
        aborted = false;

        // Checked before the timeout flag, because processSetupFailed clears that flag too.
        if (sessionSetupFailed) {
            log.debug(Log.DEBUG, " MRCP_ERROR : MrcpClientImpl.createSession() : "
                    + "reason = Session SETUP operation failed");
            return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                    "Session SETUP operation failed : server = " + host + " port = " + port);
        }

        // Still true when the wait ended without a SETUP reply, for example when the 5000 ms ran
        // out or destroySession woke the waiter before the setup was acknowledged.
        if (sessionSetupTimeoutFlag) {
            log
                    .debug(Log.DEBUG, " MRCP_ERROR : MrcpClientImpl.createSession() "
                            + ": reason = create session operation timed out");
            return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
                    "create session operation timed out : server = " + host + " port = "
                            + port);
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    /**
     * Checks the timeout flag under the monitor, so a reply that arrived before this point skips
     * the wait; otherwise it waits once, for up to 5000 ms, and returns whatever the flags hold.
     */
    private void handleBlocking() {
        // blocking call
        log.debug(Log.XDEBUG,
                "MRCPClientImpl.handleBlocking() : callbackHandler id = "
                        + callbackHandler.getId()
                        + " : Waiting for session set up ...");
        log
                .debug(
                        Log.XDEBUG4,
                        " MrcpClientImpl.handleBlocking() : calling waitForSetupOk.wait() for callbackHandler id = "
                                + callbackHandler.getId());
        synchronized (waitForSetupOk) {
            try {
                if (sessionSetupTimeoutFlag) {
                    waitForSetupOk.wait(5000L);
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the method returns; the flags decide the result.
                log
                        .debug(
                                Log.DEBUG,
                                " MRCP_ERROR: MrcpClientImpl.handleBlocking() "
                                        + ": reason = InterruptedExceptiont",
                                e);
            }
        }
        log
                .debug(
                        Log.XDEBUG4,
                        " MrcpClientImpl.createSession() : waitForSetupOk received notify for callbackHandler id = "
                                + callbackHandler.getId());
    }

    /**
     * Builds the SETUP request with the given SDP, starts the channel reader, then sends the
     * request.
     */
    private void sendSetupMsg(String recvdSDP) throws Exception {
        // create mrcp message
        MrcpRequest req = messageFactory.sessionSetupMsg(m_sess, null,
                recvdSDP);

        // Send it
        try {

            // spawn the mrcp recv thread

            if (m_channelExecutor != null) {
                // The reader must be running before SETUP goes out, or the reply could arrive with
                // nothing reading it.
                log
                        .debug(
                                Log.XDEBUG4,
                                " MrcpClientImpl.sendSetupMsg() : calling m_channelExecutor.execute() for callbackHandler id = "
                                        + callbackHandler.getId());
                // The task name includes the callback handler id, so the pooled reader can be
                // traced back to its caller.
                m_channelExecutor.execute("MrcpClient spwaned by "
                        + "callbackHandler id = " + callbackHandler.getId(),
                        m_channel);
                log
                        .debug(
                                Log.XDEBUG4,
                                " MrcpClientImpl.sendSetupMsg() : returned from m_channelExecutor.execute() for callbackHandler id = "
                                        + callbackHandler.getId());
            }
            else {
                // Without a pool, each session gets its own reader thread.
                m_channelThread = new Thread(m_channel);
                m_channelThread.start();
            }
            // The encoded SETUP message goes out on the new channel.
            m_channel.send(req.encodeMrcpMsg());
        } catch (Exception e) {
            log
                    .debug(
                            Log.XDEBUG4,
                            " MrcpClientImpl.sendSetupMsg() : Caught Exception while sending mrcp message",
                            e);
            // Rethrown so createSession closes the connection and returns a failure.
            throw e;
        }
    }

    /**
     * Builds the SDP in the fixed order v, o, s, c, t, m, a; every line ends in a newline except
     * the last fmtp attribute.
     */
    private String createSDP(long RTPport) {
        StringBuilder request = new StringBuilder();
        request.append(getSoftwareVersion());
        request.append(getOrigin());
        request.append(getSoftwareName());
        request.append(getClientIP());
        request.append(getTimeStamp());
        request.append(getMediaTypeAndClientPort(RTPport));
        request.append(getAttributes());

        return request.toString();
    }

    private String getOrigin() {
        // Session id and version are fixed numbers; the address is this host's local address.
        return "o=- 123 456 IN IP4 " + getLocalIP() + "\n";
    }

    private String getSoftwareVersion() {
        // SDP protocol version line.
        return "v=0\n";
    }

    private String getSoftwareName() {
        // Session name line; it carries the local cluster node's version string.
        return "s=Unified Contact Center Express " + getVersion() + "\n";
    }

    private String getClientIP() {
        // Connection line; the same local address as the origin line.
        return "c=IN IP4 " + getLocalIP() + "\n";
    }

    private String getTimeStamp() {
        // Timing line with both start and stop set to 0.
        return "t=0 0\n";
    }

    private String getMediaTypeAndClientPort(long RTPport) {
        // Offers the voice payload type plus payload 96; with RTPport 20000 and payload 0 the line
        // is "m=audio 20000 RTP/AVP 0 96".
        int pt = getSDPPayload();
        return "m=audio " + RTPport + " RTP/AVP " + pt + " " + "96" + "\n";
    }

    private String getAttributes() {
        int pt = getSDPPayload();
        // Maps the voice payload to getPCM() at 8000 Hz and 96 to telephone-event at 8000 Hz; with
        // payload 0 the first line is "a=rtpmap:0 pcmu/8000".
        return "a=rtpmap:" + pt + " " + getPCM() + "/8000\n"
                + "a=rtpmap:" + "96" + " telephone-event/8000\n"
                + "a=fmtp:" + "96" + " 0-15";
    }

    /**
     * Obtained once per instance at construction; used only by getVersion.
     */
    Cluster clusterHandle = Cluster.getCluster();

    /**
     * Gets the version of the local cluster node.
     */
    private String getVersion() {
        // Feeds the s= line of the SDP.
        return clusterHandle.getLocalNode().getVersion();
    }

    /**
     * Sends nothing to the server: it answers from what the session already holds, and the
     * blocking argument is not consulted.
     */
    @Override
    public SdpResult describeSession(boolean blocking) {

        // Check if the session isConnected
        if (m_sess.isConnected()) {
            // Returns the server ports and DTMF payload type recorded when the session connected.
            return new SessionDescribeResult(m_sess.getServerRtpPort(), m_sess
                    .getServerRtcpPort(), m_sess.getDtmfPayloadType(),
                    MRCPStatusCode.SUCCESS_CODE,
                    "Success");
        }

        else {
            // A missing session is logged to the global log and reported as NO_SESSION_CODE.
            globalLog
                    .log("MRCPClientImpl.describeSession() : callbackHandler id = "
                            + callbackHandler.getId()
                            + " : No active rtsp session. session.isConnected() returned false");
        }

        return new SessionDescribeResult(MRCPStatusCode.NO_SESSION_CODE,
                "NO ACTIVE SESSION");
    }

    // API for terminating the MRCP session
    @Override
    public MrcpResult destroySession(String host, String resourceUri,
            String port, boolean blocking) {
        // Recorded first, so either teardown handler knows whether to wake this caller.
        blockingTeardown = blocking;

        synchronized (waitForTeardownOk) {
            // Cleared under the lock before sending, so a true value left by an earlier teardown
            // cannot skip this wait.
            waitForTeardownOk.set(false);
        }

        // if the create session ack has not been received, just close the
        // connection
        if (!m_sess.isConnected()) {
            // This branch is taken when SETUP has not been acknowledged yet.
            log
                    .debug(Log.DEBUG,
                            " MRCP_ERROR: MrcpClientImpl.destroySession() : destroy before create session ack "
                                    + "for callbackHandler id = "
                                    + callbackHandler.getId());

            // close socket to terminate channel thread
            m_conn.close();

            // This will release any thread blocked to receive create session ok
            synchronized (waitForSetupOk) {
                // Wakes a createSession blocked in handleBlocking; because its timeout flag is
                // still true, that call returns "create session operation timed out".
                waitForSetupOk.notifyAll();
            }

            log
                    .debug(Log.XDEBUG4,
                            " MrcpClientImpl.destroySession() : destroy before create session ack ; returning");

            // Reported as NO_SESSION_CODE even though the connection was closed.
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.sessionTeardownMsg(m_sess, null, null);
        // Records which connection this TEARDOWN belongs to, so processTearDownOk closes it even
        // if a later createSession replaces m_conn.
        teardownConn = m_conn;
        // Send it
        try {

            log.debug(Log.DEBUG,
                    " MrcpClientImpl.destroySession() : Sending TEARDOWN request for session = "
                            + m_sess.getSessionId());

            // TEARDOWN is not registered in the session, unlike the other requests.
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            log
                    .debug(Log.DEBUG,
                            " MRCP_ERROR: MrcpClientImpl.destroySession() : unable to send TEARDOWN",
                            ioe);
            // A send failure returns status 404 and leaves the connection open.
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        // Without blocking, the teardown handlers close the connection later on the reader thread.
        if (!blocking) {
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        try {
            // blocking call
            log.debug(Log.XDEBUG,
                    "MRCPClientImpl.destroySession() : callbackHandler id = "
                            + callbackHandler.getId()
                            + " : Waiting for session set up ...");
            log
                    .debug(
                            Log.XDEBUG4,
                            " MrcpClientImpl.destroySession() : calling waitForSetupOk.wait() for callbackHandler id = "
                                    + callbackHandler.getId());
            // alreadyDone only selects a log line telling that the reply beat the wait.
            boolean alreadyDone = false;
            synchronized (waitForTeardownOk) {
                // Waits at most 5000 ms, and only if the reply has not already set the flag.
                if (!waitForTeardownOk.get()) {
                    waitForTeardownOk.wait(5000L);
                }
                else {
                    alreadyDone = true;
                }
            }
            if (alreadyDone) {
                log
                        .debug(
                                Log.DEBUG,
                                " MRCP_DISC_RACE: MrcpClientImpl.destroySession() "
                                        + ": waitForTeardownOk fast.");
            }
            log
                    .debug(
                            Log.XDEBUG4,
                            " MrcpClientImpl.destroySession() : waitForSetupOk received notify for callbackHandler id = "
                                    + callbackHandler.getId());
        } catch (Exception e) {
            log
                    .debug(
                            Log.DEBUG,
                            " MRCP_ERROR: MrcpClientImpl.destroySession() : Exception caught ",
                            e);
        }

        log.debug(Log.XDEBUG, " MrcpClientImpl.destroySession() : returning "
                + "SUCCESS ");
        // SUCCESS is returned whether the wait ended by notify or by timeout.
        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for setting MRCP session params
    @Override
    public MrcpResult setParams(String params, boolean blocking) {
        // The blocking argument is not consulted; no pending id is recorded, so the status reply
        // reaches only the STOP check in the status handler.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.setParamsMsg(m_sess, null, params);
        // Send it
        try {
            // Registered before sending, so the reply side can look up its method by id.
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            // Send failure leaves the request registered in the session.
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for getting MRCP session params
    @Override
    public MrcpResult getParams(String params, boolean blocking) {
        // Blocking getParams waits with no timeout for the status reply and returns the syncResult
        // it stored; a non-blocking one gets the result through getParamsCompleteDetected.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.getParamsMsg(m_sess, params, null);
        // Send it
        try {
            // The request is registered and its id recorded before sending, so a reply that
            // arrives straight after send already matches pendingRequestId.
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            blockingRequest = blocking;
            pendingRequestId = req.getMrcpReqId();
            m_channel.send(req.encodeMrcpMsg());
            log
                    .debug(Log.XDEBUG4, " MrcpClientImpl : getParams sent : "
                            + "Session=" + m_sess.getSessionId() + ":Req="
                            + req.getMrcpReqId());
        } catch (IOException ioe) {
            // Undoes the registration and the pending id, so a late reply is not matched.
            m_sess.removeRequest(req.getMrcpReqId());
            pendingRequestId = INVALID_REQ_ID;
            log.debug("MRCPClientImpl.getParams() , IOException caught ", ioe);
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        if (!blocking) {
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }
        try {
            // The flag was already set above; setting it again before waiting keeps it true for
            // the status handler.
            blockingRequest = true;
            log.debug("MRCPClientImpl.getParams() : callbackHandler id = "
                    + callbackHandler.getId()
                    + " : Waiting for pending request. Id = "
                    + req.getMrcpReqId());
            // The unsynchronized check is repeated inside the lock, and that inner check decides,
            // so a notify between the two checks is not missed.
            if (!isWaitPendingNotified) {
                synchronized (waitForPendingRequest) {
                    if (!isWaitPendingNotified) {
                        // No timeout: the caller stays blocked until the status handler sets
                        // isWaitPendingNotified and notifies.
                        waitForPendingRequest.wait();
                    }

                    else {
                        log
                                .debug(
                                        Log.XDEBUG4,
                                        " MrcpClientImpl : getParams notified called before wait : Session="
                                                + m_sess.getSessionId()
                                                + ":Req=" + req.getMrcpReqId());

                    }
                }
            }

            else {
                log
                        .debug(Log.XDEBUG4,
                                " MrcpClientImpl : getParams notified called before wait : Session="
                                        + m_sess.getSessionId() + ":Req="
                                        + req.getMrcpReqId());
            }
            // Skipped if the wait throws; the catch only logs.
            blockingRequest = false;
        }

        catch (Exception e) {
            log.debug("MRCPClientImpl.getParams() , Exception caught ", e);
        }

        // Reset for the next blocking request that uses this monitor.
        isWaitPendingNotified = false;
        aborted = false;
        // The request is dropped from the session after its result is taken.
        m_sess.removeRequest(req.getMrcpReqId());
        // Holds the status code and result text of the matched reply.
        return syncResult;
    }

    // API for aborting pending MRCP requests
    @Override
    public MrcpResult stop(boolean blocking) {
        // Only a connected session is stopped; otherwise NO_SESSION_CODE is returned and aborted
        // stays as it was.
        if (m_sess != null && m_sess.isConnected()) {
            // Set before any waiter is released, so a recognize that has not reached its wait yet
            // will skip it.
            aborted = true;
            log.debug(Log.XDEBUG, "MRCPClientImpl: Inside MRCP stop");

            // If the session is in connect pending state
            if (m_sess.connectionStateEquals(1)) {
                log
                        .debug(
                                Log.XDEBUG,
                                "MRCPClientImpl.stop() : callbackHandler id = "
                                        + callbackHandler.getId()
                                        + " : Session connect pending state detected .. aborting ");

                // Wakes a createSession blocked in handleBlocking; the setup flags are not
                // changed, so that call reports a timeout unless a SETUP reply has cleared them.
                synchronized (waitForSetupOk) {
                    isWaitPendingNotified = true;
                    waitForSetupOk.notifyAll();
                }
            }

            // If the session is in recognizer state - recognizing only
            else if (m_sess.recognizerStateEquals(1)) {
                log
                        .debug(
                                Log.XDEBUG,
                                "MRCPClientImpl.stop() : callbackHandler id = "
                                        + callbackHandler.getId()
                                        + " : recognizer state RECOGNIZING detected .. unblocking recognize ");
                log.debug(Log.XDEBUG4,
                        " MrcpClientImpl : stop detected RECOGNIZING : "
                                + "Session=" + m_sess.getSessionId());

                // Releases a blocking recognize before STOP is sent; recognize then returns the
                // last stored recognition result.
                synchronized (waitForRecognitionComplete) {
                    isRecognizeNotified = true;
                    waitForRecognitionComplete.notifyAll();
                }
            }

            // If the session is in synthesizer state - speaking
            else if (m_sess.synthesizerStateEquals(1)) {
                log
                        .debug(
                                Log.XDEBUG,
                                "MRCPClientImpl.stop() : callbackHandler id = "
                                        + callbackHandler.getId()
                                        + " : synthesizer state SPEAKING detected .. unblocking speak ");

                // Releases a blocking speak, which returns SUCCESS.
                synchronized (waitForSpeakComplete) {
                    isSpeakNotified = true;
                    waitForSpeakComplete.notifyAll();
                }
            }

            // create mrcp message
            MrcpRequest req = messageFactory.stopMsg(m_sess, null, null);
            // Send it

            try {
                log.debug(Log.DEBUG,
                        "MRCPClientImpl.stop() Sending STOP request for "
                                + "sessionid=" + m_sess.getSessionId());
                // STOP is registered so its status reply is found by method name and clears
                // aborted.
                m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
                m_channel.send(req.encodeMrcpMsg());
            } catch (IOException ioe) {
                return new MrcpResult(404,
                        "SOCKET COMMUNICATION ERROR");
            }

            // SUCCESS means STOP was sent; waiters were already released above.
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        else {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }
    }

    /**
     * Returns SUCCESS without building or sending a request; the same holds for
     * setRecognitionContent and the one-argument recognize below.
     */
    @Override
    public MrcpResult setRecognitionParams(String params) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult setRecognitionContent(String content) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult recognize(boolean blocking) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }
    
    // API for sending RECOGNIZE command on a session
    @Override
    public MrcpResult recognize(String recognizeHeaders,
            String recognizeContent, boolean blocking) {
        // The recognizer state is set before the connection check and reset to 0 on each return
        // path below.
        m_sess.setRecognizerState(1);
        if (!m_sess.isConnected()) {
            m_sess.setRecognizerState(0);
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.recognizeMsg(m_sess, recognizeHeaders,
                recognizeContent);
        try {
            // Blocking flag and pending id are recorded before sending, so a fast completion is
            // matched and sent to the right path.
            blockingRecognize = blocking;
            pendingRecognizeId = req.getMrcpReqId();
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
            log.debug(Log.XDEBUG4, " MrcpClientImpl : recognize() sent : "
                    + "Session=" + m_sess.getSessionId() + ":Req="
                    + req.getMrcpReqId());
        } catch (IOException ioe) {
            // On a send failure the registration and recognizer state are undone;
            // pendingRecognizeId keeps the new id.
            m_sess.removeRequest(req.getMrcpReqId());
            m_sess.setRecognizerState(0);
            log.debug("MrcpClientImpl : recognize() IOException Caught ", ioe);
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        if (!blocking) {
            // A non-blocking recognize leaves RECOGNIZING at once, so a later stop does not try to
            // unblock it.
            m_sess.setRecognizerState(0);
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        // if blocking
        blockingRecognize = true;

        try {
            // Both flags are checked outside the lock and again inside it, so a completion or stop
            // that lands between the checks is seen before waiting.
            if (!isRecognizeNotified) {
                if (!aborted) {
                    synchronized (waitForRecognitionComplete) {
                        if (!isRecognizeNotified) {
                            if (!aborted) {
                                log
                                        .debug(Log.XDEBUG4,
                                                " MrcpClientImpl : recognize waiting on obj : "
                                                        + "Session="
                                                        + m_sess.getSessionId()
                                                        + ":Req="
                                                        + req.getMrcpReqId());
                                // Waits up to 600 * 1000 = 600000 ms, that is ten minutes, for a
                                // completion or a stop.
                                waitForRecognitionComplete.wait(
                                        600 * 1000);
                                // Cleared right after waking, so a stop handled while waiting does
                                // not cause the next recognize to skip its wait.
                                aborted = false;
                                log
                                        .debug(Log.XDEBUG4,
                                                " MrcpClientImpl : recognize notified on obj : "
                                                        + "Session="
                                                        + m_sess.getSessionId()
                                                        + ":Req="
                                                        + req.getMrcpReqId());
                            }

                            else {
                                log
                                        .debug(Log.XDEBUG4,
                                                " MrcpClientImpl : recognize aborted before wait : "
                                                        + "Session="
                                                        + m_sess.getSessionId()
                                                        + ":Req="
                                                        + req.getMrcpReqId());

                                log.debug(Log.XDEBUG4,
                                        " MrcpClientImpl : recognize aborted before wait : "
                                                + "Session="
                                                + m_sess.getSessionId() + ":Req="
                                                + req.getMrcpReqId());
                            }
                        }

                        else {
                            log
                                    .debug(Log.XDEBUG4,
                                            " MrcpClientImpl : recognize notified before wait by "
                                                    + ".+/reccomplete : "
                                                    + "Session="
                                                    + m_sess.getSessionId()
                                                    + ":Req="
                                                    + req.getMrcpReqId());
                            log
                                    .debug(Log.XDEBUG4,
                                            " MrcpClientImpl : recognize notified before wait by "
                                                    + "stop/reccomplete : "
                                                    + "Session="
                                                    + m_sess.getSessionId()
                                                    + ":Req="
                                                    + req.getMrcpReqId());

                        }
                    }
                }

                else {
                    log.debug(Log.XDEBUG4,
                            " MrcpClientImpl : recognize aborted before wait : "
                                    + "Session=" + m_sess.getSessionId() + ":Req="
                                    + req.getMrcpReqId());

                    log.debug(Log.XDEBUG4,
                            " MrcpClientImpl : recognize aborted before wait : "
                                    + "Session=" + m_sess.getSessionId() + ":Req="
                                    + req.getMrcpReqId());
                }
            }

            else {

                log.debug(Log.XDEBUG4,
                        " MrcpClientImpl : recognize notified before wait by "
                                + "stop/reccomplete : " + "Session="
                                + m_sess.getSessionId() + ":Req="
                                + req.getMrcpReqId());
                log.debug(Log.XDEBUG4,
                        " MrcpClientImpl : recognize notified before wait "
                                + "stop/reccomplete : " + "Session="
                                + m_sess.getSessionId() + ":Req="
                                + req.getMrcpReqId());
            }
            // Skipped if the wait throws; the flag is then left true.
            blockingRecognize = false;
        }

        catch (Exception e) {
            log.debug("MrcpClientImpl : recognize Exception Caught ", e);
        }
        // Resets the per-request state for the next recognize: the wake flag, aborted, the session
        // entry, the recognizer state and the pending id.
        isRecognizeNotified = false;
        aborted = false;
        m_sess.removeRequest(req.getMrcpReqId());
        m_sess.setRecognizerState(0);
        pendingRecognizeId = INVALID_REQ_ID;
        // This method builds no result itself; it returns what processRecognitionComplete last
        // stored.
        return syncRecognitionResult;
    }
    
    /**
     * Returns SUCCESS without building or sending a request, as do setDefineGrammarContent and the
     * one-argument defineGrammar.
     */
    @Override
    public MrcpResult setDefineGrammarParams(String params) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult setDefineGrammarContent(String content) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult defineGrammar(boolean blocking) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending Define Grammar command on a session
    @Override
    public MrcpResult defineGrammar(String defineGrammarsHeaders,
            String defineGrammarContent, boolean blocking) {
        // Fire and forget: blocking is not consulted, and any reply reaches the caller only
        // through the status handler.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.defineGrammarMsg(m_sess,
                defineGrammarsHeaders, defineGrammarContent);
        try {
            // Registered so the reply side can resolve the method from its id.
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending START-TIMERS command on a session
    @Override
    public MrcpResult recognitionStartTimers(boolean blocking) {

        // Sends START-TIMERS with no headers or body; the blocking argument is not consulted.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory
                .recognitionStartTimersMsg(m_sess, null, null);
        try {
            // Registration then send, as in the other fire-and-forget requests.
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending GetResult command on a session
    @Override
    public MrcpResult getResult(boolean blocking) {
        // create mrcp message
        MrcpRequest req = messageFactory.getResultMsg(m_sess, null, null);
        // No isConnected check runs first, so m_sess must already exist; the request is
        // registered, then sent.
        try {
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");

    }

    /**
     * Returns SUCCESS without sending, as do setSpeakContent and the one-argument speak.
     */
    @Override
    public MrcpResult setSpeakParams(String params) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult setSpeakContent(String content) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    @Override
    public MrcpResult speak(boolean blocking) {

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending SPEAK command on a session
    @Override
    public MrcpResult speak(String speakHeaders, String speakContent,
            boolean blocking, String ttsEncoding) {
        // Blocking speak waits with no timeout for processSpeakComplete or stop, then returns
        // SUCCESS; the completion result itself goes only to the callback on the non-blocking
        // path.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.speakMsg(m_sess, speakHeaders,
                speakContent);
        try {
            // Cleared before the request goes out, so a wake left by an earlier speak cannot
            // satisfy this wait.
            isSpeakNotified = false;
            blockingSpeak = blocking;
            // Recorded before sending, so processSpeakComplete can match a completion that arrives
            // immediately.
            pendingSpeakId = req.getMrcpReqId();
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            log.debug(Log.DEBUG,
                    " MrcpClientImpl.speak() : Sending SPEAK request for "
                            + "session = " + m_sess.getSessionId());
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            // The session entry is removed on send failure; pendingSpeakId keeps the new id.
            m_sess.removeRequest(req.getMrcpReqId());
            log.debug("MRCPClientImpl.speak() : IOException caught", ioe);
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        // Set only after a successful send; stop uses this state to release a blocked speak.
        m_sess.setSynthesizerState(1);
        // If not blocking
        if (!blocking) {
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        blockingSpeak = true;
        try {
            log.debug("MRCPClientImpl.speak() : callbackHandler id = "
                    + callbackHandler.getId() + " : blocking on speak request "
                    + "id = " + req.getMrcpReqId());
            synchronized (waitForSpeakComplete) {
                if (!isSpeakNotified) {
                    // The flag is checked under the lock, so a completion that arrived earlier
                    // skips the wait.
                    waitForSpeakComplete.wait();
                }
            }
            blockingSpeak = false;
        }

        catch (Exception e) {
            log.debug("MRCPClientImpl.speak() : Exception caught", e);
        }
        // Clears any stop raised while speaking.
        aborted = false;

        // SUCCESS is returned even when stop released the wait; syncSpeakResult is not returned
        // here.
        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending PAUSE command on a session
    @Override
    public MrcpResult pause(boolean blocking) {

        // Sends PAUSE with no headers or body; the blocking argument is not consulted.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.pauseMsg(m_sess, null, null);
        try {
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending RESUME command on a session
    @Override
    public MrcpResult resume(boolean blocking) {
        // Sends RESUME in the same fire-and-forget way as pause.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.resumeMsg(m_sess, null, null);
        try {
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending BARGE-IN-OCCURRED command on a session
    @Override
    public MrcpResult bargeInOccurred(String proxySyncIdHeader, boolean blocking) {

        // The message is built with null headers and body, and the blocking argument is not
        // consulted.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.bargeInOccuredMsg(m_sess, null, null);
        try {
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                "SUCCESS");
    }

    // API for sending CONTROL command on a session
    @Override
    public MrcpResult control(String params, boolean blocking) {

        // Blocking control returns the status reply's syncResult; non-blocking control returns
        // SUCCESS once sent, with no callback for the reply.
        if (!m_sess.isConnected()) {
            return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
                    "NO ACTIVE SESSION");
        }

        // create mrcp message
        MrcpRequest req = messageFactory.controlMsg(m_sess, params, null);
        try {
            m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
            // Recorded before sending, so a reply that arrives at once is matched and wakes the
            // waiter.
            if (blocking) {
                pendingRequestId = req.getMrcpReqId();
                blockingRequest = true;
            }
            m_channel.send(req.encodeMrcpMsg());
        } catch (IOException ioe) {
            log.debug("MRCPClientImpl.control() : IOException caught", ioe);
            // On send failure pendingRequestId and blockingRequest stay set from the blocking path
            // above.
            return new MrcpResult(404,
                    "SOCKET COMMUNICATION ERROR");
        }

        if (!blocking) {
            return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,
                    "SUCCESS");
        }

        try {
            // The pending id and the blocking flag are recorded before the send, on the blocking
            // path only. The wait has no timeout and returns the syncResult stored by the status
            // handler.
            log.debug("MRCPClientImpl.control() : callbackHandler id = "
                    + callbackHandler.getId()
                    + " : Waiting for pending request. Id = "
                    + req.getMrcpReqId());
            synchronized (waitForPendingRequest) {
                if (!isWaitPendingNotified) {
                    waitForPendingRequest.wait();
                }
            }
        } catch (Exception e) {
            log.debug("MRCPClientImpl.control() : Exception caught", e);
        }
        // Reset after waking, whether by notify or by an exception, so the next request starts
        // clean.
        blockingRequest = false;
        isWaitPendingNotified = false;
        aborted = false;
        m_sess.removeRequest(req.getMrcpReqId());
        return syncResult;
    }

    // Return the configured session timeout.
    @Override
    public long getSessionCreationTimeout() {
        // The value is a static default of 5000 shared by all instances.
        return mrcpSessionCreationTimeout;
    }

    /**
     * Runs an external command and copies its output to standard output, between start and end
     * timestamps; the output file name carries the failure count, 1 or 10.
     */
    private void generatePortDump() {
        System.out.println("portqry dump : Start time - "
                + Calendar.getInstance().getTime());
        try {
            // Only the command's standard output is copied; its exit status is not checked.
            Process portqryProcess = Runtime.getRuntime().exec(
                    "portqry -local -l t" + portdumpcount + ".txt");
            IOUtils.copy(portqryProcess.getInputStream(), System.out);
        } catch (IOException e) {
            log.debug("MRCPClientImpl.generatePortDump() : Exception", e);
        }
        System.out.println("portqry dump : End time - "
                + Calendar.getInstance().getTime());
    }

    /**
     * Gives the payload type number written into the m= and first a=rtpmap lines; a null or empty
     * RTPPort payload array is handled before element 0 is read.
     */
    private static int getSDPPayload() {
        if (RTPPort.getRTPPayload() == null
                || RTPPort.getRTPPayload().length == 0) {
            return 0;
        }
        
        int sysPayload = RTPPort.getRTPPayload()[0];
        if (sysPayload == 2) {
            return 0;
        }

        return 0;
    }

    /**
     * Gives the encoding name for the first rtpmap line; a null or empty payload array is handled
     * before indexing.
     */
    private static String getPCM() {
        if (RTPPort.getRTPPayload() == null
                || RTPPort.getRTPPayload().length == 0) {
            return "pcmu";
        }
        int sysPayload = RTPPort.getRTPPayload()[0];

        if (sysPayload == 2) {
            return "pcmu";
        }

        return "pcmu";
    }

    /**
     * Supplies the address for the o= and c= lines; if the local host name cannot be resolved, it
     * returns an empty string and that address slot is left blank.
     */
    private String getLocalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public static void main(String args[]) {
    }
}
