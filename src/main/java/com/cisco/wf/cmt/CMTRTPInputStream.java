package com.cisco.wf.cmt;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.log.Log;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.RXDriverStreamManager;

/**
 * RTP input stream talking to SIP TU using RTP protocol. This class handles
 * media stream impl while RTPInputStream handles RTP protocol.
 */
public class CMTRTPInputStream extends RTPInputStream {
    /* Local copy of RXDriverStreamManager */
    private RXDriverStreamManager driverStream = null;
    /* Local copy of Prop */
    private RTPProperties.Input privatePropCopy = null;
    /* reference back to mediamanager */
    private MediaManager mediaMgr = null;
    /** Log channel */
    protected Log traceLog = null;

    /**
     * Creates RTP input stream wrapper.
     *
     * @param prop stream properties
     * @param stream RXStrea Manager
     * @param l logger
     */
    public CMTRTPInputStream(RTPProperties.Input prop, RXDriverStreamManager stream, Log l)
            throws ApplicationException {
        // The base class is built from prop before the null checks run, so a null stream or log
        // still throws only after super has seen prop.
        super(prop);
        // make a local copy
        this.privatePropCopy = prop;
        // A null driver stream or log is rejected with NullPointerException rather than
        // ApplicationException.
        if (stream == null) {
            throw new NullPointerException("CMTRTPInputStream constructor exception, rxdrivermanager is null");
        }
        this.driverStream = stream;
        if (l == null) {
            throw new NullPointerException("CMTRTPInputStream constructor exception, log is null");
        }
        traceLog = l;
    }

    public int getPort() {
        return getSource().getPort();
    }

    public int getRTCPPort() {
        // RTCP sits on the port one above RTP; a source on 16384 reports 16385.
        return getSource().getPort() + 1;
    }

    /**
     * Sets trace log.
     *
     * @param log new log
     */
    public void setLog(Log log) {
        traceLog = log;
    }

    /**
     * Sets new RTP source.
     *
     * @param properties new RTP source
     */
    protected void setSource0(RTPProperties.Input properties) {
        synchronized (this) {
            // When port and packet size match the current copy, the driver stream is left as it is
            // and nothing is recreated.
            if ((privatePropCopy.getPort() == properties.getPort())
                    && (privatePropCopy.getSize() == properties.getSize())) {
                return;
            }
            int localport = properties.getPort();
            int pickport = 0;
            // if negative then assume unsigned value
            if (localport < 0) {
                // Keeps the low 16 bits so a port held as a signed short lands in 0..65535; -1
                // becomes 65535 and -32768 becomes 32768.
                localport = localport & 0x0FFFF;
            }
            try {
                // The driver may bind a port other than the one asked for, and the returned port
                // is the one in use.
                pickport = driverStream.createDriverStream(properties.getSize(), localport,
                        DriverStreamManager.MAX_DRIVER_BUFFER_SIZE, DriverStreamManager.DEFAULT_LOW_WATER_MARK, DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION, driverStream.getAudioType());
            } catch (Exception e) {
                // On failure the error is only logged and the current source stays as it was; no
                // exception reaches the caller.
                traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{e});
                return;
            }
            // check if port is the same as the port we
            // want to use we are done.
            if (localport != pickport) {
                RTPProperties.Input inProp = new RTPPropertiesImpl.Input(properties.getAddress(), pickport, properties.getPayload(), properties.getBitRate(),
                        properties.getSize(), properties.getEchoCancellation()); // need to set the size
                // The stored copy and the base source both take the driver-picked port, so getPort
                // and getProperties report the bound port.
                privatePropCopy = inProp;
                setSource(inProp);
            } else {
                privatePropCopy = properties;
            }
        }
    }

    protected void stopSource0() {
        synchronized (this) {
            try {
                // Stopping only mutes; the driver stream stays allocated until close0.
                driverStream.mute(true);
            } catch (Exception e) {
                traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{e});
            }
        }
    }

    protected void close0() {
        synchronized (this) {
            try {
                // close0 may run more than once; once the reference is cleared, later calls return
                // at once.
                if (driverStream == null) {
                    return; // cant do anything
                }
                driverStream.endStreaming(); // release client from using rx stream
                // Cleared only after endStreaming returns; if it throws, the reference is kept and
                // the error logged.
                driverStream = null;
            } catch (Exception e) {
                traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{e});
            }
        }
    }

    /**
     * Returns string representation of this class.
     *
     * @return string representation of this class.
     */
    @Override
    public String toString() {
        return "CMTRTPInputStream[" + paramString() + "]";
    }

    /**
     * Returns string representation of this class parameters.
     *
     * @return string representation of this class parameters.
     */
    @Override
    public String paramString() {
        if (driverStream == null) {
            return super.paramString() + ",src= [rxDriverStream null]";
        }
        return super.paramString()
                + ",src= [rxDriverStream confId=" + driverStream.getConfId()
                + " partyId=" + driverStream.getPartyId()
                + "]";
    }

    /**
     * Returns the Property object used to create the RTPInputStream.
     */
    public synchronized RTPProperties.Input getProperties() {
        return privatePropCopy;
    }

    /**
     * Set the Property object used to create the RTPInputStream.
     */
    public synchronized void setProperties(RTPProperties.Input privatePropCopy) {
        this.privatePropCopy = privatePropCopy;
    }
}
