/*
 * Represents a call-service-initiated event and converts it into a
 * CRACTICallServiceInitiatedEvent. The constructor derives a line type from the monitoredCall flag
 * and stores the rest as given; convertToCRACTIMsg places those values among fixed literals, and
 * getDescription formats them for logs. Unlike the originated and queued events its public fields
 * are not final, so other code can change them between construction and conversion.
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

    private int lineType;

    public String connectionDeviceID;

    public String callingDeviceID;

    public CTICallServiceInitiatedEventMsg(int monitorID, boolean monitoredCall, 
            int serviceNumber, int skillGroupNumber, int connectionCallID, 
            String connectionDeviceID, int callingDeviceType, String callingDeviceID) {
        // The int monitor ID is stringified for the monitored DN, for example 7 becomes "7".
        super(20, monitorID + "", null);

        // true yields line type 3, false yields 10; the value lives only in the private lineType
        // field.
        if (monitoredCall) {
            this.lineType = 3;
        } else {
            this.lineType = 10;
        }

        this.monitorID = monitorID;
        this.serviceNumber = serviceNumber;
        this.skillGroupNumber = skillGroupNumber;
        this.connectionCallID = connectionCallID;
        this.connectionDeviceID = connectionDeviceID;
        this.callingDeviceType = callingDeviceType;
        this.callingDeviceID = callingDeviceID;
    }

    public CRACTIMessage convertToCRACTIMsg() {
        // The call ID, line type, service and skill group numbers and device data come from this
        // object, while the 65535 values and other literals are the same for every event.
        CRACTIMessage gedMsg = (new CRACTICallServiceInitiatedEvent(this.monitorID, 
                1, 21,
                0, this.connectionCallID, 65535,
                this.lineType, this.serviceNumber, -1,
                this.skillGroupNumber, -1, 0, 
                this.callingDeviceType, 1, 
                65535, this.connectionDeviceID, this.callingDeviceID));
        return gedMsg;
    }
    
    public String getDescription() {
        String description = "CALL_SERVICE_INITIATED_EVENT: " + super.getDescription()
                + ", monitorID: " + monitorID + ", lineType: " + lineType + ", serviceNumber: "
                + serviceNumber + ", skillGroupNumber: " + skillGroupNumber + ", connectionCallID: "
                + connectionCallID + ", connectionDeviceID: " + connectionDeviceID
                + ", callingDeviceType: " + callingDeviceType + 
                ", callingDeviceID: " + callingDeviceID;

        return description;
    }
}
