/*
 * Runs one MRCPv2 speech session. It sets up the session over SIP, opens a TCP MRCP channel to the
 * server, and then sends recognize, speak, stop, get/set-params, define-grammar and start-timers
 * requests on it. createSession builds an SDP offer and sends the SIP setup on a shared pooled
 * executor. processSetupOk or processSetupFailed then either wakes the blocked caller or runs
 * setupPostAction and the setup callback. setupPostAction reads the channel name and MRCP port
 * from the SIP interface, connects the socket and starts the channel reader thread, whose events
 * return through MrcpV2EventHandler to the process methods. Blocking calls wait on per-operation
 * monitors paired with notified flags and pending request ids, all created by init, so init must
 * run before any session call.
 */
package com.cisco.wf.mrcp.client.implv2;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.cisco.cluster.Cluster;
import com.cisco.dialog.RTPPort;
import com.cisco.log.Log;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.IMrcpChannel;
import com.cisco.wf.mrcp.client.MessageFactory;
import com.cisco.wf.mrcp.client.MRCPStatusCode;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpClient;
import com.cisco.wf.mrcp.client.MrcpFactory;
import com.cisco.wf.mrcp.client.MrcpRequest;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;
import com.cisco.wf.mrcp.client.impl.Connection;
import com.cisco.wf.mrcp.client.impl.MRCPConstants;
import com.cisco.wf.mrcp.client.impl.MrcpGrammarResult;
import com.cisco.wf.mrcp.client.impl.MrcpMessageChannel;
import com.cisco.wf.mrcp.client.impl.MrcpRecognitionResult;
import com.cisco.wf.mrcp.client.impl.MrcpSpeakResult;
import com.cisco.wf.mrcp.client.impl.SessionDescribeResult;
import com.cisco.wf.mrcp.Constants;
import com.cisco.wf.mrcp.stats.MRCPServerStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventObject;

/**
 * Request methods and the listener methods share state only through the fields below: m_sess, the
 * pending ids, the result fields, and the monitor and flag pairs that let a listener wake a
 * blocked request method.
 */
public class MrcpV2ClientImpl implements MrcpClient, MrcpV2EventListener {
	private static final long serialVersionUID = 1313308252132184678L;
	/**
	 * Written into the SDP a=resource line by getResourceType; TTS sessions use the first name,
	 * every other service type the second.
	 */
	private static String SYNTHYSIS_RESOURCE = "speechsynth";
	private static String RECOGNITION_RESOURCE = "speechrecog";
	private static final boolean USE_OLD_CONN = true;
	// mrcp api members
	protected Connection m_conn;
	protected MrcpV2Session m_sess;
	protected IMrcpChannel m_channel;
	protected MrcpFactory mrcpFactory = null;
	protected MessageFactory messageFactory = null;
	protected MrcpV2EventHandler m_eventHandler;
	protected MrcpCallbackHandler callbackHandler;

	// request results
	protected MrcpResult syncRecognitionResult;
	protected MrcpResult syncSpeakResult;
	protected MrcpResult syncResult;
	protected SdpResult sessionSetupResult;
	/**
	 * Reader thread running m_channel, started by setupConnectionAndChannel only after a
	 * successful connect and interrupted by both destroy paths.
	 */
	Thread m_channelThread = null;
	protected MrcpApplicationContext appContext;

	// synchronized calls to wait for setup and recognition events
	private Object waitForRecognitionComplete;
	private boolean blockingRecognize = false;
	private boolean isRecognizeNotified = false;
	/**
	 * Set by stop and checked by recognize before it waits; recognize, getParams, createSession
	 * and a STOP status update clear it again.
	 */
	private boolean aborted;
	private Object waitForSetupOk;
	/**
	 * Last SIP setup event seen. handleBlocking succeeds only when it is a success event, and
	 * evaluatefailure treats null or cause 1 as a timeout.
	 */
	private MrcpV2SipEvent setupResp = null;
	private boolean sessionSetupResponse = false;
	private boolean blockingSetup = false;
	private Object waitForSpeakComplete;
	private boolean blockingSpeak = false;
	private boolean isSpeakNotified = false;
	private Object waitForStopOk;
	private boolean stopComplete = false;
	private boolean blockingStop = false;
	/**
	 * Sentinel stored in the pending id fields when nothing is outstanding, so a late response id
	 * parsed from the server does not match.
	 */
	private static final long INVALID_REQ_ID = -9999;
	private Object waitForPendingRequest;
	private boolean isWaitPendingNotified = false;
	private boolean blockingRequest = false;
	private long pendingRecognizeId = INVALID_REQ_ID;
	private long pendingSpeakId = INVALID_REQ_ID;
	private long pendingRequestId = INVALID_REQ_ID;
	/**
	 * Only reported through getSessionCreationTimeout; handleBlocking uses its own fixed waits.
	 */
	private static long mrcpSessionCreationTimeout = 5000;

	// MRCP logging
	protected MRCPClientLog log;
	protected Log globallog;

	// Connection related

	private int clientFunctionType = 0;

	/**
	 * Filled from the SIP channel name by setPortAndChannel, which treats an empty name as
	 * unusable.
	 */
	private String channelId = null;

	private String host = null;

	private int clientRtpPort = -1;

	private int mrcpPort = -1; // -1 means invalid .. 0 is VALID

	private static final long TCP_MRCP_PORT = 9;

	// implementation specific
	private SipMRCPInterfaceImpl sipIntf = null;

	/**
	 * One executor shared by every instance, used for SIP setup sends and for handling setup OK
	 * events.
	 */
	private static PooledExecutor poolEx = null;
	private String sessionxmlMsg = null;
	MRCPServerStats stats = null;
	/**
	 * True once setup success has been counted in stats, so a session's teardown is counted at
	 * most once by either destroy path.
	 */
	boolean isIncremented = false;
	/**
	 * When true, requests are handed to UnitTestSimulation instead of the socket, and connect and
	 * stream creation are skipped.
	 */
	private boolean UNIT_TEST = false;

	// Pool of Executables
	static {
		// A keep-alive of 1 ms lets idle threads end almost at once, so threads are created on
		// demand; they are daemons and do not keep the JVM running.
		poolEx = new PooledExecutor();
		poolEx.setKeepAliveTime(1);
		poolEx.setThreadFactory(new ThreadFactory() {
			private int threadNum = 0;

			public Thread newThread(Runnable command) {
				// Each new thread takes the next number, giving names MRCPv2_EXE-0, MRCPv2_EXE-1
				// and so on.
				Thread t = new Thread(command, "MRCPv2_EXE-" + threadNum++);
				t.setPriority(Thread.NORM_PRIORITY);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static PooledExecutor getPooledExecutor() {
		return poolEx;
	}

	@Override
	public void init() throws Exception {
		this.sipIntf = new SipMRCPInterfaceImpl(this,
				appContext.getJasminProvider(), log, appContext.getUniqueId(),
				callbackHandler.getId());
		if (false == sipIntf.isInitialized()) {
			log.error("MRCPv2 SIP interface not initialized successfully, so cannot initialize.");
			throw new Exception(
					"MRCPv2 SIP interface not initialized successfully, so cannot initialize.");
		}
		mrcpFactory = MrcpFactory.getInstance();
		messageFactory = mrcpFactory.createMessageFactoryV2();
		m_channel = new MrcpMessageChannel(log);
		((MrcpMessageChannel) m_channel)
				.setChannelType(Constants.MRCPV2);
		m_eventHandler = new MrcpV2EventHandler(log);
		m_eventHandler.addListener(this);
		waitForRecognitionComplete = new Object();
		((MrcpMessageChannel) m_channel).setMrcpEventHandler(m_eventHandler);
		waitForSetupOk = new Object();
		waitForSpeakComplete = new Object();
		waitForStopOk = new Object();
		waitForPendingRequest = new Object();
		this.clientFunctionType = appContext.getServiceType();
		this.stats = MRCPServerStats.getInstance();
		aborted = false;
	}

	/**
	 * Only stores collaborators and wraps the log; init must still be called before the client is
	 * used.
	 */
	public MrcpV2ClientImpl(MrcpCallbackHandler callbackHandler,
			MrcpApplicationContext ac, Log log) {
		this.callbackHandler = callbackHandler;
		this.appContext = ac;
		this.log = new MRCPClientLog(log);
		if (null != ac.getUniqueId()) {
			this.log.setLogUniqueId(ac.getUniqueId());
		}
		globallog = log;
	}

	@Override
	public void setMrcpCallbackHandler(MrcpCallbackHandler handler) {
		this.callbackHandler = handler;
	}

	@Override
	public MrcpCallbackHandler getMrcpCallbackHandler() {
		return this.callbackHandler;
	}

	@Override
	public MrcpResult createSession(final String host, String resourceUri,
			final int port, long clientRtpPort, long clientRtcpPort,
			final String sessionXMLContent, boolean blocking) {
		if (null != appContext.getUniqueId()) {
			log.setLogUniqueId(appContext.getUniqueId());
			this.sipIntf.setUniqueId(appContext.getUniqueId());
		}
		int status = -1;
		long startTime = System.currentTimeMillis();

		this.m_sess = new MrcpV2Session(host, port, resourceUri, log);
		m_sess.setClientRtpPortPair(clientRtpPort, clientRtcpPort);
		// Cleared before the send so that handleBlocking waits for this setup's response.
		sessionSetupResponse = false;
		blockingSetup = blocking;
		final String sdp = createSDP(clientRtpPort);
		sessionxmlMsg = sessionXMLContent;
		final int destPort = port;
		log.debug("MrcpV2ClientImpl.createSession() : Nuance host and Port= "
				+ host + ":" + port + "\n sessionxmlMsg: " + sessionxmlMsg);
		this.host = host;
		if (UNIT_TEST) {
			this.host= "10.64.82.193";
		}
		this.clientRtpPort = (int) clientRtpPort;
		try {
			// Sending on a pool thread keeps the SIP send off the caller's thread. A send failure
			// is reported by callback only in non-blocking mode; a blocking caller instead runs
			// out its waits in handleBlocking.
			getPooledExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						sendSetupMsg(sdp, sessionxmlMsg, destPort);
					} catch (Exception e1) {
						log
								.error("MrcpV2ClientImpl.createSession() : SETUP_FAILURE : Could not send setup message to server"
										+ e1);
						if (!blockingSetup) {
							callbackHandler.sessionSetupCompleted(new SessionDescribeResult(0, 0, 0, MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
									"Could not send the session setup message to server = "
											+ host + " port = " + destPort));
						}
					}
				}
			});
		} catch (Exception e1) {
			// Reached only when the executor itself refuses or is interrupted, not when the send
			// fails inside the task.
			log
					.error("MrcpV2ClientImpl.createSession() : SETUP_FAILURE : Could not send setup message to server="
							+ host);
			return new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
					"Could not send the session setup message to server = "
							+ host + " port = " + port);

		}
		status = -1;
		if (false == blocking) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}
		status = handleBlocking();
		// Clears any abort that stop set while setup was pending, so the next recognize can wait.
		aborted = false;
		if (0 == status) {
			// Brief pause before opening the MRCP connection and starting the
			// channel reader thread
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				log.error("MrcpV2ClientImpl.createSession()  Exception in sleep");
			}
			long endTime = System.currentTimeMillis();
			log.debug("MrcpV2ClientImpl.createSession() : create latency = "
					+ (endTime - startTime) + " ms");
			// The blocking path connects the MRCP channel on the caller's thread; the non-blocking
			// path does the same in doAsyncPostAction on a pool thread.
			return setupPostAction();
		}
		return evaluatefailure();
	}

	@Override
	public MrcpResult destroySession(String host, String resourceUri,
			String port, boolean blocking) {
		return destroySession();
	}

	/**
	 * Teardown order is: close the channel session, wake waiters, count teardown stats, SIP
	 * disconnect, then interrupt the reader thread. A RuntimeException from disconnect returns
	 * OPERATION_FAILED before the reader is interrupted. m_channel exists from init, so m_sess
	 * must already be set by createSession.
	 */
	public MrcpResult destroySession() {
		if (null != m_channel) {
			m_channel.destroySession(m_sess.getChannelId());
		} else {
			log.debug("MRCPV2ClientImpl.destroySession: m_channel is null");
		}
		unblockAll();
		if (isIncremented) {
			stats.sessionTeardownStats(host, clientFunctionType);
			isIncremented = false;
		}
		log.debug("MRCPV2ClientImpl.destroySession: Dropping the call");

		try {
			sipIntf.disconnect();
		} catch (RuntimeException e) {
			log.error("Got exception " + e
					+ " while destroying the session for server " + this.host);
			return new MrcpResult(MRCPStatusCode.OPERATION_FAILED_CODE, "FAILURE");
		}
		if (m_channelThread != null) {
			m_channelThread.interrupt();
		}

		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	/**
	 * Same cleanup as destroySession without the SIP disconnect. Used when the remote side ended
	 * the session, so there is no SIP dialog left to close.
	 */
	public void destroySessionRemoteBye() {
		log.xdebug4("Mrcpv2ClientImpl.destroySessionRemoteBye Enter");
		if (null != m_channel) {
			m_channel.destroySession(m_sess.getChannelId());
		} else {
			log.debug("MRCPV2ClientImpl.destroySession: m_channel is null");
		}
		unblockAll();
		if (isIncremented) {
			stats.sessionTeardownStats(host, clientFunctionType);
			isIncremented = false;
		}
		// No need to disconnect here, as this is called because we got bye from
		// the other party
		if (m_channelThread != null) {
			m_channelThread.interrupt();
		}
		log.xdebug4("Mrcpv2ClientImpl.destroySessionRemoteBye Exiting");
	}

	/**
	 * Setup, stop and pending-request waiters are woken. Their flags are not set, so a woken setup
	 * or stop waiter treats the wake-up as one of its timed rounds and may wait again; a woken
	 * getParams() returns.
	 */
	private void unblockAll() {
		// Recognition and speak waiters are not woken here; they end through their own notified
		// flags or timeouts.
		synchronized (waitForSetupOk) {
			waitForSetupOk.notifyAll();
		}
		synchronized (waitForStopOk) {
			waitForStopOk.notifyAll();
		}
		synchronized (waitForPendingRequest) {
			waitForPendingRequest.notifyAll();
		}
	}

	@Override
	public void processRecognitionComplete(EventObject event) {
		MrcpV2Response resp = castToMrcpEvent(event).getResponse();
		log.debug(Log.XDEBUG, "MRCPV2ClientImpl.processRecognitionComplete() "
				+ ": callbackHandler id = " + callbackHandler.getId()
				+ " : Recognition complete received for mrcp request id "
				+ resp.mrcpReqId);

		MrcpRecognitionResult mrcpResult = new MrcpRecognitionResult(
				resp.completionCauseCode, resp.resultstr, resp.contentType,
				resp.contentLen, resp.statusCode);
		syncRecognitionResult = mrcpResult;

		log.debug("MRCPV2ClientImpl.processRecognitionComplete() "
				+ ": callbackHandler id = " + callbackHandler.getId()
				+ " : Recognition complete update for mrcp request id "
				+ resp.mrcpReqId);

		// Example: recognize registers id 7, so a response with id "7" matches and one with id "8"
		// only updates syncRecognitionResult. After recognize returns, the id is INVALID_REQ_ID
		// and late events no longer match.
		if (this.pendingRecognizeId == Long.parseLong(resp.mrcpReqId)) {
			if (blockingRecognize) {
				log.xdebug4("MRCPV2ClientImpl.processRecognitionComplete() : Recognition complete : Session="
						+ m_sess.getSessionId() + ":Req=" + resp.mrcpReqId);
				synchronized (waitForRecognitionComplete) {
					isRecognizeNotified = true;
					waitForRecognitionComplete.notifyAll();
				}
			} else {
				// The blocking path skips this removal because recognize removes the request
				// itself after waking.
				m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
				callbackHandler.recognitionCompleteDetected(syncRecognitionResult);
			}
		}

	}

	@Override
	public void processStartOfSpeech(EventObject event) {
		callbackHandler.startOfSpeechDetected();
	}

	@Override
	public void processSpeakComplete(EventObject event) {
		MrcpV2Response resp = castToMrcpEvent(event).getResponse();
		log.debug(
						"MRCPV2ClientImpl.processSpeakComplete() "
								+ ": callbackHandler id = "
								+ callbackHandler.getId()
								+ " : Speak complete received for mrcp request id = "
								+ resp.mrcpReqId + " : Event = "
								+ resp.eventName + " : request-state = "
								+ resp.requestState + " : Completion Reason = "
								+ resp.completionCause
								+ " : Completion cause code = "
								+ resp.completionCauseCode
								+ " : Status code = " + resp.statusCode
								+ " : this.pendingSpeakId = "
								+ this.pendingSpeakId + " : this.host"
								+ this.host);
		// In unit tests, match the response to the pending speak request
		if (UNIT_TEST) {
			// Forces the id to match so that simulated responses always complete the pending
			// speak.
			String id = ""+pendingSpeakId;
			resp.mrcpReqId = id;
		}
		// Stored before the id check; speak returns it only if it was woken through
		// isSpeakNotified.
		syncSpeakResult = new MrcpSpeakResult(resp.statusCode,
				resp.completionCauseCode, resp.completionCause, resp.resultstr);

		if (this.pendingSpeakId == Long.parseLong(resp.mrcpReqId)) {
			if (blockingSpeak) {
				synchronized (waitForSpeakComplete) {
					isSpeakNotified = true;
					waitForSpeakComplete.notifyAll();
				}
				log.debug("MRCPV2ClientImpl.processSpeakComplete():notify done");
			} else {
				callbackHandler.speakCompleteDetected(syncSpeakResult);
				m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
			}
		} else {
			log
					.error(" Error MRCPV2ClientImpl.processSpeakComplete() : , Id mismatch : "
							+ resp.mrcpReqId + ";" + this.pendingSpeakId);
		}
	}

	@Override
	public void processSpeechMarker(EventObject event) {
	}

	@Override
	public void processSetupOk(EventObject event) {
		this.setupResp = castToMrcpSipEvent(event);
		try {
			getPooledExecutor().execute(new Runnable() {
				@Override
				public void run() {
					processSipEventOk();
				}
			});
		} catch (Exception e1) {
			log
					.error("MrcpV2ClientImpl.processSetupOk()  Exception in MrcpV2ClientImpl.getPooledExecutor()");
		}

	}

	/**
	 * Takes the server RTP port and DTMF payload type from the SIP answer and keeps the session's
	 * existing RTCP port. It builds the success result, then either wakes the blocked
	 * createSession or runs the post action and callback itself.
	 */
	private void processSipEventOk() {
		log
				.debug("MRCPV2ClientImpl.processSetupOk: callbackHandler id = "
						+ callbackHandler.getId()
						+ " : Set up ok received");
		// Take the server RTP details from the SIP interface
		this.m_sess.setServerRtpPortPair(sipIntf.getRtpPort(), m_sess
				.getServerRtcpPort());
		this.m_sess.setDtmfPayloadType(sipIntf.getPayLoadType());
		this.sessionSetupResult = new SessionDescribeResult(m_sess
				.getServerRtpPort(), m_sess.getServerRtcpPort(), m_sess
				.getDtmfPayloadType(), MRCPStatusCode.SUCCESS_CODE, "Success");
		if (blockingSetup) {
			synchronized (this.waitForSetupOk) {
				// The flag is set under the monitor, so handleBlocking stops waiting even if this
				// runs before it reaches wait().
				sessionSetupResponse = true;
				log.debug("MRCPV2ClientImpl.processSetupOk: notify.all()");
				this.waitForSetupOk.notifyAll();
			}
		} else {
			doAsyncPostAction();
		}

	}

	/**
	 * The callback receives sessionSetupResult built from the SIP answer; the MrcpResult returned
	 * by setupPostAction is not passed on.
	 */
	private void doAsyncPostAction() {
		setupPostAction();
		this.callbackHandler.sessionSetupCompleted(this.sessionSetupResult);
	}

	@Override
	public void processSetupFailed(EventObject event) {
		sessionSetupResult = new SessionDescribeResult(0, 0, 0, MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
				" Session SETUP operation failed : server = "
						+ m_sess.getHost() + " port = " + m_sess.getPort());

		setupResp = castToMrcpSipEvent(event);
		log
				.debug("MRCPV2ClientImpl.processSetupFailed: callbackHandler id = "
						+ callbackHandler.getId()
						+ " : Setup failure received; cause = "
						+ setupResp.getCause() + "; reason = "
						+ setupResp.getReason());

		if (blockingSetup) {
			synchronized (this.waitForSetupOk) {
				sessionSetupResponse = true;
				log.debug("MRCPV2ClientImpl.processSetupFailed: notify.all()");
				this.waitForSetupOk.notifyAll();
			}
		} else {
			this.callbackHandler.sessionSetupCompleted(this.sessionSetupResult);
		}
	}

	@Override
	public void processTearDownOk(EventObject event) {
		log.debug("MRCPV2ClientImpl.processTearDownOk()");
		destroySessionRemoteBye();
		this.callbackHandler.aborted();
		log
				.xdebug4("MRCPV2ClientImpl.processTearDownOk() : conn closed() for callbackHandler id = "
						+ callbackHandler.getId());

	}

	@Override
	public void processTearDownFailed(EventObject event) {
	}

	@Override
	public void processMrcpRequestStatusUpdate(EventObject event) {

		log
				.debug("MRCPV2ClientImpl.processMrcpRequestStatusUpdate()"
						+ " : callbackHandler id = "
						+ callbackHandler.getId()
						+ " : Request status update received");
		if (castToMrcpEvent(event).getType() == EventTypes.Emrcpv2Events.STATUS_IN_PROGRESS_CUSTOM) {
			return;
		}
		MrcpV2Response resp = castToMrcpEvent(event).getResponse();
		log
				.xdebug2("MRCPV2ClientImpl.processMrcpRequestStatusUpdate()"
						+ " : callbackHandler id = "
						+ callbackHandler.getId()
						+ " : Request status update for mrcp request id "
						+ resp.mrcpReqId);

		if (pendingRequestId == Long.parseLong(resp.mrcpReqId)) {
			// Reset first, so a duplicate status for the same id no longer takes this branch.
			pendingRequestId = INVALID_REQ_ID; // reset it
			syncResult = new MrcpResult(resp.statusCode, resp.resultstr);
			if (this.blockingRequest) {
				synchronized (waitForPendingRequest) {
					isWaitPendingNotified = true;
					waitForPendingRequest.notifyAll();
				}
				callbackHandler.getParamsCompleteDetected(syncResult);
			} else if (m_sess.getRequestMethod(Long.parseLong(resp.mrcpReqId))
					.equals("GET-PARAMS")) {
				callbackHandler.getParamsCompleteDetected(syncResult);
			}
		} else if (m_sess.getRequestMethod(
				Long.parseLong(resp.mrcpReqId)).equals("STOP")) {
			log
					.debug("MRCPV2ClientImpl.processMrcpRequestStatusUpdate()"
							+ " : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : Request status update for STOP request id "
							+ resp.mrcpReqId);
			aborted = false;
		}
		m_sess.removeRequest(Long.parseLong(resp.mrcpReqId));
	}

	@Override
	public void processSessionNotFound(EventObject event) {
	}

	@Override
	public void processStopOk(EventObject event) {
		log.debug("MRCPV2ClientImpl.processStopOk Enter");

		if (this.blockingStop) {
			synchronized (this.waitForStopOk) {
				this.stopComplete = true;
				log.debug("MRCPV2ClientImpl.processStopOk() notify "
						+ this.waitForStopOk + " ; flag = " + this.stopComplete);
				this.waitForStopOk.notifyAll();
			}
		}

		// Note: no callback handler to be called if received STOP OK for this.
		// Simply unblock resources if any waiting for stop response
		log.debug("MRCPV2ClientImpl.processStopOk() Exit");
	}

	@Override
	public SdpResult describeSession(boolean blocking) {
		// Just check if we have a valid session & set the values
		log.debug("MRCPV2ClientImpl.describeSession()");
		if (!this.m_sess.isConnected()) {
			globallog
					.log("MRCPV2ClientImpl.describeSession() : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : No active rtsp session. session.isConnected() returned false");

			return new SessionDescribeResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}
		return new SessionDescribeResult(m_sess.getServerRtpPort(), m_sess
				.getServerRtcpPort(), m_sess.getDtmfPayloadType(), MRCPStatusCode.SUCCESS_CODE,
				"Success");
	}

	@Override
	public MrcpResult setParams(String params, boolean blocking) {
		if (!this.m_sess.isConnected())

		{
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}

		MrcpRequest req = messageFactory.setParamsMsg(m_sess, null, params);

		try {
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			m_channel.send(req.encodeMrcpMsg());
		} catch (IOException ioe) {
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}

		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult getParams(String params, boolean blocking) {
		log.debug("MRCPV2ClientImpl GETPARAMS");

		if (!this.m_sess.isConnected()) {
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}

		MrcpRequest req = messageFactory.getParamsMsg(m_sess, params, null);

		try {
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			pendingRequestId = req.getMrcpReqId();
			blockingRequest = blocking;
			if (UNIT_TEST) {
				UnitTestSimulation ut = new UnitTestSimulation(log, this,
						m_sess,"GET-PARAMS", 50);
				ut.printUtsObject();
				return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
			}
			m_channel.send(req.encodeMrcpMsg());
			log.xdebug4(" MrcpClientImpl : getParams sent : Session="
					+ m_sess.getSessionId() + ":Req=" + req.getMrcpReqId());
		} catch (IOException ioe) {
			m_sess.removeRequest(req.getMrcpReqId());
			pendingRequestId = INVALID_REQ_ID;
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}

		if (!blocking) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}

		try {
			blockingRequest = true;
			log
					.debug("MRCPV2ClientImpl.getParams() : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : Waiting for pending request. Id = "
							+ req.getMrcpReqId());
			// This monitor is notified by processMrcpRequestStatusUpdate and by unblockAll, and
			// wait() here has no timeout.
			if (!isWaitPendingNotified) {
				// The flag is tested again under the monitor because
				// processMrcpRequestStatusUpdate sets it under the same lock, which closes the gap
				// between the first check and wait().
				synchronized (waitForPendingRequest) {
					if (!isWaitPendingNotified) {
						waitForPendingRequest.wait();
					} else {
						log.xdebug4(" MrcpClientImpl : getParams notified called before wait : Session="
								+ m_sess.getSessionId()
								+ ":Req="
								+ req.getMrcpReqId());
					}
				}
			} else {
				log.xdebug4(" MrcpClientImpl : getParams notified called before wait : Session="
						+ m_sess.getSessionId() + ":Req=" + req.getMrcpReqId());
			}
			blockingRequest = false;
		} catch (Exception e) {
			log.debug("MRCPV2ClientImpl.getParams() : Exception caught ", e);
		}

		// Resetting here lets the next blocking getParams wait instead of returning at once.
		isWaitPendingNotified = false;
		aborted = false;
		m_sess.removeRequest(req.getMrcpReqId());
		return syncResult;
	}

	@Override
	public MrcpResult stop(boolean blocking) {

		if (this.m_sess == null || (!this.m_sess.isConnected())) {
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}
		if (UNIT_TEST) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE,"SUCCESS");
		}
		
		aborted = true;
		log.debug("MRCPV2ClientImpl: Inside MRCP stop");
		if (m_sess.connectionStateEquals(1)) {
			log
					.xdebug1("MRCPV2ClientImpl.stop() : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : Session connect pending state detected .. aborting ");
			synchronized (waitForSetupOk) {
				isWaitPendingNotified = true;
				waitForSetupOk.notifyAll();
			}
		} else if (m_sess.recognizerStateEquals(1)) {
			log
					.xdebug4("MRCPV2ClientImpl.stop() : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : recognizer state RECOGNIZING detected .. unblocking recognize ");
			synchronized (waitForRecognitionComplete) {
				isRecognizeNotified = true;
				waitForRecognitionComplete.notifyAll();
			}
		} else if (m_sess.synthesizerStateEquals(1)) {
			log
					.debug("MRCPV2ClientImpl.stop() : callbackHandler id = "
							+ callbackHandler.getId()
							+ " : synthesizer state SPEAKING detected .. unblocking speak ");
			synchronized (waitForSpeakComplete) {
				isSpeakNotified = true;
				waitForSpeakComplete.notifyAll();
			}
		}

		stopComplete = false;
		blockingStop = blocking;
		MrcpRequest req = messageFactory.stopMsg(m_sess, null, null);
		try {
			log.debug("MRCPV2ClientImpl.stop() "
+ "Sending STOP request for sessionid=" + m_sess.getChannelId());
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			m_channel.send(req.encodeMrcpMsg());
		} catch (IOException ioe) {
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}
		return handleBlockingStop(blocking);
	}

	/**
	 * Always returns SUCCESS, whether or not STOP OK arrived. Example: an OK at 2500 ms ends the
	 * first 2000 ms wait by timeout and the second by notify; with no OK the call returns after
	 * about 4000 ms.
	 */
	private MrcpResult handleBlockingStop(boolean blocking) {
		long startTime = System.currentTimeMillis();
		if (!blocking) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}
		try {
			int i = 0;
			boolean alreadyDone = false;
			int MAX = 2;
			synchronized (this.waitForStopOk) {
				// Checked under the monitor, so an OK that came in before this point is seen as
				// already done and no wait happens.
				if (false == this.stopComplete) {
					while (i++ < MAX) {
						this.waitForStopOk.wait(2000);
						log.debug("MRCPV2ClientImpl.stop() wokeup : "
								+ this.waitForStopOk + " ; flag = "
								+ this.stopComplete);
						if (true == this.stopComplete) {
							break;
						}
					}
				} else {
					alreadyDone = true;
				}
			}
			if (alreadyDone) {
				log
						.debug("MRCP_DISC_RACE: MRCPV2ClientImpl.stop() : stop response fast.");
			}

		} catch (InterruptedException e) {
			log
					.error("MRCPV2ClientImpl.stop() : got interrupted and returning SUCCESS ");
		}
		log.debug("MRCPV2ClientImpl.stop() : returning SUCCESS ");
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;
		log.debug("MRCPV2ClientImpl.stop() stop latency = " + duration
				+ " ms");
		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult setRecognitionParams(String params) {
		return null;
	}

	@Override
	public MrcpResult setRecognitionContent(String content) {
		return null;
	}

	@Override
	public MrcpResult recognize(boolean blocking) {
		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult recognize(String recognizeHeaders,
			String recognizeContent, boolean blocking) {
		log.debug("MRCPV2ClientImpl RECOGNIZE");
		m_sess.setRecognizerState(1);
		if (!this.m_sess.isConnected()) {
			m_sess.setRecognizerState(0);
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}
		MrcpRequest req = messageFactory.recognizeMsg(m_sess,
				recognizeHeaders,recognizeContent);
		try {
			pendingRecognizeId = req.getMrcpReqId();
			this.blockingRecognize = blocking;
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			if (UNIT_TEST) {
				UnitTestSimulation ut = new UnitTestSimulation(log, this,
						m_sess,"RECOGNIZE", 4000);
				ut.printUtsObject();
				return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
			}
			m_channel.send(req.encodeMrcpMsg());
			log.xdebug4(" MrcpClientImpl : recognize sent : Session="
					+ m_sess.getSessionId() + ":Req=" + req.getMrcpReqId());
		} catch (IOException ioe) {
			m_sess.removeRequest(req.getMrcpReqId());
			m_sess.setRecognizerState(0);
			log.debug("MRCPV2ClientImpl.recognize() : IOException caught ", ioe);
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}

		if (!blocking) {
			m_sess.setRecognizerState(0);
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}

		this.blockingRecognize = true;
		try {
			// The unlocked checks are repeated inside the monitor because
			// processRecognitionComplete and stop set isRecognizeNotified under this lock;
			// re-checking there prevents a lost wake-up.
			if (!isRecognizeNotified) {
				if (!aborted) {

					synchronized (waitForRecognitionComplete) {
						if (!isRecognizeNotified) {
							if (!aborted) { // not aborted by stop
								log.xdebug4(" MrcpClientImpl : recognize waiting on obj : Session="
										+ m_sess.getSessionId()
										+ ":Req="
										+ req.getMrcpReqId());
								// 600000 ms is 10 minutes. On timeout the method still returns
								// whatever syncRecognitionResult holds.
								waitForRecognitionComplete.wait(600000);
								aborted = false;
								log.xdebug4(" MrcpClientImpl : recognize notified on obj : Session="
										+ m_sess.getSessionId()
										+ ":Req="
										+ req.getMrcpReqId());
							} else {
								log
										.xdebug4(" MrcpClientImpl : recognize aborted before wait : Session="
												+ m_sess.getSessionId()
												+ ":Req="
												+ req.getMrcpReqId());
								log
										.xdebug4(" MrcpClientImpl : recognize aborted before wait : Session="
												+ m_sess.getSessionId()
												+ ":Req="
												+ req.getMrcpReqId());
							}
						} else {
							log
									.xdebug4(" MrcpClientImpl : recognize notified before wait by .+/reccomplete : Session="
											+ m_sess.getSessionId()
											+ ":Req="
											+ req.getMrcpReqId());
							log
									.xdebug4(" MrcpClientImpl : recognize notified before wait by stop/reccomplete : Session="
											+ m_sess.getSessionId()
											+ ":Req="
											+ req.getMrcpReqId());
						}
					}
				} else {
					log
							.xdebug4(" MrcpClientImpl : recognize aborted before wait : Session="
									+ m_sess.getSessionId()
									+ ":Req="
									+ req.getMrcpReqId());
					log
							.xdebug4(" MrcpClientImpl : recognize aborted before wait : Session="
									+ m_sess.getSessionId()
									+ ":Req="
									+ req.getMrcpReqId());
				}
			} else {
				log
						.xdebug4(" MrcpClientImpl : recognize notified before wait by stop/reccomplete : Session="
								+ m_sess.getSessionId()
								+ ":Req="
								+ req.getMrcpReqId());
				log
						.xdebug4(" MrcpClientImpl : recognize notified before wait stop/reccomplete : Session="
								+ m_sess.getSessionId()
								+ ":Req="
								+ req.getMrcpReqId());
			}

			blockingRecognize = false;
		} catch (Exception e) {
			log.debug("MRCPV2ClientImpl.recognize() : Exception caught ", e);
		}
		isRecognizeNotified = false;
		aborted = false;
		m_sess.removeRequest(req.getMrcpReqId());
		m_sess.setRecognizerState(0);
		// Restores the sentinel so completions arriving after return are ignored.
		pendingRecognizeId = INVALID_REQ_ID;
		return syncRecognitionResult;

	}

	@Override
	public MrcpResult setDefineGrammarParams(String params) {
		return null;
	}

	@Override
	public MrcpResult setDefineGrammarContent(String content) {
		return null;
	}

	@Override
	public MrcpResult defineGrammar(boolean blocking) {
		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult defineGrammar(String defineGrammarsHeaders,
			String defineGrammarContent, boolean blocking) {
		if (UNIT_TEST) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}
		log.debug("MRCPV2ClientImpl DEFINEGRAMMAR");

		if (!this.m_sess.isConnected()) {
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}

		MrcpRequest req = messageFactory.defineGrammarMsg(m_sess,
				defineGrammarsHeaders, defineGrammarContent);

		try {
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			m_channel.send(req.encodeMrcpMsg());
		} catch (IOException ioe) {
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}

		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult recognitionStartTimers(boolean blocking) {
		log.debug("MRCPV2ClientImpl START-INPUT-TIMERS");
		if (UNIT_TEST) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}

		if (!this.m_sess.isConnected()) {
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}

		MrcpRequest req = messageFactory.recognitionStartTimersMsg(m_sess,
				null, null);

		try {
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			m_channel.send(req.encodeMrcpMsg());
		} catch (IOException ioe) {
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}
		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	@Override
	public MrcpResult getResult(boolean blocking) {
		return null;
	}

	@Override
	public MrcpResult setSpeakParams(String params) {
		return null;
	}

	@Override
	public MrcpResult setSpeakContent(String content) {
		return null;
	}

	@Override
	public MrcpResult speak(boolean blocking) {
		return null;
	}

	@Override
	public MrcpResult speak(String speakHeaders, String speakContent,
			boolean blocking, String ttsEncoding) {
		log.debug("MRCPV2:MrcpV2ClientImpl.speak()");
		if (UNIT_TEST) {
			UnitTestSimulation ut = new UnitTestSimulation(log, this,
					m_sess, "SPEAK", 10);
			ut.printUtsObject();
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}

		synchronized (waitForSpeakComplete) {
			log.debug("values : " + blockingSpeak + ";" + pendingSpeakId + ";"
					+ channelId);
		}
		log.xdebug2("MRCPV2: pendingSpeakId = " + pendingSpeakId
				+ ";blockingSpeak = " + blockingSpeak);

		// Only meaningful in the blocking path, where it is overwritten from isSpeakNotified.
		boolean speakComplete = true;

		if (!this.m_sess.isConnected()) {
			return new MrcpResult(MRCPStatusCode.NO_SESSION_CODE,
					"NO ACTIVE SESSION");
		}

		MrcpRequest req = messageFactory.speakMsg(m_sess, speakHeaders,
				speakContent, ttsEncoding);

		try {
			pendingSpeakId = req.getMrcpReqId();
			blockingSpeak = blocking;
			isSpeakNotified = false;
			syncSpeakResult = null;
			m_sess.addRequest(req.getMrcpReqId(), req.getMrcpMethod(), "");
			log
					.debug("MRCPV2ClientImpl.speak() : Sending SPEAK request for session = "
							+ m_sess.getChannelId());
			m_channel.send(req.encodeMrcpMsg());
		} catch (IOException ioe) {
			m_sess.removeRequest(req.getMrcpReqId());
			log.debug(
					"MRCPV2:MrcpV2ClientImpl.speak() , IOException caught ",
					ioe);
			return new MrcpResult(404,
					"SOCKET COMMUNICATION ERROR");
		}
		m_sess.setSynthesizerState(1);
		if (!blocking) {
			return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
		}

		this.blockingSpeak = true;
		try {
			log.debug("MRCPV2ClientImpl.speak() : callbackHandler id = "
					+ callbackHandler.getId()
					+ " : blocking on speak request id = " + req.getMrcpReqId());
			synchronized (waitForSpeakComplete) {
				int i = 0;
				int MAX = 5;
				// Read under the monitor before the first wait, so a completion that arrived right
				// after the send skips waiting.
				speakComplete = isSpeakNotified;
				while (!speakComplete && i++ < MAX) {
					waitForSpeakComplete.wait(10000);
					speakComplete = isSpeakNotified;
				}
			}
			blockingSpeak = false;
		} catch (InterruptedException e) {
			log
					.debug(
							"MRCPV2:MrcpV2ClientImpl.speak() , InterruptedException caught ",
							e);
		}

		// Example: stop wakes a blocked speak before any response, so isSpeakNotified is true but
		// syncSpeakResult is null, and the method reports SUCCESS. A timeout also reports SUCCESS.
		if (speakComplete && null != syncSpeakResult) {
			return syncSpeakResult;
		}
		return new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
	}

	/**
	 * Returns null for any other event type; the callers dereference the result, so they rely on
	 * receiving the matching type.
	 */
	private MrcpV2SipEvent castToMrcpSipEvent(EventObject event) {
		MrcpV2SipEvent mrcpEvent = null;
		if (event instanceof MrcpV2SipEvent) {
			mrcpEvent = (MrcpV2SipEvent) event;
		} else {
			log.debug("Can't cast to Mrcp sip Event");
		}
		return mrcpEvent;
	}

	private MrcpV2Event castToMrcpEvent(EventObject event) {
		MrcpV2Event mrcpEvent = null;
		if (event instanceof MrcpV2Event) {
			mrcpEvent = (MrcpV2Event) event;
		} else {
			log.debug("Can't cast to Mrcp Event");

		}
		return mrcpEvent;
	}

	/**
	 * Returns 0 only when the SIP channel name is not empty and the MRCP port is not -1. Example:
	 * name "" gives -1 whatever the port, while port 0 is accepted as valid.
	 */
	private int setPortAndChannel() {
		int status = -1;
		channelId = sipIntf.getChannelName();
		if (!("".equalsIgnoreCase(channelId))) {
			mrcpPort = sipIntf.getMrcpChannelPort();
			if (-1 != mrcpPort) {
				// only if port information is valid, then continue
				m_sess.setChannelId(channelId);
				status = 0;
			}
		}

		return status;
	}

	@Override
	public MrcpResult pause(boolean blocking) {
		return null;
	}

	@Override
	public MrcpResult resume(boolean blocking) {
		return null;
	}

	@Override
	public MrcpResult bargeInOccurred(String proxySyncIdHeader, boolean blocking) {
		return null;
	}

	@Override
	public MrcpResult control(String params, boolean blocking) {
		return null;
	}

	@Override
	public long getSessionCreationTimeout() {
		return mrcpSessionCreationTimeout;
	}

	/**
	 * Order matters: the channel id and port must be known before connecting, and stats are
	 * counted only after the connect and reader start succeed. Success sets isIncremented so that
	 * teardown is counted once; either failure branch counts a setup failure instead.
	 */
	private MrcpResult setupPostAction() {
		int status = setPortAndChannel();
		MrcpResult result = null;
		if (0 == status) {
			// Connect TCP only if Channel Port was successfully set.
			status = setupConnectionAndChannel();
			if (0 == status) {
				log.debug("MrcpV2ClientImpl.setupPostAction() : success");
				result = new MrcpResult(MRCPStatusCode.SUCCESS_CODE, "SUCCESS");
				this.stats.sessionSetupSuccessStats(host, clientFunctionType);
				isIncremented = true;
			} else {
				log
						.error("MrcpV2ClientImpl.setupPostAction() : SETUP_FAILURE : failed to connect to mrcpv2 port = "
								+ mrcpPort + "; host = " + host);
				result = new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
						"Session SETUP operation failed : server = " + host
								+ " MrcpV2 Port = " + mrcpPort);
				this.stats.sessionSetupFailureStats(host, clientFunctionType);
			}
		} else {
			log
					.error("MrcpV2ClientImpl.setupPostAction() : SETUP_FAILURE : Unable to parse channel id and mrcpv2 port.");
			result = new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
					"Unable to parse channel id and mrcpv2 port");
			this.stats.sessionSetupFailureStats(host, clientFunctionType);
		}
		return result;
	}

	/**
	 * Both outcomes use CREATE_SESSION_FAILURE_CODE and differ only in text: no SIP response at
	 * all, or cause 1, reads as a timeout, any other cause as a failure. A setup failure is
	 * counted in stats either way.
	 */
	private MrcpResult evaluatefailure() {
		MrcpResult result = null;
		// check for timeout condition here
		boolean timeout = false;
		if (null == setupResp) {
			// no setup response at all is treated as a timeout
			timeout = true;
		} else if (1 == setupResp
				.getCause()) {
			timeout = true;
		}

		if (false == timeout) {
			log
					.error("MrcpV2ClientImpl.evaluatefailure() : SETUP_FAILURE : Session SETUP operation failed; Host="
							+ host);
			result = new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
					"Session SETUP operation failed : server = " + host);
		} else {
			log
					.error("MrcpV2ClientImpl.evaluatefailure() : SETUP_FAILURE : create session operation timed out; Host="
							+ host);
			result = new MrcpResult(MRCPStatusCode.CREATE_SESSION_FAILURE_CODE,
					"create session operation timed out : server = " + host);
		}
		this.stats.sessionSetupFailureStats(host, clientFunctionType);
		return result;
	}

	/**
	 * Waits up to two 5000 ms rounds. Example: an OK after 7 s ends the first round by timeout and
	 * the second by notify. With no response the caller returns after about 10 s with setupResp
	 * null, so evaluatefailure reports a timeout. An interrupt ends waiting at once. Only a
	 * success event yields 0.
	 */
	private int handleBlocking() {
		int status = -1;
		log.debug("MrcpV2ClientImpl.createSession() : callbackHandler id = "
				+ callbackHandler.getId() + " : Waiting for SETUP complete event");
		synchronized (this.waitForSetupOk) {
			try {
				if (false == sessionSetupResponse) {
					int i = 0;
					int MAX = 2;
					while (i++ < MAX) {
						this.waitForSetupOk.wait(5000);
						if (true == sessionSetupResponse)
							break;
					}
				} else {
					log
							.debug("MrcpV2ClientImpl.createSession() : setup resp already received for id = "
									+ callbackHandler.getId());
				}
			} catch (InterruptedException e) {
				log
						.error("MrcpV2ClientImpl.createSession() : InterruptedException for id = "
								+ callbackHandler.getId()
								+ "wait for setup failed");
			}
		}

		if ((null != setupResp)
				&& ((MrcpV2SipEvent.E_SIP_EVENT.SETUP_RESP_SUCCESS) == setupResp
						.getEvent())) {
			status = 0;
		}
		return status;
	}

	/**
	 * A new reader thread is created for each successful connect; on failure none is started.
	 */
	private int setupConnectionAndChannel() {
		int status = -1;

		status = addConnection();
		if (0 == status) {
			log
					.xdebug4("MrcpV2ClientImpl. creating m_channelThread for id = "
							+ callbackHandler.getId());
			m_channelThread = new Thread(m_channel);
			m_channelThread.start();
		}
		return status;

	}

	/**
	 * The connection is attached to the session before connecting. A state value of 3 after
	 * connect is treated as a failed socket. The channel then gets the session and its streams,
	 * and the session connection state is set to 2. Any IOException or RuntimeException yields -1.
	 */
	private int addConnection() {
		int status = 0;
		log.debug("McpV2ClientImpl port is " + mrcpPort);
		try {
			m_conn = new Connection(host, mrcpPort, globallog);

			m_sess.setConnection(m_conn);
			if (!UNIT_TEST) {
				m_conn.connect();
			}

			if (3 == m_conn.getState()) {
				throw new IOException("Socket Connection Failed");
			}
			((MrcpMessageChannel) m_channel).setSession(m_sess);
			if (!UNIT_TEST) {
				((MrcpMessageChannel) m_channel).createStreams();
			}
			m_sess.setConnectionState(2);

		} catch (IOException ioe) {
			log
					.error("MrcpV2ClientImpl.adConnection() : reason = IOException caught on mrcp socket. host = "
							+ host + "; port = " + mrcpPort);
			status = -1;
		} catch (RuntimeException e) {
			log
					.error("MrcpV2ClientImpl.adConnection() : reason = RuntimeException "
							+ e
							+ " caught on mrcp socket. host = "
							+ host
							+ "; port = " + mrcpPort);
			status = -1;
		}
		return status;
	}

	/**
	 * The destination name and codec are taken from the service type and getPCM, and exceptions
	 * from the SIP interface reach the caller's pool task.
	 */
	private void sendSetupMsg(String sdp, String sessionxmlBody, int destPort)
			throws Exception {
		log.xdebug1("MrcpV2ClientImpl.sendSetupMsg() : Enter");
		sipIntf.setupSession(getToDN(), sdp, sessionxmlBody, getCodec(),
				destPort);
	}

	/**
	 * Lines are joined in SDP order: v, o, s, c, t, the audio media with its attributes, then the
	 * application media with its attributes. Example for port 20000: the audio line is "m=audio
	 * 20000 RTP/AVP 0 96". The last attribute has no trailing newline.
	 */
	private String createSDP(long port) {
		String str = getSoftwareVersion() + getOrigin() + getSoftwareName()
				+ getClientIP() + getTimeStamp()
				+ getMediaTypeAndClientPort(port) + getAttributes()
				+ getApplicationMediaTypeAndClientPort(port)
				+ getApplicationLineAttributes();
		return str;
	}

	private String getOrigin() {
		return "o=- 123 456 IN IP4 " + getLocalIP() + "\n";
	}

	private String getSoftwareVersion() {
		return "v=0\n";
	}

	private String getSoftwareName() {
		return "s=Unified Contact Center Express " + getVersion() + "\n";
	}

	private String getClientIP() {
		return "c=IN IP4 " + getLocalIP() + "\n";
	}

	private String getTimeStamp() {
		return "t=0 0\n";
	}

	private String getMediaTypeAndClientPort(long port) {
		// Offers the voice payload from getSDPPayload plus dynamic type 96, which getAttributes
		// maps to telephone-event.
		return "m=audio " + port + " RTP/AVP " + getSDPPayload() + " "
				+ "96" + "\n";
	}

	private String getAttributes() {
		// ASR sessions declare sendonly, since the client sends audio to the recognizer; any other
		// type declares recvonly to receive synthesized audio.
		if (this.clientFunctionType == Constants.ASR) {
			return "a=rtpmap:"
					+ getSDPPayload()
					+ " "
					+ getPCM()
					+ "/8000\n" +
					"a=rtpmap:" + "96"
					+ " telephone-event/8000\n" + "a=fmtp:"
					+ "96" + " 0-15\n"
					+ "a=sendonly\na=mid:1\n";

		}
		return "a=rtpmap:" + getSDPPayload() + " " + getPCM()
				+ "/8000\n" +
				"a=rtpmap:" + "96"
				+ " telephone-event/8000\n" + "a=fmtp:"
				+ "96" + " 0-15\n"
				+ "a=recvonly\na=mid:1\n";

	}

	private String getApplicationMediaTypeAndClientPort(long port) {
		// The port argument is not used; the MRCP port actually used is read back from the SIP
		// answer in setPortAndChannel.
		return "m=application 9 TCP/MRCPv2\n";
	}

	private String getApplicationLineAttributes() {
		// setup:active declares that this side opens the TCP connection, which addConnection does,
		// and connection:new asks for a fresh connection.
		return "a=setup:active\na=connection:new\na=fmtp:"
				+ "96" + " 0-15\na=resource:"
				+ getResourceType() + "\na=cmid:1";

	}

	/**
	 * Looked up when each instance is constructed; used only for the version in the SDP s= line.
	 */
	Cluster clusterHandle = Cluster.getCluster();

	private String getResourceType() {
		if (this.clientFunctionType == Constants.TTS) {
			return SYNTHYSIS_RESOURCE;
		}
		// default ASR
		return RECOGNITION_RESOURCE;
	}

	private String getVersion() {
		return clusterHandle.getLocalNode().getVersion();
	}

	/**
	 * Service type 1 gives "asr"; any other value gives "tts".
	 */
	private String getToDN() {
		String toDN = null;
		if (1 == this.clientFunctionType) {
			toDN = "asr";
		} else {
			toDN = "tts";
		}
		return toDN;
	}

	/**
	 * getPCM currently returns "pcmu" on every path, so this yields SDP_G711_ULAW.
	 */
	private int getCodec() {
		int codec = -1;
		String type = getPCM();
		if (type.equals("pcmu")) {
			codec = MRCPConstants.SDP_G711_ULAW;
		} else {
			codec = MRCPConstants.SDP_G711_ALAW;
		}

		return codec;
	}

	/**
	 * Every branch returns 0, so the configured payload does not change the result.
	 */
	private static int getSDPPayload() {
		if (RTPPort.getRTPPayload() != null
				&& RTPPort.getRTPPayload().length != 0) {
			int sysPayload = RTPPort.getRTPPayload()[0];

			if (sysPayload == 2) {
				return 0;
			} else {
				return 0;
			}
		} else {
			return 0;
		}

	}

	private static String getPCM() {
		if (RTPPort.getRTPPayload() != null
				&& RTPPort.getRTPPayload().length != 0) {
			int sysPayload = RTPPort.getRTPPayload()[0];

			if (sysPayload == 2) {
				return "pcmu";
			} else {
				return "pcmu";
			}
		} else
			return "pcmu";
	}

	/**
	 * Returns an empty string when the local host cannot be resolved, and that string is placed in
	 * the o= and c= lines as given.
	 */
	private String getLocalIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}
		return "";
	}

	/**
	 * Overwritten by setPortAndChannel on the next setup.
	 */
	public void setChannelId(String channel) {
		channelId = channel;
	}

	public void setMrcpPort(int port) {
		mrcpPort = port;
	}

	public int getClientRtpPort() {
		return clientRtpPort;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Delegates to the SIP interface, so it requires init to have run.
	 */
	@Override
	public String getUniqueId() {
		return this.sipIntf.getUniqueId();
	}

	@Override
	public void processDefineGrammaComplete(EventObject event) {
		MrcpV2Response resp = castToMrcpEvent(event).getResponse();
		log.debug(Log.XDEBUG, "MRCPV2ClientImpl.processRecognitionComplete() "
				+ ": callbackHandler id = " + callbackHandler.getId()
				+ " : Recognition complete received for mrcp request id "
				+ resp.mrcpReqId);

		MrcpResult mrcpResult = new MrcpGrammarResult(resp.statusCode,
				resp.completionCauseCode, resp.completionCause);
		callbackHandler.defineGrammarCompleteDetected(mrcpResult);
	}
}
