/*
 * Receives an RTP audio stream through the media driver and records it into an audio document. The
 * constructor binds to a dialog channel and creates a double-buffered datagram input stream and a
 * receive driver stream under the stream manager's application id. setSockRTP stores the input
 * properties and opens a plain or SRTP driver stream, keeping the port the driver picked.
 * initRecording then starts the input stream, and startInput builds an RTPReceiver and runs it on
 * the manager's pool. stopInput/destroy undo the started stages, and closeStream releases
 * everything exactly once. Input properties must be set before initRecording, getPacketSize or
 * setSockRTP(int) run, since those dereference them.
 */
package com.cisco.wf.media;

import com.cisco.app.ApplicationException;
import com.cisco.audio.AudioFormat;
import com.cisco.dialog.RTPProperties;
import com.cisco.doc.AudioDocument;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.RXDriverStreamManager;
import com.cisco.wf.media.driver.RXUserStreamManager;

import java.util.Arrays;

/**
 * Recorder entity
 * 
 */

public final class RTPRecorder implements LogLevels, Mnemonics {

    /**
     * Payload type taken from the last properties given to setSockRTP; used as the input stream's
     * payload and, in initializeOutputStream, mapped to the receiver's audio format.
     */
    protected int lastChannelPayload = 0;
    protected AudioFormat audioFormat = null;
    /**
     * Static and reassigned by every constructor from RTPStreamManager.getTracingLog(), so all
     * recorders share one log.
     */
    protected static Log traceLog = null;
    /**
     * Recording states handed to the input stream's setRecordingState: CLEAR_SOCKET_BUFFER is set
     * while initializing and after stopping, SOCKET_READ once startInput has wired the receiver.
     */
    static public short SOCKET_READ = 0;
    static public short CLEAR_SOCKET_BUFFER = 1;
    static public short SOCKET_NOREAD = 2;
    private RTPProperties.Input inputProperties = null;
    private final short INPUT_STREAM_STARTED = 0;
    private final short INPUT_STREAM_RECORDING = 0;
    private final short RECEIVER_STARTED = 1;
    /**
     * Per-stage started flags indexed by the stage constants above; stopInput and destroy read
     * them to decide what to stop, and every start path clears them again on failure.
     */
    private boolean[] startStage = new boolean[3];
    private DoubleBufferDatagramInputStream inputStream = null;
    private RTPReceiver receiver = null;
    private RXDriverStreamManager driverStream = null;
    int confId = 0;
    /**
     * Call id used only as a prefix in debug output; stays empty when the contact has no
     * implementation id.
     */
    private String uniqueId = "";
    int partyId = 0;
    int appId = 0;
    boolean streamStarted = false;
    private int localPort = 0;
    private MediaDialogChannel channel;
    /**
     * Set at the end of closeStream so later calls, including the one from finalize, return at
     * once.
     */
    private boolean doneCloseStream = false;
    /**
     * Recomputed by every setInputProperties call and read by setSockRTP(int) to decide whether an
     * SRTP driver stream must be recreated.
     */
    private boolean cryptoKeysChanged = false;

    public int getNextPartyId() {
        return RTPStreamManager.DriverStreamPartyId;
    }

    public int getConfId() {
        return this.confId;
    }

    /**
     * RTPRecorder constructor. Failures while creating the streams are logged and thrown.
     * 
     * @param channel dialogChannel pointing at RTP properties of caller and NAT RTP properties of CM
     * @param conf stream id
     */
    public RTPRecorder(MediaDialogChannel channel, int conf) throws ApplicationException {
        // Set before the try block so the catch below can log through it.
        RTPRecorder.traceLog = RTPStreamManager.getTracingLog();
        try {
            this.confId = conf;
            this.appId = RTPStreamManager.instance().getApplicationId();
            this.channel = channel;
            Object objUniqueId = this.channel.getContact().getImplId();
            if (objUniqueId != null) {
                // Keeps the text before the last '@': an id of "abc@host" gives "abc", and one
                // with no '@' is used whole.
                int pos = objUniqueId.toString().lastIndexOf('@');
                if (pos != -1) {
                    this.uniqueId = objUniqueId.toString().substring(0, pos);
                } else {
                    this.uniqueId = objUniqueId.toString();
                }
            }

            // Ties the channel to this recorder's conference id; closeStream later sets it back to
            // -1.
            this.channel.setStreamId(this.confId);
            
            // Remember the channel's group so the driver stream is created in the matching group.
            RTPStreamManager.setMediaDialogChannelGroup(channel.getGroup());
            
            // An exception from here on fails the constructor, so no recorder has null streams.
            inputStream = new DoubleBufferDatagramInputStream(this);
            driverStream = new RXDriverStreamManager(this.appId, this.confId, RTPStreamManager.DriverStreamPartyId);

        } catch (Exception e) {
            traceLog.log("PROB_START_RECORDING", new Object[] {e});
            throw new ApplicationException("Can not create the recording streams", e);
        }
    }

    /**
     * set RTRecorder Input stream properties
     * 
     * @param newInputProperties input stream parameters, like IP address, port number, ...
     */
    public void setInputProperties(RTPProperties.Input newInputProperties) {
        // Must run before the field is replaced, because the comparison is between the previous
        // and the new master key.
        hasCryptoKeysChanged(newInputProperties);
        this.inputProperties = newInputProperties;
        // Only when XDEBUG is enabled, this logging dereferences the new properties and their
        // address.
        if (traceLog.isEnabled(XDEBUG)) {
            traceLog.debug("RTP_PROPERTIES_REASSIGNED",
                            new Object[] {"setInputProperties()", newInputProperties.getAddress().getHostAddress(),
                                            new Integer(newInputProperties.getPort()),
                                            new Integer(newInputProperties.getSize())});
        }
    }

    /**
     * Sets the flag only when the new properties carry a master key and either no properties were
     * set before, the old key was null, or the key bytes differ; Arrays.equals compares contents,
     * so old {1,2} and new {1,2} leave it false while new {1,3} sets it. A null new key always
     * leaves it false.
     */
    private void hasCryptoKeysChanged(RTPProperties.Input newInputProperties) {
        cryptoKeysChanged = false;
        if (inputProperties == null) {
            if (newInputProperties == null) {
                return;
            } else {
                if (newInputProperties.getMasterKey() != null) {
                    cryptoKeysChanged = true;
                }
            }
        } else {
            if (newInputProperties != null && newInputProperties.getMasterKey() != null) {
                if (inputProperties.getMasterKey() == null) {
                    cryptoKeysChanged = true;
                } else if (!Arrays.equals(inputProperties.getMasterKey(), newInputProperties.getMasterKey())) {
                    cryptoKeysChanged = true;
                }
            }
        }
    }

    /**
     * init stream for start to recording.
     */
    public void initRecording() throws com.cisco.app.ApplicationException {
        if (traceLog.isEnabled(DEBUG)) {
            debug("RTPRecoder::initRecording, port=" + inputProperties.getPort() + " streamStarted="
                            + this.streamStarted);
        }

        // A second call after a successful start does nothing; streamStarted is never reset in
        // this class.
        if (this.streamStarted)
            return;

        try {
            // The socket buffer state is set before the stream is started, so data queued before
            // recording begins is not read as recorded audio.
            inputStream.setRecordingState(CLEAR_SOCKET_BUFFER);
            initializeInputStream();
            startStage[INPUT_STREAM_STARTED] = true;
        } catch (ApplicationException ae) {
            // Undoes a partial start so stopInput later sees the stage as not started.
            inputStream.stop();
            startStage[INPUT_STREAM_STARTED] = false;
            throw ae;
        } catch (Exception e) {
            // Any other exception, such as one from setRecordingState, is wrapped; here the input
            // stream is not stopped.
            throw new ApplicationException("init recording error" + e);
        }
    }

    /**
     * @return true if the input stream has been started
     */
    public boolean streamStarted() {
        return this.streamStarted;
    }

    private void initializeInputStream() throws com.cisco.app.ApplicationException {
        if (traceLog.isEnabled(DEBUG)) {
            debug("RTPRecoder::initializeinputStream begin port=" + this.localPort);
        }
        try {
            // The input stream gets size * 8, e.g. a size of 20 gives 160, whereas getPacketSize
            // and the driver stream use the raw size.
            this.inputStream.setPacketSize(this.inputProperties.getSize() * 8);
            this.inputStream.setPayload(this.lastChannelPayload);

            // From initRecording this is always the start branch; the reset branch is reached
            // through the public initializeInputStream(props) once the stream has started.
            if (!this.streamStarted) {
                this.inputStream.start();
                if (traceLog.isEnabled(DEBUG)) {
                    debug("inputStream.start()");
                }
            } else {
                this.inputStream.reset();
                if (traceLog.isEnabled(DEBUG)) {
                    debug("inputStream.prepareStart()");
                }
            }
            this.streamStarted = true;
        } catch (Exception e) {
            throw new ApplicationException("Can not init data sorce for recording", e);
        }
    }

    /**
     * The properties are stored first so that the crypto-key flag and inputProperties are current
     * when setSockRTP(int) reads them.
     */
    public void setSockRTP(RTPProperties.Input pro) throws Exception {
        this.setInputProperties(pro);
        this.lastChannelPayload = pro.getPayload();
        this.localPort = inputProperties.getPort();

        // A negative port is read as an unsigned 16-bit value: -1 becomes 65535 and -5536 becomes
        // 60000.
        if (this.localPort < 0) {
            int old = this.localPort;
            this.localPort = this.localPort & 0xFFFF;
            debug("fix local port from " + old + " to " + this.localPort);
        }
        setSockRTP(this.localPort);

        // A driver DTMF payload of -1 means none is set on the driver stream.
        if (pro.isDriverDTMF()) {
            int driverDTMFPayload = pro.getDtmfPayload();
            if (driverDTMFPayload != -1)
                this.driverStream.setDTMFPayload(1, driverDTMFPayload);
        }

    }

    public void setSockRTP(int port) throws Exception {
        // Without a driver stream, e.g. after closeStream(), nothing is created and localPort keeps
        // its value.
        if (driverStream == null) {
            return;
        }

        String recorderIpAddress = this.inputProperties.getAddress().getHostAddress();
        // Drops an IPv6 scope suffix, so "fe80::1%eth0" becomes "fe80::1"; a '%' at index 0 is
        // left in place because the test is > 0.
        if (recorderIpAddress.indexOf("%") > 0) {
            recorderIpAddress = recorderIpAddress.substring(0, recorderIpAddress.indexOf("%"));
            driverStream.setLocalAddress(recorderIpAddress);
        } else {
            driverStream.setLocalAddress(recorderIpAddress);
        }

        if (traceLog.isEnabled(XDEBUG)) {
            debug("RTPRecorder IPv6 Address being set here :" + driverStream.getLocalAddress());
        }
        int portRet = 0;

        // Without a master key a plain driver stream is created on every call, whatever the key
        // flag says.
        if (this.inputProperties.getMasterKey() == null) {
            portRet = driverStream.createDriverStream(getPacketSize(), port, inputStream.getBufferSize(), DriverStreamManager.DEFAULT_LOW_WATER_MARK, DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION,
                            this.inputProperties.getPayload());
        } else {
            // A new or changed key ends the current driver stream and builds a fresh one before
            // opening it in secure mode with the master and salt keys.
            if (cryptoKeysChanged) {
                closeDriverStream();
                this.reInitializeStream();
                portRet = driverStream.createDriverStreamSecureMode(getPacketSize(), port, inputStream.getBufferSize(),
                                DriverStreamManager.DEFAULT_LOW_WATER_MARK, DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION, this.inputProperties.getPayload(), this.inputProperties.getMasterKey(),
                                this.inputProperties.getSaltKey());
            } else {
                // With unchanged keys no stream is created; the kept stream keeps its port, so
                // localPort keeps its value.
                portRet = this.localPort;
                if (traceLog.isEnabled(XDEBUG)) {
                    debug("RTPRecorder:setSockRTP same keys no need to create a new stream " + portRet);
                }
            }
        }

        // The driver may return a different port from the one asked for; either way localPort
        // below takes the returned value.
        if (port == portRet) {
            if (traceLog.isEnabled(XDEBUG)) {
                debug("RTPRecorder:setSockRTP create Stream done using the same port " + portRet);
            }
        } else {
            if (traceLog.isEnabled(XDEBUG)) {
                debug("RTPRecorder:setSockRTP create Stream done using the differnt port " + port + " pickedPort "
                                + portRet);
            }
        }
        this.localPort = portRet;
    }

    public int getLocalPort() {
        return (this.localPort);
    }

    public String getLocalIp() {
        return null;
    }

    /**
     * Start recording to voice document
     * 
     * @param audioDoc Audio document to save the recorded data to
     */
    public void startInput(AudioDocument audioDoc) throws MediaRuntimeException, Throwable {
        if (traceLog.isEnabled(DEBUG)) {
            debug("startInput()");
        }
        try {
            // Order matters: the receiver is built first, then the stream is reset, filled from
            // the driver and flushed before the state switches to SOCKET_READ, and only then is
            // the receiver handed to the pool.
            initializeOutputStream(audioDoc);
            inputStream.reset();
            inputStream.getDataFromDriver();
            inputStream.flushStream();
            inputStream.setRecordingState(SOCKET_READ);
            startStage[INPUT_STREAM_RECORDING] = true;
            // The receiver runs as a job on RTPStreamManager's pooled executor; an interruption
            // while handing it over is only logged there, so this call does not fail for that
            // reason.
            RTPStreamManager.instance().startStream(receiver);
            startStage[RECEIVER_STARTED] = true;
            if (traceLog.isEnabled(DEBUG)) {
                debug("Started");
            }
        } catch (java.lang.Error error) {
            // The three handlers do the same cleanup: stop the receiver and the input stream,
            // clear both stage flags, log and rethrow the original error unchanged.
            receiver.stop();
            inputStream.stop();
            startStage[RECEIVER_STARTED] = false;
            startStage[INPUT_STREAM_RECORDING] = false;
            traceLog.log("PROB_START_RECORDING", new Object[] {error});
            throw error;
        } catch (MediaRuntimeException re) {
            receiver.stop();
            inputStream.stop();
            startStage[RECEIVER_STARTED] = false;
            startStage[INPUT_STREAM_RECORDING] = false;
            traceLog.log("PROB_START_RECORDING", new Object[] {re});
            throw re;
        } catch (Throwable e) {
            receiver.stop();
            inputStream.stop();
            startStage[RECEIVER_STARTED] = false;
            startStage[INPUT_STREAM_RECORDING] = false;
            traceLog.log("PROB_START_RECORDING", new Object[] {e});
            throw e;
        }
    }

    /**
     * Initializes the datagram input stream with RTPProperties.Input which define who and how receive data through the RTP packets
     * 
     * @param inputProperties RTPProperties.Input which is intance of RTPProperties, provide information about receiving HOST and receive data definition
     * 
     * @throws ApplicationException a ApplicationException
     */
    public synchronized void initializeInputStream(RTPProperties.Input inputProperties)
                    throws com.cisco.app.ApplicationException {
        this.setInputProperties(inputProperties);
        initializeInputStream();
    }

    private void initializeOutputStream(AudioDocument audioDoc) {
        try {
            // A new receiver is built on every startInput, so the one from an earlier recording is
            // replaced here.
            receiver = new RTPReceiver();
            receiver.setDocument(audioDoc);
            receiver.setSource(inputStream);
            audioFormat = RTPProperties.Payload.toAudioFormat(lastChannelPayload);

            receiver.setAudioFormat(audioFormat);

            receiver.setStop(false);

        } catch (java.lang.Error error) {
            // Errors pass through as they are; any other throwable becomes a
            // MediaRuntimeException, which startInput's handlers catch, clean up and rethrow.
            traceLog.log("PROB_START_RECORDING", new Object[] {error});
            throw error;
        } catch (Throwable e) {
            traceLog.log("PROB_START_RECORDING", new Object[] {e});
            throw new MediaRuntimeException("PROB_START_RECORDING", e);
        }
    }

    /**
     * Stop recording
     */
    public synchronized void stopInput() {
        // Nothing to stop when no stage is marked started, so repeated calls are harmless.
        if (!startStage[INPUT_STREAM_STARTED] && !startStage[RECEIVER_STARTED]) {
            return;
        }

        debug("stopInput()");
        destroy();
    }

    /**
     * Not synchronized, unlike stopInput and closeStream; each stage is stopped only if its flag
     * is set, and its flag is cleared afterwards.
     */
    public void destroy() {
        if (traceLog.isEnabled(DEBUG)) {
            debug("destroy()");
        }
        try {
            if (startStage[INPUT_STREAM_STARTED]) {
                inputStream.stop();
                inputStream.setRecordingState(CLEAR_SOCKET_BUFFER);
                startStage[INPUT_STREAM_STARTED] = false;
            } else {
                debug("input stream is not stopped");
            }

            if (startStage[RECEIVER_STARTED]) {
                try {
                    // Waits 300 ms before stopping the receiver; an interrupt only cuts the wait
                    // short and the stop still runs.
                    Thread.sleep(300);
                } catch (InterruptedException e) {}
                receiver.stop();
                startStage[RECEIVER_STARTED] = false;
            }
        } catch (java.lang.Error error) {
            traceLog.log("PROB_STOP_RECORDING", new Object[] {error});
            throw error;
        } catch (Throwable e) {
            // Non-Error failures are only logged, so callers such as closeStream carry on with
            // their cleanup.
            traceLog.log("PROB_STOP_RECORDING", new Object[] {e});
        }
    }

    public synchronized void closeStream() {
        if (traceLog.isEnabled(DEBUG)) {
            debug("closeStream(), port=" + this.localPort);
        }

        if (doneCloseStream) {
            return;
        }

        try {
            // Failures in stopping are logged so the streams below are still closed.
            stopInput();
        } catch (Exception e) {
            traceLog.log("fail to stop Input in closeStream", new Object[] {e});
        }

        if (inputStream != null) {
            inputStream.closeStream();
        }

        if (driverStream != null) {
            try {
                driverStream.endStreaming();
            } catch (Exception e) {
                traceLog.log("fail to end the stream", new Object[] {e});
            } finally {
                // Cleared even when endStreaming fails, which makes later setSockRTP(int) calls
                // return without creating a stream.
                driverStream = null;
            }
        }

        channel.setStreamId(-1);
        doneCloseStream = true;
    }

    /**
     * Does nothing while a driver stream exists; setSockRTP calls it right after
     * closeDriverStream, so there it always builds a new one.
     */
    private void reInitializeStream() {
        if (driverStream != null) {
            return;
        }
        try {
            driverStream = new RXDriverStreamManager(this.appId, confId, RTPStreamManager.DriverStreamPartyId);
        } catch (DriverException e) {
            // On a DriverException the stack trace is printed and the code below still runs with
            // whatever driverStream holds.
            e.printStackTrace();
        }
        debug("RTPRecorder::reInitializeStream :: RTPRecorder::reInitializeStream RXDriverStreamManager created");

        // Applies the same IPv6 scope stripping as setSockRTP(int) to the new stream.
        String recorderIpAddress = this.inputProperties.getAddress().getHostAddress();
        if (recorderIpAddress.indexOf("%") > 0) {
            recorderIpAddress = recorderIpAddress.substring(0, recorderIpAddress.indexOf("%"));
            driverStream.setLocalAddress(recorderIpAddress);
        } else {
            driverStream.setLocalAddress(recorderIpAddress);
        }
    }

    /**
     * Ends and drops only the driver stream, unlike closeStream, which also closes the input
     * stream, resets the channel's stream id and marks the recorder closed.
     */
    private void closeDriverStream() {
        if (driverStream != null) {
            try {
                driverStream.endStreaming();
            } catch (Exception e) {
                traceLog.log("fail to end the stream", new Object[] {e});
            } finally {
                driverStream = null;
            }
        }
    }

    protected void finalize() throws Throwable {
        debug(" finalize rtprecorder");
        // Safe to reach after an explicit close, because closeStream returns early once
        // doneCloseStream is set.
        closeStream();
    }

    public RXUserStreamManager getRXUserStreamManager() {
        if (this.inputStream != null)
            return this.inputStream.getUserRxStream();
        else
            return null;
    }

    public int getAppId() {
        return (this.appId);
    }

    public RXDriverStreamManager getRxDriverStreamManager() {
        return this.driverStream;
    }

    /**
     * Returns the raw size from the properties and throws if no input properties have been set
     * yet.
     */
    public int getPacketSize() {
        return this.inputProperties.getSize();
    }

    public void setRecordingState(short newState) {
        this.inputStream.setRecordingState(newState);
    }

    private void debug(String msg) {
        // Each message is prefixed with the call id, app id, conference id and party id, so lines
        // from concurrent recorders can be told apart.
        traceLog.debug("[CALLID=" + uniqueId + "] Rec: appId=" + appId + " confId=" + this.confId + " parId="
                        + this.partyId + " -> " + msg);
    }
}
