package com.cisco.wf.media;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps lists of various packet information, such as send delay.  Can be copied
 * into a readable form at a later time.
 *
 */

public class RTPStreamDebug {

    /**
     * Reason codes are indexes into reasonDesc, so they must stay in 0..NUM_REASONS-1 and in the
     * same order.
     */
    public static final int BUILD_DELAY = 0;     // Could not copy all requested bytes in time
    public static final int WAKEUP_DELAY = 1;    // Packet was late waking up
    public static final int SEND_DELAY = 2;      // Send of this packet slow
    public static final int NUM_REASONS = 3;

    public static final String[] reasonDesc = {
        "build delay",
        "wakeup delay",
        "send delay"
    };

    protected InetAddress sourceAddr;       // Address of the sending system
    protected int sourcePort;
    protected InetAddress destAddr;         // Address of the receiving system
    protected int destPort;
    protected long streamStartTime;         // When the stream started
    protected Vector packetInfo;            // List of dubious packets in the stream.


    /*
     *
     * A structure used to track individual packet irregularities
     */
    public class DebugEntry {
        int reason;
        long delay;
        int rtpSeqNum;

        /**
         * Create a new debug entry.
         *
         * @param reason   A valid reason code
         * @param delay    The delay amount, in milliseconds
         * @param rtpSeqNum The RTP sequence number of the packet
         */
        public DebugEntry(int reason, long delay, int rtpSeqNum) {
            this.reason = reason;
            this.delay = delay;
            this.rtpSeqNum = rtpSeqNum;
        }


        public String toString() {
            // A reason outside 0..2 makes this throw ArrayIndexOutOfBoundsException.
            return new String(
                "RTP seq #: "   + this.rtpSeqNum +
                ", reason: "    + RTPStreamDebug.reasonDesc[this.reason] +
                ", delay: "     + this.delay);
        }
    }


    /**
     * Create a new per-stream debug information table
     */
    public RTPStreamDebug(DatagramSocket sock, long startTime) {
        // The source comes from the socket's local end. The destination starts unset and must be
        // given through setDestAddr() before toString() is called.
        this.sourceAddr = sock.getLocalAddress();
        this.sourcePort = sock.getLocalPort();
        this.streamStartTime = startTime;
        this.packetInfo = new Vector();
    }


    /**
     * Add a new entry to this debug table
     *
     * @param reason   A valid reason code
     * @param delay    An elasped time, in milliseconds
     * @param rtpSeqNum The RTP sequence number of the packet
     */
    public void addEntry(int reason, long delay, int rtpSeqNum) {
        DebugEntry e = new DebugEntry(reason, delay, rtpSeqNum);
        // Vector methods are synchronized, so several threads can add entries.
        this.packetInfo.addElement(e);
    }


    /**
     * @return true if this debug table is empty
     */
    public boolean isEmpty() {
        return this.packetInfo.isEmpty();
    }


    /**
     * Destroy this debug information
     */
    public void close() {
        // close() may run twice, once explicitly and once from finalize(). After it, addEntry(),
        // isEmpty() and elements() throw NullPointerException.
        if (this.packetInfo != null) {
            this.packetInfo.removeAllElements();
        }

        this.packetInfo = null;
        this.sourceAddr = null;
        this.destAddr = null;
    }


    /**
     * @return an enumeration of DebugEntry objects representing the debug info
     */
    public Enumeration elements() {
        // The enumeration walks the live list, not a copy.
        return this.packetInfo.elements();
    }


    /**
     * @return a String providing human-readable debug information.
     */
    public String toString() {
        // Both addresses must be non-null, so this cannot be called after close() or before
        // setDestAddr().
        return new String(
            "Source addr/port: " + this.sourceAddr.getHostAddress() +
                "/" + this.sourcePort +
            ", dest addr/port: " + this.destAddr.getHostAddress() +
                "/" + this.destPort +
            ", started: " + this.streamStartTime);
    }


    /**
     * Finalizer to ensure we release all memory.
     */
    public void finalize() throws Throwable {
        this.close();
    }


    /**
     * Set the source address for this stream
     *
     * @param addr   The source socket address
     */
    public void setSourceAddr(InetAddress addr) {
        this.sourceAddr = addr;
    }


    /**
     * @return the source socket host address.
     */
    public InetAddress getSourceAddr() {
        return this.sourceAddr;
    }


    /**
     * Set the source address port for this stream
     *
     * @param port   The source socket port number.
     */
    public void setSourcePort(int port) {
        this.sourcePort = port;
    }


    /**
     * @return the source socket port number.
     */
    public int getSourcePort() {
        return this.sourcePort;
    }


    /**
     * Set the destination address for this stream
     *
     * @param addr   The destination socket host address
     */
    public void setDestAddr(InetAddress addr) {
        this.destAddr = addr;
    }


    /**
     * @return the destination socket host address
     */
    public InetAddress getDestAddr() {
        return this.destAddr;
    }


    /**
     * Set the destination socket port
     *
     * @param port   The destination socket port number
     */
    public void setDestPort(int port) {
        this.destPort = port;
    }


    /**
     * @return the destination socket port number
     */
    public int getDestPort() {
        return this.destPort;
    }
}
