package com.cisco.wf.media;

import com.cisco.log.LogLevels;
import com.cisco.wf.media.driver.JNIRecordCallBack;
import com.cisco.wf.media.driver.RXUserStreamManager;

/**
 * This class implements the rtp input stream which receives RTP packets from the rtp stream and writes the data to the
 * media buffer.
 */
public class DoubleBufferDatagramInputStream extends DoubleBufferStream implements LogLevels, Mnemonics,
		JNIRecordCallBack {
	private final int OUT_SEQ_BUF_NUM = 4;
	private final int MAX_SEQ_NUM = Integer.MAX_VALUE;
	private byte[][] outOfSeqBuf = new byte[OUT_SEQ_BUF_NUM][];
	private int[] outOfSeqBufSeq = new int[OUT_SEQ_BUF_NUM];
	private int[] outOfSeqBufLen = new int[OUT_SEQ_BUF_NUM];

	private int currentPacketSeqNum = 0;
	// Flag indicates whether it is the first packet of a set of RTP packets.
	private boolean isFirstPacket = true;

	private final int rtpHeaderLen = 12;

	// initially in the clear-socket-buffer state
	private short recordingState = RTPRecorder.CLEAR_SOCKET_BUFFER;
	// flag indicates whether an appropriate EOM (End of Media) packet is
	// received.
	private boolean EOMReceive = false;

	// Flag to ignore future callbacks from Driver
	private boolean ignoreCallBack = false;

	private int payload = 1;

	RXUserStreamManager userstream = null;
	int partyId = 0;
	RTPRecorder recorder;
	/**
	 * default constructor to construct the input stream with default socket buffer size.
	 *
	 * @param r
	 *            the recorder that provides the conference id and packet size.
	 */
	public DoubleBufferDatagramInputStream(RTPRecorder r) throws Exception {
		this(8192, r);
	}

	/**
	 * construct the input stream with specified socket buffer size
	 *
	 * @param bufSize
	 *            the size of the socket buffer to be allocated.
	 * @param r
	 *            the recorder that provides the conference id and packet size.
	 */
	public DoubleBufferDatagramInputStream(int bufSize, RTPRecorder r) throws Exception {
		super("Income", bufSize);

		for (int i = 0; i < OUT_SEQ_BUF_NUM; i++) {
			outOfSeqBufSeq[i] = -1;
			outOfSeqBufLen[i] = 0;
		}
		recorder = r;
		userstream = new RXUserStreamManager(this, RTPStreamManager.instance().getApplicationId(), recorder.getConfId(),
				RTPStreamManager.UserStreamPartyId);
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public RXUserStreamManager getUserRxStream() {
		return userstream;

	}

	public void startUserStream() throws Exception {
		if (userstream == null)
			return;
		userstream.startUserStream(recorder.getPacketSize(), bufferSize, 1.0, 0, payload);

	}

	public void startEventLoop() throws Exception {
		if (userstream == null)
			return;
		userstream.startEventLoop();
	}

	public void getDataFromDriver() {
		if (userstream == null)
			return;
		try {
			userstream.processEvent();
		} catch (Exception e) {
			jtapiLog.debug(
					"DBBufferImputStream.getDataFromDriver: triger event to get data from the driver failed",
					new Object[] { e });
		}
	}

	public void mute(boolean muteOn) {
		if (userstream == null)
			return;
		try {
			userstream.mute(muteOn);
		} catch (Exception e) {
			jtapiLog.debug("DBBufferImputStream.mute: mute stream with flag " + muteOn, new Object[] { e });
		}
	}

	public synchronized void closeStream() {
		// Set before ending the stream so that driver callbacks arriving during shutdown are
		// dropped instead of reaching the read-ahead thread.
		ignoreCallBack = true;
		if (userstream != null) {
			try {
				userstream.endStreaming();
			} catch (Exception e) {
				jtapiLog.debug("fail to end the stream", new Object[] { e });
			} finally {
				// With userstream null, the start, event, mute and flush methods become no-ops,
				// and stop no longer shuts down the thread.
				userstream = null;
			}
		}

		if (readAheadThread != null) {
			try {
				// Waits at most one second; the thread reference is dropped whether or not the
				// thread has finished.
				readAheadThread.join(1000);
			} catch (Exception e) {
				jtapiLog.debug(">.>.> fail to join readAheadThread");
			} finally {
				readAheadThread = null;
				jtapiLog.debug(">.>.> join readAheadThread");
			}
		}
	}

	public void reset() {
		EOMReceive = false;
		isFirstPacket = true;
		ignoreCallBack = false;
		currentPacketSeqNum = 0;
		buffer1.start();
		buffer2.start();
		currentReadBuffer = 1;
		buffer = buffer1;

		if (readAheadThread == null) {
			readAheadThread = new RecordAheadThread(buffer1, buffer2, "RTPReceiverRAB", this);

		}

		((RecordAheadThread) readAheadThread).reset();
	}

	public void flushStream() {
		try {
			if (userstream != null)
				userstream.resetDest();
		} catch (Exception e) {
			jtapiLog.debug("DBDIS.flushStream can not flush rx stream", new Object[] {
					"for rtp input stream in DBIS.sttop()", e });
		}
	}

	public boolean doStartRecording() {
		boolean retval = true;

		// While the socket is not read or its buffer is being cleared, recording does not start
		// and the next packet counts as the first.
		if (recordingState == RTPRecorder.SOCKET_NOREAD || recordingState == RTPRecorder.CLEAR_SOCKET_BUFFER) {
			isFirstPacket = true;
			retval = false;
		}

		return retval;
	}

	public void resetSources() {
		try {
			buffer1.reset();
			buffer2.reset();
			if (userstream != null)
				userstream.resetDest();
			isFirstPacket = true;
		} catch (Error error) {
			throw error;
		} catch (Throwable e) {
			jtapiLog.debug("PROB_RESET_PROMPT_STREAM", new Object[] { e });
		}
	}

	/**
	 * Changes the size of the packet to the specified value.
	 *
	 * @param val
	 *            - the new size for the packet.
	 */
	@Override
	public void setPacketSize(int val) {
		super.setPacketSize(val);
		for (int i = 0; i < OUT_SEQ_BUF_NUM; i++) {
			// The slots are reallocated at the new packet size, discarding their contents; they
			// stay null until this is first called.
			outOfSeqBuf[i] = new byte[packetSize];
		}
	}

	/**
	 * Changes the payload to the specified value.
	 *
	 * @param newPayload
	 *            - the new payload
	 */
	public void setPayload(int newPayload) {
		payload = newPayload;
	}

	/**
	 * Sets the recording state of the stream to the specified value.
	 *
	 * @param aState
	 *            - the new recording state.
	 */
	public void setRecordingState(short aState) {
		this.recordingState = aState;
	}

	/**
	 * Resets the stream, starts the RecordAheadThread and then the user stream of the driver. On failure the stream is
	 * closed.
	 *
	 * See also: RecordAheadThread
	 */
	public void start() {
		try {
			// reset must come first: it creates the RecordAheadThread when none exists, and both
			// start and the callbacks use that thread.
			reset();
			readAheadThread.start();
			startUserStream();
			if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				jtapiLog.debug("RecordAheadThread)readAheadThread).startUserStream().");
			}
		} catch (Error error) {
			// On failure the stream is closed and the thread dropped, so the next start builds a
			// new one. Errors are rethrown; other failures are only logged.
			if (readAheadThread != null) {
				closeStream();
				readAheadThread = null;
				if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					jtapiLog.debug("ReadAheadBuffer Stopped.");
				}
			}
			throw error;
		} catch (Throwable e) {
			if (readAheadThread != null) {
				closeStream();
				readAheadThread = null;
				if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					jtapiLog.debug("ReadAheadBuffer Stopped.");
				}
			}
			jtapiLog.log("PROBLEM_FILL_BUFFER", new Object[] { "for rtp input stream in DBIS.start()", e });
		}
	}

	/**
	 * Shuts down the RecordAheadThread and closes the buffers associated with the stream.
	 */
	public void stop() {
		isFirstPacket = true;

		// Shutdown needs both references; after closeStream userstream is null, so only the
		// buffers get closed.
		if (userstream != null && readAheadThread != null) {
			readAheadThread.shutdown();
			if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				jtapiLog.debug("ReadAheadBuffer Stopped.");
			}
		}

		if (buffer1 != null) {
			buffer1.close();
		}

		if (buffer2 != null) {
			buffer2.close();
		}
	}

	/**
	 * Reads the content of the input stream and fills the container mediabuffer. If an appropriate EOM (End of Media)
	 * packet is received, this method sets the EOM indicator and returns.
	 *
	 * @param mediaBuffer
	 *            is a container for passing bytes in a byte[]
	 *
	 * @exception Exception
	 */
	public void read(Buffer mediaBuffer) throws Exception {
		// if caller attempts to read from a buffer for which reset()
		// has just been called, the media buffer is marked as end of media.
		if ((buffer1.hasResetBeenCalled()) || (buffer2.hasResetBeenCalled()) || (endOfFile)) {
			mediaBuffer.setEOM(true);
			EOMReceive = true;
			return;
		}
		mediaBuffer.setLength(0);
		mediaBuffer.setOffset(0);
		mediaBuffer.setEOM(false);

		byte[] buff = null;
		int bytesRequested = 0;

		// The whole data array is requested, whatever offset or length the media buffer had
		// before.
		buff = (byte[]) mediaBuffer.getData();
		bytesRequested = buff.length;

		boolean[] eob = new boolean[1];
		boolean[] eof = new boolean[1];
		int n = 0;
		int m = 0;

		eob[0] = false;
		eof[0] = false;

		n = buffer.readFromBuffer(buff, bytesRequested, eof, eob);
		// Relinquish the cpu if no new data is available in the buffer.
		if (n == 0) {
			try {
				// Each empty read therefore takes at least 100 ms; an interrupt ends the pause
				// early and is swallowed.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}

		if (eob[0]) {
			// The switch happens after this read, so the next call reads from the other buffer.
			switchCurrentBuffers();
		}

		if (eof[0]) {
			// End of stream reached.
			mediaBuffer.setEOM(true);
			EOMReceive = true;
		}

		// The length is set even when end of stream is reported, so the final bytes are delivered
		// along with the EOM flag.
		mediaBuffer.setLength(n);
	}

	/**
	 * Services callback to indicate recording is stopped.
	 */
	public void fileRecordDone() {
		return;
	}

	/**
	 * Services the callback the native rtp stream code sends whenever new rtp frame this stream wants has been received.
	 */
	public void sendMoreData(byte[] framebuff, int len) {
		if (!ignoreCallBack) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
				jtapiLog.debug(". . . sendMoreData " + len);
			((RecordAheadThread) readAheadThread).sendMoreData(framebuff, len);
		} else if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug("IGNORE CALLBACK: . . . sendMoreData " + len);

	}

	/**
	 * Services the callback the native rtp stream code sends to log native errors/messages.
	 */
	public void logError(byte[] bmsg, int level) {
		// The native message bytes are decoded with the platform default charset; level is not
		// used.
		jtapiLog.log("PROB_READ_RTP_STREAM", new Object[] { new String(bmsg) });
	}
}
