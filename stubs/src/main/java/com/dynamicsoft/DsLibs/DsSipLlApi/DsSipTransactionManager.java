/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: the transaction manager. It runs one jain-sip stack, sends
 * requests for the dialog layer and routes what arrives: responses to the handler of their
 * transaction, in-dialog requests to the handler of their dialog (by Call-ID), a new INVITE or
 * REFER to the application's handler. Events are handled on one thread, in order. */
package com.dynamicsoft.DsLibs.DsSipLlApi;

import com.dynamicsoft.DsLibs.DsSipObject.DsSipMessage;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipRequest;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipResponse;
import com.dynamicsoft.DsLibs.DsUtil.DsConfigManager;
import com.dynamicsoft.DsLibs.DsUtil.DsException;
import org.apache.log4j.Logger;

import javax.sip.*;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DsSipTransactionManager implements SipListener {
    /** Gets the responses and time-outs of a client transaction. */
    public interface Handler {
        void response(Response response, ClientTransaction ct);
        void timeout(ClientTransaction ct);
    }

    /** Gets the requests of a dialog (st is null for ACK). */
    public interface DialogHandler {
        void request(Request request, ServerTransaction st);
    }

    /** Gets a new INVITE or REFER outside any dialog. */
    public interface NewRequestHandler {
        void request(DsSipServerTransaction st);
    }

    static final Logger log = Logger.getLogger("com.dynamicsoft.DsLibs.DsSipLlApi");
    private static volatile DsSipTransactionManager instance;
    private final SipStack stack;
    private final DsSipTransportLayer transportLayer;
    private final Map<String, DialogHandler> dialogs = new ConcurrentHashMap<String, DialogHandler>();
    private final Map<String, NewRequestHandler> newRequests = new ConcurrentHashMap<String, NewRequestHandler>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DsSip-events");
        t.setDaemon(true);
        return t;
    });
    SipProvider provider;

    public DsSipTransactionManager() throws DsException {
        try {
            Properties p = new Properties();
            p.setProperty("javax.sip.STACK_NAME", "DsSip-" + System.identityHashCode(this));
            p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
            SipFactory f = SipFactory.getInstance();
            f.setPathName("gov.nist");
            stack = f.createSipStack(p);
        } catch (PeerUnavailableException e) {
            throw new DsException("cannot create the SIP stack", e);
        }
        transportLayer = new DsSipTransportLayer(this, stack);
        instance = this;
    }

    public static DsSipTransactionManager getInstance() { return instance; }
    public static DsSipTransportLayer getTransportLayer() { return instance.transportLayer; }

    /** Where a new INVITE or REFER (by method) goes. */
    public void setNewRequestHandler(String method, NewRequestHandler h) { newRequests.put(method, h); }
    public void addDialog(String callId, DialogHandler h) { dialogs.put(callId, h); }
    public void removeDialog(String callId) { dialogs.remove(callId); }

    /** Sends an out-of-dialog request from the listening point of its transport. */
    public ClientTransaction send(DsSipRequest r, Handler h) throws DsException {
        if (provider == null) throw new DsException("the stack listens on no port");
        try {
            Request req = r.getRequest();
            String transport = ((SipURI) req.getRequestURI()).getTransportParam();
            ListeningPoint lp = provider.getListeningPoint(transport == null ? "udp" : transport);
            if (lp == null) lp = provider.getListeningPoints()[0];
            if (!req.getMethod().equals(Request.CANCEL)) {
                req.removeHeader(ViaHeader.NAME);
                req.addHeader(DsSipMessage.HF.createViaHeader(lp.getIPAddress(), lp.getPort(), lp.getTransport(), null));
            }
            ClientTransaction ct = provider.getNewClientTransaction(req);
            Integer t1 = DsConfigManager.getTimerValue((byte) 0);
            if (t1 != null) ct.setRetransmitTimer(t1);
            ct.setApplicationData(h);
            log.debug("DsSip sends:\n" + req);
            ct.sendRequest();
            return ct;
        } catch (Exception e) {
            throw new DsException("cannot send " + r.getRequest().getMethod(), e);
        }
    }

    /** Sends a request in a jain-sip dialog. */
    public ClientTransaction send(Dialog d, DsSipRequest r, Handler h) throws DsException {
        try {
            ClientTransaction ct = provider.getNewClientTransaction(r.getRequest());
            ct.setApplicationData(h);
            log.debug("DsSip sends:\n" + r);
            d.sendRequest(ct);
            return ct;
        } catch (Exception e) {
            throw new DsException("cannot send " + r.getRequest().getMethod(), e);
        }
    }

    public void processRequest(final RequestEvent ev) { events.execute(() -> request(ev)); }

    private void request(RequestEvent ev) {
        Request r = ev.getRequest();
        log.debug("DsSip received:\n" + r);
        DialogHandler d = dialogs.get(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());
        try {
            if (r.getMethod().equals(Request.ACK)) {
                if (d != null) d.request(r, null);
                return;
            }
            ServerTransaction st = ev.getServerTransaction() != null ? ev.getServerTransaction() : provider.getNewServerTransaction(r);
            NewRequestHandler n = newRequests.get(r.getMethod());
            if (d != null) d.request(r, st);
            else if (n != null) n.request(new DsSipServerTransaction(st, DsSipRequest.wrap(r)));
            else st.sendResponse(new DsSipResponse(r.getMethod().equals(Request.OPTIONS) ? 200 : 481, DsSipRequest.wrap(r), null, null).getResponse());
        } catch (Exception e) {
            log.warn("DsSip cannot handle " + r.getMethod(), e);
        }
    }

    public void processResponse(final ResponseEvent ev) {
        events.execute(() -> {
            log.debug("DsSip received:\n" + ev.getResponse());
            ClientTransaction ct = ev.getClientTransaction();
            if (ct != null && ct.getApplicationData() instanceof Handler) ((Handler) ct.getApplicationData()).response(ev.getResponse(), ct);
        });
    }

    public void processTimeout(final TimeoutEvent ev) {
        events.execute(() -> {
            ClientTransaction ct = ev.getClientTransaction();
            if (ct != null && ct.getApplicationData() instanceof Handler) ((Handler) ct.getApplicationData()).timeout(ct);
        });
    }

    public void processIOException(IOExceptionEvent ev) { log.warn("DsSip I/O error to " + ev.getHost() + ":" + ev.getPort()); }
    public void processTransactionTerminated(TransactionTerminatedEvent ev) {}
    public void processDialogTerminated(DialogTerminatedEvent ev) {}
}
