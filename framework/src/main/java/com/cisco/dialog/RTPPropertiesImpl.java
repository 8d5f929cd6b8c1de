/*
 * Holds the values of one RTP stream, with Input and Output variants. Address, port, payload, bit
 * rate and size are fixed at construction, while the party ID and SRTP keys can be set later. Each
 * variant can be built from raw values or copied from another properties object under a new
 * payload.
 */
package com.cisco.dialog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Plain value holders for RTPProperties. The payload-copy constructors take every value of the
 * given properties but the payload.
 */
public abstract class RTPPropertiesImpl implements RTPProperties {

    private final InetAddress address;
    private final int port;
    private final int payload;
    private final int bitRate;
    private final int size;
    /**
     * Not final: setPartyID and the payload-copy constructors set it after construction, and it is
     * zero until then.
     */
    private int partyID;
    /**
     * Both keys stay null until setKeys runs, and the arrays are stored and returned as given, so
     * callers share them.
     */
    private byte[] masterKey;
    private byte[] saltKey;

    protected RTPPropertiesImpl(InetAddress address, int port, int payload, int bitRate, int size) {
        this.address = address;
        this.port = port;
        this.payload = payload;
        this.bitRate = bitRate;
        this.size = size;
    }

    public InetAddress getAddress() { return address; }

    public int getPort() { return port; }

    public int getPayload() { return payload; }

    public int getBitRate() { return bitRate; }

    public int getSize() { return size; }

    public int getPartyID() { return partyID; }

    public void setPartyID(int id) { partyID = id; }

    public byte[] getMasterKey() { return masterKey; }

    public byte[] getSaltKey() { return saltKey; }

    protected void setKeys(byte[] masterKey, byte[] saltKey) {
        this.masterKey = masterKey;
        this.saltKey = saltKey;
    }

    public String toString() {
        // The payload is printed by name through Payload.toString, so 4 shows as G711_ULAW; the
        // keys are left out.
        return getClass().getSimpleName() + "[" + address + ":" + port + ",payload="
            + RTPProperties.Payload.toString(payload) + ",bitRate=" + bitRate + ",size=" + size
            + ",party=" + partyID + "]";
    }

    /** The default packet size of a payload: 20 ms. */
    static int defaultSize(int payload) {
        // Code 12, which Payload.toString names G729A, is sized like G729: G729 gives 20 bytes and
        // mu-law (4) gives 160, each 20 ms of 8 kHz audio.
        return payload == Payload.G729 || payload == 12 ? 20 : 160;
    }

    public static class Input extends RTPPropertiesImpl implements RTPProperties.Input {
        private final boolean echoCancellation;

        public Input(InetAddress address, int port, int payload, int bitRate, int size, boolean echoCancellation) {
            super(address, port, payload, bitRate, size);
            this.echoCancellation = echoCancellation;
        }

        /** This host, any port, 8 kHz, 20 ms packets. */
        public Input(int payload) throws UnknownHostException {
            // InetAddress.getLocalHost throws UnknownHostException when this host's name cannot be
            // resolved; RTPDialogChannel.init catches it and leaves its properties unset.
            this(InetAddress.getLocalHost(), 0, payload, 8000, defaultSize(payload), false);
        }

        public Input(int payload, RTPProperties.Input p) {
            this(p.getAddress(), p.getPort(), payload, p.getBitRate(), p.getSize(), p.getEchoCancellation());
            // The delegated constructor takes only the stream values, so the party ID and keys of
            // p are copied afterwards.
            setPartyID(p.getPartyID());
            setKeys(p.getMasterKey(), p.getSaltKey());
        }

        public boolean getEchoCancellation() { return echoCancellation; }

        /**
         * Fixed answers: these holders never mark DTMF as handled by the driver and report no DTMF
         * payload, whatever the source properties say.
         */
        public boolean isDriverDTMF() { return false; }

        public int getDtmfPayload() { return -1; }
    }

    public static class Output extends RTPPropertiesImpl implements RTPProperties.Output {
        public Output(InetAddress address, int port, int payload, int bitRate, int size,
                      byte[] masterKey, byte[] saltKey) {
            super(address, port, payload, bitRate, size);
            setKeys(masterKey, saltKey);
        }

        /**
         * Both stay 0 and false when the keyed constructor is used directly, since only the other
         * two constructors assign them.
         */
        private int precedence;
        private boolean silenceSuppression;

        /** Plain RTP; the DTMF payload is not kept. */
        public Output(InetAddress address, int port, int payload, int bitRate, int size, int tos, boolean vad, int dtmfPayload) {
            this(address, port, payload, bitRate, size, null, null);
            // tos becomes the precedence value and vad the silence-suppression flag.
            precedence = tos;
            silenceSuppression = vad;
        }

        public Output(int payload, RTPProperties.Output p) {
            // The keys pass through the keyed constructor, while the party ID and the two Output
            // settings are copied after it returns.
            this(p.getAddress(), p.getPort(), payload, p.getBitRate(), p.getSize(), p.getMasterKey(), p.getSaltKey());
            setPartyID(p.getPartyID());
            precedence = p.getPrecedenceValue();
            silenceSuppression = p.getSilenceSuppression();
        }

        /** One frame a packet. */
        public int getMaxFramesPerPacket() { return 1; }

        public int getPrecedenceValue() { return precedence; }

        public boolean getSilenceSuppression() { return silenceSuppression; }
    }
}
