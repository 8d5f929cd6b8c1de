/*
 * Stand-in for the MRCP speech server (speech recognizer and synthesizer) that the MRCPv1 client
 * (com.cisco.wf.mrcp.client) talks to: one TCP connection per RTSP/1.0 session (SETUP with the client's RTP port
 * and SDP, DESCRIBE, TEARDOWN, ANNOUNCE carrying MRCP/1.0 requests), events sent back as ANNOUNCE,
 * RTP over UDP. SPEAK sends a tone (or the audio file the request names) to the client's RTP port;
 * RECOGNIZE matches the input against the session's grammars: the DTMF digits that arrive on the
 * server's RTP port (RFC 2833), else the text or digits set with setInput (or the system property
 * mrcp.stub.input), and answers with an NLSML result (the matched item's tag: out="X" as the
 * instance's value, out.slot="X" as its slot elements), no-match or no-input-timeout.
 * MRCPv2: the SIP side (com.cisco.sip.SipPeer) opens a channel's media with openChannel; the client
 * then sends MRCP/2.0 requests with that Channel-Identifier on the same TCP port, and gets MRCP/2.0
 * responses and events back (START-OF-INPUT for START-OF-SPEECH).
 * Run alone: java stubs.mrcp.MrcpServer [port] [input]
 */
package stubs.mrcp;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Both the TCP listener and every RTP socket bind to the loopback address only, so a client must
 * run on the same host, and SPEAK audio goes to the address the TCP client connected from rather
 * than to an address taken from its SDP.
 */
public class MrcpServer implements Closeable {
    static final String CRLF = "\r\n";
    static final String DTMF = "0123456789*#ABCD";

    private final ServerSocket server;
    private final List<Session> sessions = new ArrayList<Session>();
    /** MRCPv2 channels set up over SIP, not yet taken by a connection: {RTP socket, client RTP port, audio pt, DTMF pt}. */
    private final Map<String, Object[]> channels = new HashMap<String, Object[]>();
    private volatile String input = System.getProperty("mrcp.stub.input");

    public MrcpServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "MrcpServer-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() { return server.getLocalPort(); }

    /** What the caller "says" to every RECOGNIZE that gets no DTMF over RTP; null for silence. */
    public void setInput(String input) { this.input = input; }

    /** MRCPv2: a channel's media, set up over SIP before the client connects; returns the server's RTP port. */
    public int openChannel(String channel, int clientRtpPort, int audioPt, int dtmfPt) throws IOException {
        DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        synchronized (channels) {
            channels.put(channel, new Object[] {rtp, clientRtpPort, audioPt, dtmfPt});
        }
        return rtp.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        synchronized (sessions) {
            for (Session s : sessions) s.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Session s = new Session(server.accept());
                synchronized (sessions) {
                    if (server.isClosed()) s.close();   // accepted while close() ran
                    else sessions.add(s);
                }
                Thread t = new Thread(s, "MrcpSession");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    public static void main(String[] args) throws Exception {
        MrcpServer s = new MrcpServer(args.length > 0 ? Integer.parseInt(args[0]) : 4900);
        if (args.length > 1) s.setInput(args[1]);
        System.out.println("MRCP server stand-in listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    /** One message: first line, headers (names in lower case) and body. */
    static class Msg {
        String first, body = "";
        Map<String, String> h = new HashMap<String, String>(), names = new HashMap<String, String>();

        String h(String name, String dflt) {
            String v = h.get(name.toLowerCase());
            return v == null ? dflt : v;
        }

        /** parses an MRCP/1.0 message: first line, header lines, then the body after a blank line */
        static Msg mrcp(String text) {
            Msg m = new Msg();
            int end = text.indexOf(CRLF + CRLF);
            String head = end < 0 ? text : text.substring(0, end);
            if (end >= 0) m.body = text.substring(end + 4).replaceAll("(\r\n)+$", "");
            String[] lines = head.split(CRLF);
            m.first = lines[0].trim();
            for (int i = 1; i < lines.length; i++) m.header(lines[i]);
            return m;
        }

        void header(String line) {
            int c = line.indexOf(':');
            String n = (c > 0 ? line.substring(0, c) : line).trim();
            if (n.isEmpty()) return;
            h.put(n.toLowerCase(), c > 0 ? line.substring(c + 1).trim() : "");
            names.put(n.toLowerCase(), n);
        }
    }

    class Session implements Runnable {
        final Socket sock;
        final InputStream in;
        final OutputStream out;
        String id, channel;
        int clientRtpPort = -1, audioPt = 0, dtmfPt = 101, eventCSeq = 0;
        DatagramSocket rtp;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> grammars = new HashMap<String, String>();
        final StringBuffer digits = new StringBuffer();
        volatile long lastDigit, speaking = -1, recognizing = -1;
        volatile boolean paused;
        String lastResult = "";

        Session(Socket s) throws IOException {
            sock = s;
            in = new BufferedInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        public void run() {
            try {
                Msg m;
                while ((m = read()) != null) handle(m);
            } catch (Exception e) {
                // connection gone
            } finally {
                close();
                synchronized (sessions) { sessions.remove(this); }
            }
        }

        void close() {
            speaking = recognizing = -1;
            if (rtp != null) rtp.close();
            try { sock.close(); } catch (IOException e) { }
        }

        String line() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
                if (c != '\r') b.write(c);
            }
            return b.toString("UTF-8");
        }

        Msg read() throws IOException {
            String l;
            do {
                if ((l = line()) == null) return null;
            } while (l.isEmpty());
            Msg m = new Msg();
            m.first = l;
            while ((l = line()) != null && !l.isEmpty()) m.header(l);
            int len = Integer.parseInt(m.h("content-length", "0"));
            byte[] body = new byte[len];
            for (int n = 0; n < len; ) {
                int r = in.read(body, n, len - n);
                if (r < 0) throw new IOException("closed");
                n += r;
            }
            m.body = new String(body, StandardCharsets.UTF_8);
            return m;
        }

        synchronized void write(String s) throws IOException {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void reply(String cseq, String status, String extra, String type, String body) throws IOException {
            StringBuilder b = new StringBuilder("RTSP/1.0 ").append(status).append(CRLF).append("CSeq: ").append(cseq).append(CRLF);
            if (id != null) b.append("Session: ").append(id).append(CRLF);
            if (extra != null) b.append(extra).append(CRLF);
            if (body != null) b.append("Content-Type: ").append(type).append(CRLF)
                    .append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append(CRLF);
            write(b.append(CRLF).append(body == null ? "" : body).toString());
        }

        void handle(Msg m) throws Exception {
            String[] f = m.first.split(" ");
            String cseq = m.h("cseq", "0");
            if (f[0].startsWith("RTSP/")) return;   // the client's answer to one of our events
            if (f[0].equals("MRCP/2.0")) {
                v2(f, m);
                return;
            }
            if (f[0].equals("SETUP")) {
                Matcher c = Pattern.compile("client_port=(\\d+)").matcher(m.h("transport", ""));
                if (!c.find()) { reply(cseq, "461 Unsupported Transport", null, null, null); return; }
                clientRtpPort = Integer.parseInt(c.group(1));
                Matcher a = Pattern.compile("m=audio \\d+ RTP/AVP (\\d+)").matcher(m.body);
                if (a.find()) audioPt = Integer.parseInt(a.group(1));
                Matcher d = Pattern.compile("(?i)a=rtpmap:(\\d+) telephone-event").matcher(m.body);
                if (d.find()) dtmfPt = Integer.parseInt(d.group(1));
                if (id == null) {
                    id = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
                    rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                    Thread t = new Thread(this::receiveRtp, "MrcpRtp-" + id);
                    t.setDaemon(true);
                    t.start();
                }
                // The Transport header names clientRtpPort+1 and the server's RTP port+1 as the
                // RTCP halves of the pairs, but only the RTP socket is bound here, so no RTCP is
                // ever sent or read.
                reply(cseq, "200 OK", "Transport: RTP/AVP;unicast;client_port=" + clientRtpPort + "-" + (clientRtpPort + 1)
                        + ";server_port=" + rtp.getLocalPort() + "-" + (rtp.getLocalPort() + 1), "application/sdp", sdp());
            } else if (f[0].equals("DESCRIBE")) {
                reply(cseq, "200 OK", null, "application/sdp", sdp());
            } else if (f[0].equals("TEARDOWN")) {
                // TEARDOWN here only ends a running SPEAK or RECOGNIZE; the session id, RTP socket
                // and TCP connection stay open, and a later SETUP on the same connection keeps the
                // same id and server port because id is already set.
                speaking = recognizing = -1;
                reply(cseq, "200 OK", null, null, null);
            } else if (f[0].equals("ANNOUNCE")) {
                if (id == null || !id.equals(m.h("session", ""))) reply(cseq, "454 Session Not Found", null, null, null);
                else mrcp(cseq, Msg.mrcp(m.body));
            } else {
                reply(cseq, "405 Method Not Allowed", null, null, null);
            }
        }

        /** an MRCP/2.0 request "MRCP/2.0 length METHOD id"; the first takes its channel's media */
        void v2(String[] f, Msg m) throws IOException {
            if (channel == null) {
                Object[] c;
                synchronized (channels) { c = channels.remove(m.h("channel-identifier", "")); }
                channel = m.h("channel-identifier", "");
                if (c == null) {
                    write(v2Message(f[3] + " 403 COMPLETE", "", null, null));
                    channel = null;
                    return;
                }
                id = channel;
                rtp = (DatagramSocket) c[0];
                clientRtpPort = (Integer) c[1];
                audioPt = (Integer) c[2];
                dtmfPt = (Integer) c[3];
                start(this::receiveRtp);
            }
            m.first = f[2] + " " + f[3];
            mrcp(null, m);
        }

        /** "MRCP/2.0 length rest", the length counting the whole message with its own digits */
        String v2Message(String rest, String headers, String type, String body) {
            String tail = " " + rest + CRLF + "Channel-Identifier: " + channel + CRLF + headers
                    + (body == null ? "" : "Content-Type: " + type + CRLF + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + CRLF)
                    + CRLF + (body == null ? "" : body);
            int n = "MRCP/2.0 ".length() + tail.getBytes(StandardCharsets.UTF_8).length;
            int len = n + String.valueOf(n).length();
            if (String.valueOf(len).length() > String.valueOf(n).length()) len++;
            return "MRCP/2.0 " + len + tail;
        }

        String sdp() {
            int port = rtp == null ? 0 : rtp.getLocalPort();
            return "v=0" + CRLF + "o=- 1 1 IN IP4 127.0.0.1" + CRLF + "s=MRCP server stand-in" + CRLF + "c=IN IP4 127.0.0.1" + CRLF
                    + "t=0 0" + CRLF + "m=audio " + port + " RTP/AVP " + audioPt + " " + dtmfPt + CRLF
                    + "a=rtpmap:" + audioPt + " " + (audioPt == 8 ? "pcma" : "pcmu") + "/8000" + CRLF
                    + "a=rtpmap:" + dtmfPt + " telephone-event/8000" + CRLF + "a=fmtp:" + dtmfPt + " 0-15" + CRLF;
        }

        /** answers one MRCP request inside an RTSP 200 */
        void mrcp(String cseq, Msg r) throws IOException {
            String[] f = r.first.split(" ");
            String method = f[0];
            final long req = f.length > 1 ? Long.parseLong(f[1]) : 0;
            String headers = "";
            int status = 200;
            String state = "COMPLETE", type = null, body = null;
            Runnable job = null;   // started once the response is out: a request's events follow its response
            switch (method) {
            case "SET-PARAMS":
                params.putAll(r.h);
                break;
            case "CONTROL": case "RECOGNITION-START-TIMERS":
                break;
            case "PAUSE": case "RESUME":
                paused = method.equals("PAUSE");
                break;
            case "GET-PARAMS":
                for (String n : r.h.keySet()) headers += r.names.get(n) + ": " + params.getOrDefault(n, "") + CRLF;
                break;
            case "DEFINE-GRAMMAR":
                if (Grammar.parse(r.body) == null) {
                    status = 407;
                    headers = "Completion-Cause: 005 gram-comp-failure" + CRLF;
                } else {
                    grammars.put(r.h("content-id", ""), r.body);
                    headers = "Completion-Cause: 000 success" + CRLF;
                }
                break;
            case "RECOGNIZE":
                final List<Grammar> gs = grammarsOf(r);
                if (gs.isEmpty()) {
                    status = 407;
                    headers = "Completion-Cause: 004 gram-load-failure" + CRLF;
                    break;
                }
                state = "IN-PROGRESS";
                final long noInput = num(r, "No-Input-Timeout", 5000), interDigit = num(r, "DTMF-Interdigit-Timeout", 500);
                recognizing = req;
                job = () -> recognize(req, gs, noInput, interDigit);
                break;
            case "GET-RESULT":
                type = "application/x-nlsml";
                body = lastResult;
                break;
            case "SPEAK":
                state = "IN-PROGRESS";
                final String text = r.body;
                speaking = req;
                paused = false;
                job = () -> speak(req, text);
                break;
            case "STOP": case "BARGE-IN-OCCURED": case "BARGE-IN-OCCURRED":
                String ids = "";
                if (speaking >= 0 && (method.equals("STOP") || !"false".equalsIgnoreCase(params.get("kill-on-barge-in")))) {
                    ids = "" + speaking;
                    speaking = -1;
                }
                if (recognizing >= 0 && method.equals("STOP")) {
                    ids += (ids.isEmpty() ? "" : ",") + recognizing;
                    recognizing = -1;
                }
                if (!ids.isEmpty()) headers = "Active-Request-Id-List: " + ids + CRLF;
                break;
            default:
                status = 401;
            }
            if (channel != null) {
                write(v2Message(req + " " + status + " " + state, headers, type, body));
            } else {
                String msg = "MRCP/1.0 " + req + " " + status + " " + state + CRLF + headers;
                if (body != null) msg += "Content-Type: " + type + CRLF + "Content-Length: " + body.length() + CRLF;
                reply(cseq, "200 OK", null, "application/mrcp", msg + CRLF + (body == null ? "" : body));
            }
            if (job != null) start(job);
        }

        long num(Msg r, String name, long dflt) {
            String v = r.h(name, params.get(name.toLowerCase()));
            try { return v == null ? dflt : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return dflt; }
        }

        void start(Runnable job) {
            Thread t = new Thread(job, "MrcpJob-" + id);
            t.setDaemon(true);
            t.start();
        }

        /** an event from server to client, as an RTSP ANNOUNCE carrying the MRCP event */
        void event(String name, long req, String state, String headers, String body) {
            if (channel != null) {
                try {
                    write(v2Message((name.equals("START-OF-SPEECH") ? "START-OF-INPUT" : name) + " " + req + " " + state, headers, "application/x-nlsml", body));
                } catch (IOException e) {
                    close();
                }
                return;
            }
            String msg = name + " " + req + " " + state + " MRCP/1.0" + CRLF + headers;
            msg += body == null ? CRLF : "Content-Type: application/x-nlsml" + CRLF + "Content-Length: " + body.length() + CRLF + CRLF + body;
            try {
                write("ANNOUNCE rtsp://127.0.0.1:" + getPort() + " RTSP/1.0" + CRLF + "CSeq: " + (++eventCSeq) + CRLF
                        + "Session: " + id + CRLF + "Content-Type: application/mrcp" + CRLF
                        + "Content-Length: " + msg.getBytes(StandardCharsets.UTF_8).length + CRLF + CRLF + msg);
            } catch (IOException e) {
                close();
            }
        }

        List<Grammar> grammarsOf(Msg r) {
            List<Grammar> gs = new ArrayList<Grammar>();
            if (r.body.contains("<")) {
                Grammar g = Grammar.parse(r.body);
                if (g != null) gs.add(g.named("inline"));
                return gs;
            }
            for (String ref : r.body.split("[\r\n]+")) {
                ref = ref.trim();
                if (ref.startsWith("session:") && grammars.containsKey(ref.substring(8)))
                    gs.add(Grammar.parse(grammars.get(ref.substring(8))).named(ref));
                else if (ref.startsWith("builtin:"))
                    gs.add(Grammar.builtin(ref));
            }
            return gs;
        }

        void recognize(long req, List<Grammar> gs, long noInput, long interDigit) {
            long deadline = System.currentTimeMillis() + noInput;
            String heard = null;
            boolean dtmf = false;
            while (recognizing == req && heard == null) {
                long now = System.currentTimeMillis();
                if (digits.length() > 0 && now - lastDigit >= interDigit) {
                    heard = digits.toString();
                    digits.setLength(0);
                    dtmf = true;
                } else if (digits.length() == 0 && input != null) {
                    heard = input;
                } else if (digits.length() == 0 && now > deadline) {
                    break;
                } else {
                    sleep(20);
                }
            }
            if (recognizing != req) return;   // stopped
            recognizing = -1;
            if (heard == null) {
                event("RECOGNITION-COMPLETE", req, "COMPLETE", "Completion-Cause: 002 no-input-timeout" + CRLF, nlsml("", "", "<input><noinput/></input>"));
                return;
            }
            event("START-OF-SPEECH", req, "IN-PROGRESS", "", null);
            for (Grammar g : gs) {
                String value = g.match(heard);
                if (value == null) continue;
                lastResult = nlsml(g.name, "<instance>" + value + "</instance>" + CRLF,
                        "<input mode=\"" + (dtmf || g.dtmf ? "dtmf" : "speech") + "\">" + xml(heard) + "</input>");
                event("RECOGNITION-COMPLETE", req, "COMPLETE", "Completion-Cause: 000 success" + CRLF, lastResult);
                return;
            }
            event("RECOGNITION-COMPLETE", req, "COMPLETE", "Completion-Cause: 001 no-match" + CRLF,
                    nlsml("", "", "<input>" + xml(heard) + "<nomatch/></input>"));
        }

        String nlsml(String grammar, String instance, String input) {
            String g = grammar.isEmpty() ? "" : " grammar=\"" + xml(grammar) + "\"";
            // Every matched interpretation carries confidence 100, where a real recognizer reports
            // its own score for the result.
            return "<?xml version=\"1.0\"?>" + CRLF + "<result" + g + ">" + CRLF + "<interpretation" + g
                    + (instance.isEmpty() ? "" : " confidence=\"100\"") + ">" + CRLF + instance + input + CRLF
                    + "</interpretation>" + CRLF + "</result>";
        }

        void speak(long req, String text) {
            byte[] audio = audio(text, audioPt == 8 ? AudioFormat.Encoding.ALAW : AudioFormat.Encoding.ULAW);
            try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                InetAddress peer = sock.getInetAddress();
                int seq = 0, ssrc = new Random().nextInt();
                long next = System.currentTimeMillis();
                for (int off = 0; off < audio.length && speaking == req; ) {
                    if (!paused) {
                        int n = Math.min(160, audio.length - off);
                        byte[] p = new byte[12 + n];
                        p[0] = (byte) 0x80;
                        p[1] = (byte) audioPt;
                        p[2] = (byte) (seq >> 8);
                        p[3] = (byte) seq;
                        for (int i = 0; i < 4; i++) {
                            p[4 + i] = (byte) ((seq * 160) >> (24 - 8 * i));
                            p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
                        }
                        System.arraycopy(audio, off, p, 12, n);
                        s.send(new DatagramPacket(p, p.length, peer, clientRtpPort));
                        seq++;
                        off += n;
                    }
                    next += 20;
                    sleep(next - System.currentTimeMillis());
                }
            } catch (IOException e) {
                // the client's port went away; the request still completes
            }
            if (speaking != req) return;   // stopped or barged in
            speaking = -1;
            event("SPEAK-COMPLETE", req, "COMPLETE", "Completion-Cause: 000 normal" + CRLF, null);
        }

        void receiveRtp() {
            byte[] b = new byte[2048];
            long lastTs = -1;
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    rtp.receive(p);
                    int off = 12 + 4 * (b[0] & 15);
                    if (p.getLength() < off + 4 || (b[1] & 0x7f) != dtmfPt || (b[off + 1] & 0x80) == 0) continue;
                    long ts = ((b[4] & 0xffL) << 24) | ((b[5] & 0xff) << 16) | ((b[6] & 0xff) << 8) | (b[7] & 0xff);
                    if (ts != lastTs && b[off] >= 0 && b[off] < 16) {
                        digits.append(DTMF.charAt(b[off]));
                        lastDigit = System.currentTimeMillis();
                    }
                    lastTs = ts;
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    static void sleep(long ms) {
        try { if (ms > 0) Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The audio for SPEAK: the file an <audio src> or URI line names, else a 440 Hz tone as long as the text. */
    static byte[] audio(String content, AudioFormat.Encoding enc) {
        AudioFormat target = new AudioFormat(enc, 8000, 8, 1, 1, 8000, false);
        Matcher m = Pattern.compile("(?:src=\"|^)(?:file:(?://)?)?(/[^\"\\s]+\\.(?:wav|au))", Pattern.MULTILINE).matcher(content);
        if (m.find() && new File(m.group(1)).isFile()) {
            try (AudioInputStream a = AudioSystem.getAudioInputStream(target, AudioSystem.getAudioInputStream(new File(m.group(1))))) {
                return a.readAllBytes();
            } catch (Exception e) {
                // unreadable or unconvertible: fall back to the tone
            }
        }
        int ms = Math.max(200, Math.min(3000, content.replaceAll("<[^>]*>", "").trim().length() * 60));
        byte[] pcm = new byte[ms * 16];
        for (int i = 0; i < ms * 8; i++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        AudioFormat lin = new AudioFormat(8000, 16, 1, true, false);
        try (AudioInputStream a = AudioSystem.getAudioInputStream(target, new AudioInputStream(new ByteArrayInputStream(pcm), lin, ms * 8))) {
            return a.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A grammar reduced to what matching needs: its phrases (SRGS items) with their NLSML instances. */
    static class Grammar {
        String name = "", builtin;
        boolean dtmf;
        final Map<String, String> phrases = new HashMap<String, String>();

        Grammar named(String n) { name = n; return this; }

        static Grammar builtin(String ref) {
            Grammar g = new Grammar().named(ref);
            g.builtin = ref.substring(ref.lastIndexOf('/') + 1);
            g.dtmf = ref.startsWith("builtin:dtmf");
            return g;
        }

        /** SRGS XML: every <item> without nested items is a phrase; its <tag> (out=..., out.slot=...) gives the instance. */
        static Grammar parse(String xml) {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                if (!root.getNodeName().equals("grammar")) return null;
                Grammar g = new Grammar();
                g.dtmf = "dtmf".equals(root.getAttribute("mode"));
                NodeList items = root.getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    // Only the text directly inside a leaf item counts as a phrase; rule
                    // structure, ruleref, repeat and one-of across several items are not followed
                    // as an SRGS recognizer would, so a phrase made from more than one item or
                    // from a referenced rule never matches.
                    if (item.getElementsByTagName("item").getLength() > 0) continue;
                    StringBuilder words = new StringBuilder();
                    String tag = null;
                    for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n.getNodeType() == Node.TEXT_NODE) words.append(n.getNodeValue()).append(' ');
                        else if (n.getNodeName().equals("tag")) tag = n.getTextContent().trim();
                    }
                    String phrase = norm(words.toString());
                    if (phrase.isEmpty()) continue;
                    g.phrases.put(phrase, instance(tag, words.toString().trim()));
                }
                return g;
            } catch (Exception e) {
                return null;
            }
        }

        /** The NLSML instance content of a tag: out.slot="X" assignments as slot elements, else out="X" as the value. */
        static String instance(String tag, String words) {
            if (tag == null) return xml(words);
            StringBuilder slots = new StringBuilder();
            String value = tag;
            // Tags are not run as ECMAScript the way SISR runs them: only literal out= and
            // out.slot= assignments are read by this pattern, so a right-hand side such as an
            // expression is kept as its raw text up to the next quote or semicolon.
            Matcher m = Pattern.compile("out(?:\\.(\\w+))?\\s*=\\s*[\"']?([^\"';]*)").matcher(tag);
            while (m.find()) {
                if (m.group(1) == null) value = m.group(2).trim();
                else slots.append('<').append(m.group(1)).append('>').append(xml(m.group(2).trim())).append("</").append(m.group(1)).append('>');
            }
            return slots.length() > 0 ? slots.toString() : xml(value.isEmpty() ? words : value);
        }

        static String norm(String s) {
            return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}*#]+", " ").trim();
        }

        /** the instance for the heard input, or null for no match */
        String match(String heard) {
            String h = norm(heard), packed = h.replace(" ", "");
            if (builtin == null) {
                for (Map.Entry<String, String> e : phrases.entrySet())
                    if (e.getKey().equals(h) || e.getKey().replace(" ", "").equals(packed)) return e.getValue();
                return null;
            }
            if (builtin.startsWith("digits") || builtin.startsWith("number"))
                return packed.matches("[0-9]+") ? packed : null;
            if (builtin.startsWith("boolean"))
                return packed.matches("1|yes|true") ? "true" : packed.matches("2|no|false") ? "false" : null;
            // Every other VoiceXML builtin type, such as date, time, currency or phone, yields
            // null here and so never matches.
            return null;
        }
    }
}
