/* Stand-in for the outside SIP UA library (com.cisco.jasmin): a media terminal and the SDP that
 * describes it (built for a local end, parsed for a remote end). */
package com.cisco.jasmin.impl.ds;

import com.cisco.jasmin.MediaTerminal;

public class MediaTerminalImpl implements MediaTerminal {
    private volatile String host;
    private volatile int port;
    private volatile int[] codecs = {0};
    private volatile int ptime = 20;
    private volatile int dtmfPT = -1;
    volatile String direction = "sendrecv";
    volatile CallImpl call;

    MediaTerminalImpl(String host) { this.host = host; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int[] getCodecs() { return codecs; }
    public void setCodecs(int[] codecs) { this.codecs = codecs; }
    public void setPacketTime(int ms) { ptime = ms; }
    public int getDTMFPayloadType() { return dtmfPT; }
    public void setDTMFPayloadType(int pt) { dtmfPT = pt; }

    /** Sends each digit to the far end as a SIP INFO (application/dtmf-relay). */
    public void sendDTMF(String digits) {
        if (call == null) throw new IllegalStateException("media terminal is not on a call");
        call.sendDtmf(this, digits);
    }

    /** No SRTP: keys are never negotiated. */
    public String getTxHashKey() { return null; }
    public byte[] getTxMasterKey() { return null; }
    public byte[] getTxSaltKey() { return null; }
    public String getRxHashKey() { return null; }
    public byte[] getRxMasterKey() { return null; }
    public byte[] getRxSaltKey() { return null; }

    String toSdp(String dir, long version) {
        StringBuilder m = new StringBuilder("m=audio ").append(port).append(" RTP/AVP");
        StringBuilder a = new StringBuilder();
        boolean dtmfListed = false;
        for (int c : codecs) {
            m.append(' ').append(c);
            dtmfListed |= c == dtmfPT;
            String name = c == 0 ? "PCMU" : c == 8 ? "PCMA" : c == 18 ? "G729" : c == 9 ? "G722" : c == 4 ? "G723" : null;
            if (name != null) a.append("a=rtpmap:").append(c).append(' ').append(name).append("/8000\r\n");
        }
        if (dtmfPT > 0) {
            if (!dtmfListed) m.append(' ').append(dtmfPT);
            a.append("a=rtpmap:").append(dtmfPT).append(" telephone-event/8000\r\na=fmtp:").append(dtmfPT).append(" 0-15\r\n");
        }
        return "v=0\r\no=- 1 " + version + " IN IP4 " + host + "\r\ns=jasmin\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
            + m + "\r\n" + a + "a=ptime:" + ptime + "\r\na=" + dir + "\r\n";
    }

    /** Takes host, port, codecs, DTMF payload and direction from the audio part of an SDP. */
    void update(String sdp) {
        if (sdp == null) return;
        boolean audio = false;
        String dir = "sendrecv";
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("c=IN IP4 ") && (!audio || host == null)) host = line.substring(9).trim();
            else if (line.startsWith("m=")) {
                audio = line.startsWith("m=audio ");
                if (audio) {
                    String[] f = line.split(" ");
                    port = Integer.parseInt(f[1]);
                    int[] c = new int[f.length - 3];
                    for (int i = 3; i < f.length; i++) c[i - 3] = Integer.parseInt(f[i]);
                    codecs = c;
                }
            } else if (audio && line.startsWith("a=rtpmap:") && line.contains("telephone-event")) {
                dtmfPT = Integer.parseInt(line.substring(9, line.indexOf(' ')));
            } else if (audio && line.startsWith("a=ptime:")) {
                ptime = Integer.parseInt(line.substring(8).trim());
            } else if (audio && (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive") || line.equals("a=sendrecv"))) {
                dir = line.substring(2);
            }
        }
        direction = "0.0.0.0".equals(host) ? "inactive" : dir;
    }

    boolean isOnHold() { return direction.equals("sendonly") || direction.equals("inactive"); }

    public String toString() { return "MediaTerminal[" + host + ":" + port + "]"; }
}
