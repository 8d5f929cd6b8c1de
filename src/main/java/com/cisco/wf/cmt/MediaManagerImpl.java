/*
 * Connects one media dialog channel to a prompt player and an RTP recorder that share a conference
 * id taken from RTPStreamManager, and creates RTP input and output streams for more parties under
 * that same id. Play and record calls are passed on to the player and recorder. Once setRxSource
 * fails, openPortFailed makes most of these calls return quietly or throw instead. reset hands
 * stream closing to one executor shared by every instance and then drops the player and recorder,
 * so the null checks in the delegating methods turn those calls into no-ops. Party ids start at 4
 * and grow by one for each stream created.
 */
package com.cisco.wf.cmt;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.doc.AudioDocument;
import com.cisco.executor.QueuedExecutor;
import com.cisco.grammar.GrammarContext;
import com.cisco.log.Log;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.wf.dialog.DialogPromptQueue;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wf.media.MediaRuntimeException;
import com.cisco.wf.media.PromptPlayer;
import com.cisco.wf.media.RTPRecorder;
import com.cisco.wf.media.RTPStreamManager;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.RXDriverStreamManager;
import com.cisco.wf.media.driver.TXDriverStreamManager;

/**
 * The media manager component that integrates the prompt/grammar players and the
 * audio device.
 *
 */
public class MediaManagerImpl
        implements MediaManager {

    /**
     * The player and recorder are created in init and set to null by reset, so methods copy the
     * field into a local first and then test and use that single value.
     */
    private PromptPlayer player;
    private RTPRecorder rtpRecorder;

    private int confId; //each unique app on the platform should havd the unique confId;
    /**
     * Set only by a failed setRxSource and never cleared, so one failed port open disables play,
     * record and stop calls for the rest of this manager's life.
     */
    private boolean openPortFailed = false;
    /**
     * getNextPartyID returns this value and then increments it, so the first three streams get ids
     * 4, 5 and 6.
     */
    private int partyID = 4; //partyID should be unique in one confId
    //used to "reset" the player between dialogs
    private static QueuedExecutor closeStreamExecutor = null;
    private static final String MRCP_MODE = "MRCP";
    private MediaDialogChannel mediaChannel;
    /**
     * Set as the DTMF payload type on each output driver stream that createTXStream builds.
     */
    private int DTMF_PAYLOAD = 101;

    /**
     * Initializes a new media manager implementation with its prompt
     * player and RTP recorder.
     *
     *@param mediaMode media mode; currently not used
     */
    public MediaManagerImpl(
            MediaDialogChannel mediaChannel,
            String mediaMode)
            throws ApplicationException {
        // The channel must be stored before init runs, because init hands it to the player and to
        // the recorder.
        this.mediaChannel = mediaChannel;
        init(mediaMode);
        // The executor is static, so its creation is guarded by a class-level lock. The first
        // instance creates it using its own channel's log, and later instances reuse it.
        synchronized (MediaManagerImpl.class) {
            if (closeStreamExecutor == null) {
                closeStreamExecutor =
                        new QueuedExecutor("CMT_STREAM_CLOSER", mediaChannel.getLog());
            }
        }
    }

    private void init(
            String mediaMode)
            throws ApplicationException {
        // The player, the recorder and every driver stream this manager creates all use this same
        // confId.
        confId = RTPStreamManager.getConfId();

        this.player =
                new PromptPlayer(mediaChannel, confId);

        // start SocketRTPReceiver always.
        this.rtpRecorder = new RTPRecorder(mediaChannel, confId);
    }

    /** Returns associated prompt player.
     */
    public PromptPlayer getPromptPlayer() {
        return player;
    }

    public PromptContext getPromptContext() {
        PromptPlayer p = player;
        // Returns null after reset, because reset clears the player.
        return !(p == null) ? p.getPromptCtx() : null;
    }

    public DialogPromptQueue getPromptQueue() {
        PromptPlayer p = player;
        return !(p == null) ? p.getPromptQ() : null;
    }

    public GrammarContext getGrammarContext() {
        PromptPlayer p = player;
        return !(p == null) ? p.getGrammarCtx() : null;
    }

    public void setRemoteDisconnect() {
        if (openPortFailed) {
            return;
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            p.setRemoteDisconnect();
        }
    }

    public void muteDestination() {
        if (openPortFailed) {
            return;
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            p.muteDestination();
        }
    }

    public void play(
            boolean continueOnPromptErrors)
            throws PromptException {
        // Unlike the stop methods, which return quietly, the play methods throw when the port open
        // has failed.
        if (openPortFailed) {
            throw new PromptException("open port failed");
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            // initializeDataSource runs before every play and startPlay call; playPromptQueue
            // skips this step.
            p.initializeDataSource();
            p.play(continueOnPromptErrors);
        }
    }

    public void startPlay(
            boolean continueOnPromptErrors)
            throws PromptException {
        if (openPortFailed) {
            throw new PromptException("open port failed");
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            p.initializeDataSource();
            p.startPlay(continueOnPromptErrors);
        }
    }

    public void playPromptQueue(
            boolean continueOnPromptErrors,
            boolean bargeIn)
            throws ApplicationException {
        if (openPortFailed) {
            throw new ApplicationException("open port failed");
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            p.playPromptQueue(continueOnPromptErrors, bargeIn);
        }
    }

    public void setTxDestination(
            RTPProperties.Output newProp) {
        // This method has no openPortFailed check, so a new destination is still passed to the
        // player after a failed port open.
        PromptPlayer p = player;
        if (!(p == null)) {
            p.setTxDestination(newProp);
        }
    }

    /** Stops player processor if active.
     */
    public final void stopPlay() {
        if (openPortFailed) {
            return;
        }
        PromptPlayer p = player;
        if (!(p == null)) {
            p.stopPlay();
        }
    }

    /** Inititializes recorder */
    public void initRecording()
            throws ApplicationException {
        if (openPortFailed) {
            throw new ApplicationException("open port failed");
        }
        RTPRecorder rec = rtpRecorder;
        if (!(rec == null)) {
            rec.initRecording();
        }
    }

    /** Sets sock rtp source */

    public void setRxSource(
            RTPProperties.Input newProp) {
        RTPRecorder rec = rtpRecorder;
        if (!(rec == null)) {
            try {
                // A failure here is logged, not thrown, so the caller learns of it only when later
                // calls return early or throw.
                rec.setSockRTP(newProp);
            } catch (Exception e) {
                openPortFailed = true;  // all subsequent calls to media stack return.
                mediaChannel.getLog().log("MEDIA_MANAGER_ERROR", new Object[]{e});
            }
        }
    }

    public void record(
            AudioDocument audioDocObj)
            throws ChannelExecutionException {
        if (openPortFailed) {
            throw new ChannelExecutionException("open port failed");
        }
        RTPRecorder rec = rtpRecorder;
        // A MediaRuntimeException is rewrapped with its detail as the cause. Any other Throwable,
        // including Errors, is also wrapped, so a caller only ever sees ChannelExecutionException.
        try {
            if (!(rec == null)) {
                rec.startInput(audioDocObj);
            }
        } catch (MediaRuntimeException e) {
            /* media exception tunnels media processor exceptions out to dialog */
            throw new ChannelExecutionException("Failed to record to AudioDocument",
                    e.detail);
        } catch (Throwable e) {
            throw new ChannelExecutionException("Failed to record", e);
        }
    }

    /** Stops recorder processor if active.
     */
    public final void stopRecorder() {
        if (openPortFailed) {
            return;
        }
        RTPRecorder rec = rtpRecorder;
        if (!(rec == null)) {
            rec.stopInput();
        }
    }

    public RTPRecorder getRTPRecorder() {
        return rtpRecorder;
    }

    /**Stops source */
    public void stopSource() {
        if (openPortFailed) {
            return;
        }

        // This does the same work as stopRecorder: both stop the recorder's input.
        RTPRecorder rec = rtpRecorder;
        if (!(rec == null)) {
            rec.stopInput();
        }
    }

    /** Tells media manager to stop and release resources.
     * Stream closing is handed to a background executor.
     */
    public synchronized void reset() {
        try {
            // Keeps retrying the submit and logs each failed attempt; only a successful execute
            // call leaves the loop.
            while (true) {
                Log log = this.mediaChannel.getLog();
                try {
                    closeStreamExecutor.execute("RTP_CLOSE",
                            new CloseStreamTask(this.rtpRecorder,
                            this.player,
                            log)
                            );
                    return;
                } catch (Exception ex) {
                    log.log("MEDIA_MANAGER_CLOSE_STREAM_EXCEPTION", new Object[]{ex});
                }
            }
        } finally {
            // Runs once the task is queued, or if an Error escapes the loop. The task holds its
            // own references, so clearing these fields does not stop it from closing the streams.
            if (!(player == null)) {
                player.stopPlay();
            }
            this.player = null;
            this.rtpRecorder = null;
        }
    }

    /**
     * Closes the player stream first and then the recorder stream on the executor thread, using
     * references taken before reset cleared the manager's fields. If closing one stream fails, the
     * failure is logged and the other is still closed.
     */
    public class CloseStreamTask
            implements Runnable {

        RTPRecorder recorder = null;
        PromptPlayer player = null;
        Log mediaChannelLog = null;

        public CloseStreamTask(
                RTPRecorder rec,
                PromptPlayer p,
                Log log) {
            recorder = rec;
            player = p;
            mediaChannelLog = log;
        }

        public void run() {
            if (!(player == null)) {
                try {
                    player.closeStream();
                } catch (Exception e) {
                    this.mediaChannelLog.log("MEDIA_MANAGER_CANT_CLOSE_STREAM",
                            new Object[]{e, "cound not close the PromptPlayer stream"});
                }
            }
            if (!(recorder == null)) {
                try {
                    recorder.closeStream();
                } catch (Exception e) {
                    this.mediaChannelLog.log("MEDIA_MANAGER_CANT_CLOSE_STREAM",
                            new Object[]{e, "cound not close the RTPRecorder stream"});
                }
            }
        }
    }

    public RTPInputStream createStream(RTPProperties.Input properties)
            throws ApplicationException {

        // get the next party id
        int id = getNextPartyID();
        // For example, the first call on a new manager uses id 4 and leaves partyID at 5.
        return createStream(properties, id);
    }

    public RTPOutputStream createTXStream(RTPProperties.Output properties)
            throws ApplicationException {

        // get the next party id
        int id = getNextPartyID();

        return createTXStream(properties, id);
    }

    protected RTPOutputStream createTXStream(RTPProperties.Output properties, int id)
            throws ApplicationException {
        TXDriverStreamManager txDriverStream = null;
        try {
            // The driver stream is built with the party id already held in properties. The new id
            // is written into properties only afterwards, so the driver sees the earlier value.
            txDriverStream = new TXDriverStreamManager(RTPStreamManager.instance().getApplicationId(),
                    this.confId,
                    properties.getPartyID()
                    );
            txDriverStream.createDriverStream(properties.getSize(),
                    properties.getAddress().getHostAddress(),
                    properties.getPort(),
                    PromptPlayer.DRIVER_BUFFER_SIZE,
                    PromptPlayer.LOW_WATER_MARK,
                    DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION,
                    properties.getPayload()
                    ); //need tuning, maybe use getRxAdaptationDelay()
            // The DTMF payload type is set only after createDriverStream has succeeded.
            txDriverStream.setDTMFPayload(DTMF_PAYLOAD);

        } catch (DriverException e) {
            throw new ChannelExecutionException("MediaManagerImpl.createStream. fail to new TXDriverStreamManager", e);
        }

        // set the party id on the properties
        properties.setPartyID(id);
        //make a local copy, so that the file player does not overwrite it.
        RTPProperties.Output outProp = new RTPPropertiesImpl.Output(properties.getPayload(), properties);

        CMTRTPOutputStream ret = new CMTRTPOutputStream(outProp, txDriverStream, this.mediaChannel.getLog());

        return ret;
    }

    protected RTPInputStream createStream(RTPProperties.Input properties, int id)
            throws ApplicationException {
        RXDriverStreamManager rxDriverStream = null;

        // create driverstream
        try {
            // Unlike the TX path, the RX driver stream receives the newly drawn id directly.
            rxDriverStream =
                    new RXDriverStreamManager(RTPStreamManager.instance().getApplicationId(),
                    this.confId,
                    id);
        } catch (DriverException e) {
            throw new ChannelExecutionException("MediaManagerImpl.createStream. fail to new RXDriverStreamManager", e);
        }

        // Default the packet size to 20 when not set
        int packetSize = properties.getSize();
        // A size of 0 is replaced by DEFAULT_MILL_PACKET_SIZE, and the replacement value, not 0,
        // goes into the new properties.
        if (packetSize == 0) {
            packetSize = DriverStreamManager.DEFAULT_MILL_PACKET_SIZE;
        }

        int pickport = 0;
        // set up the local address, dropping any IPv6 scope id
        String hostString = properties.getAddress().getHostAddress();
        // An address such as fe80::1%eth0 is cut at the percent sign, leaving fe80::1. Because the
        // test is greater than 0, a percent sign in the first position leaves the string
        // unchanged.
        if (hostString.indexOf("%") > 0) {
            rxDriverStream.setLocalAddress((hostString.substring(0, hostString.indexOf("%"))));
        } else {
            rxDriverStream.setLocalAddress(hostString);
        }
        if (this.mediaChannel.getLog().isEnabled(Log.XDEBUG)) {
            this.mediaChannel.getLog().debug(Log.XDEBUG, " Media Manager Impl IPv6 Address being set here :" + rxDriverStream.getLocalAddress());
        }

        try {
            // Port 0 lets the driver choose the port. The chosen port is stored in the returned
            // stream's properties, so callers read it back with getPort. The audio type is taken
            // from the recorder's own RX driver stream.
            pickport = rxDriverStream.createDriverStream(packetSize,
                    0, // let the driver pick the port
                    DriverStreamManager.MAX_DRIVER_BUFFER_SIZE,
                    DriverStreamManager.DEFAULT_LOW_WATER_MARK,
                    DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION,
                    this.rtpRecorder.getRxDriverStreamManager().getAudioType()
                    );
        } catch (Exception e) {
            throw new ChannelExecutionException("MediaManagerImpl.createSrteam fail to createDriverStream ", e);
        }

        if (this.mediaChannel.getLog().isEnabled(Log.XDEBUG)) {
            this.mediaChannel.getLog().debug(Log.XDEBUG, " Media managet Impl: pickPort = " + pickport + " Address = " + properties.getAddress().getHostAddress());
        }
        // Builds new properties holding the picked port and the adjusted size, and leaves the
        // caller's properties object unedited.
        RTPProperties.Input inProp = new RTPPropertiesImpl.Input(properties.getAddress(),
                pickport,
                properties.getPayload(),
                properties.getBitRate(),
                packetSize,
                properties.getEchoCancellation()
                );
        inProp.setPartyID(id);

        CMTRTPInputStream ret = new CMTRTPInputStream(inProp, rxDriverStream, this.mediaChannel.getLog());

        return ret;
    }

    /**
     *@return the partyID for new transfer party.
     */
    public synchronized int getNextPartyID() {
        // Post-increment under the instance lock: each caller gets the current value and the next
        // caller gets one more, so this manager never hands the same id to two callers.
        return partyID++;
    }
}
