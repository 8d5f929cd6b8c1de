/*
 * Reads RTP packets for one prompt from a UDP socket, strips each packet's header and padding, and
 * returns the raw audio payload in chunks of about 4000 bytes. createRTPPortPair must run first to
 * open the RTP and RTCP sockets and set the receive timeout, and getRtpPort and getRtcpPort then
 * report the chosen ports. Each receiveAudio call blocks until enough audio arrives, the work flag
 * drops, or a timeout rule throws. Another thread ends reading through stop, which clears the work
 * flag under _lock0, or through forceCloseSocket, which makes a blocked receive fail.
 * reactivateReceiver resets the counters so the same sockets can serve a new prompt id.
 */
package com.cisco.prompt.mrcp.tts.impl;

import com.cisco.log.LogLevels;
import com.cisco.util.TTSLog;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;

/**
* Receives rtp packets from the mrcp server and extracts the audio payload
*/


public class MrcpAudioReceiver implements LogLevels {

    public static final int G711_ULAW_PAYLOAD_TYPE = 0;
    /**
     * A datagram longer than 1024 bytes is cut to this size by DatagramPacket, so one packet
     * yields at most 1024 - 12 = 1012 audio bytes.
     */
    private static final int RECV_BUFF_SIZE = 1024;
    /**
     * RECEIVE_TIMEOUT_TYPE1 is only the initial ttsTimeOut. RECEIVE_TIMEOUT_TYPE2, 500 ms,
     * replaces it in createRTPPortPair whenever bCloseByListener is false.
     */
    private static final int RECEIVE_TIMEOUT_TYPE1 = 5000;
    private static final int RECEIVE_TIMEOUT_TYPE2 = 500;
    /**
     * Once a packet has arrived, the fifth consecutive timeout throws, about 2.5 s of silence at
     * 500 ms each.
     */
    private static final int MAX_RECEIVE_INTERVAL = 4;
    /**
     * Used only to label log lines. reactivateReceiver replaces it.
     */
    private long promptIdKey = 0;

    /**
     * Shared between the reading thread and stop. It is read and written through getWorkStatus and
     * setWorkStatus under _lock0; elsewhere it appears only in log text.
     */
    private boolean work = true;
    private DatagramSocket socket; // rtp
    private DatagramSocket rtcpsocket; // rtcp
    private int localRtpPort = 0;
    private int localRtcpPort = 0;
    private int ttsTimeOut = RECEIVE_TIMEOUT_TYPE1;
    /**
     * Single receive buffer reused for every packet, so the header bits read from buff[0] always
     * belong to the latest datagram.
     */
    byte []buff = null;
    private TTSLog log;
    /**
     * Selects who closes the sockets. When true, stop closes them, and any receive timeout closes
     * them and throws. When false, receiveAudio closes them after a stop, for MRCP version 1 only.
     */
    private boolean bCloseByListener = false;

    /**
     * Counts consecutive timeouts. Each successful receive resets it, as does reactivateReceiver,
     * and it persists across receiveAudio calls.
     */
    private int receiveTimeoutCounter = 0;
    /**
     * receiveAudio keeps reading until at least this many audio bytes are gathered. For example,
     * packets of 172 bytes carry 160 audio bytes each, so 25 packets give exactly 4000.
     */
    private int _minBufFillSize = 4000;
    
    /**
     * Sized at 5120 bytes. The loop runs only while fewer than 4000 bytes are held, and one packet
     * adds at most 1012, so 3999 + 1012 = 5011 still fits.
     */
    byte []cumBuff = null;
    /**
     * cnt counts packets in the current receiveAudio call. packetsReceived counts them since
     * construction or the last reactivateReceiver, and it decides which timeout rule applies.
     */
    int cnt = 0;
    private int packetsReceived = 0;
    /**
     * True while a receive is pending; it is only reported in log text.
     */
    private boolean receiving = false;
    private boolean isVbMrcpv2 = false;
    
    
    // the following variable are for debugging
    long timeReceiveCalled = 0;
    long timeIOExceptionCaught = 0;

    /**
     * _lock0 guards work and makes closeSocket exclusive with flag access. _lock1 serves only the
     * wait/notify pair of waitTillCleanup and notifyCleanup.
     */
    private Object _lock0 = new Object();
    private Object _lock1 = new Object();

    /**
     * Allocates the buffers but opens no socket. Until createRTPPortPair runs, receiveAudio
     * returns an empty array because socket is null.
     */
    public MrcpAudioReceiver(long id, int ttsTimeOut , TTSLog log, boolean isVbMrcpv2) {
        promptIdKey = id;
        this.log = log;
        buff = new byte[RECV_BUFF_SIZE];
        cumBuff = new byte[RECV_BUFF_SIZE * 5];
        packetsReceived =0;
        this.isVbMrcpv2 = isVbMrcpv2;
    }


    /**
     * Opens two UDP sockets on ports the system picks, one for RTP and one for RTCP, so the two
     * ports need not be adjacent. Only the RTP socket gets a read timeout; the RTCP socket is
     * never read here. A SocketException while opening is logged and rethrown. A failure to set
     * the timeout is only logged, which leaves the socket blocking without limit.
     */
    public void createRTPPortPair() throws Exception {

        try {

            socket = new DatagramSocket();
            if (log.isEnabled(LogLevels.XDEBUG3)) {

                System.out.println (new Date ( Calendar.getInstance().getTimeInMillis()).toString() +
                                        " ,  MrcpAudioReceiver.createRTPPortPair() : datagram socket for MRCPAsyncPrompt ID = "
                                        + promptIdKey + " bound to port = " +  socket.getLocalPort());
            }

            rtcpsocket = new DatagramSocket();
            localRtpPort = socket.getLocalPort();
            localRtcpPort = rtcpsocket.getLocalPort();

        } catch (SocketException se) {

            log.debug("MrcpAudioReceiverSocket.createRTPPortPair() : prompt id = " + promptIdKey +
                                      " : Exception while creating rtp-rtcp port pair", se);
            throw se;
        }

        // set the socket receive timeout value

        try {
            if(!bCloseByListener) {
                ttsTimeOut = RECEIVE_TIMEOUT_TYPE2;
            } 
            socket.setSoTimeout(ttsTimeOut);

        } catch(SocketException se) {

            log.debug(
                    "MrcpAudioReceiver.connect() : prompt id = " + promptIdKey +
            " : SocketException caught. SoTimeOut could not be set on the rtp socket. ", se);
        }
    }

    public int getRtpPort() {
        return localRtpPort;
    }

    public int getRtcpPort() {
        return localRtcpPort;
    }

    /**
     * This method handles reading packets from mrcp server
     * and buffering the audio
     */
    public byte [] receiveAudio() throws SocketTimeoutException {

        // When the listener owns closing, any earlier stop is undone so each call starts reading
        // again.
        if(bCloseByListener) {
            // Set work to true only if the stop was called by listener
            setWorkStatus(true);
        }

        // The packet wraps buff, so each receive overwrites the previous datagram, and getLength
        // reports the current datagram's size.
        DatagramPacket packet = new DatagramPacket(buff, buff.length);

        // the below two variables are used for pulling out and accumulating
        // the audio data alone ( removing any padding and header info )
        cnt = 0;
        int cumNumReceived = 0, numReceived = 0, numAudioBytes = 0;

        if (socket == null) {
            return new byte[0];
        }

        long t1 = 0, t2 = 0, latency = 0;
        long timeStartedToRead = 0;

        // Every exit other than a throw returns whatever has been gathered so far, which can be
        // fewer than 4000 bytes.
        while (cumNumReceived < _minBufFillSize) {

            if (!getWorkStatus()) {

                if (log.isEnabled(LogLevels.XDEBUG3)) {

                    System.out.println (new Date(Calendar.getInstance().getTimeInMillis()).toString() +
                                            " ,  MrcpAudioReceiver.receiveAudio() : Exiting while before s.receive for MRCPAsyncPrompt ID = "
                            + promptIdKey + " , cumNumReceived = " +
                            cumNumReceived + " , work = " + work);

                }
                break; // come out of the while soon as possible
            }

            try {

                timeReceiveCalled = 0;
                timeIOExceptionCaught = 0;

                Calendar c = Calendar.getInstance();
                timeReceiveCalled = c.getTimeInMillis();
                receiving = true;
                
                t1 = System.currentTimeMillis();

                // Checked again just before blocking, which narrows the window for a stop that
                // arrives after the loop test. A stop during the receive is seen only when it
                // returns or times out.
                if (!getWorkStatus()) {
                    log.debug("MRCP_CHK: MrcpAudioReceiver.receiveAudio(): work = " + work);

                    break;
                }
                
                // A close from another thread makes this throw SocketException, which the
                // IOException branch handles.
                socket.receive(packet);
                receiveTimeoutCounter = 0;
                receiving = false;

                cnt++;
                packetsReceived++;
                if(packetsReceived == 1)
                    log.debug(XDEBUG4, "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey + " : First rtp packet received :");

            } catch (SocketTimeoutException ste ) {

                // SocketTimeoutException must be caught before IOException, its supertype, or
                // every timeout would end the loop as an error. In listener mode a single timeout
                // ends the prompt: both sockets close and the exception propagates.
                if(bCloseByListener) {
                	
                    receiving = false;
                    log.debug("MRCP_ERROR: MrcpAudioReceiver.receiveAudio(): SocketTimeoutException. closing socket work = "
                               + work);
                    socket.close();
                    if (rtcpsocket != null) rtcpsocket.close();
                    throw ste;
                }

                // Before any packet, retries continue until more than 4000 ms have passed since
                // the first timed-out receive began; after that, the fifth consecutive timeout
                // throws. Example at 500 ms: the first receive starts at t1 = 0, the eighth
                // timeout ends near t2 = 4000 and waiting goes on, and the ninth, at about 4500,
                // throws.
                receiveTimeoutCounter++;

                t2 = System.currentTimeMillis();

                latency = t2 - t1;

                // A timeout that returns after more than a second means the thread waited far past
                // the 500 ms socket timeout, so it is logged.
                if (latency> 1000)
                	log.debug( DEBUG, "LATENCY_ERROR : " + latency );

                // A stop seen after a timeout ends the loop normally, with the audio gathered so
                // far.
                if (!getWorkStatus()) {

                    receiving = false;

                    log.debug(
                            "MrcpAudioReceiver.receiveAudio(): SocketTimeoutException and stop was called cnt="
                            + receiveTimeoutCounter + "; Latency=" + latency);
                    break;
                }

                if (packetsReceived == 0 ) {

                    // timeStartedToRead is local, so the 4000 ms first-packet window starts anew
                    // with each receiveAudio call.
                    if (timeStartedToRead == 0) {

                        timeStartedToRead = t1;
                    }

                    // time spent waiting for the first packet
                    long waitedForFirstPacket = t2 - timeStartedToRead;

                    if ( waitedForFirstPacket > 4000 ) {

                        log.debug("MRCP_ERROR: " +
                                "MrcpAudioReceiver.receiveAudio(): " +
                                "SocketTimeoutException. closing socket work = "
                                + work + "; cnt=" + receiveTimeoutCounter +
                                "; Latency=" + latency);

                        // With isVbMrcpv2 the sockets stay open and only the exception is thrown;
                        // otherwise both are closed first. The same choice applies on the
                        // later-timeout path below.
                        if(! isVbMrcpv2) { 
                            socket.close(); 
                            if (rtcpsocket != null) rtcpsocket.close();
                        } 
                        throw ste;
                    }

                    continue;

                }
                else if (receiveTimeoutCounter > MAX_RECEIVE_INTERVAL){

                    receiving = false;

                    log.debug("MRCP_ERROR: MrcpAudioReceiver.receiveAudio(): SocketTimeoutException. closing socket work = "
                        + work + "; cnt=" + receiveTimeoutCounter + "; Latency=" + latency);

                    if(! isVbMrcpv2 && socket != null) {
                        socket.close();
                        if (rtcpsocket != null) rtcpsocket.close();
                    }

                    throw ste;
                }
                log.debug("MRCP_RACE : MrcpAudioReceiver.receiveAudio(): SocketTimeoutException work="
                        + getWorkStatus() + "cnt=" + receiveTimeoutCounter + "; Latency=" + latency);

                continue;


            } catch (IOException ioe) {

                // Reached when receive fails for a reason other than a timeout, for example when
                // another thread closed the socket. Whether work is still true decides if this is
                // logged as an error or as an expected stop.
                timeIOExceptionCaught = Calendar.getInstance().getTimeInMillis();
                receiving = false;
                if (getWorkStatus()) {
                    log.debug("MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                              " : IOException while receiving data from mrcp server ", ioe);
                }
                else {
                    log.debug(XDEBUG,
                              "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey
                              + " : Stop called, socket destroyed. " + ioe.getMessage());
                }

                // break out of the while loop as soon as possible

                if( log.isEnabled(LogLevels.XDEBUG3)) {

                    log.debug(XDEBUG3,
                              new Date ( Calendar.getInstance().getTimeInMillis()).toString() +
                              " ,  MrcpAudioReceiver.receiveAudio() : IOException on s.receive for MRCPAsyncPrompt ID = "
                              + promptIdKey + " Exception : " +
                              ioe.getMessage() + " , cumNumReceived = " +
                              cumNumReceived + " , work = " + work + " , cnt = " + cnt
                              +  " , receiving = " + receiving + " , latency between s.receive and IOException = " + (timeReceiveCalled - timeIOExceptionCaught) );

                }

                // Breaking rather than rethrowing hands the partial audio back to the caller.
                break;

            } catch (Exception e) {


                receiving = false;
                log.debug("MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                                          " : Unexpected exception ...returning ... " + e.getMessage());


                if( log.isEnabled(LogLevels.XDEBUG3)) {

                    log.debug(LogLevels.XDEBUG3 , new Date ( Calendar.getInstance().getTimeInMillis()).toString() +
                              " ,  MrcpAudioReceiver.receiveAudio() : exception on s.receive for MRCPAsyncPrompt ID = "
                              + promptIdKey + " Exception : " +
                              e.getMessage() + " , cumNumReceived = " +
                              cumNumReceived + " , work = " + work +
                              " , cnt = " + cnt + " , receiving = " + receiving );
                }


                break;
            }

            // If a stop landed while the packet was arriving, that packet is discarded and the
            // loop ends.
            if (getWorkStatus()) {

                numReceived = packet.getLength();

                if (log.isEnabled(LogLevels.XDEBUG5)) {
                    log.debug(XDEBUG5,
                              "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey + 
                              "; Total bytes received :" + numReceived + 
                              " ; First byte :" +  buff[0]);

                }

                // check for presence of padded bytes
                boolean isPadded = ((buff[0] & 0x20 ) == 32);

                // Byte 0 holds the RTP flags: 0x20 for padding, 0x10 for an extension, and the low
                // four bits for the CSRC count. Example: 0xA2 gives padding, no extension and 2
                // CSRCs, so the header is 12 + 8 = 20 bytes. A 200-byte packet whose last byte is
                // 4 then carries 200 - 20 - 4 = 176 audio bytes.
                int numPadding = 0;
                if (isPadded) {

                    // the last byte of the packet holds the padding count
                    numPadding = packet.getLength() > 0 ? (buff[packet.getLength() - 1] & 0xFF) : 0;

                    if (log.isEnabled(XDEBUG5)) {

                        log.debug(XDEBUG5, "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey + " :Padding found :"
                                                      + numPadding + ": bytes");
                    }
                }

                // check for extension bit
                boolean headerExtension = ((buff[0] & 0x10) != 0);

                // The extension bit is only logged. headerLength below counts just the fixed 12
                // bytes and the CSRC list.
                if (headerExtension) {

                    if (log.isEnabled(XDEBUG5)) {

                        log.debug(XDEBUG5, "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                                                                    " : header extension received in the rtp packet not supported");

                    }
                }

                // read the csrc count information
                int contributorCount =  buff[0] & 0x0F;

                if (log.isEnabled(XDEBUG5)) {

                    log.debug(XDEBUG5, "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                                                                " : Contributor count :" + contributorCount);

                }

                // A fixed 12-byte RTP header plus one 4-byte entry for each contributing source.
                int headerLength = 12 + ( 4 * contributorCount );

                //derive the length of the audio data
                numAudioBytes = packet.getLength() - headerLength - numPadding;

                if (log.isEnabled(XDEBUG5)) {

                    log.debug(XDEBUG5, "MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                                                                " : audiodata array length = " + numAudioBytes);

                }

                // skip packets whose header, padding or payload do not fit
                if (numAudioBytes < 0 || numAudioBytes > cumBuff.length - cumNumReceived) {

                    // A packet shorter than its header and padding gives a negative length; for
                    // example, 8 bytes with no CSRCs gives -4. Such packets are dropped rather
                    // than copied.
                    log.debug("MrcpAudioReceiver.receiveAudio() : prompt id = " + promptIdKey +
                              " : malformed rtp packet discarded, length = " + packet.getLength() +
                              " , header length = " + headerLength + " , padding = " + numPadding);
                    // The discarded packet still counts in cnt and packetsReceived, and the loop keeps
                    // reading.
                    continue;
                }

                // remove the rtp header and any padded audio information
                System.arraycopy(buff, headerLength, cumBuff, cumNumReceived,
                                 numAudioBytes);

                // Only payload bytes are appended, so cumBuff holds a continuous audio stream with
                // no headers between packets.
                cumNumReceived+= numAudioBytes;


            } else {


                    if( log.isEnabled(LogLevels.XDEBUG3)) {

                        log.debug(LogLevels.XDEBUG3, new Date ( Calendar.getInstance().getTimeInMillis()).toString() +
                                  " ,  MrcpAudioReceiver.receiveAudio() : Exiting while after s.receive for MRCPAsyncPrompt ID = "
                                  + promptIdKey + " , cumNumReceived = " +
                                  cumNumReceived + " , work = " + work);
                    }


                break;

            }
        }

        // After a stop in non-listener mode the sockets are closed here, but only when the
        // subsystem reports MRCP version 1; otherwise they stay open.
        if(!bCloseByListener && !getWorkStatus()) {
            log.debug(DEBUG, "MrcpAudioReceiver.receiveAudio() : Closing the datagram socket");
            if(1 == SubsystemMRCPTTS.instance().getMrcpVersion()) {
                socket.close();
                if (rtcpsocket != null) rtcpsocket.close();
            }
        }

        // The result is trimmed to the bytes actually gathered, empty when nothing arrived. It is
        // a fresh array independent of cumBuff, which the next call overwrites.
        byte [] audioData = new byte[cumNumReceived];
        System.arraycopy(cumBuff, 0, audioData, 0, cumNumReceived);

        return audioData;
    }

    /**
     * Reads work under _lock0 so that a change made by stop on another thread is seen by the
     * reading loop.
     */
    public boolean getWorkStatus() {

        boolean tempWork;

        synchronized (_lock0) {

            tempWork = work;
        }

        return tempWork;

    }

    /**
     * Waits at most 500 ms and returns early on notifyCleanup. No condition is checked, and an
     * interrupt is printed and the thread's interrupt status is set again.
     */
    public void waitTillCleanup() {
        synchronized(_lock1){
            try{
                _lock1.wait(500);
            }catch(InterruptedException e){
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Wakes every thread in waitTillCleanup. A notify with no waiter is not remembered, so a later
     * wait runs its full 500 ms.
     */
    public void notifyCleanup() {
        synchronized(_lock1){
            _lock1.notifyAll();
        }
    }

    private void setWorkStatus(boolean value) {
        synchronized (_lock0) {
            work = value;
        }
    }

    /**
     * Closes both sockets while holding _lock0, so it cannot overlap a read or write of the work
     * flag. A pending receive on the RTP socket then fails with an exception.
     */
    private void closeSocket() {

        synchronized(_lock0) {
            if ( socket != null) {
                socket.close();
            }
            if (rtcpsocket != null) rtcpsocket.close();
        }
    }

    /** Force-close rtp socket */
    public void forceCloseSocket() {
        // Unlike closeSocket, this takes no lock and leaves work unchanged. A blocked receiveAudio
        // therefore sees an IOException while work is still true, logs it as an error, and returns
        // its partial audio.
        if ( socket != null) {
            socket.close();
        }
        if (rtcpsocket != null) rtcpsocket.close();
    }


    /**
     * Returns at once if already stopped, so repeated calls do nothing. Otherwise it clears work.
     * In listener mode it also closes the sockets to wake a blocked receive. In the other mode the
     * reader notices at its next check, within one 500 ms timeout, and receiveAudio closes the
     * sockets for MRCP version 1.
     */
    public void stop() {

        // set work to false; the socket is closed here only when
        // closing is done by the listener

        if (!getWorkStatus()) {
            
            return;
        }

        setWorkStatus(false);

        log.debug(XDEBUG3, "MrcpAudioReceiver.stop() : prompt id = " + promptIdKey + " : closing datagram socket");
        
        if(bCloseByListener) {
            closeSocket();
        }

        log.debug(DEBUG, "MrcpAudioReceiver.stop() : prompt id = " + promptIdKey + " : returning from receiver.stop(), work = " + getWorkStatus());

        if( log.isEnabled(LogLevels.XDEBUG3)) {
            
            System.out.println (new Date ( Calendar.getInstance().getTimeInMillis()).toString() +
                                    " ,  MrcpAudioReceiver.stop() : exiting stop for MRCPAsyncPrompt ID = "
                    + promptIdKey + " , work = " + work +  " , receiving = " +
                    receiving + " , cnt = " + cnt );

        }

    }
   
    /**
     * Readies the receiver for another prompt on the same sockets. The new id labels the logs, and
     * clearing packetsReceived and the timeout count restores the first-packet waiting rule.
     * Sockets are not reopened, so a receiver whose sockets were closed still cannot read.
     */
    public void reactivateReceiver(long promptId) {
        promptIdKey = promptId;
        packetsReceived = 0;
        receiveTimeoutCounter = 0;
        setWorkStatus(true);
    }

    public boolean isVbMrcpv2() {
        return isVbMrcpv2;
    }


    /**
     * Changes whether timeouts close the sockets in later receiveAudio calls.
     */
    public void setMrcpv2(boolean isVbMrcpv2) {
        this.isVbMrcpv2 = isVbMrcpv2;
    }

    
}
