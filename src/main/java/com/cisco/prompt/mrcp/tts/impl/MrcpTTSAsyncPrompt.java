/*
 * Synthesizes speech for one TTS prompt by opening an MRCP session with a speech server and
 * copying the RTP audio it sends into the prompt's stream. resolve() builds the SPEAK header and
 * body. It then either reuses a client and receiver cached per call in the subsystem's container
 * map (MRCPv2 path) or sets up a fresh RTP port pair and session, failing over to another server
 * if allowed. Next it sends SPEAK and pulls audio until the speaking flag drops. stop() and the
 * speak-complete callback clear that flag from other threads. The finally block stops the client,
 * tears down non-cached sessions and hands the completion cause code to the context for the next
 * prompt.
 */
package com.cisco.prompt.mrcp.tts.impl;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.doc.AudioDocument;
import com.cisco.doc.Document;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.AsynchronousPrompt;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.TTSDomPrompt;
import com.cisco.prompt.TTSPrompt;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.prompt.TTSURLPrompt;
import com.cisco.text.LocaleFormat;
import com.cisco.util.TTSLog;
import com.cisco.wf.media.AudioDocumentImpl;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.MRCPStatusCode;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpClient;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;
import com.cisco.wf.mrcp.client.impl.MrcpClientImpl;
import com.cisco.wf.mrcp.client.impl.MrcpSpeakResult;
import com.cisco.wf.mrcp.client.implv2.MrcpV2ClientImpl;
import com.cisco.wf.mrcp.jasminProviderHandler.JasminProviderHolder;
import com.cisco.wf.mrcp.tts.Constants;
import com.cisco.wf.subsystems.mrcp.tts.MRCPTTSServer;
import com.cisco.wf.subsystems.mrcp.tts.MRCPTTSServerResult;
import com.cisco.wf.subsystems.mrcp.tts.Mnemonics;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/*
 * This class uses an mrcp-client API to communicate with the tts server
 * using MRCP. It then receives the audio in the form of raw data and adds it
 * to the prompt stream.
 */

public class MrcpTTSAsyncPrompt extends AsynchronousPrompt implements
		LogLevels, Mnemonics {

	/**
	 * MRCPTTSAsyncPrompt serialVersionUID
	 */
	static final long serialVersionUID = 7888164187637357711L;

	/**
	 * Shared by all instances; each constructor increments it to assign promptObjId, so the first
	 * prompt gets id 1. The callback's getId() returns this counter's current value.
	 */
	protected static long mrcpAsyncPromptId = 0L;
	/**
	 * Resource path passed to createSession and destroySession.
	 */
	private static final String SYNTHESIS_URI = "/synthesizer";
	/**
	 * Per-instance id, used in log lines and passed to the receiver so its output can be matched
	 * to this prompt.
	 */
	private long promptObjId = 0l;
	private MrcpClient mrcpClient;
	protected MRCPTTSServer server;
	protected TTSLog log;
	private TTSPrompt ttsprompt;
	private MRCPExecutorPool executor;
	/**
	 * Set true when resolve() starts and cleared by stop(), stopPlay() or normal loop exit.
	 * resolve() rechecks it between network steps and in the receive loop, so a stop arriving
	 * mid-setup makes resolve() return early.
	 */
	private boolean speaking;
	/**
	 * Set only by stop(). It stops resolve() from starting and keeps late audio out of the stream,
	 * while stopPlay() leaves it false.
	 */
	private boolean stopCalled;
	private MrcpAudioReceiver receiver;
	private String contentType;
	private String content;
	/**
	 * CRLF-separated MRCP header lines for SPEAK, rebuilt on each constructHeaderAndContent call.
	 */
	private StringBuffer header;
	private Locale locale;
	/**
	 * Starts as the gender given to the constructor and is replaced by whatever getNextServer()
	 * receives.
	 */
	private String resolvedGender;
	private String ttsEncoding;
	private MrcpTTSPromptProviderImpl providerImpl;
	private String providerName;
	/**
	 * Scratch Calendar reused for every timestamp below.
	 */
	private Calendar c;
	/**
	 * These millisecond timestamps feed only the debug duration messages.
	 */
	long timeEnteredResolve = 0;
	long timeSpeakSent = 0;
	long timeStopReceived = 0;
	long timeEnteredFinally = 0;
	long timeExitingFinally = 0;
	/**
	 * True when the provider uses MRCPv2. getVbContainerKey can reset it to false, which sends
	 * resolve() down the per-prompt session path and enables destroySession in the finally block,
	 * even though the client was built as MrcpV2ClientImpl.
	 */
	boolean isVbMrcpv2 = false;
	
	protected MrcpTTSAsyncPrompt() {
		// These constructors are only being put for compilation purpose they
		// will be never called.
		throw (new IllegalStateException("invalid constructor"));
	}

	public MrcpTTSAsyncPrompt(MrcpTTSPromptProviderImpl impl, TTSPrompt prompt,
			MRCPTTSServer server, MRCPExecutorPool executor, Locale locale,
			String gender, TTSLog log) throws WrongAudioFormatException {
		// The same AudioFormat code is used for the optional debug AudioDocument in resolve().
		super(new AudioFormat(7));
		this.providerImpl = impl;
		providerName = providerImpl.name;
		this.server = server;
		this.ttsprompt = prompt;
		this.executor = executor;
		this.locale = locale;
		this.resolvedGender = gender;
		this.log = log;
		// The increment is on a static field, so ids are unique across instances only as far as
		// construction is not concurrent.
		promptObjId = ++mrcpAsyncPromptId;
		this.stopCalled = false;
		// Starts at 0. The finally block in resolve() copies this to the context, and the next
		// prompt's resolve() exits if that value is above 1.
		setSpeakCauseCode(0);

		if (log.isEnabled(XDEBUG)) {
			log.debug("MrcpTTSAsyncPrompt: constructing MrcpAsyncPrompt object, id = "
					+ promptObjId);
		}
		// The client type follows the provider's MRCP version. Both variants get an inner callback
		// handler and an application context bound to this instance.
		if (Constants.MRCPV2 == impl.getMrcpVersion()) {
			isVbMrcpv2 = true;
			mrcpClient = new MrcpV2ClientImpl(new MrcpCallbackHandlerImpl(),
					new MrcpApplicationContextImpl(), Log.getLog("SS_MRCP_TTS"));
			if (log.isEnabled(XDEBUG2)) {
				log.debug(XDEBUG2, "client is created with callId "
						+ this.log.getLogUniqueId());
			}
		} else {
			mrcpClient = new MrcpClientImpl(new MrcpCallbackHandlerImpl(),
					new MrcpApplicationContextImpl(), Log.getLog("SS_MRCP_TTS"));
		}


		try {
			if (log.isEnabled(XDEBUG2)) {
				log.debug(XDEBUG2, "MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": Initializing mrcp client");
			}

			// A failure here is logged at DEBUG and swallowed, so construction succeeds even with
			// an uninitialized client.
			mrcpClient.init();

			if (log.isEnabled(XDEBUG3)) {
				log.debug(XDEBUG3, "MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": mrcp client initialized");
			}

		} catch (Exception ex) {
			if (log.isEnabled(DEBUG)) {
				log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": exception encountered when initializing mrcp client",
						ex);
			}
		}
	}

	@Override
	protected void stop(Stream stream) {

		// Records the stop time for the debug duration of resolve-to-stop.
		c = Calendar.getInstance();
		timeStopReceived = c.getTimeInMillis();
		if (log.isEnabled(XDEBUG3)) {
			Date d1 = null;
			c = Calendar.getInstance();
			d1 = new Date(c.getTimeInMillis());
			log.debug(XDEBUG3, d1.toString()
					+ " ,  MRCPTTSAsyncPrompt.stop() : Time spent between resolve and stop for MRCPAsyncPrompt ID = "
					+ promptObjId + " , "
					+ (timeStopReceived - timeEnteredResolve));
		}

		if (log.isEnabled(XDEBUG4)) {
			log.debug(
					XDEBUG4,
					" MRCPTTSAsyncPrompt.stop() : entered stop() for MRCPAsyncPrompt ID = "
							+ promptObjId);
		}
		// stopCalled is set before speaking is cleared. This way resolve() rejects the prompt at
		// its entry check, and the loop stops adding audio even before it observes speaking ==
		// false.
		stopCalled = true;
		speaking = false;
		if (log.isEnabled(DEBUG)) {
			log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
					+ ": calling stop on receiver");
		}
		// the receiver is only created in resolve(), stop() may come earlier
		if (receiver != null) {
			receiver.stop();
		}
	}

	/**
	 * Completion cause code from SPEAK-COMPLETE. The callback thread writes it and the resolve
	 * thread reads it, hence the synchronized accessors.
	 */
	private int isSpeakCauseCode = 0;

	protected synchronized void setSpeakCauseCode(int causeCode) {
		this.isSpeakCauseCode = causeCode;
	}

	protected synchronized int getSpeakCauseCode() {
		return isSpeakCauseCode;
	}

	/**
	 * Reached from speakCompleteDetected once the server reports SPEAK-COMPLETE. Unlike stop() it
	 * leaves stopCalled false, so audio already returned by receiveAudio is still added. It
	 * dereferences receiver without a null check and relies on SPEAK having been sent after
	 * resolve() assigned it.
	 */
	protected void stopPlay() {

		c = Calendar.getInstance();
		timeStopReceived = c.getTimeInMillis();
		if (log.isEnabled(XDEBUG3)) {
			Date d1 = null;
			c = Calendar.getInstance();
			d1 = new Date(c.getTimeInMillis());
			log.debug(XDEBUG3,
					d1.toString()
							+ " ,  MRCPTTSAsyncPrompt.stopPlay() : Time spent betn resolve and stopPlay for MRCPAsyncPrompt ID = "
							+ promptObjId + " , "
							+ (timeStopReceived - timeEnteredResolve));
		}

		if (log.isEnabled(XDEBUG3)) {
			log.debug(
					XDEBUG4,
					" MRCPTTSAsyncPrompt.stopPlay() : entered stopPlay() for MRCPAsyncPrompt ID = "
							+ promptObjId);
		}
		speaking = false;
		if (log.isEnabled(DEBUG)) {
			log.debug("MrcpTTSAsyncPrompt id = "
					+ promptObjId
					+ ": boolean speaking set to false and calling receiver.stop()");
		}
		receiver.stop();
	}

	@Override
	protected void resolve(PromptContext context, AsynchronousPrompt.Stream stream)
			throws PromptException {

		if (log.isEnabled(XDEBUG3)) {
			Date d1 = null;
			c = Calendar.getInstance();
			d1 = new Date(c.getTimeInMillis());
			log.debug(XDEBUG3,
					d1.toString()
							+ " ,  MRCPTTSAsyncPrompt.resolve() : entered resolve() for MRCPAsyncPrompt ID : , "
							+ promptObjId);
		}

		// Must run first because it may switch isVbMrcpv2 off for this prompt, which changes every
		// later branch.
		String callId = getVbContainerKey(context);
		c = Calendar.getInstance();
		timeEnteredResolve = c.getTimeInMillis();
		if (log.isEnabled(XDEBUG4)) {
			log.debug(
					XDEBUG4,
					" MRCPTTSAsyncPrompt.resolve() : entered resolve() for MRCPAsyncPrompt ID = "
							+ promptObjId);
		}

		// A cause code above 1 from a previous prompt ends this one at once. This return and the
		// stopCalled one below sit outside the try, so the finally block does not run and the
		// context's cause code stays as it was.
		if (context.checkSpeakCauseCode() > 1) {
			log.debug(
					XDEBUG,
					" MRCPTTSAsyncPrompt.resolve() : previous prompt failed with error,so stopping the subsequent prompt ");
			return;
		}
		if (stopCalled) {
			if (log.isEnabled(DEBUG)) {
				Date d1 = null;
				c = Calendar.getInstance();
				d1 = new Date(c.getTimeInMillis());
				log.debug(d1.toString()
						+ " ,  MrcpTTSAsyncPrompt id = "
						+ promptObjId
						+ ": stop() was called before resolve() on this prompt. exiting resolve ..");
			}
			if (log.isEnabled(XDEBUG4)) {
				log.debug(
						XDEBUG4,
						" MRCPTTSAsyncPrompt.resolve() : returning. stopCalled before resolve() for MRCPAsyncPrompt ID = "
								+ promptObjId);
			}
			return;
		}

		// The check right after setting the flag catches a stop() that runs between this
		// assignment and the check.
		speaking = true;
		if (stream.wasAccessed() && log.isEnabled(XDEBUG4)) {
			log.debug(
					XDEBUG4,
					" MRCPTTSAsyncPrompt.resolve() : stream.wasAccessed() before resolve for MRCPAsyncPrompt ID = "
							+ promptObjId);
		}
		if (!speaking) {
			if (log.isEnabled(DEBUG)) {
				log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": stop() called on this prompt. exiting resolve ..");
			}
			return;
		}
		MrcpTTSContainer ttsContainer = null;
		String sessionXML = null;
		
		// The session XML is only used by the first createSession below; the failover attempt in
		// getNextServer passes null instead.
		if (context.get("session_xml_content") != null
				&& !context.get("session_xml_content").toString()
						.isEmpty()) {
			if (log.isEnabled(DEBUG)) {
				log.debug("MrcpTTSAsyncPrompt resolve SESSION_XML_CONTENT = "
						+ context.get("session_xml_content"));
			}

			sessionXML = context.get("session_xml_content").toString();
		}
		try {

			// Content and header are built before the cache lookup so the reuse branch has them.
			// The new-session branch builds them again at its start.
			constructHeaderAndContent(context, ttsprompt);
			
			// callId is null on the v1 path or when tts_unique_id is absent, so no cached
			// container is looked up.
			if (null != callId) {
				ttsContainer = getExistingContainer(callId);
			}
			
			// Without a usable cached container, a receiver, RTP/RTCP ports and a new session are
			// created for this prompt.
			if (null == ttsContainer) {
				if (!speaking) {
					if (log.isEnabled(DEBUG)) {
						log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
								+ ": stop() called on this prompt. exiting resolve ..");
					}
					return;
				}
				
				if (log.isEnabled(DEBUG)) {
					log.debug("MRCPTTSAsyncPrompt:resolve" + " - "
							+ "Proceeding with TTS request for MRCPAsyncPrompt ID- "
							+ promptObjId + " " + "for Provider="
							+ providerName);
				}

				constructHeaderAndContent(context, ttsprompt);

				// The receiver uses the provider's TTS timeout; a receive that exceeds it surfaces
				// as the SocketTimeoutException handled in the loop below.
				receiver = new MrcpAudioReceiver(promptObjId,
						providerImpl.getTTSTimeOut(), log, isVbMrcpv2);
				try {
					// A SocketException is wrapped with its cause. Any other exception is replaced
					// by a generic PromptException that does not carry the original.
					receiver.createRTPPortPair();
				} catch (SocketException ste) {
					log.debug("MrcpTTSAsyncPrompt id = "
							+ promptObjId
							+ " SocketException thrown by audio receiver...");
					PromptException pex = new PromptException(
							"SocketException caught in receiver.createRTPPortPair()",
							ste);
					throw pex;
				} catch (Exception ex) {
					PromptException pex = new PromptException(
							"Fatal exception : Could not create rtp-rtcp portpair");
					log.debug(
							"Fatal exception : Could not create rtp-rtcp portpair",
							pex);
					throw pex;
				}

				if (!speaking) {
					if (log.isEnabled(DEBUG)) {
						log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
								+ ": stop() called on this prompt. exiting resolve ..");
					}
					return;
				}

				if (log.isEnabled(XDEBUG4)) {
					log.debug(
							XDEBUG4,
							" MRCPTTSAsyncPrompt.resolve() : sending create session msg in resolve() for MRCPAsyncPrompt ID = "
									+ promptObjId);
				}
				// The local RTP and RTCP ports tell the server where to stream audio for this
				// session.
				MrcpResult results = mrcpClient.createSession(
						server.getIP(), SYNTHESIS_URI, server.getPort(),
						receiver.getRtpPort(), receiver.getRtcpPort(),sessionXML,true);
				
				MRCPStatusCode code = results.getMrcpStatusCode();
				// Failover happens only when the tts_server in the context has no Cisco TTS
				// property IP and the error text lacks "timed out". For example, a 503 whose data
				// has no "timed out", with no preferred server, calls getNextServer(). A "timed
				// out" result is reported as unavailable without a retry.
				if (!code.isSuccessful()) {
					raiseAlarm(results, code);
					log.debug("Error while creating the session "
							+ results.getData());
					//check whether the TTS server is configured as IP/FQDN
					String preferred = providerImpl.getCiscoTtsPropertyIp(context.get("tts_server"));
					//Check whether the TTS is configured as IP/FQDN or error is timeout
					if(preferred != null || results.getData().contains("timed out")){
						//Do not go for next server , just return TTS Unavailable
					} else {
						code = getNextServer(context); //Calls create session again.
					}
				}
				// On the v2 path callId is non-null here, because getVbContainerKey clears
				// isVbMrcpv2 whenever the id is missing. The cached container lets later prompts
				// on the same call skip session setup.
				if (code.isSuccessful()) {
				
				//store this in container
						if (isVbMrcpv2) {
							ttsContainer = new MrcpTTSContainer();
							ttsContainer.setMrcpClient(mrcpClient);
							ttsContainer.setReceiver(receiver);
							ttsContainer.setInitialized(true);
							SubsystemMRCPTTS.instance().getContainerMap()
									.put(callId, ttsContainer);
							if (log.isEnabled(DEBUG)) {
								log.debug("Putting in container with call id ["
										+ callId + "]");
							}
						}
					}
				

				// Reached when the first attempt failed and failover was skipped or also failed.
				// The finally block still runs after this throw.
				if (!code.isSuccessful()) {
					log.debug("Error while creating the session in second attempt "
							+ results.getData());
					raiseAlarm(results, code);
					PromptException ex = new PromptException(
							"TTS Server is Unavailable" + (server == null ? null : server.getIP())
									+ " code: " + code + ", Reason : "
									+ results.getData());
					throw ex;
				}

				if (!speaking) {
					if (log.isEnabled(DEBUG)) {
						log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
								+ ": stop() called on this prompt. exiting resolve ..");
					}
					return;
				}

				// Any SDP result code other than 200 aborts the prompt.
				SdpResult sdpResults = mrcpClient.describeSession(true);

				int sdpCode = sdpResults.getCode();
				if (sdpCode != 200) {
					PromptException ex = new PromptException(
							"MrcpClient.describeSession() failed: " + sdpCode);
					log.debug(
							"checkSession(): describeSession() failed: SDP result code= ",
							ex);

					throw ex;
				}

				if (!speaking) {
					if (log.isEnabled(DEBUG)) {
						log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
								+ " : stop() called on this prompt. exiting resolve ..");
					}
					return;
				}
			
			}
				else {
				   // Reuse path: the cached client replaces the one built in the constructor. A
				   // new callback handler is installed so speak-complete and abort events reach
				   // this prompt, and the receiver is re-armed with this prompt's id.
				   mrcpClient = ttsContainer.getMrcpClient();
				   receiver = ttsContainer.getReceiver();
				   mrcpClient.setMrcpCallbackHandler(new MrcpCallbackHandlerImpl());
				   log.debug("MRCPV2TEST - MrcpTTSAsyncPrompt Reusing client and receiver ");
				   receiver.reactivateReceiver(promptObjId);
				   if (!speaking) {
					if (log.isEnabled(DEBUG)) {
						log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
								+ " : stop() called on this prompt. exiting resolve ..");
					}
					return;
					}
			    }

			// A 404 on the v2 path is treated as the TTS service being unavailable. The cached
			// container is dropped with a remote BYE so the next prompt builds a new session.
			MrcpResult result = mrcpClient.speak(header.toString(), content,
					false, ttsEncoding);
			//check if the call failed due to service unavailable and if vbmrcpv2 
			//then throw promptexception with tts unavailable
			if(isVbMrcpv2 && result.getMrcpStatusCode().getCode() == 404){
				PromptException ex = new PromptException(
						"TTS Server is Unavailable" + server.getIP());
				removeContainerTTSUnavailable(callId);
				throw ex;
			}
			
			if (log.isEnabled(XDEBUG3)) {
				Date d1 = null;
				c = Calendar.getInstance();
				d1 = new Date(c.getTimeInMillis());
				log.debug(XDEBUG3,
						d1.toString()
								+ " ,  MRCPTTSAsyncPrompt.resolve() : SPEAK sent in resolve() for MRCPAsyncPrompt ID = "
								+ promptObjId);
			}

			c = Calendar.getInstance();
			timeSpeakSent = c.getTimeInMillis();

			Document doc = null;
			AudioDocument audioFile = null;

			// Raw audio is captured to an AudioDocument only when XDEBUG5 logging is on; setup
			// failures are logged and capture is skipped.
			try {
				if (log.isEnabled(XDEBUG5)) {
					audioFile = new AudioDocumentImpl();
					audioFile.initialize(new AudioFormat(7));
				}
			} catch (Exception ex) {
				log.debug("Exception opening AudioDocument file: ", ex);
			}

			int rtpBufferCnt = 0;

			// Runs until stop(), stopPlay() or the receiver reports it is no longer working. An
			// empty read while the receiver still works just loops again.
			while (speaking) {
				if (log.isEnabled(XDEBUG5)) {
					log.debug(XDEBUG5, "MrcpTTSAsyncPrompt id = " + promptObjId
							+ " beginning iteration : speaking = " + speaking);
				}
				byte[] audioData;
				try {
					audioData = receiver.receiveAudio();
					if ((audioData == null) || (audioData.length == 0)) {
						if (log.isEnabled(XDEBUG5)) {
							log.debug(
									XDEBUG5,
									"MrcpTTSAsyncPrompt id = "
											+ promptObjId
											+ " audioData is Null : receiver WorkStatus ="
											+ receiver.getWorkStatus());
						}
						if (!receiver.getWorkStatus()) {
							break;
						}
					}
				} catch (SocketTimeoutException ste) {
					log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
							+ " SocketTimeoutException thrown by audio receiver."
							+ " Exiting from receiveAudio loop ..");
					PromptException pex = new PromptException(
							"TTS Server is Unavailable" + server.getIP());
					log.debug(
							"SocketTimeoutException caught : audio receive timed out on the rtp socket",
							pex);
					if (log.isEnabled(XDEBUG3)) {
						Date d1 = null;
						c = Calendar.getInstance();
						d1 = new Date(c.getTimeInMillis());
						log.debug(
								XDEBUG3,
								d1.toString()
										+ " ,  MRCPTTSAsyncPrompt.resolve() : SocketTimeoutException caught for MRCPAsyncPrompt ID = "
										+ promptObjId);
					}
					removeContainerTTSUnavailable(callId);
					throw pex;
				} catch (Exception e) {
					log.debug("MrcpTTSAsyncPrompt id = "
							+ promptObjId
							+ " Exception thrown by audio receiver."
							+ " Exiting from receiveAudio loop ..", e);
					throw new PromptException(
							"Exception caught in receiver.receivAudio() ", e);
				}
				// Counts every iteration, including those that returned no audio.
				rtpBufferCnt++;
				if (log.isEnabled(XDEBUG5)) {
					log.debug(XDEBUG5, "MrcpTTSAsyncPrompt id = " + promptObjId
							+ " receiveAudio() returned : speaking = "
							+ speaking
							+ ((null == audioData) ? "audio data is NULL" : ""));
				}

				// Null data is skipped. Empty arrays are still passed to the stream when the
				// receiver is still working.
				if ((null != audioData) && (!stopCalled)) {
					stream.add(audioData);
					if (log.isEnabled(XDEBUG5)) {
						log.debug(XDEBUG5, "MrcpTTSAsyncPrompt id = "
								+ promptObjId
								+ " audio data added to stream : speaking = "
								+ speaking);
					}
				}
				try {
					if ((log.isEnabled(XDEBUG5))&&(audioFile != null) &&  (null != audioData)) {
						audioFile.append(audioData, 0, audioData.length);
					}
				} catch (Exception ex) {
					log.debug("Exception writing audio data to file", ex);
				}

				log.debug(XDEBUG5,
						"ending iteration : speaking = " + speaking);
			}

			if (log.isEnabled(XDEBUG)) {
				log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": Async Prompt stopped receiving audio data.");
			}
			if (log.isEnabled(XDEBUG3)) {
				Date d1 = null;
				c = Calendar.getInstance();
				d1 = new Date(c.getTimeInMillis());
				// The buffer count goes to standard output rather than the log.
				System.out
						.println(d1.toString()
								+ " ,  MRCPTTSAsyncPrompt.resolve() : no. of rtp buffers received for MRCPAsyncPrompt ID = "
								+ promptObjId + " , " + rtpBufferCnt);
			}

			// Failures closing the debug audio file are ignored so they cannot mask the normal
			// exit.
			try {
				if (null != audioFile) {
					audioFile.close();
				}
			} catch (Exception ex) {
			}
			speaking = false;
			if (log.isEnabled(XDEBUG2)) {
				log.debug("MrcpTTSAsyncPrompt id = "
						+ promptObjId
						+ ": exiting resolve without any interruption or exception");
			}
			log.debug(
					XDEBUG,
					"MRCPTTSAsyncPrompt.resolve() : exiting resolve() for MRCPAsyncPrompt ID = "
							+ promptObjId);

		} finally {

			// Runs after normal completion, after any exception thrown inside the try, and after
			// the early returns inside it.
			c = Calendar.getInstance();
			timeEnteredFinally = c.getTimeInMillis();
			if (log.isEnabled(XDEBUG3)) {
				Date d1 = null;
				c = Calendar.getInstance();
				d1 = new Date(c.getTimeInMillis());
				log.debug(XDEBUG3, d1.toString()
						+ " ,  inside finally on resolve for MrcpTTSAsyncPrompt id : , "
						+ promptObjId);
			}

			if (log.isEnabled(XDEBUG)) {
				log.debug("MrcpTTSAsyncPrompt id = "
						+ promptObjId
						+ " : inside finally clause on resolve, calling mrcp client stop()");
			}
			// Any exception from these cleanup calls is logged at DEBUG and swallowed, so the
			// cause code below is still copied to the context.
			try {
				if (log.isEnabled(XDEBUG)) {
					log.debug("MrcpTTSAsyncPrompt id = "
							+ promptObjId
							+ " : MrcpTTSAsyncPrompt.resolve() calling stop on client");
				}
				mrcpClient.stop(true);
				receiver.notifyCleanup();
				// Only non-cached sessions are destroyed here. On the v2 path the session stays
				// open inside its container for the next prompt on the same call.
				if (!isVbMrcpv2) {
					mrcpClient.destroySession(server.getIP(),
							SYNTHESIS_URI, "", true);
				}

			} catch (Exception e) {
				if (log.isEnabled(DEBUG)) {
					log.debug(
							"MRCPTTSAsyncPrompt:resolve" + " - "
									+ "exception encountered in the finally clause on MRCPAsyncPrompt ID# "
									+ promptObjId + e.getMessage());
				}
			}
			log.debug(
					XDEBUG,
					"MRCPTTSAsyncPrompt.resolve() : exiting finally on resolve() for MRCPAsyncPrompt ID : , "
							+ promptObjId);

			c = Calendar.getInstance();
			timeExitingFinally = c.getTimeInMillis();
			if (log.isEnabled(XDEBUG3)) {
				Date d1 = null;
				c = Calendar.getInstance();
				d1 = new Date(c.getTimeInMillis());
				log.debug(XDEBUG3,
						d1.toString()
								+ " ,  MRCPTTSAsyncPrompt.resolve() :  Time spent on audio receive for MRCPAsyncPrompt ID = "
								+ promptObjId + " , "
								+ (timeEnteredFinally - timeSpeakSent));
			}
			// to get the cause code for each async prompt and set it
			context.setSpeakCauseCode(this.getSpeakCauseCode());
		}
	}

	/**
	 * Returns the context's tts_unique_id as a string, or null on the v1 path. When the id is
	 * missing, this prompt falls back to v1 behaviour for the rest of its life.
	 */
	private String getVbContainerKey(PromptContext context) {
		if (!isVbMrcpv2) {
			return null;
		}

		Object id = context.get("tts_unique_id");
		String callId = null;
		if (null != id) {
			callId = id.toString();
		} else {
			log.debug("MrcpTTSAsyncPrompt callId received as null");
			// fall back to v1 when callid is null
			isVbMrcpv2 = false;
		}
		
		return callId;

	}

	/**
	 * Returns the cached container only if it is initialized and still points at the current
	 * server. isNewConnectionNeeded also evicts and destroys a stale one as a side effect.
	 */
	private MrcpTTSContainer getExistingContainer(String callId) {
		if (!isVbMrcpv2) {
			return null;
		}
		if (log.isEnabled(DEBUG)) {
			log.debug("Getting container for callId" + callId);
		}
	
		MrcpTTSContainer ttsContainer = SubsystemMRCPTTS
				.instance().getContainerMap().get(callId);
		if ((ttsContainer != null && ttsContainer.isInitialized())
				&& (!isNewConnectionNeeded(ttsContainer, callId))) {
			
			return ttsContainer;
		}
		return null;
	}

	/**
	 * A 503 maps to the service-not-found mnemonic and every other failure to the server-error
	 * one. The alarm carries the server IP (or null), the status code and the result data.
	 */
	private void raiseAlarm(MrcpResult results, MRCPStatusCode code) {
		Log globalLog = Log.getLog("SS_MRCP_TTS");
		String mnemonic = "";
		if (503 == code.getCode()) {
			mnemonic = "MRCP_TTS_CREATE_SESSION_SVC_NOTFOUND";
		} else {
			mnemonic = "MRCP_TTS_CREATE_SESSION_SRVR_ERROR";
		}

		globalLog.log(mnemonic, new Object[] { server == null ? null : server.getIP(), code.toString(),
				results.getData() });
	}

	/**
	 * Tears down the failed session and asks the provider for a server other than the current one,
	 * then replaces server and resolvedGender with the result. It opens a session there using the
	 * same receiver ports. If no server matches, server becomes null and NOT_VALID is returned,
	 * which resolve() turns into an exception.
	 */
	private MRCPStatusCode getNextServer(PromptContext context) throws PromptException {
		log.debug("MRCPTTSAsyncPrompt.getNextServer Enter");
		MRCPStatusCode code = MRCPStatusCode.NOT_VALID;
		String sessionXML = null;
		mrcpClient.destroySession(server.getIP(), SYNTHESIS_URI, "",true);
	
	
				MRCPTTSServerResult serverResult = providerImpl.getNextServer(
						ttsprompt, locale, context, server.getIP(), log);
				server = serverResult.getServer();
				resolvedGender = serverResult.getGender();

				if (server == null) {
					// no server match found for requested locale or its base
					// version
					log.debug(" MRCPTTSAsyncPrompt.getNextServer No server match found for requested locale or its base version");
				} else {

					if (log.isEnabled(DEBUG)) {
						log.debug("MRCPTTSAsyncPrompt.getNextServer got server "
								+ server.getIP());
					}
					MrcpResult results = mrcpClient.createSession(server.getIP(),
							SYNTHESIS_URI, server.getPort(),
							receiver.getRtpPort(), receiver.getRtcpPort(),sessionXML,true);

					code = results.getMrcpStatusCode();
				}
				return code;
	}

	/**
	 * URL prompts send the URL as text/uri-list. Text prompts send their text, and every other
	 * prompt type is read through its reader. Text content is typed as SSML only when '<' is the
	 * very first character: "<speak>" becomes application/synthesis+ssml, while " <speak>" or an
	 * empty string becomes text/plain.
	 */
	private void constructHeaderAndContent(PromptContext context,
			TTSPrompt ttsprompt) throws PromptException {

		ttsEncoding = this.ttsprompt.getTtsEncoding();
		if (this.ttsprompt instanceof TTSURLPrompt) {
			contentType = "text/uri-list";
			content = ((TTSURLPrompt) ttsprompt).getURL().toString();
		} else if (this.ttsprompt instanceof TTSTextPrompt) {
			content = ((TTSTextPrompt) ttsprompt).getText();
			if (content.indexOf("<") == 0) {
				contentType = "application/synthesis+ssml";
			} else {
				contentType = "text/plain";
			}

		} else {

			evaluateContentFromPromptReader(context, ttsprompt);

			// On a stop during reading, it returns before rebuilding the header.
			if (!speaking) {
				if (log.isEnabled(DEBUG)) {
					log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
							+ ": stop() called on this prompt. exiting resolve ..");
				}
				return;
			}
		}

		constructHeaderStringFromParams(ttsprompt, context);

	}

	/**
	 * Copies the whole reader into memory with IOUtils.copy and applies the same leading-'<' rule
	 * as text prompts. IOException becomes a PromptException.
	 */
	private void evaluateContentFromPromptReader(PromptContext context,
			TTSPrompt ttsprompt) throws PromptException {
		if (!speaking) {
			if (log.isEnabled(DEBUG)) {
				log.debug("MrcpTTSAsyncPrompt id = " + promptObjId
						+ ": stop() called on this prompt. exiting resolve ..");
			}
			return;
		}
		Writer w = new StringWriter();
		try {
			IOUtils.copy(ttsprompt.getReader(context), w);
			ttsEncoding = ttsprompt.getTtsEncoding();
			content = w.toString();
			if (content.indexOf("<") == 0) {
				contentType = "application/synthesis+ssml";
			} else {
				contentType = "text/plain";
			}
		} catch (IOException e) {
			throw new PromptException("Error reading text from PromptReader", e);
		}

	}

	/**
	 * Builds lines in this order: Voice-Gender, optional Vendor-Specific-Parameters, Content-Type,
	 * Speech-Language, optional Content-Base, optional Logging-Tag. They are joined by CRLF with
	 * no trailing CRLF. For example, gender "female" and plain text give "Voice-Gender:
	 * female\r\nContent-Type: text/plain\r\nSpeech-Language: " followed by the RFC 1766 form of
	 * the locale.
	 */
	private void constructHeaderStringFromParams(TTSPrompt ttsprompt,
			PromptContext context) {
		Object loggingTagObject = context.get("Logging-Tag");
		header = new StringBuffer();
		header.append("Voice-Gender: ");
		header.append(resolvedGender);

		if (context.get("Vendor-Specific-Parameters") != null
				&& !context
						.get("Vendor-Specific-Parameters")
						.toString().isEmpty()) {
			// Appended with no space after the colon, and only when the context value is non-null
			// and not empty.
			header.append("\r\nVendor-Specific-Parameters:");
			header.append(context
					.get("Vendor-Specific-Parameters"));
		}		
		header.append("\r\nContent-Type: ");
		header.append(contentType);
		header.append("\r\nSpeech-Language: ");
		header.append(LocaleFormat.parseRFC1766Locale(locale));

		// Content-Base is added only for DOM prompts whose URL is non-null and renders as a
		// non-empty string.
		if (this.ttsprompt instanceof TTSDomPrompt
				&& null != ((TTSDomPrompt) ttsprompt).getURL()) {
			String baseUri = ((TTSDomPrompt) ttsprompt).getURL().toString();
			if (null != baseUri && !baseUri.equals("")) {
				header.append("\r\nContent-Base: ");
				header.append(baseUri);
			}
		}
		if (loggingTagObject != null) {
			String loggingTag = loggingTagObject.toString();
			header.append("\r\n");
			header.append("Logging-Tag").append(": ").append(loggingTag);
		}
	}

	/**
	 * Only speakCompleteDetected and aborted act; every other callback is a no-op for synthesis.
	 */
	private class MrcpCallbackHandlerImpl implements MrcpCallbackHandler {
		public void sessionSetupCompleted(SdpResult result) {
		}

		public void startOfSpeechDetected() {
		}

		public void recognitionCompleteDetected(MrcpResult result) {
		}

		public void getParamsCompleteDetected(MrcpResult result) {
		}

		public void setParamsCompleteDetected(MrcpResult result) {
		}

		public void defineGrammarCompleteDetected(MrcpResult result) {
		}

		public void speechMarkerDetected(String marker) {
		}

		/**
		 * The cause code is stored before stopPlay() so it is in place when resolve()'s finally
		 * block copies it to the context.
		 */
		public void speakCompleteDetected(MrcpResult result) {
			log.debug(XDEBUG,
					"MrcpCallbackHandlerImpl:speakCompleteDetected() : calling stopPlay");
			if (null != result
					&& result instanceof MrcpSpeakResult) {
				MrcpSpeakResult msr = (MrcpSpeakResult) result;
				setSpeakCauseCode(msr.getCompletionCauseCode());

			}

			stopPlay();
		}

		/**
		 * Returns the shared static counter, not this prompt's promptObjId.
		 */
		public long getId() {
			return mrcpAsyncPromptId;
		}

		@Override
		public void aborted() {

			String callId = mrcpClient.getUniqueId();
			MrcpTTSContainer ttsContainer = SubsystemMRCPTTS
					.instance().getAndRemove(callId);
			if ((null != ttsContainer && ttsContainer.isInitialized())) {
				ttsContainer.getReceiver().forceCloseSocket();
			}

		}

	}

	/**
	 * Compares the current server IP with the host of a cached MRCPv2 client. With server "A" and
	 * host "B" the container is evicted and destroyed and true is returned. A null IP or a non-v2
	 * client gives false.
	 */
	public boolean isNewConnectionNeeded(MrcpTTSContainer ttsContainer,
			String callId) {

		boolean isNewConnection = false;
		String prefServer = server.getIP();
		log.debug(XDEBUG, "isNewConnectionNeeded() : preferredServer "
				+ prefServer);
		if (null != prefServer) {
			MrcpClient mrcpClnt = ttsContainer.getMrcpClient();
			if (mrcpClnt instanceof MrcpV2ClientImpl) {
				MrcpV2ClientImpl client = (MrcpV2ClientImpl) mrcpClnt;
				String host = client.getHost();
				log.debug(XDEBUG, "isNewConnectionNeeded() : host " + host);
				if (!prefServer.equals(host)) {
					isNewConnection = true;
					removeTTSContainer(callId);
				}
			}
		}
		log.debug(XDEBUG, "isNewConnectionNeeded() " + isNewConnection);
		return isNewConnection;
	}

	/**
	 * Removes the container from the map. Only an initialized container has its session destroyed
	 * and its socket closed, and only then does it return true.
	 */
	private boolean removeTTSContainer(String callId) {

		boolean result = false;
		MrcpTTSContainer ttsContainer = SubsystemMRCPTTS
				.instance().getAndRemove(callId);
		if ((null != ttsContainer && ttsContainer.isInitialized())) {
			MrcpV2ClientImpl client = (MrcpV2ClientImpl) ttsContainer
					.getMrcpClient();
			client.destroySession();
			ttsContainer.getReceiver().forceCloseSocket();
			result = true;
		}
		return result;
	}

	/**
	 * Like removeTTSContainer, but ends the session with destroySessionRemoteBye. It is used when
	 * the server is judged unavailable (404 on SPEAK or an RTP timeout).
	 */
	private void removeContainerTTSUnavailable(String callId) {
		
		MrcpTTSContainer ttsContainer = SubsystemMRCPTTS
				.instance().getAndRemove(callId);
		if ((null != ttsContainer && ttsContainer.isInitialized())) {
			MrcpV2ClientImpl client = (MrcpV2ClientImpl) ttsContainer
					.getMrcpClient();
			client.destroySessionRemoteBye();
			ttsContainer.getReceiver().forceCloseSocket();
		}
		
	}

	/**
	 * Binds the MRCP client to this prompt's executor pool and log id, and to the process-wide
	 * Jasmin provider held by JasminProviderHolder.
	 */
	private class MrcpApplicationContextImpl implements MrcpApplicationContext {

		@Override
		public boolean isAppThreadPoolEnabled() {
			return true;
		}

		@Override
		public MRCPExecutorPool getExecutor() {
			return executor;
		}

		@Override
		public String getUniqueId() {
			return log.getLogUniqueId();
		}

		@Override
		public ProviderImpl getJasminProvider() {
			return JasminProviderHolder.getInstance()
					.getJasminProvider();
		}

		@Override
		public int getServiceType() {
			// Fixed service type that this synthesizer client reports to the MRCP client.
			return 2;
		}
	}

	/**
	 * Returns the host of a cached MRCPv2 client, or null for any other client type.
	 */
	public String getHost(MrcpTTSContainer ttsContainer) {

		MrcpClient mrcpClnt = ttsContainer.getMrcpClient();
		if (mrcpClnt instanceof MrcpV2ClientImpl) {
			MrcpV2ClientImpl client = (MrcpV2ClientImpl) mrcpClnt;
			return client.getHost();
		}

		return null;
	}

}
