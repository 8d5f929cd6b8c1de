/* Stand-in for the outside SIP UA library (com.cisco.jasmin): the provider. It runs a jain-sip stack
 * on the configured local address (UDP and TCP), keeps the registered lines and the calls, and
 * delivers all events to the listeners on one event thread, in order. */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.Call;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.ProviderListener;
import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.events.*;
import com.cisco.jasmin.impl.ds.config.Configuration;
import com.cisco.jasmin.impl.ds.log.Log;
import com.cisco.jasmin.impl.ds.log.StackLog;
import com.cisco.jasmin.mrcp.ping.SipPingRespIntf;

import javax.sip.*;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.*;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ProviderImpl implements Provider, SipListener {
    private static final Random random = new Random();
    final Configuration config;
    private final String name;
    private final ExecutorService events;
    private final List<ProviderListener> listeners = new CopyOnWriteArrayList<ProviderListener>();
    private final Map<String, AbstractLine> lines = new ConcurrentHashMap<String, AbstractLine>();
    final Map<String, CallImpl> calls = new ConcurrentHashMap<String, CallImpl>();
    private SipStack stack;
    SipProvider sip;
    AddressFactory af;
    HeaderFactory hf;
    MessageFactory mf;
    private volatile boolean inService, overloaded, shuttingDown, ringing = true;
    private volatile int codec, outCause;

    public ProviderImpl(Properties props) {
        config = new Configuration(props);
        name = "jasmin@" + config.getLocalHost() + ":" + config.getLocalPort();
        events = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, name + "-events"); t.setDaemon(true); return t; }
        });
        fire(new Runnable() { public void run() { start(); } });
    }

    private void start() {
        try {
            SipFactory f = SipFactory.getInstance();
            f.setPathName("gov.nist");
            Properties p = new Properties();
            p.setProperty("javax.sip.STACK_NAME", name);
            p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
            stack = f.createSipStack(p);
            af = f.createAddressFactory();
            hf = f.createHeaderFactory();
            mf = f.createMessageFactory();
            sip = stack.createSipProvider(stack.createListeningPoint(config.getLocalHost(), config.getLocalPort(), "udp"));
            sip.addListeningPoint(stack.createListeningPoint(config.getLocalHost(), config.getLocalPort(), "tcp"));
            sip.addSipListener(this);
            stack.start();
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: SIP stack failed on " + name, e);
            ProviderManager.remove(this);
            outCause = ProviderOutOfServiceEvent.Cause.STACK_FAILURE;
            for (ProviderListener l : listeners) l.onProviderOutOfService(new ProviderOutOfServiceEvent(this, outCause));
            return;
        }
        inService = true;
        Log.write(Log.DEBUG, "jasmin: provider " + name + " in service", null);
        for (ProviderListener l : listeners) l.onProviderInService(new ProviderInServiceEvent(this));
        for (AbstractLine line : lines.values()) register(line, config.getRegisterExpires());
    }

    /** The provider used for OPTIONS pings: its own stack on a free local port. */
    public static ProviderImpl getPingProvider() {
        Properties p = new Properties();
        p.setProperty(Configuration.PREFIX + "localPort", "0");
        p.setProperty(Configuration.PREFIX + "localHost", System.getProperty("jasmin.ping.host", "127.0.0.1"));
        try {
            ProviderImpl prov = (ProviderImpl) ProviderManager.getProvider(Configuration.PROVIDER_CLASS_NAME, p);
            for (int i = 0; i < 50 && !prov.inService; i++) Thread.sleep(100);
            return prov.inService ? prov : null;
        } catch (Exception e) {
            return null;
        }
    }

    void fire(Runnable r) {
        try {
            events.execute(r);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // shut down: events are dropped
        }
    }

    public String getName() { return name; }

    /** A listener added later is told at once (on the event thread) that the provider is in service, or out of service after a failed start. */
    public void addListener(final ProviderListener l) {
        fire(new Runnable() { public void run() {
            if (listeners.contains(l)) return;
            listeners.add(l);
            if (inService) l.onProviderInService(new ProviderInServiceEvent(ProviderImpl.this));
            else if (outCause != 0) l.onProviderOutOfService(new ProviderOutOfServiceEvent(ProviderImpl.this, outCause));
        } });
    }

    public void removeListener(ProviderListener l) { listeners.remove(l); }

    public Configuration getConfiguration() { return config; }

    /** Makes a line for the DN; with a call server configured it is registered there (REGISTER). */
    public void register(String dn) {
        AbstractLine line = lines.get(dn);
        if (line == null) {
            line = new AbstractLine(this, dn);
            lines.put(dn, line);
            if (inService) register(line, config.getRegisterExpires());
        }
    }

    public void unregister(String dn) {
        AbstractLine line = lines.remove(dn);
        if (line == null) return;
        if (inService && config.getProxyHost() != null) register(line, 0);
        line.setInService(false, LineOutOfServiceEvent.UNREGISTERED);
    }

    private void register(AbstractLine line, int expires) {
        if (config.getProxyHost() == null) {
            line.setInService(true, 0);
            return;
        }
        try {
            Request r = newRequest(Request.REGISTER, null, config.getProxyHost(), config.getProxyPort(), line.getDN(), line.getDN(), null);
            r.addHeader(hf.createExpiresHeader(expires));
            send(r, expires == 0 ? null : line);
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: REGISTER of " + line.getDN() + " failed", e);
            line.setInService(false, LineOutOfServiceEvent.NETWORK_ERROR);
        }
    }

    /** In monitor mode (mode 0: the lines of a call server) a line is made on first request. */
    public Line getLine(String dn) {
        if (dn != null && !lines.containsKey(dn) && config.getInt("mode", 1) == 0) register(dn);
        return dn == null ? null : lines.get(dn);
    }

    AbstractLine lineFor(String dn) {
        AbstractLine l = dn == null ? null : lines.get(dn);
        return l != null ? l : new AbstractLine(this, dn == null ? "anonymous" : dn);
    }

    public Call createCall() { return new CallImpl(this, Call.TYPE_DIRECT, null); }

    public Call getCall(String globalCallId) { return globalCallId == null ? null : calls.get(globalCallId); }

    public Call getCall(int localSequentialNumber) {
        for (CallImpl c : calls.values()) if (c.getCallId().getLocalSequentialNumber() == localSequentialNumber) return c;
        return null;
    }

    public Call[] getActiveCalls() { return calls.values().toArray(new Call[0]); }

    /** While overloaded or shutting down, new calls are refused with 503. */
    public void setOverloadState(boolean o) { overloaded = o; }
    public void setRingingEnabled(boolean r) { ringing = r; }
    boolean isRingingEnabled() { return ringing; }
    public void setConfiguredCodec(int c) { codec = c; }
    public int getConfiguredCodec() { return codec; }
    public void setShutdownInprogress(boolean s) { shuttingDown = s; }

    public void shutdown() {
        ProviderManager.remove(this);
        boolean was = inService;
        inService = false;
        for (AbstractLine line : lines.values()) {
            if (was && config.getProxyHost() != null) register(line, 0);
            line.setInService(false, LineOutOfServiceEvent.PROVIDER_DOWN);
        }
        for (CallImpl c : calls.values()) c.disconnect(null, 301, null);
        for (final ProviderListener l : listeners) fire(new Runnable() { public void run() { l.onProviderShutdown(new ProviderShutdownEvent(ProviderImpl.this)); } });
        fire(new Runnable() { public void run() {
            if (stack != null) stack.stop();
            events.shutdown();
        } });
    }

    /** Sends OPTIONS to host:port; the callback gets true for a 2xx answer. */
    public boolean sendOptions(String host, int port, String body, SipPingRespIntf cb) {
        if (!inService) return false;
        try {
            Request r = newRequest(Request.OPTIONS, null, host, port, config.getUserAgent(), null, null);
            if (body != null) r.setContent(body, hf.createContentTypeHeader("text", "plain"));
            send(r, cb);
            return true;
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: OPTIONS to " + host + ":" + port + " failed", e);
            return false;
        }
    }

    // ---- SIP messages

    static String tag() { return Integer.toHexString(random.nextInt() & 0x7fffffff); }

    String newCallId() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "@" + config.getLocalHost(); }

    SipURI uri(String user, String host, int port) throws Exception {
        SipURI u = af.createSipURI(user, host);
        u.setPort(port);
        if ("tcp".equals(config.getTransport())) u.setTransportParam("tcp");
        return u;
    }

    Address contact(String user) throws Exception { return af.createAddress(uri(user, config.getLocalHost(), config.getLocalPort())); }

    /** An out-of-dialog request to sip:toUser@host:port (no user part when toUser is null). */
    Request newRequest(String method, String toUser, String host, int port, String fromUser, String toDisplayUser, String callId) throws Exception {
        SipURI target = uri(toUser, host, port);
        FromHeader from = hf.createFromHeader(af.createAddress(af.createSipURI(fromUser, config.getLocalHost() + ":" + config.getLocalPort())), tag());
        ToHeader to = hf.createToHeader(af.createAddress(af.createSipURI(toDisplayUser, host + ":" + port)), null);
        List<ViaHeader> via = new ArrayList<ViaHeader>();
        via.add(hf.createViaHeader(config.getLocalHost(), config.getLocalPort(), config.getTransport(), null));
        Request r = mf.createRequest(target, method, callId == null ? sip.getNewCallId() : hf.createCallIdHeader(callId),
            hf.createCSeqHeader(1L, method), from, to, via, hf.createMaxForwardsHeader(70));
        r.addHeader(hf.createContactHeader(contact(fromUser)));
        r.addHeader(hf.createUserAgentHeader(Collections.singletonList(config.getUserAgent())));
        return r;
    }

    ClientTransaction send(Request r, Object appData) throws Exception {
        ClientTransaction ct = sip.getNewClientTransaction(r);
        ct.setApplicationData(appData);
        StackLog.write(8, "jasmin sends:\n" + r);
        ct.sendRequest();
        return ct;
    }

    void respond(ServerTransaction st, Request r, int code, String toTag, String contactUser) {
        try {
            Response resp = mf.createResponse(code, r);
            ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
            if (toTag != null && to.getTag() == null && code > 100) to.setTag(toTag);
            if (contactUser != null) resp.addHeader(hf.createContactHeader(contact(contactUser)));
            StackLog.write(8, "jasmin sends:\n" + resp);
            st.sendResponse(resp);
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: cannot answer " + r.getMethod() + " with " + code, e);
        }
    }

    public void processRequest(RequestEvent ev) {
        Request r = ev.getRequest();
        String method = r.getMethod();
        StackLog.write(8, "jasmin received:\n" + r);
        CallImpl call = calls.get(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());
        try {
            if (method.equals(Request.ACK)) {
                if (call != null) call.ackReceived();
                return;
            }
            ServerTransaction st = ev.getServerTransaction() != null ? ev.getServerTransaction() : sip.getNewServerTransaction(r);
            if (method.equals(Request.INVITE) && call == null) {
                String dn = ((SipURI) r.getRequestURI()).getUser();
                AbstractLine line = dn == null ? null : lines.get(dn);
                if (line == null) respond(st, r, Response.NOT_FOUND, tag(), null);
                else if (overloaded || shuttingDown || !inService) respond(st, r, Response.SERVICE_UNAVAILABLE, tag(), null);
                else {
                    respond(st, r, Response.TRYING, null, null);
                    new CallImpl(this, st, r, line);
                }
            } else if (method.equals(Request.OPTIONS)) {
                respond(st, r, Response.OK, tag(), null);
            } else if (call == null) {
                respond(st, r, method.equals(Request.CANCEL) ? Response.OK : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, null, null);
            } else {
                call.request(st, r);
            }
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: cannot handle " + method, e);
        }
    }

    public void processResponse(ResponseEvent ev) {
        Response resp = ev.getResponse();
        StackLog.write(8, "jasmin received:\n" + resp);
        ClientTransaction ct = ev.getClientTransaction();
        Object app = ct == null ? null : ct.getApplicationData();
        int code = resp.getStatusCode();
        if (app instanceof CallImpl) {
            ((CallImpl) app).response(ct, resp);
        } else if (app instanceof AbstractLine && code >= 200) {
            ((AbstractLine) app).setInService(code < 300 && inService, LineOutOfServiceEvent.REJECTED);
        } else if (app instanceof SipPingRespIntf && code >= 200) {
            ((SipPingRespIntf) app).onPingResponse(code < 300, code + " " + resp.getReasonPhrase());
        }
    }

    public void processTimeout(TimeoutEvent ev) {
        ClientTransaction ct = ev.getClientTransaction();
        Object app = ct == null ? null : ct.getApplicationData();
        if (app instanceof CallImpl) ((CallImpl) app).timeout(ct);
        else if (app instanceof AbstractLine) ((AbstractLine) app).setInService(false, LineOutOfServiceEvent.TIMEOUT);
        else if (app instanceof SipPingRespIntf) ((SipPingRespIntf) app).onPingResponse(false, "timeout");
    }

    public void processIOException(IOExceptionEvent ev) {
        Log.write(Log.DEBUG, "jasmin: I/O error to " + ev.getHost() + ":" + ev.getPort(), null);
    }

    public void processTransactionTerminated(TransactionTerminatedEvent ev) {}

    public void processDialogTerminated(DialogTerminatedEvent ev) {}

    public String toString() { return "ProviderImpl[" + name + "]"; }
}
