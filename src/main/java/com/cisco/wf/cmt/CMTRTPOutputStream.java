package com.cisco.wf.cmt;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.log.Log;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.TXDriverStreamManager;

/**
 * RTP output stream talking to SIP TU using RTP protocol. This class handles
 * media stream impl while RTPOutputStream handles RTP protocol.
 */
public class CMTRTPOutputStream extends RTPOutputStream {
    /* Local copy of TXDriverStreamManager */
    private TXDriverStreamManager driverStream = null;
    /* Local copy of Prop */
    private RTPProperties.Output privatePropCopy = null;
    /** Log channel */
    protected Log traceLog = null;

    /**
     * Creates RTP output stream wrapper.
     *
     * @param prop stream properties
     * @param stream TX Streamer Manager
     * @param l logger
     */
    public CMTRTPOutputStream(RTPProperties.Output prop, TXDriverStreamManager stream, Log l)
            throws ApplicationException {
        // The base class is built from prop before the null checks, which throw
        // NullPointerException for a missing stream or log.
        super(prop);
        // make a local copy
        this.privatePropCopy = prop;
        if (stream == null) {
            throw new NullPointerException("CMTRTPOutputStream constructor exception, rxdrivermanager is null");
        }
        this.driverStream = stream;
        if (l == null) {
            throw new NullPointerException("CMTRTPOutputStream constructor exception, log is null");
        }
        traceLog = l;
    }

    public int getPort() {
        return getDestination().getPort();
    }

    public int getRTCPPort() {
        // RTCP uses the port one above the RTP destination; 20000 gives 20001.
        return getDestination().getPort() + 1;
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
     * Sets new RTP Dest; does nothing here.
     *
     * @param properties new RTP destination
     */
    protected void setDestination0(RTPProperties.Output properties) {
    }

    protected void stopDestination0() {
        try {
            // The lock covers only the mute call; a failure is logged and not passed on.
            synchronized (this) {
                driverStream.mute(true);
            }
        } catch (Exception e) {
            traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{e});
        }
    }

    protected void close0() {
        try {
            synchronized (this) {
                // Repeated closes are harmless; after the first success the reference is null and
                // this returns.
                if (driverStream == null) {
                    return; // cant do anything
                }
                driverStream.endStreaming(); // release client from using tx stream
                // Cleared only after endStreaming succeeds; if it throws, the reference stays and
                // the error is logged.
                driverStream = null;
            }
        } catch (Exception e) {
            traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{e});
        }
    }

    /**
     * Returns string representation of this class.
     *
     * @return string representation of this class.
     */
    @Override
    public String toString() {
        return "CMTRTPOutputStream[" + paramString() + "]";
    }

    /**
     * Returns string representation of this class parameters.
     *
     * @return string representation of this class parameters.
     */
    @Override
    public String paramString() {
        TXDriverStreamManager ds = driverStream;
        if (ds == null) {
            return super.paramString() + ",src= [txDriverStream closed]";
        }
        return super.paramString()
                + ",src= [txDriverStream confId=" + ds.getConfId()
                + " partyId=" + ds.getPartyId()
                + "]";
    }

    /**
     * Returns the Property object used to create the RTPOutputStream.
     */
    public RTPProperties.Output getProperties() {
        return privatePropCopy;
    }

    /**
     * Set the Property object used to create the RTPOutputStream.
     */
    public void setProperties(RTPProperties.Output privatePropCopy) {
        this.privatePropCopy = privatePropCopy;
    }

    /**
     * Injects a DTMF digit into the output stream.
     */
    public void injectDTMF(
            final int dtmf) {
        try {
            // A DriverException is logged and the digit is not sent; the caller gets no sign of
            // the failure.
            driverStream.insertDtmf(dtmf);
        } catch (DriverException de) {
            traceLog.log("MEDIA_MANAGER_ERROR", new Object[]{de});
        }
    }
}
