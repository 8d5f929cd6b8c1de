package com.cisco.wf.media;

import java.awt.Component;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Per-connection structure describing one RTP stream.
 *
 */

public class RTPStreamData {

    /// Timestamp of the last parr to leave this stream.
    private int timestamp = 0;
    /// Sequence number of the last part to leave this stream.
    private int sequenceNum = 0xffff;
    /// SSRC of this stream.
    private int ssrc = 0;

    /// Last time a prompt ended on this stream.
    private long lastPromptEndedTime = 0;

    /// Local port and IP address for the socket this stream uses to transmit.
    int srcPort;
    /**
     * When srcAddress is null, open() binds any local address and port, and srcPort is ignored.
     */
    InetAddress srcAddress;
    /// The socket through which this stream transmits.
    DatagramSocket sock;


    /**
     * Create an empty stream data to map to an RTP stream.
     */
    public RTPStreamData() {
        super();
    }


    /**
     * @return The last time a prompt ended on this stream.
     */
    public long getLastPromptEndedTime() {
        return this.lastPromptEndedTime;
    }


    /**
     * @param time The time of the last prompt played on this stream.
     */
    public void setLastPromptEndedTime(long time) {
        this.lastPromptEndedTime = time;
    }


    /**
     * Open a socket for this stream.
     */
    synchronized public void open() throws IOException {
        close();
        if (srcAddress != null) {
            // Each call stores a new socket in sock, using the address and port last set through
            // SocketControlImpl.
            sock = new DatagramSocket(srcPort, srcAddress);
        }
        else {
            sock = new DatagramSocket();
        }
    }


    /**
     * @return The socket for this RTP stream.
     */
    public DatagramSocket getSocket() {
        return this.sock;
    }


    /**
     * Close the socket for this stream.
     */
    public void close() {
        // Idempotent: sock is nulled, so a later close() or the finalizer does nothing.
        if (sock != null) {
            sock.close();
            sock = null;
        }
    }


    /**
     * finalizer, ensures resources are freed.
     */
    protected void finalize() {
        close();
    }


    /**
     * @return The timestamp of this stream
     */
    public int getTimeStamp() {
        return this.timestamp;
    }


    /**
     * @return The sequence number of this stream
     */
    public int getSequenceNum() {
        return this.sequenceNum;
    }


    /**
     * Increment the sequence number of this stream
     */
    public void incrementSequenceNum() {
        // Starting from 0xFFFF, the first call gives 1. The number then runs 1 to 65535 and wraps
        // from 65535 back to 1.
        if (++sequenceNum > 0xFFFF) {
            sequenceNum = 0x0001; // do not reset sequence numbers to zero
        }
    }


    /**
     * Increment the timestamp of this stream
     */
    public void incrementTimeStamp(long payloadSize) {
        // The compound assignment narrows the long sum to int, so the timestamp wraps modulo 2^32,
        // e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        this.timestamp += payloadSize;
    }


    /**
     * Set the timestamp of this stream
     */
    public void setTimeStamp(int timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * @return the SSRC of this stream
     */
    public int getSSRC() {
        return this.ssrc;
    }


    /**
     * Set the SSRC of this stream
     */
    public void setSSRC(int ssrc) {
        this.ssrc = ssrc;
    }


    /**
     *
     * Implementation of SocketControl used to determine the transmit
     * socket for this stream.
     */
    class SocketControlImpl implements SocketControl {


        /**
         * @return a GUI component representing some Control - always null
         */
        public Component getControlComponent() {
            return null;
        }


        /**
         * Set the local address of this stream.
         *
         * @param addr   the address of the local host to use.
         */
        public void setAddress(InetAddress addr) {
            // The value is only stored and takes effect on the next open().
            RTPStreamData.this.srcAddress = addr;
        }


        /**
         * @return the local address for this RTP stream socket
         */
        public InetAddress getAddress() {
            return RTPStreamData.this.srcAddress;
        }


        /**
         * Set the local port for this RTP stream socket
         *
         * @param port   the port number to use.
         */
        public void setPort(int port) {
            RTPStreamData.this.srcPort = port;
        }


        /**
         * @return the local port of this RTP socket
         */
        public int getPort() {
            return RTPStreamData.this.srcPort;
        }

    }
}
