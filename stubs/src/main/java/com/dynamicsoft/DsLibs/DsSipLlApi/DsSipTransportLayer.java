/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the transport layer: the ports the stack listens on. */
package com.dynamicsoft.DsLibs.DsSipLlApi;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipTransportType;
import com.dynamicsoft.DsLibs.DsUtil.DsException;

import javax.sip.ListeningPoint;
import javax.sip.SipStack;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DsSipTransportLayer {
    private final DsSipTransactionManager tm;
    private final SipStack stack;
    private boolean started;

    DsSipTransportLayer(DsSipTransactionManager tm, SipStack stack) { this.tm = tm; this.stack = stack; }

    public synchronized void listenPort(int port, int transport, InetAddress host) throws DsException, IOException {
        try {
            ListeningPoint lp = stack.createListeningPoint(host.getHostAddress(), port, DsSipTransportType.getTypeAsString(transport));
            if (tm.provider == null) {
                tm.provider = stack.createSipProvider(lp);
                tm.provider.addSipListener(tm);
                if (!started) stack.start();
                started = true;
            } else {
                tm.provider.addListeningPoint(lp);
            }
        } catch (Exception e) {
            throw new IOException("cannot listen on " + host + ":" + port + "/" + DsSipTransportType.getTypeAsString(transport), e);
        }
    }

    /** Stops listening; false if there was no such listener. */
    public synchronized boolean removeListenPort(int port, int transport, InetAddress host, int unused) {
        ListeningPoint lp = tm.provider == null ? null : tm.provider.getListeningPoint(DsSipTransportType.getTypeAsString(transport));
        if (lp == null || lp.getPort() != port) return false;
        try {
            if (tm.provider.getListeningPoints().length == 1) {
                tm.provider.removeSipListener(tm);
                stack.deleteSipProvider(tm.provider);
                tm.provider = null;
            } else {
                tm.provider.removeListeningPoint(lp);
            }
            stack.deleteListeningPoint(lp);
            return true;
        } catch (Exception e) {
            DsSipTransactionManager.log.warn("cannot stop listening on " + host + ":" + port, e);
            return false;
        }
    }

    /** The address listened on for the transport, or null. */
    public synchronized InetSocketAddress findListenKeyForTransport(int transport) {
        ListeningPoint lp = tm.provider == null ? null : tm.provider.getListeningPoint(DsSipTransportType.getTypeAsString(transport));
        return lp == null ? null : new InetSocketAddress(lp.getIPAddress(), lp.getPort());
    }
}
