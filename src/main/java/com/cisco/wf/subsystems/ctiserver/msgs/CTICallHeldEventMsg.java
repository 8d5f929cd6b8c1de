package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallHeldEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Call-held event. The fields are private and have no accessors, so they are only reachable
 * through convertToCRACTIMsg.
 */
public class CTICallHeldEventMsg extends CTIMgrCallEventMsg {
    
    private int monitorID;
    private int peripheralID;
    private int peripheralType;
    private int connectionDeviceIDType;
    private int connectionCallID;
    private int holdingDeviceType;
    private int localConnectionState;
    private int eventCause;
    private String connectionDeviceID;
    private String holdingDeviceID;
    


    public CTICallHeldEventMsg( int monitorID,
                                int peripheralID,
                                int peripheralType,
                                int connectionDeviceIDType,
                                int connectionCallID,
                                int holdingDeviceType,
                                int localConnectionState,
                                int eventCause,
                                String connectionDeviceID,
                                String holdingDeviceID) {
        super(11, connectionDeviceID, null);
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.holdingDeviceType = holdingDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        this.connectionDeviceID = connectionDeviceID;
        this.holdingDeviceID = holdingDeviceID;
    }
        
    /**
     * Only the connection device ID of the event is passed on; all fields are reset.
     */
    public CTICallHeldEventMsg( CRACTICallHeldEvent msg) {
        // msg must not be null, or reading msg.connectionDeviceID throws NullPointerException.
        // That ID reaches only the superclass. The local connectionDeviceID below is set to null,
        // so an event built here converts with a null connection device and every numeric field at
        // zero.
        super(11, msg.connectionDeviceID, null);
        monitorID = 0;
        peripheralID = 0;
        peripheralType = 0;
        connectionDeviceIDType = 0;
        connectionCallID = 0;
        holdingDeviceType = 0;
        localConnectionState = 0;
        eventCause = 0;
        connectionDeviceID = null;
        holdingDeviceID = null;
    }
    
    
    @Override
    public CRACTIMessage convertToCRACTIMsg() {        
        return new CRACTICallHeldEvent( monitorID,
                                        peripheralID,                                       
                                        peripheralType,
                                        connectionDeviceIDType,
                                        connectionCallID,
                                        holdingDeviceType,
                                        localConnectionState,
                                        eventCause,
                                        connectionDeviceID,
                                        holdingDeviceID,
                                        remasks);
    }
    
    @Override
    public String getDescription() {
        // Only the superclass description is shown, followed by a trailing space. None of this
        // class's own fields are listed.
        return "CALL_HELD_EVENT: " + super.getDescription() + " ";
    }

    
}
