/* Stand-in for a SIP host the program talks to (a call server / voice gateway / MRCP server's SIP
 * side): a plain SIP user agent over jain-sip on a local port, driven by a run or a test.
 * It accepts REGISTER, answers INVITEs (180 then 200 with an SDP answer, adding an
 * "m=application <mrcpPort> TCP/MRCPv2" line when the offer asks for MRCPv2), accepts REFER (202 and
 * NOTIFY sipfrag 100/180/final; once transferred, it ends the referring leg with a BYE), BYE, INFO, UPDATE, OPTIONS and re-INVITE; it can send an INVITE to
 * a DN, a BYE and an in-dialog UPDATE (e.g. application/x-cisco-cpa call progress). Every SIP
 * request and final response it receives is recorded as "METHOD" or "CODE METHOD". */
package com.cisco.sip;

import javax.sip.*;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.*;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipPeer implements SipListener {
    private final String host;
    private final int port;
    private final SipStack stack;
    private final SipProvider sip;
    private final AddressFactory af;
    private final HeaderFactory hf;
    private final MessageFactory mf;
    private final Map<String, SipURI> registrations = new ConcurrentHashMap<String, SipURI>();
    private final Map<String, Dialog> dialogs = new ConcurrentHashMap<String, Dialog>();
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private volatile int answerCode = 200, referResult = 200, mrcpPort = 0, rtpPort = 40000;
    private volatile stubs.mrcp.MrcpServer mrcpServer;
    private volatile boolean earlyMedia;

    public SipPeer(String host, int port) throws Exception {
        this.host = host;
        this.port = port;
        SipFactory f = SipFactory.getInstance();
        f.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "peer@" + host + ":" + port);
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        // one thread takes the messages in the order they arrive (an ACK before the next re-INVITE)
        p.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        stack = f.createSipStack(p);
        af = f.createAddressFactory();
        hf = f.createHeaderFactory();
        mf = f.createMessageFactory();
        sip = stack.createSipProvider(stack.createListeningPoint(host, port, "udp"));
        sip.addListeningPoint(stack.createListeningPoint(host, port, "tcp"));
        sip.addSipListener(this);
        stack.start();
    }

    /** Runs a peer on host and port (default 127.0.0.1 5070) until the process ends; with a third
     * argument, an MRCP server stand-in on that TCP port serves its MRCPv2 channels. */
    public static void main(String[] args) throws Exception {
        SipPeer peer = new SipPeer(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 5070);
        if (args.length > 2) peer.setMrcpServer(new stubs.mrcp.MrcpServer(Integer.parseInt(args[2])));
        Thread.currentThread().join();
    }

    /** Final answer to INVITEs (200 answers; anything else refuses). */
    public void setAnswerCode(int code) { answerCode = code; }
    /** The 180 carries the SDP answer (early media), as a gateway that runs call-progress analysis sends it. */
    public void setEarlyMedia(boolean on) { earlyMedia = on; }
    /** Final sipfrag status the peer reports for a REFER. */
    public void setReferResult(int code) { referResult = code; }
    /** The MRCPv2 TCP port given in answers to offers with an m=application TCP/MRCPv2 line. */
    public void setMrcpPort(int p) { mrcpPort = p; }
    public void setRtpPort(int p) { rtpPort = p; }
    /** MRCPv2 sessions get their channel and media from this server (and its port as the MRCPv2 port). */
    public void setMrcpServer(stubs.mrcp.MrcpServer s) { mrcpServer = s; mrcpPort = s.getPort(); }

    public List<String> getReceived() { return received; }
    public List<Request> getRequests() { return requests; }
    public SipURI getRegistration(String dn) { return registrations.get(dn); }

    /** Waits until the peer has received the given entry ("BYE", "200 INVITE", ...). */
    public boolean waitFor(String entry, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!received.contains(entry)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /** Calls the DN at its registered contact (or at host:port if given); returns the Call-ID. */
    public String invite(String fromDN, String dn, String toHost, int toPort) throws Exception {
        SipURI target = toHost != null ? af.createSipURI(dn, toHost + ":" + toPort) : registrations.get(dn);
        if (target == null) throw new IllegalArgumentException(dn + " is not registered");
        Request r = request(Request.INVITE, target, fromDN, sip.getNewCallId());
        r.setContent(sdp(rtpPort, "sendrecv", null), hf.createContentTypeHeader("application", "sdp"));
        ClientTransaction ct = sip.getNewClientTransaction(r);
        ct.sendRequest();
        dialogs.put(ct.getDialog().getCallId().getCallId(), ct.getDialog());
        return ct.getDialog().getCallId().getCallId();
    }

    public void bye(String callId) throws Exception { inDialog(callId, Request.BYE, null, null); }

    /** In-dialog UPDATE with a body, e.g. ("application/x-cisco-cpa", "...") for call progress. */
    public void update(String callId, String contentType, String body) throws Exception { inDialog(callId, Request.UPDATE, contentType, body); }

    public void info(String callId, String contentType, String body) throws Exception { inDialog(callId, Request.INFO, contentType, body); }

    /** Stops the stack. jain-sip throws when it stops a UDP listener whose thread has not run yet (after closing
     * its socket and taking it out of the stack's list); a second stop ends the rest of the stack. */
    public void shutdown() {
        try {
            stack.stop();
        } catch (NullPointerException e) {
            stack.stop();
        }
    }

    private void inDialog(String callId, String method, String contentType, String body) throws Exception {
        Dialog d = dialogs.get(callId);
        if (d == null) throw new IllegalArgumentException("no dialog " + callId);
        Request r = d.createRequest(method);
        if (body != null) {
            int i = contentType.indexOf('/');
            r.setContent(body, hf.createContentTypeHeader(contentType.substring(0, i), contentType.substring(i + 1)));
        }
        d.sendRequest(sip.getNewClientTransaction(r));
    }

    private Request request(String method, SipURI target, String fromDN, CallIdHeader callId) throws Exception {
        List<ViaHeader> via = new ArrayList<ViaHeader>();
        via.add(hf.createViaHeader(host, port, target.getTransportParam() == null ? "udp" : target.getTransportParam(), null));
        Request r = mf.createRequest(target, method, callId, hf.createCSeqHeader(1L, method),
            hf.createFromHeader(af.createAddress(af.createSipURI(fromDN, host + ":" + port)), Long.toHexString(System.nanoTime())),
            hf.createToHeader(af.createAddress(target), null), via, hf.createMaxForwardsHeader(70));
        r.addHeader(hf.createContactHeader(af.createAddress(af.createSipURI(fromDN, host + ":" + port))));
        return r;
    }

    /** An audio answer on rtpPort; with mrcpLine, the MRCPv2 channel too. */
    private String sdp(int rtp, String dir, String offer) throws java.io.IOException {
        String channel = Long.toHexString(System.nanoTime());
        if (offer != null && offer.contains("TCP/MRCPv2") && mrcpServer != null) {
            java.util.regex.Matcher a = java.util.regex.Pattern.compile("m=audio (\\d+) RTP/AVP (\\d+)").matcher(offer);
            java.util.regex.Matcher d = java.util.regex.Pattern.compile("a=rtpmap:(\\d+) telephone-event").matcher(offer);
            if (a.find()) rtp = mrcpServer.openChannel(channel + "@" + resource(offer), Integer.parseInt(a.group(1)),
                Integer.parseInt(a.group(2)), d.find() ? Integer.parseInt(d.group(1)) : 101);
        }
        String s = "v=0\r\no=peer 1 1 IN IP4 " + host + "\r\ns=peer\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
            + "m=audio " + rtp + " RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\na=" + dir + "\r\n";
        if (offer != null && offer.contains("TCP/MRCPv2")) {
            s += "m=application " + mrcpPort + " TCP/MRCPv2 1\r\na=setup:passive\r\na=connection:new\r\na=channel:"
                + channel + "@" + resource(offer) + "\r\na=cmid:1\r\n";
        }
        return s;
    }

    private static String resource(String offer) {
        int i = offer.indexOf("a=resource:");
        return i < 0 ? "speechrecog" : offer.substring(i + 11).split("[\r\n]")[0].trim();
    }

    private void respond(ServerTransaction st, Request r, int code, String body) throws Exception {
        Response resp = mf.createResponse(code, r);
        ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
        if (to.getTag() == null && code > 100) to.setTag("p" + Integer.toHexString(r.getHeader(CallIdHeader.NAME).hashCode()));
        if (r.getMethod().equals(Request.INVITE) && code < 300 && code > 100)
            resp.addHeader(hf.createContactHeader(af.createAddress(af.createSipURI("peer", host + ":" + port))));
        if (body != null) resp.setContent(body, hf.createContentTypeHeader("application", "sdp"));
        st.sendResponse(resp);
    }

    public void processRequest(RequestEvent ev) {
        Request r = ev.getRequest();
        String m = r.getMethod();
        received.add(m);
        requests.add(r);
        try {
            if (m.equals(Request.ACK)) return;
            ServerTransaction st = ev.getServerTransaction() != null ? ev.getServerTransaction() : sip.getNewServerTransaction(r);
            String body = r.getRawContent() == null ? null : new String(r.getRawContent(), StandardCharsets.ISO_8859_1);
            if (m.equals(Request.REGISTER)) {
                Address c = ((ContactHeader) r.getHeader(ContactHeader.NAME)).getAddress();
                SipURI to = (SipURI) ((ToHeader) r.getHeader(ToHeader.NAME)).getAddress().getURI();
                ExpiresHeader e = r.getExpires();
                if (e != null && e.getExpires() == 0) registrations.remove(to.getUser());
                else registrations.put(to.getUser(), (SipURI) c.getURI());
                respond(st, r, 200, null);
            } else if (m.equals(Request.INVITE) && st.getDialog() != null && st.getDialog().getState() == DialogState.CONFIRMED) {
                String dir = body != null && (body.contains("a=sendonly") || body.contains("a=inactive")) ? "recvonly" : "sendrecv";
                respond(st, r, 200, sdp(rtpPort, dir, body));
            } else if (m.equals(Request.INVITE)) {
                dialogs.put(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId(), st.getDialog());
                respond(st, r, 180, earlyMedia ? sdp(rtpPort, "sendrecv", body) : null);
                respond(st, r, answerCode, answerCode < 300 ? sdp(rtpPort, "sendrecv", body) : null);
            } else if (m.equals(Request.REFER)) {
                respond(st, r, 202, null);
                final Dialog d = st.getDialog();
                new Thread(new Runnable() { public void run() { notifySipfrags(d); } }, "peer-notify").start();
            } else {
                respond(st, r, 200, null);
            }
        } catch (Exception e) {
            received.add("ERROR " + m + " " + e);
        }
    }

    /** The REFER's progress, one NOTIFY at a time (each after the answer to the one before). */
    private void notifySipfrags(Dialog d) {
        List<String> frags = new ArrayList<String>();
        frags.add("SIP/2.0 100 Trying");
        if (referResult < 300) frags.add("SIP/2.0 180 Ringing");
        frags.add("SIP/2.0 " + referResult + (referResult < 300 ? " OK" : " Failed"));
        try {
            for (int i = 0; i < frags.size(); i++) {
                int answered = count(" NOTIFY");
                notifySipfrag(d, frags.get(i), i == frags.size() - 1);
                for (int w = 0; w < 100 && count(" NOTIFY") == answered; w++) Thread.sleep(20);
            }
            if (referResult < 300) d.sendRequest(sip.getNewClientTransaction(d.createRequest(Request.BYE)));
        } catch (Exception e) {
            received.add("ERROR NOTIFY " + e);
        }
    }

    private int count(String suffix) {
        int n = 0;
        for (String s : received) if (s.endsWith(suffix)) n++;
        return n;
    }

    private void notifySipfrag(Dialog d, String frag, boolean last) throws Exception {
        Request n = d.createRequest(Request.NOTIFY);
        n.addHeader(hf.createEventHeader("refer"));
        n.addHeader(hf.createSubscriptionStateHeader(last ? "terminated;reason=noresource" : "active;expires=60"));
        n.setContent(frag, hf.createContentTypeHeader("message", "sipfrag"));
        d.sendRequest(sip.getNewClientTransaction(n));
    }

    public void processResponse(ResponseEvent ev) {
        Response resp = ev.getResponse();
        CSeqHeader cseq = (CSeqHeader) resp.getHeader(CSeqHeader.NAME);
        if (resp.getStatusCode() >= 200) received.add(resp.getStatusCode() + " " + cseq.getMethod());
        try {
            if (cseq.getMethod().equals(Request.INVITE) && resp.getStatusCode() < 300 && resp.getStatusCode() >= 200 && ev.getDialog() != null)
                ev.getDialog().sendAck(ev.getDialog().createAck(cseq.getSeqNumber()));
        } catch (Exception e) {
            received.add("ERROR ACK " + e);
        }
    }

    public void processTimeout(TimeoutEvent ev) { received.add("TIMEOUT"); }
    public void processIOException(IOExceptionEvent ev) {}
    public void processTransactionTerminated(TransactionTerminatedEvent ev) {}
    public void processDialogTerminated(DialogTerminatedEvent ev) {}
}
