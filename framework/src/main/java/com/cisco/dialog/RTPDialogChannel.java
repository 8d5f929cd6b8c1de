package com.cisco.dialog;

import com.cisco.app.ApplicationException;

/**
 * A dialog channel whose media is RTP: it keeps the local source (where this host receives the
 * caller's audio), the local destination (where it sends audio to), and, for speech recognition,
 * the local source of the audio going to the MRCP server. Call control reaches the media
 * operations through its Controller.
 */
public abstract class RTPDialogChannel extends DialogChannel {

    private RTPProperties.Input localSource;
    private RTPProperties.Output localDestination;
    private RTPProperties.Input mrcpLocalSource;
    private RTPProperties.Input source;
    private RTPProperties.Output destination;
    private final Controller controller = new Controller();
    /** Set by call control when the far end hung up during a ringtone call. */
    private volatile boolean remoteDisconnect;

    protected RTPDialogChannel() {
        this("RTPDialogChannel", 0);
    }

    protected RTPDialogChannel(int id) {
        this("RTPDialogChannel", id);
    }

    protected RTPDialogChannel(String type, int id) {
        super(type, id);
    }

    /** What call control calls to connect and disconnect the channel's media. */
    public class Controller {
        public void setSource(RTPProperties.Input p) { RTPDialogChannel.this.setSource(p); }

        public void setDestination(RTPProperties.Output p) { RTPDialogChannel.this.setDestination(p); }

        public void stopSource() { RTPDialogChannel.this.stopSource(); }

        public void muteDestination() { RTPDialogChannel.this.muteDestination(); }

        public void setRemoteDisconnect() { remoteDisconnect = true; }

        public RTPProperties.Input getSource() { return source; }

        public RTPProperties.Output getDestination() { return destination; }

        public RTPInputStream createStream(RTPProperties.Input p) throws ApplicationException {
            return RTPDialogChannel.this.createStream(p);
        }

        public RTPOutputStream createTXStream(RTPProperties.Output p) throws ApplicationException {
            return RTPDialogChannel.this.createTXStream(p);
        }
    }

    public Controller getController() {
        return controller;
    }

    /** The caller's audio comes from properties. */
    protected void setSource(RTPProperties.Input properties) {
        source = properties;
    }

    /** Audio for the caller goes to properties. */
    protected void setDestination(RTPProperties.Output properties) {
        destination = properties;
    }

    protected void stopSource() {
        source = null;
    }

    protected void muteDestination() {
        destination = null;
    }

    protected RTPInputStream createStream(RTPProperties.Input properties) throws ApplicationException {
        throw new ApplicationException("no RTP input stream on " + this);
    }

    protected RTPOutputStream createTXStream(RTPProperties.Output properties) throws ApplicationException {
        throw new ApplicationException("no RTP output stream on " + this);
    }

    /**
     * Unless set already, the local source and destination take the system's first RTP payload
     * (RTPPort), on this host, any port.
     */
    protected void init() {
        super.init();
        try {
            int payload = RTPPort.getRTPPayload()[0];
            if (localSource == null) localSource = new RTPPropertiesImpl.Input(payload);
            if (localDestination == null) {
                RTPProperties.Input in = new RTPPropertiesImpl.Input(payload);
                localDestination = new RTPPropertiesImpl.Output(in.getAddress(), 0, payload, in.getBitRate(), in.getSize(), null, null);
            }
        } catch (java.net.UnknownHostException e) {
            // left unset: this host has no address
        }
    }

    public RTPProperties.Input getLocalSource() {
        return localSource;
    }

    protected void setLocalSource(RTPProperties.Input p) {
        localSource = p;
    }

    public RTPProperties.Output getLocalDestination() {
        return localDestination;
    }

    protected void setLocalDestination(RTPProperties.Output p) {
        localDestination = p;
    }

    /** Where this host receives the audio it forwards to the MRCP speech server. */
    public RTPProperties.Input getMrcpLocalSource() {
        return mrcpLocalSource;
    }

    protected void setMrcpLocalSource(RTPProperties.Input p) {
        mrcpLocalSource = p;
    }
}
