/*
 * Holds the figures of one RTP start notice as public fields: monitor and peripheral IDs, client
 * port and address, direction, RTP type, bit rate, echo cancellation, packet size, payload type
 * and connection identifiers. The constructor hands code 116 and the connection device ID to the
 * call-event superclass. convertToCRACTIMsg copies the fields in a fixed order into a new
 * CRACTIRTPStartedEvent, and getDescription prints them as comma-separated labels after the
 * superclass text.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRTPStartedEvent;

public class CTIRTPStartedEventMsg  extends CTIMgrCallEventMsg {

    public int monitorID;
    public int peripheralID;
    public int clientPort;
    public int direction;
    public int RTPType;
    public int bitRate;
    public int echoCancellation;
    public int packetSize;
    public int payloadType;
    public int connectionDeviceIDType;
    public int connectionCallID;
    public String connectionDeviceID;
    public String clientAddress;

    /**
     * Eleven int parameters come before the two strings, so swapped ints compile silently. The
     * parameter order, the field order and the CRACTIRTPStartedEvent argument order line up one to
     * one.
     */
    public CTIRTPStartedEventMsg(int monitorID, int peripheralID, int clientPort, int direction, int RTPType, int bitRate, int echoCancellation, int packetSize, int payloadType, int connectionDeviceIDType, int connectionCallID, String connectionDeviceID, String clientAddress) { 
        // connectionDeviceID goes to the superclass and is also stored in this class's own field
        // below. The superclass's third argument is passed as null.
        super(116, connectionDeviceID, null);
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.clientPort = clientPort;
        this.direction = direction;
        this.RTPType = RTPType;
        this.bitRate = bitRate;
        this.echoCancellation = echoCancellation;
        this.packetSize = packetSize;
        this.payloadType = payloadType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.connectionDeviceID = connectionDeviceID;
        this.clientAddress = clientAddress;
    }

    /**
     * Builds a new event object on each call from the current public field values, so field edits
     * made after construction carry into the result.
     */
    public CRACTIMessage convertToCRACTIMsg() {   
        return new CRACTIRTPStartedEvent(this.monitorID, 
                                         this.peripheralID,
                                         this.clientPort,
                                         this.direction,
                                         this.RTPType,
                                         this.bitRate,
                                         this.echoCancellation,
                                         this.packetSize,
                                         this.payloadType,
                                         this.connectionDeviceIDType,
                                         this.connectionCallID,
                                         this.connectionDeviceID,
                                         this.clientAddress);
        
    }
    
    public String getDescription() {
        // With monitorID 3 and peripheralID 5, the text reads "RTP_STARTED_EVENT: " plus the
        // superclass text, then ", monitorID: 3, peripheralID: 5", and continues through to the
        // connectionDeviceID entry. A null string prints as "null".
        String description = "RTP_STARTED_EVENT: " + 
                             super.getDescription() + 
                             ", monitorID: " + this.monitorID +
                             ", peripheralID: " + this.peripheralID +
                             ", clientPort: " + this.clientPort +
                             " , direction: " + this.direction +
                             " , RTPType: " + this.RTPType +
                             ", bitRate: " + this.bitRate +
                             ", echoCancellation: " + this.echoCancellation +
                             ", packetSize: " + this.packetSize +
                             ", payloadType: " + this.payloadType +
                             " , connectionDeviceIDType: " + this.connectionDeviceIDType +
                             ", connectionCallID: " + this.connectionCallID +
                             ", connectionDeviceID: " + this.connectionDeviceID;
                             
        return description;
    }
}
