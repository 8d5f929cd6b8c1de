/* Stand-in for the outside SIP UA library (com.cisco.jasmin): a call, one SIP INVITE dialog between a
 * local line and a far party. Outgoing calls send INVITE; incoming INVITEs are offered to the
 * line's call listeners. Hold/unhold send re-INVITE, digits and facility messages INFO, transfer
 * REFER (progress from the NOTIFY sipfrag), disconnect BYE/CANCEL. */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.Call;
import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.MediaTerminal;
import com.cisco.jasmin.MediaTerminalListener;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.events.*;
import com.cisco.jasmin.impl.ds.log.Log;
import com.dynamicsoft.DsLibs.DsSipMime.DsMimeBody;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderInterface;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipHeaderList;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.TransactionState;
import javax.sip.address.SipURI;
import javax.sip.header.*;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CallImpl implements Call {
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final String BOUNDARY = "jasmin-part";
    /** Headers of the dialog and transport, not handed on as the call's own SIP headers. */
    private static final Set<String> STACK_HEADERS = new HashSet<String>(Arrays.asList("via", "from", "to", "call-id", "cseq",
        "contact", "max-forwards", "content-type", "content-length", "route", "record-route", "allow", "supported", "user-agent", "mime-version"));
    private static final int NORMAL = CallConnectionEvent.Cause.NORMAL;

    final ProviderImpl provider;
    private final int type;
    private final CallId callId;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<CallListener>();
    private final List<MediaTerminalListener> mtListeners = new CopyOnWriteArrayList<MediaTerminalListener>();
    private final List<ConnectionImpl> conns = new CopyOnWriteArrayList<ConnectionImpl>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final String localTag = ProviderImpl.tag();
    private volatile ConnectionImpl local, remote;
    private volatile int state = State.IDLE;
    private String uniqueId;
    private Dialog dialog;
    private ServerTransaction inviteTx;
    private Request invite;
    private ClientTransaction inviteCt;
    private String answerSdp;
    private long sdpVersion = 1;
    private Boolean pendingHold;
    private boolean answered, ended;
    private ConnectionImpl xferTarget;
    private int xferMode;
    private boolean xferDrop, xferDone;
    private DsSipHeaderList extraHeaders;
    private DsMimeBody extraBody;
    private Map<String, String> appData;

    /** An outgoing call: place() sends the INVITE. */
    public CallImpl(ProviderImpl provider, int type, CallListener listener) {
        this.provider = provider;
        this.type = type;
        this.callId = new CallId(provider.newCallId(), sequence.incrementAndGet());
        if (listener != null) listeners.add(listener);
    }

    /** An incoming INVITE to a registered line: offered to the line's call listeners. */
    CallImpl(ProviderImpl provider, ServerTransaction st, Request r, AbstractLine line) {
        this.provider = provider;
        this.callId = new CallId(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId(), sequence.incrementAndGet());
        this.inviteTx = st;
        this.invite = r;
        this.dialog = st.getDialog();
        for (ListIterator<?> it = r.getHeaderNames(); it.hasNext(); ) {
            String n = (String) it.next();
            Header h = r.getHeader(n);
            headers.put(n, h.toString().substring(h.toString().indexOf(':') + 1).trim());
        }
        type = header("Diversion") != null ? TYPE_REDIRECTED : header("Referred-By") != null ? TYPE_CONSULT : TYPE_DIRECT;
        remote = add(provider.lineFor(((SipURI) ((FromHeader) r.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser()),
            new MediaTerminalImpl(null), Connection.State.ACTIVE);
        remote.mt.update(sdp(r));
        local = add(line, new MediaTerminalImpl(provider.config.getLocalHost()), Connection.State.OFFERED);
        listeners.addAll(line.callListeners);
        started();
        fire(new CallConnectionOfferedEvent(local, CallConnectionEvent.Cause.NEW_CALL));
        // a monitored line (mode 0) stands for the phone of the call server's DN: the call rings there
        if (provider.config.getInt("mode", 1) == 0) {
            accept(local);
            fire(new CallConnectionRingingEvent(local, NORMAL));
        }
    }

    private ConnectionImpl add(AbstractLine line, MediaTerminalImpl mt, int st) {
        ConnectionImpl c = new ConnectionImpl(this, line, mt);
        c.state = st;
        conns.add(c);
        return c;
    }

    private void started() {
        state = State.ACTIVE;
        provider.calls.put(callId.getGlobalCallId(), this);
        ((AbstractLine) local.getLine()).callCount(1);
    }

    private String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    // ---- Call

    public CallId getCallId() { return callId; }
    public String getUniqueId() { return uniqueId != null ? uniqueId : callId.getGlobalCallId(); }
    public int getState() { return state; }
    public int getType() { return type; }
    public Provider getProvider() { return provider; }
    public Connection[] getConnections() { return conns.toArray(new Connection[0]); }
    public Line getCallingLine() { return local == null ? null : inviteTx != null ? remote.getLine() : local.getLine(); }
    public Line getCalledLine() { return local == null ? null : inviteTx != null ? local.getLine() : remote.getLine(); }
    public String getOriginalCallingDN() { Line l = getCallingLine(); return l == null ? null : l.getDN(); }

    /** The first DN the call was sent to: the oldest Diversion entry, else the called line. */
    public String getOriginalCalledDN() {
        List<String> d = diversions();
        if (!d.isEmpty()) return d.get(d.size() - 1);
        Line l = getCalledLine();
        return l == null ? null : l.getDN();
    }

    /** The DN that last forwarded the call (newest Diversion entry), or null. */
    public String getLastRedirectedDN() {
        List<String> d = diversions();
        return d.isEmpty() ? null : d.get(0);
    }

    private List<String> diversions() {
        List<String> out = new java.util.ArrayList<String>();
        String d = header("Diversion");
        if (d != null) for (String part : d.split(",")) {
            int s = part.indexOf("sip:"), e = part.indexOf('@');
            if (s >= 0 && e > s) out.add(part.substring(s + 4, e));
        }
        return out;
    }

    public String getParentGlobalCallId() { return null; }
    public String getCcbProbeHeader() { return header("X-Ccb-Probe"); }

    /** The INVITE's own headers, leaving out those of the dialog and transport. */
    public DsSipHeaderList getSipheaderList() {
        DsSipHeaderList list = new DsSipHeaderList();
        for (Map.Entry<String, String> e : headers.entrySet())
            if (!STACK_HEADERS.contains(e.getKey().toLowerCase())) list.add(new DsSipHeader(e.getKey(), new DsByteString(e.getValue())));
        return list;
    }

    /** The INVITE's body part that is not SDP, or null. */
    public DsMimeBody getSipMimebody() {
        if (invite == null || invite.getRawContent() == null) return null;
        String[] part = otherPart(invite);
        return part == null ? null : new DsMimeBody(new DsByteString(part[1]), new DsByteString(part[0]));
    }

    public Map<String, String> getHeaders() { return headers; }
    public void setSipheaderList(DsSipHeaderList h) { extraHeaders = h; }
    public void setSipMimebody(DsMimeBody b) { extraBody = b; }
    public void setApplicationData(Map<String, String> d) { appData = d; }

    /** Application information of the call (header X-App-Info: url=..;whisper=..;ringtone=..;greeting=..;
     * localfile=..;whisperport=..), or null. */
    public ApplicationInfo getAppicationInfo() {
        String h = header("X-App-Info");
        return h == null ? null : new ApplicationInfo(h);
    }

    public static class ApplicationInfo {
        private final Map<String, String> v = new LinkedHashMap<String, String>();

        ApplicationInfo(String h) {
            for (String p : h.split(";")) {
                int i = p.indexOf('=');
                if (i > 0) v.put(p.substring(0, i).trim().toLowerCase(), p.substring(i + 1).trim());
            }
        }
        public String getUrl() { return v.get("url"); }
        public boolean hasUrl() { return v.containsKey("url"); }
        /** "" when absent (the caller compares it). */
        public String getLocalFile() { return v.containsKey("localfile") ? v.get("localfile") : ""; }
        public String getWhisperPort() { return v.containsKey("whisperport") ? v.get("whisperport") : ""; }
        public boolean hasDummyPort() { return v.containsKey("whisperport"); }
        public boolean isWhisper() { return Boolean.parseBoolean(v.get("whisper")); }
        public boolean isRingtone() { return Boolean.parseBoolean(v.get("ringtone")); }
        public boolean isGreeting() { return Boolean.parseBoolean(v.get("greeting")); }
    }

    public void addCallListener(CallListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeCallListener(CallListener l) { listeners.remove(l); }
    public void addMediaTerminalListener(MediaTerminalListener l) { if (!mtListeners.contains(l)) mtListeners.add(l); }
    public void removeMediaTerminalListener(MediaTerminalListener l) { mtListeners.remove(l); }

    /** The far end's media from the answer SDP. */
    public int getRtpPort() { return remote == null ? -1 : remote.mt.getPort(); }
    public int getPayLoadType() { return remote == null || remote.mt.getCodecs().length == 0 ? -1 : remote.mt.getCodecs()[0]; }
    public String getMediaHost() { return remote == null ? null : remote.mt.getHost(); }

    /** The answer SDP from its "m=application" line on (lines ending CRLF), or "" if it has none. */
    public String getMrcpMline() {
        String s = answerSdp == null ? "" : answerSdp.replace("\r\n", "\n").replace("\n", "\r\n");
        int i = s.indexOf("m=application");
        return i < 0 ? "" : s.substring(i);
    }

    // ---- placing a call

    /** Calls dest through the configured call server; returns the local and the far connection. */
    public Connection[] place(Line from, String dest, MediaTerminal mt) {
        String host = provider.config.getProxyHost();
        if (host == null) throw new IllegalStateException("no call server (proxyHost) configured");
        start((AbstractLine) from, dest, host, provider.config.getProxyPort(), (MediaTerminalImpl) mt, null, null);
        return new Connection[] {local, remote};
    }

    /** Calls sip:to@host:destPort offering the given SDP (and session XML); returns the local connection. */
    public Connection place(AbstractLine from, String to, String host, int rtpPort, int codec, String sdp, String uniqueId,
                            int destPort, String sessionXml) {
        this.uniqueId = uniqueId;
        MediaTerminalImpl mt = new MediaTerminalImpl(provider.config.getLocalHost());
        mt.setPort(rtpPort);
        mt.setCodecs(new int[] {codec});
        start(from, to, host, destPort, mt, sdp, sessionXml);
        return local;
    }

    private synchronized void start(AbstractLine from, String dest, String host, int port, MediaTerminalImpl mt, String sdp, String xml) {
        if (local != null) throw new IllegalStateException("call already placed");
        local = add(from != null ? from : provider.lineFor(provider.config.getUserAgent()), mt, Connection.State.INITIATED);
        remote = add(provider.lineFor(dest), new MediaTerminalImpl(null), Connection.State.IDLE);
        started();
        try {
            Request r = provider.newRequest(Request.INVITE, dest, host, port, local.getLine().getDN(), dest, callId.getGlobalCallId());
            ((FromHeader) r.getHeader(FromHeader.NAME)).setTag(localTag);
            addHeaders(r, appData);
            if (extraHeaders != null) for (DsSipHeaderInterface h : extraHeaders) addHeader(r, h.getHeaderName(), h.getHeaderValue());
            String offer = sdp != null ? sdp : mt.toSdp("sendrecv", sdpVersion++);
            if (xml == null && extraBody == null) {
                r.setContent(offer, provider.hf.createContentTypeHeader("application", "sdp"));
            } else {
                String second = xml != null ? part("application/xml", xml) : part(extraBody.getContentType().toString(), extraBody.getBody().toString());
                ContentTypeHeader ct = provider.hf.createContentTypeHeader("multipart", "mixed");
                ct.setParameter("boundary", BOUNDARY);
                r.setContent(part("application/sdp", offer) + second + "--" + BOUNDARY + "--\r\n", ct);
            }
            invite = r;
            inviteCt = provider.send(r, this);
            dialog = inviteCt.getDialog();
            fire(new CallConnectionOriginatedEvent(local, CallConnectionEvent.Cause.NEW_CALL));
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: INVITE to " + dest + "@" + host + ":" + port + " failed", e);
            failed(CallConnectionEvent.Cause.NETWORK_ERROR);
        }
    }

    private static String part(String type, String body) { return "--" + BOUNDARY + "\r\nContent-Type: " + type + "\r\n\r\n" + body + "\r\n"; }

    private void addHeaders(Request r, Map<String, String> h) {
        if (h != null) for (Map.Entry<String, String> e : h.entrySet()) addHeader(r, e.getKey(), e.getValue());
    }

    private void addHeader(Request r, String name, String value) {
        try {
            r.addHeader(provider.hf.createHeader(name, value));
        } catch (Exception e) {
            Log.write(8, "jasmin: header " + name + " left out: " + e, null);
        }
    }

    // ---- actions on connections

    synchronized void accept(ConnectionImpl c) {
        if (inviteTx == null || answered || ended) throw new IllegalStateException("no offered call to accept");
        if (provider.isRingingEnabled()) provider.respond(inviteTx, invite, Response.RINGING, localTag, c.getLine().getDN());
        c.state = Connection.State.ALERTING;
    }

    synchronized void answer(ConnectionImpl c) {
        if (inviteTx == null || answered || ended) throw new IllegalStateException("no offered call to answer");
        answered = true;
        try {
            Response resp = provider.mf.createResponse(Response.OK, invite);
            ((ToHeader) resp.getHeader(ToHeader.NAME)).setTag(localTag);
            resp.addHeader(provider.hf.createContactHeader(provider.contact(c.getLine().getDN())));
            resp.setContent(local.mt.toSdp("sendrecv", sdpVersion++), provider.hf.createContentTypeHeader("application", "sdp"));
            inviteTx.sendResponse(resp);
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: answer failed", e);
            failed(CallConnectionEvent.Cause.NETWORK_ERROR);
        }
    }

    /** The ACK of our 200: the call is up. */
    synchronized void ackReceived() {
        if (local.state != Connection.State.ALERTING && local.state != Connection.State.OFFERED) return;
        local.state = Connection.State.ACTIVE;
        fire(new CallConnectionActiveEvent(local, CallConnectionEvent.Cause.NEW_CALL));
        mediaStarted();
    }

    synchronized void reject(ConnectionImpl c, int sipCode, int cause) {
        if (inviteTx == null || answered || ended) throw new IllegalStateException("no offered call to reject");
        provider.respond(inviteTx, invite, sipCode >= 300 && sipCode < 700 ? sipCode : Response.TEMPORARILY_UNAVAILABLE, localTag, null);
        c.state = Connection.State.FAILED;
        end(CallConnectionEvent.Cause.REJECTED);
    }

    /** Re-INVITE: sendonly to hold, sendrecv to take off hold. */
    synchronized void hold(ConnectionImpl c, boolean hold) {
        if (dialog == null || local.state == Connection.State.DISCONNECTED) throw new IllegalStateException("call is not active");
        pendingHold = hold;
        sendInDialog(Request.INVITE, "application", "sdp", local.mt.toSdp(hold ? "sendonly" : "sendrecv", sdpVersion++));
    }

    /** One INFO a digit, each sent once the one before is answered (so they arrive in order). */
    void sendDtmf(MediaTerminalImpl mt, String digits) {
        for (char d : digits.toCharArray()) {
            ClientTransaction ct = sendInfo("application/dtmf-relay", "Signal=" + d + "\r\nDuration=160\r\n");
            fire(mt, new DTMFSentEvent(mt, String.valueOf(d)));
            try {
                for (int w = 0; w < 100 && ct.getState() != TransactionState.COMPLETED && ct.getState() != TransactionState.TERMINATED; w++) Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    ClientTransaction sendInfo(String contentType, String body) {
        int i = contentType.indexOf('/');
        return sendInDialog(Request.INFO, contentType.substring(0, i), contentType.substring(i + 1), body);
    }

    private ClientTransaction sendInDialog(String method, String type, String subType, String body) {
        try {
            Request r = dialog.createRequest(method);
            if (body != null) r.setContent(body, provider.hf.createContentTypeHeader(type, subType));
            ClientTransaction ct = provider.sip.getNewClientTransaction(r);
            ct.setApplicationData(this);
            dialog.sendRequest(ct);
            return ct;
        } catch (Exception e) {
            throw new IllegalStateException("cannot send " + method + " on " + callId, e);
        }
    }

    /** REFER to dest through the call server (or the far party's host); the target gets its own connection. */
    synchronized void transfer(String dest, int mode, boolean drop, Map<String, String> hdrs) {
        if (dialog == null || local.state == Connection.State.DISCONNECTED) throw new IllegalStateException("call is not active");
        xferTarget = add(provider.lineFor(dest), new MediaTerminalImpl(null), Connection.State.INITIATED);
        xferMode = mode;
        xferDrop = drop;
        xferDone = false;
        try {
            SipURI far = (SipURI) dialog.getRemoteTarget().getURI();
            String host = provider.config.getProxyHost() != null ? provider.config.getProxyHost() : far.getHost();
            int port = provider.config.getProxyHost() != null ? provider.config.getProxyPort() : far.getPort();
            Request r = dialog.createRequest(Request.REFER);
            r.addHeader(provider.hf.createReferToHeader(provider.af.createAddress(provider.uri(dest, host, port))));
            r.addHeader(provider.hf.createHeader("Referred-By", "<sip:" + local.getLine().getDN() + "@" + provider.config.getLocalHost() + ">"));
            addHeaders(r, hdrs);
            ClientTransaction ct = provider.sip.getNewClientTransaction(r);
            ct.setApplicationData(this);
            dialog.sendRequest(ct);
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: REFER to " + dest + " failed", e);
            transferFailed(CallConnectionEvent.Cause.NETWORK_ERROR);
        }
    }

    /** Gives up a transfer not yet committed: the call is active again with its media. */
    synchronized void cancelTransfer() {
        if (xferTarget == null || xferDone) return;
        xferTarget.state = Connection.State.DISCONNECTED;
        xferTarget = null;
        fire(new CallConnectionActiveEvent(local, CallConnectionEvent.Cause.RESUMED));
        mediaStarted();
    }

    /** BYE when up, CANCEL while ringing out (nothing once the far end failed), a final answer while offered in. */
    synchronized void disconnect(ConnectionImpl c, int cause, Map<String, String> hdrs) {
        if (ended || local == null) return;
        try {
            if (inviteTx != null && !answered) {
                provider.respond(inviteTx, invite, cause >= 400 && cause < 700 ? cause : Response.TEMPORARILY_UNAVAILABLE, localTag, null);
            } else if (inviteCt != null && !answered) {
                if (remote.state != Connection.State.FAILED) provider.sip.getNewClientTransaction(inviteCt.createCancel()).sendRequest();
            } else if (dialog != null) {
                Request bye = dialog.createRequest(Request.BYE);
                addHeaders(bye, hdrs);
                dialog.sendRequest(provider.sip.getNewClientTransaction(bye));
            }
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: disconnect of " + callId + " failed", e);
        }
        int reported = cause >= 300 && cause <= 311 ? cause : NORMAL;
        local.state = Connection.State.DISCONNECTED;
        fire(new CallConnectionDisconnectedEvent(local, reported, CallConnectionDisconnectedEvent.LOCAL));
        mediaStopped(false);
        end(reported);
    }

    // ---- SIP from the far end

    synchronized void request(ServerTransaction st, Request r) {
        String m = r.getMethod();
        if (m.equals(Request.BYE) || m.equals(Request.CANCEL)) {
            provider.respond(st, r, Response.OK, null, null);
            if (m.equals(Request.CANCEL) && inviteTx != null && !answered) provider.respond(inviteTx, invite, Response.REQUEST_TERMINATED, localTag, null);
            if (ended) return;
            int cause = m.equals(Request.CANCEL) ? CallConnectionEvent.Cause.CANCELLED : xferDone ? CallConnectionEvent.Cause.TRANSFERRED : NORMAL;
            local.state = remote.state = Connection.State.DISCONNECTED;
            fire(new CallConnectionDisconnectedEvent(local, cause, CallConnectionDisconnectedEvent.REMOTE));
            mediaStopped(true);
            end(cause);
        } else if (m.equals(Request.INVITE)) {
            reInvite(st, r);
        } else if (m.equals(Request.INFO)) {
            provider.respond(st, r, Response.OK, null, null);
            String body = body(r);
            if (r.getHeader(ContentTypeHeader.NAME) != null && ((ContentTypeHeader) r.getHeader(ContentTypeHeader.NAME)).getContentSubType().equalsIgnoreCase("dtmf-relay")) {
                int i = body.indexOf("Signal=");
                if (i >= 0) fire(remote.mt, new DTMFReceivedEvent(remote.mt, body.substring(i + 7).trim().substring(0, 1)));
            } else {
                fire(new CallFacilityEvent(local, body));
            }
        } else if (m.equals(Request.NOTIFY)) {
            provider.respond(st, r, Response.OK, null, null);
            String frag = body(r).trim();
            if (xferTarget != null && frag.startsWith("SIP/2.0 ")) transferProgress(Integer.parseInt(frag.substring(8, 11)));
        } else {
            provider.respond(st, r, m.equals(Request.UPDATE) ? Response.OK : Response.METHOD_NOT_ALLOWED, null, null);
        }
    }

    /** The far end holds (sendonly/inactive) or moves its media. */
    private void reInvite(ServerTransaction st, Request r) {
        String sdp = sdp(r);
        remote.mt.update(sdp);
        boolean held = sdp != null && remote.mt.isOnHold();
        try {
            Response resp = provider.mf.createResponse(Response.OK, r);
            resp.addHeader(provider.hf.createContactHeader(provider.contact(local.getLine().getDN())));
            resp.setContent(local.mt.toSdp(held ? (remote.mt.direction.equals("inactive") ? "inactive" : "recvonly") : "sendrecv", sdpVersion++),
                provider.hf.createContentTypeHeader("application", "sdp"));
            st.sendResponse(resp);
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: re-INVITE answer failed", e);
        }
        if (held) {
            remote.state = Connection.State.HELD;
            fire(new CallConnectionHoldEvent(remote, NORMAL));
            fire(remote.mt, new MediaStoppedEvent(remote.mt, false));
        } else {
            remote.state = Connection.State.ACTIVE;
            fire(new CallConnectionActiveEvent(remote, CallConnectionEvent.Cause.RESUMED));
            fire(remote.mt, new MediaStartedEvent(remote.mt));
        }
    }

    synchronized void response(ClientTransaction ct, Response resp) {
        int code = resp.getStatusCode();
        String method = ((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getMethod();
        if (method.equals(Request.INVITE)) {
            if (code >= 200 && code < 300) ack(ct, resp);
            if (ct == inviteCt) initialAnswer(code, resp);
            else if (code >= 200 && pendingHold != null) {
                boolean hold = pendingHold;
                pendingHold = null;
                if (code >= 300) return;
                remote.mt.update(sdp(resp));
                if (hold) {
                    local.state = Connection.State.HELD;
                    fire(new CallConnectionHoldEvent(local, NORMAL));
                    mediaStopped(false);
                } else {
                    local.state = Connection.State.ACTIVE;
                    fire(new CallConnectionActiveEvent(local, CallConnectionEvent.Cause.RESUMED));
                    mediaStarted();
                }
            }
        } else if (method.equals(Request.REFER) && xferTarget != null) {
            if (code >= 300) transferFailed(cause(code));
            else if (code >= 200 && xferMode == Connection.TRANSFER_BLIND) commitTransfer();
        }
    }

    private void initialAnswer(int code, Response resp) {
        if (ended) return;
        if (code == Response.RINGING || code == Response.SESSION_PROGRESS) {
            if (remote.state == Connection.State.IDLE) {
                remote.state = Connection.State.ALERTING;
                fire(new CallConnectionRingingEvent(remote, NORMAL));
            }
        } else if (code >= 200 && code < 300 && !answered) {
            answered = true;
            answerSdp = sdp(resp);
            remote.mt.update(answerSdp);
            remote.state = local.state = Connection.State.ACTIVE;
            fire(new CallAnsweredEvent(this));
            fire(new CallConnectionActiveEvent(remote, CallConnectionEvent.Cause.ANSWERED));
            fire(new CallConnectionActiveEvent(local, CallConnectionEvent.Cause.NEW_CALL));
            mediaStarted();
        } else if (code >= 300) {
            failed(cause(code));
        }
    }

    private void ack(ClientTransaction ct, Response resp) {
        try {
            Dialog d = ct.getDialog() != null ? ct.getDialog() : dialog;
            d.sendAck(d.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber()));
        } catch (Exception e) {
            Log.write(Log.DEBUG, "jasmin: ACK failed", e);
        }
    }

    synchronized void timeout(ClientTransaction ct) {
        if (ct == inviteCt && !answered) failed(CallConnectionEvent.Cause.NO_ANSWER);
        else if (xferTarget != null && !xferDone && ct.getRequest().getMethod().equals(Request.REFER)) transferFailed(CallConnectionEvent.Cause.NO_ANSWER);
    }

    // ---- transfer progress (NOTIFY message/sipfrag)

    private void transferProgress(int code) {
        if (xferDone) return;
        if (code >= 180 && code < 200) {
            xferTarget.state = Connection.State.ALERTING;
            fire(new CallConnectionRingingEvent(xferTarget, NORMAL));
            if (xferMode == Connection.TRANSFER_ON_RINGING) commitTransfer();
        } else if (code >= 200 && code < 300) {
            xferTarget.state = Connection.State.ACTIVE;
            fire(new CallConnectionActiveEvent(xferTarget, CallConnectionEvent.Cause.ANSWERED));
            commitTransfer();
        } else if (code >= 300) {
            transferFailed(cause(code));
        }
    }

    /** The transfer holds: with drop the call is released (cause TRANSFERRED), else the application is told. */
    private void commitTransfer() {
        xferDone = true;
        if (xferDrop) disconnect(local, CallConnectionEvent.Cause.TRANSFERRED, null);
        else fire(new CallTransferCompleteEvent(local, true));
    }

    private void transferFailed(int cause) {
        if (xferTarget == null) return;
        xferTarget.state = Connection.State.FAILED;
        fire(new CallConnectionFailedEvent(xferTarget, cause));
        xferTarget = null;
    }

    // ---- ending

    /** The far end failed: the local connection stays until the application disconnects it. */
    private void failed(int cause) {
        remote.state = Connection.State.FAILED;
        fire(new CallConnectionFailedEvent(remote, cause));
    }

    private void end(int cause) {
        if (ended) return;
        ended = true;
        state = State.INVALID;
        provider.calls.remove(callId.getGlobalCallId());
        ((AbstractLine) local.getLine()).callCount(-1);
        fire(new CallInactiveEvent(this, cause));
        fire(new CallDroppedEvent(this));
    }

    static int cause(int sipCode) {
        switch (sipCode) {
            case 486: case 600: return CallConnectionEvent.Cause.BUSY;
            case 404: case 410: case 484: case 604: return CallConnectionEvent.Cause.INVALID_NUMBER;
            case 408: case 480: case 487: return CallConnectionEvent.Cause.NO_ANSWER;
            case 301: case 302: return CallConnectionEvent.Cause.REDIRECTED;
            case 500: case 502: case 503: case 504: return CallConnectionEvent.Cause.NETWORK_ERROR;
        }
        return CallConnectionEvent.Cause.REJECTED;
    }

    // ---- bodies

    private static String body(Message m) {
        byte[] b = m.getRawContent();
        return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
    }

    /** The SDP of a message, also out of a multipart body. */
    static String sdp(Message m) {
        ContentTypeHeader ct = (ContentTypeHeader) m.getHeader(ContentTypeHeader.NAME);
        if (ct == null) return null;
        if (ct.getContentSubType().equalsIgnoreCase("sdp")) return body(m);
        for (String[] p : parts(m)) if (p[0].equalsIgnoreCase("application/sdp")) return p[1];
        return null;
    }

    private static String[] otherPart(Message m) {
        for (String[] p : parts(m)) if (!p[0].equalsIgnoreCase("application/sdp")) return p;
        return null;
    }

    /** Parts of a multipart body as {content type, text}. */
    private static List<String[]> parts(Message m) {
        List<String[]> out = new java.util.ArrayList<String[]>();
        ContentTypeHeader ct = (ContentTypeHeader) m.getHeader(ContentTypeHeader.NAME);
        String boundary = ct == null ? null : ct.getParameter("boundary");
        if (boundary == null) return out;
        for (String p : body(m).split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
            int sep = p.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String type = "text/plain";
            for (String h : p.substring(0, sep).split("\r\n"))
                if (h.toLowerCase().startsWith("content-type:")) type = h.substring(13).trim();
            out.add(new String[] {type, p.substring(sep + 4).replaceAll("\r\n$", "")});
        }
        return out;
    }

    // ---- events

    private void fire(final CallEvent e) {
        for (final CallListener l : listeners) provider.fire(new Runnable() { public void run() { deliver(l, e); } });
    }

    private static void deliver(CallListener l, CallEvent e) {
        if (e instanceof CallConnectionActiveEvent) l.onCallConnectionActive((CallConnectionActiveEvent) e);
        else if (e instanceof CallConnectionDisconnectedEvent) l.onCallConnectionDisconnected((CallConnectionDisconnectedEvent) e);
        else if (e instanceof CallConnectionFailedEvent) l.onCallConnectionFailed((CallConnectionFailedEvent) e);
        else if (e instanceof CallConnectionHoldEvent) l.onCallConnectionHold((CallConnectionHoldEvent) e);
        else if (e instanceof CallConnectionOfferedEvent) l.onCallConnectionOffered((CallConnectionOfferedEvent) e);
        else if (e instanceof CallConnectionOriginatedEvent) l.onCallConnectionOriginated((CallConnectionOriginatedEvent) e);
        else if (e instanceof CallConnectionRingingEvent) l.onCallConnectionRinging((CallConnectionRingingEvent) e);
        else if (e instanceof CallAnsweredEvent) l.onCallAnswered((CallAnsweredEvent) e);
        else if (e instanceof CallInactiveEvent) l.onCallInactive((CallInactiveEvent) e);
        else if (e instanceof CallDroppedEvent) l.onCallDropped((CallDroppedEvent) e);
        else if (e instanceof CallFacilityEvent) l.onCallFacilityEvent((CallFacilityEvent) e);
        else if (e instanceof CallTransferCompleteEvent) l.onCallTransferCompleteEvent((CallTransferCompleteEvent) e);
    }

    private void fire(MediaTerminalImpl mt, final Object e) {
        for (final MediaTerminalListener l : mtListeners) provider.fire(new Runnable() { public void run() {
            if (e instanceof MediaStartedEvent) l.onMediaStarted((MediaStartedEvent) e);
            else if (e instanceof MediaStoppedEvent) l.onMediaStopped((MediaStoppedEvent) e);
            else if (e instanceof DTMFReceivedEvent) l.onDtmfReceived((DTMFReceivedEvent) e);
            else if (e instanceof DTMFSentEvent) l.onDtmfSent((DTMFSentEvent) e);
        } });
    }

    /** Media runs both ways: the far end's terminal (send to it) and ours (receive). */
    private void mediaStarted() {
        fire(remote.mt, new MediaStartedEvent(remote.mt));
        fire(local.mt, new MediaStartedEvent(local.mt));
    }

    private void mediaStopped(boolean byFarEnd) {
        fire(remote.mt, new MediaStoppedEvent(remote.mt, byFarEnd));
        fire(local.mt, new MediaStoppedEvent(local.mt, byFarEnd));
    }

    public String toString() { return "Call[" + callId + "," + State.toString(state) + "]"; }
}
