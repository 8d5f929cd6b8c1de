/*
 * Wraps a call-held event in both directions: one constructor takes each value separately, the
 * other copies them from a received CRACTICallHeldEvent, and convertToCRACTIMsg builds a new event
 * from the stored values. Unlike the other messages here, the conversion uses no fixed constants,
 * so monitor, peripheral and connection values all come from fields. The fields are private and
 * getDescription prints only the parent's description, so the stored values leave the object only
 * through the conversion.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallHeldEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallHeldEventMsg extends CTIMgrCallEventMsg {
    
    /**
     * None of the ten private fields has an accessor in this class, so convertToCRACTIMsg is the
     * only code that reads them.
     */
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
        // Gives the parent 11 and the connection device ID, the same pair the event-copying
        // constructor passes, so both constructors hand the parent the same data for equal inputs.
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
     * Takes every field of the event, so it converts back to the same event.
     */
    public CTICallHeldEventMsg( CRACTICallHeldEvent msg) {
        // msg must not be null, or reading msg.connectionDeviceID throws NullPointerException.
        super(11, msg.connectionDeviceID, null);
        // Copies the fields in the same order as the first constructor; a field added to the event
        // has to be added here, in the first constructor and in convertToCRACTIMsg, or it is lost
        // between the received event and the one sent on.
        monitorID = msg.monitorID;
        peripheralID = msg.peripheralID;
        peripheralType = msg.peripheralType;
        connectionDeviceIDType = msg.connectionDeviceIDType;
        connectionCallID = msg.connectionCallID;
        holdingDeviceType = msg.holdingDeviceType;
        localConnectionState = msg.localConnectionState;
        eventCause = msg.eventCause;
        connectionDeviceID = msg.connectionDeviceID;
        holdingDeviceID = msg.holdingDeviceID;
    }
    
    
    @Override
    public CRACTIMessage convertToCRACTIMsg() {        
        // The arguments follow the order of the fields, with remasks appended last, as in every
        // conversion in these classes.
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
        // The trailing space is part of the returned text, and none of this class's own fields is
        // included.
        return "CALL_HELD_EVENT: " + super.getDescription() + " ";
    }

    
}
