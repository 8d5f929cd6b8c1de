package com.cisco.dialog;

/**
 * An RTP stream sent from this host, as its destination properties; subclasses do the media work.
 */
public abstract class RTPOutputStream {

    private RTPProperties.Output destination;
    private boolean closed;

    protected RTPOutputStream(RTPProperties.Output destination) {
        this.destination = destination;
    }

    public RTPProperties.Output getDestination() {
        return destination;
    }

    public synchronized void setDestination(RTPProperties.Output properties) {
        setDestination0(properties);
        destination = properties;
    }

    public synchronized void stopDestination() {
        stopDestination0();
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        close0();
    }

    /** Sends a DTMF digit in the stream; streams that can't send digits refuse. */
    public void injectDTMF(int digit) {
        throw new UnsupportedOperationException("no DTMF sending on " + this);
    }

    protected abstract void setDestination0(RTPProperties.Output properties);

    protected abstract void stopDestination0();

    protected abstract void close0();

    public String paramString() {
        return "destination=" + destination + (closed ? ",closed" : "");
    }
}
