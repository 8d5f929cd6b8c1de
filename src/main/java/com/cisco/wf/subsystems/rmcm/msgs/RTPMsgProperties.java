/*
 * Holds the settings of one RTP media stream, set once in the constructor and read through
 * getters. It also defines int constants for stream direction, bit rate and payload type.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class RTPMsgProperties {
    
    /**
     * Direction, bit rate and payload constants share values, so 1 is DIRECTION_OUT,
     * RTPBitRateR5_3 and G711ALAW64K alike; an int field means nothing without knowing which set
     * it came from.
     */
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;
    public static final int RTPBitRateR5_3 = 1;
    public static final int RTPBitRateR6_4 = 2;
    
    /**
     * Payload type codes for the payloadType field; nothing here checks that a passed value is one
     * of them.
     */
    public static final int NONSTANDARD = 0;
    public static final int G711ALAW64K = 1;
    public static final int G711ALAW56K = 2;
    public static final int G711ULAW64K = 3;
    public static final int G711ULAW56K = 4;
    public static final int G722_64K = 5;
    public static final int G722_56K = 6;
    public static final int G722_48K = 7;
    public static final int G7231 = 8;
    public static final int G728 = 9;
    public static final int G729 = 10;
    public static final int G729ANNEXA = 11;
    public static final int IS11172AUDIOCAP = 12;
    public static final int IS13818AUDIOCAP = 13;
    public static final int ACY_G729AASSN = 14;
    public static final int DATA64 = 15;
    public static final int DATA56 = 16;
    public static final int GSM = 17;
    public static final int ACTIVEVOICE = 18;
    
    private int direction;
    private int bitRate;
    private boolean echoCancellation;
    private int packetSize;
    private int payloadType;
    private String address = null;
    private int port;
    private int connCallId;
    
    /**
     * Stores every argument as given with no range checks, so an unknown direction shows up only
     * later, for example as INVALID from getDirectionStr.
     */
    public RTPMsgProperties( int direction, int bitRate, boolean echoCancellation,
                            int packetSize, int payloadType, String address, int port, int connCallId ) {
        this.direction = direction;
        this.bitRate = bitRate;
        this.echoCancellation = echoCancellation;
        this.packetSize = packetSize;
        this.payloadType = payloadType;
        this.address = address;
        this.port = port;
        this.connCallId = connCallId;
    }
    
                
    public int getBitRate() {
        return this.bitRate;
    }
    
    public boolean getEchoCancellation() {
        return this.echoCancellation;
    }
    
    public int getPacketSize() {
        return this.packetSize;
    }
    
    public int getPayloadType() {
        return this.payloadType;
    }
    
    public String getAddress() {
        return this.address;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public int getDirection() {
        return this.direction;
    }
    
    public int getConnectionCallId() {
        return this.connCallId;
    }
    
    /**
     * Maps a direction code to its constant name: 0 returns DIRECTION_IN, 1 returns DIRECTION_OUT,
     * and any other value, such as 2, returns INVALID.
     */
    public static String getDirectionStr( int direction) {
        switch( direction ) {
            case DIRECTION_IN:  return "DIRECTION_IN";
            case DIRECTION_OUT: return "DIRECTION_OUT";
            default:            return "INVALID";
        }
    }
}
