/*
 * Holds the figures of one RTP stop notice as public fields: monitor and peripheral IDs, client
 * port and address, direction and connection identifiers. The constructor passes code 117 and the
 * connection device ID to the call-event superclass. convertToCRACTIMsg copies the fields into a
 * new CRACTIRTPStoppedEvent, and getDescription lists them after the superclass text.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRTPStoppedEvent;

public class CTIRTPStoppedEventMsg  extends CTIMgrCallEventMsg {

    public int monitorID;
    public int peripheralID;
    public int clientPort;
    public int direction;
    public int connectionDeviceIDType;
    public int connectionCallID;
    /**
     * conectionDeviceID is filled from the constructor's connectionDeviceID parameter. Code
     * reading the device ID from this class must use this exact spelling.
     */
    public String conectionDeviceID;
    public String clientAddress;

    public CTIRTPStoppedEventMsg(int monitorID, int peripheralID, int clientPort, int direction, int connectionDeviceIDType, int connectionCallID, String connectionDeviceID, String clientAddress) { 
        // The same device ID string reference reaches the superclass here and this class's field
        // below, with null as the superclass's third argument.
        super(117, connectionDeviceID, null);
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.clientPort = clientPort;
        this.direction = direction;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.conectionDeviceID = connectionDeviceID;
        this.clientAddress = clientAddress;
    }

    public CRACTIMessage convertToCRACTIMsg() {   
        // Argument order must match the CRACTIRTPStoppedEvent constructor. Six ints come in a row,
        // so a swap among them would still compile.
        return new CRACTIRTPStoppedEvent(this.monitorID, 
                                         this.peripheralID,
                                         this.clientPort,
                                         this.direction,
                                         this.connectionDeviceIDType,
                                         this.connectionCallID,
                                         this.conectionDeviceID,
                                         this.clientAddress);
        
    }
    
    public String getDescription() {
        // Produces entries such as ", direction: 1, connectionDeviceIDType: 0". clientAddress
        // comes last and prints "null" if none was given.
        String description = "RTP_STOPPED_EVENT: " + 
                             super.getDescription() + 
                             ", monitorID: " + this.monitorID +
                             ", peripheralID: " + this.peripheralID +
                             ", clientPort: " + this.clientPort +
                             ", direction: " + this.direction +
                             ", connectionDeviceIDType: " + this.connectionDeviceIDType +
                             ", connectionCallID: " + this.connectionCallID +
                             ", connectionDeviceID: " + this.conectionDeviceID +
                             ", clientAddress: " + this.clientAddress;
                             
        return description;
    }
}
