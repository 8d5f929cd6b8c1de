/*
 * Keeps the source properties and closed flag of one received RTP stream, passing each change
 * through a synchronized public method to an abstract hook that a subclass implements.
 */
package com.cisco.dialog;

/**
 * An RTP stream received on this host, as its source properties; subclasses do the media work.
 */
public abstract class RTPInputStream {

    private RTPProperties.Input source;
    private boolean closed;

    protected RTPInputStream(RTPProperties.Input source) {
        this.source = source;
    }

    public RTPProperties.Input getSource() {
        return source;
    }

    public RTPProperties.Input getProperties() {
        return source;
    }

    public synchronized void setSource(RTPProperties.Input properties) {
        // The hook runs first, so if it throws, source keeps the old properties.
        setSource0(properties);
        source = properties;
    }

    public synchronized void stopSource() {
        stopSource0();
    }

    public synchronized void close() {
        // Repeated calls return here, so close0 runs at most once.
        if (closed) return;
        closed = true;
        close0();
    }

    protected abstract void setSource0(RTPProperties.Input properties);

    protected abstract void stopSource0();

    protected abstract void close0();

    public String paramString() {
        return "source=" + source + (closed ? ",closed" : "");
    }
}
