/*
 * Places an outbound SIP call for a bridged transfer and carries its audio over RTP streams
 * created by the application call's RTP controller. After init builds the SipInterfaceImpl, start
 * or transfer opens a local receive stream, writes an SDP offer advertising that stream's port,
 * sends the invite and arms a connection timer on a scheduler shared by every instance. On answer,
 * processSetupOk cancels that timer, notifies the listener, opens the send stream toward the
 * negotiated media address and arms the optional maximum-time timer. endTheSession, called by
 * outside code or by a fired Task, closes everything and reports the outcome, the duration in
 * seconds and the utterance. Methods that change state synchronize on the instance because timer
 * tasks run on the scheduler thread.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

import com.cisco.app.ApplicationException;
import com.cisco.call.TransferEvent;
import com.cisco.call.TransferEventListener;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.cluster.Cluster;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.callcontrol.CallImpl;
import com.cisco.wf.subsystems.callcontrol.OutProp;
import com.cisco.wf.subsystems.callcontrol.SubsystemCallControl;
import com.dynamicsoft.DsLibs.DsSipMime.DsMimeBody;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderList;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OutBoundSipClient {

	private CallImpl appCall = null;
	private Log log = null;
	private String destIP = null;
	/**
	 * Passed to setupSession as the SIP destination port; 5060 is the standard SIP port, and
	 * setDestPort can replace it before transfer runs.
	 */
	private int destPort = 5060;
	/**
	 * Number part of dest, filled by retriveIPAndPort; stays null when dest is not in the
	 * one-colon user@host form.
	 */
	private String dailNumber = null;

	private RTPInputStream rtpInputStream = null;
	private RTPOutputStream rtpOutputStream = null;
	private SipInterfaceImpl si = null;

	/**
	 * transfer moves this to CONNECTING and endTheSession to DISCONNECTED; endTheSession acts only
	 * while it is CONNECTED or CONNECTING.
	 */
	private TransferState state = TransferState.IDLE;
	/**
	 * Outcome handed to the listener by done; stays TRANSFER_UNKNOWN unless setEvent ran first, as
	 * a fired Task does.
	 */
	private TransferEvent event = TransferEvent.TRANSFER_UNKNOWN;

	/**
	 * A single thread serves every client, so the timeout tasks of all transfers run one after
	 * another.
	 */
	private static ScheduledExecutorService schedulerExecutor = Executors
			.newSingleThreadScheduledExecutor();

	private TransferEventListener transferEventListener = null;

	/**
	 * Milliseconds an unanswered invite may wait before it is ended as TRANSFER_UNSUCCESSFUL; zero
	 * or less arms no timer.
	 */
	private long connectionTimeout = 60 * 1000;

	/**
	 * Milliseconds an answered transfer may last before it is ended as
	 * TRANSFER_MAXTIME_DISCONNECT; zero or less means no limit.
	 */
	private long maxTransferTime = 0;

	private String dest = null;

	/**
	 * Set when the far end answers; zero means no answer yet, which both transfer and callDuration
	 * test.
	 */
	private long startTime = 0L;

	private ScheduledFuture<?> connectionTimeoutFuture = null;

	private ScheduledFuture<?> maxTransferFuture = null;

	/**
	 * Holds whole seconds once callDuration has run.
	 */
	private Long duration = 0L;
	private DsSipHeaderList sipheaderList = null;
	private DsMimeBody sipMimebody = null;
	private String utterance=null;

	public DsSipHeaderList getSipheaderList() {
		return sipheaderList;
	}

	public DsMimeBody getSipMimebody() {
		return sipMimebody;
	}

	public String getDailNumber() {
		return dailNumber;
	}

	public String getDestIP() {
		return destIP;
	}

	public int getDestPort() {
		return destPort;
	}

	public RTPInputStream getRtpInputStream() {
		return rtpInputStream;
	}

	public RTPOutputStream getRtpOutputStream() {
		return rtpOutputStream;
	}

	public OutBoundSipClient(CallImpl appCall, Log log,
			String dest, DsSipHeaderList sipheaderList, DsMimeBody sipMimebody, long connectionTimout, long maxTransferTime, TransferEventListener tEventListener, Map<String,String> attributes) {
		this.appCall = appCall;
		this.log = log;
		this.connectionTimeout = connectionTimout;
		this.maxTransferTime = maxTransferTime;
		this.transferEventListener = tEventListener;
		this.dest = dest;
		this.attributes = attributes;
		this.sipheaderList = sipheaderList;
		this.sipMimebody = sipMimebody;
	}
	/**
	 * Although it is declared after the constructor, this initializer runs before the constructor
	 * body, so the constructor's argument replaces it; SipInterfaceImpl attaches the map to the
	 * placed call as application data.
	 */
	Map<String,String> attributes = new HashMap<String,String>();

	private void retriveIPAndPort(String dest) {
		// Example: 'sip:+1111@mediahost' splits into 'sip' and '+1111@mediahost', giving number
		// '+1111' and host 'mediahost'. 'sip:+1111@mediahost:5070' splits into three parts and
		// leaves both fields unset.
		String[] strOne = dest.split(":");
		// checking sip:+1111@xxxx
		if (strOne.length == 2) {
			String[] strTwo = strOne[1].split("@");
			if (strTwo.length == 2) {
				this.dailNumber = strTwo[0];
				this.destIP = strTwo[1];
			}
		}
	}

	/**
	 * Must run before transfer, which uses si. It passes an empty id and client id 0; transfer
	 * later replaces the id with the application call's id.
	 */
	public void init() throws ChannelUnsupportedException {
		// Get the outbound provider
		ProviderImpl pi = OutBoundJasminProviderHolder.getInstance().getJasminProvider();
		si = new SipInterfaceImpl(this, pi, "", 0, log,attributes);
		if (false == si.isInitialized()) {
			log.debug("OutBoundSipClient Transfer ProviderImpl not initialized successfully, "
					+ "so cannot initialize.");
			throw new ChannelUnsupportedException(
					"Port:bridgeTransfer:Transfer ProviderImpl not initialized successfully");
		}
	}

	/**
	 * The receive stream must exist before createSDP and setupSession read its port, and
	 * CONNECTING is set before the invite so that an endTheSession arriving during setup can tear
	 * the session down.
	 */
	public void transfer() throws ChannelUnsupportedException {
		// Parse the dial number and destination IP
		retriveIPAndPort(dest);
		// Initialializing RTP client
		this.rtpInputStream = openLocalSourcePort();
		log.debug("OutBoundSipClient transfer rtpInputStream:" + rtpInputStream.toString());
		int rtpSourcePort = this.rtpInputStream.getSource().getPort();
		String sdp = createSDP(rtpSourcePort);

		// Mark the client as connecting
		setState(TransferState.CONNECTING);

		try {
			if(appCall != null){
				si.setUniqueId(appCall.getUniqueId());
			}
			// A null dailNumber, left by an unparsed dest, makes setupSession throw; any failure
			// closes the receive stream and is rethrown as ChannelUnsupportedException.
			si.setupSession(this.dailNumber, sdp, null, 0, destPort);
		} catch (Exception e) {
			log.debug("OutBoundSipClient invite failed:" + e.getMessage());
			closeInputStream();
			throw new ChannelUnsupportedException(
					"Port:bridgeTransfer:Transfer ProviderImpl SIP invite not initialized successfully");
		}
		// processSetupOk, also synchronized on this, may already have run if the answer came while
		// setupSession was returning; a nonzero startTime then skips the connection timer for a
		// call that is already answered.
		synchronized (this) {
			if (this.startTime == 0L) {
				startTheConnectionTimeOut();
			}
		}
		log.debug("OutBoundSipClient transfer call state:" + state);
	}

	/**
	 * Both processSetupOk and endTheSession call this, so the listener receives connected() and
	 * stopAudioPlay() on both paths.
	 */
	private void stopTheTransferAudio() {
		if (transferEventListener != null) {
			transferEventListener.connected();
			transferEventListener.stopAudioPlay();
		}
	}

	private void startTheConnectionTimeOut() {
		log.debug("OutBoundSipClient Start the ConnectionTimeOut");
		if (connectionTimeout <= 0) {
			return;
		}
		Task connectionTimeOutTask = new Task(this, log, TransferEvent.TRANSFER_UNSUCCESSFUL);
		connectionTimeoutFuture = schedulerExecutor.schedule(connectionTimeOutTask,
				connectionTimeout, TimeUnit.MILLISECONDS);
	}

	private void startTheMaxTransferTime() {
		log.debug("Start the MaxTransferTime");
		if (maxTransferTime <= 0) {
			return;
		}
		Task maxTransferTimeTask = new Task(this, log, TransferEvent.TRANSFER_MAXTIME_DISCONNECT);
		maxTransferFuture = schedulerExecutor.schedule(maxTransferTimeTask, maxTransferTime,
				TimeUnit.MILLISECONDS);
	}

	private void cancelTheMaxTransferTime() {
		log.debug("Cancel the MaxTransferTime");
		if (maxTransferFuture != null) {
			// cancel(false) does not interrupt a task that is already running, so a Task that is
			// ending the session can cancel its own future here without disturbing its own thread.
			boolean result = maxTransferFuture.cancel(false);
			maxTransferFuture = null;
			log.debug("MaxTransferTime task is terminated:" + result);
		}
	}

	private void cancelTheConnectionTimeOut() {
		log.debug("Cancel the ConnectionTimeOut");
		if (connectionTimeoutFuture != null) {
			boolean result = connectionTimeoutFuture.cancel(false);
			connectionTimeoutFuture = null;
			log.debug("ConnectionTimeOut task is terminated:" + result);
		}
	}

	/**
	 * endTheSession calls this after all streams are closed and the duration is computed.
	 */
	private void done() {
		if (transferEventListener != null) {
			transferEventListener.disconnected(event, duration,this.utterance);
		}
	}

	private void closeInputStream() {
		if (this.rtpInputStream != null) {
			this.rtpInputStream.stopSource();
			this.rtpInputStream.close();
		}
	}

	private void closeOutStream() {
		if (this.rtpOutputStream != null) {
			this.rtpOutputStream.stopDestination();
			this.rtpOutputStream.close();
		}
	}

	/**
	 * Closes only the send stream; the receive stream is closed by endTheSession or by a failed
	 * invite.
	 */
	public synchronized void closeThestreams() {
		closeOutStream();
	}

	public synchronized void injectDTMF(int dtmf) {
		// DTMF is dropped unless the state is CONNECTED and a send stream was opened.
		if (this.state == TransferState.CONNECTED) {
			if (this.rtpOutputStream != null) {
				this.rtpOutputStream.injectDTMF(dtmf);
			}
		}
	}

	/**
	 * Targets the media host and RTP port that the SIP call reports, so this must run after the
	 * answer. The party ID is copied from the receive stream so both directions share it. An
	 * unresolved host puts a null address into OutProp; if createTXStream fails, rtpOutputStream
	 * becomes null and injectDTMF does nothing.
	 */
	private void openRemoteDestPort() {
		String remoteIP = si.getMediaHostName();
		int remotePort = si.getRtpPort();
		InetAddress remoteAddr = getRemoteAddress(remoteIP);

		// Outprop indeicate the outbound connection information
		OutProp outProp = new OutProp();
		outProp.setPort(remotePort);
		outProp.setAddress(remoteAddr);
		outProp.setSize(SubsystemCallControl.mediaPacketSize);
		outProp.setBitRate(TransferConstants.SAMPLING_RATE);
		outProp.setPayload(SubsystemCallControl.rtpCodecType);
		outProp.setPartyID(this.rtpInputStream.getProperties().getPartyID());

		log.debug("OutBoundSipClient openRemoteDestPort remoteIP:" + remoteIP);
		log.debug("OutBoundSipClient openRemoteDestPort remotePort:" + outProp.getPort());

		RTPOutputStream ros = null;
		try {
			ros = this.appCall.getRtpController().createTXStream(outProp);
		} catch (ApplicationException e) {
			log.debug("fail to open remote media:" + e.getMessage());
		}

		this.rtpOutputStream = ros;

	}

	/**
	 * Moves the send stream to the media host and port that si now reports, closing the old stream
	 * first.
	 */
	public synchronized void changeTheDest() {
		log.debug("OutBoundSipClient changeTheDest remoteIP:" + si.getRtpPort());
		closeOutStream();
		openRemoteDestPort();
	}

	private InetAddress getRemoteAddress(String addr) {
		InetAddress remoteAddr = null;
		try {
			remoteAddr = InetAddress.getByName(addr);
		} catch (UnknownHostException e) {
			log.debug("fail to get remote host:" + e.getMessage());
		}
		return remoteAddr;
	}

	/**
	 * The stream is requested with port 0; transfer reads back the port to advertise from the
	 * stream's source. Failure aborts the transfer with ChannelUnsupportedException.
	 */
	private RTPInputStream openLocalSourcePort() throws ChannelUnsupportedException {
		InetAddress ia = getLocalAddress();

		RTPProperties.Input inProps = new RTPPropertiesImpl.Input(ia, 0, SubsystemCallControl.rtpCodecType,
				TransferConstants.SAMPLING_RATE, SubsystemCallControl.mediaPacketSize, true);

		RTPInputStream ris = null;
		try {

			ris = this.appCall.getRtpController().createStream(inProps);
		} catch (ApplicationException e) {
			log.debug("fail to open source media:" + e.getMessage());
			throw new ChannelUnsupportedException(
					"Port:bridgeTransfer:Transfer ProviderImpl source RTP fail to initial");
		}

		return ris;
	}

	private InetAddress getLocalAddress() throws ChannelUnsupportedException {
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
			log.debug("fail to get local host:" + e1.getMessage());
			throw new ChannelUnsupportedException(
					"Port:bridgeTransfer:Transfer ProviderImpl source RTP fail to initial");
		}
	}

	/**
	 * startTime is set first so that a concurrent transfer skips the connection timer and
	 * callDuration measures from the answer.
	 */
	public synchronized void processSetupOk() {
		this.startTime = System.currentTimeMillis();
		log.debug("OutBoundSipClient: processSetupOk:");
		// Cancel timer
		cancelTheConnectionTimeOut();
		// Notify connected and stop transfer audio
		stopTheTransferAudio();
		// Open the remote destination stream
		openRemoteDestPort();
		// Start and check whether the max transfer
		startTheMaxTransferTime();
	}

	/**
	 * Setting DISCONNECTED first makes a repeat call, for example from a timer and the far end
	 * together, do nothing. Timer tasks pass true so the SIP call is dropped too. The utterance is
	 * stored before done so the listener receives it.
	 */
	public synchronized void endTheSession(boolean isLocalDisconnect,String utterance) {
		log.debug("Start ->OutBoundSipClient: endTheSession:");
		if (this.state == TransferState.CONNECTED || this.state == TransferState.CONNECTING) {
			setState(TransferState.DISCONNECTED);
			// Cancel the connection time out task;
			cancelTheConnectionTimeOut();
			// Cancel the maximum transfer time task.
			cancelTheMaxTransferTime();
			// Stop the transfer audio
			stopTheTransferAudio();
			// Close the the source streams
			closeInputStream();
			// Close the destination streams
			closeOutStream();
			// Calculate the duration of the call
			this.callDuration();
			// Disconnect the session if it is local disconnect
			if (isLocalDisconnect) {
				si.disconnect();
			}
			setUtterance(utterance);
			// Notify disconnected event back to the app call
			done();
		}
		log.debug("End ->OutBoundSipClient: endTheSession:");
	}
	
	/**
	 * Example: startTime 1000 and end time 7500 give 6500 ms, truncated to 6 seconds. Without an
	 * answer startTime is 0, and duration keeps its earlier value, which is 0 on the first run.
	 */
	public void callDuration() {
		long endTime = System.currentTimeMillis();
		if (this.startTime != 0) {
			this.duration = endTime - startTime;
		}
		int seconds = (int) (this.duration / 1000);
		this.duration = (long) seconds;
		log.debug("OutBoundSipClient: CALL_DURATION:" + seconds + "s");
	}
	
	public void setUtterance(String dtmf) {
		this.utterance=dtmf;
	}
	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}

	public synchronized void setState(TransferState state) {
		this.state = state;
	}

	public synchronized TransferState getState() {
		return this.state;
	}

	public synchronized void setEvent(TransferEvent event) {
		this.event = event;
	}

	/**
	 * Lines are concatenated in the v, o, s, c, t, m, a order that SDP requires; for local port
	 * 20000 and the default codec, the media line is 'm=audio 20000 RTP/AVP 0 101'.
	 */
	private String createSDP(long port) {
		String str = getSoftwareVersion() + getOrigin() + getSoftwareName() + getClientIP()
				+ getTimeStamp() + getMediaTypeAndClientPort(port) + getALine();
		return str;
	}

	private String getOrigin() {
		return "o=- 123 456 IN IP4 " + getLocalIP() + "\n";
	}

	private String getSoftwareVersion() {
		return "v=0\n";
	}
	
	/**
	 * Read when the instance is built; supplies the local node's version for the s= line.
	 */
	Cluster clusterHandle = Cluster.getCluster();
	private String getVersion(){
		return clusterHandle.getLocalNode().getVersion();
	}

	private String getSoftwareName() {
		return "s=Unified Contact Center Express " + getVersion() +"\n";
	}

	private String getClientIP() {
		return "c=IN IP4 " + getLocalIP() + "\n";
	}

	private String getTimeStamp() {
		return "t=0 0\n";
	}

	private String getMediaTypeAndClientPort(long port) {
		return "m=audio " + port + " RTP/AVP " + getSDPPayload() + " 101\n";
	}

	private String getLocalIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// Do nothing
		}
		return "";
	}

	/**
	 * Maps the first system payload to the number placed in the m= and a=rtpmap lines: 2 gives
	 * A-law, 11 or 12 give G729, and anything else, or no payload list, gives μ-law.
	 */
	private static int getSDPPayload() {
		if (RTPPort.getRTPPayload() == null || RTPPort.getRTPPayload().length == 0) {
			return TransferConstants.SDP_G711_ULAW;
		} else {
			int sysPayload = RTPPort.getRTPPayload()[0];
			switch (sysPayload) {
			case 2:
				return TransferConstants.SDP_G711_ALAW;
			case 11:
			case 12:
				return TransferConstants.SDP_G729;
			default:
				return TransferConstants.SDP_G711_ULAW;
			}
		}
	}

	/**
	 * Uses the same cases as getSDPPayload, so the encoding name always matches the payload number
	 * beside it.
	 */
	private static String getPCM() {
		if (RTPPort.getRTPPayload() == null || RTPPort.getRTPPayload().length == 0) {
			return TransferConstants.PCM_ULAW;
		} else {
			int sysPayload = RTPPort.getRTPPayload()[0];
			switch (sysPayload) {
			case 2:
				return TransferConstants.PCM_ALAW;
			case 11:
			case 12:
				return TransferConstants.PCM_G729;
			default:
				return TransferConstants.PCM_ULAW;
			}
		}
	}

	/**
	 * Maps payload 101 to telephone-event with events 0-15, 20 ms packets and two-way media; for
	 * the default codec the first line reads 'a=rtpmap:0 pcmu/8000'.
	 */
	private String getALine() {
		return "a=rtpmap:" + getSDPPayload() + " " + getPCM() + "/" + TransferConstants.SAMPLING_RATE
				+ "\n" + "a=rtpmap:101 telephone-event/" + TransferConstants.SAMPLING_RATE
				+ "\na=fmtp:101 0-15\na=ptime:20\na=sendrecv\n";
	}

	/**
	 * Turns a failed setup into a TRANSFER_DISCONNECT report, so the caller learns of it through
	 * the listener instead of through an exception.
	 */
	public void start() {
		try {
			transfer();
		} catch (ChannelUnsupportedException e) {
			this.transferEventListener.disconnected(TransferEvent.TRANSFER_DISCONNECT, duration,this.utterance);
			log.debug("OutBoundSipClient fail to send the transfer invite:" + e.getMessage());
		}
	}
}
