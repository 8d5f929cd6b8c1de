/*
 * Carries a call-originated event as immutable fields and turns it into the library's
 * CRACTICallOriginatedEvent on request. The constructor fixes everything up front, including a
 * line type chosen from the monitoredCall flag. convertToCRACTIMsg then copies those fields into
 * the outgoing message alongside fixed literal values, and getDescription builds a log string from
 * the same fields.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallOriginatedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallOriginatedEventMsg extends CTIMgrCallEventMsg {

    public final int monitorID;

    public final int connectionCallID;

    /**
     * Derived, not passed in: set once by the constructor and, being private, read only by the
     * conversion and the description.
     */
    private int lineType;

    public final int serviceNumber;

    public final int skillGroupNumber;

    public final String connectionDeviceID;

    public final String callingDeviceID;

    public final String calledDeviceID;

    public final int callingDeviceType;

    public final int calledDeviceType;

    public CTICallOriginatedEventMsg(int monitorID, int callID, boolean monitoredCall, int serviceNumber,
            int skillGroupNumber, String connectDevID, String callingDevID, String calledDevID,
            int callingDevType, int calledDevType) {
        // The monitor ID doubles as the monitored DN, turned into a string by concatenation, so 42
        // becomes "42"; no socket is attached.
        super(15, monitorID + "", null);
        this.monitorID = monitorID;
        this.connectionCallID = callID;
        // A monitored call gets line type 3, any other call gets 10.
        if (monitoredCall) {
            this.lineType = 3;
        } else {
            this.lineType = 10;
        }
        this.serviceNumber = serviceNumber;
        this.skillGroupNumber = skillGroupNumber;
        this.connectionDeviceID = connectDevID;
        this.callingDeviceID = callingDevID;
        this.calledDeviceID = calledDevID;
        this.callingDeviceType = callingDevType;
        this.calledDeviceType = calledDevType;
    }

    public CRACTIMessage convertToCRACTIMsg() {
        // Only the monitor ID, call ID, line type, service and skill group numbers, device types
        // and device IDs vary; every other argument is a fixed literal, so changing one affects
        // every originated event sent.
        return (new CRACTICallOriginatedEvent(this.monitorID, 1,
                21, 0,
                this.connectionCallID, 65535, this.lineType,
                this.serviceNumber, -1, this.skillGroupNumber,
                -1, 0,
                this.callingDeviceType, this.calledDeviceType, 1,
                65535, this.connectionDeviceID,
                this.callingDeviceID, this.calledDeviceID));
    }

    public String getDescription() {
        String description = "CALL_ORIGINATED_EVENT: " + super.getDescription() + ", monitorID: "
                + monitorID + ", lineType: " + lineType + ", serviceNumber: " + serviceNumber
                + ", skillGroupNumber: " + skillGroupNumber + ", connectionCallID: " + connectionCallID
                + ", connectionDeviceID: " + connectionDeviceID + ", callingDeviceID: "
                + callingDeviceID + ", calledDeviceID: " + calledDeviceID + ", calledDeviceType: "
                + calledDeviceType + ", callingDeviceType: " + callingDeviceType;

        return description;
    }
}
