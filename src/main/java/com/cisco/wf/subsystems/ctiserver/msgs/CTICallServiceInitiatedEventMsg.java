/*
 * Describes a call for which service has been initiated and converts it into a
 * CRACTICallServiceInitiatedEvent or a log line. As with the originated event, the monitor ID goes
 * to the parent as text and also fills the first argument of the converted event, and the
 * monitoredCall flag becomes a private line type of 3 or 10.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallServiceInitiatedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallServiceInitiatedEventMsg extends CTIMgrCallEventMsg {

    public int monitorID;
    public int serviceNumber;
    public int skillGroupNumber;
    public int connectionCallID;
    public int callingDeviceType;
    /**
     * Fixed at construction from monitoredCall, 3 when true and 10 when false.
     */
    private int lineType;
    public String connectionDeviceID;
    public String callingDeviceID;

    public CTICallServiceInitiatedEventMsg( int monitorID, boolean monitoredCall, int serviceNumber,
                                            int skillGroupNumber, int connectionCallID, String connectionDeviceID,
                                            int callingDeviceType, String callingDeviceID )  {
        // 20 is the fixed first value, and the monitor ID becomes text through concatenation, so 7
        // is passed as "7".
        super(20, monitorID + "", null);
        if( monitoredCall )
            lineType = 3;
        else
            lineType = 10;
        this.monitorID = monitorID;
        this.serviceNumber = serviceNumber;
        this.skillGroupNumber = skillGroupNumber;
        this.connectionCallID = connectionCallID;
        this.connectionDeviceID = connectionDeviceID;
        this.callingDeviceType = callingDeviceType;
        this.callingDeviceID = callingDeviceID;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg()
    {
        // Only the calling device type appears among the type slots, followed by the constants 1
        // and 0xffff and then the two device IDs; the argument order must match the event
        // constructor.
        return new CRACTICallServiceInitiatedEvent(monitorID, 1, 0x15, 0, connectionCallID, 0xffff, lineType, serviceNumber,
            -1, skillGroupNumber, -1, 0, callingDeviceType, 1, 0xffff, connectionDeviceID, callingDeviceID, remasks);
    }

    @Override
    public String getDescription() {
        // Prints every field, including the derived lineType, after the parent's description.
        String description = "CALL_SERVICE_INITIATED_EVENT: " +
                                super.getDescription() +
                                ", monitorID: " + monitorID +
                                ", lineType: " + lineType +
                                ", serviceNumber: " + serviceNumber +
                                ", skillGroupNumber: " + skillGroupNumber +
                                ", connectionCallID: " + connectionCallID +
                                ", connectionDeviceID: " + connectionDeviceID +
                                ", callingDeviceType: " + callingDeviceType +
                                ", callingDeviceID: " + callingDeviceID;
        return description;
    }
}
