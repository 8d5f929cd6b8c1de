package com.cisco.dialog;

import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;

import java.net.InetAddress;

/**
 * The properties of one RTP stream: the far (Output) or near (Input) address and port, the
 * payload as the media driver's code (see RTPPort), the bit rate, the packet size in bytes, and
 * the driver party the stream belongs to.
 */
public interface RTPProperties {

    InetAddress getAddress();

    int getPort();

    int getPayload();

    int getBitRate();

    int getSize();

    int getPartyID();

    void setPartyID(int id);

    /** The SRTP keys, null for plain RTP. */
    byte[] getMasterKey();

    byte[] getSaltKey();

    /** A stream received here. */
    interface Input extends RTPProperties {
        boolean getEchoCancellation();

        /** Whether the driver takes the DTMF out of the stream (RFC 2833). */
        boolean isDriverDTMF();

        /** The RTP payload type of the DTMF events, -1 for none. */
        int getDtmfPayload();
    }

    /** A stream sent from here. */
    interface Output extends RTPProperties {
        int getMaxFramesPerPacket();

        /** The type-of-service precedence of the packets sent. */
        int getPrecedenceValue();

        boolean getSilenceSuppression();
    }

    /** Bit rates, as telephony reports them, in words. */
    final class BitRate {
        private BitRate() {
        }

        public static String toString(int bitRate) {
            return bitRate + " bps";
        }
    }

    /** The driver's payload codes and the audio formats they carry. */
    final class Payload {
        public static final int G711_ALAW = 2;
        public static final int G711_ULAW = 4;
        public static final int G729 = 11;

        private Payload() {
        }

        /** The WAVE format of a payload: 7 mu-law, 6 A-law, 307 G.729. */
        public static AudioFormat toAudioFormat(int payload) throws WrongAudioFormatException {
            switch (payload) {
            case G711_ULAW: return new AudioFormat(7);
            case G711_ALAW: return new AudioFormat(6);
            case G729: case 12: return new AudioFormat(307);
            default: throw new WrongAudioFormatException("unknown payload " + payload);
            }
        }

        /** The AU encoding of a payload: 1 mu-law, 27 A-law (AU holds no G.729). */
        public static AudioFormat toAUAudioFormat(int payload) throws WrongAudioFormatException {
            switch (payload) {
            case G711_ULAW: return new AudioFormat(1);
            case G711_ALAW: return new AudioFormat(27);
            default: throw new WrongAudioFormatException("no AU format for payload " + payload);
            }
        }

        public static String toString(int payload) {
            switch (payload) {
            case G711_ULAW: return "G711_ULAW";
            case G711_ALAW: return "G711_ALAW";
            case G729: return "G729";
            case 12: return "G729A";
            default: return "payload " + payload;
            }
        }
    }
}
