/* Stand-in for the outside SIP UA library (com.cisco.jasmin): a line (a DN), either registered on
 * this provider or standing for the far party of a call. */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.LineListener;
import com.cisco.jasmin.MediaTerminal;
import com.cisco.jasmin.events.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbstractLine implements Line {
    final ProviderImpl provider;
    private final String dn;
    final List<CallListener> callListeners = new CopyOnWriteArrayList<CallListener>();
    private final List<LineListener> lineListeners = new CopyOnWriteArrayList<LineListener>();
    private volatile boolean inService;
    private int calls;

    AbstractLine(ProviderImpl provider, String dn) { this.provider = provider; this.dn = dn; }

    public String getDN() { return dn; }
    public void addCallListener(CallListener l) { if (!callListeners.contains(l)) callListeners.add(l); }
    public void removeCallListener(CallListener l) { callListeners.remove(l); }

    /** A listener added to a line in service is told so at once. */
    public void addLineListener(final LineListener l) {
        if (lineListeners.contains(l)) return;
        lineListeners.add(l);
        if (inService) provider.fire(new Runnable() { public void run() { l.onLineInService(new LineInServiceEvent(AbstractLine.this, "REGISTERED")); } });
    }

    public void removeLineListener(LineListener l) { lineListeners.remove(l); }

    public MediaTerminal createMediaTerminal() { return new MediaTerminalImpl(provider.config.getLocalHost()); }

    void setInService(final boolean in, final int cause) {
        if (in == inService) return;
        inService = in;
        for (final LineListener l : lineListeners) provider.fire(new Runnable() { public void run() {
            if (in) l.onLineInService(new LineInServiceEvent(AbstractLine.this, "REGISTERED"));
            else l.onLineOutOfService(new LineOutOfServiceEvent(AbstractLine.this, cause));
        } });
    }

    /** Counts the line's calls: the first makes it in use, the last to end makes it idle. */
    void callCount(int delta) {
        final boolean inUse, idle;
        synchronized (this) {
            calls += delta;
            inUse = delta > 0 && calls == 1;
            idle = delta < 0 && calls == 0;
        }
        if (inUse || idle) for (final LineListener l : lineListeners) provider.fire(new Runnable() { public void run() {
            if (inUse) l.onLineInUse(new LineInUseEvent(AbstractLine.this, "CALL"));
            else l.onLineIdle(new LineIdleEvent(AbstractLine.this, "NO_CALLS"));
        } });
    }

    public String toString() { return "Line[" + dn + "]"; }
}
